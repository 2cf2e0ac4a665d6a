package kd.tmc.fca.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额格式化
 */
public class AmtUtil {

    /**
     * The currency sign followed by the amount with thousands separators at the currency
     * precision, e.g. ("¥", 2) gives "¥1,234.50". A null amount shows as zero.
     */
    public static String getFormatAmt(BigDecimal amt, String currencySign, int precision) {
        BigDecimal value = amt == null ? BigDecimal.ZERO : amt;
        DecimalFormat format = new DecimalFormat(precision > 0 ? "#,##0." + "0".repeat(precision) : "#,##0");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return (currencySign == null ? "" : currencySign) + format.format(value);
    }
}
