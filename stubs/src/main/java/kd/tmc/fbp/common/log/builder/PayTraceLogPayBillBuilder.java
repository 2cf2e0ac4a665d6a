// Replacement for the base library's PayTraceLogPayBillBuilder: builds payment trace log lines, one per bill.
package kd.tmc.fbp.common.log.builder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PayTraceLogPayBillBuilder {

    private final List<String> lines;

    public PayTraceLogPayBillBuilder(int size) {
        lines = new ArrayList<>(size);
    }

    /** The same line for every bill. */
    public PayTraceLogPayBillBuilder(List<DynamicObject> bills, String level, String step, String desc, String content,
            Object extra) {
        this(bills.size());
        bills.forEach(bill -> addLog(bill, content, level, step, desc, extra));
    }

    public PayTraceLogPayBillBuilder addLog(DynamicObject bill, String content, String level, String step, String desc,
            Object extra) {
        lines.add(String.format("[%s][%s] %s %s: %s", level, step, bill.getDataEntityType().getName() + "#"
                + bill.getPkValue(), desc, content));
        return this;
    }

    public List<String> build() {
        return lines;
    }
}
