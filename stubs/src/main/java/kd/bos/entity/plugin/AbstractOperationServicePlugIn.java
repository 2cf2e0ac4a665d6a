// Stand-in for the host platform's AbstractOperationServicePlugIn: the steps of an operation a plug-in can join.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

public abstract class AbstractOperationServicePlugIn {

    protected Map<String, Object> operateMeta;
    protected MainEntityType billEntityType;
    protected OperationResult operationResult;
    private OperateOption option;

    /** Called by the stand-in's operation runner right after creating the plug-in. */
    public void initialize(Map<String, Object> operateMeta, MainEntityType billEntityType, OperateOption option,
            OperationResult operationResult) {
        this.operateMeta = operateMeta;
        this.billEntityType = billEntityType;
        this.option = option;
        this.operationResult = operationResult;
    }

    public OperateOption getOption() {
        return option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }

    public void rollbackOperation(RollbackOperationArgs e) {
    }

    public void onReturnOperation(ReturnOperationArgs e) {
    }
}
