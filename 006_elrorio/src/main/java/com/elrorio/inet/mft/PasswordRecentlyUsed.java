package com.elrorio.inet.mft;

/** The new password is one of the last ones used. */
public class PasswordRecentlyUsed extends PasswordCheckResult {
    private final int historyLength;

    /**
     * Stored as given; zero or negative lengths are not rejected.
     */
    public PasswordRecentlyUsed(int historyLength) {
        this.historyLength = historyLength;
    }

    public int getHistoryLength() {
        return historyLength;
    }
}
