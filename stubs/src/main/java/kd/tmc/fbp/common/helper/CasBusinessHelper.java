// Replacement for the base library's CasBusinessHelper: in-transit amounts of the cash ledger's
// payment bills.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class CasBusinessHelper {

    /**
     * Sum of actpayamt of the payment bills (cas_paybill) paying from the account in the currency
     * that are being paid, or, when not isEffective, also submitted or audited.
     */
    public static BigDecimal getPayBillOnWayAmt(Long acctId, Long currencyId, boolean isEffective) {
        return sum("cas_paybill", "actpayamt", acctId, currencyId, isEffective);
    }

    /**
     * The same sum of amount over the agent payment bills (cas_agentpaybill).
     */
    public static BigDecimal getAgentPayBillOnWayAmt(Long acctId, Long currencyId, boolean isEffective) {
        return sum("cas_agentpaybill", "amount", acctId, currencyId, isEffective);
    }

    private static BigDecimal sum(String entity, String amountField, Long acctId, Long currencyId, boolean isEffective) {
        Object statuses = isEffective ? BillStatusEnum.BEING.getValue() : new String[]{BillStatusEnum.BEING.getValue(),
                BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()};
        QFilter[] filters = new QFilter[]{new QFilter("payeracctbank", "=", acctId),
                new QFilter("currency", "=", currencyId), new QFilter("billstatus", "in", statuses)};
        BigDecimal amount = BigDecimal.ZERO;
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, amountField, filters)) {
            amount = amount.add(bill.getBigDecimal(amountField));
        }
        return amount;
    }
}
