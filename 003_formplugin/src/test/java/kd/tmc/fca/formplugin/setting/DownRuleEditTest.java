/*
 * Exercises the down rule form: the org picker on its org entry, and the row condition editor. The
 * editor opens as a child form, returns an expression plus a grid filter, and its result is stored
 * on save. The stored condition is then run through MatchRuleServiceImpl over three apply down
 * bills. The test also checks that a condition can be cleared, either by blanking its text or by a
 * blank return from the editor.
 */
package kd.tmc.fca.formplugin.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.tmc.fca.business.service.match.bean.MatchResultBean;
import kd.tmc.fca.business.service.match.impl.MatchRuleServiceImpl;
import kd.tmc.fca.business.service.match.transfer.DetailMatchDataTransfer;
import standin.FormView;
import standin.SeedData;

/**
 * Fund orgs 1 and 2 (org 3 is none). Rule 71 (audited, enabled, org 1) has row 711 giving group 51
 * and no condition yet. Apply down bills of org 1: 801 CNY 1000, 802 CNY 300, 803 USD 1000.
 */
class DownRuleEditTest {

    @BeforeEach
    void seed() {
        SeedData.load("rules-seed.json");
    }

    @Test
    void orgPickerListsFundOrgsNotTakenByOtherRows() {
        FormView rule = FormView.openNew("fca_downrule");
        // Row 0 may pick either fund org; once it holds org 1, row 1 may pick only org 2, while
        // row 0 still lists its own org.
        rule.operate("neworg", OperateOption.create());
        assertEquals(List.of(1L, 2L), rule.listF7("u_org", 0));
        rule.pickF7("u_org", 0, 1L);
        rule.operate("neworg", OperateOption.create());
        assertEquals(List.of(2L), rule.listF7("u_org", 1));
        assertEquals(List.of(1L, 2L), rule.listF7("u_org", 0));
    }

    @Test
    void rowConditionFromTheEditorIsStoredAndMatchesApplyBills() {
        FormView rule = FormView.openBill("fca_downrule", 71L);
        rule.selectRows("entryentity", 0);
        // Clicking the description field opens fca_condition with callback action e_datafilter and
        // the apply down bill as the entity whose fields are offered.
        rule.click("e_datafilterdesc");
        FormShowParameter shown = rule.getShownForms().get(0);
        assertEquals(List.of("fca_condition", "e_datafilter", "fca_applytransdownbill"),
                List.of(shown.getFormId(), shown.getCloseCallBack().getActionId(), shown.getCustomParam("entitynumber")));

        FormView editor = rule.getChild();
        // currency is a basedata, among the blocked fields: only amount goes into the expression
        editor.clickNode("tv_fields", "currency");
        editor.clickNode("tv_fields", "amount");
        assertEquals("amount", editor.getModel().getValue("fexpression"));
        // The expression and the grid filter are combined on OK: the description puts the grid
        // text first, then the joining word, then the expression.
        editor.setValue("fexpression", "amount > 500", -1);
        editor.setFilter("ffiltergrid", PullRuleEditTest.filter("currency.number", "=", "CNY"));
        editor.click("btnok");
        assertEquals("currency.number = CNY 且 amount > 500", rule.getModel().getValue("e_datafilterdesc", 0));
        // The save has to succeed first, because the match service reads the stored rule.
        assertTrue(rule.operate("save", OperateOption.create()).isSuccess());

        // Runs matching over bills 801, 802 and 803 and indexes the results by bill id.
        Map<Object, MatchResultBean> results = new MatchRuleServiceImpl(new DetailMatchDataTransfer(new Object[] {801L, 802L, 803L}))
                .match().stream().collect(Collectors.toMap(MatchResultBean::getId, Function.identity()));
        // Only 801 meets both parts: 802 fails amount > 500 with 300, and 803 fails the CNY
        // filter, so only 801 gets entry rule 711 and group 51.
        assertEquals(Arrays.asList(711L, null, null), Arrays.asList(results.get(801L).getEntryRuleId(),
                results.get(802L).getEntryRuleId(), results.get(803L).getEntryRuleId()));
        assertEquals(51L, ((DynamicObject) results.get(801L).getData().get("e_acctgroup")).getPkValue());

        // Blanking the description text also clears the stored e_datafilter_TAG.
        rule.setValue("e_datafilterdesc", "", 0);
        assertEquals("", rule.getModel().getValue("e_datafilter_TAG", 0));

        // a condition cleared in the editor comes back blank and clears the stored one
        rule.click("e_datafilterdesc");
        // A condition is set through the editor first, so the blank return that follows has
        // something to clear.
        rule.getChild().setValue("fexpression", "amount > 500", -1);
        rule.getChild().click("btnok");
        rule.click("e_datafilterdesc");
        // Returning an empty string before the editor closes is the path by which the parent
        // clears both fields.
        rule.getChild().returnDataToParent("");
        rule.getChild().close();
        assertEquals(List.of("", ""), List.of(rule.getModel().getValue("e_datafilter_TAG", 0), rule.getModel().getValue("e_datafilterdesc", 0)));
    }
}
