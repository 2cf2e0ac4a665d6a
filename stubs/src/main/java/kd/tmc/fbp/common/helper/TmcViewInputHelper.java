// Replacement for the base library's TmcViewInputHelper (the model member 002_common calls).
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;

public class TmcViewInputHelper {

    /**
     * Sets an entry-row value without raising property-changed events.
     */
    public static void setValWithoutDataChanged(IDataModel model, String field, Object value, int row) {
        model.beginInit();
        model.setValue(field, value, row);
        model.endInit();
    }
}
