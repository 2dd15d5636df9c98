// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.db;

import standin.Store;

public class DB {
    /** The next Long id of that table. */
    public static long genLongId(String tableName) {
        return Store.genId(tableName);
    }
}
