// Replacement for the base library's PayTraceLogStepEmum: the step of a payment a trace log line belongs to.
package kd.tmc.fbp.common.log.enums;

public enum PayTraceLogStepEmum {

    CREATE("create");

    private final String value;

    PayTraceLogStepEmum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
