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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.param.ParamMap;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.business.service.match.bean.MatchResultBean;
import kd.tmc.fca.business.service.match.impl.MatchRuleServiceImpl;
import kd.tmc.fca.business.service.match.transfer.DetailMatchDataTransfer;
import standin.ConvertRunner;
import standin.FormView;
import standin.ListView;
import standin.SeedData;
import standin.Store;

/**
 * Lines (# starts a comment):
 * <pre>
 * seed &lt;file&gt;                                    load seed data (relative to the script)
 * operate &lt;op&gt; &lt;entity&gt; &lt;id,id...&gt; [var=value...]  run an operation on stored bills
 * show &lt;entity&gt; &lt;id&gt;                            print a stored bill
 * match &lt;id,id...&gt;                              match stored down apply bills to down rules: prints each
 *                                               bill's rule, rule row and account group
 * push &lt;rule&gt; &lt;id,id...&gt; [save]               push stored bills by a conversion rule: prints the targets
 *                                               (saved first with save)
 * bitback &lt;entity&gt; &lt;id&gt;                         the bank link sends a bill's failed payments back: prints the
 *                                               bill, or the refusal
 * open &lt;form&gt; [id] [name=value...]             open a form: new, or the stored bill with that id; name=value
 *                                               pairs are custom parameters of its show parameter
 * copy &lt;form&gt; &lt;id&gt;                             open a new bill copied from a stored one
 * set &lt;field&gt; &lt;value&gt; [row]                     enter a value (row: 0-based entry row; null clears)
 * f7 &lt;field&gt; [row]                              open a field's F7 picker (of that row): prints the ids it lists
 * pick &lt;field&gt; &lt;id&gt; [row]                       pick a record in a field's F7 picker
 * select &lt;entry&gt; &lt;row,row...&gt;                  select entry rows
 * list &lt;form&gt;                                   open the list of a form (op runs a list operation)
 * select &lt;id,id...&gt;                             on a list: select the rows of those bills
 * rows                                          print the list's rows (pk, then the columns)
 * click &lt;item&gt;                                  click a toolbar item
 * button &lt;key&gt;                                  click a button
 * tab &lt;tab&gt; &lt;page&gt;                              select a tab page
 * node &lt;tree&gt; &lt;node&gt;                            click a node of a tree view
 * filter &lt;grid&gt; &lt;json&gt;                          fill a filter grid, e.g. {"filterRow":[{"fieldName":"amount",
 *                                               "compareType":"&gt;","value":"500"}]}
 * combo &lt;field&gt;                                 print the choices of a combo field
 * op &lt;operation&gt; [var=value...]                 run a form operation
 * confirm yes|no                                answer the confirm on show
 * import &lt;entry&gt; &lt;json rows&gt;                    import entry rows, e.g. [{"subacct":5}]
 * return &lt;data&gt;                                 the form last shown closes with data: rows:1,2 (picked
 *                                               rows), a JSON object, or a text
 * child / parent                                act on the form last shown / on the form that showed it
 * model                                         print the form's data
 * view                                          print the hidden, disabled and must-input controls and the
 *                                               grids' footers
 * </pre>
 * An unknown line or a failure is reported and the run goes on.
 */
