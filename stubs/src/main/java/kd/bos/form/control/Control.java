// Stand-in for the host platform's Control: a control of a form, holding the listeners plug-ins add to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class Control {

    private String key;
    private IFormView view;
    private final Map<String, List<Object>> listeners = new HashMap<>();

    /** Called by the stand-in view when it creates the control. */
    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    /** The listeners of one kind; the stand-in view clears them before each request. */
    @SuppressWarnings("unchecked")
    public <T> List<T> listeners(String kind) {
        return (List<T>) listeners.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public void clearListeners() {
        listeners.clear();
    }
}
