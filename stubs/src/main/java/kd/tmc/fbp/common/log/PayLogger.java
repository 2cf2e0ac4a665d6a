// Replacement for the base library's PayLogger: writes payment trace log lines to the log.
package kd.tmc.fbp.common.log;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PayLogger {

    private final Log log;

    private PayLogger(Class<?> owner) {
        log = LogFactory.getLog(owner);
    }

    public static PayLogger create(Class<?> owner) {
        return new PayLogger(owner);
    }

    public void logBatch(List<String> lines) {
        lines.forEach(line -> log.info(line));
    }
}
