/*
 * Checks fund-transfer application bills (upward or downward, told apart by entity name) before
 * audit, adding an error to a bill instead of throwing. For each entry, validate first checks the
 * parent and sub account status through validateAccountStatus. It then finds the bank account
 * whose balance must cover the entry's transfer amount. Finally it compares that amount with the
 * first value of the amount array returned by AmtCalcHelper. An entry can add several messages,
 * and every entry of every bill is checked even after an error.
 */
package kd.tmc.fca.business.validate.applytransbill;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.resource.FcaBizResource;
import kd.tmc.fca.common.util.AmtUtil;

public class ApplyTransBillAuditValidator  extends AbstractTmcBizOppValidator {

    /**
     * Extends the parent's field list so that the amounts, currency and account references read in
     * validate are loaded on the entities.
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
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Shared across entries and reset only when an account is resolved, so the message always
        // matches the branch that set subAcct.
        String msg="";
        FcaBizResource fcaBizResource=new FcaBizResource();
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject applyTransBill=data.getDataEntity();
            DynamicObjectCollection entrys = applyTransBill.getDynamicObjectCollection("entrys");
            DynamicObject currency = applyTransBill.getDynamicObject("currency");
            // The currency is dereferenced without a null check, so a bill must carry a currency
            // by the time it is audited; its sign and precision only format amounts in the
            // message.
            String currencySign = currency.getString("sign");
            int amtprecision = currency.getInt("amtprecision");
            String entityName = applyTransBill.getDataEntityType().getName();
            for (DynamicObject entry : entrys) {
                DynamicObject pAccount = entry.getDynamicObject("pbankacct");
                DynamicObject subAccount = entry.getDynamicObject("subacct");
                // 校验母账户/子账户状态
                validateAccountStatus(data, pAccount, subAccount);
                BigDecimal transAmt = entry.getBigDecimal("transamt");
                // 申请金额默认取划拨金额
                DynamicObject subAcct = null;
                // Upward bills check the entry's sub account directly; downward bills resolve the
                // bank account behind the inner account, and only when an inner account is filled
                // in.
                if("fca_applytransupbill".equals(entityName)){
                    subAcct = entry.getDynamicObject("subacct");
                    msg = fcaBizResource.getTipSubacctAmtunenough();
                }else if("fca_applytransdownbill".equals(entityName)
                         &&!EmptyUtil.isEmpty(entry.getDynamicObject("inneracct"))){
                    subAcct = TmcAccountHelper.getBankAcctByInnerAcct(entry.getDynamicObject("inneracct"));
                    msg = fcaBizResource.getTipInneracctAmtunenough();
                }
                // Stays null for a downward entry without an inner account or for any other entity
                // type, so the balance check is skipped for them.
                if(null!=subAcct) {
                    // 申请金额要小于 子账户下的可用金额
                    BigDecimal applyAmt = transAmt;
                    BigDecimal[] amtArr = new BigDecimal[]{};
                    if("fca_applytransupbill".equals(entityName)){
                        // A bill with no company passes 0 as the company id to the upward amount
                        // lookup.
                        long companyId = 0;
                        if(applyTransBill.getDynamicObject("company")!=null){
                            companyId = applyTransBill.getDynamicObject("company").getLong("id");
                        }
                        amtArr = AmtCalcHelper.getAM2Bank(subAcct,currency.getPkValue(),false,companyId);
                    }else if("fca_applytransdownbill".equals(entityName)){
                        amtArr = AmtCalcHelper.getAM2(subAcct, currency.getPkValue(),false);
                    }
                    // Index 0 is the amount compared; indices 0 to 4 are all formatted into the
                    // message, so the helper's array must have at least five elements.
                    BigDecimal availableAmt = amtArr[0];
                    // Fails only when the available amount is strictly lower: 100 available and
                    // 150 requested gives -50 and an error, while 150 against 150 passes.
                    if (availableAmt.subtract(applyAmt).compareTo(Constants.ZERO) < 0) {
                        addErrorMessage(data, String.format(msg,subAcct.get("bankaccountnumber"), AmtUtil.getFormatAmt(amtArr[0],currencySign,amtprecision), AmtUtil.getFormatAmt(amtArr[1],currencySign,amtprecision), AmtUtil.getFormatAmt(amtArr[2],currencySign,amtprecision), AmtUtil.getFormatAmt(amtArr[3],currencySign,amtprecision), AmtUtil.getFormatAmt(amtArr[4],currencySign,amtprecision)));
                    }
                }
            }
        }
    }

    /**
     * A closed account is rejected on both bill types, but a frozen parent account only blocks
     * downward bills and a frozen sub account only blocks upward bills; each failing rule adds its
     * own message.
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
