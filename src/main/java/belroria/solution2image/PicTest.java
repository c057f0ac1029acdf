/*
 * A small Swing demo that shows an HTML fragment with one relative image in an editor pane, inside
 * a 200 by 100 frame. Before building the pane, it sets a system property to the absolute path of
 * a local "system" directory.
 */
package belroria.solution2image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.text.Document;

public class PicTest extends JPanel {
        
    public PicTest()
    {
        // The property is set before the kit reads the HTML, so anything that reads it during that
        // read sees the path.
        setSystemImagePath(SystemImagePath);
        setLayout(new BorderLayout());
        JEP = new JEditorPane();
        MyHTMLEditorKit myhtmleditorkit = new MyHTMLEditorKit();
        JEP.setEditorKit(myhtmleditorkit);
                    
            Document document = JEP.getDocument();
            StringReader stringreader = new StringReader(HTMLTxt);
                        try {
                    // Reads into the pane's own document at offset 0; a read failure is printed,
                    // and the pane is still added, possibly empty.
                    myhtmleditorkit.read(stringreader,document, 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
               add("Center", JEP);
    }

    public void setSystemImagePath(String path)
    {
        System.setProperty(SystemImagePathKey, path);
    }

    /** The main method */
    public static final void main(String[] args)
    {
        JFrame jframe = new JFrame();
        jframe.getContentPane().add(new PicTest());
        jframe.setSize(new Dimension(200, 100));
        jframe.show();
    }
    
    /**
     * Static fields are set when the class loads, before any constructor runs; relative Files
     * resolve against the working directory.
     */
    public static final String ApplicationImagePath = (new File("application")).getAbsolutePath();
    public static final String SystemImagePathKey = "system.image.path.key";
    private static final String SystemImagePath = (new File("system")).getAbsolutePath();
    /**
     * Instance initializers run before the constructor body, so HTMLTxt is set when the body reads
     * it, and the null given to JEP is then replaced.
     */
    String HTMLTxt = "<html><img src=\"images\\jw.gif\"></html>";
    JEditorPane JEP = null;

    
    
}
