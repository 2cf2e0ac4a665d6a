/*
 * Supplies the localized prompt, confirmation and error texts for the account-group screens as
 * instance getters, so callers need a FcaBizConstant object before calling them. Each getter calls
 * ResManager.loadKDString with the Chinese default text, a key of the form FcaBizConstant_n and
 * the "tmc-fca-common" resource component, so the text is resolved anew on every call rather than
 * cached. No getter keeps state, so they can be called in any order.
 */
package kd.tmc.fca.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description 账户组-交易策略模块-常量池（通用化常量）
*/
public class FcaBizConstant{

    /**
     * Validation message: the minimum up-transfer amount must be at least the transfer rounding
     * base.
     */
    public String getUpamtatleastminupamt() {
        return ResManager.loadKDString("最小上划金额必须大于等于划拨取整基数", "FcaBizConstant_0",
                "tmc-fca-common");
    }

    /**
     * Validation message: the minimum down-transfer amount must be at least the transfer rounding
     * base, mirroring the up-transfer check.
     */
    public String getDownamtatleastmindownamt() {
        return ResManager.loadKDString("最小下拨金额必须大于等于划拨取整基数", "FcaBizConstant_1",
                "tmc-fca-common");
    }

    public String getChooselistData() {
        return ResManager.loadKDString( "请指定左侧要删除的母子账户组卡片进行删除，如需删除账户组中的子账户，请进入母子账户组编辑界面进行操作。", "FcaBizConstant_2",
                "tmc-fca-common");
    }

    public String getChoosecardData() {
        return ResManager.loadKDString( "没有选中的数据进行操作", "FcaBizConstant_3",
                "tmc-fca-common");
    }

    /**
     * The returned text keeps a %s placeholder for the group being deleted, so the caller must
     * format it before showing it.
     */
    public String getTipForDelete() {
        return ResManager.loadKDString( "将删除母子账户组(%s)，删除后数据无法恢复，请确认是否继续？", "FcaBizConstant_4",
                "tmc-fca-common");
    }

    /**
     * Warns that switching the account management mode clears the existing sub-account entries.
     */
    public String getTipForclean() {
        return ResManager.loadKDString( "如果切换账户管理模式，会清空已有子账户信息，请确认是否继续？", "FcaBizConstant_5",
                "tmc-fca-common");
    }

    public String getTipForupdate() {
        return ResManager.loadKDString( "如果修改，会清空已有母子账户信息，请确认是否继续", "FcaBizConstant_6",
                "tmc-fca-common");
    }

    public String getIfacctnullcannotdo() {
        return ResManager.loadKDString( "子账户银行账号为空不能进行批量操作", "FcaBizConstant_7",
                "tmc-fca-common");
    }

    public String getChoosemoreData() {
        return  ResManager.loadKDString("请至少选择一条数据进行批量操作", "FcaBizConstant_8",
                 "tmc-fca-common");
    }

    public String getChooseoneData() {
        return  ResManager.loadKDString("请选中一行再进行操作", "FcaBizConstant_9",
                 "tmc-fca-common");
    }

    /**
     * Like the delete prompt, this disable prompt and the enable prompt below keep a %s
     * placeholder that the caller fills.
     */
    public String getTipsfordisable() {
        return  ResManager.loadKDString("将禁用母子账户组(%s)，是否继续？", "FcaBizConstant_10",
                 "tmc-fca-common");
    }

    public String getSuccessFordisable() {
        return  ResManager.loadKDString("禁用成功", "FcaBizConstant_11",
                 "tmc-fca-common");
    }

    public String getTipsforenable() {
        return  ResManager.loadKDString("将启用母子账户组(%s)，是否继续？", "FcaBizConstant_12",
                 "tmc-fca-common");
    }

    public String getSuccessForenable() {
        return  ResManager.loadKDString("启用成功", "FcaBizConstant_13",
                 "tmc-fca-common");
    }

    public String getSuccessFordelete() {
        return  ResManager.loadKDString("删除成功", "FcaBizConstant_14",
                 "tmc-fca-common");
    }

    public String getChooseAcctFirst() {
        return  ResManager.loadKDString("请先选择银行账号", "FcaBizConstant_15",
                 "tmc-fca-common");
    }
    /**
     * Error for enabling a group when another enabled group already uses the same parent bank
     * account and currency.
     */
    public String showErrorEnable(){
        return ResManager.loadKDString("启用失败，该母账户银行账号+币种已存在可用状态的母子账户组", "FcaBizConstant_16",
                                         "tmc-fca-common");
    }

}
