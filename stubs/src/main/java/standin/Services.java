// The stand-in host's registry of other applications' services and of extension plug-ins.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Services {

    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();
    private static final Map<String, Object> EXTENSIONS = new HashMap<>();

    static {
        OtherApps.registerAll();
    }

    private Services() {
    }

    /** A service of another application, answering from the store. */
    public static void register(String cloud, String app, String service, String method, Function<Object[], Object> handler) {
        SERVICES.put(String.join("/", cloud, app, service, method), handler);
    }

    public static Object invoke(String cloud, String app, String service, String method, Object[] args) {
        Function<Object[], Object> handler = SERVICES.get(String.join("/", cloud, app, service, method));
        return handler == null ? null : handler.apply(args);
    }

    public static void registerExtension(String extPointId, Object extension) {
        if (extension == null) {
            EXTENSIONS.remove(extPointId);
        } else {
            EXTENSIONS.put(extPointId, extension);
        }
    }

    public static Object extension(String extPointId) {
        return EXTENSIONS.get(extPointId);
    }
}
