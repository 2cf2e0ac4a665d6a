// Stand-in for the host platform's AmountEdit: an amount field that may be required.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class AmountEdit extends Control {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
