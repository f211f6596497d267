package com.drameria.zhuzhu.aliapi;

import android.app.Activity;

public class AlipayManager {
    public static Activity mainActivity;
}
