package fast.junk.cleaner.model;

/**
 * No unit is fixed here, and any double is accepted, including negative values or NaN.
 */
public class SizeValue {
    public final double size;

    public SizeValue(double size) {
        this.size = size;
    }
}
