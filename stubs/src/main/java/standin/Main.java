// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.threads.ThreadPools;

/** The host's part, typed: reads one command a line from standard input and prints what the form shows. */
public class Main {
    private static final String HELP = String.join("\n",
            "load FILE                      load a data file (a path or a class path resource such as data/sample.json)",
            "open FORM [pk=ID] [node=NODE] [status=ADDNEW|EDIT|VIEW] [NAME=VALUE...]  open a form from a list",
            "set FIELD VALUE [ROW]          edit a field (null clears; mulbasedata takes ids joined by commas)",
            "select ENTRY ROW...            select entry rows",
            "click KEY | item KEY | op KEY  click a control, a toolbar item, or run an operation",
            "                               (op deleteentry deletes the selected rows of the entry last selected)",
            "f7 FIELD                       open a field's lookup and list what it offers",
            "link ENTRY FIELD ROW           click a hyperlink cell",
            "return text VALUE | return json JSON | return pks ID...   close the last shown form with data",
            "return                         close the last shown form without data (cancel it)",
            "close | show | list ENTITY | help | quit");

    private FormView view;
    private int seenNotifications;
    private int seenForms;
    private int seenDownloads;

    public static void main(String[] args) throws Exception {
        // POI logs through Log4j, which has no provider here; keep its status line off the console.
        System.setProperty("log4j2.statusLoggerLevel", "OFF");
        Main main = new Main();
        for (String arg : args) {
            main.run("load " + arg);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !"quit".equals(line.trim())) {
            main.run(line);
        }
    }

    private void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        System.out.println("> " + line.trim());
        try {
            command(words);
            ThreadPools.awaitIdle();
            news();
        } catch (Exception e) {
            System.out.println("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "help":
                System.out.println(HELP);
                break;
            case "load":
                Store.load(words[1]);
                System.out.println("loaded " + words[1]);
                break;
            case "open":
                open(words);
                show();
                break;
            case "set":
                set(words);
                break;
            case "select":
                int[] rows = Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray();
                form().selectRows(words[1], rows);
                break;
            case "click":
                form().click(words[1]);
                break;
            case "item":
                System.out.println(form().clickItem(words[1]) ? "done" : "cancelled by the form");
                break;
            case "op":
                System.out.println(form().invokeOperation(words[1]) ? "done" : "cancelled or refused");
                break;
            case "f7":
                form().openF7(words[1]).forEach(row -> System.out.println("  " + brief(row)));
                break;
            case "link":
                form().clickHyperLink(words[1], words[2], Integer.parseInt(words[3]));
                break;
            case "return":
                System.out.println("closed " + form().returnData(words.length < 2 ? null : returnData(words)).getFormId());
                break;
            case "close":
                form().close();
                System.out.println("closed" + (form().getParentView() instanceof ListView
                        ? ", list refreshed " + ((ListView) form().getParentView()).getRefreshCount() + " times" : ""));
                break;
            case "show":
                show();
                break;
            case "list":
                Store.query(words[1], null).forEach(row -> System.out.println("  " + header(row)));
                break;
            default:
                System.out.println("unknown command: " + words[0] + " (help lists the commands)");
        }
    }

    private FormView form() {
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        return view;
    }

