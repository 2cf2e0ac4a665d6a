/*
 * Fills the inner-account column of each parent-child account group entry row with the inner
 * account that the group's company holds for that row's bank account, and builds a filter for
 * non-virtual bank accounts. Both fill methods collect the rows' bank account ids and load the
 * inner accounts in one call to TransBillHelper.getInnerAccount, keyed first by org and then by
 * bank account. Each row is cleared before a match is set. One fill method works on a
 * DynamicObject, the other on a form IDataModel.
 */
package kd.tmc.fca.common.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

public class AcctGroupRelInnerAcctHelper {
    /**
     * Number of the bank category whose accounts virtualAcctQfNew also excludes when that category
     * exists.
     */
    private static final String EXCLUDED_BANK_CATE_NUMBER = "BC-9999";

    public static void fillInnerAccounts(DynamicObject acctGroup) {
        if (acctGroup == null) {
            return;
        }
        DynamicObjectCollection rows = acctGroup.getDynamicObjectCollection("entrys");
        DynamicObject company = acctGroup.getDynamicObject("company");
        DynamicObject currency = acctGroup.getDynamicObject("currency");
        // Without both company and currency nothing is written, so existing inner-account values
        // on the rows stay as they are.
        if (company != null && currency != null) {

            Set<Object> bankAccountIds = rows.stream().filter(r -> r.getDynamicObject("bankacct") != null).map(r -> r.getDynamicObject("bankacct").getPkValue()).collect(Collectors.toSet());
            Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);

            for(DynamicObject row : rows){
                // Cleared first, so a row whose bank account, company or currency has no match
                // ends up with no inner account.
                row.set("inneracct", null);
                if(row.getDynamicObject("bankacct") != null && orgInnerAccountMap.containsKey(company.getPkValue())){
                    DynamicObject innerAccount= orgInnerAccountMap.get(company.getPkValue()).get(row.getDynamicObject("bankacct").getPkValue());
                    if(innerAccount != null){
                        // The inner account is kept only if its currency multi-select holds the
                        // group currency: with currencies 1 and 2 and a group currency of 2 it
                        // stays, with a group currency of 3 it becomes null.
                        DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                        List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                        if (!currencyIdList.contains(currency.getPkValue())) {
                            innerAccount = null;
                        }
                    }
                    row.set("inneracct", innerAccount);
                }
            }
        }
    }

    /**
     * Same matching as the DynamicObject version, but each result is written through
     * TmcViewInputHelper.setValWithoutDataChanged at row index i; model is not null-checked, so it
     * must be non-null.
     */
    public static void fillInnerAccounts(IDataModel model) {

        DynamicObjectCollection rows = model.getEntryEntity("entrys");
        DynamicObject company =(DynamicObject) model.getValue("company");
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        if (company != null && currency != null) {
            Set<Object> bankAccountIds = rows.stream().filter(r -> r.getDynamicObject("bankacct") != null).map(r -> r.getDynamicObject("bankacct").getPkValue()).collect(Collectors.toSet());
            Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);

            for(int i = 0; i < rows.size(); ++i) {
                DynamicObject row = rows.get(i);
                DynamicObject bankAcct = row.getDynamicObject("bankacct");
                row.set("inneracct", null);
                // Both the row object and the model field are cleared before any match is set.
                TmcViewInputHelper.setValWithoutDataChanged(model, "inneracct", null, i);
                if(bankAcct != null && orgInnerAccountMap.containsKey(company.getPkValue())){
                    DynamicObject innerAccount= orgInnerAccountMap.get(company.getPkValue()).get(row.getDynamicObject("bankacct").getPkValue());
                    if(innerAccount != null){
                        DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                        List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                        if (!currencyIdList.contains(currency.getPkValue())) {
                            innerAccount = null;
                        }
                    }
                    TmcViewInputHelper.setValWithoutDataChanged(model, "inneracct", innerAccount, i);
                }
            }
        }
    }

    /**
     * 非虚拟账户过滤条件，存在编码为BC-9999的银行类别时同时排除该类别的账户
     */
    public static QFilter virtualAcctQfNew() {
    	// Looks up the BC-9999 category in bd_bankcgsetting on every call; if it is absent, only
    	// the isvirtual = "0" condition is applied.
    	DynamicObject bdType = QueryServiceHelper.queryOne("bd_bankcgsetting", "id",new QFilter[]{new QFilter("number", "=", EXCLUDED_BANK_CATE_NUMBER)});
        if(bdType!=null){//说明有该基础数据
        	return new QFilter("bank.bank_cate.id", "!=", bdType.getLong("id")).and(new QFilter("isvirtual","=","0"));
        }
        return new QFilter("isvirtual","=","0");
    }
}
