/*
 * Drives the edit form of a sub-account group. It limits the F7 lookups of the head fields
 * (company, account bank, currency) and of the entry rows to accounts held by the orgs the current
 * user is authorized for. Before any head change empties the entries, it asks the user to confirm.
 * Both layouts share one stored entry, entrys: portal_acct mode edits it directly, while
 * income_twoline mode splits it into tbl_in, tbl_out and tbl_inout by account type in dataReplay,
 * and entryDeal merges them back before save. The page cache carries state between steps: pending
 * and previous head values between the F7 handlers and confirmCallBack, plus the isFirst and
 * isautoaddrow flags. Batch filling opens fca_batch_input, and closedCallBack writes the returned
 * value into the chosen rows.
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.common.enums.FcaAcctControlModelEnum;
import kd.tmc.fca.common.enums.FcaOperNameEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;

/**
 * 子账户分组编辑页面
 **/


@SuppressWarnings("all")
public class AcctGroupEdit extends AbstractBasePlugIn implements RowClickEventListener {

    /**
     * Serves three roles for a company change: the close-callback id of the company F7, the
     * confirm-dialog callback id, and the page-cache key that holds the newly picked company pk
     * until the user answers.
     */
    public static final String CHANGE_COMPANY_CALLBACK = "CHANGE_COMPANY_CALLBACK";
    /**
     * Page-cache key for the company pk in force before the change; confirmCallBack writes it back
     * into the model when the user answers No.
     */
    public static final String CHANGE_COMPANY_CALLBACK_OLD = "CHANGE_COMPANY_CALLBACK_OLD ";
    /**
     * Account-bank counterpart of the company keys: callback id plus cache key for the new pk,
     * while the _OLD key keeps the previous pk for the No answer.
     */
    public static final String CHANGE_ACCOUNTBANK_CALLBACK = "CHANGE_ACCOUNTBANK_CALLBACK";
    public static final String CHANGE_ACCOUNTBANK_CALLBACK_OLD = "CHANGE_ACCOUNTBANK_CALLBACK_OLD";
    /**
     * Currency counterpart of the same pair: the new pk is cached under this key and the previous
     * one under the _OLD key.
     */
    public static final String CHANGE_CURRENCY_CALLBACK = "CHANGE_CURRENCY_CALLBACK";
    public static final String CHANGE_CURRENCY_CALLBACK_OLD = "CHANGE_CURRENCY_CALLBACK_OLD";
    /**
     * Callback id of the confirm shown after managemode changes; confirmCallBack either clears all
     * entries (Yes) or flips the mode back (No).
     */
    public static final String CONFIRM_CLEAN_CALLBACK = "CONFIRM_CLEAN_CALLBACK";
    /**
     * Custom-param name carrying the target entry or tab key into fca_batch_input; showForm writes
     * the same literal.
     */
    public static final String CHOOSE_WHICHENTRY = "CHOOSE_WHICHENTRY";
    /**
     * Page-cache flag that dataReplay sets before each programmatic row insert; afterAddRow
     * consumes it so copied rows keep their plan and inner-account cells editable.
     */
    public static final String ISAUTOADDROW = "isautoaddrow";
    /**
     * STRATEGY, AUTOUP and AUTODOWN are substrings tested, in that order, against the field name
     * returned by the batch dialog to map it onto the target entry's own column.
     */
    public static final String STRATEGY = "strategy";
    public static final String AUTOUP = "autoup";
    public static final String AUTODOWN = "autodown";
    /**
     * Tested against the mapped column name in batchFillEntry; only auto-transfer columns contain
     * it, so only they read an opername from the returned plan.
     */
    public static final String AUTO = "auto";
    private static final Log LOGGER = LogFactory.getLog(AcctGroupEdit.class);


