// Stand-in for the host platform's RollbackOperationArgs: the bills of an operation that rolled back.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class RollbackOperationArgs {

    private final DynamicObject[] dataEntities;

    public RollbackOperationArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntities;
    }
}
