/*
 * Wraps a service name in a new subscriber service object.
 */
package belroria.subscriber.service;

public class BelroRiaSubscriberServiceFactory {

    public static BelroRiaSubscriberService create(String name) {
        return new BelroRiaSubscriberService(name);
    }
}
