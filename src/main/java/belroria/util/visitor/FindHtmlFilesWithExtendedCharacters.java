/*
 * Scans the directory tree named by the single argument for html, css, js and jsp files whose
 * contents, turned into bytes with the platform default charset, hold a 0xA0 byte. Each such file
 * is reported with the offset of the first hit and handed once to the base FileVisitorManager
 * processing with an HtmlAbsoluteToRelative visitor. Errors, including a wrong argument count, are
 * printed, not raised.
 */
package belroria.util.visitor;

import belroria.BelroRiaProperties;

import java.io.File;

import org.slf4j.LoggerFactory;

import sb.util.SbException;
import sb.util.SbFile;

/**
 * 
 * Find all html, css, js and jsp files that contain the byte 0xA0 (160)
 * 
 */
public class FindHtmlFilesWithExtendedCharacters {

	public static void main(String[] args) {
		try {
			String dirToProcess;
			
			if(args.length != 1) {
				throw new Exception("must provide directory to process");
			}
			
			dirToProcess = args[0];
	
			BelroRiaProperties.getInstance(); // make sure setup
			HmFileVisitor visitor = new HtmlAbsoluteToRelative();

			class MyFileVisitorManager extends FileVisitorManager {
				public MyFileVisitorManager(HmFileVisitor visitor) {
					super(visitor);
				}

				@Override
				public void processFile(File fileIn, int depth) throws SbException {
					if(fileIn.getName().endsWith(".html") || fileIn.getName().endsWith(".css") || fileIn.getName().endsWith(".js") || fileIn.getName().endsWith(".jsp")) {
						// 
						// Process only html, css, js & jsp
						// 
						String content = new SbFile(fileIn).getFileContents().toString("\n");
						
						byte[] bytes = content.getBytes();
						int t = bytes.length;
						
						for(int i=0;i<t;i++) {
							// Java bytes are signed, so 0xA0 reads as -96; i is a byte offset,
							// which differs from the character position when earlier text encodes
							// to several bytes.
							if(bytes[i] == -96) { // 160
								System.out.println("extended characters in: " + fileIn.getName() + " position: " + i);
								super.processFile(fileIn, depth);
								break;
							}
						}
					}

				}
			
				@Override
				public String processString(String rawIn, int depth) {
					// The regex \xA0 matches the character U+00A0, so non-breaking spaces are
					// removed from text passed through here.
					return rawIn.replaceAll("\\xA0","");
				}
			}

			FileVisitorManager vManager = new MyFileVisitorManager(visitor);

			vManager.processDirectory(new File(dirToProcess));

			LoggerFactory.getLogger(vManager.getClass()).info("Processing completed");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
