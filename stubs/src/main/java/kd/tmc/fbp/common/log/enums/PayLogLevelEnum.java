// Replacement for the base library's PayLogLevelEnum: the level of a payment trace log line.
package kd.tmc.fbp.common.log.enums;

public enum PayLogLevelEnum {

    INFO("info");

    private final String value;

    PayLogLevelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
