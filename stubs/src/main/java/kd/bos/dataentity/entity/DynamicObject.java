// Stand-in for the host platform's DynamicObject: values held by the properties of a type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import standin.Store;
import standin.Values;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private DynamicObject parent;

    /** A blank object of no entity, with no pk. */
    public DynamicObject() {
        this(new DynamicObjectType());
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        return type.hasProperty("id") ? get("id") : values.get("id");
    }

    public boolean containsProperty(String name) {
        return type.hasProperty(name);
    }

    public Object get(String name) {
        if (type.hasProperty(name)) {
            return read(type.getProperty(name));
        }
        String ref = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        if (ref != null && type.hasProperty(ref) && type.getProperty(ref) instanceof BasedataProp) {
            Object v = values.get(ref);
            return Values.isEmptyPk(v) ? 0L : Values.pk(v);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.hasProperty(name.substring(0, dot))) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
            }
            return head == null ? null : ((DynamicObject) head).get(name.substring(dot + 1));
        }
        throw new IllegalArgumentException("property " + name + " is not in " + type.getName());
    }

    private Object read(DynamicProperty p) {
        Object v = values.get(p.getName());
        if (p instanceof EntryProp) {
            if (v == null) {
                v = new DynamicObjectCollection(((EntryProp) p).getItemType(), this);
                values.put(p.getName(), v);
            }
            return v;
        }
        if (p instanceof BasedataProp) {
            if (v == null || v instanceof DynamicObject) {
                return v;
            }
            DynamicObject ref = Store.get(((BasedataProp) p).getBaseEntityId(), v);
            if (ref != null) {
                values.put(p.getName(), ref);
            }
            return ref;
        }
        return v == null ? Values.defaultOf(p.getKind()) : v;
    }

    public void set(String name, Object value) {
        if (type.hasProperty(name)) {
            write(type.getProperty(name), value);
            return;
        }
        if (name.endsWith("_id") && type.hasProperty(name.substring(0, name.length() - 3))) {
            write(type.getProperty(name.substring(0, name.length() - 3)), Values.isEmptyPk(value) ? null : Values.pk(value));
            return;
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.hasProperty(name.substring(0, dot)) && get(name.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
            return;
        }
        throw new IllegalArgumentException("property " + name + " is not in " + type.getName());
    }

    private void write(DynamicProperty p, Object value) {
        if (p instanceof EntryProp) {
            DynamicObjectCollection rows = (DynamicObjectCollection) read(p);
            if (rows == value) {
                return;
            }
            rows.clear();
            if (value != null) {
                for (Object item : Values.asList(value)) {
                    rows.add(toRow((EntryProp) p, item));
                }
            }
        } else if (p instanceof BasedataProp) {
            values.put(p.getName(), value instanceof DynamicObject ? value : Values.isEmptyPk(value) ? null : Values.pk(value));
        } else {
            values.put(p.getName(), Values.convert(p.getKind(), value));
        }
    }

    /** A row for a collection property: a row of its type as given, else a multi-basedata row around a reference. */
    private static DynamicObject toRow(EntryProp p, Object item) {
        if (item instanceof DynamicObject && ((DynamicObject) item).type == p.getItemType()) {
            return (DynamicObject) item;
        }
        DynamicObject row = new DynamicObject(p.getItemType());
        row.set("fbasedataid", item);
        return row;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null || v instanceof String ? (String) v : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? Values.toDecimal(Values.pk(v)).longValue() : Values.toDecimal(v).longValue();
    }

    public int getInt(String name) {
        return Values.toDecimal(get(name)).intValue();
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The raw values (references as held), for the stand-in's copies and serialisation. */
    public Map<String, Object> getDataStorage() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DynamicObject) || Values.isEmptyPk(getPkValue())) {
            return false;
        }
        DynamicObject other = (DynamicObject) o;
        return Objects.equals(type.getName(), other.type.getName()) && Objects.equals(Values.pk(getPkValue()), Values.pk(other.getPkValue()));
    }

    @Override
    public int hashCode() {
        Object pk = getPkValue();
        return Values.isEmptyPk(pk) ? System.identityHashCode(this) : Objects.hash(type.getName(), Values.pk(pk));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
