package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import account.util.PackageUtils;

/**
 * Silent refresh for NO_UI_AUTH: takes the token of the user signed in to the account service and
 * completes the session's pending request with it, as an activity result would.
 */
public final class TokenRefresher {
    private static final String TAG = "TokenRefresher";

    private final Context context;
    private final AccountSession session;

    TokenRefresher(Context context, AccountSession session) {
        this.context = context;
        this.session = session;
    }

    /**
     * Asks the account service's provider for its token, like AccountSession.queryUserInfo. With
     * no answer the request fails with -1; an expired token fails it with 2.
     */
    public void refresh() {
        AuthRequest request = session.pendingRequest;
        Bundle bundle = null;
        try {
            String providerUri = PackageUtils.isPackageAtLeastVersion(context, "com.tcl.sso.accountservice", 23)
                    ? AccountSession.GET_USER_INFO_PROVIDER1 : AccountSession.GET_USER_INFO_PROVIDER;
            bundle = context.getContentResolver().call(Uri.parse(providerUri), "getUserInfo", null, null);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        Intent data = null;
        if (bundle != null) {
            data = new Intent();
            data.putExtras(bundle);
        }
        // RESULT_OK without data is read as a failure (-1) by onActivityResult.
        session.onActivityResult(context, request.requestCode, Activity.RESULT_OK, data);
    }
}
