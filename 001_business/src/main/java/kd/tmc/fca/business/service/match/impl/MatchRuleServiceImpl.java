/*
 * Matches each bill against a down-rule's entries and resolves an account group for it. match asks
 * the transfer for groups of rules and bills, then hands each group's bills to the split executor.
 * Each bill is tested against the group's org-specific rule, or against its common rule when no
 * org rule is set. Entries are tried in order, and the first whose filter formula holds wins. A
 * matched entry's account group is written back; when none results, the group is looked up by the
 * bill's currency and sub-account. Every bill yields one result, so unmatched bills still appear
 * with only their id.
 */
package kd.tmc.fca.business.service.match.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.builder.FormulaGetHandle;
import kd.tmc.fbp.common.builder.ISingleTaskContext;
import kd.tmc.fbp.common.builder.SingleTaskContext;
import kd.tmc.fca.business.service.match.IMatchDataTransfer;
import kd.tmc.fca.business.service.match.IMatchRuleService;
import kd.tmc.fca.business.service.match.bean.MatchBean;
import kd.tmc.fca.business.service.match.bean.MatchResultBean;
import kd.tmc.fca.common.concurrent.SplitThreadOperationExecutor;

public class MatchRuleServiceImpl implements IMatchRuleService {

    private static final Log LOGGER = LogFactory.getLog(MatchRuleServiceImpl.class);

    /**
     * Supplies the rule groups, the per-bill field properties and the entity number whose metadata
     * the filter formulas are built against.
     */
    private final IMatchDataTransfer transfer;

