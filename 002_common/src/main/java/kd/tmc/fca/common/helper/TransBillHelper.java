/*
 * Maps transfer bills to and from their bank-enterprise counterparts by entity name, checks
 * whether a bill is routed to an inner account, and looks up inner accounts linked to bank
 * accounts. getInnerAccount first narrows the given bank account ids to those found in
 * account-group entries (filterAccountIds), then loads the inner accounts related to them and
 * groups them by organization. getBankAcctByInnerAcct works the other way, from inner accounts to
 * the bank account records that reference them. All methods are static, share no state and query
 * the data services on each call.
 */
package kd.tmc.fca.common.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang.StringUtils;

public class TransBillHelper {

    /**
     * Any entity name other than "fca_transupbill" maps to the down counterpart, so an unknown
     * bill type yields "bei_banktransdownbill" rather than an error.
     */
    public static String getBankTransBillEntity(DynamicObject transBill){
        String transBillName = transBill.getDataEntityType().getName();
        return StringUtils.equals("fca_transupbill",transBillName)
                ? "bei_banktransupbill" : "bei_banktransdownbill";
    }
    /**
     * Mirror of the method above: only "bei_banktransupbill" maps to the up bill, and every other
     * name yields "fca_transdownbill".
     */
    public static String getTransBillEntity(DynamicObject bankTransBill){
        String bankTransBillName = bankTransBill.getDataEntityType().getName();
        return "bei_banktransupbill".equals(bankTransBillName)
                ? "fca_transupbill" : "fca_transdownbill";
    }

    /**
     * 判断单据是否内部账户划拨且为发送内部账户
     */
    public static boolean isInnerAcctTrans(DynamicObject tranBill){
        // 页面Ispushifm=true 且内部账户存在
        if (!tranBill.getBoolean("ispushifm")) {
            return false;
        }
        // Only the first entry's inner account is checked, so the bill needs at least one entry.
        DynamicObjectCollection entrys = (DynamicObjectCollection) tranBill.get("entrys");
        if(EmptyUtil.isNoEmpty(entrys.get(0).get("inneracctbank"))){
            return true;
        }
        return false;
    }
    /**
     * 获取内部账户中的关联账户信息
     * @param bankAccountIds
     * @return
     */
    public static Map<Object, Map<Object, DynamicObject>> getInnerAccount(Set<Object> bankAccountIds){
        // Result shape: organization pk, then related bank account pk, then the inner account; it
        // is empty when no id survives filtering.
        Map<Object,Map<Object, DynamicObject>> orgInnerAccountMap = new HashMap<>(16);
        // Keeps only ids that appear in an account group, so accounts outside any group are never
        // looked up.
        bankAccountIds = filterAccountIds(bankAccountIds);
        if (!bankAccountIds.isEmpty()){
            // 查询关联了这些银行账户的内部账户
            DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct",
                    "relationacc, org, currency", new QFilter("relationacc.fbasedataid.id","in", bankAccountIds).toArray());
            for(DynamicObject innerAccount : innerAccounts){
                DynamicObjectCollection relationAccounts = innerAccount.getDynamicObjectCollection("relationacc");
                // The organization bucket is created first so computeIfPresent below always finds
                // it; an inner account with no relation rows still leaves an empty bucket.
                orgInnerAccountMap.computeIfAbsent(innerAccount.getDynamicObject("org").getPkValue(), k-> new HashMap<>(16));
                for(DynamicObject relationAcct : relationAccounts){
                    orgInnerAccountMap.computeIfPresent(innerAccount.getDynamicObject("org").getPkValue(),(k,v)->{
                        // If two inner accounts of one organization relate the same bank account,
                        // the one loaded later overwrites the earlier.
                        v.put(relationAcct.getDynamicObject("fbasedataid").getPkValue(),innerAccount);
                        return v;
                    });
                }
            }
        }
        return orgInnerAccountMap;
    }

    /**
     * 获取内部银行账户
     * @param innerAccounts
     * @return
     */
    public static Map<Object, DynamicObject> getBankAcctByInnerAcct(Set<DynamicObject> innerAccounts){
        if (EmptyUtil.isEmpty(innerAccounts)) {
            return new HashMap<>(0);
        }
        Set<Object> innerAccountIds = innerAccounts.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        HashMap<Object,DynamicObject> innerAcctMap = new HashMap<>(16);
        //查询内部账户关联银行户信息
        QFilter acctFlt = new QFilter("inneracct.id", "in", innerAccountIds);
        // Queries only ids first, then loads full records through the cache, which returns a map
        // keyed by pk.
        DynamicObjectCollection acc = QueryServiceHelper.query("bd_accountbanks", "id", new QFilter[]{acctFlt});
        if(!acc.isEmpty()){
            Object[] pks = acc.stream().map(d -> d.get("id")).toArray();
            Map<Object, DynamicObject> accountBankMap = BusinessDataServiceHelper.loadFromCache(pks, "bd_accountbanks");
            for(Map.Entry<Object, DynamicObject> entry : accountBankMap.entrySet()){
                // Keyed by inner account pk, so if several bank account records point at one inner
                // account only the last one iterated remains.
                innerAcctMap.put(entry.getValue().getDynamicObject("inneracct").getPkValue(), entry.getValue());
            }
        }
        return innerAcctMap;
    }


    /**
     * 过滤母子账户组交集,返回属于母子账户组的账户
     * @param bankAccountIds
     * @return
     */
    private static Set<Object> filterAccountIds(Set<Object> bankAccountIds) {
        // Null or empty input returns a new empty set, so callers can test isEmpty without a null
        // check.
        if (bankAccountIds == null || bankAccountIds.isEmpty()) {
            return new HashSet<>();
        }
        QFilter matherAccFilter = new QFilter("entrys.bankacct", "in", bankAccountIds);
        DynamicObjectCollection accountGroups =
                QueryServiceHelper.query("fca_acctgroup", "entrys.bankacct", matherAccFilter.toArray());

        // Duplicate account ids from several group rows collapse in the set before the
        // intersection.
        Set<Object> accountIds = accountGroups.stream().map(a -> a.get("entrys.bankacct")).collect(Collectors.toSet());
        // 母子账户组账户和传入账户的交集
        Set<Object> intersectionAccountIds = new HashSet<>(bankAccountIds);
        intersectionAccountIds.retainAll(accountIds);
        return intersectionAccountIds;
    }


}
