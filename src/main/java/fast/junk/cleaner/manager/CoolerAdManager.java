package fast.junk.cleaner.manager;

/**
 * The ads of the cooler result screen.
 */
public class CoolerAdManager extends ResultAdManager {
    private static final CoolerAdManager instance = new CoolerAdManager();

    private CoolerAdManager() {
        super("cooler");
    }

    public static CoolerAdManager getInstance() {
        return instance;
    }
}
