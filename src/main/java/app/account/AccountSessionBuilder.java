package app.account;

import android.content.Context;

public final class AccountSessionBuilder {
    public String applicationId;
    private BundleDates tokenCache;
    private final Context context;

    public AccountSessionBuilder(final Context context) {
        this.context = context;
    }

    /**
     * Build a new Session based on the current state of the Builder.
     *
     * @return a new Session
     */
    public final AccountSession build() {
        // A null id or cache falls back to SdkInitializer.appId and a SharedPrefsTokenCache in the
        // constructor.
        return new AccountSession(context, applicationId, tokenCache);
    }
}
