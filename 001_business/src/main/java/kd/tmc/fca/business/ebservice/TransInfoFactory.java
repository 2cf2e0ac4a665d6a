/*
 * Three static steps build bank transfer bills from fca transfer bills. createTransInfo gathers
 * the committed details into TransInfo beans, generateBankTransBill builds one unsaved bank bill
 * per bean, and dealExPropValue fills the bank bills' remaining empty header fields from the
 * matching transfer bill. dealExPropValue finds that bill through sourcebillid, so it must run
 * after generateBankTransBill and be given the same transfer bills that createTransInfo read. None
 * of the steps saves anything; the caller persists the returned objects. The class keeps no state
 * between calls.
 */
package kd.tmc.fca.business.ebservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 银企转账信息: turns transfer bills committed to the bank into bank transfer bills. An up bill pays
 * from each sub-account into the parent account, a down bill from the parent account into each
 * sub-account.
 */
public class TransInfoFactory {

    /** One transfer per bill with the details just committed (BEIPROC); bills without any are left out. */
    public static List<TransInfo> createTransInfo(List<DynamicObject> payBills) {
        List<TransInfo> infos = new ArrayList<>(payBills.size());
        for (DynamicObject bill : payBills) {
            // Any entity other than fca_transupbill is handled as a down bill, so the payer and
            // payee direction below rests on this name check alone.
            boolean up = "fca_transupbill".equals(bill.getDataEntityType().getName());
            Long parentAcct = bill.getLong("accountbank.id");
            TransInfo info = new TransInfo();
            info.setSourceBillId(bill.getLong("id"));
            info.setSourceBillNo(bill.getString("billno"));
            info.setCurrencyId(bill.getLong("currency.id"));
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                // Only details in BEIPROC become transfers; details in any other pay status,
                // including paid or failed ones, are skipped.
                if (FcaTransPayStatusEnum.BEIPROC.getValue().equals(entry.getString("paystatus"))) {
                    Long subAcct = entry.getLong("subacct.id");
                    // A detail with an empty usage takes the bill header's usage.
                    String usage = EmptyUtil.isEmpty(entry.getString("usage")) ? bill.getString("usage") : entry.getString("usage");
                    // Example: parent account 10 and sub-account 20 give payer 20 and payee 10 on
                    // an up bill, and payer 10 and payee 20 on a down bill.
                    info.getDetails().add(new TransInfo.Detail(entry.getLong("id"), up ? subAcct : parentAcct,
                            up ? parentAcct : subAcct, entry.getBigDecimal("transamt"), usage));
                }
            }
            if (!info.getDetails().isEmpty()) {
                infos.add(info);
            }
        }
        return infos;
    }

    /** The bank bills, their ids set before they are saved and sourcebillid the transfer bill. */
    public static List<DynamicObject> generateBankTransBill(String bankEntityId, List<TransInfo> infos) {
        List<DynamicObject> bankBills = new ArrayList<>(infos.size());
        for (TransInfo info : infos) {
            DynamicObject bankBill = BusinessDataServiceHelper.newDynamicObject(bankEntityId);
            bankBill.set("id", DB.genGlobalLongId());
            bankBill.set("billno", info.getSourceBillNo());
            bankBill.set("sourcebillid", info.getSourceBillId());
            bankBill.set("currency", info.getCurrencyId());
            // The header starts in the same BEIPROC status as the details it carries.
            bankBill.set("paystatus", FcaTransPayStatusEnum.BEIPROC.getValue());
            bankBill.set("createtime", new Date());
            // amount becomes the sum of the detail amounts, so details of 100 and 250.50 give
            // 350.50; with no details it stays zero.
            BigDecimal amount = BigDecimal.ZERO;
            DynamicObjectCollection rows = bankBill.getDynamicObjectCollection("entrys");
            for (TransInfo.Detail detail : info.getDetails()) {
                DynamicObject row = rows.addNew();
                row.set("sourceentryid", detail.getSourceEntryId());
                row.set("payeracct", detail.getPayerAcctId());
                row.set("payeeacct", detail.getPayeeAcctId());
                row.set("transamt", detail.getAmount());
                row.set("usage", detail.getUsage());
                amount = amount.add(detail.getAmount());
            }
            bankBill.set("amount", amount);
            bankBills.add(bankBill);
        }
        return bankBills;
    }

    /** 扩展字段: header fields the bank bill shares with its transfer bill and left empty are copied over. */
    public static void dealExPropValue(String fcaEntityId, List<DynamicObject> payBills, List<DynamicObject> bankBills) {
        // Keyed by transfer bill id; Collectors.toMap throws IllegalStateException if two pay
        // bills share an id.
        Map<Long, DynamicObject> byId = payBills.stream().collect(Collectors.toMap(b -> b.getLong("id"), Function.identity()));
        for (DynamicObject bankBill : bankBills) {
            DynamicObject payBill = byId.get(bankBill.getLong("sourcebillid"));
            for (IDataEntityProperty property : bankBill.getDataEntityType().getProperties()) {
                String name = property.getName();
                // Copies only fields both entities declare and never copies an entry collection. A
                // value already set, such as billno or currency from generateBankTransBill, is
                // never overwritten. A bank bill whose sourcebillid matches no pay bill is left
                // unchanged.
                if (payBill != null && payBill.containsProperty(name) && !(bankBill.get(name) instanceof DynamicObjectCollection)
                        && EmptyUtil.isEmpty(bankBill.get(name))) {
                    bankBill.set(name, payBill.get(name));
                }
            }
        }
    }
}
