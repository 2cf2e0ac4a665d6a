/*
 * Defaults are written only into empty fields, so values the form or an earlier save set are kept.
 * Entry defaults are filled before the state test, so a new detail with no state counts as normal
 * and enters the totals. amount and transcount are recomputed from scratch on every save.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransSourceTypeEnum;

/**
 * 划拨单保存: fills what the edit form fills (a manual, unmatched bill; normal, unpaid details; the
 * total amount and count without discarded and deleted details) and stamps modifytime. The
 * operation's save persists the bill.
 */
public class TransBillSaveService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("sourcetype", "matchflag", "amount", "transcount", "modifytime",
                "entrys.state", "entrys.paystatus", "entrys.entrymatchflag", "entrys.transamt"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            setIfEmpty(bill, "sourcetype", FcaTransSourceTypeEnum.MANUAL.getValue());
            setIfEmpty(bill, "matchflag", "0");
            BigDecimal amount = BigDecimal.ZERO;
            int count = 0;
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                setIfEmpty(entry, "state", FcaTransDetailStatusEnum.NORMAL.getValue());
                setIfEmpty(entry, "paystatus", FcaTransPayStatusEnum.INIT.getValue());
                setIfEmpty(entry, "entrymatchflag", "0");
                String state = entry.getString("state");
                // Example: details of 100 (normal), 50 (discarded) and 30 (no state) give amount
                // 130 and transcount 2.
                if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                    amount = amount.add(entry.getBigDecimal("transamt"));
                    count++;
                }
            }
            bill.set("amount", amount);
            bill.set("transcount", count);
            bill.set("modifytime", new Date());
        }
    }

    /**
     * Tests the field's string value; EmptyUtil.isEmpty decides what counts as empty.
     */
    private static void setIfEmpty(DynamicObject obj, String field, String value) {
        if (EmptyUtil.isEmpty(obj.getString(field))) {
            obj.set(field, value);
        }
    }
}
