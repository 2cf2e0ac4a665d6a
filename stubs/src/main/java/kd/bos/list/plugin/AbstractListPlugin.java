// Stand-in for the host platform's AbstractListPlugin: a plug-in of a list form.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    /** The list is about to load its rows: the plug-in may set another data provider. */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }
}
