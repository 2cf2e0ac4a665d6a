/*
 * Runs settings and bill operations through Ops against a seed reloaded before each test. It
 * covers apply-bill save, submit and audit with a date check; account-group enabling and link-pay
 * sync; down-rule org clashes; transfer-strategy save; and the source-bill duplicate check on
 * down-bill submit and unsubmit. Each test checks both the operation result and what was stored.
 */
package kd.tmc.fca.opplugin.setting;

import static kd.tmc.fca.opplugin.Ops.load;
import static kd.tmc.fca.opplugin.Ops.run;
import static kd.tmc.fca.opplugin.Ops.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.resource.FcaBizResource;
import standin.SeedData;

/**
 * Group 51 (parent 11, CNY) is usable, 52 (also parent 11, CNY) and 53 (parent 14) are not; rule 71
 * covers organisation 1; down bills 204 and 205 both come from application 821, which the duplicate
 * check settings guard.
 */
class SettingOpsTest {

    @BeforeEach
    void seed() {
        // Reloading before each test resets bills 204 and 205 and application 821's flag between
        // tests.
        SeedData.load("opplugin-seed.json");
    }

    /**
     * Builds an unsaved draft apply bill for company 2 under parent org 1, with one 300 row on sub
     * account 12; only bizDate varies.
     */
    private static DynamicObject applyBill(Date bizDate) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fca_applytransupbill");
        bill.set("billstatus", "A");
        bill.set("bizdate", bizDate);
        bill.set("company", 2L);
        bill.set("parentorg", 1L);
        bill.set("currency", 1L);
        DynamicObject row = bill.getDynamicObjectCollection("entrys").addNew();
        row.set("subacct", 12L);
        row.set("applyamt", 300);
        row.set("transamt", 300);
        return bill;
    }

    @Test
    void applyBillSaveSubmitAudit() {
        DynamicObject bill = applyBill(new Date());
        assertTrue(run("save", bill).isSuccess());
        // Save sets the pk on the passed object, so it can be read right after.
        Object id = bill.getPkValue();
        // The header amount is derived from the rows on save: one 300 row gives 300. compareTo
        // ignores scale.
        assertEquals(0, new BigDecimal("300").compareTo(load((Long) id, "fca_applytransupbill").getBigDecimal("amount")));
        assertTrue(run("submit", "fca_applytransupbill", id).isSuccess());
        assertTrue(run("audit", "fca_applytransupbill", id).isSuccess());
        assertEquals("C", status((Long) id, "fca_applytransupbill"));

        // A business date one day ahead (86,400,000 ms) is refused on save with the bizdate tip.
        assertEquals(new FcaBizResource().getTipBizdate(), run("save", applyBill(new Date(System.currentTimeMillis() + 86_400_000L))).getMessage());
    }

    @Test
    void accountGroupEnableAndLinkedPayRelation() {
        // Group 53 can be enabled, but enabling 52 is refused with the enable error.
        assertTrue(run("enable", "fca_acctgroup", 53L).isSuccess());
        assertTrue(load(53, "fca_acctgroup").getBoolean("enable"));
        assertEquals(new FcaBizConstant().showErrorEnable(), run("enable", "fca_acctgroup", 52L).getMessage());

        assertTrue(run("synlinkpay", "fca_acctgroup", 51L).isSuccess());
        List<List<Long>> relations = QueryServiceHelper.query("bei_linkpayrelation", "parentacct,subacct",
                new QFilter("acctgroup", "=", 51L).toArray()).stream()
                .map(d -> List.of(d.getLong("parentacct"), d.getLong("subacct"))).collect(Collectors.toList());
        // Syncing usable group 51 stores one relation per sub account under parent 11: the pairs
        // 11-12 and 11-13.
        assertEquals(List.of(List.of(11L, 12L), List.of(11L, 13L)), relations);
        // Syncing is refused for a group that is not usable.
        assertEquals("只有可用状态的母子账户组才能同步联动支付关系。", run("synlinkpay", "fca_acctgroup", 52L).getMessage());
    }

    @Test
    void downRuleSaveSubmitEnable() {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("fca_downrule");
        rule.set("number", "R-72");
        // The new rule covers org 2 with group 51; save, submit and enable leave status B and
        // enabled.
        rule.getDynamicObjectCollection("org_entry").addNew().set("u_org", 2L);
        rule.getDynamicObjectCollection("entryentity").addNew().set("e_acctgroup", 51L);
        assertTrue(run("save", rule).isSuccess());
        assertTrue(run("submit", "fca_downrule", rule.getPkValue()).isSuccess());
        assertTrue(run("enable", "fca_downrule", rule.getPkValue()).isSuccess());
        DynamicObject stored = load((Long) rule.getPkValue(), "fca_downrule");
        assertEquals(List.of("B", true), List.of(stored.getString("status"), stored.getBoolean("enable")));

        // Moving the stored rule to org 1, which enabled rule 71 already covers, is refused on
        // save.
        stored.getDynamicObjectCollection("org_entry").get(0).set("u_org", 1L);
        assertEquals("组织【总部】已存在于其他启用的下拨规则中。", run("save", stored).getMessage());
    }

    @Test
    void strategySave() {
        DynamicObject strategy = BusinessDataServiceHelper.newDynamicObject("fca_transtrategy");
        strategy.set("number", "TS-02");
        // A strategy set for down transfer with a down way saves.
        strategy.set("istransdown", true);
        strategy.set("downway", "ishand");
        assertTrue(run("save", strategy).isSuccess());

        // With istransdown cleared, save fails. The message is the error text followed by a
        // full-width semicolon.
        strategy.set("istransdown", false);
        assertEquals(new TransErrorCode().MUSTWRITEUPANDDOWN().getMessage() + '；', run("save", strategy).getMessage());
    }

    @Test
    void duplicateCheckForwardAndReverse() {
        // Submitting 204 marks application 821 as used through isgeneratebill.
        assertTrue(run("submit", "fca_transdownbill", 204L).isSuccess());
        assertTrue(load(821, "fca_applytransdownbill").getBoolean("isgeneratebill"));
        // Bill 205 has the same source application, so its submit is refused and it stays at A.
        assertEquals("源单AD-821已被占用，不能重复使用。", run("submit", "fca_transdownbill", 205L).getMessage());
        assertEquals("A", status(205, "fca_transdownbill"));

        // Unsubmitting 204 clears the flag, after which 205 can submit.
        assertTrue(run("unsubmit", "fca_transdownbill", 204L).isSuccess());
        assertFalse(load(821, "fca_applytransdownbill").getBoolean("isgeneratebill"));
        assertTrue(run("submit", "fca_transdownbill", 205L).isSuccess());
    }
}
