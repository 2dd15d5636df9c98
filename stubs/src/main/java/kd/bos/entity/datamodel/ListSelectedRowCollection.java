// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** The rows picked in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
