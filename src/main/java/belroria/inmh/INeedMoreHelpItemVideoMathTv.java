/*
 * Video help item whose getFile returns the key exactly as passed to the two-argument constructor;
 * the no-argument constructor leaves it null.
 */
package belroria.inmh;

public class INeedMoreHelpItemVideoMathTv extends INeedMoreHelpItem {
    String filePath;

    public INeedMoreHelpItemVideoMathTv() {
    }

    public INeedMoreHelpItemVideoMathTv(String file, String title) {
        super("video", file, title);
        filePath = file;
    }

    public String getFile() {
        return filePath;
    }
}
