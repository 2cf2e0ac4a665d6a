// Stand-in for the host platform's MainEntityType: an entity with its entries, read from metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private String table;
    private String billNo = "billno";

    public MainEntityType(String name) {
        super(name);
    }

    /** The header, keyed by the entity id, then each entry by its name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() instanceof EntryType) {
                all.put(p.getName(), (EntityType) ((EntryProp) p).getItemType());
            }
        }
        return all;
    }

    /** Every field of the header and its entries by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof EntryProp) || "mul".equals(((EntryProp) p).getKind())) {
                    fields.putIfAbsent(p.getName(), p);
                }
            }
        }
        return fields;
    }

    public String getAlias() {
        return table;
    }

    public void setAlias(String table) {
        this.table = table;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
