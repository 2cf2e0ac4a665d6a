// Replacement for the base library's SyncStatusResult: the outcome of applying one bank status to a pay bill.
package kd.tmc.fbp.service.ebservice.bean;

import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class SyncStatusResult {

    private final EBResultStatusCode statusCode;
    private final String errMsg;

    public SyncStatusResult(EBResultStatusCode statusCode, String errMsg) {
        this.statusCode = statusCode;
        this.errMsg = errMsg;
    }

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return statusCode + ":" + errMsg;
    }
}
