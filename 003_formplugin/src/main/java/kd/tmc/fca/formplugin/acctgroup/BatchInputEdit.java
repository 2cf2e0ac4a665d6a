/*
 * Serves a batch-input dialog: the user picks which field to fill in bulk and picks a value for
 * it, and the choice is handed back to the page that opened the dialog. registerListener limits
 * the three lookup fields, using the currency passed in by the caller. afterBindData fills the
 * batchfield drop-down according to which parent entry opened the dialog, then shows the content
 * field that matches the current selection. propertyChanged repeats that visibility step whenever
 * batchfield changes. afterDoOperation sends the selected field key and value back to the parent
 * when btnok succeeds.
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaBatchInputFieldEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

/**
 * 批量录入页面
 */
public class BatchInputEdit extends AbstractFormPlugin {
    /**
     * Each lambda runs when its lookup opens. The strategy lookup matches on the currPkValue
     * captured here, and the two rule lookups return filters built once, which keep only enabled
     * rules of the up or down transfer type.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FormShowParameter showPara = this.getView().getFormShowParameter();
        Object currPkValue = showPara.getCustomParam("currPkValue");
        //自动上划规则
        QFilter autoTransUpFilter = new QFilter("type", QCP.equals, FcaTransTypeEnum.TRANSUP.getValue())
                                    .and("enable", QCP.equals, BaseEnableEnum.ENABLE.getValue());
        //自动下划规则
        QFilter autoTransDownFilter = new QFilter("type", QCP.equals, FcaTransTypeEnum.TRANSDOWN.getValue())
                                        .and("enable", QCP.equals, BaseEnableEnum.ENABLE.getValue());
        //过滤自动划拨策略，根据当前所选资金账户归集组的currency过滤，只能过滤出当前资金账户组所选币种的资金划拨策略
        TmcViewInputHelper.addF7Filter(this.getView(), "batchcontent_strategy",
                evt -> new QFilter("currency", QCP.equals, currPkValue));
        //过滤自动上划规则
        TmcViewInputHelper.addF7Filter(this.getView(), "batchcontent_autoup", evt -> autoTransUpFilter);
        //过滤自动下划规则
        TmcViewInputHelper.addF7Filter(this.getView(), "batchcontent_autodown", evt -> autoTransDownFilter);
    }

    /**
     * The options must exist before the visibility step runs, so a batchfield value that is
     * already bound shows the matching content field.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置下拉框
        setBatchFieldVisible();
        //根据批量赋值的字段设置可见字段
        Object batchfield = this.getModel().getValue("batchfield");
        // A value that matches none of the three enum values leaves every content field at its
        // designed visibility.
        setEnableBaseField(batchfield);
    }

    /**
     * 根据父页面点击按钮设置批量录入的字段
     */
    private void setBatchFieldVisible() {
        // CHOOSE_WHICHENTRY decides the options. filldoorentry and inouttabap get all three;
        // incometabap gets strategy and auto-up; expendtabap gets strategy and auto-down. Any
        // other value, including null, never calls setComboItems, so the designed items stay.
        FormShowParameter showPara = this.getView().getFormShowParameter();
        Object whichentry = showPara.getCustomParam("CHOOSE_WHICHENTRY");
        //构造下拉选项
        List<ComboItem> comboItems = new ArrayList<>();
        ComboEdit batchfield = this.getControl("batchfield");
        ComboItem strategyItem = new ComboItem();
        strategyItem.setCaption(new LocaleString(FcaBatchInputFieldEnum.TRANSTRATEGY.getName()));
        strategyItem.setValue(FcaBatchInputFieldEnum.TRANSTRATEGY.getValue());
        ComboItem autoTransUpItem = new ComboItem();
        autoTransUpItem.setCaption(new LocaleString(FcaBatchInputFieldEnum.AUTOTRANSUP.getName()));
        autoTransUpItem.setValue(FcaBatchInputFieldEnum.AUTOTRANSUP.getValue());
        ComboItem autoTransDownItem = new ComboItem();
        autoTransDownItem.setCaption(new LocaleString(FcaBatchInputFieldEnum.AUTOTRANSDOWN.getName()));
        autoTransDownItem.setValue(FcaBatchInputFieldEnum.AUTOTRANSDOWN.getValue());
        if ("filldoorentry".equals(whichentry)) {
            comboItems.add(strategyItem);
            comboItems.add(autoTransUpItem);
            comboItems.add(autoTransDownItem);
            batchfield.setComboItems(comboItems);
        } else if ("incometabap".equals(whichentry)) {
            comboItems.add(strategyItem);
            comboItems.add(autoTransUpItem);
            batchfield.setComboItems(comboItems);
        } else if ("expendtabap".equals(whichentry)) {
            comboItems.add(strategyItem);
            comboItems.add(autoTransDownItem);
            batchfield.setComboItems(comboItems);
        } else if ("inouttabap".equals(whichentry)) {
            comboItems.add(strategyItem);
            comboItems.add(autoTransUpItem);
            comboItems.add(autoTransDownItem);
            batchfield.setComboItems(comboItems);
        }
    }

