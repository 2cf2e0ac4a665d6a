/*
 * Drives a rule form whose org_entry rows each pick a bank organization and whose entryentity rows
 * each carry a filter condition. The u_org picker is limited to banks the current user is
 * authorized for, minus banks already chosen on other rows. Clicking e_datafilterdesc first builds
 * the field tree of fca_applytransdownbill into the page cache and then opens the modal
 * fca_condition dialog with it. The dialog's JSON result returns through closedCallBack and is
 * stored as the row's e_datafilter_TAG and a readable description. Between these steps the page
 * cache holds the field tree, the unusable field keys and the serialized function types.
 */
package kd.tmc.fca.formplugin.setting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.EntityFieldTreeOption;
import kd.tmc.fbp.common.util.EntityFieldTreeResult;
import kd.tmc.fbp.common.util.EntityTreeUtil;
import kd.tmc.fbp.common.util.ExpressionType;

/**
 * 申请单下推账单规则编辑
 */
public class DownRuleEdit extends AbstractBasePlugIn implements ClickListener {
    /**
     * Page-cache key and dialog parameter for the JSON set of field keys the condition dialog must
     * not insert; fillFields accumulates it and showConditionForm passes it on.
     */
    private static final String NON_FIELDS = "non_fields";
    /**
     * Descriptions longer than this are cut to their first 1024 characters before being stored in
     * e_datafilterdesc.
     */
    private static final int MAX_LENGTH = 1024;

    @Override
    public void initialize() {
        super.initialize();
        // Only e_datafilterdesc is registered, so click only ever sees that control as its source.
        this.addClickListeners("e_datafilterdesc");
        //给银行分录统一过滤银行
        fillOrgF7();
    }

    private void fillOrgF7() {
        BasedataEdit uOrgF7 = this.getControl("u_org");
        // The listener runs each time the picker opens, so the authorized range and the list of
        // already-chosen banks are recomputed from the current rows every time.
        uOrgF7.addBeforeF7SelectListener(evt -> {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            //当前用户授权范围可维护的银行
            DynamicObjectCollection orges = TmcOrgDataHelper.getAuthorizedBankOrg(
                    RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(),
                    "fca_downrule", "47156aff000000ac");
            // The authorized ids are passed both as the range custom parameter and as an id-in
            // filter below.
            List<Long> orgList = new ArrayList<>(orges.size());
            for (DynamicObject org : orges) {
                orgList.add(org.getLong("id"));
            }
            showParameter.setCustomParam("range", orgList);
            //银行分录已选的银行不显示在公司找相应的过滤中
            final DynamicObjectCollection uEntry = getModel().getEntryEntity("org_entry");
            //当前选中的行
            int row = evt.getRow();
            if (EmptyUtil.isNoEmpty(uEntry)) {
                List<Long> yetChooseIdList = new ArrayList<>(10);
                // The row being edited is skipped so the bank it already holds stays pickable;
                // empty rows and rows without u_org add nothing. Example: rows 0, 1 and 2 hold
                // banks 10, 20 and none, and row 1 is being edited, so only 10 is excluded.
                for (int i = 0; i < uEntry.size(); i++) {
                    DynamicObject uEntryDO = uEntry.get(i);
                    // 当前选中的行,需去除该行，防止要点进行被过滤掉
                    if (i == row || EmptyUtil.isEmpty(uEntryDO) || EmptyUtil.isEmpty(uEntryDO.getDynamicObject("u_org"))) {
                        continue;
                    }
                    // The primary key is cast to Long, so it must be a long id to match the ids in
                    // orgList.
                    yetChooseIdList.add((Long) uEntryDO.getDynamicObject("u_org").getPkValue());
                }
                // Combined filter: inside the authorized set and outside the ids picked on other
                // rows.
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", orgList).and(new QFilter("id", "not in", yetChooseIdList)));
            } else {
                // With no rows yet, only the authorized range applies.
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", orgList));
            }
        });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        switch (key) {
            case "e_datafilterdesc":
                // 打开表达式窗体
                int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                // fillFields must run first: it writes the field tree under e_datafilter in the
                // page cache, which is then read and handed to the dialog as its tree nodes.
                fillFields();
                showConditionForm(index, this.getPageCache().get("e_datafilter"));
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        // The row comes from the change set, so clearing acts on the row whose description was
        // edited rather than on the focused row.
        int rowIndex = e.getChangeSet()[0].getRowIndex();

        switch (fieldKey) {
            case "e_datafilterdesc":
                // Clearing the description clears the whole condition for that row: the cached
                // tree entry, the stored filter and its JSON tag.
                if (StringUtils.isBlank(newValue)) {
                    this.getPageCache().put("e_datafilter", "");
                    this.getModel().setValue("e_datafilter", "", rowIndex);
                    this.getModel().setValue("e_datafilter_TAG", "", rowIndex);

                }
                break;

            default:
                break;
        }
    }

    /**
     * 打开条件表达式窗体
     */
    private void showConditionForm(int rowIndex, String fieldNodes) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fca_condition");

        String conditionJson = (String) this.getModel().getValue("e_datafilter_TAG", rowIndex);

        showParameter.getCustomParams().put("formula", conditionJson);
        // Conditions are always written against fca_applytransdownbill, the same entity fillFields
        // builds the tree from.
        showParameter.getCustomParams().put("entitynumber", "fca_applytransdownbill");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.setCustomParam(NON_FIELDS, this.getPageCache().get(NON_FIELDS));
        //functiontypes,写入缓存和pram,方便条件窗口使用
        String functionXml = this.getPageCache().get("functiontypes");
        // Function types are serialized to XML once per page and reused from the cache on later
        // opens.
        if (StringUtils.isBlank(functionXml)) {
            FunctionTypes functionTypes = FunctionTypes.get();
            functionXml = FunctionTypes.serializeToXML(functionTypes);

            this.getPageCache().put("functiontypes", functionXml);
        }
        showParameter.getCustomParams().put("functiontypes", functionXml);

        // The action id e_datafilter is what closedCallBack matches to route the result to
        // receiveExpressionSet.
        CloseCallBack closeCallBack = new CloseCallBack(this, "e_datafilter");
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("e_datafilter".equals(e.getActionId())) {
            receiveExpressionSet(e);
        }
    }

