/*
 * Shows the last-used account while a quick login runs, then sends the user on to the game or back
 * to the login dialog. The constructor starts the request for account types other than QQ and
 * WeChat. autoLogin writes the user id and session, sends them with ComReq, and parses the
 * LOGIN_RESP chunk into the static UserInfo. It then posts a result code through sendMessage.
 * mHandler receives that code about a second later, closes this dialog, and acts on it. It reports
 * success to the login listener and statistics, or shows a toast and opens UserLoginDialog. The
 * change-account button sets interruptAuto, which makes the handler only close the dialog.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJUserInfo;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.thirdlogin.QQLogin;
import com.belsanex.ganga.usercenter.thirdlogin.WeiXinLogin;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.apache.http.ProtocolException;

/**
 *
 * @decription:上次登录用户信息展示界面
 */
public class AutoLoginDialog extends Dialog {
    /**
     * Activity used for toasts, for saving login info and as the host of any UserLoginDialog
     * opened after a failure.
     */
    Activity mContext;
    /**
     * Every result message is posted this many milliseconds later, so the dialog stays visible for
     * about one second after the response arrives.
     */
    private static final int AUTO_LOGIN_TIME = 1000;//登录等待时间
    private static final int LOGIN_SUCCESS = 1;//快速登录成功
    private static final int LOGIN_ERROR = 2;//快速登录失败
    private static final int NETWORK_ERROR = 3;//网络异常
    /**
     * Set by the change-account button and reset by autoLogin; the handler checks it after
     * dismissing, so a late response only closes the dialog.
     */
    boolean interruptAuto = false;


