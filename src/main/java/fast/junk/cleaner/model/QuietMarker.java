package fast.junk.cleaner.model;

/**
 * An empty class with no state; an instance can be told apart only by its class.
 */
public class QuietMarker {
}
