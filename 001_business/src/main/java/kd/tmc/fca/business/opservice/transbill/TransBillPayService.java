/*
 * The pay date is worked out once before the loop, so each detail of each bill passed gets the
 * same date. Details are chosen by TransBillChangePayBeforeValidator.isUnpaid, the same test the
 * change-pay save uses, and get PAYSUCCESS, that date and the current user. Each bill is marked
 * paid whether or not any detail changed, and all bills are saved in one call.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fca.business.validate.transbill.TransBillChangePayBeforeValidator;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 确认付款: every detail still to be paid is paid on the pay date the form passes (option paydate,
 * yyyyMMdd; today without it) by the current user, and the bill becomes paid.
 */
public class TransBillPayService implements ITmcBizOppService {

    private OperateOption option;

    @Override
    public void setOperateOption(OperateOption option) {
        this.option = option;
    }

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("billstatus", "modifytime", "entrys.state", "entrys.paystatus",
                "entrys.paydate", "entrys.payuser"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        String payDateText = option == null ? null : option.getVariableValue("paydate");
        // With no option, or a blank paydate, the date comes from DateUtils.getCurrentDate.
        Date payDate = StringUtils.isBlank(payDateText) ? DateUtils.getCurrentDate() : parse(payDateText);
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                if (TransBillChangePayBeforeValidator.isUnpaid(entry)) {
                    entry.set("paystatus", FcaTransPayStatusEnum.PAYSUCCESS.getValue());
                    entry.set("paydate", payDate);
                    entry.set("payuser", RequestContext.get().getCurrUserId());
                }
            }
            bill.set("billstatus", BillStatusEnum.PAYED.getValue());
            bill.set("modifytime", new Date());
        }
        SaveServiceHelper.save(bills);
    }

    /**
     * SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year instead of
     * failing. Text it cannot parse raises IllegalArgumentException carrying that text.
     */
    private static Date parse(String yyyyMMdd) {
        try {
            return new java.text.SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(yyyyMMdd, e);
        }
    }
}
