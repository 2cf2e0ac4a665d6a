// Replacement for the base library's SingleTaskContext: holds the source entity of a formula.
package kd.tmc.fbp.common.builder;

import kd.bos.entity.MainEntityType;

public class SingleTaskContext implements ISingleTaskContext {

    private MainEntityType srcEntityType;

    @Override
    public void setSrcEntityType(MainEntityType srcEntityType) {
        this.srcEntityType = srcEntityType;
    }

    @Override
    public MainEntityType getSrcEntityType() {
        return srcEntityType;
    }
}
