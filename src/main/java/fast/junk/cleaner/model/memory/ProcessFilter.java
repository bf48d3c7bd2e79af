/*
 * Package-name whitelist with a membership check and an add operation.
 */
package fast.junk.cleaner.model.memory;

public interface ProcessFilter {
    /**
     * 是否是在白名单中
     */
    public boolean isWhitelisted(String packageName);

    public void addToWhitelist(String packageName);
}
