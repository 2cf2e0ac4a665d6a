// Replacement for the base library's BizBalanceModelBean.
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

public class BizBalanceModelBean {

    private final BigDecimal amount;

    public BizBalanceModelBean(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
