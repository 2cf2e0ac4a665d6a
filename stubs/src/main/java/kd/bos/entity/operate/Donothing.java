// Stand-in for the host platform's Donothing: an operation with no effect of its own, for plug-ins to act on.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey, String entityId) {
        super(operateKey, entityId);
    }
}
