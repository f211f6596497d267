/*
 * Wraps the WeChat Open SDK for payment, login and sharing through one static IWXAPI that init
 * must create before any other call. Payment flows from tenpay into GetPrepayIdTask, which posts a
 * signed XML order off the main thread and parses the reply with decodeXml. The parsed map is
 * stored in resultunifiedorder, and openTenpayClient then builds a signed PayReq from it for
 * WeChat. Both signatures use the same scheme: ordered key=value pairs joined by '&', then
 * key=apikey, hashed with MD5 and upper-cased. Sharing and login build SDK requests and send them
 * directly, and mHandler reports install or version failures as toasts.
 */
package com.drameria.zhuzhu.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drameria.zhuzhu.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WXManager {

	private static final String TAG = "WXManager";

	// 是否支持朋友圈
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Edge length in pixels of the thumbnail that sendShareToWX scales every shared image to,
	 * whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE_WIDTH = 120;
	private static final int THUMB_SIZE_HEIGHT = 120;

	// 标识未安装微信
	private static final int WX_UNINSTALLED = 1;
	// 标识不支持此版本微信
	private static final int WX_UNSUPPORTED = 2;



	/**
	 * Static, so all instances share the API from the most recent init; every send method
	 * dereferences it and throws NullPointerException before init has run.
	 */
	public static IWXAPI wxApi;


	/**
	 * Filled only by init; _mchid is sent both as mch_id in the order and as partnerId in the
	 * PayReq, and _apikey is appended to every signature input.
	 */
	String _appid;
	String _appsecret;
	String _mchid;
	String _notifyurl;
	String _apikey;

	/**
	 * Binds the API to MainActivity.sActivity and registers appid with WeChat; store the
	 * credentials before any payment call, since the signing helpers read them.
	 */
	public void init(String appid, String appsecret, String mchid, String notifyurl, String apikey)
	{
		wxApi  = WXAPIFactory.createWXAPI(MainActivity.sActivity, appid, false);
		wxApi.registerApp(appid);

		_appid = appid;
		_appsecret = appsecret;
		_mchid = mchid;
		_notifyurl = notifyurl;
		_apikey = apikey;
		
	}

    public void initWXConfig()
    {
    }

    /**
     * Order data goes into fields rather than task arguments, so the background task reads
     * whatever they hold when it runs; a second call before the first task finishes overwrites
     * them. tpPrice is sent unchanged as total_fee.
     */
    public void tenpay(String tpOutTradNo, String tpPrice, String tpUuid, String productName)
    {
    	this.tpPrice = tpPrice;
    	this.tpOutTradNo = tpOutTradNo;
    	this.tpUuid = tpUuid;
    	this.productName = productName;
    	
    	Log.i("ln_wxpay","tenpay getPrepayId");
    	
        GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
        getPrepayId.execute();									
    }

    /**
     * Requires a finished order lookup: resultunifiedorder stays null until onPostExecute assigns
     * it.
     */
    public void openTenpayClient()
    {
    	if(resultunifiedorder.get("prepay_id")!=null)
		{				
	        PayReq req = genPayReq();
	        Log.i("ln_wxpay","openTenpayClient open wxpay!");
	        wxApi.sendReq(req);
		}
    
    }

    /**
     * Tag-to-text map of the latest unified-order reply, written on the main thread by
     * onPostExecute; null if decodeXml failed.
     */
    Map<String,String> resultunifiedorder;
    
    private String tpPrice;
    private String tpOutTradNo;
    private String productName;
    private String tpUuid;

    /**
     * doInBackground does the network call off the main thread; onPostExecute runs back on the
     * main thread and continues to payment only when the reply carries prepay_id.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Map<String,String> result) {
			Log.i("ln_wxpay", "onPostExecute 111 tobin" + result.toString());
			
			resultunifiedorder = result;
			
			// A reply without prepay_id ends the flow here with no further call or callback.
			if(result.get("prepay_id")!=null)
			{
				Log.i("ln_wxpay", "onPostExecute 222 tobin" + result.get("prepay_id"));
				openTenpayClient();
			}
			
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

        @Override
		protected Map<String,String> doInBackground(Void... params) {

			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = genProductArgs(tpOutTradNo, tpPrice, productName);
			Log.i("ln_wxpay", "doInBackground 111 entity:" + entity);

			byte[] buf = Util.httpPost(url, entity);
			// Decoded with the platform default charset.
			String content = new String(buf);
			Log.i("ln_wxpay", "doInBackground 222 content:" + content);
			return decodeXml(content);
		}

	}
    

    /**
     * 生成签名
     */

    private String genPackageSign(Map<String,String> params) {

        // Concatenates in the map's iteration order, so callers must insert keys already sorted;
        // with a LinkedHashMap {appid=a, body=b} and key K the input is "appid=a&body=b&key=K",
        // whose MD5 hex is upper-cased.
        StringBuilder sb = new StringBuilder();

        Iterator<Map.Entry<String,String>> iter = params.entrySet().iterator();
        Map.Entry<String,String> entry;
        while(iter.hasNext()){
            entry = iter.next();
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(_apikey);

        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        
        Log.i("ln_wxpay", "genPayReq genPackageSign:" + packageSign);
        
        return packageSign;
    }
    
    /**
     * Same procedure as genPackageSign, used for the client-side PayReq signature instead of the
     * order request.
     */
    private String genAppSign(Map<String,String> params) {

        StringBuilder sb = new StringBuilder();

        Iterator<Map.Entry<String,String>> iter = params.entrySet().iterator();
        Map.Entry<String,String> entry;
        while(iter.hasNext()){
            entry = iter.next();
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(_apikey);

        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        
        Log.i("ln_wxpay", "genAppSign appSign:" + appSign);
        
        return appSign;
    }
    
    /**
     * Emits one element per entry in iteration order inside an <xml> root, appending values as
     * they are.
     */
    private String toXml(Map<String,String> params) {

        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");

        Iterator<Map.Entry<String,String>> iter = params.entrySet().iterator();
        Map.Entry<String,String> entry;
        while(iter.hasNext()) {
            entry = iter.next();
            sb.append("<" + entry.getKey() + ">");
            sb.append(entry.getValue());
            sb.append("</" + entry.getKey() + ">");
        }
        sb.append("</xml>");
        Log.i("ln_wxpay", "toXml _sb:" + sb.toString());
        
        
        return sb.toString();
    }


	/**
	 * Each START_TAG except the root becomes a key whose value is nextText(). Example:
	 * "<xml><return_code>SUCCESS</return_code><prepay_id>p1</prepay_id></xml>" gives
	 * {return_code=SUCCESS, prepay_id=p1}. A repeated tag keeps the last value, and any parse
	 * error is logged and yields null.
	 */
	public Map<String,String> decodeXml(String content) 
	{
		
        try {
	        Map<String,String> xml = new LinkedHashMap<String,String>();
	        XmlPullParser parser = Xml.newPullParser();
	        parser.setInput(new StringReader(content));
	        int event = parser.getEventType();

	        while(event != XmlPullParser.END_DOCUMENT) {
	            String nodeName = parser.getName();
	            switch(event) {
	                default:
	                    break;
	                case XmlPullParser.START_TAG:
	                    if(!"xml".equals(nodeName)) {
	                        // nextText() leaves the parser on the matching END_TAG, so the
	                        // parser.next() below moves past the whole element.
	                        xml.put(nodeName, parser.nextText());
	                    }
	                    break;
	            }

	            event = parser.next();
	        }

	        return xml;
		}
		catch(Exception e) 
		{
			Log.e("ln_wxpay", "decodeXml exception ex:" + e.toString());

		}
		
		return null;
	}
    
    
    /**
     * Picks a random integer 0–9999 with a fresh Random and returns the MD5 digest of its decimal
     * string.
     */
    String genNonceStr() {
        Random random = new Random();  
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Unix time in seconds; genPayReq sends it as a string.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Produces "WXAdr_" followed by the current millisecond clock value.
     */
    private String genOutTradNo() {
        long millis = System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();

        sb.append("WXAdr");
        sb.append("_");
        sb.append(String.valueOf(millis));

        return sb.toString();
    }

    /**
     * Keys are inserted in ascending order because genPackageSign signs in insertion order. attach
     * takes the tpUuid field, not a parameter. Any exception returns null, which then becomes the
     * HTTP body.
     */
    private String genProductArgs(String resultOutTradNo, String priceCent, String body) {
        try {
        	String nonceStr = genNonceStr();

        	Map<String,String> params = new LinkedHashMap<String,String>();
    	    params.put("appid", _appid);
    	    params.put("attach", tpUuid);
    	   
    	    params.put("body", body);
    	    params.put("mch_id", this._mchid);
    	    params.put("nonce_str", nonceStr);
    	    params.put("notify_url", this._notifyurl);
    	    params.put("out_trade_no", resultOutTradNo);
    	    params.put("spbill_create_ip", "127.0.0.1");//取自调用客户端
    	    params.put("total_fee", priceCent);
    	    params.put("trade_type", "APP");
    	    // The signature is computed before "sign" is inserted, so it covers only the ten
    	    // fields above.
    	    params.put("sign", genPackageSign(params));

            String xmlstring = toXml(params);
           
            // Re-decodes the default-charset bytes as ISO-8859-1, one char per byte, so each
            // non-ASCII character of body becomes several chars carrying its encoded bytes.
            xmlstring =  new String(xmlstring.getBytes(), "ISO8859-1");
            Log.i("ln_wxpay", "genProductArgs xmlstring = " + xmlstring);
            return xmlstring;
                        
        } catch (Exception e) {
            Log.e("ln_wxpay", "genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }
     
    /**
     * Signs a separate field set whose lowercase names (noncestr, partnerid, prepayid) differ from
     * the order request's; nonce and timestamp are fresh on each call, so two calls give different
     * signatures.
     */
    private PayReq genPayReq() 
    {
        PayReq req = new PayReq();
        req.appId = this._appid;
        req.partnerId = this._mchid;
        req.prepayId = resultunifiedorder.get("prepay_id");
        // This fixed package value is part of the signed input.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());

        Map<String,String> signParams = new LinkedHashMap<String,String>();
        signParams.put("appid", req.appId);
        signParams.put("noncestr", req.nonceStr);

        signParams.put("package", req.packageValue);
        signParams.put("partnerid", req.partnerId);
        signParams.put("prepayid", req.prepayId);
        signParams.put("timestamp", req.timeStamp);
        
        req.sign = genAppSign(signParams);
        
        Log.i("ln_wxpay", "genPayReq signParams:" + signParams.toString());
        
        return req;
    }


    /**
     * Expects JSON with type, title, desc, transaction and scene; type 1 shares an image by path,
     * 0 shares text, 2 shares a webpage with a file thumbnail. For example
     * {"type":0,"title":"","desc":"hi","transaction":"t1","scene":0} sends the text "hi". Any
     * other type sends nothing.
     */
    public void sendWXShare(String param)
    {
    	try {
			JSONObject json = new JSONObject(param);
			// The cast needs an integer JSON number; a quoted "1" throws ClassCastException, which
			// the JSONException handler does not catch.
			int type = (Integer) json.get("type");
			String imgPath="";
			String title = json.get("title").toString();
			String desc = json.get("desc").toString();
			String transaction = json.get("transaction").toString();
			int scene = (Integer) json.get("scene");
			if (type==1)
			{
				imgPath = json.get("thumb").toString();
				
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(imgPath);// 设置图片的路径

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				msg.title = title;
				msg.description = desc;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.scene = scene;// 分享方式标识
				req.transaction = transaction;// 分享内容标识
				req.message = msg;

				wxApi.sendReq(req);// 发送分享内容
			}
			else if (type==0)
			{
				WXTextObject textObj = new WXTextObject();
				textObj.text = desc;
				
				WXMediaMessage text = new WXMediaMessage();
				text.mediaObject = textObj;
				
				text.description = desc;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = transaction;
				req.message = text;
				req.scene = scene;
				
				wxApi.sendReq(req);
			}
			else if(type==2)
			{
				String url = json.get("url").toString();
				String thumb = json.get("thumb").toString();
					
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msgNews = new WXMediaMessage(webpage);
				msgNews.title = title;
				msgNews.description = desc;
				
				Bitmap thumbBmp = BitmapFactory.decodeFile(thumb);
				msgNews.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req reqNews = new SendMessageToWX.Req();
				reqNews.transaction = transaction;
				reqNews.message = msgNews;
				reqNews.scene = scene;
				wxApi.sendReq(reqNews);
			
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 发送分享内容
	 * 
	 * @param scene
	 *            要发送的朋友 (0:朋友;1:朋友圈)
	 */
	public void sendShareToWX(final String scene,final String URL, final String desc,
			final String name,final String imgPath) throws IOException {

		// 未安装微信
		if (!wxApi.isWXAppInstalled()) {

			// The message reaches mHandler's looper, so the toast shows on the thread that created
			// this WXManager; the method then returns without sending.
			Runnable processor = new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = WX_UNINSTALLED;
					mHandler.sendMessage(msg);
				}
			};

			new Thread(processor).start();
			return;
		}
		// 微信版本过低
		if (!isWXTimeSupport()) {

			Runnable processor = new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = WX_UNSUPPORTED;
					mHandler.sendMessage(msg);
				}
			};

			new Thread(processor).start();
			return;
		}
		
		
		// A missing file ends the call with only console output.
		if(!new File(imgPath).exists()){
			System.out.println(imgPath+"不存在");
			return;
		}
		Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath);

		WXImageObject imageObject= new WXImageObject(imageBitmap);
		
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = imageObject;
		
		message.title = "";
		message.description = "";
		// The full bitmap is recycled right after the thumbnail is scaled from it.
		Bitmap thumb = Bitmap.createScaledBitmap(imageBitmap, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
		imageBitmap.recycle();
		message.thumbData = Util.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = message;
		// "0" selects the chat session; any other string, including "1", selects the timeline.
		req.scene = (scene.equals("0")) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		
		wxApi.sendReq(req);
	}

	/**
	 * Reads the transaction from the extras of the intent that launched MainActivity.
	 */
	private String getTransaction() {
		return new GetMessageFromWX.Req(MainActivity.sActivity.getIntent().getExtras()).transaction;
	}

	/**
	 * Example: "img" gives "img" plus the current milliseconds; null gives the milliseconds alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Copies the internal-storage file named imgName to /PPDownload/ on external storage and
	 * returns the new path, or "" when storage is not mounted or no file matches.
	 */
	public static String saveImgToSDCard(String imgName) throws IOException {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			return "";

		}
		// 获得存储卡的路径
		String strPath = android.os.Environment.getExternalStorageDirectory()
				+ "/PPDownload/";
		// 判断文件是否存在
		File file = new File(strPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] files = MainActivity.sContext.getFilesDir().listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equals(imgName)) {

				// 获得文件路径
				File mypath = MainActivity.sContext.getFilesDir()
						.listFiles()[i];

				try (InputStream inputStream = new FileInputStream(mypath);
						// 获得你保存内容卡的路径
						FileOutputStream outputStream = new FileOutputStream(strPath
								+ imgName)) {
					// The buffer matches the file size, so one read usually copies it all; an
					// empty file gives a zero-length buffer, read returns 0 and an empty copy is
					// written.
					byte[] buffer = new byte[(int) mypath.length()];
					int byteread;
					while ((byteread = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, byteread);
					}
				}

				return strPath + imgName;
			}
		}

		return "";
	}

	public void sendImageContent(String desc, String name,
			String middle,final String imgPath,String packageFile) {
	}

    //发起微信登录

        
    public void sendLoginAuth()
    {
    	// Both login methods send the same scope and differ only in state, which the SDK returns
    	// in the SendAuth response so the receiver can tell which call started the login.
    	final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "login_state";
		wxApi.sendReq(req);

    }
    
    public void sendLogin()
    {
    	final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "app_wechat";
		wxApi.sendReq(req);

        Log.w(TAG, "lnwc1 wxLogin call over.");

    }    
    

    /**
     * Uses server-signed values as given; only appId comes from init, and no local signing or
     * order lookup happens.
     */
    public void sendPayWithSign(String partnerId, String prepayId, String packageValue, String nonceStr,String timeStamp,String sign)
    {
        PayReq req = new PayReq();
        req.appId = this._appid;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        wxApi.sendReq(req);      
        Log.w("ln_wxpay", "sendPayWithSign over.");
    }    

   	/**
   	 * Built in a field initializer, so it binds to the Looper of the thread constructing
   	 * WXManager; constructing it on a thread without a Looper throws.
   	 */
   	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WX_UNINSTALLED:
				Toast.makeText(MainActivity.sActivity, "未安装微信", Toast.LENGTH_SHORT).show();
				break;
			case WX_UNSUPPORTED:
				Toast.makeText(MainActivity.sActivity, "不支持此版本微信", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 判断微信是否安装
	 * 
	 * @return
	 */
	public boolean isWXAppInstalled() {
		return wxApi.isWXAppInstalled();
	}

	/**
	 * 判断微信朋友圈是否支持
	 * 
	 * @return
	 */
	public boolean isWXTimeSupport() {

		// Any installed API level at or above TIMELINE_SUPPORTED_VERSION counts as supported.
		int wxSdkVersion = wxApi.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			return true;
		} else {
			return false;
		}
	}
}
