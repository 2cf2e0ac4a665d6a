// Stand-in for the host platform's ImportDataEventArgs: data was imported into the model.
package kd.bos.entity.datamodel.events;

public class ImportDataEventArgs {

    private final Object source;

    public ImportDataEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
