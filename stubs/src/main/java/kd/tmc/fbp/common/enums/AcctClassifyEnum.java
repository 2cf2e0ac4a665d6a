// Replacement for the base library's AcctClassifyEnum: the class of a bank account.
package kd.tmc.fbp.common.enums;

public enum AcctClassifyEnum {
    INNER_ACCOUNT("inner_account");

    private final String value;

    AcctClassifyEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
