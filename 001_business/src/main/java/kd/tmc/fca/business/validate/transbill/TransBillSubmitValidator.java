/*
 * Checks transfer bills on submit and attaches error messages per bill. validate first gathers
 * batch-wide data: the inherited entry-rule results, the set of initialized organizations among
 * the bills' organizations, and a per-organization flag that says whether initialization must be
 * checked. Each bill then passes status, account group, account status, entry-rule and
 * initialization checks. Its entries are then checked one by one, and entries paid through the
 * "bei" channel trigger bank location checks for both the entry and the bill head. The last two
 * helpers add rules only for down-transfer or up-transfer bills created from specific source
 * types.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.CountryHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TransBillSubmitValidator extends AbsTransBillValidator {

	@Override
    public List<String> getSelector() {
        // The list returned by super is extended in place with TransBillPushHelper's selectors and
        // returned.
        List<String> selector = super.getSelector();
        selector.addAll(TransBillPushHelper.buildSelectors());
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = validateEntryRule(dataEntity);
        //对组织参数是否初始化的校验
        Set<Long> orgIds = getAllOrgIds(dataEntity);
        // An organization absent from initOrgIds counts as not initialized, and an empty set means
        // none are.
        Set<Long> initOrgIds = getAllOrgIsInnit(orgIds);
        // Maps an organization id to whether the initialization check applies; a false value lets
        // an uninitialized organization pass.
        Map<Long, Boolean> checkInitByOrg = loadBatchAppParameterByOrg(orgIds);

        for(ExtendedDataEntity extendedDataEntity : dataEntity){
            DynamicObject data = extendedDataEntity.getDataEntity();
            Object billStatus = data.get("billstatus");
            // A bill not in saved status gets this one message and skips every other check.
            if(!BillStatusEnum.SAVE.getValue().equals(billStatus)){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("只有暂存状态单据才能提交。", "TransBillSubmitValidator_0", "tmc-fca-business", new Object[0]));
                continue;
            }
            DynamicObject accountGroup = data.getDynamicObject("acctgrpid");
            //只需要校验是否启用即可
            if(!accountGroup.getBoolean("enable")){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("母子组已经禁用。", "TransBillSubmitValidator_3", "tmc-fca-business", new Object[0]));
            }

            DynamicObject company = data.getDynamicObject("company");
            Long companyId = (Long)company.getPkValue();
            DynamicObject accountBank = data.getDynamicObject("accountbank");
            // A disabled group or a closed or frozen parent account adds a message but does not
            // stop the bill's later checks.
            validateAccountStatus(extendedDataEntity,accountBank,null);
            boolean isValid = validateEntryRule.get(extendedDataEntity).getLeft();

            // A failed entry rule ends this bill's checks, so the initialization and entry checks
            // below run only for bills that pass it.
            if(!isValid){
                Pair<Boolean, String> pair = validateEntryRule.get(extendedDataEntity);
                if(!pair.getLeft()){
                    addErrorMessage(extendedDataEntity,pair.getRight());
                    continue;
                }
            }

            // Example: company 10 with its check flag true and initOrgIds {20} fails here; with
            // the flag false it passes whatever initOrgIds holds.
            if(checkInitByOrg.get(companyId) && (CollectionUtils.isEmpty(initOrgIds) || !initOrgIds.contains(companyId))){
                addErrorMessage(extendedDataEntity,
                        String.format(ResManager.loadKDString("请先完成【%1$s】的申请公司【%2$s】初始化。", "TransBillSubmitValidator_1", "tmc-fca-business", new Object[0]),
                                accountBank.get("number"), company.get("name")));
                continue;
            }
            // Set when any fully checked entry uses the bei channel; it decides whether the bill
            // head's bank location is validated after the loop.
            boolean existBei = Boolean.FALSE;
            DynamicObjectCollection dynamicObjectCol = data.getDynamicObjectCollection("entrys");
            for(DynamicObject dynamicObject : dynamicObjectCol){
                DynamicObject subAcct = dynamicObject.getDynamicObject("subacct");
                validateAccountStatus(extendedDataEntity,null,subAcct);

                DynamicObject subAcctCompany = dynamicObject.getDynamicObject("subacct_company");
                // Entries without a sub-account company skip the initialization, channel and
                // remark checks, so they never set existBei.
                if(EmptyUtil.isEmpty(subAcctCompany)){continue;}
                Long subAcctCompanyId = (Long)subAcctCompany.getPkValue();
                if(checkInitByOrg.get(subAcctCompanyId) && (CollectionUtils.isEmpty(initOrgIds) || !initOrgIds.contains(subAcctCompanyId))){
                    addErrorMessage(extendedDataEntity,
                            String.format(ResManager.loadKDString("请先完成【%1$s】的申请公司【%2$s】初始化。", "TransBillSubmitValidator_1", "tmc-fca-business", new Object[0]),
                                    subAcct.get("number"), subAcctCompany.get("name")));
                    // Only moves on to the next entry; the bill's other entries are still checked.
                    continue;
                }

                String payChanel = dynamicObject.getString("paychanel");
                // The comparison ignores case, so "BEI" and "bei" both count.
                if("bei".equalsIgnoreCase(payChanel)){
                    existBei = Boolean.TRUE;
                    //入账账号信息校验
                    DynamicObject entryCountry = dynamicObject.getDynamicObject("entrycountry");//交易明细国家地区
                    String entryProvinceTxt = dynamicObject.getString("entryprovince");//省份
                    String entryCityTxt = dynamicObject.getString("entrycity");//城市
                    String entryAcctNumber = subAcct.getString("bankaccountnumber");
                    // Messages for the entry side name the sub account's bankaccountnumber.
                    checkRecBankInfo(extendedDataEntity, entryAcctNumber, entryCountry, entryProvinceTxt, entryCityTxt);

                    DynamicObject payflag = data.getDynamicObject("payflag");
                    // For payment flag type "0", each bei entry must carry a non-empty usage value
                    // as its transfer remark.
                    if(payflag != null && "0".equals(payflag.getString("type"))){
                        String usage = dynamicObject.getString("usage");
                        if(usage == null || "".equals(usage)){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("支付渠道为银企互联的主动付款，转账附言不能为空", "TransBillSubmitValidator_2", "tmc-fca-business", new Object[0]));
                        }
                    }
                }
            }
            //出账账号信息校验
            if(existBei){
                DynamicObject headCountry = data.getDynamicObject("country");
                String provinceTxt = data.getString("province");
                String cityTxt = data.getString("city");
                // The head check runs once per bill however many bei entries it has, and it names
                // the account by its number field rather than bankaccountnumber.
                checkRecBankInfo(extendedDataEntity, accountBank.getString("number"), headCountry, provinceTxt, cityTxt);
            }

            // Both source-type checks run for every bill that reaches this point; each returns at
            // once unless the bill's entity type matches.
            validateDownIntelSourceType(data, extendedDataEntity);
            validateUpIntelSourceType(data, extendedDataEntity);
        }
    }

    /**
     * Applies only to fca_transdownbill bills whose sourcetype is paypassive; a null payment flag
     * passes, and any flag type other than "1" adds a message.
     */
    private void validateDownIntelSourceType(DynamicObject info, ExtendedDataEntity dataEntity) {
        String meteName = info.getDynamicObjectType().getName();
        if (!"fca_transdownbill".equals(meteName)) {
            return;
        }
        String sourceBillType = info.getString("sourcetype");
        if (!"paypassive".equals(sourceBillType)) {
            return;
        }
        DynamicObject paymentEntity = info.getDynamicObject("payflag");
        if (paymentEntity == null) {
            return;
        }
        String type = paymentEntity.getString("type");
        if (!"1".equals(type)) {
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("被动付款入账下推生成的下拨单，属已发生的下拨业务，付款标识类别必须置为被动，以免重复支付", "AbsTransBillValidator_27", "tmc-fca-business", new Object[0]));
        }
    }

    /**
     * Same rule as the down-bill check, for fca_transupbill bills with sourcetype recinitiative: a
     * set payment flag must have type "1".
     */
    private void validateUpIntelSourceType(DynamicObject info, ExtendedDataEntity dataEntity) {
        String meteName = info.getDynamicObjectType().getName();
        if (!"fca_transupbill".equals(meteName)) {
            return;
        }
        String sourceBillType = info.getString("sourcetype");
        if (!"recinitiative".equals(sourceBillType)) {
            return;
        }
        DynamicObject paymentEntity = info.getDynamicObject("payflag");
        if (paymentEntity == null) {
            return;
        }
        String type = paymentEntity.getString("type");
        if (!"1".equals(type)) {
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("收款入账中心下推生成的上划单，属已发生的上划业务，付款标识类别必须置为被动，以免重复支付", "AbsTransBillValidator_28", "tmc-fca-business", new Object[0]));
        }
    }

    /**
     * Either account may be null and is then skipped. A closed status fails for both accounts. A
     * frozen status fails the parent account only on down bills and the sub account only on up
     * bills, so a frozen sub account on a fca_transdownbill passes.
     */
    private void validateAccountStatus(ExtendedDataEntity data, DynamicObject pAccount, DynamicObject subAccount) {
        String entityName = data.getDataEntity().getDataEntityType().getName();

        if (pAccount != null) {
            String pAccountStatus = pAccount.getString("acctstatus");
            if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data, String.format(
                        ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23", "tmc-fca-business",
                                new Object[0]),
                        pAccount.getString("bankaccountnumber")));
            }
            if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.FREEZE.getValue())
                    && StringUtils.equals("fca_transdownbill", entityName)) {
                addErrorMessage(data,
                        String.format(ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24", "tmc-fca-business", new Object[0]),
                                pAccount.getString("bankaccountnumber")));
            }
        }

        if (subAccount != null) {
            String subAccountStatus = subAccount.getString("acctstatus");
            if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data, String.format(
                        ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25", "tmc-fca-business",
                                new Object[0]),
                        subAccount.getString("bankaccountnumber")));
            }
            if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.FREEZE.getValue())
                    && StringUtils.equals("fca_transupbill", entityName)) {
                addErrorMessage(data,
                        String.format(ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26", "tmc-fca-business", new Object[0]),
                                subAccount.getString("bankaccountnumber")));
            }
        }
    }

    /**
     * Adds a message when the country is missing, and another when CountryHelper reports mainland
     * China and either province or city is empty. It does not return after the missing-country
     * message.
     */
    private void checkRecBankInfo(ExtendedDataEntity data, String bankAcctNumber, DynamicObject country
            , String provinceTxt, String cityTxt){
        //国家地区校验
        if(country == null){
            addErrorMessage(data, String.format(
                    ResManager.loadKDString("操作失败，银行账户（%1$s）对应银行的国家地区信息不完善，请到【行名行号】维护之后重新选择。",
                            "TransBillSubmitValidatorErr_1", "tmc-fca-business", new Object[0]), bankAcctNumber));
        }

        boolean isChinaMainland = CountryHelper.isChina(country);
        //省份、城市校验
        if(isChinaMainland && (EmptyUtil.isEmpty(provinceTxt) || EmptyUtil.isEmpty(cityTxt))){
            addErrorMessage(data, String.format(
                    ResManager.loadKDString("操作失败，银行账户（%1$s）对应银行的省份（银企）、城市（银企）信息不完善，请到【行名行号】维护之后重新选择。",
                            "TransBillSubmitValidatorErr_0", "tmc-fca-business", new Object[0]), bankAcctNumber));
        }
    }

}
