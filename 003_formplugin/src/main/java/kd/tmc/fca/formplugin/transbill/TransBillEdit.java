/*
 * Drives the edit form of a transfer bill. The header names a fund company, a parent/child account
 * group, a parent bank account and a currency, and the "entrys" grid holds one row per child
 * account with an amount, pay channel, row state and pay status. registerListener installs lookup
 * filters that read whatever the header holds when a lookup opens. afterCreateNewData,
 * afterBindData and propertyChanged then cascade defaults, bank locations, inner accounts,
 * reference amounts and totals into the form model, which is the only state shared between
 * methods. Toolbar clicks are checked in beforeItemClick and may open dialogs, whose answers come
 * back through closedCallBack or confirmCallBack and invoke operations. Pay-channel and
 * reference-amount rules differ between the entity names fca_transupbill and fca_transdownbill,
 * and the account balance is only shown on fca_transdownbill.
 */
package kd.tmc.fca.formplugin.transbill;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.enums.AcctClassifyEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.param.ParamMap;
import kd.tmc.fbp.common.property.FcaTransBillProp;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.model.BalanceModelService;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransSourceTypeEnum;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.helper.AmtValidateHelper;
import kd.tmc.fca.common.helper.SystemParameterHelper;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.util.SysParameterHelp;

/**
 * Keeps no per-instance fields, so every method reads the current bill from getModel() and writes
 * back through it; the static arrays and keys below are shared by all instances.
 */
public class TransBillEdit extends AbstractBillPlugIn {
    private static Log logger = LogFactory.getLog(TransBillEdit.class);
    /**
     * Callback keys: CHANGE_ACCTGROUP_CALLBACK is answered in confirmCallBack after the Yes/No
     * dialog, while DISCARD_PAY_CALLBACK and PAY_CALLBACK come back in closedCallBack when the
     * modal dialogs close.
     */
    public final static String CHANGE_ACCTGROUP_CALLBACK = "CHANGE_ACCTGROUP_CALLBACK";
    public final static String DISCARD_PAY_CALLBACK = "DISCARD_PAY_CALLBACK";
    public final static String PAY_CALLBACK = "PAY_CALLBACK";
    /**
     * Parameter key that enableBankAcct passes to SysParameterHelp with the header company's id;
     * its boolean result decides whether the parent bank account field can be edited.
     */
    public final static String ISUNACCTGROUP = "isunacctgroup";
    /**
     * Each button array lists the toolbar keys left visible for one bill status;
     * handleTbmainButton shows every key in FcaTransBillProp.TBMAIN_AUTH_BUTTONS and then hides
     * the ones missing from the array it picked.
     */
    private static final String[] SAVED_BUTTONS = { "bar_refresh", "bar_save",
            "bar_del", "bardiscard", "bar_submit", "barcopy", "barcheck","tblchecksource" };
    private static final String[] SUBMIT_BUTTONS = { "bar_refresh",
            "bar_unsubmit", "bar_audit", "barcopy", "barcheck","tblchecksource"};
    private static final String[] AUDIT_BUTTONS = { "bar_refresh",
            "bar_unaudit", "barpay", "barpaybei", "barpayconfirm","barchange","barchangepaytype",
            "bardiscarddetail", "barcheck","tblchecksource" };
    private static final String[] PAYING_BUTTONS = { "bar_refresh",  "barcopy", "barcheck" ,"tblchecksource"};
    private static final String[] PAYED_BUTTONS = { "bar_refresh",
            "bar_refresh", "barpaycancel", "barcopy", "barcheck","tblchecksource","tblcheckbak"};
    /**
     * Voucher buttons are switched by handleBtnShow from the bill status alone, apart from the
     * status arrays above.
     */
    private static final String[] VOUCHER_BUTTONS = { "generatevoucher", "deletevoucher", "previewvoucher"};

