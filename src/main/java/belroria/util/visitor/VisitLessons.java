/*
 * Reads a list of gif file names, walks one directory tree, keeps each gif whose name is on the
 * list and deletes each that is not, then prints every listed name no visited gif matched. The
 * static files and kept arrays are shared by main and the nested manager, so files must be loaded
 * before processDirectory runs.
 */
package belroria.util.visitor;

import java.io.File;
import java.util.Arrays;

import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;

/**
 * 
 * Delete gif images that are not in the list of Spanish images and
 * report listed images that were not found.
 * 
 */
public class VisitLessons implements HmFileVisitor {
	
	static String[] files;
	/**
	 * Holds each matched name once, filled from index 0 through countKeep; its entries are
	 * distinct names from files, so it never outgrows files.
	 */
	static String[] kept;
	static int countKeep=0;
	
	public static void main(String[] args) {
		try {
			SbStringList sbl = new SbFile("/temp/spanish_images/spanish_images.txt").getFileContents();
			files = sbl.getArray();
			kept = new String[files.length];
			
			new MyFileVisitorManager(new VisitLessons()).processDirectory(new File("/dev/local/belroria2/web/belroria_help/spanish"));
			
			int t = files.length;
			for(int i=0;i<t;i++) {
				boolean found = false;
				for(int ii=0;ii<kept.length;ii++) {
					try {
						// Slots past countKeep stay null.
						if (kept[ii] != null) {
							if (kept[ii].equals(files[i])) {
								found = true;
								break;
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(! found) {
					System.out.println("not found: " + files[i]);
					
				}
			}	
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String processString(String rawIn, int depth) {
		return rawIn;
	}
	
	static class MyFileVisitorManager extends FileVisitorManager {
		public MyFileVisitorManager(HmFileVisitor visitor) {
			super(visitor);
		}

		@Override
		public void processFile(File fileIn, int depth) throws SbException {
			if(fileIn.getName().endsWith(".gif")) {
				String name = fileIn.getName();
				for(String n: files) {
					// Matching is on the bare file name and case-sensitive, so a listed name is
					// kept in any subdirectory.
					if (n.equals(name)) { 
						// a name found again in another directory is recorded once
						if (!Arrays.asList(kept).contains(name))
							kept[countKeep++] = name;
						return;
					}
				}
				
				System.out.println("Deleting: " + fileIn);
				fileIn.delete();
			}
		}
	}
}
