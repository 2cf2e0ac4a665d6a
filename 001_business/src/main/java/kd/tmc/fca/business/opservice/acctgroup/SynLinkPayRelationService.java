/*
 * Runs as an operation service on account groups: the framework loads the fields getSelector
 * names, then process rebuilds the relations one group at a time. Existing relations are found by
 * acctgroup and deleted before the enable check, so disabling a group or clearing its parent
 * account removes them. Each group's new relations are saved in one call, separate from the other
 * groups.
 */
package kd.tmc.fca.business.opservice.acctgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 同步联动支付关系: the bank link's linked-payment relations of the group (bei_linkpayrelation) are
 * replaced by one per sub-account, each paid from the parent account; a disabled group keeps none.
 */
public class SynLinkPayRelationService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("enable", "accountbank", "currency", "entrys.bankacct"));
    }

    @Override
    public void process(DynamicObject[] groups) {
        for (DynamicObject group : groups) {
            // Only ids are queried; they feed the delete below.
            Object[] old = QueryServiceHelper.query("bei_linkpayrelation", "id",
                    new QFilter("acctgroup", "=", group.getPkValue()).toArray()).stream().map(d -> d.get("id")).toArray();
            DeleteServiceHelper.delete("bei_linkpayrelation", old);
            if (!group.getBoolean("enable") || group.getDynamicObject("accountbank") == null) {
                continue;
            }
            List<DynamicObject> relations = new ArrayList<>();
            for (DynamicObject entry : group.getDynamicObjectCollection("entrys")) {
                // Entries without a bank account produce no relation, so a group with three
                // entries, one of them without an account, yields two relations.
                if (entry.getDynamicObject("bankacct") != null) {
                    DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("bei_linkpayrelation");
                    relation.set("acctgroup", group.getPkValue());
                    relation.set("parentacct", group.getDynamicObject("accountbank"));
                    relation.set("subacct", entry.getDynamicObject("bankacct"));
                    relation.set("currency", group.getDynamicObject("currency"));
                    relations.add(relation);
                }
            }
            SaveServiceHelper.save(relations.toArray(new DynamicObject[0]));
        }
    }
}
