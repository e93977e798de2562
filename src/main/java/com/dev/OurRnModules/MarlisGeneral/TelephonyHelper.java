/*
 * Describes each SIM slot as a JSONObject, mostly from a table of system properties whose values
 * list one comma-separated entry per slot, with the string 'nocard' marking any missing value.
 * buildSimInfo sizes the array by the number of 'gsm.network.type' entries, reads slot j of each
 * property through getSlotValue, splits numeric operator codes into MCC and MNC, and lets
 * markDefaultSim flag one entry as isDefault. getDefaultMcc later reads that flag back from a
 * 'phoneData' array. Static tables map network-type names to TelephonyManager constants and
 * phone-type constants to names.
 */
package com.dev.OurRnModules.MarlisGeneral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephonyHelper {

   /**
    * networkTypeToInt looks names up here case-insensitively. The last three entries exist only on
    * API 25 (N_MR1) and later, so on older devices those names map to 0.
    */
   public static final Hashtable<String,Integer> networkTypeByName = new Hashtable<String,Integer>(){{
      put("1xRTT",TelephonyManager.NETWORK_TYPE_1xRTT);
      put("CDMA",TelephonyManager.NETWORK_TYPE_CDMA);
      put("EDGE",TelephonyManager.NETWORK_TYPE_EDGE);
      put("EHRPD",TelephonyManager.NETWORK_TYPE_EHRPD);
      put("EVDO_0",TelephonyManager.NETWORK_TYPE_EVDO_0);
      put("EVDO_A",TelephonyManager.NETWORK_TYPE_EVDO_A);
      put("EVDO_B",TelephonyManager.NETWORK_TYPE_EVDO_B);
      put("GPRS",TelephonyManager.NETWORK_TYPE_GPRS);
      put("HSDPA",TelephonyManager.NETWORK_TYPE_HSDPA);
      put("HSPA",TelephonyManager.NETWORK_TYPE_HSPA);
      put("HSPA+",TelephonyManager.NETWORK_TYPE_HSPAP);
      put("HSUPA",TelephonyManager.NETWORK_TYPE_HSUPA);
      put("iDen",TelephonyManager.NETWORK_TYPE_IDEN);
      put("LTE",TelephonyManager.NETWORK_TYPE_LTE);
      put("UMTS",TelephonyManager.NETWORK_TYPE_UMTS);
      put("unknown",TelephonyManager.NETWORK_TYPE_UNKNOWN);

      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
         put("TD_SCDMA",TelephonyManager.NETWORK_TYPE_TD_SCDMA);
         put("IWLAN",TelephonyManager.NETWORK_TYPE_IWLAN);
         put("GSM",TelephonyManager.NETWORK_TYPE_GSM);
      }
   }};

   /**
    * The same pairs keyed the other way, under the same API-level gate.
    */
   private static final Hashtable<Integer,String> networkTypeNames = new Hashtable<Integer,String>(){{
      put(TelephonyManager.NETWORK_TYPE_1xRTT,"1xRTT");
      put(TelephonyManager.NETWORK_TYPE_CDMA,"CDMA");
      put(TelephonyManager.NETWORK_TYPE_EDGE,"EDGE");
      put(TelephonyManager.NETWORK_TYPE_EHRPD,"EHRPD");
      put(TelephonyManager.NETWORK_TYPE_EVDO_0,"EVDO_0");
      put(TelephonyManager.NETWORK_TYPE_EVDO_A,"EVDO_A");
      put(TelephonyManager.NETWORK_TYPE_EVDO_B,"EVDO_B");
      put(TelephonyManager.NETWORK_TYPE_GPRS,"GPRS");
      put(TelephonyManager.NETWORK_TYPE_HSDPA,"HSDPA");
      put(TelephonyManager.NETWORK_TYPE_HSPA,"HSPA");
      put(TelephonyManager.NETWORK_TYPE_HSPAP,"HSPA+");
      put(TelephonyManager.NETWORK_TYPE_HSUPA,"HSUPA");
      put(TelephonyManager.NETWORK_TYPE_IDEN,"iDen");
      put(TelephonyManager.NETWORK_TYPE_LTE,"LTE");
      put(TelephonyManager.NETWORK_TYPE_UMTS,"UMTS");
      put(TelephonyManager.NETWORK_TYPE_UNKNOWN,"unknown");

      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
         put(TelephonyManager.NETWORK_TYPE_TD_SCDMA,"TD_SCDMA");
         put(TelephonyManager.NETWORK_TYPE_IWLAN,"IWLAN");
         put(TelephonyManager.NETWORK_TYPE_GSM,"GSM");
      }
   }};

   /**
    * Covers the phone-type constants 0 to 3, the range safePhoneType clamps to, so a lookup with
    * its result always finds a name.
    */
   public static final Hashtable<Integer,String> phoneTypeNames = new Hashtable<Integer,String>(){{
      put(TelephonyManager.PHONE_TYPE_NONE,"NONE");
      put(TelephonyManager.PHONE_TYPE_GSM,"GSM");
      put(TelephonyManager.PHONE_TYPE_CDMA,"CDMA");
      put(TelephonyManager.PHONE_TYPE_SIP,"SIP");
   }};

   /**
    * Returns tm.getPhoneType() when it lies in 0 to 3, and PHONE_TYPE_NONE otherwise, including
    * when the call throws; a value of 7, for example, is logged and becomes NONE.
    */
   public static int safePhoneType (TelephonyManager tm){
      int phoneType=TelephonyManager.PHONE_TYPE_NONE;
      try{
         phoneType=tm.getPhoneType();
         if(phoneType<0 || phoneType>3){
            throw new Exception();
         }
      }
      catch (Exception e){
         Log.e ("mcrmv3: Help.TelephManager","getPhoneType exception:"+e.getMessage(),e);
         Log.e ("mcrmv3: Help.TelephManager","set phone type to PHONE_TYPE_NONE");
         phoneType=TelephonyManager.PHONE_TYPE_NONE;
      }
      return phoneType;
   }

   /**
    * Slot count, taken as the number of comma-separated entries in 'gsm.network.type': 'LTE,UMTS'
    * gives 2, and a missing key gives 0. An empty value still gives 1, because splitting an empty
    * string yields one empty element.
    */
   private static int  countNetworkTypes(Hashtable<String, String> props){
      int result=0;
      try{
         String nwTypes=props.get("gsm.network.type");
         if(nwTypes==null)throw new Exception();
         result=nwTypes.split(",").length;
      }
      catch (Exception e){
         result=0;
      }
      return  result;
   }

   /**
    * Reads the line number for slot simNumber through SubscriptionManager, which needs API 22
    * (LOLLIPOP_MR1) and the read permission checked by PermissionChecker. Every failure path
    * returns 'nocard', including an empty slot or a number that JsonConverter.isNullOrEmpty
    * accepts.
    */
   @SuppressLint({"MissingPermission", "NewApi"})
   public static String getPhoneNumber(Context pContext,TelephonyManager tm,int simNumber){
      String result="nocard";
     try{

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
           return result;
        }

        if(!PermissionChecker.canReadPhoneNumber(pContext)){
           return result;
        }

        SubscriptionManager sm=(SubscriptionManager)pContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        SubscriptionInfo info = sm.getActiveSubscriptionInfoForSimSlotIndex(simNumber);

        if(info==null){
           Log.v("mcrmv3: Help.TelephManager","info: no subscription for slotindex "+simNumber);
           return result;
        }

        result=info.getNumber();
        if(JsonConverter.isNullOrEmpty(result)){
           result="nocard";
        }

     }
     catch (Exception e){
         Log.e("mcrmv3: Help.TelephManager","getPhoneNumber:"+e.getMessage(),e);
         result="nocard";
     }
      return result;
   }

   /**
    * First three characters of a numeric operator code, so '12345' gives '123'. Null, 'nocard' or
    * a code shorter than three characters gives 'nocard'.
    */
   private static String getMcc(String operator){
      String result="nocard";
      try{
         if(operator==null)return result;
         if(operator.equals(result))return result;
         result=operator.substring(0,3);
      }
      catch (Exception e){
         result="nocard";
      }
      return result;
   }

   /**
    * Everything after the first three characters, so '12345' gives '45'. A three-character code
    * gives an empty string; a shorter one throws and gives 'nocard'.
    */
   private static String getMnc(String operator){
      String result="nocard";
      try{
         if(operator==null)return result;
         if(operator.equals(result))return result;
         result=operator.substring(3,operator.length());
      }
      catch (Exception e){
         result="nocard";
      }
      return result;
   }


   /**
    * Returns entry simNumber of the comma-separated property: with 'a,b', slot 1 gives 'b' and
    * slot 2 gives 'nocard'. A missing key or an empty entry also gives 'nocard'. split drops
    * trailing empty entries, so 'a,' has only one slot.
    */
   private static String getSlotValue(Hashtable<String, String> props,String key,int simNumber){
      String result="nocard";
      try{
         if(!props.containsKey(key)){
            throw new Exception();
         }
         String prop=props.get(key);
         String[] items=prop.split(",");
         if(simNumber>items.length-1)return result;
         result=items[simNumber];
         if(result==null)return "nocard";
         if(result.length()<1){
            throw new Exception();
         }

      }
      catch (Exception e){
         result="nocard";
      }
      return  result;
   }


   /**
    * nwTypeInt gets the number 0 instead of 'nocard', so that field stays an int. The number,
    * simSerialNumber and phone-type fields keep their values.
    */
   private static void clearSimFields(JSONObject simData){
      // fill the sim and network fields with nocard,
      // but keep the IMEI
      String[] fieldsToClear={"simMcc","simMnc","simCountryIso","simOperatorName",
              "nwMcc","nwMnc","nwCountryIso","nwOperatorName","nwTypeInt",
              "nwTypeName","isRoaming","simState"};

      try{
         for(int i=0;i<fieldsToClear.length;i++){
            String name=fieldsToClear[i];
            if(name.equals("nwTypeInt")){
               simData.put("nwTypeInt",0);
            }
            else{ simData.put(name,"nocard"); }
         }

      }
      catch (Exception e){
      }

   }

   /**
    * Unlike clearSimFields, this overwrites the identity and phone-type fields too, and
    * phoneTypeName becomes the name for PHONE_TYPE_NONE (0). The isDefault written here is reset
    * by markDefaultSim, which first sets every entry to false.
    */
   private static void fillNoCard(JSONObject simData){
      try{
        simData.put("imei","nocard");
        simData.put("number","nocard");
        simData.put("simSerialNumber","nocard");
        simData.put("phoneTypeInt",0);
        simData.put("phoneTypeName",phoneTypeNames.get(0));
        simData.put("simMcc","nocard");
        simData.put("simMnc","nocard");
        simData.put("simCountryIso","nocard");
        simData.put("simOperatorName","nocard");
        simData.put("nwMcc","nocard");
        simData.put("nwMnc","nocard");
        simData.put("nwCountryIso","nocard");
        simData.put("nwOperatorName","nocard");
        simData.put("nwTypeInt",0);
        simData.put("nwTypeName","nocard");
        simData.put("isRoaming","nocard");
        simData.put("simState","nocard");
        simData.put("isDefault",false);
      }
      catch (JSONException e){
         e.printStackTrace();
      }
   }

   /**
    * Returns one object per slot counted by countNetworkTypes; imei and simSerialNumber are always
    * 'nocard' here. A slot without a SIM operator code gets only its phone type and cleared
    * fields. Any exception, such as a non-numeric phone-type entry in parseInt, ends the loop
    * early and skips markDefaultSim, returning the entries built so far.
    */
   public static JSONArray buildSimInfo(Context context, TelephonyManager tm,Hashtable<String, String> props){

      JSONArray result = new JSONArray();
      JSONObject simData;
      String simState;
      int count;
      boolean privacyMode;

      // When isPopupDisabled returns false, each slot that has SIM data is blanked with fillNoCard
      // after being read, leaving simNumber as its only real value.
      privacyMode=(new PersistentStore(context)).isPopupDisabled();

      if(!privacyMode){
         Log.v("mcrmv3: Help.TelephManager","phonedata: we respect privacy, popup needed, set all keys to value 'nocard'");
      }

      try{
         count = countNetworkTypes(props);
         for(int j=0; j < count; j++){
            int phoneTypeInt;
            simData= new JSONObject();
            simData.put("simNumber",j); // put the key 'simNumber'
            simData.put("imei","nocard");
            simData.put("number","nocard");
            simData.put("simSerialNumber","nocard");

            String pt = getSlotValue(props,"gsm.current.phone-type",j);
            // A missing phone-type entry counts as 0, PHONE_TYPE_NONE.
            if(pt==null || pt.equals("nocard")){pt="0";}
            phoneTypeInt=Integer.parseInt(pt);
            simData.put("phoneTypeInt",phoneTypeInt);
            simData.put("phoneTypeName",phoneTypeNames.get(phoneTypeInt));

            String simOp = getSlotValue(props,"gsm.sim.operator.numeric",j);

            if(simOp.equals("nocard")){
               clearSimFields(simData);
            }
            else{
               // sim card properties
               simData.put("simMcc",getMcc(simOp));
               simData.put("simMnc",getMnc(simOp));
               simData.put("simCountryIso",getSlotValue(props,"gsm.sim.operator.iso-country",j));
               simData.put("simOperatorName",getSlotValue(props,"gsm.sim.operator.alpha",j));

               // network properties
               simOp= getSlotValue(props,"gsm.operator.numeric",j);
               simData.put("nwMcc",getMcc(simOp));
               simData.put("nwMnc",getMnc(simOp));
               simData.put("nwCountryIso",getSlotValue(props,"gsm.operator.iso-country",j));
               simData.put("nwOperatorName",getSlotValue(props,"gsm.operator.alpha",j));

               // nwTypeName keeps the raw property text, while nwTypeInt maps it through
               // networkTypeToInt, where unknown names become 0.
               simOp = getSlotValue(props,"gsm.network.type",j);
               simData.put("nwTypeInt",networkTypeToInt(simOp));
               simData.put("nwTypeName", simOp);

               simData.put("isRoaming",getSlotValue(props,"gsm.operator.isroaming",j));

               simState=getSlotValue(props,"gsm.sim.state",j);
               // 'LOADED', in any case, is reported as 'READY', the state markDefaultSim looks
               // for.
               if(simState.toLowerCase().equals("loaded")){
                  simState="READY";
               }
               simData.put("simState",simState);

               simData.put("number",getPhoneNumber(context,tm,j));

               if(!privacyMode){
                  fillNoCard(simData);
               }
            }
            result.put(simData);
         }

         markDefaultSim(result);
      }
      catch (Exception e){
      }
      return result;
   }

   /**
    * Marks the first entry whose simMcc and nwMcc are not 'nocard' and whose simState is 'ready'
    * in any case; if there is none, entry 0 is marked. For example, slot 0 without a SIM and slot
    * 1 ready marks slot 1. On an empty array, getJSONObject(0) throws and the only result is a log
    * line.
    */
   private static void markDefaultSim(JSONArray phoneData){
      if(phoneData==null)return;
      try{
        int defaultIndex=0;

        // fill field isDefault with false to any entry
        for(int i=0;i<phoneData.length();i++){
           JSONObject cs=phoneData.getJSONObject(i);
           cs.put("isDefault",false);
        }

        // find an entry which seems to be usable ...
        for(int i=0;i<phoneData.length();i++){
            JSONObject cs=phoneData.getJSONObject(i);
            String simMcc=cs.getString("simMcc");
            String nwMcc=cs.getString("nwMcc");
            String simState=cs.getString("simState");
            if(simMcc.equals("nocard"))continue;
            if(nwMcc.equals("nocard"))continue;
            if(!(simState.toLowerCase()).equals("ready"))continue;
            defaultIndex=i;
            break;
        }

        // mark this entry as default sim (sim in use)
        JSONObject cs=phoneData.getJSONObject(defaultIndex);
        cs.put("isDefault",true);
      }
      catch (Exception e){
        Log.e("mcrmv3: Help.TelephManager",e.getMessage());
      }

      return;
   }

   /**
    * Returns simMcc of the first entry flagged isDefault in deviceData's 'phoneData' array. Falls
    * back when that MCC is 'nocard', no entry is flagged, or any key is missing.
    */
   public static String getDefaultMcc(JSONObject deviceData,String fallback){
      String result=fallback;
      try{
         JSONArray phoneData=deviceData.getJSONArray("phoneData");
         for(int i=0;i<phoneData.length();i++){
            JSONObject cs=phoneData.getJSONObject(i);
            if(!cs.optBoolean("isDefault",false))continue;
            String simMcc=cs.getString("simMcc");
            if(!simMcc.equals("nocard")){
               result=simMcc;
            }
            break;
         }
      }
      catch (Exception e){
         result=fallback;
      }
      return result;
   }


   /**
    * Case-insensitive linear search of networkTypeByName, so 'lte' gives NETWORK_TYPE_LTE. Null,
    * empty or unlisted names give 0, the value of NETWORK_TYPE_UNKNOWN.
    */
   public static int networkTypeToInt(String nwType){
      int result=0;
      if(nwType==null)return result;
      if(nwType.length()<1)return result;
      nwType=nwType.toLowerCase();
      Enumeration<String> i=networkTypeByName.keys();
      String k;
      while(i.hasMoreElements()){
         k=i.nextElement();
         if(k.toLowerCase().equals(nwType)){
            result=networkTypeByName.get(k);
            break;
         }
      }

      return result;
   }

}