    private void open(String[] words) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(words[1]);
        String node = null;
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if ("pk".equals(pair[0])) {
                parameter.setPkId(pair[1]);
            } else if ("node".equals(pair[0])) {
                node = pair[1];
            } else if ("status".equals(pair[0])) {
                parameter.setStatus(OperationStatus.valueOf(pair[1]));
            } else {
                parameter.setCustomParam(pair[0], "true".equals(pair[1]) || "false".equals(pair[1])
                        ? (Object) Boolean.valueOf(pair[1]) : pair[1]);
            }
        }
        view = FormView.open(parameter, new ListView(words[1], node));
        seenNotifications = 0;
        seenForms = 0;
        seenDownloads = 0;
    }

    private void set(String[] words) {
        MainEntityType type = form().getType();
        IDataEntityProperty property = type.getAllFields().get(words[1]);
        int end = words.length;
        int row = -1;
        if (type.getEntryOf(words[1]) != null && words.length > 3 && words[end - 1].matches("\\d+")) {
            row = Integer.parseInt(words[--end]);
        }
        String text = String.join(" ", Arrays.copyOfRange(words, 2, Math.max(end, 2)));
        Object value = "null".equals(text) ? null : text;
        if (value != null && property instanceof MulBasedataProp) {
            value = text.split(",");
        }
        form().edit(words[1], value, row);
    }

    @SuppressWarnings("unchecked")
    private static Object returnData(String[] words) {
        String rest = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
        switch (words[1]) {
            case "text":
                return rest;
            case "pks":
                ListSelectedRowCollection rows = new ListSelectedRowCollection();
                Arrays.stream(words, 2, words.length).forEach(pk -> rows.add(new ListSelectedRow(Long.valueOf(pk))));
                return rows;
            case "json":
                // Whole numbers become Long; {"entity": E, "id": ID} becomes that row of E.
                Map<String, Object> data = new LinkedHashMap<>(SerializationUtils.fromJsonString(rest, Map.class));
                data.replaceAll((key, value) -> value instanceof Integer ? Long.valueOf((Integer) value)
                        : value instanceof Map ? Store.loadRef((String) ((Map<String, Object>) value).get("entity"),
                                ((Map<String, Object>) value).get("id")) : value);
                return data;
            default:
                throw new IllegalArgumentException("return takes text, json or pks");
        }
    }

    /** What appeared since the last command: notifications, shown forms, downloads. */
    private void news() {
        if (view == null) {
            return;
        }
        List<String> notifications = view.getNotifications();
        for (; seenNotifications < notifications.size(); seenNotifications++) {
            System.out.println("  " + notifications.get(seenNotifications));
        }
        List<FormShowParameter> forms = view.getShownForms();
        for (; seenForms < forms.size(); seenForms++) {
            FormShowParameter form = forms.get(seenForms);
            System.out.println("  shown: " + form);
            if (form instanceof ListShowParameter && ((ListShowParameter) form).getBillFormId() != null
                    && form.getOpenStyle().getTargetKey() == null) {
                FormView.lookup((ListShowParameter) form).forEach(row -> System.out.println("    " + brief(row)));
            }
        }
        List<String> downloads = view.getDownloads();
        for (; seenDownloads < downloads.size(); seenDownloads++) {
            System.out.println("  download: " + downloads.get(seenDownloads));
        }
    }

    private void show() {
        FormView form = form();
        FormShowParameter parameter = form.getFormShowParameter();
        System.out.println(parameter.getFormId() + " \"" + (parameter.getCaption() == null ? form.getType().getCaption()
                : parameter.getCaption()) + "\" " + parameter.getStatus()
                + (form.getModel().getDataChanged() ? " (changed)" : "") + (form.isClosed() ? " (closed)" : ""));
        DynamicObject data = form.getModel().getDataEntity();
        for (IDataEntityProperty property : form.getType().getProperties().values()) {
            if (!(property instanceof EntryProp)) {
                String key = property.getName();
                System.out.println("  " + key + " = " + text(data.get(key))
                        + (form.isVisible(key) ? "" : " [hidden]") + (form.isEnabled(key, -1) ? "" : " [locked]")
                        + (form.isMustInput(key) ? " [mandatory]" : ""));
            }
        }
        for (IDataEntityProperty property : form.getType().getProperties().values()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(property.getName());
                System.out.println("  " + property.getName() + ": " + rows.size() + " rows"
                        + (form.isVisible(property.getName()) ? "" : " [hidden]"));
                for (int i = 0; i < rows.size(); i++) {
                    List<String> locked = new ArrayList<>();
                    for (String field : rows.get(i).getDynamicObjectType().getProperties().keySet()) {
                        if (!form.isEnabled(field, i)) {
                            locked.add(field);
                        }
                    }
                    System.out.println("    [" + i + "] " + header(rows.get(i)) + (locked.isEmpty() ? "" : " locked=" + locked));
                }
            }
        }
        List<String> hidden = new ArrayList<>();
        form.describeState().forEach((key, value) -> {
            if (key.startsWith("items.")) {
                System.out.println("  " + key + " = " + value);
            } else if (key.startsWith("visible.") && "false".equals(value)
                    && !form.getType().getAllFields().containsKey(key.substring(8))) {
                hidden.add(key.substring(8));
            }
        });
        if (!hidden.isEmpty()) {
            hidden.sort(null);
            System.out.println("  hidden controls: " + hidden);
        }
    }

    /** The non-empty values of a row's own fields. */
    private static String header(DynamicObject row) {
        StringBuilder text = new StringBuilder();
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties().values()) {
            Object value = row.get(property.getName());
            if (!(property instanceof EntryProp) && value != null && !"".equals(value) && !Boolean.FALSE.equals(value)
                    && !(value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty())) {
                text.append(property.getName()).append('=').append(text(value)).append(' ');
            }
        }
        return text.toString().trim();
    }

    private static String brief(DynamicObject row) {
        return row.getPkValue() + (row.containsProperty("number") ? " " + row.getString("number") : "")
                + (row.containsProperty("name") ? " " + row.getString("name") : "");
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return brief((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> ids.add(row.get("fbasedataid_id")));
            return ids.toString();
        }
        return String.valueOf(value);
    }
}
