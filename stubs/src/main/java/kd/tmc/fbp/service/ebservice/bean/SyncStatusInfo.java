// Replacement for the base library's SyncStatusInfo: the bank link's answer for one pay bill (JSON bean).
package kd.tmc.fbp.service.ebservice.bean;

public class SyncStatusInfo {

    private Long payBillId;
    private Long bankBillId;
    /** The bank bill's pay status, in the pay bill entries' paystatus codes. */
    private String payStatus;
    private String errMsg;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public Long getBankBillId() {
        return bankBillId;
    }

    public void setBankBillId(Long bankBillId) {
        this.bankBillId = bankBillId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
