// The stand-in host's in-memory store: records by entity and pk, filled by save and by seed data.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public final class Store {

    private static final long FIRST_ID = 1_000_001L;
    private static Map<String, Map<Object, DynamicObject>> data = new HashMap<>();
    private static long nextId = FIRST_ID;

    private Store() {
    }

    public static void clear() {
        data = new HashMap<>();
        nextId = FIRST_ID;
    }

    public static long nextId() {
        return nextId++;
    }

    /** Saves a record: new header and rows get ids and seq in place; the store keeps a copy. */
    public static void put(DynamicObject obj) {
        assignIds(obj);
        data.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(Values.pk(obj.getPkValue()), copy(obj));
    }

    /** A copy of the stored record, or null. */
    public static DynamicObject get(String entity, Object pk) {
        Map<Object, DynamicObject> records = data.get(entity);
        DynamicObject stored = records == null ? null : records.get(Values.pk(pk));
        return stored == null ? null : copy(stored);
    }

    /** Copies of every stored record of an entity, in the order saved. */
    public static List<DynamicObject> all(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        data.getOrDefault(entity, Map.of()).values().forEach(o -> list.add(copy(o)));
        return list;
    }

    public static boolean remove(String entity, Object pk) {
        Map<Object, DynamicObject> records = data.get(entity);
        return records != null && records.remove(Values.pk(pk)) != null;
    }

    public static Set<String> entities() {
        return data.keySet();
    }

    /** The state to go back to when a transaction rolls back. */
    public static Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        data.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        data = (Map<String, Map<Object, DynamicObject>>) snapshot;
    }

    private static void assignIds(DynamicObject obj) {
        if (obj.getDataEntityType().hasProperty("id")) {
            if (Values.isEmptyPk(obj.getPkValue())) {
                obj.set("id", nextId());
            } else {
                nextId = Math.max(nextId, ((Number) Values.pk(obj.getPkValue())).longValue() + 1);
            }
        }
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && obj.getDataStorage().get(p.getName()) != null) {
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    assignIds(row);
                    if (row.getDataEntityType().hasProperty("seq")) {
                        row.set("seq", seq++);
                    }
                }
            }
        }
    }

    /** A deep copy; references to stored records are kept as pks and read again from the store. */
    public static DynamicObject copy(DynamicObject obj) {
        DynamicObject copy = new DynamicObject(obj.getDataEntityType());
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            Object v = obj.getDataStorage().get(p.getName());
            if (v == null) {
                continue;
            }
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    Object seq = row.getDataStorage().get("seq");
                    DynamicObject rowCopy = copy(row);
                    rows.add(rowCopy);
                    if (seq != null) {
                        rowCopy.getDataStorage().put("seq", seq);
                    }
                }
            } else if (p instanceof BasedataProp && v instanceof DynamicObject
                    && !Values.isEmptyPk(((DynamicObject) v).getPkValue())) {
                copy.getDataStorage().put(p.getName(), Values.pk(v));
            } else {
                copy.getDataStorage().put(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return copy;
    }
}
