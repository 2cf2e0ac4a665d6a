/*
 * Carries a batch of bills together with the two rules a matcher may use, the organisation's rule
 * and the common rule. Either rule may be null, and the bean keeps only what its setters are
 * given.
 */
package kd.tmc.fca.business.service.match.bean;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 待匹配数据: bills and the rule they are matched with, an organisation's rule or the common
 * one.
 */
public class MatchBean implements Serializable {

    private List<DynamicObject> billList;

    private DynamicObject mainOrgRule;

    private DynamicObject commonRule;

    public List<DynamicObject> getBillList() {
        return billList;
    }

    public void setBillList(List<DynamicObject> billList) {
        this.billList = billList;
    }

    public DynamicObject getMainOrgRule() {
        return mainOrgRule;
    }

    public void setMainOrgRule(DynamicObject mainOrgRule) {
        this.mainOrgRule = mainOrgRule;
    }

    public DynamicObject getCommonRule() {
        return commonRule;
    }

    public void setCommonRule(DynamicObject commonRule) {
        this.commonRule = commonRule;
    }

    @Override
    public String toString() {
        // Prints the bill count and the rules' primary keys rather than whole objects, so logging
        // a bean stays short; a null list counts as 0 and a null rule prints null.
        return "MatchBean{bills=" + (billList == null ? 0 : billList.size()) + ", mainOrgRule="
                + (mainOrgRule == null ? null : mainOrgRule.getPkValue()) + ", commonRule="
                + (commonRule == null ? null : commonRule.getPkValue()) + '}';
    }
}
