// Replacement for the base library's ExpressionType: what an expression built on a field tree is for.
package kd.tmc.fbp.common.util;

public enum ExpressionType {
    Condition
}
