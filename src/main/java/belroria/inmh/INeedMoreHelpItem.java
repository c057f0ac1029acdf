/*
 * Value object for one help item. Equality and hashing both use type, file and title, so items
 * with the same three values match in sets and maps.
 */
package belroria.inmh;

import java.util.Objects;

/**
 * One help item: its resource type, file (or key) and title.
 */
public class INeedMoreHelpItem {
    String type;
    String file;
    String title;

    public INeedMoreHelpItem() {
    }

    public INeedMoreHelpItem(String type, String file, String title) {
        this.type = type;
        this.file = file;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also admits subclasses, so a video item and a plain item built with type
        // "video" and the same key and title are equal.
        if (!(o instanceof INeedMoreHelpItem))
            return false;
        INeedMoreHelpItem i = (INeedMoreHelpItem) o;
        // Objects.equals counts two nulls as equal, as happens with items made by the no-argument
        // constructor.
        return Objects.equals(getType(), i.getType()) && Objects.equals(getFile(), i.getFile())
                && Objects.equals(getTitle(), i.getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getFile(), getTitle());
    }
}
