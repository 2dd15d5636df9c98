// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/** An operation run on a form, by its key. */
public class FormOperate {
    private final String operateKey;
    private final OperateOption option = new OperateOption();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
