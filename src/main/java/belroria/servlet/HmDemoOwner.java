package belroria.servlet;

/**
 * A partner whose trial accounts are named by its key prefix.
 */
public class HmDemoOwner {
    String name;
    String key_prefix;

    public HmDemoOwner(String name, String keyPrefix) {
        this.name = name;
        this.key_prefix = keyPrefix;
    }

    public String getKey_prefix() {
        return key_prefix;
    }
}
