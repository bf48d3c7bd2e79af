package fast.junk.cleaner.model;

/**
 * An empty class with no fields or methods; only its type can be used.
 */
public class PlainMarker {
}
