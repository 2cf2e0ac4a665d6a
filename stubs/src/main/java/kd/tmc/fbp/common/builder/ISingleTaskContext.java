// Replacement for the base library's ISingleTaskContext: what a formula is evaluated against.
package kd.tmc.fbp.common.builder;

import kd.bos.entity.MainEntityType;

public interface ISingleTaskContext {

    void setSrcEntityType(MainEntityType srcEntityType);

    MainEntityType getSrcEntityType();
}
