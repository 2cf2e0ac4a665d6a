// The stand-in host's list view: an entity's list with its list plug-ins, data provider, selected rows and list operations.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

/**
 * The list of an entity (metadata/&lt;id&gt;.json): "listPlugins", "listFields" (column keys: header
 * fields, entry fields as entry.field (one row per entry row), or keys of no field for a plug-in to
 * bind) and "operations" as for the bill form: donothing ones reach the plug-ins with a Donothing
 * source; all run through the operation runner on the selected bills. The list control is "billlistap".
 */
public class ListView extends FormView {

    private final BillList billList = new BillList();
    private List<ListField> listFields = new ArrayList<>();

    private ListView(ListShowParameter parameter) {
        super(parameter, null);
        billList.bind("billlistap", this);
    }

    public static ListView open(String formId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId(formId);
        return new ListView(p);
    }

    @Override
    protected String pluginsKey() {
        return "listPlugins";
    }

    /** The list loads its rows: the list plug-ins may install a data provider, which gives every row. */
    public DynamicObjectCollection getRows() {
        List<DynamicObjectCollection> rows = new ArrayList<>();
        request(() -> {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(billList);
            plugins.stream().filter(pl -> pl instanceof AbstractListPlugin)
                    .forEach(pl -> ((AbstractListPlugin) pl).beforeCreateListDataProvider(args));
            ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
            listFields = newListFields();
            provider.setListSource(entityId, listFields);
            rows.add(provider.getData(0, Integer.MAX_VALUE));
        });
        return rows.get(0);
    }

    /** The columns of the rows last loaded, with the row property each shows. */
    public List<ListField> getListFields() {
        return listFields;
    }

    /** The user selects the rows of these bills. */
    public void select(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        billList.setSelectedRows(rows);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : super.getControl(key);
    }

    /** With no row selected the operation runs on no bill. */
    @Override
    protected OperationResult runBillOperation(String operateKey, OperateOption option) {
        Object[] pks = billList.getSelectedRows().getPrimaryKeyValues();
        return pks.length == 0 ? new OperationResult() : OperationRunner.execute(operateKey, entityId, pks, option);
    }

    /** Each column shows a row property named by its key, typed as the entity's field; keys of no field get none. */
    private List<ListField> newListFields() {
        List<ListField> fields = new ArrayList<>();
        JSONArray keys = Metadata.json(getFormShowParameter().getFormId()).getJSONArray("listFields");
        for (Object k : keys == null ? List.of() : keys) {
            String key = String.valueOf(k);
            DynamicProperty p = Metadata.type(entityId).getProperty(key);
            DynamicProperty rowProp = p == null || p instanceof EntryProp ? null
                    : p instanceof BasedataProp ? new BasedataProp(key, ((BasedataProp) p).getBaseEntityId()) : new DynamicProperty(key, p.getKind());
            fields.add(new ListField(key, rowProp));
        }
        return fields;
    }
}
