package com.peltetec.bean;

/**
 * A user as seen by the caller in the friend screens. status is relative to the caller:
 * -1 not a user of the app, 0 not added, 1 request sent, 3 friends. source is 1 when the user was
 * found through the caller's phone book. header is a client-only section title.
 */
public class Contact {
    private String userId;
    private String userName;
    private String contactName;
    private String loginName;
    private String phone;
    private String headingUrl;
    private String huanXinUserName;
    private int status;
    private int source;
    private String header;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadingUrl() {
        return headingUrl;
    }

    public String getHuanXinUserName() {
        return huanXinUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
