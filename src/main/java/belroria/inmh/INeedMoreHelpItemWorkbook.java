/*
 * Help item whose type is fixed to "workbook", with the key stored as its file.
 */
package belroria.inmh;

public class INeedMoreHelpItemWorkbook extends INeedMoreHelpItem {

    public INeedMoreHelpItemWorkbook(String key, String title) {
        super("workbook", key, title);
    }
}
