/*
 * Manages video ads through one shared instance. load records the requested ad types and placement
 * lists, then gets a JSON ad configuration from either a bundled asset or the server.
 * initConfigData builds a reward and/or common video wrapper from that configuration, and
 * showVideo and isADReady later dispatch by type to whichever wrapper exists. Nothing loads unless
 * a listener was set and an activity is given.
 */
package com.ck.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ck.sdk.CKSDK;
import com.ck.sdk.acd.CKCommonACDVedioAllSDK;
import com.ck.sdk.acd.CKRewardACDVideoAllSDK;
import com.ck.sdk.acd.acdutil.CKACDUtil;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.interfaces.ACdCKSDKListener;
import com.ck.sdk.utils.DeviceInfo;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.ChildThreadAsyncTask;
import com.ck.sdk.utils.net.HttpPostUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CKACD {
    private static final String TAG = CKACD.class.getSimpleName();

    private int type;
    private List<String> commonVideoList;
    private List<String> rewardVideoList;
    private Activity activity;
    private static CKACD instance=null;

    private CKACD(){}
    public static CKACD getInstance(){
      if(instance==null){
        instance=new CKACD();
      }
      return instance;
    }

    /**
     * Bit flags: load takes a combination in type (3 asks for common and reward), while showVideo
     * and isADReady take a single value. INTERSTIAL has no wrapper here, so it is never shown or
     * reported ready.
     */
    public static class ACDType {
        public static final int COMMON_VEDIO = 1;
        public static final int REWARD_VEDIO = 2;
        public static final int INTERSTIAL = 4;
    }
    private CKCommonACDVedioAllSDK commonVedioAcd;
    private CKRewardACDVideoAllSDK rewardVedioAcd;
    /**
     * Bound to the main looper; it starts the first config request and schedules retries.
     */
    Handler handlerGetAcdConfig=new Handler(Looper.getMainLooper());

    public void init(final Activity activity) {
        LogUtil.iT(TAG, "acd init");
        if(aCdSDKListener !=null&&activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }else{
            LogUtil.iT(TAG,"没有设置acd回调，不加载初始化");
        }

    }

    /**
     * Counts failed config responses for the singleton's whole life and is never reset here, so
     * once it reaches 3 later failures, even after a new load, schedule no retry.
     */
    private int acdRequestTime;
    /**
     * Posts the app version code to the host's /adConfig/adFrontEnd endpoint on a background
     * thread and passes the result array to initConfigData on success.
     */
    private void getServerData(final Context mContext  ) {
        LogUtil.iT(TAG, "开始网络配置广告数据：");
        ChildThreadAsyncTask<Void, Void, JSONObject> httpAsyncTask = new ChildThreadAsyncTask<Void, Void, JSONObject>(mContext) {
            @Override
            protected JSONObject doInBackground(Void... params) {
                RequestBean requestBean = new RequestBean();
                requestBean.addParam("versionCode", DeviceInfo.getVersion_code());

                String url=CKSDK.getInstance().getOLHost()+"/adConfig/adFrontEnd";

                requestBean.setApiUrl( url);
                return HttpPostUtil.doHttpPostReturnJsonObject(context, requestBean);
            }

            @Override
            protected void onPostExecute(JSONObject result ) {
                super.onPostExecute(result);
                LogUtil.iT(TAG, "result="+result);
                // optInt gives 0 when resultCode is absent, so such a response counts as success;
                // a null result counts as failure.
                if(result==null||result.optInt("resultCode")!=0){
                acdRequestTime++;
                // From a fresh counter: the first failure makes it 1 and retries after 5000 ms,
                // the second makes it 2 and retries, the third makes it 3 and stops, giving at
                // most three attempts.
                if (acdRequestTime<3){
                    handlerGetAcdConfig.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.iT(TAG , "第 ="+(acdRequestTime+1) +"次请求广告配置");
                            // Retries use the activity field stored by load, not the original
                            // context; the log shows the next attempt's number, 2 after the first
                            // failure.
                            getServerData(activity);
                        }
                    } , 5000 );
                }
              }else{
                    JSONArray arr=result.optJSONArray("result");
                    // A success without a result array is ignored and leaves the existing wrappers
                    // untouched.
                    if(arr!=null){
                        initConfigData(arr);
                    }
                }
            }
        };

            httpAsyncTask.execute();

    }

    /**
     * Arguments are stored first because initConfigData reads them later, possibly from the server
     * callback; each load overwrites them.
     */
    public  void load(Activity activity, int type, List<String> commonVideoList, List<String> RewardVideoList) {

       this.type=type;
       this.activity=activity;
       this.commonVideoList=commonVideoList;
       this.rewardVideoList=RewardVideoList;

      if(aCdSDKListener!=null&&activity!=null){
          LogUtil.iT(TAG  , "load type:" + type   + "commonVideoList:" + commonVideoList + "RewardVideoList:" + RewardVideoList);
          // With LoadLocalAcdConfig equal to 1 the configuration is read synchronously from the
          // androidad.json asset; otherwise it is fetched from the server.
          if (CKSDK.getInstance().getSDKParams().getInt("LoadLocalAcdConfig")==1){
              JSONArray jsonData=CKACDUtil.getDefaultMetaInfoOrAssetsJsonObject(activity, "androidad.json");
              LogUtil.iT(TAG, "load jsonData:" + jsonData);
              initConfigData(jsonData);
          }else{
              // Starting through the main-looper handler means the request begins from the main
              // thread wherever load was called.
              handlerGetAcdConfig.post(new Runnable() {
                  @Override
                  public void run() {
                      getServerData(activity);
                  }
              });

          }
      }else{
          LogUtil.iT(TAG,"没有设置acd回调，不加载");
      }

    }

    /**
     * A wrapper is built only when its bit is set in type and its list is non-empty. For example,
     * type 3 with both lists filled builds both wrappers, while type 1 with an empty common list
     * builds none. Each call replaces earlier wrappers.
     */
    private void initConfigData(JSONArray jsonData) {
        if(jsonData==null){
           LogUtil.iT(TAG,"acd 配置数据为空，请检查代码");
           return;
        }

        if ((type & ACDType.REWARD_VEDIO) > 0 && rewardVideoList != null && rewardVideoList.size() > 0) {
            rewardVedioAcd = new CKRewardACDVideoAllSDK(activity);
            rewardVedioAcd.initConfigData(jsonData, ACDType.REWARD_VEDIO, rewardVideoList);
        }
        if ((type & ACDType.COMMON_VEDIO) > 0 && commonVideoList != null && commonVideoList.size() > 0) {
            commonVedioAcd = new CKCommonACDVedioAllSDK(activity);
            commonVedioAcd.initConfigData(jsonData, ACDType.COMMON_VEDIO, commonVideoList);
        }
    }

    /**
     * Dispatches on the UI thread by the type argument, which shadows the field; a missing wrapper
     * is only logged and other type values do nothing.
     */
    public void showVideo(Activity activity,int type,String placeId) {
        LogUtil.iT(TAG, "showVideo called;  type:" + type + ",placeId:" + placeId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case ACDType.REWARD_VEDIO:
                        if (rewardVedioAcd != null) {
                            LogUtil.iT(TAG,"rewardVedioAcd.showVideo()");
                            rewardVedioAcd.showVideo(placeId);
                        } else {
                            LogUtil.iT(TAG,"rewardVedioAcd is null , check the code");
                        }
                        break;
                    case ACDType.COMMON_VEDIO:
                        if (commonVedioAcd != null) {
                            LogUtil.iT(TAG,"commonVedioAcd.showVideo()");
                            commonVedioAcd.showVideo(placeId);
                        } else {
                            LogUtil.iT(TAG,"commonVedioAcd is null , check the code");
                        }
                        break;
                }
            }
        });

    }

