package belroria.lwl.context;

/**
 * The context of a learning resource: its type and url, and the direction shown for it.
 */
public abstract class LWLContext {
    String type;
    String url;

    public LWLContext(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public abstract String getDirection();
}
