/*
 * Looks up one book by text code with a parameterised query on a pooled connection, through a
 * shared instance created when the class loads.
 */
package belroria;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads books from the BOOK_INFO table.
 */
public class BookInfoManager {
    private static BookInfoManager __instance = new BookInfoManager();

    public static BookInfoManager getInstance() {
        return __instance;
    }

    public BookInfo getBookInfo(String textCode) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement("select textcode, default_category from BOOK_INFO where textcode = ?");
            ps.setString(1, textCode);
            rs = ps.executeQuery();
            // No row means the code is unknown. This is thrown as a plain BelroRiaException and
            // rethrown unchanged by the first catch, so it is not wrapped as a read error.
            if (!rs.next()) {
                throw new BelroRiaException("Unknown book: " + textCode);
            }
            return new BookInfo(rs.getString(1), rs.getString(2));
        } catch (BelroRiaException e) {
            throw e;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error reading book " + textCode);
        } finally {
            // The finally block runs on every path, after the returned BookInfo has been built, so
            // the row is read before the result set is released.
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
}
