/*
 * Holds an immutable access token with its expiry, last refresh time, source and user account, and
 * converts it to and from an Android Bundle. writeToBundle and fromBundle use the same keys, so
 * toBundle output reads back through fromBundle. The account travels as the JSON text of
 * UserAccount.toString and is parsed back with UserAccount.fromJson. isExpired treats a token
 * without a token string or an account name as unusable, and otherwise compares the current time
 * with the expiry.
 */
package app.account.model;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.BundleDates;
import app.account.TokenSource;
import account.util.Preconditions;
import account.util.SafeJsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户请求token数据容器对象<br/>
 * 外部接口(账号)
 */
public final class AccessToken implements Serializable {


    private static final Date MIN_DATE = new Date(Long.MIN_VALUE);
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    /**
     * Taken once when the class loads, so every token from createEmpty carries that same last
     * refresh time rather than the time of the call.
     */
    private static final Date DATE_NOW = new Date();

    /**
     * token过期时间
     */
    private final Date expirationDate;
    private final String token;
    private final Date lastRefreshDate;
    private final UserAccount userAccount;
    /**
     * token数据来源
     *
     * @see TokenSource
     */
    private final TokenSource tokenSource;

    AccessToken(String token, Date expirationDate,
                TokenSource tokenSource, Date lastRefreshDate, UserAccount account) {
        this.expirationDate = expirationDate;
        this.token = token;
        this.tokenSource = tokenSource;
        this.lastRefreshDate = lastRefreshDate;
        this.userAccount = account;
    }

    private static final TokenSource DEFAULT_TOKEN_SOURCE = TokenSource.TCL_APPLICATION_WEB;
    /**
     * The earliest possible date, so a token built with it is past its expiry at any current time.
     */
    private static final Date DEFAULT_EXPIRATION_TIME = MIN_DATE;


    /**
     * 从一个bundle创建一个AccessToken
     * 值对应关系按writeToBundle
     */
    public static AccessToken fromBundle(Bundle bundle) {
        UserAccount account = null;
        String userAccountJSON = bundle.getString("com.tcl.TokenCachingStrategy.UserAccount");
        // A missing or empty account entry, or JSON that fails to parse, leaves the account null,
        // which makes isExpired return true.
        if (!TextUtils.isEmpty(userAccountJSON)) {
            try {
                JSONObject jsonObject = new SafeJsonObject(userAccountJSON);
                account = UserAccount.fromJson(jsonObject);
            } catch (JSONException e) {

            }
        }

        String token = bundle.getString("com.tcl.TokenCachingStrategy.Token");
        Date expirationTime = BundleDates.readDate(bundle, "com.tcl.TokenCachingStrategy.ExpirationDate");
        Preconditions.checkNotNull(bundle, "bundle");
        TokenSource tokenSource;
        // An explicit source key wins; otherwise the boolean IsSSO key picks the native source,
        // and a bundle with neither yields WEB_VIEW, since getBoolean gives false for an absent
        // key.
        if (bundle.containsKey("com.tcl.TokenCachingStrategy.TokenSource")) {
            tokenSource = (TokenSource) bundle.getSerializable("com.tcl.TokenCachingStrategy.TokenSource");
        } else if (bundle.getBoolean("com.tcl.TokenCachingStrategy.IsSSO")) {
            tokenSource = TokenSource.TCL_APPLICATION_NATIVE;
        } else {
            tokenSource = TokenSource.WEB_VIEW;
        }
        Date lastRefreshTime = BundleDates.readDate(bundle, "com.tcl.TokenCachingStrategy.LastRefreshDate");
        return new AccessToken(token, expirationTime, tokenSource, lastRefreshTime, account);
    }


    /**
     * 创建一个空的实例
     */
    public static AccessToken createEmpty() {
        return new AccessToken("", DEFAULT_EXPIRATION_TIME, TokenSource.NONE, DATE_NOW, null);
    }

    final Bundle writeToBundle(Bundle bundle) {
        Bundle b = bundle;
        // A null argument means a fresh Bundle is created; otherwise the caller's bundle is filled
        // in place and returned.
        if (b == null) {
            b = new Bundle();
        }
        b.putString("com.tcl.TokenCachingStrategy.Token", token);
        BundleDates.writeDate(b, "com.tcl.TokenCachingStrategy.ExpirationDate", expirationDate);
        b.putSerializable("com.tcl.TokenCachingStrategy.TokenSource", tokenSource);
        BundleDates.writeDate(b, "com.tcl.TokenCachingStrategy.LastRefreshDate", lastRefreshDate);
        // The account key is skipped when there is no account, so fromBundle then leaves the
        // account null.
        if (userAccount != null) {
            b.putString("com.tcl.TokenCachingStrategy.UserAccount", userAccount.toString());
        }
        return b;
    }

    public final Date getExpirationDate() {
        return expirationDate;
    }

    public final Date getLastRefreshDate() {
        return lastRefreshDate;
    }

    /**
     * 获取AccessToken
     */
    public final String getToken() {
        return this.token;
    }

    /**
     * 获取用户账号对象
     *
     * @return 如果返回为null,表示该对象非一个可用对象
     * @see UserAccount
     */
    public final UserAccount getUserAccount() {
        return this.userAccount;
    }

    /**
     * 返回该Token是否已过期，不应该再被使用
     *
     * @return 已过期返回true，否则返回false
     */
    public final boolean isExpired() {
        // Example: an account restored from "{}" has an empty accountName, so the token counts as
        // expired even when its expiration date lies in the future.
        if (TextUtils.isEmpty(token) || userAccount == null ||
                TextUtils.isEmpty(userAccount.accountName)) {
            return true;
        } else {
            return new Date().after(expirationDate);
        }
    }

    public final Bundle toBundle() {
        return writeToBundle(null);
    }

}
