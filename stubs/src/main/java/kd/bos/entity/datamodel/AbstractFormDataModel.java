// Stand-in for the host platform's AbstractFormDataModel: a form's data with current rows, change events and init mode.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import standin.FormEvents;
import standin.Values;

public abstract class AbstractFormDataModel implements IBillModel {

    private final MainEntityType type;
    private final FormEvents events;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;
    private int initDepth;

    protected AbstractFormDataModel(MainEntityType type, DynamicObject dataEntity, FormEvents events) {
        this.type = type;
        this.dataEntity = dataEntity;
        this.events = events;
    }

    /** Replaces the data (a loaded or reloaded record) without events. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The entry a field belongs to, or null for a header field. */
    public String entryOf(String key) {
        if (type.hasProperty(key)) {
            return null;
        }
        for (Map.Entry<String, EntityType> e : type.getAllEntities().entrySet()) {
            if (e.getValue() != type && e.getValue().hasProperty(key)) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    /** Sets a value; outside beginInit/endInit a real change fires propertyChanged. */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryEntity(entry).get(rowIndex);
        IDataEntityProperty p = target.getDataEntityType().getProperty(key);
        if (p instanceof BasedataProp && value instanceof String) {
            value = ((String) value).isEmpty() ? null : Values.pk(value);
        }
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        dataChanged = true;
        if (initDepth == 0 && !(p instanceof EntryProp) && !Values.same(old, now)) {
            events.propertyChanged(new PropertyChangedArgs(p,
                    new ChangeData[] {new ChangeData(entry == null ? 0 : rowIndex, target, old, now)}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        int index = rows.size() - 1;
        currentRows.put(entryKey, index);
        dataChanged = true;
        events.afterAddRow(new AfterAddRowEventArgs((EntryProp) type.getProperty(entryKey), new int[] {index}));
        return index;
    }

    /** Adds one row per value row of the setter, fields set by value (pks for basedata), without change events. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] added = new int[setter.getRows().size()];
        for (int r = 0; r < added.length; r++) {
            DynamicObject row = rows.addNew();
            for (int f = 0; f < setter.getFields().size(); f++) {
                row.set(setter.getFields().get(f), setter.getRows().get(r)[f]);
            }
            added[r] = rows.size() - 1;
        }
        dataChanged = true;
        events.afterAddRow(new AfterAddRowEventArgs((EntryProp) type.getProperty(entryKey), added));
    }

    public void deleteEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.remove(rowIndex);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        currentRows.remove(entryKey);
        dataChanged = true;
        events.afterDeleteRow(new AfterDeleteRowEventArgs((EntryProp) type.getProperty(entryKey), new int[] {rowIndex}));
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }
}
