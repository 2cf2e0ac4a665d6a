// Replacement for the base library's FormulaGetHandle: evaluates a formula over a record's fields with commons-jexl3.
package kd.tmc.fbp.common.builder;

import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FormulaGetHandle<T> {

    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    private final ISingleTaskContext context;
    private final String formula;
    private final T defaultValue;

    public FormulaGetHandle(ISingleTaskContext context, String formula, T defaultValue) {
        this.context = context;
        this.formula = formula;
        this.defaultValue = defaultValue;
    }

    /**
     * The formula's value with each variable (a field path such as company.number) read from the
     * record through its property; the formula's "=", "<>", AND and OR are JEXL's "==", "!=", and,
     * or. A null result gives the default value; a formula that does not parse throws.
     */
    public Object GetVchFldValue(Map<String, DynamicProperty> fldProperties, DynamicObject row, Object extra) {
        MapContext vars = new MapContext();
        fldProperties.forEach((path, property) -> {
            // Query rows hold the property by its full select path, loaded records by the path itself.
            String name = property != null && row.containsProperty(property.getName()) ? property.getName() : path;
            try {
                vars.set(path, row.get(name));
            } catch (IllegalArgumentException notOnRecord) {
                vars.set(path, null);
            }
        });
        String script = formula.replaceAll("(?<![<>!=])=(?!=)", "==").replace("<>", "!=")
                .replaceAll("(?i)\\bAND\\b", "and").replaceAll("(?i)\\bOR\\b", "or");
        Object value = JEXL.createExpression(script).evaluate(vars);
        return value == null ? defaultValue : value;
    }
}
