package com.fentato.xncity.bean;

/**
 * A news category of a company.
 */
public class NewsTypeBean {
    public String id;
    public String name;

    public NewsTypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
