/*
 * Maps receipt posting methods to their stored codes and localized names. Unlike the other enums
 * here, names come from a switch that calls ResManager directly with the "fi-cas-common" component
 * instead of a bridge.
 */
package kd.tmc.fca.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ReceredWayEnum {

    RULE("rule"),
    HAND("hand"),
    HANDMERGE("handmerge"),
    CLAIM("claim"),
    AUTOMATCH("automatch"),
    HANDMATCH("handmatch"),
    CONFIRM("confirm"),
    BEIPAY("beipay")

    ;

    private String value;

    ReceredWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Delegates to the static switch, so each constant's code must have a matching case.
     */
    public String getName() {
        return getName(value);
    }

    /**
     * No null guard here: switching on a null String throws NullPointerException, so callers must
     * pass a non-null code. Key numbers do not follow declaration order; "handmerge" uses
     * ReceredWayEnum_7.
     */
    public static String getName(String value) {
        switch(value){
            case "rule":
                return ResManager.loadKDString("按规则入账","ReceredWayEnum_0","fi-cas-common");
            case "hand":
                return ResManager.loadKDString("手工入账","ReceredWayEnum_1","fi-cas-common");
            case "handmerge":
                return ResManager.loadKDString("手工合并入账","ReceredWayEnum_7","fi-cas-common");
            case "claim":
                return ResManager.loadKDString("认领入账","ReceredWayEnum_2","fi-cas-common");
            case "automatch":
                return ResManager.loadKDString("自动匹配","ReceredWayEnum_3","fi-cas-common");
            case "handmatch":
                return ResManager.loadKDString("手工匹配","ReceredWayEnum_4","fi-cas-common");
            case "confirm":
                return ResManager.loadKDString("确认已入账","ReceredWayEnum_5","fi-cas-common");
            case "beipay":
                return ResManager.loadKDString("银企支付","ReceredWayEnum_6","fi-cas-common");
            // Unknown codes yield an empty string, unlike the null returned by the other enums'
            // lookups.
            default:
                return "";
        }
    }
}
