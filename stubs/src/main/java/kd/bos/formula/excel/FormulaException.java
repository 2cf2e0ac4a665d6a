// Stand-in for the host platform's FormulaException: a formula that does not parse.
package kd.bos.formula.excel;

public class FormulaException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
