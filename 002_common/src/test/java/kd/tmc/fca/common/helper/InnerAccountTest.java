/*
 * Checks how TransBillHelper and AcctGroupRelInnerAcctHelper link bank accounts with inner
 * accounts in the seeded data. It covers the lookups in both directions and whether a transfer
 * bill counts as an inner-account transfer. It also covers the mapping between transfer bills and
 * bank transfer bill entities, the filling of inner accounts on group rows, and the filter that
 * leaves out virtual accounts. Each test reloads the seed first.
 */
package kd.tmc.fca.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import standin.SeedData;

/**
 * Group 51 (company 2) holds accounts 12 and 13. Inner account 21 (org 2) links 12 and 14, 22
 * (org 1) links 13, 23 links 15, which is in no group; bank account 16 stands behind 21.
 */
class InnerAccountTest {

    @BeforeEach
    void seed() {
        SeedData.load("common-seed.json");
    }

    private static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /**
     * A row with no inner account gives null rather than failing on getPkValue.
     */
    private static Object innerAcctId(DynamicObject row) {
        DynamicObject inner = row.getDynamicObject("inneracct");
        return inner == null ? null : inner.getPkValue();
    }

    @Test
    void innerAccountsOfBankAccounts() {
        Map<Object, Map<Object, DynamicObject>> byOrg = TransBillHelper.getInnerAccount(new HashSet<>(Arrays.asList(12L, 13L, 15L)));
        // Results are keyed by org, then by bank account id; org 2 also lists 14, which was not
        // asked for, because inner account 21 links it as well.
        assertEquals(Set.of(1L, 2L), byOrg.keySet());
        assertEquals(Set.of(12L, 14L), byOrg.get(2L).keySet());
        assertEquals(21L, byOrg.get(2L).get(12L).getPkValue());
        assertEquals(22L, byOrg.get(1L).get(13L).getPkValue());
        // Account 15 on its own gives an empty map, even though inner account 23 links it.
        assertTrue(TransBillHelper.getInnerAccount(new HashSet<>(Arrays.asList(15L))).isEmpty());
    }

    @Test
    void bankAccountsBehindInnerAccounts() {
        Map<Object, DynamicObject> byInner = TransBillHelper.getBankAcctByInnerAcct(
                new HashSet<>(Arrays.asList(load(21L, "ifm_inneracct"), load(22L, "ifm_inneracct"))));
        // Keyed by inner account id; 22 has no bank account behind it and so gets no key, and an
        // empty set gives an empty map.
        assertEquals(Set.of(21L), byInner.keySet());
        assertEquals(16L, byInner.get(21L).getPkValue());
        assertTrue(TransBillHelper.getBankAcctByInnerAcct(new HashSet<>()).isEmpty());
    }

    @Test
    void innerAccountTransferAndBillMapping() {
        DynamicObject bill = load(205L, "fca_transupbill");
        // Bill 205 counts as an inner-account transfer only while its first entry holds
        // inneracctbank; clearing that field turns the answer false.
        assertTrue(TransBillHelper.isInnerAcctTrans(bill));
        bill.getDynamicObjectCollection("entrys").get(0).set("inneracctbank", null);
        assertFalse(TransBillHelper.isInnerAcctTrans(bill));
        assertFalse(TransBillHelper.isInnerAcctTrans(load(203L, "fca_transupbill")));

        // Up and down transfer bills map to their bank transfer bill entities and back, here using
        // new, unsaved bank bills.
        assertEquals("bei_banktransupbill", TransBillHelper.getBankTransBillEntity(bill));
        assertEquals("bei_banktransdownbill", TransBillHelper.getBankTransBillEntity(load(301L, "fca_transdownbill")));
        DynamicObject bankUp = BusinessDataServiceHelper.newDynamicObject("bei_banktransupbill");
        assertEquals("fca_transupbill", TransBillHelper.getTransBillEntity(bankUp));
        assertEquals("fca_transdownbill", TransBillHelper.getTransBillEntity(BusinessDataServiceHelper.newDynamicObject("bei_banktransdownbill")));
    }

    @Test
    void fillInnerAccountsOnGroupRows() {
        DynamicObject group = load(51L, "fca_acctgroup");
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(group);
        DynamicObjectCollection rows = group.getDynamicObjectCollection("entrys");
        // Row 0, account 12, gets inner account 21, and the last row gets none.
        assertEquals(21L, innerAcctId(rows.get(0)));
        // 13's inner account belongs to another org, so the stale value is cleared.
        assertNull(innerAcctId(rows.get(1)));
        assertNull(innerAcctId(rows.get(2)));
    }

    @Test
    void fillInnerAccountsRules() {
        DynamicObject group = load(51L, "fca_acctgroup");
        // Switching the group to currency 2 leaves row 0 without inner account 21.
        group.set("currency", 2L);
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(group);
        assertNull(innerAcctId(group.getDynamicObjectCollection("entrys").get(0)));
        DynamicObject noCompany = load(51L, "fca_acctgroup");
        // With no company set, account 13 keeps the org 1 inner account 22, so the org check does
        // not exclude it.
        noCompany.set("company", null);
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(noCompany);
        assertEquals(22L, innerAcctId(noCompany.getDynamicObjectCollection("entrys").get(1)));
    }

    @Test
    void nonVirtualAccountFilter() {
        // With setting 61 in place, the filter leaves out 13 as well as the virtual account 14.
        assertEquals(Set.of(11L, 12L, 15L, 16L), accountIds());
        // Without a BC-9999 bank category only virtual accounts are left out.
        DeleteServiceHelper.delete("bd_bankcgsetting", new Object[]{61L});
        assertEquals(Set.of(11L, 12L, 13L, 15L, 16L), accountIds());
    }

    private static Set<Object> accountIds() {
        // The filters become an array for the load call, and only ids are fetched.
        return Arrays.stream(BusinessDataServiceHelper.load("bd_accountbanks", "id",
                AcctGroupRelInnerAcctHelper.virtualAcctQfNew().toArray())).map(DynamicObject::getPkValue).collect(Collectors.toSet());
    }
}
