// Stand-in for the host platform's SplitContainer: a container whose panels can be hidden.
package kd.bos.form.control;

import java.util.HashSet;
import java.util.Set;

public class SplitContainer extends Control {

    private final Set<SplitDirection> hidden = new HashSet<>();

    public void hidePanel(SplitDirection direction, boolean hide) {
        if (hide) {
            hidden.add(direction);
        } else {
            hidden.remove(direction);
        }
    }

    public Set<SplitDirection> getHiddenPanels() {
        return hidden;
    }
}
