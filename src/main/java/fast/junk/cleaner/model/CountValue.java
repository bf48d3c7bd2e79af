package fast.junk.cleaner.model;

/**
 * Immutable holder for one int, set only in the constructor.
 */
public class CountValue {
    public final int value;

    public CountValue(int value) {
        this.value = value;
    }
}
