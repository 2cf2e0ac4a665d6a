// The stand-in host's query engine: filters, field paths and sorting over the in-memory store.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** Every value a path reaches from a record, going through references and into every row of a collection. */
    public static List<Object> values(DynamicObject root, String path) {
        List<Object> current = new ArrayList<>(Collections.singletonList(root));
        String rest = path;
        while (rest != null) {
            List<Object> next = new ArrayList<>();
            String segment = rest;
            String remaining = null;
            for (Object o : current) {
                if (!(o instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject obj = (DynamicObject) o;
                if (obj.containsProperty(rest)) {
                    segment = rest;
                    remaining = null;
                } else {
                    int dot = rest.indexOf('.');
                    segment = dot < 0 ? rest : rest.substring(0, dot);
                    remaining = dot < 0 ? null : rest.substring(dot + 1);
                }
                Object v = obj.get(segment);
                if (v instanceof DynamicObjectCollection && remaining != null) {
                    next.addAll((DynamicObjectCollection) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
            rest = remaining;
        }
        return current;
    }

    /** The values a path reaches on a record or, when it starts with the entry's name, on that entry row (none without a row). */
    public static List<Object> values(DynamicObject header, DynamicObject row, String entry, String path) {
        if (entry != null && path.startsWith(entry + ".")) {
            return row == null ? Collections.emptyList() : values(row, path.substring(entry.length() + 1));
        }
        return values(header, path);
    }

    /** Stored records of an entity that match every filter, sorted and cut to top (top < 0: all). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : Store.all(entity)) {
            if (matches(filters, path -> values(obj, path))) {
                found.add(obj);
            }
        }
        sort(found, orderBy, (obj, path) -> values(obj, path));
        return top >= 0 && found.size() > top ? new ArrayList<>(found.subList(0, top)) : found;
    }

    /**
     * Rows of selected columns: one row per entry row when a field of an entry is selected or filtered;
     * keys are the select expressions as written, or their alias; references give their pk.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Metadata.type(entity);
        Map<String, String> columns = new LinkedHashMap<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                columns.put(parts[parts.length - 1], parts[0]);
            }
        }
        Set<String> paths = new HashSet<>(columns.values());
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    f.collectProperties(paths);
                }
            }
        }
        String entry = paths.stream().map(p -> p.split("\\.")[0])
                .filter(p -> type.getProperty(p) instanceof EntryProp && "entry".equals(type.getProperty(p).getKind()))
                .findFirst().orElse(null);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        columns.forEach((key, expr) -> {
            DynamicProperty p = type.getProperty(expr);
            rowType.addProperty(new DynamicProperty(key, p == null || p instanceof BasedataProp || p instanceof EntryProp ? "object" : p.getKind()));
        });
        List<Function<String, List<Object>>> contexts = new ArrayList<>();
        for (DynamicObject obj : Store.all(entity)) {
            List<DynamicObject> rows = entry == null ? Collections.singletonList(null) : obj.getDynamicObjectCollection(entry);
            for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                Function<String, List<Object>> ctx = path -> values(obj, row, entry, path);
                if (matches(filters, ctx)) {
                    contexts.add(ctx);
                }
            }
        }
        sort(contexts, orderBy, Function::apply);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Function<String, List<Object>> ctx : top >= 0 && contexts.size() > top ? contexts.subList(0, top) : contexts) {
            DynamicObject row = new DynamicObject(rowType);
            columns.forEach((key, expr) -> {
                List<Object> v = ctx.apply(expr);
                Object first = v.isEmpty() ? null : v.get(0);
                row.getDataStorage().put(key, first instanceof DynamicObject ? Values.pk(first) : first);
            });
            result.add(row);
        }
        return result;
    }

    private static boolean matches(QFilter[] filters, Function<String, List<Object>> valuesOf) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(valuesOf)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static <T> void sort(List<T> list, String orderBy, java.util.function.BiFunction<T, String, List<Object>> valuesOf) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> order = null;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<T> c = (a, b) -> {
                List<Object> va = valuesOf.apply(a, parts[0]);
                List<Object> vb = valuesOf.apply(b, parts[0]);
                Object x = va.isEmpty() ? null : va.get(0);
                Object y = vb.isEmpty() ? null : vb.get(0);
                if (x == null || y == null) {
                    return x == y ? 0 : x == null ? -1 : 1;
                }
                Integer r = Values.compare(x instanceof Boolean ? (Boolean) x ? 1 : 0 : Values.pk(x), y instanceof Boolean ? (Boolean) y ? 1 : 0 : Values.pk(y));
                return r == null ? 0 : r;
            };
            Comparator<T> directed = desc ? c.reversed() : c;
            order = order == null ? directed : order.thenComparing(directed);
        }
        list.sort(order);
    }
}
