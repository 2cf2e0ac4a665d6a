/*
 * Exercises the pull rule form in three ways. The rule combo fills once both a source and a target
 * entity are chosen. Save stores the grid filter as JSON together with a readable description, or
 * fails on a bad value. A filter set in the condition editor is kept through save. The filter
 * helper builds a one-row FilterCondition and is also used by DownRuleEditTest.
 */
package kd.tmc.fca.formplugin.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import standin.FormView;
import standin.SeedData;
import standin.Store;

/**
 * Entity objects 81 (apply down bill), 82 (down bill), 83 (up bill); test rules apply down -> down
 * (test_ad2td, and test_ad2td_off disabled), apply down -> up (test_ad2tu). Pull rule 91 from 81 to
 * 82 keeps the grid row currency.number = CNY.
 */
class PullRuleEditTest {

    @BeforeEach
    void seed() {
        SeedData.load("rules-seed.json");
    }

    @Test
    void ruleChoiceListsEnabledRulesBetweenSourceAndTarget() {
        FormView pull = FormView.openNew("fca_pullrule");
        // With only a source picked, the combo has no item list at all (null), not an empty one.
        pull.pickF7("sourceentity", -1, 81L);
        assertNull(rules(pull));

        pull.pickF7("targetentity", -1, 82L);
        List<ComboItem> items = rules(pull);
        List<String> ids = items.stream().map(ComboItem::getValue).collect(Collectors.toList());
        // Only the enabled rule from 81 to 82 is offered; the disabled rule and the rule to 83 are
        // not.
        assertEquals(List.of(true, false, false), List.of(ids.contains("test_ad2td"), ids.contains("test_ad2td_off"), ids.contains("test_ad2tu")));
        assertEquals("下拨申请生成下拨单", items.get(ids.indexOf("test_ad2td")).getCaption().toString());

        // Changing the target to 83 refills the combo with test_ad2tu alone.
        pull.pickF7("targetentity", -1, 83L);
        assertEquals(List.of("test_ad2tu"), rules(pull).stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }

    @Test
    void saveStoresTheGridFilterWithItsTextOrRefusesABadOne() {
        FormView pull = FormView.openBill("fca_pullrule", 91L);
        // A non-numeric value for amount makes the save fail with a syntax-error message.
        pull.setFilter("ffiltergrid", filter("amount", ">", "abc"));
        assertFalse(pull.operate("save", OperateOption.create()).isSuccess());
        assertEquals("error: 表达式有语法错误：amount: abc is not a number", last(pull.getMessages()));

        pull.setFilter("ffiltergrid", filter("amount", ">", "500"));
        pull.operate("save", OperateOption.create());
        // The saved record's datafilter_TAG holds a CRCondition as JSON, which is read back here
        // to check its first filter row.
        DynamicObject stored = Store.get("fca_pullrule", 91L);
        assertEquals("amount > 500", stored.getString("datafilterdesc"));
        CRCondition condition = SerializationUtils.fromJsonString(stored.getString("datafilter_TAG"), CRCondition.class);
        assertEquals("amount", condition.getFilterCondition().getFilterRow().get(0).getFieldName());
    }

    @Test
    void dataFilterFromTheConditionFormIsKeptOnSave() {
        FormView pull = FormView.openBill("fca_pullrule", 91L);
        // Clicking the description opens fca_condition with callback action datafilter and the
        // source entity fca_applytransdownbill.
        pull.click("datafilterdesc");
        FormShowParameter shown = pull.getShownForms().get(0);
        assertEquals(List.of("fca_condition", "datafilter", "fca_applytransdownbill"),
                List.of(shown.getFormId(), shown.getCloseCallBack().getActionId(), shown.getCustomParam("entitynumber")));
        FormView editor = pull.getChild();
        // For a pull rule the expression tab is hidden, so only the grid filter is set.
        assertFalse(editor.isVisible("tabpageap_expression"));

        editor.setFilter("ffiltergrid", filter("currency.number", "=", "USD"));
        editor.click("btnok");
        assertEquals("currency.number = USD", pull.getModel().getValue("datafilterdesc"));
        pull.operate("save", OperateOption.create());
        assertEquals("currency.number = USD", Store.get("fca_pullrule", 91L).getString("datafilterdesc"));
    }

    /**
     * Builds a FilterCondition with a single SimpleFilterRow; compareType is given as the symbol
     * that appears in the description text, such as > or =.
     */
    static FilterCondition filter(String field, String compareType, String value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compareType);
        row.setValue(value);
        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(row);
        return condition;
    }

    /**
     * Items of the rule combo, or null while none have been set.
     */
    private static List<ComboItem> rules(FormView view) {
        return ((ComboEdit) view.getControl("rule")).getComboItems();
    }

    /**
     * The last message, which is the one added by the latest action.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }
}
