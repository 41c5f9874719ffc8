package com.syrorex.webapp.model;

/**
 * The app's user: the site's user id ("GUEST" when nobody is logged in) and the id the API server gave it.
 */
public class UserInfoModel {
    /**
     * Both fields stay null until set; nothing here fills in "GUEST".
     */
    private String userId;
    private String userDbId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDbId() {
        return userDbId;
    }

    public void setUserDbId(String userDbId) {
        this.userDbId = userDbId;
    }
}
