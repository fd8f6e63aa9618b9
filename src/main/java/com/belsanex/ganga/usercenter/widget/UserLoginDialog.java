/*
 * Shows a login dialog with account and password fields, plus shortcuts to quick registration,
 * phone registration, password recovery, a list of past accounts, and QQ or WeChat login. Login
 * and quick registration send a request through ComReq and parse the binary reply with
 * ProtocolParser. On success they fill the static UserInfo fields and post a code to mHandler. The
 * handler hides the progress dialog, then either completes the login and notifies the SFUserCenter
 * login listener, or shows a toast. The account field, password field, history button and
 * history-open flag are static, so setHistoryAccount acts on whichever instance last ran onCreate.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJUserInfo;
import com.belsanex.ganga.usercenter.chunk.LoginChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.chunk.QuickRegChunk;
import com.belsanex.ganga.usercenter.chunk.QuickRegChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.thirdlogin.QQLoginActivity;
import com.belsanex.ganga.usercenter.thirdlogin.ThirdLoginInfo;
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

import java.util.ArrayList;

import org.apache.http.ProtocolException;

/**
 * 登录窗口
 */
public class UserLoginDialog extends Dialog {

    /**
     * The hosting Activity, used for toasts, resource strings and for launching the follow-up
     * dialogs and activities.
     */
    private Activity mContext;

    /**
     * These views are static so that setHistoryAccount can reach them; each onCreate overwrites
     * them with the newest dialog's views.
     */
    private static EditText mAccountInput;
    private static EditText mPasswdInput;
    private static RelativeLayout mMoreAccount;
    private ListView mAccountList;
    private ArrayList<String> mHistoryAccounts;
    /**
     * True while the history drop-down is open; it is toggled by the more-account button and reset
     * when an entry is picked or setHistoryAccount runs.
     */
    private static boolean isShowHistoryAccount = false;
    private ImageView passwdShow;
    /**
     * False means the password is masked; the eye icon flips it.
     */
    private boolean showPwdFlag = false;

    /**
     * Uses the sf_dialog_style theme and can't be closed by touching outside or by the system
     * cancel; only the Back handling in onKeyDown and the buttons dismiss it.
     */
    public UserLoginDialog(Activity context, Object customParams) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;
        // requestFeature has to run before content is set, and setContentView only happens later
        // in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Requires a dialog to have run onCreate first, because the static views start null. Clears
     * the account field if it holds the given account (compared after trimming), shows or hides
     * the history button, and marks the list as closed. INVISIBLE keeps the button's layout space.
     */
    public static void setHistoryAccount(String account, boolean isShow) {
        String exist = mAccountInput.getText().toString().trim();
        if (account.equals(exist)) {
            mAccountInput.setText("");
        }
        if (isShow) {
            mMoreAccount.setVisibility(View.VISIBLE);
        } else {
            mMoreAccount.setVisibility(View.INVISIBLE);
        }
        isShowHistoryAccount = false;
    }

    /**
     * Views are looked up by resource name at runtime rather than by generated R constants.
     */
    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(getContext(), name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_login_dialog"), null);
        mAccountInput = (EditText) view.findViewById(getResourceId("account_input"));

        mPasswdInput = (EditText) view.findViewById(getResourceId("password_input"));
        passwdShow = (ImageView) view.findViewById(getResourceId("show_password"));
        // The first tap sets the flag and switches the field to the visible-password input type.
        // The next tap switches it back to the masked type.
        passwdShow.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                if (!showPwdFlag) {
                    showPwdFlag = true;
                    mPasswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPwdFlag = false;
                    mPasswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });


