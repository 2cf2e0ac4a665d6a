// Replacement for the base library's BillStatusEnum.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {

    SAVE("A"), SUBMIT("B"), AUDIT("C"), PAYING("P"), PAYED("D"), BEING("E"), DISCARD("F");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
