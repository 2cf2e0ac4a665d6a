/*
 * Submits audited transfer bills to the bank inside the operation transaction. It reloads the
 * bills, syncs discarded details, and drops bills that are fully discarded or no longer audited.
 * It marks the rest as paying and builds bank payment bills from their transfer infos. The bank
 * bills are saved in a separate transaction, and then only the transfer bills whose bank bill
 * saved are written back. Two instance fields carry state between callbacks.
 * payBillIdsToBankBillIds, filled after the bank save, lets rollbackOperation delete the bank
 * bills and onReturnOperation report the id pairs. errorInfos gathers per-bill failures that
 * onReturnOperation adds to the validate result.
 */
package kd.tmc.fca.opplugin.transbill;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.builder.PayTraceLogPayBillBuilder;
import kd.tmc.fbp.common.log.enums.PayLogLevelEnum;
import kd.tmc.fbp.common.log.enums.PayTraceLogStepEmum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fca.business.ebservice.TransInfoFactory;
import kd.tmc.fca.business.opservice.transbill.observer.BillSyncInfoObservable;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * @description 网银付款单提交 抽象类
 */
public abstract class AbstractTransBillCommitBeOp extends TmcOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(AbstractTransBillCommitBeOp.class);

    /**
     * 业务日志
     */
    private static PayLogger traceLogger = PayLogger.create(AbstractTransBillCommitBeOp.class);

    /**
     * Holds pay bill id to bank bill id, only for bank bills whose save succeeded, in the order of
     * the bank bill list.
     */
    public Map<Long, Long> payBillIdsToBankBillIds = new LinkedHashMap<>(16);

    /**
     * Collects fatal errors from the audit-status check and from the bank bill save; bills that
     * passed are still processed.
     */
    public List<OperateErrorInfo> errorInfos = new ArrayList<>();

    /**
     * Form id of the transfer bill, used to reload bills, map extension fields, load status and
     * tag the bank save.
     */
    public abstract String getEntityName();

    /**
     * Table name used in the raw update in beforeGeneratePayBill; it must have Fid, Fmodifytime
     * and fbillstatus columns.
     */
    public abstract String getEntityTable();

    public abstract String getBankEntityName();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Only bills that survived the reload, discard filtering and the audit-status check go on.
        // They already carry paying status in memory but are not saved yet.
        List<DynamicObject> canDoBillList = getBillCanDoAndFillProp(e.getDataEntities());
        Map<Long, Long> bankBillIdsToBillIds = new LinkedHashMap<>();
        List<TransInfo> transInfoList = TransInfoFactory.createTransInfo(canDoBillList);

        // 生成的银行付款单
        List<DynamicObject> bankBills = TransInfoFactory.generateBankTransBill(getBankEntityName(), transInfoList);

        // 处理扩展字段
        TransInfoFactory.dealExPropValue(getEntityName(), canDoBillList, bankBills);

        // 保存日志
        dealLog(canDoBillList, bankBills);

        // 银行单据id -> 付款单id
        bankBills.forEach(o -> {
            // This reverse map lets bank save results, which are keyed by bank bill id, be traced
            // back to the source bill.
            bankBillIdsToBillIds.put(o.getLong("id"), o.getLong("sourcebillid"));
        });

        // 保存银行付款单
        OperationResult opResult = saveBankBill(bankBills);

        // Logs the serialized bank save result against every candidate bill, before it is known
        // which ones succeeded.
        traceLogger.logBatch(new PayTraceLogPayBillBuilder(canDoBillList,
                PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(),
                "保存银行单据",
                SerializationUtils.toJsonString(opResult), null).build());

        // 获得银行付款单(成功)的id, 去map获得对应的付款单id
        List<Object> successIdList = opResult.getSuccessPkIds();
        // Example: bank bills 101 and 102 come from pay bills 1 and 2. If only 101 saves,
        // payBillIdsToBankBillIds becomes {1=101}, and only bill 1 is saved below.
        bankBillIdsToBillIds.entrySet().stream()
                .filter(o -> successIdList.contains(o.getKey()))
                .forEach(o -> {
                    payBillIdsToBankBillIds.put(o.getValue(), o.getKey());
                });


        // 处理银行单据保存的提示信息
        dealMsg_SaveBankBill(opResult, bankBillIdsToBillIds);

        // 更新付款单状态
        if (canDoBillList.size() > 0) {
            // 只更新成功的
            List<DynamicObject> successList = canDoBillList.stream()
                    .filter(o -> payBillIdsToBankBillIds.containsKey(o.getLong("id")))
                    .collect(Collectors.toList());

            if (successList.size() > 0) {
                // Persists the paying status and detail fields set by setBillStatus. Bills whose
                // bank bill failed keep their in-memory changes unsaved.
                SaveServiceHelper.save(successList.toArray(new DynamicObject[0]));
                traceLogger.logBatch(new PayTraceLogPayBillBuilder(successList,
                        PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(),
                        "更新业务单据",
                        null, null).build());
            }
        }
    }

    // 将银行单据保存的错误信息转换为对应付款单的错误信息
    private void dealMsg_SaveBankBill(OperationResult opResult, Map<Long, Long> bankBillIdsToBillIds) {
        // 处理错误消息
        for (OperateErrorInfo errorInfo : opResult.getAllErrorInfo()) {
            OperateErrorInfo payBillError = new OperateErrorInfo();
            // Looks up by bank bill id so the error is reported against the pay bill. The message
            // is prefixed with that bill's number from the current operation result.
            Object billPk = bankBillIdsToBillIds.get(errorInfo.getPkValue());
            payBillError.setPkValue(billPk);
            payBillError.setMessage(this.operationResult.getBillNos().get(billPk) + "：" + errorInfo.getMessage());
            payBillError.setLevel(ErrorLevel.FatalError);
            this.errorInfos.add(payBillError);
        }

        // 处理单独的错误消息提示
        if (this.errorInfos.size() == 0 && operationResult.getMessage() == null && opResult.getMessage() != null) {
            this.operationResult.setMessage(this.extractResultErrorMessage(opResult));
            if (opResult.getSuccessPkIds().size() <= 0) {
                this.operationResult.setSuccess(false);
            }
        }

    }


    /**
     * 提取单据保存,失败情况,校验信息和非校验信息
     */
    private String extractResultErrorMessage(OperationResult result) {
        // Joins every error and validation message in order, and falls back to the result's own
        // message when the joined text is empty.
        List<IOperateInfo> opInfoList = result.getAllErrorOrValidateInfo();
        StringBuilder stringBuilder = new StringBuilder();
        for (IOperateInfo info : opInfoList) {
            stringBuilder.append(info.getMessage());
        }
        if (EmptyUtil.isEmpty(stringBuilder.toString())) {
            stringBuilder.append(result.getMessage());
        }
        return stringBuilder.toString();
    }


    /**
     * 记录日志
     */
    private void dealLog(List<DynamicObject> billList, List<DynamicObject> bankBillList) {
        PayTraceLogPayBillBuilder logBuilder = new PayTraceLogPayBillBuilder(billList.size());
        // Keyed by source bill id so each transfer bill logs the bank bill generated from it.
        Map<Long, DynamicObject> id_bankBill = new HashMap<>(bankBillList.size());
        bankBillList.forEach(o -> {
            id_bankBill.put(o.getLong("sourcebillid"), o);
        });
        billList.forEach(o -> logBuilder.addLog(o, SerializationUtils.toJsonString(id_bankBill.get(o.getLong("id"))),
                PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(),
                "生成银行单据", null));
        traceLogger.logBatch(logBuilder.build());
    }

    /**
     * 获取当前可执行的单据
     * 
     * 并填充必要字段
     */
    public List<DynamicObject> getBillCanDoAndFillProp(DynamicObject[] bills) {
        // Reloads by id with the full entity type so every field the later steps read is present;
        // the array passed in is replaced.
        List<Long> billIds = Arrays.stream(bills)
                .map(o -> o.getLong("id"))
                .collect(Collectors.toList());
        bills = BusinessDataServiceHelper.load(billIds.toArray(),
                EntityMetadataCache.getDataEntityType(getEntityName()));
        // 明细
        dealDisCard(bills);

        //过滤明细都废弃的单据
        List<DynamicObject> billCol = filterDiscardBillList(Arrays.asList(bills));

        // Bills already dropped as fully discarded never reach the status check, so they get no
        // error entry here.
        List<Long> canDoIds = beforeGeneratePayBill(billCol.stream()
                .map(o -> o.getLong("id"))
                .collect(Collectors.toList()));
        billCol = billCol.stream()
                .filter(o -> canDoIds.contains(o.getLong("id")))
                .collect(Collectors.toList());
        // 状态设置
        return setBillStatus(billCol.toArray(new DynamicObject[0]));
    }

    /**
     * 明细废弃, 同步入账信息
     */
    public void dealDisCard(DynamicObject[] dataEntities) {
        // The key is the detail row pk as a string. Only rows in DISCARD state are added, together
        // with their discard reason, user, time and return info.
        Map<String, DetailStatus> payDetailMap = new HashMap<>(16);
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                Object state = entry.get("state");
                if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                    payDetailMap.put(String.valueOf(entry.getPkValue()),
                            new DetailStatus(Boolean.TRUE,
                                    entry.getString("discard_reason"),
                                    entry.getDynamicObject("discard_user"),
                                    entry.getDate("discard_time"),
                                    entry.getString("payreturninfo")));
                }
            }
        }
        new BillSyncInfoObservable(Arrays.asList(dataEntities), payDetailMap).syncInfo();
    }

    /**
     * 过滤明细行状态都废弃的单据
     */
    private List<DynamicObject> filterDiscardBillList(List<DynamicObject> srcList) {
        return srcList.stream().filter(o -> {
            // A bill with no detail rows keeps isAllDiscard true and is dropped as well; a single
            // non-discarded row is enough to keep the bill.
            boolean isAllDiscard = true;
            DynamicObjectCollection entries = o.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                Object state = entry.get("state");
                if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                    isAllDiscard = false;
                    break;
                }
            }
            return !isAllDiscard;
        }).collect(Collectors.toList());
    }

    /**
     * 转账单 状态设置
     *
     * @return 设置状态后的单据
     */
    public List<DynamicObject> setBillStatus(DynamicObject[] bills) {
        List<DynamicObject> updateBills = new ArrayList<>(bills.length);
        // Every bill handed in gets its rejection flag and reason cleared and its status set to
        // paying, whatever its rows allow.
        for (DynamicObject transBill : bills) {
            // 驳回标识清空
            transBill.set("isrepulsed", false);
            transBill.set("repulsedreason", "");

            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                // Rows the helper rejects keep their current values unchanged. The rows it accepts
                // get the current user, the submit time, bank-processing pay status and normal
                // state.
                if (!TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry)) {
                    continue;
                }
                // 补全信息
                entry.set("payuser", RequestContext.get().getCurrUserId());
                entry.set("submitpaytime", new Date());

                entry.set("paystatus", FcaTransPayStatusEnum.BEIPROC.getValue());
                entry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
            }
            transBill.set("billstatus", BillStatusEnum.PAYING.getValue());
            updateBills.add(transBill);
        }
        return updateBills;
    }

    public OperationResult saveBankBill(List<DynamicObject> bankBills) {
        // Marks the bank save as having rights and passes the source form id along with it.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("srcEntityNumber", this.getEntityName());
        // requiresNew commits the bank save apart from the outer operation, which is why
        // rollbackOperation must delete these bills itself. On any exception, the new transaction
        // is marked for rollback and the error is rethrown.
        try (TXHandle handle = TX.requiresNew()) {
            try {
                return OperationServiceHelper.executeOperate("save", this.getBankEntityName(),
                        bankBills.toArray(new DynamicObject[0]), option);
            } catch (Exception ex) {
                logger.error(ex);
                handle.markRollback();
                throw ex;
            }
        }
    }

    /**
     * 生成网银付款单前更新时间戳，仅更新审核状态的单据，用于并发判断，
     * 返回仍为审核状态的单据id
     */
    protected List<Long> beforeGeneratePayBill(List<Long> idList) {
        // The update only touches rows still in AUDIT status; the reload below then splits the ids
        // by their current status.
        String sSQL = "Update " + this.getEntityTable() + " Set Fmodifytime = ? Where Fid in ("
                + TmcBusinessBaseHelper.idListToString(idList) + ") and fbillstatus = ?";
        DB.executeBatch(new DBRoute("tmc"), sSQL, Collections.singletonList(
                new Object[] {new Date(), BillStatusEnum.AUDIT.getValue()}));

        // 可执行的单据、不可执行的单据
        QFilter[] filter = {new QFilter("id", "in", idList)};
        DynamicObject[] payBills =
                BusinessDataServiceHelper.load(this.getEntityName(), "id,billstatus", filter);
        List<Long> canDoIds = new ArrayList<>();
        // Example: ids [1, 2], with bill 2 already paying, give canDoIds [1] and one fatal error
        // for bill 2. An id with no row gives neither.
        for (DynamicObject info : payBills) {
            if (info.getString("billstatus").equals(BillStatusEnum.AUDIT.getValue())) {
                canDoIds.add(info.getLong("id"));
            } else {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setMessage(ResManager.loadKDString("审核状态的单据才可以提交银企",
                        "AbstractTransBillCommitBeOp_0", "tmc-fca-opplugin", new Object[0]));
                errorInfo.setPkValue(info.getLong("id"));
                errorInfo.setLevel(ErrorLevel.FatalError);
                this.errorInfos.add(errorInfo);
            }
        }
        return canDoIds;
    }


    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        super.rollbackOperation(e);
        // 操作回滚时删除已生成的银行单据
        if (this.payBillIdsToBankBillIds.size() > 0) {
            // 因为当返回异常后，前面的事务也一起回滚了。需要开启独立事务去删除
            try (TXHandle handle = TX.requiresNew()) {
                // Deletes every bank bill recorded as saved. Any failure is only logged, so the
                // rollback of the operation still completes.
                DeleteServiceHelper.delete(
                        MetadataServiceHelper.getDataEntityType(this.getBankEntityName()),
                        this.payBillIdsToBankBillIds.values().toArray(new Long[0]));
            } catch (Exception exception) {
                logger.error("commitbe rollback:delete bankbill fail");
                logger.error(exception);
            }
        }
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        super.onReturnOperation(e);
        // 将收集的错误信息加入校验结果
        if (this.errorInfos.size() > 0) {
            ValidateResult vr = new ValidateResult();
            vr.setAllErrorInfo(errorInfos);
            // Errors are attached only when the operation already has a validate result with an
            // error list; otherwise they are not reported here.
            if (operationResult.getValidateResult() != null && operationResult.getValidateResult().getValidateErrors() != null) {
                operationResult.getValidateResult().getValidateErrors().add(vr);
            }
        }

        // 返回付款单与银行单据的对应关系
        List<Object> successPair = this.payBillIdsToBankBillIds.entrySet().stream()
                .map(o -> {
                    JSONObject result = new JSONObject();
                    result.put("payBillId", o.getKey());
                    result.put("bankBillId", o.getValue());
                    return result;
                }).collect(Collectors.toList());
        // Replaces the success pk ids with payBillId and bankBillId pairs, one per saved bank
        // bill, or an empty list when none saved.
        e.getOperationResult().setSuccessPkIds(successPair);

    }
}