    /**
     * The head company, account bank and currency are read once here, and the lambdas below
     * capture these values. Which lookups get filtered therefore depends on which head fields were
     * filled when listeners were registered, not on values picked later.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 根据用户所在组织授权账号权限确定归集的组织
        List<Object> acctcompanyIdList = this.getAuthAcctList("company").stream().map(o -> o.get("company")).distinct().collect(Collectors.toList());
        // acctcompanyIdList, built just above, holds the distinct company ids of enabled bank
        // accounts in orgs the user is authorized for, and bounds every company and account lookup
        // below.
        DynamicObject bankacct = (DynamicObject) this.getModel().getValue("accountbank");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        // Limits the company lookup to the authorized companies. A close callback is attached only
        // when a company already exists, so closedCallBack can ask before switching.
        TmcViewInputHelper.addF7Filter(this.getView(), "company", (evt) -> {
            if (EmptyUtil.isNoEmpty(company)) {
                FormShowParameter sp = evt.getFormShowParameter();
                sp.setCloseCallBack(new CloseCallBack(this, CHANGE_COMPANY_CALLBACK));
            }
            return new QFilter("id", QCP.in, acctcompanyIdList);
        });
        // 绑定事件，判断脏数据
        BasedataEdit companyF7 = this.getView().getControl("company");
        // Compares the picked value with the pk captured at registration. An empty captured pk
        // ("") against any non-null pick counts as a change. Example: captured 100 and picked 200
        // caches 200 under the new key and 100 under the old one, then opens the update confirm.
        companyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = company != null ? company.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            LOGGER.info("isChange:{},returnData:{},pk:{}", isChange,returnData, pk);
            if (isChange) {
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK, returnData.toString());
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK_OLD, pk);
                this.showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
            }
        });
        // With a company set, the account-bank lookup offers only normal-status, non-virtual
        // accounts of that company. Without one, it offers such accounts of any authorized
        // company.
        if (!EmptyUtil.isEmpty(company)) {
            TmcViewInputHelper.addF7Filter(this.getView(), "accountbank", (evt) -> {
                if (EmptyUtil.isNoEmpty(bankacct)) {
                    FormShowParameter sp = evt.getFormShowParameter();
                    sp.setCloseCallBack(new CloseCallBack(this, CHANGE_ACCOUNTBANK_CALLBACK));
                }
                return new QFilter("company", QCP.equals, company.getLong("id"))
                    .and("acctstatus", QCP.equals, BankAcctStatusEnum.NORMAL.getValue())
                    .and(VisibleVirtualAcctHelper.notVirtualAcctQf());
            });
        } else {
            // With no company, the close callback is attached only when both account bank and
            // currency were already set at registration.
            TmcViewInputHelper.addF7Filter(this.getView(), "accountbank", (evt) -> {
                if (EmptyUtil.isNoEmpty(bankacct) && EmptyUtil.isNoEmpty(currency)) {
                    FormShowParameter sp = evt.getFormShowParameter();
                    sp.setCloseCallBack(new CloseCallBack(this, CHANGE_ACCOUNTBANK_CALLBACK));
                }
                return new QFilter("company", QCP.in, acctcompanyIdList)
                    .and("acctstatus", QCP.equals, BankAcctStatusEnum.NORMAL.getValue())
                    .and(VisibleVirtualAcctHelper.notVirtualAcctQf());
            });
        }
        BasedataEdit accountBankF7 = this.getView().getControl("accountbank");
        // Same change check as the company field: the picked pk is cached with the captured one
        // and the confirm decides whether it is kept.
        accountBankF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = bankacct != null ? bankacct.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            if (isChange) {
                this.getPageCache().put(CHANGE_ACCOUNTBANK_CALLBACK, returnData.toString());
                this.getPageCache().put(CHANGE_ACCOUNTBANK_CALLBACK_OLD, pk);
                this.showChangeConfirmDialog(CHANGE_ACCOUNTBANK_CALLBACK);
            }
        });
        // Limits the currency lookup to the ids (fbasedataid) listed in the chosen account bank's
        // multi-value currency field. No currency filter is registered when the account bank is
        // empty.
        if (EmptyUtil.isNoEmpty(bankacct)) {
            DynamicObjectCollection currencys = (DynamicObjectCollection) bankacct.get("currency");
            List<Long> currencyId = new ArrayList();
            for (DynamicObject curr : currencys) {
                currencyId.add(curr.getLong("fbasedataid.id"));
            }
            TmcViewInputHelper.addF7Filter(this.getView(), "currency", (evt) -> {
                if (EmptyUtil.isNoEmpty(currency)) {
                    FormShowParameter sp = evt.getFormShowParameter();
                    sp.setCloseCallBack(new CloseCallBack(this, CHANGE_CURRENCY_CALLBACK));
                }
                return new QFilter("id", QCP.in, currencyId);
            });
        }
        BasedataEdit currencyF7 = this.getView().getControl("currency");
        // Same change check as the company field, applied to currency.
        currencyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = currency != null ? currency.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            if (isChange) {
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK, returnData.toString());
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK_OLD, pk);
                this.showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
            }
        });
        // The four entry grids become editable only when company, account bank and currency are
        // all set; otherwise the else branch disables all four.
        if(EmptyUtil.isNoEmpty(currency)&&EmptyUtil.isNoEmpty(company)&&!EmptyUtil.isEmpty(bankacct)){
            this.getView().setEnable(Boolean.valueOf(true), new String[]{"entrys"});
            this.getView().setEnable(Boolean.valueOf(true), new String[]{"tbl_in"});
            this.getView().setEnable(Boolean.valueOf(true), new String[]{"tbl_out"});
            this.getView().setEnable(Boolean.valueOf(true), new String[]{"tbl_inout"});
            //子账户能否勾选，根据币别和归集组织，过滤
            Long currId = (Long) currency.getPkValue();
            Long nowacctId = (Long) bankacct.getPkValue();
            // acctCurrency returns the accounts of authorized companies that hold the head
            // currency. The row filter then also drops the head account itself (nowacctId) and any
            // non-normal account.
            List<Long> acctId = this.acctCurrency(acctcompanyIdList, currId);
            QFilter acctfilter = new QFilter("company", QCP.in, acctcompanyIdList)
                    .and(new QFilter("id", QCP.in, acctId))
                    .and(new QFilter("id", QCP.not_equals, nowacctId))
                    .and(new QFilter("acctstatus", QCP.equals, BankAcctStatusEnum.NORMAL.getValue()));
            // The entrys lookup has no account-type condition. Each tab adds one so that tbl_in
            // offers only IN accounts, tbl_out only OUT and tbl_inout only INOUT, all non-virtual.
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct", (evt) -> acctfilter.and(VisibleVirtualAcctHelper.notVirtualAcctQf()));
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_in", (evt) -> acctfilter.and(new QFilter("accttype", QCP.in, new String[]{AcctTypeEnum.IN.getValue()})).and(VisibleVirtualAcctHelper.notVirtualAcctQf()));
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_out", (evt) -> acctfilter.and(new QFilter("accttype", QCP.in, new String[]{AcctTypeEnum.OUT.getValue()})).and(VisibleVirtualAcctHelper.notVirtualAcctQf()));
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_inout", (evt) -> acctfilter.and(new QFilter("accttype", QCP.in, new String[]{AcctTypeEnum.INOUT.getValue()})).and(VisibleVirtualAcctHelper.notVirtualAcctQf()));
            //归集策略过滤，只能选择当前选择的币别
            QFilter strafilter = (new QFilter("currency", QCP.equals, currency.getLong("id")))
                    .and("enable", QCP.equals, BaseEnableEnum.ENABLE.getValue());
            // All four strategy columns share one filter: enabled strategies whose currency equals
            // the head currency.
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy", (evt) -> strafilter);
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_in", (evt) -> strafilter);
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_out", (evt) -> strafilter);
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_inout", (evt) -> strafilter);
            //自动上划方案，只能选择类型为自动上划，并且生效的，并且只有当子账户配置过银企互联，才可以使用执行操作为【提交到银企】的方案。
            QFilter autoTransUpFilter = new QFilter("type",QCP.equals, FcaTransTypeEnum.TRANSUP.getValue())
                    .and("enable", QCP.equals, BaseEnableEnum.ENABLE.getValue());
            //自动下拨方案，只能选择类型为自动下拨，并且生效的，并且只有当子账户配置过银企互联，才可以使用执行操作为【提交到银企】的方案。
            QFilter autoTransDownFilter = new QFilter("type",QCP.equals, FcaTransTypeEnum.TRANSDOWN.getValue()).and
                    ("enable", QCP.equals, BaseEnableEnum.ENABLE.getValue());

            // Reads the row's sub-account when the lookup opens. If it is empty, only an error
            // notification is shown and the lookup still opens with the type and enable filter. If
            // the account has no issetbankinterface flag, plans whose opername is DOSUBMITBEI are
            // excluded.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransup", (evt) -> {
                DynamicObject accountbank = (DynamicObject) this.getModel().getValue("bankacct");
                if (EmptyUtil.isEmpty(accountbank)){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                }else {
                    boolean issetbankinterface = accountbank.getBoolean("issetbankinterface");
                    if (!issetbankinterface){
                        autoTransUpFilter.and("opername",QCP.not_equals,FcaOperNameEnum.DOSUBMITBEI.getValue());
                    }
                }
                return autoTransUpFilter;
            });
            // Downward-plan lookup for entrys, following the same sub-account and bank-interface
            // rule as the upward one.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown", (evt) -> {
                DynamicObject accountbank = (DynamicObject) this.getModel().getValue("bankacct");
                if (EmptyUtil.isEmpty(accountbank)){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                }else {
                    boolean issetbankinterface = accountbank.getBoolean("issetbankinterface");
                    if (!issetbankinterface){
                        autoTransDownFilter.and("opername",QCP.not_equals,FcaOperNameEnum.DOSUBMITBEI.getValue());
                    }
                }
                return autoTransDownFilter;
            });
            // Each tab exposes only its own plan columns: tbl_in gets an upward plan, tbl_out a
            // downward plan, and tbl_inout both. Each lookup reads that tab's sub-account column.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransup_in", (evt) -> {
                DynamicObject accountbank_in = (DynamicObject) this.getModel().getValue("bankacct_in");
                if (EmptyUtil.isEmpty(accountbank_in)){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                }else {
                    boolean issetbankinterface = accountbank_in.getBoolean("issetbankinterface");
                    if (!issetbankinterface){
                        autoTransUpFilter.and("opername",QCP.not_equals,FcaOperNameEnum.DOSUBMITBEI.getValue());
                    }
                }
                return autoTransUpFilter;
            });
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown_out", (evt) -> {
                DynamicObject accountbank_out = (DynamicObject) this.getModel().getValue("bankacct_out");
                if (EmptyUtil.isEmpty(accountbank_out)){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                }else {
                    boolean issetbankinterface = accountbank_out.getBoolean("issetbankinterface");
                    if (!issetbankinterface){
                        autoTransDownFilter.and("opername",QCP.not_equals,FcaOperNameEnum.DOSUBMITBEI.getValue());
                    }
                }
                return autoTransDownFilter;
            });
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown_inout", (evt) -> {
                DynamicObject accountBankInout = (DynamicObject) this.getModel().getValue("bankacct_inout");
                if (accountBankInout==null){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                }else {
                    boolean issetbankinterface = accountBankInout.getBoolean("issetbankinterface");
                    if (!issetbankinterface){
                        autoTransDownFilter.and("opername",QCP.not_equals,FcaOperNameEnum.DOSUBMITBEI.getValue());
                    }
                }
                return autoTransDownFilter;
            });
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransup_inout", (evt) -> {
                DynamicObject accountbank_inout = (DynamicObject) this.getModel().getValue("bankacct_inout");
                if (EmptyUtil.isEmpty(accountbank_inout)){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                }else {
                    boolean issetbankinterface = accountbank_inout.getBoolean("issetbankinterface");
                    if (!issetbankinterface){
                        autoTransUpFilter.and("opername",QCP.not_equals,FcaOperNameEnum.DOSUBMITBEI.getValue());
                    }
                }
                return autoTransUpFilter;
            });

            // bankacct is read without a row index. When it yields a sub-account at registration,
            // the entrys inner-account lookup is enabled for the current row and pinned to that
            // sub-account's company.
            DynamicObject son_bank_acct = (DynamicObject) this.getModel().getValue("bankacct");
            // innerCurrency returns the ifm_inneracct ids of authorized companies that hold the
            // head currency. innerFilter also requires finorg.org to equal the head company.
            List<Long> innerId = this.innerCurrency(acctcompanyIdList, currId);
            QFilter innerFilter = new QFilter("finorg.org",QCP.equals,company.getPkValue())
                    .and(new QFilter("id",QCP.in,innerId));
            int entryson = this.getModel().getEntryCurrentRowIndex("entrys");
            if (!EmptyUtil.isEmpty(son_bank_acct)){
                this.getView().setEnable(Boolean.valueOf(true), entryson, new String[]{"inneracct"});
                DynamicObject company_son = (DynamicObject) son_bank_acct.get("company");
                QFilter innerFilter_door = innerFilter.and(new QFilter("company",QCP.equals,company_son.getLong("id")));
                TmcViewInputHelper.addF7Filter(this.getView(),"inneracct",(evt)-> innerFilter_door);
            }
            //内部账户按所选子账户的组织过滤
            TmcViewInputHelper.addF7Filter(this.getView(),"inneracct_in",(evt)->{
                // Reads the row's sub-account when the lookup opens. If it is missing, an error is
                // shown, the lookup is cancelled and no filter is returned. Otherwise the filter
                // also requires the inner account's company to match the sub-account's company.
                DynamicObject bankAcctIn = (DynamicObject) this.getModel().getValue("bankacct_in");
                if (bankAcctIn==null){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                    evt.setCancel(true);
                    return null;
                }
                DynamicObject company_son1 = (DynamicObject) bankAcctIn.get("company");
                return new QFilter("finorg.org",QCP.equals,company.getPkValue()).and(new QFilter("id",QCP.in,innerId))
                        .and(new QFilter("company",QCP.equals,company_son1.getLong("id")));
            });
            TmcViewInputHelper.addF7Filter(this.getView(),"inneracct_out",(evt)->{
                // Same rule for tbl_out: the lookup is cancelled without a sub-account, and
                // otherwise narrowed to that sub-account's company.
                DynamicObject bankAcctOut = (DynamicObject) this.getModel().getValue("bankacct_out");
                if (bankAcctOut==null){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                    evt.setCancel(true);
                    return null;
                }
                DynamicObject company_son1 = (DynamicObject) bankAcctOut.get("company");
                return new QFilter("finorg.org",QCP.equals,company.getPkValue()).and(new QFilter("id",QCP.in,innerId))
                        .and(new QFilter("company",QCP.equals,company_son1.getLong("id")));
            });
            TmcViewInputHelper.addF7Filter(this.getView(),"inneracct_inout",(evt)->{
                // Same rule for tbl_inout, using bankacct_inout.
                DynamicObject bankAcctInOut = (DynamicObject) this.getModel().getValue("bankacct_inout");
                if (bankAcctInOut==null){
                    this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                    evt.setCancel(true);
                    return null;
                }
                DynamicObject company_son1 = (DynamicObject) bankAcctInOut.get("company");
                return new QFilter("finorg.org",QCP.equals,company.getPkValue()).and(new QFilter("id",QCP.in,innerId))
                        .and(new QFilter("company",QCP.equals,company_son1.getLong("id")));
            });
        }else {
            // Entries stay locked until the head is complete; the user fills company, account bank
            // and currency first.
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"entrys"});
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"tbl_in"});
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"tbl_out"});
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"tbl_inout"});
        }
        // Registered whatever the head state, so tab buttons always follow the selected tab.
        this.tabChange();
    }

    /**
     * Adds a tab-select listener so that switching among the income, expenditure and in-out tabs
     * shows only that tab's add and delete row buttons.
     */
    private void tabChange(){
        Tab tab = this.getControl("sonaccttabap");
        tab.addTabSelectListener(tabSelectEvent->{
            String tabKey = tabSelectEvent.getTabKey();
            setButtonVisible(tabKey);
        });
    }

