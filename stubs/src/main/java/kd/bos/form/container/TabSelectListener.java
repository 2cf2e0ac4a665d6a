// Stand-in for the host platform's TabSelectListener.
package kd.bos.form.container;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
