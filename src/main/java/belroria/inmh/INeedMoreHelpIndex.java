/*
 * Loads an INMH help-index XML document into the database tables that map problem GUIDs to help
 * files. The constructor parses the XML with Digester into an INMH object held in helpIndex, and
 * process() then writes it out over one connection. First it optionally purges everything for the
 * index's textcode, then it rewrites the inmh_range, inmh_range_map and inmh_map rows for each
 * help reference. Help files that cannot be found under belroria_help are collected and logged
 * once at the end. main runs this for every .inmh file in a directory or in a comma-separated
 * list.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class INeedMoreHelpIndex {
    
    /**
     * Set once by the constructor; process() and getIndex() only read it.
     */
    INMH helpIndex;

    /**
     * Any parse failure, whether malformed XML or a Digester rule that cannot be applied, is
     * wrapped in INeedMoreHelpException, so a constructed object always holds a parsed index.
     */
    public INeedMoreHelpIndex(String xml) throws INeedMoreHelpException {
        try {
            helpIndex = parseXML(xml);
        } catch (Exception e) {
            throw new INeedMoreHelpException(e);
        }
    }
   
    /**
     * Reads the whole file, joins its lines with newlines and hands the text to the string
     * constructor.
     */
    public INeedMoreHelpIndex(File file) throws INeedMoreHelpException, SbException {
        this(new SbFile(file).getFileContents().toString("\n"));
    }

    
    /** process the help index one or more help reference entires into the database
     * 
     * @throws BelroRiaException
     */
    public void process() throws BelroRiaException {
        // Holds the names of missing help files; being a set, a name used by several references or
        // GUIDs is reported only once.
        Set set = new HashSet();
        Connection conn = null;
        try {
            String deleteMap = ("delete from inmh_map where guid = ? and file = ?");
            String insertMap = ("insert into inmh_map(file,title,guid,`range`)values(?,?,?,?)");

            String deleteRange = ("delete from inmh_range where `range` = ?");
            String insertRange = ("insert into inmh_range(`range`, textcode) values(?,?)");
            
            String deleteIndex = ("delete from inmh_range_map where `range` = ?");
            String insertIndex = ("insert into inmh_range_map(`range`,file)values(?,?)");

            // All the statements below share this connection, which the finally block releases.
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();

            // Used only for the existence check on each help file; the stored name stays relative.
            File baseHelpFileDir = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "belroria_help");

            PreparedStatement prepInsertMap = conn.prepareStatement(insertMap);
            PreparedStatement prepDelMap = conn.prepareStatement(deleteMap);
            
            PreparedStatement prepRange = conn.prepareStatement(insertRange);
            PreparedStatement prepDelRange = conn.prepareStatement(deleteRange);
            
            PreparedStatement prepIndex = conn.prepareStatement(insertIndex);
            PreparedStatement prepDelIndex = conn.prepareStatement(deleteIndex);

            
            // if textcode is supplied, delete all inmh_map entries associated
            // with this textcode
            String txtcode = helpIndex.getTextcode();
            // The two subquery deletes must run before inmh_range is cleared, because they find
            // their ranges through inmh_range rows with this textcode; in the reverse order they
            // would match nothing and leave orphan map rows.
            if (txtcode != null && txtcode.length() > 0) {
                SbLogger.postMessage("Removing all INMH entries for textcode '" + txtcode + "'", "inmh");
                
                String sd = new StringBuilder().append("delete from inmh_map")
                        .append(" where  `range` in (" +
                        		 "    select `range` " +
                        		 "    from   inmh_range " +
                        		 "    where  textcode = ?" +
                        		 ")").toString();
                PreparedStatement stmt = conn.prepareStatement(sd);
                stmt.setString(1, txtcode);
                int result = stmt.executeUpdate();
                SbLogger.postMessage("Removed " + result + " inmh_map records");
                
                sd = new StringBuilder().append("delete from inmh_range_map")
                .append(" where  `range` in (" +
                		 "    select `range` " +
                		 "    from   inmh_range " +
                		 "    where  textcode = ?" +
                		 ")").toString();

                stmt = conn.prepareStatement(sd);
                stmt.setString(1, txtcode);
                result = stmt.executeUpdate();
                SbLogger.postMessage("Removed " + result + " inmh_range_map records");

                stmt = conn.prepareStatement("delete from inmh_range where textcode = ?");
                stmt.setString(1, txtcode);
                result = stmt.executeUpdate();
                SbLogger.postMessage("Removed " + result + " inmh_range records");
             
            }            
            
            // May be null, in which case item file names are used exactly as written in the XML.
            String helpItemsBase = helpIndex.getFileBase();
            HelpReference[] hr = helpIndex.getReferences();
            int tr = hr.length;
            for (int r = 0; r < tr; r++) {
                HelpReference helpRef = hr[r];
                String[] guids = helpRef.getSolutions();
                INeedMoreHelpItem[] items = helpRef.getHelpItems();
                String range = helpRef.getRange();
                
                // A failed delete is ignored and the insert below runs anyway, so each reference's
                // range row is replaced rather than added to.
                try {
                    prepDelRange.setString(1,range);
                    prepDelRange.execute();
                } catch (Exception e) {                    
                }
                prepRange.setString(1, range);
                // The range row is tagged with the book (first comma field) of the reference's
                // solution range, which is what the textcode purge above matches against.
                prepRange.setString(2, helpRef.getSolutionRange().getBook());
                prepRange.execute();
                
                // Clears the range's file list so that rerunning the same index does not duplicate
                // inmh_range_map rows.
                try {
                    prepDelIndex.setString(1,range);
                    prepDelIndex.execute();
                } catch (Exception e) {                    
                }

                int th = items.length;
                for (int h = 0; h < th; h++) {
                    INeedMoreHelpItem helpItem = items[h];
                    String fileName = helpItem.getFile();
                    // With a file base, the stored name is base/file, and that combined path is
                    // also what is checked under belroria_help.
                    if (helpItemsBase != null)
                        fileName = helpItemsBase + "/" + fileName;
                    String title = helpItem.getTitle();

                    // A missing file only produces a warning; its range-map and map rows are still
                    // written.
                    File file = new File(baseHelpFileDir, fileName);
                    if (!file.exists()) {
                        SbLogger.postMessage("warning: Help file not found '" + fileName + "'", "inmh");
                        set.add(fileName);
                    }
                    prepIndex.setString(1, range);
                    prepIndex.setString(2, fileName);
                    prepIndex.execute();
                    
                    // One map row is written per GUID and item pair; for example, 3 solutions and
                    // 2 items give 6 delete/insert pairs. Deleting the guid/file pair first keeps
                    // reloads from duplicating it. SQL errors here are logged and the loop moves
                    // on to the next GUID.
                    int tg = guids.length;
                    for (int g = 0; g < tg; g++) {
                        String s = guids[g];
                        try {
                            prepDelMap.setString(1, s);
                            prepDelMap.setString(2, fileName);                            
                            prepDelMap.execute();
                        } catch (SQLException e) {
                            SbLogger.postMessage(e);
                        }
                        try {
                            prepInsertMap.setString(1, fileName);
                            prepInsertMap.setString(2, title);
                            prepInsertMap.setString(3, s);
                            prepInsertMap.setString(4, range);
                            prepInsertMap.execute();  
                        } catch(SQLException sq) {
                            SbLogger.postMessage(sq);
                        }
                    }

                }
            }

        } catch (Exception e) {
            // Any other failure stops processing at that point. Rows already executed are left as
            // they are, and the missing-file summary below is skipped.
            e.printStackTrace();
            throw new BelroRiaException(e, "Error loading database tables");
        } finally {
            // closing the connection closes its statements too
            SqlUtilities.releaseResources(null, null, conn);
        }
        
        // Reached only after a successful run; the missing names are joined with ", " into one log
        // line.
        if(set.size() > 0) {
            SbStringList sbl = new SbStringList();
            for (Iterator it = set.iterator(); it.hasNext();) {
                sbl.addElement(it.next());
            }
            String out = sbl.toString(", ");
            SbLogger.postMessage("HELP ITEMS NOT FOUND: " + out, "inmh");
        }
    }

    public INMH getIndex() {
        return helpIndex;
    }
    
    /**
     * Digester builds an INMH from the root element's attributes. Each help-reference becomes a
     * HelpReference, with its key-words body passed to setKeyWords. Each nested help-item becomes
     * an INeedMoreHelpItem, which is added with addHelpItem. Each reference is attached to the
     * root with addHelpReference. Validation is off, so only these rules shape the result.
     */
    private INMH parseXML(String xml) throws SAXException, IOException {
        Digester digester = new Digester();
        digester.setValidating(false);
        digester.addObjectCreate("inmh", "belroria.inmh.INMH");
        digester.addSetProperties("inmh");

        digester.addObjectCreate("inmh/help-reference", "belroria.inmh.HelpReference");
        digester.addSetProperties("inmh/help-reference");
        digester.addCallMethod("inmh/help-reference/key-words", "setKeyWords", 0);
 
        digester.addObjectCreate("inmh/help-reference/help-items/help-item", "belroria.inmh.INeedMoreHelpItem");
        digester.addSetProperties("inmh/help-reference/help-items/help-item");        
        digester.addSetNext("inmh/help-reference/help-items/help-item", "addHelpItem");

        digester.addSetNext("inmh/help-reference", "addHelpReference");

        StringReader reader = new StringReader(xml);
        Object o = digester.parse(reader);
        return (INMH) o;
    }

    /**
     * Whichever option is given, each file is processed on its own, and a failure is printed
     * before going on to the next file. The process always ends with exit code 0.
     */
    public static void main(String[] args) {
        try {
            SbUtilities.addOptions(args);
            String dir = SbUtilities.getOption(null, "-dir");
            String files = SbUtilities.getOption(null,"-files");
            if(dir == null && files == null)
                throw new Exception("Usage: -dir=DIR_OF_INMH_FILES | -files=LIST_OF_COMMA_SEP_INMH_FILES");
            
            File[] inmhFiles = null;
            // When both options are given, -dir wins and -files is ignored.
            if(dir != null) {
                File thisDir = new File(dir);
                // listFiles returns null when the path is not a readable directory; the null check
                // below then skips processing.
                inmhFiles = thisDir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if (name.endsWith(".inmh")) {
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // Names are split on commas without trimming, so spaces after commas become part
                // of the file names.
                String[] fileNames = files.split(",");
                inmhFiles = new File[fileNames.length];
                int t = fileNames.length;
                for(int i=0;i<t;i++) {
                    inmhFiles[i] = new File(fileNames[i]);
                }
            }
            if (inmhFiles != null) {            	
                System.out.println("Processing " + inmhFiles.length + " INMH files");
                for (File inmhFile: inmhFiles) {
                    System.out.println("INMH File: " + inmhFile);
                    try {
                        new INeedMoreHelpIndex(inmhFile).process();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        System.out.println("Complete");
        System.exit(0);
    }
}
