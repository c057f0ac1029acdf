/* Stand-in for the outside sb logging library, which no registry serves: the members this
 * project calls, printing each message to standard output. */
package sb.logger;

public class SbLogger {

    public static void postMessage(String message, String tag) {
        System.out.println("[" + tag + "] " + message);
    }

    public static void postMessage(String message) {
        System.out.println(message);
    }

    public static void postMessage(Throwable e) {
        e.printStackTrace(System.out);
    }
}
