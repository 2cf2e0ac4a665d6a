// Replacement for the base library's TmcBillDataProp (base of the field-key classes).
package kd.tmc.fbp.common.property;

public class TmcBillDataProp {
}
