/*
 * Base operation plugin that records or reverses duplicate-check usage through the shared
 * duplicate set service. Before data loads, it adds the source fields that each matching duplicate
 * setting for this bill type needs. Inside the operation transaction, it passes every bill to the
 * service with the action a subclass returns. This step is skipped when the bill type is listed in
 * the no-check config. The subclasses shown override only getOperateType.
 */
package kd.tmc.fca.opplugin.duplicatecheck;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.ext.tmc.duplicatecheck.buildbillinfo.duplicateset.DuplicateSetService;
import kd.bos.ext.tmc.duplicatecheck.enums.OperateEnum;
import kd.bos.ext.tmc.duplicatecheck.pojo.DuplicateSetInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 重复校验插件
 *
 */
public abstract class AbstractDuplicateCheckOp extends AbstractOperationServicePlugIn {

    protected static final Log log = LogFactory.getLog(AbstractDuplicateCheckOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without these extra fields the bills reaching beginOperationTransaction would lack the
        // values the duplicate service reads.
        addPropertys(billEntityType.getName(), e.getFieldKeys());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        if (!isNotNeedDo(billEntityType.getName())) {
            // The operation key is passed to getOperateType, but both subclasses shown ignore it
            // and return a fixed action.
            DuplicateSetService.getInstance().operate(getOperateType((String) operateMeta.get("key")),
                    billEntityType.getName(), e.getDataEntities());
        }
    }

    /**
     * The base version returns null; each concrete subclass overrides it to name the action handed
     * to the service.
     */
    protected OperateEnum getOperateType(String operateKey) {
        return null;
    }

    private void addPropertys(String billType, List<String> fieldKeys) {
        List<DuplicateSetInfo> existSetInfos = DuplicateSetService.getInstance().getDuplicateSetInfo("", billType);
        for (DuplicateSetInfo existSetInfo : existSetInfos) {
            // Only settings whose type equals the bill type, ignoring case, add their four field
            // names to the load list.
            if (billType.equalsIgnoreCase(existSetInfo.gettType())) {
                fieldKeys.add(existSetInfo.gettPusedField());
                fieldKeys.add(existSetInfo.gettsEntryidField());
                fieldKeys.add(existSetInfo.gettsIdField());
                fieldKeys.add(existSetInfo.gettsTypeField());
            }
        }
    }

    /**
     * 判断当前单据是否在免校验的单据列表中
     */
    private boolean isNotNeedDo(String formId) {
        QFilter qFilterNum = new QFilter("number", "=", "fi.cas.model.nocheckform");
        DynamicObject payWriteConfig = BusinessDataServiceHelper.loadSingleFromCache("cas_extend_config", "configvalue", new QFilter[]{qFilterNum});
        if (payWriteConfig != null) {
            // The config value is read as a comma-separated list of form ids, trimmed and
            // lowercased before it is split. A missing config row or an empty value means the
            // duplicate check runs.
            String formIds = payWriteConfig.getString("configvalue").trim().toLowerCase(Locale.getDefault());
            if (!StringUtils.isEmpty(formIds)) {
                Set<String> formSets = new HashSet<>(Arrays.asList(formIds.split(",")));
                return formSets.contains(formId);
            }
        }
        return false;
    }
}
