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
     * The same; the last flag (true at every caller) is not used by this replacement.
     */
    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option,
                                              boolean flag) {
        return execOperate(opKey, entity, bills, option);
    }

    public static OperationResult execOperate(String opKey, String entity, Object[] pks, OperateOption option) {
        return OperationServiceHelper.executeOperate(opKey, entity, pks, option);
    }
}
