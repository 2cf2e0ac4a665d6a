/*
 * Groups detail bills by company and pairs each group with the org rule that covers it, sending
 * companies with no org rule to the common rule. It is built either from loaded bills or from ids;
 * with ids, the bills are queried using every field path from the base field map.
 */
package kd.tmc.fca.business.service.match.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fca.business.service.match.bean.MatchBean;

/**
 * @desc: 明细单匹配数据
 */
public class DetailMatchDataTransfer extends AbstractMatchDataTransfer {

    public DetailMatchDataTransfer(List<DynamicObject> bills) {
        super("fca_applytransdownbill", null, bills);
    }

    public DetailMatchDataTransfer(Object[] billIds) {
        super("fca_applytransdownbill", null, null);
        // Selects every field path from all entities, joined with commas.
        String selectString = StringUtils.join(getSelectPropList().toArray(new Object[0]), ",");
        DynamicObjectCollection detailList = QueryServiceHelper.query(getNumber(), selectString, new QFilter[]{new QFilter("id", QCP.in, billIds)});
        setBillList(detailList);
    }

    @Override
    public List<MatchBean> buildMatchBean() {
        List<MatchBean> matchBeanList = new ArrayList<>(10);
        List<DynamicObject> bills = getBillList();
        // An empty bill list gives no groups.
        if (bills.isEmpty()) {
            return matchBeanList;
        }
        DynamicObject commonRule = getCommonRule();
        // 按公司分组
        Map<Object, List<DynamicObject>> billMap = bills.stream().collect(Collectors.groupingBy(b -> b.get("company.id")));
        DynamicObject[] matchingRules = getMatchingRule(billMap.keySet(),false);
        List<Object> haveRuleCompanyId = new ArrayList<>(10);
        for (DynamicObject matchingRule : matchingRules) {
            // Collects the bills of every company listed in this rule's org rows, so a company
            // named in two rules lands in both groups.
            List<DynamicObject> billList = new ArrayList<>(10);
            DynamicObjectCollection orgList =  matchingRule.getDynamicObjectCollection("org_entry");
            for (DynamicObject org : orgList) {
                if (billMap.containsKey(org.getDynamicObject("u_org").getPkValue())) {
                    haveRuleCompanyId.add(org.getDynamicObject("u_org").getPkValue());
                    billList.addAll(billMap.get(org.getDynamicObject("u_org").getPkValue()));
                }
            }
            MatchBean matchBean = new MatchBean();
            matchBean.setBillList(billList);
            matchBean.setMainOrgRule(matchingRule);
            matchBeanList.add(matchBean);
        }
        // 无组织规则的公司走通用规则
        for(Map.Entry<Object, List<DynamicObject>> entry : billMap.entrySet()) {
            // Companies never placed under an org rule get the common rule, which is null when
            // none exists; then only the account-group lookup can fill them. Example: companies A
            // and B with a rule listing only A give one org group for A and one common group for
            // B.
            if (!haveRuleCompanyId.contains(entry.getKey())) {
                MatchBean matchBean = new MatchBean();
                matchBean.setCommonRule(commonRule);
                matchBean.setBillList(entry.getValue());
                matchBeanList.add(matchBean);
            }
        }
        return matchBeanList;
    }

    private List<String> getSelectPropList() {
        List<String> selectPropList = new ArrayList<>(32);
        Map<String, List<String>> selectPropMap = getSelectPropMap();
        for (Map.Entry<String, List<String>> entry : selectPropMap.entrySet()) {
            selectPropList.addAll(entry.getValue());
        }
        return selectPropList;
    }
}
