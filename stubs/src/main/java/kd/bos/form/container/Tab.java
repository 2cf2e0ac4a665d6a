// Stand-in for the host platform's Tab: a container of tab pages, one of them current.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {

    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners("tabSelect").add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Set by the stand-in view when the user selects a tab page. */
    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }
}
