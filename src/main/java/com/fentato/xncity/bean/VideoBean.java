/*
 * Holder for one video entry; the nested Table1Bean keeps its name, picture, id, server and path,
 * all as strings.
 */
package com.fentato.xncity.bean;

/**
 * A video of a list.
 */
public class VideoBean {

    public static class Table1Bean {
        private String name;
        private String pic;
        private String id;
        private String server;
        private String path;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        /**
         * path has a setter only; nothing in this class reads it back.
         */
        public void setPath(String path) {
            this.path = path;
        }
    }
}
