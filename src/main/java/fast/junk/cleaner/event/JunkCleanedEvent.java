package fast.junk.cleaner.event;

/**
 * Posted once the junk files found by a clean have been deleted.
 */
public class JunkCleanedEvent {
}
