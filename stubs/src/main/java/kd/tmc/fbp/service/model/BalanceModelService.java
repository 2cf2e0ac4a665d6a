// Replacement for the base library's BalanceModelService.
package kd.tmc.fbp.service.model;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class BalanceModelService {

    /**
     * The running balance of the account: the valid balance for type "AccValidBalance", otherwise
     * the current balance; zero when the bank has reported none.
     */
    public BizBalanceModelBean getRunningBalance(String balanceType, long acctId, long currencyId) {
        BigDecimal amount = "AccValidBalance".equals(balanceType)
                ? BankServiceHelper.getValidBalance(acctId, currencyId)
                : BankServiceHelper.getCurBalance(acctId, currencyId);
        return new BizBalanceModelBean(amount == null ? BigDecimal.ZERO : amount);
    }

    /**
     * The amount of the balance model (am_balancemodel): the running balance of the model's
     * balancetype. The last argument (0 from every caller) is not used here.
     */
    public BigDecimal getBalanceModelAmount(Long modelId, long acctId, Long currencyId, long billId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, "am_balancemodel");
        return getRunningBalance(model.getString("balancetype"), acctId, currencyId).getAmount();
    }
}
