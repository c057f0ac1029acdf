/*
 * Loads a solution by GUID in two queries. The first reads its label, statement and figure from
 * SOLUTIONS, and the second appends its SOLUTION_STEP html rows in step order. Both statements
 * share one pooled connection and are closed by try-with-resources.
 */
package belroria;

import belroria.solution.Solution;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads solutions from the SOLUTIONS and SOLUTION_STEP tables.
 */
public class SolutionManager {

    public static Solution getSolution(String guid) throws BelroRiaException {
        return getSolution(guid, null, false);
    }

    /** the solution as stored; the template and flag are the caller's and change nothing here */
    public static Solution getSolution(String guid, String template, boolean flag) throws BelroRiaException {
        try (Connection conn = HMConnectionPool.getConnection();
                PreparedStatement ps = conn.prepareStatement(
                        "select label, statement, statement_figure from SOLUTIONS where problemindex = ?");
                PreparedStatement ps2 = conn.prepareStatement(
                        "select html from SOLUTION_STEP where problemindex = ? order by step")) {
            ps.setString(1, guid);
            ResultSet rs = ps.executeQuery();
            // A GUID without a SOLUTIONS row fails here, before the steps query is ever run.
            if (!rs.next()) {
                throw new BelroRiaException("Unknown solution: " + guid);
            }
            Solution sol = new Solution(guid, rs.getString(1), rs.getString(2), rs.getString(3));
            ps2.setString(1, guid);
            // Reassigning rs leaves the first ResultSet to be closed along with its statement ps.
            rs = ps2.executeQuery();
            // A solution without step rows comes back with an empty step list.
            while (rs.next()) {
                sol.getSteps().add(rs.getString(1));
            }
            return sol;
        } catch (BelroRiaException e) {
            throw e;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error reading solution " + guid);
        }
    }
}
