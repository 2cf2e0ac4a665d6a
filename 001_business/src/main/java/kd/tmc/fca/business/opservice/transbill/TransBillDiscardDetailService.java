/*
 * The row list is read from the operate option, so setOperateOption must come before process. The
 * same row indexes are applied to each bill passed. Each touched detail and bill gets one
 * timestamp, taken once before the loop. All bills are saved in one call at the end.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 作废支付明细: the rows the edit form passes (option discardIndex, 0-based rows joined by ",") are
 * discarded with the discard dialog's reason (option reason), by the current user, now.
 */
public class TransBillDiscardDetailService implements ITmcBizOppService {

    private OperateOption option;

    @Override
    public void setOperateOption(OperateOption option) {
        this.option = option;
    }

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("modifytime", "entrys.state", "entrys.discard_reason", "entrys.discard_user",
                "entrys.discard_time"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        Date now = new Date();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entrys");
            for (int row : getDiscardRows(option)) {
                // An index at or past the entry count throws IndexOutOfBoundsException, which ends
                // the run before the save.
                DynamicObject entry = entries.get(row);
                entry.set("state", FcaTransDetailStatusEnum.DISCARD.getValue());
                entry.set("discard_reason", option.getVariableValue("reason"));
                entry.set("discard_user", RequestContext.get().getCurrUserId());
                entry.set("discard_time", now);
            }
            bill.set("modifytime", now);
        }
        SaveServiceHelper.save(bills);
    }

    /** The rows of option discardIndex; none without it. */
    public static List<Integer> getDiscardRows(OperateOption option) {
        // Example: "0, 2" gives [0, 2] after trimming. A missing option or a blank value gives an
        // empty list, and a part that is not a number throws NumberFormatException.
        String rows = option == null ? null : option.getVariableValue("discardIndex");
        return StringUtils.isBlank(rows) ? Collections.emptyList()
                : Arrays.stream(rows.split(",")).map(r -> Integer.valueOf(r.trim())).collect(Collectors.toList());
    }
}
