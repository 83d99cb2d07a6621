// Stand-in for the QQ SDK (com.tencent.connect), which is not rebuilt here: the request code of
// its sign-in screen's result.
package com.tencent.connect.common;

public class Constants {

    public static final int REQUEST_LOGIN = 11101;
}
