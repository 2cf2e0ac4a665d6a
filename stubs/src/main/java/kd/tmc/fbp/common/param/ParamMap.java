// Replacement for the base library's ParamMap: named values handed between forms, put in a chain.
package kd.tmc.fbp.common.param;

import java.util.HashMap;

public class ParamMap extends HashMap<String, Object> {

    @Override
    public ParamMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
