package com.fentato.xncity.bean;

/**
 * A company: id, name and logo.
 */
public class SameSortCom {
    public String cID;
    public String cName;
    public String cLogo;

    public SameSortCom(String cID, String cName, String cLogo) {
        this.cID = cID;
        this.cName = cName;
        this.cLogo = cLogo;
    }
}
