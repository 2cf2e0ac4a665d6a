/*
 * Test helpers that run operations through OperationServiceHelper and read bills back with
 * BusinessDataServiceHelper. The run overloads differ only in how the entity and option are given,
 * and the read helpers each load the bill again from the store.
 */
package kd.tmc.fca.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Runs operations as the host does and reads the store. */
public final class Ops {

    private Ops() {
    }

    /**
     * Varargs pks go last, so an option must be passed before them.
     */
    public static OperationResult run(String opKey, String entity, OperateOption option, Object... pks) {
        return OperationServiceHelper.executeOperate(opKey, entity, pks, option);
    }

    public static OperationResult run(String opKey, String entity, Object... pks) {
        return run(opKey, entity, OperateOption.create(), pks);
    }

    /**
     * Takes the entity name from the first bill, so every bill must be of one entity and at least
     * one must be passed.
     */
    public static OperationResult run(String opKey, DynamicObject... bills) {
        return OperationServiceHelper.executeOperate(opKey, bills[0].getDataEntityType().getName(), bills, OperateOption.create());
    }

    public static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    public static String status(long id, String entity) {
        return load(id, entity).getString("billstatus");
    }

    /**
     * First row of the entrys collection; a bill with no rows throws.
     */
    public static DynamicObject entry(long id, String entity) {
        return load(id, entity).getDynamicObjectCollection("entrys").get(0);
    }
}
