/*
 * Pass-through activity that reads platformSDK from the app config, starts MainActivity, then
 * finishes itself without a transition animation.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.content.Intent;

public class QYFirstActivity extends Activity {
    @Override
    protected void onStart(){
        super.onStart();
        String strSDKType = ToolActivity.GetAppConfig(QYFirstActivity.this,"platformSDK","platformSDK_None");
        ToolActivity.Logger("platform:"+strSDKType);

        // Both branches start MainActivity, so the platformSDK value only affects the log.
        switch (strSDKType){
            case "platformSDK_Android_ObmeVio":
                Intent intent = new Intent(QYFirstActivity.this, MainActivity.class);
                startActivity(intent);
                break;

            default:
                Intent intent2 = new Intent(QYFirstActivity.this, MainActivity.class);
                startActivity(intent2);
                break;
        }

        //取消切换动画
        overridePendingTransition(0, 0);
        // Finishing removes this activity from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
