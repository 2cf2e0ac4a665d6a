package kd.tmc.fca.common.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fca.common.util.SysParameterHelp;

/**
 * 应用参数查询
 */
public class SystemParameterHelper {

    /**
     * The value of the app parameter for the org (orgId 0: the app-wide value), or null when unset.
     */
    public static String getAppStringParameter(String appId, long orgId, String key) {
        Object value = SystemParamServiceHelper.getAppParameter(appId, orgId, key);
        return value == null ? null : value.toString();
    }

    /**
     * 是否启用子账户内部账号: the fca parameter isshowinternalaccount of the org.
     */
    public static boolean isShowInternalAccount(long orgId) {
        return SysParameterHelp.getFcaParameterBoolean(orgId, "isshowinternalaccount");
    }
}
