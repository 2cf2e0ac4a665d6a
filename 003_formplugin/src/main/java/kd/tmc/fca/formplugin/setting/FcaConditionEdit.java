/*
 * Customizes the platform condition editor opened as fca_condition. After new data is created, it
 * points the filter grid at the entity number given by the caller and hides the expression tab
 * when isHideExpression is true. A click on a field-tree node inserts that field's key into
 * fexpression unless the caller listed it in non_fields.
 */
package kd.tmc.fca.formplugin.setting;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.ConditionEdit;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * 
 * 内置ConditionEdit,替换功能引入，这里定化编辑模式，并使字段树有效
 * 	
 */
public class FcaConditionEdit extends ConditionEdit {
	
	private static final String NON_FIELDS = "non_fields";
	private static final String EXPRESSION = "tabpageap_expression";
	private static final String IS_HIDE_EXPRESSION = "isHideExpression";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String entityNumber = this.getView().getFormShowParameter().getCustomParam("entitynumber");
		if (StringUtils.isNotBlank(entityNumber)) {
			FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
			filterGrid.setEntityNumber(entityNumber);
		}
		/*
		 * 参数isHideExpression值为true时隐藏表达式页签
		 */
		if (Boolean.parseBoolean((String) getView().getFormShowParameter().getCustomParam(IS_HIDE_EXPRESSION))) {
			// parseBoolean gives false for a missing value, so the tab is hidden only when the
			// caller passes "true" in any letter case.
			getView().setVisible(Boolean.FALSE, EXPRESSION);
		}
	}

	/**
	 * Keys in the JSON set passed as "non_fields" are ignored on click; without that param every
	 * clicked node is inserted into the expression.
	 */
	public void treeNodeClick(TreeNodeEvent e) {
		// The node id is turned into a string so it can be compared with the string keys in the
		// deserialized set.
		String nodeId = e.getNodeId().toString();
		String nonFdStr = this.getView().getFormShowParameter().getCustomParam(NON_FIELDS);
		//可用字段点击
		if (StringUtils.isNotBlank(nonFdStr)) {
			Set<String> nonSet = (Set<String>) SerializationUtils.fromJsonString(nonFdStr, Set.class);
			// 不可用字段不能添加
			if (!nonSet.contains(nodeId)) {
				FormulaEditHelper.insertExpression(this.getView(), "tv_fields", "fexpression", nodeId);
			}
		} else {
			FormulaEditHelper.insertExpression(this.getView(), "tv_fields", "fexpression", nodeId);
		}
	}
}
