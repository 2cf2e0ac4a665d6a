/*
 * Checks whether transfer up bills and transfer down bills may have their payment cancelled, and
 * records errors instead of throwing. For each bill, at least one entry must be paid and not
 * discarded, and each paid entry must have produced the receipt bills it needs. The bill's
 * downstream pay, receive and internal-finance bills are then found by BOTP tracking. The bill is
 * rejected if any of them has a voucher, if an internal-finance bill's transaction detail was
 * downloaded to a statement or accounted, or if that bill's own validatecancel operation fails.
 * Last, a remote booking service checks the bill and all of those downstream bills together.
 */
package kd.tmc.fca.business.validate.transbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.SystemParameterHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 支付中心 转账回单取消付款 校验器
 */
public class TransBillBeiCancelPayValidator extends AbstractTmcBizOppValidator
{
    final static Log logger = LogFactory.getLog(TransBillBeiCancelPayValidator.class);
    /**
     * Resource project key passed to every ResManager.loadKDString call here.
     */
    private static final String SYSTEM_TYPE = "tmc-fca-business";
    private static final String IFM_RECTRANSBILL = "ifm_rectransbill";
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("iscashbill");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        selector.add("paystatus");
        return selector;
    }
    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            // 校验单据
            String name = info.getDataEntityType().getName();
            // Only the two transfer bill types are checked; on any other type the loop stops here,
            // so later entities in the array are not visited.
            if (!"fca_transupbill".equals(name) && !"fca_transdownbill".equals(name)) {
                break;
            }
            //检查是否有可撤销的单据
            DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
            // Counts entries that cannot be cancelled. Example: three entries, two unpaid and one
            // discarded, gives 3 == 3 and an error; if one of them is paid and active, 2 != 3 and
            // the check passes. An empty collection gives 0 == 0 and also fails. Checking
            // continues after this error, so one bill can collect several messages.
            int mismatchCount = 0;
            for (DynamicObject entry : entries) {
                if(isMismatch(entry)){
                    mismatchCount++;
                }
            }
            if(mismatchCount == entries.size()){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("没有符合条件的取消付款明细。",
                        "TransBillCancelPayService_0", SYSTEM_TYPE, new Object[0]));
            }

            // checkIsPush reloads the bill from the database, so it sees stored entry flags rather
            // than the ones loaded by the selector.
            checkIsPush(dataEntity);
            // 查询单据下游的付款单、收款单及内部金融交易处理单
            Set<String> bills = new HashSet<>(4);
            bills.add("cas_paybill");
            bills.add("ifm_transhandlebill");
            bills.add("cas_recbill");
            bills.add(IFM_RECTRANSBILL);
            // Maps each downstream entity name to the ids of this bill's target bills. The filter
            // below keeps only the four settlement types listed above.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper
                .findTargetBills(name, new Long[]{info.getLong("id")});
            logger.info("targetBills:{}", JSON.toJSONString(targetBills));
            // 只加结算单据
            targetBills = targetBills.entrySet().stream()
                .filter(e -> bills.contains(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            logger.info("targetBills filter:{}", JSON.toJSONString(targetBills));
            // 校验关联单据是否关联了凭证
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                // The accounting tracker links source bills of one type to voucher ids; a type
                // with no tracker rows is skipped.
                QFilter filter = new QFilter("sourcebillid", "in", entry.getValue());
                filter.and("billtype", "=", entry.getKey());
                DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid", new QFilter[] { filter });
                if (vouchersDaps.isEmpty()) {
                    continue;
                }
                for (DynamicObject obj : vouchersDaps) {
                    // Each tracker row's voucher is looked up in the general ledger, so an error
                    // is raised only while that voucher still exists. A downstream bill with two
                    // existing vouchers gets two messages.
                    QFilter covFilter = new QFilter("id", "=", Long.valueOf(obj.getString("voucherid")));
                    DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,sourcebill,billno,sourcebilltype", new QFilter[] { covFilter });
                    if (!vouchers.isEmpty()) {
                        addErrorMessage(dataEntity, name, entry.getKey(), obj.getLong("sourcebillid"));
                    }
                }
            }
            // 内部金融 支付交易处理单 ifm_transhandlebill
            HashSet<Long> ifmIds = targetBills.get("ifm_transhandlebill");
            // Two checks on the internal-finance payment bills: statement or accounting state of
            // their transaction details, then their own validatecancel operation. All errors from
            // that operation are merged into the single message taken from ifmResult.
            if (ifmIds != null && !ifmIds.isEmpty()) {
                Set<Long> ids = checkTransDetailRef("ifm_transhandlebill",new ArrayList<>(ifmIds));
                if (ids != null && !ids.isEmpty()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("付款交易明细已下载对账单，不允许进行取消付款操作。", "TransBillCancelPayValidator_11", SYSTEM_TYPE, new Object[0]));
                }
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ifmIds.toArray(),
                        EntityMetadataCache.getDataEntityType("ifm_transhandlebill"));
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel",
                        "ifm_transhandlebill", dynamicObjects, OperateOption.create(),true);if (ifmResult.getAllErrorInfo().size() != 0){addErrorMessage(dataEntity, ifmResult.getMessage());}
            }
            // 内部金融 收款交易处理单 ifm_rectransbill
            HashSet<Long> ifmRecIds = targetBills.get(IFM_RECTRANSBILL);
            // Same two checks as above, applied to internal-finance receipt bills.
            if (ifmRecIds != null && !ifmRecIds.isEmpty()) {
                Set<Long> refIds = checkTransDetailRef(IFM_RECTRANSBILL,new ArrayList<>(ifmRecIds));
                if (refIds != null && !refIds.isEmpty()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("收款交易明细已下载对账单，不允许进行取消付款操作。", "TransBillCancelPayValidator_12", SYSTEM_TYPE, new Object[0]));
                }
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ifmRecIds.toArray(),
                        EntityMetadataCache.getDataEntityType(IFM_RECTRANSBILL));
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel",
                        IFM_RECTRANSBILL, dynamicObjects, OperateOption.create(),true);if (ifmResult.getAllErrorInfo().size() != 0){addErrorMessage(dataEntity, ifmResult.getMessage());}
            }
            // 取消前的记账校验
            checkBook(dataEntity, targetBills);
        }
    }

    /**
     * Any status other than payment success counts as not paid, including null, because equals is
     * called on the enum value.
     */
    private boolean isNotPaid(DynamicObject entry){
        String payStatus = entry.getString("paystatus");

        return !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }

    /**
     * Keys the bill under its own entity name, adds every filtered downstream type with its ids,
     * and passes the map to the cas tmcbookservice validateBeforeCancel call. Each returned pair's
     * right side becomes an error message; the left id is not used.
     */
    private void checkBook(ExtendedDataEntity dataEntity,Map<String, HashSet<Long>> targetBills){
        HashMap<String, Collection<Long>> map = new HashMap<>(8);
        map.put(dataEntity.getDataEntity().getDataEntityType().getName(), Collections.singletonList(dataEntity.getDataEntity().getLong("id")));
        if (!targetBills.isEmpty()) {
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        List<Pair<Long, String>> pairList = (List<Pair<Long, String>>) DispatchServiceHelper.invokeBizService("fi",
                "cas", "tmcbookservice", "validateBeforeCancel", new Object[] { map });
        if (pairList != null && pairList.size() > 0) {
            pairList.forEach(e -> this.addErrorMessage(dataEntity, e.getRight()));}
    }

    /**
     * Loads the downstream bill's billno and picks a message from the pair of source bill type and
     * downstream type. Pairs not listed add no message. Examples are ifm_transhandlebill under an
     * up bill, and ifm_rectransbill under a down bill.
     */
    private void addErrorMessage(ExtendedDataEntity dataEntity, String name, String key, Long id) {
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(id, key, "billno");
        String billNo = entity.getString("billno");
        // The same downstream type gets different wording per direction. For example, cas_paybill
        // is the bank-account receipt on an up bill but the internal-account receipt on a down
        // bill.
        if ("fca_transupbill".equals(name)) {
            switch (key) {
                case "cas_paybill":
                    this.addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("子账户银行账号付款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_0", SYSTEM_TYPE, new Object[0]), billNo));
                    break;
                case "cas_recbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("子账户内部账号对应的收款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_1", SYSTEM_TYPE, new Object[0]), billNo));
                    break;
                case "ifm_rectransbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("子账户内部账号关联的内部金融收款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_2", SYSTEM_TYPE, new Object[0]), billNo));
                    break;
            }
        } else if ("fca_transdownbill".equals(name)) {
            switch (key) {
                case "cas_recbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("子账户银行账号收款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_3", SYSTEM_TYPE, new Object[0]), billNo));
                    break;
                case "cas_paybill":
                    this.addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("子账户内部账号对应的付款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_4", SYSTEM_TYPE, new Object[0]), billNo));
                    break;
                case "ifm_transhandlebill":
                    this.addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("子账户内部账号关联的内部金融付款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_5", SYSTEM_TYPE, new Object[0]), billNo));
                    break;
            }
        }
    }

    /**
     * An entry is excluded when it is discarded or not paid successfully. Constants sit on the
     * left of equals, so a null state or status counts as unpaid, not as an exception.
     */
    private boolean isMismatch(DynamicObject entry) {
        String state = entry.getString("state");
        String payStatus = entry.getString("paystatus");
        return FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)
                || !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }


    /**
     * Loads the transaction details whose source is one of the given ids of type srcType. It
     * returns the source ids whose detail is downloaded to a bank statement or marked accounted.
     * When nothing matches it returns an empty set, never null.
     */
    public static Set<Long> checkTransDetailRef(String srcType, List<Long> ids) {
        // 查询关联的交易明细
        QFilter transFilter = new QFilter("sourcebillid", "in", ids);
        transFilter.and("sourcebilltype", "=", srcType);
        DynamicObject[] transDynColls =
                BusinessDataServiceHelper.load("bei_transdetail",
                        "id,receredtype,sourcebillid, isdowntobankstate", new QFilter[] {transFilter});
        Set<Long> billIdSet = new HashSet<>(16);
        // One flagged detail is enough to put its source bill in the set; duplicates collapse
        // because it is a set.
        for (DynamicObject transDynColl : transDynColls) {
            // 是否下载对账单 已对账，已下载对账单就需阻止操作
            if (transDynColl.getBoolean("isdowntobankstate")
                    || ReceredtypeEnum.ACCOUNTED.getValue().equals(transDynColl.getString("receredtype"))) {
                billIdSet.add(transDynColl.getLong("sourcebillid"));
            }
        }
        return billIdSet;
    }

    public void checkIsPush(ExtendedDataEntity dataEntity){
        String entityName = dataEntity.getDataEntity().getDataEntityType().getName();
        // Reads only the entry fields needed below, straight from storage by primary key.
        DynamicObject info = BusinessDataServiceHelper.loadSingle(dataEntity.getBillPkId(), entityName,
                "entrys.subacct_company,entrys.iscashbill,entrys.isinneracccashbill,entrys.isifmbill,entrys.paystatus");
        DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
        for (DynamicObject entry : entries) {
            // Unpaid entries have no receipts to require, so they are skipped.
            if (isNotPaid(entry)) {
                continue;
            }
            // Marks that this entry added at least one error. It is used below to stop at the
            // first failing entry, so messages come from one entry only.
            boolean flag = false;
            if(!entry.getBoolean("iscashbill")){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("子账户银行账号付款回单未生成，不允许进行取消付款操作。",
                        "TransBillPayPushCasValidator_13", SYSTEM_TYPE, new Object[0]));
                flag = true;
            }

            DynamicObject subOrg = entry.getDynamicObject("subacct_company");
            // Internal-account receipts are required only when the sub-account company's parameter
            // shows internal accounts and the bill is an internal-account transaction.
            if(SystemParameterHelper.isShowInternalAccount(subOrg.getLong("id"))){
                // 是内部账户交易流水吗
                boolean innerAcctTrans = TransBillHelper.isInnerAcctTrans(dataEntity.getDataEntity());
                if(innerAcctTrans){
                    if(!entry.getBoolean("isinneracccashbill")){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("子账户内部账号付款回单未生成，不允许进行取消付款操作。",
                                "TransBillPayPushCasValidator_14", SYSTEM_TYPE, new Object[0]));
                        flag = true;
                    }

                    if(!entry.getBoolean("isifmbill")){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("内部金融回单未生成，不允许进行取消付款操作。",
                                "TransBillPayPushCasValidator_15", SYSTEM_TYPE, new Object[0]));
                        flag = true;
                    }
                }
            }

            // Stopping here avoids repeating the same messages for every later paid entry.
            if (flag) {
                break;
            }
        }
    }
}