    /**
     * Created with no looper argument, so it is bound to the thread that constructs the dialog,
     * and the network callback's results are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            UserLoginDialog dialog = null;
            String errMsg;
            // Dismissal comes before the interrupt check, so the dialog closes for every outcome,
            // including an interrupted one.
            if (isShowing()) {
                dismiss();
            }
            if (!interruptAuto) {
                // A null obj would become the text "null", which is not empty and so would not get
                // the default message below.
                errMsg = String.valueOf(msg.obj);
                switch (msg.what) {
                    case LOGIN_SUCCESS:
                        AcessInfo.saveUserLoginInfo(mContext, false);
                        IUtils.setLoginFlag(true);
                        // Reads the user id, name and session id that autoLogin stored just before
                        // posting LOGIN_SUCCESS.
                        YJUserInfo userinfo = new YJUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                UserInfo.getSessionId(), UserInfo.getExtend());
                        SFUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                        thirdStatisticsLogin();
                        break;
                    case LOGIN_ERROR:
                        if (errMsg.isEmpty()) {
                            errMsg = "登陆失败，请重新登陆";
                        }
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                        AcessInfo.saveUserLoginInfo(mContext, true);
                        dialog = new UserLoginDialog(mContext, "Login");
                        dialog.show();
                        break;
                    case NETWORK_ERROR:
                        // Unlike LOGIN_ERROR, this branch does not call saveUserLoginInfo before
                        // reopening the login dialog.
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                        dialog = new UserLoginDialog(mContext, "Login");
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
    };

    public AutoLoginDialog(Activity context) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mContext = context;
        // requestFeature has to run before content is set, and setContentView only happens later
        // in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // QQ and WeChat sessions are handed to QQLogin and WeiXinLogin. Only other types send
        // the quick-login request, and it starts in the constructor, before the dialog is shown.
        if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_QQ) {
        	QQLogin qqlogin = new QQLogin();
        	qqlogin.checkSessionValid();
        } else if (UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_WX){
        	WeiXinLogin wxlogin = new WeiXinLogin();
        	wxlogin.refreshAccessToken();
        } else {
        	autoLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(
                getContext(),
                ResourceUtils.getLayoutId(getContext(),
                        "belsanex_auto_login"), null);
        setContentView(view);
        TextView account = (TextView) view.findViewById(getResourceId("user_account"));
        String username;
        // The SDK's own account shows its name. Third-party logins show the extend value instead.
        if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_YIJIE){
            username = UserInfo.getUserName();
        } else {
            username = UserInfo.getExtend();
        }
        // The account name followed by the sf_logging resource string.
        String title = username + ResourceUtils.getString(mContext, "sf_logging");
        account.setText(title);
        Button changeAccount = (Button) view.findViewById(getResourceId("change_accout"));
        changeAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The flag is set before logout, so any result still pending is ignored when the
                // handler runs.
                interruptAuto = true;
                SFUserCenter.instance().logout(mContext);
            }
        });
    }

    /**
     * 快速登录请求
     */
    public void autoLogin() {
        // Request body order: the user id as an unsigned 64-bit value, then the session as UTF-8
        // with a ULEB128 length prefix.
        long userid = UserInfo.getUserId();
        String session = UserInfo.getSessionId();
        interruptAuto = false;
        IPW writer = new IPW();
        writer.writeU64(userid);
        writer.writeUTF8WithULEB128Length(session);
        ComReq comReq = new ComReq();
        comReq.request(mContext, 1, true,
                writer, YJSdkProtocol.AUTO_LOGIN_REQ, YJSdkProtocol.LOGIN_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        ProtocolParser parser;
                        LoginRespChunkParser loginRespChunkParser;
                        ProtocolData protocolData;
                        LoginRespChunk loginRespChunk;
                        // Fallback text, kept when the transport fails, parsing throws or the
                        // LOGIN_RESP chunk is missing.
                        String errMsg = "登陆失败";
                        if (result) {
                            parser = new ProtocolParser();
                            loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(YJSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                protocolData = parser.parse(reader.byteArray());
                                loginRespChunk = (LoginRespChunk) protocolData.get(YJSdkProtocol.LOGIN_RESP);
                                if (loginRespChunk != null ) {
                                    // A chunk with a non-zero result keeps its server message as
                                    // the error text used below.
                                    errMsg = loginRespChunk.msg;
                                    LogHelper.log("autoLogin #result=" + loginRespChunk.result);
                                    if (loginRespChunk.result == 0) {
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        LogHelper.log("autoLogin #thirdUserName=" + loginRespChunk.thirdUserName);
                                        // A non-empty third-party name takes priority over the
                                        // plain user name.
                                        if (loginRespChunk.thirdUserName == null || loginRespChunk.thirdUserName.isEmpty()) {
                                            UserInfo.setUserName(loginRespChunk.userName);
                                        } else {
                                            UserInfo.setUserName(loginRespChunk.thirdUserName);
                                        }
                                        sendMessage(LOGIN_SUCCESS, "");
                                        // Returning here skips the failure dispatch below, so a
                                        // success posts exactly one message.
                                        return;
                                    }
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }
                        // Every failure path reaches this point: a "networkerror" note chooses
                        // NETWORK_ERROR with the localized text, and anything else chooses
                        // LOGIN_ERROR with errMsg.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, ResourceUtils.getString(mContext, "sf_network_error"));
                        } else {
                            sendMessage(LOGIN_ERROR, errMsg);
                        }
                    }
                });
    }

    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(getContext(), name);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press, so back cannot close this dialog; only repeats of a held
        // key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通过Hanlder处理UI显示
     *
     * @param what
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessageDelayed(msg, AUTO_LOGIN_TIME);
    }

    /**
     * Reports the logged-in user id according to the statistics switch: OPEN sends it to
     * TeaAgent/EventUtils and to Tracking, JRTT only to the first pair, REYUN only to Tracking,
     * and any other value to none.
     */
    private void thirdStatisticsLogin(){
        switch(IUtils.getThirdStatisticsSwitch()){
            case IUtils.THIRD_STATISTICS_OPEN:
                TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
                EventUtils.setLogin("username",true);
                Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
                break;
            case IUtils.THIRD_STATISTICS_JRTT:
                TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
                EventUtils.setLogin("username",true);
                break;
            case IUtils.THIRD_STATISTICS_REYUN:
                Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
                break;
            default:
                break;
        }
    }
}
