/*
 * Supplies localized message texts for the fund concentration module. Each text is loaded by
 * ResManager with a fixed key under the "tmc-fca-common" project, and the Chinese text is the
 * default. Most methods return the raw pattern with its placeholders, and callers fill it with
 * String.format. Only getAutoRefAmtZero, getAutoLogMain and getAutoTransferLogMain format the text
 * themselves. Methods are a mix of instance and static ones; the instance ones hold no state, so
 * any instance serves.
 */
package kd.tmc.fca.common.resource;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

/**
 * 国际化字符串 @see {@link ResManager ResManager}
 */
public class FcaBizResource {

	public String getCurrencyDislike() {
		// The %s placeholder takes the sub-account number whose currency differs from the parent
		// account.
		return ResManager.loadKDString("所选子账户银行账号 %s 的币种与母账户不一致，请重新选择", "FcaBizResource_0", "tmc-fca-common", new Object[0]);
	}

	public String getSelectCurrency(){
		return ResManager.loadKDString("请先选择母账户币种", "FcaBizResource_1", "tmc-fca-common", new Object[0]);
	}
	public String getTipBizdate() {
		return ResManager.loadKDString("申请日期不能大于当前时间", "FcaBizResource_2", "tmc-fca-common", new Object[0]);
	}

	public String getTipTransupDate() {
		return ResManager.loadKDString("期望上划日期不能小于当前时间", "FcaBizResource_3", "tmc-fca-common", new Object[0]);
	}

	public String getTipTransdownDate() {
		return ResManager.loadKDString("期望下拨日期不能小于当前时间", "FcaBizResource_4", "tmc-fca-common", new Object[0]);
	}

	public String getTipApplysumamtNull(){
		return ResManager.loadKDString("提交失败，申请总金额为0", "FcaBizResource_5", "tmc-fca-common", new Object[0]);
	}
	public String getTipConfirm(){
		return ResManager.loadKDString("如果修改，会清空和刷新已有明细信息，请确认是否继续", "FcaBizResource_6", "tmc-fca-common", new Object[0]);
	}

	public String getTipSonacctComfirm(){
		// The positional placeholders take the sub-account's bank first and the parent account's
		// bank second.
		return ResManager.loadKDString("已选子账户银行账号的%1$s开户行与母账户开户行(%2$s)不同，请确认是否设置为母子账户组。", "FcaBizResource_7", "tmc-fca-common", new Object[0]);
	}

