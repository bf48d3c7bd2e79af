package fast.junk.cleaner.manager;

/**
 * The ads of the clean result screen.
 */
public class CleanAdManager extends ResultAdManager {
    private static final CleanAdManager instance = new CleanAdManager();

    private CleanAdManager() {
        super("clean");
    }

    public static CleanAdManager getInstance() {
        return instance;
    }
}
