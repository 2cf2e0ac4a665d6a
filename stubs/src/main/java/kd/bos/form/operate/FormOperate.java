// Stand-in for the host platform's FormOperate: an operation invoked from a form.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, String entityId) {
        super(operateKey, entityId);
    }
}
