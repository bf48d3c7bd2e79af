package fast.junk.cleaner.model;

/**
 * Both strings are stored as given, and null is accepted for either.
 */
public class NetworkSpeedEvent {
    public final String upload;
    public final String download;

    public NetworkSpeedEvent(String upload, String download) {
        this.upload = upload;
        this.download = download;
    }
}
