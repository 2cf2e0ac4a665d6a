/*
 * Extends the standard list data load by filling a computed "entrys.inneracct" column on each
 * page. When rows carry "entrys.bankacct", it adds an ifm_inneracct basedata property and its id
 * property to the row type, and binds unbound inneracct list fields to it. It then reads each
 * row's company and currency from fca_acctgroup, matching row pk to group id. TransBillHelper
 * supplies inner accounts keyed by company, then by bank account pk. A row gets the matching inner
 * account only if that account's currency set holds the group's currency; otherwise it gets null.
 */
package kd.tmc.fca.formplugin.provider;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

/**
 * 提供自定义 数据包
 */
public class GetListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int startRowIndex, int pageSize) {
        DynamicObjectCollection rows = super.getData(startRowIndex, pageSize);
        // Only the first row is tested because all rows share one type; empty pages and lists
        // without the bank account column are returned unchanged.
        if (rows.isEmpty() || !rows.get(0).containsProperty("entrys.bankacct")) {
            return rows;
        }

        List<ListField> fields = this.getListFields();
        // This id property is the basedata property's reference id; its name "inneracct_id" is
        // what the row stores the selected id under.
        LongProp idProp = new LongProp();
        idProp.setAlias("finneracctid");
        idProp.setName("inneracct_id");

        BasedataProp basedataProp = createBaseDataProp(idProp);

        // Adding both properties to the shared collection type makes "entrys.inneracct" settable
        // on every row of this page.
        rows.getDynamicObjectType().addProperty(basedataProp);
        rows.getDynamicObjectType().addProperty(idProp);

        // 处理列表字段
        for (ListField f : fields) {
            String key = f.getKey();
            // Only fields still without a property are bound, so any key beginning "inneracct"
            // that already has one keeps it.
            if (key.startsWith("inneracct") && f.getFieldProp() == null) {
                f.setFieldProp(basedataProp);
            }
        }
        // 查询账户组的组织与币种
        Set<Object> rowIds = rows.stream().filter(d -> d.get("entrys.bankacct") != null).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        if (rowIds.isEmpty()) {
            return rows;
        }

        DynamicObjectCollection accountGroup = QueryServiceHelper.query("fca_acctgroup",
                "company, currency, id",
                new QFilter[]{new QFilter("id", "in", rowIds)});

        // 查询关联内部账户
        Set<Object> bankAccountIds = rows.stream()
                .filter(d -> d.getDynamicObject("entrys.bankacct") != null)
                .map(d -> d.getDynamicObject("entrys.bankacct").getPkValue())
                .collect(Collectors.toSet());
        if (bankAccountIds.isEmpty()) {
            return rows;
        }
        // On a duplicate group id the merge keeps the first value seen.
        Map<Object, Object> groupCompany = accountGroup.stream().collect(Collectors.toMap(k -> k.get("id"), v -> v.get("company"), (e1, e2) -> e1));
        Map<Object, Object> groupCurrency = accountGroup.stream().collect(Collectors.toMap(k -> k.get("id"), v -> v.get("currency"), (e1, e2) -> e1));
        Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
        for (DynamicObject detail : rows) {
            Object companyPkId = groupCompany.get(detail.getPkValue());
            Object currencyPkId = groupCurrency.get(detail.getPkValue());
            // Rows whose group company has no entry in the map are skipped and keep whatever value
            // they had.
            if (detail.get("entrys.bankacct") != null && orgInnerAccountMap.containsKey(companyPkId)) {
                DynamicObject innerAccount = orgInnerAccountMap.get(companyPkId).get(detail.getDynamicObject("entrys.bankacct").getPkValue());
                // 查看币种是否相符
                if (innerAccount != null) {
                    DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                    // For example, a group currency of 1 against inner account currencies [1, 2]
                    // keeps the account; against [2] it becomes null.
                    List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                    if (!currencyIdList.contains(currencyPkId)) {
                        innerAccount = null;
                    }
                }
                detail.set("entrys.inneracct", innerAccount);
            }
        }
        return rows;
    }

    private BasedataProp createBaseDataProp(LongProp idProp){
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType("ifm_inneracct"));
        basedataProp.setName("entrys.inneracct");// 关键：必须与rows中操作的路径一致
        basedataProp.setDisplayProp("name");
        basedataProp.setNumberProp("number");
        basedataProp.setRefIdProp(idProp);
        basedataProp.setRefIdPropName(idProp.getName());
        return basedataProp;
    }
}