    /**
     * Each known tab key shows its own pair of buttons and hides the other four. An unknown key
     * changes nothing, so buttons keep their current visibility.
     */
    void setButtonVisible(String tabKey) {
        if ("incometabap".equals(tabKey)){
            this.getView().setVisible(true,new String[]{"newentry_in","deleteentry_in"});
            this.getView().setVisible(false,new String[]{"newentry_out","deleteentry_out","newentry_inout",
                    "deleteentry_inout"});
        }else if ("expendtabap".equals(tabKey)){
            this.getView().setVisible(true,new String[]{"newentry_out","deleteentry_out"});
            this.getView().setVisible(false,new String[]{"newentry_in","deleteentry_in","newentry_inout",
                    "deleteentry_inout"});
        }else if ("inouttabap".equals(tabKey)){
            this.getView().setVisible(true,new String[]{"newentry_inout","deleteentry_inout"});
            this.getView().setVisible(false,new String[]{"newentry_in","deleteentry_in","newentry_out",
                    "deleteentry_out"});
        }
    }

    /**
     * 根据权限获取子账户
     */
    private List<DynamicObject> getAuthAcctList(String selectProperties) {
        // Resolves the bank orgs the current user is authorized for in this app and form entity
        // (the last argument is a fixed id string). It then queries the requested properties of
        // every enabled bd_accountbanks row owned by those orgs; registerListener asks only for
        // company.
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        QFilter companyIdFilter = new QFilter("company", QCP.in, authOrgList);
        QFilter enableFilter = new QFilter("enable", QCP.equals, true);
        return QueryServiceHelper.query("bd_accountbanks", selectProperties, new QFilter[]{companyIdFilter, enableFilter});
    }

    /**
     * 获取满足条件的子账户（币别、组织）
     */
    private List<Long> acctCurrency(List<Object> companyIdList, Long currId) {
        // Loads the accounts of the given companies with their currency collections and keeps
        // every account whose fbasedataid ids include currId. Example: account A with {1,2} and
        // account B with {3}, with currId 2, returns [A]. An empty load returns an empty list.
        List<Long> acctCurrId = new ArrayList();
        Map<Object, DynamicObject> acctmaps = TmcDataServiceHelper.loadFromCache("bd_accountbanks", "currency", new QFilter[]{new QFilter("company", QCP.in, companyIdList)});
        if (!CollectionUtils.isEmpty(acctmaps)) {
            List<Long> currIdList = new ArrayList();
            for (Map.Entry<Object, DynamicObject> acct : acctmaps.entrySet()) {
                DynamicObject value = acct.getValue();
                DynamicObjectCollection currys = (DynamicObjectCollection) value.get("currency");
                // Rebuilt for each account so that one account's currencies never count toward the
                // next account's check.
                currIdList = new ArrayList();
                for (DynamicObject curr : currys) {
                    currIdList.add(curr.getLong("fbasedataid.id"));
                }

                // contains on a List of Long compares by value, so the boxed currId matches equal
                // ids.
                if (currIdList.contains(currId)) {
                    acctCurrId.add((Long) value.getPkValue());
                }
            }
        }

        return acctCurrId;
    }

