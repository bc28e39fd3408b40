// Stand-in for the galbelor engine's registration (licence) record (the engine is not in the repository).
// It refuses: no key is valid, nothing is registered or installed; info() posts nothing.
package com.galbelor.engine.utils;

import java.util.Date;

public class Registration {

    private static String postDate = "";
    private static int installPostAttempts;
    private static int registerPostAttempts;

    public boolean isThisKeyEnteredByUserValid(String program, String key) {
        return false;
    }

    public String getRegistrationKey() {
        return "";
    }

    public String getLicensee(String key) {
        return "";
    }

    public Date getInstallDate() {
        return null;
    }

    public boolean isRegistered() {
        return false;
    }

    public void setRegistered(boolean registered) {
    }

    public boolean isInstalled() {
        return false;
    }

    public void setInstalled(boolean installed) {
    }

    public void info(String mode) {
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String date) {
        postDate = date;
    }

    public int getInstallPostAttempts() {
        return installPostAttempts;
    }

    public void setInstallPostAttempts(int n) {
        installPostAttempts = n;
    }

    public int getRegisterPostAttempts() {
        return registerPostAttempts;
    }

    public void setRegisterPostAttempts(int n) {
        registerPostAttempts = n;
    }
}
