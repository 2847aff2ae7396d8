/*
 * Central singleton that the host Application and Activity forward their lifecycle calls into, and
 * that plugins report results back through. The Application side runs first:
 * onAppAttachBaseContext loads plugin info, SDK parameters and metadata and reflectively creates
 * an optional application proxy, then onAppCreate starts crash handling and forwards creation to
 * that proxy. Activity-side init stores the activity, initialises the user, pay and share plugins
 * and registers a host-check observer. When the check finishes, the advertising ID is resolved
 * from storage or a background lookup, and onInitRequestPermissonResult starts event upload,
 * submits data, fetches init data and notifies every ICKSDKListener. Later result callbacks fan
 * out to the listener list, and activity lifecycle calls fan out to activityCallbacks.
 */
package com.ck.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ck.sdk.bean.InitDataBean;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.database.UploadEventRunable;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IInitDataCallBack;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.plugin.CKCrash;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.AdvertisingIdClient;
import com.ck.sdk.utils.ApiUtil;
import com.ck.sdk.utils.CKCache;
import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.DeviceInfo;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.MyHostObserver;
import com.ck.sdk.utils.MyHostObserverUtil;
import com.ck.sdk.utils.MyHostOvservalble;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.BaseAsyncTask;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CKSDK {

    /**
     * Metadata key whose value names the IApplicationListener class that newApplicationInstance
     * creates.
     */
    private static final String APP_CHANNEL_NAME = "CK_Channel_Application";
    /**
     * Receivers of init, login, logout, pay, bind, switch and generic results; setSDKListener
     * keeps it free of nulls and duplicates.
     */
    private List<ICKSDKListener> listeners = new ArrayList<ICKSDKListener>();
    /**
     * Receivers of the forwarded activity lifecycle calls; setActivityCallback applies the same
     * null and duplicate checks.
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>(1);
    /**
     * Created lazily by setPayListActivityCallbacks and null until the first registration, which
     * is why payListResume and payListStop check for null.
     */
    private List<IActivityCallback> payListActivityCallbacks;
    /**
     * The activity passed to init; initTask, getSDKParams, getSdkSwichUrl, getOLHost and several
     * plugin calls use it, so they depend on init having run (initTask dereferences it directly).
     */
    private Activity context;
    private static CKSDK instance;
    private Application application;
    private static String TAG = CKSDK.class.getSimpleName();
    /**
     * Prefix added to proxy class names that start with a dot, so ".X" resolves to "com.ck.sdk.X".
     */
    private static final String DEFAULT_PKG_NAME = "com.ck.sdk";
    /**
     * Key-value parameters from PluginFactory; null until onAppAttachBaseContext or getSDKParams
     * loads them, and the channel and app-ID getters return their defaults while it is null.
     */
    private SDKParams developInfo;
    private Bundle metaData;
    /**
     * Main-looper handler created by initTask to run the event upload runnable.
     */
    private Handler handler;
    /**
     * Holds at most the one proxy added in onAppAttachBaseContext, which clears the list before
     * adding.
     */
    private List<IApplicationListener> applicationListeners = new ArrayList<IApplicationListener>(2);

    /**
     * Null until the success callback in onInitRequestPermissonResult or setInitDataBean stores a
     * bean.
     */
    public InitDataBean getInitDataBean() {
        return mInitDataBean;
    }

    public void setInitDataBean(InitDataBean initDataBean) {
        mInitDataBean = initDataBean;
    }

    private InitDataBean mInitDataBean;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private CKSDK() { }

    private int channel;
    private JSONArray result;
    UploadEventRunable uploadEventRunable;


    private String sdkUserID = null;

    private int count = 10;

    public boolean haveExit = false;

    private int sec = 60;

    /**
     * The sentinel "unknowAid" means no advertising ID has been set in memory; getAID then falls
     * back to storage or the Android ID.
     */
    private String AID = "unknowAid";

    /**
     * Stamped when the host check finishes so the log lines can report how long advertising-ID
     * resolution took.
     */
    long adInitStartTime = 0;

    /**
     * Bound to the main looper when the singleton is constructed, so runOnMainThread can post from
     * any thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the single instance on the first call and returns the same object afterwards; all
     * SDK state lives on it.
     */
    public static CKSDK getInstance(){
        if (instance == null){
            instance = new CKSDK();
        }

        return instance;
    }

    /**
     * Loads the parameters on first use with the current activity; if PluginFactory returns null,
     * an empty SDKParams is stored instead, so later calls get a non-null object and the key
     * lookups fall back to their defaults.
     */
    public SDKParams getSDKParams(){
        if(developInfo == null){
            developInfo = PluginFactory.getInstance().getSDKParams(context);
            //if developInfo is not read by file, init a empty
            if(developInfo == null){
                developInfo = new SDKParams();
            }
        }
       return developInfo;
    }

    public Bundle getMetaData(){
        return metaData;
    }

    /**
     * 获取当前渠道，在SDKParams文件里面
     * @return
     */
    public int getCurrChannel(){
        // Reads developInfo directly rather than through getSDKParams, so before the parameters
        // are loaded this returns 0.
        if(developInfo != null && developInfo.contains("SDK_CHANNELID")){
            return developInfo.getInt("SDK_CHANNELID");
        }
        return 0;
    }

    /**
     * 获取子渠道，在SDKParams文件里面查找键值为CK_SUB_CHANNELID的整型值
     */
    public int getSubChannelID() {
        if (developInfo != null && developInfo.contains("CK_SUB_CHANNELID")) {
            return developInfo.getInt("CK_SUB_CHANNELID");
        }
        // The default sub-channel is 1, not 0 as for the main channel.
        return 1;
    }

    /**
     * 获取当前渠道名称,在SDKParams文件里面查找键值为CK_CHANNELNAME的字符串
     * @return
     */
    public String getCKChannelName() {
        if (developInfo != null && developInfo.contains("CK_CHANNELNAME")) {
            return developInfo.getString("CK_CHANNELNAME");
        }
        // Falls back to the numeric channel as text: with SDK_CHANNELID 12 and no CK_CHANNELNAME
        // the result is "12", and with neither key it is "0".
        return String.valueOf(getCurrChannel());
    }

    /**
     * 获取当前游戏ID,在SDKParams文件里面查找键值为SDK_APPID的整型值
     * @return 当前游戏ID
     */
    public int getCKAppID() {
        if (developInfo != null && developInfo.contains("SDK_APPID")) {
            return developInfo.getInt("SDK_APPID");
        }
        // 0 when the key is missing or the parameters have not been loaded yet.
        return 0;
    }

    /**
     * 获取当前子游戏ID,在SDKParams文件里面查找键值为SDK_SUB_APPID的整型值
     * @return 当前游戏ID
     */
    public int getSubCKAppId() {
        if (developInfo != null && developInfo.contains("SDK_SUB_APPID")) {
            return developInfo.getInt("SDK_SUB_APPID");
        }
        // The default sub app ID is 1, matching getSubChannelID.
        return 1;
    }

    /**
     * 获取广告id
     *
     * @return
     */
    public String getAID() {
        // An in-memory AID other than the sentinel wins; otherwise the stored "AID" preference is
        // used, and if that is missing or still the sentinel (the sentinel is also the default)
        // the Android ID from DeviceInfo is returned.
        return "unknowAid".equals(AID) ? "unknowAid".equals(SPUtil.getString(application, "AID", "unknowAid")) ? DeviceInfo.getAndroid_id() : SPUtil.getString(application, "AID", "unknowAid") : AID;
    }

    public void setAID(String aid) {
        AID = aid;
    }

    /**
     * 获取事件的上传周期，默认3，在SDKParams文件里面查找键值为EVENT_INTERVAL的整型值
     */
    public int getEventUploadInterval() {
        if (developInfo != null && developInfo.contains("EVENT_INTERVAL")) {
            return developInfo.getInt("EVENT_INTERVAL");
        }
        // Falls back to 3 when EVENT_INTERVAL is absent or the parameters are not loaded.
        return 3;
    }

    /**
     * add SDK Listener
     */
    public void setSDKListener(ICKSDKListener listener){
        // Null and already-registered listeners are ignored, so each listener receives each
        // callback once.
        if(!listeners.contains(listener) && listener != null){
            listeners.add(listener);
        }
    }

    /**
     * add activity callback
     */
    public void setActivityCallback(IActivityCallback activityCallback){
        if(!activityCallbacks.contains(activityCallback) && activityCallback != null){
            activityCallbacks.add(activityCallback);
        }
    }


    public Application getApplication() {
        return this.application;
    }


    /**
     * 获取SDK用户ID
     * @return sdkUserID
     */
    public String getSDKUserID() {
        return sdkUserID;
    }


    /**
     * 获取SdkSwichUrl参数
     * @return sdkSwichUrl
     */
    public String getSdkSwichUrl() {
        // A META-INF config entry overrides the parameters; a missing entry falls through to
        // developInfo, and a missing or null parameter gives "", so the result is never null.
        String sdkSwichUrl = SDKTools.get_META_INF_Configs(context, "SdkSwichUrl");
        if (sdkSwichUrl != null) {
            return sdkSwichUrl;
        }
        if (developInfo != null && developInfo.contains("SdkSwichUrl")) {
            return developInfo.getString("SdkSwichUrl") == null ? "" : developInfo.getString("SdkSwichUrl");
        }
        return "";
    }

    public String getOLHost() {
        // Uses the same lookup order as getSdkSwichUrl: META-INF entry, then OL_HOST from the
        // parameters, then "".
        String host = SDKTools.get_META_INF_Configs(context, "OL_HOST");
        if (host != null) {
            return host;
        }
        if (developInfo != null && developInfo.contains("OL_HOST")) {
            return developInfo.getString("OL_HOST") == null ? "" : developInfo.getString("OL_HOST");
        }
        return "";
    }

    /**
     * Returns true unconditionally.
     */
    public boolean isOnlineGame() {
        return true;
    }
    /**
     * Called by Application onCreate
     * @param app
     */
    public void onAppCreate(Application app){
        // Runs after onAppAttachBaseContext has filled applicationListeners; crash handling is
        // initialised first, then each proxy's onProxyCreate is timed and logged under the
        // "mytime" tag.
        application = app;
        LogUtil.i(TAG, "onAppCreate applicationListeners.size=" + applicationListeners.size());
        CKCrash.getInstance().init();
        for(IApplicationListener lis:applicationListeners){
            LogUtil.i("mytime", "onAppCreate IApplicationListener=" + lis);
            long firstTime = System.currentTimeMillis();
            lis.onProxyCreate();
            LogUtil.i("mytime", lis.getClass().getName() + "时间=" + (System.currentTimeMillis() - firstTime));
        }
    }

    /**
     * Called by Application attachBaseContext
     * @param app
     * @param base
     */
    public void onAppAttachBaseContext(Application app, Context base){
        // Captured before any work so it can be stored as this launch's start time.
        long firstTime = System.currentTimeMillis();
        LogUtil.i(TAG, "CKSDK.onAppAttachBaseContext()");
        application = app;
        // -1 means no first-launch time has been recorded; the timestamp is written once and kept
        // on every later launch.
        long userFirstTime = SPUtil.getLong(application, "userFirstStartTime", -1);
        if (userFirstTime < 0) {
            SPUtil.setLong(application, "userFirstStartTime", System.currentTimeMillis());
        }
        LogUtil.iT(TAG, "当前启动时间：" + firstTime);
        // Unlike userFirstStartTime, currentStartTime is overwritten on every launch.
        SPUtil.setLong(base, "currentStartTime", firstTime);
        // Clearing first means a repeated call does not register the proxy twice.
        applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(base);
        // developInfo is set here, before any activity exists, so the config getters work early
        // and getSDKParams later finds it non-null and does not reload.
        developInfo = PluginFactory.getInstance().getSDKParams(base);
        LogUtil.i(TAG, "developInfo==" + developInfo);
        metaData = PluginFactory.getInstance().getMetaData(base);

        // The proxy class name comes from the application metadata key held in APP_CHANNEL_NAME;
        // if no class is configured or it can't be created, nothing is added.
        IApplicationListener applicationListener = newApplicationInstance(app,APP_CHANNEL_NAME);
        if(applicationListener != null){
            applicationListeners.add(applicationListener);
        }

        // call attachBaseContext
        for(IApplicationListener lis:applicationListeners){
            // Proxies receive the base context, not the Application, during attachBaseContext.
            lis.onProxyAttachBaseContext(base);
        }
    }



    /**
     * Forwards configuration changes only to the application proxies; activity callbacks get
     * theirs through onConfigurationChanged.
     */
    public void onAppConfigurationChanged(Application app, Configuration newConfig){
        for(IApplicationListener lis:applicationListeners){
            lis.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns null when the metadata value is null or empty, or when the class can't be found,
     * instantiated or accessed; those errors are printed and swallowed. The class needs an
     * accessible no-argument constructor.
     */
    private IApplicationListener newApplicationInstance(Application applicaton,String metaName) {
        String applicationProxyName = SDKTools.getMetaData(applicaton, metaName);
        LogUtil.i(TAG, "newApplicationInstance getMetaData" + applicationProxyName);
        if (applicationProxyName == null || SDKTools.isNullOrEmpty(applicationProxyName)) {
            return null;
        }
        if (applicationProxyName.startsWith(".")) {
            applicationProxyName = DEFAULT_PKG_NAME + applicationProxyName;
        }
        IApplicationListener applicationProxy = null;
        try {
            Class<?> clazz = Class.forName(applicationProxyName);
            applicationProxy = (IApplicationListener) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return applicationProxy;
    }

    /**
     * called by Activity onCreate
     * @param context
     */
    public void init(final Activity context){
        // The activity must be stored before the plugin inits and the callbacks below, since they
        // reach it through getContext and this.context.
        this.context = context;
        CKUser.getInstance().init();
        CKPay.getInstance().init();
        // The launch intent goes to CommonUtil.initIntent here; onNewIntent does the same for
        // later intents.
        if (context.getIntent() != null) {
            CommonUtil.initIntent(context.getIntent());
        }
        CKShare.getInstance().init();
        GameState.gameLastAction = 1;

        LogUtil.iT(TAG,"注册域名检查观察者");
        LogUtil.iT(TAG,"注册域名检查观察者");
        // Registered before checkHostEffective is called at the end of init; the callback body is
        // posted to the main thread so that the AID lookup and init continuation start there.
        MyHostObserverUtil.getInstance().getMyHostOvservalble().register(new MyHostObserver<String>() {
            @Override
            public void onUpdateCheckFinish(MyHostOvservalble<String> observable, String hostName) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.iT(TAG,"初始化广告ID");
                        adInitStartTime = System.currentTimeMillis();
                        // With no stored ID, initAid looks it up in the background and continues
                        // init in onPostExecute; otherwise init continues at once. Either branch
                        // calls onInitRequestPermissonResult once per notification.
                        if ("unknowAid".equals(SPUtil.getString(application, "AID", "unknowAid"))) {
                            initAid();
                        } else {
                            LogUtil.iT(TAG,"广告ID:" + getAID());
                            LogUtil.iT(TAG,"初始化广告ID时间：" + (System.currentTimeMillis() - adInitStartTime));
                            onInitRequestPermissonResult(new InitResult());
                        }
                        // When initAid is still running, this logs the field before the lookup has
                        // set it.
                        LogUtil.iT(TAG,"广告ID:" + AID);
                    }
                });
            }
        });
        //加载活动列表信息
        ApiUtil.initActivitiesList(context, false, "");

        // Starts the host check whose completion fires the observer registered above.
        MyHostObserverUtil.getInstance().checkHostEffective(context);

    }

    /**
     * Exceptions from the lookup are printed and swallowed, and AID is updated and stored only for
     * a non-empty ID. onPostExecute runs either way, so init always continues, with getAID falling
     * back to the Android ID when no ID was saved.
     */
    private void initAid() {
        new BaseAsyncTask<Void, Void, String>(context) {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.AdInfo adInfo;
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertisingId = adInfo.getId();
                    LogUtil.iT(TAG,"advertisingId=" + advertisingId);
                    if (!TextUtils.isEmpty(advertisingId)) {
                        CKSDK.getInstance().setAID(advertisingId);
                        //数据保存
                        SPUtil.setString(context, "AID", advertisingId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtil.iT(TAG,"获取广告id时间=" + (System.currentTimeMillis() - adInitStartTime));
                onInitRequestPermissonResult(new InitResult());
            }
        }.execute();

    }


    /**
     * Each call builds a new handler and a new UploadEventRunable and posts it; it is called from
     * onInitRequestPermissonResult and needs init to have set context.
     */
    public void initTask() {
        handler = new Handler(context.getMainLooper());
        uploadEventRunable = new UploadEventRunable(handler, this.context);
        handler.post(uploadEventRunable);
    }

    /**
     * @param exitIAPListener Exit callback
     */
    public void exitGame(ExitIAPListener exitIAPListener){
        // Delegates entirely to the user plugin, which reports back through the listener path.
        CKUser.getInstance().exit(exitIAPListener);
    }


    /**
     * mainThreadHandler is assigned at construction, so the post branch is normally taken; the
     * activity's runOnUiThread only covers a null handler.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public Activity getContext() {
        return context;
    }

    /**
     *
     * @param code
     * @param msg
     * exit CKSDK.getInstance().onResult(11,""); recall
     */
    public void onResult(int code, String msg) {
        // For code 11 the cached dialog and pay parameters are cleared before any listener is
        // told, so listeners already see the cleared state.
        if (code == 11) {
            //退出游戏后清除游戏缓存的计费点
            CKCache.getInstance().removeInternatDialog();
            CKPay.getInstance().setPayParams(null);
        }

        for(ICKSDKListener listener : listeners){
            listener.onResult(code, msg);
        }

    }

    /**
     * 请主动调用此方法通知sdk req permisson 执行过
     */
    public void onInitRequestPermissonResult(InitResult initResult) {

        // Reached once per host-check notification through init's observer, either directly or
        // after initAid finishes.
        LogUtil.iT(TAG,"onRequestPermissonResult listeners.size()="+listeners.size());
        // App events and the upload task start before the data submissions and the init-data
        // request.
        CKAppEvents.getInstance().init();
        initTask();

        SubmitExtraDataUtil.submitOrSaveData(1);
        //使用默认的方法上传角色
        SubmitExtraDataUtil.submitExtraData(null,0);
        // Init data is requested only when the user plugin type is supported; success replaces
        // mInitDataBean, and failure only logs and leaves the previous value.
        if (PluginFactory.getInstance().isSupportPlugin(CKUser.PLUGIN_TYPE)) {
            ApiUtil.initData(context, false, new IInitDataCallBack() {
                @Override
                public void onSuccess(InitDataBean initDataBean) {
                    mInitDataBean = initDataBean;
                    LogUtil.iT(TAG, "onSuccess initDataBean:" + initDataBean);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.iT(TAG, "onFailed initDataBean msg:" + msg);
                }
            });

        }
        // Every registered listener receives the same InitResult object.
        for(ICKSDKListener listener : listeners){
            LogUtil.i(TAG,"listener="+listener);
            listener.onInitResult(initResult);
        }
    }


    /**
     *
     * @param initResult
     *
     * must in SDK plugin call CKSDK.getInstance().onInitResult());
     */
    public void onInitResult(InitResult initResult) {
        // Only logs; listeners get their init notification from onInitRequestPermissonResult.
        LogUtil.i(TAG,"listeners.size()="+listeners.size());

    }

    /**
     * @param result
     *
     * must in SDK plugin call CKSDK.getInstance().onLoginResult());
     */
    public void onLoginResult(LoginResult result){
        // Sub info is fetched and data submitted before listeners learn of the login.
        CKAppEvents.getInstance().getSubInfo(context);
        SubmitExtraDataUtil.submitOrSaveData(248);
        for(ICKSDKListener listener : listeners){
            listener.onLoginResult(result);
        }
    }




    /**
     *
     * must in SDK plugin when onSwitch call CKSDK.getInstance().onSwitchAccount()
     */
    public void onSwitchAccount() {
        // Forwards to every listener; the overload taking a LoginResult has an empty body.
        for(ICKSDKListener listener : listeners){
            listener.onSwitchAccount();
        }
    }


    /**
     * switch user
     */
    public void onSwitchAccount(LoginResult loginResult) {

    }

    /**
     * must in SDK plugin called CKSDK.getInstance().onLogout();
     */
    public void onLogout(){
        // Listeners are notified before the extra data and the stored USER_ID are cleared, so
        // during onLogout they can still read the old values.
        for(ICKSDKListener listener : listeners){
            LogUtil.iT(TAG, "onLogout");
            listener.onLogout();
        }
        //清除登录信息
        CKUser.getInstance().setExtraData(null);

        SPUtil.setString(context,"USER_ID",null);
    }

    /**
     *
     * @param msg
     * must in SDK plugin called CKSDK.getInstance().onPayResult();
     */
    public void onPayResult(PayResult msg){
        //清除缓存的计费点
        CKCache.getInstance().removeInternatDialog();
        // Pay parameters are cleared before listeners run, so a listener that starts a new payment
        // does not see the old ones.
        CKPay.getInstance().setPayParams(null);

        LogUtil.iT("CKSDK onPayResult listeners'size == ",listeners.size());
        for(ICKSDKListener listener : listeners){
            listener.onPayResult(msg);
        }
    }

    /**
     * Forwards the bind state to each listener in registration order.
     */
    public void onBindResult(long bindState) {
        for (ICKSDKListener listener : listeners) {
            LogUtil.iT(TAG, "onLogout");
            listener.onBindResult(bindState);
        }
    }

    /**
     * Forwards to each activity callback in registration order, with the same arguments for each.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LogUtil.iT("CKSDK onActivityResult == ",requestCode+ "  " + resultCode + "  " + data);
        if(activityCallbacks != null){
            for(IActivityCallback callback : activityCallbacks){
                LogUtil.iT("callback onActivityResult == ",callback.getClass());
                LogUtil.iT("callback onActivityResult == ",requestCode + "  " + resultCode + "  " + data);
                callback.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * setActivityCallback rejects nulls, so the per-entry null check guards only against entries
     * added some other way.
     */
    public void onBackPressed(){
        if(activityCallbacks != null){
            for(IActivityCallback callback : activityCallbacks){
                LogUtil.iT("onBackPressed callback == ",callback);
                if(callback != null)
                    callback.onBackPressed();
            }
        }

    }

    public void onCreate(){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onCreate();
            }
        }
    }

    public void onStart(){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onStart();
            }
        }
    }

    public void onPause(){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onPause();
            }
        }
    }



    public void onResume(){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onResume();
            }
        }
    }



    /**
     * Callbacks see the intent before CommonUtil.initIntent processes it.
     */
    public void onNewIntent(Intent intent){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onNewIntent(intent);
            }
        }
        if (intent != null) {
            CommonUtil.initIntent(intent);
        }
    }

    public void onStop(){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onStop();
            }
        }
    }

    /**
     * Empty; teardown of the callbacks happens in release.
     */
    public void onDestroy(){
    }

    /**
     * Records an exit through CkEventTool only when haveExit is false, then sends onDestroy to
     * every activity callback.
     */
    public void release(){
        LogUtil.iT(TAG,"release call");
        if(!haveExit){
            CkEventTool.setExit(0);
        }

        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onDestroy();
            }
        }
    }

    public void onRestart(){
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onRestart();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (null != activityCallbacks) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(null != activityCallbacks){
            for(IActivityCallback callback : activityCallbacks){
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 支付清单页面得到焦点调用这个方法
     */
    public void payListResume() {
        // No-op until setPayListActivityCallbacks has registered a callback and created the list.
        if (payListActivityCallbacks != null) {
            for (IActivityCallback callback : payListActivityCallbacks) {
                callback.onResume();
            }
        }
    }

    /**
     * 支付清单页面不显示调用
     */
    public void payListStop() {
        // Mirrors payListResume with onStop for the pay list callbacks.
        if (payListActivityCallbacks != null) {
            for (IActivityCallback callback : payListActivityCallbacks) {
                callback.onStop();
            }
        }
    }

    /**
     * 设置支付回调
     *
     * @param callback
     */
    public void setPayListActivityCallbacks(IActivityCallback callback) {
        // The list is created on first use with capacity 5; null and duplicate callbacks are
        // ignored.
        if (this.payListActivityCallbacks == null) {
            this.payListActivityCallbacks = new ArrayList<IActivityCallback>(5);
        }
        if (!this.payListActivityCallbacks.contains(callback) && callback != null) {
            this.payListActivityCallbacks.add(callback);
        }
    }
}
