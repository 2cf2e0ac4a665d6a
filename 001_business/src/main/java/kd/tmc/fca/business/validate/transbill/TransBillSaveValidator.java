package kd.tmc.fca.business.validate.transbill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.util.SysParameterHelp;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TransBillSaveValidator extends AbsTransBillValidator {
	
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        // 自动生成的划拨单不需要校验，直接返回。
        if ("true".equals(getOption().getVariableValue("byAutoTrans", "false"))) {return ;}

        // 带有 discardFlag 变量时不校验，直接返回。
        if (getOption().getVariables().get("discardFlag") != null) {return ;}

        // The entry-rule results are computed once for the whole batch and looked up per bill
        // below, so every bill is expected to have a result in this map.
        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = validateEntryRule(dataEntity);

        for(ExtendedDataEntity extendedDataEntity : dataEntity){
            // Each bill's own payflag decides whether the entry rules apply to it.
            DynamicObject payFlag = extendedDataEntity.getDataEntity().getDynamicObject("payflag");
            if(payFlag != null && "0".equals(payFlag.getString("type"))){
                Pair<Boolean, String> pair = validateEntryRule.get(extendedDataEntity);
                if(!pair.getLeft()){
                    addErrorMessage(extendedDataEntity,pair.getRight());
                }
            }

        	// checkPush runs for every bill whatever the entry-rule outcome, so one bill can
        	// receive two messages.
        	Pair<Boolean, String> pairPush = checkPush(extendedDataEntity.getDataEntity());
			if(!pairPush.getLeft()){
                addErrorMessage(extendedDataEntity, pairPush.getRight());
            }
        }
    }
	
	private Pair<Boolean, String> checkPush(DynamicObject dynamicObject){
		 //未设置付款标识或主动付款时不校验，直接通过
		HashMap<String, Object> map = new HashMap<>(6);
		// Stays null unless the option supplies a sonacct value, which then overrides the first
		// entry's sub account.
		Long sonAccId = null;
		DynamicObject payFlag = dynamicObject.getDynamicObject("payflag");
		if((payFlag!=null && !"0".equals(payFlag.getString("type")))){
			
			// returnDataByOpHand holds a JSON object string; its sonacct and group keys, when
			// present, replace values that would otherwise come from the bill or be looked up.
			if(getOption().containsVariable("returnDataByOpHand")){
				String returnDataByOpHand = getOption().getVariableValue("returnDataByOpHand");
				map = (HashMap<String, Object>)SerializationUtils.fromJsonString(returnDataByOpHand, Map.class);
				if(map.containsKey("sonacct")){
					sonAccId = (Long)map.get("sonacct");
				}
			} 
			
			DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entrys");
			if(collection.isEmpty()){
				return Pair.of(false, ResManager.loadKDString("请填写划拨明细信息。", "AbsTransBillValidator_5", "tmc-fca-business", new Object[0]));
			}
			// Only the first entry's sub account is used; later entries are not examined here.
			DynamicObject sonAcc = collection.get(0).getDynamicObject("subacct");
			Long subAcctId ;
			if(sonAccId!=null){
				subAcctId = sonAccId;
			} else {
				subAcctId = sonAcc == null ? null : sonAcc.getLong("id");
			}
			
			if(subAcctId == null){
				return Pair.of(false, ResManager.loadKDString("划拨明细子账号不能为空", "AbsTransBillValidator_19", "tmc-fca-business", new Object[0]));
			}
			Long acct = dynamicObject.getDynamicObject("accountbank").getLong("id");
			Long company = dynamicObject.getDynamicObject("company").getLong("id");
			Long group = null;
			// Without a group from the option, checkAcc searches for the group that contains the
			// sub account.
			if(map.containsKey("group")){
				group = (Long)map.get("group");
			}
			
			// checkAcc returns null on success, so only a non-blank string marks a failure.
			String check = checkAcc(subAcctId, acct,company, group);
			if(StringUtils.isNotBlank(check)){
				return Pair.of(false,check);
			}
			return Pair.of(true,"");
		}
		return Pair.of(true, "");
	}
	
	/**
	 * Returns an error message or null, checking in order. First, the bill's company must equal
	 * the company of the account loaded from bd_accountbanks; this is skipped if that account is
	 * not found. Next, the group is taken as given or found by the sub account. The check passes
	 * when the group's parent account equals acct, and otherwise passes only if the company's
	 * isunacctgroup parameter is true. Example: acct 100, group accountbank 200 and isunacctgroup
	 * false give the not-a-parent-account message.
	 */
	private String checkAcc(Long subAcctId, Long acct, Long company, Long group){
		DynamicObject account = BusinessDataServiceHelper.loadSingle(acct, "bd_accountbanks");
		if(account!=null){
			Long pOrg = account.getDynamicObject("company").getLong("id");
			if(pOrg.compareTo(company) != 0){
				return ResManager.loadKDString("入账失败，交易明细资金组织和母账户资金组织不匹配。", "AbsTransBillValidator_22", "tmc-fca-business", new Object[0]);
			}
		}
		// Read before the group lookup, but only consulted after the parent-account comparison
		// fails.
		boolean allowNonGroupAcct = SysParameterHelp.getFcaParameterBoolean(company,"isunacctgroup");
		if(group == null){
			DynamicObject[] acctGroup = BusinessDataServiceHelper.load("fca_acctgroup", "id,company", new QFilter[]{new QFilter("entrys.bankacct", "=",subAcctId)});
			if(acctGroup == null || acctGroup.length == 0){
				return ResManager.loadKDString("入账失败，需指定子账户", "AbsTransBillValidator_20", "tmc-fca-business", new Object[0]);
			}
			// If several groups contain the sub account, the first one returned is used.
			group = acctGroup[0].getLong("id");
		}
		DynamicObject groupE = BusinessDataServiceHelper.loadSingle(group, EntityMetadataCache.getDataEntityType("fca_acctgroup"));
		if(groupE.getDynamicObject("accountbank") != null && acct.compareTo(groupE.getDynamicObject("accountbank").getLong("id")) == 0){
			return null;
		}
		if(!allowNonGroupAcct){
			return ResManager.loadKDString("入账失败，入账账号不是母账户；请检查是否为资金划拨业务，"
											+ "如明确是划拨业务，请维护母子账户组信息或联系系统管理员打开资金调度应用【允许非母子账户组进行上划下拨】参数。", 
											"AbsTransBillValidator_21", "tmc-fca-business", new Object[0]);
		}
		return null;
	}

}
