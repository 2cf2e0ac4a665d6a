// Replacement for the base library's TmcOperateServiceHelper: runs an operation through the host.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        return OperationServiceHelper.executeOperate(opKey, entity, bills, option);
    }

    /**
     * The same run; the flag asks for the failures in the result instead of an exception, which is
     * how the stand-in runner always reports them.
     */
    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option,
            boolean returnErrors) {
        return execOperate(opKey, entity, bills, option);
    }
}
