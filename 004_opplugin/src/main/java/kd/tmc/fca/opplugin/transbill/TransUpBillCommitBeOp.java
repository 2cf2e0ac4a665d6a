/*
 * Names the up bill's entity, table and bank-side entity, so the shared commit-to-bank operation
 * runs on up bills.
 */
package kd.tmc.fca.opplugin.transbill;

/**
 * @description 上划单提交银企
 */
public class TransUpBillCommitBeOp extends AbstractTransBillCommitBeOp {

    @Override
    public String getEntityName() {
        return "fca_transupbill";
    }

    @Override
    public String getEntityTable() {
        return "t_fca_transupbill";
    }

    @Override
    public String getBankEntityName() {
        return "bei_banktransupbill";
    }
}
