// Replacement for the base library's FcaTransBillProp: names of the transfer bills' form parts.
package kd.tmc.fbp.common.property;

public class FcaTransBillProp {

    /** The main toolbar's buttons whose visibility follows the bill status (the keys TransBillEdit shows per status). */
    public static final String[] TBMAIN_AUTH_BUTTONS = {"bar_refresh", "bar_save", "bar_del", "bardiscard", "bar_submit",
        "bar_unsubmit", "bar_audit", "bar_unaudit", "barcopy", "barcheck", "tblchecksource", "tblcheckbak", "barpay",
        "barpaybei", "barpayconfirm", "barpaycancel", "barchange", "barchangepaytype", "bardiscarddetail"};
}
