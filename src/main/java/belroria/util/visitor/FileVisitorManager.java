package belroria.util.visitor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import sb.util.SbException;

/**
 * Walks a folder tree and hands each file, with its depth below the root folder, to processFile.
 */
public class FileVisitorManager {
    HmFileVisitor visitor;

    public FileVisitorManager(HmFileVisitor visitor) {
        this.visitor = visitor;
    }

    public void processDirectory(File dir) throws SbException {
        processDirectory(dir, 0);
    }

    private void processDirectory(File dir, int depth) throws SbException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory())
                processDirectory(f, depth + 1);
            else
                processFile(f, depth);
        }
    }

    /** passes the file's text through processString and writes it back when that changed it */
    public void processFile(File fileIn, int depth) throws SbException {
        try {
            String raw = new String(Files.readAllBytes(fileIn.toPath()), StandardCharsets.UTF_8);
            String cooked = processString(raw, depth);
            if (!cooked.equals(raw))
                Files.write(fileIn.toPath(), cooked.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SbException(e);
        }
    }

    public String processString(String rawIn, int depth) {
        return visitor.processString(rawIn, depth);
    }
}
