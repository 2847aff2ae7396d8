/*
 * Checks whether the main expansion (OBB) file for the current version code exists with the
 * expected size. If it does not, it runs the expansion downloader, shows a progress dialog and
 * restarts the app when the download ends. initDownObb is the entry point: it stores the activity
 * and listener, then either reports the file as present through biginGame or registers lifecycle
 * hooks and hands off to ObbPermissionUtil. startDownLoadObb needs mContext from initDownObb; it
 * connects the client stub and asks the download service to start. The service then calls back
 * through onServiceConnected, onDownloadStateChanged and onDownloadProgress, and this shared
 * instance keeps the activity, dialog views and pause state between those callbacks.
 */
package com.ck.sdk.utils.obbtool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKSDK;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.interfaces.ObbResultListener;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ObbDownLoad implements IDownloaderClient {
    private static ObbDownLoad instance;
    static final String TAG = ObbDownLoad.class.getSimpleName();
    /**
     * Activity set by initDownObb and used for the stub connection, the notification intent,
     * resource lookups and the restart, so the other public methods depend on it being set first.
     */
    Activity mContext;
    private ProgressBar mPB;
    /**
     * Created in startDownLoadObb; until then it is null and the lifecycle hooks below skip
     * connecting and disconnecting.
     */
    IStub mDownloaderClientStub;
    private TextView mProgressPercent;
    private Button mPauseButton;
    /**
     * Proxy to the download service, null until onServiceConnected runs; the pause button does
     * nothing while it is null.
     */
    private IDownloaderService mRemoteService;
    /**
     * Mirrors what the button shows: true means the button offers resume, so the next click
     * continues the download instead of pausing it.
     */
    private boolean mStatePaused;
    /**
     * Recomputed on every state change and true only for states 8 and 9; the pause button reads it
     * to allow mobile data before resuming.
     */
    private boolean mCellularPaused;
    public static final int WRITE_EXTERNAL_STORAGE = 100012;
    private ObbResultListener obbResultListener;
    /**
     * Exact byte size the main expansion file must have; a file of any other size makes
     * expansionFilesDelivered return false.
     */
    private long mFileSize = 196101467;
    /**
     * Created lazily on the first call, and every later call returns the same object, so fields
     * such as hasCallBack and the dialog views persist across uses.
     */
    public static ObbDownLoad getInstance() {
        if (instance == null) {
            instance = new ObbDownLoad();
        }
        return instance;
    }

    /**
     * Guards the end-of-download branch so the event submission and relaunch are scheduled at most
     * once, even if the same state is reported again.
     */
    private boolean hasCallBack = false;

    /**
     * Ties the stub connection to the activity lifecycle: resume reconnects, while pause, stop and
     * destroy disconnect. It is registered only on the download path of initDownObb.
     */
    ActivityCallbackAdapter activityCallback =new ActivityCallbackAdapter() {

        @Override
        public void onDestroy(Context context) {
            if(mDownloaderClientStub!=null){
                mDownloaderClientStub.disconnect(mContext);
            }
        }
        @Override
        public void onPause(Context context) {
            if(mDownloaderClientStub!=null){
                mDownloaderClientStub.disconnect(mContext);
            }
        }

        @Override
        public void onResume(Context context) {
            if(mDownloaderClientStub!=null){
                mDownloaderClientStub.connect(mContext);
            }
        }

        @Override
        public void onStop(Context context) {
            if(mDownloaderClientStub!=null){
                mDownloaderClientStub.disconnect(mContext);
            }
        }
};
    private void setActivityAcllBack(){
        CKSDK.getInstance().setActivityCallback(activityCallback);
    }

    public void startDownLoadObb(){
        LogUtil.iT(TAG,"执行obb下载代码");
        // The stub routes service messages to this object's IDownloaderClient methods, and
        // connecting at once means the service connection does not wait for the next onResume.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        mDownloaderClientStub.connect(mContext);
        try {
            Intent launchIntent = mContext.getIntent();
            // The notification intent relaunches the same activity class with the original action
            // and categories, and NEW_TASK with CLEAR_TOP brings an existing instance forward
            // rather than stacking another.
            Intent intentToLaunchThisActivityFromNotification = new Intent(mContext, mContext.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            // 将activity作为一个pendingIntent传递，如果需要就启动
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            // 判断是否需要下载，需要的话按照Intent下载
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mContext, pendingIntent, SampleDownloaderService.class);
            Log.i("test", "startResult==" + startResult);
            // The dialog is shown only when the service reports that something must be fetched;
            // with NO_DOWNLOAD_REQUIRED the method returns without UI and without calling the
            // listener.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                //执行下载
                initializeDownloadUI();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure ends the attempt after the stack trace: no dialog is shown
            // and the listener is not told.
            e.printStackTrace();
        }
    }
    /**
     * Must run before startDownLoadObb because it sets mContext. When the file already exists, it
     * calls the listener at once and registers no lifecycle hooks.
     */
    public  void initDownObb(ObbResultListener listener, Activity context){
        LogUtil.iT(TAG,"执行obb初始化");
        mContext = context;
        obbResultListener = listener;
        if (expansionFilesDelivered()) {
            biginGame();
        } else {
            setActivityAcllBack();
            ObbPermissionUtil.initPersion(mContext);
        }
    }
    private ObbDownLodaDialog dailog;
    /**
     * Builds the progress dialog as an anonymous subclass whose initView binds the progress bar,
     * percent text and pause button into this object's fields. Later state and progress callbacks
     * update those views and skip the update while mPB is still null.
     */
    private void initializeDownloadUI() {
        LogUtil.iT(TAG,"初始化ui");
        SubmitExtraDataUtil.submitOrSaveData(20);
        dailog = new ObbDownLodaDialog(this.mContext) {
            @Override
            protected void initView() {
                mPB = (ProgressBar) contentView.findViewById(UniR.getViewID(mContext, "download_pb"));
                mProgressPercent = (TextView) contentView.findViewById(UniR.getViewID(mContext, "download_progressAsPercentage_tv"));
                mPauseButton = (Button) contentView.findViewById(UniR.getViewID(mContext, "download_pause_btn"));
                mPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made before the service has connected are ignored.
                        if (mRemoteService != null) {
                            if (mStatePaused) {
                                // Paused for mobile data, resuming is the player's consent to it.
                                if (mCellularPaused) {
                                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                                }
                                mRemoteService.requestContinueDownload();
                            } else {
                                mRemoteService.requestPauseDownload();
                            }
                            // The button flips at once from the local flag instead of waiting for
                            // the service; the next onDownloadStateChanged sets it again from the
                            // reported state.
                            setButtonPausedState(!mStatePaused);
                        }
                    }
                });
            }

            @Override
            protected int getLayoutId() {
                return UniR.getLayoutId("dialog_obb_downloader");
            }
        };
        dailog.show();
    }

    @SuppressLint("NewApi")
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        if (mPauseButton != null) {
            Activity context = this.mContext;
            String text =paused? context.getString(UniR.getStringId(context,"obb_btn_resume_download")) : context.getString(UniR.getStringId(context,"obb_btn_pause_download"));
            Drawable background = paused ? context.getDrawable(UniR.getDrawableId("obb_resume_download")) : context.getDrawable(UniR.getDrawableId("obb_pause_download"));
            mPauseButton.setText(text);
            mPauseButton.setBackground(background);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        LogUtil.iT(TAG,"onServiceConnected");
        // Wraps the service messenger in a proxy and sends back the stub's messenger, which lets
        // the service push state and progress to this object.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        LogUtil.iT(TAG,"onDownloadStateChanged");
        boolean paused = false;
        boolean indeterminate = false;
        Log.i("test","newState=="+newState);
        mCellularPaused = newState == 8 || newState == 9;
        switch (newState) {
            case 1:
                paused = false;
                indeterminate = true;
                break;
            case 2:
                paused = false;
                indeterminate = true;
                break;
            case 3:
                paused = false;
                indeterminate = false;
                break;
            case 4:
                paused = false;
                indeterminate = false;
                break;
            case 5:
                // Closes the dialog and returns before the view update at the end, because the
                // process is killed right after.
                if (dailog != null && dailog.isShowing()) {
                    dailog.cancel();
                }
                LogUtil.iT(TAG,"obb下载完成回调");
                LogUtil.iT(TAG,"!expansionFilesDelivered()="+expansionFilesDelivered());
                //重启游戏
                if(!hasCallBack){
                    hasCallBack = true;
                    // Posted to the main thread so the event submission, relaunch and kill all
                    // happen there; startActivity is called before killProcess so the relaunch is
                    // already requested when the process ends.
                    CKSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CkEventTool.setOlEvent(22, null, null, null, null);
                            Intent intent = new Intent(mContext, mContext.getClass());
                            // The activity is started in a new, cleared task and then the process
                            // is killed, so the app comes back up in a fresh process.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                            LogUtil.i(TAG, "重启");
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }

                return;
            case 7:
                paused = true;
                indeterminate = false;
                break;
            case 8:
            case 9:
                paused = true;
                indeterminate = false;
                break;
            case 12:
            case 14:
                paused = true;
                indeterminate = false;
                break;
            case 15:
                paused = true;
                indeterminate = false;
                exit();
                break;
            case 16:
                exit();
                break;
            case 18:
                exit();
                break;
            case 19:
                exit();
                break;
            default:
                paused = true;
                indeterminate = true;
        }
        // mPB is set only after the dialog's initView has run, so states reported before then
        // change only mCellularPaused.
        if (mPB != null) {
            mPB.setIndeterminate(indeterminate);
            setButtonPausedState(paused);
        }
    }

    private void exit(){

    }
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        LogUtil.iT(TAG,"onDownloadProgress");
        if (mPB != null) {
            mPB.setMax((int) (progress.mOverallTotal >> 8));
            mPB.setProgress((int) (progress.mOverallProgress >> 8));
            mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        }
    }
    /**
     * Tells the listener that the expansion file is present; with no listener set, it does
     * nothing.
     */
    private void biginGame(){

        //执行游戏
       if(obbResultListener!=null){
           LogUtil.iT(TAG,"obb正常，开始游戏");
           obbResultListener.onObbexist();
       }

    }
    /**
     * Looks for the main expansion file (the true argument) named for the current version code and
     * requires its size to equal mFileSize. The false argument leaves a wrong-sized file in place
     * rather than deleting it.
     */
    boolean expansionFilesDelivered() {
        int versionCode = DeviceUtil.getVersionCode(mContext);
        String  filename  =Helpers.getExpansionAPKFileName(mContext,true,versionCode);
        if(!Helpers.doesFileExist(mContext,filename,mFileSize,false)){
            LogUtil.iT(TAG,"obb 不存在");
            return false;
        }else{
            LogUtil.iT(TAG,"obb 存在");
            return true;
        }
    }

}
