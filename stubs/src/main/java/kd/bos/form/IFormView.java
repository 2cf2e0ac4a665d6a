// Stand-in for the host platform's IFormView: what a plug-in can do with its form.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getControl(String key);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    void showTipNotification(String message, int delay);

    void showErrorNotification(String message);

    void showSuccessNotification(String message, int delay);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    void returnDataToParent(Object data);

    void close();
}
