/*
 * At process start, passes the application to the Baidu map Flutter plugin and SDK and initialises
 * the OkGo client used for downloads.
 */
package app.other;

import com.baidu.flutter_bmfbase.BmfContextHelper;
import com.baidu.mapapi.SDKInitializer;
import com.lzy.okgo.OkGo;

import io.flutter.app.FlutterApplication;

/**
 * @Desc: 自定义的app
 */
public class MyApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        //百度地图 初始化
        BmfContextHelper.sContext = this;
        SDKInitializer.initialize(this);
        OkGo.getInstance().init(this);
    }
}
