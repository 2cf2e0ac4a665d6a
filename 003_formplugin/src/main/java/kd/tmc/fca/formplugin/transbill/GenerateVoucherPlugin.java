/*
 * Lets extension plugins adjust the rows of a list. The plugin swaps in its own data provider,
 * which fetches each page as usual. When the page has rows, the provider hands them to the plugins
 * found for ITranSupBillVoucher under the tmc.fca.modify.transupbill.transupbillvoucher key.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.sdk.tmc.fca.extpoint.ITranSupBillVoucher;

public class GenerateVoucherPlugin extends AbstractListPlugin {

    private static final String VOUCHERNUM = "vouchernum";
    private static final String ISVOUCHER = "isvoucher";
    private static final Log LOGGER = LogFactory.getLog(GenerateVoucherPlugin.class);


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replacing the provider here routes every page the list loads through
        // GetListDataProvider.getData.
        super.beforeCreateListDataProvider(args);

        // 销毁原来的ListDataProvider，重新设置自定义ListDataProvider。
        args.setListDataProvider(new GetListDataProvider());

    }

    /**
     * The class is inner rather than static so that getData can call the enclosing plugin's
     * setIVoucher.
     */
    class GetListDataProvider extends ListDataProvider {

        @Override
        public DynamicObjectCollection getData(int startRow, int pageSize) {

            DynamicObjectCollection rows = super.getData(startRow, pageSize);
            // Empty pages return at once, so no extension plugin is called for them.
            if (rows.isEmpty()) {
                return rows;
            }
            setIVoucher(rows);
            return rows;
        }
    }

    private void setIVoucher(DynamicObjectCollection rows) {
        LOGGER.info("开始进行二开扩展对外服务业务埋点 - kd.sdk.fi.fca.extpoint.ITranSupBillVoucher");
        // The callback passes the same row collection that getData returns and itself returns
        // null, so a plugin's changes reach the list only through edits made to rows.
        PluginProxy<ITranSupBillVoucher> pluginProxy = PluginProxy.create(ITranSupBillVoucher.class, "tmc.fca.modify.transupbill.transupbillvoucher");
        pluginProxy.callReplace(plugin -> {
            plugin.setIVoucher(rows);
            return null;
        });
    }


}
