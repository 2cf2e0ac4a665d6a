// Replacement for the base library's BaseEnableEnum: the enabled state of basedata.
package kd.tmc.fbp.common.enums;

public enum BaseEnableEnum {
    ENABLE("1"), DISABLE("0");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
