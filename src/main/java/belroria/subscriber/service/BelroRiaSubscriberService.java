package belroria.subscriber.service;

/**
 * A service that a subscriber can have, by name.
 */
public class BelroRiaSubscriberService {
    String name;

    public BelroRiaSubscriberService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
