// Replacement for the base library's EBResultStatusCode: how applying a bank-link answer to a bill ended.
package kd.tmc.fbp.service.ebservice.data;

public enum EBResultStatusCode {
    SUCCESS, ROLLBACK, ERROR
}