    /**
     * Same scan as acctCurrency, but over ifm_inneracct records of the given companies, returning
     * the inner accounts that hold currId.
     */
    private List<Long> innerCurrency(List<Object> companyIdList, Long currId) {
        List<Long> innerCurrId = new ArrayList();
        Map<Object, DynamicObject> innermaps = TmcDataServiceHelper.loadFromCache("ifm_inneracct", "currency", new QFilter[]{new QFilter("company", QCP.in, companyIdList)});
        if (!CollectionUtils.isEmpty(innermaps)) {
            List<Long> currIdList = new ArrayList();
            for (Map.Entry<Object, DynamicObject> inner : innermaps.entrySet()) {
                DynamicObject value = inner.getValue();
                DynamicObjectCollection currys = (DynamicObjectCollection) value.get("currency");
                currIdList = new ArrayList();
                for (DynamicObject curr : currys) {
                    currIdList.add(curr.getLong("fbasedataid.id"));
                }

                if (currIdList.contains(currId)) {
                    innerCurrId.add((Long) value.getPkValue());
                }
            }
        }

        return innerCurrId;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The isFirst flag makes this body run once per page. It clears enable, empties all four
        // entries and derives acctctlmode from the default managemode.
        super.afterCreateNewData(e);
        // 用页面缓存标志保证只初始化一次
        if (this.getPageCache().get("isFirst") == null) {
            this.getPageCache().put("isFirst", "true");
            this.getModel().setValue("enable", null);
            this.clearEntry();
            this.setAcctControlModel();
        }

    }

    /**
     * portal_acct maps to the PORTAL_ACCT name. Any other value, including null, maps to
     * INCOME_TWOLINE. Only the acctctlmode field is refreshed on screen.
     */
    void setAcctControlModel() {
        Object value = this.getModel().getValue("managemode");
        if ("portal_acct".equals(value)) {
            this.getModel().setValue("acctctlmode", FcaAcctControlModelEnum.PORTAL_ACCT.getName());
        } else {
            this.getModel().setValue("acctctlmode", FcaAcctControlModelEnum.INCOME_TWOLINE.getName());
        }
        this.getView().updateView("acctctlmode");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change-set item is inspected. The identity test returns when both sides
        // are the same object or both are null; equal but distinct values still go on.
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if (newValue == oldValue) {
            return;
        }

        // Read after the change is applied, so it is the current head company.
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        switch (fieldKey) {
            // The model already holds the new mode at this point. The confirm's answer arrives in
            // confirmCallBack under CONFIRM_CLEAN_CALLBACK, which either clears the entries or
            // restores the previous mode.
            case "managemode":
                this.setAcctControlModel();
                this.getView().showConfirm((new FcaBizConstant()).getTipForclean(), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_CLEAN_CALLBACK, this));
                break;
            // A picked account bank fills company when it is empty. It sets the currency when the
            // account has exactly one and clears it otherwise, so the user must choose. Example:
            // {CNY} sets CNY; {CNY, USD} sets null.
            case "accountbank":
                DynamicObject accountbanks = (DynamicObject) e.getChangeSet()[0].getNewValue();
                if (EmptyUtil.isNoEmpty(accountbanks)) {
                    DynamicObjectCollection currencys = (DynamicObjectCollection) accountbanks.get("currency");
                    if (EmptyUtil.isEmpty(company)) {
                        this.getModel().setValue("company", accountbanks.getDynamicObject("company").getPkValue());
                    }

                    if (currencys.size() == 1) {
                        this.getModel().setValue("currency", currencys.get(0)
                                .get("fbasedataid.id"));
                    } else {
                        this.getModel().setValue("currency", null);
                    }
                }
                break;
            // A new sub-account invalidates the strategy, inner account and plans of that row,
            // because their lookups depend on it. These values are cleared; the nested setValue
            // calls hit no case in this switch.
            case "bankacct":
                DynamicObject acctbanks_door = (DynamicObject) e.getChangeSet()[0].getNewValue();
                int rowIndex_door = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy",null,rowIndex_door);
                this.getModel().setValue("inneracct",null,rowIndex_door);
                this.getModel().setValue("autotransup",null,rowIndex_door);
                this.getModel().setValue("autotransdown",null,rowIndex_door);
                // Unlocks the row's plan and inner-account cells when a sub-account is chosen and
                // locks them when it is cleared. The helper then refills inner accounts across the
                // model.
                this.setEnableAutotransAndInner(acctbanks_door,rowIndex_door,"door");
                AcctGroupRelInnerAcctHelper.fillInnerAccounts(getModel());
                break;
            // tbl_in clears only its upward plan, tbl_out only its downward plan and tbl_inout
            // both, matching the columns each tab exposes.
            case "bankacct_in":
                DynamicObject son_bank_acct_in = (DynamicObject) e.getChangeSet()[0].getNewValue();
                int rowIndex_in = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy_in",null,rowIndex_in);
                this.getModel().setValue("inneracct_in",null,rowIndex_in);
                this.getModel().setValue("autotransup_in",null,rowIndex_in);
                this.setEnableAutotransAndInner(son_bank_acct_in,rowIndex_in,"in");
                break;
            case "bankacct_out":
                DynamicObject son_bank_acct_out = (DynamicObject) e.getChangeSet()[0].getNewValue();
                int rowIndex_out = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy_out",null,rowIndex_out);
                this.getModel().setValue("inneracct_out",null,rowIndex_out);
                this.getModel().setValue("autotransdown_out",null,rowIndex_out);
                this.setEnableAutotransAndInner(son_bank_acct_out,rowIndex_out,"out");
                break;
            case "bankacct_inout":
                DynamicObject son_bank_acct_inout = (DynamicObject) e.getChangeSet()[0].getNewValue();
                int rowIndex_inout = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy_inout",null,rowIndex_inout);
                this.getModel().setValue("inneracct_inout",null,rowIndex_inout);
                this.getModel().setValue("autotransdown_inout",null,rowIndex_inout);
                this.getModel().setValue("autotransup_inout",null,rowIndex_inout);
                this.setEnableAutotransAndInner(son_bank_acct_inout,rowIndex_inout,"inout");
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Rows added by the user start with their plan and inner-account cells locked;
        // propertyChanged unlocks them once a sub-account is picked.
        super.afterAddRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        // The flag is removed on the first afterAddRow, so one flag covers exactly one row;
        // dataReplay sets it again before every insert.
        if (this.getPageCache().getAll().containsKey(ISAUTOADDROW)){
            //自动插入的分录不锁定自动划拨和内部账户列
            this.getPageCache().remove(ISAUTOADDROW);
            return;
        }
        if("entrys".equals(entryName)){
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entrys");
            int length = entry.size();
            if (length>0){
                // Locks the last row (size - 1), taken as the one just added; a size of 0 skips
                // locking.
                this.getView().setEnable(Boolean.valueOf(false), length-1, new String[]{"autotransup","autotransdown","inneracct"});
            }
        }
        if("tbl_in".equals(entryName)){
            DynamicObjectCollection entry_in = this.getModel().getEntryEntity("tbl_in");
            int length = entry_in.size();
            if (length>0){
                this.getView().setEnable(Boolean.valueOf(false), length-1, new String[]{"autotransup_in","inneracct_in"});
            }
        }
        if("tbl_out".equals(entryName)){
            DynamicObjectCollection entry_out = this.getModel().getEntryEntity("tbl_out");
            int length = entry_out.size();
            if (length>0){
                this.getView().setEnable(Boolean.valueOf(false), length-1, new String[]{"autotransdown_out","inneracct_out"});
            }
        }
        if("tbl_inout".equals(entryName)){
            DynamicObjectCollection entry_inout = this.getModel().getEntryEntity("tbl_inout");
            int length = entry_inout.size();
            if (length>0){
                this.getView().setEnable(Boolean.valueOf(false), length-1, new String[]{"autotransdown_inout", "autotransup_inout","inneracct_inout"});
            }
        }
    }

