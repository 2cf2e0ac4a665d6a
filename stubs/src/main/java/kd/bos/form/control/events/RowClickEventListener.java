// Stand-in for the host platform's RowClickEventListener: hears clicks on entry rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
