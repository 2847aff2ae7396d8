/*
 * A base for full-screen dialogs that cannot be cancelled. On first creation it inflates the
 * subclass layout, sizes the window to the display, creates a progress dialog and then hands over
 * to initView. It also offers a network-check toast and a write-storage permission flow that ends
 * by capturing the dialog's window to a PNG in DCIM and registering it with the media store. Paths
 * that save the image, or where the user declines, call requestWritePermissionEnd. Paths that call
 * requestPermissions leave the outcome to the activity, which gets the result with request code 2.
 */
package com.ck.sdk.account.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.widget.CustomDialog;
import com.ck.sdk.widget.PermissionDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Subclasses supply getLayoutId and initView. rootView and progressDialog stay null until onCreate
 * has run, which happens when the dialog is first created or shown.
 */
public abstract class BaseDialog extends Dialog {
    private static final String TAG = BaseDialog.class.getSimpleName();
    /**
     * Kept as an Activity rather than a Context because requestPermissions and
     * shouldShowRequestPermissionRationale are Activity methods.
     */
    protected Activity mContext;
    protected View rootView;
    protected CustomDialog progressDialog;
    /**
     * Loaded on the first network-error toast and reused after that.
     */
    private String errorMsg;

    public BaseDialog(Activity context) {
        // The dialog theme is looked up by resource name at runtime rather than through a
        // generated R constant.
        super(context, ResourceUtils.getStyleId(context, "CKAccountLoginDialogStyle"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs here, so by the time subclass code in initView executes, the layout is
        // inflated and the window is configured.
        init();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Hook that does nothing by default. It is called after a save, or when the user declines or
     * skips the permission.
     */
    protected void requestWritePermissionEnd() {
    }

    private void init() {
        // requestFeature must come before setContentView; otherwise the window throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(mContext).inflate(getLayoutId(),
                null);
        setContentView(rootView);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window takes the full display size in pixels, so the dialog covers the whole screen
        // instead of wrapping its content.
        p.width = d.getWidth();
        p.height = d.getHeight();
        LogUtil.iT(TAG,"width："+p.width);
        LogUtil.iT(TAG,"height："+p.height);
        getWindow().setAttributes(p);
        // 设置点击屏幕Dialog不消失
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Only created here; showing and dismissing it is left to subclasses.
        progressDialog = new CustomDialog(mContext, UniR.getStyleId(
                "CustomDialog"));
        // Called last so the subclass sees rootView and progressDialog already set.
        initView();
    }

    /**
     * Returns true, after showing the toast, when no network is available, so callers can return
     * early on true.
     */
    protected boolean netWorkErrToast() {
        if (!DeviceUtil.isNetWorkAvailable(mContext)) {
            showNetWorkErrToast();
            return true;
        }
        return false;
    }

    protected void showNetWorkErrToast() {
        if(errorMsg == null) {
            errorMsg = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_network_anomaly")
            );
        }
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * Shows an in-app explanation before the system prompt. Agreeing stores the flag as false and
     * asks the system. Cancelling stores it as true, so the next request is again treated as the
     * first one, and then ends the flow.
     */
    private void showWritePermissionContent(final Activity context) {
        PermissionDialog permissionDialog = new PermissionDialog(context);
        permissionDialog.show();
        String content = context.getString(UniR.getStringId("write_external_storage_permission"));
        String title = context.getString(UniR.getStringId("write_premisson_title"));
        String appName = context.getString(UniR.getStringId("app_name"));
        // The app name is inserted only when the title contains the positional placeholder; a
        // title without it is used unchanged.
        if(title.contains("%1$s")){
            title = String.format(title,appName);
        }
        permissionDialog.setPermissionTitle(title);
        permissionDialog.setPermissionContent(content);
        permissionDialog.setOnAgreeClickListener(new PermissionDialog.OnAgreeClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onAgree(Dialog dialog) {
                // 写入第一次申请的标识
                SPUtil.setBoolean(mContext, "isFirstRequestWrite", false);
                //请求权限
                mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

            @Override
            public void onCancel(Dialog dialog) {
                SPUtil.setBoolean(mContext, "isFirstRequestWrite", true);
                requestWritePermissionEnd();
            }

        });
    }

    /**
     * 请求写权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void requestPermissionWrite(){
        // Below API 23, storage permission is granted at install time, so the image is saved right
        // away.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            saveCurrentImage();
            requestWritePermissionEnd();
            return;
        }
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            LogUtil.iT(TAG, "没有write权限");
            // The flag defaults to true when it has never been stored, so the very first request
            // always gets the explanation dialog.
            boolean isFirstRequestWrite = SPUtil.getBoolean(mContext, "isFirstRequestWrite", true);
            if(isFirstRequestWrite){
                LogUtil.iT(TAG,"第一次，直接申请READ_PHONE_STATE");
                showWritePermissionContent(mContext);
            }else{
                // On a later request, a true rationale means the user denied earlier without
                // blocking future prompts, so asking again is still possible. A false rationale
                // here is read as a permanent denial and leads to the description dialog.
                boolean shouldShowRequestPermissionRationale = mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                LogUtil.iT(TAG, "shouldShowRequestPermissionRationale = " + shouldShowRequestPermissionRationale);
                if(shouldShowRequestPermissionRationale){
                    LogUtil.iT(TAG, "shouldShowRequestPermissionRationale = " + shouldShowRequestPermissionRationale);
                    LogUtil.iT(TAG,"非第一次，弹窗申请WRITE_EXTERNAL_STORAGE");
                    showWritePermissionContent(mContext);
                }else{
                    LogUtil.iT(TAG,"拒绝不再提示WRITE_EXTERNAL_STORAGE");
                    showPermissionDes();
                }
            }

        }else{
            LogUtil.iT(TAG, "有write权限");
            saveCurrentImage();
            requestWritePermissionEnd();
        }
    }

    /**
     * 申请权限失败，弹出提示窗
     */
    protected void showPermissionDes() {
        LogUtil.iT(TAG,"弹出权限说明框");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog permissionDesDialog = builder.create();
        permissionDesDialog.setCancelable(false);
        permissionDesDialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "dialog_permission_des"), null);
        TextView bt_permission_des = view.findViewById(ResourceUtils.getId(mContext, "bt_permission_des"));
        String des = mContext.getString(ResourceUtils.getStringId(mContext, "ck_permission_des"));
        String appName = mContext.getString(ResourceUtils.getStringId(mContext, "app_name"));
        // String.format fills the app name into the description's format specifiers; if there are
        // none, the extra argument is ignored.
        String content = String.format(des,appName);
        bt_permission_des.setText(content);
        Button ckBtGTPermissionSetting = view.findViewById(ResourceUtils.getId(mContext, "ckBtGTPermissionSetting"));
        ckBtGTPermissionSetting.setVisibility(View.GONE);
        final Button ckBtScreenshot = view.findViewById(ResourceUtils.getId(mContext, "ckBtScreenshot"));
        final Button ckBtnEnter = view.findViewById(ResourceUtils.getId(mContext, "ckBtenter"));
        permissionDesDialog.show();
        // The view is set after show so the custom view replaces the content the AlertDialog
        // installs while showing.
        permissionDesDialog.setContentView(view);
        ckBtGTPermissionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.iT(TAG,"进入权限设置页");
                AppUtil.getAppDetailSettingIntent(mContext);
            }
        });
        ckBtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.iT(TAG,"直接进入");
                permissionDesDialog.cancel();
                requestWritePermissionEnd();
            }
        });
        ckBtScreenshot.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                LogUtil.iT(TAG,"重新截图");
                // Checked again because the permission may have changed since the description
                // dialog opened.
                if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    boolean shouldShowRequestPermissionRationale = mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    LogUtil.iT(TAG, "shouldShowRequestPermissionRationale = " + shouldShowRequestPermissionRationale);
                    if(shouldShowRequestPermissionRationale){
                        permissionDesDialog.cancel();
                        LogUtil.iT(TAG, "shouldShowRequestPermissionRationale = " + shouldShowRequestPermissionRationale);
                        LogUtil.iT(TAG,"弹窗申请WRITE_EXTERNAL_STORAGE");
                        mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }else{
                        LogUtil.iT(TAG,"拒绝不再提示WRITE_EXTERNAL_STORAGE");
                        String tips = mContext.getString(ResourceUtils.getStringId(mContext, "ck_permission_tips"));
                        // Shown when the system will no longer prompt. The description dialog
                        // stays open so the user can pick another option.
                        Toast.makeText(mContext,String.format(tips,appName),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The description dialog is cancelled first and the capture waits 50 ms, so
                    // the dialog is gone from the screen before the window is drawn into the
                    // cache. requestWritePermissionEnd runs at once, before that delayed capture.
                    permissionDesDialog.cancel();
                    // 延迟50毫秒再截图
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveCurrentImage();
                        }
                    }, 50);

                    requestWritePermissionEnd();
                }
            }
        });
    }

    /**
     * Captures this dialog's own window, not the activity behind it, into a PNG in the public DCIM
     * folder and adds it to the gallery. Errors are only printed, so callers get no failure signal.
     */
    public void saveCurrentImage() {
        //获取当前屏幕的大小
        int width = getWindow().getDecorView().getRootView().getWidth();
        // The size comes from the decor root view, so it is zero until the window has been laid
        // out. A zero value makes createBitmap throw before the try block is reached.
        int height = getWindow().getDecorView().getRootView().getHeight();
        LogUtil.iT(TAG,"width:"+width);
        LogUtil.iT(TAG,"height:"+height);
        //生成相同大小的图片
        Bitmap temBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        //找到当前页面的根布局
        View view = getWindow().getDecorView().getRootView();
        //设置缓存
        view.setDrawingCacheEnabled(true);
        // The bitmap used further down is the view's drawing cache, which takes the place of the
        // blank bitmap created above.
        view.buildDrawingCache();
        //从缓存中获取当前屏幕的图片
        temBitmap = view.getDrawingCache();
        //判断SD卡是否已挂载
        String storage = Environment.getExternalStorageState();
        // If external storage is not mounted, the method returns and nothing is written, with no
        // signal to the caller.
        if (!storage.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        //目录不可用时返回
        if (directory == null) {
            return;
        }
        // The current-millisecond suffix keeps the names of successive captures apart.
        File file = new File(directory, "jk_login_" + System.currentTimeMillis() + ".png");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Try-with-resources closes the stream before saveImageToPhoto runs, so the file
            // length read later includes every written byte.
            try (FileOutputStream out = new FileOutputStream(file)) {
                //压缩文件
                temBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            if (file.exists()) {
                saveImageToPhoto(mContext, file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the file in two ways: it inserts a MediaStore row describing it, then broadcasts a
     * media-scan request for its file Uri.
     */
    private void saveImageToPhoto(Context context, File file) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = getImageContentValues(
                context, file, System.currentTimeMillis());
        contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        Intent intent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }


    /**
     * All three date columns get the same time: DATE_TAKEN in milliseconds, the added and modified
     * dates in seconds. SIZE is read after the stream has been closed, so it reflects the bytes
     * written.
     */
    private ContentValues getImageContentValues(Context context, File file, long timeMillis) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE, file.getName());
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, timeMillis);
        // Integer division turns milliseconds into whole seconds; for example, 1700000123456
        // becomes 1700000123.
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, timeMillis / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, timeMillis / 1000);
        contentValues.put(MediaStore.Images.Media.ORIENTATION, 0);
        // The absolute file path is stored in the DATA column, which ties the row to the file
        // written under DCIM.
        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        contentValues.put(MediaStore.Images.Media.SIZE, file.length());
        return contentValues;
    }
}
