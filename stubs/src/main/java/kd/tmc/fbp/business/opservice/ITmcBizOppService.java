// Replacement for the base library's ITmcBizOppService: the work an operation does on its bills.
package kd.tmc.fbp.business.opservice;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public interface ITmcBizOppService {

    /** The fields the service reads and writes. */
    List<String> getSelector();

    /** Runs inside the operation's transaction on the bills that passed validation. */
    void process(DynamicObject[] dataEntities);

    /** The operation's options, handed over before process. */
    default void setOperateOption(OperateOption option) {
    }
}
