// Stand-in for the host platform's ListDataProvider: the rows of a list, one per bill (per entry row when a column is an entry field).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import standin.Metadata;
import standin.Query;
import standin.Store;
import standin.Values;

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
        MainEntityType type = Metadata.type(entityId);
        DynamicObjectType rowType = new DynamicObjectType(entityId);
        rowType.addProperty(new DynamicProperty("id", "long"));
        listFields.stream().map(ListField::getFieldProp).filter(Objects::nonNull).forEach(rowType::addProperty);
        String entry = listFields.stream().map(f -> f.getKey().split("\\.")[0])
                .filter(k -> !k.equals(entityId) && type.getAllEntities().containsKey(k)).findFirst().orElse(null);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject bill : Store.all(entityId)) {
            List<DynamicObject> entryRows = entry == null ? List.of() : bill.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                DynamicObject row = new DynamicObject(rowType);
                row.getDataStorage().put("id", bill.getPkValue());
                for (ListField f : listFields) {
                    if (f.getFieldProp() == null) {
                        continue;
                    }
                    String key = f.getKey();
                    List<Object> v = entry == null || !key.startsWith(entry + ".") ? Query.values(bill, key)
                            : entryRow == null ? List.of() : Query.values(entryRow, key.substring(entry.length() + 1));
                    Object first = v.isEmpty() ? null : v.get(0);
                    row.getDataStorage().put(f.getFieldProp().getName(), first instanceof DynamicObject ? Values.pk(first) : first);
                }
                rows.add(row);
            }
        }
        int from = Math.min(startRowIndex, rows.size());
        return new DynamicObjectCollection(rowType, null, rows.subList(from, from + Math.min(pageSize, rows.size() - from)));
    }
}
