package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import app.account.model.AuthMode;
import app.account.model.AuthResultCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a pending get token request, while it's finished, the
 * auth callback will be called
 */
public final class AuthRequest {
    AuthMode authType;
    AuthResultCallback listener;
    String applicationId;
    public String accountDesc;
    public long loginType;
    public boolean disableNativeAuth;
    /**
     * Launches from the activity given at construction, so results return to that activity's
     * onActivityResult.
     */
    public final ActivityLauncher launcher;
    public int requestCode;
    public int h5TitleHeight;
    public String h5TitleColor;

    /**
     * Initializes an auth request (do not initiate the login process). This is
     * not public.
     *
     * @param activity - activity that hosts the auth
     */
    AuthRequest(final Activity activity) {
        // The default request code is 57005, and onActivityResult matches results against it.
        // loginType defaults to Long.MAX_VALUE and is sent as showWhichThirdLogin.
        requestCode = 57005;
        UUID.randomUUID().toString();
        loginType = Long.MAX_VALUE;
        disableNativeAuth = false;
        h5TitleHeight = 0;
        h5TitleColor = null;
        launcher = new ActivityStarter(this, activity);
    }

    /**
     * Creates a fresh AuthRequest from JSON.
     *
     * @param context              a context which must be an Activity, if not, IllegalStateException is thrown
     * @param authReqJson          authorization request in JSON format
     * @param authResultCallback   callback handler, may be null
     * @return the generated AuthRequest
     */
    public static AuthRequest parseRequest(final Context context, String authReqJson, final AuthResultCallback authResultCallback) {
        // Uses the same Activity unwrapping as createAuthRequest. The IllegalStateException is
        // thrown before any JSON is read.
        AuthRequest request = null;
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
            throw new IllegalStateException("not invoked in an activity context");
        }

        try {
            JSONObject jsonObject = new JSONObject(authReqJson);
            // A missing key throws JSONException and the method returns null. An empty id leaves
            // applicationId null.
            String applicationId = jsonObject.getString("application_id");
            if (!TextUtils.isEmpty(applicationId)) {
                request.applicationId = applicationId;
            }
            // An unknown mode name makes valueOf throw IllegalArgumentException. That exception is
            // not caught here and propagates to the caller.
            request.authType = AuthMode.valueOf(jsonObject.getString("session_authorization_type"));

            if (authResultCallback != null) {
                request.listener = authResultCallback;
            }
            return request;
        } catch (JSONException e) {
            Logger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Writes this request in the JSON form that parseRequest reads.
     */
    String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("application_id", applicationId);
        jsonObject.put("session_authorization_type", authType.name());
        return jsonObject.toString();
    }

    private static final String TAG = "AccountSession";
}
