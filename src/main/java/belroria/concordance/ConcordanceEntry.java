package belroria.concordance;

import belroria.BelroRiaException;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A concordance key and the problems (GUIDs) it stands for, from the CONCORDANCE table.
 */
public class ConcordanceEntry {
    Connection conn;
    String key;

    /**
     * @param conn the connection to read with, or null to take one from the pool
     * @param key the concordance key
     */
    public ConcordanceEntry(Connection conn, String key) {
        this.conn = conn;
        this.key = key;
    }

    /**
     * @param mustExist throw BelroRiaException when the key stands for no problem
     */
    public String[] getGUIDs(boolean mustExist) throws BelroRiaException {
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> guids = new ArrayList<String>();
        try {
            c = conn != null ? conn : HMConnectionPool.getConnection();
            ps = c.prepareStatement("select guid from CONCORDANCE where concordance_key = ? order by guid");
            ps.setString(1, key);
            rs = ps.executeQuery();
            while (rs.next()) {
                guids.add(rs.getString(1));
            }
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error reading concordance key '" + key + "'");
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn != null ? null : c);
        }
        if (mustExist && guids.isEmpty()) {
            throw new BelroRiaException("No problems found for concordance key '" + key + "'");
        }
        return guids.toArray(new String[guids.size()]);
    }
}
