/*
 * Static helpers that set up a WeChat IWXAPI for an activity and send either a login authorization
 * request or a webpage share to a chat session. WXAuthorization(Activity) has to run first,
 * because both senders use the static api it creates. Share results go back to the game through
 * AppActivity.setTsCallback with code 3.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAuthorization {
    private static Activity mActivity;
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String TAG = WXAuthorization.class.getName();
    private static IWXAPI api;


    /**
     * A static method named like the class, not a constructor; each call replaces the stored
     * activity and api.
     */
    public static void WXAuthorization(Activity activity) {
        mActivity = activity;
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
        // 将你的weixinApp注册到微信
        api.registerApp(APP_ID);
    }

    //获得授权
    public static void doAuthorizing(){
        SendAuth.Req req =new SendAuth.Req();
        // Requests the snsapi_userinfo scope; the result arrives asynchronously through the SDK's
        // response handler, not from this method.
        req.scope = "snsapi_userinfo";
        req.state = "wx_getAuthorization";
        api.sendReq(req);
    }

    public static void WXshare(String shareUrl, String shareTitle, String shareDesc){

        //判断微信有没安装
        if (!api.isWXAppInstalled()) {//如果你的应用未安装或者没有提供分享的API就会返回false
            // If WeChat is not installed, a fail result is reported at once and no request is
            // sent.
            AppActivity.setTsCallback(3, "{\"msgType\":\"wxShare\",\"shareResult\":\"fail\"}");
        }else {
			WXWebpageObject object = new WXWebpageObject();
			WXMediaMessage message = new WXMediaMessage(object);
			object.webpageUrl = shareUrl;
            message.title = shareTitle;
            message.description = shareDesc;
			// No thumbnail is attached; the share carries only the link, title and description.
			message.setThumbImage(null);//没有用到图片==只是简单的分享直接仿制文本即可

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage";
			req.message = message;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
            JSONObject ret = new JSONObject();
            try {
                ret.put("msgType", "wxShare");
                ret.put("shareResult", "success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "success" is reported as soon as sendReq is called, regardless of its return value
            // or of what the user then does in WeChat.
            AppActivity.setTsCallback(3, ret.toString());
        }
	}
}
