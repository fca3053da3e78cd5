/*
 * Downloads an APK from a URL passed in the fragment arguments, shows the download's progress,
 * then launches the system installer on the saved file. startAsDialog puts the URL and app name
 * into a Bundle and hands it to DialogFromFragmentActivity, which creates this fragment with those
 * arguments. onCreateView binds the views and sets the title, and onActivityCreated starts
 * UpdateTask once, keeping the fragment retained. The task writes to app-specific external storage
 * when it is mounted writable, otherwise to internal files. On success onPostExecute opens the
 * file with ACTION_VIEW; on failure it shows the caught error message.
 */
package cn.calraria.nanxj.component.checkupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calraria.nanxj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 自动下载安装最新版本
 */
public class AutoUpdateFragment extends Fragment {
    private TextView textTip;
    private TextView textViewTitle;
    private TextView textRatio;
    private ProgressBar progress;
    /**
     * Key for the download URL in the arguments Bundle, written by startAsDialog and read by
     * onActivityCreated.
     */
    public static final String APK_URL = "apk_url_key";
    /**
     * Stays null until the download is started, and that null check is what keeps the task from
     * starting twice.
     */
    private String apkUrl;
    /**
     * Captured in onCreateView and read again in onActivityCreated, so onCreateView must run
     * first; the fragment must be created with arguments or the getString calls fail on null.
     */
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_autoupdate, container, false);

        progress = (ProgressBar) v.findViewById(R.id.progressBarDownload);
        textTip = (TextView) v.findViewById(R.id.textViewUpdateTip);
        textRatio = (TextView) v.findViewById(R.id.textViewRatio);
        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        bundle = getArguments();
        String appName = bundle.getString("appName");
        textViewTitle.setText(appName);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained, so a running download goes on into a recreated activity and starts only once
        if (apkUrl == null) {
            setRetainInstance(true);
            apkUrl = bundle.getString(APK_URL);
            new UpdateTask().execute(apkUrl);
        }
    }

    /**
     * 启动自动更新对话框
     *
     * @param context
     * @param apkUrl  apk下载地址
     */
    public static void startAsDialog(Context context, String apkUrl, String appName) {
        Bundle bundle = new Bundle();
        bundle.putString(APK_URL, apkUrl);
        bundle.putString("appName", appName);
        DialogFromFragmentActivity.statNewFragment(context, AutoUpdateFragment.class, bundle);
    }

    /**
     * 从URL地址下载APK文件，并安装
     */
    private class UpdateTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Fixed name, so each download overwrites the previous file in the same directory.
         */
        private static final String saveFileName = "__autoupdate.apk";
        /**
         * Set in doInBackground before any byte is written, and read by onPostExecute to build the
         * install URI.
         */
        private String saveApkPath;
        /**
         * Message of the caught exception, shown in the failure text; it stays null when the task
         * fails for lack of an activity or because it was cancelled.
         */
        private String errorMsg;

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
            textRatio.setText(values[0] + "%");
        }

        @SuppressLint("NewApi")
        @Override
        protected Boolean doInBackground(String... params) {
            String apkUrl = params[0];
            // Without an attached activity there is no Context for the storage directories, so the
            // task reports failure straight away.
            Activity activity = AutoUpdateFragment.this.getActivity();
            if (activity == null)
                return false;

            try {

                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the server sends no length; the length > 0
                // check below then keeps the reported percent at 0.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                try {
                    String state = Environment.getExternalStorageState();
                    boolean mExternalStorageWriteable;
                    boolean mExternalStorageAvailable;
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need
                        //  to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }

                    FileOutputStream fos;
                    // External storage is used only when it is mounted read-write; a read-only or
                    // missing medium falls to the app's internal files directory.
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        final int currentapiVersion = Build.VERSION.SDK_INT;//版本号
                        File dir;
                        // getExternalFilesDir exists from API 8; older builds assemble the same
                        // Android/data/<package>/files/Download path under the storage root by
                        // hand.
                        if (currentapiVersion >= Build.VERSION_CODES.FROYO) {//>=2.2
                            dir = activity.getExternalFilesDir(
                                    Environment.DIRECTORY_DOWNLOADS);
                        } else {//<=2.1
                            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
                            // Fallback package segment, used only if the package lookup below
                            // throws.
                            String apppackage = "com.xhsoft.unknownpackage";
                            try {
                                PackageInfo pi = AutoUpdateFragment.this.getActivity().
                                        getPackageManager().getPackageInfo(
                                        AutoUpdateFragment.this.getActivity().getPackageName(), 0
                                );
                                apppackage = pi.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.e("autoUpdate", e.getLocalizedMessage(), e);
                            }
                            String mSdRootPath = sdDir.getAbsolutePath();
                            String path = mSdRootPath + "/Android/data/" + apppackage + "/files/Download";
                            dir = new File(path);
                            // The directories must exist before FileOutputStream can create the
                            // file inside them.
                            if (!dir.exists()) {
                                //先创建目录
                                dir.mkdirs();
                            }
                        }
                        File apkFile = new File(dir, saveFileName);
                        saveApkPath = apkFile.getAbsolutePath();
                        fos = new FileOutputStream(apkFile);
                    } else {
                        File dir = activity.getFilesDir();
                        File apkfile = new File(dir, saveFileName);
                        saveApkPath = apkfile.getAbsolutePath();
                        // openFileOutput writes the same getFilesDir file whose path was recorded
                        // above; MODE_WORLD_READABLE lets other apps, such as the package
                        // installer, read it from private storage.
                        fos = activity.openFileOutput(saveFileName, Context.MODE_WORLD_READABLE);
                    }
                    try {
                        byte[] buf = new byte[1024];
                        int count = 0;
                        for (; ; ) {
                            int numread = is.read(buf);
                            count += numread;
                            // Percent of the declared length read so far: with length 2048, the
                            // first 1024-byte read gives (1024 / 2048) * 100 = 50; the float cast
                            // keeps the division from truncating to 0.
                            int progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                            publishProgress(progress);
                            // read returns -1 at end of stream, which ends the loop as a success;
                            // the finally blocks close the file, the stream and the connection
                            // before true is returned.
                            if (numread <= 0) {
                                return true;
                            }
                            fos.write(buf, 0, numread);
                            // Cancellation breaks out of the loop and falls through to return
                            // false at the end of the method.
                            if (isCancelled())
                                break;
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                    conn.disconnect();
                }
            } catch (MalformedURLException e) {
                // Either exception leaves its message in errorMsg for onPostExecute and the method
                // returns false.
                errorMsg = e.getMessage();
            } catch (IOException e) {
                errorMsg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have lost its activity by now, in which case no UI is touched and
            // nothing is installed.
            Activity activity = AutoUpdateFragment.this.getActivity();
            if (activity == null)
                return;
            // The bar is set to 100% on failure as well as on success.
            progress.setProgress(100);
            textRatio.setText("100%");

            if (result) {//可以返回true，就当作是全部下载完成了，其实有可能是下载中断了
                //启动安装
                File apkfile = new File(saveApkPath);
                if (apkfile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + saveApkPath),
                            "application/vnd.android.package-archive");
                    AutoUpdateFragment.this.startActivity(intent);
                }
            } else {
                // A failed download leaves the dialog open showing this text.
                textTip.setText("下载失败，" + errorMsg);
            }
        }

    }
}
