package fast.junk.cleaner.manager;

/**
 * The ads of the boost result screen.
 */
public class BoostAdManager extends ResultAdManager {
    private static final BoostAdManager instance = new BoostAdManager();

    private BoostAdManager() {
        super("boost");
    }

    public static BoostAdManager getInstance() {
        return instance;
    }
}
