/*
 * Help item whose type is fixed to "video", with the key stored as its file.
 */
package belroria.inmh;

public class INeedMoreHelpItemVideo extends INeedMoreHelpItem {

    public INeedMoreHelpItemVideo(String key, String title) {
        super("video", key, title);
    }
}
