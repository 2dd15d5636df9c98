// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
