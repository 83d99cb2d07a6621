/*
 * Plain holder for a news-style entry, filled field by field from server JSON; only the nested
 * MytestBean carries data.
 */
package com.fentato.xncity.bean;

/**
 * A news entry of a list (news, comments, company news).
 */
public class FastNewsBean {

    public static class MytestBean {
        private String id;
        private String title;
        private String detail;
        /**
         * Shown as given by the list adapter and never parsed as a date.
         */
        private String time;
        /**
         * Either a full URL or a path relative to PortUtils.BASE_IMG; the list adapters tell them
         * apart by looking for "http".
         */
        private String pic;
        /** "play" of a company news entry. */
        private String type;
        /** "playurl" of a company news entry. */
        private String tag;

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

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * type and tag have setters only; nothing in this class reads them back.
         */
        public void setType(String type) {
            this.type = type;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
