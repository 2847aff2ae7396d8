/*
 * Shares an image or content either to a named platform or, when no type is given, through a
 * full-screen picker popup offering Facebook, LINE, Instagram and Twitter. share stores the params
 * and callback in static fields, then either calls sharePlatform directly or shows the popup. The
 * popup's onClick records the chosen platform, dismisses the popup and hands off to sharePlatform.
 * LINE and Instagram are sent inline by intents to their apps, while Facebook and Twitter go to
 * plugin objects created once per type string and kept in a static map. Outcomes are reported
 * through CKShare's singleton and event codes sent through SubmitExtraDataUtil; closing the popup
 * without a chosen platform counts as a failure.
 */
package com.ck.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.adapter.CKShareAdapter;
import com.ck.sdk.bean.InitDataBean;
import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.interfaces.IShare;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.CloseUtils;
import com.ck.sdk.utils.files.FileUtils;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ShareAllSDK extends CKShareAdapter implements View.OnClickListener {
    protected static final String TAG = ShareAllSDK.class.getSimpleName();
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    private static final String INS_PACKAGE_NAME = "com.instagram.android";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    /**
     * Static, so the activity, callback and params are overwritten by whichever instance shares
     * last, and every method reads these fields rather than its own arguments.
     */
    private static Activity mContext;
    private static CKShare.ShareCallback mShareCallback;
    private static ShareParams shareParams;
    /**
     * Plugin cache keyed by share type; it outlives this instance, and each cached plugin keeps
     * the activity it was built with.
     */
    private static HashMap<String, IShare> shareMap = new HashMap<>();
    private PopupWindow popupWindow;
    /**
     * Null until a platform icon is clicked whose app is installed; the dismiss listener treats
     * null as a cancelled share.
     */
    String sharePlatform = null;
    /**
     * Install flags captured when the popup opens and read by onClick, so an app installed while
     * the popup is showing still counts as missing.
     */
    private boolean fbInstall;
    private boolean lineInstall;
    private boolean insInstall;
    private boolean twInstall;

    public ShareAllSDK(Activity context) {
        mContext = context;
        LogUtil.iT(TAG, "ShareAllSDK init");
        initPhotoError();
    }


    /**
     * 分享功能
     */
    @Override
    public void share(final ShareParams params, CKShare.ShareCallback shareCallback) {
        mShareCallback = shareCallback;
        shareParams = params;
        LogUtil.iT(TAG, "share called  ImgLocalFullPath= " + shareParams.getImgLocalFullPath() + "  imageByte=" + shareParams.getImageByte());
        // A null type lets the user pick. Only the popup path copies the image to the cache
        // directory, so a direct type shares from the caller's original path.
        if (params.getShareType() == null) {
            showPopupWindow();
        } else {
            sharePlatform(params.getShareType());
        }

    }

    /**
     * 分享到指定平台
     */
    private void sharePlatform(String shareType) {
        LogUtil.iT(TAG, "share called  shareType = " + shareType);
        // LINE and Instagram are handled here without plugins and never enter shareMap; both
        // report success once their intent has been started.
        if ("TYPE_LINE".equals(shareType)) {
            shareLine(mContext, shareParams.getImgLocalFullPath());
            return;
        } else if ("TYPE_INS".equals(shareType)) {
            shareIns(mContext, shareParams.getImgLocalFullPath());
            return;
        }
        // A second share of the same type reuses the cached plugin instead of building a new one.
        if (shareMap.get(shareType) != null) {
            shareMap.get(shareType).share(shareParams, mShareCallback);
        } else {
            IShare sharePlugin = null;
            switch (shareType) {
                case "SHARE_FB":
                    //Facebook平台分享
                    sharePlugin = new FBSDKShare(mContext);
                    break;
                case "TYPE_TWITTER":
                    //Twitter 平台分享
                    sharePlugin = new TwitterSDKShare(mContext);
                    break;
                // An unknown type such as "TYPE_X" only shows a toast here; sharePlugin stays
                // null, so the failure branch below is reported.
                default:
                    toast("sdk_share_type_err");
            }
            if (sharePlugin != null) {
                shareMap.put(shareType, sharePlugin);
                sharePlugin.share(shareParams, mShareCallback);
            } else {
                LogUtil.iT(TAG, "sharePlugin 对象为空");
                CKShare.getInstance().onShareFail();
            }
        }
    }

    /**
     * 通过反射方式获取分享平台对象
     */
    private static IShare getSharePlugin(String className) {
        // Instantiates the class named by className through PluginFactory with the static
        // activity; an object that is not an IShare makes the cast throw ClassCastException.
        return (IShare) PluginFactory.getInstance().loadObject(className, mContext);
    }

    private void toast(final String stringId) {
        // Posted to the main thread so callers off the UI thread can still show a toast; stringId
        // is a resource name resolved by UniR, not a numeric id.
        CKSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CKSDK.getInstance().getContext(), CKSDK.getInstance().getContext().getResources().getString(UniR.getStringId(stringId)), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 用于其他平台分享的图片存储到该应用程序包路径
     */
    @SuppressLint("NewApi")
    private String saveToExternalCacheDirPath(ShareParams shareParams) {
        // Returns null when external storage is not mounted or the copy cannot be written; the
        // caller then keeps the original image path.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        FileOutputStream fileOS = null;
        String fileCachFullPath = null;
        try {
            byte[] byContent = shareParams.getImageByte();
            // In-memory bytes win; the file at the local path is read only when no bytes were
            // supplied.
            byte[] imageByte = byContent == null ? FileUtils.toByteArrayFromFilePath(shareParams.getImgLocalFullPath()) : byContent;
            if (imageByte != null) {
                String externalCacheDirPath = mContext.getExternalCacheDir().getAbsolutePath();
                // A fixed name, so each share overwrites the previous copy rather than adding new
                // files.
                String cacheName = "aa_share.png";

                fileCachFullPath = externalCacheDirPath + File.separator + cacheName;
                File cacheFile = new File(fileCachFullPath);//生成本地缓存路径映射文件
                if (!cacheFile.exists()) {//如果不存在，则创建
                    cacheFile.createNewFile();
                }
                LogUtil.iT(TAG, "SDPath = " + shareParams.getImgLocalFullPath());
                LogUtil.iT(TAG, "fileCachFullPath = " + fileCachFullPath);
                fileOS = new FileOutputStream(cacheFile, false);
                fileOS.write(imageByte);
                fileOS.flush();
                fileOS.close();
                LogUtil.iT("创建结果 = ", cacheFile.exists());
            } else {
                LogUtil.iT("分享的图片字节或路径异常，请检查img filePath=", shareParams.getImgLocalFullPath());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileCachFullPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            fileCachFullPath = null;
        } finally {
            // Also closes the stream when an exception skipped the explicit close above.
            CloseUtils.close(fileOS);
        }
        return fileCachFullPath;
    }

    /**
     *  展示popupWindow
     */
    private void showPopupWindow() {
        fbInstall = checkApkExist(mContext, FACEBOOK_PACKAGE_NAME);
        lineInstall = checkApkExist(mContext, LINE_PACKAGE_NAME);
        insInstall = checkApkExist(mContext, INS_PACKAGE_NAME);
        twInstall = checkApkExist(mContext, TWITTER_PACKAGE_NAME);
        // Reset so that a platform chosen in an earlier popup doesn't stop the dismiss listener
        // from reporting this cancel.
        sharePlatform = null;
        View contentView = LayoutInflater.from(mContext).inflate(UniR.getLayoutId("share_activity"), null);

        ImageView iv_share_fb = (ImageView) contentView.findViewById(UniR.getViewID("iv_share_fb"));
        ImageView iv_share_line =  (ImageView) contentView.findViewById(UniR.getViewID("iv_share_line"));
        ImageView iv_share_ins = (ImageView) contentView.findViewById(UniR.getViewID("iv_share_ins"));
        ImageView iv_share_twitter =  (ImageView) contentView.findViewById(UniR.getViewID("iv_share_twitter"));
        View share_view_blank_content = contentView.findViewById(UniR.getViewID("share_view_blank_content"));
        TextView tv_share_cancel = (TextView) contentView.findViewById(UniR.getViewID("tv_share_cancel"));

        LinearLayout ll_share_fb = (LinearLayout) contentView.findViewById(UniR.getViewID("ll_share_fb"));
        LinearLayout ll_share_line = (LinearLayout) contentView.findViewById(UniR.getViewID("ll_share_line"));
        LinearLayout ll_share_ins = (LinearLayout) contentView.findViewById(UniR.getViewID("ll_share_ins"));
        LinearLayout ll_share_twitter = (LinearLayout) contentView.findViewById(UniR.getViewID("ll_share_twitter"));

        //根据数据控制是否显示分享组件
        InitDataBean initDataBean = CKSDK.getInstance().getInitDataBean();
        // A switch value of 1 shows its row and any other value hides it; without init data the
        // layout's own visibility is kept.
        if (initDataBean!=null && initDataBean.shareNoNull()) {
            InitDataBean.DataBean.Share share = initDataBean.data.share ;
            ll_share_fb.setVisibility(share.facebookSwitch==1 ? View.VISIBLE : View.GONE);
            ll_share_line.setVisibility(share.lineSwitch==1 ? View.VISIBLE : View.GONE);
            ll_share_ins.setVisibility(share.instagramSwitch==1 ? View.VISIBLE : View.GONE);
            ll_share_twitter.setVisibility(share.twitterSwitch==1 ? View.VISIBLE : View.GONE);
        }

        iv_share_fb.setOnClickListener(this);
        iv_share_line.setOnClickListener(this);
        iv_share_ins.setOnClickListener(this);
        iv_share_twitter.setOnClickListener(this);
        share_view_blank_content.setOnClickListener(this);
        tv_share_cancel.setOnClickListener(this);

        // Full-screen and focusable. The blank area is its own clickable view, so tapping outside
        // the panel goes through onClick as a cancel.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, including the one onClick makes. Because onClick sets
                // sharePlatform first, only dismissals with no platform chosen, such as the cancel
                // button or blank area, report failure here.
                if (sharePlatform == null) {

                    LogUtil.iT(TAG, "onDismiss ");
                    SubmitExtraDataUtil.submitOrSaveData(501);
                    CKShare.getInstance().onShareFail();
                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(UniR.getStyleId("share_popwindow_anim_style"));
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.START, 0, 0);
        SubmitExtraDataUtil.submitOrSaveData(502);

        //存储其他平台分享的图片路径
        String cachedImagePath = saveToExternalCacheDirPath(shareParams);
        if (cachedImagePath != null) {
            shareParams.setImgLocalFullPath(cachedImagePath);
        } else {
            Log.i("test", "SDKShare 图片转存失败");
        }

    }


    /**
     * 平台选择各按钮点击事件处理
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == UniR.getViewID("iv_share_fb")) {
            SubmitExtraDataUtil.submitOrSaveData(521);
            // A missing app reports failure and returns without dismissing, so the popup stays
            // open for another choice.
            if (!fbInstall) {
                toast("sdk_share_no_install_facebook");
                CKShare.getInstance().onShareFail();
                SubmitExtraDataUtil.submitOrSaveData(523);
                return;
            }
            sharePlatform = "SHARE_FB";

        } else if (id == UniR.getViewID("iv_share_line")) {
            SubmitExtraDataUtil.submitOrSaveData(524);
            if (!lineInstall) {
                toast("sdk_share_no_install_line");
                CKShare.getInstance().onShareFail();
                SubmitExtraDataUtil.submitOrSaveData(5243);
                return;
            }
            sharePlatform = "TYPE_LINE";
        } else if (id == UniR.getViewID("iv_share_ins")) {
            SubmitExtraDataUtil.submitOrSaveData(526);
            if (!insInstall) {
                toast("sdk_share_no_install_ins");
                CKShare.getInstance().onShareFail();
                SubmitExtraDataUtil.submitOrSaveData(5263);
                return;
            }
            sharePlatform = "TYPE_INS";
        } else if (id == UniR.getViewID("iv_share_twitter")) {
            SubmitExtraDataUtil.submitOrSaveData(525);
            if (!twInstall) {
                toast("sdk_share_no_install_tw");
                CKShare.getInstance().onShareFail();
                SubmitExtraDataUtil.submitOrSaveData(5253);
                return;
            }
            sharePlatform = "TYPE_TWITTER";
        }
        // Dismiss only after recording sharePlatform. The dismiss listener checks it, and
        // reversing the order would report a failure just before the share starts.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (sharePlatform != null) {
            sharePlatform(sharePlatform);
        }
    }

    /**
     * line分享交互
     */
    private void shareLine(Activity act, String filePath) {
        PackageManager pm = act.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "jp.naver.line.android"));
        if (!permission) {
            shareImage(act, filePath, LINE_PACKAGE_NAME);
        } else {
            LogUtil.iT(TAG, "shareLine");
            Uri uri = Uri.parse("line://msg/image" + (filePath));
            act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        // Success is reported as soon as the app is launched; what happens inside LINE isn't
        // observed.
        CKShare.getInstance().onShareSuccess();
        SubmitExtraDataUtil.submitOrSaveData(5242);

    }

    /**
     * 分享平台图片
     */
    private void shareImage(Activity act, String filePath, String packageName) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        LogUtil.iT(TAG, "uri:" + uri);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Setting the package limits the chooser to that one app's targets.
        shareIntent.setPackage(packageName);
        act.startActivity(Intent.createChooser(shareIntent, shareParams.getTitle()));
    }

    /**
     * ins分享交互
     */
    private void shareIns(Activity act, String filePath) {
        shareImage(act, filePath, INS_PACKAGE_NAME);
        CKShare.getInstance().onShareSuccess();
        SubmitExtraDataUtil.submitOrSaveData(5262);

    }


    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * True only when PackageManager returns info for the package; an empty name or a
     * NameNotFoundException gives false.
     */
    private boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }

    }


}
