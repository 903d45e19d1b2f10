/*
 * Plain, non-Parcelable holder for a user's account and flow data, with thirteen String fields,
 * each exposed through a getter and setter pair. Numeric-looking values such as flowPercent,
 * flowValue and tFlowValue are stored as strings, so callers must parse them before doing
 * arithmetic.
 */
package com.peltetec.bean;

/**
 * There is no equals or hashCode override, so instances compare by identity. Without Parcelable
 * support, passing one between Android components needs some other form of serialization.
 */
public class User {
    private String huanXinUserName;
    private String huanXinPassword;
    private String flowEndTime;
    private String flowPercent;
    private String flowValue;
    private String headingUrl;
    private String loginName;
    private String phone;
    private String signLogin;
    private String userStatus;
    /**
     * java.beans introspection derives the property name TFlowValue from the accessors
     * getTFlowValue and setTFlowValue, because the first two letters after "get" are capitals.
     * That name differs from the field name tFlowValue.
     */
    private String tFlowValue;
    private String userName;
    /**
     * Every field starts as null, so each getter returns null until its setter has run.
     */
    private String userType;

    public String getHuanXinUserName() {
        return huanXinUserName;
    }

    public void setHuanXinUserName(String huanXinUserName) {
        this.huanXinUserName = huanXinUserName;
    }

    public String getHuanXinPassword() {
        return huanXinPassword;
    }

    public void setHuanXinPassword(String huanXinPassword) {
        this.huanXinPassword = huanXinPassword;
    }

    public String getFlowEndTime() {
        return flowEndTime;
    }

    public void setFlowEndTime(String flowEndTime) {
        this.flowEndTime = flowEndTime;
    }

    public String getFlowPercent() {
        return flowPercent;
    }

    public void setFlowPercent(String flowPercent) {
        this.flowPercent = flowPercent;
    }

    public String getFlowValue() {
        return flowValue;
    }

    public void setFlowValue(String flowValue) {
        this.flowValue = flowValue;
    }

    public String getHeadingUrl() {
        return headingUrl;
    }

    public void setHeadingUrl(String headingUrl) {
        this.headingUrl = headingUrl;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSignLogin() {
        return signLogin;
    }

    public void setSignLogin(String signLogin) {
        this.signLogin = signLogin;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getTFlowValue() {
        return tFlowValue;
    }

    public void setTFlowValue(String tFlowValue) {
        this.tFlowValue = tFlowValue;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
