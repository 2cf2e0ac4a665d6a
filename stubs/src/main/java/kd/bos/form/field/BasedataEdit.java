// Stand-in for the host platform's BasedataEdit: a basedata field with its F7 picker.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners("beforeF7").add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        listeners("afterF7").add(listener);
    }
}
