// The stand-in host's services of other applications, answering from the in-memory store.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.service.servicehlper.BankServiceHelper;

final class OtherApps {

    private OtherApps() {
    }

    static void registerAll() {
        Services.register("tmc", "bei", "ebService", "sync", OtherApps::bankSync);
        Services.register("fi", "cas", "accountAmountService", "getAmountByAccount", OtherApps::ledgerBalance);
        Services.register("fi", "cas", "tmcbookservice", "validateBeforeCancel", OtherApps::bookedBills);
    }

    /**
     * The bank link's status sync: for (bank bill entity, JSON array of pay bill ids) the JSON array
     * of {payBillId, bankBillId, payStatus, errMsg}, from the last bank bill of each pay bill. A bank
     * bill still in process is settled first, as the bank would: paid when each payer account's
     * valid balance covers its row, else failed.
     */
    private static Object bankSync(Object[] args) {
        List<Object> ids = JSON.parseArray(String.valueOf(args[1]));
        Map<Object, Map<String, Object>> answers = new LinkedHashMap<>();
        for (DynamicObject bankBill : Store.all(String.valueOf(args[0]))) {
            Object payBillId = Values.pk(bankBill.get("sourcebillid"));
            if (ids.stream().anyMatch(id -> Values.same(id, payBillId))) {
                if ("beiproc".equals(bankBill.getString("paystatus"))) {
                    settle(bankBill);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("payBillId", payBillId);
                answer.put("bankBillId", bankBill.getPkValue());
                answer.put("payStatus", bankBill.getString("paystatus"));
                answer.put("errMsg", bankBill.getString("errmsg"));
                answers.put(payBillId, answer);
            }
        }
        return JSON.toJSONString(new ArrayList<>(answers.values()));
    }

    /** The cash ledger's balance of (account, currency) on a date: its journal's debits less credits up to then. */
    private static Object ledgerBalance(Object[] args) {
        QFilter filter = new QFilter("accountbank", "=", args[0]).and("currency", "=", args[1]).and("bizdate", "<=", args[2]);
        return Query.load("cas_journal", filter.toArray(), null, -1).stream()
                .map(j -> j.getBigDecimal("debitamount").subtract(j.getBigDecimal("creditamount")))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** The cash app's booking check: a bill that has a journal entry cannot be cancelled; one pair (bill, message) each. */
    @SuppressWarnings("unchecked")
    private static Object bookedBills(Object[] args) {
        List<Pair<Long, String>> refused = new ArrayList<>();
        ((Map<String, Collection<Long>>) args[0]).forEach((entity, ids) -> {
            QFilter filter = new QFilter("sourcebilltype", "=", entity).and("sourcebillid", "in", ids);
            Query.load("cas_journal", filter.toArray(), null, -1).stream().map(j -> j.getLong("sourcebillid")).distinct()
                    .forEach(id -> refused.add(Pair.of(id, entity + " " + id + " 已登记日记账，不能取消。")));
        });
        return refused;
    }

    private static void settle(DynamicObject bankBill) {
        boolean covered = bankBill.getDynamicObjectCollection("entrys").stream().allMatch(row -> {
            BigDecimal balance = BankServiceHelper.getValidBalance(row.getLong("payeracct_id"), bankBill.getLong("currency_id"));
            return balance != null && balance.compareTo(row.getBigDecimal("transamt")) >= 0;
        });
        bankBill.set("paystatus", covered ? "paysuccess" : "payfail");
        bankBill.set("errmsg", covered ? "" : "账户余额不足");
        Store.put(bankBill);
    }
}
