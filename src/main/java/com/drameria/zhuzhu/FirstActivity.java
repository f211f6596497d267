/*
 * Acts only as a launch step: on creation it starts MainActivity and finishes itself, so it does
 * not remain in the back stack.
 */
package com.drameria.zhuzhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FirstActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("lnt0", "FirstActivity onNewIntent 0");
        super.onCreate(savedInstanceState);
        // Finishing right after this start leaves MainActivity as the visible screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        Log.i("lnt0", "FirstActivity onNewIntent over");
    }

    public void showDialog() {
    }
}
