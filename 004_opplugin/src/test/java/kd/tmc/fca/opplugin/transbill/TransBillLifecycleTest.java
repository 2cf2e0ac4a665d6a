/*
 * Takes a seeded up bill and a seeded down bill through save, submit, unsubmit, audit, unaudit and
 * delete, checking the status after each step. The same sequence runs for both entity types, so a
 * step that behaves differently between them fails here. Separate tests cover save refusing an
 * entry without a sub-account and discard refusing a matched bill.
 */
package kd.tmc.fca.opplugin.transbill;

import static kd.tmc.fca.opplugin.Ops.load;
import static kd.tmc.fca.opplugin.Ops.run;
import static kd.tmc.fca.opplugin.Ops.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.SeedData;

/** Saved up bill 101 and down bill 201, both in group 51 with sub-account 12. */
class TransBillLifecycleTest {

    @BeforeEach
    void seed() {
        SeedData.load("opplugin-seed.json");
    }

    @Test
    void saveSubmitUnsubmitAuditUnauditDelete() {
        // Each pair is a seeded bill id and its entity, and both bills go through an identical
        // sequence.
        for (Object[] bill : new Object[][]{{101L, "fca_transupbill"}, {201L, "fca_transdownbill"}}) {
            long id = (Long) bill[0];
            String entity = (String) bill[1];
            assertTrue(run("save", entity, id).isSuccess());
            // Save recomputes the header amount, expected to be 100 for both seeded bills, and
            // stamps modifytime.
            assertEquals(0, new BigDecimal("100").compareTo(load(id, entity).getBigDecimal("amount")));
            assertNotNull(load(id, entity).getDate("modifytime"));
            assertTrue(run("submit", entity, id).isSuccess());
            assertEquals("B", status(id, entity));

            // Delete works only at status A, so a submitted bill at B is refused, while deleting
            // after unaudit succeeds and removes the bill.
            OperationResult deleteSubmitted = run("delete", entity, id);
            assertEquals("只有暂存状态的单据才能删除。", deleteSubmitted.getMessage());
            assertTrue(run("unsubmit", entity, id).isSuccess());
            assertEquals("A", status(id, entity));
            assertTrue(run("submit", entity, id).isSuccess());
            assertTrue(run("audit", entity, id).isSuccess());
            // Unaudit returns the bill straight to A, not to the submitted B.
            assertTrue(run("unaudit", entity, id).isSuccess());
            assertEquals("A", status(id, entity));
            assertTrue(run("delete", entity, id).isSuccess());
            assertNull(load(id, entity));
        }
    }

    @Test
    void saveWithoutSubAccountIsRefused() {
        DynamicObject noSubAcct = load(101, "fca_transupbill");
        // Clearing the sub-account on the first row of an otherwise valid bill makes save refuse
        // it with the entry message.
        noSubAcct.getDynamicObjectCollection("entrys").get(0).set("subacct", null);
        assertEquals("划拨明细子账号不能为空", run("save", noSubAcct).getMessage());
    }

    @Test
    void discardCheck() {
        assertTrue(run("discard", "fca_transdownbill", 201L).isSuccess());
        // Bill 203 is matched, so discarding it fails, while unmatched 201 is discarded.
        OperationResult matched = run("discard", "fca_transdownbill", 203L);
        assertFalse(matched.isSuccess());
        assertEquals("匹配标识为未匹配才能作废。", matched.getMessage());
    }
}
