/*
 * Works out how much money can move between bank accounts in fund pooling. It computes the
 * available amount (AM2), suggested collection (up) and allocation (down) amounts, and the
 * in-transit totals taken from payment, agent-pay and transfer bills. AM2 is balance A plus
 * overdraft B minus in-transit C minus minimum retained D. B and D come from the account's
 * strategy, which getAcctStratg returns only when its currency matches the requested one, so both
 * are zero otherwise. The up and down calculations first ask the FCA_BALANCE_AMOUNT extension
 * point for an amount and fall back to the built-in strategy rules only when it returns nothing.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.fca.extpoint.IBalanceService;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.model.BalanceModelService;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaUpWayEnum;
import kd.tmc.fca.common.enums.SettleMentTypeEnum;
import kd.tmc.fca.common.util.String2DecUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class AmtCalcHelper {

    private static Log logger = LogFactory.getLog(AmtCalcHelper.class);

    /**
     * AM2=A+B-C-D
     *
     * @param bankAcct
     * @param currencyId
     * @param iseffective 结算日是否有效
     * @return
     */
    public static BigDecimal getAM2Total(DynamicObject bankAcct, Object currencyId, boolean iseffective) {
        // Index 0 of the array already holds AM2; this recomputes it from the parts at indexes 1
        // to 4. Example: balance 1000, overdraft 200, in-transit 300, minimum retained 100 gives
        // 1000 + 200 - 300 - 100 = 800.
        BigDecimal[] am2 = getAM2(bankAcct, currencyId, iseffective);
        return am2[1].add(am2[2]).subtract(am2[3]).subtract(am2[4]);
    }

    /**
     * Balance A here is the latest stored balance record, not a live bank or cash-service query.
     * iseffective is passed through to the in-transit sums: true counts only bills already being
     * paid, false also counts submitted and audited bills.
     */
    public static BigDecimal[] getAM2(DynamicObject bankAcct, Object currencyId, boolean iseffective) {
        // currencyId is parsed from its string form, so a null or non-numeric value throws here. A
        // missing or other-currency strategy is null, which makes B and D zero.
        DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
        BigDecimal a = getCurrBalance(bankAcct);
        BigDecimal b = getB_OverdrawBalance(bankAcct, bankStratg);
        BigDecimal c = getC_PayingAmt_1(bankAcct, currencyId,iseffective);
        BigDecimal d = getD_MinRemainedAmt(bankAcct, bankStratg);
        BigDecimal am2 = a.add(b).add(c.negate()).add(d.negate());
        logger.info("AmtCalcHelper-getAM2: am2:" + am2 + " balance:" + a + " b:" + b + " c:" + c +" d:" + d);
        // Callers read the parts by position, so this order must stay as it is.
        return Arrays.asList(am2, a, b, c, d).toArray(new BigDecimal[0]);//am2,balance,b_OverdrawBalance,c_PayingAmt,d_MinRemainedAmt
    }

    /**
     * Same as getAM2, except that A follows the org's "amountvalway" parameter. If the parameter
     * is neither recognised value, A stays zero and the result is B - C - D.
     */
    public static BigDecimal[] getAM2Bank(DynamicObject bankAcct, Object currencyId,boolean iseffective,long orgId) {
        DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
        String amountValWay = SystemParameterHelper.getAppStringParameter(TmcAppEnum.FCA.getId(), orgId, "amountvalway");
        BigDecimal a = BigDecimal.ZERO;
        if ("AccCurrBalance".equals(amountValWay)){
            a = getA_CurrBalance(bankAcct, currencyId);
        } else if ("AccValidBalance".equals(amountValWay)){
            a = getA_ValidBalance(bankAcct, currencyId);
        }
        BigDecimal b = getB_OverdrawBalance(bankAcct, bankStratg);
        BigDecimal c = getC_PayingAmt_1(bankAcct, currencyId,iseffective);
        BigDecimal d = getD_MinRemainedAmt(bankAcct, bankStratg);
        BigDecimal am2 = a.add(b).add(c.negate()).add(d.negate());
        logger.info("AmtCalcHelper-getAM2: am2:" + am2  + " balance:" + a +" b:" + b + " c:" + c +" d:" + d);
        return Arrays.asList(am2, a, b, c, d).toArray(new BigDecimal[0]);//am2,balance,b_OverdrawBalance,c_PayingAmt,d_MinRemainedAmt
    }

    private static BigDecimal getCurrBalance(DynamicObject bankAcct) {
        // Fetches at most one record, ordered by business date descending, so this is the most
        // recent balance. With no record the balance is zero.
        DynamicObject[] load = BusinessDataServiceHelper.load("ifm_accountbalance", "amount", new QFilter("accountbank", "=", bankAcct.getPkValue()).toArray(), "bizdate desc", 1);
        return load.length > 0 ? load[0].getBigDecimal("amount") : BigDecimal.ZERO;
    }


    /**
     * 计算实际可归集金额（上划）
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getBillTransUpRefTransAmt(DynamicObject bankAcct,
                                                       Object currencyId,
                                                       DynamicObject stratg,
                                                       long org) {
        logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: start------");
        // The extension result is treated as a list of amounts. When it is non-null and non-empty,
        // its first element is the answer and none of the built-in rules below run.
        PluginProxy<IBalanceService> proxy = PluginProxy.create(IBalanceService.class, "FCA_BALANCE_AMOUNT");
        List<BigDecimal> balanceList = (List<BigDecimal>) proxy.callReplace(service -> {
            Long strategyId = null;
            Long accountId = bankAcct.getLong("id");
            if (stratg != null) {
                strategyId = stratg.getLong("id");
            }
            // currencyId is cast straight to Long here, so it must already be a Long; an Integer
            // or String would throw ClassCastException.
            Long currency = (Long) currencyId;
            return service.getBalanceAmount("UP", strategyId, accountId, currency);
        });
        if (balanceList != null && !balanceList.isEmpty()) {
            return balanceList.get(0);
        }

        BigDecimal amt = BigDecimal.ZERO;
        // Only the built-in path reads the passed strategy's fields, so it needs a non-null
        // strategy. A strategy with collection switched off yields zero.
        boolean isTransUp = stratg.getBoolean("istransup");
        logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: istransup:{} amt:{}", stratg, amt);
        if (!isTransUp) {
            return amt;
        }

        // The minimum retained amount comes from the account's own strategy (currency-matched),
        // while every other rule below reads the passed-in strategy.
        DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
        BigDecimal baseAmt = new BigDecimal(0);
        String amountValWay = SystemParameterHelper.getAppStringParameter(TmcAppEnum.FCA.getId(), org, "amountvalway");
        BigDecimal  balance = BigDecimal.ZERO;
        if ("AccCurrBalance".equals(amountValWay)){
            balance = getA_CurrBalance(bankAcct, currencyId);
        } else if ("AccValidBalance".equals(amountValWay)){
            balance = getA_ValidBalance(bankAcct, currencyId);
        }
        BigDecimal minRemainedAmt = getD_MinRemainedAmt(bankAcct, bankStratg);
        logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:isOpenBei:{}, minRemainedAmt:{}", isOpenBei, minRemainedAmt);
        // baseAmt is the balance above the minimum retained and is never negative. Example:
        // balance 5000 and minimum 1200 give 3800; balance 1000 gives 0.
        if (balance.compareTo(minRemainedAmt) > 0) {
            baseAmt = balance.subtract(minRemainedAmt);
        }
        logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:baseAmt:{}", baseAmt);
        BigDecimal minTransUpAmt = stratg.getBigDecimal("minupamt");
        String intAmtStr = stratg.getString("transupint");
        // intAmt is the rounding unit; zero means amounts are not rounded to a multiple.
        BigDecimal intAmt = String2DecUtil.string2Dec(intAmtStr);
        boolean isInt = !intAmt.equals(BigDecimal.ZERO);

        String upway = stratg.getString("upway");
        // Full-amount mode moves baseAmt rounded down to the unit and drops to zero below the
        // minimum collection amount. Example: baseAmt 3800 and unit 1000 give 3000, which becomes
        // 0 if the minimum is 5000.
        if (FcaUpWayEnum.ISFULLAMT.getValue().equals(upway)) {
            amt = isInt ? toDownInt(baseAmt, intAmt) : baseAmt;
            if (amt.compareTo(minTransUpAmt) < 0) {
                amt = BigDecimal.ZERO;
            }
            logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:isfullamt isInt:{} amt:{}", isInt,amt);
            return amt;
        } else if (FcaUpWayEnum.ISUPQUOTA.getValue().equals(upway)) {
            BigDecimal upquotAmt = stratg.getBigDecimal("upquotaamt");
            if (baseAmt.compareTo(upquotAmt) >= 0) {
                amt = upquotAmt;
            } else {
                amt = BigDecimal.ZERO;
            }
            logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:isupquota:{}", amt);
            return amt;
        } else if (FcaUpWayEnum.ISSCALE.getValue().equals(upway)) {
            // Amounts are rounded to the currency's amount precision, or to 10 places if the
            // currency is not found.
            DynamicObject currency = QueryServiceHelper.queryOne("bd_currency", "amtprecision",
                    new QFilter[]{new QFilter("id", "=", currencyId)});

            int currencyScale = 10;
            if (currency != null) {
                currencyScale = currency.getInt("amtprecision");
            }

            BigDecimal scale = stratg.getBigDecimal("transupscale");
            // 按比例上划
            amt = balance.multiply(scale).divide(new BigDecimal(100)).setScale(currencyScale, RoundingMode.HALF_UP);

            // Caps the share at baseAmt so the minimum retained stays in the account. Continuing
            // the example, 3000 is under 3800 and stays 3000; rounding with unit 1000 keeps 3000.
            amt = amt.compareTo(baseAmt) > 0 ? baseAmt : amt;
            if (amt.compareTo(BigDecimal.ZERO) <= 0) {
                amt = BigDecimal.ZERO;
            } else {
                amt = isInt ? toDownInt(amt, intAmt) : amt;
            }
            logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:isscale: isInt:{}, amt:{}", isInt,amt);
            return amt;
        } else if (FcaUpWayEnum.ISSAFETY.getValue().equals(upway)) {
            // When the minimum retained is at least the safety amount, the rule behaves like
            // full-amount mode. Otherwise it leaves only the safety amount, moving balance minus
            // safetyamt.
            BigDecimal safeAmt = stratg.getBigDecimal("safetyamt");
            if (minRemainedAmt.compareTo(safeAmt) >= 0) {
                amt = isInt ? toDownInt(baseAmt, intAmt) : baseAmt;
                // 不满足最小上划限额时，不能上划
                if (amt.compareTo(minTransUpAmt) < 0) {
                    amt = BigDecimal.ZERO;
                }
                logger.info("AmtCalcHelper-getBillTransUpRefTransAmt: issafety 1.1 isInt:{},1.1 amt:", isInt,amt);
                return amt;
            } else {
                // Example: balance 5000, minimum 1200 and safety 2000 give 3000 before rounding
                // and the minimum collection check.
                amt = isInt ? toDownInt(balance.subtract(safeAmt), intAmt) : balance.subtract(safeAmt);
                // 不满足最小上划限额时，不能上划
                if (amt.compareTo(minTransUpAmt) < 0) {
                    amt = BigDecimal.ZERO;
                }
                logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:  issafety 2.1 isInt:{} 2.1 amt:{}", amt);
                return amt;
            }
        }

        // Reached for any collection mode not handled above.
        return BigDecimal.ZERO;
    }

    /**
     * 计算下拨金额 （下划）
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getBillTransDownRefTransAmt(DynamicObject bankAcct,
                                                         Object currencyId, DynamicObject stratg) {
        logger.info("AmtCalcHelper-getBillTransDownRefTransAmt: start------");

        // Same extension point as collection, asked with direction "DOWN"; a non-empty result
        // replaces the built-in rules.
        PluginProxy<IBalanceService> proxy = PluginProxy.create(IBalanceService.class, "FCA_BALANCE_AMOUNT");
        List<BigDecimal> balanceList = (List<BigDecimal>) proxy.callReplace(service -> {
            Long strategyId = null;
            Long accountId = bankAcct.getLong("id");
            if (stratg != null) {
                strategyId = stratg.getLong("id");
            }
            Long currency = (Long) currencyId;
            return service.getBalanceAmount("DOWN", strategyId, accountId, currency);
        });
        if (balanceList != null && !balanceList.isEmpty()) {
            return balanceList.get(0);
        }

        BigDecimal amt = BigDecimal.ZERO;
        boolean isTransDown = stratg.getBoolean("istransdown");
        if (!isTransDown) {
            return amt;
        }
        DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
        logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:isOpenBei:{}", isOpenBei);
        BigDecimal baseAmt = new BigDecimal(0);
        // Allocation always uses the current balance, whatever the org's amount parameter says.
        BigDecimal balance = getA_CurrBalance(bankAcct, currencyId);
        BigDecimal minRemainedAmt = getD_MinRemainedAmt(bankAcct, bankStratg);
        logger.info("AmtCalcHelper-getBillTransUpRefTransAmt:isOpenBei:{}, minRemainedAmt:{}", isOpenBei, minRemainedAmt);
        if (balance.compareTo(minRemainedAmt) > 0){
            baseAmt = balance.subtract(minRemainedAmt);
        }
        logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:baseAmt:{}", baseAmt);
        String downway = stratg.getString("downway");
        logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:downway:{}", downway);
        // Top-up mode fills the account up to a target: the fixed balance, or the minimum retained
        // when the fixed balance is lower. The amount is rounded up to the unit and raised to at
        // least the minimum allocation.
        if (FcaDownWayEnum.ISPOLISH.getValue().equals(downway)) {
            BigDecimal minTransDownAmt = stratg.getBigDecimal("mindownamt");
            BigDecimal fixedBalance = stratg.getBigDecimal("solidbal");
            String intAmtStr = stratg.getString("transdownint");
            BigDecimal intAmt = String2DecUtil.string2Dec(intAmtStr);
            boolean isInt = !intAmt.equals(BigDecimal.ZERO);

            //固定金额不低于账户最低留存金额：补足到固定金额
            if (fixedBalance.compareTo(minRemainedAmt) >= 0) {
                // The account already holds the fixed balance, so nothing is allocated.
                if (balance.compareTo(fixedBalance) >= 0) {
                    logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:ispolish 1.1");
                    return BigDecimal.ZERO;
                }
                // Example: fixed 10000, balance 6500 and unit 1000 give 3500, rounded up to 4000.
                // With a minimum allocation of 5000 the result becomes 5000.
                amt = isInt? toUpInt(fixedBalance.subtract(balance), intAmt) : fixedBalance.subtract(balance);
                if (amt.compareTo(minTransDownAmt) < 0){
                    // The raised minimum is also rounded up, so the result stays a multiple of the
                    // unit.
                    amt = isInt ? toUpInt(minTransDownAmt, intAmt) : minTransDownAmt;
                }
                logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:ispolish 1.2 amt:{}, isInt:{}", amt, isInt);
                return amt;
            }
            //固定金额低于账户最低留存金额：补足到最低留存金额
            if (balance.compareTo(minRemainedAmt) >= 0) {
                logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:ispolish 2.1");
                return BigDecimal.ZERO;
            }
            //给根据下拨金额规则计算下拨金额
            amt = isInt? toUpInt(minRemainedAmt.subtract(balance), intAmt) : minRemainedAmt.subtract(balance);
            if (amt.compareTo(minTransDownAmt) < 0){
                amt = isInt ? toUpInt(minTransDownAmt, intAmt) : minTransDownAmt;
            }
             logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time:  ispolish 2.2 amt:{},isInt:{}", amt, isInt);
            return amt;

        } else if (FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(downway)) {
            // Quota mode allocates the fixed quota regardless of the current balance.
            amt = stratg.getBigDecimal("downquotaamt");
            logger.info("AmtCalcHelper-getBillTransDownRefTransAmt:isdownquota amt:{}", amt);
            return amt;
        }
        // Reached for any allocation mode not handled above.
        return BigDecimal.ZERO;
    }

    //向下取整
    private static BigDecimal toDownInt(BigDecimal baseAmt, BigDecimal intAmt) {
        // Takes the whole-number quotient, truncated toward zero, times the unit. Example: 3800
        // with unit 1000 gives 3 × 1000 = 3000. A zero unit would throw ArithmeticException, which
        // is why callers check isInt first.
        return baseAmt.divide(intAmt, 0, RoundingMode.DOWN).multiply(intAmt);
    }

    //向上取整
    private static BigDecimal toUpInt(BigDecimal baseAmt, BigDecimal intAmt) {
       // Rounds the quotient away from zero. Example: 3500 with unit 1000 gives 4 × 1000 = 4000,
       // and 3000 stays 3000.
       return baseAmt.divide(intAmt, 0, RoundingMode.UP).multiply(intAmt);
    }


    /**
     * A.当前余额
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getA_CurrBalance(DynamicObject bankAcct,
                                              Object currencyId) {
        Long currTime = new Date().getTime();
        logger.info("AmtCalcHelper-getA_CurrBalance-time: " + currTime + "  start");
        BigDecimal balance = null;
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
        String finorgtype = bankAcct.getString("finorgtype");
        // The bank-interface query is used when the account has the interface flag set or
        // finorgtype is "1"; otherwise the cash module's account amount service is asked.
        if (isOpenBei || "1".equals(finorgtype)) {
            //查询接口
            balance = getA1_CurrBalance(bankAcct, currencyId);
        } else {
            balance = getA2_CurrBalance(bankAcct, currencyId);
        }
        balance = balance == null ? new BigDecimal(0) : balance;
        logger.info("AmtCalcHelper-getA_CurrBalance-time: " + currTime + "  start isOpenBei:" + isOpenBei + " balance:" + balance + " bankAcctid:" + bankAcct.getPkValue());
        return balance;
    }

    /**
     * A.有效余额
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getA_ValidBalance(DynamicObject bankAcct,
                                              Object currencyId) {
        Long currTime = new Date().getTime();
        logger.info("AmtCalcHelper-getA_CurrBalance-time: " + currTime + "  start");
        BigDecimal balance = null;
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
        String finorgtype = bankAcct.getString("finorgtype");
        // Only the interface branch differs from getA_CurrBalance; the other branch uses the same
        // cash-service lookup.
        if (isOpenBei || "1".equals(finorgtype)) {
            //查询接口
            balance = getA1_ValidBalance(bankAcct, currencyId);
        } else {
            balance = getA2_CurrBalance(bankAcct, currencyId);
        }
        balance = balance == null ? new BigDecimal(0) : balance;
        logger.info("AmtCalcHelper-getA_CurrBalance-time: " + currTime + "  start isOpenBei:" + isOpenBei + " balance:" + balance + " bankAcctid:" + bankAcct.getPkValue());
        return balance;
    }


    /**
     * 某时间段内付款单已付款总金额
     *
     * @param bankacctId 付款银行账户ID
     * @param currencyId 币种ID
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @return 付款总金额
     */
    public static BigDecimal getPayBillPayAmt(long bankacctId, long currencyId, Date startTime, Date endTime) {
        // Counts only bills already paid, with pay dates inside the range. Bills whose settlement
        // type is business, bank or check are excluded. With no match the result is zero.
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.PAYED.getValue());
        QFilter startTimeFilter = new QFilter("paydate", ">=", startTime);
        QFilter endTimeFilter = new QFilter("paydate", "<=", endTime);
        QFilter draftBillFilter = new QFilter("settletype.settlementtype", "not in",
                new String[]{SettleMentTypeEnum.BUSINESS.getValue(), SettleMentTypeEnum.BANK.getValue(),
                        SettleMentTypeEnum.CHECK.getValue()});
        QFilter[] filters = new QFilter[]{new QFilter("payeracctbank", "=", bankacctId),
                new QFilter("currency", "=", currencyId),
                statusFilter, startTimeFilter, endTimeFilter, draftBillFilter};
        // The key-less groupBy collapses every matching bill into one summed row. Both ends of the
        // pay date range are inclusive. Both data sets are closed on the way out.
        try (DataSet payBillSet = QueryServiceHelper.queryDataSet("paymentbill", "cas_paybill",
                "payeracctbank.id,currency.id,actpayamt", filters, null);
             DataSet ds = payBillSet.groupBy().sum("actpayamt").finish()) {
            if (ds.hasNext()) {
                Row row = ds.next();
                return row.getBigDecimal("actpayamt");
            }
        }
        return Constants.ZERO;
    }

    private static BigDecimal getA1_CurrBalance(DynamicObject bankAcct, Object currencyId) {
        // The account primary key and currencyId must both be Longs for these casts.
        BigDecimal balance = BankServiceHelper.getCurBalance((Long) bankAcct.getPkValue(), (Long) currencyId);
        balance = balance == null ? new BigDecimal(0) : balance;
        return balance;
    }

    private static BigDecimal getA1_ValidBalance(DynamicObject bankAcct, Object currencyId) {
        BigDecimal balance = BankServiceHelper.getValidBalance((Long) bankAcct.getPkValue(), (Long) currencyId);
        balance = balance == null ? new BigDecimal(0) : balance;
        return balance;
    }

    private static BigDecimal getA2_CurrBalance(DynamicObject bankAcct, Object currencyId) {
        Long time = new Date().getTime();
        Long bankAcctId = (Long) bankAcct.getPkValue();
        logger.info("getA2_CurrBalance  parameter-->: " + time + "  " + bankAcct.get("company_id") + "   " + bankAcctId + "   " + currencyId);
        // Asks the cash module for the account's amount in this currency as of the current date. A
        // null result becomes zero.
        BigDecimal balance = (BigDecimal) DispatchServiceHelper.invokeBizService("fi", "cas", "accountAmountService",
                "getAmountByAccount", new Object[]{bankAcctId, (Long) currencyId, DateUtils.getCurrentDate()});
        logger.info("getA2_CurrBalance  parameter-->: result " + time + "  " + balance);
        balance = balance == null ? new BigDecimal(0) : balance;
        return balance;
    }

    /**
     * B.透支额度
     *
     * @param bankAcct
     * @return
     */
    public static BigDecimal getB_OverdrawBalance(DynamicObject bankAcct, DynamicObject stratg) {
        // Overdraft limit read from the strategy; a null strategy means no overdraft.
        if (stratg == null)
            return new BigDecimal(0);

        return stratg.getBigDecimal("overamt");
    }

    /**
     * C.在途金额
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getC_PayingAmt(DynamicObject bankAcct, Object currencyId,boolean iseffective) {
        // In-transit total: payment bills plus agent-pay bills plus transfer bills, with payment
        // bills summed by the shared cash helper.
        BigDecimal c1Amount = getC1_PayingAmt(bankAcct, currencyId,iseffective);
        BigDecimal c1AgentAmount = getC1_AgentPayingAmt(bankAcct, currencyId,iseffective);
        BigDecimal c2Amount = getC2_PayingAmt(bankAcct, (Long)currencyId,iseffective);
        logger.info("getC_PayingAmt  parameter-->: bankAcct:" + bankAcct.getPkValue() + "  currencyId: " + currencyId + "   " + "isPay:" + iseffective +" c1Amount:" + c1Amount + " c1AgentAmount:" +c1AgentAmount +" c2Amount:" + c2Amount);
        return c1Amount.add(c1AgentAmount).add(c2Amount);
    }

    /**
     * Same sum as getC_PayingAmt, but payment bills are summed by the local getPayBillOnWayAmt;
     * this is the variant used for AM2.
     */
    public static BigDecimal getC_PayingAmt_1(DynamicObject bankAcct, Object currencyId,boolean iseffective) {
        BigDecimal c1Amount = getC1_PayingAmt_1(bankAcct, currencyId,iseffective);
        BigDecimal c1AgentAmount = getC1_AgentPayingAmt(bankAcct, currencyId,iseffective);
        BigDecimal c2Amount = getC2_PayingAmt(bankAcct, (Long)currencyId,iseffective);
        logger.info("getC_PayingAmt  parameter-->: bankAcct:" + bankAcct.getPkValue() + "  currencyId: " + currencyId + "   " + "isPay:" + iseffective +" c1Amount:" + c1Amount + " c1AgentAmount:" +c1AgentAmount +" c2Amount:" + c2Amount);
        return c1Amount.add(c1AgentAmount).add(c2Amount);
    }

    /**
     * C.1 付款单在处理中金额
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getC1_PayingAmt(DynamicObject bankAcct, Object currencyId,boolean iseffective) {
        return CasBusinessHelper.getPayBillOnWayAmt((Long) bankAcct.getPkValue(), (Long) currencyId, iseffective);
    }

    public static BigDecimal getC1_PayingAmt_1(DynamicObject bankAcct, Object currencyId,boolean iseffective) {
        return getPayBillOnWayAmt((Long) bankAcct.getPkValue(), (Long) currencyId, iseffective);
    }

    /**
     * Sums payment bills being paid from this account in this currency, leaving out bills with the
     * wait-schedule flag set and bills of business, bank or check settlement type. isEffective
     * false widens the status to submitted and audited bills.
     */
    public static BigDecimal getPayBillOnWayAmt(long bankacctId, long currencyId,  boolean isEffective) {
        //支付状态
        QFilter status = new QFilter("billstatus",  "=", BillStatusEnum.BEING.getValue());
        if(!isEffective){
            //还包含：已提交、已审核
            status.or(new QFilter("billstatus",  "=", BillStatusEnum.SUBMIT.getValue()));
            status.or(new QFilter("billstatus",  "=", BillStatusEnum.AUDIT.getValue()));
        }

        // Cross-currency bills match on their payment currency; other bills match on the bill
        // currency. This pairs with the field chosen in the loop below.
        QFilter currencyFilter = new QFilter("isdiffcur","=","1").and(new QFilter("dpcurrency","=", currencyId)).or(
                new QFilter("isdiffcur","=","0").and(new QFilter("currency","=", currencyId)));

        //草稿单
        QFilter draftBillFilter = new QFilter("settletype.settlementtype",  "not in",
                    new String[]{SettleMentTypeEnum.BUSINESS.getValue(),
                            SettleMentTypeEnum.BANK.getValue(), SettleMentTypeEnum.CHECK.getValue()});

        QFilter[]  filters = new QFilter[]{new QFilter("payeracctbank",  "=", bankacctId), currencyFilter , status, new QFilter("iswaitsche", "=", "0"), draftBillFilter };

        DynamicObject[] payBils = TmcDataServiceHelper.load("cas_paybill","isdiffcur,dpamt,actpayamt" , filters);
        BigDecimal amount = BigDecimal.ZERO;
        // Example: a cross-currency bill with dpamt 100 and a normal bill with actpayamt 250 give
        // 350.
        for (DynamicObject payBill : payBils){
            //true：跨币种模式：付款子表-参考汇率-源币种单据实付金额
            boolean isdiffcur = payBill.getBoolean("isdiffcur");
            if(isdiffcur){
                amount = amount.add(payBill.getBigDecimal("dpamt"));
            }else{
                amount = amount.add(payBill.getBigDecimal("actpayamt"));
            }
        }
        return amount;

    }

    /**
     * C.1 代发申请单在处理中金额
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getC1_AgentPayingAmt(DynamicObject bankAcct, Object currencyId, boolean iseffective) {
        return CasBusinessHelper.getAgentPayBillOnWayAmt((Long) bankAcct.getPkValue(), (Long) currencyId, iseffective);
    }

    /**
     * C.2 上划单、下拨单在处理中金额
     *
     * @param bankAcct
     * @param currencyId
     * @return
     */
    public static BigDecimal getC2_PayingAmt(DynamicObject bankAcct, long currencyId, boolean iseffective) {
        // Adds transfer-bill entry amounts for this account and currency in two queries:
        // collection bills where the account is the entry's sub-account, and allocation bills
        // where it is the bill's account. Entries count only when their state is normal and their
        // pay status is init, bank processing, paying or unconfirmed.
        BigDecimal upAmount = Constants.ZERO;
        // The same status filter object is reused by both queries below. The bill status is
        // paying, widened to submitted and audited when iseffective is false.
        QFilter status = new QFilter("billstatus",  "=", BillStatusEnum.PAYING.getValue());
        if(!iseffective){
            status.or(new QFilter("billstatus",  "=",BillStatusEnum.SUBMIT.getValue()));
            status.or(new QFilter("billstatus",  "=", BillStatusEnum.AUDIT.getValue()));
            status.or(new QFilter("billstatus",  "=", BillStatusEnum.PAYING.getValue()));
        }

        List<QFilter> filters = new ArrayList<>();
        filters.add(status);
        filters.add(new QFilter("entrys.subacct", "=", bankAcct.getPkValue()));
        filters.add(new QFilter("entrys.state", "=", FcaTransDetailStatusEnum.NORMAL.getValue()));
        filters.add(new QFilter("entrys.paystatus", "in",
                new String[]{FcaTransPayStatusEnum.INIT.getValue(), FcaTransPayStatusEnum.BEIPROC.getValue(),
                        FcaTransPayStatusEnum.PAYPROC.getValue(), FcaTransPayStatusEnum.NOCONFIRM.getValue()}));
        filters.add(new QFilter("currency", "=", currencyId));
        DataSet payBillSet = QueryServiceHelper.queryDataSet("paymentbill", "fca_transupbill", "entrys.transamt",
                    filters.toArray(new QFilter[filters.size()]), null);
        // Grouping without keys folds all matching entries into one summed row; with no match,
        // upAmount stays zero.
        DataSet ds = payBillSet.groupBy().sum("entrys.transamt").finish();
        if (ds.hasNext()) {
            Row row = ds.next();
            upAmount = row.getBigDecimal("entrys.transamt");
        }
        // Both data sets are closed before the variables are reused for the allocation query.
        ds.close();
        payBillSet.close();

        BigDecimal downAmount = Constants.ZERO;
        // A fresh list is built for the allocation query so the collection-only sub-account filter
        // is not carried over.
        filters = new ArrayList<>();
        filters.add(status);
        filters.add(new QFilter("accountbank", "=", bankAcct.getPkValue()));
        filters.add(new QFilter("entrys.state", "=", FcaTransDetailStatusEnum.NORMAL.getValue()));
        filters.add(new QFilter("entrys.paystatus", "in",
                new String[]{FcaTransPayStatusEnum.INIT.getValue(), FcaTransPayStatusEnum.BEIPROC.getValue(),
                        FcaTransPayStatusEnum.PAYPROC.getValue(), FcaTransPayStatusEnum.NOCONFIRM.getValue()}));
        filters.add(new QFilter("currency", "=", currencyId));
        payBillSet = QueryServiceHelper.queryDataSet("paymentbill", "fca_transdownbill", "entrys.transamt",
                    filters.toArray(new QFilter[filters.size()]), null);
        ds = payBillSet.groupBy().sum("entrys.transamt").finish();
        if (ds.hasNext()) {
            Row row = ds.next();
            downAmount = row.getBigDecimal("entrys.transamt");
        }
        ds.close();
        payBillSet.close();
        return upAmount.add(downAmount);
    }

    /**
     * D.账户最低留存金
     *
     * @param bankAcct
     * @return
     */
    public static BigDecimal getD_MinRemainedAmt(DynamicObject bankAcct, DynamicObject stratg) {
        // Minimum retained amount read from the strategy; a null strategy means zero.
        if (stratg == null)
            return new BigDecimal(0);

        return stratg.getBigDecimal("miniacctlimit");
    }

    /**
     * Returns the account's strategy only when its currency equals currencyId; otherwise it
     * returns null. A null account, no strategy, or a strategy without a currency also gives null.
     * currencyId must be non-null because it is unboxed in the comparison.
     */
    public static DynamicObject getAcctStratg(DynamicObject bankAcct, Long currencyId) {
        if (bankAcct == null) {
            return null;
        }
        DynamicObject stratg = bankAcct.getDynamicObject("strategy");
        if (stratg == null) {
            // The passed account object may not carry its strategy, so the account is reloaded by
            // primary key and read again.
            bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(),
                    "bd_accountbanks");
            stratg = bankAcct.getDynamicObject("strategy");
        }

        if (stratg == null) return null;

        // Reloads the full strategy so that its currency and its entry collection are available to
        // callers.
        stratg = TmcDataServiceHelper.loadSingle(stratg.getPkValue(), "am_strategy");
        if (stratg.get("currency") == null) {
            return null;
        }

        Long curCurrencyId = (Long) stratg.getDynamicObject("currency").getPkValue();

        if (curCurrencyId == null) return null;

        if (currencyId.longValue() == curCurrencyId.longValue()) {
            return stratg;
        }

        return null;
    }

    /**
     * 获取余额模式值
     *
     * @param entityKey
     * @param bankAcct
     * @param currencyId
     * @param orgId
     * @return
     */
    public static BigDecimal getBalanceModelAmount(String entityKey, DynamicObject bankAcct, Long currencyId, Long orgId) {
        // Picks a balance model from the account's currency-matched strategy. The first enabled
        // entry for entityKey whose check operation includes "submit" wins; otherwise the first
        // enabled entry for entityKey is used. Its model amount is returned for this account and
        // currency.
        DynamicObject bankStrategy = getAcctStratg(bankAcct, currencyId);
        if (bankStrategy != null) {
            DynamicObjectCollection entry = bankStrategy.getDynamicObjectCollection("entry");
            Long modelId = null;
            Optional<Long> submitOptional = entry.stream().filter(e -> e.getString("overcheckopprop").contains("submit")
                    && entityKey.equals(e.getDynamicObject("e_billstrategy").getDynamicObject("bizbill").getString("number"))
                    && e.getDynamicObject("e_billstrategy").getBoolean("enable")).map(e -> e.getDynamicObject("e_billstrategy").getDynamicObject("balancemodel").getLong("id")).findFirst();
            if (!submitOptional.isPresent()) {
                Optional<Long> optional =
                        entry.stream().filter(e -> entityKey.equals(e.getDynamicObject("e_billstrategy").getDynamicObject("bizbill").getString("number"))
                                && e.getDynamicObject("e_billstrategy").getBoolean("enable"))
                                .map(e -> e.getDynamicObject("e_billstrategy").getDynamicObject("balancemodel").getLong("id"))
                                .findFirst();
                if (optional.isPresent()) {
                    modelId = optional.get();
                }
            } else {
                modelId = submitOptional.get();
            }

            if (modelId != null) {
                BalanceModelService service = new BalanceModelService();
                return service.getBalanceModelAmount(modelId, bankAcct.getLong("id"), currencyId, 0L);
            }
        }
        // Reached when there is no matching strategy or no matching entry. The running balance of
        // the type set by the FCS parameter "balancevalue" for this org is returned.
        String balanceType = SystemParameterHelper.getAppStringParameter(TmcAppEnum.FCS.getId(), orgId, "balancevalue");
        BalanceModelService balanceModelService = new BalanceModelService();
        BizBalanceModelBean bizBalanceModelBean = balanceModelService.getRunningBalance(balanceType, bankAcct.getLong("id"), currencyId);
        return bizBalanceModelBean.getAmount();
    }
}
