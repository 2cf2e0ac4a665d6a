// The stand-in host's seed-data loader: JSON records into the store and app parameters, for tests and the runner.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

/**
 * Format: { "entity": [ { "id": 1, "field": value, "ref": pk, "mul": [pk, ...], "entry": [ { row } ] } ],
 * "@params": { "app": { "*": { "key": value }, "orgId": { "key": value } } } }.
 */
public final class SeedData {

    private SeedData() {
    }

    /** Empties the store and the app parameters, then loads each source (a classpath resource or a file). */
    public static void load(String... sources) {
        Store.clear();
        AppParameters.clear();
        for (String source : sources) {
            JSONObject seed = JSON.parseObject(read(source));
            for (Map.Entry<String, Object> e : seed.entrySet()) {
                if ("@params".equals(e.getKey())) {
                    loadParams((JSONObject) e.getValue());
                    continue;
                }
                DynamicObjectType type = Metadata.type(e.getKey());
                for (Object record : (JSONArray) e.getValue()) {
                    Store.put(toObject(type, (JSONObject) record));
                }
            }
        }
    }

    private static void loadParams(JSONObject params) {
        for (String app : params.keySet()) {
            JSONObject byOrg = params.getJSONObject(app);
            for (String org : byOrg.keySet()) {
                byOrg.getJSONObject(org).forEach((key, value) ->
                        AppParameters.set(app, "*".equals(org) ? 0L : Long.parseLong(org), key, value));
            }
        }
    }

    private static DynamicObject toObject(DynamicObjectType type, JSONObject record) {
        DynamicObject obj = new DynamicObject(type);
        for (String key : record.keySet()) {
            IDataEntityProperty p = type.getProperty(key);
            if (p instanceof EntryProp && "entry".equals(((EntryProp) p).getKind())) {
                for (Object row : record.getJSONArray(key)) {
                    obj.getDynamicObjectCollection(key).add(toObject(((EntryProp) p).getItemType(), (JSONObject) row));
                }
            } else {
                obj.set(key, record.get(key));
            }
        }
        return obj;
    }

    private static String read(String source) {
        try (InputStream in = SeedData.class.getClassLoader().getResourceAsStream(source)) {
            return in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get(source), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read seed data " + source, e);
        }
    }
}
