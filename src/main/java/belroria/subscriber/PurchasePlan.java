package belroria.subscriber;

import java.util.Calendar;
import java.util.Date;

/**
 * A plan that a subscriber's services are bought on: its description and length in days.
 */
public class PurchasePlan {
    String description;
    int days;

    public PurchasePlan(String type) throws Exception {
        if (type.equals("TYPE_NETTREKKER")) {
            description = "netTrekker trial (30 days)";
            days = 30;
        } else if (type.equals("TYPE_NETTREKKER_60")) {
            description = "netTrekker trial (60 days)";
            days = 60;
        } else {
            throw new Exception("Unknown purchase plan: " + type);
        }
    }

    public String getDescription() {
        return description;
    }

    /** the plan's end, counted from today */
    public Date getExpiration() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
