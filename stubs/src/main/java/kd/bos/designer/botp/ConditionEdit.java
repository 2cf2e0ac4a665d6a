// Stand-in for the host platform's ConditionEdit: the condition editor (filter grid and expression) returning a CRCondition as JSON.
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Form parts: filter grid ffiltergrid, field tree tv_fields, expression field fexpression, button btnok. */
public class ConditionEdit extends AbstractFormPlugin implements ClickListener, TreeNodeClickListener {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
        ((Control) getControl("tv_fields")).listeners("treeNodeClick").add(this);
    }

    /** Opens on the condition passed as "formula" (JSON): its grid rows and its expression. */
    @Override
    public void afterCreateNewData(EventObject e) {
        String formula = (String) getView().getFormShowParameter().getCustomParam("formula");
        if (StringUtils.isNotBlank(formula)) {
            CRCondition condition = SerializationUtils.fromJsonString(formula, CRCondition.class);
            getModel().setValue("fexpression", condition.getExpression());
            if (condition.getFilterCondition() != null) {
                ((FilterGrid) getControl("ffiltergrid")).SetValue(condition.getFilterCondition());
            }
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        FormulaEditHelper.insertExpression(getView(), "tv_fields", "fexpression", e.getNodeId().toString());
    }

    /** OK: the grid rows and the expression, with their text (the grid's, then the expression, joined by " 且 "), go back and the form closes. */
    @Override
    public void click(EventObject evt) {
        FilterGrid grid = getControl("ffiltergrid");
        CRCondition condition = new CRCondition();
        condition.setFilterCondition(grid.getFilterGridState().getFilterCondition());
        condition.setExpression((String) getModel().getValue("fexpression"));
        List<String> texts = new ArrayList<>();
        try {
            if (StringUtils.isNotBlank(grid.getEntityNumber()) && !condition.getFilterCondition().getFilterRow().isEmpty()) {
                texts.add(new FilterBuilder(EntityMetadataCache.getDataEntityType(grid.getEntityNumber()), condition.getFilterCondition()).buildFilterScript()[1]);
            }
        } catch (RuntimeException ex) {
            getView().showErrorNotification(String.format(ResManager.loadKDString("表达式有语法错误：%s", "FormulaEdit_0", "bos-designer-plugin"), ex.getMessage()));
            return;
        }
        if (StringUtils.isNotBlank(condition.getExpression())) {
            texts.add(condition.getExpression().trim());
        }
        condition.setExprTran(String.join(ResManager.loadKDString(" 且 ", "ConditionEdit_0", "bos-botp-formplugin"), texts));
        getView().returnDataToParent(SerializationUtils.toJsonString(condition));
        getView().close();
    }
}
