/*
 * Supplies the localized error codes for up-transfer and down-allocation strategy validation, plus
 * the permission and duplicate-number checks around them. Each method creates a fresh ErrorCode
 * from a code string and a message under resource keys TransErrorCode_0 to TransErrorCode_13 in
 * tmc-fca-common, passing no format arguments.
 */
package kd.tmc.fca.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

/*
 * 上划下拨错误码
 *         
 */
public class TransErrorCode   extends TmcErrorCode{
    
	
	/**
	 * Used when neither the up-transfer nor the down-allocation strategy is enabled on save.
	 */
	public ErrorCode MUSTWRITEUPANDDOWN() {
        return ErrorCodeUtils.create("MUSTWRITEUPANDDOWN",
                ResManager.loadKDString("保存失败，未启用上划或下拨策略。",
                "TransErrorCode_0", "tmc-fca-common", new Object[0]));
    }
	/**
	 * This code and the next four report amounts that must be entered and be greater than zero:
	 * up-transfer quota, up-transfer ratio, retained amount, down-allocation quota and minimum
	 * balance.
	 */
	public ErrorCode MUSTWRITEUPQUOTAAMT() {
        return ErrorCodeUtils.create("MUSTWRITEUPQUOTAAMT",
                ResManager.loadKDString("保存失败，上划定额必录，且大于0。",
                "TransErrorCode_1", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTWRITETRANSUPSCALE() {
        return ErrorCodeUtils.create("MUSTWRITETRANSUPSCALE",
                ResManager.loadKDString("保存失败，上划比例必录，且大于0。",
                "TransErrorCode_2", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTWRITESAFETYAMT() {
        return ErrorCodeUtils.create("MUSTWRITESAFETYAMT",
                ResManager.loadKDString("保存失败，留存金额必录，且大于0。",
                "TransErrorCode_3", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTWRITEDOWNQUOTAAMT() {
        return ErrorCodeUtils.create("MUSTWRITEDOWNQUOTAAMT ",
                ResManager.loadKDString("保存失败，下拨定额必录，且大于0。",
                "TransErrorCode_4", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTWRITESOLIDBALANCE() {
        return ErrorCodeUtils.create("MUSTWRITESOLIDBALANCE ",
                ResManager.loadKDString("保存失败，最小余额必录，且大于0。",
                "TransErrorCode_5", "tmc-fca-common", new Object[0]));
    }
	
	/**
	 * Reports a missing down-allocation method; the code after it does the same for the
	 * up-transfer method.
	 */
	public ErrorCode MUSTWRITEDOWNWAY() {
        return ErrorCodeUtils.create("MUSTWRITEDOWNWAY ",
                ResManager.loadKDString("保存失败，下拨方式必录",
                "TransErrorCode_6", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTWRITEUPWAY() {
        return ErrorCodeUtils.create("MUSTWRITEUPWAY ",
                ResManager.loadKDString("保存失败，上划方式必录",
                "TransErrorCode_7", "tmc-fca-common", new Object[0]));
    }
	
	/**
	 * Fails when the minimum up-transfer amount is below the transfer rounding base, for example a
	 * minimum of 500 against a base of 1000; the next code applies the same rule to the minimum
	 * down-allocation amount.
	 */
	public ErrorCode MUSTUPCOMPARE() {
        return ErrorCodeUtils.create("MUSTUPCOMPARE ",
                ResManager.loadKDString("保存失败，最小上划金额必须大于等于划拨取整基数",
                "TransErrorCode_8", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTDOWNCOMPARE() {
        return ErrorCodeUtils.create("MUSTDOWNCOMPARE ",
                ResManager.loadKDString("保存失败，最小下拨金额必须大于等于划拨取整基数",
                "TransErrorCode_9", "tmc-fca-common", new Object[0]));
    }
	
	/**
	 * Permission message for querying unprocessed up-transfer applications; the next one covers
	 * unprocessed fund-request applications.
	 */
	public ErrorCode MUSTUNTRANSUPQX() {
        return ErrorCodeUtils.create("MUSTUNTRANSUPQX ",
                ResManager.loadKDString("您没有未处理上划申请单查询权限",
                "TransErrorCode_10", "tmc-fca-common", new Object[0]));
    }
	
	public ErrorCode MUSTUNTRANSDOWNQX() {
        return ErrorCodeUtils.create("MUSTUNTRANSDOWNQX ",
                ResManager.loadKDString("您没有未处理请款申请单查询权限",
                "TransErrorCode_11", "tmc-fca-common", new Object[0]));
    }
	public ErrorCode MUSEXPORTLIST() {
        return ErrorCodeUtils.create("MUSEXPORTLIST",
                ResManager.loadKDString("没有操作权限",
                "TransErrorCode_12", "tmc-fca-common", new Object[0]));
    }
	
	/**
	 * The escaped double quotes make the quotes around 编码 appear literally in the message text.
	 */
	public ErrorCode EXISTNUMBER() {
        return ErrorCodeUtils.create("EXISTNUMBER",
                ResManager.loadKDString("\"编码\"已存在",  
                "TransErrorCode_13", "tmc-fca-common", new Object[0]));
    }
}
