/*
 * A thread that, when started, passes its constructor's policy to PasswordPolicy.triggerExpiry.
 */
package com.elrorio.inet.mft.security;

class BackgroundRunner extends Thread {
    private final PasswordPolicy target;

    BackgroundRunner(PasswordPolicy target) {
        this.target = target;
    }

    public void run() {
        PasswordPolicy.triggerExpiry(target);
    }
}
