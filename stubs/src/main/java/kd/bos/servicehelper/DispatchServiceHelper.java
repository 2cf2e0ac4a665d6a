// Stand-in for the host platform's DispatchServiceHelper: calls a service registered in the stand-in host.
package kd.bos.servicehelper;

import standin.Services;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return Services.invoke(cloudId, appId, serviceName, methodName, params);
    }
}
