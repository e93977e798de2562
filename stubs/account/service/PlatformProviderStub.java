package account.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.account.model.UserAccount;

/**
 * Stand-in for the account-service app's PlatformProvider (the ContentProvider that
 * AccountSession.queryUserInfo and TokenRefresher reach through ContentResolver.call): its
 * "getUserInfo" call answers the token bundle of the user set with setUser, in the shape
 * AccessToken.fromBundle reads, or null when no user is signed in.
 */
public class PlatformProviderStub extends ContentProvider {
    private String token;
    private UserAccount account;
    private long expirationDate;

    /**
     * Signs a user in to the stand-in service; a null account signs it out.
     */
    public void setUser(String token, UserAccount account, long expirationDate) {
        this.token = token;
        this.account = account;
        this.expirationDate = expirationDate;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getUserInfo".equals(method) || account == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.tcl.TokenCachingStrategy.Token", token);
        bundle.putBoolean("com.tcl.TokenCachingStrategy.IsSSO", true);
        bundle.putString("com.tcl.TokenCachingStrategy.UserAccount", account.toString());
        bundle.putLong("com.tcl.TokenCachingStrategy.ExpirationDate", expirationDate);
        bundle.putLong("com.tcl.TokenCachingStrategy.LastRefreshDate", System.currentTimeMillis());
        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
