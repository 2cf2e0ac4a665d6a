// Stand-in for the host platform's ConvertRuleElement: a conversion rule (convertrules/<id>.json) as the rule lists show it.
package kd.bos.entity.botp;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import standin.ConvertRunner;

public class ConvertRuleElement {

    private final String id;
    private final JSONObject rule;

    public ConvertRuleElement(String id) {
        this.id = id;
        this.rule = ConvertRunner.rule(id);
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return new LocaleString(rule.getString("name") == null ? id : rule.getString("name"));
    }

    /** A rule is enabled unless it says "enabled": false. */
    public boolean isEnabled() {
        return !Boolean.FALSE.equals(rule.getBoolean("enabled"));
    }
}
