/*
 * Contract for match data: groups of rules and bills to match, field paths per entity, per-bill
 * field properties for formula evaluation, and the entity number behind them.
 */
package kd.tmc.fca.business.service.match;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.tmc.fca.business.service.match.bean.MatchBean;

/**
 * @desc: 匹配数据转换
 */
public interface IMatchDataTransfer {

    /**
     * 转换成MatchBean
     */
    List<MatchBean> buildMatchBean();

    /**
     * 获取单据中所有字段
     */
    Map<String,List<String>> getSelectPropMap();

    Map<String, DynamicProperty> buildFilterProperties(DynamicObject bill);

    String getNumber();
}
