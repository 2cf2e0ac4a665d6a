// Replacement for the base library's AcctTypeEnum: the kind of a bank account (income, expense or both).
package kd.tmc.fbp.common.enums;

public enum AcctTypeEnum {
    IN("in"), OUT("out"), INOUT("inout");

    private final String value;

    AcctTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
