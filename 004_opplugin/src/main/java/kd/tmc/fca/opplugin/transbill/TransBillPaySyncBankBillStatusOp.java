/*
 * Pulls payment status for a batch of transfer bills from the bank-interface service and records
 * failures for each bill. Inside the transaction, the bill ids are sent to the bei ebService sync
 * call, and each returned status is applied through the bank service facade. Rollback or error
 * results that carry a message are queued in errorInfoList, and onReturnOperation adds them to the
 * operation result.
 */
package kd.tmc.fca.opplugin.transbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fca.business.ebservice.api.EBServiceFacadeFactory;
import kd.tmc.fca.business.validate.transbill.SyncBankBillStatusValidator;

/**
 * @Description 同步银行单据状态op
 */
public class TransBillPaySyncBankBillStatusOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(TransBillPaySyncBankBillStatusOp.class);

    /**
     * Filled in beginOperationTransaction and read in onReturnOperation, so this instance field
     * carries errors between the two calls.
     */
    private List<OperateErrorInfo> errorInfoList = new ArrayList<>();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the entry pay channel, entry pay status and header bill status to the fields loaded
        // for each bill.
        e.getFieldKeys().add("entrys.paychanel");
        e.getFieldKeys().add("entrys.paystatus");
        e.getFieldKeys().add("billstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SyncBankBillStatusValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] payBillArr = e.getDataEntities();   // 单据
        // Keys the bills by id so that sync results can be matched back to them; Collectors.toMap
        // throws IllegalStateException on a duplicate id.
        Map<Long, DynamicObject> payBillIdMap = Arrays.stream(payBillArr).collect(Collectors.toMap(o -> o.getLong("id"), o -> o)); 
        String entityName = "";
        String beiEntityName = "";
        if (payBillArr.length > 0) {
            entityName = payBillArr[0].getDataEntityType().getName();
            // fca_transupbill maps to bei_banktransupbill, and every other entity name maps to
            // bei_banktransdownbill.
            if ("fca_transupbill".equals(entityName)) {
                beiEntityName = "bei_banktransupbill";
            } else {
                beiEntityName = "bei_banktransdownbill";
            }
        }
        // An empty batch leaves entityName blank, so nothing is sent to the service.
        if (EmptyUtil.isEmpty(entityName)) {
            return;
        }
        // Calls the sync method of ebService in the tmc cloud's bei app with the bank entity name
        // and the bill ids as a JSON array, and gets back a JSON string.
        String resultStr = (String) DispatchServiceHelper.invokeBizService("tmc", "bei", "ebService", "sync",
                new Object[] {beiEntityName, SerializationUtils.toJsonString(payBillIdMap.keySet())});
        logger.info("PaymentPaySyncBankBillStatusOp ebService sync return:  {}", resultStr);
        List<SyncStatusInfo>  syncInfoList = JSON.parseObject(resultStr, new TypeReference<List<SyncStatusInfo>>() {});
        for (SyncStatusInfo syncStatusInfo : syncInfoList) {
            SyncStatusResult syncResult =  EBServiceFacadeFactory.getBankService().syncPayBillStatus(entityName, syncStatusInfo);
            // Only ROLLBACK and ERROR outcomes are handled; any other status code adds no error.
            if (EBResultStatusCode.ROLLBACK == syncResult.getStatusCode() || EBResultStatusCode.ERROR == syncResult.getStatusCode()) {
                // 回滚或出错 
                DynamicObject payBill = payBillIdMap.get(syncStatusInfo.getPayBillId());
                // Results for ids that are not in this batch are ignored.
                if (payBill == null) {
                    continue;
                }
                logger.info("PaymentPaySyncBankBillStatusOp syncPayBillStatus syncResult:  {}", syncResult);
                // A failure with an empty message is not reported. Otherwise the message is
                // prefixed with the bill number: bill TB01 with message timeout gives
                // TB01:timeout.
                if (EmptyUtil.isNoEmpty(syncResult.getErrMsg())) {
                    OperateErrorInfo operateErrorInfo = new OperateErrorInfo("", ErrorLevel.Error,
                            payBill.getPkValue(), payBill.getDynamicObjectType().getName());
                    operateErrorInfo.setMessage(payBill.get("billno") + ":" + syncResult.getErrMsg());
                    errorInfoList.add(operateErrorInfo);
                }
            }
        }
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        // Copies each queued error into the operation result.
        for (OperateErrorInfo operateErrorInfo : errorInfoList) {
            e.getOperationResult().addErrorInfo(operateErrorInfo); 
        }
    }

}
