/*
 * Looks up a request cookie by its name.
 */
package belroria;

import javax.servlet.http.Cookie;

public class BelroRiaUtilities {

    /** the cookie of that name, or null */
    public static Cookie getCookieObject(Cookie[] cookies, String name) {
        // getCookies gives null when the request carries no cookies, so a null array counts as
        // empty. When names repeat, the first match wins.
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (c.getName().equals(name))
                    return c;
            }
        }
        return null;
    }
}
