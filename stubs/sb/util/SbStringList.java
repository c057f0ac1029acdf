/* Stand-in for the outside sb utility library's string list, which no registry serves: a list
 * of lines with a read cursor, holding the members this project calls. */
package sb.util;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class SbStringList extends ArrayList<String> {
    int cursor;

    public void addElement(Object o) {
        add(String.valueOf(o));
    }

    public void setHead() {
        cursor = 0;
    }

    public boolean isMore() {
        return cursor < size();
    }

    public String getNext() {
        return get(cursor++);
    }

    public String[] getArray() {
        return toArray(new String[size()]);
    }

    public String toString(String separator) {
        return String.join(separator, this);
    }
}
