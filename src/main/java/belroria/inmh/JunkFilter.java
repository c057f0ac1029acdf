/*
 * Builds help-reference-link XML from a fixed tab-separated assessment file. Lines starting with
 * "#" are skipped. From each remaining line, token 1 becomes the file and token 2 a concordance
 * key. ConcordanceEntry resolves the key to problem GUIDs, and a Velocity template renders one
 * linked-item per GUID. The rendered entries accumulate in memory and are written to a fixed
 * output file.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.concordance.ConcordanceEntry;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/**
 * build help-reference-link entries from an INMH assessment file
 * 
 */

public class JunkFilter {
    public JunkFilter() {
        // Velocity expands $file and repeats the linked-item element for each GUID in $pids. The
        // pieces have no line breaks between them, so each entry renders on one line.
        String template = "    <help-reference-link file='$file'>" +
                "        #foreach ($pid in $pids) "+
                "            <linked-item key='$pid'/>" +
                "        #end" +
                "    </help-reference-link>"
        ;
        try {
            SbStringList sblOut = new SbStringList();
            
            SbStringList sbl = new SbFile("/dev/local/belroria2/inmh_assessment/extra_problems.inmh_assessment").getFileContents();
            sbl.setHead();
            String l = "";
            int line = 0;
            while (sbl.isMore()) {
                // Counted before the comment check, so reported line numbers match the input file
                // even when comment lines are skipped.
                line++;
                try {
                    l = sbl.getNext();
                    if(l.trim().startsWith("#"))
                        continue;
                    String file = SbUtilities.getToken(l,1,"\t").trim();
                    String key = SbUtilities.getToken(l,2,"\t").trim();
                    String[] pids = new ConcordanceEntry(null,key).getGUIDs(true);
                    
                    Map<String,Object> map = new HashMap<String,Object>();
                    map.put("file",file);
                    map.put("pids",pids);
                    String res = VelocityTemplateFromStringManager.getInstance().processTemplate(template, map);
                    sblOut.addElement(res);
                } catch(BelroRiaException hme) {
                    System.out.println("line " + line + ", ERROR: " + l +":  " + hme.getMessage());
                }
                
                // Runs after every processed line, so the output file is rewritten each time with
                // every entry collected so far.
                SbFile fileOut = new SbFile("/temp/out.inmh_link");
                sblOut.setHead();
                fileOut.setFileContents(sblOut);
                fileOut.writeFileOut();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
        new JunkFilter();
        System.out.println("Complete");
        System.exit(0);
    }
}
