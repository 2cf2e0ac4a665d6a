/*
 * Checks fund-transfer application bills on submit, adding errors to the failing bill rather than
 * throwing. Inner accounts for every sub account across the whole batch are first fetched in one
 * lookup. Each bill is then checked in a fixed order: status, parent fund organization and
 * currency. A failure at any of these steps skips the checks that follow. Bills that pass get an
 * amount check, per-entry account status checks and a rule that every entry or none must map to an
 * inner account in the bill's currency.
 */
package kd.tmc.fca.business.validate.applytransbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.resource.FcaBizResource;

public class ApplyTransBillSubmitValidator  extends AbstractTmcBizOppValidator {

    /**
     * Adds the fields read by validate, including bill status, parent organization and total
     * amount, to the parent's selector list.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("applyamt");
        selector.add("currency");
        selector.add("transamt");
        selector.add("subacct");
        selector.add("pbankacct");
        selector.add("inneracct");
        selector.add("amount");
        selector.add("parentorg");
        selector.add("billstatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        FcaBizResource fcaBizResource=new FcaBizResource();
        // 批量查内部账户
        List<DynamicObject> list = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .map(d -> d.getDynamicObjectCollection("entrys"))
                .flatMap(e -> e.stream().filter(d -> d.getDynamicObject("subacct") != null))
                .collect(Collectors.toList());
        // Keyed by organization id, then by sub account id, giving the inner account; it stays
        // null when no entry in the batch has a sub account, and the loop below tests for that.
        Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = null;
        if (!list.isEmpty()) {
            Set<Object> bankAccountIds = list.stream()
                    .map(r -> r.getDynamicObject("subacct").getPkValue())
                    .collect(Collectors.toSet());
            // One lookup for the distinct sub account ids of the whole batch, instead of one query
            // per entry.
            orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
        }

        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject applyTransBill=data.getDataEntity();
            String billStatus = applyTransBill.getString("billstatus");
            // Only bills still in the saved state may be submitted; any other status adds a single
            // error and skips the rest of that bill's checks.
            if (!billStatus.equals(BillStatusEnum.SAVE.getValue())){
                addErrorMessage(data, fcaBizResource.getErrorSubstatus());
           }else{
                DynamicObject parentOrg = applyTransBill.getDynamicObject("parentorg");
                // Without a parent organization the inner account map cannot be searched, so the
                // remaining checks are skipped.
                if (parentOrg == null) {
                    addErrorMessage(data, ResManager.loadKDString("母账户资金组织不能为空。", "ApplyTransBillSubmitValidator_0",
                            "tmc-fca-business"));
                } else {
                    DynamicObject currency = applyTransBill.getDynamicObject("currency");
                    if (currency == null) {
                        addErrorMessage(data, ResManager.loadKDString("币种不能为空。", "ApplyTransBillSubmitValidator_1",
                                "tmc-fca-business"));
                    } else {
                        DynamicObjectCollection applyTransBillDetl = applyTransBill.getDynamicObjectCollection("entrys");
                        // 申请单总金额
                        BigDecimal applySumAmt = applyTransBill.getBigDecimal("amount");
                        // Zero or a negative total is rejected, but the entry checks below still
                        // run and may add more errors.
                        if (applySumAmt.compareTo(Constants.ZERO) <= 0) {
                            addErrorMessage(data,fcaBizResource.getTipApplysumamtNull());
                        }
                        //划拨单内银行账户必须全部与内部账户有关或者全部无关
                        int innerAccountCount = 0;
                        for (DynamicObject detail : applyTransBillDetl) {
                            // 提现的子账户存在于内部账户中
                            if (orgInnerAccountMap != null && orgInnerAccountMap.containsKey(parentOrg.getPkValue())
                                    && detail.getDynamicObject("subacct") != null) {
                                // An entry counts as inner-account related only if its sub account
                                // maps to an inner account under this bill's parent organization,
                                // and that account's currency list includes the bill currency.
                                DynamicObject innerAccount = orgInnerAccountMap.get(parentOrg.getPkValue())
                                        .get(detail.getDynamicObject("subacct").getPkValue());
                                if (innerAccount != null) {
                                    DynamicObjectCollection currencies = innerAccount
                                            .getDynamicObjectCollection("currency");
                                    // 内部账户币种是否包含单据币种
                                    List<Object> currencyIdList = currencies.stream()
                                            .map(c -> c.get("fbasedataid_id"))
                                            .collect(Collectors.toList());
                                    // Currency rows are compared by their base-data id, so an
                                    // inner account for the same bank account in another currency
                                    // does not count.
                                    if (currencyIdList.contains(currency.getPkValue())) {
                                        innerAccountCount++;
                                    }
                                }
                            }
                            // Account status is checked for every entry, whether or not it maps to
                            // an inner account.
                            DynamicObject pAccount = detail.getDynamicObject("pbankacct");
                            DynamicObject subAccount = detail.getDynamicObject("subacct");
                            // 校验母账户/子账户状态
                            validateAccountStatus(data, pAccount, subAccount);
                        }
                        // With three entries, a count of 0 or 3 passes while 1 or 2 adds the
                        // error, since the bill would mix inner-account and plain bank-account
                        // entries.
                        if (innerAccountCount != 0 && innerAccountCount != applyTransBillDetl.size()) {
                            addErrorMessage(data,ResManager.loadKDString("划拨单内银行账户必须全部与内部账户有关或者全部无关。", "AbsTransBillValidator_18", "tmc-fca-business"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Same status rules as on audit: closed accounts fail on both bill types, a frozen parent
     * account fails only downward bills and a frozen sub account only upward bills.
     */
    public void validateAccountStatus(ExtendedDataEntity data, DynamicObject pAccount, DynamicObject subAccount){
        String entityName = data.getDataEntity().getDataEntityType().getName();
        if(pAccount != null) {
            String pAccountStatus = pAccount.getString("acctstatus");
            if(StringUtils.equals(pAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23", "tmc-fca-business"), pAccount.getString("bankaccountnumber")));
            }
            if(StringUtils.equals(pAccountStatus, BankAcctStatusEnum.FREEZE.getValue())
                    &&StringUtils.equals("fca_applytransdownbill", entityName)) {
                addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24", "tmc-fca-business"), pAccount.getString("bankaccountnumber")));
            }
        }
        if(subAccount != null) {
            String subAccountStatus = subAccount.getString("acctstatus");
            if(StringUtils.equals(subAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25", "tmc-fca-business"), subAccount.getString("bankaccountnumber")));
            }
            if(StringUtils.equals(subAccountStatus, BankAcctStatusEnum.FREEZE.getValue())
                    &&StringUtils.equals("fca_applytransupbill", entityName)) {
                addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26", "tmc-fca-business"), subAccount.getString("bankaccountnumber")));
            }
        }
    }
}
