// The stand-in host's driver: reads a script of user actions, one a line, and prints what a person would see.
package standin.runner;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import standin.SeedData;
import standin.Store;

/**
 * Lines (# starts a comment):
 * <pre>
 * seed &lt;file&gt;                                    load seed data (relative to the script)
 * operate &lt;op&gt; &lt;entity&gt; &lt;id,id...&gt; [var=value...]  run an operation on stored bills
 * show &lt;entity&gt; &lt;id&gt;                            print a stored bill
 * </pre>
 * An unknown line or a failure is reported and the run goes on.
 */
public class ScriptRunner {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Path base;
    private final PrintStream out;

    public ScriptRunner(Path base, PrintStream out) {
        this.base = base;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -jar app/target/fca-app.jar <script>");
            System.exit(2);
        }
        Path script = Paths.get(args[0]);
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        new ScriptRunner(script.toAbsolutePath().getParent(), out).run(Files.readAllLines(script, StandardCharsets.UTF_8));
    }

    public void run(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            out.println("> " + line.trim());
            try {
                perform(tokens(line));
            } catch (RuntimeException e) {
                out.println("  failed: " + (e.getMessage() == null ? e : e.getMessage()));
            }
        }
    }

    protected void perform(List<String> t) {
        switch (t.get(0)) {
            case "seed":
                SeedData.load(base.resolve(t.get(1)).toString());
                out.println("  seed data loaded");
                break;
            case "operate":
                OperationResult result = OperationServiceHelper.executeOperate(t.get(1), t.get(2), ids(t.get(3)), option(t, 4));
                print(result);
                break;
            case "show":
                DynamicObject bill = Store.get(t.get(1), Long.valueOf(t.get(2)));
                out.println(bill == null ? "  not stored" : format(bill, "  "));
                break;
            default:
                out.println("  unknown line");
        }
    }

    protected static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(line.trim());
        while (m.find()) {
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return tokens;
    }

    protected static Object[] ids(String list) {
        return java.util.Arrays.stream(list.split(",")).map(Long::valueOf).toArray();
    }

    /** Operation variables from name=value tokens. */
    protected static OperateOption option(List<String> t, int from) {
        OperateOption option = OperateOption.create();
        for (String item : t.subList(Math.min(from, t.size()), t.size())) {
            int eq = item.indexOf('=');
            option.setVariableValue(item.substring(0, eq), item.substring(eq + 1));
        }
        return option;
    }

    protected void print(OperationResult result) {
        out.println("  " + (result.isSuccess() ? "success" : "failed") + ", success pks " + result.getSuccessPkIds());
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            out.println("  message: " + info.getMessage());
        }
        if (result.getAllErrorOrValidateInfo().isEmpty() && result.getMessage() != null && !result.isSuccess()) {
            out.println("  message: " + result.getMessage());
        }
    }

    /** A record as "entity pk field=value ...", entry rows below it; references as pks, empty values left out. */
    protected static String format(DynamicObject obj, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(obj.getDataEntityType().getName()).append(' ').append(obj.getPkValue());
        List<String> rows = new ArrayList<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            String name = p.getName();
            if ("id".equals(name)) {
                continue;
            }
            if (p instanceof EntryProp && "entry".equals(((EntryProp) p).getKind())) {
                DynamicObjectCollection entries = obj.getDynamicObjectCollection(name);
                for (DynamicObject row : entries) {
                    rows.add(format(row, indent + "  ").replaceFirst(Pattern.quote(indent + "  " + name), indent + "  " + name + "[" + row.getInt("seq") + "]"));
                }
                continue;
            }
            String value = text(p, obj);
            if (!value.isEmpty()) {
                sb.append(' ').append(name).append('=').append(value);
            }
        }
        rows.forEach(r -> sb.append('\n').append(r));
        return sb.toString();
    }

    private static String text(IDataEntityProperty p, DynamicObject obj) {
        if (p instanceof BasedataProp) {
            Object pk = obj.get(p.getName() + "_id");
            return pk == null || Long.valueOf(0L).equals(pk) ? "" : String.valueOf(pk);
        }
        if (p instanceof EntryProp) {
            List<Object> pks = new ArrayList<>();
            obj.getDynamicObjectCollection(p.getName()).forEach(r -> pks.add(r.get("fbasedataid_id")));
            return pks.isEmpty() ? "" : pks.toString();
        }
        Object v = obj.get(p.getName());
        if (v instanceof Date) {
            String full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v);
            return full.endsWith(" 00:00:00") ? full.substring(0, 10) : full;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).signum() == 0 ? "" : ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "true" : "";
        }
        return v == null ? "" : String.valueOf(v);
    }
}
