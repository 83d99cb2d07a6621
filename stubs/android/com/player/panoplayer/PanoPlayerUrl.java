// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: where the
// scene description (DetuVr XML) to play comes from, given inline or as an address. Setting one
// replaces the other.
package com.player.panoplayer;

public class PanoPlayerUrl {

    private String xmlContent;
    private String xmlUrl;

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
        this.xmlUrl = null;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
        this.xmlContent = null;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }
}
