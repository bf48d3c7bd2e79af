package fast.junk.cleaner.model.memory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The scanner's process filter: the packages handed to addToWhitelist (the home launcher) are
 * whitelisted, so they are never listed or killed.
 */
public class ProcessFilterHolder {
    public static final ProcessFilter instance = new ProcessFilter() {
        private final Set<String> whitelist = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public boolean isWhitelisted(String packageName) {
            return whitelist.contains(packageName);
        }

        @Override
        public void addToWhitelist(String packageName) {
            whitelist.add(packageName);
        }
    };
}
