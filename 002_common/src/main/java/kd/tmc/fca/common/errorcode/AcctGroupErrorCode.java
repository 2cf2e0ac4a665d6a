/*
 * Builds the localized error codes used when saving a parent-child account group. Each method
 * creates a new ErrorCode from a fixed code string and a message loaded from the tmc-fca-common
 * resource project, passing no format arguments. Callers pick the method that matches the failed
 * check and pass the result on; nothing is cached or shared between calls.
 */
package kd.tmc.fca.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

/**
 * 母子账户组错误码
 */
public class AcctGroupErrorCode  extends TmcErrorCode{
	
	/**
	 * Raised when the group's child-account entry list is empty on save.
	 */
	public ErrorCode SONENTEYS_ISNULL() {
		return ErrorCodeUtils.create("SONENTEYS_ISNULL",
				ResManager.loadKDString("保存失败，子账户信息不能为空",
				"AcctGroupErrorCode_0", "tmc-fca-common", new Object[0]));
	}

	public ErrorCode SONACCT_ISNULL() {
		return ErrorCodeUtils.create("SONACCT_ISNULL",
				ResManager.loadKDString("保存失败，子账户银行账号为空",
				"AcctGroupErrorCode_1", "tmc-fca-common", new Object[0]));
	}

	
	/**
	 * The message keeps its %s placeholder for the duplicated account number, since no arguments
	 * are passed here.
	 */
	public ErrorCode SONACCT_ISREPEAT() {
		return ErrorCodeUtils.create("SONACCT_ISREPEAT",
				ResManager.loadKDString("子账户银行账号 %s 重复，请重新指定子账户银行账号",
				"AcctGroupErrorCode_2", "tmc-fca-common", new Object[0]));
	}
	
	
	public ErrorCode SONACCT_ISONLYONE() {
		return ErrorCodeUtils.create("SONACCT_ISREPEAT",
				ResManager.loadKDString("子账户银行账号 %s 重复，请重新指定子账户银行账号",
				"AcctGroupErrorCode_2", "tmc-fca-common", new Object[0]));
	}

	

	
	/**
	 * %s stands for the child account that lacks its corresponding inner account.
	 */
	public ErrorCode INNERACCT_ISREQUEST() {
		return ErrorCodeUtils.create("INNERACCT_ISREQUEST",
				ResManager.loadKDString("保存失败，%s子账户“对应内部账号”字段为必填",
				"AcctGroupErrorCode_4", "tmc-fca-common", new Object[0]));
	}
	
	public ErrorCode BANKCATE_ISDIFF() {
		return ErrorCodeUtils.create("BANKCATE_ISDIFF",
				ResManager.loadKDString("保存失败，母子账号银行类别不一样",
				"AcctGroupErrorCode_5", "tmc-fca-common", new Object[0]));
	}
	
	public ErrorCode COMPANY_ISDIFF() {
		return ErrorCodeUtils.create("COMPANY_ISDIFF",
				ResManager.loadKDString("保存失败，母账户资金组织和银行账号的申请公司不一致",
				"AcctGroupErrorCode_6", "tmc-fca-common", new Object[0]));
	}
	
	public ErrorCode BATCHCONTENT_CANNOTNULL() {
		return ErrorCodeUtils.create("BATCHCONTENT_CANNOTNULL",
				ResManager.loadKDString("批量录入内容不能为空",
				"AcctGroupErrorCode_7", "tmc-fca-common", new Object[0]));
	}
	
	/**
	 * Rejects a group whose parent bank account and currency already belong to a group in usable
	 * status.
	 */
	public ErrorCode BANKACCT_CURR_ONLYONE() {
		return ErrorCodeUtils.create("BANKACCT_CURR_ONLYONE",
				ResManager.loadKDString("保存失败，该母账户银行账号+币种已存在可用状态的母子账户组",
				"AcctGroupErrorCode_8", "tmc-fca-common", new Object[0]));
	}


}
