/*
 * Checks whether a fund payment transaction bill may be discarded. Each bill is tested in order on
 * its header match state, its status, whether it was created by hand, and whether a pay channel
 * change is under way. The first failing header check adds its message and moves to the next bill,
 * and the entry check runs last, so each bill gets at most one message.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransSourceTypeEnum;

/**
 * @desc 资金付款交易处理单 作废校验类
 */
public class TransBillCancellationValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Loads the header fields for the four header checks and the entry fields for the final
        // entry check.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("ischangepaych");
        selector.add("sourcetype");
        selector.add("matchflag");
        selector.add("ismatchbyhead");

        selector.add("entrys.paystatus");
        selector.add("entrys.state");
        selector.add("entrys.entrymatchflag");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject data = extendedDataEntity.getDataEntity();
            String matchFlag = data.getString("matchflag");
            // The match flag is checked only when matching is by header. Bills matched by entry
            // skip this check here, although their entry match flag is selected.
            boolean isMatchByHead = data.getBoolean("ismatchbyhead");
            //按表头匹配且匹配标识不是未匹配的单据不能作废
            if (isMatchByHead && !"0".equalsIgnoreCase(matchFlag)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("匹配标识为未匹配才能作废。",
                        "TransBillCancellationValidator_0", "tmc-fca-business", new Object[0]));
                continue;
            }
            // 校验单据状态
            if (!BillStatusEnum.SAVE.getValue().equals(data.getString("billstatus"))) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("暂存的单据才能作废。", "TransBillCancellationValidator_1", "tmc-fca-business", new Object[0]));
                continue;
            }

            // 校验来源类型
            if (!FcaTransSourceTypeEnum.MANUAL.getValue().equals(data.getString("sourcetype"))) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("手工创建的单据才能作废。", "TransBillCancellationValidator_2", "tmc-fca-business", new Object[0]));
                continue;
            }

            // 校验是否支付渠道变更中
            if (data.getBoolean("ischangepaych")) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("该单据正在变更支付渠道流程中，无法作废。", "TransBillCancellationValidator_3", "tmc-fca-business", new Object[0]));
                continue;
            }

            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            // At least one entry must be in normal or returned state with a pay status of failed
            // or initial. One matching entry is enough. An empty entry
            // list always fails.
            Optional<DynamicObject> discardableEntry = entries.stream()
                    .filter(e -> (FcaTransDetailStatusEnum.NORMAL.getValue().equals(e.getString("state"))
                            || FcaTransDetailStatusEnum.BACK.getValue().equals(e.getString("state")))
                            && (FcaTransPayStatusEnum.PAYFAIL.getValue().equals(e.getString("paystatus"))
                                    || FcaTransPayStatusEnum.INIT.getValue().equals(e.getString("paystatus"))))
                    .findFirst();

            // Example: entries normal and paid successfully, then returned with initial pay
            // status. The second entry qualifies, so no error is added.
            if (!discardableEntry.isPresent()) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("没有满足作废支付明细的数据，无法作废。", "TransBillCancellationValidator_4", "tmc-fca-business", new Object[0]));
            }
        }
    }
}
