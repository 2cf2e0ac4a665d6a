// Stand-in for the host platform's TreeNodeClickListener: hears clicks on the nodes of a tree view.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent e);
}
