/*
 * Rejects any bill whose modifytime is older than the one now stored, so an operation on a stale
 * copy fails. getSelector makes the loaded bills carry modifytime. validate reads the stored times
 * for all bill ids in one query and compares each bill with its stored time.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 并发校验: a bill handed in must not be older than the stored one. Every operation that changes a
 * transfer bill stamps modifytime, as AbstractTransBillCommitBeOp does "用于并发判断".
 */
public class TxLockValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // The bills handed to validate need the modifytime they were loaded with, because it is
        // compared with the stored one.
        selector.add("modifytime");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        if (dataEntities.length == 0) {
            return;
        }
        Object[] ids = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).toArray();
        // A single query covers the whole batch. Rows with no stored time are dropped, so such
        // bills always pass. If an id appears twice, the merge keeps the first time instead of
        // letting toMap throw.
        Map<Object, Date> stored = QueryServiceHelper.query(getEntityKey(), "id,modifytime",
                new QFilter("id", "in", ids).toArray()).stream()
                .filter(d -> d.getDate("modifytime") != null)
                .collect(Collectors.toMap(d -> d.get("id"), d -> d.getDate("modifytime"), (a, b) -> a));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Date storedTime = stored.get(dataEntity.getBillPkId());
            Date time = dataEntity.getDataEntity().getDate("modifytime");
            // Example: stored 10:05 and bill 10:00 gives after() true, so the bill gets an error.
            // Equal times pass. A bill without a time fails whenever a stored time exists.
            if (storedTime != null && (time == null || storedTime.after(time))) {
                // The message is loaded in the current language and names the bill by its number.
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("单据【%s】已被其他操作修改，请刷新后重试。",
                        "TxLockValidator_0", "tmc-fca-business", new Object[0]), dataEntity.getBillNo()));
            }
        }
    }
}
