package kd.tmc.fca.common.util;

import java.math.BigDecimal;

/**
 * Parses a number kept as text (e.g. the rounding base transupint / transdownint).
 */
public class String2DecUtil {

    /**
     * Never null. Blank, non-numeric or zero text gives exactly BigDecimal.ZERO, since callers
     * test equals(BigDecimal.ZERO) for "no rounding base".
     */
    public static BigDecimal string2Dec(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            BigDecimal dec = new BigDecimal(value.trim());
            return dec.signum() == 0 ? BigDecimal.ZERO : dec;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
