/*
 * Holder for one menu entry, filled from server JSON and shown by BaseGridAdapter.
 */
package com.fentato.xncity.bean;

/**
 * A menu entry sent by the server: a title, a picture and the page it opens.
 */
public class MenuBean {

    public static class MytestBean {
        private String id;
        private String title;
        /**
         * Either a full URL or a path relative to PortUtils.BASE_IMG, as BaseGridAdapter decides.
         */
        private String pic;
        /**
         * Capital-U field; setUrl and getUrl are its only access.
         */
        private String Url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
