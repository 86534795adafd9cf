/*
 * Activity whose onCreate dereferences a null string at its first print, so it throws a
 * NullPointerException before any later statement runs.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.os.Bundle;

public class CrashActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        String a = null;
        System.out.print(a.toCharArray());
        int[] array = new int[1];
        array[5]++;
        int i = 5/0;
    }

}
