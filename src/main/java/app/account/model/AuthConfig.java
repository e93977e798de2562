/*
 * Carries the options for one authorization request. The mode comes from the constructor, and
 * UiAccountHelper.authorize copies the account name, source, preset, timeout, flags and
 * force-login values into the AuthRequest. Timeout defaults to Long.MAX_VALUE and flags default to
 * 0.
 */
package app.account.model;

public class AuthConfig {
    private String accountName, source, preset;
    private AuthMode mode = AuthMode.AUTH;
    private long timeoutMillis = Long.MAX_VALUE;
    private boolean forceLogin;
    private int flags = 0;

    public AuthConfig(AuthMode mode) {
        this.preset = null;
        this.mode = mode;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getSource() {
        return this.source;
    }

    public String getPreset() {
        return this.preset;
    }

    public int getFlags() {
        return this.flags;
    }

    public AuthMode getMode() {
        return this.mode;
    }

    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public boolean isForceLogin() {
        return this.forceLogin;
    }
}