    /**
     * 设置过滤条件
     */
    private void receiveExpressionSet(ClosedCallBackEvent closedCallBackEvent) {
        // Null return data leaves the row untouched; a blank string clears it.
        if (closedCallBackEvent.getReturnData() != null) {
            String returnJson = (String) closedCallBackEvent.getReturnData();
            // The row is the entryentity row current when the dialog closes, not the index used
            // when it was opened.
            int row = this.getModel().getEntryCurrentRowIndex("entryentity");
            if (StringUtils.isBlank(returnJson)) {
                // A blank result clears the condition: the filter, its tag and its description.
                this.getModel().setValue("e_datafilter", "", row);
                this.getModel().setValue("e_datafilter_TAG", "", row);
                this.getModel().setValue("e_datafilterdesc", "", row);
            } else {
                // Only the JSON tag and the description are written in this branch. The
                // description is the condition's translated text, kept only when it has
                // non-whitespace content and stored untrimmed. Example: a 1500-character text
                // keeps its first 1024 characters.
                CRCondition filterObj = SerializationUtils.fromJsonString(returnJson, CRCondition.class);
                this.getModel().setValue("e_datafilter_TAG", returnJson, row);
                String desc = "";
                if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                    desc = filterObj.getExprTran();
                }
                if (desc.length() > MAX_LENGTH) {
                    desc = desc.substring(0, MAX_LENGTH);
                }
                this.getModel().setValue("e_datafilterdesc", desc, row);
            }
        }
    }

    /**
     * 加载字段节点缓存
     */
    private void fillFields() {
        MainEntityType srcMainEntityType = EntityMetadataCache.getDataEntityType("fca_applytransdownbill");
        // Without metadata the cached tree is an empty string, so the dialog gets empty tree nodes
        // and non_fields is left as it was.
        if (srcMainEntityType == null) {
            this.getPageCache().put("e_datafilter", "");

        } else {
            EntityFieldTreeOption option = EntityFieldTreeOption.create();
            option.setEntityType(srcMainEntityType);
            // The tree lists header fields only, no entry entities, shaped for condition
            // expressions with no field-type restriction.
            option.setReadEntryEntity(false);
            option.setExprType(ExpressionType.Condition);
            option.setFieldType(null);

            EntityFieldTreeResult result = EntityTreeUtil.getEntityFieldNodes(option);
            TreeNode tree = EntityTreeUtil.buildBillTree(result.getNodes());

            String toJson = SerializationUtils.toJsonString(tree);
            this.getPageCache().put("e_datafilter", toJson);
            //不可用字段
            String nonFdStr = this.getPageCache().get(NON_FIELDS);
            // Unusable keys accumulate across clicks: the cached set is merged with this build's
            // keys, duplicates collapse in the Set, and the result is written back.
            if (nonFdStr != null) {
                Set<String> nonSet = (Set<String>) SerializationUtils.fromJsonString(nonFdStr, Set.class);
                nonSet.addAll(result.getNonFields());
                this.getPageCache().put(NON_FIELDS, SerializationUtils.toJsonString(nonSet));
            } else {
                this.getPageCache().put(NON_FIELDS, SerializationUtils.toJsonString(result.getNonFields()));
            }
        }
    }
}
