// Replacement for the duplicate-check extension's DuplicateSetInfo: one setting, naming a target bill type's fields.
package kd.bos.ext.tmc.duplicatecheck.pojo;

public class DuplicateSetInfo {

    private final String tType;
    private final String tPusedField;
    private final String tsEntryidField;
    private final String tsIdField;
    private final String tsTypeField;

    /**
     * For target bills of type tType: the source's flag field marking it used (tPusedField), and
     * the target's fields holding the source's type, id and, for row-level links, row id (a path
     * "entry.field" on the target).
     */
    public DuplicateSetInfo(String tType, String tPusedField, String tsEntryidField, String tsIdField, String tsTypeField) {
        this.tType = tType;
        this.tPusedField = tPusedField;
        this.tsEntryidField = tsEntryidField;
        this.tsIdField = tsIdField;
        this.tsTypeField = tsTypeField;
    }

    public String gettType() {
        return tType;
    }

    public String gettPusedField() {
        return tPusedField;
    }

    public String gettsEntryidField() {
        return tsEntryidField;
    }

    public String gettsIdField() {
        return tsIdField;
    }

    public String gettsTypeField() {
        return tsTypeField;
    }
}
