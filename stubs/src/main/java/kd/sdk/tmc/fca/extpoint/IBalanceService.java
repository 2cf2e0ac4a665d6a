// Replacement for the SDK extension point IBalanceService ("FCA_BALANCE_AMOUNT").
package kd.sdk.tmc.fca.extpoint;

import java.math.BigDecimal;
import java.util.List;

public interface IBalanceService {

    /**
     * The transfer amount an extension computes; the first element is used. type is "UP" or
     * "DOWN"; strategyId may be null.
     */
    List<BigDecimal> getBalanceAmount(String type, Long strategyId, Long accountId, Long currencyId);
}
