package belroria;

/**
 * A problem's GUID: book, chapter, section, problem set, problem number and page joined by '_',
 * e.g. BROWN97_2_1_A_5_42.
 */
public class ProblemID {
    String[] parts;

    public ProblemID(String guid) {
        parts = guid.split("_");
    }

    public String getGUID() {
        return String.join("_", parts);
    }

    public String getBook() {
        return parts[0];
    }

    public String getPage() {
        return parts[parts.length - 1];
    }
}
