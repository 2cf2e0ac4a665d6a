// Stand-in for the host platform's ListDataProvider: the rows of a list, one per bill (per entry row when a column is an entry field).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListField;
import standin.Query;

public class ListDataProvider {

    private String entityId;
    private List<ListField> listFields = new ArrayList<>();

    /** Called by the stand-in list view before the rows load: the list's entity and columns. */
    public void setListSource(String entityId, List<ListField> listFields) {
        this.entityId = entityId;
        this.listFields = listFields;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    /**
     * Flat rows holding each column under its property's name (references as records), the bill's pk
     * as row pk; stored bills in the order saved, from startRowIndex, at most pageSize rows.
     */
    public DynamicObjectCollection getData(int startRowIndex, int pageSize) {
        DynamicObjectType rowType = new DynamicObjectType(entityId);
        rowType.addProperty(new DynamicProperty("id", "long"));
        StringBuilder select = new StringBuilder("id");
        for (ListField f : listFields) {
            if (f.getFieldProp() != null) {
                rowType.addProperty(f.getFieldProp());
                select.append(',').append(f.getKey());
            }
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject found : Query.query(entityId, select.toString(), null, null, -1)) {
            DynamicObject row = new DynamicObject(rowType);
            row.getDataStorage().put("id", found.get("id"));
            listFields.stream().filter(f -> f.getFieldProp() != null)
                    .forEach(f -> row.getDataStorage().put(f.getFieldProp().getName(), found.get(f.getKey())));
            rows.add(row);
        }
        int from = Math.min(startRowIndex, rows.size());
        return new DynamicObjectCollection(rowType, null, rows.subList(from, from + Math.min(pageSize, rows.size() - from)));
    }
}