    public MatchRuleServiceImpl(IMatchDataTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public List<MatchResultBean> match() {
        LOGGER.info("match begin");
        return matchProcess(transfer.buildMatchBean());
    }

    /**
     * A null list gives an empty result. Results are appended group by group, so a bill placed in
     * two groups appears twice.
     */
    private List<MatchResultBean> matchProcess(List<MatchBean> matchBeanList) {
        LOGGER.info("matchProcess begin matchBeanList:{}", matchBeanList);
        List<MatchResultBean> matchResultList = new ArrayList<>();
        if (matchBeanList == null ){
            return matchResultList;
        }
        SplitThreadOperationExecutor<DynamicObject, MatchResultBean> splitThreadOperationExecutor = new SplitThreadOperationExecutor<>();
        for (MatchBean bean : matchBeanList) {
            // The executor receives the group's bills, the value 100, and a function that turns a
            // slice of bills into results; the list it returns is added whole to the total.
            List<MatchResultBean> list = splitThreadOperationExecutor.doBatchOperation(bean.getBillList(), 100, billList -> {
                LOGGER.info("splitThreadOperationExecutor doBatchOperation begin");
                List<MatchResultBean> resultList = new ArrayList<>();
                billList.forEach(bill -> {
                    MatchResultBean matchResultBean = new MatchResultBean(bill.getLong("id"));
                    // The org-specific rule takes precedence. The common rule is tried only when
                    // the group has no org rule, not when the org rule fails to match.
                    if (bean.getMainOrgRule() != null) {
                        // Field properties are rebuilt for each bill from that bill's own type.
                        DynamicObject matchRule = getMatchRule(bill, bean.getMainOrgRule(),transfer.buildFilterProperties(bill));
                        if (matchRule != null) {
                            matchResultBean.setRuleId(bean.getMainOrgRule().getPkValue());
                            matchResultBean.setEntryRuleId(matchRule.getPkValue());
                            // Rule and entry ids are kept even when the entry has no account
                            // group; in that case the fallback below may still supply one.
                            if (matchRule.getDynamicObject("e_acctgroup") != null) {
                                matchResultBean.getData().put("e_acctgroup", matchRule.getDynamicObject("e_acctgroup"));
                            }
                        }
                    }else if(bean.getCommonRule() != null){
                        DynamicObject matchRule = getMatchRule(bill, bean.getCommonRule(),transfer.
                            buildFilterProperties(bill));
                        if (matchRule != null) {
                            matchResultBean.setRuleId(bean.getCommonRule().getPkValue());
                            matchResultBean.setEntryRuleId(matchRule.getPkValue());
                            if (matchRule.getDynamicObject("e_acctgroup") != null) {
                                matchResultBean.getData().put("e_acctgroup", matchRule.getDynamicObject("e_acctgroup"));
                            }
                        }
                    }

                    // Data is empty when no rule matched or the matched entry gave no account
                    // group. The account-group lookup then decides, and if it finds none the
                    // result keeps only ids.
                    if (matchResultBean.getData().isEmpty()) {
                        DynamicObject accountGroup = findAccountGroup(bill);
                        if (accountGroup != null) {
                            matchResultBean.getData().put("e_acctgroup", accountGroup);
                        }
                    }
                    resultList.add(matchResultBean);
                });
                return resultList;
            });
            matchResultList.addAll(list);
        }
        LOGGER.info("matchProcess end result:{}", matchResultList);
        return matchResultList;
    }

    /**
     * Returns null for a null or disabled rule. Otherwise it returns the first entry, in
     * collection order, whose filter holds, or null if none does.
     */
    private DynamicObject getMatchRule(DynamicObject bill, DynamicObject rule,
        Map<String, DynamicProperty> fldProperties) {
        if (rule == null || ! rule.getBoolean("enable")) {
            return null;
        }
        DynamicObjectCollection entryEntity = rule.getDynamicObjectCollection("entryentity");
        if (! entryEntity.isEmpty()) {
            for (DynamicObject entry : entryEntity) {
                if (isMatchRule(entry,bill,fldProperties)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * A tag filter, when present and not blank, replaces the plain one. A blank filter, or one
     * whose formula builds to an empty string, matches every bill. Any exception while evaluating
     * is logged and counts as no match.
     */
    private boolean isMatchRule(DynamicObject entryrule,
        DynamicObject bill, Map<String, DynamicProperty> fldProperties) {
        boolean isMatchRule = false;
        String filterStr;
        if (entryrule.containsProperty("e_datafilter_TAG") && StringUtils.isNotBlank(entryrule.getString
            ("e_datafilter_TAG"))) {
            // 优先取标签字段
            filterStr = entryrule.getString("e_datafilter_TAG");

        }else {
            filterStr = entryrule.getString("e_datafilter");
        }
        if(StringUtils.isNotBlank(filterStr)) {
            CRCondition filterObj = SerializationUtils.fromJsonString(filterStr, CRCondition.class);
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(transfer.getNumber());
            String baseFilterStr = filterObj.buildFullFormula(mainEntityType);
            ISingleTaskContext taskContext = new SingleTaskContext();
            taskContext.setSrcEntityType(mainEntityType);
            if (!"".equals(baseFilterStr)) {
                try {
                    FormulaGetHandle<Boolean> basebillFilterHandle = new FormulaGetHandle<>(taskContext, baseFilterStr, Boolean.FALSE);
                    // The formula resolves field paths through fldProperties against the bill; a
                    // false result leaves isMatchRule false.
                    boolean baseBoolean = (Boolean) basebillFilterHandle.GetVchFldValue(fldProperties, bill, null);
                    if (baseBoolean) {
                        isMatchRule = true;
                    }
                } catch (Exception e) {
                    LOGGER.error("match error:", e);
                }
            } else {
                // 为空则对单据主表、分录无条件限制
                isMatchRule = true;
            }
        }else{
            isMatchRule = true;
        }
        return isMatchRule;
    }

    /**
     * Looks for an enabled account group whose entry bank account equals the bill's sub-account
     * and whose currency equals the bill's. A zero currency id or sub-account id skips the query
     * and returns null.
     */
    private DynamicObject findAccountGroup(DynamicObject bill) {
        LOGGER.info("findAccountGroup begin bill:{}", bill.getLong("id"));
        long currency = bill.getLong("currency.id");
        long sonAcct = bill.getLong("entrys.subacct.id");
        if (currency != 0L && sonAcct != 0L) {
            QFilter accountFilter = new QFilter("entrys.bankacct", QCP.equals,sonAcct);
            QFilter currFilter = new QFilter("currency", QCP.equals, currency);
            QFilter enableFilter = new QFilter("enable", QCP.equals, "1");

            // Results are sorted with default groups first. A single hit is returned whether it is
            // default or not. With several hits, the first default one is taken, and with none
            // flagged default the result is null. Example: two enabled groups, neither default,
            // give null.
            DynamicObject[] acctGroups = BusinessDataServiceHelper.load("fca_acctgroup",
                    "id, company, accountbank, isdefault", new QFilter[]{accountFilter, currFilter, enableFilter},
                    "isdefault desc");
            if (acctGroups.length == 1) {
                return acctGroups[0];
            } else if (acctGroups.length > 1) {
                Optional<DynamicObject> optional = Arrays.stream(acctGroups).filter(a -> a.getBoolean("isdefault")).findFirst();
                if (optional.isPresent()) {
                    return optional.get();
                }
            }
        }
        LOGGER.info("findAccountGroup end bill:{}", bill.getLong("id"));
        return null;
    }
}
