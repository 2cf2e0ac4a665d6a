// Stand-in for the host platform's DeleteServiceHelper: removes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class DeleteServiceHelper {

    public static int delete(DynamicObjectType type, Object[] pks) {
        return delete(type.getName(), pks);
    }

    public static int delete(String entityName, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += Store.remove(entityName, pk) ? 1 : 0;
        }
        return count;
    }
}
