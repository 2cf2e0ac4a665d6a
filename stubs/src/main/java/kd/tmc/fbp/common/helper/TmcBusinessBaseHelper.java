// Replacement for the base library's TmcBusinessBaseHelper.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;

public class TmcBusinessBaseHelper {

    /**
     * The ids as a comma list for an SQL IN clause.
     */
    public static String idListToString(List<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * The amount at the given precision (half up); null shows as zero.
     */
    public static String formatDecimal(BigDecimal amount, int precision) {
        return (amount == null ? BigDecimal.ZERO : amount).setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }
}
