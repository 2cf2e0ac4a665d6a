package kd.tmc.fca.business.service.match;

import java.util.List;

import kd.tmc.fca.business.service.match.bean.MatchResultBean;

/**
 * @desc: 规则匹配服务
 */
public interface IMatchRuleService {

    /**
     * 匹配,返回每张单据的匹配结果
     */
    List<MatchResultBean> match();
}
