/*
 * Renders an HTML string to a GIF file under the static web directory and keeps the web path to
 * that file. The constructor does all the work. createImage lays the HTML out in a JEditorPane
 * sized to its preferred size and paints it into an ARGB image. getImageOutputFile picks a new
 * file, and convertHtml2Image writes the GIF and returns the static location plus the file name.
 */
package belroria.solution2image;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Html2Image{
	String imagePath;
    
    static Logger __logger = Logger.getLogger(Html2Image.class);
	
	public Html2Image(String html) throws Exception {
        this.imagePath = convertHtml2Image(html);
	}
	
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * A null html fails at the length call, before any image is made.
	 */
	private String convertHtml2Image(String html) throws Exception {
		__logger.info("Writing html to image (length=" + html.length() + ")");

        BufferedImage image = createImage(html);
        File outputFile = getImageOutputFile(); 
        OutputStream os = null;
        try {
        	os = new FileOutputStream(outputFile);
            // ImageIO.write returns false when no writer handles the format; this turns that case
            // into an exception.
            if (!ImageIO.write(image, "gif", os)) {
            	throw new BelroRiaException("Could not write image: " + outputFile);
            }
        }
        finally {
        	// Closing in finally releases the file handle even when writing fails.
        	if (os != null) {
        		os.flush();
        		os.close();
        	}
        }
        
        // The result is a web path, not a file path; for example, static dir "/s" and file
        // "123_9.gif" give "/s/lwl/solution2image/123_9.gif".
        return getWebImageLoc() + outputFile.getName();
	}

	private String getWebImageLoc() {
		return BelroRiaProperties.getInstance().getStaticDir() + "/lwl/solution2image/";
	}

	private File getImageOutputFile() throws IOException {
		
		// The same relative location serves for writing under the web base and for the returned
		// path, so the two match.
		String webDir = BelroRiaProperties.getInstance().getBelroRiaWebBase() + "/" + getWebImageLoc();
        
        File fileImageOutDir = new File(webDir);
        
        if (!fileImageOutDir.exists()) {
            fileImageOutDir.mkdirs();
        }
        
        // The file is named by the current time in milliseconds, with a unique suffix so that
        // two images of the same millisecond do not share a file.
        return File.createTempFile(System.currentTimeMillis() + "_", ".gif", fileImageOutDir.getCanonicalFile());
	}

	private BufferedImage createImage(String html) throws IOException {
		JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        pane.setEditorKitForContentType("text/html", kit);
        pane.setContentType("text/html");
        
        
        pane.setText(html);

        // Force a layout so we get a preferred size
        pane.setSize(pane.getPreferredSize());

        // A zero preferred width or height makes this constructor throw IllegalArgumentException.
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(),BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        JPanel container = new JPanel();
        // Painting through a throwaway container means the pane needs no visible window.
        SwingUtilities.paintComponent(g, pane, container, 0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return image;
	}

}