public class ScriptRunner {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Path base;
    private final PrintStream out;
    private FormView view;
    /** How many messages of each view were printed already. */
    private final Map<FormView, Integer> seen = new java.util.HashMap<>();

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
            case "push":
                List<DynamicObject> targets = ConvertRunner.push(t.get(1), ids(t.get(2)));
                if (t.size() > 3 && "save".equals(t.get(3))) {
                    SaveServiceHelper.save(targets.toArray(new DynamicObject[0]));
                }
                targets.forEach(target -> out.println(format(target, "  ")));
                break;
            case "match":
                for (MatchResultBean match : new MatchRuleServiceImpl(new DetailMatchDataTransfer(ids(t.get(1)))).match()) {
                    Object group = match.getData().get("e_acctgroup");
                    out.println("  bill " + match.getId() + " rule " + match.getRuleId() + " row " + match.getEntryRuleId()
                            + " account group " + (group == null ? "none" : ((DynamicObject) group).getPkValue()));
                }
                break;
            case "bitback":
                Long sentBack = Long.valueOf(t.get(2));
                TransBillPayStatusChangeHelper.beiBitBack(sentBack, t.get(1));
                out.println(format(Store.get(t.get(1), sentBack), "  "));
                break;
            case "show":
                DynamicObject bill = Store.get(t.get(1), Long.valueOf(t.get(2)));
                out.println(bill == null ? "  not stored" : format(bill, "  "));
                break;
            default:
                formLine(t);
        }
    }

    private void formLine(List<String> t) {
        String a1 = t.size() > 1 ? t.get(1) : null;
        String a2 = t.size() > 2 ? t.get(2) : null;
        switch (t.get(0)) {
            case "open":
                boolean stored = a2 != null && !a2.contains("=");
                view = FormView.open(a1, stored ? Long.valueOf(a2) : null, pairs(t, stored ? 3 : 2));
                break;
            case "copy":
                view = FormView.copyBill(a1, Long.valueOf(a2));
                break;
            case "set":
                view.setValue(a1, "null".equals(a2) ? null : a2, row(t, 3));
                break;
            case "f7":
                List<Object> listed = view.listF7(a1, row(t, 2));
                out.println(listed == null ? "  picker not opened" : "  listed " + listed);
                break;
            case "pick":
                view.pickF7(a1, row(t, 3), Long.valueOf(a2));
                break;
            case "list":
                view = ListView.open(a1);
                break;
            case "select":
                if (view instanceof ListView && a2 == null) {
                    ((ListView) view).select(ids(a1));
                    break;
                }
                view.selectRows(a1, java.util.Arrays.stream(a2.split(",")).mapToInt(Integer::parseInt).toArray());
                break;
            case "rows":
                ListView list = (ListView) view;
                for (DynamicObject row : list.getRows()) {
                    StringBuilder sb = new StringBuilder("  ").append(row.getPkValue());
                    for (ListField f : list.getListFields()) {
                        String value = f.getFieldProp() == null ? "" : text(f.getFieldProp(), row);
                        sb.append(value.isEmpty() ? "" : " " + f.getKey() + "=" + value);
                    }
                    out.println(sb);
                }
                break;
            case "click":
                view.clickItem(a1);
                break;
            case "button":
                view.click(a1);
                break;
            case "tab":
                view.selectTab(a1, a2);
                break;
            case "node":
                view.clickNode(a1, a2);
                break;
            case "filter":
                view.setFilter(a1, JSON.parseObject(line(t, 2), FilterCondition.class));
                break;
            case "combo":
                List<ComboItem> items = ((ComboEdit) view.getControl(a1)).getComboItems();
                out.println("  choices " + (items == null ? "[]" : items));
                return;
            case "op":
                view.operate(a1, option(t, 2));
                break;
            case "confirm":
                view.answerConfirm("yes".equalsIgnoreCase(a1) ? MessageBoxResult.Yes : MessageBoxResult.No);
                break;
            case "import":
                List<Map<String, Object>> rows = new ArrayList<>();
                JSON.parseArray(a2).forEach(r -> rows.add(((JSONObject) r).getInnerMap()));
                view.importRows(a1, rows);
                break;
            case "return":
                view.returnFromChild(returned(line(t, 1)));
                break;
            case "child":
                view = view.getChild();
                break;
            case "parent":
                view = view.getParent();
                break;
            case "model":
                out.println(format(view.getModel().getDataEntity(), "  "));
                return;
            case "view":
                view.getVisibility().forEach((k, v) -> out.print(v ? "" : "  hidden " + k + "\n"));
                view.getEnabling().forEach((k, v) -> out.print(v ? "" : "  disabled " + k + "\n"));
                new java.util.TreeMap<>(view.getControls()).forEach((k, c) -> {
                    if (c instanceof AmountEdit && ((AmountEdit) c).isMustInput()) {
                        out.println("  must input " + k);
                    } else if (c instanceof EntryGrid && !((EntryGrid) c).getFloatButtomData().isEmpty()) {
                        out.println("  footer " + k + " " + new java.util.TreeMap<>(((EntryGrid) c).getFloatButtomData()));
                    }
                });
                return;
            default:
                out.println("  unknown line");
                return;
        }
        printView();
    }

    /** What the action put on the screen: notifications, the confirm, forms shown, closing. */
    private void printView() {
        List<String> messages = view.getMessages();
        for (String m : messages.subList(Math.min(seen.getOrDefault(view, 0), messages.size()), messages.size())) {
            out.println("  " + m);
        }
        seen.put(view, messages.size());
        if (view.getConfirm() != null) {
            out.println("  awaiting confirm: " + view.getConfirm()[1]);
        }
        view.getShownForms().forEach(f -> {
            String shown = f.toString();
            out.println("  shown: " + (shown.length() > 300 ? shown.substring(0, 300) + " ..." : shown));
        });
        view.getShownForms().clear();
        if (view.isClosed()) {
            out.println("  closed, returned " + view.getReturnedData());
        }
    }

    private static int row(List<String> t, int index) {
        return t.size() > index ? Integer.parseInt(t.get(index)) : -1;
    }

    private static String line(List<String> t, int from) {
        return String.join(" ", t.subList(from, t.size()));
    }

    /** rows:1,2 gives the picked rows of a list; a JSON object gives named values; anything else is text. */
    private static Object returned(String data) {
        if (data.startsWith("rows:")) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            for (Object pk : ids(data.substring(5))) {
                rows.add(new ListSelectedRow(pk));
            }
            return rows;
        }
        if (data.startsWith("{")) {
            ParamMap map = new ParamMap();
            JSON.parseObject(data).forEach(map::put);
            return map;
        }
        return data;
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
        pairs(t, from).forEach(option::setVariableValue);
        return option;
    }

    /** The name=value tokens from the given one on. */
    private static Map<String, String> pairs(List<String> t, int from) {
        Map<String, String> pairs = new java.util.LinkedHashMap<>();
        for (String item : t.subList(Math.min(from, t.size()), t.size())) {
            int eq = item.indexOf('=');
            pairs.put(item.substring(0, eq), item.substring(eq + 1));
        }
        return pairs;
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
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).signum() == 0 ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "true" : "";
        }
        return v == null ? "" : String.valueOf(v);
    }
}
