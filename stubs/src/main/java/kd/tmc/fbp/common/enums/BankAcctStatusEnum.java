// Replacement for the base library's BankAcctStatusEnum: the stored codes of a bank account's acctstatus.
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {

    NORMAL("normal"), FREEZE("freeze"), CLOSED("closed");

    private final String value;

    BankAcctStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
