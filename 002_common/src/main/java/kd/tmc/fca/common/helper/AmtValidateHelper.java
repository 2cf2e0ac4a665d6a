package kd.tmc.fca.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 划拨金额校验
 */
public class AmtValidateHelper {

    /**
     * The transfer strategy (fca_transtrategy) of the group row holding the bank account, or null
     * when there is no group, no such row or no strategy on it.
     */
    public static DynamicObject getStrategy(DynamicObject acctGroup, DynamicObject bankAcct) {
        if (acctGroup == null || bankAcct == null) {
            return null;
        }
        for (DynamicObject row : acctGroup.getDynamicObjectCollection("entrys")) {
            DynamicObject acct = row.getDynamicObject("bankacct");
            if (acct != null && acct.getPkValue().equals(bankAcct.getPkValue())) {
                return row.getDynamicObject("transtrategy");
            }
        }
        return null;
    }
}