	public String getTipCompanyConfirm(){
		return ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "FcaBizResource_10", "tmc-fca-common", new Object[0]);
	}

	public String getTipAcctNotexist(){
		return ResManager.loadKDString("账号不存在！", "FcaBizResource_11", "tmc-fca-common", new Object[0]);
	}

	public String getTipSubacctAmtunenough(){
		// Six positional values: account, usable amount, balance, overdraft, amount in transit and
		// minimum retained amount. For example 1000 + 200 - 300 - 100 gives a usable amount of
		// 800.
		return ResManager.loadKDString("子账户银行账户（%1$s）可使用金额不足，是否继续提交？说明：该账户可使用金额（%2$s）=当前余额（%3$s）+透支额度（%4$s）-付款在途金额（%5$s）-最低留存金额（%6$s）",
				"FcaBizResource_12", "tmc-fca-common", new Object[0]);
	}

	public String getTipInneracctAmtunenough(){
		return ResManager.loadKDString("子账户内部账户（%1$s）可使用金额不足，是否继续提交？说明：该账户可使用金额（%2$s）=当前余额（%3$s）+透支额度（%4$s）-付款在途金额（%5$s）-最低留存金额（%6$s）",
				"FcaBizResource_13", "tmc-fca-common", new Object[0]);
	}
	public String getTipTransamtlot() {
		// The %s placeholder takes the detail row number.
		return ResManager.loadKDString("请填写划拨明细第%s行核定划拨金额", "FcaBizResource_14", "tmc-fca-common", new Object[0]);
	}

	public String getErrorSameacct() {
		return ResManager.loadKDString("请选择相同母账户", "FcaBizResource_15", "tmc-fca-common", new Object[0]);
	}

	public String getErrorSubstatus() {
		return ResManager.loadKDString("只有暂存的数据才允许提交", "FcaBizResource_16", "tmc-fca-common", new Object[0]);
	}

	public String getErrorUpbillRalbill() {
		return ResManager.loadKDString("上划申请存在下游单据，不允许反审核", "FcaBizResource_17", "tmc-fca-common", new Object[0]);
	}

	public String getErrorDownbillRalbill() {
		return ResManager.loadKDString("请款申请存在下游单据，不允许反审核", "FcaBizResource_18", "tmc-fca-common", new Object[0]);
	}
	public String getNoUpbillno(){
		// The CfmBizResource key prefix keeps this key distinct from FcaBizResource_18 above, even
		// though both end in 18.
		return ResManager.loadKDString("没有配置编码规则，请配置编码规则。", "CfmBizResource_18", "tmc-fca-common", new Object[0]);
	}
	public static String getAutoNoStrategy(){
		return ResManager.loadKDString("没有配置划拨策略，无法自动划拨。", "CfmBizResource_20", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoEnableStrategy(){
		return ResManager.loadKDString("配置的划拨策略已禁用。", "CfmBizResource_19", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoNoBeiUp(){
		return ResManager.loadKDString("划拨设置配置的执行操作为'提交银企'，该子账号未开通银企，无法自动划拨",
				"CfmBizResource_21", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoNoBeiDown(){
		return ResManager.loadKDString("划拨设置配置的执行操作为'提交银企'，该母账号未开通银企，无法自动划拨",
				"CfmBizResource_22", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoRefAmtZero(BigDecimal refAmt){
		// Formats at once, and BigDecimal prints with its scale, so new BigDecimal("0.00") shows
		// as 0.00.
		return String.format(ResManager.loadKDString("计算出来的自动划拨金额为%s，无法自动划拨。", "CfmBizResource_23", "tmc-fca-common", new Object[0]), refAmt);
	}

	public static String getAutoUp(){
		return ResManager.loadKDString("上划", "CfmBizResource_24", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoDown(){
		return ResManager.loadKDString("下拨", "CfmBizResource_25", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoSuccUp(){
		return ResManager.loadKDString("上划成功", "CfmBizResource_26", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoSuccDown(){
		return ResManager.loadKDString("下拨成功", "CfmBizResource_27", "tmc-fca-common", new Object[0]);
	}
	public static String getAutoActionSave(){
		return ResManager.loadKDString("保存", "CfmBizResource_28", "tmc-fca-common", new Object[0]);
	}
	public static String getAutoActionCommit(){
		return ResManager.loadKDString("提交银企", "CfmBizResource_29", "tmc-fca-common", new Object[0]);
	}
	public String getAutoLogMain(int succCount, int failCount, String typeName){
		// typeName fills two slots; for example (3, 1, "上划") gives "3个子账户上划成功，1个子账户上划失败。".
		return String.format(ResManager.loadKDString("%1$s个子账户%2$s成功，%3$s个子账户%4$s失败。", "CfmBizResource_30", "tmc-fca-common", new Object[0]), succCount,typeName,failCount,typeName);
	}

	public static String getAutoException(){
		return ResManager.loadKDString("执行过程中发生异常，异常信息:", "CfmBizResource_31", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoMasterAcctNormal(){
		return ResManager.loadKDString("母账户不是正常状态，无法自动划拨", "CfmBizResource_32", "tmc-fca-common", new Object[0]);
	}
	public static String getAutoChildAcctNormal(){
		return ResManager.loadKDString("子账户不是正常状态，无法自动划拨", "CfmBizResource_33", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoNoMultiple(){
		return ResManager.loadKDString("不允许多选，请选择一条记录。", "CfmBizResource_34", "tmc-fca-common", new Object[0]);
	}

	public static String getAutoNoGen(){
		// Returned unformatted; the caller supplies the reason for %s.
		return ResManager.loadKDString("未生成划拨单。原因：%s", "CfmBizResource_35", "tmc-fca-common", new Object[0]);
	}

	public String getAutoTransferLogMain(int succCount, int failCount, String typeName){
		// Same layout as getAutoLogMain, but it counts accounts rather than sub-accounts.
		return String.format(ResManager.loadKDString("%1$s个账户%2$s成功，%3$s个账户%4$s失败。", "CfmBizResource_36", "tmc-fca-common", new Object[0]), succCount,typeName,failCount,typeName);
	}

}
