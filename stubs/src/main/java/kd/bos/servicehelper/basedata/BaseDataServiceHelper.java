// Stand-in for the host platform's BaseDataServiceHelper: which basedata records an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import standin.Metadata;

public class BaseDataServiceHelper {

    /** Records of the org (by their company or org field); entities without one are shared by all orgs. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        MainEntityType type = Metadata.type(entityName);
        String orgField = type.hasProperty("company") ? "company" : type.hasProperty("org") ? "org" : null;
        return orgField == null ? new QFilter("id", "is not null", null) : new QFilter(orgField, "=", orgId);
    }
}
