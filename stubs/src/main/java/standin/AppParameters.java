// The stand-in host's application parameters: values per application and org, filled from seed data.
package standin;

import java.util.HashMap;
import java.util.Map;

public final class AppParameters {

    private static final Map<String, Object> VALUES = new HashMap<>();

    private AppParameters() {
    }

    /** The org's value, else the value set for every org (org 0), else null. */
    public static Object get(String appId, long orgId, String key) {
        Object value = VALUES.get(appId + "/" + orgId + "/" + key);
        return value != null ? value : VALUES.get(appId + "/0/" + key);
    }

    /** Sets a value for one org, or for every org with orgId 0. */
    public static void set(String appId, long orgId, String key, Object value) {
        VALUES.put(appId + "/" + orgId + "/" + key, value);
    }

    public static void clear() {
        VALUES.clear();
    }
}
