// Replacement for the base library's TmcAppEnum: the app ids under which app parameters are kept.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {

    FCA("fca"), FCS("fcs");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
