// The stand-in host's conversion runner (push): builds target bills from source bills by a rule, then runs the rule's plug-ins.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

/**
 * A rule is convertrules/&lt;id&gt;.json: "source", "target", "split" (a source entry: one target per row
 * of it; else one target per source bill), "header" ({target field: source path}), "entry" (a target
 * entry, one row per source entry row) with "entryFields" ({target field: source path}), "plugins".
 * A source path starting with the source entry's name reads the current source row; 'text' is a literal.
 */
public final class ConvertRunner {

    private ConvertRunner() {
    }

    public static JSONObject rule(String ruleId) {
        return Metadata.file("convertrules/" + ruleId + ".json");
    }

    /** Pushes stored source bills by a rule and returns the new (unsaved) target bills. */
    public static List<DynamicObject> push(String ruleId, Object[] sourcePks) {
        JSONObject rule = rule(ruleId);
        MainEntityType srcType = Metadata.type(rule.getString("source"));
        MainEntityType tgtType = Metadata.type(rule.getString("target"));
        JSONObject header = rule.getJSONObject("header") == null ? new JSONObject() : rule.getJSONObject("header");
        JSONObject entryFields = rule.getJSONObject("entryFields") == null ? new JSONObject() : rule.getJSONObject("entryFields");
        String split = rule.getString("split");
        String srcEntry = split != null ? split : sourceEntry(srcType, entryFields);

        DynamicObjectType rowType = new DynamicObjectType(srcType.getName());
        rowType.addProperty(new DynamicProperty("id", "long"));
        if (srcEntry != null) {
            rowType.addProperty(new DynamicProperty(srcEntry + ".id", "long"));
        }
        header.values().forEach(p -> addSourceColumn(rowType, String.valueOf(p)));
        entryFields.values().forEach(p -> addSourceColumn(rowType, String.valueOf(p)));

        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        List<DynamicObject> targets = new ArrayList<>();
        for (Object pk : sourcePks) {
            DynamicObject source = Store.get(srcType.getName(), pk);
            if (source == null) {
                continue;
            }
            List<DynamicObject> srcRows = srcEntry == null ? Collections.emptyList() : source.getDynamicObjectCollection(srcEntry);
            List<List<DynamicObject>> groups = new ArrayList<>();
            if (split != null) {
                srcRows.forEach(r -> groups.add(Collections.singletonList(r)));
            } else {
                groups.add(srcRows);
            }
            for (List<DynamicObject> group : groups) {
                DynamicObject target = new DynamicObject(tgtType);
                DynamicObject first = group.isEmpty() ? null : group.get(0);
                header.forEach((field, path) -> target.set(field, value(source, first, srcEntry, String.valueOf(path))));
                List<DynamicObject> convertSource = new ArrayList<>();
                for (DynamicObject row : group.isEmpty() ? Collections.<DynamicObject>singletonList(null) : group) {
                    if (rule.getString("entry") != null && row != null) {
                        DynamicObject targetRow = target.getDynamicObjectCollection(rule.getString("entry")).addNew();
                        entryFields.forEach((field, path) -> targetRow.set(field, value(source, row, srcEntry, String.valueOf(path))));
                    }
                    convertSource.add(sourceRow(rowType, source, row, srcEntry));
                }
                ExtendedDataEntity extended = new ExtendedDataEntity(target, targets.size());
                extended.setValue("ConvertSource", convertSource);
                set.add(tgtType.getName(), extended);
                targets.add(target);
            }
        }
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (Object name : rule.getJSONArray("plugins") == null ? List.of() : rule.getJSONArray("plugins")) {
            AbstractConvertPlugIn plugin = Plugins.create(String.valueOf(name));
            plugin.initialize(srcType, tgtType);
            plugins.add(plugin);
        }
        Map<String, DynamicProperty> fldProperties = new LinkedHashMap<>();
        for (IDataEntityProperty p : rowType.getProperties()) {
            fldProperties.put(p.getName(), (DynamicProperty) p);
        }
        // Of the conversion plug-in events, only afterFieldMapping and afterConvert are raised
        // here, each once for the whole target set after every target is built. The platform's
        // conversion also raises other events, such as afterCreateTarget, which these plug-ins
        // never receive here.
        plugins.forEach(p -> p.afterFieldMapping(new AfterFieldMappingEventArgs(set)));
        plugins.forEach(p -> p.afterConvert(new AfterConvertEventArgs(set, fldProperties)));
        return targets;
    }

    /** The source entry the entry mapping reads: the first entry named by a mapped path. */
    private static String sourceEntry(MainEntityType srcType, JSONObject entryFields) {
        for (Object path : entryFields.values()) {
            String head = String.valueOf(path).split("\\.")[0];
            if (srcType.getAllEntities().containsKey(head) && !head.equals(srcType.getName())) {
                return head;
            }
        }
        return null;
    }

    private static void addSourceColumn(DynamicObjectType rowType, String path) {
        if (!path.startsWith("'") && !rowType.hasProperty(path)) {
            rowType.addProperty(new DynamicProperty(path, "object"));
        }
    }

    private static DynamicObject sourceRow(DynamicObjectType rowType, DynamicObject source, DynamicObject row, String srcEntry) {
        DynamicObject flat = new DynamicObject(rowType);
        for (IDataEntityProperty p : rowType.getProperties()) {
            Object v = value(source, row, srcEntry, p.getName());
            flat.getDataStorage().put(p.getName(), v instanceof DynamicObject ? Values.pk(v) : v);
        }
        return flat;
    }

    private static Object value(DynamicObject source, DynamicObject row, String srcEntry, String path) {
        if (path.startsWith("'") && path.endsWith("'")) {
            return path.substring(1, path.length() - 1);
        }
        List<Object> found = Query.values(source, row, srcEntry, path);
        return found.isEmpty() ? null : found.get(0);
    }
}
