// Stand-in for the host platform's BFTrackerServiceHelper: the bills pushed from given bills.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class BFTrackerServiceHelper {

    /**
     * The direct targets by entity: stored bills whose sourcebilltype is the source entity and
     * whose sourcebillid is one of the ids.
     */
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        Set<Long> ids = new HashSet<>(Arrays.asList(billIds));
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (String entity : List.copyOf(Store.entities())) {
            for (DynamicObject bill : Store.all(entity)) {
                if (bill.containsProperty("sourcebilltype") && entityNumber.equals(bill.getString("sourcebilltype"))
                        && ids.contains(bill.getLong("sourcebillid"))) {
                    targets.computeIfAbsent(entity, k -> new HashSet<>()).add(bill.getLong("id"));
                }
            }
        }
        return targets;
    }
}
