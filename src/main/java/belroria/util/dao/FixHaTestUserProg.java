/*
 * Links each HA_TEST row lacking user_prog_id to a CM_USER_PROGRAM row. fixUserProg walks those
 * tests in test_id order and looks up the programs of the same user and test_def_id, newest first.
 * It writes the id of the first program created no later than the test back into HA_TEST. Three
 * pooled connections carry the outer test query, the per-test lookup and the update, so the test
 * result set stays open while the other two statements run. main runs one pass and turns its
 * outcome into the exit status.
 */
package belroria.util.dao;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Fill in the missing user_prog_id of HA_TEST records. For each such record
 * the most recent CM_USER_PROGRAM of the same user and test_def_id that was
 * created no later than the test is used.
 */
public class FixHaTestUserProg {
    
    /**
     * Only tests whose user_prog_id is still null are selected, so a second run skips rows an
     * earlier run filled.
     */
    private static String SELECT_HA_TEST_SQL = "select test_id, test_def_id, create_time, user_id from HA_TEST " +
            "where user_prog_id is null order by test_id asc";
    
    
    private static String UPDATE_HA_TEST_SQL = "update HA_TEST set user_prog_id = ? where test_id = ?";
    
    /**
     * Newest first, so the first row not after the test is the latest program created no later
     * than it: with programs at 11:00, 09:00 and 08:00 and a test at 10:00, 11:00 is skipped and
     * 09:00 is used.
     */
    private static String SELECT_USER_PROG_SQL = "select id, create_date from CM_USER_PROGRAM " +
            "where test_def_id = ? and user_id = ? " +
            "order by create_date desc";
    
    
    
    /**
     * Returns the number of HA_TEST rows updated. Exceptions are printed and rethrown, so a
     * failure ends the run early; rows updated before it stay updated.
     */
    public int fixUserProg() throws Exception {
        Connection conn = null;
        Connection conn2 = null;
        Connection conn3 = null;
        
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps3 = null;
        
        ResultSet rs = null;
        ResultSet rs3 = null;
        
        // Counts tests for which a matching program was found and the update run, not the row
        // count the update reports.
        int fixCount = 0;
        
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        
        try {
            conn = HMConnectionPool.getConnection();
            conn2 = HMConnectionPool.getConnection();
            conn3 = HMConnectionPool.getConnection();
            
            ps = conn.prepareStatement(SELECT_HA_TEST_SQL);
            ps2 = conn2.prepareStatement(UPDATE_HA_TEST_SQL);
            ps3 = conn3.prepareStatement(SELECT_USER_PROG_SQL);
            
            rs = ps.executeQuery();
            
            while(rs.next()) {
                int testId = rs.getInt("test_id");
                int testDefId = rs.getInt("test_def_id");
                // A null create_time makes getTimestamp return null, and the resulting
                // NullPointerException ends the whole run through the catch below.
                long cTime = rs.getTimestamp("create_time").getTime();
                System.out.println("+++ cTime: " + cTime);
                Date createTime = new Date(cTime);
                int userId = rs.getInt("user_id");
                
                // lookup user programs for this user and test definition, with additional logging
                ps3.setInt(1, testDefId);
                ps3.setInt(2, userId);
                
                rs3 = ps3.executeQuery();
                boolean found = false;
                
                System.out.println("+++ create_time: " + df.format(createTime));
                // empty and found together tell three outcomes apart: a program was used, programs
                // exist but all are newer than the test, or the user has none for this test
                // definition.
                boolean empty = true;
                while(rs3.next()) {
                    empty = false;
                    int userProgId = rs3.getInt("id");
                    long cDate = rs3.getTimestamp("create_date").getTime();
                    System.out.println("+++ cDate: " + cDate);
                    Date createDate = new Date(cDate);
                    
                    System.out.println("+++ create_date: " + df.format(createDate));
                    
                    // skip programs created after the test
                    if (createDate.after(createTime)) {
                        // after is strict, so a program with exactly the test's timestamp is not
                        // skipped.
                        continue;
                    }
                    
                    // if record found for update, do it and show testId and userProgId
                    ps2.setInt(1, userProgId);
                    ps2.setInt(2, testId);
                    
                    int count = ps2.executeUpdate();
                    System.out.println(String.format("+++ found user prog for testId: %d, userId: %d, testDefId: %d, updated %d records", testId, userId, testDefId, count));
                    
                    found = true;
                    // increment fixCount if found
                    fixCount++;
                    ps2.clearParameters();
                    // Stopping at the first qualifying row applies at most one program per test;
                    // the remaining lookup rows are left unread.
                    break;
                }
                
                if (! found && ! empty) {
                    System.out.println(String.format("+++ no match found for testId: %d, userId: %d, testDefId: %d", testId, userId, testDefId));
                }
                if (! found && empty) {
                    System.out.println("*** no CM_USER_PROGRAM data found for: " + ps3.toString());
                }
                
                // Only the lookup result set is passed here; ps3 and its connection are reused for
                // the next test and handed to releaseResources in the finally block.
                SqlUtilities.releaseResources(rs3, null, null);
                ps3.clearParameters();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Resources are released in reverse order of opening, with the outer result set going
            // last together with its own statement and connection.
            SqlUtilities.releaseResources(null, ps3, conn3);
            SqlUtilities.releaseResources(null, ps2, conn2);
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        
        return fixCount;
    }
    

    
    private void addUserProgRecord(int userId, int testDefId, long createTime, Connection conn) {
        System.out.println("*** no user prog found for userId, testDefId: " + userId + ", " + testDefId);
    }
    
    private static final String INSERT_USER_PROG_SQL = "insert into CM_USER_PROGRAM (id, user_id, test_def_id, pass_percent, admin_id, create_date, test_config_json)" + 
        "    values(?, ?, ?, ?, ?, ?, ?)";

    
    public static void main(String[] args) {
        try {
            FixHaTestUserProg fup = new FixHaTestUserProg();
            int fixCount = fup.fixUserProg();
            System.out.println("+++ fixCount: " + fixCount);
        }
        catch(Exception e) {
            // Exit status 1 when fixUserProg fails
            e.printStackTrace();
            System.exit(1);
        }
        // Reached only when fixUserProg returned, since the catch above exits with status 1.
        System.exit(0);
    }    
}
