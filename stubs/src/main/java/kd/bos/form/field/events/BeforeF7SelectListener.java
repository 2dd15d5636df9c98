// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
