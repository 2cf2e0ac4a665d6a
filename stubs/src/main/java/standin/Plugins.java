// The stand-in host's plug-in factory: creates plug-in classes named in metadata, anew each time.
package standin;

public final class Plugins {

    private Plugins() {
    }

    /** Whether the class is on the classpath; a module's tests run without the plug-ins of the modules above it. */
    public static boolean deployed(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class.forName(className, false, loader == null ? Plugins.class.getClassLoader() : loader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return (T) Class.forName(className, true, loader == null ? Plugins.class.getClassLoader() : loader)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}
