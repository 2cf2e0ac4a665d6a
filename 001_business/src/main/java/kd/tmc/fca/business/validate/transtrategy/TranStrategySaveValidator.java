/*
 * Validates transfer strategy records before they are saved. For each entity it checks that the
 * number is unique within fca_transtrategy and that transfer-in or transfer-out is enabled. For
 * each enabled direction it then checks that a way is chosen, that the amount field the chosen way
 * needs is not zero, and that the minimum amount is not below the rounding value. Every failed
 * check appends its message plus a full-width semicolon to a per-entity builder, and one combined
 * error is attached at the end, so a user sees all problems together.
 */
package kd.tmc.fca.business.validate.transtrategy;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.enums.FcaUpWayEnum;
import kd.tmc.fca.common.errorcode.ErrorCodeUtils;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.exception.FcaException;
import kd.tmc.fca.common.util.String2DecUtil;

/**
 * 调拨策略保存校验
 *
 */
public class TranStrategySaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject tranStrategy = dataEntity.getDataEntity();
            // A new builder per entity keeps one record's messages out of another's error.
            StringBuilder errorMessage = new StringBuilder();

            // 校验编码唯一性
            QFilter numberFilter = new QFilter("number", "=", dataEntity.getBillNo());
            // An existing record would otherwise match its own stored number, so its id is
            // excluded. A new record with a null primary key clashes with any row that has the
            // same number.
            if (dataEntity.getBillPkId() != null) {
				numberFilter.and("id", "<>", dataEntity.getBillPkId());
			}
			// Only existence matters; a single duplicate row is enough to fail.
			boolean existNumber = QueryServiceHelper.exists("fca_transtrategy", new QFilter[] { numberFilter });
            if (existNumber) {
                FcaException exception = new FcaException(new TransErrorCode().EXISTNUMBER());
                errorMessage = errorMessage.append(exception.getMessage()).append('；');
            }

            // 校验是否调入调出
            if (!tranStrategy.getBoolean("istransup") && !tranStrategy.getBoolean("istransdown")) {
                // When both flags are false, the transfer-in and transfer-out blocks below are
                // skipped, so this is the only direction message that record gets.
                FcaException exception = new FcaException(new TransErrorCode().MUSTWRITEUPANDDOWN());
                errorMessage = errorMessage.append(exception.getMessage()).append('；');
            }

            // 校验调入
            if (tranStrategy.getBoolean("istransup")) {
                // 非额度调入时，校验最小调入金额不小于调入取整值
                if (BigDecimal.ZERO.compareTo(String2DecUtil.string2Dec(tranStrategy.getString("transupint"))) < 0
                        && tranStrategy.getBoolean("istransup")
                        && !FcaUpWayEnum.ISUPQUOTA.getValue().equals(tranStrategy.getString("upway"))
                        && tranStrategy.getBigDecimal("minupamt")
                        .compareTo(String2DecUtil.string2Dec(tranStrategy.getString("transupint"))) < 0) {
                    // Applies to every way except quota. For example, transupint "100" with
                    // minupamt 50 fails because 50 < 100. When transupint parses to zero or less,
                    // the check is skipped.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTUPCOMPARE());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验调入方式是否必录
                if (EmptyUtil.isEmpty(tranStrategy.get("upway"))) {
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITEUPWAY());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验调入额度是否必录
                if (BigDecimal.ZERO.compareTo((BigDecimal) tranStrategy.get("upquotaamt")) == 0
                        && FcaUpWayEnum.ISUPQUOTA.getValue().equals(tranStrategy.get("upway"))) {
                    // Raised only when the quota way is chosen. compareTo ignores scale, so an
                    // amount of 0.00 also counts as missing.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITEUPQUOTAAMT());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验按比例调入值是否必录
                if (BigDecimal.ZERO.compareTo((BigDecimal) tranStrategy.get("transupscale")) == 0
                        && FcaUpWayEnum.ISSCALE.getValue().equals(tranStrategy.get("upway"))) {
                    // Same rule as the quota amount, but for the scale way and its transupscale
                    // value.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITETRANSUPSCALE());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验安全调入值是否必录
                if (BigDecimal.ZERO.compareTo((BigDecimal) tranStrategy.get("safetyamt")) == 0
                        && FcaUpWayEnum.ISSAFETY.getValue().equals(tranStrategy.get("upway"))) {
                    // Same rule again, for the safety way and its safetyamt value.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITESAFETYAMT());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }
            }


            // 校验调出
            if (tranStrategy.getBoolean("istransdown")) {
                // 保留余额调出时，校验最小调出金额不小于调出取整值
                if (BigDecimal.ZERO.compareTo(String2DecUtil.string2Dec(tranStrategy.getString("transdownint"))) < 0
                        && tranStrategy.getBoolean("istransdown")
                        && FcaDownWayEnum.ISPOLISH.getValue().equals(tranStrategy.getString("downway"))
                        && tranStrategy.getBigDecimal("mindownamt")
                        .compareTo(String2DecUtil.string2Dec(tranStrategy.getString("transdownint"))) < 0) {
                    // Unlike the transfer-in rule, this comparison runs only for the
                    // retained-balance way. Other ways skip it even when transdownint is positive.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTDOWNCOMPARE());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验调出方式是否必录
                if (tranStrategy.getBoolean("istransdown") && StringUtils.isBlank(tranStrategy.get("downway"))) {
                    // Blank downway is checked here with StringUtils, while upway above uses
                    // EmptyUtil.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITEDOWNWAY());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验调出额度是否必录
                if (BigDecimal.ZERO.compareTo((BigDecimal) tranStrategy.get("downquotaamt")) == 0
                        && FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(tranStrategy.get("downway"))) {
                    // Raised only for the down-quota way when downquotaamt is zero at any scale.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITEDOWNQUOTAAMT());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }

                // 校验保留余额值是否必录
                if (BigDecimal.ZERO.compareTo((BigDecimal) tranStrategy.get("solidbal")) == 0
                        && FcaDownWayEnum.ISPOLISH.getValue().equals(tranStrategy.get("downway"))) {
                    // The retained-balance way needs a nonzero solidbal. Together with the minimum
                    // check above, one record can get two messages for this way.
                    FcaException exception = new FcaException(new TransErrorCode().MUSTWRITESOLIDBALANCE());
                    errorMessage = errorMessage.append(exception.getMessage()).append('；');
                }
            }
            // 把错误提示信息存入校验器
            if (errorMessage.length() != 0) {
                // All collected messages pass through one error code named ALLEXCEPTION. Only its
                // message text is attached to the entity, which blocks that record's save.
                ErrorCode errorCode = ErrorCodeUtils.create("ALLEXCEPTION", errorMessage.toString());
                this.addErrorMessage(dataEntity, errorCode.getMessage());
            }
        }
    }
}
