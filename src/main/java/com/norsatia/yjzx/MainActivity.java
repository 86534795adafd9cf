/*
 * Hosts the Unity player and bridges C# game code to a platform SDK chosen at startup from app
 * config. C# calls ExecCmd with a command name and JSON text. A few commands are handled here:
 * battery and signal monitoring, splash screen, clipboard, permissions and exit. Login, logout,
 * pay and role upload are posted to a main-looper Handler, and any other command goes to the SDK's
 * own ExecCmd. Results return through DoCallBack, which wraps them as JSON for the CSharpProxy
 * given to SetProxy. Each lifecycle and input callback is forwarded to the SDK after the
 * superclass call, so onCreate must build the SDK instance before any of them run.
 */
package com.norsatia.yjzx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity
{
    // 注意：回调C#代理方法名，必须和C#中对应的方法名一致

    public static Activity mActivity;
    /**
     * These static references all point at this instance once onCreate has run, and they are null
     * before that; the receivers, listeners and helper calls below read them rather than the
     * activity directly.
     */
    public static Context mContext;
    /**
     * Stays null until C# calls SetProxy; DoCallBack checks for that and only logs the result when
     * no proxy has been set.
     */
    public static CSharpProxy mProxy;
    public static  MainActivity mMainActivity;

	/**
	 * Built once by CreateSDKInstance in onCreate; every lifecycle forward, the handler's
	 * login/pay/logout/upload calls and the default branch of ExecCmd_Impl dereference it.
	 */
	static SDK_Interface sdkInterface;
	int m_initFlag = 0;

    /// <summary>
    /// ///////////////Handler///////////////
    /// </summary>
    private static final int HANDLER_SPLASH_TIPS = 2;
    /**
     * Message.what codes shared by SendHandlerMessage, the splash tips timer and handleMessage;
     * HANDLER_SPLASH_TIPS is only sent by the timer task.
     */
    private static final int HANDLER_LOGIN = 3;
    private static final int HANDLER_LOGOUT = 4;
    private static final int HANDLER_PAY = 5;
    private static final int HANDLER_UPLOAD_USER_DATA = 6;
    /**
     * Request code for the startup storage request. It shares the value 5 with HANDLER_PAY, but
     * one travels as a Message.what and the other as a permission request code, so the two never
     * meet. A RequestPermissions call from C# with code 5 is still handled by the storage branch
     * of onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 5;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    Logger("onCreate");
	    Log.i("com.norsatia.yjzx", "myThreadID:" + Thread.currentThread().getId() + " mainThreadID:" + Looper.getMainLooper().getThread().getId());
	    super.onCreate(savedInstanceState);
        // On API 28 and later, short-edges cutout mode lets the window draw into the display
        // cutout on the short edges instead of being letterboxed around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	        getWindow().setAttributes(lp);
        }
        // The static references must be set before ShowCustomSplash and CreateSDKInstance, both of
        // which read mContext when looking up app config.
        mActivity = this;
        mContext = this;
        mMainActivity = this;

        ShowCustomSplash();
        // The SDK must exist before sdkInterface.onCreate and before any later lifecycle callback,
        // since each of those dereferences sdkInterface without a null check.
        CreateSDKInstance();
        sdkInterface.onCreate(savedInstanceState);
        // Asks at once for any external storage permission not yet granted; refusals are handled
        // in onRequestPermissionsResult.
        requestExterPermissions(true);
    }

	@Override
    protected void onResume() {
	    Logger("onResume");
		super.onResume();
	    // Each lifecycle forward calls the superclass first and then the SDK, so the SDK always
	    // sees the activity after Unity has processed the event.
	    sdkInterface.onResume();
	}

	@Override
	protected void onPause()
    {
	    Logger("onPause");
		super.onPause();
	    sdkInterface.onPause();
	}

	@Override
	protected void onStop()
    {
	    Logger("onStop");
		super.onStop();
	    sdkInterface.onStop();
	}


	@Override
    protected void onStart() {
	    Logger("onStart");
		super.onStart();
	    sdkInterface.onStart();
	}

	@Override
	protected void onRestart()
    {
	    Logger("onRestart");
		super.onRestart();
	    sdkInterface.onRestart();
	}

	@Override
	protected void onDestroy() {
	    Logger("onDestroy");
		super.onDestroy();
	    sdkInterface.onDestroy();
	    // The battery receiver and signal listener exist only if C# started them, so both are
	    // checked before being removed. Stopping the tips timer keeps it from posting to the
	    // handler after destroy.
	    if (batteryReceiver != null) {
		    unregisterReceiver(batteryReceiver);
	    }
	    if (mobListener != null) {
		    telephoneManager.listen(mobListener, PhoneStateListener.LISTEN_NONE);
	    }
	    StopPlayTips();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    Logger("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	    sdkInterface.onWindowFocusChanged(hasFocus);
	}

	/// <summary>
    /// 设置回调代理，以后用来回调C#的委托函数
    /// </summary>
    /// <param name="iproxy"></param>
    public void SetProxy (CSharpProxy iproxy) {
        // Stored in a static field, so the proxy outlives this activity instance and every later
        // DoCallBack uses the last proxy set.
        mProxy = iproxy;
    }

    /// <summary>
    /// 调用接口 - Handler
    /// </summary>
    /// <param name="whatCall">调用Code</param>
    /// <param name="jsonParam">调用参数JSON</param>
    private void SendHandlerMessage(int whatCall, String jsonParam)
    {
        // Packs the JSON under the key "jsonStr", which handleMessage reads back. Posting through
        // the main-looper handler makes the SDK call run on the main thread whatever thread
        // ExecCmd was called on.
        Message message = Message.obtain();
        message.what = whatCall;
        Bundle bundle = new Bundle();
        bundle.putString("jsonStr",jsonParam);
        message.setData(bundle);
        //处理消息
        handler.sendMessage(message);
    }

    /// <summary>
    /// 接口调用 - 执行CMD
    /// </summary>
    /// <param name="CMD">执行Code</param>
    /// <param name="jsonParam">参数</param>
    /// <returns></returns>
    public String ExecCmd(String CMD, String jsonParam)
    {
        try
        {
            // Any exception from a command is logged and turned into an empty string, so the
            // caller cannot tell a failed command from one that simply returns "".
            return ExecCmd_Impl(CMD, jsonParam);
        }
        catch (Exception e)
        {
            Logger(e.toString());
        }
        return "";
    }

   /// <summary>
   /// 接口调用 - 执行CMD实现
   /// </summary>
   /// <param name="CMD">执行Code</param>
   /// <param name="jsonParam">参数</param>
   /// <returns></returns>
    public String ExecCmd_Impl(String CMD, String jsonParam)
    {
        // Logs the command together with package, looper and class details of both static
        // references; mContext and mActivity must already be set, or this line throws and ExecCmd
        // returns "".
        Logger("SDK 调用：" + CMD + "  |参数：" + jsonParam +
                "  |Context getPackageName:" + mContext.getPackageName() + "  |Activity getPackageName:" + mActivity.getPackageName() + "  |线程ID:" + mActivity.getMainLooper() +
                "  |Context getClass_getName:" + mContext.getClass().getName() + "  |(Context)Activity getClass_getName:" + mActivity.getClass().getName() +
                "  |Context toString:" + mContext.toString() + "  |(Context)Activity toString" + mActivity.toString());
        // Matching is on exact, case-sensitive command strings. Commands that return "" are
        // fire-and-forget, and only GetDownLoadState, GetClipboardText, IsGetPermission and the
        // SDK default branch return data.
        switch (CMD)
		{
            case "DoInit":
                //初始化SDK
                DoInit();
                return "";
            case "SetUserListener":
                SetUserListener();
                return "";
            case "Login":
                //登录
                SendHandlerMessage(HANDLER_LOGIN, jsonParam);
                return "";
            case "Logout":
                //注销
                SendHandlerMessage(HANDLER_LOGOUT, jsonParam);
                return "";
            case "Pay":
                //支付
                SendHandlerMessage(HANDLER_PAY, jsonParam);
                return "";
            case "UploadUserData":
                //上传角色信息
                SendHandlerMessage(HANDLER_UPLOAD_USER_DATA, jsonParam);
                return "";
            case "StartListenerBattery":
                //电池状态
                StartListenerBattery(jsonParam);
                return "";
            case "StartListenMobNetwork":
                //手机网络信号
                StartListenMobNetwork();
                return "";
            case "HideCustomSplash":
                //隐藏自定义启动页
                HideCustomSplash();
                return "";
            case "Exit":
                //退出游戏
                finishGame();
                return  "";
            case "DoRestart":
                ToolActivity.DoRestart(jsonParam);
                return "";
            case "GetDownLoadState":
                return GetDownLoadState(jsonParam);
            case "CopyTextToClipboard":
                ToolActivity.CopyTextToClipboard(jsonParam);
                return "";
            case "GetClipboardText":
                return ToolActivity.GetClipboardText();
            case "RequestPermissions":
                RequestPermissions(jsonParam);
                return "";
            case "IsGetPermission":
                return IsGetPermission(jsonParam);
            // Unrecognised commands, including ones sent with a typo, fall through to the SDK's
            // ExecCmd, and its return value goes straight back to C#.
            default:
                //交给当前平台SDK处理
                return  sdkInterface.ExecCmd(CMD, jsonParam);
        }
    }

    ///////////////////  以下转发至平台SDK的方法 ////////////////////////

    /**
    * 下载完成检测
    * @param path
    * @return
    */
    private String GetDownLoadState(String path)
    {
        return sdkInterface.GetDownLoadState(path);
    }

    /**
    * 上传玩家角色信息
    *
    * @param jsonParam
    */
    private String UploadUserData(String  jsonParam)
    {
        return sdkInterface.UploadUserData(jsonParam);
    }

    /**
    * 退出游戏
    * 先通知SDK退出，然后结束Activity并杀掉进程
    */
    private void finishGame()
    {
        // Sends "quit" to the SDK first, then finishes the activity and kills the process, so
        // onDestroy cleanup may not get to run.
        sdkInterface.ExecCmd("quit", "");
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
	 * 支付
	 */
	private void Pay(String jsonParam) {
        sdkInterface.Pay(jsonParam);
	}

	/**
	 * 注销
     */
	private void Logout(String jsonParam) {
        sdkInterface.Logout(jsonParam);
	}

	/**
	 * 登录
	 */
	private void Login(String jsonParam) {
        sdkInterface.Login(jsonParam);
	}

    /**
     * 设置监听
     */
    private void SetUserListener () {
        sdkInterface.SetUserListener();
    }

	/**
	 * 初始化SDK
	 */
	private void DoInit() {
        sdkInterface.DoInit();
	}

	/**
	 * 回调C#方法
	 * @param methodName C#方法名
     * @param success 是否成功
     * @param jsonStr 结果文本
	 */
	public void DoCallBack(String methodName, Boolean success, String jsonStr) {
        // 回调信息
        Map<String, String> rm = new HashMap<String, String>();
        // For success true and jsonStr "{\"a\":1}", the proxy receives
        // {"IsSuccess":"true","JsonStr":"{\"a\":1}"}. The inner JSON arrives as an escaped string,
        // not as a nested object.
        rm.put("IsSuccess", success.toString());
        rm.put("JsonStr", jsonStr);
        JSONObject res = new JSONObject(rm);

        // Without a proxy the result is dropped after logging; it is not queued for later
        // delivery.
        if (mProxy != null)
            mProxy.Proxy(methodName, res.toString());
        else
            Logger("SDK 回调:c#未设置,无法回调至C#方法："+methodName);

        Logger("SDK 回调:" + methodName + "--" + (success ? "true" : "false") + "--" + res.toString());
    }

    /// <summary>
    /// 日志输出
    /// </summary>
    /// <param name="ev">文本</param>
    public static void Logger(String ev) {
	    // Every log line in this class goes through ToolActivity.Logger.
	    ToolActivity.Logger(ev);
    }

    ///////////////////以下 新增功能 Android ////////////////////////////////

    TelephonyManager telephoneManager;
    PhoneStateListener mobListener;
    /**
     * Registers one signal-strength listener; each change sends a "MobNetWork" callback with the
     * network kind, a raw level and an icon level from 0 to 4.
     */
    public void StartListenMobNetwork()
    {
        //获取TelephonyManager对象
        telephoneManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Removes any earlier listener first, so repeated calls leave only one active listener.
        if (mobListener != null) {
            telephoneManager.listen(mobListener, PhoneStateListener.LISTEN_NONE);
        }
        final ConnectivityManager connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Context con = mActivity.getApplication().getApplicationContext();
        final WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);

        //监听信号强度
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);

                //按当前网络类型计算信号等级
                try {
                    // iconLevel starts at 4 and drops only when a branch below lowers it; a mobile
                    // signal above -90 therefore keeps the full icon.
                    int iconLevel = 4;
                    int signalLevel = 0;
                    String xType = "unknow";
                    // When there is no active network, getActiveNetworkInfo yields null and the
                    // dereference throws. The catch then reports a "MobNetWork" callback with
                    // success false and the exception text.
                    switch (connectManager.getActiveNetworkInfo().getType()) {
                        case ConnectivityManager.TYPE_MOBILE:    //mobile
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_MOBILE_DUN:

                            switch (telephoneManager.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS://2G网络
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    xType = "2g";
                                    int asu = signalStrength.getGsmSignalStrength();
                                    // Converts a GSM ASU value to dBm. For example, ASU 20 gives
                                    // -113 + 40 = -73, which is above -90, so the icon stays at 4.
                                    signalLevel = -113 + 2 * asu;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS://3G网络
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    xType = "3g";
                                    // 获取当前3G网络信号强度
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    // When the chosen reading is -120, the second space-separated
                                    // token of the SignalStrength text is read as an ASU value and
                                    // converted the same way as the 2G case. A non-numeric token
                                    // throws and ends in the failure callback.
                                    if (signalLevel == -120) {
                                        //两个值都返回-120时，从SignalStrength文本中解析
                                        String signalInfo = signalStrength.toString();
                                        String[] params = signalInfo.split(" ");
                                        signalLevel = Integer.parseInt(params[1]);
                                        signalLevel = -113 + 2 * signalLevel;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE://4G网络
                                    xType = "4g";
                                    String signalInfo = signalStrength.toString();
                                    String[] params = signalInfo.split(" ");
                                    // On API 29 and later, the RSRP of the first LTE cell strength
                                    // is used. Earlier versions parse the tenth space-separated
                                    // token of the SignalStrength text. An empty cell list or a
                                    // short token list throws and ends in the failure callback.
                                    signalLevel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class).get(0).getRsrp() : Integer.parseInt(params[9]);
                                    break;
                                default:    //未知网络类型
                                    // Unknown mobile network kinds report -999, which falls
                                    // through every threshold below to icon level 0.
                                    signalLevel = -999;
                                    break;
                            }

                            // Mobile thresholds, with each bound exclusive: above -90 gives 4,
                            // (-110,-90] gives 3, (-130,-110] gives 2, (-150,-130] gives 1, and
                            // anything lower gives 0. For example, -100 gives 3 and -999 gives 0.
                            if (signalLevel <= -90) {
                                if (signalLevel > -110) {
                                    iconLevel = 3;
                                } else if (signalLevel > -130) {
                                    iconLevel = 2;
                                } else if (signalLevel > -150) {
                                    iconLevel = 1;
                                } else {
                                    iconLevel = 0;
                                }
                            }

                            break;
                        case ConnectivityManager.TYPE_WIFI:      //wifi
                            xType = "wifi";
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // Reported as the Wi-Fi RSSI in dBm. It is read again on each mobile
                            // signal change, because this listener only fires on cellular signal
                            // updates.
                            signalLevel = wifiInfo.getRssi();   //wifi信号强度
                            // Wi-Fi thresholds: above -30 gives 4, above -50 gives 3, above -80
                            // gives 2, above -100 gives 1, and anything else gives 0. For example,
                            // -60 gives 2.
                            if (signalLevel > -30) {
                                iconLevel = 4;
                            } else if (signalLevel > -50) {
                                iconLevel = 3;
                            } else if (signalLevel > -80) {
                                iconLevel = 2;
                            } else if (signalLevel > -100) {
                                iconLevel = 1;
                            } else {
                                iconLevel = 0;
                            }
                            break;
                        default:
                            // Other connection types, such as Ethernet, report "unknow" with
                            // signalLevel 0 and icon 0.
                            iconLevel = 0;
                            break;

                    }

                    // Payload fields: xType, signalLevel, iconLevel and the full SignalStrength
                    // text. The text is included so C# can inspect values this code does not
                    // parse.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("xType", xType);
                    jsonObject.put("signalLevel", signalLevel);
                    jsonObject.put("iconLevel", iconLevel);
                    jsonObject.put("signalStrength", signalStrength.toString());
                    DoCallBack("MobNetWork",true, jsonObject.toString());
                } catch (Exception e) {
                    DoCallBack("MobNetWork",false, e.toString());
                }
            }
        };
        // The listener is kept in mobListener so the next call and onDestroy can unregister it
        // with LISTEN_NONE.
        telephoneManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        mobListener = listener;
    }

    /**
     * Throttle state for the battery receiver. The last status and level start at -2, which
     * matches neither a real level nor the -1 status fallback, so the first broadcast always
     * passes.
     */
    long mLastStamp = 0;
    int mRecvBatteryInterval = 5000;
    int mLastState = -2;
    int mLastCharge = -2;
    Intent batteryStatus;
    BroadcastReceiver batteryReceiver;
    private void StartListenerBattery(String jsonParam)
    {
        try {
            // Expects JSON such as {"interval":"10000"}, in milliseconds. Missing or invalid JSON
            // throws JSONException, which is ignored, so the previous interval is kept (5000 by
            // default).
            JSONObject params = new JSONObject(jsonParam);
            String interval = params.getString("interval");
            mRecvBatteryInterval = Integer.parseInt(interval);
        } catch (JSONException e) {
        }

        // Unregisters the previous receiver so repeated calls do not stack receivers.
        if(batteryReceiver != null) {
            mActivity.unregisterReceiver(batteryReceiver);
        }

        // 注册广播接收者，监听电量变化
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int current = intent.getExtras().getInt("level");//获得当前电量
                int total = intent.getExtras().getInt("scale");//获得手机总电量
                // Integer percent. For example, level 45 with scale 100 gives 45, and level 7 with
                // scale 15 gives 46 after truncation.
                int percent = current * 100 / total;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                long now = System.currentTimeMillis();
                // A broadcast is dropped only if it arrives within the interval and neither
                // charging status nor level has changed. Any change in status or level is reported
                // at once.
                if (now - mLastStamp < mRecvBatteryInterval && status == mLastState && current == mLastCharge) {
                    return;
                }
                mLastStamp = now;
                mLastState = status;
                mLastCharge = current;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("current",Integer.toString(current));
                    jsonObject.put("total",Integer.toString(total));
                    jsonObject.put("percent",Integer.toString(percent));
                    jsonObject.put("status", Integer.toString(status));
                    jsonObject.put("chargePlug",Integer.toString(chargePlug));
                    DoCallBack("Battery",true, jsonObject.toString());

                    } catch (JSONException e) {
                        DoCallBack("Battery",false, e.toString());
                    }

                }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery intent, kept
        // in batteryStatus. The receiver also gets that sticky broadcast right away, which gives
        // C# an initial reading.
        batteryStatus = mActivity.registerReceiver(batteryReceiver, intentFilter);
    }

    // 根据配置创建对应平台的SDK实例
    private void CreateSDKInstance()
	{
	    // Chooses the SDK from the "platformSDK" config value, passing "platformSDK_None" as the
	    // default.
	    String sdkName = ToolActivity.GetAppConfig(mContext, "platformSDK", "platformSDK_None");
	    switch (sdkName)
	    {
		    case "platformSDK_Android_ObmeVio":
		    	sdkInterface = new SDK_ObmeVio();
			    break;
		    case "platformSDK_None":
		    	sdkInterface = new SDK_None();
			    break;
		    // Any unrecognised name falls back to SDK_ObmeVio, not SDK_None.
		    default:
			    sdkInterface = new SDK_ObmeVio();
			    break;
	    }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkInterface.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdkInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdkInterface.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sdkInterface.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdkInterface.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sdkInterface.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The SDK sees every key press, but its result is ignored; the return value always comes
		// from the superclass.
		boolean key =  super.onKeyDown(keyCode, event);
	    sdkInterface.onKeyDown(keyCode, event);
	    return key;
	}
	/**
     * 检测权限是否开启
     *
     * @param jsonParam
     * @return
     */
    private String IsGetPermission(String jsonParam)
    {
	    // Expects JSON such as
	    // {"length":"2","permission_1":"android.permission.CAMERA","permission_2":"..."}, with
	    // keys numbered from 1 up to length.
	    try {
		    JSONObject jsonObject = new JSONObject(jsonParam);
		    int length = Integer.valueOf(jsonObject.getString("length"));
		    String permission;
		    for (int i = 0; i < length; i++) {
			    permission = jsonObject.getString(String.format("permission_%d", i + 1));
			    boolean isGranted = checkPermission(permission);
			    if (!isGranted) {
				    // 有权限没有通过
				    ToolActivity.Logger(String.format("没有获得权限：%s", permission));
				    // Stops at the first permission not granted, logs it and returns "-1";
				    // permissions after it are not checked.
				    return "-1";
			    }
		    }

	    } catch (Exception ignored) {
       }
	    // "" means every listed permission is granted. It is also returned when the JSON or length
	    // cannot be parsed, so a malformed request reads as granted.
	    return "";
    }

    /**
     * 权限检测
     *
     * @param permission
     * @return
     */
    private Boolean checkPermission(String permission) {
        // An empty permission name counts as granted, so blank entries never block IsGetPermission
        // or RequestPermissions.
        if(permission.equals("")){
            return true;
        }
        return ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ? false : true;
    }

    /**
     * Returns true as soon as any permission has no rationale to show but is marked in
     * "permission_asked". That pair is how this code spots a permission the system will no longer
     * prompt for. The mark is only written by onRequestPermissionsResult, so a permission never
     * requested yet is not treated as ignored.
     */
    private Boolean checkIgnorePermission(String[] permission) {
	    for (int i = 0; i < permission.length; i++) {
		    Boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission[i]);
		    ToolActivity.Logger(String.format("permission ignore check:%s repeatShow:%s", permission[i], showRationale.toString()));
		    if (!showRationale && getSharedPreferences("permission_asked", MODE_PRIVATE).getBoolean(permission[i], false)) {
			    return true;
		    }
	    }
        return false;
    }
    /**
     * 权限申请
     *
     * @param requestNow
     * @return
     */
    private int refuse_extran_num = 0;
    /**
     * The storage permissions requested at startup and re-checked after each refusal.
     * refuse_extran_num counts refusals of this request so that showExterPermissionDialog can exit
     * after two.
     */
    private String[] extrPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Collects whichever storage permissions are not yet granted, asks for them only if requestNow
     * is set, and returns true whenever at least one is missing, whether or not it was requested.
     */
    private Boolean requestExterPermissions(Boolean requestNow) {
        List<String> permissions = null;
        for (int i = 0; i < extrPermissions.length; i++) {
            if (!checkPermission(extrPermissions[i])) {//没有通过
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(extrPermissions[i]);
            }
        }
        if (requestNow && (permissions != null) && (permissions.size() > 0)) {
            String[] permissionStrs = permissions.toArray(new String[permissions.size()]);
	        // 直接申请
	        ActivityCompat.requestPermissions(mActivity, permissionStrs, REQUEST_PERMISSION_EXTERNAL_STORAGE);
            return true;
        }
        if ((permissions != null) && (permissions.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 自定义权限申请
     */
    private void RequestPermissions(String jsonParam) {
        // Expects JSON with "length", "code" and numbered "permission_N" keys. An exception
        // partway through keeps the permissions collected so far, and requestCode stays 0 if
        // "code" could not be read.
        List<String> permissions = null;
	    int requestCode = 0;
        try {
	        JSONObject jsonObject = new JSONObject(jsonParam);
	        String length = jsonObject.getString("length");
	        String code = jsonObject.getString("code");
	        String permission;
	        int l = Integer.valueOf(length);
	        requestCode = Integer.valueOf(code);
	        for (int i = 0; i < l; i++) {
		        permission = jsonObject.getString(String.format("permission_%d", i + 1));
		        if (!checkPermission(permission)) { //没有通过
			        if (permissions == null) {
				        permissions = new ArrayList<>();
			        }
			        permissions.add(permission);
		        }
	        }
        } catch (Exception ignored){
        }
	    if ((permissions != null) && (permissions.size() > 0)) {
		    // If any listed permission has been permanently refused, a dialog pointing to app
		    // settings is shown instead of a request. Otherwise the system prompt is shown with
		    // the caller's request code.
		    String[] permissionStrs = permissions.toArray(new String[permissions.size()]);
		    /**
		     * 权限已被拒绝且不再提示时显示前往设置的对话框，否则直接申请
		     */
		    if (!showSettingPermissionDialog(permissionStrs)) {
			    // 直接申请
			    ActivityCompat.requestPermissions(mActivity, permissionStrs, requestCode);
                ToolActivity.Logger(String.format("showSettingPermissionDialog code:%s permissions：%s", requestCode, permissionStrs));
		    }
	    }
    }
    /**
     * 设置对话框
     */
    private AlertDialog.Builder mBuilder;
    /**
     * Runs after a storage refusal. Below API 23 nothing happens. At the second refusal the game
     * exits. If the system would still prompt, the permissions are requested again. Otherwise a
     * dialog offers exit or app settings.
     */
    private void showExterPermissionDialog() {
        if (ToolActivity.GetAPILevel() < Build.VERSION_CODES.M) {
            return;
        }
        // refuse_extran_num is incremented before this call, so the game exits once the startup
        // storage request has been refused twice.
        if (refuse_extran_num >= 2) {
           finishGame();
            return;
        }

	    // Asking again triggers another onRequestPermissionsResult, so refusals loop back here
	    // until the count reaches two or the system stops prompting.
	    if (!checkIgnorePermission(extrPermissions)) {
            // 可以再申请
		    requestExterPermissions(true);
            return;
        }

        if (mBuilder != null) {
            mBuilder.setCancelable(true);
        }
        // A fresh builder is made each time and kept in mBuilder. The dialog has no explicit
        // cancelable setting, so dismissing it by back or an outside tap leaves the game running
        // without the permission.
        mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(" 本權限為必要權限，請前往手動設置，否則將無法進入游戲。");
        mBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
	            finishGame();
            }

        });
        mBuilder.setPositiveButton("手動設置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system settings page. Returning from there triggers no re-check
                // in this class.
                startSettingActivity();
            }
        });
        mBuilder.show();

    }

    /**
     * 设置对话框
     *
     * @param permission
     * @return
     */
    private Boolean showSettingPermissionDialog(String[] permission) {
        // Returns true only when it has shown the settings dialog. It returns false below API 23
        // or when no permission has been permanently refused, and the caller then makes a normal
        // request.
        if (ToolActivity.GetAPILevel() < Build.VERSION_CODES.M) {
            return false;
        }

        if (!checkIgnorePermission(permission)) {
            return false;
        }

	    ToolActivity.Logger(String.format("showSettingPermissionDialog permissions：%s", permission.toString()));

        if (mBuilder != null) {
            mBuilder.setCancelable(true);
        }
        mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage("已禁止彈窗，如需使用此功能，請手動前往設置。");
        // Cancel only dismisses the dialog; C# gets no callback telling it the permission is still
        // missing.
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        mBuilder.setPositiveButton("手動設置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSettingActivity();
            }
        });
        mBuilder.show();
        return true;
    }

    /**
     * 前往设置界面
     */
    private void startSettingActivity() {
        // Builds a "package:" URI from Unity's current activity so the app details settings page
        // for this app opens.
        Uri packageURI = Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission in the result is marked as asked in the "permission_asked" preferences,
        // whatever the outcome. checkIgnorePermission depends on this mark to tell a first request
        // from a permanent refusal.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    ToolActivity.Logger(String.format("onRequestPermissionsResult requestCode:%s  permissions：%s  Results：%s", requestCode, permissions.toString(), grantResults.toString()));
        for (int i = 0; i < permissions.length; i++) {
            getSharedPreferences("permission_asked", MODE_PRIVATE).edit().putBoolean(permissions[i], true).apply();
        }
        // Only the startup storage request gets follow-up handling. Results for other request
        // codes, such as those from RequestPermissions, are only recorded and are not passed to
        // C#.
        if (REQUEST_PERMISSION_EXTERNAL_STORAGE == requestCode) {
            boolean isGranted = true;
            // One denied entry is enough to count the whole request as refused.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isGranted = false; // 只要有一个权限没有通过
                    break;
                }
            }
            if (!isGranted) {
                refuse_extran_num++;
                showExterPermissionDialog();
            }
            return;
        }
    }

    /////////////////////以下 自定义启动页 ///////////////////////////////////
	/// <summary>
	/// 显示自定义启动页
	/// </summary>
    private static final String CUSTOMUNITYSPLASHIMAGENAME = "custom_splash/splash.png";
    /**
     * Both asset paths are relative to the APK assets folder. The image is needed for the splash
     * to show, and the tips file is optional.
     */
    private static final String CUSTOMUNITYSPLASHTIPS = "custom_splash/tips.txt";

    /**
     * True only while the overlay added by ShowCustomSplash is showing; HideCustomSplash clears it
     * and uses it to skip repeated hides.
     */
    private boolean isCustomSplash = false;
    /**
     * The splash views and tip state are static and shared by the timer, the handler and the UI
     * thread runnables. Any new activity instance reuses the same state.
     */
    private static RelativeLayout mLayout;
    private static ImageView mImageView;

    private static TextView mTextView;
    private static String[] mTips;
    private static int    mTipIndex = 0;
    private static Timer     mTimer;

	private void ShowCustomSplash()
	{
		// The splash shows only when config "useNewSplash" is exactly "true" and the image asset
		// exists. Otherwise the log line says which condition failed.
		String showCustomSplashImage = ToolActivity.GetAppConfig(mContext, "useNewSplash", "false");
		if (ToolActivity.CheckOpenAssetFile(CUSTOMUNITYSPLASHIMAGENAME) && showCustomSplashImage.equals("true"))
        {
            try
            {
                Logger("执行自定义闪屏");
                // The whole image is decoded into one bitmap at full asset size.
                InputStream buf = getAssets().open(CUSTOMUNITYSPLASHIMAGENAME);
                Bitmap bmp = BitmapFactory.decodeStream(buf);
                buf.close();

                mLayout = new RelativeLayout(mContext);
                // The colour is read as a decimal ARGB integer string; the default is Color.BLACK
                // written in decimal.
                String splashBackColor = ToolActivity.GetAppConfig(mContext, "splashBackColor", "" + Color.BLACK);
                mLayout.setBackgroundColor(Integer.valueOf(splashBackColor));
                mImageView = new ImageView(mContext);
                RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                String splashScaleType = ToolActivity.GetAppConfig(mContext, "splashScaleType", "CENTER_CROP");
                // The value must match an ImageView.ScaleType constant name exactly, such as
                // "CENTER_CROP" or "FIT_XY". Any other value throws, the overlay is never added,
                // and isCustomSplash stays false.
                mImageView.setScaleType(ImageView.ScaleType.valueOf(splashScaleType));
                mLayout.addView(mImageView, paramsImage);
                mImageView.setImageBitmap(bmp);
                Animation fadein = GetFadeInAnimation();
                fadein.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        MainActivity.Logger("自定义闪屏-fadein-开始");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        MainActivity.Logger("自定义闪屏-fadein-结束");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The fade-in only affects how the overlay is drawn; the overlay counts as visible
                // from the moment it is added.
                mLayout.startAnimation(fadein);

                mLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Overlays the splash on top of the Unity view that the superclass already set as
                // content, filling the whole window.
                mActivity.addContentView(mLayout, lp);
                isCustomSplash = true;
                // Tips start only after the layout exists, because StartPlayTips adds its TextView
                // to mLayout.
                StartPlayTips();
            }
            catch (Exception e)
            {
                Logger(e.toString());
            }
		}
		else
		{
			isCustomSplash = false;
			if (!showCustomSplashImage.equals("true")) {
			    Logger("配置不启用闪屏");
            } else {
                Logger("没找到闪屏文件文件");
            }
		}
	}

	/// <summary>
	/// 隐藏自定义启动页
	/// </summary>
	private void HideCustomSplash()
    {
	    // Runs on the UI thread because C# may call HideCustomSplash from another thread, and
	    // views may only be touched on the UI thread.
	    mActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				// Skips when no splash was shown or it is already hidden, so a second
				// HideCustomSplash call does nothing.
				if ((mLayout == null) || (mImageView == null) || !isCustomSplash)
                {
    	    		isCustomSplash = false;
    		    	Logger("跳过隐藏自定义闪屏");
    		    	return ;
    		    }
		    	isCustomSplash = false;
        		Logger("隐藏自定义闪屏");

                Animation fadeout = GetFadeOutAnimation();
                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        MainActivity.Logger("自定义闪屏-fadeout-开始");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        MainActivity.Logger("自定义闪屏-fadeout-结束");
                        // The overlay is hidden only when the fade ends; until then it still
                        // covers the game and takes touches.
                        mLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Clearing the running fade-in first lets the fade-out start from a consistent
                // state even if the hide comes before the fade-in has finished.
                mLayout.clearAnimation();
                mLayout.startAnimation(fadeout);
                // Tips stop at the start of the fade, so no tip changes while the overlay
                // disappears.
                StopPlayTips();
		    }
		});
	}
	
	private Animation GetFadeInAnimation()
    {
        // The fade-in waits 0.5 s and then runs 1.5 s, so the splash is fully opaque 2 s after it
        // is added.
        Animation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setDuration(1500); //1.5 sec
        alphaAnim.setStartOffset(500);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }

    private Animation GetFadeOutAnimation()
    {
        // The fade-out holds full opacity for 1.5 s and then fades over 0.5 s, so the overlay goes
        // away 2 s after HideCustomSplash.
        Animation alphaAnimOut = new AlphaAnimation(1, 0);
        alphaAnimOut.setInterpolator(new AccelerateInterpolator());
        alphaAnimOut.setStartOffset(1500);
        alphaAnimOut.setDuration(500); //0.5 sec

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(alphaAnimOut);
        return animSet;
    }

    private void StartPlayTips()
    {
        // Without the tips asset there is no TextView and no timer, and StopPlayTips then finds
        // nothing to cancel.
        if (!ToolActivity.CheckOpenAssetFile(CUSTOMUNITYSPLASHTIPS))
        {
            Logger("找不到闪屏的Tips配置，跳过Tips显示");
            return;
        }

        mTextView = new TextView(mContext);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int alignRule = RelativeLayout.CENTER_IN_PARENT;
        // Config "splashTipsLayout" gives a RelativeLayout rule constant as an integer. A
        // non-integer value is logged and CENTER_IN_PARENT is kept.
        String splashTipsLayoutRule = ToolActivity.GetAppConfig(mContext, "splashTipsLayout", String.valueOf(alignRule));
        try {
            alignRule = Integer.valueOf(splashTipsLayoutRule);
        } catch (Exception e) {
            ToolActivity.LoggerErr("splash config is not integer type");
        }

        paramsText.addRule(alignRule);

        //TextView在底部外一点
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Rect frame = new Rect();
        wm.getDefaultDisplay().getRectSize(frame);
        // The top margin is set 100 pixels above the bottom of the display, whatever the density.
        // For example, a 1920-pixel-high display gives a margin of 1820.
        paramsText.topMargin = frame.height() - 100;

        mTextView.setLayoutParams(paramsText);
        mLayout.addView(mTextView);

        // The first tick comes 4 s after start and then every 4 s. The task runs on the Timer's
        // own thread, so it only posts HANDLER_SPLASH_TIPS, and ChangeTips then runs on the main
        // thread.
        mTimer = new Timer();
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = HANDLER_SPLASH_TIPS;
                handler.sendMessage(message);
            }
        };
        mTimer.schedule(task, 4000, 4000);
        // Shows the first tip at once, without waiting for the first timer tick.
        ChangeTips();
    }

    private void StopPlayTips()
    {
        // After cancel the timer cannot be reused, so the field is cleared and a later
        // StartPlayTips must create a new one.
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
    }

    private void ChangeTips()
    {
        try {
            if(mTips == null)
            {
                // The tips file is read once and kept in the static mTips, then split into lines
                // on the system line separator. Later calls only move the index forward.
                int size = ToolActivity.GetAssetFileLength(CUSTOMUNITYSPLASHTIPS);
                byte[] buffer = new byte[size];
                InputStream is = getAssets().open(CUSTOMUNITYSPLASHTIPS);
                is.read(buffer, 0, size);
                is.close();
                mTips = new String(buffer).split(System.getProperty("line.separator"));
            }

            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if(mTips.length == 0)
                    {
                        Logger("Splash Tips没有配置内容");
                        return;
                    }

                    // The index wraps with a modulo, so tips cycle endlessly. For example, with 3
                    // tips a counter of 4 shows tips[1].
                    int index = mTipIndex % mTips.length;
                    mTextView.setText(mTips[index]);
                }
            });
            // The counter moves forward on the calling thread right after the update is posted, so
            // successive calls step through the lines in order.
            mTipIndex++;
        } catch (Exception e) {
            Logger(e.toString());
        }
    }

    ///////////////////////Handler//////////////////////////////
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // The handler is bound to the main looper, so every case runs on the UI thread, whether
        // the message came from ExecCmd on another thread or from the tips timer.
        @Override
        public void handleMessage(Message message) {
            // Each SDK case reads back the "jsonStr" entry that SendHandlerMessage stored. Unknown
            // what codes fall through to the superclass unhandled.
            switch (message.what) {
                case HANDLER_SPLASH_TIPS:
                    ChangeTips();
                    break;
                case HANDLER_LOGIN:
                    //登录
                    Bundle bundle = message.getData();
                    String loginStr = bundle.getString("jsonStr");
                    Login(loginStr);
                    break;
                case HANDLER_LOGOUT:
                    //注销
                    Bundle bundleLoginOut = message.getData();
                    String logoutStr = bundleLoginOut.getString("jsonStr");
                    Logout(logoutStr);
                    break;
                case HANDLER_PAY:
                    //支付
                    Bundle bundlePay = message.getData();
                    String payStr = bundlePay.getString("jsonStr");
                    Pay(payStr);
                    break;
                case HANDLER_UPLOAD_USER_DATA:
                    //上传角色信息
                    Bundle bundleSubUserData = message.getData();
                    String subUserDataStr = bundleSubUserData.getString("jsonStr");
                    UploadUserData(subUserDataStr);
                    break;
            }
            super.handleMessage(message);
        }
    };
}
