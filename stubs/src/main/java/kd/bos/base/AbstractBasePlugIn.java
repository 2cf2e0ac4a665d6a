// Stand-in for the host platform's AbstractBasePlugIn: a plug-in of a basedata form.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
