// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.EntryState;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PackageDataEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * An open form: its schema, model, plug-ins and what a person would see (visible, enabled and mandatory state,
 * combo items, notifications, forms shown, downloads). Its public action methods do what a user does.
 */
public class FormView implements IFormView, IClientViewProxy {
    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private final MainEntityType type;
    private AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<Integer, Boolean>> rowEnabled = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, List<ComboItem>> comboItems = new HashMap<>();
    private final Map<String, int[]> selectedRows = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Set<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Set<AbstractFormPlugin> itemClickListeners = new HashSet<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private String currentEntry;
    private boolean closed;

    /** A view of a form without a schema of its own (a shown page or a list). */
    public FormView(FormShowParameter showParameter, IFormView parentView) {
        this(showParameter, parentView, null);
    }

    private FormView(FormShowParameter showParameter, IFormView parentView, MainEntityType type) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.type = type;
        SessionManager.getCurrent().register(this);
    }

    /**
     * Opens the schema'd form that the parameter names, new or by its pk, with its plug-ins:
     * preOpenForm, initialize, registerListener, afterCreateNewData or load and afterLoadData,
     * beforeBindData, afterBindData.
     */
    public static FormView open(BaseShowParameter parameter, IFormView parentView) {
        MainEntityType type = Metadata.get(parameter.getFormId());
        if (type == null) {
            throw new IllegalArgumentException("No schema for " + parameter.getFormId());
        }
        DynamicObject loaded = null;
        boolean copy = false;
        if (parameter.getPkId() != null) {
            loaded = Store.loadRef(type.getName(), parameter.getPkId());
            if (loaded == null) {
                throw new IllegalArgumentException("No " + type.getName() + " with id " + parameter.getPkId());
            }
            copy = Boolean.TRUE.equals(parameter.getCustomParam("iscopy"));
            if (copy) {
                // A copy is a new record filled from that one: no ids, no pk, not loaded.
                parameter.setPkId(null);
                DynamicObject source = loaded;
                source.set("id", 0L);
                type.getProperties().values().stream().filter(EntryProp.class::isInstance).forEach(entry ->
                        source.getDynamicObjectCollection(entry.getName()).forEach(row -> row.set("id", 0L)));
            } else if (parameter.getStatus() == OperationStatus.ADDNEW) {
                parameter.setStatus(OperationStatus.EDIT);
            }
        }
        FormView view = new FormView(parameter, parentView, type);
        view.model = new AbstractFormDataModel(type, view::firePropertyChanged);
        for (String pluginClass : type.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + pluginClass, e);
            }
        }
        EventObject event = new EventObject(view);
        view.fire(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(parameter)));
        view.fire(AbstractFormPlugin::initialize);
        view.fire(plugin -> plugin.registerListener(event));
        if (loaded == null) {
            view.fire(plugin -> plugin.afterCreateNewData(event));
        } else {
            view.model.setDataEntity(loaded);
            if (!copy) {
                view.fire(plugin -> plugin.afterLoadData(event));
            }
        }
        view.fire(plugin -> plugin.beforeBindData(event));
        view.fire(plugin -> plugin.afterBindData(event));
        return view;
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    private void firePropertyChanged(PropertyChangedArgs args) {
        fire(plugin -> plugin.propertyChanged(args));
    }

    // ---- what a user does ----

    /** Edits a field (on a row for an entry field, -1 for its current row); refused when it is locked. */
    public void edit(String field, Object value, int rowIndex) {
        IDataEntityProperty property = type.getAllFields().get(field);
        if (property == null || property instanceof EntryProp) {
            throw new IllegalArgumentException("No field " + field);
        }
        EntryProp entry = type.getEntryOf(field);
        if (entry != null) {
            int row = rowIndex < 0 ? model.getCurrentRow(entry.getName()) : rowIndex;
            if (model.getEntryRowEntity(entry.getName(), row) == null) {
                throw new IllegalArgumentException("No row " + row + " in " + entry.getName());
            }
            if (!isEnabled(field, row)) {
                throw new IllegalStateException(field + " is locked on row " + row);
            }
            model.setValue(field, value, row);
        } else {
            if (!isEnabled(field, -1)) {
                throw new IllegalStateException(field + " is locked");
            }
            model.setValue(field, value);
        }
    }

    public void edit(String field, Object value) {
        edit(field, value, -1);
    }

    public void selectRows(String entryKey, int... rows) {
        selectedRows.put(entryKey, rows);
        currentEntry = entryKey;
        if (rows.length > 0) {
            model.setCurrentRow(entryKey, rows[0]);
        }
    }

    /** Clicks a control; a locked field (on an entry, its current row's cell) takes no click. */
    public void click(String key) {
        EntryProp entry = type.getEntryOf(key);
        if (!isEnabled(key, entry == null ? -1 : model.getCurrentRow(entry.getName()))) {
            throw new IllegalStateException(key + " is locked");
        }
        EventObject event = new EventObject(getControl(key));
        clickListeners.getOrDefault(key, Collections.emptySet()).forEach(plugin -> plugin.click(event));
    }

    /** Clicks a toolbar item; entryup and entrydown then move the selected row unless cancelled. */
    public boolean clickItem(String itemKey) {
        BeforeItemClickEvent event = new BeforeItemClickEvent(this, itemKey);
        itemClickListeners.forEach(plugin -> plugin.beforeItemClick(event));
        if (event.isCancel()) {
            return false;
        }
        if (("entryup".equals(itemKey) || "entrydown".equals(itemKey)) && currentEntry != null) {
            moveRow(currentEntry, selectedRows.get(currentEntry)[0], "entryup".equals(itemKey));
        }
        return true;
    }

    /**
     * Moves a row past its previous or next sibling (on a tree entry: the next row up or down with the same pid),
     * each with the rows under it; the per-row states move with their rows. Without such a sibling nothing moves.
     */
    private void moveRow(String entryKey, int row, boolean up) {
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        boolean tree = ((EntryProp) type.getProperty(entryKey)).isTree();
        int sibling = up ? row - 1 : subtreeEnd(rows, row, tree);
        // Going up a tree passes the rows under the previous sibling and stops at the sibling or the parent.
        while (tree && up && sibling >= 0 && rows.get(sibling).getLong("pid") != rows.get(row).getLong("pid")
                && rows.get(sibling).getLong("id") != rows.get(row).getLong("pid")) {
            sibling--;
        }
        if (sibling < 0 || sibling >= rows.size()
                || tree && rows.get(sibling).getLong("pid") != rows.get(row).getLong("pid")) {
            return;
        }
        // The earlier block [first, second) and the later block [second, end) change places.
        int first = Math.min(row, sibling);
        int second = Math.max(row, sibling);
        int end = subtreeEnd(rows, second, tree);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        List<Integer> earlier = new ArrayList<>(order.subList(first, second));
        order.subList(first, second).clear();
        order.addAll(end - earlier.size(), earlier);
        List<DynamicObject> before = new ArrayList<>(rows);
        for (String field : rows.getDynamicObjectType().getProperties().keySet()) {
            Map<Integer, Boolean> states = new HashMap<>(rowEnabled.getOrDefault(field, Collections.emptyMap()));
            rowEnabled.remove(field);
            for (int i = 0; i < order.size(); i++) {
                if (states.containsKey(order.get(i))) {
                    rowEnabled.computeIfAbsent(field, k -> new HashMap<>()).put(i, states.get(order.get(i)));
                }
            }
        }
        for (int i = 0; i < order.size(); i++) {
            rows.set(i, before.get(order.get(i)));
        }
        selectRows(entryKey, order.indexOf(row));
    }

    /** The index after a row and, on a tree entry, the rows under it. */
    private static int subtreeEnd(DynamicObjectCollection rows, int row, boolean tree) {
        Set<Long> ids = new HashSet<>(Collections.singleton(rows.get(row).getLong("id")));
        int end = row + 1;
        while (tree && end < rows.size() && ids.contains(rows.get(end).getLong("pid"))) {
            ids.add(rows.get(end++).getLong("id"));
        }
        return end;
    }

    /**
     * Runs an operation: beforeDoOperation, unless cancelled the operation, then afterDoOperation. `save` is refused
     * while a mandatory header field is empty; `deleteentry` deletes the selected rows of the entry last selected.
     */
    @Override
    public boolean invokeOperation(String operateKey) {
        // Only save and deleteentry have an effect between the two events here; any other key just
        // fires them and succeeds, whereas the platform runs the operation that the key names.
        FormOperate operate = "save".equals(operateKey) ? new Save() : new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        OperationResult result = new OperationResult(true);
        List<String> empty = new ArrayList<>();
        if (operate instanceof Save) {
            // Only header fields are checked for mandatory input; entry fields marked mandatory
            // stay unchecked here, whereas the platform's save validation checks them too.
            type.getProperties().values().stream().filter(property -> !(property instanceof EntryProp)
                    && isMustInput(property.getName()) && isBlank(model.getValue(property.getName())))
                    .forEach(property -> empty.add(property.getCaption()));
        }
        if (!empty.isEmpty()) {
            // A mandatory field left empty refuses the save: nothing is stored and no operation plug-in runs.
            showErrorNotification("Please fill in: " + String.join(", ", empty) + ".");
            result = new OperationResult(false);
        } else if (operate instanceof Save) {
            DynamicObject data = model.getDataEntity();
            Store.save(data);
            // Operation plug-ins run here only for save, and only their
            // afterExecuteOperationTransaction, right after storing; the platform calls their
            // other stages too, such as beforeExecuteOperationTransaction, and runs them for any
            // operation they are configured on.
            for (String pluginClass : type.getOperationPlugins(operateKey)) {
                try {
                    AbstractOperationServicePlugIn plugin =
                            (AbstractOperationServicePlugIn) Class.forName(pluginClass).newInstance();
                    plugin.setOption(operate.getOption());
                    plugin.afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[] {data}));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create operation plug-in " + pluginClass, e);
                }
            }
            showParameter.setStatus(OperationStatus.EDIT);
            model.setDataChanged(false);
            showSuccessNotification("Saved.");
        } else if ("deleteentry".equals(operateKey) && currentEntry != null) {
            int[] rows = selectedRows.get(currentEntry).clone();
            java.util.Arrays.sort(rows);
            DynamicObjectCollection entryRows = model.getEntryEntity(currentEntry);
            for (int i = rows.length - 1; i >= 0; i--) {
                entryRows.remove(rows[i]);
            }
            selectRows(currentEntry);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(plugin -> plugin.afterDoOperation(after));
        return result.isSuccess();
    }

    private static boolean isBlank(Object value) {
        return ObjectUtils.isEmpty(value instanceof String ? ((String) value).trim() : value);
    }

    /** Opens the lookup of a basedata field: its listeners may filter it; the rows it offers. */
    public List<DynamicObject> openF7(String field) {
        IDataEntityProperty property = type.getAllFields().get(field);
        if (!(property instanceof IBasedataField)) {
            throw new IllegalArgumentException("No basedata field " + field);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        EntryProp entry = type.getEntryOf(field);
        DynamicObject row = entry == null ? model.getDataEntity()
                : model.getEntryRowEntity(entry.getName(), model.getCurrentRow(entry.getName()));
        parameter.setBillFormId(property instanceof BasedataProp && row != null
                ? ((BasedataProp) property).getBaseEntityId(row::get) : ((IBasedataField) property).getBaseEntityId());
        parameter.setLookUp(true);
        parameter.setMultiSelect(property instanceof MulBasedataProp);
        BasedataEdit edit = getControl(field);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, parameter);
        edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
        return event.isCancel() ? new ArrayList<>() : lookup(parameter);
    }

    /** The rows a list parameter offers: its filter, and for entity objects the apps in `bizappids`. */
    @SuppressWarnings("unchecked")
    public static List<DynamicObject> lookup(ListShowParameter parameter) {
        QFilter filter = parameter.getListFilterParameter() == null ? null : parameter.getListFilterParameter().getFilter();
        List<DynamicObject> rows = Store.query(parameter.getBillFormId(), filter == null ? null : filter.toArray());
        Object appIds = parameter.getCustomParam("bizappids");
        if ("bos_entityobject".equals(parameter.getBillFormId()) && appIds != null) {
            List<Object> apps = SerializationUtils.fromJsonString(appIds.toString(), List.class);
            rows.removeIf(row -> !apps.contains(String.valueOf(row.get("bizappid_id"))));
        }
        return rows;
    }

    public void clickHyperLink(String entryKey, String field, int rowIndex) {
        EntryGrid grid = getControl(entryKey);
        HyperLinkClickEvent event = new HyperLinkClickEvent(grid, field, rowIndex);
        grid.getHyperLinkListeners().forEach(listener -> listener.hyperLinkClick(event));
    }

    /** Closes the last shown child form that is still open, handing its callback the data. */
    public FormShowParameter returnData(Object data) {
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            FormShowParameter child = shownForms.get(i);
            if (SessionManager.getCurrent().getView(child.getPageId()) != null) {
                SessionManager.getCurrent().unregister(child.getPageId());
                CloseCallBack callBack = child.getCloseCallBack();
                if (callBack != null) {
                    ((AbstractFormPlugin) callBack.getPlugin())
                            .closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
                }
                return child;
            }
        }
        throw new IllegalStateException("No child form is open");
    }

    /**
     * Closing here only fires beforeClosed, marks the view closed and drops its page from the
     * session; no cancel is checked and no close callback reaches the parent, whereas the platform
     * lets beforeClosed cancel the close and calls the parent's callback.
     */
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(event));
        closed = true;
        SessionManager.getCurrent().unregister(getPageId());
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        return serviceType.isInstance(this) ? (T) this : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        IDataEntityProperty property = type == null ? null : type.getAllFields().get(key);
        if (property instanceof EntryProp) {
            return ((EntryProp) property).isTree() ? new TreeEntryGrid(key, this) : new EntryGrid(key, this);
        }
        if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
            return new BasedataEdit(key, this);
        }
        if (property instanceof MulComboProp) {
            return new MulComboEdit(key, this);
        }
        if (property instanceof ComboProp) {
            return new ComboEdit(key, this);
        }
        if (property instanceof TextProp) {
            return new TextEdit(key, this);
        }
        return property == null ? new Control(key, this) : new FieldEdit(key, this);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    /**
     * Visible and enabled states are only kept in maps that isVisible and isEnabled read back; the
     * platform's view sends them to the client.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int rowIndex, String... keys) {
        for (String key : keys) {
            rowEnabled.computeIfAbsent(key, k -> new HashMap<>()).put(rowIndex, value);
        }
    }

    /**
     * Each notification method only appends its text, prefixed by its kind, to the list that
     * getNotifications returns; the platform's view sends it to the client to display.
     */
    @Override
    public void showTipNotification(String text) {
        notifications.add("tip: " + text);
    }

    @Override
    public void showErrorNotification(String text) {
        notifications.add("error: " + text);
    }

    @Override
    public void showSuccessNotification(String text) {
        notifications.add("success: " + text);
    }

    @Override
    public void showMessage(String text) {
        notifications.add("message: " + text);
    }

    /** Shows a form: recorded, and open as a page of the session until data is returned to it. */
    @Override
    public void showForm(FormShowParameter parameter) {
        // The child view here only registers its page in the session, and none of the child form's
        // plug-ins run, whereas the platform opens the form and runs them.
        shownForms.add(parameter);
        new FormView(parameter, this);
    }

    /** Packs the rows of an entry for the client: each cell goes through the grid's package-data listeners. */
    @Override
    public void updateView(String key) {
        // Only entry keys are handled here, and only the grid's package-data listeners run; for
        // any other key nothing happens, whereas the platform's updateView refreshes any control
        // by its key.
        IDataEntityProperty property = type == null ? null : type.getProperties().get(key);
        if (!(property instanceof EntryProp)) {
            return;
        }
        EntryGrid grid = getControl(key);
        DynamicObjectCollection rows = model.getEntryEntity(key);
        for (int i = 0; i < rows.size(); i++) {
            for (String field : ((EntryProp) property).getItemType().getProperties().keySet()) {
                PackageDataEvent event = new PackageDataEvent(getControl(field), rows.get(i), i);
                grid.getPackageDataListeners().forEach(listener -> listener.packageData(event));
            }
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        // Form actions and client actions are only recorded as text in the actions list; nothing
        // reaches a client as it does on the platform.
        actions.add("sendFormAction " + view.getPageId());
    }

    @Override
    public void download(String url) {
        // Only records the URL for getDownloads; the platform's view makes the client download it.
        downloads.add(url);
    }

    // ---- IClientViewProxy ----

    @Override
    public EntryState getEntryState(String entryKey) {
        return new EntryState(selectedRows.getOrDefault(entryKey, new int[0]));
    }

    @Override
    public void addAction(String action, Object data) {
        actions.add(action + " " + data);
    }

    // ---- host side ----

    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    public void listenClicks(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new HashSet<>()).add(plugin);
        }
    }

    public void listenItemClicks(AbstractFormPlugin plugin) {
        itemClickListeners.add(plugin);
    }

    public boolean isEntryField(String key) {
        return type != null && type.getEntryOf(key) != null;
    }

    public void setMustInput(String key, boolean value) {
        mustInput.put(key, value);
    }

    public void setComboItems(String key, List<ComboItem> items) {
        comboItems.put(key, items);
    }

    public MainEntityType getType() {
        return type;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /** Header state for row -1; an entry cell follows its row's state, else its column's. */
    public boolean isEnabled(String key, int rowIndex) {
        Boolean rowState = rowIndex < 0 ? null : rowEnabled.getOrDefault(key, Collections.emptyMap()).get(rowIndex);
        return rowState != null ? rowState : enabled.getOrDefault(key, true);
    }

    public boolean isMustInput(String key) {
        IDataEntityProperty property = type == null ? null : type.getAllFields().get(key);
        boolean schemaMust = property instanceof kd.bos.entity.property.FieldProp
                && ((kd.bos.entity.property.FieldProp) property).isMustInput();
        return mustInput.getOrDefault(key, schemaMust);
    }

    /** The options a combo control shows: those set on it, else its schema's. */
    public List<ComboItem> getComboItems(String key) {
        if (comboItems.containsKey(key)) {
            return comboItems.get(key);
        }
        List<ComboItem> items = new ArrayList<>();
        IDataEntityProperty property = type.getAllFields().get(key);
        if (property instanceof ComboProp) {
            ((ComboProp) property).getComboItems().forEach(item -> items.add(new ComboItem(item.getName(), item.getValue())));
        }
        return items;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getActions() {
        return actions;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Every key with a state set on it, for printing. */
    public Map<String, String> describeState() {
        Map<String, String> state = new LinkedHashMap<>();
        visible.forEach((key, value) -> state.put("visible." + key, String.valueOf(value)));
        enabled.forEach((key, value) -> state.put("enabled." + key, String.valueOf(value)));
        mustInput.forEach((key, value) -> state.put("mustinput." + key, String.valueOf(value)));
        comboItems.forEach((key, value) -> state.put("items." + key, String.valueOf(value)));
        return state;
    }
}
