/*
 * Checks the reference transfer amounts and usable-balance figures that AmtCalcHelper gives for
 * sub account 12 of the seeded data. Each test starts from a freshly loaded seed and strategy,
 * then changes strategy fields or fca parameters of org 2 in place. Settings made earlier in a
 * test therefore stay in force for its later assertions. The up and down helpers pass currency 1,
 * and the up side also passes org 2, the org whose parameters the tests set. Expected values are
 * worked from the balances in the class comment.
 */
package kd.tmc.fca.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.fca.extpoint.IBalanceService;
import standin.AppParameters;
import standin.SeedData;
import standin.Services;

/**
 * Sub account 12: bank balance 10500 (1000 frozen), minimum retained 2000 and overdraft 500 by its
 * account strategy; its group row carries transfer strategy 41.
 */
class AmtCalcHelperTest {

    private DynamicObject subAcct;
    private DynamicObject strategy;

    @BeforeEach
    void seed() {
        // The seed is reloaded before every test, so a change saved by one test, such as the
        // disabled bill strategy, does not reach another.
        SeedData.load("common-seed.json");
        subAcct = BusinessDataServiceHelper.loadSingle(12L, "bd_accountbanks");
        // As TransBillEdit.calcRefTransAmt: the strategy of the group row holding the sub account.
        strategy = AmtValidateHelper.getStrategy(BusinessDataServiceHelper.loadSingle(51L, "fca_acctgroup"), subAcct);
    }

    @AfterEach
    void dropExtension() {
        // Clears the balance extension after every test; left registered, it would replace the
        // built-in calculation in the tests that follow.
        Services.registerExtension("FCA_BALANCE_AMOUNT", null);
    }

    private BigDecimal up() {
        return AmtCalcHelper.getBillTransUpRefTransAmt(subAcct, 1L, strategy, 2L);
    }

    private BigDecimal down(long acctId) {
        return AmtCalcHelper.getBillTransDownRefTransAmt(BusinessDataServiceHelper.loadSingle(acctId, "bd_accountbanks"), 1L, strategy);
    }

    /**
     * Sets the way and its one value on the shared strategy; values set for an earlier way, such
     * as upquotaamt, stay on the object.
     */
    private BigDecimal upBy(String upway, String field, int value) {
        strategy.set("upway", upway);
        strategy.set(field, value);
        return up();
    }