    /**
     * Each filter lambda runs when its lookup opens, not at registration, so it sees the header
     * values of that moment. When a prerequisite field is empty, the lambda shows a tip, cancels
     * the lookup and returns null.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TmcViewInputHelper.addF7Filter(getView(), "company", (evt) -> {
            // Only companies that own an enabled account group the current user is authorised for
            // are offered; distinct() drops repeats when one company owns several such groups.
            List<Object> companyIdList = getAuthAcctGroupList("company").stream().map(o -> o.getDynamicObject("company").getPkValue()).distinct().collect(Collectors.toList());
            return new QFilter("id", "in", companyIdList);
        });
        TmcViewInputHelper.addF7Filter(getView(), "acctgrpid", (evt) -> {
            DynamicObject company = (DynamicObject) this.getModel().getValue("company");
            if (company == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择资金组织。", "TransBillEdit_32", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return null;
            } else {
                // Account groups are limited to the selected company, so the company must be
                // picked before the group.
                return new QFilter("company", "=", company.getLong("id"));
            }
        });
        // enableBankAcct is read once here with the company present at registration. If it is
        // false, the field is disabled and no lookup filter is added; afterCreateNewData and
        // afterBindData only redo the enabling, not the filter.
        if (enableBankAcct()){
            this.getView().setEnable(true,"accountbank");
            TmcViewInputHelper.addF7Filter(getView(), "accountbank", (evt) -> {
                DynamicObject company = (DynamicObject) this.getModel().getValue("company");
                DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
                if (company == null || currency == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先填写资金组织,币种", "TransBillEdit_25", "fi-cas-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return null;
                } else {
                    // getAcctBankIds returns an empty list when nothing matches, so this "in"
                    // filter then offers no accounts instead of all of them.
                    return new QFilter("id", "in", getAcctBankIds(company, currency));
                }
            });
        }else {
            this.getView().setEnable(false,"accountbank");
        }

        TmcViewInputHelper.addF7Filter(getView(), "subacct", (evt) -> {
            DynamicObject acctGroup = (DynamicObject) this.getModel().getValue("acctgrpid");
            DynamicObject company = (DynamicObject) this.getModel().getValue("company");
            DynamicObject bankAcct = (DynamicObject) this.getModel().getValue("accountbank");
            // All three header fields are needed because the candidate child accounts come from
            // the group, and the group's account and currency drive the later amount and
            // inner-account lookups.
            if (company == null || bankAcct == null || acctGroup == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写以下信息后, 再录入明细: 母账户资金组织,母子账户组,母账户银行账号",
                        "TransBillEdit_0", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return null;
            } else {
                // Candidates are the "bankacct" references of the group's own "entrys" rows, so
                // only accounts that belong to the selected group can be chosen.
                List<DynamicObject> subAcctList = acctGroup.getDynamicObjectCollection("entrys").stream().map(dynamicObject -> (DynamicObject) dynamicObject.get("bankacct")).collect(Collectors.toList());
                // A group with no rows returns null without cancelling, unlike the missing-field
                // branch above, which also shows a tip.
                if (subAcctList.isEmpty()) {
                    return null;
                }
                // Null "bankacct" references are dropped only after the emptiness check, so a
                // group whose rows all lack an account gives an "in" filter over an empty id list.
                // Closed and frozen accounts are excluded.
                QFilter bankAcctIdFilter = new QFilter("id", "in", subAcctList.stream().filter(Objects::nonNull).map(dynamicObject -> dynamicObject.get("id")).collect(Collectors.toList()));
                bankAcctIdFilter.and(new QFilter("acctstatus", "not in", new String[]{BankAcctStatusEnum.CLOSED.getValue()
                        ,BankAcctStatusEnum.FREEZE.getValue()}));
                return bankAcctIdFilter;
            }
        });
        TmcViewInputHelper.addF7Filter(getView(), "inneracct", (evt) -> {
            // Works per row: the inner account must belong to that row's subacct_company, which
            // propertyChanged or afterImportData fill from the chosen child account.
            if (Objects.isNull(this.getModel().getValue("subacct_company"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择“子账户资金组织“。", "TransBillEdit_26", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return null;
            } else {
                QFilter companyFilter = new QFilter("company", "=", ((DynamicObject) this.getModel().getValue("subacct_company")).getPkValue());
                QFilter cnyFilter = new QFilter("currency.fbasedataid.id", "=", ((DynamicObject) this.getModel().getValue("currency")).getPkValue());
                QFilter innerAccQFilter = new QFilter("finorgtype", "=", "1");

                // Company, finorgtype "1", header currency found in the account's currency
                // multi-select, and the status/classification rules of getInnerAcctFilter are all
                // required together.
                companyFilter.and(innerAccQFilter).and(cnyFilter).and(this.getInnerAcctFilter());
                DynamicObject company = (DynamicObject) this.getModel().getValue("company");
                // With a header company, the account's "bank" is also limited to that company's
                // bd_finorginfo records of type "1"; if it has none, the filter built so far is
                // returned without a bank restriction.
                if(company!=null) {
                    QFilter typeFilter = new QFilter("finorgtype.type", "=", "1");
                    QFilter orgFilter = new QFilter("org.id", "=", company.getPkValue());
                    DynamicObject[] bdFinorginfo = BusinessDataServiceHelper.load("bd_finorginfo","id", new QFilter[]{typeFilter.and(orgFilter)});
                    if(bdFinorginfo==null || bdFinorginfo.length==0){return companyFilter;}
                    List<Long> bds = Arrays.stream(bdFinorginfo).map(a -> a.getLong("id")).collect(Collectors.toList());
                    companyFilter.and(new QFilter("bank", "in", bds));
                }
                return companyFilter;
            }
        });
    }

    /**
     * The bank account field starts disabled and is re-enabled only when the company parameter
     * allows it. With a default company, the first enabled account group fills the group, parent
     * account and currency, and transbilldate is taken from createtime only if it is still empty.
     */
    public void afterCreateNewData(EventObject e) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        this.getView().setEnable(false,"accountbank");
        if (enableBankAcct()){
            this.getView().setEnable(true,"accountbank");
        }
        if (org != null) {
            this.initAcctGroupAndBankAndCur();
            if(null == this.getModel().getValue("transbilldate")){
                filltranbillDate();
            }
        }
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
        // 导入时补齐子账户组织、收款银行所在国家、省、市
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entrys");
        if (EmptyUtil.isNoEmpty(entryEntity)) {
            // Rows without a child account or bank add 0 as a placeholder id, so the query still
            // runs and simply finds nothing for them.
            Set<Object> bankIdSet = entryEntity.stream().map(o -> {
                DynamicObject subAcct = o.getDynamicObject("subacct");
                if ( EmptyUtil.isNoEmpty(subAcct)) {
                    DynamicObject bank = subAcct.getDynamicObject("bank");
                    if (EmptyUtil.isNoEmpty(bank)) {
                        return bank.getPkValue();
                    }
                } return 0;
            }).collect(Collectors.toSet());
            if (EmptyUtil.isNoEmpty(bankIdSet)) {
                // One query for all banks keeps the cost constant however many rows are imported;
                // rows are then matched through a map keyed by bd_finorginfo id.
                DynamicObjectCollection bankIdDos = QueryServiceHelper.query("bd_finorginfo", "id,bebank.id beBankId,bebank.country.id countryid" +
                                ",bebank.provincetxt,bebank.citytxt", new QFilter[]{ new QFilter("id", "in", bankIdSet) });
                Map<Long, DynamicObject> idMapBank = bankIdDos.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
                // Rows are only touched when at least one bank was found, so subacct_company also
                // stays unset if none of the banks resolve.
                if (EmptyUtil.isNoEmpty(idMapBank)) {
                    for (DynamicObject entry : entryEntity) {
                        DynamicObject subAcct = entry.getDynamicObject("subacct");
                        if (EmptyUtil.isNoEmpty(subAcct)) {
                            entry.set("subacct_company", subAcct.getDynamicObject("company"));
                            DynamicObject bank = subAcct.getDynamicObject("bank");
                            if (EmptyUtil.isNoEmpty(bank)) {
                                DynamicObject bankDo = idMapBank.get(bank.getPkValue());
                                if (EmptyUtil.isNoEmpty(bankDo)) {
                                    // Stores the raw country id in entrycountry_id, whereas
                                    // setEntryRecBankInfo sets "entrycountry" through the model.
                                    entry.set("entrycountry_id", bankDo.getLong("countryid"));
                                    entry.set("entryprovince", bankDo.get("bebank.provincetxt"));
                                    entry.set("entrycity", bankDo.get("bebank.citytxt"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loading runs many setValue calls, so the dirty flag is read first and restored at the end;
     * without this an unchanged bill would look modified as soon as it opened.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean isChanged = getModel().getDataChanged();
        handleSourceType();
        handleTbmainButton();
        // 分录合计金额显示
        this.setEntrySumAmount();
        this.setSubInnerAcctOnLoad();
        handleBtnShow();
        // 重新计算剩余可转账金额
        this.calcRefTransAmts();
        // 重新计算总金额和总笔数
        this.calcTotalAmtAndCount();
        Object billstatus = getModel().getValue("billstatus");
        // Bank locations are refreshed only for a bill that is new and generated from another bill
        // (isBotpNew), or one that is saved or submitted; from audit on, the stored values are
        // left as they are.
        if (isBotpNew() || BillStatusEnum.SAVE.getValue().equals(billstatus)
                || BillStatusEnum.SUBMIT.getValue().equals(billstatus)) {
            DynamicObject accountBank = (DynamicObject) this.getModel().getValue("accountbank");
            if(accountBank != null){
                // The empty prefix makes initBankInfo write the header fields country, province
                // and city; the index 0 is ignored on that path.
                this.initBankInfo(accountBank.getDynamicObject("bank"),"",0);
            }
            setEntryRecBankInfo();
        }
        // 下行，需要刷新一下当前余额
        String formId = this.getModel().getDataEntity().getDataEntityType().getName();
        // Only the down-transfer bill shows the parent account's running balance, so the up bill
        // skips the lookup.
        if ("fca_transdownbill".equals(formId)) {
        	this.updateBalance();
        }
        // Same enable rule as afterCreateNewData, repeated because the company may differ once
        // stored data is bound.
        this.getView().setEnable(false,"accountbank");
        if (enableBankAcct()){
            this.getView().setEnable(true,"accountbank");
        }
        this.getModel().setDataChanged(isChanged);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        super.afterDoOperation(afterDoOperationEventArgs);
        this.handleSourceType();
        // The map is only used as a set of operation keys; its values are always null.
        Map<String, Void> refButtons = new HashMap<>();
        refButtons.put("barpayconfirm", null);
        refButtons.put("paycancel", null);
        refButtons.put("barpaybei", null);
        refButtons.put("discard", null);
        refButtons.put("discarddetail", null);
        refButtons.put("bar_submit", null);
        refButtons.put("bar_unsubmit", null);
        refButtons.put("unsubmit", null);
        refButtons.put("bar_audit", null);
        refButtons.put("bar_unaudit", null);
        refButtons.put("unaudit", null);
        refButtons.put("bardiscarddetail", null);
        refButtons.put("save", null);
        refButtons.put("audit", null);
        refButtons.put("submit", null);
        // Refresh only runs when validation succeeded. Save and submit are left out of the refresh
        // but still reach handleTbmainButton below.
        if (refButtons.containsKey(opKey) && afterDoOperationEventArgs.getOperationResult().getValidateResult().isSuccess()) {
            if(!"save".equals(opKey) && !"submit".equals(opKey)){
                this.getView().invokeOperation("refresh");
            }
        }
        if (refButtons.containsKey(opKey)) {
            this.handleTbmainButton();
        }
        // Voucher buttons are recomputed after every operation, listed or not.
        handleBtnShow();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object oldValue = changeSet[0].getOldValue();
        // A confirm dialog appears only when a group replaces an existing one, not on first fill.
        // The acctgrpid branch below still copies the new group's account and currency at once; on
        // Yes, confirmCallBack clears the rows and copies them again.
        if (oldValue != null && "acctgrpid".equals(propName)) {
            this.showChangeConfirmDialog(CHANGE_ACCTGROUP_CALLBACK);
        }
        // A new parent account refreshes the header bank and location, resets every row's pay
        // channel (the down bill takes its channel from this account), and on the down bill
        // reloads the balance.
        if ("accountbank".equals(propName)) {
            this.updateAcctBank();
            this.initPayChannel();
            String formId = this.getModel().getDataEntity().getDataEntityType().getName();
            if ("fca_transdownbill".equals(formId)) {
            	this.updateBalance();
            }
        } else if ("transamt".equals(propName) || "state".equals(propName)) {
            this.calcTotalAmtAndCount();
        } else if ("subacct".equals(propName)) {
            Object newValue = changeSet[0].getNewValue();
            int currentIndex = changeSet[0].getRowIndex();
            if(newValue!=null) {
                DynamicObject newSubAcct = (DynamicObject) newValue;
                // Takes the company of the child account chosen in the lookup, so the row's
                // company always follows its account.
                this.getModel().setValue("subacct_company", newSubAcct.getDynamicObject("company").getPkValue(), currentIndex);
                this.initBankInfo(newSubAcct.getDynamicObject("bank"),"entry",currentIndex);
            }else {
                this.getModel().setValue("subacct_company", null, currentIndex);
                this.initBankInfo(null,"entry",currentIndex);
            }

            this.calcRefTransAmt(currentIndex);
            this.getModel().setValue("inneracctbank", null, currentIndex);
            Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = null;
            if(newValue!=null) {
                DynamicObject subAcct = (DynamicObject) newValue;
                Set<Object> bankAccountIds = new HashSet<>(1);
                bankAccountIds.add(subAcct.getPkValue());
                // Inner accounts are looked up for just this one child account; on a cleared
                // account the map stays null and setSubInnerAcct clears inneracct.
                orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
            }
            this.setSubInnerAcct(changeSet[0].getRowIndex(),orgInnerAccountMap);
            // Called last so the channel rules see the new child account's bank-interface flag.
            this.initPayChannel();
        } else if ("paychanel".equals(propName)) {
            updatePayChannel(changeSet[0]);
        } else if ("acctgrpid".equals(propName)) {
            DynamicObject acctGroup = (DynamicObject) changeSet[0].getNewValue();
            if (acctGroup == null) {
                return;
            }
            // Copies the group's default parent account and currency, which in turn raises the
            // accountbank branch above.
            this.getModel().setValue("accountbank", acctGroup.get("accountbank"));
            this.getModel().setValue("currency", acctGroup.get("currency"));
        } else if ("inneracct".equals(propName)) {
            Object newValue = changeSet[0].getNewValue();
            // Keeps inneracctbank in step with the visible inneracct so setSubInnerAcctOnLoad can
            // restore it when the bill is reopened.
            this.getModel().setValue("inneracctbank", newValue, changeSet[0].getRowIndex());
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // The key is lower-cased with a fixed locale, so case labels must be lower case;
        // traceBankbill still gets the key unchanged and compares it ignoring case.
        switch (key.toLowerCase(Locale.ENGLISH)) {
            case "tracebankupbill":
            case "tracebankdownbill":
                traceBankbill(key);
                break;
            case "barchangepaytype2":
                this.changepay();
                break;
            case "barpaycancel":
                cancelPay();
                break;
            case "transdetailbill":
                transDetailBill();
                break;
            default:
                break;
        }
    }

    /**
     * Checks toolbar items before they run. Setting cancel stops the click, and some branches also
     * open a dialog whose result is handled later in closedCallBack.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // 当前的单据状态
        Object billStatus = this.getModel().getValue("billstatus");
        // Pay confirmation needs an audited bill. For passive-pay and receive-initiative source
        // types the operation runs at once with no pay date; otherwise the modal fca_transpaydlg
        // collects a pay date and returns it under PAY_CALLBACK.
        if (StringUtils.equals(itemKey, "barpayconfirm")) {
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("单据状态必须为已审核才能确认付款。", "TransBillEdit_30", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            //获取单据来源方式，若是被动支付，则不弹出确认付款窗口
            Object sourceType = this.getModel().getValue("sourcetype");
            if (FcaTransSourceTypeEnum.PAYPASSIVE.getValue().equals(sourceType) || FcaTransSourceTypeEnum.RECINITIATIVE.getValue().equals(sourceType)) {
                this.getView().invokeOperation("barpayconfirm");
            }else {
                FormShowParameter para = new FormShowParameter();
                para.setFormId("fca_transpaydlg");
                para.setCloseCallBack(new CloseCallBack(this, PAY_CALLBACK));
                para.getOpenStyle().setShowType(ShowType.Modal);
                para.setCustomParam("paydate", null);
                this.getView().showForm(para);
            }

        } else if (StringUtils.equals(itemKey, "bardiscarddetail")) {
            // Checks run in this order: header match flag "0" when matching by header, at least
            // one selected row, audited and not in a pay-channel change, then each selected row.
            // The first failure cancels.
            String matchFlag = (String) this.getModel().getValue("matchflag");
            boolean isMatchByHead = (boolean)this.getModel().getValue("ismatchbyhead");
            if (isMatchByHead && !"0".equalsIgnoreCase(matchFlag)) {
                this.getView().showErrorNotification(ResManager.loadKDString("匹配标识为未匹配才能作废。", "TransBillEdit_27", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            int[] selectRows = ((EntryGrid) this.getControl("entrys")).getSelectRows();
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("请先选择划拨明细，再作废支付明细。", "TransBillEdit_2", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            boolean flag = this.checkChgOrDiscard(ResManager.loadKDString("作废支付明细", "TransBillEdit_3", "tmc-fca-formplugin", new Object[0]));
            if (!flag) {
                evt.setCancel(true);
                return;
            }
            // The map only serves as a set of selected zero-based indexes. Because index++ runs in
            // the test, index inside the loop is the 1-based row number used in the messages:
            // selecting row 0 reports row 1.
            Map<Integer, Integer> selectRowMap = new HashMap<>(selectRows.length);
            for (int row : selectRows){
                selectRowMap.put(row, null);
            }
            DynamicObjectCollection entries = this.getModel().getEntryEntity("entrys");
            int index = 0;
            for (DynamicObject entry : entries) {
                if (!selectRowMap.containsKey(index++)) {
                    continue;
                }
                String payStatus = entry.getString("paystatus");
                String state = entry.getString("state");
                if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)
                        || FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                    // The message shows the row's raw state code as the reason.
                    this.getView().showErrorNotification(String.format(
                            ResManager.loadKDString("您选择的第%1$d条划拨明细已经%2$s，无法作废该条明细。",
                                    "TransBillEdit_4", "tmc-fca-formplugin", new Object[0]),
                            index, state));
                    evt.setCancel(true);
                    return;
                }
                // 支付失败或初始状态才能作废
                if (!FcaTransPayStatusEnum.INIT.getValue().equals(payStatus) &&
                        !FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus) ) {
                    this.getView().showErrorNotification(String.format(
                            ResManager.loadKDString("您选择的第%1$d条划拨付款状态不为交易失败或空,不能作废明细。",
                                    "TransBillEdit_6", "tmc-fca-formplugin", new Object[0]),
                            index));
                    evt.setCancel(true);
                    return;
                }
                if (!"0".equals(entry.getString("entrymatchflag"))){
                    this.getView().showErrorNotification(String.format(
                            ResManager.loadKDString("您选择的第%1$d条明细匹配标识不为未匹配,不能作废明细。",
                                    "TransBillEdit_31", "tmc-fca-formplugin", new Object[0]),
                            index));
                    evt.setCancel(true);
                    return;
                }
            }

            // Opened only after every selected row passes. The dialog returns the discard reason
            // to closedCallBack under DISCARD_PAY_CALLBACK.
            FormShowParameter para = new FormShowParameter();
            para.setFormId("fca_transdiscarddlg");
            para.setCloseCallBack(new CloseCallBack(this, DISCARD_PAY_CALLBACK));
            para.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(para);

        } else if ("barchangepaytype2".equals(itemKey)) {
            // The changepaychannel operation runs on the stored bill by primary key before the
            // click goes on; if it fails the click is cancelled, so changepay in itemClick does
            // not open the change bill.
            OperationResult operationResult = TmcOperateServiceHelper.execOperate("changepaychannel",
                    this.getModel().getDataEntity().getDataEntityType().getName(),
                    new Object[]{this.getModel().getDataEntity().getPkValue()}, OperateOption.create());
            if (!operationResult.isSuccess()) {
                evt.setCancel(true);
                return;
            }
        }else if("bardiscard".equals(itemKey)){
            // Full discard checks the header match flag without the ismatchbyhead condition used
            // for row discard.
            String matchFlag = (String) this.getModel().getValue("matchflag");
            if (!"0".equalsIgnoreCase(matchFlag)) {
                this.getView().showErrorNotification(ResManager.loadKDString("匹配标识为未匹配才能作废。", "TransBillEdit_27", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    /**
     * 划拨单操作前事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Adding a row needs a parent account, because pay-channel defaults and lookups depend on
        // it. Deleting rows is only allowed when deleteEntry accepts every selected row, and it
        // marks them DELETE first.
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        if (StringUtils.equals(opKey, "newentry")) {
            Object bankAcct = this.getModel().getValue("accountbank");
            if (bankAcct == null) {
                this.getView().showTipNotification(ResManager.loadKDString("添加明细前, 请先录入母账户银行账号",
                        "TransBillEdit_11", "tmc-fca-formplugin", new Object[0]));
                args.setCancel(true);
            }
            return;
        } else if (StringUtils.equals(opKey, "deleteentry")) {
            EntryGrid entry = this.getControl("entrys");
            int[] rows = entry.getSelectRows();
            boolean flag = this.deleteEntry(rows);
            if (!flag) {
                args.setCancel(true);
            }
            return;
        }
    }

    /**
     * 校验单据是否已审核且不在变更支付渠道流程中
     */
    private boolean checkChgOrDiscard(String title) {
        // The title is put into both messages, so one method serves every action that needs an
        // audited bill not in a pay-channel change. It returns false after showing the error.
        Object billStatus = this.getModel().getValue("billstatus");
        if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("只有已审核的单据才能%s。",
                            "TransBillEdit_12", "tmc-fca-formplugin", new Object[0]), title));
            return false;
        }
        // The flag is unboxed straight from the model.
        boolean ischangepaych = (boolean)this.getModel().getValue("ischangepaych");
        if (ischangepaych) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("该单据正在变更支付渠道流程中，无法%s。",
                            "TransBillEdit_13", "tmc-fca-formplugin", new Object[0]), title));
            return false;
        }
        return true;
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        logger.info("TransBillEdit afterDeleteRow begin.............");
        // Deleted rows drop out of the totals at once, without waiting for the next load.
        this.calcTotalAmtAndCount();
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
        logger.info("TransBillEdit afterAddRow begin.............");
        // A new row gets its pay channel first; on the down bill this also sets paystatus and
        // state, which calcTotalAmtAndCount then reads.
        this.initPayChannel();
        this.calcTotalAmtAndCount();
    }

    /**
     * Acts only on Yes; No or close leaves the bill unchanged, including a group already replaced
     * in propertyChanged.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (callBackId.equals(CHANGE_ACCTGROUP_CALLBACK)) {
                // Rows are cleared before the new group's account and currency are copied, so
                // clearEntry only adds a new blank row when the header was complete beforehand.
                clearEntry();
                DynamicObject acctGroup = (DynamicObject) this.getModel().getValue("acctgrpid");
                if (acctGroup == null) {
                    return;
                }
                this.getModel().setValue("accountbank", acctGroup.get("accountbank"));
                this.getModel().setValue("currency", acctGroup.get("currency"));
                this.updateAcctBank();
            }else if (callBackId.equals("bar_unaudit")) {
                this.getView().invokeOperation("unaudit");
            }else if (callBackId.equals("bar_unsubmit")) {
                this.getView().invokeOperation("unsubmit");
            }else if (callBackId.equals("barpaycancel")) {
                this.getView().invokeOperation("paycancel");
            }else if ("CONFIRM_CANCELPAY_CALLBACK".equals(callBackId)) {
                this.getView().invokeOperation("paycancel");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, DISCARD_PAY_CALLBACK)) {
            // Both callbacks return null when the dialog is closed without confirming, so nothing
            // is invoked then.
            ParamMap data = (ParamMap) closedCallBackEvent.getReturnData();
            // 弹窗关闭时会执行这里，直接关闭时返回的入参为null
            if (data != null) {
                String reason = (String) data.get("reason");
                // The selection is read again now, not when the dialog opened. Zero-based indexes
                // are joined with commas: selected rows 0 and 2 give "0,2" for the discarddetail
                // operation.
                int[] selectRows = ((EntryGrid) this.getControl("entrys")).getSelectRows();
                OperateOption option = OperateOption.create();
                List<String> rowIndexes = Arrays.stream(selectRows).mapToObj(String::valueOf).collect(Collectors.toList());
                option.setVariableValue("discardIndex", String.join(",", rowIndexes));
                option.setVariableValue("reason", reason);
                OperationResult operationResult = this.getView().invokeOperation("discarddetail", option);
                if (operationResult.isSuccess()) {
                    // Refreshes only on success, so a failed discard leaves the user's edits on
                    // screen.
                    this.getView().invokeOperation("refresh");
                }
            }
        } else if (StringUtils.equals(action, PAY_CALLBACK)) {
            ParamMap data = (ParamMap) closedCallBackEvent.getReturnData();
            if (data != null) {
                Date payDate = (Date) data.get("payDate");
                OperateOption op = OperateOption.create();
                // The chosen date is sent as an eight-digit year-month-day string with no
                // separators, as the barpayconfirm operation expects.
                op.setVariableValue("paydate", DateUtils.formatString(payDate, "yyyyMMdd"));
                this.getView().invokeOperation("barpayconfirm", op);
            }
        }
    }

    /**
     * Two passes keep it all-or-nothing: first every selected row must be NORMAL, otherwise an
     * error names the 1-based row (selected index 3 shows row 4) and nothing changes; then each
     * row is marked DELETE. An empty selection passes both loops and returns true.
     */
    private boolean deleteEntry(int[] rows) {
        DynamicObjectCollection entities = this.getModel().getEntryEntity("entrys");
        for (int i = 0; i < rows.length; i++) {
            DynamicObject entry = entities.get(rows[i]);
            Object state = entry.get("state");
            if (!FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)) {
                this.getView().showErrorNotification((new StringBuilder(
                        ResManager.loadKDString("第", "TransBillEdit_14", "tmc-fca-formplugin", new Object[0])))
                        .append(rows[i] + 1)
                        .append((ResManager.loadKDString("行不是正常状态，不允许删除。",
                                "TransBillEdit_15", "tmc-fca-formplugin", new Object[0])))
                        .toString());
                return false;
            }
        }

        // The state changes run between beginInit and endInit, as the other programmatic writes
        // here do.
        this.getModel().beginInit();
        for (int i = 0; i < rows.length; ++i) {
            int row = rows[i];
            this.getModel().setValue("state", FcaTransDetailStatusEnum.DELETE.getValue(), row);
        }
        this.getModel().endInit();
        return true;
    }

    private void showChangeConfirmDialog(String key) {
        // The Yes/No answer comes back to confirmCallBack under the given key.
        ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
        this.getView().showConfirm(
                ResManager.loadKDString("如果修改，会清空和刷新已有明细信息，请确认是否继续", "TransBillEdit_16", "tmc-fca-formplugin", new Object[0]),
                MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
    }

    private void clearEntry() {
        // Every row goes, whatever its state; one fresh row is added only when company, parent
        // account and currency are all set, and its pay channel is then defaulted.
        this.getModel().deleteEntryData("entrys");
        // 母账户信息齐全时，新增一行分录
        DynamicObject accountbank = (DynamicObject) this.getModel().getValue("accountbank");
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (company != null && accountbank != null && currency != null) {
            this.getView().invokeOperation("newentry");
            this.initPayChannel();
        }

    }

    /**
     * Keeps the header location and "bank" in step with the parent account; a cleared account
     * clears them too. A set account is expected to carry a bank, since its primary key is read
     * directly.
     */
    private void updateAcctBank() {
        Object bank = this.getModel().getValue("accountbank");
        DynamicObject newBankAcct = (DynamicObject)bank;
        if(newBankAcct != null){
            this.initBankInfo(newBankAcct.getDynamicObject("bank"),"",0);
            this.getModel().setValue("bank", newBankAcct.getDynamicObject("bank").getPkValue());
        }else {
            this.initBankInfo(null,"",0);
            this.getModel().setValue("bank", null);
        }
    }

    /**
     * With no child account on the changed row, the channel is reset to null at index seq - 1 (seq
     * 3 means row 2) and false is returned. Otherwise the new channel is copied to every row that
     * is not discarded and not already BEI, the changed row included.
     */
    private boolean updatePayChannel(ChangeData payChannelObj) {
        String newPayChannel = (String)payChannelObj.getNewValue();
        if (payChannelObj.getDataEntity().get("subacct") == null) {
            this.getModel().beginInit();
            this.getModel().setValue("paychanel", (String)null, payChannelObj.getDataEntity().getInt("seq") - 1);
            this.getModel().endInit();
            this.getView().updateView("paychanel", payChannelObj.getDataEntity().getInt("seq") - 1);
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择子账户银行账号,再选择支付渠道.", "TransBillEdit_17", "tmc-fca-formplugin", new Object[0]));
            return false;
        } else {
            DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
            int index = 0;
            for (DynamicObject entry : entrys) {
                String state = entry.getString("state");
                String payChanel = entry.getString("paychanel");
                if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)
                        && !FcaTransPayChanEnum.BEI.getValue().equals(payChanel)) {
                    this.getModel().beginInit();
                    this.getModel().setValue("paychanel", newPayChannel, index);
                    this.getModel().endInit();
                    this.getView().updateView("paychanel", index);
                }
                ++index;
            }
            return true;
        }
    }

    /**
     * Up bills decide the channel per row from each child account; all other bills use one channel
     * for every row, taken from the parent account.
     */
    private void initPayChannel() {
        String entityName = this.getModel().getDataEntityType().getName();
        if ("fca_transupbill".equals(entityName)) {
            initPayChannelUp();
        } else {
            initPayChannelDown();
        }
    }
    
    /**
     * Rows whose child account has a bank interface are forced to BEI. Rows with a channel but no
     * interface keep it, stay editable and set the default. Rows with neither are filled at the
     * end with the channel of the last keeping row in row order, or ONLINE if there is none.
     */
    private void initPayChannelUp() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }

