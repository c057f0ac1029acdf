/*
 * Holds a subscriber account loaded by BelroRiaSubscriberManager and writes changes straight to
 * the database. Each write method runs one statement through the update helper on its own pooled
 * connection, then mirrors the change in the in-memory services list where one applies.
 */
package belroria.subscriber;

import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A subscriber account, a row of SUBSCRIBER, with its services (SUBSCRIBER_SERVICE).
 */
public class BelroRiaSubscriber {
    String id;
    String type;
    Date expiration;
    String checkGeoLocation;
    String timeZoneCode;
    /**
     * Service names, as read from SUBSCRIBER_SERVICE or added through addService.
     */
    List<String> services = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Date getExpiration() {
        return expiration;
    }

    public List<String> getServices() {
        return services;
    }

    /** the account has not expired */
    public boolean isValid() {
        // A missing expiration counts as expired. An expiration equal to now is also invalid,
        // because after is strict.
        return expiration != null && expiration.after(new Date());
    }

    public String getCheckGeoLocation() {
        return checkGeoLocation;
    }

    public String getTimeZoneCode() {
        return timeZoneCode;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    /** drop all services of the account */
    public void resetAccount() throws Exception {
        // The rows are deleted first, and the list is cleared only if the delete succeeds.
        update("delete from SUBSCRIBER_SERVICE where subscriber_id = ?", id);
        services.clear();
    }

    /** store the service until the plan's expiration */
    public void addService(BelroRiaSubscriberService service, PurchasePlan plan) throws Exception {
        // The expiration comes from the plan, converted to a SQL Timestamp from its millisecond
        // time.
        update("insert into SUBSCRIBER_SERVICE(subscriber_id, service, expiration) values(?,?,?)", id,
                service.getName(), new Timestamp(plan.getExpiration().getTime()));
        services.add(service.getName());
    }

    /** store the time zone, the one field that changes after loading */
    public void saveChanges() throws Exception {
        update("update SUBSCRIBER set time_zone_code = ? where id = ?", timeZoneCode, id);
    }

    public void addComment(String comment) throws Exception {
        // create_time is this machine's clock at the moment of the call.
        update("insert into SUBSCRIBER_COMMENT(subscriber_id, comment, create_time) values(?,?,?)", id, comment,
                new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Package-private, and also used by BelroRiaSubscriberManager to insert accounts. setObject
     * binds each argument by its Java type, for example a Timestamp as a timestamp, in the order
     * the ? marks appear.
     */
    static void update(String sql, Object... params) throws Exception {
        // Connection and statement close on return or on failure; the updated row count is
        // ignored.
        try (Connection conn = HMConnectionPool.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
