/*
 * Carries one bill's match outcome: the bill id, the rule and rule entry that matched, and field
 * values to write back, kept in a map keyed by field name.
 */
package kd.tmc.fca.business.service.match.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 匹配结果,返填对应字段
 */
public class MatchResultBean implements Serializable {

    /**
     * Bill id, which the matching service fills from the bill's "id" for every bill, matched or
     * not.
     */
    private Object id;

    /**
     * 规则ID
     */
    private Object ruleId;

    /**
     * 分录规则ID
     */
    private Object entryRuleId;

    /**
     * 对应数据id,key是对应字段，val是要回填的值
     */
    private Map<String,Object> data = new HashMap<>(16);
    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getRuleId() {
        return ruleId;
    }

    public void setRuleId(Object ruleId) {
        this.ruleId = ruleId;
    }

    public Object getEntryRuleId() {
        return entryRuleId;
    }

    public void setEntryRuleId(Object entryRuleId) {
        this.entryRuleId = entryRuleId;
    }

    /**
     * Returns the live map, so callers add write-back values by putting into it directly.
     */
    public Map<String, Object> getData() {
        return data;
    }

    public MatchResultBean(Object id) {
        this.id = id;
    }

    public MatchResultBean() {
    }

    @Override
    public String toString() {
        return "MatchResultBean{" +
                "id=" + id +
                ", ruleId=" + ruleId +
                ", entryRuleId=" + entryRuleId +
                ", data=" + data +
                '}';
    }
}
