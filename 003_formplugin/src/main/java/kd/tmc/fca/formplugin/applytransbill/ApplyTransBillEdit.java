/*
 * Drives the edit form of a fund transfer application bill, used for both the fca_applytransupbill
 * and fca_applytransdownbill entity types. Choosing a company cascades to a parent fund
 * organization, then a currency, then the entry rows, all taken from enabled account groups
 * (fca_acctgroup). When a user changes company, parent organization or currency, the new and old
 * values go into the page cache under a callback key, and a Yes/No dialog either applies the
 * change or restores the old value. The plugin also restricts pickers to valid choices, keeps the
 * amount totals current, and fills inner accounts for rows.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.resource.FcaBizResource;
import kd.tmc.fca.common.util.SysParameterHelp;

/**
 * Handles the form events of the transfer application bill. Its header fields cascade in the order
 * company, parentorg, currency, then the entrys rows.
 */
public class ApplyTransBillEdit extends AbstractBillPlugIn {
    //这里的Callback指的是切换公司/资金组织/币别时的确认框,OLD用于缓存切换之前的值
    public static final String CHANGE_PARENTORG_CALLBACK = "CHANGE_PARENTORG_CALLBACK";
    /**
     * Each *_CALLBACK constant is the action id of a picker and the id of a confirm dialog. It is
     * also the page cache key that holds the newly picked primary key; the matching *_OLD key
     * holds the value to restore.
     */
    public static final String CHANGE_PARENTORG_CALLBACK_OLD = "CHANGE_PARENTORG_CALLBACK_OLD";

    public static final String CHANGE_CURRENCY_CALLBACK = "CHANGE_CURRENCY_CALLBACK";
    public static final String CHANGE_CURRENCY_CALLBACK_OLD = "CHANGE_CURRENCY_CALLBACK_OLD";

    public static final String CHANGE_COMPANY_CALLBACK = "CHANGE_COMPANY_CALLBACK";
    public static final String CHANGE_COMPANY_CALLBACK_OLD = "CHANGE_COMPANY_CALLBACK_OLD ";

    private static final Log LOGGER = LogFactory.getLog(ApplyTransBillEdit.class);

