/*
 * Receives WeChat's payment results. The SDK starts this activity, and handleIntent dispatches to
 * onReq or onResp. onResp forwards pay responses to MainActivity.CallToUnity as JSON with cmd
 * "WxpayCallback", then finishes.
 */
package com.drameria.zhuzhu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drameria.zhuzhu.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
private IWXAPI api;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try{
        api = WXAPIFactory.createWXAPI(this, MainActivity.WEIXIN_APP_ID);
        api.handleIntent(getIntent(), this);        
    }catch(Exception e){    	    		
    	e.printStackTrace();
    }
}

@Override
protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent keeps getIntent() in step with the intent just handled.
    setIntent(intent);
    api.handleIntent(intent, this);
}

@Override
public void onReq(BaseReq req) {
	this.showLog("微信支付onReq");
}

@Override
public void onResp(BaseResp resp) 
{
	this.showLog("微信支付：errCode:" + resp.errCode  + "\tType:" + resp.getType());

	// Only pay responses are forwarded; every response still reaches finish() below.
	if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) 
	{
		// Sent as a string, so an errCode of 0 arrives as "0".
		String errCode = String.valueOf(resp.errCode);
		String errStr = resp.errStr;
		String transaction = resp.transaction;
		String openId = resp.openId;
		JSONObject json = new JSONObject();
		try 
		{
			json.put("cmd", "WxpayCallback");
			json.put("errCode", errCode);
			json.put("errStr", errStr);
			json.put("transaction", transaction);
			json.put("openId", openId);			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}

		MainActivity.CallToUnity(json.toString());

	}
				
    // Closes the activity for every response type, so it never stays visible after the callback.
    finish();
}

private void showLog(String msg) {
    Log.e("ln_recharge", "Wxpay showLog:" + msg);

}
}
