/*
 * Checks that the PicTest panel's editor pane loads its image, by searching the pane's rendered
 * view tree for an image view.
 */
package belroria.solution2image;

import static org.junit.Assert.*;

import javax.swing.text.View;
import javax.swing.text.html.ImageView;

import org.junit.Test;

public class PicTestTest {

    /**
     * A depth-first search that returns the first ImageView it finds, or null.
     */
    static ImageView findImage(View v) {
        if (v instanceof ImageView)
            return (ImageView) v;
        for (int i = 0; i < v.getViewCount(); i++) {
            ImageView iv = findImage(v.getView(i));
            if (iv != null)
                return iv;
        }
        return null;
    }

    @Test
    public void showsTheImageFromTheSystemFolder() {
        PicTest panel = new PicTest();
        // Giving the pane its preferred size lays out its views before the search.
        panel.JEP.setSize(panel.JEP.getPreferredSize());
        ImageView image = findImage(panel.JEP.getUI().getRootView(panel.JEP));
        // loaded at once from system/images/jw.gif, a 40x40 placeholder
        assertNotNull(image.getImage());
        assertEquals(40, image.getImage().getWidth(null));
    }
}
