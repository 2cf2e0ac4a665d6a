// Stand-in for the host platform's PluginProxy: calls the extension registered for an extension point, if any.
package kd.bos.extplugin;

import java.util.function.Function;

import standin.Services;

public class PluginProxy<T> {

    private final T extension;

    private PluginProxy(T extension) {
        this.extension = extension;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointId) {
        return new PluginProxy<>(type.cast(Services.extension(extPointId)));
    }

    /** The extension's answer, or null when no extension is registered. */
    public <R> R callReplace(Function<T, R> call) {
        return extension == null ? null : call.apply(extension);
    }
}