    /**
     * Wires up filters and change listeners for the header and entry pickers. company, parentOrg
     * and currency are read once here, so every listener below uses the values held when listeners
     * are registered, not the values at the time it runs.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("tbmain");
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        String appId = this.getView().getFormShowParameter().getAppId();
        String name = model.getDataEntity().getDataEntityType().getName();
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        DynamicObject parentOrg = (DynamicObject) this.getModel().getValue("parentorg");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Limits the company picker to organizations the current user is authorized for in this
        // app and entity. It also attaches a close callback, so closedCallBack receives the
        // selection.
        TmcViewInputHelper.addF7Filter(view, "company", evt -> {
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, name, "47156aff000000ac");
            FormShowParameter formShowParam = evt.getFormShowParameter();
            formShowParam.setCloseCallBack(new CloseCallBack(this, CHANGE_COMPANY_CALLBACK));

            return new QFilter("id", "in", authOrgIds);
        });
        //公司绑定确认框改变监听事件
        BasedataEdit companyF7 = this.getView().getControl("company");
        // When the picked company differs from the company captured at registration (an empty
        // string if there was none), it caches the new and old ids and asks for confirmation
        // before anything cascades.
        companyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = company != null ? company.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            LOGGER.info("isChange:{},returnData:{},pk:{}", isChange, returnData, pk);

            if (isChange) {
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK, returnData.toString());
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK_OLD, pk);
                showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
            }
        });

        //资金组织绑定确认框改变监听事件
        BasedataEdit parentOrgF7 = this.getControl("parentorg");
        // Restricts the parent organization picker to the owning companies of enabled account
        // groups that contain bank accounts of the captured company. The list of ids is passed as
        // the custom parameter "range", not as a QFilter, and may repeat an id once per group.
        parentOrgF7.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            param.setCloseCallBack(new CloseCallBack(this, CHANGE_PARENTORG_CALLBACK));
            DynamicObject[] acctGroups = null;
            if (!EmptyUtil.isEmpty(company)) {
                acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "currency,company,bankacct",
                        new QFilter[]{
                                new QFilter("enable", "in", "1"),
                                new QFilter("entrys.bankacct.company", "in", company.getLong("id")),
                        });
            }
            // With no captured company the list stays empty, so an empty range is passed.
            List<Long> companyIds = new ArrayList<Long>();
            if (acctGroups != null && acctGroups.length > 0) {
                for (DynamicObject acctGroup : acctGroups) {
                    companyIds.add(acctGroup.getLong("company.id"));
                }
            }
            param.setCustomParam("range", companyIds);
        });
        parentOrgF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = parentOrg != null ? parentOrg.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            LOGGER.info("isChange:{},returnData:{},pk:{}", isChange, returnData, pk);

            if (isChange) {
                this.getPageCache().put(CHANGE_PARENTORG_CALLBACK, returnData.toString());
                this.getPageCache().put(CHANGE_PARENTORG_CALLBACK_OLD, pk);
                showChangeConfirmDialog(CHANGE_PARENTORG_CALLBACK);
            }
        });

        // Offers only the currencies of enabled account groups that hold the company's bank
        // accounts and whose owning company is the captured parent organization. If company or
        // parent organization is missing, currencyIds is empty and the filter id in [] leaves no
        // choices.
        TmcViewInputHelper.addF7Filter(view, "currency", evt -> {
            FormShowParameter formShowParam = evt.getFormShowParameter();
            formShowParam.setCloseCallBack(new CloseCallBack(this, CHANGE_CURRENCY_CALLBACK));
            //只保留当前公司、资金组织下可用账户组的币别
            DynamicObject[] acctGroups = null;
            if (!EmptyUtil.isEmpty(company)) {
                acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "currency,company,bankacct",
                        new QFilter[]{
                                new QFilter("enable", "in", "1"),
                                new QFilter("entrys.bankacct.company", "in", company.getLong("id")),
                        });
            }
            List<Long> currencyIds = new ArrayList<Long>();
            if (acctGroups != null && acctGroups.length > 0) {
                for (DynamicObject acctGroup : acctGroups) {
                    if (!EmptyUtil.isEmpty(parentOrg) && parentOrg.getLong("id") == acctGroup.getLong("company.id"))
                        currencyIds.add(acctGroup.getLong("currency.id"));
                }
            }
            return new QFilter("id", "in", currencyIds);
        });
        //币别绑定确认框改变监听事件
        BasedataEdit currencyF7 = this.getView().getControl("currency");
        // Has the same confirm-before-change flow as for company, keyed by
        // CHANGE_CURRENCY_CALLBACK.
        currencyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = currency != null ? currency.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            LOGGER.info("isChange:{},returnData:{},pk:{}", isChange, returnData, pk);

            if (isChange) {
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK, returnData.toString());
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK_OLD, pk);
                showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
            }
        });
        BasedataEdit subAcctF7 = this.getControl("subacct");
        // Builds the sub-account picker from the rows loadAcctGroup would create for the current
        // header. Only the subacct value of each row map is kept as an allowed id.
        subAcctF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<Map<String, Object>> acctGroupList = loadAcctGroup();
            List<Long> subAcctIds = new ArrayList<>();
            List<QFilter> qFilters = new ArrayList<>();
            for (Map<String, Object> map : acctGroupList) {
                for (Map.Entry<String, Object> data : map.entrySet()) {
                    if (data.getKey().equals("subacct")) {
                        subAcctIds.add((Long) data.getValue());
                    }
                }
            }
            QFilter idFilter = new QFilter("id", "in", subAcctIds);
            // Closed and frozen accounts are excluded for both bill types. Any other entity name
            // gets only the id filter.
            if ("fca_applytransupbill".equals(name)) {
                qFilters.add(new QFilter("acctstatus", "not in", new String[]{BankAcctStatusEnum.CLOSED.getValue(), BankAcctStatusEnum.FREEZE.getValue()}));
            } else if ("fca_applytransdownbill".equals(name)) {
                qFilters.add(new QFilter("acctstatus", "not in", new String[]{BankAcctStatusEnum.CLOSED.getValue(), BankAcctStatusEnum.FREEZE.getValue()}));
            }
            qFilters.add(idFilter);
            // setQFilters replaces whatever filters the list already had.
            showParameter.getListFilterParameter().setQFilters(qFilters);
        });
        BasedataEdit accountGroupF7 = this.getControl("acctgrp");
        // The account group picker works on the currently focused entry row. It needs that row's
        // sub-account and the captured parent organization; if either is missing, it shows a tip
        // and cancels the picker.
        accountGroupF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilterList = new ArrayList<>(16);
            int index = this.getModel().getEntryCurrentRowIndex("entrys");
            DynamicObject subAcct = (DynamicObject) getModel().getValue("subacct", index);
            if (subAcct == null) {
                getView().showTipNotification(ResManager.loadKDString("请先选择子账户银行账号。", "ApplyTransBillEdit_0", "tmc-fca-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            if (parentOrg == null) {
				getView().showTipNotification(ResManager.loadKDString("请先选择母账户资金组织。", "ApplyTransBillEdit_1", "tmc-fca-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // Allows only enabled groups that contain this sub-account, match the current header
            // currency and are owned by the parent organization. These are appended to the list's
            // existing filters.
            qFilterList.add(new QFilter("entrys.bankacct.id", "=", subAcct.getLong("id")));
            qFilterList.add(new QFilter("currency.id", "=", model.getDataEntity().getLong("currency.id")));
            qFilterList.add(new QFilter("enable", "in", "1"));
            qFilterList.add(new QFilter("company", "=", parentOrg.getPkValue()));
            showParameter.getListFilterParameter().getQFilters().addAll(qFilterList);
        });
        // After an account group is picked, the row's parent bank account and inner account are
        // rebuilt from that group. Both are cleared first, so a null selection leaves them empty.
        accountGroupF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            int index = this.getModel().getEntryCurrentRowIndex("entrys");
            LOGGER.info("returnData:{},currentRowIndex:{}", returnData, index);
            DynamicObject acctGroup = null;
            if (returnData != null) {
                acctGroup = BusinessDataServiceHelper.loadSingle("fca_acctgroup", "accountbank,bankacct,inneracct,company",
                        new QFilter[]{new QFilter("id", "=", Long.valueOf(returnData.toString()))});
            }
            DynamicObject subAcct = (DynamicObject) getModel().getValue("subacct", index);
            getModel().setValue("inneracct", null, index);
            getModel().setValue("pbankacct", null, index);
            if (acctGroup != null) {
                if (acctGroup.getDynamicObject("accountbank") != null) {
                    this.getModel().setValue("pbankacct", acctGroup.getDynamicObject("accountbank").getLong("id"), index);
                }
                if (subAcct != null) {
                    DynamicObject acctGroupCompany = acctGroup.getDynamicObject("company");
                    if (acctGroupCompany != null && currency != null) {
                        Set<Object> bankAccountIds = new HashSet<>(1);
                        bankAccountIds.add(subAcct.getPkValue());
                        // getInnerAccount returns a map keyed first by organization pk, then by
                        // bank account pk. Here it is looked up under the group's owning company
                        // and this row's sub-account.
                        Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
                        if (orgInnerAccountMap.containsKey(acctGroupCompany.getPkValue())) {
                            DynamicObject innerAccount = orgInnerAccountMap.get(acctGroupCompany.getPkValue()).get(subAcct.getPkValue());

                            if (innerAccount != null) {
                                DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                                // An inner account is kept only if its multi-valued currency field
                                // contains the currency captured at registration. For example, an
                                // inner account with currencies 1 and 2 is dropped when the
                                // currency is 3.
                                List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                                if (!currencyIdList.contains(currency.getPkValue())) {
                                    innerAccount = null;
                                }
                            }

                            // Reached only when the map has the group's company. Otherwise
                            // inneracct stays cleared from the earlier step.
                            this.getModel().setValue("inneracct", innerAccount, index);
                        }
                    }
                }
            }
        });
    }


    /**
     * For a new bill, it stamps the creating user and runs the company cascade. Then it defaults
     * the transaction date to the business date when the transaction date is empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IBillModel model = (IBillModel) this.getModel();
        RequestContext reqContext = RequestContext.get();
        //创建人
        model.setValue("createuser", reqContext.getCurrUserId());
        initCompany();
        //交易日期
        if (null == this.getModel().getValue("transdate")) {
            this.getModel().setValue("transdate", this.getModel().getValue("bizdate"));
        }
    }

    /**
     * Runs in this order because loadFields may default transamt on rows in the audit-flow scene.
     * calTransSumAmt runs afterwards so transamount includes those defaults.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initFieldStatus();
        loadFields();
        calTransSumAmt();
        //暂存状态下按资金组织和币别回填内部账户
        setSubInnerAcctOnLoad();
    }

    /**
     * A copied bill belongs to the user who copies it, so createuser is reset.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        this.getModel().setValue("createuser", RequestContext.get().getCurrUserId());
    }

    /**
     * Reacts to header and entry edits. Only the first entry of the change set is read, for both
     * the new value and the row index.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        Object propValue = valSet[0].getNewValue();
        IDataModel model = this.getModel();
        Date currentDate = DateUtils.getCurrentDate();
        int rowIndex = valSet[0].getRowIndex();

        switch (propName) {
            case "bizdate":
                // A business date later than today is rejected with a tip and cleared. In that
                // case transdate is not filled from it below, because bizdate is then null.
                if (!EmptyUtil.isEmpty(propValue)) {
                    Date bizDate = (Date) propValue;
                    if (bizDate.after(currentDate)) {
                        this.getView().showTipNotification(new FcaBizResource().getTipBizdate());
                        model.setValue("bizdate", null);
                    }
                }
                //交易日期
                if (null == model.getValue("transdate")) {
                    model.setValue("transdate", model.getValue("bizdate"));
                }
                break;
            // Changing any row's apply amount or transfer amount recomputes the matching header
            // total from all rows.
            case "applyamt":
                calApplySumAmt();
                break;
            case "transamt":
                calTransSumAmt();
                break;
            case "subacct":
                subAcctChange(propValue, rowIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when a company, parent organization or currency picker closes. The first row of the
     * returned selection is compared with the value now in the model.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.equals(actionId, CHANGE_COMPANY_CALLBACK)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            DynamicObject company = (DynamicObject) this.getModel().getValue("company");
            if (EmptyUtil.isNoEmpty(returnData)) {
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                String pkOld = company != null ? company.getPkValue().toString() : "";
                // No dialog is shown when the header had no value yet (first pick) or the same key
                // was picked again.
                if (EmptyUtil.isEmpty(pkOld) || pk.toString().equals(pkOld)) {
                    return;
                }
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK, pk.toString());
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK_OLD, pkOld);
                showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
            }
        } else if (StringUtils.equals(actionId, CHANGE_PARENTORG_CALLBACK)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            DynamicObject parentOrg = (DynamicObject) this.getModel().getValue("parentorg");
            if (EmptyUtil.isNoEmpty(returnData)) {
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                String pkOld = parentOrg != null ? parentOrg.getPkValue().toString() : "";
                if (EmptyUtil.isEmpty(pkOld) || pk.toString().equals(pkOld)) {
                    return;
                }
                this.getPageCache().put(CHANGE_PARENTORG_CALLBACK, pk.toString());
                this.getPageCache().put(CHANGE_PARENTORG_CALLBACK_OLD, pkOld);
                showChangeConfirmDialog(CHANGE_PARENTORG_CALLBACK);
            }
        } else if (StringUtils.equals(actionId, CHANGE_CURRENCY_CALLBACK)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (EmptyUtil.isNoEmpty(returnData)) {
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                String pkOld = currency != null ? currency.getPkValue().toString() : "";
                // When the currency was empty, or the same currency is picked, nothing is cached
                // and no dialog is shown.
                if (EmptyUtil.isEmpty(pkOld)) {
                    return;
                }
                if (pk.toString().equals(pkOld)) {
                    return;
                }
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK, pk.toString());
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK_OLD, pkOld);
                showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
            }
        }
    }

    /**
     * Removing rows changes both totals, so both are recalculated.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        calApplySumAmt();
        calTransSumAmt();
    }

    /**
     * Resolves the confirm dialog opened by showChangeConfirmDialog. The callback id selects which
     * header field is handled, and both of its cache keys are removed either way.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        IPageCache pageCache = this.getPageCache();

        // On Yes, the cached new primary key is written to the field and the matching cascade
        // runs. Company runs companyChange, which reaches parentOrgChange and then loadTransDetl;
        // parent organization runs parentOrgChange.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (callBackId.equals(CHANGE_COMPANY_CALLBACK)) {
                String pk = this.getPageCache().get(CHANGE_COMPANY_CALLBACK);
                LOGGER.info("pk:{}", pk);

                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK);
                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK_OLD);
                this.getModel().setValue("company", pk);
                companyChange();
            }
            if (callBackId.equals(CHANGE_PARENTORG_CALLBACK)) {
                String pk = this.getPageCache().get(CHANGE_PARENTORG_CALLBACK);
                this.getPageCache().remove(CHANGE_PARENTORG_CALLBACK);
                this.getPageCache().remove(CHANGE_PARENTORG_CALLBACK_OLD);
                this.getModel().setValue("parentorg", pk);
                parentOrgChange();
            }
            if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)) {
                String pk = this.getPageCache().get(CHANGE_CURRENCY_CALLBACK);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK_OLD);
                this.getModel().setValue("currency", pk);
                String name = getModel().getDataEntity().getDataEntityType().getName();
                // A down bill that has a source bill type keeps its rows. Only subacct, acctgrp
                // and pbankacct are cleared on each row, and the entries are not reloaded.
                if ("fca_applytransdownbill".equals(name) && StringUtils.isNotBlank(getModel().getValue("sourcebilltype"))) {
                    DynamicObjectCollection entry = (DynamicObjectCollection) getModel().getValue("entrys");
                    for (int i = 0; i < entry.size(); i++) {
                        getModel().setValue("subacct", null, i);
                        getModel().setValue("acctgrp", null, i);
                        getModel().setValue("pbankacct", null, i);
                    }
                    return;
                }
                loadTransDetl();
            }
        } else {
            if (callBackId.equals(CHANGE_COMPANY_CALLBACK)) {
                String oldPk = this.getPageCache().get(CHANGE_COMPANY_CALLBACK_OLD);
                LOGGER.info("oldPk:{}", oldPk);
                this.getModel().setValue("company", oldPk);
                pageCache.remove(CHANGE_COMPANY_CALLBACK_OLD);
                pageCache.remove(CHANGE_COMPANY_CALLBACK);
            }
            if (callBackId.equals(CHANGE_PARENTORG_CALLBACK)) {
                String oldPk = this.getPageCache().get(CHANGE_PARENTORG_CALLBACK_OLD);
                LOGGER.info("oldPk:{}", oldPk);
                this.getModel().setValue("parentorg", oldPk);
                pageCache.remove(CHANGE_PARENTORG_CALLBACK_OLD);
                pageCache.remove(CHANGE_PARENTORG_CALLBACK);
            }
            if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)) {
                String oldPk = this.getPageCache().get(CHANGE_CURRENCY_CALLBACK_OLD);
                LOGGER.info("oldPk:{}", oldPk);
                this.getModel().setValue("currency", oldPk);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK_OLD);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
            }
        }
    }


    //初始化公司，默认登录组织
    private void initCompany() {
        // Fills an empty company and then always runs companyChange, so parentorg, currency and
        // the rows follow even when a company was already set.
        String appId = this.getView().getFormShowParameter().getAppId();
        IDataModel model = this.getModel();
        String entityName = model.getDataEntityType().getName();
        //人员所在默认组织
        Long loginOrgId = RequestContext.get().getOrgId();
        DynamicObject company = (DynamicObject) model.getValue("company");
        // Default company: the user's current permitted organization. If that differs from the
        // login organization, the company of this user's most recent bill of the same type is used
        // when one exists.
        if (EmptyUtil.isEmpty(company)) {
            DynamicObject currentOrg = TmcOrgDataHelper.getCurrentPermOrg(appId, entityName, "47156aff000000ac");
            //ID相等则说明是当前组织的人员,直接赋值这个登录组织即可，如果不相等则继续寻址
            if (loginOrgId.longValue() != currentOrg.getLong("id")) {
                DynamicObject transApplyBill = getRecTransApplyBill("company");
                if (null != transApplyBill) {
                    currentOrg = transApplyBill.getDynamicObject("company");
                }
            }
            model.setValue("company", currentOrg);
        }
        companyChange();
    }

    /**
     * Picks the parent organization from the account groups that hold the company's bank accounts,
     * then continues to parentOrgChange. An empty company stops the cascade here.
     */
    private void companyChange() {
        IDataModel model = this.getModel();
        DynamicObject company = (DynamicObject) model.getValue("company");
        if (EmptyUtil.isEmpty(company)) {
            return;
        }
        // Sorting by isdefault desc puts default groups first, and distinct keeps the first
        // occurrence. So parentOrg.get(0) is the owner of a default group when one exists.
        DynamicObjectCollection acctGroups = QueryServiceHelper.query("fca_acctgroup", "company",
                new QFilter[]{
                        new QFilter("entrys.bankacct.company", "in", company.getLong("id"))
                }, "isdefault desc"
        );
        //选择这个公司所在的资金组织
        List<Long> parentOrg = acctGroups.stream().map(o -> (o.getLong("company"))).distinct().collect(Collectors.toList());
        if (parentOrg.size() == 1) {
            model.setValue("parentorg", parentOrg.get(0));
        } else if (parentOrg.size() > 1) {
            QFilter companyFilter = new QFilter("company", "=", company.getLong("id"));
            DynamicObject applyTransBill = getRecTransApplyBill("parentorg", companyFilter);
            if (null != applyTransBill) {
                model.setValue("parentorg", applyTransBill.getDynamicObject("parentorg").getPkValue());
            } else {
                model.setValue("parentorg", parentOrg.get(0));
            }
        } else {
            // When no account group holds the company's accounts, the parent organization is
            // cleared, and parentOrgChange then clears the currency.
            model.setValue("parentorg", null);
        }
        parentOrgChange();
    }

