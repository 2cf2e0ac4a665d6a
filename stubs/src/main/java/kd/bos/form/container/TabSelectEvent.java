// Stand-in for the host platform's TabSelectEvent: a tab page was selected.
package kd.bos.form.container;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {

    private final String tabKey;

    public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
