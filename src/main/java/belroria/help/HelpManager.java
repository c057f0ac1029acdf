/*
 * Serves the tutor help HTML of a problem GUID through one shared instance, reading TUTOR_HELP on
 * a pooled connection on each call.
 */
package belroria.help;

import belroria.BelroRiaException;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The tutor help of each problem, from the TUTOR_HELP table, whose row 'default' serves the
 * problems that have none.
 */
public class HelpManager {
    private static HelpManager __tutorIndexHelp = new HelpManager();

    public static HelpManager getTutorIndexHelp() {
        return __tutorIndexHelp;
    }

    public HelpGroup getGroupOrDefault(String guid) throws BelroRiaException {
        try (Connection conn = HMConnectionPool.getConnection();
                PreparedStatement ps = conn.prepareStatement(
                        "select html from TUTOR_HELP where guid in (?, 'default') order by guid = 'default'")) {
            ps.setString(1, guid);
            ResultSet rs = ps.executeQuery();
            // The sort puts the problem's own row (guid = 'default' is false, 0) before the
            // 'default' row (true, 1), so rs.next() takes the specific help when it exists. With
            // neither row, the help is an empty string.
            return new HelpGroup(rs.next() ? rs.getString(1) : "");
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error reading tutor help of " + guid);
        }
    }
}
