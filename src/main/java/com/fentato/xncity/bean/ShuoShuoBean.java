/*
 * Data holder for one post, built from server JSON. Only the nested MytestBean carries fields and
 * implements Serializable, and the list of picture URLs it holds must itself be a serializable
 * list, such as ArrayList, for the bean to travel in an Intent extra.
 */
package com.fentato.xncity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's post (说说): author, text, likes and the URLs of its pictures. Serializable, as it is
 * passed to ShuoShuoInfoActivity as an extra.
 */
public class ShuoShuoBean {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape.
     */
    public static class MytestBean implements Serializable {
        private String headimg;
        private String username;
        private String addTime;
        /**
         * Likes and the isZan flag are kept as strings; nothing here parses or checks them.
         */
        private String likes;
        /**
         * examine, uid, itid and filetype have setters only; nothing in this class reads them
         * back.
         */
        private String examine;
        private String uid;
        private String itid;
        private String id;
        private String content;
        private String typename;
        private String filetype;
        private String isZan;
        /**
         * Picture URLs of the post; null until setList is called.
         */
        private List<String> list;

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public void setExamine(String examine) {
            this.examine = examine;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setItid(String itid) {
            this.itid = itid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public void setFiletype(String filetype) {
            this.filetype = filetype;
        }

        public String getIsZan() {
            return isZan;
        }

        public void setIsZan(String isZan) {
            this.isZan = isZan;
        }

        /**
         * Returns the stored list itself, so changes made through it change the bean.
         */
        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }
    }
}
