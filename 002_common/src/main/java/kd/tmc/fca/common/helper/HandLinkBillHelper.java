/*
 * Finds the bank transaction details linked to bills. queryDetails collects the bills' own ids and
 * the target bills that BOTP tracking finds, grouped by entity. It then queries bei_transdetail
 * once per entity by source type and id. The public methods accept one bill or selected list rows
 * and reduce the details to ids or receipt numbers. The check-flag methods read entry ids instead
 * of details.
 */
package kd.tmc.fca.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 联查电子回单: finds the bank transaction details (bei_transdetail) recorded for the bills or for
 * the bills pushed from them (BOTP), their receipt numbers, and the bills' bank check flags.
 */
public class HandLinkBillHelper {

    public static Set<Long> showBotpTransDetails(DynamicObject bill, String entityName) {
        // A LinkedHashSet keeps query order and drops an id found twice.
        return queryDetails(new Object[]{bill.getPkValue()}, entityName).stream()
                .map(d -> d.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<Long> showBotpTransDetails(ListSelectedRowCollection rows, String entityName) {
        // Works from the selected rows' primary keys, so nothing has to be loaded first.
        return queryDetails(rows.getPrimaryKeyValues(), entityName).stream()
                .map(d -> d.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static List<String> getReceiptNoByDetails(DynamicObject bill, String entityName) {
        return receiptNos(queryDetails(new Object[]{bill.getPkValue()}, entityName));
    }

    public static List<String> getReceiptNoByDetails(ListSelectedRowCollection rows, String entityName) {
        return receiptNos(queryDetails(rows.getPrimaryKeyValues(), entityName));
    }

    /**
     * The bank check flag taken from the bill itself, not from its details: the detail rows' ids
     * as text (what the transaction details store in bankcheckflag), comma-joined.
     */
    public static String getBankCheckFlagNoDetail(DynamicObject bill, String entityName) {
        // Reads the in-memory entries. For example, entries 5 and 6 give "5,6", and a bill without
        // entries gives an empty string.
        return bill.getDynamicObjectCollection("entrys").stream().map(e -> e.getPkValue().toString())
                .collect(Collectors.joining(","));
    }

    public static String getBankCheckFlagNoDetail(ListSelectedRowCollection rows, String entityName) {
        // Same flag read from the database, one row per entry of each selected bill.
        return QueryServiceHelper.query(entityName, "entrys.id", new QFilter("id", "in", rows.getPrimaryKeyValues()).toArray())
                .stream().map(d -> d.getString("entrys.id")).collect(Collectors.joining(","));
    }

    private static List<DynamicObject> queryDetails(Object[] billIds, String entityName) {
        // Keys go through toString, so Long or String ids both work, but a non-numeric key throws
        // NumberFormatException.
        Long[] ids = Arrays.stream(billIds).map(id -> Long.valueOf(id.toString())).toArray(Long[]::new);
        // The tracker's map is copied so that the put below changes only this copy.
        Map<String, HashSet<Long>> sources = new HashMap<>(BFTrackerServiceHelper.findTargetBills(entityName, ids));
        // Put after the copy, so the bills' own ids replace any set the tracker returned under the
        // same entity name.
        sources.put(entityName, new HashSet<>(Arrays.asList(ids)));
        List<DynamicObject> details = new ArrayList<>();
        for (Map.Entry<String, HashSet<Long>> source : sources.entrySet()) {
            // One query per source entity, so details of different entities can never be counted
            // twice.
            QFilter filter = new QFilter("sourcebilltype", "=", source.getKey()).and("sourcebillid", "in", source.getValue());
            details.addAll(QueryServiceHelper.query("bei_transdetail", "id,receiptno", filter.toArray()));
        }
        return details;
    }

    private static List<String> receiptNos(List<DynamicObject> details) {
        // Null and empty receipt numbers are skipped, and repeats keep only their first position.
        return details.stream().map(d -> d.getString("receiptno")).filter(no -> no != null && !no.isEmpty())
                .distinct().collect(Collectors.toList());
    }
}
