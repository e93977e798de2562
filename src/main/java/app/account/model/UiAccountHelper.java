/*
 * Lets an Activity or Fragment drive login through the shared active AccountSession and receive
 * its results. The constructor runs SDK initialization. restoreSession and authorize make sure an
 * active session exists, and authorize then opens it with an AuthRequest built from an AuthConfig.
 * onActivityResult sends the authorization and setup wizard request codes to this helper's
 * listeners and every other code to the active session. The static methods read the current token
 * or user, and clearCache closes the session and asks the SDK content provider to clear its cache.
 */
package app.account.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.AccountSession;
import app.account.AccountSessionBuilder;
import app.account.AuthRequest;
import app.account.Logger;

/**
 * login APIs. Use it to perform Android Login and get the resulting Access
 * Token.
 *
 */
public final class UiAccountHelper {

    private final Context context;
    /**
     * Registered on each session this helper creates or restores, so it hears token results for
     * them.
     */
    private AuthResultCallback tokenCallback;
    private AuthCompleteListener completionListener;


    private UiAuthListener authListener;

    /**
     * Call this constructor while initializing your {Activity} implementation.
     *
     * @param context          Provide {this} in an {Activity} subclass constructor, {getActivity()} in a {Fragment} subclass constructor,
     *                         The {Activity} that is using this class to perform login.
     * @param authTokenManager The code can implement {AuthResultCallback} to be notified when an Access Token is obtained, or login fails.
     */
    public UiAccountHelper(Context context, AuthResultCallback authTokenManager) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        // 回调外部接口
        this.context = context;
        this.tokenCallback = authTokenManager;

        // sdk初始化
        SdkInitializer.init(context);
    }

    public static AccessToken getCurrentToken(Context context) {
        AccountSession s = AccountSession.getActiveSession();
        if (s == null) {
            Logger.debug("getCurrentToken", "session == null");
            // With no active session, a session is built just to read its token and is not made
            // active.
            s = new AccountSessionBuilder(context).build();
        } else {
            Logger.debug("getCurrentToken", "session != null");
        }
        return s.tokenInfo;
    }

    /**
     * 获取当前用户信息
     *
     * @see UserAccount
     */
    public static UserAccount getCurrentUserAccount(Context context) {
        return AccountSession.queryUserInfo(context);
    }


    /**
     * 清理缓存态数据，对外提供接口<br/>
     * 登出调用<br/>
     */
    public static void clearCache() {
        // The session is closed first, so local state is cleared even when no context or provider
        // is available afterwards.
        AccountSession.closeActiveSession();

        Context context = AccountSession.getAppContext();
        if (context == null) {
            return;
        }

        try {
            PackageManager pm = context.getPackageManager();
            ProviderInfo info = pm.resolveContentProvider("com.tcl.account.sdk.provider", 0);

            // Returns quietly when no app provides the provider, and any exception from the call
            // is ignored so logout still completes.
            if (info == null) {
                return;
            }

            Uri uri = Uri.parse("content://com.tcl.account.sdk.provider");
            context.getContentResolver().call(uri, "cleanCache", null, null);
        } catch (Exception e) {

        }
    }

    /**
     * 在{@link Activity#onPause()}中调用
     */
    public final void onPause() {
    }

    /**
     * 在{@link Activity#onResume()}中调用
     */
    public final void onResume() {
    }

    /**
     * 在{@link Activity#onSaveInstanceState(Bundle)}中调用
     */
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the active session, which may be null, into the outgoing state for restoreSession
        // to read back.
        AccountSession.saveSession(AccountSession.getActiveSession(), outState);
    }

    /**
     * 该方法必须在 {@link Activity}或 Fragment的 {@link Activity#onActivityResult(int, int, Intent)}
     * 方法中被调用，充许应用程序
     * 在进入登陆或明确界面后获取结果，再进行相应的数据准备工作和调用回调方法。
     *
     * @param data        数据
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("UiAccountHelper","onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
        // 授权界面的请求码
        if (requestCode == 43690) {
            if (authListener != null) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        authListener.onSuccess(data.getStringExtra("json"));
                        break;
                    case Activity.RESULT_CANCELED:
                        authListener.onCancel();
                        break;
                    // sdk返回错误
                    case 3:
                        // When the extra is absent, the error code falls back to -987.
                        authListener.onError(data.getIntExtra("errorCode", -987),
                                data.getStringExtra("errorMessage"),
                                data.getStringExtra("errorDetail"));
                        break;
                    default:
                        authListener.onCancel();
                        break;
                }
            }
        // 设置向导的请求码
        } else if (requestCode == 48059) {
            if (completionListener != null) {
                if (resultCode == Activity.RESULT_OK) {
                    completionListener.onSuccess();
                } else {
                    //未完成向导,认为是授权失败
                    completionListener.onCancel();
                }
            }
        } else {
            // Any other request code belongs to the session's own flow, so it is forwarded only
            // when a session is active.
            AccountSession session = AccountSession.getActiveSession();
            if (session != null) {
                session.onActivityResult(context, requestCode, resultCode, data);
            }
        }
    }

    /**
     * 找回session
     */
    public final void restoreSession(Bundle savedInstanceState) {
        AccountSession session = AccountSession.getActiveSession();

        // Only acts when no session is active, so an existing session and its callbacks are kept.
        if (session == null) {
            if (savedInstanceState != null) {
                // 尝试从savedInstanceState中恢复session状态信息
                session = AccountSession.restoreSession(context, null, tokenCallback, savedInstanceState);
            }

            // Reached when there was no saved state or restoring it gave null; the fresh session
            // gets tokenCallback directly.
            if (session == null) {
                session = new AccountSessionBuilder(context).build();
                session.addCallback(tokenCallback);
            }

            AccountSession.setActiveSession(session);
        }
    }

    public final void authorize(final AuthConfig config, final AuthResultCallback callback) {
        if (config == null) {
            throw new IllegalArgumentException("authConfig == null");
        }

        AccountSession session = AccountSession.getActiveSession();
        String applicationId = config.getAccountName();

        // A closed or missing session is replaced: callbacks are detached from the old one so they
        // do not also fire for it, and a new session is built and made active.
        if ((session == null) || session.isClosed()) {
            if ((session != null) && (callback != null)) {
                session.removeCallback(callback);
            }
            if (session != null) {
                if (tokenCallback != null) {
                    session.removeCallback(tokenCallback);
                }
            }

            // 自行构造
            AccountSessionBuilder builder = new AccountSessionBuilder(context);
            // An empty account name leaves the builder's own applicationId unchanged.
            if (!TextUtils.isEmpty(applicationId)) {
                builder.applicationId = applicationId;
            }
            session = builder.build();

            // 创建并激活session
            AccountSession.setActiveSession(session);
            if (tokenCallback != null) {
                session.addCallback(tokenCallback);
            }
        }

        // session有效，还要求重新授权时抛异常
        if (session.isOpened()) {
            throw new IllegalStateException("has valid token, no need to request sso. " +
                    "you should invoke cleanCache method before");
        }

        // 创建并尝试去授权请求
        AuthRequest request = AccountSession.createAuthRequest(context, config.getMode(),
                applicationId, callback);
        request.loginType = config.getTimeoutMillis();

        request.disableNativeAuth = config.isForceLogin();

        request.h5TitleHeight = config.getFlags();
        request.h5TitleColor = config.getPreset();
        request.accountDesc = config.getSource();

        session.open(request);
    }

}