/**
 * Placement ids keyed by ad type as a decimal string, for example "2" for reward video.
 */
public HashMap<String ,Set<String>> loadSussesMap=new HashMap<>();
    /**
     * True only when the placement is listed under its type in loadSussesMap and the matching
     * wrapper also reports it ready; a missing key, id or wrapper gives false.
     */
    public boolean isADReady(Activity context , int type  , String placeId) {
        LogUtil.iT(TAG, "isADReady type:" + type + ", placeId:" + placeId+",loadSussesMap: "+loadSussesMap);
        if (loadSussesMap.containsKey(type+"")){
            Set<String> loadedPlaceIds = loadSussesMap.get(type+"");
            if (loadedPlaceIds!=null && loadedPlaceIds.contains(placeId)){

            }else{
                LogUtil.iT(TAG ,"没有加载成功回调");
                return false;
            }
        }else{
            return false;
        }
        switch (type) {
            case ACDType.REWARD_VEDIO:
                if (rewardVedioAcd != null) {
                    return rewardVedioAcd.isReady(placeId);
                }
                break;
            case ACDType.COMMON_VEDIO:
                if (commonVedioAcd != null) {
                    return commonVedioAcd.isReady(placeId);
                }
                break;
        }
        return false;
    }

    private ACdCKSDKListener aCdSDKListener;

   public ACdCKSDKListener getaCdSDKListener() {
       return aCdSDKListener;
   }
   /**
    * Must be set before init or load, since both return early while it is null.
    */
   public void setaCdSDKListener(ACdCKSDKListener aCdSDKListener) {
       this.aCdSDKListener = aCdSDKListener;
   }
}
