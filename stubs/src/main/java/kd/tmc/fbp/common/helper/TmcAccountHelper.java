// Replacement for the base library's TmcAccountHelper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcAccountHelper {

    /**
     * The bank account (bd_accountbanks) whose inneracct is the given inner account, or null.
     */
    public static DynamicObject getBankAcctByInnerAcct(DynamicObject innerAcct) {
        if (innerAcct == null) {
            return null;
        }
        DynamicObject[] accts = BusinessDataServiceHelper.load("bd_accountbanks", "id",
                new QFilter("inneracct", "=", innerAcct.getPkValue()).toArray());
        return accts.length == 0 ? null : accts[0];
    }
}
