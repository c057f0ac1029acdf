/*
 * Mutable model of an INMH index root: its text code, its file base and an ordered list of help
 * references added one at a time.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/**
 * The root element of an INMH index file: its attributes and help references.
 */
public class INMH {
    String textcode;
    String fileBase;
    List<HelpReference> references = new ArrayList<HelpReference>();

    public String getTextcode() {
        return textcode;
    }

    public void setTextcode(String textcode) {
        this.textcode = textcode;
    }

    public String getFileBase() {
        return fileBase;
    }

    public void setFileBase(String fileBase) {
        this.fileBase = fileBase;
    }

    public void addHelpReference(HelpReference ref) {
        references.add(ref);
    }

    public HelpReference[] getReferences() {
        // Returns a new array in insertion order on each call; changing the array does not change
        // the model.
        return references.toArray(new HelpReference[references.size()]);
    }
}
