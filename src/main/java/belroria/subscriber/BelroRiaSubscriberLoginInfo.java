/*
 * Snapshot of an account for the hm_account cookie, converted to and from JSON with Gson.
 * createFrom copies an account's fields, joining its services with commas. getLoginInfoFromCookie
 * reverses the cookie encoding by URL-decoding, Base64-decoding to UTF-8 JSON and parsing the
 * result. Equality, hashing and text all use the JSON form.
 */
package belroria.subscriber;

import belroria.BelroRiaUtilities;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.google.gson.Gson;

/**
 * What the hm_account cookie holds of an account: its id, type, expiration and services.
 */
public class BelroRiaSubscriberLoginInfo {
    String accessCode;
    String type;
    long expiration;
    String services;

    public static BelroRiaSubscriberLoginInfo createFrom(BelroRiaSubscriber sub) {
        BelroRiaSubscriberLoginInfo info = new BelroRiaSubscriberLoginInfo();
        info.accessCode = sub.getId();
        info.type = sub.getType();
        // The account must have an expiration; it is stored as epoch milliseconds.
        info.expiration = sub.getExpiration().getTime();
        // For example, services [a, b] become "a,b", and no services give the empty string.
        info.services = String.join(",", sub.getServices());
        return info;
    }

    /** the login info of the hm_account cookie, or null without it */
    public static BelroRiaSubscriberLoginInfo getLoginInfoFromCookie(HttpServletRequest request) throws Exception {
        Cookie c = BelroRiaUtilities.getCookieObject(request.getCookies(), "hm_account");
        if (c == null)
            return null;
        // Malformed Base64 makes decode throw IllegalArgumentException, which passes out to the
        // caller.
        String json = new String(Base64.getDecoder().decode(URLDecoder.decode(c.getValue(), "UTF-8")), "UTF-8");
        return new Gson().fromJson(json, BelroRiaSubscriberLoginInfo.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getAccessCode() {
        return accessCode;
    }

    @Override
    public boolean equals(Object o) {
        // Two infos are equal when Gson writes identical JSON for them, which compares all four
        // fields.
        return o instanceof BelroRiaSubscriberLoginInfo && toJson().equals(((BelroRiaSubscriberLoginInfo) o).toJson());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toJson());
    }

    @Override
    public String toString() {
        return toJson();
    }
}
