/*
 * Stand-in for the live-video SDK's user model (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.logic.model;

public class UserInfo {
    private final String uid;
    private String nickName;
    private String iconUrl;
    private Byte sex;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Byte getSex() {
        return sex;
    }

    @Override
    public String toString() {
        return "UserInfo[uid=" + uid + ", nickName=" + nickName + ", sex=" + sex + "]";
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSex(Byte sex) {
        this.sex = sex;
    }
}
