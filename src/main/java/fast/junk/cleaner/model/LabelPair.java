package fast.junk.cleaner.model;

/**
 * Both strings are stored as given, and null is accepted for either.
 */
public class LabelPair {
    public final String title;
    public final String subtitle;

    public LabelPair(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
