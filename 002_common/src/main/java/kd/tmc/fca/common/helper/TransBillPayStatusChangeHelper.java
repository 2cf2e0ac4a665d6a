/*
 * Decides which transfer bill detail entries may be sent to bank-enterprise payment, and sends
 * failed bank-enterprise entries back. beiBitBack loads the bill by id and entity name, then looks
 * at every entry whose pay channel is bank-enterprise. It refuses the whole operation if any
 * normal entry is neither paid nor failed. Otherwise failed normal entries become "back", the bill
 * status is set to audited, and the bill is saved once through the operation service.
 */
package kd.tmc.fca.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 划拨单付款状态变更处理
 */
public class TransBillPayStatusChangeHelper {

    private static final Log LOGGER = LogFactory.getLog(TransBillPayStatusChangeHelper.class);

    /**
     * 判断划拨明细 是否可以提交银企
     */
    public static boolean transBillDetailCanCommitBei(DynamicObject entry){
        // 明细是否可以提交银企: 业务状态=正常/退回，付款状态=未付款/付款失败，付款通道=银企
        String state = (String) entry.get("state");
        String payStatus = (String) entry.get("paystatus");
        String paychanel = (String) entry.get("paychanel");
        // All three conditions must hold: state BACK, pay status PAYFAIL and channel BEI gives
        // true, while the same entry on any other channel gives false.
        if ((FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)
                || FcaTransDetailStatusEnum.BACK.getValue().equals(state))
                && (FcaTransPayStatusEnum.INIT.getValue().equals(payStatus)
                || FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus))
                && FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
            return true;
        }
        return false;
    }

    /**
     * 银企付款打回：将付款失败的银企明细置为退回并保存单据
     * @param id
     * @param entityName
     */
    public static void beiBitBack(Long id, String entityName){
        LOGGER.info("TransBillPayStatusChangeHelper beiBitBack id:{},entryName:{}",id, entityName);
        // When no bill matches the id and entity name, a KDBizException carrying both is raised.
        DynamicObject tranBill = TmcDataServiceHelper.loadSingle(id,entityName);
        if(tranBill == null){
            throw new KDBizException(String.format(ResManager.loadKDString("ID:[%1$s  %2$s]，对应的实体不存在。", "TransBillPayStatusChangeHelper_0", "tmc-fca-common", new Object[0]),id,entityName));
        }
        // 该单据下存在不是最终付款状态的明细时不允许打回
        DynamicObjectCollection entries = tranBill.getDynamicObjectCollection("entrys");
        boolean sentBack = false;
        for(DynamicObject entry : entries){
            // 仅处理付款通道=银企、业务状态=正常且未付款成功的明细
            String state = (String) entry.get("state");
            String payStatus = (String) entry.get("paystatus");
            String paychanel = (String) entry.get("paychanel");
            if(!FcaTransPayChanEnum.BEI.getValue().equals(paychanel)){
                continue;
            }
            // Entries already paid, or not in normal state (for example ones sent back earlier),
            // are skipped.
            if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)){
                if(!FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)){
                    // A normal bank-enterprise entry in any other pay state, such as unpaid, stops
                    // the whole send-back.
                    throw new KDBizException(String.format(ResManager.loadKDString("存在不是最终付款状态的单据,无法打回。", "TransBillPayStatusChangeHelper_1", "tmc-fca-common", new Object[0])));
                }
                entry.set("state",FcaTransDetailStatusEnum.BACK.getValue());
                // The bill status is set again for every qualifying entry; the repeated assignment
                // has no further effect.
                tranBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
                sentBack = true;
            }
        }
        // Saved once after every entry has been checked, so an entry that forbids the send-back
        // leaves the bill untouched.
        if(sentBack){
            TmcOperateServiceHelper.execOperate("save",entityName,new DynamicObject[]{tranBill},OperateOption.create());
        }
    }
}
