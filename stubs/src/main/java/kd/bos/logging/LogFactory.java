// Stand-in for the host platform's LogFactory: logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                // Info goes out at FINE, which java.util.logging's default INFO threshold hides,
                // whereas the platform logs it at info level.
                logger.log(Level.FINE, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                logger.log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message) {
                logger.log(Level.SEVERE, message);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }

            @Override
            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }
        };
    }
}
