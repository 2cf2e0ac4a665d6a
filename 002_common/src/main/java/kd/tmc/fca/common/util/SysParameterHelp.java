package kd.tmc.fca.common.util;

import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fca.common.helper.SystemParameterHelper;

/**
 * 资金调度应用参数
 */
public class SysParameterHelp {

    /**
     * The boolean fca parameter of the org (e.g. isunacctgroup, defaultentry); an unset parameter
     * is false.
     */
    public static boolean getFcaParameterBoolean(long orgId, String key) {
        String value = SystemParameterHelper.getAppStringParameter(TmcAppEnum.FCA.getId(), orgId, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
