// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not rebuilt here: the platforms
// the app's share panels list.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, MORE
}
