// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill, new or by primary key. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String toString() {
        return super.toString() + (pkId == null ? "" : " pk=" + pkId);
    }
}
