// The stand-in host's form view: opens a form with its plug-ins, performs user actions and records what a person would see.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormPlugin;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabSelectEvent;
import kd.bos.form.container.TabSelectListener;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Metadata of a form (metadata/&lt;formId&gt;.json): "entity" (the model's entity, default the form id),
 * "plugins", "controls" ({key: Button|Tab|EntryGrid|SplitContainer|FilterGrid|...}), "items" ({toolbar
 * item: operation it runs}) and "operations" (form-only types newentry, deleteentry, refresh, close; any
 * other key runs through the operation runner on the model's bill).
 */
public class FormView implements IFormView, FormEvents {

    private static final List<String> FORM_OPERATIONS = List.of("newentry", "deleteentry", "refresh", "close");

    private final FormShowParameter parameter;
    private final FormView parent;
    private final JSONObject meta;
    protected final String entityId;
    private final AbstractFormDataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    protected List<AbstractFormPlugin> plugins = new ArrayList<>();
    private int depth;

    private final List<String> messages = new ArrayList<>();
    private String[] confirm;
    private ConfirmCallBackListener confirmListener;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private FormView child;
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private Object returnedData;
    private boolean closed;
    private OperationResult lastResult;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.meta = Metadata.json(parameter.getFormId());
        this.entityId = meta.getString("entity") != null ? meta.getString("entity") : parameter.getFormId();
        MainEntityType type = Metadata.type(entityId);
        this.model = new AbstractFormDataModel(type, newData(type, meta), this) {
        };
    }

    /** Opens a new record of a bill or base form. */
    public static FormView openNew(String formId) {
        return open(formId, null, Map.of());
    }

    /** Opens a stored bill for editing. */
    public static FormView openBill(String formId, Object pk) {
        return open(formId, pk, Map.of());
    }

    /** Opens a form, new (pk null) or a stored bill for editing, with custom parameters in its show parameter. */
    public static FormView open(String formId, Object pk, Map<String, ?> customParams) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        if (pk != null) {
            p.setPkId(pk);
            p.setStatus(OperationStatus.EDIT);
        }
        customParams.forEach(p::setCustomParam);
        return show(p, null);
    }

    /** Opens a new bill filled from a stored one, as the host's copy does. */
    public static FormView copyBill(String formId, Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        FormView view = new FormView(p, null);
        DynamicObject copy = Store.get(view.entityId, pk);
        clearIds(copy);
        view.model.setDataEntity(copy);
        view.request(() -> {
            view.plugins.forEach(pl -> pl.afterCopyData(new EventObject(view)));
            view.bind();
        });
        view.model.setDataChanged(false);
        return view;
    }

    public static FormView show(FormShowParameter p, FormView parent) {
        FormView view = new FormView(p, parent);
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (pk != null) {
            DynamicObject stored = Store.get(view.entityId, pk);
            if (stored == null) {
                throw new IllegalArgumentException(view.entityId + " " + pk + " is not stored");
            }
            view.model.setDataEntity(stored);
        }
        view.request(() -> {
            if (pk == null) {
                view.plugins.forEach(pl -> pl.afterCreateNewData(new EventObject(view)));
            }
            view.bind();
        });
        view.model.setDataChanged(false);
        return view;
    }

    private static DynamicObject newData(MainEntityType type, JSONObject meta) {
        DynamicObject data = new DynamicObject(type);
        if (type.hasProperty("billstatus")) {
            // The host's new bills start saved-but-unsubmitted ("A").
            data.set("billstatus", "A");
        }
        // The form's default values ("defaults": {field: value}): "$org" the request's org, "$user" its user, "$now" the time.
        JSONObject defaults = meta.getJSONObject("defaults");
        if (defaults != null) {
            RequestContext rc = RequestContext.get();
            defaults.forEach((k, v) -> data.set(k, "$org".equals(v) ? rc.getOrgId() : "$user".equals(v) ? rc.getCurrUserId() : "$now".equals(v) ? new Date() : v));
        }
        return data;
    }

    private static void clearIds(DynamicObject obj) {
        obj.set("id", 0L);
        if (obj.containsProperty("billstatus")) {
            obj.set("billstatus", "A");
        }
        for (Object p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() instanceof EntryType) {
                obj.getDynamicObjectCollection(((EntryProp) p).getName()).forEach(r -> r.set("id", 0L));
            }
        }
    }

    private void bind() {
        plugins.forEach(pl -> pl.beforeBindData(new EventObject(this)));
        plugins.forEach(pl -> pl.afterBindData(new EventObject(this)));
    }

    /**
     * Runs one user action as the host serves a request: the plug-ins are created anew, given the view,
     * initialized and asked to register their listeners before the action is dispatched.
     */
    public void request(Runnable action) {
        if (depth == 0) {
            controls.values().forEach(Control::clearListeners);
            List<AbstractFormPlugin> created = new ArrayList<>();
            for (Object name : meta.getJSONArray(pluginsKey()) == null ? List.of() : meta.getJSONArray(pluginsKey())) {
                AbstractFormPlugin plugin = Plugins.create(String.valueOf(name));
                plugin.setView(this);
                created.add(plugin);
            }
            plugins = created;
            plugins.forEach(AbstractFormPlugin::initialize);
            plugins.forEach(pl -> pl.registerListener(new EventObject(this)));
        }
        depth++;
        try {
            action.run();
        } finally {
            depth--;
        }
    }

    /** The metadata key that names the plug-ins (a list names its list plug-ins). */
    protected String pluginsKey() {
        return "plugins";
    }

    // ---- user actions -------------------------------------------------------------------------

    /** The user enters a value in a header field (row -1) or in a cell of an entry row. */
    public void setValue(String field, Object value, int row) {
        request(() -> {
            focusRow(field, row);
            model.setValue(field, value, Math.max(row, 0));
        });
    }

    /** The user opens the F7 of a basedata field: the pks it lists, or null when a listener cancelled it. */
    public List<Object> listF7(String field, int row) {
        List<List<Object>> result = new ArrayList<>();
        request(() -> result.add(f7(field, row, null)));
        return result.get(0);
    }

    /** The user picks a record in the F7 of a basedata field. */
    public void pickF7(String field, int row, Object pk) {
        request(() -> f7(field, row, Values.pk(pk)));
    }

    /** The picker of a row's field makes that row current first, as the host does when the user enters the cell. */
    private List<Object> f7(String field, int row, Object picked) {
        focusRow(field, row);
        BasedataEdit edit = getControl(field);
        ListShowParameter p = new ListShowParameter();
        String baseEntity = ((BasedataProp) model.getDataEntityType().getAllFields().get(field)).getBaseEntityId();
        p.setFormId("bos_listf7");
        p.setBillFormId(baseEntity);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, p, row);
        for (BeforeF7SelectListener l : new ArrayList<BeforeF7SelectListener>(edit.listeners("beforeF7"))) {
            l.beforeF7Select(before);
        }
        if (before.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(p.getListFilterParameter().getQFilters());
        if (p.getListFilterParameter().getFilter() != null) {
            filters.add(p.getListFilterParameter().getFilter());
        }
        List<Object> listed = new ArrayList<>();
        Query.load(baseEntity, filters.toArray(new QFilter[0]), null, -1).forEach(o -> listed.add(o.getPkValue()));
        Object range = p.getCustomParam("range");
        if (range instanceof Collection) {
            // An org picker given "range" lists only those orgs.
            listed.removeIf(pk -> ((Collection<?>) range).stream().noneMatch(r -> Values.same(r, pk)));
        }
        if (picked != null) {
            if (!listed.contains(picked)) {
                throw new IllegalArgumentException(picked + " is not listed by the F7 of " + field + ": " + listed);
            }
            model.setValue(field, picked, Math.max(row, 0));
            AfterF7SelectEvent after = new AfterF7SelectEvent(edit, picked);
            for (AfterF7SelectListener l : new ArrayList<AfterF7SelectListener>(edit.listeners("afterF7"))) {
                l.afterF7Select(after);
            }
            if (p.getCloseCallBack() != null) {
                ListSelectedRowCollection rows = new ListSelectedRowCollection();
                rows.add(new ListSelectedRow(picked));
                closedCallBack(p, rows);
            }
        }
        return listed;
    }

    /** The user selects rows of an entry grid (the first becomes the current row). */
    public void selectRows(String entry, int... rows) {
        ((EntryGrid) getControl(entry)).setSelectRows(rows);
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(entry, rows[0]);
        }
    }

    /** The user clicks a toolbar item: beforeItemClick, itemClick, then the operation the item runs, if any. */
    public void clickItem(String itemKey) {
        request(() -> {
            BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
            plugins.forEach(pl -> pl.beforeItemClick(before));
            if (before.isCancel()) {
                return;
            }
            plugins.forEach(pl -> pl.itemClick(new ItemClickEvent(this, itemKey)));
            JSONObject items = meta.getJSONObject("items");
            if (items != null && items.getString(itemKey) != null) {
                invokeOperation(items.getString(itemKey));
            }
        });
    }

    /** The user clicks a button or another clickable control. */
    public void click(String controlKey) {
        request(() -> {
            Control control = getControl(controlKey);
            for (ClickListener l : new ArrayList<ClickListener>(control.listeners("click"))) {
                l.click(new EventObject(control));
            }
        });
    }

    /** The user clicks a node of a tree view. */
    public void clickNode(String treeKey, String nodeId) {
        request(() -> {
            Control tree = getControl(treeKey);
            for (TreeNodeClickListener l : new ArrayList<TreeNodeClickListener>(tree.listeners("treeNodeClick"))) {
                l.treeNodeClick(new TreeNodeEvent(tree, nodeId));
            }
        });
    }

    /** The user enters the rows of a filter grid. */
    public void setFilter(String gridKey, FilterCondition condition) {
        request(() -> ((FilterGrid) getControl(gridKey)).SetValue(condition));
    }

    /** The user selects a page of a tab container. */
    public void selectTab(String tabKey, String pageKey) {
        request(() -> {
            Tab tab = getControl(tabKey);
            tab.setCurrentTab(pageKey);
            for (TabSelectListener l : new ArrayList<TabSelectListener>(tab.listeners("tabSelect"))) {
                l.tabSelected(new TabSelectEvent(tab, pageKey));
            }
        });
    }

    /** The user runs a form operation (a button bound to it). */
    public OperationResult operate(String operateKey, OperateOption option) {
        request(() -> invokeOperation(operateKey, option));
        return lastResult;
    }

    /** The user answers the confirm on show. */
    public void answerConfirm(MessageBoxResult result) {
        if (confirm == null) {
            throw new IllegalStateException("no confirm is shown");
        }
        String callBackId = confirm[1];
        IFormPlugin target = confirmListener.getPlugin();
        confirm = null;
        request(() -> plugins.stream().filter(pl -> target == null || pl.getClass() == target.getClass())
                .forEach(pl -> pl.confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result))));
    }

    /** The user imports rows into an entry (field values by key); the host then calls afterImportData. */
    public void importRows(String entry, List<Map<String, Object>> rows) {
        request(() -> {
            model.beginInit();
            for (Map<String, Object> values : rows) {
                int index = model.createNewEntryRow(entry);
                values.forEach((k, v) -> model.setValue(k, v, index));
            }
            model.endInit();
            plugins.forEach(pl -> pl.afterImportData(new ImportDataEventArgs(this)));
        });
    }

    /**
     * The form last shown from this one closes with data: its own view returns it when it has one,
     * else (a list or a form without plug-ins) the data goes straight to the close callback.
     */
    public void returnFromChild(Object data) {
        if (child != null && !child.closed) {
            FormView c = child;
            c.request(() -> {
                c.returnDataToParent(data);
                c.close();
            });
        } else if (!shownForms.isEmpty()) {
            request(() -> closedCallBack(shownForms.get(shownForms.size() - 1), data));
        }
    }

    private void closedCallBack(FormShowParameter shown, Object data) {
        if (shown.getCloseCallBack() == null) {
            return;
        }
        IFormPlugin target = shown.getCloseCallBack().getPlugin();
        String actionId = shown.getCloseCallBack().getActionId();
        plugins.stream().filter(pl -> target == null || pl.getClass() == target.getClass())
                .forEach(pl -> pl.closedCallBack(new ClosedCallBackEvent(this, actionId, data)));
    }

    private void focusRow(String field, int row) {
        String entry = model.entryOf(field);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
    }

    // ---- IFormView ----------------------------------------------------------------------------

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public Map<String, String> getAll() {
                return cache;
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control c = newControl(k);
            c.bind(k, this);
            return c;
        });
    }

    private Control newControl(String key) {
        JSONObject declared = meta.getJSONObject("controls");
        String kind = declared != null ? declared.getString(key) : null;
        if (kind != null) {
            for (String pkg : List.of("kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.")) {
                try {
                    return (Control) Class.forName(pkg + kind).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // try the next package
                }
            }
            throw new IllegalArgumentException("unknown control kind " + kind);
        }
        MainEntityType type = model.getDataEntityType();
        if (type.getAllEntities().containsKey(key) && !key.equals(type.getName())) {
            return new EntryGrid();
        }
        Object p = type.getAllFields().get(key);
        if (p instanceof BasedataProp) {
            return new BasedataEdit();
        }
        String fieldKind = p instanceof DynamicProperty ? ((DynamicProperty) p).getKind() : "";
        switch (fieldKind) {
            case "combo": return new ComboEdit();
            case "date": return new DateEdit();
            case "decimal": return new AmountEdit();
            default: return new Control();
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Arrays.stream(keys).forEach(k -> enabled.put(k, enable));
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        Arrays.stream(keys).forEach(k -> enabled.put(k + "#" + rowIndex, enable));
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        Arrays.stream(keys).forEach(k -> visible.put(k, show));
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int delay) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int delay) {
        messages.add("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        confirm = new String[] {message, listener.getCallBackId()};
        confirmListener = listener;
        messages.add("confirm: " + message);
    }

    @Override
    public void showForm(FormShowParameter p) {
        shownForms.add(p);
        child = !(p instanceof ListShowParameter) && Metadata.exists(p.getFormId()) ? show(p, this) : null;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject ops = meta.getJSONObject("operations");
        JSONObject op = ops == null ? null : ops.getJSONObject(operateKey);
        if (op == null) {
            throw new IllegalArgumentException("operation " + operateKey + " is not defined for form " + parameter.getFormId());
        }
        String type = op.getString("type");
        AbstractOperate source = "donothing".equals(type) ? new Donothing(operateKey, entityId) : new FormOperate(operateKey, entityId);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(source);
        plugins.forEach(pl -> pl.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            lastResult = result;
            return result;
        }
        if (FORM_OPERATIONS.contains(type)) {
            formOperation(type, op);
        } else {
            result = runBillOperation(operateKey, option);
            messages.add(result.isSuccess() ? "success: " + operateKey : "error: " + result.getMessage());
        }
        lastResult = result;
        OperationResult done = result;
        plugins.forEach(pl -> pl.afterDoOperation(new AfterDoOperationEventArgs(source, operateKey, done)));
        return result;
    }

    /** A bill operation runs on the form's bill (a list runs it on its selected bills). */
    protected OperationResult runBillOperation(String operateKey, OperateOption option) {
        return OperationRunner.execute(operateKey, entityId, new DynamicObject[] {model.getDataEntity()}, option);
    }

    private void formOperation(String type, JSONObject op) {
        String entry = op.getString("entry") != null ? op.getString("entry") : "entrys";
        switch (type) {
            case "newentry":
                model.createNewEntryRow(entry);
                break;
            case "deleteentry":
                int[] rows = ((EntryGrid) getControl(entry)).getSelectRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.deleteEntryRow(entry, rows[i]);
                }
                ((EntryGrid) getControl(entry)).setSelectRows();
                break;
            case "refresh":
                DynamicObject stored = Store.get(entityId, model.getDataEntity().getPkValue());
                if (stored != null) {
                    model.setDataEntity(stored);
                    bind();
                    model.setDataChanged(false);
                }
                break;
            default:
                close();
                break;
        }
    }

    /** The model's values are read directly, so there is nothing more to refresh. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    @Override
    public void close() {
        closed = true;
        if (parent != null) {
            parent.request(() -> parent.closedCallBack(parameter, returnedData));
        }
    }

    // ---- model events to the plug-ins ---------------------------------------------------------

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        plugins.forEach(pl -> pl.propertyChanged(e));
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        plugins.forEach(pl -> pl.afterAddRow(e));
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        plugins.forEach(pl -> pl.afterDeleteRow(e));
    }

    // ---- what a person sees -------------------------------------------------------------------

    public List<String> getMessages() {
        return messages;
    }

    /** The confirm on show: {message, callback id}, or null. */
    public String[] getConfirm() {
        return confirm;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The view that showed this one, or null. */
    public FormView getParent() {
        return parent;
    }

    /** The view of the form last shown from this one, or null when that form has no view here. */
    public FormView getChild() {
        return child;
    }

    /** Whether a control is visible; controls nobody hid are. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** Whether a control (or a cell, with a row index) is enabled; controls nobody disabled are. */
    public boolean isEnabled(String key, int rowIndex) {
        Boolean cell = rowIndex >= 0 ? enabled.get(key + "#" + rowIndex) : null;
        return cell != null ? cell : enabled.getOrDefault(key, Boolean.TRUE);
    }

    /** The controls created so far, by key. */
    public Map<String, Control> getControls() {
        return controls;
    }

    public Map<String, Boolean> getVisibility() {
        return visible;
    }

    public Map<String, Boolean> getEnabling() {
        return enabled;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The result of the last form operation. */
    public OperationResult getLastResult() {
        return lastResult;
    }
}
