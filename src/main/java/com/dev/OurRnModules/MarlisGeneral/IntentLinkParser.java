/*
 * Turns links carrying a 'linkType=intent&packageName=...' query into Android activity launches,
 * and falls back to opening the link itself. handleIntentLink is the entry point: it reads the
 * package name and, when the name starts with 'ANDROID_SYSTEM_CALL#' or AppInstallChecker reports
 * the package installed, parses the query into a JSONObject through parseIntentParams and hands it
 * to startApp. Otherwise it strips the intent query and opens what is left, possibly after a
 * yes/no dialog. Keys are read with case-insensitive regular expressions over the whole link, so
 * most are only seen when they appear after the packageName parameter. Every method is static and
 * the class keeps no mutable state.
 */
package com.dev.OurRnModules.MarlisGeneral;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentLinkParser {

    /**
     * Used with matches(), so it must cover the whole input: at least one character, a '?',
     * anything, then 'linkType=intent&packageName=' and at least one more character. The lazy
     * package group can still stretch to the end of the input and the first alternative is
     * end-of-input, so the listed trailing alternatives do not narrow what matches.
     */
    private static String intentLinkRegex = "(^.+?)\\?(.*)linkType=intent&packageName=(.+?)($|&popupLabel=.*|&className=.*|&componentName)";
    /**
     * The greedy leading '.*' makes the group start after the last 'packageName=' and run to the
     * next '&' or the end; for 'page?linkType=intent&packageName=a.b&action=X' the group is 'a.b'.
     */
    private static String packageNameRegex = "^.*linkType=intent&packageName=([^&]+)";
    /**
     * Like the key patterns below it, this first requires the intent marker, so a key placed
     * before 'linkType=intent' is not found, and each value runs to the next '&'. The component
     * class comes from the 'componentNameArg2' key.
     */
    private static String componentArgRegex = "^.*linkType=intent&packageName=.*componentNameArg2=([^&]+)";
    private static String extra1Regex = "^.*linkType=intent&packageName=.*extra1KV=([^&]+)";
    private static String classNameRegex = "^.*linkType=intent&packageName=.*className=([^&]+)";
    private static String actionRegex = "^.*linkType=intent&packageName=.*action=([^&]+)";
    private static String categoryRegex = "^.*linkType=intent&packageName=.*category=([^&]+)";
    /**
     * Replaced by its first group in stripIntentParams, which drops the marker and everything
     * after it.
     */
    private static String linkPrefixRegex ="(^.+?)linkType=intent&packageName=.*";
    private static String trailingCleanupRegex ="\\?$|&$";

    /**
     * getPopupLabel only tests this with find() as a gate: a 'popUpLabel=' key, in any case, must
     * follow the package name with at least one character between them and carry a value running
     * to the end. The text itself comes from popupLabelExtractRegex, which keeps everything after
     * the last '&popupLabel='.
     */
    private static String popupLabelRegex="linkType=intent&packageName=.+?&popUpLabel=(.+?)$";
    private static String popupLabelExtractRegex="(?i)^.*&popupLabel=(.+)";

    /**
     * Returns the installed version code, or -1 when the package is absent or the lookup fails, so
     * a missing package compares as below any real version.
     */
    private static int getVersionCode(Context pContext,String packageName){
        int result=-1;
        try {
            result = pContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        }
        catch (Exception e){ }

        return result;
    }

    private static String getPopupLabel(String intentLink){
        String result="";
        String labelEncoded=null;
        Pattern r= Pattern.compile(popupLabelRegex,Pattern.CASE_INSENSITIVE);
        Matcher m=r.matcher(intentLink);
        if(!m.find()){
            return "";
        }
        labelEncoded=intentLink.replaceAll(popupLabelExtractRegex,"$1");


        try {
            // The raw label is URL-decoded as UTF-8, so 'Open%20app' or 'Open+app' show as 'Open
            // app'; if decoding throws, the undecoded text is shown instead.
            result= URLDecoder.decode(labelEncoded,"UTF-8");
        }
        catch (Exception e){
            result=labelEncoded;
        }
        return result;
    }

    /**
     * A JSON object without 'packageName' makes get() throw. The catch then only logs, apart from
     * the retry for one hard-coded package.
     */
    private static void startApp(Context pContext, JSONObject jsIntent){
        String packageName=null;
        Log.d("/Intentparser","startApp:"+jsIntent.toString());
        try{

            packageName=(String) jsIntent.get("packageName");

            // Pseudo package names starting with 'ANDROID_SYSTEM_CALL#' bypass the package
            // manager. THIS_APP_SETTINGS opens this app's details screen; any other suffix becomes
            // the intent action, so 'ANDROID_SYSTEM_CALL#android.settings.WIFI_SETTINGS' starts
            // action 'android.settings.WIFI_SETTINGS'.
            if(packageName.startsWith("ANDROID_SYSTEM_CALL#")) {
                if(packageName.equals("ANDROID_SYSTEM_CALL#THIS_APP_SETTINGS")){
                    Uri uri = Uri.parse("package:" + pContext.getApplicationContext().getPackageName());
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    pContext.startActivity(i);
                    return;
                }
                Intent intent=new Intent(packageName.substring(20)); //cut "ANDROID_SYSTEM_CALL#" part
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pContext.startActivity(intent);
                return;
            }

            PackageManager pm = pContext.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            Log.e("/Intentparser","  --> intent is null ----"+(launchIntent==null));

            // Without a launcher intent the package is started through launchMainActivity, and
            // none of the other JSON keys are applied. One hard-coded package is exempt: it gets
            // an empty intent that later keys such as className must make explicit.
            if( !packageName.equals("com.tcl.usercare") && (launchIntent==null )){

                launchMainActivity(packageName,pContext);
                return;
            }

            if(packageName.equals("com.tcl.usercare")){
                launchIntent=new Intent();
            }

            // setFlags replaces every flag the launch intent already carried with NEW_TASK alone.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            if(jsIntent.has("className")){
                launchIntent.setClassName(packageName,(String) jsIntent.get("className"));
            }

            if(jsIntent.has("action")) {
                launchIntent.setAction((String) jsIntent.get("action"));
            }

            // 'categories' holds the String[] produced by split in parseIntentParams, so this cast
            // relies on the object having been built there.
            if(jsIntent.has("categories")) {
                String[] categoryList=( String[] ) jsIntent.get("categories");
                for(String category:categoryList){
                    launchIntent.addCategory(category);
                }
            }
            // The component is set only when the package's manifest lists an activity with exactly
            // that class name, and not in the version-gated app-info case. Otherwise the intent
            // keeps whatever component it already had.
            if(jsIntent.has("componentName")){
                String innerClassName=jsIntent.getString("componentName");
                boolean activityExists;
                ComponentName cn=new ComponentName(packageName,innerClassName);

                // com.tcl.live versions below 856 get no component name for the app info activity
                boolean isLivereleaseTCLAppinfo=false;
                if(packageName.equals("com.tcl.live") && innerClassName.equals("com.tcl.live.activity.appinfo.AppInfoActivity")){
                    // check version
                    int ver=getVersionCode(pContext,packageName);
                    if(ver<856){
                        // log and do not set the component name
                        Log.e("/Intentparser",packageName+" should be Version >= 856, you have Version "+ver);
                        Log.e("/Intentparser","  --> ignoring componentName "+innerClassName);
                        isLivereleaseTCLAppinfo=true;
                    }
                }
                activityExists=hasActivity(pContext,packageName,innerClassName);

                if(!activityExists){
                    Log.e("/Intentparser","package "+packageName+" has no Activity with name "+innerClassName);
                }
                if(activityExists && !isLivereleaseTCLAppinfo){
                    launchIntent.setComponent(cn);
                }

            }

            // The extra is added only when both halves were parsed. The 'appPkg' key for the
            // version-checked package is dropped when its version code is below 856, including -1
            // when the version cannot be read.
            if (jsIntent.has("intentExtra1Key") && jsIntent.has("intentExtra1Value")){
                String key=jsIntent.getString("intentExtra1Key");
                String value=jsIntent.getString("intentExtra1Value");
                boolean invalidExtra=false;
                if(packageName.equals("com.tcl.live")){
                    if(key.equals("appPkg")){
                        // check app-version
                        int ver=getVersionCode(pContext,packageName);
                        if(ver<856){
                            Log.e("/Intentparser",packageName+" should be Version >= 856, you have Version "+ver);
                            Log.e("/Intentparser","  --> ignoring extraValues");
                            invalidExtra=true;
                        }
                    }
                }
                if (!invalidExtra){
                    launchIntent.putExtra(key,value);
                }
            }


            Log.e("/Intentparser","  --> startActivity ----");


            // Any exception up to here, including ActivityNotFoundException from this call, goes
            // to the catch below.
            pContext.startActivity(launchIntent);
        }
        catch (Exception e){
            Log.e("/Intentparser",e.getMessage(),e);
            if(packageName!=null){
                if(packageName.equals("com.tcl.usercare")){
                    Log.e("/Intentparser","go to user care home ");
                    Intent aIntent = new Intent();
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    aIntent.setClassName("com.tcl.usercare","com.tcl.usercare.ui.activity.main.MainActivity");
                    pContext.startActivity(aIntent);

                }
            }
        }
    }

    /**
     * Fallback for packages without a launcher intent. It queries the activities that resolve an
     * intent naming only the package, sorts them by display label and starts the first as
     * ACTION_MAIN in a new task. With no result, or on any exception, nothing starts and the
     * caller gets no signal.
     */
    private static void launchMainActivity(String packageName,Context pContext){

        try{
            Intent aIntent = new Intent();
            aIntent.setPackage(packageName);

            PackageManager pm = pContext.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(aIntent, 0);

            Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));

            if(activities.size() > 0){
                // Get first activity of the app, sorted by display name
                ResolveInfo ri = activities.get(0);
                ActivityInfo activity = ri.activityInfo;
                ComponentName name = new ComponentName(
                        activity.applicationInfo.packageName,activity.name
                );

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(name);
                pContext.startActivity(intent);
                return;
            }
        }
        catch (Exception e){
            Log.e("/Intentparser","launchAppFallBack/Exeption:"+e.getMessage(),e);
        }
    }

    /**
     * True only when the package is installed and its manifest declares an activity whose name
     * equals activityName exactly. A missing package, a null activities array or any other failure
     * gives false.
     */
    private static boolean hasActivity(Context pContext,String packageName,String activityName){
        boolean result=false;
        try{
            PackageManager pm=pContext.getPackageManager();
            PackageInfo pi=pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            for(int i=0;i<pi.activities.length;i++){
                if(pi.activities[i].name.equals(activityName)){
                    result=true;
                }
            }
        }
        catch (Exception e){
            result=false;
        }

        return result;
    }

    /**
     * True only when every check passes: the version-checked package, componentName equal to its
     * app-info activity, intentExtra1Key 'appPkg' and an intentExtra1Value of at least two
     * characters. Each failed check throws to the shared catch. handleIntentLink uses the answer
     * only to choose which log separator to print.
     */
    private static boolean isAppInfoExtra(String packageName,JSONObject intentParams){
        boolean result=false;
        try{
            if(!packageName.equals("com.tcl.live")){
                throw new Exception();
            }
            if(!intentParams.has("componentName")){
                throw new Exception();
            }
            if(!intentParams.has("intentExtra1Key")){
                throw new Exception();
            }
            if(!intentParams.getString("componentName").equals("com.tcl.live.activity.appinfo.AppInfoActivity")){
                throw new Exception();
            }
            if(!intentParams.getString("intentExtra1Key").equals("appPkg")){
                throw new Exception();
            }

            String val=intentParams.getString("intentExtra1Value");
            if(val.length()<2){
                throw new Exception();
            }
            result=true;

        }
        catch (Exception e){
            result=false;
        }
        return result;
    }


    /**
     * Example: 'page?x=1&linkType=intent&packageName=a.b' becomes 'page?x=1&', and the second
     * replaceAll removes one final '?' or '&', giving 'page?x=1'.
     */
    private static String stripIntentParams(String intentLink){
        return intentLink.replaceAll(linkPrefixRegex,"$1").replaceAll(trailingCleanupRegex,"");
    }

    /**
     * pContext must be able to host an AlertDialog, because the not-installed path with a label
     * builds one on it. The system-call branch runs before the install check because its package
     * name is not a real package.
     */
    public static void handleIntentLink(Context pContext,String inLink){

        String packageName=extractPackageName(inLink);

        if(packageName.startsWith("ANDROID_SYSTEM_CALL#")){
            startApp(pContext,parseIntentParams(inLink));
            return;
        }

        String popupLabel=getPopupLabel(inLink);
        final String webLink=stripIntentParams(inLink);


        Log.d("/Intentparser","popupLabel : "+popupLabel);

        // parseIntentParams runs on the full link, so every key after the marker reaches startApp.
        if(AppInstallChecker.isAppInstalled(pContext,packageName)){
            String x="-----------------------------";
            JSONObject jsIntent= parseIntentParams(inLink);
            if(isAppInfoExtra(packageName,jsIntent)){
                Log.d("/Intentparser",x);
                Log.d("/Intentparser","open intentParams:"+jsIntent.toString());
                x="------------------------------";
            }
            else{
                x="+++++++++++++++++++++++++++++++++++++";
                Log.d("/Intentparser",x);
                Log.d("/Intentparser","open intentParams:"+jsIntent.toString());
            }
            Log.d("/Intentparser",x);
            startApp(pContext,jsIntent);
            return;
        }

        // For a missing package, the label becomes the dialog message. Only the positive button
        // opens the stripped link; the negative button just dismisses. Without a label the
        // stripped link opens at once.
        if(!popupLabel.isEmpty()){
            new AlertDialog.Builder(pContext)
                    .setMessage(popupLabel)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openInBrowser(pContext,webLink);
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }})
                    .show();
        }
        else{
            openInBrowser(pContext,webLink);
        }

    }

    /**
     * Returns an empty string rather than null when no marker is present, so callers can call
     * startsWith on the result.
     */
    public static String extractPackageName(String intentLink){
        Pattern r=Pattern.compile(packageNameRegex,Pattern.CASE_INSENSITIVE);
        Matcher m=r.matcher(intentLink);
        if(m.find()){
            return m.group(1);
        }
        return "";
    }

     /**
      * Opens url with an ACTION_VIEW intent, so whichever app handles that URI shows it; if none
      * does, startActivity throws ActivityNotFoundException to the caller.
      */
     public static void openInBrowser(Context pContext,String url){
         try{
             JSONObject campaignData = new JSONObject();
             campaignData.put("campId",-1);
             campaignData.put("url",url);
             campaignData.put("isMenu",0);
             campaignData.put("metric","clicked");
         }
         catch (JSONException e){
             Log.e("/Intentparser",e.getMessage());
         }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        pContext.startActivity(intent);
    }

    /**
     * Null input gives false; otherwise intentLinkRegex alone decides.
     */
    public static boolean isIntentLink(String input){
        if(input==null )return false;

        Pattern r= Pattern.compile(intentLinkRegex,Pattern.CASE_INSENSITIVE);
        Matcher m=r.matcher(input);
        return m.matches();
    }

    /**
     * Each key is searched once over the whole link and stored only when found, so the result may
     * hold any subset of the possible entries. Without the marker an empty object comes back, and
     * startApp then fails on its packageName lookup and only logs.
     */
    private static JSONObject parseIntentParams(String intentLink){
        JSONObject result=new JSONObject();

        Pattern actionPattern= Pattern.compile(actionRegex,Pattern.CASE_INSENSITIVE);
        Pattern categoryPattern= Pattern.compile(categoryRegex,Pattern.CASE_INSENSITIVE);
        Pattern classNamePattern= Pattern.compile(classNameRegex,Pattern.CASE_INSENSITIVE);
        Pattern packageNamePattern= Pattern.compile(packageNameRegex,Pattern.CASE_INSENSITIVE);
        Pattern componentArgPattern= Pattern.compile(componentArgRegex,Pattern.CASE_INSENSITIVE);
        Pattern extra1Pattern= Pattern.compile(extra1Regex,Pattern.CASE_INSENSITIVE);

        Matcher actionMatcher=actionPattern.matcher(intentLink);
        Matcher categoryMatcher=categoryPattern.matcher(intentLink);
        Matcher classNameMatcher=classNamePattern.matcher(intentLink);
        Matcher packageNameMatcher=packageNamePattern.matcher(intentLink);
        Matcher componentArgMatcher=componentArgPattern.matcher(intentLink);
        Matcher extra1Matcher=extra1Pattern.matcher(intentLink);

        if(!intentLink.toLowerCase().contains("linktype=intent&packagename=")){
            return result;
        }

        try{
            if(packageNameMatcher.find()){
                result.put("packageName",packageNameMatcher.group(1));
            }
            if(classNameMatcher.find()){
                result.put("className", classNameMatcher.group(1));
            }
            if(actionMatcher.find()){
                result.put("action", actionMatcher.group(1));
            }
            if(categoryMatcher.find()){
                result.put("categories", categoryMatcher.group(1).split(","));
            }
            if(componentArgMatcher.find()){
                result.put("componentName",componentArgMatcher.group(1));
            }
            // extra1KV packs key and value as 'key___K_value___V', so 'key___appPkg_value___a.b'
            // gives key 'appPkg' and value 'a.b'. Text without this shape passes through both
            // replaceAll calls unchanged and is used as both key and value.
            if(extra1Matcher.find()){
                String kv= extra1Matcher.group(1);
                String key=kv.replaceAll("key___(.+?)_value___.*","$1");
                String value=kv.replaceAll(".*_value___(.+?)","$1");
                result.put("intentExtra1Key",key);
                result.put("intentExtra1Value",value);
            }
        }
        catch (JSONException e){
            Log.v("Intent Parser","parse(): "+e.getMessage());
        }

        return result;
    }
}
