/*
 * Duplicate-check plugin that always asks the base class to run the RETURN action on the
 * operation's bills.
 */
package kd.tmc.fca.opplugin.duplicatecheck;

import kd.bos.ext.tmc.duplicatecheck.enums.OperateEnum;

/**
 * @description 重复校验-反向消除
 *
 */
public class DuplicateCheckReverseOp extends AbstractDuplicateCheckOp {

    @Override
    protected OperateEnum getOperateType(String operateKey) {
        return OperateEnum.RETURN;
    }
}
