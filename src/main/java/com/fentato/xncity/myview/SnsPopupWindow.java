package com.fentato.xncity.myview;

import android.widget.PopupWindow;

/**
 * The popup of a post's actions. Only declared as a field type so far; nothing opens it.
 */
public class SnsPopupWindow extends PopupWindow {
}
