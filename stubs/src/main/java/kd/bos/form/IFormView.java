// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T> T getService(Class<T> type);

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    String getPageId();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void showTipNotification(String text);

    void showErrorNotification(String text);

    void showSuccessNotification(String text);

    void showMessage(String text);

    void showForm(FormShowParameter parameter);

    void updateView(String key);

    /** Runs an operation by key; false when it was cancelled. */
    boolean invokeOperation(String operateKey);

    void sendFormAction(IFormView view);

    /** Hands the client a file to download. */
    void download(String url);
}
