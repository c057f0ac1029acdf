/* Stand-in for the outside sb utility library's text file, which no registry serves: reads and
 * writes a UTF-8 file as a list of lines. */
package sb.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SbFile {
    File file;
    SbStringList contents = new SbStringList();

    public SbFile(String name) {
        this(new File(name));
    }

    public SbFile(File file) {
        this.file = file;
    }

    public SbStringList getFileContents() throws SbException {
        try {
            SbStringList lines = new SbStringList();
            lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            return lines;
        } catch (IOException e) {
            throw new SbException(e);
        }
    }

    public void setFileContents(SbStringList contents) {
        this.contents = contents;
    }

    public void writeFileOut() throws SbException {
        try {
            Files.write(file.toPath(), contents, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SbException(e);
        }
    }
}
