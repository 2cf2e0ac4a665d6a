/*
 * Makes the account group list load its rows through GetListDataProvider, installed when the list
 * asks for a data provider.
 */
package kd.tmc.fca.formplugin.acctgroup;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tmc.fca.formplugin.provider.GetListDataProvider;

/**
 * 母子账户组列表：如 GenerateVoucherPlugin 安装其数据提供者一样，换用 GetListDataProvider 填充内部账户列
 */
public class AcctGroupListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Set after the base handler runs, so this provider is the one left on the args.
        args.setListDataProvider(new GetListDataProvider());
    }
}
