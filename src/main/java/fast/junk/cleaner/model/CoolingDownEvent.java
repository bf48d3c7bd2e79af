package fast.junk.cleaner.model;

/**
 * Immutable holder for one int, set only in the constructor.
 */
public class CoolingDownEvent {
    public final int color;

    public CoolingDownEvent(int color) {
        this.color = color;
    }
}
