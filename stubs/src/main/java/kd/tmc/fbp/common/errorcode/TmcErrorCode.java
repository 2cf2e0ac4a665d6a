// Replacement for the base library's TmcErrorCode (base of the error-code classes).
package kd.tmc.fbp.common.errorcode;

public class TmcErrorCode {
}
