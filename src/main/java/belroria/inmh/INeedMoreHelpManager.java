/*
 * Looks up the help items for a problem GUID and groups them by resource type for display.
 * lookupHelpItems runs one SQL union over inmh_map and inmh_link, builds items through
 * INeedMoreHelpItemFactory, and then appends a default item for every resource type that got no
 * result. getHelpItemsUnion merges these lookups for several problems, filtered by type names.
 * mapResourcesIntoTypes then buckets the items into the main types from
 * INeedMoreHelpResourceTypeDef.RESOURCE_TYPES. A single instance is created lazily, and flush
 * discards it.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class INeedMoreHelpManager {
    private static INeedMoreHelpManager __instance;

    /**
     * The next getInstance call then builds a fresh manager.
     */
    public static void flush() {
        __instance = null;
    }

    public static INeedMoreHelpManager getInstance() {
        if (__instance == null) {
            __instance = new INeedMoreHelpManager();
        }
        return __instance;
    }

    static Logger __logger = Logger.getLogger(INeedMoreHelpManager.class);

    /**
     * Same lookup, with every failure reported as BelroRiaException.
     */
    public INeedMoreHelpItem[] getHelpItems(Connection conn, String logTag, String guid) throws BelroRiaException {
        try {
            return lookupHelpItems(conn, logTag, guid);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting help items");
        }
    }

    /**
     * The first half of the union turns each map row for the GUID into a "review" item keyed by
     * its file. The second half adds the inmh_link entries of those files with their own link
     * types. UNION removes duplicate rows, and the rows are ordered by type, then title.
     */
    public INeedMoreHelpItem[] lookupHelpItems(Connection conn, String logTag, String guid) throws BelroRiaException {
        String sqlUnionQuery = "select distinct m.title, 'review' as link_type, m.file as link_key from inmh_map m "
                + "where m.guid = ?  " + "union " + "select distinct  l.link_title as title, link_type, link_key "
                + "from  inmh_map m, inmh_link l " + "where m.guid = ? and " + "  l.file = m.file "
                + "ORDER BY link_type, title";

       try {
            List<INeedMoreHelpItem> items = new ArrayList<INeedMoreHelpItem>();

            // The same GUID is bound to both placeholders, one per half of the union.
            PreparedStatement ps = conn.prepareStatement(sqlUnionQuery);
            
            try {
                ps.setString(1, guid);
                ps.setString(2, guid);
                
                __logger.debug("Executing SQL to get items for '" + guid + ", " + logTag);

                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String title = rs.getString(1);
                    String type = rs.getString(2);
                    String key = rs.getString(3);
                    
                    __logger.info("creation item "+type+", "+key+", "+title+": " + guid + ", " + logTag);
                    
                    INeedMoreHelpItem hi = INeedMoreHelpItemFactory.create(type, key, title);
                    items.add(hi);
                }

                __logger.debug("Execution complete for '" + guid + ", " + logTag);

                // For every entry in RESOURCE_TYPES with no item of that type among the query
                // results, an item built from the type's default file and title is appended. The
                // returned array therefore holds at least one item for each listed type, with
                // defaults placed after the query rows.
                for (Iterator<INeedMoreHelpResourceTypeDef> i = INeedMoreHelpResourceTypeDef.RESOURCE_TYPES.iterator(); i.hasNext();) {
                    boolean found = false;
                    INeedMoreHelpResourceTypeDef resType = i.next();
                    for (Iterator<INeedMoreHelpItem> i2 = items.iterator(); i2.hasNext();) {
                        INeedMoreHelpItem item = i2.next();
                        if (item.getType().equals(resType.getType())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        items.add(new INeedMoreHelpItem(resType.getType(), resType.getDefaultResource().getFile(),
                                resType.getDefaultResourceTitle()));
                    }
                }

            } finally {
                // Only the statement is released here, because the connection belongs to the
                // caller.
                SqlUtilities.releaseResources(null, ps, null);
                __logger.debug("Finished SQL to get items for '" + guid + ", " + logTag);
            }

            return items.toArray(new INeedMoreHelpItem[items.size()]);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error looking up items");
        }
    }

    /**
     * Opens its own connection and looks up items for each problem. It keeps items that have a
     * non-null title and whose type appears in defTypeNames. Duplicates are dropped through
     * list.contains, which relies on INeedMoreHelpItem equality. The kept items are then grouped
     * by mapResourcesIntoTypes.
     */
    public List<INeedMoreHelpResourceType> getHelpItemsUnion(List<ProblemID> problems, String[] defTypeNames) throws Exception {
        
        List<INeedMoreHelpItem> list = new ArrayList<INeedMoreHelpItem>();
        List<String> types = Arrays.asList(defTypeNames);
        
        Connection conn = null;
        try {
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            for (Iterator<ProblemID> i = problems.iterator(); i.hasNext();) {
                ProblemID pid = i.next();
                INeedMoreHelpItem[] items = getHelpItems(conn, "", pid.getGUID());
                for (int x = 0; x < items.length; x++) {
                    INeedMoreHelpItem item = items[x];
                    for (String t: types) {
                        if (item.getTitle() != null && t.equals(item.getType())) {
                            if(!list.contains(item)) {
                                list.add(item);
                            }
                        }
                    }
                }
            }
        } finally {
            SqlUtilities.releaseResources(null, null, conn);
        }

        return mapResourcesIntoTypes(list.toArray(new INeedMoreHelpItem[list.size()]));
    }
    

    /**
     * Only types flagged main are considered, in RESOURCE_TYPES order, and empty groups are left
     * out. For example, items of types "workbook" and "review" yield one group, "review", because
     * workbook is not a main type.
     */
    public static List<INeedMoreHelpResourceType> mapResourcesIntoTypes(INeedMoreHelpItem[] inmhItems) {

        List<INeedMoreHelpResourceType> resourceTypes = new ArrayList<INeedMoreHelpResourceType>();
        for (INeedMoreHelpResourceTypeDef typeDef : INeedMoreHelpResourceTypeDef.RESOURCE_TYPES) {
            if (!typeDef.isMain()) {
                continue;
            }

            INeedMoreHelpResourceType resourceType = new INeedMoreHelpResourceType(typeDef);
            for (INeedMoreHelpItem match : inmhItems) {
                if (match.getType().equals(resourceType.getTypeDef().getType())) {
                    resourceType.addResource(match);
                }
            }

            if (resourceType.getResources().size() > 0) {
                resourceTypes.add(resourceType);
            }
        }

        return resourceTypes;
    }    
}