        // Example: row 0 has no channel, row 1 is interface-less with channel X, row 2 has an
        // interface. Row 2 becomes BEI, then row 0 gets X, even though row 1 comes after it.
        List<Integer> noSetList = new ArrayList<>();
        String defaultPayChanel = FcaTransPayChanEnum.ONLINE.getValue();
        for(int i = 0; i < entrys.size(); ++i) {
            DynamicObject entry = entrys.get(i);
            // Rows without a child account are left untouched, including their channel.
            if (entry.get("subacct") != null) {
                String payChanel = entry.getString("paychanel");
                DynamicObject subAcct = entry.getDynamicObject("subacct");
                boolean isOpenBei = subAcct.getBoolean("issetbankinterface");
                if (!EmptyUtil.isEmpty(payChanel)) {
                    if (!isOpenBei) {
                        defaultPayChanel = payChanel;
                        this.getView().setEnable(true, i, new String[]{"paychanel"});
                    } else {
                        this.getModel().beginInit();
                        this.getModel().setValue("paychanel", FcaTransPayChanEnum.BEI.getValue(), i);
                        this.getModel().endInit();
                        this.getView().updateView("paychanel", i);
                    }
                } else if (isOpenBei) {
                    this.getModel().beginInit();
                    this.getModel().setValue("paychanel", FcaTransPayChanEnum.BEI.getValue(), i);
                    this.getModel().endInit();
                    this.getView().updateView("paychanel", i);
                } else {
                    noSetList.add(i);
                }
            }
        }

