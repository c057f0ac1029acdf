/*
 * Parses a comma-separated solution range of the form book,chapter,section,probset,probnum. Fields
 * that are not given become "*", meaning any. Chapter, section and problem number are expanded by
 * getRange into explicit lists, where "2-4" gives ["2","3","4"], a single value gives a
 * one-element list and "*" gives null. The problem set is returned as-is, with "*" mapped to null.
 */
package belroria.inmh;

import belroria.BelroRiaException;

import sb.util.SbUtilities;

public class SolutionRange {

    public SolutionRange(String range) {
        _info = new IndexInfo(range);
    }
    
    /** return textcode (book)
     */
    public String getBook() {
        return _info.book;
    }
    
    /** get the chapter numbers
     * 
     * @throws BelroRiaException
     */
    public String[] getChapters() throws BelroRiaException {
        String c = _info.chapter;
        return getRange(c);
    }

    /** get the section numbers
     * 
     * @throws BelroRiaException
     */
    public String[] getSections() throws BelroRiaException {
        String c = _info.section;
        return getRange(c);
    }
    
    /** get problem numbers
     * 
     * @throws BelroRiaException
     */
    public String[] getProblemNumbers() throws BelroRiaException {
        String c = _info.probnum;
        return getRange(c);
    }
    
    /** get the problem set, or null if any
     */
    public String getProblemSet() {
        if(_info.probset.equals("*"))
            return null;
        return _info.probset;
    }
    
    /** get range (e.g., 1-3), or null if any
     */
    private String[] getRange(String s) {
        // Examples: "2-4" splits into two parts and expands to ["2","3","4"]. "0-0" fails the r >
        // 0 test and is returned whole as ["0-0"]. "1-2-3" has three parts and is also returned
        // whole.
        String[] parts = s.split("-");
        String[] nums = null;
        if(parts.length == 2) {
            int l = SbUtilities.getInt(parts[0]);
            int r = SbUtilities.getInt(parts[1]);
            // a descending range such as 3-1 is kept whole, like any other range it cannot read
            if(r > 0 && r >= l) {
                nums = new String[r - l + 1];
                int i = 0;
                while(l <= r) {
                    nums[i] = Integer.toString(l);
                    l++;
                    i++;
                }
                return nums;
            }
        } else if(s.equals("*")){
            return null;
        }
        nums = new String[] {s};
        return nums;
    }
    
    public static class IndexInfo {
        IndexInfo(String range) {
            // String.split drops trailing empty fields, so "bk,3,," yields two parts, and section,
            // probset and probnum all become "*".
            String r[] = range.split(",");
            int c = r.length;
            
            // The first field always exists; an empty range string gives an empty book.
            book = r[0];
            
            if(c > 1)
                chapter = r[1];
            else
                chapter = "*";
            
            if(c > 2)
                section = r[2];            
            else
                section = "*";
            
            if(c > 3)
                probset = r[3];
            else
                probset = "*";
            
            if(c > 4)
                probnum = r[4]; 
            else 
                probnum = "*";
        }
        public String book;
        public String chapter;
        public String section;
        public String probset;
        public String probnum;
    }
    
    public IndexInfo getInfo() {
        return _info;
    }
    
    IndexInfo _info;
}
