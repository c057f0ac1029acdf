/*
 * Keeps one lazily created Velocity engine, initialized once, and renders template text against a
 * caller's map of values.
 */
package belroria.util;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Evaluates Velocity template text against a map of values.
 */
public class VelocityTemplateFromStringManager {
    private static VelocityTemplateFromStringManager __instance;

    /**
     * Synchronized so that concurrent first calls build and initialize only one engine. If init
     * throws, the field stays null and the next call tries again.
     */
    public static synchronized VelocityTemplateFromStringManager getInstance() throws Exception {
        if (__instance == null) {
            __instance = new VelocityTemplateFromStringManager();
        }
        return __instance;
    }

    VelocityEngine engine = new VelocityEngine();

    private VelocityTemplateFromStringManager() throws Exception {
        engine.init();
    }

    public String processTemplate(String template, Map<String, ?> map) throws Exception {
        StringWriter writer = new StringWriter();
        // The values are copied into a new HashMap before evaluation. The name "template" only
        // labels this text in Velocity's log and error messages.
        engine.evaluate(new VelocityContext(new HashMap<String, Object>(map)), writer, "template", template);
        return writer.toString();
    }
}
