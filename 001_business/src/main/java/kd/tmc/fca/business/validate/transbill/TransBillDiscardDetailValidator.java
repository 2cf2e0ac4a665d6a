/*
 * Reads the row indexes chosen for discarding from the operation option through
 * TransBillDiscardDetailService.getDiscardRows, once per batch. It then checks each bill's header
 * and each chosen row, stopping at the first failure, so a bill gets at most one message.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.business.opservice.transbill.TransBillDiscardDetailService;

/**
 * 作废支付明细校验: the edit form's checks before bardiscarddetail, on the rows of option discardIndex.
 */
public class TransBillDiscardDetailValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("ischangepaych");
        selector.add("matchflag");
        selector.add("ismatchbyhead");
        selector.add("entrys.state");
        selector.add("entrys.paystatus");
        selector.add("entrys.entrymatchflag");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        // The same row list is applied to every bill in the batch.
        List<Integer> rows = TransBillDiscardDetailService.getDiscardRows(getOption());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String message = check(dataEntity.getDataEntity(), rows);
            if (message != null) {
                addErrorMessage(dataEntity, message);
            }
        }
    }

    /**
     * Returns the first failing check's message or null. The order is header match flag, bill
     * status, change flag, empty selection, then the rows.
     */
    private static String check(DynamicObject bill, List<Integer> rows) {
        // The header match flag is checked only when the bill is matched by head; otherwise each
        // chosen row's entrymatchflag is checked below.
        if (bill.getBoolean("ismatchbyhead") && !"0".equals(bill.getString("matchflag"))) {
            return ResManager.loadKDString("匹配标识为未匹配才能作废。", "TransBillDiscardDetailValidator_0", "tmc-fca-business", new Object[0]);
        }
        if (!BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
            return ResManager.loadKDString("只有已审核的单据才能作废支付明细。", "TransBillDiscardDetailValidator_1", "tmc-fca-business", new Object[0]);
        }
        if (bill.getBoolean("ischangepaych")) {
            return ResManager.loadKDString("该单据正在变更支付渠道流程中，无法作废支付明细。", "TransBillDiscardDetailValidator_2", "tmc-fca-business", new Object[0]);
        }
        // The header checks run first, so a bill in the wrong state reports that even when nothing
        // is selected.
        if (rows.isEmpty()) {
            return ResManager.loadKDString("请先选择划拨明细，再作废支付明细。", "TransBillDiscardDetailValidator_3", "tmc-fca-business", new Object[0]);
        }
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entrys");
        for (int row : rows) {
            // Indexes are zero-based, and an out-of-range index fails like an ineligible row. The
            // message shows the index plus one, e.g. index 2 reports row 3. A row passes only when
            // isUnpaid holds and entrymatchflag is "0".
            if (row < 0 || row >= entries.size() || !TransBillChangePayBeforeValidator.isUnpaid(entries.get(row))
                    || !"0".equals(entries.get(row).getString("entrymatchflag"))) {
                return String.format(ResManager.loadKDString("第%d条划拨明细不是未付款且未匹配的明细，不能作废。",
                        "TransBillDiscardDetailValidator_4", "tmc-fca-business", new Object[0]), row + 1);
            }
        }
        return null;
    }
}
