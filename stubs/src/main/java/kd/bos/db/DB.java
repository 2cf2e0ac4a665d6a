// Stand-in for the host platform's DB: runs an UPDATE statement against the in-memory store.
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Query;
import standin.Store;

public class DB {

    private static final Pattern UPDATE = Pattern.compile(
            "update\\s+(\\w+)\\s+set\\s+(.+?)\\s+where\\s+(.+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile(
            "f(\\w+)\\s*(=|in)\\s*(\\?|\\((.*)\\))", Pattern.CASE_INSENSITIVE);

    /**
     * Runs "UPDATE table SET fx = ?, ... WHERE fy = ? AND fz IN (1,2)" once per parameter row; the
     * table is the one an entity's metadata names, columns are "f" + field.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        Matcher m = UPDATE.matcher(sql.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("statement not supported by the stand-in: " + sql);
        }
        String entity = Store.entities().stream()
                .filter(e -> m.group(1).equalsIgnoreCase(Metadata.type(e).getAlias()))
                .findFirst().orElse(null);
        int[] counts = new int[params.size()];
        for (int i = 0; i < params.size(); i++) {
            if (entity != null) {
                counts[i] = update(entity, m.group(2), m.group(3), params.get(i));
            }
        }
        return counts;
    }

    private static int update(String entity, String setPart, String wherePart, Object[] args) {
        List<String> sets = new ArrayList<>();
        for (String item : setPart.split(",")) {
            sets.add(field(item.split("=")[0]));
        }
        int next = sets.size();
        List<QFilter> filters = new ArrayList<>();
        for (String cond : wherePart.split("(?i)\\s+and\\s+")) {
            Matcher c = CONDITION.matcher(cond.trim());
            if (!c.matches()) {
                throw new IllegalArgumentException("condition not supported by the stand-in: " + cond);
            }
            Object value = "?".equals(c.group(3)) ? args[next++] : c.group(4).split("\\s*,\\s*");
            filters.add(new QFilter(c.group(1).toLowerCase(), c.group(2).toLowerCase(), value));
        }
        List<DynamicObject> found = Query.load(entity, filters.toArray(new QFilter[0]), null, -1);
        for (DynamicObject obj : found) {
            for (int i = 0; i < sets.size(); i++) {
                obj.set(sets.get(i), args[i]);
            }
            Store.put(obj);
        }
        return found.size();
    }

    /** A new long id, unused in the store, for records whose id is set before they are saved. */
    public static long genGlobalLongId() {
        return Store.nextId();
    }

    private static String field(String column) {
        return column.trim().substring(1).toLowerCase();
    }
}
