/*
 * Runs the strategy-save, application-submit and application-audit validators on seeded data. Each
 * test first shows that a stored record passes. It then shows that a changed copy or a different
 * record fails with the expected message.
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
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillAuditValidator;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillSubmitValidator;
import kd.tmc.fca.business.validate.transtrategy.TranStrategySaveValidator;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.resource.FcaBizResource;
import standin.SeedData;

/**
 * Strategy 91 is TS-01. Up application 811 draws 500 from sub-account 12 (bank balance 1000); down
 * application 812 draws 300 from inner account 21, behind bank account 15, which has no balance.
 */
class SettingChecksTest {

    @BeforeEach
    void seed() {
        // Reloads the seed before each test.
        SeedData.load("business-seed.json");
    }

    @Test
    void strategySaveChecks() {
        assertEquals(List.of(), validate(new TranStrategySaveValidator(), load(91, "fca_transtrategy")));

        // A new strategy reuses the stored number TS-01 and picks quota up-way without a quota
        // amount, so two checks fail.
        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("fca_transtrategy");
        copy.set("number", "TS-01");
        copy.set("istransup", true);
        copy.set("upway", "isupquota");
        TransErrorCode codes = new TransErrorCode();
        // Both errors arrive as one message. Each part ends with a full-width semicolon, the
        // duplicate number coming before the missing quota amount.
        assertEquals(List.of(codes.EXISTNUMBER().getMessage() + '；' + codes.MUSTWRITEUPQUOTAAMT().getMessage() + '；'),
                validate(new TranStrategySaveValidator(), copy));
    }

    @Test
    void applyBillSubmitChecks() {
        assertEquals(List.of(), validate(new ApplyTransBillSubmitValidator(), load(811, "fca_applytransupbill")));
        DynamicObject empty = load(811, "fca_applytransupbill");
        // Zeroing the applied amount on a copy of 811 must give only the empty-sum tip.
        empty.set("amount", 0);
        assertEquals(List.of(new FcaBizResource().getTipApplysumamtNull()), validate(new ApplyTransBillSubmitValidator(), empty));
    }

    @Test
    void applyBillAuditChecks() {
        assertEquals(List.of(), validate(new ApplyTransBillAuditValidator(), load(811, "fca_applytransupbill")));
        // 812 draws 300 from inner account 21, whose bank account 15 has no balance, so exactly
        // one message is expected.
        List<String> messages = validate(new ApplyTransBillAuditValidator(), load(812, "fca_applytransdownbill"));
        assertEquals(1, messages.size());
        // Only the start and the formatted available amount are checked, so other wording in the
        // message may vary.
        assertTrue(messages.get(0).startsWith("子账户内部账户（6222-15）可使用金额不足"), messages.get(0));
        assertTrue(messages.get(0).contains("¥0.00"), messages.get(0));
    }
}
