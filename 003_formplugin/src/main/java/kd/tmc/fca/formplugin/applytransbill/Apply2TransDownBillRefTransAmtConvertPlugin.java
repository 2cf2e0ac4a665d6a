/*
 * Recalculates down-transfer amounts after conversion, using the transfer strategy that applies to
 * each entry's sub-account. For each bill that has a currency and an upper account, each entry's
 * sub-account leads to an enabled account group with that currency, upper account and sub-account.
 * From that group comes the strategy in the sub-account's row, reloaded in full. Only strategies
 * with istransdown set and a hand-down way change the entry amount. The bill amount is then summed
 * again over all entries.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.util.String2DecUtil;

/**
 * 下划单生单后更新划拨金额与下划总额
 */
public class Apply2TransDownBillRefTransAmtConvertPlugin extends AbstractConvertPlugIn {
	/**
	 * For hand-down strategies, rounds each entry's transamt up to the strategy's interval. It
	 * then resets the bill amount to the sum of every entry's transamt.
	 */
	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		String targetEntityNumber = this.getTgtMainType().getName();
		ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

		for(ExtendedDataEntity billDataEntity : billDataEntities){
			DynamicObject targetBill = billDataEntity.getDataEntity();
			//币种
			DynamicObject currency = targetBill.getDynamicObject("currency");
			//上划账户
			DynamicObject bankAcct = targetBill.getDynamicObject("accountbank");
			// Bills without a currency or an upper account are skipped entirely and keep their
			// converted amount.
			if(currency == null || bankAcct == null){
				continue;
			}
			DynamicObjectCollection entries = targetBill.getDynamicObjectCollection("entrys");
			if(entries.isEmpty()){
				continue;
			}
			// The bill amount is the sum of every entry's transamt, after the adjustment below.
			BigDecimal amount = BigDecimal.ZERO;
			//调整每行的本次划拨值为取整倍数值，调整总的下划总额
			for (DynamicObject entry : entries) {
				DynamicObject subAcct = entry.getDynamicObject("subacct");
				// The strategy lookup runs only when a sub-account exists, which keeps a null
				// subAcct out of the query filters.
				DynamicObject strategy = subAcct == null ? null : getTransStrategyBySubAcct(bankAcct, subAcct, currency);
				if(subAcct == null || strategy == null){
					continue;
				}
				if(!strategy.getBoolean("istransdown")
						|| !FcaDownWayEnum.ISHAND.getValue().equals(strategy.getString("downway"))){
					continue;
				}

				BigDecimal transAmt = entry.getBigDecimal("transamt");
				String intAmtStr = strategy.getString("transdownint");
				BigDecimal intAmt = String2DecUtil.string2Dec(intAmtStr);
				if (BigDecimal.ZERO.compareTo(intAmt) < 0) {
					// The amount is rounded up to a whole multiple of the interval. For example,
					// 1250 with an interval of 500 gives 2.5, which rounds UP at scale 0 to 3 and
					// then becomes 1500, while 1000 stays 1000. An interval of zero or less leaves
					// the amount as it is.
					transAmt = transAmt.divide(intAmt, 0, RoundingMode.UP).multiply(intAmt);
				}
				entry.set("transamt", transAmt);
			}
			// The sum also includes entries skipped above, at their unchanged transamt.
			for (DynamicObject entry : entries) {
				amount = amount.add(entry.getBigDecimal("transamt"));
			}
			targetBill.set("amount", amount);
		}
	}

	/**
	 * 根据上划银行账号及下划子账户先取账户组，然后获取账户组下对应子账户的划拨策略
	 * @param bankAcct
	 * @param subAcct
	 * @param currency
	 * @return
	 */
	private DynamicObject getTransStrategyBySubAcct(DynamicObject bankAcct, DynamicObject subAcct, DynamicObject currency){
		DynamicObject acctGrp = getAcctGrpBySubAcct(bankAcct, subAcct, currency);
		if(acctGrp == null){
			return null;
		}
		// The first group entry whose bankacct matches the sub-account supplies the strategy
		// reference.
		DynamicObject strategy = acctGrp.getDynamicObjectCollection("entrys").stream()
				.filter(o -> o.getDynamicObject("bankacct").getPkValue().equals(subAcct.getPkValue()))
				.findFirst()
				.map(o -> o.getDynamicObject("transtrategy"))
				.orElse(null);
		//重新加载划拨策略的完整数据
		if(strategy != null){
			// The group was loaded with only bankacct and transtrategy, so the strategy is
			// reloaded in full to expose istransdown, downway and transdownint.
			strategy = BusinessDataServiceHelper.loadSingleFromCache(
					strategy.getPkValue(), "fca_transtrategy");
		}
		return strategy;
	}

	/**
	 * 根据上划银行账号及下划子账户获取账户组
	 * @param bankAcct
	 * @param subAcct
	 * @param currency
	 */
	private DynamicObject getAcctGrpBySubAcct(DynamicObject bankAcct, DynamicObject subAcct, DynamicObject currency){
		// The group must match the bill currency and upper account, contain the sub-account among
		// its entries, and be enabled.
		QFilter acctGrpCurrencyFlt = new QFilter("currency", QCP.equals, currency.getPkValue());
		QFilter acctFlt = new QFilter("accountbank", QCP.equals, bankAcct.getPkValue());
		QFilter acctGrpSubAcctFlt = new QFilter("entrys.bankacct", QCP.in, subAcct.getPkValue());
		QFilter enableFilter = new QFilter("enable", QCP.equals, true);
		String selectProps = "bankacct, transtrategy";
		return BusinessDataServiceHelper.loadSingle("fca_acctgroup",
				selectProps, new QFilter[]{acctGrpCurrencyFlt, acctFlt, acctGrpSubAcctFlt, enableFilter});
	}
}
