// Stand-in for the host platform's GroupbyDataSet: sums per group of a DataSet's rows.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    /** One row per group (none for no rows), holding the group fields and the sums. */
    public DataSet finish() {
        DynamicObjectType type = new DynamicObjectType(source.rows().getDynamicObjectType().getName());
        for (String g : groupFields) {
            type.addProperty(new DynamicProperty(g, "object"));
        }
        sumFields.forEach(s -> type.addProperty(new DynamicProperty(s, "decimal")));
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject row : source.rows()) {
            List<Object> key = new ArrayList<>();
            for (String g : groupFields) {
                key.add(row.get(g));
            }
            DynamicObject group = groups.computeIfAbsent(key, k -> {
                DynamicObject o = new DynamicObject(type);
                for (int i = 0; i < groupFields.length; i++) {
                    o.set(groupFields[i], k.get(i));
                }
                return o;
            });
            for (String s : sumFields) {
                BigDecimal add = row.getBigDecimal(s);
                group.set(s, group.getBigDecimal(s).add(add));
            }
        }
        return new DataSet(new DynamicObjectCollection(type, null, groups.values()));
    }
}