    /**
     * Sets the currency from the enabled account groups that link the company's bank accounts to
     * the parent organization. It then reloads the entry rows, except on a down bill that has a
     * source bill type.
     */
    private void parentOrgChange() {
        IDataModel model = this.getModel();
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        DynamicObject parentOrg = (DynamicObject) this.getModel().getValue("parentorg");
        if (EmptyUtil.isEmpty(company) || EmptyUtil.isEmpty(parentOrg)) {
            model.setValue("currency", null);
        } else {
            DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "currency,company,bankacct",
                    new QFilter[]{
                            new QFilter("enable", "in", "1"),
                            new QFilter("entrys.bankacct.company", "in", company.getLong("id")),
                            new QFilter("company", "in", parentOrg.getLong("id")),

                    }
            );
            // The same rule as for parent organization applies: exactly one currency is taken as
            // is; with several, the currency of the user's latest bill for this company and parent
            // organization is used, else the first; with none, the currency is cleared.
            List<DynamicObject> currencys = Arrays.stream(acctGroups)
                    .map(o -> o.getDynamicObject("currency"))
                    .distinct()
                    .collect(Collectors.toList());
            //如果公司和资金组织没找到币别。就直接赋空值
            if (currencys.size() == 1) {
                model.setValue("currency", currencys.get(0).getPkValue());
            } else if (currencys.size() > 1) {
                String selectProps = "company,currency,parentorg";
                QFilter companyFilter = new QFilter("company", "=", company.getLong("id"));
                QFilter parentOrgFilter = new QFilter("parentorg", "=", parentOrg.getLong("id"));
                DynamicObject recTransApplyBill = getRecTransApplyBill(selectProps, companyFilter, parentOrgFilter);
                if (null != recTransApplyBill) {
                    model.setValue("currency", recTransApplyBill.getDynamicObject("currency").getPkValue());
                } else {
                    model.setValue("currency", currencys.get(0).getPkValue());
                }
            } else {
                model.setValue("currency", null);
            }
        }
        // For a down bill with a source bill type, existing rows are kept but their account group
        // and parent bank account are cleared, because those depend on the parent organization.
        String name = getModel().getDataEntity().getDataEntityType().getName();
        if ("fca_applytransdownbill".equals(name) && StringUtils.isNotBlank(getModel().getValue("sourcebilltype"))) {
            DynamicObjectCollection entry = (DynamicObjectCollection) getModel().getValue("entrys");
            for (int i = 0; i < entry.size(); i++) {
                getModel().setValue("acctgrp", null, i);
                getModel().setValue("pbankacct", null, i);
            }
            return;
        }
        loadTransDetl();
    }

    /**
     * @param selectProperties:查询字段
     * @param filters：过滤条件
     * @return：带出来一条转账申请单的信息，用来填充公司或者币别
     */
    private DynamicObject getRecTransApplyBill(String selectProperties, QFilter... filters) {
        // Returns the newest bill (by createtime) of the current entity type created by the
        // current user that also matches filters, or null when there is none. selectProperties
        // limits which fields are loaded.
        DynamicObject transApplyBill = null;
        //根据创建人和filter按照创建时间排序，获取1条信息，反算组织
        QFilter userFilter = new QFilter("createuser", "=", RequestContext.get().getCurrUserId());
        List<QFilter> filterList = new ArrayList(Arrays.asList(filters));
        filterList.add(userFilter);
        DynamicObject[] transApplyBills = TmcDataServiceHelper.load(this.getModel().getDataEntityType().getName(),
                selectProperties, filterList.toArray(new QFilter[0]), "createtime desc", 1);
        if (transApplyBills.length == 1) {
            transApplyBill = transApplyBills[0];
        }
        return transApplyBill;
    }

    /**
     * 初始化实划金额显隐状态
     */
    private void initFieldStatus() {
        // The transfer amount column and total are shown only for submitted or audited bills. In
        // the AUDITFLOW scene the transfer amount is also required.
        IFormView view = this.getView();
        String billStatus = (String) getModel().getValue("billstatus");
        if (BillStatusEnum.SUBMIT.getValue().equals(billStatus) || BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            view.setVisible(true, new String[]{"transamt", "transamount"});
        } else {
            view.setVisible(false, new String[]{"transamt", "transamount"});
        }
        //流程编辑的时候，让实划金额必录
        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");
        AmountEdit transAmtEdit = this.getControl("transamt");
        if (scene != null && scene.equals("AUDITFLOW")) {
            transAmtEdit.setMustInput(true);
        } else {
            transAmtEdit.setMustInput(false);
        }
    }

    /**
     * 加载转账单信息
     */
    private void loadTransDetl() {
        // Rebuilds the entry rows only when the fca parameter defaultentry is true for the header
        // company. It reads the company id, so the company must be set.
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        boolean isAdd = SysParameterHelp.getFcaParameterBoolean(org.getLong("id"), "defaultentry");
        if (isAdd) {
            List<Map<String, Object>> transBillDetls = loadAcctGroup();
            // All existing rows are deleted before filling. If loadAcctGroup returns nothing, for
            // example because the currency is empty, the bill ends up with no rows, and amount is
            // recalculated to zero.
            this.getModel().deleteEntryData("entrys");
            TmcViewInputHelper.batchFillEntity("entrys", (AbstractFormDataModel) this.getModel(), transBillDetls);
            calApplySumAmt();
        }
    }

    /**
     * Builds one row map (subacct, pbankacct, inneracct, acctgrp) for each eligible sub-account
     * entry in the enabled account groups owned by the parent organization in the header currency.
     * The result is empty when company, parent organization or currency is missing.
     */
    private List<Map<String, Object>> loadAcctGroup() {
        List<Map<String, Object>> transBillDetls = new ArrayList<>();
        IDataModel model = this.getModel();
        String name = model.getDataEntity().getDataEntityType().getName();
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        DynamicObject parentOrg = (DynamicObject) this.getModel().getValue("parentorg");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (EmptyUtil.isEmpty(company) || EmptyUtil.isEmpty(parentOrg) || EmptyUtil.isEmpty(currency)) {
            return transBillDetls;
        }
        //获取账户组信息
        QFilter compFilter = new QFilter("company", "in", parentOrg.getPkValue());
        QFilter currFilter = new QFilter("currency", "in", currency.getPkValue());
        QFilter enableFilter = new QFilter("enable", "in", "1");
        DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup",
                "accountbank,bankacct,inneracct,currency, company,isdefault,entrys",
                new QFilter[]{compFilter, currFilter, enableFilter}, "entrys.bankacct asc"
        );
        //子账户 -> 其所在的默认账户组
        HashMap<Long, Set<Object>> map = new HashMap<>(16);
        for (DynamicObject acctGroup : acctGroups) {
            long pk = acctGroup.getLong("id");
            if (acctGroup.getBoolean("isdefault")) {
                DynamicObjectCollection sonGroups = acctGroup.getDynamicObjectCollection("entrys");
                for (DynamicObject sonGroup : sonGroups) {
                    if (sonGroup.getDynamicObject("bankacct") == null) {
                        continue;
                    }
                    // computeIfAbsent creates the set and computeIfPresent then adds the group id.
                    // Together they append pk to the set for this sub-account.
                    map.computeIfAbsent(sonGroup.getDynamicObject("bankacct").getLong("id"), k -> new HashSet<>());
                    map.computeIfPresent(sonGroup.getDynamicObject("bankacct").getLong("id"), (k, v) -> {
                        v.add(pk);
                        return v;
                    });
                }
            }
        }

        // fillInnerAccounts runs on each group before its entries are read, so inneracct.id is
        // read after that call.
        for (DynamicObject acctGroup : acctGroups) {
            AcctGroupRelInnerAcctHelper.fillInnerAccounts(acctGroup);
            DynamicObjectCollection sonGroups = acctGroup.getDynamicObjectCollection("entrys");
            for (DynamicObject sonGroup : sonGroups) {
                if (sonGroup.getDynamicObject("bankacct") == null) {
                    continue;
                }
                Set<Object> defaultGroupIdSet = map.get(sonGroup.getDynamicObject("bankacct").getLong("id"));
                // A row is kept when the sub-account belongs to no default group, or this group is
                // one of its defaults, and the account's company is the header company. For
                // example, an account in default group 1 and non-default group 2 yields one row,
                // for group 1.
                if ((defaultGroupIdSet == null || defaultGroupIdSet.isEmpty() || defaultGroupIdSet.contains(acctGroup.getLong("id"))) && sonGroup.getDynamicObject("bankacct").getLong("company.id") == company.getLong("id")) {
                    String acctStatus = sonGroup.getString("bankacct.acctstatus");
                    // Closed accounts are always skipped. Frozen accounts are skipped only on the
                    // up bill, so a down bill can still list them.
                    if (!BankAcctStatusEnum.CLOSED.getValue().equals(acctStatus) && !("fca_applytransupbill".equals(name) && BankAcctStatusEnum.FREEZE.getValue().equals(acctStatus))) {
                        Map<String, Object> dataMap = new HashMap<>(6);
                        dataMap.put("subacct", sonGroup.getLong("bankacct.id"));
                        dataMap.put("pbankacct", acctGroup.getLong("accountbank.id"));
                        dataMap.put("inneracct", sonGroup.getLong("inneracct.id"));
                        dataMap.put("acctgrp", acctGroup.getLong("id"));
                        transBillDetls.add(dataMap);
                    }
                }
            }
        }
        return transBillDetls;
    }

    /**
     * 计算申转账金额
     */
    private void calApplySumAmt() {
        // Sums applyamt over all non-null rows into the header amount. For example, rows of 100.00
        // and 50.50 give 150.50, and no rows give zero.
        IDataModel model = this.getModel();
        DynamicObjectCollection entityList = model.getEntryEntity("entrys");
        BigDecimal transApplySumAmt = entityList.stream().filter(Objects::nonNull).map(o -> o.getBigDecimal("applyamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        model.setValue("amount", transApplySumAmt);
    }

    /**
     * 计算实划金额
     */
    private void calTransSumAmt() {
        // Sums transamt over all non-null rows into transamount, in the same way as the apply
        // total.
        IDataModel model = this.getModel();
        DynamicObjectCollection entityList = model.getEntryEntity("entrys");
        BigDecimal transSumAmt = entityList.stream().filter(Objects::nonNull).map(o -> o.getBigDecimal("transamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        model.setValue("transamount", transSumAmt);
    }

    /**
     * 子账户变化后，若只匹配到一个可用账户组，则填充母账户、内部账户和账户组
     *
     * @param propValue：子账户
     * @param rowIndex
     */
    private void subAcctChange(Object propValue, int rowIndex) {
        // A cleared sub-account does nothing, and the row keeps its other account fields.
        if (!EmptyUtil.isEmpty(propValue)) {
            DynamicObject subAcct = (DynamicObject) propValue;
            DynamicObject parentOrg = (DynamicObject) this.getModel().getValue("parentorg");
            List<QFilter> qFilterList = new ArrayList<>(16);
            // Uses the same group criteria as the account group picker, except that the parent
            // organization filter is added only when one is set.
            qFilterList.add(new QFilter("entrys.bankacct.id", "=", subAcct.getLong("id")));
            qFilterList.add(new QFilter("currency.id", "=", this.getModel().getDataEntity().getLong("currency.id")));
            qFilterList.add(new QFilter("enable", "in", "1"));
            if (parentOrg != null) {
                qFilterList.add(new QFilter("company", "=", parentOrg.getPkValue()));
            }
            //过滤可用的账户组
            DynamicObject[] acctGroups = BusinessDataServiceHelper.load("fca_acctgroup", "accountbank, bankacct, inneracct, company, currency", qFilterList.toArray(new QFilter[0]));
            // The row is filled only when exactly one group matches. With zero or several matches
            // the row is left unchanged, so the user must pick the group.
            if (acctGroups.length == 1) {
                this.getModel().setValue("inneracct", null, rowIndex);
                this.getModel().setValue("pbankacct", null, rowIndex);
                DynamicObject acctGroup = acctGroups[0];
                if (acctGroup.getDynamicObject("accountbank") != null) {
                    this.getModel().setValue("pbankacct", acctGroup.getDynamicObject("accountbank").getLong("id"), rowIndex);
                }
                DynamicObject acctGroupCompany = acctGroup.getDynamicObject("company");
                DynamicObject currency = acctGroup.getDynamicObject("currency");
                if (acctGroupCompany != null && currency != null) {
                    Set<Object> bankAccountIds = new HashSet<>(1);
                    bankAccountIds.add(subAcct.getPkValue());
                    Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
                    // The inner account comes from the group's owning company. It is kept only if
                    // it lists the group's currency, and inneracct stays cleared when the map
                    // lacks that company.
                    if (orgInnerAccountMap.containsKey(acctGroupCompany.getPkValue())) {
                        DynamicObject innerAccount = orgInnerAccountMap.get(acctGroupCompany.getPkValue()).get(subAcct.getPkValue());
                        if (innerAccount != null) {
                            DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                            List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                            if (!currencyIdList.contains(currency.getPkValue())) {
                                innerAccount = null;
                            }
                        }
                        this.getModel().setValue("inneracct", innerAccount, rowIndex);
                    }
                }
                this.getModel().setValue("acctgrp", acctGroup.getLong("id"), rowIndex);
            }
        }
    }

    /**
     * For bills in SAVE status, it recomputes each row's inner account from the header parent
     * organization and currency whenever the bill is bound. Bills in other statuses keep their
     * stored values.
     */
    private void setSubInnerAcctOnLoad() {
        if (BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
            DynamicObjectCollection entries = this.getModel().getEntryEntity("entrys");
            // The distinct sub-accounts of all rows are fetched in one getInnerAccount call,
            // instead of one call per row.
            Set<Object> bankAccountIds = entries.stream().filter(d -> d.get("subacct") != null).map(r -> {
                return r.getDynamicObject("subacct").getPkValue();
            }).collect(Collectors.toSet());
            DynamicObject parentOrg = (DynamicObject) this.getModel().getValue("parentorg");
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
            // The values are set between beginInit and endInit, and the entry grid is refreshed
            // afterwards with updateView.
            this.getModel().beginInit();
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject subAcct = (DynamicObject) this.getModel().getValue("subacct", i);
                // A row gets an inner account only when currency, sub-account and parent
                // organization are all present and the map has the parent organization. Every
                // other row is cleared to null.
                if (currency != null && subAcct != null && parentOrg != null && orgInnerAccountMap.containsKey(parentOrg.getPkValue())) {
                    DynamicObject innerAccount = orgInnerAccountMap.get(parentOrg.getPkValue()).get(subAcct.getPkValue());
                    if (innerAccount != null) {
                        DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                        List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                        if (!currencyIdList.contains(currency.getPkValue())) {
                            innerAccount = null;
                        }
                    }

                    this.getModel().setValue("inneracct", innerAccount, i);
                } else {
                    this.getModel().setValue("inneracct", null, i);
                }
            }
            this.getModel().endInit();
            this.getView().updateView("entrys");
        }

    }

    /**
     * The key given to the dialog comes back as the callback id in confirmCallBack, where it also
     * selects the page cache entries to read.
     */
    private void showChangeConfirmDialog(String key) {
        ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
        this.getView().showConfirm(new FcaBizResource().getTipConfirm(), MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
    }

    /**
     * In the AUDITFLOW scene, the apply amount becomes required.
     */
    private void loadFields() {
        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");
        DynamicObject appTransBill = this.getModel().getDataEntity();
        if ("AUDITFLOW".equals(scene)) {
            //申转金额必录
            AmountEdit amtControl = this.getControl("applyamt");
            amtControl.setMustInput(true);
            //实转金额默认等于申转金额
            DynamicObjectCollection entrys = appTransBill.getDynamicObjectCollection("entrys");
            int len = entrys.size();
            for (int i = 0; i < len; i++) {
                BigDecimal transAmt = entrys.get(i).getBigDecimal("transamt");
                // Where a row's transfer amount is null or zero, it is set to that row's apply
                // amount. For example, apply 500 and transfer 0 become transfer 500, while a
                // transfer of 300 is kept.
                if (null == transAmt || transAmt.compareTo(Constants.ZERO) == 0) {
                    this.getModel().setValue("transamt", entrys.get(i).getBigDecimal("applyamt"), i);
                }
            }
        }
    }


}
