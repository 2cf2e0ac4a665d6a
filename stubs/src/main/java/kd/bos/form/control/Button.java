// Stand-in for the host platform's Button.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    public void addClickListener(ClickListener listener) {
        listeners("click").add(listener);
    }
}
