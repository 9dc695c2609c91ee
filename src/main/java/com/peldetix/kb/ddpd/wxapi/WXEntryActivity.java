/*
 * Runs the WeChat login callback. onCreate builds an IWXAPI from the configured app id and passes
 * it the launching intent, which calls back onResp. A successful SendAuth code is exchanged for an
 * access token on a background thread. getUserInfo then fetches the profile on a second thread and
 * reports the openid to RedpocketSdk.join_Succ. Each failure path reports a message through
 * RedpocketSdk.join_Fail, and the activity finishes itself when the flow ends or fails.
 */
package com.peldetix.kb.ddpd.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.sdk.redpocket.RedpocketSdk;
import com.sdk.utils.PubUtils;
import com.sdk.utils.XLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppActivity implements IWXAPIEventHandler {
    /**
     * Static, so each new instance of this activity replaces the handle stored by the previous
     * one.
     */
    private static IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PubUtils.getWxAppID(this));
        // handleIntent dispatches the incoming intent to onReq or onResp on this handler; without
        // this call the auth result never reaches onResp.
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses are handled; any other response type returns without a callback to
        // RedpocketSdk and without finishing.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp newResp = (SendAuth.Resp) resp;
            //获取微信传回的code
            if (resp.errCode == 0) {
                Log.v("wxauth","wx_getType=" + resp.getType());
                // A zero errCode whose type is COMMAND_PAY_BY_WX takes the empty branch and does
                // nothing.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    String code = newResp.code;
                    // Form body for the code-for-token exchange; the values are concatenated as
                    // they are, with no URL encoding.
                    StringBuffer sb = new StringBuffer();
                    sb.append("appid=" + PubUtils.getWxAppID(this));
                    sb.append("&secret=" + PubUtils.getWxSecret(this));
                    sb.append("&code=" + code);
                    sb.append("&grant_type=authorization_code");
                    //获取微信access_token
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //获取微信的token
                            String weixin_getToken = "https://api.weixin.qq.com/sns/oauth2/access_token";
                            // The POST runs off the UI thread. A null or empty result reports a
                            // failure and finishes; any other result is passed on as raw JSON.
                            String token_postResult = PubUtils.sendPost(weixin_getToken,sb.toString());
                            XLog.v("WXtoken_postResult===" + token_postResult);
                            if (token_postResult != null && token_postResult != ""){
                                getUserInfo(token_postResult);
                            } else {
                                RedpocketSdk.join_Fail("发送 POST 请求出现异常！");
                                finish();
                            }
                        }
                    }).start();
                } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
                }
            }else {
                //授权失败处理
                RedpocketSdk.join_Fail("微信登录授权失败！");
                finish();
            }
        }

    }

    @Override
    public void onReq(BaseReq baseReq) {
    }


    //获取个人数据
    private void getUserInfo(String token_postResult){
        // Parses access_token and openid; a missing key throws JSONException, which the catch
        // below reports as a token failure. The finish() after the try runs as soon as the
        // user-info thread has been started, without waiting for that request.
        try {
            JSONObject token = new JSONObject(token_postResult);
            String access_token = token.getString("access_token");
            String openid = token.getString("openid");
            StringBuffer sb = new StringBuffer();
            sb.append("access_token=" + access_token);
            sb.append("&openid=" + openid);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String weixin_getUserInfo = "https://api.weixin.qq.com/sns/userinfo";
                    String user_postResult = PubUtils.sendPost(weixin_getUserInfo,sb.toString());
                    if (user_postResult != null && user_postResult != ""){
                        XLog.v("WXuser_postResult===" + user_postResult);
                        String openId = "";
                        try {
                            // Only openid is passed on, but nickname and headimgurl are also read,
                            // so a reply missing any of the three keys counts as a failure.
                            JSONObject user = new JSONObject(user_postResult);
                            openId = user.getString("openid");
                            String name = user.getString("nickname");
                            String headimgurl = user.getString("headimgurl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RedpocketSdk.join_Fail("获取微信用户信息失败！");
                            // This failure path returns without calling finish itself.
                            return;
                        }
                        //授权登录成功，调用授权回调方法
                        RedpocketSdk.join_Succ(openId,getApplication());
                    } else {
                        RedpocketSdk.join_Fail("发送 POST 请求出现异常！");
                        finish();
                    }                }
            }).start();
        } catch (Exception e) {
            RedpocketSdk.join_Fail("获取微信 access_token 失败！");
        }finish();
    }

}
