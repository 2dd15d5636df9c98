// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/** A plug-in of an operation, named by the schema under the operation's key. */
public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** Runs after the operation has stored its data. */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
