// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form;

/** Which plug-in hears that a shown form closed, and under which action id. */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
