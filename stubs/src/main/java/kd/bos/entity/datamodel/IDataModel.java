// Stand-in for the host platform's IDataModel: the data a form shows, with change events.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    /** A header field, or an entry field of its entry's current row. */
    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    void beginInit();

    void endInit();

    boolean getDataChanged();

    void setDataChanged(boolean changed);
}
