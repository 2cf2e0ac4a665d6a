/*
 * Checks whether each transfer bill may have its payment cancelled, adding errors to the bill
 * rather than throwing. A bill fails if its parent account is closed. It also fails if the first
 * entry's pay channel is bank-enterprise, or if no entry is both not discarded and paid
 * successfully. Otherwise it checks that each paid entry pushed its downstream bills. It then
 * finds the bill's downstream bills through the tracker and keeps four types. It rejects a
 * downstream bill that has a voucher, a downloaded transaction detail or a failing validatecancel,
 * and finally asks the remote booking service. Most checks keep running after an earlier error, so
 * one bill can collect several messages.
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
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.SystemParameterHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc 支付交易回单取消付款
 */
public class TransBillCancelPayValidator extends AbstractTmcBizOppValidator {
    /**
     * Used only to log the raw and filtered downstream bill maps for each validated bill.
     */
    static final Log logger = LogFactory.getLog(TransBillCancelPayValidator.class);
    private static final String SYSTEM_TYPE = "tmc-fca-business";
    /**
     * Entity key used in three places: the downstream type filter, the transaction detail lookup,
     * and loading and validating those bills.
     */
    private static final String IFM_RECTRANSBILL = "ifm_rectransbill";

    @Override
    public List<String> getSelector() {
        // Adds the entry collection, the push flags and the parent account with its status, so
        // that validate can read them without reloading.
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("iscashbill");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        selector.add("accountbank");
        selector.add("acctstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            //增加母账户的校验
            DynamicObject dynamicObject = info.getDynamicObject("accountbank");
            // A closed parent account adds an error without skipping the checks below, so more
            // messages can follow for the same bill.
            if (EmptyUtil.isNoEmpty(dynamicObject) && BankAcctStatusEnum.CLOSED.getValue().equals(dynamicObject.getString("acctstatus"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("母账户状态是已销户状态不允许操作取消付款", "TransBillCancelPayValidator_10", "tmc-fca-business", new Object[0]));
            }

            // The entity name serves twice: as the source type for the tracker lookup and as the
            // selector of message wording in the four-argument addErrorMessage.
            String name = info.getDataEntityType().getName();
            DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
            // 银企互联支付 不允许操作
            if (this.isBeiPayChanel(entries)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("支付渠道是银企互联，不允许进行取消付款操作。", "TransBillCancelPayValidator_7", "tmc-fca-business", new Object[0]));
            } else {
                // Counts the entries that are discarded or not paid successfully. Example: three
                // entries, two normal and paid, one discarded, gives 1, which is not 3, so
                // checking goes on. An empty collection gives 0 == 0 and is rejected.
                int mismatchCount = 0;
                for (DynamicObject entry : entries) {
                    if (this.isMismatch(entry)) {
                        mismatchCount++;
                    }
                }
                // 取消付款明细都不满足条件
                if (mismatchCount == entries.size()) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("没有符合条件的取消付款明细。", "TransBillCancelPayService_0", "tmc-fca-business", new Object[0]));
                } else {
                    //检查实体
                    checkIsPush(dataEntity);

                    // Only downstream bills of these four types are checked for vouchers and
                    // transaction details and sent to the booking service.
                    Set<String> bills = new HashSet<>(4);
                    bills.add("cas_paybill");
                    bills.add("ifm_transhandlebill");
                    bills.add("cas_recbill");
                    bills.add(IFM_RECTRANSBILL);
                    // Returns downstream entity names mapped to their bill ids, for this single
                    // source id.
                    Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(name, new Long[]{info.getLong("id")});
                    logger.info("targetBills:{}", JSON.toJSONString(targetBills));

                    targetBills = targetBills.entrySet().stream().filter(e -> bills.contains(e.getKey()))
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    logger.info("targetBills filter:{}", JSON.toJSONString(targetBills));

                    // The flag covers all target bill types, so each source bill gets at most one
                    // voucher message.
                    boolean flag = true;
                    for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                        QFilter filter = new QFilter("sourcebillid", "in", entry.getValue());
                        filter.and("billtype", "=", entry.getKey());
                        // Each ai_daptracker row links a downstream bill id to a voucher id. A
                        // bill type with no rows has no voucher and is skipped.
                        DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid", new QFilter[]{filter});
                        //下游单据没有凭证跟踪记录则跳过
                        if (vouchersDaps.isEmpty()) {
                            continue;
                        }

                        for (DynamicObject obj : vouchersDaps) {
                            // The voucher id is read as a string and parsed to Long. A tracker row
                            // counts only if that voucher is found in gl_voucher.
                            QFilter covFilter = new QFilter("id", "=", Long.valueOf(obj.getString("voucherid")));
                            DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,sourcebill,billno,sourcebilltype", new QFilter[]{covFilter});
                            if (!vouchers.isEmpty() && flag) {
                                //只提示第一张已生成凭证的下游单据
                                flag = false;
                                addErrorMessage(dataEntity, name, entry.getKey(), obj.getLong("sourcebillid"));
                            }
                        }
                    }
                    //验证取消付款生成的下游单据是否可以操作作废
                    HashSet<Long> ifmIds = targetBills.get("ifm_transhandlebill");
                    if (ifmIds != null && !ifmIds.isEmpty()) {
                        Set<Long> ids = checkTransDetailRef("ifm_transhandlebill", new ArrayList<>(ifmIds));
                        if (!ids.isEmpty()) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("付款交易明细已下载对账单，不允许进行取消付款操作。", "TransBillCancelPayValidator_11", "tmc-fca-business", new Object[0]));
                        }

                        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ifmIds.toArray(),
                                EntityMetadataCache.getDataEntityType("ifm_transhandlebill"));
                        // Runs the downstream bill's validatecancel operation. Any error info from
                        // it becomes one message built from the result's summary.
                        OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel",
                                "ifm_transhandlebill", dynamicObjects, OperateOption.create(), true);
                        if (!ifmResult.getAllErrorInfo().isEmpty()) {
                            this.addErrorMessage(dataEntity, ifmResult.getMessage());
                        }
                    }

                    // The same two checks as for the payment-side bills, applied to the
                    // receipt-side downstream bills with their own message.
                    HashSet<Long> ifmRecIds = targetBills.get(IFM_RECTRANSBILL);
                    if (ifmRecIds != null && !ifmRecIds.isEmpty()) {
                        Set<Long> refIds = checkTransDetailRef(IFM_RECTRANSBILL, new ArrayList<>(ifmRecIds));
                        if (!refIds.isEmpty()) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("收款交易明细已下载对账单，不允许进行取消付款操作。", "TransBillCancelPayValidator_12", "tmc-fca-business", new Object[0]));
                        }

                        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ifmRecIds.toArray(),
                                EntityMetadataCache.getDataEntityType(IFM_RECTRANSBILL));
                        OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel",
                                IFM_RECTRANSBILL, dynamicObjects, OperateOption.create(), true);
                        if (!ifmResult.getAllErrorInfo().isEmpty()) {
                            this.addErrorMessage(dataEntity, ifmResult.getMessage());
                        }
                    }

                    // Runs even when earlier checks already added errors, so booking-service
                    // messages are added to the rest.
                    checkBook(dataEntity, targetBills);
                }
            }
        }
    }

    /**
     * 校验交易明细是否下载状态
     */
    public static Set<Long> checkTransDetailRef(String srcType, List<Long> ids) {
        // Matches transaction details by downstream id and type and collects the source ids whose
        // isdowntobankstate is true. It returns an empty set when none match, and duplicates
        // collapse.
        QFilter transFilter = new QFilter("sourcebillid", "in", ids);
        transFilter.and("sourcebilltype", "=", srcType);
        DynamicObjectCollection transDynColls = QueryServiceHelper.query("bei_transdetail",
                "id, sourcebillid, isdowntobankstate", new QFilter[]{transFilter});

        Set<Long> billIdSet = new HashSet<>(16);
        for (DynamicObject transDynColl : transDynColls) {
            if (transDynColl.getBoolean("isdowntobankstate")) {
                billIdSet.add(transDynColl.getLong("sourcebillid"));
            }
        }
        return billIdSet;
    }

    /**
     * 调用记账服务校验是否允许取消
     */
    private void checkBook(ExtendedDataEntity dataEntity, Map<String, HashSet<Long>> targetBills) {
        // Keyed by entity name: the source bill's own id plus every filtered downstream type with
        // its ids. This is the single argument the booking service receives.
        HashMap<String, Collection<Long>> map = new HashMap<>(8);
        map.put(dataEntity.getDataEntity().getDataEntityType().getName(), Collections.singletonList(dataEntity.getDataEntity().getLong("id")));
        if (!targetBills.isEmpty()) {
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }

        // Remote call whose result is cast to pairs. Only the right element, the message text, is
        // used; the Long on the left is ignored.
        @SuppressWarnings("unchecked")
        List<Pair<Long, String>> pairList = (List<Pair<Long, String>>)
                DispatchServiceHelper.invokeBizService("fi", "cas",
                        "tmcbookservice", "validateBeforeCancel", new Object[]{map});

        // A null or empty result means the booking service raised no objection.
        if (pairList != null && !pairList.isEmpty()) {
            pairList.forEach(e -> this.addErrorMessage(dataEntity, e.getRight()));
        }
    }

    /**
     * Loads the billno of the downstream bill that has a voucher. It picks the message by the
     * source entity name and the downstream type. Pairs not listed, such as fca_transupbill with
     * ifm_transhandlebill, add no message.
     */
    private void addErrorMessage(ExtendedDataEntity dataEntity, String name, String key, Long id) {
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(id, key, "billno");
        String billNo = entity.getString("billno");
        if ("fca_transupbill".equals(name)) {
            switch (key) {
                case "cas_paybill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户银行账号付款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_0", "tmc-fca-business", new Object[0]), billNo));
                    break;
                case "cas_recbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号对应的收款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_1", "tmc-fca-business", new Object[0]), billNo));
                    break;
                case IFM_RECTRANSBILL:
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号关联的内部金融收款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_2", "tmc-fca-business", new Object[0]), billNo));
                    break;
                default:
                    break;
            }
        } else if ("fca_transdownbill".equals(name)) {
            switch (key) {
                case "cas_recbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户银行账号收款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_3", "tmc-fca-business", new Object[0]), billNo));
                    break;
                case "cas_paybill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号对应的付款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_4", "tmc-fca-business", new Object[0]), billNo));
                    break;
                case "ifm_transhandlebill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号关联的内部金融付款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_5", "tmc-fca-business", new Object[0]), billNo));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断是否不符合条件的 明细
     */
    private boolean isMismatch(DynamicObject entry) {
        // True for a discarded entry or for any pay status other than success. Only entries
        // returning false count toward allowing cancellation.
        String state = entry.getString("state");
        String payStatus = entry.getString("paystatus");
        return FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) ||
                !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }

    /**
     * 是银企互联支付
     */
    private boolean isBeiPayChanel(DynamicObjectCollection entries) {
        // An empty collection is treated as not bank-enterprise, so it falls through to the
        // mismatch count, which rejects it.
        if (entries.isEmpty()) {
            return false;
        }
        DynamicObject entry = entries.get(0);
        String payChanel = entry.getString("paychanel");
        return FcaTransPayChanEnum.BEI.getValue().equals(payChanel);
    }

    /**
     * 检查实体字段
     */
    public void checkIsPush(ExtendedDataEntity dataEntity) {
        String entityName = dataEntity.getDataEntity().getDataEntityType().getName();
        // Reloads only the entry fields needed here, keyed by the bill's primary key, rather than
        // relying on the selector fields.
        DynamicObject info = BusinessDataServiceHelper.loadSingle(dataEntity.getBillPkId(), entityName, "entrys.subacct_company,entrys.iscashbill,entrys.isinneracccashbill,entrys.isifmbill,entrys.paystatus");
        DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
        for (DynamicObject entry : entries) {
            // 未支付成功的明细跳过
            if (this.isNotPaid(entry)) {
                continue;
            }

            // Reset for each entry. It lets one entry raise up to three messages before the loop
            // stops at that entry.
            boolean flag = false;
            if (!entry.getBoolean("iscashbill")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("子账户银行账号付款回单未生成，不允许进行取消付款操作。", "TransBillPayPushCasValidator_13", "tmc-fca-business", new Object[0]));
                flag = true;
            }

            // 启用子账户内部账号
            DynamicObject subOrg = entry.getDynamicObject("subacct_company");
            // The inner-account checks apply only when the parameter is on for the entry's
            // sub-account company and TransBillHelper classifies the bill as an inner-account
            // transfer.
            if (SystemParameterHelper.isShowInternalAccount(subOrg.getLong("id"))) {
                // 银行账号 到 内部账号
                if (TransBillHelper.isInnerAcctTrans(dataEntity.getDataEntity())) {
                    // 是否生成内部账号付款回单
                    if (!entry.getBoolean("isinneracccashbill")) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("子账户内部账号付款回单未生成，不允许进行取消付款操作。", "TransBillPayPushCasValidator_14", "tmc-fca-business", new Object[0]));
                        flag = true;
                    }

                    // 是否生成内部金融交易处理单
                    if (!entry.getBoolean("isifmbill")) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("内部金融回单未生成，不允许进行取消付款操作。", "TransBillPayPushCasValidator_15", "tmc-fca-business", new Object[0]));
                        flag = true;
                    }
                }
            }

            // 有一笔明细存在不满足，就停止检查
            if (flag) {
                break;
            }
        }
    }

    /**
     * 明细未支付成功
     */
    private boolean isNotPaid(DynamicObject entry) {
        // Any pay status other than the success value, null included, counts as not paid.
        String payStatus = entry.getString("paystatus");
        return !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }
}
