/*
 * Pairs a book's text code with its default category, filled from one BOOK_INFO row by
 * BookInfoManager.
 */
package belroria;

/**
 * A book: its text code and default category.
 */
public class BookInfo {
    String textCode;
    String defaultCategory;

    public BookInfo(String textCode, String defaultCategory) {
        this.textCode = textCode;
        this.defaultCategory = defaultCategory;
    }

    public String getTextCode() {
        return textCode;
    }

    public String getDefaultCategory() {
        return defaultCategory;
    }
}
