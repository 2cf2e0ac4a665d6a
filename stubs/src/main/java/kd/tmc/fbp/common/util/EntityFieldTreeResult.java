// Replacement for the base library's EntityFieldTreeResult: the nodes of a field tree and the nodes that are no comparable field.
package kd.tmc.fbp.common.util;

import java.util.Collection;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class EntityFieldTreeResult {

    private final List<TreeNode> nodes;
    private final Collection<String> nonFields;

    public EntityFieldTreeResult(List<TreeNode> nodes, Collection<String> nonFields) {
        this.nodes = nodes;
        this.nonFields = nonFields;
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public Collection<String> getNonFields() {
        return nonFields;
    }
}
