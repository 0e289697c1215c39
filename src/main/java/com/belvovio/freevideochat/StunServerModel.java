package com.belvovio.freevideochat;

import com.google.gson.annotations.SerializedName;

/*
 * One ICE server entry of the login response ("stun_server" list): its url and the optional
 * user name and password.
 */
public class StunServerModel {

    @SerializedName("url")
    private String url;

    @SerializedName("unm")
    private String username;

    @SerializedName("psw")
    private String password;

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
