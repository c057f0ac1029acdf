/* Stand-in for the outside sb utility library's helpers, which no registry serves: command-line
 * options of the form -name=value, tokens and numbers. */
package sb.util;

import java.util.HashMap;
import java.util.Map;

public class SbUtilities {
    static Map<String, String> options = new HashMap<String, String>();

    /** remember each -name=value argument (a bare -name gets an empty value) */
    public static void addOptions(String[] args) {
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq == -1)
                options.put(a, "");
            else
                options.put(a.substring(0, eq), a.substring(eq + 1));
        }
    }

    /** the value of the option, or defaultValue when it was not given */
    public static String getOption(String defaultValue, String name) {
        String v = options.get(name);
        return v == null ? defaultValue : v;
    }

    /** the 1-based token of s split at delimiter, or "" when there are fewer */
    public static String getToken(String s, int index, String delimiter) {
        String[] tokens = s.split(java.util.regex.Pattern.quote(delimiter), -1);
        return index > 0 && index <= tokens.length ? tokens[index - 1] : "";
    }

    /** the number in s, or 0 when s is no number */
    public static int getInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
