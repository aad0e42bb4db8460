/*
 * Hosts the Flutter UI and registers a "call" method channel. Dart uses it to send the app to the
 * background, start an update download, or launch this activity again, and the channel is also
 * published through MethodChannelManager. On first launch a privacy dialog that cannot be
 * cancelled blocks use until the user agrees. An update downloads an APK with OkGo into the
 * external cache and checks its package name and signatures against the installed app. If the
 * activity is not in the foreground, installation through AppUpdateUtils waits for onResume. The
 * fields isResume, backTask and isUpdateIng are shared between the lifecycle callbacks and the
 * download callbacks.
 */
package app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import app.other.AppUpdateUtils;
import app.other.PreferenceUtil;

import com.cxyh.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    String tag =this.getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, which sets up the Flutter engine whose Dart executor carries
        // this channel.
        MethodChannel methodChannel =new MethodChannel(getFlutterEngine().getDartExecutor(),"call");
        // Publishing the channel also runs any task queued earlier with
        // MethodChannelManager.setTaskRunnable.
        MethodChannelManager.get().setMethodChannel(methodChannel);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler(){

            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Unknown method names, and "initFinish", fall through without action but are
                // still answered below.
                if(call.method != null){
                    switch (call.method){
                        case "toBackRun":
                            MainActivity.this.moveTaskToBack(true);
                            break;
                        case"update":
                                update(call,result);
                            break;
                        case "openHost":
                            MainActivity.this.startActivity(new Intent(MainActivity.this,MainActivity.class));
                            break;
                        case "initFinish":
                            break;
                    }
                }
                // Every call, including "update", is answered true right away; the download
                // continues asynchronously, so Dart learns only that the call was received, not
                // whether the update succeeded.
                result.success(true);
            }
        });
        // 获取用户是否已经同意隐私协议
        boolean agree = PreferenceUtil.getPreferenceBoolean(this,"agree");
        // The dialog appears only while the stored "agree" flag is false; choosing "agree" stores
        // true, so it is not shown on later launches.
        if(!agree){
            TextView textView = new TextView(this);
            textView.setText(R.string.signup_agreeTerms);
            // LinkMovementMethod makes links inside the terms string resource clickable in the
            // dialog.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The positive button is the one that declines and finishes the activity, and the
            // negative button accepts. setCancelable(false) means the back key cannot dismiss the
            // dialog without a choice.
            new  AlertDialog.Builder(this).
                    setTitle("隐私协议条款").
                    setView(textView).
                    setPositiveButton("不同意，退出",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    }).
                    setNegativeButton("同意，继续使用",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtil.savePreferenceBoolean(MainActivity.this,"agree",true);
                        }
                    }).
                    setCancelable(false).
                    show();
        }

    }
    /**
     * True between onResume and onPause; postBackTask reads it to decide whether to run a task now
     * or defer it.
     */
    boolean isResume =false;
    /**
     * Holds at most one deferred task; a later postBackTask replaces an earlier one.
     */
    Runnable backTask;
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Runs the deferred install once when the user returns, then clears it so it does not
        // repeat on the next resume.
        if(backTask != null){
            Log.v(tag,"执行后台任务");
            backTask.run();
            backTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Prevents a second download from starting while one is in flight; onSuccess and onError reset
     * it, and so do the early returns that start no download.
     */
    boolean isUpdateIng = false;
    void update(MethodCall call, final MethodChannel.Result result){
        if(isUpdateIng){
            return;
        }
        isUpdateIng = true;

        Map<String,Object> map ;
            try{
                // The arguments are expected to be a map whose "tag" entry holds the download URL.
                map = (Map<String, Object>) call.arguments;
            }catch (Throwable e){
             isUpdateIng = false;
             return;
            }

        if(this.getExternalCacheDir() == null){
            Log.v(tag,"外部储存不存在");
            isUpdateIng = false;
            return;
        }
        String url = (String) map.get("tag");
        // The file is named from the current milliseconds, e.g. a call at time 1234 writes
        // 1234.apk into the external cache directory.
        OkGo.<File>get(url).execute(new FileCallback(this.getExternalCacheDir().toString(), System.currentTimeMillis()+".apk") {
            @Override
            public void onSuccess(final Response<File> response) {

                isUpdateIng = false;
                final File file = response.body();
                if (file == null) return;
                Log.v(tag,"下载完成：" + file.toString());
                // The APK is verified as soon as the download finishes; a file that fails is
                // deleted and never installed.
                if(!isSignedLikeThisApp(file)){
                    file.delete();
                    toast("安装包校验失败");
                    return;
                }
                // Installs at once if the activity is resumed. Otherwise the install is queued for
                // onResume and a toast asks the user to open the app.
                if(!postBackTask(new Runnable() {
                    @Override
                    public void run() {
                        // The deferred task may run much later, so the file is checked again just
                        // before installing.
                        if(!isSignedLikeThisApp(file)){
                            file.delete();
                            toast("安装包校验失败");
                            return;
                        }
                        AppUpdateUtils.installApp(MainActivity.this,file);
                    }
                }))
                MainActivity.this.toast(MainActivity.this.getString(R.string.app_name)+"下载完成，请打开app进行安装");
            }
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                isUpdateIng = false;
                toast("下载更新失败，请检查网络");
            }
            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Logs a fraction from 0 to 1, e.g. 512 of 2048 bytes logs 0.25; with totalSize 0
                // the double division gives NaN or Infinity instead of throwing.
                Log.v(tag,"下载进度更新：" + ((double)progress.currentSize)/progress.totalSize);

            }

        });
    }

    /**
     * 如果在前台,立即执行并返回True,否则等待切换到前台再执行,返回False
     */
    boolean postBackTask(Runnable runnable){
        // Runs the task on the caller's thread when resumed. Otherwise it replaces any queued
        // task.
        if(isResume){
            runnable.run();
            return true;
        }else{
            backTask = runnable;
            Log.v(tag,"添加后台任务");
            return false;
        }
    }
    void toast(String string){
        Toast.makeText(this,string,Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and has the same set of signatures as the installed app. The comparison uses
     * sets, so order and duplicates do not matter: archive [A,B] against installed [B,A] passes,
     * while [A] against [A,B] fails. A missing installed package also gives false.
     */
    private boolean isSignedLikeThisApp(File file){
        try{
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if(archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)){
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if(installed.signatures == null){
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }
}
