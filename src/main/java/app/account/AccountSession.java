/*
 * Runs one account authorization session as a state machine guarded by stateLock. Construction
 * reads a cached token from a BundleDates store and starts in CREATED or CREATED_TOKEN_LOADED.
 * open() then moves to OPENING and launches a silent refresh, the installed account service or the
 * web activity, and onActivityResult routes the returned result through finishAuthOrReauth into an
 * opened or failed state. Outcomes go to the AuthResultCallback list, which has its own monitor
 * and is locked after stateLock whenever both are held. A process-wide application Context and one
 * active session are shared statically.
 */
package app.account;

import account.util.PackageUtils;
import account.util.Preconditions;
import account.util.SystemAppUtils;
import account.web.AuthWebActivity;
import app.account.model.AccessToken;
import app.account.model.AuthMode;
import app.account.model.AuthResultCallback;
import app.account.model.SdkInitializer;
import app.account.model.UserAccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AccountSession {
    private static final String TAG = "AccountSession";

    /**
     * Set once by initAppContext from the first non-null context; volatile so getAppContext can
     * read it without taking the class lock.
     */
    private static volatile Context appContext;
    /**
     * Guards activeSession; getActiveSession and setActiveSession touch that field only while
     * holding this lock.
     */
    private static final Object activeSessionLock = new Object();
    private static AccountSession activeSession;

    /**
     * OAuth code from the most recent result on the 57002 path of onActivityResult;
     * notifyTokenUpdated hands it to the callbacks.
     */
    private String accessCode;

    /**
     * Empty when nothing valid was cached, replaced on a successful result, and set to null by
     * close().
     */
    public AccessToken tokenInfo;

    /**
     * Written under stateLock by open, close and the result handlers, and read under it by
     * isClosed and isOpened.
     */
    public SessionState state;

    public final Object stateLock = new Object();

    /**
     * Each read or change locks the list itself, and addCallback skips null and duplicate entries.
     */
    public final List<AuthResultCallback> callbacks;

    /**
     * Set by open() from CREATED and cleared when a result is handled. While it is null
     * onActivityResult ignores results, and while it is set open() rejects any other request.
     */
    public AuthRequest pendingRequest;

    /**
     * True while this session fills the static active slot; close() checks it to detach itself
     * first.
     */
    public boolean isActiveSession;
    String applicationId;
    private BundleDates tokenCache;

    /**
     * Runs the silent refresh that open() picks when the account service already reports a user
     * and the request asks for NO_UI_AUTH.
     */
    public TokenRefresher tokenRefresher;

    private AccountSession(final Context context) {
        this(context, null, null, true);
    }

    AccountSession(final Context context, final String applicationId,
            final BundleDates tokenCache) {
        this(context, applicationId, tokenCache, true);
    }

    private AccountSession(final Context context, String applicationId,
            BundleDates tokenCache, final boolean loadTokenFromCache) {
        // A null id falls back to the id configured in SdkInitializer.
        if (applicationId == null) {
            applicationId = SdkInitializer.appId;
        }

        // This must run before the TokenRefresher is built at the end, because that constructor
        // takes the static appContext.
        initAppContext(context);

        // Without a supplied store, tokens persist in a SharedPrefsTokenCache on this context.
        if (tokenCache == null) {
            tokenCache = new SharedPrefsTokenCache(context);
        }

        this.applicationId = applicationId;
        this.tokenCache = tokenCache;
        this.state = SessionState.CREATED;

        callbacks = new ArrayList<>();

        // A cached bundle counts only if it has a non-empty token string and a non-zero expiration
        // time; anything else leaves an empty token and the CREATED state.
        boolean resetTokenInfo = false;
        Bundle cachedToken = tokenCache.load();
        if (cachedToken != null) {
            String cachedTokenstring = cachedToken.getString("com.tcl.TokenCachingStrategy.Token");
            if (cachedTokenstring != null && cachedTokenstring.length() != 0
                    && cachedToken.getLong("com.tcl.TokenCachingStrategy.ExpirationDate", 0) != 0) {
                resetTokenInfo = true;
            }
        }

        if (resetTokenInfo) {
            Date expiresDate = BundleDates.readDate(cachedToken, "com.tcl.TokenCachingStrategy.ExpirationDate");
            Date now = new Date();
            // An expired or unreadable date wipes the store so the stale token is not offered
            // again. For example, an expiration one second in the past clears the cache and stays
            // in CREATED. One an hour ahead loads the token and moves to CREATED_TOKEN_LOADED,
            // which lets open() skip the login UI.
            if (expiresDate == null || expiresDate.before(now)) {
                tokenCache.clear();
                tokenInfo = AccessToken.createEmpty();
            } else {
                tokenInfo = AccessToken.fromBundle(cachedToken);
                state = SessionState.CREATED_TOKEN_LOADED;
            }
        } else {
            tokenInfo = AccessToken.createEmpty();
        }
        tokenRefresher = new TokenRefresher(appContext, this);
    }

    /**
     * Rebuilds a session from the JSON that saveSession wrote into the bundle; returns null for a
     * null bundle and for anything parseSession rejects.
     */
    public static final AccountSession restoreSession(Context context, BundleDates tokenCacheStrategy,
                                                 AuthResultCallback callback, Bundle bundle) {
        AccountSession session = null;
        if (bundle == null) {
            return null;
        }

        String applicationId = bundle.getString("com.tcl.account.sdk.Session.saveSessionKey");
        session =  AccountSession.parseSession(context, applicationId, callback);

        if (session != null) {
            AccountSession.initAppContext(context);

            // The restored session writes its tokens to a SharedPrefsTokenCache on the given
            // context.
            session.tokenCache = new SharedPrefsTokenCache(context);

            // If we got a callback, attach it to the restored Session.
            if (callback != null) {
                session.addCallback(callback);
            }
        }

        return session;
    }

    /**
     * Saves the session under the key that restoreSession reads, as the JSON document that
     * parseSession reads. A session with no pending request is saved without one, and restoring
     * it then falls back to a new session.
     */
    public static final void saveSession(AccountSession session, Bundle bundle) {
        if (session == null || bundle == null) {
            return;
        }

        // Only the application id, the state name and the request's id and auth type are written;
        // the token itself stays in the token cache.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(APPLICATION_ID_KEY, session.applicationId);
            jsonObject.put(SESSION_STATE_KEY, session.state.name());
            if (session.pendingRequest != null) {
                jsonObject.put(AUTHORIZATION_REQUEST_KEY, session.pendingRequest.toJson());
            }
            bundle.putString("com.tcl.account.sdk.Session.saveSessionKey", jsonObject.toString());
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    private static final String AUTHORIZATION_REQUEST_KEY = "authorization_request";
    private static final String APPLICATION_ID_KEY = "application_id";
    private static final String SESSION_STATE_KEY = "state";

    /**
     * The applicationId argument carries the whole JSON text written by saveSession and is parsed
     * as such here.
     */
    private static AccountSession parseSession(Context context, String applicationId, AuthResultCallback callback) {
        // The constructor first loads any cached token, and the saved state name read below then
        // overrides the state that produced.
        AccountSession session = new AccountSession(context);
        try {
            JSONObject jsonObject = new JSONObject(applicationId);

            session.applicationId = jsonObject.getString(APPLICATION_ID_KEY);
            session.state = SessionState.valueOf(jsonObject.getString(SESSION_STATE_KEY));

            // If we were waiting on an authorization response, we need to build the request so it can
            // continue.
            String authReqJson = jsonObject.getString(AUTHORIZATION_REQUEST_KEY);
            AuthRequest request = AuthRequest.parseRequest(context, authReqJson, callback);
            // A null result from parseRequest means the request JSON failed to parse.
            if (request == null) {
                return null;
            }
            session.pendingRequest = request;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
        return session;
    }


    /**
     * Builds a request bound to the hosting Activity. Only one ContextWrapper layer is unwrapped,
     * so a wrapper around another wrapper throws IllegalStateException.
     */
    public static AuthRequest createAuthRequest(Context context, AuthMode authType, String applicationId,
                                                 AuthResultCallback callback) {
        AuthRequest request = null;

        // The request needs an Activity, either directly or behind a ContextWrapper.
        if (context instanceof Activity) {
            request = new AuthRequest((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                request = new AuthRequest((Activity) baseContext);
            }
        }

        if (request == null) {
            throw new IllegalStateException("not invoked in an activity context"); //$NON-NLS-1$
        }

        // An empty id leaves the request's id unset; open() assigns the session's id before trying
        // native or web auth.
        if (!TextUtils.isEmpty(applicationId)) {
            request.applicationId = applicationId;
        }

        request.authType = authType;

        if (callback != null) {
            request.listener = callback;
        }

        return request;
    }

    /**
     * Persists a received token so a later construction can load it and start in
     * CREATED_TOKEN_LOADED.
     */
    private void handleTokenResult(AccessToken tokenInfo) {
        if (tokenInfo != null && tokenCache != null) {
            tokenCache.save(tokenInfo.toBundle());
        }
    }

    /**
     * handler for handling auth result return by platform.
     *
     * @param token - returned token (if login succeeded)
     * @param err   - if the login failed, stored the error code
     */
    private void finishAuthOrReauth(AccessToken token, int err) {
        // A token that has already expired is treated as a failure with error code 2, so the
        // states below never store it.
        if (token != null && token.isExpired()) {
            token = null;
            err = 2;
        }
        logAuthComplete(err);
        // Captured before the switch clears the field, so the request's listener can still be
        // detached once the lock is released.
        AuthRequest pendingRequest = this.pendingRequest;
        synchronized (stateLock) {
            switch (state) {
                // States with no authorization in flight log the call and drop any pending request
                // without notifying callbacks.
                case CREATED:
                case CREATED_TOKEN_LOADED:
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                    Logger.logError(TAG, "Unexpected call to finishAuthOrReauth in state " + state);
                    this.pendingRequest = null;
                    break;
                case OPENING:
                    // A null token with err 0 leaves the state unchanged and still reports success
                    // through notifyOpened with the current token.
                    if (token != null) {
                        this.tokenInfo = token;
                        handleTokenResult(this.tokenInfo);
                        this.state = SessionState.OPENED;
                    } else if (err != 0) {
                        this.state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    this.pendingRequest = null;
                    if (err == 0) {
                        notifyOpened();
                    } else {
                        notifyError(err);
                    }
                    break;
                // This branch also completes open() from CREATED_TOKEN_LOADED. open() sets OPENED
                // and calls finishAuthOrReauth(null, 0), which keeps OPENED and passes the cached
                // token to every callback.
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    // A new token here marks OPENED_TOKEN_UPDATED rather than OPENED.
                    if (token != null) {
                        this.tokenInfo = token;
                        handleTokenResult(this.tokenInfo);
                        this.state = SessionState.OPENED_TOKEN_UPDATED;
                    } else if (err != 0) {
                        this.state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    this.pendingRequest = null;
                    if (err == 0) {
                        notifyOpened();
                    } else {
                        notifyError(err);
                    }
                    break;
            }
        }

        // The request's listener is removed after delivery, so it hears of no later result.
        if (pendingRequest != null) {
            AuthResultCallback callback = pendingRequest.listener;
            if (callback != null) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Asks the installed account service to authenticate, using the given action and an explicit
     * package, with the app id, caller package, auth type, login type and account description as
     * extras. Returns false when nothing resolves or the launch throws, which lets open() fall
     * back to web auth. When it returns true, the outcome arrives later through onActivityResult
     * with request.requestCode.
     */
    private boolean tryNativeAuth(AuthRequest request, String action) {
        Context context = appContext;
        Intent intent = new Intent(action);
        intent.setPackage("com.tcl.sso.accountservice");
        intent.putExtra("APP_ID", this.applicationId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        intent.putExtra("showWhichThirdLogin", request.loginType);
        intent.putExtra("ACCOUNT_DES", request.accountDesc);

        if (!PackageUtils.canResolveIntent(context, intent)) {
            return false;
        }

        try {
            request.launcher.launch(intent, request.requestCode);
            return true;
        } catch (final ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * queryUserInfo uses this URI when isPackageAtLeastVersion(..., 23) is false and
     * GET_USER_INFO_PROVIDER1 when it is true.
     */
    static final String GET_USER_INFO_PROVIDER = "content://com.tcl.account.provider.PlatformProvider";
    static final String GET_USER_INFO_PROVIDER1 = "content://com.tcl.sso.accountservice.PlatformProvider";

    /**
     * Calls the provider's getUserInfo method. It returns null for a null context, a null reply, a
     * reply with no token or any exception, so callers treat null as no user.
     */
    public static UserAccount queryUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String providerUri;
            if (PackageUtils.isPackageAtLeastVersion(context, "com.tcl.sso.accountservice", 23)) {
                providerUri = GET_USER_INFO_PROVIDER1;
            } else {
                providerUri = GET_USER_INFO_PROVIDER;
            }
            Bundle bundle = context.getContentResolver().call(Uri.parse(providerUri), "getUserInfo", null, null);
            if (bundle == null) {
                return null;
            }

            AccessToken tokenInfo = AccessToken.fromBundle(bundle);
            if (tokenInfo == null) {
                return null;
            }

            return tokenInfo.getUserAccount();
        } catch (Exception e) {
            return null;
        }
    }

    private static void logAuthComplete(int err) {
        Logger.logDebug(TAG, "logAuthorizationComplete err = %d", err);
    }

    /**
     * A non-system app starts AuthWebActivity in its own package, while an app running with the
     * system uid sends an implicit action. A false result from the resolve check or the launch
     * makes open() fail the session.
     */
    private boolean tryWebAuth(AuthRequest request) {
        Context context = appContext;
        Intent intent = new Intent();

        if (!SystemAppUtils.isSystemUidApp(context)) {
            intent.setClass(context, AuthWebActivity.class);
        } else {
            intent.setAction("com.tcl.account.sdk.intent.web");
        }

        intent.putExtra("APP_ID", this.applicationId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        intent.putExtra("showWhichThirdLogin", request.loginType);
        intent.putExtra("H5TITLE_HEIGHT", request.h5TitleHeight);
        intent.putExtra("H5TITLE_COLOR", request.h5TitleColor);
        intent.putExtra("ACCOUNT_DES", request.accountDesc);
        if (!PackageUtils.canResolveIntent(context, intent)) {
            Logger.logWarning(TAG, "tryWebAuth failed with resovleIntent failure");
            return false;
        }

        // Setting the package limits resolution to that one package; it is set only after the
        // resolve check above has passed.
        if (!SystemAppUtils.isSystemUidApp(context)) {
            intent.setPackage(context.getPackageName());
        } else {
            intent.setPackage("com.tcl.account.sdk");
        }

        try {
            request.launcher.launch(intent, request.requestCode);
            return true;
        } catch (final ActivityNotFoundException e) {
            return false;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the first non-null context is kept and later calls are ignored. If
     * getApplicationContext returns null, the given context itself is stored.
     */
    public static synchronized void initAppContext(Context context) {
        if (context != null && appContext == null) {
            // Use getApplicationContext to avoid leaking Activities.
            Context applicationContext = context.getApplicationContext();
            appContext = (applicationContext != null) ? applicationContext : context;
        }
    }

    public static final AccountSession getActiveSession() {
        synchronized (activeSessionLock) {
            return activeSession;
        }
    }

    /**
     * Clears persisted tokens whether or not a session is open. An open active session clears its
     * own store and is closed; otherwise a new SharedPrefsTokenCache on the app context is
     * cleared. The active slot is emptied last.
     */
    public static void closeActiveSession() {
        AccountSession session = getActiveSession();

        if (session != null && !session.isClosed()) {
            if (session.tokenCache != null) {
                session.tokenCache.clear();
            }
            session.close();
        } else {
            // Otherwise clear the token cache directly.
            SharedPrefsTokenCache tokenCache = new SharedPrefsTokenCache(appContext);
            tokenCache.clear();
        }

        setActiveSession(null);
    }

    /**
     * Sets the active session.
     *
     * @param session The Session object to set as the active session. This may be null to indicate that
     *                there is no active session.
     */
    public static final void setActiveSession(final AccountSession session) {
        // Replacing a session closes the previous one if it is still flagged active. Its close()
        // calls setActiveSession(null), which re-enters this monitor because Java monitors are
        // reentrant and sets the slot to null; the assignment below then stores the new session.
        synchronized (activeSessionLock) {
            if (session != activeSession) {
                if (activeSession != null && activeSession.isActiveSession) {
                    activeSession.close();
                }
                activeSession = session;

                if (session != null) {
                    session.isActiveSession = true;
                }
            }
        }
    }

    /**
     * Callers in this class also hold stateLock, so each callback runs with both locks held.
     */
    private void notifyOpened() {
        synchronized (callbacks) {
            for (AuthResultCallback invocation : callbacks) {
                invocation.onTokenReceived(tokenInfo);
            }
        }
    }

    /**
     * Passes the OAuth code stored in accessCode to each callback through onJsonResult.
     */
    private void notifyTokenUpdated() {
        synchronized (callbacks) {
            for (AuthResultCallback invocation : callbacks) {
                invocation.onJsonResult(accessCode);
            }
        }
    }

    /**
     * open() passes 1 when no auth path could launch, and the result handlers pass the error code
     * they derived.
     */
    public final void notifyError(int errCode) {
        synchronized (callbacks) {
            for (AuthResultCallback invocation : callbacks) {
                invocation.onError(errCode);
            }
        }
    }

    /**
     * open a session
     *
     * @param request - pending request representing the open auth request. Must
     *                not be null.
     */
    public final void open(final AuthRequest request) {
        Preconditions.checkNotNull(request, "request");

        SessionState newState = null;
        synchronized (stateLock) {
            // Reopening with the request that is already pending does nothing; a different request
            // while one is pending throws UnsupportedOperationException.
            if (pendingRequest != null) {
                if (pendingRequest == request) {
                    return;
                } else {
                    Logger.logWarning(TAG, "Session: an attempt was made to open an opening session.   --- return");
                    throw new UnsupportedOperationException("Session: an attempt was made to open an opening session.");
                }
            }
            // CREATED starts a real authorization and records the pending request.
            // CREATED_TOKEN_LOADED opens straight from the cached token without one, and any other
            // state throws.
            switch (state) {
                case CREATED:
                    newState = SessionState.OPENING;
                    state = newState;
                    pendingRequest = request;
                    break;
                case CREATED_TOKEN_LOADED:
                    newState = SessionState.OPENED;
                    state = newState;
                    break;
                default:
                    throw new IllegalStateException("Session: an attempt was made to open an session not in state " + state);
            }

            // The listener is registered before any launch, so it is present when the result is
            // delivered.
            if (request.listener != null) {
                addCallback(request.listener);
            }
        }

        Logger.logDebug(TAG, "logAuthorizationStart");

        // While opening, try a silent token refresh first, then native auth, then web auth.
        if (newState == SessionState.OPENING) {
            boolean tryRefreshResult = false;
            // The silent refresh is chosen only when native auth is allowed, the account service
            // already returns a user and the request is NO_UI_AUTH.
            if (!request.disableNativeAuth && queryUserInfo(appContext) != null && request.authType == AuthMode.NO_UI_AUTH) {
                tryRefreshResult = true;
                tokenRefresher.refresh();
            }

            if (!tryRefreshResult) {
                request.applicationId = this.applicationId;
                // Native auth is tried only when isPackageAtLeastVersion(..., 23) holds for the
                // account service; if it is skipped or fails to launch, web auth is tried.
                if (!request.disableNativeAuth && PackageUtils.isPackageAtLeastVersion(appContext, "com.tcl.sso.accountservice", 23)) {
                    tryRefreshResult = tryNativeAuth(request, "com.tcl.sso.accountservice.PLATFORM_ENTRY");
                }
                if (!tryRefreshResult) {
                    tryRefreshResult = tryWebAuth(request);
                }
            }

            // When no path launched, a session that is already closed is left as it is; any other
            // session fails with error 1, which is logged and sent to the callbacks.
            if (!tryRefreshResult) {
                synchronized (stateLock) {
                    switch (state) {
                        case CLOSED:
                        case CLOSED_LOGIN_FAILED:
                            return;
                    }
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    logAuthComplete(1);
                    notifyError(1);
                }
            }
        } else if (newState == SessionState.OPENED) {
            // No UI is needed here: finishAuthOrReauth treats the OPENED state with no token and
            // err 0 as a success.
            finishAuthOrReauth(null, 0);
        }
    }

    public final void addCallback(final AuthResultCallback callback) {
        synchronized (callbacks) {
            if (callback != null) {
                // contains uses equals, so an equal callback added twice is registered once.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                    return;
                }
            }
        }
    }

    public final boolean isClosed() {
        synchronized (stateLock) {
            // Depends on the declaration order of SessionState: returns true for
            // CLOSED_LOGIN_FAILED and every constant declared after it.
            return state.compareTo(SessionState.CLOSED_LOGIN_FAILED) >= 0;
        }
    }

    /**
     * Handles the end of the authorization flow which either readies the session
     * or returns an exception to the callback, if one was passed into the
     * authorize call.
     *
     * @param context     the current context
     * @param requestCode If the requestCode matches the pending
     *                    authorization request code, then it finish the
     *                    authorization request.
     * @param resultCode  resultCode contains the result of the operation; it
     *                    should be either Activity.RESULT_OK, or
     *                    Activity.RESULT_CANCELED.
     * @param data        gives more information about the result.
     * @return true if the Session consumed this activity result, false
     * otherwise.
     */
    public final boolean onActivityResult(final Context context, final int requestCode,
                                       final int resultCode, final Intent data) {
        Preconditions.checkNotNull(context, "context");
        // The context also sets the static app context if none has been set yet.
        initAppContext(context);

        synchronized (stateLock) {
            // Because && binds tighter than ||, a result is ignored when nothing is pending or
            // when its code matches neither the pending request's code nor 57002. With the default
            // request code 57005, only 57005 and 57002 are consumed.
            if (pendingRequest == null || requestCode != pendingRequest.requestCode
                    && requestCode != 57002) {
                return false;
            }
        }

        int tclErrorCode = -1;
        // A success with data splits on the request code: 57002 carries an OAuth code, and any
        // other consumed code carries a token bundle.
        if (resultCode == Activity.RESULT_OK && data != null) {//session auth
            if (requestCode == 57002) {//getting oAuth2 accessCode
                String oauthCode = data.getStringExtra("OAUTH_CODE");
                // A missing or empty OAUTH_CODE counts as error -1.
                tclErrorCode = TextUtils.isEmpty(oauthCode) ? -1 : 0;
                logAuthComplete(tclErrorCode);
                AuthRequest pendingRequest = this.pendingRequest;
                synchronized (stateLock) {
                    // Only OPENING accepts the code; every other state logs the call and drops the
                    // pending request without notifying anyone.
                    switch (state) {
                        case CREATED:
                        case CREATED_TOKEN_LOADED:
                        case OPENED:
                        case OPENED_TOKEN_UPDATED:
                        case CLOSED:
                        case CLOSED_LOGIN_FAILED:
                            Logger.logError(TAG, "Unexpected call to finishAuthOrReauth in state " + state);
                            this.pendingRequest = null;
                            break;
                        case OPENING:
                            // A present code opens the session and is sent through
                            // notifyTokenUpdated; no token is stored or cached on this path.
                            if (!TextUtils.isEmpty(oauthCode)) {
                                this.accessCode = oauthCode;
                                this.state = SessionState.OPENED;
                            } else if (tclErrorCode != 0) {
                                this.state = SessionState.CLOSED_LOGIN_FAILED;
                            }

                            this.pendingRequest = null;
                            if (tclErrorCode == 0) {
                                notifyTokenUpdated();
                            } else {
                                notifyError(-1);
                            }
                            break;
                    }
                }
                if (pendingRequest != null) {
                    AuthResultCallback callback = pendingRequest.listener;
                    if (callback != null) {
                        removeCallback(callback);
                    }
                }
            } else {
                Logger.logWarning("onActivityResult", data.getStringExtra("com.tcl.TokenCachingStrategy.UserAccount"));
                // The token is rebuilt from the result extras and passed on as a success;
                // finishAuthOrReauth still turns an expired token into error 2.
                AccessToken tokenInfo = AccessToken.fromBundle(data.getExtras());
                finishAuthOrReauth(tokenInfo, 0);
            }
        } else {
            // RESULT_CANCELED gives -5, and any other result with data uses its ERROR_CODE extra
            // with -1 as the default. A result without data, including RESULT_OK with null data,
            // keeps -1.
            if (resultCode == Activity.RESULT_CANCELED) {
                tclErrorCode = -5;
            } else if (data != null) {
                tclErrorCode = data.getIntExtra("ERROR_CODE", -1);
                String errCause = data.getStringExtra("ERROR_CAUSE");
                if (!TextUtils.isEmpty(errCause)) {
                    Logger.logFailure(TAG, "login failed, err = %d, cause = %s", tclErrorCode, errCause);
                }
            }
            finishAuthOrReauth(null, tclErrorCode);
        }

        // Every result that passed the request-code check counts as consumed, whatever its
        // outcome.
        return true;
    }

    /**
     * unbind an existing callback from the session
     *
     * @param callback - the callback to be unbinded.
     */
    public final void removeCallback(final AuthResultCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * check if the session is in state opened or opened_token_updated.
     *
     * @return true if the session is in state opened or opened_token_updated.
     */
    public final boolean isOpened() {
        synchronized (stateLock) {
            return state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED);
        }
    }

    /**
     * close the session and reset internal state.
     */
    public final void close() {
        // Detaching from the static slot comes first, and clearing the flag before
        // setActiveSession(null) keeps that call from closing this session a second time.
        if (isActiveSession) {
            isActiveSession = false;
            setActiveSession(null);
        }

        synchronized (stateLock) {
            // A session that never got a token ends in CLOSED_LOGIN_FAILED and one that had a
            // token ends in CLOSED, while an already closed session keeps its state.
            switch (state) {
                case CREATED:
                case OPENING:
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    break;

                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    state = SessionState.CLOSED;
                    break;

                default:
                    break;
            }

            // All listeners are dropped, so none hears of later results; the persisted cache is
            // left alone here, and closeActiveSession clears it separately.
            tokenInfo = null;
            callbacks.clear();
        }
    }
}
