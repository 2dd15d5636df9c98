// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form;

public interface IClientViewProxy {
    EntryState getEntryState(String entryKey);

    /** Queues an action for the client. */
    void addAction(String action, Object data);
}