        mAccountList = (ListView) view.findViewById(getResourceId("history_accounts"));
        // Raised so the drop-down draws over the fields it overlaps.
        mAccountList.bringToFront();
        mAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mHistoryAccounts, which is the same list given to the adapter on
                // the last open.
                mAccountInput.setText(mHistoryAccounts.get(position));
                mAccountList.setVisibility(View.INVISIBLE);
                isShowHistoryAccount = false;
            }
        });


        // Loaded here only to decide below whether the history button is shown.
        mHistoryAccounts = HistoryAccountsInfo.getHistoryAccount(mContext);
        // A new dialog starts with its history list closed.
        isShowHistoryAccount = false;

        mMoreAccount = (RelativeLayout) view.findViewById(getResourceId("more_account"));
        mMoreAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opening reloads the accounts and builds a new adapter, so accounts saved
                // since the last opening appear and list positions match mHistoryAccounts.
                if (isShowHistoryAccount) {
                    mAccountList.setVisibility(View.INVISIBLE);
                    isShowHistoryAccount = false;
                } else {
                    mHistoryAccounts = HistoryAccountsInfo.getHistoryAccount(mContext);
                    HistoryAccountAdapter adapter = new HistoryAccountAdapter(mContext, mHistoryAccounts);
                    mAccountList.setAdapter(adapter);
                    mAccountList.setVisibility(View.VISIBLE);
                    isShowHistoryAccount = true;
                }
            }
        });
        // The button is hidden only for a non-null, empty list; a null list leaves it visible.
        if (mHistoryAccounts != null && mHistoryAccounts.size() == 0) {
            mMoreAccount.setVisibility(View.INVISIBLE);
        } else {
            mMoreAccount.setVisibility(View.VISIBLE);
        }

        view.findViewById(getResourceId("btn_login")).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // The account is trimmed but the password is not, so surrounding spaces count
                // toward the password length check.
                String error = checkLoginAccount(mAccountInput.getText().toString().trim(), mPasswdInput.getText().toString());
                if (error != null) {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                } else {
                    userLogin();
                }
            }
        });

        view.findViewById(getResourceId("btn_quick_reg")).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                quickRegister();
            }
        });

        LinearLayout thirdLoginBar = (LinearLayout) view.findViewById(getResourceId("third_login_bar"));
        // The QQ icon is added only when both the app id and the key are non-empty; the bar is
        // made visible only when at least one third-party icon is added.
        if (!ThirdLoginInfo.qqAppId.isEmpty() && !ThirdLoginInfo.qqAppKey.isEmpty()) {
            thirdLoginBar.setVisibility(View.VISIBLE);
            ImageView qqlogin = new ImageView(getContext());
            qqlogin.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "qq_image"));
            qqlogin.setPadding(5, 0, 5, 0);
            thirdLoginBar.addView(qqlogin);
            qqlogin.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Closes this dialog before QQLoginActivity starts, so that activity carries
                    // on the login.
                    dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mContext, QQLoginActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
        if (!ThirdLoginInfo.wxAppId.isEmpty() && !ThirdLoginInfo.wxAppSecret.isEmpty()) {
            thirdLoginBar.setVisibility(View.VISIBLE);
            ImageView wxlogin = new ImageView(getContext());
            wxlogin.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "wx_image"));
            wxlogin.setPadding(5, 0, 5, 0);
            thirdLoginBar.addView(wxlogin);
            wxlogin.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    LogHelper.log("wx login");
                    dismiss();
                    Intent intent = new Intent();
                    // The WeChat entry activity is addressed by class name inside the host app's
                    // own package, for example "<package>.wxapi.WXEntryActivity", and launched
                    // with ACTION_MAIN.
                    ComponentName cmp = new ComponentName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setComponent(cmp);
                    mContext.startActivity(intent);
                }
            });
        }

        LinearLayout reglayout = (LinearLayout) view.findViewById(getResourceId("register_bar"));
        reglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PhoneRegisterDialog regDlg = new PhoneRegisterDialog(mContext);
                regDlg.show();
            }
        });

        RelativeLayout forgotpwdlayout = (RelativeLayout) view.findViewById(getResourceId("forget_pwd_bar"));
        forgotpwdlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The current trimmed account text is handed to the recovery dialog.
                FindPasswordDialog findPasswordDlg = new FindPasswordDialog(mContext, mAccountInput.getText().toString().trim());
                findPasswordDlg.show();
            }
        });
        setContentView(view);
    }

    /**
     * Sends the entered account and password as a LOGIN_REQ and expects a LOGIN_RESP chunk in the
     * reply. The result arrives in the listener and is passed on to mHandler.
     */
    private void userLogin() {
        String username = mAccountInput.getText().toString().trim();
        String password = mPasswdInput.getText().toString();

        LoginChunkBuilder loginChunkBuilder = new LoginChunkBuilder(username, password);

        ComReq cq = new ComReq();
        cq.request(mContext, 1, true, loginChunkBuilder, YJSdkProtocol.LOGIN_REQ,
                YJSdkProtocol.LOGIN_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR data, String notes) {
                        // Default error text, replaced by the server's msg once a response chunk
                        // is parsed.
                        String errorMsgString = "登陆失败";
                        if (result) {
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(YJSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(data.byteArray());
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(YJSdkProtocol.LOGIN_RESP);
                                if (loginRespChunk != null) {
                                    LogHelper.log("userLogin: #result=" + loginRespChunk.toString());
                                    errorMsgString = loginRespChunk.msg;
                                    // A result of 0 means success. The session id, user id and
                                    // name go into UserInfo, extend is cleared, and LOGIN_SUCCESS
                                    // is posted; the return skips the error reporting below.
                                    if (loginRespChunk.result == 0) {
                                        UserInfo.setLoginType(UserInfo.LOGIN_TYPE_YIJIE);

                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setUserName(loginRespChunk.userName);
                                        UserInfo.setExtend("");

                                        dismiss();
                                        sendMessage(LOGIN_SUCCESS, "");
                                        return;
                                    }
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }

                        // Every other outcome ends here: a failed request, a ProtocolException, a
                        // missing chunk or a nonzero result. The note "networkerror" selects
                        // NETWORK_ERROR; anything else reports LOGIN_ERROR with the server text or
                        // the default.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, "网络错误");
                        } else {
                            sendMessage(LOGIN_ERROR, errorMsgString);
                        }
                    }
                });
    }

    /**
     * The request body is a single empty UTF-8 string with a ULEB128 length prefix. The reply is
     * expected to carry both a QUICK_REG_RESP and a LOGIN_RESP chunk, so both parsers are
     * registered.
     */
    private void quickRegister() {

        IPW w = new IPW();
        w.writeUTF8WithULEB128Length("");

        ComReq cq = new ComReq();
        cq.request(mContext, 1, true, w, YJSdkProtocol.QUICK_REG_REQ,
                YJSdkProtocol.QUICK_REG_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR data, String notes) {
                        LogHelper.log("quickRegister: #response=" + result);

                        if (result) {
                            ProtocolParser parser = new ProtocolParser();
                            QuickRegChunkParser quickRegChunkParser = new QuickRegChunkParser();
                            parser.addChunkParser(YJSdkProtocol.QUICK_REG_RESP, quickRegChunkParser);
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(YJSdkProtocol.LOGIN_RESP, loginRespChunkParser);

                            try {
                                ProtocolData protocolData = parser.parse(data.byteArray());

                                QuickRegChunk quickRegChunk = (QuickRegChunk) protocolData.get(YJSdkProtocol.QUICK_REG_RESP);
                                if (quickRegChunk != null) {
                                    LogHelper.log("quickRegister: #result=" + quickRegChunk.result + " #username=" + quickRegChunk.userName);

                                    // Success needs a quick-registration result of 0 and a login
                                    // chunk whose result is also 0. The password from the
                                    // quick-registration chunk is stored in UserInfo, and unlike
                                    // userLogin, extend is left as it was.
                                    if (quickRegChunk.result == 0) {
                                        LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(YJSdkProtocol.LOGIN_RESP);
                                        if (loginRespChunk != null && loginRespChunk.result == 0) {
                                            UserInfo.setLoginType(UserInfo.LOGIN_TYPE_YIJIE);

                                            UserInfo.setSessionId(loginRespChunk.sessionId);
                                            UserInfo.setUserId(loginRespChunk.userId);
                                            UserInfo.setUserName(loginRespChunk.userName);
                                            UserInfo.setPassWord(quickRegChunk.passWord);

                                            dismiss();
                                            sendMessage(QUICK_REG_SUCCESS, "");

                                            return;
                                        }
                                    }
                                } else {
                                    LogHelper.log("quickRegister: quickRegChunk == null");
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }

                        // Any failure path reports either a network error or the fixed
                        // quick-registration failure text.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, "网络错误");
                        } else {
                            sendMessage(QUICK_REG_ERROR, "一键注册失败");
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, not an auto-repeat, dismisses the dialog; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    // 登陆成功
    private void showLoginSuccess() {
        // Runs on LOGIN_SUCCESS, after userLogin's callback has filled UserInfo. It saves the
        // login, adds the user name to the history list, sets the login flag, and passes a
        // YJUserInfo built from UserInfo to the login listener. Quick registration success goes to
        // QuickRegDialog instead.
        AcessInfo.saveUserLoginInfo(mContext, false);
        HistoryAccountsInfo.setHistoryAccount(mContext, UserInfo.getUserName());
        IUtils.setLoginFlag(true);
        YJUserInfo userinfo = new YJUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
        SFUserCenter.instance().getLoginListener().loginSuccess(userinfo);

        // 第三方登录事件标记
        thirdStatisticsLogin();
    }

    // 第三方登录事件标记
    private void thirdStatisticsLogin() {
        // Reports the user id to the statistics SDKs: JRTT uses TeaAgent, REYUN uses Tracking, and
        // OPEN uses both. Any other switch value sends nothing.
        switch (IUtils.getThirdStatisticsSwitch()) {
            case IUtils.THIRD_STATISTICS_JRTT:
                TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
                EventUtils.setLogin("username", true);
                break;

            case IUtils.THIRD_STATISTICS_REYUN:
                Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
                break;

            case IUtils.THIRD_STATISTICS_OPEN:
                TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
                EventUtils.setLogin("username", true);

                Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
                break;
        }
    }

    /**
     * Posting to mHandler moves the UI work onto the thread whose Looper the handler was created
     * with, which is the thread that constructed this dialog.
     */
    private void sendMessage(int what, String msg) {
        Message m = new Message();
        m.what = what;
        m.obj = msg;
        mHandler.sendMessage(m);
    }

    /**
     * Message codes for mHandler; the text, if any, travels in Message.obj.
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_ERROR = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int QUICK_REG_SUCCESS = 4;
    public static final int QUICK_REG_ERROR = 5;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden for every code before it is dispatched.
            IUtils.hideProgressDialog();
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    showLoginSuccess();
                    break;
                case LOGIN_ERROR:
                case QUICK_REG_ERROR:
                    String message = (String) msg.obj;
                    // A null or empty server message falls back to the default login-failure text,
                    // so quick-registration errors with empty text also show that text.
                    if (message == null || message.isEmpty()) {
                        message = "登陆失败";
                    }
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    SFUserCenter.instance().getLoginListener().loginFail(message);
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
                    // If this dialog has already been dismissed, a fresh login dialog is opened so
                    // the user can retry.
                    if(!isShowing()){
                        UserLoginDialog loginDlg = new UserLoginDialog(mContext,"");
                        loginDlg.show();
                    }
                    break;
                case QUICK_REG_SUCCESS:
                    // This dialog was dismissed in quickRegister before the code was posted, so
                    // only QuickRegDialog remains on screen.
                    QuickRegDialog quickReg = new QuickRegDialog(mContext);
                    quickReg.show();
                    break;
            }
        }
    };

    /**
     * Returns null when the input passes, otherwise a localized message. An empty account or an
     * empty password gives sf_account_input_empty. A password shorter than IUtils.MIN_LENGTH gives
     * sf_passwd_error. The account length is not checked.
     */
    public String checkLoginAccount(String loginname, String pwd) {
        boolean error = loginname == null || loginname.isEmpty();
        if (!error)
            error = pwd == null || pwd.isEmpty();
        if (error) {
            return ResourceUtils.getString(mContext, "sf_account_input_empty");
        }
        if (pwd.length() < IUtils.MIN_LENGTH)
        {
            return ResourceUtils.getString(mContext, "sf_passwd_error");
        }
        return null;
    }
}
