/*
 * Background job that fetches a notification from a preregistration server using the device's
 * data. doWork records the installation ID, runs the install-confirmation check and works out the
 * MCC. It then asks Firebase Messaging for a token and returns success at once; when the token
 * arrives, a new thread starts the network loop. The loop looks up a server URL for the MCC under
 * serverBaseUrl, POSTs a JSON-RPC preregisterDevice payload to that server, and sleeps and calls
 * itself again when the reply asks for a delay. The mcc, server and retry counter live in instance
 * fields that these steps share.
 */
package com.dev.OurRnModules.BootCompleted;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dev.Statics;
import com.dev.OurRnModules.MarlisGeneral.DeviceDataBuilder;
import com.dev.OurRnModules.MarlisGeneral.InstallationIdStore;
import com.dev.OurRnModules.MarlisGeneral.TelephonyHelper;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAsWorkManager extends Worker {
    public NotificationAsWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Incremented only when networkRequestLoop is re-entered after an error, and set to 0 after a
     * round without error; the error branch tests it to choose between logging a stop and sleeping
     * before another round.
     */
    private int retryOnErrorsCount = 2;

    /**
     * Set by initializeDeviceState and used as the last path segment of the server-lookup URL.
     */
    private String mcc = null;
    /**
     * Taken from result.url of the lookup reply and set back to null if that reply cannot be
     * parsed; while it is non-null, later rounds skip the lookup.
     */
    private String server = null;
    Context context = null;

    /**
     * Lets startNetworkLoopOnce run the loop only on its first call within this worker instance.
     */
    private boolean networkLoopStarted = false;

    // Read per worker; the system property "devicereg.serverBaseUrl" points it elsewhere.
    private final String serverBaseUrl = System.getProperty("devicereg.serverBaseUrl", "https://" + getEnvironmentName() + ".devicereg.example/api/v1/url");

    /**
     * Gives the environment name placed into the default serverBaseUrl host.
     */
    private static String getEnvironmentName() {
        return "production";
    }

    // reading the return from server to string
    private static String readStreamToString(InputStream inputStream) throws IOException {
        // A newline is appended after every line read, so the result always ends with one. The
        // stream is closed in finally whether reading succeeds or fails, and on failure the
        // partial text is logged before the exception is rethrown.
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                sb.append(inputStr).append("\n");
        } catch (Exception ex) {
            Log.v("mcrmv3/WorkManag", "streamEX:" + sb.toString());
            throw ex;
        } finally {
            inputStream.close();
        }

        return sb.toString();
    }

    /**
     * Builds the whole preregister payload only to reach params.deviceData and ask TelephonyHelper
     * for the MCC. If that returns null or any step throws, the fallback is returned unchanged,
     * for example "000" from initializeDeviceState.
     */
    private String getMccWithFallBack(String fallBackMcc) {
        String mcc = fallBackMcc;
        try {
            // --- use now the real mcc, if possible
            JSONObject preregJson = this.buildPreregisterPayload();
            JSONObject params = preregJson.getJSONObject("params");
            JSONObject dd = params.getJSONObject("deviceData");
            String currentMcc = TelephonyHelper.getDefaultMcc(dd, null);
            if (currentMcc != null) {
                Log.v("mcrmv3/WorkManag", "getMccWithFallBack: using now:" + currentMcc);
                mcc = currentMcc;
            }
        } catch (Exception e) {
            Log.e("mcrmv3/WorkManag", "getMccWithFallBack:Exception:" + e.getMessage());
        }
        return mcc;
    }

    @Nullable
    private static String httpRequest(String uri, String method, @Nullable Hashtable<String, String> headers, @Nullable JSONObject jsonBody, String logTag) throws Exception {
        // Returns the response body only for status 200. Any other status, and any connection or
        // read failure, is logged together with the payload and rethrown as a new plain Exception
        // carrying just the message, so callers catch a single exception type.
        HttpURLConnection conn = null;
        String bodyStr = null;
        long starttime = System.currentTimeMillis();
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            // Connecting and each read are limited to 20 seconds; exceeding either throws and ends
            // up in the catch below.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);

            // Set request headers
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String val = headers.get(key);
                    conn.setRequestProperty(key, val);
                }
            }
            // The body must be written before getResponseCode, because reading the status sends
            // the request; a null body leaves the connection untouched.
            writeJsonBody(conn, jsonBody);
            int status = conn.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("statusCode: " + status + "; message" + conn.getResponseMessage());
            }
            bodyStr = readStreamToString(conn.getInputStream());
        } catch (Exception ex) {
            Log.e(logTag, "connection exception:" + ex.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
            if (jsonBody != null) {
                Log.e(logTag, "payload was:" + jsonBody.toString(2));
            }
            throw new Exception("connection exception::" + ex.getMessage());
        }
        // Reached only after a successful read, so conn is set here, and the timing logged below
        // covers successful calls only.
        try {
            // close connection:
            conn.disconnect();
        } catch (Exception e) {
            // this exception will have no visible effect to anything.
        }
        long millisTook = System.currentTimeMillis() - starttime;
        Log.v(logTag, "  --> connection took " + millisTook + " Millis");
        return bodyStr;
    }

    private void stopThisService(String message, boolean summaryProblem) {
        // only logs; the worker itself is not stopped here
        try {
            String logline = "stopThisService:try to stop WorkManager " + message;
            if (summaryProblem) {
                Log.e("mcrmv3/WorkManag", logline);
            } else {
                Log.v("mcrmv3/WorkManag", logline);
            }
        } catch (Exception ex) {
            Log.e("mcrmv3/WorkManag", "Exception in stopThisService:" + ex.getMessage(), ex);
        }
    }

    // writing the payload to the output stream
    private static void writeJsonBody(HttpURLConnection conn, JSONObject jsonBody) throws IOException {
        // Any non-null body forces the method to POST and sets the JSON content headers,
        // overriding what the caller passed; with a null body or null connection nothing is
        // written.
        if (jsonBody == null || conn == null) return;
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept", "application/json");

        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
        outputStreamWriter.write(jsonBody.toString());
        outputStreamWriter.close();
    }

    /**
     * Runs one round: resolve the server if it is unknown, request the notification and read
     * result.delay. An exception from any of these steps only sets fError, so the decision block
     * below runs either way. Further rounds happen by sleeping on the calling thread and calling
     * itself again, so each repeat adds a stack frame and keeps the thread occupied.
     */
    private void networkRequestLoop( boolean bCountError) {
        if (bCountError) {
            ++retryOnErrorsCount;
        }

        boolean fError = false;
        int delaySeconds = 0;
        try {
            // --- get the server, based on the country-code
            if (!hasServerUrl()) {
                fetchServerUrl();
            } else {
                Log.v("mcrmv3/WorkManag", "info:mcc-routing ignored, because mServer and mTenantId is set");
            }

            // --- get the mcrm-Notification
            JSONObject jRet = requestNotification();

            // returns true, if this notification was not interesting:
            isIgnorableNotification(jRet);

            JSONObject result = jRet.getJSONObject("result");
            // A missing delay counts as 0, which ends the loop after this round.
            delaySeconds = result.optInt("delay", 0);
        } catch(Exception ex ){
            Log.e("mcrmv3/WorkManag", "Error: getMccAndNotification: " + ex.getMessage());
            fError = true;
        }

        try {
            // --- act depending on errors and delay
            if (fError) {
                // we stop retrying for eternity:
                if (retryOnErrorsCount > 0){
                    String logline = "onError reached retry limit:" + 0;
                    stopThisService(logline, true);
                    return;
                } else {
                    // Error retries wait a fixed 1800 seconds, which is 1,800,000 ms passed to
                    // sleep, and then start the next round with the counter incremented.
                    int retrySeconds = 30 * 60; // = 30 Minutes
                    Log.v("mcrmv3/WorkManag", "Errors: scheduling retry in " + retrySeconds + " Seconds");
                    Thread.sleep(retrySeconds * 1000);

                    // at this point, we do not know, where the error came from, so we do not know
                    // whether it was server-error or not. so we never ignore it
                    networkRequestLoop(true);
                    return;
                }
            } else {
                // no error, so maybe reset counter:
                if ( retryOnErrorsCount > 0 ){
                    Log.v("mcrmv3/WorkManag", "resetting mRetryOnErrorsCount from " + retryOnErrorsCount + " to 0");
                    retryOnErrorsCount = 0;
                }

                    if (delaySeconds > 0) {
                        Log.v("mcrmv3/WorkManag", "Server told me to come back in " + delaySeconds + " Seconds");
                        // For example, a delay of 60 sleeps 60,000 ms; the next round reuses the
                        // stored server, so the lookup request is skipped.
                        Thread.sleep(delaySeconds * 1000);

                        // here the mRetryCount is kept untouched
                        networkRequestLoop(false);
                        return;
                    } else {
                        String logline = "notification successfully done";
                        // Reached for a delay of 0 or less; after this log line nothing more is
                        // scheduled, so the thread's work ends here.
                        stopThisService(logline, false);
                        // stop working
                    }

            }
        } catch (Exception ex) {
            // Catches, among others, the InterruptedException that either sleep can throw; no
            // further round is started after it.
            String logline = "stopping because of an unpredictable Exception: " + ex.getMessage();
            stopThisService(logline, true);
        }

    }

    /**
     * True only when the reply has neither error nor message and its result has a delay of exactly
     * 0 with title and text both present and empty. A missing title or text defaults to "-1" and
     * so keeps the reply not ignorable, and any parsing exception gives false.
     */
    private boolean isIgnorableNotification(JSONObject jRet) {
        AtomicBoolean isIgnorable = new AtomicBoolean(false);
        // if it is no error at all, den check the notification itself (delay, title, and text shown)
        try {
            if (jRet.has("error") || jRet.has("message")) {
                return false;
            }
            JSONObject result = jRet.getJSONObject("result");
            int d = result.optInt("delay", -1);

            String title = result.optString("title", "-1");
            String text = result.optString("text", "-1");

            if (d == 0 && title.length() == 0 && text.length() == 0) {
                isIgnorable.set(true);
                Log.v("mcrmv3/WorkManag", "The notification can be ignored");
            }
        } catch (Exception ex) {
        }
        return isIgnorable.get();
    }

    /**
     * Clears server before rethrowing when result.url is missing, so hasServerUrl stays false and
     * the next round repeats the lookup.
     */
    private void parseServerUrl(JSONObject jRet) throws JSONException {
        try {
            JSONObject result = jRet.getJSONObject("result");
            server = result.getString("url");
            Log.v("mcrmv3/WorkManag", "using vars mMcc:" + mcc + ", server:" + server);
        } catch (Exception e) {
            server = null;
            throw e;
        }
    }

    /**
     * Must run before the loop, because it sets mcc, which fetchServerUrl appends to the lookup
     * URL; "000" remains only if no MCC can be read from the device data.
     */
    private void initializeDeviceState() {
        logInstallationIdForWork();
        Statics.checkInstallConfirmation(this.context);
        mcc = "000";
        mcc = getMccWithFallBack(mcc);
    }

    /**
     * In the loop this runs only after server has been set, because a failed lookup throws before
     * this call. The payload is rebuilt on every call, and a reply that is not JSON throws from
     * the JSONObject constructor.
     */
    private JSONObject requestNotification() throws Exception {

        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        String uri = server + "/api/v1/preregister";
        Log.v("mcrmv3/WorkManag", "try to get notification from  : " + uri);

        JSONObject payloadJson = this.buildPreregisterPayload();
        String jRetString = httpRequest(uri, "POST", headers, payloadJson, "mcrmv3/WorkManag");

        JSONObject jRet = new JSONObject(jRetString);
        Log.v("mcrmv3/WorkManag", "return from mcrm-server:" + jRet.toString());

        return jRet;
    }


    /**
     * Same look-up-or-create sequence as at activity start, but using the worker's context, so a
     * broadcast-triggered run also ends up with an ID stored.
     */
    private void logInstallationIdForWork() {
        InstallationIdStore idStore = new InstallationIdStore(this.context);
        String installationId = idStore.getId();
        if (installationId == null) {
            Log.v("mcrmv3/WorkManag", "expoInstallationId was never set before, we will set it now");
            installationId = idStore.createId();
        }
        Log.v("mcrmv3/WorkManag", "expoInstallationId: " + installationId);
    }

    private void fetchServerUrl() throws Exception {
        // For example, with the fallback mcc "000" the GET goes to serverBaseUrl + "/000", and
        // result.url from the reply becomes server.
        String uri = serverBaseUrl + "/" + mcc;
        Log.v("mcrmv3/WorkManag", "get server from : " + uri);
        String jRetString = httpRequest(uri, "GET", null, null, "mcrmv3/WorkManag");

        JSONObject jRet = new JSONObject(jRetString);
        parseServerUrl(jRet);
    }

    /**
     * Produces {"jsonrpc":"2.0","method":"preregisterDevice","params":{"deviceData":…}}, where
     * deviceData is the base device object extended with SIM details; getMccWithFallBack reads the
     * MCC back out of this same structure.
     */
    private JSONObject buildPreregisterPayload() throws JSONException {
        JSONObject postJson = new JSONObject();
        postJson.put("jsonrpc", "2.0");
        postJson.put("method", "preregisterDevice");

        JSONObject jParams = new JSONObject();
        postJson.put("params", jParams);

        {
            JSONObject deviceData = DeviceDataBuilder.buildBase(this.context);
            deviceData = DeviceDataBuilder.addSimInfo(this.context, deviceData);

            postJson.getJSONObject("params").put("deviceData", deviceData);
        }
        return postJson;
    }

    private boolean hasServerUrl() {
        return (server != null);
    }

    /**
     * Only the first call runs the loop; a later call, for example from a second token callback,
     * logs and returns.
     */
    private void startNetworkLoopOnce() {
        if (networkLoopStarted) {
            Log.v("mcrmv3/WorkManag", "networkRequestLoop already started, no need to start again");
            return;
        }

        networkLoopStarted = true;
        // start infinite networking-loop
        networkRequestLoop(false);
    }

    /**
     * The token is only logged here and serves as a gate: the loop starts only after the token
     * fetch succeeds, and when it fails no loop runs at all.
     */
    private void waitForFcmToken() {
        Log.d("mcrmv3/WorkManag", "waitForToken:start");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("mcrmv3/WorkManag", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("mcrmv3/WorkManag", "\"waitForToken:start\"" + token);
                        // run the network loop on a separate thread
                        Thread workerThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startNetworkLoopOnce();
                            }
                        });
                        // Start the thread
                        workerThread.start();
                    }
                });
    }

    @Override
    public Result doWork() {
        // Runs on the worker thread before the token request, so mcc is already set when the
        // callback starts the loop.
        initializeDeviceState();
        waitForFcmToken();

        Log.v("mcrmv3/WorkManag", "doWork:return Result.success()");
        // Success is reported right away, while the network loop goes on running on its own thread
        // after WorkManager treats the work as finished.
        return Result.success();
    }
}
