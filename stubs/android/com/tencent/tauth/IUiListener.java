// Stand-in for the QQ SDK (com.tencent.tauth), which is not rebuilt here: the callbacks of its
// sign-in, user-info and share calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
