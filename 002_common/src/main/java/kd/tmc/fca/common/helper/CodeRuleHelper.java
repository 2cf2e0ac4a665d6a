package kd.tmc.fca.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 编码规则
 */
public class CodeRuleHelper {

    /** The highest sequence handed out per prefix, so that bills numbered before any is saved differ. */
    private static final Map<String, Integer> HANDED_OUT = new ConcurrentHashMap<>();

    /**
     * The next bill number of the entity: ENTITY-yyyyMMdd-nnnn, one above the highest number of
     * the day already stored or handed out. The rule reads neither the bill nor the org and default number,
     * which both callers pass as null.
     */
    public static String generateNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId,
                                        String defaultNumber) {
        String prefix = entityNumber.toUpperCase() + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-";
        int stored = QueryServiceHelper.query(entityNumber, "billno", new QFilter("billno", "like", prefix + "%").toArray())
                .stream().mapToInt(d -> Integer.parseInt(d.getString("billno").substring(prefix.length())))
                .max().orElse(0);
        int seq = HANDED_OUT.merge(prefix, stored + 1, (handedOut, next) -> Math.max(handedOut + 1, next));
        return prefix + String.format("%04d", seq);
    }
}
