/*
 * Validates each down-allocation rule in steps and reports at most one message per rule. The first
 * step looks for duplicate organisations among the rule's own org_entry rows. Then a rule with no
 * organisations fails if another enabled, audited common rule exists, and a rule with
 * organisations fails if any of them is already used by another enabled, audited rule. The
 * fca_downrule queries run only when the duplicate scan found nothing.
 */
package kd.tmc.fca.business.validate.setting;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 下拨规则校验: each organisation is named once in a rule, and no other enabled, audited rule names
 * it; without organisations the rule is the common one, of which there is one. The matcher takes
 * one rule per organisation and the first common rule (AbstractMatchDataTransfer), and the edit
 * form hides organisations already chosen.
 */
public class DownRuleSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("org_entry.u_org");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject rule = dataEntity.getDataEntity();
            // Holds organisation primary keys; Set.add returning false marks a second occurrence.
            Set<Object> orgIds = new HashSet<>();
            String message = null;
            for (DynamicObject row : rule.getDynamicObjectCollection("org_entry")) {
                DynamicObject org = row.getDynamicObject("u_org");
                // Rows without an organisation are skipped, and only the first duplicate's name is
                // kept; e.g. rows A, B, A, B report A.
                if (org != null && !orgIds.add(org.getPkValue()) && message == null) {
                    message = String.format(ResManager.loadKDString("组织【%s】在规则中重复。", "DownRuleSaveValidator_0", "tmc-fca-business", new Object[0]), org.getString("name"));
                }
            }
            // Both queries below use this filter: enabled, status C, and not this rule, so saving
            // a rule again does not match its own stored copy.
            QFilter others = new QFilter("enable", "=", "1").and("status", "=", "C").and("id", "<>", rule.getLong("id"));
            // An empty orgIds set means there were no rows or every row was blank, which makes
            // this rule the common one.
            if (message == null && orgIds.isEmpty()
                    && QueryServiceHelper.exists("fca_downrule", others.and(QFilter.isNull("org_entry.u_org")).toArray())) {
                message = ResManager.loadKDString("已存在启用的通用下拨规则（未指定组织）。", "DownRuleSaveValidator_1", "tmc-fca-business", new Object[0]);
            } else if (message == null && !orgIds.isEmpty()) {
                // Only the first returned name is shown, even when several organisations clash.
                DynamicObjectCollection used = QueryServiceHelper.query("fca_downrule", "org_entry.u_org.name",
                        others.and("org_entry.u_org", "in", orgIds).toArray());
                if (!used.isEmpty()) {
                    message = String.format(ResManager.loadKDString("组织【%s】已存在于其他启用的下拨规则中。", "DownRuleSaveValidator_2", "tmc-fca-business", new Object[0]), used.get(0).getString("org_entry.u_org.name"));
                }
            }
            // One addErrorMessage per rule keeps only the earliest failing check's text.
            if (message != null) {
                addErrorMessage(dataEntity, message);
            }
        }
    }
}
