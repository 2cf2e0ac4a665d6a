// Replacement for the SDK extension point ITranSupBillVoucher ("tmc.fca.modify.transupbill.transupbillvoucher").
package kd.sdk.tmc.fca.extpoint;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface ITranSupBillVoucher {

    /** Gets a loaded page of the transfer bill list; the extension changes the rows in place. */
    void setIVoucher(DynamicObjectCollection rows);
}
