/*
 * Swing HTML kit whose view factory keeps the default views except for img elements. Those get an
 * ImageView that loads synchronously and can resolve relative sources against a folder taken from
 * a system property.
 */
package belroria.solution2image;

import java.io.File;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

/**
 * An HTMLEditorKit whose images load synchronously, so that a painted picture holds them. A
 * relative image source is taken from the folder in the system property system.image.path.key,
 * when set.
 */
@SuppressWarnings("serial")
public class MyHTMLEditorKit extends HTMLEditorKit {

    @Override
    public ViewFactory getViewFactory() {
        // A new factory is built on each call.
        return new HTMLFactory() {
            @Override
            public View create(Element elem) {
                // Only IMG tags are changed; every other element gets the standard view.
                if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.IMG) {
                    return super.create(elem);
                }
                ImageView view = new ImageView(elem) {
                    @Override
                    public URL getImageURL() {
                        String src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
                        String dir = System.getProperty(PicTest.SystemImagePathKey);
                        // Falls back to the default URL when there is no src, when the property
                        // named by PicTest.SystemImagePathKey is unset, or when the source starts
                        // with a scheme such as http: or file:.
                        if (src == null || dir == null || src.matches("^[a-zA-Z]+:.*")) {
                            return super.getImageURL();
                        }
                        try {
                            // Backslashes become slashes so that Windows-style sources resolve as
                            // child paths of dir; for example, img\a.png under /tmp gives
                            // file:/tmp/img/a.png. A failure returns null in place of a URL.
                            return new File(dir, src.replace('\\', '/')).toURI().toURL();
                        } catch (Exception e) {
                            return null;
                        }
                    }
                };
                // Without this, the image loads in the background and may be missing when the view
                // is first painted.
                view.setLoadsSynchronously(true);
                return view;
            }
        };
    }
}
