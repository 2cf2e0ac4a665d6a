// Replacement for the base library's TransInfo: one transfer to hand to the bank link, with its details.
package kd.tmc.fbp.service.ebservice.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransInfo {

    private Long sourceBillId;
    private String sourceBillNo;
    private Long currencyId;
    private final List<Detail> details = new ArrayList<>();

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public List<Detail> getDetails() {
        return details;
    }

    /** One payment: from the payer account to the payee account. */
    public static class Detail {

        private final Long sourceEntryId;
        private final Long payerAcctId;
        private final Long payeeAcctId;
        private final BigDecimal amount;
        private final String usage;

        public Detail(Long sourceEntryId, Long payerAcctId, Long payeeAcctId, BigDecimal amount, String usage) {
            this.sourceEntryId = sourceEntryId;
            this.payerAcctId = payerAcctId;
            this.payeeAcctId = payeeAcctId;
            this.amount = amount;
            this.usage = usage;
        }

        public Long getSourceEntryId() {
            return sourceEntryId;
        }

        public Long getPayerAcctId() {
            return payerAcctId;
        }

        public Long getPayeeAcctId() {
            return payeeAcctId;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public String getUsage() {
            return usage;
        }
    }
}
