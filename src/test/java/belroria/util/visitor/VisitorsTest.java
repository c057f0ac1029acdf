/*
 * Tests three file tools: removing non-breaking spaces from web files, the lesson visitor that
 * deletes GIFs missing from a list, and the content extractor that rewrites image and link
 * addresses. Files are written through write(), which creates parent folders first.
 */
package belroria.util.visitor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class VisitorsTest {

    static Path write(File dir, String name, String text) throws Exception {
        Path p = new File(dir, name).toPath();
        Files.createDirectories(p.getParent());
        return Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void findHtmlStripsNonBreakingSpacesFromWebFilesOnly() throws Exception {
        File dir = Files.createTempDirectory("nbsp").toFile();
        // Only the .html file is expected to change: its non-breaking space goes, and its CRLF and
        // LF endings stay. The .txt file keeps its space and the .js file keeps its accented
        // letter.
        Path html = write(dir, "sub/a.html", "a\u00a0b\r\nc\n");
        Path css = write(dir, "b.css", "x {}\n");
        Path txt = write(dir, "c.txt", "a\u00a0b");
        Path js = write(dir, "d.js", "caf\u00e0\n");

        FindHtmlFilesWithExtendedCharacters.main(new String[] { dir.getPath() });

        assertEquals("ab\r\nc\n", Files.readString(html));
        assertEquals("x {}\n", Files.readString(css));
        assertEquals("a\u00a0b", Files.readString(txt));
        assertEquals("caf\u00e0\n", Files.readString(js));
    }

    @Test
    public void visitLessonsDeletesUnlistedGifs() throws Exception {
        // The list and the lesson folder are fixed paths. missing.gif is on the list but never
        // created, so it must be reported.
        File list = new File("/temp/spanish_images/spanish_images.txt");
        File dir = new File("/dev/local/belroria2/web/belroria_help/spanish");
        write(list.getParentFile(), list.getName(), "keep1.gif\nkeep2.gif\nmissing.gif\n");
        Path keep1 = write(dir, "keep1.gif", ""), keep2 = write(dir, "l1/keep2.gif", ""),
                drop = write(dir, "l1/drop.gif", ""), page = write(dir, "l1/page.html", "");
        // Copies of keep1.gif in subfolders are created but not checked. drop.gif is not on the
        // list and must be deleted, while the HTML page must survive.
        write(dir, "l1/keep1.gif", "");
        write(dir, "l2/keep1.gif", "");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            VisitLessons.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        assertTrue(Files.exists(keep1) && Files.exists(keep2) && Files.exists(page));
        assertFalse(Files.exists(drop));
        // endsWith requires the not-found report to be the last line printed.
        assertTrue(buf.toString(), buf.toString().endsWith("not found: missing.gif\n"));
    }

    @Test
    public void extractContentRewritesImagesAndLinks() throws Exception {
        String html = new ContentExtractor().extractContent("<div id='hm_content'><img src='img/a.gif'><img src='/b.gif'>"
                + "<a href='lesson.html'>l</a><a href='/page.html'>p</a><a href='#'>h</a>"
                + "<a href='javascript:void(0)'>v</a></div><p>after</p>", "lessons");
        // Relative images get the lessons prefix, relative links open as review topics, and
        // absolute links open in a new window. Links to # or javascript: stay unchanged, and
        // everything after the content div is dropped.
        assertEquals("<div id='hm_content'><img src='lessons/img/a.gif'><img src='/b.gif'>"
                + "<a href='lesson.html' onclick=\"doLoadResource('review','topics/lesson.html');return false;\">l</a>"
                + "<a href='/page.html' onclick=\"window.open('/page.html')\">p</a><a href='#'>h</a>"
                + "<a href='javascript:void(0)'>v</a></div>", html);
    }
}