    /**
     * Maps an empty or non-empty sub-account to locking or unlocking the row's dependent cells.
     */
    private void setEnableAutotransAndInner(DynamicObject newValue,int selectRow,String type) {
        if (EmptyUtil.isEmpty(newValue)){
            setEnableAutoTransAndInnerDetail(false, selectRow,type);
        }else {
            setEnableAutoTransAndInnerDetail(true, selectRow,type);
        }
    }

    /**
     * managemode is read from the data entity. In portal_acct mode the entrys columns are always
     * targeted, whatever the type. Otherwise the type picks the tab columns, compared
     * case-insensitively; any other type, such as "door", changes nothing.
     */
    private void setEnableAutoTransAndInnerDetail(boolean isEnable, int selectRow,String type) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String managemode = dataEntity.getString("managemode");
        // 门户账户：放开
        if ("portal_acct".equals(managemode)){
            this.getView().setEnable(Boolean.valueOf(isEnable), selectRow, new String[]{"autotransup","autotransdown","inneracct"});
        } // 收支两分：按分录类型设置
        else if ("in".equalsIgnoreCase(type)){
            this.getView().setEnable(Boolean.valueOf(isEnable), selectRow, new String[]{"autotransup_in","inneracct_in"});
        }else if ("out".equalsIgnoreCase(type)){
            this.getView().setEnable(Boolean.valueOf(isEnable), selectRow, new String[]{"autotransdown_out","inneracct_out"});
        }else if ("inout".equalsIgnoreCase(type)){
            this.getView().setEnable(Boolean.valueOf(isEnable), selectRow, new String[]{"autotransdown_inout", "autotransup_inout","inneracct_inout"});
        }
    }

    /**
     * The key doubles as the confirm callback id, so confirmCallBack finds the pending and old pks
     * in the page cache under the same key.
     */
    private void showChangeConfirmDialog(String key) {
        ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
        this.getView().showConfirm((new FcaBizConstant()).getTipForupdate(), MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
    }

    /**
     * Empties all four entries; every head change and every mode confirmation goes through here,
     * because rows were filtered by the old head values.
     */
    private void clearEntry() {
        this.getModel().deleteEntryData("entrys");
        this.getModel().deleteEntryData("tbl_in");
        this.getModel().deleteEntryData("tbl_out");
        this.getModel().deleteEntryData("tbl_inout");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Validates batch-fill requests and, on save, merges the tab rows. The head currency pk
        // (null when unset) is passed to the batch dialog.
        super.beforeDoOperation(args);
        EntryGrid doorEntrys = this.getControl("entrys");
        EntryGrid incomeEntrys = this.getControl("tbl_in");
        EntryGrid expendEntrys = this.getControl("tbl_out");
        EntryGrid inoutEntries = this.getControl("tbl_inout");
        DynamicObjectCollection doorDatas = this.getModel().getEntryEntity("entrys");
        DynamicObjectCollection incomeDatas = this.getModel().getEntryEntity("tbl_in");
        DynamicObjectCollection expendDatas = this.getModel().getEntryEntity("tbl_out");
        DynamicObjectCollection inoutDatas = this.getModel().getEntryEntity("tbl_inout");
        Object currPkValue = null;
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (EmptyUtil.isNoEmpty(currency)) {
            currPkValue = currency.getPkValue();
        }
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        Tab tab = this.getView().getControl("sonaccttabap");
        switch (operateKey) {
            // Every entrys row must have a sub-account, otherwise a tip is shown and the method
            // returns. At least one row must be selected. When the dialog opens, the operation is
            // cancelled because the dialog's result does the filling.
            case "filldoorentry":
                for (DynamicObject doorData : doorDatas) {
                    DynamicObject entrbankacct = (DynamicObject) doorData.get("bankacct");
                    if (EmptyUtil.isEmpty(entrbankacct)){
                        this.getView().showTipNotification((new FcaBizConstant()).getIfacctnullcannotdo(), 2000);
                        return;
                    }
                }
                int[] selectDoorRows = doorEntrys.getSelectRows();
                if (selectDoorRows.length <= 0) {
                    this.getView().showErrorNotification((new FcaBizConstant()).getChoosemoreData());
                } else {
                    this.showForm("fca_batch_input", "filldoorentry", currPkValue);
                    args.setCancel(true);
                }
                break;
            // The current tab decides which tab entry is checked. The same sub-account and
            // selection checks apply, and the tab key becomes the close-callback id so
            // closedCallBack knows the target.
            case "fillentry":
                if ("incometabap".equals(tab.getCurrentTab())) {
                    for (DynamicObject incomeData : incomeDatas) {
                        DynamicObject entrbankacct = (DynamicObject) incomeData.get("bankacct_in");
                        if (EmptyUtil.isEmpty(entrbankacct)){
                            this.getView().showTipNotification((new FcaBizConstant()).getIfacctnullcannotdo(), 2000);
                            return;
                        }
                    }
                    int[] selectInRows = incomeEntrys.getSelectRows();
                    if (selectInRows.length <= 0) {
                        this.getView().showErrorNotification((new FcaBizConstant()).getChoosemoreData());
                    } else {
                        this.showForm("fca_batch_input", "incometabap", currPkValue);
                        args.setCancel(true);
                    }
                } else if ("expendtabap".equals(tab.getCurrentTab())) {
                    for (DynamicObject expendData : expendDatas) {
                        DynamicObject entrbankacct=(DynamicObject) expendData.get("bankacct_out");
                        if (EmptyUtil.isEmpty(entrbankacct)){
                            this.getView().showTipNotification((new FcaBizConstant()).getIfacctnullcannotdo(), 2000);
                            return;
                        }
                    }
                    int[] selectOutRows = expendEntrys.getSelectRows();
                    if (selectOutRows.length <= 0) {
                        this.getView().showErrorNotification((new FcaBizConstant()).getChoosemoreData());
                    } else {
                        this.showForm("fca_batch_input", "expendtabap", currPkValue);
                        args.setCancel(true);
                    }
                } else if ("inouttabap".equals(tab.getCurrentTab())) {
                    for (DynamicObject inoutData : inoutDatas) {
                        DynamicObject entrbankacct = (DynamicObject) inoutData.get("bankacct_inout");
                        if (EmptyUtil.isEmpty(entrbankacct)){
                            this.getView().showTipNotification((new FcaBizConstant()).getIfacctnullcannotdo(), 2000);
                            return;
                        }
                    }
                    int[] selectOutRows = inoutEntries.getSelectRows();
                    if (selectOutRows.length <= 0) {
                        this.getView().showErrorNotification((new FcaBizConstant()).getChoosemoreData());
                    } else {
                        this.showForm("fca_batch_input", "inouttabap", currPkValue);
                        args.setCancel(true);
                    }
                }
                break;
            // On save, in income_twoline mode, the tab rows are merged into entrys before the save
            // proceeds.
            case "save":
                this.entryDeal();
        }
    }

    /**
     * Opens formId modally. The target key and the head currency pk go in as custom params, and
     * callBackBtn is also the close-callback id routed in closedCallBack.
     */
    public void showForm(String formId, String callBackBtn, Object currPkValue) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.getCustomParams().put("CHOOSE_WHICHENTRY", callBackBtn);
        fsp.getCustomParams().put("currPkValue", currPkValue);
        CloseCallBack callBack = new CloseCallBack(this, callBackBtn);
        fsp.setCloseCallBack(callBack);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(fsp);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Refreshes the whole view after save so the saved data is shown again.
        if (StringUtils.equals("save",args.getOperateKey())){
            this.getView().updateView();
        }
    }

    /**
     * 收支两分模式下，把收入、支出、收支分录合并写回门户分录
     */
    private void entryDeal() {
        // Runs only in income_twoline mode. entrys is rebuilt from the three tabs in the order
        // income, expenditure, in-out. Example: two tbl_in rows and one tbl_out row become three
        // entrys rows in that order.
        if (!"income_twoline".equals(this.getModel().getValue("managemode"))){
            return;
        } else {
            // 存在缓存中的数据
            DynamicObjectCollection incomeEntrys = this.getModel().getEntryEntity("tbl_in");
            DynamicObjectCollection expendEntrys = this.getModel().getEntryEntity("tbl_out");
            DynamicObjectCollection inoutEntries = this.getModel().getEntryEntity("tbl_inout");
            // 清空单据体缓存数据
            this.getModel().deleteEntryData("entrys");
            // beginInit keeps the row creation below from firing propertyChanged, so the bankacct
            // handling does not clear the copied strategy and plan columns.
            this.getModel().beginInit();
            // The addField order must match the argument order of every addRow below; each ".id"
            // path supplies a base-data id for the reference column.
            TableValueSetter vs = new TableValueSetter();
            vs.addField("seq");
            vs.addField("bankacct");
            vs.addField("transtrategy");
            vs.addField("autotransup");
            vs.addField("autotransdown");
            vs.addField("inneracct");
            // 单据体缓存
            for (DynamicObject incomeEntry : incomeEntrys) {
                vs.addRow(incomeEntry.get("seq"),incomeEntry.get("bankacct_in.id"), incomeEntry.get("transtrategy_in.id"),
                        incomeEntry.get("autotransup_in.id"), incomeEntry.get("autotransdown_in.id"),
                        incomeEntry.get("inneracct_in.id"));
            }
            for (DynamicObject expendEntry : expendEntrys) {
                vs.addRow(expendEntry.get("seq"),expendEntry.get("bankacct_out.id"), expendEntry.get("transtrategy_out.id"),
                        expendEntry.get("autotransup_out.id"), expendEntry.get("autotransdown_out.id"),
                        expendEntry.get("inneracct_out.id"));
            }
            for (DynamicObject inoutEntry : inoutEntries) {
                vs.addRow(inoutEntry.get("seq"),inoutEntry.get("bankacct_inout.id"), inoutEntry.get("transtrategy_inout.id"),
                        inoutEntry.get("autotransup_inout.id"), inoutEntry.get("autotransdown_inout.id"),
                        inoutEntry.get("inneracct_inout.id"));
            }
            // 把组合好的表示集设置到实体表示集中
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // All rows are created in one batch inside the init block, and the grid is refreshed
            // once after endInit.
            model.batchCreateNewEntryRow("entrys", vs);
            model.endInit();
            this.getView().updateView("entrys");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Shows advconap in portal_acct mode and advconapinout otherwise, then rebuilds the tab
        // entries from the stored entrys.
        super.beforeBindData(e);
        Object value = this.getModel().getValue("managemode");
        if ("portal_acct".equals(value)) {
            this.getView().setVisible(Boolean.valueOf(true), new String[]{"advconap"});
            this.getView().setVisible(Boolean.valueOf(false), new String[]{"advconapinout"});
        } else {
            this.getView().setVisible(Boolean.valueOf(false), new String[]{"advconap"});
            this.getView().setVisible(Boolean.valueOf(true), new String[]{"advconapinout"});
        }
        this.dataReplay();

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Hides the right panel of the split container on every bind.
        SplitContainer control = this.getControl("splitcontainerap");
        control.hidePanel(SplitDirection.right,true);
        // A new record hides print, enable and modifier. An edited record shows them and locks
        // number.
        if ("ADDNEW".equals(this.getView().getFormShowParameter().getStatus().toString())){
            this.getView().setVisible(Boolean.valueOf(false),new String[]{"bar_print"});
            this.getView().setVisible(Boolean.valueOf(false), new String[]{"enable"});
            this.getView().setVisible(Boolean.valueOf(false), new String[]{"modifier"});
        }
        if ("EDIT".equals(this.getView().getFormShowParameter().getStatus().toString())){
            this.getView().setVisible(Boolean.valueOf(true),new String[]{"bar_print"});
            this.getView().setVisible(Boolean.valueOf(true), new String[]{"enable"});
            this.getView().setVisible(Boolean.valueOf(true), new String[]{"modifier"});
            this.getView().setEnable(Boolean.valueOf(false),new String[]{"number"});
        }
        Tab tab = this.getControl("sonaccttabap");
        String tabKey = tab.getCurrentTab();
        // Applies the current tab's button visibility, because the tab listener fires only on
        // later switches.
        this.setButtonVisible(tabKey);
        // Resets the dirty flag so the tab rows replayed during binding are not taken as user
        // edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Inner accounts are filled first. In income_twoline mode the tabs are then emptied, and each
     * entrys row is copied into one of them by its sub-account's accttype. Rows with no
     * sub-account or another type get no tab row. Example: entrys rows typed IN, INOUT and none
     * give one tbl_in row and one tbl_inout row.
     */
    void dataReplay() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String managemode = dataEntity.getString("managemode");
        DynamicObjectCollection entrys = getModel().getEntryEntity("entrys");
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(getModel());
        if ("income_twoline".equals(managemode)){
            this.getModel().deleteEntryData("tbl_in");
            this.getModel().deleteEntryData("tbl_out");
            this.getModel().deleteEntryData("tbl_inout");
            for (DynamicObject entry : entrys) {
                DynamicObject entrbankacct = entry.getDynamicObject("bankacct");
                DynamicObject transtrategy = entry.getDynamicObject("transtrategy");
                DynamicObject autotransup = entry.getDynamicObject("autotransup");
                DynamicObject autotransdown = entry.getDynamicObject("autotransdown");
                DynamicObject entrinnacct = entry.getDynamicObject("inneracct");
                String accttype=null;
                if(entrbankacct!=null){
                    accttype = entrbankacct.getString("accttype");
                }
                if (AcctTypeEnum.IN.getValue().equals(accttype)){
                    DynamicObjectCollection incomeEntrys = getModel().getEntryEntity("tbl_in");
                    // The flag must be set before createNewEntryRow, because afterAddRow fires
                    // during that call.
                    this.getPageCache().put(ISAUTOADDROW,"true");
                    int newEntryRow = getModel().createNewEntryRow("tbl_in");
                    // Values are set on the row object rather than through model setValue, so
                    // propertyChanged does not clear the copied strategy, plans and inner account.
                    incomeEntrys.get(newEntryRow).set("bankacct_in",entrbankacct);
                    incomeEntrys.get(newEntryRow).set("transtrategy_in",transtrategy);
                    incomeEntrys.get(newEntryRow).set("autotransup_in",autotransup);
                    incomeEntrys.get(newEntryRow).set("autotransdown_in",autotransdown);
                    incomeEntrys.get(newEntryRow).set("inneracct_in",entrinnacct);
                } else if (AcctTypeEnum.OUT.getValue().equals(accttype)){
                    this.getPageCache().put(ISAUTOADDROW,"true");
                    // Here the collection is fetched after the insert, then indexed by the
                    // returned row number.
                    int newEntryRow = getModel().createNewEntryRow("tbl_out");
                    DynamicObjectCollection expendEntrys = getModel().getEntryEntity("tbl_out");
                    expendEntrys.get(newEntryRow).set("bankacct_out",entrbankacct);
                    expendEntrys.get(newEntryRow).set("transtrategy_out",transtrategy);
                    expendEntrys.get(newEntryRow).set("autotransup_out",autotransup);
                    expendEntrys.get(newEntryRow).set("autotransdown_out",autotransdown);
                    expendEntrys.get(newEntryRow).set("inneracct_out",entrinnacct);
                } else if (AcctTypeEnum.INOUT.getValue().equals(accttype)){
                    this.getPageCache().put(ISAUTOADDROW,"true");
                    int newEntryRow = getModel().createNewEntryRow("tbl_inout");
                    DynamicObjectCollection inoutEntries = getModel().getEntryEntity("tbl_inout");
                    inoutEntries.get(newEntryRow).set("bankacct_inout",entrbankacct);
                    inoutEntries.get(newEntryRow).set("transtrategy_inout",transtrategy);
                    inoutEntries.get(newEntryRow).set("autotransup_inout",autotransup);
                    inoutEntries.get(newEntryRow).set("autotransdown_inout",autotransdown);
                    inoutEntries.get(newEntryRow).set("autotransup_inout",autotransup);
                    inoutEntries.get(newEntryRow).set("inneracct_inout",entrinnacct);
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // actionId is either a batch-fill target (the door entry or a tab key) or one of the F7
        // callback ids handled further down.
        String actionId = closedCallBackEvent.getActionId();
        //批量填写
        if (StringUtils.equals(actionId,"filldoorentry")){
            HashMap<Object,Object>  returnData = (HashMap) closedCallBackEvent.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)){
                // The dialog returns whichchoose (row scope), the chosen field name and the
                // content. A field name containing "strategy", "autoup" or "autodown" maps to the
                // entry's column; any other name is used as returned.
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String) returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct";
                if (EmptyUtil.isNoEmpty(returnbatchfield)){
                    if (returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy";
                    }else if (returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup";
                    }else if (returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown";
                    }
                    this.batchFillEntry("entrys",whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }
            }
        }else if (StringUtils.equals(actionId,"incometabap")){
            // Same mapping, onto the _in columns of tbl_in, checked against bankacct_in.
            HashMap<Object,Object>  returnData = (HashMap) closedCallBackEvent.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)){
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String) returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct_in";
                if (EmptyUtil.isNoEmpty(returnbatchfield)){
                    if (returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy_in";
                    }else if (returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup_in";
                    }else if (returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown_in";
                    }
                    this.batchFillEntry("tbl_in",whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }
            }
        } else if (StringUtils.equals(actionId,"expendtabap")){
            // Same mapping, onto the _out columns of tbl_out.
            HashMap<Object,Object>  returnData = (HashMap) closedCallBackEvent.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)){
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String) returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct_out";
                if (EmptyUtil.isNoEmpty(returnbatchfield)){
                    if (returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy_out";
                    }else if (returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup_out";
                    }else if (returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown_out";
                    }
                    this.batchFillEntry("tbl_out",whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }
            }
        }else if (StringUtils.equals(actionId,"inouttabap")){
            // Same mapping, onto the _inout columns of tbl_inout.
            HashMap<Object,Object>  returnData = (HashMap) closedCallBackEvent.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)){
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String) returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct_inout";
                if (EmptyUtil.isNoEmpty(returnbatchfield)){
                    if (returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy_inout";
                    }else if (returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup_inout";
                    }else if (returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown_inout";
                    }
                    this.batchFillEntry("tbl_inout",whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }
            }
        }

        /* 切换子账户*/
        if (StringUtils.equals(actionId, CHANGE_ACCOUNTBANK_CALLBACK)) {
            // Only the first selected row is used. The confirm is asked only when an account bank
            // already existed and the new pk differs; a first pick returns without asking.
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            DynamicObject bank_acct = (DynamicObject) this.getModel().getValue("accountbank");
            if (EmptyUtil.isNoEmpty(returnData)) {
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                String pkOld = bank_acct != null ? bank_acct.getPkValue().toString() : "";
                if (EmptyUtil.isEmpty(pkOld)) {
                    return;
                }
                if (pk.toString().equals(pkOld)) {
                    return;
                }
                this.getPageCache().put(CHANGE_ACCOUNTBANK_CALLBACK, pk.toString());
                this.getPageCache().put(CHANGE_ACCOUNTBANK_CALLBACK_OLD, pkOld);
                this.showChangeConfirmDialog(CHANGE_ACCOUNTBANK_CALLBACK);
            }
        }

        /* 切换币别*/
        if (StringUtils.equals(actionId,CHANGE_CURRENCY_CALLBACK)) {
            // Same rule for currency: no prior value or an unchanged pk returns quietly, otherwise
            // the new and old pks are cached and confirmed.
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
            if (EmptyUtil.isNoEmpty(returnData)) {
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                String pkOld = currency != null ? currency.getPkValue().toString() : "";
                if (EmptyUtil.isEmpty(pkOld)) {
                    return;
                }
                if (pk.toString().equals(pkOld)) {
                    return;
                }

                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK, pk.toString());
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK_OLD, pkOld);
                this.showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
            }
        }

        /* 切换归集组织*/
        if (StringUtils.equals(actionId,CHANGE_COMPANY_CALLBACK)) {
            // Same rule for company, using the company keys so confirmCallBack applies or restores
            // the right field.
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            DynamicObject company = (DynamicObject)this.getModel().getValue("company");
            if (EmptyUtil.isNoEmpty(returnData)) {
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                String pkOld = company != null ? company.getPkValue().toString() : "";
                if (EmptyUtil.isEmpty(pkOld)) {
                    return;
                }
                if (pk.toString().equals(pkOld)) {
                    return;
                }
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK, pk.toString());
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK_OLD, pkOld);
                this.showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
            }
        }
    }

    /**
     * 批量填写下方弹框确定事件，根据返回的字段名，赋值到指定字段
     * @param whichchoose 选择行的方式，被动，例：选择行/所有行
     */
    private void batchFillEntry(String anyentry, Object whichchoose,String returnbatchfield,
                                Object returnBatchContent,String acctBankField) {
        // For auto-transfer columns, the opername is read from the returned plan. A DOSUBMITBEI
        // plan is written only to rows whose sub-account has issetbankinterface, and the other
        // rows are recorded as failures. "selectedrows" uses the grid selection; any other scope
        // uses every row.
        EntryGrid entrys = this.getControl(anyentry);
        DynamicObjectCollection chooseEntrys = this.getModel().getEntryEntity(anyentry);
        String opername = "";
        int opRows = 0;
        // The mapped strategy columns do not contain "auto", so opername stays "" and every chosen
        // row is written.
        if (returnbatchfield.contains(AUTO)){
            opername = ((DynamicObject) returnBatchContent).getString("opername");
        }
        List<Integer> failRowDetail = new ArrayList<>();
        if ("selectedrows".equals(whichchoose)) {
            int[] selectRows = entrys.getSelectRows();
            opRows = selectRows.length;
            for (int i = 0; i < selectRows.length; i++) {
                if (FcaOperNameEnum.DOSUBMITBEI.getValue().equals(opername)) {
                    // Relies on beforeDoOperation having refused to open the dialog while any row
                    // lacked a sub-account.
                    if (chooseEntrys.get(selectRows[i]).getDynamicObject(acctBankField).getBoolean("issetbankinterface")){
                        chooseEntrys.get(selectRows[i]).set(returnbatchfield, returnBatchContent);
                    }else {
                        failRowDetail.add(selectRows[i]);
                    }
                } else {
                    chooseEntrys.get(selectRows[i]).set(returnbatchfield, returnBatchContent);
                }
            }
        } else {
            for (int i = 0; i < chooseEntrys.size(); i++) {
                // An empty entry never enters the loop, so opRows stays 0 and the summary reports
                // 0, 0, 0.
                opRows = chooseEntrys.size();
                if (FcaOperNameEnum.DOSUBMITBEI.getValue().equals(opername)) {
                    if (chooseEntrys.get(i).getDynamicObject(acctBankField).getBoolean("issetbankinterface")){
                        chooseEntrys.get(i).set(returnbatchfield, returnBatchContent);
                    }else {
                        failRowDetail.add(i);
                    }
                } else {
                    chooseEntrys.get(i).set(returnbatchfield, returnBatchContent);
                }
            }
        }
        StringBuilder sbt = new StringBuilder();
        StringBuilder sbc = new StringBuilder();
        // Success is computed as opRows minus failures. Example: 5 selected rows with 2
        // sub-accounts lacking the interface report 5, 3 and 2.
        String total = String.format(ResManager.loadKDString("共操作分录%1$d行，成功%2$d行，失败%3$d行",
                "AcctGroupEdit_0", "tmc-fca-formplugin"), opRows, opRows-failRowDetail.size(), failRowDetail.size());
        sbt.append(total);
        if (failRowDetail.size()>0){
            for (int i = 0; i < failRowDetail.size(); i++) {
                int failrow = failRowDetail.get(i);
                // Failures are 0-based indexes, so +1 gives the row number shown to the user. The
                // detail lines are joined with </br> and no separator follows the last one.
                String content = String.format(ResManager.loadKDString("第%d行，设置失败，子账户必须是开通银企的，才能选择“执行操作”为提交银企的自动划拨设置",
                        "AcctGroupEdit_1", "tmc-fca-formplugin"), failrow+1);
                sbc.append(content);
                if(i!=failRowDetail.size()-1){
                    sbc.append("</br>");
                }
            }
            // With failures, the summary and detail lines go to a modal result form; otherwise a
            // two-second success notification is shown. Both branches refresh the target grid.
            this.batchInputTip(sbt.toString(),sbc.toString());
            this.getView().updateView(anyentry);
        }else {
            this.getView().showSuccessNotification(sbt.toString(),2000);
            this.getView().updateView(anyentry);
        }
    }

    /***
     * 失败原因弹框参考操作结果展示框
     */
    void batchInputTip(String title,String content){
        // Opens bos_operationresult modally without a title bar. The content is prefixed with an
        // opening div that wraps long text and scrolls on overflow.
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        parameters.setCustomParam("title",title);
        StringBuilder buf = new StringBuilder();
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        parameters.setCustomParam("errorMsg", buf.append(content));
        this.getView().showForm(parameters);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Yes applies the cached new pk and then clears both cache keys. Any other result restores
        // the cached old pk instead.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (callBackId.equals(CHANGE_COMPANY_CALLBACK)) {
                String pk = this.getPageCache().get(CHANGE_COMPANY_CALLBACK);
                LOGGER.info("pk:{}", pk);
                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK);
                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK_OLD);
                // The cache stores pks as strings, and setValue takes the string pk for the
                // base-data field. Account bank and currency are cleared because both were
                // filtered by the old company.
                this.getModel().setValue("company", pk);
                this.getModel().setValue("accountbank", null);
                this.getModel().setValue("currency", null);
                this.clearEntry();
            }

            if (callBackId.equals(CHANGE_ACCOUNTBANK_CALLBACK)) {
                String pk = this.getPageCache().get(CHANGE_ACCOUNTBANK_CALLBACK);
                this.getPageCache().remove(CHANGE_ACCOUNTBANK_CALLBACK);
                this.getPageCache().remove(CHANGE_ACCOUNTBANK_CALLBACK_OLD);
                // Setting accountbank goes through propertyChanged, which may fill or clear the
                // currency; the entries are then emptied.
                this.getModel().setValue("accountbank", pk);
                this.clearEntry();
            }

            if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)) {
                String pk = this.getPageCache().get(CHANGE_CURRENCY_CALLBACK);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK_OLD);
                this.getModel().setValue("currency", pk);
                this.clearEntry();
            }

            if (callBackId.equals(CONFIRM_CLEAN_CALLBACK)) {
                // The model already holds the new mode, so the panels are switched to match it and
                // the entries are cleared.
                Object value = this.getModel().getValue("managemode");
                if ("income_twoline".equals(value)) {
                    this.getView().setVisible(Boolean.valueOf(false), new String[]{"advconap"});
                    this.getView().setVisible(Boolean.valueOf(true), new String[]{"advconapinout"});
                } else {
                    this.getView().setVisible(Boolean.valueOf(true), new String[]{"advconap"});
                    this.getView().setVisible(Boolean.valueOf(false), new String[]{"advconapinout"});
                }
                this.clearEntry();
            }
        } else {
            if (callBackId.equals(CHANGE_COMPANY_CALLBACK)) {
                // Restores the pre-change company; the old pk is "" when none was set.
                String pk = this.getPageCache().get(CHANGE_COMPANY_CALLBACK_OLD);
                LOGGER.info("pk:{}", pk);
                this.getModel().setValue("company", pk);
                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK);
                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK_OLD);
            }

            if (callBackId.equals(CHANGE_ACCOUNTBANK_CALLBACK)) {
                // Restores the previous account bank from the _OLD key, then drops both keys.
                String pk = this.getPageCache().get(CHANGE_ACCOUNTBANK_CALLBACK_OLD);
                this.getModel().setValue("accountbank", pk);
                this.getPageCache().remove(CHANGE_ACCOUNTBANK_CALLBACK);
                this.getPageCache().remove(CHANGE_ACCOUNTBANK_CALLBACK_OLD);
            }

            if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)) {
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
                // Restores the previous currency from the _OLD key.
                String pk = this.getPageCache().get(CHANGE_CURRENCY_CALLBACK_OLD);
                this.getModel().setValue("currency", pk);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK_OLD);
            }

            if (callBackId.equals(CONFIRM_CLEAN_CALLBACK)) {
                Object value = this.getModel().getValue("managemode");
                // beginInit keeps the revert from firing propertyChanged, which would otherwise
                // ask the clean question again.
                this.getModel().beginInit();
                // The model holds the rejected mode, so the other of the two values is written
                // back. Example: a switch to income_twoline answered No sets portal_acct again and
                // shows advconap.
                if ("income_twoline".equals(value)) {
                    this.getModel().setValue("managemode", "portal_acct");
                    this.setAcctControlModel();
                    this.getView().setVisible(Boolean.valueOf(true), new String[]{"advconap"});
                    this.getView().setVisible(Boolean.valueOf(false), new String[]{"advconapinout"});
                } else {
                    this.getModel().setValue("managemode", "income_twoline");
                    this.setAcctControlModel();
                    this.getView().setVisible(Boolean.valueOf(false), new String[]{"advconap"});
                    this.getView().setVisible(Boolean.valueOf(true), new String[]{"advconapinout"});
                }
                this.getModel().endInit();
                // Only managemode is refreshed here; setAcctControlModel already refreshed
                // acctctlmode.
                this.getView().updateView("managemode");
            }
        }

    }
}
