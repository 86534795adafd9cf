/*
 * Supplies the platform-SDK hooks for a build that has no platform SDK. Every lifecycle, login,
 * pay and init call does nothing, ExecCmd and UploadUserData answer with an empty string, and
 * onKeyDown reports no key handled. GetDownLoadState is the one call with real work: it reports
 * whether this build's main expansion (OBB) file is present.
 */
package com.norsatia.yjzx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;

import hk.com.obmevio.hdl.and.BuildConfig;

/**
 * No platform SDK (AppConfig platformSDK:platformSDK_None): the platform calls do nothing.
 * Also the base of SDK_ObmeVio for what both share.
 */
public class SDK_None implements SDK_Interface {

    // 下载完成检测: this flavor's main OBB, as FileUtils.loadFromExpansion opens it
    @Override
    public String GetDownLoadState(String productCode) {
        // The name is "main.<versionCode>.<packageName>.obb" in the app's OBB directory; with
        // version code 12 and package hk.com.obmevio.hdl.and that is
        // main.12.hk.com.obmevio.hdl.and.obb. The answer is the text "true" or "false", and
        // productCode is not read.
        File obb = new File(MainActivity.mContext.getObbDir(),
                "main." + BuildConfig.VERSION_CODE + "." + MainActivity.mContext.getPackageName() + ".obb");
        return String.valueOf(obb.exists());
    }

    @Override
    public String ExecCmd(String strCmdName, String strParams) {
        // Every command gets the same empty answer, whatever its name or parameters.
        return "";
    }

    @Override
    public void SetUserListener() {
    }

    @Override
    public String UploadUserData(String strdata) {
        return "";
    }

    @Override
    public void DoInit() {
    }

    @Override
    public void Pay(String itemInfo) {
    }

    @Override
    public void Login(String loginInfo) {
    }

    @Override
    public void Logout(String loginInfo) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // false leaves the key event unconsumed.
        return false;
    }
}
