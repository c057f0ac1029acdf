/*
 * Builds the help-item subclass for a type string read from the database. For "video", a key that
 * SbUtilities.getInt reads as a positive number gives INeedMoreHelpItemVideo, and any other key
 * gives INeedMoreHelpItemVideoMathTv. "workbook" gives INeedMoreHelpItemWorkbook, and every other
 * type gives a plain INeedMoreHelpItem. type must be non-null.
 */
package belroria.inmh;

import sb.util.SbUtilities;

public class INeedMoreHelpItemFactory {

    /** create INMH item classes from type
     */
    static public INeedMoreHelpItem create(String type, String key, String title) throws Exception {
        if(type.equals("video")) {
            if(SbUtilities.getInt(key) > 0) {
                return new INeedMoreHelpItemVideo(key,title);
            } else {
                return new INeedMoreHelpItemVideoMathTv(key,title);
            }
        }
        if (type.equals("workbook")) {
            return new INeedMoreHelpItemWorkbook(key,title);
        }
        return new INeedMoreHelpItem(type, key, title);
    }
}
