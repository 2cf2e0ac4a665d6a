// The stand-in host's operation runner: runs an operation's plug-ins, validators and effect as metadata binds them.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Runs an entity's metadata-defined operation on bills, loading them from the store by key and
 * dropping absent ones. Plug-ins that are not deployed are skipped, and the rest hear
 * onPreparePropertys and onAddValidators. Bills failed by any validator are dropped. The rest get
 * beginOperationTransaction, a built-in effect on the in-memory store, then
 * afterExecuteOperationTransaction. If the transaction step throws, the store snapshot is restored
 * and the plug-ins get rollbackOperation. The effects are: save stores the bill, the status types
 * set billstatus (or status), enable and disable set enable, delete removes the bill, and other
 * types change nothing. The result fails on any error or when no bill passed.
 */
public final class OperationRunner {

    /** The status an operation type leaves a bill in (host codes: A saved, B submitted, C audited). */
    private static final Map<String, String> STATUS_AFTER = Map.of("submit", "B", "audit", "C", "unsubmit", "A", "unaudit", "A");

    private OperationRunner() {
    }

    /** The operation's metadata: its type and plug-in classes. */
    public static JSONObject operation(String entity, String opKey) {
        JSONObject ops = Metadata.json(entity).getJSONObject("operations");
        JSONObject op = ops == null ? null : ops.getJSONObject(opKey);
        if (op == null) {
            throw new IllegalArgumentException("operation " + opKey + " is not defined for " + entity);
        }
        return op;
    }

    public static OperationResult execute(String opKey, String entity, Object[] pks, OperateOption option) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = Store.get(entity, pk);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return execute(opKey, entity, bills.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        JSONObject op = operation(entity, opKey);
        String type = op.getString("type");
        MainEntityType entityType = Metadata.type(entity);
        OperateOption opt = option == null ? OperateOption.create() : option;
        OperationResult result = new OperationResult();
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", opKey);
        meta.put("type", type);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (Object name : op.getJSONArray("plugins") == null ? List.of() : op.getJSONArray("plugins")) {
            if (!Plugins.deployed(String.valueOf(name))) {
                continue;
            }
            AbstractOperationServicePlugIn plugin = Plugins.create(String.valueOf(name));
            plugin.initialize(meta, entityType, opt, result);
            plugins.add(plugin);
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            extended[i] = new ExtendedDataEntity(bills[i], i);
            result.getBillNos().put(bills[i].getPkValue(), extended[i].getBillNo());
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(addValidators));
        Set<Integer> failed = new HashSet<>();
        try {
            for (AbstractValidator validator : addValidators.getValidators()) {
                validator.prepare(entity, opKey, opt, extended);
                validator.validate();
                if (!validator.getValidateResult().getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().getValidateErrors().add(validator.getValidateResult());
                    failed.addAll(validator.getFailedIndexes());
                }
            }
        } catch (RuntimeException ex) {
            return failed(result, ex);
        }
        List<DynamicObject> passedList = new ArrayList<>();
        for (int i = 0; i < bills.length; i++) {
            if (!failed.contains(i)) {
                passedList.add(bills[i]);
            }
        }
        DynamicObject[] passed = passedList.toArray(new DynamicObject[0]);
        if (passed.length > 0) {
            Object snapshot = Store.snapshot();
            try {
                plugins.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(passed)));
                effect(type, passed);
            } catch (RuntimeException ex) {
                Store.restore(snapshot);
                plugins.forEach(p -> p.rollbackOperation(new RollbackOperationArgs(passed)));
                return failed(result, ex);
            }
            for (DynamicObject bill : passed) {
                result.getSuccessPkIds().add(bill.getPkValue());
            }
            try {
                plugins.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(passed)));
            } catch (RuntimeException ex) {
                failed(result, ex);
            }
        }
        plugins.forEach(p -> p.onReturnOperation(new ReturnOperationArgs(result)));
        List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
        if (!errors.isEmpty() || passed.length == 0) {
            result.setSuccess(false);
            if (result.getMessage() == null) {
                result.setMessage(errors.stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n")));
            }
        }
        return result;
    }

    private static OperationResult failed(OperationResult result, RuntimeException ex) {
        result.setSuccess(false);
        result.setMessage(ex.getMessage() == null ? ex.toString() : ex.getMessage());
        return result;
    }

    private static void effect(String type, DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            switch (type) {
                case "save":
                    Store.put(bill);
                    break;
                case "submit": case "audit": case "unsubmit": case "unaudit":
                    bill.set(bill.containsProperty("billstatus") ? "billstatus" : "status", STATUS_AFTER.get(type));
                    Store.put(bill);
                    break;
                case "enable": case "disable":
                    bill.set("enable", "enable".equals(type) ? "1" : "0");
                    Store.put(bill);
                    break;
                case "delete":
                    Store.remove(bill.getDataEntityType().getName(), bill.getPkValue());
                    break;
                default:
                    break;
            }
        }
    }
}
