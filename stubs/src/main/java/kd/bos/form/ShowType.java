// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form;

public enum ShowType {
    Modal, InContainer, MainNewTabPage, NewWindow
}
