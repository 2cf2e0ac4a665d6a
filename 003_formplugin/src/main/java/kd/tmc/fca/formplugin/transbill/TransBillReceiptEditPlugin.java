/*
 * Opens the electronic-receipt viewer for the bill shown in the edit form once its "receipt"
 * operation has finished. The current data entity and its entity type name go to three
 * HandLinkBillHelper lookups: linked transaction-detail IDs, receipt numbers and a bank check
 * flag. If any detail IDs come back, they are serialized to JSON and passed with the other two
 * values to a "cas_multitag" form opened in a new main tab. Otherwise a tip notification is shown.
 */
package kd.tmc.fca.formplugin.transbill;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.tmc.fca.common.helper.HandLinkBillHelper;

public class TransBillReceiptEditPlugin extends AbstractBillPlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Operations other than "receipt" get no extra action beyond the base handling.
        switch (operateKey){
            case "receipt":
                findReceipt();
                break;
        }
    }
    /**
     * 查看电子回单
     * */
    private void findReceipt(){
        Set<Long> detailIds = HandLinkBillHelper.showBotpTransDetails(this.getModel().getDataEntity(), this.getModel().getDataEntity().getDataEntityType().getName());
        List<String> receiptNos = HandLinkBillHelper.getReceiptNoByDetails(this.getModel().getDataEntity(), this.getModel().getDataEntity().getDataEntityType().getName());
        String bankcheckflag =  HandLinkBillHelper.getBankCheckFlagNoDetail(this.getModel().getDataEntity(), this.getModel().getDataEntity().getDataEntityType().getName());
        if (detailIds != null && detailIds.size() > 0) {
            FormShowParameter para = new FormShowParameter();
            para.setFormId("cas_multitag");
            String appId = this.getView().getFormShowParameter().getAppId();
            // The permission app ID is "cbei" only when this form was opened under app "cas"; any
            // other app ID, including null, yields "bei".
            if(appId != null  && "cas".equals(appId)){
                appId = "cbei";
            }else {
                appId = "bei";
            }
            para.getCustomParams().put("checkRightAppId", appId);
            para.setCustomParam("receiptID", bankcheckflag);
            para.setCustomParam("receiptNo", JSON.toJSONString(receiptNos));
            if (detailIds.size() > 0)
                para.setCustomParam("detailIds", JSON.toJSONString(detailIds));
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(para);
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂无对应的电子回单记录。", "ViewReceiptService_0", "tmc-fca-business", new Object[0]));
        }
    }
}
