// Replacement for the pull-to-refresh library's handler interface (com.chanven.lib.cptr), written
// from the app's callers: the frame asks checkCanDoRefresh before a pull and calls onRefreshBegin
// when a pull is released past the refresh distance.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
