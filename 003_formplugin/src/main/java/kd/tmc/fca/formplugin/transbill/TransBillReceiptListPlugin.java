/*
 * List-view counterpart of the receipt lookup. After the "receipt" operation it reads the rows
 * selected in the "billlistap" bill list and the entity ID of the operation that fired. It passes
 * both to the same three HandLinkBillHelper lookups for transaction-detail IDs, receipt numbers
 * and bank check flag. A non-empty detail-ID set opens the "cas_multitag" form in a new main tab
 * with those values as JSON custom parameters, while an empty set raises an error notification.
 * Each step is written to the class logger.
 */
package kd.tmc.fca.formplugin.transbill;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fca.common.helper.HandLinkBillHelper;

public class TransBillReceiptListPlugin extends AbstractListPlugin {
    private static Log logger = LogFactory.getLog(TransBillReceiptListPlugin.class);
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey){
            case "receipt":
                logger.info("-- 付款单联查电子回单开始 --");
                BillList billList = this.getControl("billlistap");
                // 获取当前列表选择行
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                // The selected primary keys are only logged here; the helpers receive the whole
                // row collection.
                if (selectedRows.size() > 0) {
                    List<Object> payBillIdList = Arrays.asList(selectedRows.getPrimaryKeyValues());
                    logger.info("选中付款单ID:"+payBillIdList);
                }
                // 获取当前点击的 原始单据实体编号
                Object source = args.getSource();
                // The operation bound to "receipt" must be a Donothing operation; its entity ID
                // names the bill type the helpers query.
                Donothing opt = (Donothing) source;
                logger.info("获取付款单对应的交易明细ID");
                Set<Long> detailIds = HandLinkBillHelper.showBotpTransDetails(selectedRows, opt.getEntityId());
                List<String> receiptNos = HandLinkBillHelper.getReceiptNoByDetails(selectedRows, opt.getEntityId());
                String bankcheckflag = HandLinkBillHelper.getBankCheckFlagNoDetail(selectedRows, opt.getEntityId());
                logger.info("交易明细ID:"+detailIds);
                if (detailIds.size() > 0) {
                    FormShowParameter para = new FormShowParameter();
                    para.setFormId("cas_multitag");
                    String appId = this.getView().getFormShowParameter().getAppId();
                    // This uses the same mapping as the edit form: "cas" gives "cbei", and
                    // anything else, including null, gives "bei".
                    if(appId != null  && "cas".equals(appId)){
                        appId = "cbei";
                    }else {
                        appId = "bei";
                    }
                    para.getCustomParams().put("checkRightAppId", appId);
                    logger.info("对账标识码:"+bankcheckflag);
                    logger.info("电子回单号:"+receiptNos);
                    para.setCustomParam("receiptID", bankcheckflag);
                    para.setCustomParam("receiptNo", JSON.toJSONString(receiptNos));
                    if (detailIds.size() > 0)
                        para.setCustomParam("detailIds", JSON.toJSONString(detailIds));
                    para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(para);
                } else {
                    // Unlike the edit form, which shows a tip, the list reports the empty result
                    // as an error notification, with its text key taken from the fi-cas-opplugin
                    // resource project.
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("暂无关联的电子回单", "PayBillViewReceiptOp_0", "fi-cas-opplugin", new Object[0]));
                }
                break;
        }
    }
}