    private static void assertAmt(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 8500 and 8500.00 count as equal, where equals would not.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    @Test
    void upReferenceAmountForEachUpWay() {
        // The full-amount figure 8500 is 10500 less the 2000 retained; the quota way returns the
        // quota itself, scale 50% gives 10500 × 0.5 = 5250, and safety 3000 gives 10500 − 3000 =
        // 7500.
        assertAmt("8500", up());
        assertAmt("6500", upBy("isupquota", "upquotaamt", 6500));
        assertAmt("5250", upBy("isscale", "transupscale", 50));
        assertAmt("7500", upBy("issafety", "safetyamt", 3000));
    }

    @Test
    void upReferenceAmountWithRoundingBase() {
        strategy.set("transupint", "1000");
        // With base 1000, 8500 becomes 8000, 5250 becomes 5000 and 7500 becomes 7000, each rounded
        // down to a multiple of the base, while the quota 6500 comes back unrounded.
        assertAmt("8000", up());
        assertAmt("6500", upBy("isupquota", "upquotaamt", 6500));
        assertAmt("5000", upBy("isscale", "transupscale", 50));
        assertAmt("7000", upBy("issafety", "safetyamt", 3000));
    }

    @Test
    void upLimitsAndGuards() {
        strategy.set("minupamt", 9000);
        // The full-amount 8500 is below the 9000 minimum, and the result is zero.
        assertAmt("0", up());
        assertAmt("0", upBy("isupquota", "upquotaamt", 9000));
        // Scale 90% would give 9450 and safety 1000 would give 9500, yet both come back as 8500,
        // the full-amount figure.
        assertAmt("8500", upBy("isscale", "transupscale", 90));
        strategy.set("minupamt", 0);
        assertAmt("8500", upBy("issafety", "safetyamt", 1000));
        // An upway that matches none of the known ways yields zero, as does turning istransup off.
        strategy.set("upway", "other");
        assertAmt("0", up());
        strategy.set("upway", "isfullamt");
        strategy.set("istransup", false);
        assertAmt("0", up());
    }

    @Test
    void upBalanceFollowsAmountValueWay() {
        // The valid-balance way also leaves out the frozen 1000: 10500 − 1000 − 2000 = 7500; way
        // none gives no balance and so zero.
        AppParameters.set("fca", 2L, "amountvalway", "AccValidBalance");
        assertAmt("7500", up());
        AppParameters.set("fca", 2L, "amountvalway", "none");
        assertAmt("0", up());
    }

    @Test
    void registeredBalanceExtensionDecides() {
        // The extension answers 11 for the UP type and 22 otherwise, so the two results show that
        // each side calls it with its own type.
        Services.registerExtension("FCA_BALANCE_AMOUNT",
                (IBalanceService) (type, strategyId, acctId, currencyId) -> List.of(new BigDecimal("UP".equals(type) ? 11 : 22)));
        assertAmt("11", up());
        assertAmt("22", down(12L));
    }

    @Test
    void downReferenceAmountForEachDownWay() {
        // Down reference amounts for account 12 under the default way, under a fixed quota, and
        // under hand entry, which proposes nothing.
        assertAmt("4500", down(12L));
        strategy.set("downway", "isdownquota");
        strategy.set("downquotaamt", 3000);
        assertAmt("3000", down(12L));
        strategy.set("downway", "ishand");
        assertAmt("0", down(12L));
    }

    @Test
    void downPolishRules() {
        strategy.set("transdownint", "1000");
        // Base 1000 rounds 4500 up to 5000; a 5500 minimum then lifts the amount to 5500, and
        // rounding to the base gives 6000.
        assertAmt("5000", down(12L));
        strategy.set("mindownamt", 5500);
        assertAmt("6000", down(12L));
        strategy.set("solidbal", 10000);
        assertAmt("0", down(12L));
        // A fixed balance below the minimum retained tops up to the minimum: account 13 holds 500.
        strategy.set("solidbal", 1000);
        strategy.set("mindownamt", 0);
        assertAmt("0", down(12L));
        assertAmt("2000", down(13L));
        strategy.set("istransdown", false);
        assertAmt("0", down(13L));
    }

    @Test
    void usableAmountAm2WithPaymentsInTransit() {
        // A=12000 (latest account balance), B=500, D=2000; in transit: pay bills 300+200+100,
        // agent pay bill 50, up bill entries 400+70, down bill entries 600.
        BigDecimal[] am2 = AmtCalcHelper.getAM2(subAcct, 1L, false);
        // am2[3] is everything in transit: 600 pay + 50 agent + 470 up + 600 down = 1720, and
        // am2[0] = 12000 + 500 − 2000 − 1720 = 8780.
        assertAmt("8780", am2[0]);
        assertAmt("12000", am2[1]);
        assertAmt("1720", am2[3]);
        BigDecimal[] am2Bank = AmtCalcHelper.getAM2Bank(subAcct, 1L, false, 2L);
        // The bank variant starts from the bank balance instead: 10500 + 500 − 2000 − 1720 = 7280.
        assertAmt("7280", am2Bank[0]);
        assertAmt("10500", am2Bank[1]);
    }

    @Test
    void accountWithoutBankInterfaceTakesTheCashLedgerBalance() {
        // Journal of account 15: 3000 in, 500 out up to today, 900 in tomorrow.
        DynamicObject acct = BusinessDataServiceHelper.loadSingle(15L, "bd_accountbanks");
        // Only movements up to today count: 3000 − 500 = 2500, and the 900 dated tomorrow is left
        // out.
        assertAmt("2500", AmtCalcHelper.getAM2Bank(acct, 1L, false, 2L)[1]);
    }

    @Test
    void inTransitRules() {
        // Effective only: bills being paid, not submitted ones (pay bill 200, up bill 70).
        assertAmt("1450", AmtCalcHelper.getC_PayingAmt_1(subAcct, 1L, true));
        // Leaving out the submitted 200 and 70 cuts the in-transit total to 1720 − 270 = 1450, so
        // am2[0] becomes 12000 + 500 − 2000 − 1450 = 9050.
        assertAmt("9050", AmtCalcHelper.getAM2(subAcct, 1L, true)[0]);
        AppParameters.set("fca", 2L, "amountvalway", "AccValidBalance");
        // The valid-balance way takes 10500 less the 1000 frozen, giving 9500; way none gives
        // zero.
        assertAmt("9500", AmtCalcHelper.getAM2Bank(subAcct, 1L, true, 2L)[1]);
        AppParameters.set("fca", 2L, "amountvalway", "none");
        assertAmt("0", AmtCalcHelper.getAM2Bank(subAcct, 1L, true, 2L)[1]);
        // The account strategy is for another currency: no overdraft and no minimum retained.
        BigDecimal[] usd = AmtCalcHelper.getAM2(subAcct, 2L, true);
        assertAmt("0", usd[2]);
        assertAmt("0", usd[4]);
    }

    @Test
    void balanceModelAmount() {
        // The enabled bill strategy for the bill whose check runs on submit: model 92, valid balance.
        assertAmt("9500", AmtCalcHelper.getBalanceModelAmount("fca_transupbill", subAcct, 1L, 2L));
    }

    @Test
    void balanceModelChoice() {
        DynamicObject submitRule = BusinessDataServiceHelper.loadSingle(72L, "am_billstrategy");
        submitRule.set("enable", false);
        SaveServiceHelper.save(new DynamicObject[]{submitRule});
        // With rule 72 disabled the plain bank balance 10500 is used, frozen amount included.
        assertAmt("10500", AmtCalcHelper.getBalanceModelAmount("fca_transupbill", subAcct, 1L, 2L));
        // No bill strategy for the bill: the running balance of the fcs balancevalue type.
        AppParameters.set("fcs", 0L, "balancevalue", "AccValidBalance");
        // The fcs parameter is set for org 0, and the down bill gets the valid balance 10500 −
        // 1000 = 9500.
        assertAmt("9500", AmtCalcHelper.getBalanceModelAmount("fca_transdownbill", subAcct, 1L, 2L));
    }
}
