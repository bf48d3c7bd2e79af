package fast.junk.cleaner.events;

/**
 * Asks the lock screen to refresh its time.
 */
public class UpdateTrickleTimeEvent {
}