        if (!EmptyUtil.isEmpty(noSetList)) {
            for (Integer i : noSetList) {
                this.getModel().beginInit();
                this.getModel().setValue("paychanel", defaultPayChanel, i);
                this.getModel().endInit();
                this.getView().updateView("paychanel", i);
            }
        }
    }
    
    private void initPayChannelDown() {
        // Without a parent account nothing is changed. Otherwise every row gets BEI if that
        // account has a bank interface and ONLINE if not, empty paystatus becomes INIT and empty
        // state becomes NORMAL.
        DynamicObject acct = (DynamicObject)this.getModel().getValue("accountbank");
        if (acct != null) {
            DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
            if (EmptyUtil.isEmpty(entrys)) {
                return;
            }

            String payChannel = "";
            boolean isOpenBei = acct.getBoolean("issetbankinterface");
            if (isOpenBei) {
                payChannel = FcaTransPayChanEnum.BEI.getValue();
            } else {
                payChannel = FcaTransPayChanEnum.ONLINE.getValue();
            }

            for(int i = 0; i < entrys.size(); ++i) {
                this.getModel().beginInit();
                this.getModel().setValue("paychanel", payChannel, i);
                this.getModel().endInit();
                this.getView().updateView("paychanel", i);
                // These two defaults are written outside beginInit, unlike the channel, so they go
                // through the model's normal setValue.
                if(EmptyUtil.isEmpty(this.getModel().getValue("paystatus", i))){
                    this.getModel().setValue("paystatus", FcaTransPayStatusEnum.INIT.getValue(), i);
                }
                if(EmptyUtil.isEmpty(this.getModel().getValue("state", i))){
                    this.getModel().setValue("state", FcaTransDetailStatusEnum.NORMAL.getValue(), i);
                }
                this.getView().setEnable(true, i, new String[]{"paychanel"});
            }
        }
    }

    private List<DynamicObject> getAuthAcctGroupList(String selectProperties) {
        // Asks for the bank organisations the current user may use in this app and form for the
        // given permission item, then loads enabled account groups of those companies with the
        // requested properties.
        List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
                this.getView().getFormShowParameter().getAppId(),
                this.getModel().getDataEntityType().getName(),
                "47150e89000000ac");
        QFilter companyIdFilter = new QFilter("company", "in", authOrgList);

        QFilter enableFilter = new QFilter("enable", "=", true);
        return Stream.of(BusinessDataServiceHelper.load("fca_acctgroup", selectProperties, new QFilter[]{companyIdFilter, enableFilter}))
                .collect(Collectors.toList());
    }

    private void calcTotalAmtAndCount() {
        // Sums transamt and counts rows, skipping discarded and deleted ones. Rows of 100 NORMAL,
        // 50 DISCARD and 30 NORMAL give amount 130 and count 2.
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        BigDecimal totalAmt = BigDecimal.ZERO;
        int totalCount = 0;

        for (DynamicObject entry : entrys) {
            String state = entry.getString("state");
            logger.info(" calcTotalAmtAndCount  totalCount: " + totalCount + "  state:" + state + "  TRANSAMT:  " + entry.getBigDecimal("transamt"));
            if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) ||
                    FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                continue;
            }
            totalAmt = totalAmt.add(entry.getBigDecimal("transamt"));
            ++totalCount;

        }

        // amount is set before setEntrySumAmount because that method reads it for the grid footer.
        this.getModel().setValue("amount", totalAmt);
        this.setEntrySumAmount();
        this.getModel().setValue("transcount", totalCount);
    }

    /**
     * The footer shows the header amount rounded to the currency's precision, or 2 without a
     * currency. Discarded rows lose editing of their account, amount, remark and channel, and one
     * discarded row locks company, parent account and currency on the header.
     */
    private void setEntrySumAmount() {
        Object cObj = this.getModel().getValue("currency");
        int amtPrecision = 2;
        if (cObj != null) {
            DynamicObject currency = (DynamicObject)cObj;
            amtPrecision = currency.getInt("amtprecision");
        }

        BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
        EntryGrid entryGrid = this.getView().getControl("entrys");
        Map<String, String> floatButtomData = new HashMap<>();
        floatButtomData.put("transamt", TmcBusinessBaseHelper.formatDecimal(amount, amtPrecision));
        entryGrid.setFloatButtomData(floatButtomData);
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        int index = 0;
        boolean discardFlag = false;
        for (DynamicObject entry : entrys){
            // index is raised first, so index - 1 is the zero-based row of the current entry.
            ++index;
            String state = entry.getString("state");
            if(FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                discardFlag = true;
                this.getView().setEnable(false, index - 1, "subacct", "transamt", "remark","paychanel");
            }
        }
        if(discardFlag) {
            TmcViewInputHelper.registerDisableStatus(getView(), new String[]{"company","accountbank","currency"});
        }
    }

    /**
     * 重新计算分录上的可转账金额
     */
    private void calcRefTransAmt(int rowIndex) {
        DynamicObject bankAcct = (DynamicObject) this.getModel().getValue("accountbank");
        DynamicObject subAcct = (DynamicObject) this.getModel().getValue("subacct", rowIndex);
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        DynamicObject subAcctCompany = (DynamicObject) this.getModel().getValue("subacct_company",rowIndex);
        DynamicObject accountGroup = (DynamicObject) this.getModel().getValue("acctgrpid");
        BigDecimal refAmt = BigDecimal.ZERO;
        if(bankAcct != null && subAcct != null && currency != null){
            DynamicObject strategy = AmtValidateHelper.getStrategy(accountGroup, subAcct);
            if(strategy != null){
                String entityName = this.getModel().getDataEntityType().getName();
                if ("fca_transupbill".equals(entityName)) {
                    // subacct_company is read only on this path, which is why propertyChanged sets
                    // it before calling here.
                    refAmt = AmtCalcHelper.getBillTransUpRefTransAmt(subAcct,
                            currency.getPkValue(),
                            strategy,
                            (Long) subAcctCompany.getPkValue());
                } else {
                    refAmt = AmtCalcHelper.getBillTransDownRefTransAmt(subAcct,
                            currency.getPkValue(),
                            strategy);
                }
            }
        }
        getModel().setValue("referamt",refAmt,rowIndex);
    }


    /**
     * 处理单据来源类型
     */
    private void handleSourceType() {
        Object sourceType = this.getModel().getValue("sourcetype");
        if (FcaTransSourceTypeEnum.GENERATE.getValue().equals(sourceType)) {
            TmcViewInputHelper.registerShowingStatus(getView(), this.getModel(), new String[]{"newentry","copyentry"},
                    "billstatus", new String[]{});
            TmcViewInputHelper.registerShowingStatus(getView(), this.getModel(), new String[]{"delentry"},
                    "billstatus", new String[]{BillStatusEnum.SAVE.getValue()});
        } else {
            TmcViewInputHelper.registerShowingStatus(getView(), this.getModel(), new String[]{"newentry","copyentry","delentry"},
                    "billstatus", new String[]{BillStatusEnum.SAVE.getValue()});
            TmcViewInputHelper.registerShowingStatus(getView(), this.getModel(), new String[]{"referamt"},
                    "billstatus", new String[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()});
        }

        // Payment fields are tied to audited, paying and paid; the row grid is disabled from
        // submit on and when discarded.
        TmcViewInputHelper.registerShowingStatus(getView(), this.getModel(),
                new String[]{"paystatus", "payuser", "submitpaytime", "payreturninfo", "payreturntime", "paydate"},
                "billstatus", new String[]{BillStatusEnum.AUDIT.getValue(), BillStatusEnum.PAYING.getValue(), BillStatusEnum.PAYED.getValue()});
        TmcViewInputHelper.registerDisableStatus(getView(), this.getModel(), new String[]{"entrys"}, "billstatus",
                new String[]{BillStatusEnum.DISCARD.getValue(), BillStatusEnum.SUBMIT.getValue(),
                        BillStatusEnum.AUDIT.getValue(), BillStatusEnum.PAYING.getValue(), 
                        BillStatusEnum.PAYED.getValue()});
    }

    /**
     * 处理主工具栏按钮的显隐
     */
    private void handleTbmainButton() {
        String billStatus = (String)this.getModel().getValue("billstatus");
        String[] propNameArr = new String[0];
        Object id = this.getModel().getValue("id");
        if (BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            if (id != null && (Long)id != 0L) {
                propNameArr = SAVED_BUTTONS;
            } else {
                propNameArr = new String[]{"bar_save", "bar_submit"};
            }
        } else if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
            propNameArr = SUBMIT_BUTTONS;
        } else if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            propNameArr = AUDIT_BUTTONS;
        } else if (BillStatusEnum.PAYING.getValue().equals(billStatus)) {
            propNameArr = PAYING_BUTTONS;
        } else if (BillStatusEnum.PAYED.getValue().equals(billStatus)) {
            propNameArr = PAYED_BUTTONS;
        } else if(BillStatusEnum.DISCARD.getValue().equals(billStatus)) {
            propNameArr = new String[]{"bar_refresh", "barcopy"};
        }

        // All authorised buttons are shown first and the complement hidden next, so buttons from
        // an earlier status never stay visible.
        TmcViewInputHelper.registerVisibleStatus(this.getView(), FcaTransBillProp.TBMAIN_AUTH_BUTTONS, true);
        String[] dePropNames = getDePropNames(propNameArr);
        TmcViewInputHelper.registerVisibleStatus(this.getView(), dePropNames, false);
        this.getView().updateView("tbmain");
    }

    /**
     * Returns the authorised buttons not in the given array, keeping the order of
     * TBMAIN_AUTH_BUTTONS. With that list [a, b, c] and [b] kept, the result is [a, c].
     */
    private String[] getDePropNames(String[] propNameArr) {
        List<String> propList = new ArrayList<>();
        Map<String, String> propNameMap = new HashMap<>(propNameArr.length);
        for (String p : propNameArr){
            propNameMap.put(p, null);
        }
        for (String p : FcaTransBillProp.TBMAIN_AUTH_BUTTONS){
            if (!propNameMap.containsKey(p)) {
                propList.add(p);
            }
        }
        String[] propArr = new String[propList.size()];
        propArr = propList.toArray(propArr);
        return propArr;
    }

    private void changepay(){
        // Opens a new pay-channel change bill in a main tab, passing this bill's id and entity
        // name as its source.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setCustomParam("sourceId", (Long)this.getModel().getValue("id"));
        showParameter.setCustomParam("sourceType", this.getModel().getDataEntityType().getName());
        showParameter.setFormId("fca_transchgbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);
        this.getView().showForm(showParameter);
    }

    /**
     * The key picks the bank up- or down-transfer bill type, and records whose sourcebillid is
     * this bill are loaded newest first. An unsaved bill or no match shows a tip; one match opens
     * read-only and several open a list limited to their ids.
     */
    private void traceBankbill(String sourceBillType) {
        String targetBillType = null;
        if (sourceBillType.equalsIgnoreCase("tracebankupbill")) {
            targetBillType = "bei_banktransupbill";
        } else {
            targetBillType = "bei_banktransdownbill";
        }

        Long billId = (Long)this.getModel().getValue("id");
        if (billId == null || billId == 0L) {
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在", "TransBillEdit_18", "tmc-fca-formplugin", new Object[0]));
            return;
        }

        DynamicObject[] targetBills = BusinessDataServiceHelper.load(targetBillType, "id", new QFilter[]{new QFilter("sourcebillid", "=", billId)}, "createtime desc");
        if (null == targetBills || targetBills.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("没有生成对应的下游单据", "TransBillEdit_19", "tmc-fca-formplugin", new Object[0]));
            return;
        } else {
            if (targetBills.length == 1) {
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setPkId(targetBills[0].get("id"));
                showParameter.setFormId(targetBillType);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setCustomParam("isshowtoolbarap", "no");
                this.getView().showForm(showParameter);
            } else {
                ListShowParameter showParameter = new ListShowParameter();
                // Org isolation is turned off so downstream bills of any organisation appear, and
                // the list's filters are hidden so the id restriction cannot be removed.
                showParameter.setIsolationOrg(false);
                showParameter.setBillFormId(targetBillType);
                List<QFilter> qFilters = new ArrayList<>();
                Set<Object> pks = new HashSet<>(targetBills.length);
                // 获取所有的下游单据id
                for (DynamicObject targetBill : targetBills){
                    pks.add(targetBill.get("id"));
                }
                qFilters.add(new QFilter("id", "in", pks));
                showParameter.getListFilterParameter().setQFilters(qFilters);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setShowFilter(false);
                showParameter.setShowQuickFilter(false);
                showParameter.setCustomParam("isshowtoolbarap", "no");
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * 交易明细跳转
     */
    private void transDetailBill() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if (entrys == null || entrys.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请先填写划拨明细信息", "TransBillEdit_28", "tmc-fca-formplugin", new Object[0]));
            return;
        }
        List<String> entryIdList = new ArrayList<>(10);
        // 收集entry的pk
        for (DynamicObject entry : entrys) {
            entryIdList.add(entry.getPkValue().toString());
        }
        // 查询出所有的匹配到交易流水数据
        DynamicObject[] targetBills = BusinessDataServiceHelper.load("ifm_transdetail",
                "id,bankcheckflag", new QFilter[]{new QFilter("bankcheckflag", "in", entryIdList)});
        if (targetBills == null || targetBills.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("没有关联的内部交易明细。",
                            "TransBillEdit_29", "tmc-fca-formplugin", new Object[0]));
        } else if (targetBills.length == 1) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("ifm_transdetail");
            showParameter.setPkId(targetBills[0].get("id"));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        } else {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId("ifm_transdetail");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            QFilter filter = new QFilter("bankcheckflag", "in", entryIdList);
            parameter.getListFilterParameter().setFilter(filter);
            this.getView().showForm(parameter);
        }
    }



    /**
     * 凭证按钮显隐
     */
    private void handleBtnShow() {
        DynamicObject transBill = this.getModel().getDataEntity();
        String billstatus = transBill.getString("billstatus");
        String targetKey = "C,P,D";
        this.getView().setVisible(targetKey.contains(billstatus), VOUCHER_BUTTONS);
    }

    /**
     * Reloads the bill by billno so isvoucher is read as stored, not from the form. Both prompts
     * reply under CONFIRM_CANCELPAY_CALLBACK, which leads to paycancel on Yes, and nothing happens
     * if no stored bill is found.
     */
    private void cancelPay() {
        String billno = (String)this.getModel().getValue("billno");
        String entityName = this.getModel().getDataEntityType().getName();
        DynamicObject payObj = BusinessDataServiceHelper.loadSingle(entityName, "id,billno,isvoucher,billstatus",
                new QFilter[]{new QFilter("billno", "=", billno)});
        if (payObj != null) {
            boolean isv = payObj.getBoolean("isvoucher");
            if (isv) {
                this.getView().showConfirm(String.format(
                        ResManager.loadKDString(
                        "(%s)单据已经生成凭证，是否继续取消付款？",
                        "TransBillEdit_20", "tmc-fca-formplugin", new Object[0]), billno), MessageBoxOptions.YesNo,
                        ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            } else {
                this.getView().showConfirm(String.format(
                        ResManager.loadKDString(
                        "是否确定取消付款？",
                        "TransBillEdit_21", "tmc-fca-formplugin", new Object[0]), billno), MessageBoxOptions.YesNo,
                        ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            }
        }
    }

    /**
     * 用于下行划拨余额刷新
     */
    private void updateBalance() {
    	// 资金组织
        Long orgId = this.getPk("company");
        // 母账户银行
        Long acctBankId = this.getPk("accountbank");
        // 币种
        Long currencyId = this.getPk("currency");
        try {
            this.getModel().beginInit();
            if (orgId == null || acctBankId == null || currencyId == null) {
                this.getModel().setValue("balance", BigDecimal.ZERO);
                // The early return still runs finally, so endInit and the view refresh happen on
                // this path too.
                return;
            }
            // 参数 - 余额类型
            String balanceType = SystemParameterHelper.getAppStringParameter(TmcAppEnum.FCS.getId(), orgId, "balancevalue");
            // 获取即时余额
            BalanceModelService balanceModelService = new BalanceModelService();
            BizBalanceModelBean bizBalanceModelBean = balanceModelService.getRunningBalance(balanceType, acctBankId, currencyId);
            // 当前余额
            BigDecimal currentBalance = bizBalanceModelBean.getAmount();
            this.getModel().setValue("balance", currentBalance);
        } catch (Exception err) {
            this.getModel().setValue("balance", BigDecimal.ZERO);
            logger.error("母账户即时余额刷新错误", err);
        } finally {
        	this.getModel().endInit();
            this.getView().updateView("balance");
        }
    }

    /**
     * The map is keyed by company pk and then child-account pk; the header company and currency
     * are used. A found inner account is dropped when its currency list lacks the bill currency;
     * otherwise it is turned into its linked bank account and put in inneracct. Any other case
     * clears inneracct.
     */
    private void setSubInnerAcct(int index,Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap ) {
        this.getModel().beginInit();
        if(this.getModel().getValue("subacct",index)!=null && this.getModel().getValue("company",index)!=null
                && this.getModel().getValue("currency",index)!=null && orgInnerAccountMap!=null) {
                DynamicObject subAcct = (DynamicObject) this.getModel().getValue("subacct",index);
                DynamicObject company = (DynamicObject) this.getModel().getValue("company");
                DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
                DynamicObject innerAccount = null;
                if(orgInnerAccountMap.containsKey(company.getPkValue())) {
                    innerAccount = orgInnerAccountMap.get(company.getPkValue()).get(subAcct.getPkValue());

                    //内部账户币种是否包含单据币种
                    if(innerAccount != null){
                        DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                        List<Object> currencyIdList = currencies.stream()
                                .map(c -> c.get("fbasedataid_id"))
                                .collect(Collectors.toList());
                        if(!currencyIdList.contains(currency.getPkValue())){
                            innerAccount = null;
                        }
                    }
                }
                if (innerAccount == null) {
                    this.getModel().setValue("inneracct", null,index);
                } else {
                    DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAccount);
                    this.getModel().setValue("inneracct", bankAcctByInnerAcct,index);
                }
            } else {
            this.getModel().setValue("inneracct", null,index);
        }
        // Writes happen in init mode, so the view is refreshed for the row by hand afterwards.
        this.getModel().endInit();
        this.getView().updateView("inneracct", index);
    }



    /**
     * 用创建时间的日期部分(yyyy-MM-dd)填充交易日期
     **/
    private void filltranbillDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sdf.parse(sdf.format(this.getModel().getValue("createtime")));
            this.getModel().setValue("transbilldate", date);
        } catch (ParseException parseException) {
            logger.error("e:", parseException);
        }
    }

    /**
     * Null-safe lookup of a reference field; getPk below adds the Long cast of the primary key.
     */
    private DynamicObject getDynamicObject(String key) {
        Object value = this.getModel().getValue(key);
        return value != null ? (DynamicObject)value : null;
    }

    private Long getPk(String key) {
        DynamicObject baseData = this.getDynamicObject(key);
        return baseData == null ? null : (Long)baseData.getPkValue();
    }

    /**
     * Recomputes referamt for each row in order; an empty grid returns at once.
     */
    private void calcRefTransAmts() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }
        // 重新计算剩余可转账金额
        for(int i=0; i< entrys.size(); i++){
            this.calcRefTransAmt(i);
        }
    }

    /**
     * 内部账户的状态及账户分类过滤
     */
    private QFilter getInnerAcctFilter() {
        // Inner accounts must be in status normal or closing and have the inner-account
        // classification; the lookup filter in registerListener adds this.
        String[] temp = {"normal", "closing"};
        QFilter statusFilter = new QFilter("acctstatus", "in", temp);
        QFilter acctClassifyFilter = new QFilter("acctclassify", "=", AcctClassifyEnum.INNER_ACCOUNT.getValue());
        return statusFilter.and(acctClassifyFilter);
    }

    /**
     * Sets each row's receiving bank country, province and city with one bd_finorginfo query for
     * all rows. Rows without a bank add 0L to the id list, and each row is addressed by seq - 1.
     */
    private void setEntryRecBankInfo(){
        DynamicObjectCollection entrys = (DynamicObjectCollection)this.getModel().getValue("entrys");
        if(entrys != null && !entrys.isEmpty()){
            List<Long> bankIds = entrys.stream().map(o1 -> {
                DynamicObject acctBank = o1.getDynamicObject("subacct");
                if(acctBank != null){
                    DynamicObject bank = acctBank.getDynamicObject("bank");
                    if(bank != null){
                        return (Long) bank.getPkValue();
                    }
                }
                return 0L;
            }).collect(Collectors.toList());
            DynamicObjectCollection banks = QueryServiceHelper.query("bd_finorginfo", "id,bebank.id beBankId,bebank.country.id countryid"+
                    ",bebank.provincetxt,bebank.citytxt", new QFilter[]{new QFilter("id", "in", bankIds)});
            Map<Object, DynamicObject> idMapObject = new HashMap<>(10);
            if(banks != null && !banks.isEmpty()){
                for(DynamicObject bank : banks){
                    idMapObject.put(bank.get("id"), bank);
                }
            }
            for (DynamicObject entry : entrys){
                DynamicObject subAcct = entry.getDynamicObject("subacct");
                if(subAcct != null){
                    DynamicObject bankDo = subAcct.getDynamicObject("bank");
                    if(bankDo != null){
                        DynamicObject bank = idMapObject.get(bankDo.getPkValue());
                        if(bank != null) {
                            int index = entry.getInt("seq") - 1;
                            this.getModel().setValue("entrycountry", Long.valueOf(bank.getLong("countryid")), index);
                            this.getModel().setValue("entryprovince", bank.get("bebank.provincetxt"), index);
                            this.getModel().setValue("entrycity", bank.get("bebank.citytxt"), index);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when sourcetype is not "manual" (any case) and the show parameter has no primary key,
     * meaning a new bill made from another bill.
     */
    private boolean isBotpNew() {
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        String sourceBillType = (String)this.getModel().getValue("sourcetype");
        return !sourceBillType.equalsIgnoreCase("manual") && EmptyUtil.isEmpty(billShowParameter.getPkId());
    }

    /**
     * Returns ids of parent-account candidates that fit the helper's virtual-account rule, are
     * neither closed nor frozen, have finorgtype other than "1", hold the bill currency and are
     * visible to the company as base data. An empty list comes back when none match.
     */
    private List<Long> getAcctBankIds(DynamicObject com,DynamicObject currency){
        QFilter qFilter = AcctGroupRelInnerAcctHelper.virtualAcctQfNew();
        qFilter.and(new QFilter("acctstatus","not in",new String[]{ BankAcctStatusEnum.CLOSED.getValue()
                ,BankAcctStatusEnum.FREEZE.getValue()}));
        qFilter.and(new QFilter("finorgtype","!=","1"));
        qFilter.and(new QFilter("currency.fbasedataid.id","in",currency.getPkValue()));
        qFilter.and(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks",com.getLong("id")));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bd_accountbanks",
                "id", new QFilter[]{qFilter});
       if(dynamicObjects==null || dynamicObjects.length==0){
           return new ArrayList<>();
       }
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }

    /** 启用银行账户参数
     */
    private boolean enableBankAcct(){
        // Without a company the parameter cannot be read, so the field stays disabled.
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        if (org == null){
            return false;
        }
        return SysParameterHelp.getFcaParameterBoolean(org.getLong("id"),ISUNACCTGROUP);
    }

    /**
     * 为母子账户组、币种、母账户银行账号赋值
     */
    private void initAcctGroupAndBankAndCur(){
        DynamicObjectCollection acctGroups = getAuthAcctGroup();
        if(acctGroups.isEmpty()){return;}
        this.getModel().setValue("acctgrpid", acctGroups.get(0).get("id"));
        this.getModel().setValue("accountbank", acctGroups.get(0).get("accountbank"));
        this.getModel().setValue("currency", acctGroups.get(0).get("currency"));
        updateAcctBank();
    }
    /**
     * 查询资金组织下启用的母子账户组
     */
    private DynamicObjectCollection getAuthAcctGroup(){
        DynamicObject comp = (DynamicObject) this.getModel().getValue("company");
        Object compId = comp != null ? comp.getPkValue() : null;
        if (compId == null) {
            return new DynamicObjectCollection();
        }
        QFilter companyFilter = new QFilter("company", "=", compId);
        QFilter enableFilter = new QFilter("enable","=",true);
        return QueryServiceHelper.query("fca_acctgroup", "id, accountbank, currency", new QFilter[]{companyFilter, enableFilter}, "isdefault desc, createtime desc");
    }

    /**
     * 初始化母账户或分录的国家省市
     */
    private void  initBankInfo(Object bank,String entry,int currentIndex){
        String countryProp = entry + "country";
        String provinceProp = entry + "province";
        String cityProp = entry + "city";
        if (bank == null){
            if(EmptyUtil.isEmpty(entry)){
                this.getModel().setValue(countryProp,null);
                this.getModel().setValue(provinceProp,null);
                this.getModel().setValue(cityProp,null);
            }else {
                this.getModel().setValue(countryProp,null,currentIndex);
                this.getModel().setValue(provinceProp,null,currentIndex);
                this.getModel().setValue(cityProp,null,currentIndex);
            }
        }else {
            DynamicObject bankDo = (DynamicObject) bank;
            DynamicObject bankInfo = QueryServiceHelper.queryOne("bd_finorginfo",
                    "bebank.id,bebank.country,bebank.provincetxt,bebank.citytxt",
                    new QFilter[]{new QFilter("id", "=",bankDo.getPkValue())});
            this.setRecBankInfo(bankInfo,entry,currentIndex);
        }
    }

    /**
     * 设置收款银行国家省市
     */
    private void setRecBankInfo(DynamicObject bankInfo,String entry,int currentIndex){
        // A bank with no bd_finorginfo record writes nothing, so earlier location values stay.
        if(bankInfo != null){
            String countryProp = entry + "country";
            String provinceProp = entry + "province";
            String cityProp = entry + "city";
            Long country = bankInfo.getLong("bebank.country");
            String provinceTxt = bankInfo.getString("bebank.provincetxt");
            String cityTxt = bankInfo.getString("bebank.citytxt");
            if(EmptyUtil.isEmpty(entry)){
                this.getModel().setValue(countryProp, country);
                this.getModel().setValue(provinceProp, provinceTxt);
                this.getModel().setValue(cityProp, cityTxt);
            }else {
                this.getModel().setValue(countryProp, country,currentIndex);
                this.getModel().setValue(provinceProp, provinceTxt,currentIndex);
                this.getModel().setValue(cityProp, cityTxt,currentIndex);
            }
        }
    }

    /**
     * 初始化子账户的内部账户
     */
    private void setSubInnerAcctOnLoad(){
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entrys");
        Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = null;
        if(BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
            // 收集尚未带出内部账户的子账户
            Set<Object> bankAccountIds = entries.stream().filter(d -> d.getDynamicObject("subacct") != null && d.get("inneracctbank") == null)
                    .map(r -> {
                        return r.getDynamicObject("subacct").getPkValue();
                    })
                    .collect(Collectors.toSet());
            orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
        }
        for(int i=0;i<entries.size();i++){
            if (this.getModel().getValue("inneracctbank",i)==null){
                this.setSubInnerAcct(i,orgInnerAccountMap);
            }else {
                this.getModel().beginInit();
                this.getModel().setValue("inneracct",this.getModel().getValue("inneracctbank",i),i);
                this.getModel().endInit();
                this.getView().updateView("inneracct", i);
            }
        }
    }

}
