// Replacement for the base library's ReceredtypeEnum: the posting state (receredtype) of a bank transaction detail.
package kd.tmc.fbp.common.enums;

public enum ReceredtypeEnum {

    ACCOUNTED("accounted");

    private final String value;

    ReceredtypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
