// Replacement for the bank-link service's BankServiceHelper: balances from the latest bank balance
// record (bei_bankbalance) of the account and currency.
package kd.tmc.service.servicehlper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankServiceHelper {

    /**
     * The current balance; null when the bank has reported none.
     */
    public static BigDecimal getCurBalance(Long acctId, Long currencyId) {
        DynamicObject balance = latest(acctId, currencyId);
        return balance == null ? null : balance.getBigDecimal("amount");
    }

    /**
     * The valid balance: the current balance less the frozen amount; null when none is reported.
     */
    public static BigDecimal getValidBalance(Long acctId, Long currencyId) {
        DynamicObject balance = latest(acctId, currencyId);
        return balance == null ? null : balance.getBigDecimal("amount").subtract(balance.getBigDecimal("freezeamt"));
    }

    private static DynamicObject latest(Long acctId, Long currencyId) {
        QFilter filter = new QFilter("accountbank", "=", acctId).and("currency", "=", currencyId);
        DynamicObject[] rows = BusinessDataServiceHelper.load("bei_bankbalance", "amount,freezeamt",
                filter.toArray(), "bizdate desc", 1);
        return rows.length == 0 ? null : rows[0];
    }
}
