package fast.junk.cleaner.model;

/**
 * Immutable holder for one boolean, fixed at construction.
 */
public class FlagValue {
    public final boolean flag;

    public FlagValue(boolean flag) {
        this.flag = flag;
    }
}
