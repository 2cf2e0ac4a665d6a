// Stand-in for the host platform's OperationStatus: whether a form opens a new, an editable or a read-only record.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
