// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String number, String caption, String app, List<String> inherits, List<String> plugins,
            Map<String, List<String>> operations) {
        super(number, caption, app, inherits, plugins, operations);
    }

    public String getNumberProperty() {
        return "number";
    }
}
