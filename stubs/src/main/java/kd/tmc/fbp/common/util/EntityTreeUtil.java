// Replacement for the base library's EntityTreeUtil: the field tree of an entity for the condition editor.
package kd.tmc.fbp.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

public class EntityTreeUtil {

    /**
     * Nodes, each after its parent: the entity, its header fields (and, when read, each entry with its
     * fields as entry.field), and under a basedata field its own plain fields (company.number). The
     * entity, entries and basedata fields are the non-fields: a condition compares plain values, as the
     * match service offers a basedata only by its fields (AbstractMatchDataTransfer.getSelectPropMap).
     */
    public static EntityFieldTreeResult getEntityFieldNodes(EntityFieldTreeOption option) {
        MainEntityType type = option.getEntityType();
        List<TreeNode> nodes = new ArrayList<>();
        Set<String> nonFields = new LinkedHashSet<>();
        nodes.add(new TreeNode("", type.getName(), type.getName()));
        nonFields.add(type.getName());
        for (EntityType entity : type.getAllEntities().values()) {
            String parent = entity == type ? type.getName() : entity.getName();
            String prefix = entity == type ? "" : entity.getName() + ".";
            if (entity != type) {
                if (!option.isReadEntryEntity()) {
                    continue;
                }
                nodes.add(new TreeNode(type.getName(), parent, parent));
                nonFields.add(parent);
            }
            for (IDataEntityProperty p : entity.getProperties()) {
                String kind = ((DynamicProperty) p).getKind();
                if (p instanceof EntryProp || option.getFieldType() != null && !option.getFieldType().equals(kind)) {
                    continue;
                }
                String id = prefix + p.getName();
                nodes.add(new TreeNode(parent, id, id));
                if (p instanceof BasedataProp) {
                    nonFields.add(id);
                    for (IDataEntityProperty sub : ((BasedataProp) p).getComplexType().getProperties()) {
                        if (!(sub instanceof BasedataProp || sub instanceof EntryProp)) {
                            nodes.add(new TreeNode(id, id + "." + sub.getName(), id + "." + sub.getName()));
                        }
                    }
                }
            }
        }
        return new EntityFieldTreeResult(nodes, nonFields);
    }

    /** Links the nodes to their parents and returns the one without a parent among them. */
    public static TreeNode buildBillTree(List<TreeNode> nodes) {
        Map<String, TreeNode> byId = new HashMap<>();
        nodes.forEach(n -> byId.put(n.getId(), n));
        TreeNode root = null;
        for (TreeNode node : nodes) {
            TreeNode parent = byId.get(node.getParentid());
            if (parent == null) {
                root = node;
            } else {
                parent.addChild(node);
            }
        }
        return root;
    }
}
