// Stand-in for the host platform's ConvertRuleElement: a conversion rule as listed (id, name, enabled).
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;

public class ConvertRuleElement {

    private final String id;
    private final LocaleString name;
    private final boolean enabled;

    public ConvertRuleElement(String id, LocaleString name, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
