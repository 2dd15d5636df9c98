// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** One entry cell packed for the client; its source is the cell's field control. */
public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private final int rowIndex;

    public PackageDataEvent(Object source, DynamicObject rowData, int rowIndex) {
        super(source);
        this.rowData = rowData;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
