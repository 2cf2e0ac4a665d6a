/*
 * Checks that MatchRuleServiceImpl matches three detail bills to a rule entry and an account
 * group. When no rule covers a bill's company, it must fall back to an account group.
 */
package kd.tmc.fca.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fca.business.service.match.bean.MatchResultBean;
import kd.tmc.fca.business.service.match.impl.MatchRuleServiceImpl;
import kd.tmc.fca.business.service.match.transfer.DetailMatchDataTransfer;
import standin.SeedData;

/**
 * Rule 71 covers company 1. Its entries: 711 with a broken condition, 712 "amount > 5000", 713
 * currency CNY, 714 without a condition. Company 2 has no rule, so its bill falls back to the
 * groups holding its sub-account 13: 52 (default) and 53.
 */
class MatchRuleServiceTest {

    @Test
    void matchesRuleEntriesThenFallsBackToAccountGroup() {
        SeedData.load("business-seed.json");
        // Results are keyed by bill id, so an id returned twice makes toMap throw and the test
        // fail.
        Map<Object, MatchResultBean> results = new MatchRuleServiceImpl(new DetailMatchDataTransfer(new Object[]{801L, 802L, 803L}))
                .match().stream().collect(Collectors.toMap(MatchResultBean::getId, Function.identity()));

        // Sorting makes the check independent of result order and proves each id came back exactly
        // once.
        assertEquals(List.of(801L, 802L, 803L), results.keySet().stream().sorted().collect(Collectors.toList()));
        // 801 must land on the CNY entry 713 of rule 71 with group 51. 802 must land on the
        // condition-less entry 714 with group 52.
        assertMatch(results.get(801L), 71L, 713L, 51L);
        assertMatch(results.get(802L), 71L, 714L, 52L);
        // 803's company has no rule, so both ids are null, and the default group 52 is chosen over
        // 53.
        assertMatch(results.get(803L), null, null, 52L);
    }

    private static void assertMatch(MatchResultBean result, Long ruleId, Long entryRuleId, long groupId) {
        // Both ids are compared as one list, so a failure shows both values together.
        assertEquals(Arrays.asList(ruleId, entryRuleId), Arrays.asList(result.getRuleId(), result.getEntryRuleId()));
        // The chosen group is read from the result data under e_acctgroup.
        assertEquals(groupId, ((DynamicObject) result.getData().get("e_acctgroup")).getPkValue());
    }
}
