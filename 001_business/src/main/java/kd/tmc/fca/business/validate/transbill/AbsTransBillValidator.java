package kd.tmc.fca.business.validate.transbill;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.resource.FcaBizResource;
import kd.tmc.fca.common.util.SysParameterHelp;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 划拨单校验基类: the entry rules and the organisation initialisation checks that the save and
 * submit validators share.
 */
public abstract class AbsTransBillValidator extends AbstractTmcBizOppValidator {

    /**
     * 划拨明细规则: one pair per bill, left true when the bill passes, otherwise the first failing
     * rule's message. Discarded and deleted rows are not checked.
     */
    public Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule(ExtendedDataEntity[] dataEntities) {
        Map<ExtendedDataEntity, Pair<Boolean, String>> result = new HashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            result.put(dataEntity, checkEntries(dataEntity.getDataEntity().getDynamicObjectCollection("entrys")));
        }
        return result;
    }

    private Pair<Boolean, String> checkEntries(DynamicObjectCollection entries) {
        if (entries.isEmpty()) {
            return Pair.of(false, ResManager.loadKDString("请填写划拨明细信息。", "AbsTransBillValidator_5", "tmc-fca-business", new Object[0]));
        }
        int innerCount = 0;
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            String state = entry.getString("state");
            if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) || FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                continue;
            }
            count++;
            if (entry.getDynamicObject("subacct") == null) {
                return Pair.of(false, ResManager.loadKDString("划拨明细子账号不能为空", "AbsTransBillValidator_19", "tmc-fca-business", new Object[0]));
            }
            if (entry.getBigDecimal("transamt").signum() <= 0) {
                return Pair.of(false, String.format(new FcaBizResource().getTipTransamtlot(), i + 1));
            }
            if (EmptyUtil.isNoEmpty(entry.getDynamicObject("inneracctbank"))) {
                innerCount++;
            }
        }
        // TransBillHelper.isInnerAcctTrans judges the whole bill by its first row's inner account.
        if (innerCount != 0 && innerCount != count) {
            return Pair.of(false, ResManager.loadKDString("划拨单内银行账户必须全部与内部账户有关或者全部无关。", "AbsTransBillValidator_18", "tmc-fca-business", new Object[0]));
        }
        return Pair.of(true, "");
    }

    /**
     * 单据涉及的资金组织: the header company and every row's sub-account company.
     */
    public Set<Long> getAllOrgIds(ExtendedDataEntity[] dataEntities) {
        Set<Long> orgIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            if (bill.getDynamicObject("company") != null) {
                orgIds.add((Long) bill.getDynamicObject("company").getPkValue());
            }
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                if (entry.getDynamicObject("subacct_company") != null) {
                    orgIds.add((Long) entry.getDynamicObject("subacct_company").getPkValue());
                }
            }
        }
        return orgIds;
    }

    /**
     * 已完成初始化的组织: the cash application's initialisation record (cas_init) of the org is
     * finished.
     */
    public Set<Long> getAllOrgIsInnit(Set<Long> orgIds) {
        QFilter filter = new QFilter("org", "in", orgIds).and("isfinishinit", "=", "1");
        return QueryServiceHelper.query("cas_init", "org", filter.toArray()).stream()
                .map(d -> d.getLong("org")).collect(Collectors.toSet());
    }

    /**
     * 组织是否校验初始化: the fca parameter ischeckinit of each org, false when unset. The key is
     * not named by the code; the submit message "请先完成…初始化" gives its meaning.
     */
    public Map<Long, Boolean> loadBatchAppParameterByOrg(Set<Long> orgIds) {
        Map<Long, Boolean> params = new HashMap<>(orgIds.size());
        orgIds.forEach(orgId -> params.put(orgId, SysParameterHelp.getFcaParameterBoolean(orgId, "ischeckinit")));
        return params;
    }
}
