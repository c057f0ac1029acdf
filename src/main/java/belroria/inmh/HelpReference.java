/*
 * Holds one help reference of an INMH index (a range string, keywords and help items) and finds
 * the solutions its range covers. getSolutions parses the range through SolutionRange and builds a
 * SOLUTIONS query that always filters by book. It adds an IN clause for each range part that is
 * set, binds the collected parameters in order and returns the matching problemindex values
 * sorted.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A help-reference of an INMH index: the help items that serve a range of solutions.
 */
public class HelpReference {
    String range;
    String keyWords;
    List<INeedMoreHelpItem> helpItems = new ArrayList<INeedMoreHelpItem>();

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void addHelpItem(INeedMoreHelpItem item) {
        helpItems.add(item);
    }

    public INeedMoreHelpItem[] getHelpItems() {
        // A new array is made on each call, so changing it does not alter the stored list.
        return helpItems.toArray(new INeedMoreHelpItem[helpItems.size()]);
    }

    public SolutionRange getSolutionRange() {
        // A new SolutionRange is parsed from the current range string on each call.
        return new SolutionRange(range);
    }

    /** the GUIDs of the book's solutions that fall in the range */
    public String[] getSolutions() throws Exception {
        SolutionRange sr = getSolutionRange();
        List<String> params = new ArrayList<String>();
        params.add(sr.getBook());
        StringBuilder sql = new StringBuilder("select problemindex from SOLUTIONS where booktitle = ?");
        addRange(sql, params, "chapter", sr.getChapters());
        addRange(sql, params, "section", sr.getSections());
        // The single problem set is wrapped as a one-element array; null leaves probset
        // unfiltered.
        addRange(sql, params, "probset", sr.getProblemSet() == null ? null : new String[] { sr.getProblemSet() });
        addRange(sql, params, "probnum", sr.getProblemNumbers());
        sql.append(" order by problemindex");

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(sql.toString());
            // Parameters were added in the same order as their placeholders, starting with the
            // book, so index i + 1 matches the i-th value.
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, params.get(i));
            }
            rs = ps.executeQuery();
            List<String> guids = new ArrayList<String>();
            while (rs.next()) {
                guids.add(rs.getString(1));
            }
            return guids.toArray(new String[guids.size()]);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error reading solutions of range " + range);
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }

    /** values null means any */
    private static void addRange(StringBuilder sql, List<String> params, String column, String[] values) {
        // A null array adds no clause. For example, chapters {"2", "3"} append " and chapter in
        // (?,?)" and add both values to params.
        if (values == null)
            return;
        sql.append(" and ").append(column).append(" in (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i > 0 ? ",?" : "?");
            params.add(values[i]);
        }
        sql.append(")");
    }
}
