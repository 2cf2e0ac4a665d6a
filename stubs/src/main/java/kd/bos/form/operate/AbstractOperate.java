// Stand-in for the host platform's AbstractOperate: the operation a form runs.
package kd.bos.form.operate;

public abstract class AbstractOperate {

    private final String operateKey;
    private final String entityId;

    protected AbstractOperate(String operateKey, String entityId) {
        this.operateKey = operateKey;
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityId() {
        return entityId;
    }
}
