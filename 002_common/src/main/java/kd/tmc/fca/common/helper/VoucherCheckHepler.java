/*
 * Both public methods run the same sync. They look up tracker rows for the bill, test whether any
 * tracked voucher still exists, and write the result to the stored bill and to the passed bill.
 */
package kd.tmc.fca.common.helper;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 划拨单凭证校验: keeps the bill's isvoucher ("已生成凭证", read before cancelling payment) in step
 * with the vouchers the voucher tracker (ai_daptracker -> gl_voucher) holds for the bill.
 */
public class VoucherCheckHepler {

    private static final Log LOGGER = LogFactory.getLog(VoucherCheckHepler.class);

    /**
     * 付款后凭证校验
     */
    public static void doVoucherCheck(DynamicObject bill) {
        syncVoucherFlag(bill);
    }

    /**
     * 取消付款后凭证校验
     */
    public static void doCancelVoucherCheck(DynamicObject bill) {
        syncVoucherFlag(bill);
    }

    private static void syncVoucherFlag(DynamicObject bill) {
        String entityName = bill.getDataEntityType().getName();
        // Tracker rows are matched by bill id and by billtype equal to the bill's entity name.
        QFilter filter = new QFilter("sourcebillid", "=", bill.getPkValue()).and("billtype", "=", entityName);
        Set<Long> voucherIds = QueryServiceHelper.query("ai_daptracker", "voucherid", filter.toArray()).stream()
                .map(d -> Long.valueOf(d.getString("voucherid"))).collect(Collectors.toSet());
        // The voucher table is queried only when the tracker found ids. Tracked ids whose vouchers
        // no longer exist count as no voucher.
        boolean hasVoucher = !voucherIds.isEmpty()
                && QueryServiceHelper.exists("gl_voucher", new QFilter("id", "in", voucherIds).toArray());
        LOGGER.info("VoucherCheckHepler bill:{}, isvoucher:{}", bill.getPkValue(), hasVoucher);
        // Saving a freshly loaded copy writes only the flag, keeping any unsaved edits on the
        // passed bill out of the database.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entityName);
        stored.set("isvoucher", hasVoucher);
        SaveServiceHelper.save(new DynamicObject[]{stored});
        // The passed bill gets the same flag, so the caller sees it without reloading.
        bill.set("isvoucher", hasVoucher);
    }
}
