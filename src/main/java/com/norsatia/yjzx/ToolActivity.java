/*
 * Static device, asset, config, file, download and clipboard helpers. Most take the current
 * activity from UnityPlayer.currentActivity, the metadata and app-name helpers use
 * MainActivity.mContext, and the Context overloads use the caller's context. Most catch exceptions
 * and return "" or -1 instead of throwing. GetAppConfig loads two key:value config files into
 * static maps on its first successful call and also decides whether Logger writes anything, so
 * Logger stays silent until GetAppConfig has run.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ToolActivity {

    // 获取设备的IMEI（唯一设备标识符）
    public static String GetIMEI() {
        // Any failure, such as a missing phone-state permission or no current activity, is
        // swallowed and gives "".
        try {
            Activity activity = GetActivity();
            activity.getBaseContext();
            TelephonyManager phoneMgr=(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);//获取系统服务
            return phoneMgr.getDeviceId();
        }
        catch (Exception ex){
        }
        return "";
    }

    // 获取平台的型号
    public static String GetPlatformVersion() {
        try {
            return android.os.Build.MODEL;
        }
        catch (Exception ex){
        }
        return "";
    }

    // 获取平台的API级别
    public static int GetAPILevel() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception ex) {
        }
        // -1 is the failure value, distinct from any real API level.
        return -1;
    }

    // 获取Android系统的版本号
    public static String GetAndroidVersion() {
        try {
            return android.os.Build.VERSION.RELEASE;
        }
        catch (Exception ex){
        }
        return "";
    }

    // 获取当前Activity实例
    public static  Activity GetActivity()
    {
        return UnityPlayer.currentActivity;
    }

    // 获取ROM的可用空间大小
    public static long GetROMFreeSpace(){
        try {
            // Free bytes on the data partition; -1 only if the lookup throws.
            return Environment.getDataDirectory().getFreeSpace();
        }
        catch (Exception ex){
        }
        return -1;
    }

    // 获取ROM的总空间大小
    public static long GetROMTotalSpace(){
        try {
            return Environment.getDataDirectory().getTotalSpace();
        }
        catch (Exception ex){
        }
        return -1;
    }

    // 获取RAM的可用空间大小
    public static long GetRAMFreeSpace(){
        try {
            // A null current activity throws here and yields -1; the value is in bytes from a
            // fresh system memory snapshot.
            ActivityManager am = (ActivityManager) GetActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);

            return  info.availMem;
        }
        catch (Exception ex){
        }
        return -1;
    }

    // 获取RAM的总空间大小
    public static long GetRAMTotalSpace()
    {
        try {
            ActivityManager am = (ActivityManager) GetActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);

            // Same snapshot as GetRAMFreeSpace, returning total instead of available bytes.
            return  info.totalMem;
        }
        catch (Exception ex){
        }
        return -1;
    }

    // 获取系统型号
    public static String GetSystemModel(){
        try {
            return android.os.Build.MODEL;
        }
        catch (Exception ex){
        }
        return "";
    }

    // 获取设备品牌
    public static String GetDeviceBrand(){
        try {
            return android.os.Build.BRAND;
        }
        catch (Exception ex){
        }
        return "";
    }

    // 获取系统版本
    public static String GetSystemVersion(){
        try {
            return android.os.Build.VERSION.RELEASE;
        }
        catch (Exception ex){
        }
        return "";
    }

    //获取APP元数据
    public static String GetApplicationMeta(String strName){
        try {
            if(null == MainActivity.mContext)
            {
                return "";
            }
            ApplicationInfo applicationInfo = MainActivity.mContext.getPackageManager().getApplicationInfo(
                    MainActivity.mContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle throws and ends as "", but a missing key, or a value not
            // stored as a string, makes getString return null.
            return  applicationInfo.metaData.getString(strName);
        }
        catch (Exception ex){
            ToolActivity.Logger(ex.toString());
        }
        return "";
    }

    // 获取应用程序的名称
    public static String GetAppname(){
        try {
            if(null == MainActivity.mContext)
            {
                return "";
            }

            // When the application label is a literal string rather than a resource, labelRes is 0
            // and getString throws, so the result is "".
            int labelRes = MainActivity.mContext.getPackageManager().getPackageInfo(MainActivity.mContext.getPackageName(), 0).applicationInfo.labelRes;
            return MainActivity.mContext.getResources().getString(labelRes);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    // 判断指定Activity是否正在运行
    public static boolean isActivityRunning(String activityName) {
        ActivityManager am = (ActivityManager) GetActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the most recent task is compared, by full class name, and since
        // API 21 getRunningTasks reports only the caller's own tasks. Nothing here is caught, so a
        // null current activity or name throws to the caller.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (activityName.equals(topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // 检查是否能够打开Asset文件
    public static boolean CheckOpenAssetFile(String strFileName)
    {
        // Existence is tested by opening the asset; only IOException is caught, so a null Unity
        // activity throws.
        AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
        try {
            InputStream inputStream = assetManager.open(strFileName);
            inputStream.close();
        }
        catch(IOException e)
        {
            return false;
        }
        return true;
    }

    // 获取Asset文件的长度
    public static  int GetAssetFileLength(String strFileName){
        int size=0;
        try {
            AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
            InputStream inputStream = assetManager.open(strFileName);
            // Counts one byte per read() call, giving the uncompressed length; e.g. a 3-byte asset
            // yields three bytes then -1 and returns 3. A missing asset gives -1.
            while (inputStream.read() >= 0) {
                size++;
            }
            inputStream.close();
        } catch (IOException e) {
            return -1;
        }
        return size;
    }

    // 获取Asset文件的长度
    public static  int GetAssetFileLength(Context mContext, String strFileName){
        int size=0;
        try {
            // Same count on the given context, which works before a Unity activity exists;
            // GetAppConfig uses this overload.
            AssetManager assetManager = mContext.getAssets();
            InputStream inputStream = assetManager.open(strFileName);
            while (inputStream.read() >= 0) {
                size++;
            }
            inputStream.close();
        } catch (IOException e) {
            return -1;
        }
        return size;
    }

    // 打印日志
    private static boolean _isLog = false;
    /**
     * _isLog starts false, so this writes nothing until GetAppConfig runs; GetAppConfig forces it
     * true while parsing and then sets it from printJavaLog.
     */
    public static void Logger(String strLog)
    {
        if(_isLog)
        {
            Log.i("com.norsatia.yjzx",strLog);
        }
    }

    // 打印错误日志
    public static void LoggerErr(String strLog)
    {
        // Unlike Logger, this always writes, whatever _isLog holds.
        Log.e("com.norsatia.yjzx",strLog);
    }

    // 获取本地文件夹路径
    public static String GetLocalFile(Context mContext)
    {
        // Strips every "/files" from the app's external files path, e.g.
        // "/storage/emulated/0/Android/data/pkg/files" becomes
        // "/storage/emulated/0/Android/data/pkg"; with external storage unavailable the directory
        // is null and this throws.
        return mContext.getExternalFilesDir("").toString().replaceAll("/files","");
    }

    // 是否已经初始化配置
    private static boolean _isInitConfig = false;
    // 本地配置映射
    private static HashMap<String, String> _localconfig;
    // 资产配置映射
    private static HashMap<String, String> _assetconfig;

    // 获取应用配置的值
    public static String GetAppConfig(Context mContext,String key,String defaultvalue){
        try {
            // _isInitConfig is set at the start of loading and cleared in the catch, so a failed
            // load is redone in full on the next call; after a successful load neither file is
            // read again.
            if(_isInitConfig == false){
                _isInitConfig = true;
                _localconfig = new HashMap<String, String>();
                _assetconfig = new HashMap<String, String>();

                _isLog=true;

                //读取本地文件
                String strAppConfig = GetLocalFile(mContext)+"/AppConfig.json";
                File file = new File(strAppConfig);
                // The external copy is optional, but the asset copy below is required: a missing
                // asset throws, and the whole call returns defaultvalue.
                if (file.exists()) {
                    FileInputStream is = new FileInputStream(file);
                    byte[] buffer = new byte[(int) file.length()];
                    is.read(buffer);
                    is.close();
                    String strjson = new String(buffer);
                    String[] strs=strjson.split(System.getProperty("line.separator"));
                    for(int i=0;i<strs.length;i++){
                        String str = strs[i].trim();
                        if(str.startsWith("#")||str.equals("")){
                            continue;
                        }
                        else
                        {
                            int index=str.indexOf(':');
                            if(index!=-1)
                            {
                                String keyCur=str.substring(0, index);
                                String valueCur=str.substring(index+1);

                                Logger(String.format("???????key=%s,value=%s",keyCur,valueCur));

                                if(!keyCur.equals("")&&!valueCur.equals("")){
                                    _localconfig.put(keyCur, valueCur);
                                }
                            }
                        }
                    }
                    Logger("Appconfig ????????");
                }

                //读取内部文件
                InputStream is2 = mContext.getAssets().open("AppConfig.json");
                int size_2=GetAssetFileLength(mContext, "AppConfig.json");
                byte[] buffer_2 = new byte[size_2];
                is2.read(buffer_2, 0, size_2);
                is2.close();
                String strjson_2 = new String(buffer_2);
                String[] strs_2=strjson_2.split(System.getProperty("line.separator"));
                // Same parsing rules as the external file, filling the asset map.
                for(int i=0;i<strs_2.length;i++){
                    String str = strs_2[i].trim();
                    if(str.startsWith("#")||str.equals("")){
                        continue;
                    }
                    else
                    {
                        int index=str.indexOf(':');
                        if(index!=-1)
                        {
                            String keyCur=str.substring(0, index);
                            String valueCur=str.substring(index+1);

                            Logger(String.format("???????key=%s,value=%s",keyCur,valueCur));

                            if(!keyCur.equals("")&&!valueCur.equals("")){
                                _assetconfig.put(keyCur, valueCur);
                            }
                        }
                    }
                }
                Logger("Appconfig ????????");

                //在配置中添加一个key的名字：printJavaLog，设置值true，就可以开启java日志，否则关闭
                _isLog=false;
                // The external file's printJavaLog overrides the asset's; Boolean.valueOf treats
                // only "true", in any letter case, as true.
                if(_assetconfig.containsKey("printJavaLog")) {
                    _isLog = Boolean.valueOf(_assetconfig.get("printJavaLog"));
                }

                Boolean bKey =_localconfig.containsKey("printJavaLog");
                // Written with Log.i directly, so it appears even while _isLog is false.
                Log.i("com.norsatia.yjzx", String.format("??????printJavaLog:%s ??????: %s",String.valueOf(bKey),_localconfig.get("printJavaLog")));
                if(bKey)
                {
                    _isLog =  Boolean.valueOf(_localconfig.get("printJavaLog"));
                }
            }

            // External values win for every key; e.g. asset "a:1" and external "a:2" make this
            // return "2".
            if(_localconfig.containsKey(key)){
                Logger(String.format("???????key=%s,value=%s",key,_localconfig.get(key).toString()));
                return _localconfig.get(key).toString();
            }
            else if(_assetconfig.containsKey(key)){
                Logger(String.format("???????key=%s,value=%s",key,_assetconfig.get(key).toString()));
                return _assetconfig.get(key).toString();
            }
            else{
                Logger(String.format("??????key?%s",key));
            }
        } catch (Exception e) {
            // This call returns defaultvalue even for keys already parsed before the failure.
            _isInitConfig = false;
            Logger(e.toString());
        }
        return defaultvalue;
    }

    // 字符串转MD5
    public static String StringToMd5(String strTmp){

        try {
            // MD5 of the UTF-8 bytes, each byte written as two lowercase hex digits for 32
            // characters; e.g. byte 0x0a gives "a" from toHexString and is padded to "0a". A null
            // input ends in "".
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(strTmp.getBytes("UTF-8"));
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            return md5StrBuff.toString();
        }
        catch (Exception e){
        }
        return "";
    }

    // 从URL下载文件到本地路径
    public static void DownLoadFromUrl(String urlStr,String strLocalPath){
        try {
            // An HTTP error status makes getInputStream throw, so the download ends in the catch.
            // strLocalPath must contain '/', since everything before the last one is taken as the
            // directory; without one substring throws. The whole body is held in memory before the
            // file is written.
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            //设置超时间为3秒
            conn.setConnectTimeout(3*1000);
            //得到输入流
            InputStream inputStream = conn.getInputStream();
            //获取文件
            byte[] getData = readInputStream(inputStream);
            //文件保存位置
            File saveDir = new File(strLocalPath.substring(0,strLocalPath.lastIndexOf('/')));
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }
            File file = new File(strLocalPath);		  FileOutputStream fos = new FileOutputStream(file);
            fos.write(getData);
            if(fos!=null){
                fos.close();
            }
            if(inputStream!=null){
                inputStream.close();
            }

            Logger(String.format("DownLoadFromUrl finish:lenth=%d url=%s localpath=%s",getData.length,urlStr,strLocalPath));
        } catch (Exception e) {
            // On any failure the file at the target path is deleted, including one that existed
            // before the call.
            File file = new File(strLocalPath);
            if(file.exists()){
                file.delete();
            }
            LoggerErr(String.format("DownLoadFromUrl err:%s",e.toString()));
        }
    }

    // 从输入流中读取数据并返回字节数组
    public static  byte[] readInputStream(InputStream inputStream) throws IOException {
        // Reads in 20 KB chunks until end of stream and leaves the input stream open for the
        // caller to close.
        byte[] buffer = new byte[1024*20];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    // 执行重启操作
    public static  void DoRestart(String strParam)
    {
        try {
            // Expects JSON with a "delay" in milliseconds, e.g. {"delay":"2000"}; getString also
            // accepts a number. A missing key or non-numeric value ends in the catch, and nothing
            // restarts.
            JSONObject jo = new JSONObject(strParam);
            String strDelay = jo.getString("delay");

            long delayTime = Long.valueOf(strDelay);
            Intent intent = GetActivity().getPackageManager().getLaunchIntentForPackage(GetActivity().getPackageName());
            PendingIntent restartIntent = PendingIntent.getActivity(GetActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) GetActivity().getSystemService(Context.ALARM_SERVICE);
            long triggerTime = System.currentTimeMillis() + delayTime;
            // The RTC alarm fires the launch intent at now plus the delay and does not wake a
            // sleeping device; the process is then killed, so the alarm starts a fresh process.
            mgr.set(AlarmManager.RTC, triggerTime, restartIntent);
            Logger(String.format("doRestart by delay time=%s",strDelay));
            GetActivity().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }catch (Exception ex){
            Logger(String.format("doRestart false:%s",ex.toString()));
        }
    }

    // 将文本复制到剪贴板
    public static void CopyTextToClipboard(final String text) {
        Activity activity = GetActivity();
        // The write is posted to the UI thread and its exceptions are dropped; a null current
        // activity throws here on the caller's thread instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("playerId", text));
                } catch (Exception e) {
                }
            }
        });
    }

    // 获取剪贴板中的文本
    public static String GetClipboardText() {
        try {
            String text = "";
            // 获取系统剪贴板实例
            ClipboardManager clipboard = (ClipboardManager) GetActivity().getSystemService(GetActivity().CLIPBOARD_SERVICE);
            // 获取剪贴板的剪贴数据集
            ClipData clipData = clipboard.getPrimaryClip();
            // Only the first item is read; a non-text item makes getText return null, which throws
            // and gives "".
            if (clipData != null && clipData.getItemCount() > 0) {
                // 从数据集中获取（粘贴）第一条文本数据
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    text = item.getText().toString();
                }
            }
            return text;
        }
        catch (Exception ex)
        {
        }
        return "";
    }
}
