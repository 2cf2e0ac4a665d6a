// Replacement for the base library's TmcOrgDataHelper: the fund orgs a user may work for.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The permission service is not rebuilt: every user may work for every fund org (bos_org flagged
 * fisbankroll), whatever the app, entity and permission item.
 */
public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entityName, String permItemId) {
        List<Long> ids = new ArrayList<>();
        getAuthorizedBankOrg(userId, appId, entityName, permItemId).forEach(o -> ids.add(o.getLong("id")));
        return ids;
    }

    public static DynamicObjectCollection getAuthorizedBankOrg(long userId, String appId, String entityName, String permItemId) {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[] {new QFilter("fisbankroll", "=", "1")}, "id");
    }

    /** The request's org when it is a fund org, else the first fund org, else null. */
    public static DynamicObject getCurrentPermOrg(String appId, String entityName, String permItemId) {
        List<Long> ids = getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, entityName, permItemId);
        long current = RequestContext.get().getOrgId();
        Object pk = ids.contains(current) ? current : ids.isEmpty() ? null : ids.get(0);
        return pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, "bos_org");
    }
}
