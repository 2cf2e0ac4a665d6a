/*
 * Drives a pull-rule form where sourceentity and targetentity choose two entities, the rule combo
 * lists the enabled conversion rules between them, and ffiltergrid edits a filter over the source
 * entity. The condition is kept as CRCondition JSON in datafilter_TAG. afterBindData and source
 * changes rebuild the grid from that tag, and the modal fca_condition dialog edits it with its
 * expression tab hidden. Save or submit rebuild the condition from the grid state and store it
 * with a readable description of at most 255 characters.
 */
package kd.tmc.fca.formplugin.setting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.formula.excel.FormulaException;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class PullRuleEdit extends AbstractBasePlugIn implements ClickListener {
    //datafilterdesc的最大长度
    private static final int MAX_LENGTH = 255;

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners("datafilterdesc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // Only save and submit rebuild the condition; any other operation leaves the stored tag
        // and description as they are.
        if ("save".equals(op.getOperateKey()) || "submit".equals(op.getOperateKey())) {
            // 将filtergrid的过滤表达式的值写到datafilter中
            FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
            // What gets saved is the grid's current state, not the last dialog result, so edits
            // made directly in the grid win.
            FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();

            CRCondition conditionObj = new CRCondition();
            conditionObj.setFilterCondition(filterGridState.getFilterCondition());

            try {
                String tranExpr = this.tranFormula(conditionObj);
                conditionObj.setExprTran(tranExpr);
            } catch (FormulaException exp) {
                args.setCancel(true);
                this.getView().showErrorNotification(String.format(
                        ResManager.loadKDString("表达式有语法错误：%s", "FormulaEdit_0", "bos-designer-plugin"),
                        exp.getCause() != null ? exp.getCause().getMessage() : exp.getMessage()));
                return;
            } catch (Exception exp) {
                args.setCancel(true);
                this.getView().showErrorNotification(String.format(
                        ResManager.loadKDString("表达式有语法错误：%s", "FormulaEdit_0", "bos-designer-plugin"),
                        exp.getMessage()));
                return;
            }

            // Serialized to JSON, the condition takes the same path as a dialog result, which sets
            // datafilter_TAG and datafilterdesc.
            this.receiveExpressionSet(SerializationUtils.toJsonString(conditionObj));

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();

        switch (fieldKey) {
            case "sourceentity":
                // A new source entity reloads the rule list, clears the description and rebuilds
                // the grid columns for that entity from the existing tag.
                this.getRule();
                this.getModel().setValue("datafilterdesc", "");
                this.reBuildFilterGrid();
                break;
            case "targetentity":
                // The target only affects which rules are offered, so the grid is left alone.
                this.getRule();
                break;
            case "datafilterdesc":
                // A blank description clears the page-cache entry, the filter and its JSON tag.
                if (StringUtils.isBlank(newValue)) {
                    this.getPageCache().put("datafilter", "");
                    this.getModel().setValue("datafilter", "");
                    this.getModel().setValue("datafilter_TAG", "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("datafilter".equals(e.getActionId())) {
            // When the dialog returns nothing the condition is kept; otherwise the result is
            // stored first and the grid is then rebuilt so it shows the new tag.
            if (e.getReturnData() != null) {
                String formula = (String) e.getReturnData();
                receiveExpressionSet(formula);
                this.reBuildFilterGrid();
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 打开条件表达式窗体 (only datafilterdesc is listened to); save keeps the grid alone, so no expression tab
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fca_condition");
        // The saved tag opens the dialog on the current condition, and the grid's entity number
        // becomes the dialog's filter-grid entity; that number is set only once reBuildFilterGrid
        // has run with a source entity.
        showParameter.setCustomParam("formula", this.getModel().getValue("datafilter_TAG"));
        showParameter.setCustomParam("entitynumber", ((FilterGrid) this.getControl("ffiltergrid")).getEntityNumber());
        showParameter.setCustomParam("isHideExpression", "true");
        showParameter.setCloseCallBack(new CloseCallBack(this, "datafilter"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Rule list first, then the grid, both built from the loaded source and target.
        this.getRule();
        this.reBuildFilterGrid();
    }

    /**
     * 设置过滤条件
     */
    private void receiveExpressionSet(String formula) {
        // A blank formula clears only datafilter; the tag and description stay.
        if (StringUtils.isBlank(formula)) {
            this.getModel().setValue("datafilter", "");
        } else {
            // Example: a translated text of 300 characters is stored as its first 255; text that
            // is blank after trimming gives an empty description.
            CRCondition filterObj = SerializationUtils.fromJsonString(formula, CRCondition.class);
            this.getModel().setValue("datafilter_TAG", formula);
            String desc = "";
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                desc = filterObj.getExprTran();
            }
            if (desc.length() > MAX_LENGTH) {
                desc = desc.substring(0, MAX_LENGTH);
            }
            this.getModel().setValue("datafilterdesc", desc);
        }

    }

    private void getRule() {
        ComboEdit rule = this.getControl("rule");
        DynamicObject sourceEntity = (DynamicObject) this.getModel().getValue("sourceentity");
        DynamicObject targetEntity = (DynamicObject) this.getModel().getValue("targetentity");
        // Rules load only when both entities are set; otherwise the combo is emptied.
        if (sourceEntity != null && targetEntity != null) {
            List<ConvertRuleElement> convertRuleElementList = ConvertMetaServiceHelper.loadRules(sourceEntity.getString("number"), targetEntity.getString("number"));
            // Disabled rules are dropped; each remaining rule becomes an item whose value is the
            // rule id and whose caption is its name.
            convertRuleElementList = convertRuleElementList.stream().filter(e -> e.isEnabled()).collect(Collectors.toList());
            List<ComboItem> listItems = new ArrayList<>(convertRuleElementList.size());
            for (ConvertRuleElement convertRuleElement : convertRuleElementList) {
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(convertRuleElement.getId());
                comboItem.setCaption(convertRuleElement.getName());
                listItems.add(comboItem);
            }
            rule.setComboItems(listItems);
        } else {
            rule.setComboItems(null);
        }
    }

    private void reBuildFilterGrid() {

        FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
        String entityNumber = null;
        if (this.getModel().getValue("sourceentity") != null) {
            entityNumber = ((DynamicObject) this.getModel().getValue("sourceentity")).getString("number");
        }

        // Without a source entity number the grid keeps its columns and value unchanged.
        if (StringUtils.isNotBlank(entityNumber)) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);

            FilterFieldBuildOption option = new FilterFieldBuildOption();
            // Filter columns come from the source entity's metadata in compatible product mode.
            option.setCompatibleProductMode(true);
            List<Map<String, Object>> cols = FormTreeBuilder.buildFilterColumns(entityType, option);
            filterGrid.setFilterColumns(cols);
            filterGrid.setEntityNumber(entityNumber);

            String conditionJson = (String) this.getModel().getValue("datafilter_TAG");

            // A saved tag restores its filter condition into the grid, and a null condition leaves
            // the grid's previous value in place; with no tag the grid is reset to an empty
            // condition.
            if (StringUtils.isNotBlank(conditionJson)) {
                CRCondition conditionObj = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
                FilterCondition filterCondition = conditionObj.getFilterCondition();
                if (filterCondition != null) {
                    filterGrid.SetValue(filterCondition);
                }
            } else {
                filterGrid.SetValue(new FilterCondition());
            }

            // updateView pushes the rebuilt columns and value to the client.
            this.getView().updateView("ffiltergrid");
        }
    }

    /**
     * Returns the readable text of the condition, or " " when there is no source entity, its number
     * is blank or the grid has no rows.
     */
    private String tranFormula(CRFormula formulaObj) {

        // tranExpr starts as a single space, which is the value returned by the early exits.
        String tranExpr = " ";
        DynamicObject entity = (DynamicObject) this.getModel().getValue("sourceentity");
        String entityNumber = entity == null ? null : entity.getString("number");
        if (StringUtils.isBlank(entityNumber)) {
            return tranExpr;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);

        // The cast holds because beforeDoOperation passes a CRCondition.
        FilterCondition filterCondition = ((CRCondition) formulaObj).getFilterCondition();
        if (filterCondition != null && !filterCondition.getFilterRow().isEmpty()) {
            FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);

            // The second element of the built script is used as the readable text.
            String[] scripts = filterBuilder.buildFilterScript();
            List<String> descs = new ArrayList(2);
            if (StringUtils.isNotBlank(scripts[1])) {
                descs.add(scripts[1]);
            }
            // tranExpr is still the single space here, which isNotBlank rejects, so only the
            // script text is joined.
            if (StringUtils.isNotBlank(tranExpr)) {
                descs.add(tranExpr);
            }
            // Parts are joined with the localized " 且 " separator; with one part the result is
            // just that part, the script text alone.
            tranExpr = StringUtils.join(descs.toArray(), ResManager.loadKDString(" 且 ", "ConditionEdit_0", "bos-botp-formplugin"));

        }
        return tranExpr;
    }
}
