/*
 * Groups help items under one resource type definition, in the order they are added.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/**
 * The help items of one resource type.
 */
public class INeedMoreHelpResourceType {
    INeedMoreHelpResourceTypeDef typeDef;
    List<INeedMoreHelpItem> resources = new ArrayList<INeedMoreHelpItem>();

    public INeedMoreHelpResourceType(INeedMoreHelpResourceTypeDef typeDef) {
        this.typeDef = typeDef;
    }

    public INeedMoreHelpResourceTypeDef getTypeDef() {
        return typeDef;
    }

    public void addResource(INeedMoreHelpItem item) {
        resources.add(item);
    }

    public List<INeedMoreHelpItem> getResources() {
        // Returns the live list, so a caller's changes alter this group.
        return resources;
    }
}
