// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/** The session: values by key, and the pages open in it. */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        IFormView view = views.get(pageId);
        return view == null ? null : view.getFormShowParameter();
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void unregister(String pageId) {
        views.remove(pageId);
    }
}
