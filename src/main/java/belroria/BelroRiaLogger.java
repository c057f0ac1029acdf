/*
 * Static helpers that pass messages to log4j loggers, either at ERROR with an exception or at a
 * named level.
 */
package belroria;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Hands messages on to log4j.
 */
public class BelroRiaLogger {

    public static void logMessage(Exception e, String message) {
        Logger.getLogger("belroria").error(message, e);
    }

    public static void logMessage(String tag, String level, String message) {
        // Level.toLevel falls back to INFO when the name is not a known level, so "verbose" logs
        // at INFO.
        Logger.getLogger(tag).log(Level.toLevel(level, Level.INFO), message);
    }
}
