// Stand-in for the QQ open SDK's IUiListener: the callback of login and share requests.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