    /**
     * Only the first element of the change set is read. The == check is an identity test, so it
     * skips only when the old and new values are the same object or both are null.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if(newValue == oldValue) {
            return;
        }
        // Only batchfield is handled, and changes to any other field fall to default, including
        // the clearing done in setEnableBaseField.
        switch (fieldKey) {
            case "batchfield":
                setEnableBaseField(newValue);
                break;
            default:
                break;
        }
    }

    /**
     * 根据选择设置可见字段
     */
    private void setEnableBaseField(Object newValue) {
        // Each branch shows its own field and sets the other two to null before hiding them, so a
        // selection made this way leaves at most one content field with a value. For example,
        // choosing AUTOTRANSUP shows batchcontent_autoup and clears and hides
        // batchcontent_strategy and batchcontent_autodown. An unmatched value changes nothing.
        if(FcaBatchInputFieldEnum.TRANSTRATEGY.getValue().equals(newValue)) {
            this.getView().setVisible(true, "batchcontent_strategy");
            this.getModel().setValue("batchcontent_autoup", null);
            this.getModel().setValue("batchcontent_autodown", null);
            this.getView().setVisible(false, "batchcontent_autoup", "batchcontent_autodown");
        }
        if(FcaBatchInputFieldEnum.AUTOTRANSUP.getValue().equals(newValue)) {
            this.getView().setVisible(true, "batchcontent_autoup");
            this.getModel().setValue("batchcontent_strategy", null);
            this.getModel().setValue("batchcontent_autodown", null);
            this.getView().setVisible(false, "batchcontent_strategy", "batchcontent_autodown");
        }
        if(FcaBatchInputFieldEnum.AUTOTRANSDOWN.getValue().equals(newValue)) {
            this.getView().setVisible(true, "batchcontent_autodown");
            this.getModel().setValue("batchcontent_autoup", null);
            this.getModel().setValue("batchcontent_strategy", null);
            this.getView().setVisible(false, "batchcontent_autoup", "batchcontent_strategy");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // The parent gets a map with the keys returnbatchfield, returnBatchContent and
        // whichchoose.
        if ("btnok".equals(operateKey) && opResult.isSuccess()) {
            IDataModel model = this.getModel();
            Map<String, Object> returnData = new HashMap<>();
            //批量字段以哪个为准，返回哪个的值，优先级是 下划规则>上划规则>策略
            Object returnBatchContent = null;
            String returnbatchfield = null;
            Object batchcontent_strategy = model.getValue("batchcontent_strategy");
            Object batchcontent_autoup = model.getValue("batchcontent_autoup");
            Object batchcontent_autodown = model.getValue("batchcontent_autodown");
            // The three checks run as strategy, then up, then down, and each non-empty value
            // overwrites the one before. So if both strategy and autoup hold values,
            // returnbatchfield is batchcontent_autoup. If all three are empty, both returned
            // entries stay null.
            if (EmptyUtil.isNoEmpty(batchcontent_strategy)) {
                returnBatchContent = batchcontent_strategy;
                returnbatchfield = "batchcontent_strategy";
            }
            if (EmptyUtil.isNoEmpty(batchcontent_autoup)) {
                returnBatchContent = batchcontent_autoup;
                returnbatchfield = "batchcontent_autoup";
            }
            if (EmptyUtil.isNoEmpty(batchcontent_autodown)) {
                returnBatchContent = batchcontent_autodown;
                returnbatchfield = "batchcontent_autodown";
            }
            returnData.put("returnbatchfield", returnbatchfield);
            returnData.put("returnBatchContent", returnBatchContent);
            // whichchoose is passed through unchanged from the dialog's model.
            returnData.put("whichchoose", model.getValue("whichchoose"));
            this.getView().returnDataToParent(returnData);
        }
    }
}
