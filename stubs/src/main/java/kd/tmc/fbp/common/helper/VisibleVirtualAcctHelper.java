// Replacement for the base library's VisibleVirtualAcctHelper: leaves virtual bank accounts out of account lists.
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {

    public static QFilter notVirtualAcctQf() {
        return new QFilter("isvirtual", "=", "0");
    }
}
