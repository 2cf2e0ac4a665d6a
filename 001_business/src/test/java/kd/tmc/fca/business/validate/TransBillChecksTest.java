/*
 * Runs each transfer-bill validator on seeded bills. A bill that must pass comes first, then a
 * changed or different bill with the exact message it must produce. The cancel-pay test saves a
 * journal row, so the seed is reloaded before each test.
 */
package kd.tmc.fca.business.validate;

import static kd.tmc.fca.business.Checks.load;
import static kd.tmc.fca.business.Checks.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fca.business.validate.transbill.TransBillBeiCancelPayValidator;
import kd.tmc.fca.business.validate.transbill.TransBillCancelPayValidator;
import kd.tmc.fca.business.validate.transbill.TransBillCancellationValidator;
import kd.tmc.fca.business.validate.transbill.TransBillSaveValidator;
import kd.tmc.fca.business.validate.transbill.TransBillSubmitValidator;
import standin.SeedData;

/**
 * Up bills 101 (active pay flag) and 102 (passive) are saved in group 51 (parent 11, sub 12); 103
 * and 104 are paid, 104 with a vouchered payment receipt; down bill 201 is paid, its inner-finance
 * receipt posted.
 */
class TransBillChecksTest {

    @BeforeEach
    void seed() {
        SeedData.load("business-seed.json");
    }

    @Test
    void saveChecksEntryRulesAndPushAccount() {
        // Both saved bills go through in one call, so the validator is checked on a batch of two.
        assertEquals(List.of(), validate(new TransBillSaveValidator(), load(101, "fca_transupbill"), load(102, "fca_transupbill")));

        DynamicObject zeroAmount = load(101, "fca_transupbill");
        // Zeroing the first detail's amount must name row 1, so rows are counted from one in the
        // message.
        zeroAmount.getDynamicObjectCollection("entrys").get(0).set("transamt", 0);
        assertEquals(List.of("请填写划拨明细第1行核定划拨金额"), validate(new TransBillSaveValidator(), zeroAmount));

        DynamicObject notParent = load(102, "fca_transupbill");
        // Account 14 is not the parent account 11 of group 51, so pushing the entry account must
        // fail.
        notParent.set("accountbank", 14L);
        List<String> messages = validate(new TransBillSaveValidator(), notParent);
        // Only the start is compared, because the message goes on after it.
        assertTrue(messages.get(0).startsWith("入账失败，入账账号不是母账户"), messages.toString());
    }

    @Test
    void submitChecks() {
        assertEquals(List.of(), validate(new TransBillSubmitValidator(), load(101, "fca_transupbill")));

        DynamicObject bei = load(101, "fca_transupbill");
        // The bank channel with a set detail country needs province and city for the bank of
        // sub-account 12. The seed lacks them, so the message names account 6222-12.
        bei.getDynamicObjectCollection("entrys").get(0).set("paychanel", "bei");
        bei.getDynamicObjectCollection("entrys").get(0).set("entrycountry", 1L);
        assertEquals(List.of("操作失败，银行账户（6222-12）对应银行的省份（银企）、城市（银企）信息不完善，请到【行名行号】维护之后重新选择。"),
                validate(new TransBillSubmitValidator(), bei));
        // 103 is already paid, so the submit check refuses it because it is not in the saved
        // state.
        assertEquals(List.of("只有暂存状态单据才能提交。"), validate(new TransBillSubmitValidator(), load(103, "fca_transupbill")));
    }

    @Test
    void discardChecks() {
        assertEquals(List.of(), validate(new TransBillCancellationValidator(), load(101, "fca_transupbill")));
        DynamicObject generated = load(101, "fca_transupbill");
        // A source type of generate means the bill was not made by hand, which blocks discarding.
        generated.set("sourcetype", "generate");
        assertEquals(List.of("手工创建的单据才能作废。"), validate(new TransBillCancellationValidator(), generated));
    }

    @Test
    void cancelPayChecks() {
        // Paid bill 103 has no vouchered receipt and no journal row yet, so cancelling payment
        // passes.
        assertEquals(List.of(), validate(new TransBillCancelPayValidator(), load(103, "fca_transupbill")));
        // 104's payment receipt PB-401 already has a voucher.
        assertEquals(List.of("子账户银行账号付款回单【PB-401】已生成凭证，暂不允许进行取消付款操作。"),
                validate(new TransBillCancelPayValidator(), load(104, "fca_transupbill")));
        // The cash app refuses once the bill is booked in its journal.
        DynamicObject journal = BusinessDataServiceHelper.newDynamicObject("cas_journal");
        // Only the source type and id are set, and the expected message quotes both.
        journal.set("sourcebilltype", "fca_transupbill");
        journal.set("sourcebillid", 103L);
        SaveServiceHelper.save(new DynamicObject[] {journal});
        assertEquals(List.of("fca_transupbill 103 已登记日记账，不能取消。"),
                validate(new TransBillCancelPayValidator(), load(103, "fca_transupbill")));
    }

    @Test
    void bankSideCancelPayChecks() {
        assertEquals(List.of(), validate(new TransBillBeiCancelPayValidator(), load(103, "fca_transupbill")));
        // Down bill 201's receipt has its statement downloaded, so bank-side cancel is refused. Up
        // bill 103 passes.
        assertEquals(List.of("收款交易明细已下载对账单，不允许进行取消付款操作。"),
                validate(new TransBillBeiCancelPayValidator(), load(201, "fca_transdownbill")));
    }
}
