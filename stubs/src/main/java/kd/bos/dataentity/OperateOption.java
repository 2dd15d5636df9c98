// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** Variables that an operation and its plug-ins hand each other. */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
