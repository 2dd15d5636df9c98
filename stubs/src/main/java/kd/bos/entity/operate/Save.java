// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

/** The save operation: persists the bill and runs the schema's operation plug-ins for `save`. */
public class Save extends FormOperate {
    public Save() {
        super("save");
    }
}
