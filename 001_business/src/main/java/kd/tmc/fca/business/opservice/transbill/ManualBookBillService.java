/*
 * process reads the transaction detail id from the operate option, so setOperateOption must be
 * called first. The detail is loaded once and updated for each bill passed. With several bills,
 * each pass overwrites its source fields, so it ends up linked to the last bill. The bills are
 * saved in one call and the detail in a second call after it.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.ReceredWayEnum;
import kd.tmc.fca.common.helper.HandLinkBillHelper;

/**
 * 手工挑单: the bank transaction detail named by the option transdetailid is posted by hand to the
 * bill (its source bill and bank check flag, the links HandLinkBillHelper follows), and the bill and
 * its live details are marked matched.
 */
public class ManualBookBillService implements ITmcBizOppService {

    private OperateOption option;

    @Override
    public void setOperateOption(OperateOption option) {
        this.option = option;
    }

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("matchflag", "modifytime", "entrys.entrymatchflag", "entrys.state"));
    }

    @Override
    public void process(DynamicObject[] bills) {
        // Long.valueOf throws NumberFormatException when transdetailid is absent or not a number,
        // before any bill is touched.
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(Long.valueOf(option.getVariableValue("transdetailid")),
                "bei_transdetail");
        for (DynamicObject bill : bills) {
            String entityName = bill.getDataEntityType().getName();
            detail.set("sourcebilltype", entityName);
            detail.set("sourcebillid", bill.getPkValue());
            detail.set("bankcheckflag", HandLinkBillHelper.getBankCheckFlagNoDetail(bill, entityName));
            detail.set("receredway", ReceredWayEnum.HAND.getValue());
            detail.set("receredtype", ReceredtypeEnum.ACCOUNTED.getValue());
            bill.set("matchflag", "1");
            // Discarded details keep their entrymatchflag, so only live details show as matched.
            bill.getDynamicObjectCollection("entrys").stream()
                    .filter(e -> !FcaTransDetailStatusEnum.DISCARD.getValue().equals(e.getString("state")))
                    .forEach(e -> e.set("entrymatchflag", "1"));
            bill.set("modifytime", new Date());
        }
        SaveServiceHelper.save(bills);
        SaveServiceHelper.save(new DynamicObject[]{detail});
    }
}
