/*
 * Tells whether an address is listed for a subscriber by looking for a matching SUBSCRIBER_IP row.
 * The connection, statement and result set all close when the method returns or throws.
 */
package belroria.util.geolocation;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Checks a request's address against the addresses stored for an account (SUBSCRIBER_IP).
 */
public class GeoLocationChecker {

    public static boolean isIPAddressOKForAccount(String ip, BelroRiaSubscriber sub) throws Exception {
        try (Connection conn = HMConnectionPool.getConnection();
                PreparedStatement ps = conn.prepareStatement(
                        "select 1 from SUBSCRIBER_IP where subscriber_id = ? and ip_address = ?")) {
            ps.setString(1, sub.getId());
            ps.setString(2, ip);
            try (ResultSet rs = ps.executeQuery()) {
                // Any matching row means the address is accepted. No row, including for an
                // unlisted subscriber, gives false.
                return rs.next();
            }
        }
    }
}
