// Stand-in for the host platform's FormulaEditHelper: puts a clicked field into an expression being written.
package kd.bos.designer.botp;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;

public class FormulaEditHelper {

    /** Appends the node id to the expression field, after a space (the stand-in's editor has no caret). */
    public static void insertExpression(IFormView view, String treeKey, String exprField, String nodeId) {
        String expression = (String) view.getModel().getValue(exprField);
        view.getModel().setValue(exprField, StringUtils.isBlank(expression) ? nodeId : expression.trim() + " " + nodeId);
    }
}
