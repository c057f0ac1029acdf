/*
 * Static lookups and account creation for SUBSCRIBER. Each finder passes a WHERE fragment to find.
 * find binds the string parameters, maps the first matching row onto a new BelroRiaSubscriber and
 * then loads its service names sorted, all on one pooled connection. The find-by variants return
 * null when nothing matches, while findSubscriber turns that into BelroRiaExceptionUserUnknown.
 */
package belroria.subscriber;

import belroria.BelroRiaExceptionUserUnknown;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Finds and creates subscriber accounts in the SUBSCRIBER table.
 */
public class BelroRiaSubscriberManager {

    /** the school account (type ST) with that id, or null */
    public static BelroRiaSubscriber findSubscriberSchoolByIdPassword(String id) throws Exception {
        return find("id = ? and type = 'ST'", id);
    }

    /** the account with that e-mail and password, or null */
    public static BelroRiaSubscriber findSubscriberByEmailPassword(String email, String pwd) throws Exception {
        return find("email = ? and password = ?", email, pwd);
    }

    public static BelroRiaSubscriber findSubscriber(String id) throws Exception {
        BelroRiaSubscriber sub = find("id = ?", id);
        if (sub == null) {
            throw new BelroRiaExceptionUserUnknown("Unknown subscriber: " + id);
        }
        return sub;
    }

    public static BelroRiaSubscriber createBasicAccount(String id, String name, String type, String email,
            String description, Date expiration) throws Exception {
        BelroRiaSubscriber.update("insert into SUBSCRIBER(id, name, type, email, description, expiration)"
                + " values(?,?,?,?,?,?)", id, name, type, email, description, new Timestamp(expiration.getTime()));
        // Reads the new row back, so the returned account holds the values as stored.
        return findSubscriber(id);
    }

    private static BelroRiaSubscriber find(String where, String... params) throws Exception {
        try (Connection conn = HMConnectionPool.getConnection();
                PreparedStatement ps = conn.prepareStatement("select * from SUBSCRIBER where " + where)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            BelroRiaSubscriber sub = new BelroRiaSubscriber();
            try (ResultSet rs = ps.executeQuery()) {
                // When several rows match, only the first is used.
                if (!rs.next())
                    return null;
                sub.id = rs.getString("id");
                sub.type = rs.getString("type");
                // getTimestamp returns a java.sql.Timestamp, a Date subclass, so it fits this
                // field. SQL NULL gives null, which isValid treats as expired.
                sub.expiration = rs.getTimestamp("expiration");
                sub.checkGeoLocation = rs.getString("check_geo_location");
                sub.timeZoneCode = rs.getString("time_zone_code");
            }
            // Runs after the first result set is closed and reuses the same connection.
            try (PreparedStatement ps2 = conn.prepareStatement(
                    "select service from SUBSCRIBER_SERVICE where subscriber_id = ? order by service")) {
                ps2.setString(1, sub.id);
                // This result set closes along with ps2 at the end of the try block.
                ResultSet rs = ps2.executeQuery();
                while (rs.next())
                    sub.services.add(rs.getString(1));
            }
            return sub;
        }
    }
}
