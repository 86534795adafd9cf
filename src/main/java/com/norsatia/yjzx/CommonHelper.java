/*
 * Static accessors that hand out MainActivity's static mActivity and mContext fields as they
 * currently stand, with no checks.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.content.Context;

public class CommonHelper {

    //获取Activity上下文
    public static Activity GetMainActivity()
    {
        return MainActivity.mActivity;
    }

    //获取Context上下文
    public static Context GetMainContext()
    {
        return MainActivity.mContext;
    }
}
