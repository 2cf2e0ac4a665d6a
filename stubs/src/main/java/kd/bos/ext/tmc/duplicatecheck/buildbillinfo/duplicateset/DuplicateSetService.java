// Replacement for the duplicate-check extension's DuplicateSetService: its settings (tmc_duplicateset) and the occupy/return they drive.
package kd.bos.ext.tmc.duplicatecheck.buildbillinfo.duplicateset;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.tmc.duplicatecheck.enums.OperateEnum;
import kd.bos.ext.tmc.duplicatecheck.pojo.DuplicateSetInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DuplicateSetService {

    private static final DuplicateSetService INSTANCE = new DuplicateSetService();

    public static DuplicateSetService getInstance() {
        return INSTANCE;
    }

    /** The settings of a target bill type (the first argument, empty at every caller, is not used). */
    public List<DuplicateSetInfo> getDuplicateSetInfo(String sourceType, String billType) {
        QFilter filter = new QFilter("ttype", "=", billType);
        return QueryServiceHelper.query("tmc_duplicateset", "ttype,tpusedfield,tsentryidfield,tsidfield,tstypefield",
                filter.toArray()).stream().map(d -> new DuplicateSetInfo(d.getString("ttype"), d.getString("tpusedfield"),
                d.getString("tsentryidfield"), d.getString("tsidfield"), d.getString("tstypefield"))).collect(Collectors.toList());
    }

    /**
     * Occupy sets each bill's source (or source row) flag; a source already occupied is a
     * duplicate and fails the operation. Return clears the flag.
     */
    public void operate(OperateEnum type, String billType, DynamicObject[] bills) {
        for (DuplicateSetInfo set : getDuplicateSetInfo("", billType)) {
            for (DynamicObject bill : bills) {
                DynamicObject source = BusinessDataServiceHelper.loadSingle(bill.getLong(set.gettsIdField()), bill.getString(set.gettsTypeField()));
                if (source == null) {
                    continue;
                }
                List<DynamicObject> marked = new ArrayList<>();
                String entryField = set.gettsEntryidField();
                if (entryField == null || entryField.isEmpty()) {
                    marked.add(source);
                } else {
                    String[] path = entryField.split("\\.");
                    for (DynamicObject row : bill.getDynamicObjectCollection(path[0])) {
                        marked.addAll(rows(source, row.getLong(path[1])));
                    }
                }
                for (DynamicObject obj : marked) {
                    if (type == OperateEnum.OCCUPY && obj.getBoolean(set.gettPusedField())) {
                        throw new KDBizException(String.format("源单%s已被占用，不能重复使用。", source.getString("billno")));
                    }
                    obj.set(set.gettPusedField(), type == OperateEnum.OCCUPY);
                }
                SaveServiceHelper.save(new DynamicObject[]{source});
            }
        }
    }

    private static List<DynamicObject> rows(DynamicObject source, long rowId) {
        List<DynamicObject> found = new ArrayList<>();
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && "entry".equals(((EntryProp) p).getKind())) {
                for (DynamicObject row : (DynamicObjectCollection) source.get(p.getName())) {
                    if (row.getLong("id") == rowId) {
                        found.add(row);
                    }
                }
            }
        }
        return found;
    }
}
