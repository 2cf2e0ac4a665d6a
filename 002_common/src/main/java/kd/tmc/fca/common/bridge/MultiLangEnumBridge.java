package kd.tmc.fca.common.bridge;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds an enum label with its resource key; the label is loaded on each call, so it follows the
 * current language.
 */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
