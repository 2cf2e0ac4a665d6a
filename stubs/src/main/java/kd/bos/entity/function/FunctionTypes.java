// Stand-in for the host platform's FunctionTypes: the functions the formula editor offers.
package kd.bos.entity.function;

/** The stand-in offers no functions: conditions are written with fields, operators and values only. */
public class FunctionTypes {

    public static FunctionTypes get() {
        return new FunctionTypes();
    }

    public static String serializeToXML(FunctionTypes functionTypes) {
        return "<FunctionTypes/>";
    }
}
