// Replacement for the duplicate-check extension's OperateEnum: occupy a source bill, or return it.
package kd.bos.ext.tmc.duplicatecheck.enums;

public enum OperateEnum {
    OCCUPY, RETURN
}
