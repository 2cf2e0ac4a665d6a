/*
 * Base transfer that turns one down-rule and a list of bills into match groups and supplies field
 * metadata for formula evaluation. getSelectPropMap walks the entity metadata once into a cached
 * map of field paths per entity. buildFilterProperties reuses that map to pair each path, stripped
 * of its entity prefix, with the bill type's property. The default buildMatchBean makes a single
 * group of all bills. getMatchingRule and getCommonRule let subclasses load enabled rules with
 * status C, either per company or with no org rows.
 */
package kd.tmc.fca.business.service.match.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fca.business.service.match.IMatchDataTransfer;
import kd.tmc.fca.business.service.match.bean.MatchBean;

/**
 * @desc: 数据转换,通用处理
 */
public abstract class AbstractMatchDataTransfer implements IMatchDataTransfer {

    private static final Log LOGGER = LogFactory.getLog(AbstractMatchDataTransfer.class);

    /**
     * Entity number of the bills, used for metadata lookups and queries.
     */
    protected String number;

    /**
     * Lazily built cache of field paths keyed by entity name.
     */
    private Map<String,List<String>> selectPropMap;

    /**
     * Rule applied to all bills by the default buildMatchBean; a null rule there means no groups.
     */
    protected DynamicObject rule;

    private List<DynamicObject> billList;

    /**
     * number must be set before getSelectPropMap is used, since that method resolves metadata from
     * it.
     */
    protected AbstractMatchDataTransfer(String number, DynamicObject rule, List<DynamicObject> billList) {
        this.number = number;
        this.rule = rule;
        this.billList = billList;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * Built once, then reused; synchronized so that bill slices run on other threads never see
     * the map before it is filled. Link entries are skipped, as are fields with a blank alias or a
     * name containing "_id". Entry fields get the entry name as a prefix. A basedata field is not
     * listed itself; its subfields are listed instead, expanded one level further when a subfield
     * is also basedata. Example: entry "e", basedata "b", basedata subfield "s", field "n" gives
     * "e.b.s.n".
     */
    @Override
    public synchronized Map<String, List<String>> getSelectPropMap() {
        LOGGER.info("getSelProps");
        if(selectPropMap != null){
            return selectPropMap;
        }
        // Capacity only; one list is added per non-link entity, header included.
        this.selectPropMap = new HashMap<>(3);
        // 主实体（含表头+单据体）取所有字段
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(number);
        Map<String, EntityType> map = mainEntityType.getAllEntities();
        for (Map.Entry<String,EntityType> entry : map.entrySet()) {
            List<String> selectPropList = new ArrayList<>(10);
            // 链接分录排除
            if(entry.getValue() instanceof LinkEntryType){
                continue;
            }
            EntityType entityType = entry.getValue();
            DataEntityPropertyCollection propertieList = entityType.getProperties();
            for (IDataEntityProperty property : propertieList) {
                String propName = property.getName();
                if (StringUtils.isBlank(property.getAlias()) || propName.contains("_id")) {
                    continue;
                }
                // Header fields stay bare, so a header key has no prefix on its own paths to strip
                // in buildFilterProperties.
                if(entry.getValue() instanceof EntryType){
                    propName = entry.getValue().getName() + "." + propName;
                }
                if (property instanceof BasedataProp) {
                    BasedataProp bdProp = (BasedataProp) property;
                    DataEntityPropertyCollection bdProperties = bdProp.getComplexType().getProperties();
                    for (IDataEntityProperty prop : bdProperties) {
                        if (StringUtils.isBlank(prop.getAlias()) || prop.getName().contains("_id")) {
                            continue;
                        }
                        String secPropName = propName + "." + prop.getName();
                        if ( prop instanceof BasedataProp ){
                            BasedataProp tProp = (BasedataProp) prop;
                            DataEntityPropertyCollection tProperties = tProp.getComplexType().getProperties();
                            for (IDataEntityProperty tp : tProperties) {
                                if (StringUtils.isBlank(tp.getAlias()) || tp.getName().contains("_id")) {
                                    continue;
                                }
                                selectPropList.add(secPropName + "." + tp.getName());
                            }
                        }else {
                            selectPropList.add(secPropName);
                        }
                    }
                } else {
                    selectPropList.add(propName);
                }
            }
            // Every non-link entity gets an entry, even when its list ends up empty.
            selectPropMap.put(entry.getValue().getName(),selectPropList);
        }
        return this.selectPropMap;
    }

    @Override
    public List<MatchBean> buildMatchBean() {
        LOGGER.info("buildMatchBean,rule:{}", rule);
        List<MatchBean> matchBeanList = new ArrayList<>(10);
        // A null rule yields no groups, so the bills go unmatched.
        if(rule == null){
            return matchBeanList;
        }
        // Goes through getBillList, so a subclass override supplies the bills.
        this.billList = getBillList();
        MatchBean matchBean = new MatchBean();
        matchBean.setBillList(this.billList);

        // A rule with no org rows counts as common; with any org row it is org-specific, and the
        // service tries it in the main-org branch.
        if (this.rule.getDynamicObjectCollection("org_entry").isEmpty()) {
            matchBean.setCommonRule(this.rule);
        } else {
            matchBean.setMainOrgRule(this.rule);
        }
        matchBeanList.add(matchBean);
        return matchBeanList;
    }

    @Override
    public Map<String, DynamicProperty> buildFilterProperties(DynamicObject bill) {
        // The cached map is reused; only the property lookups are done per bill.
        Map<String, List<String>> selPropMap = getSelectPropMap();
        Map<String, DynamicProperty> fldProperties = new HashMap<>(16);
        DynamicObjectType dType = bill.getDynamicObjectType();
        for (Map.Entry<String, List<String>> entry : selPropMap.entrySet()) {
            for (String prop : entry.getValue()) {
                // The key drops the entity-name prefix, and the value is looked up by the full
                // path on the bill's type. Example: entry "e" with path "e.b.s" gives key "b.s"
                // mapped to the property found for "e.b.s".
                fldProperties.put(prop.replace(entry.getKey() + ".", ""), dType.getProperty(prop));
            }
        }
        return fldProperties;
    }

    protected List<DynamicObject> getBillList() {
        return billList;
    }

    protected void setBillList(List<DynamicObject> billList) {
        this.billList = billList;
    }

    /**
     * First of the loaded common rules, or null when none exist; with several, which one comes
     * first follows the load result order.
     */
    protected DynamicObject getCommonRule() {
        DynamicObject[] commonRule = getMatchingRule(null, true);
        return commonRule.length > 0 ? commonRule[0] : null;
    }

    /**
     * Keeps enabled rules with status C. Org rules must have an org row in companyIds; common
     * rules must have no org row. Ids are queried first, and distinct keeps each rule once before
     * the full load.
     */
    protected DynamicObject[] getMatchingRule(Set<Object> companyIds, boolean commonRule) {
        QFilter ruleCommonFilter = new QFilter("enable", QCP.equals,"1").and(new QFilter("status",QCP.equals,"C"));
        if (! commonRule) {
            ruleCommonFilter.and(new QFilter("org_entry.u_org", QCP.in, companyIds));
        } else {
            ruleCommonFilter.and(QFilter.isNull("org_entry.u_org"));
        }
        DynamicObjectCollection matchRule = QueryServiceHelper.query("fca_downrule", "id", new QFilter[]{ruleCommonFilter});
        return BusinessDataServiceHelper.load(matchRule.stream().map(d -> d.getLong("id")).distinct().toArray(), EntityMetadataCache.getDataEntityType("fca_downrule"));
    }
}
