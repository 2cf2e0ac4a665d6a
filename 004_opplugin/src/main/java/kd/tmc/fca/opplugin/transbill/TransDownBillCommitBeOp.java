/*
 * Names the down bill's entity, table and bank-side entity, so the shared commit-to-bank operation
 * runs on down bills.
 */
package kd.tmc.fca.opplugin.transbill;

/**
 * @description 下拨单提交银企
 */
public class TransDownBillCommitBeOp extends AbstractTransBillCommitBeOp {

    @Override
    public String getEntityName() {
        return "fca_transdownbill";
    }

    @Override
    public String getEntityTable() {
        return "t_fca_transdownbill";
    }

    @Override
    public String getBankEntityName() {
        return "bei_banktransdownbill";
    }
}
