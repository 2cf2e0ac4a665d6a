// Stand-in for the host platform's parameter service helper: application parameters per org, from the stand-in's settings.
package kd.bos.servicehelper.parameter;

import standin.AppParameters;

public class SystemParamServiceHelper {

    /** The org's value of an application parameter, else the value set for every org, else null. */
    public static Object getAppParameter(String appId, long orgId, String key) {
        return AppParameters.get(appId, orgId, key);
    }
}
