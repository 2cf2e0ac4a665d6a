/*
 * Prepares the modal fca_bankacctbal form that shows an account's balances. It resolves the given
 * account to a bank account. It then passes the currency, the bank account id, the usable balance
 * from AmtCalcHelper and the current running balance from BalanceModelService to the form as
 * custom parameters.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.service.model.BalanceModelService;

public class AcctBalShowHelper {
	
	private static Log logger = LogFactory.getLog(TransBillPayStatusChangeHelper.class);
	
	/**
	 * 创建显示账户余额窗口
	 * 
	 * @param entityKey 实体标识
	 * @param acct 账户
	 * @param currencyId 币种id
	 * @param orgId 组织id
	 * @return showPara 窗口页面
	 */
	public static FormShowParameter create(String entityKey, DynamicObject acct, long currencyId, long orgId) {
		logger.info("AcctBalShowHelper create begin");
		FormShowParameter showPara = new FormShowParameter();
		showPara.setFormId("fca_bankacctbal");
		showPara.setCustomParam("currency", currencyId);
		// With a null account, or one of any other entity type, only the currency parameter is set
		// and the form opens without balances.
		if(null != acct) {
			DynamicObject bankAcct = null;
			String acctType = acct.getDataEntityType().getName();
			// An inner account is mapped to its bank account; a bd_accountbanks record is used as
			// is.
			if (acctType.equals("ifm_inneracct")) {
				bankAcct = TmcAccountHelper.getBankAcctByInnerAcct(acct);
			}else if(acctType.equals("bd_accountbanks")) {
				bankAcct = acct;
			}
			if(null != bankAcct) {
				Long bankacctId = bankAcct.getLong("id");
				showPara.setCustomParam("bankAcct", bankacctId);
				BigDecimal usableBalance = AmtCalcHelper.getBalanceModelAmount(entityKey, bankAcct, currencyId, orgId);
				logger.info("AcctBalShowHelper create usableBalance：" , usableBalance);
				// The balance type comes from the FCS app parameter balancevalue for this org and
				// decides which running balance the model service returns.
				String balanceType = SystemParameterHelper.getAppStringParameter(	//查询余额类型
						TmcAppEnum.FCS.getId(), orgId, "balancevalue");
				BalanceModelService balanceModelService = new BalanceModelService();
				BizBalanceModelBean bizBalanceModelBean = balanceModelService.
						getRunningBalance(balanceType,bankAcct.getLong("id"),currencyId);
				BigDecimal currentBalance = bizBalanceModelBean.getAmount();
				showPara.setCustomParam("valbalance", usableBalance);
				showPara.setCustomParam("curbalance", currentBalance);
			}			
		}
		showPara.getOpenStyle().setShowType(ShowType.Modal);//将显示方式设置为模态窗口
		return showPara;
	}
}
