// The stand-in host's channel from a form's model to the plug-ins of its view.
package standin;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface FormEvents {

    void propertyChanged(PropertyChangedArgs e);

    void afterAddRow(AfterAddRowEventArgs e);

    void afterDeleteRow(AfterDeleteRowEventArgs e);
}
