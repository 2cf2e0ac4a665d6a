// Stand-in for the host platform's FormTreeBuilder: the fields a filter grid offers for an entity.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class FormTreeBuilder {

    /** One column {fieldName, type} per header field, a basedata field by its own plain fields (company.number). */
    public static List<Map<String, Object>> buildFilterColumns(MainEntityType entityType, FilterFieldBuildOption option) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty p : entityType.getProperties()) {
            if (p instanceof BasedataProp) {
                for (IDataEntityProperty sub : ((BasedataProp) p).getComplexType().getProperties()) {
                    if (!(sub instanceof BasedataProp || sub instanceof EntryProp)) {
                        columns.add(Map.of("fieldName", p.getName() + "." + sub.getName(), "type", ((DynamicProperty) sub).getKind()));
                    }
                }
            } else if (!(p instanceof EntryProp)) {
                columns.add(Map.of("fieldName", p.getName(), "type", ((DynamicProperty) p).getKind()));
            }
        }
        return columns;
    }
}
