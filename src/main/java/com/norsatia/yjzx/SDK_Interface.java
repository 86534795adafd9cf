/*
 * Contract for a platform SDK adapter: a download-state query and a generic command call that
 * exchange strings, user data upload, init, pay, login and logout, plus one method for each
 * Activity lifecycle, result, intent, permission, configuration and key callback, with signatures
 * matching Activity's own.
 */
package com.norsatia.yjzx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface SDK_Interface {

    //====各个平台SDK处理====//
    //获取SDK状态
    public String GetDownLoadState(String productCode);

    //通用命令接口
    public String ExecCmd(String strCmdName,String strParams);


    //====SDK 各个平台生命周期====//
    public void SetUserListener();

    //上传玩家信息
    public String UploadUserData(String strdata);

    public void DoInit();

    public void Pay(String itemInfo);

    public void Login(String loginInfo);

    public void Logout(String loginInfo);


    //====Activity 生命周期事件====//
    public void onStop();

    public void onRestart();

    public void onResume();

    public void onPause();

    public void onWindowFocusChanged(boolean hasFocus);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onNewIntent(Intent intent);

    public void onStart();

    public void onCreate(Bundle bundle);

    public void onDestroy();

    public void onSaveInstanceState(Bundle outState);

    public void onRestoreInstanceState(Bundle savedInstanceState);

    public void onBackPressed();

    public void onConfigurationChanged(Configuration newConfig);

    /**
     * Mirrors Activity.onRequestPermissionsResult: permissions and grantResults are parallel
     * arrays for the request identified by requestCode.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults);

    public boolean onKeyDown(int keyCode, KeyEvent event);

}
