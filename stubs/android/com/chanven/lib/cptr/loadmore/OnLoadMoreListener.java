// Replacement for the pull-to-refresh library's load-more listener (com.chanven.lib.cptr.loadmore):
// called when the list's last item comes into view while load-more is on.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
