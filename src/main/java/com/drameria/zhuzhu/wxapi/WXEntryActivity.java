/*
 * Receives WeChat SDK callbacks and relays their results to Unity as JSON. onCreate hands the
 * launching intent to the shared API object in MainActivity.wxManager, which must already exist,
 * and the SDK then calls back onReq or onResp on this activity. onResp turns a login result into a
 * wxLogin or wxLoginFailed command and a share result into a WXShare command, each sent through
 * MainActivity.CallToUnity. Both callbacks finish the activity. InstallApk is a separate helper
 * that opens the system package installer for a local APK file.
 */
package com.drameria.zhuzhu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.drameria.zhuzhu.MainActivity;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private static final String WEIXIN_OPENID_KEY = "wx_openid_key";
    private static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
    private static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls onReq or onResp on this activity, passed as the
        // handler.
        MainActivity.wxManager.wxApi.handleIntent(getIntent(), this);
    }

    /**
     * Builds a VIEW intent for the APK and starts it; any failure is only printed, so the caller
     * gets no error.
     */
    public void InstallApk(String apkPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.v("android", apkPath);
            File file = new File(apkPath);
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = getApplicationContext().getPackageName() + ".fileProvider";
                Log.v("android", authority);
                apkUri = FileProvider.getUriForFile(this, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(file);
                Log.v("android", file.getAbsolutePath());
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Every activity able to handle the intent gets read and write access to the URI, not
            // only the one the user picks.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.i("onReq 回调Type", String.valueOf(req.getType()));
        // Requests carry no result for Unity, so the activity closes at once.
        finish();
    }

    //app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(BaseResp resp) {
        Log.i("onResp 回调Type", String.valueOf(resp.getType()) );
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){

            // Any non-OK code, such as a user cancel, sends only {"cmd":"wxLoginFailed"}, with no
            // error code.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK){
                Log.i("WXEntryActivity", "Error");

                JSONObject jo = new JSONObject();
                try {
                    jo.put("cmd", "wxLoginFailed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MainActivity.CallToUnity(jo.toString());

            }else{
                //授权登陆
                String code = ((SendAuth.Resp)resp).code;
                Log.i("WXEntryActivity", "code received");

                JSONObject jo = new JSONObject();
                try {
                    jo.put("cmd", "wxLogin");
                    // Sends, for example, {"cmd":"wxLogin","code":"<code>"}; a null code drops the
                    // key.
                    jo.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MainActivity.CallToUnity(jo.toString());
                Log.i("获取code成功", "code received");


            }
        }
        else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){  //分享
            Log.i("transaction", resp.transaction);
            Log.i("errCode", String.valueOf(resp.errCode));

            if(resp.errCode != BaseResp.ErrCode.ERR_OK){
                Log.i("WXEntryActivity","分享失败");

            }else{
                Log.i("WXEntryActivity","分享成功");

            }
            // Success and failure both send the raw errCode, e.g.
            // {"cmd":"WXShare","code":0,"transaction":"..."}, where 0 is ERR_OK.
            JSONObject jo = new JSONObject();
            try {
                jo.put("cmd", "WXShare");
                jo.put("code", resp.errCode);
                jo.put("transaction", resp.transaction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.CallToUnity(jo.toString());
        }
        // Reached for every response type, including ones neither branch handles, so the activity
        // never stays open.
        finish();

    }
}
