package fast.junk.cleaner.model;

/**
 * Immutable holder for one boolean, fixed at construction.
 */
public class PowerConnectionEvent {
    public final boolean connected;

    public PowerConnectionEvent(boolean connected) {
        this.connected = connected;
    }
}
