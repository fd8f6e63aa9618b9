/*
 * Binds an email and password to the account by using an emailed verification code. The get-code
 * button checks the address and asks VerifyCodeProtocol for a code. On success, the returned
 * number of seconds starts a TimeCount that disables the button and marks the code valid while it
 * counts down. The bind button checks the address, the password, the code and whether the
 * countdown is still running, then submits them through checkVerifyCode. Every outcome is posted
 * to mHandler, which shows a toast and closes the dialog on success. dismiss also stops the timer.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.protocol.VerifyCodeProtocol;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

/**
 * 邮箱登录绑定
 *
 */
public class BindEmailDialog extends Dialog {
    protected static final int BIND_EMAIL_SUCCESS = 1; // 绑定邮箱成功
    protected static final int BIND_EMAIL_FAIL = 2; // 绑定邮箱失败
    /**
     * Sent whenever checkEmailValid rejects the address, whether it is empty or badly formed.
     */
    protected static final int EMAIL_EMPTY_ERROR = 3; // 邮箱格式错误
    protected static final int PASSWORD_EMPTY_ERROR = 4; // 密码格式错误
    protected static final int CODE_EMPTY_ERROR = 5; // 验证码为空
    protected static final int CODE_OUTDATE_ERROR = 6; // 验证码超时
    protected static final int NETWORK_ERROR = 7; // 网络异常
    private EditText emailInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TimeCount timer;
    private ImageView showPasswd;
    /**
     * Tracks whether the password is shown in plain text; each tap of the eye icon flips it.
     */
    private boolean showPwdFlag = false;
    private Button codeButton;
    private TextView prompt;
    private Context mContext;
    /**
     * Seconds until another code may be requested, taken from the server's reply.
     */
    private int intervalTime = 0; // 发送邮件间隔时间
    /**
     * True only while TimeCount is ticking, so binding is refused before the first code request
     * and after the countdown ends.
     */
    private boolean codeValidFlag = false; // 验证码倒计时标识

    /**
     * Bound to the constructing thread; the protocol callbacks post here, so toasts and dismissal
     * run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_EMAIL_SUCCESS:
                    // Closing on success also cancels the countdown through the overridden
                    // dismiss.
                    dismiss();
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_bind_success"), Toast.LENGTH_LONG).show();
                    break;
                case BIND_EMAIL_FAIL:
                    // A missing or empty message gets the default text.
                    String errMsg = (String) msg.obj;
                    if (errMsg == null || errMsg.isEmpty()) {
                        errMsg = "绑定邮箱失败";
                    }
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case EMAIL_EMPTY_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_invalid_email"), Toast.LENGTH_LONG).show();
                    break;
                case PASSWORD_EMPTY_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_passwd_error"), Toast.LENGTH_LONG).show();
                    break;
                case CODE_EMPTY_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_verify_code_error"), Toast.LENGTH_LONG).show();
                    break;
                case CODE_OUTDATE_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_code_timeout"), Toast.LENGTH_LONG).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };

    /**
     * The context must be an Activity, because getVerifyCode and checkVerifyCode cast it to one.
     */
    public BindEmailDialog(Context context) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mContext = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 获取资源ID
     *
     * @param name 资源名称
     * @return 资源ID
     */
    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(this.getOwnerActivity(), name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this.getContext(),
                ResourceUtils.getLayoutId(this.getContext(),
                        "belsanex_bind"), null);
        emailInput = (EditText) view.findViewById(getResourceId("account_input"));
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setHint(ResourceUtils.getString(mContext, "sf_email_hint"));
        passwordInput = (EditText) view.findViewById(getResourceId("password_input"));
        codeInput = (EditText) view.findViewById(getResourceId("code_input"));
        showPasswd = (ImageView) view.findViewById(getResourceId("show_password"));
        codeButton = (Button) view.findViewById(getResourceId("btn_get_code"));
        prompt = (TextView) view.findViewById(getResourceId("prompt_text"));
        prompt.setText(ResourceUtils.getString(mContext,"sf_bind_email_prompt"));
        codeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String email = emailInput.getText().toString().trim();
                // A rejected address only shows a toast; no request is sent.
                if (!IUtils.checkEmailValid(email)) { //邮箱格式验证
                    sendMessage(EMAIL_EMPTY_ERROR, "");
                } else {
                    getVerifyCode();
                }
            }
        });

        showPasswd.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (!showPwdFlag) {
                    showPwdFlag = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    showPwdFlag = false;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        view.findViewById(getResourceId("btn_bind")).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                String email = emailInput.getText().toString().trim();
                // The email is trimmed but the code and password are sent exactly as typed.
                String code = codeInput.getText().toString();
                String passwd = passwordInput.getText().toString();
                // Checks run in order and only the first failure is reported; for example, a valid
                // email with a bad password and an empty code shows only the password toast.
                if (!IUtils.checkEmailValid(email)) { //邮箱格式验证
                    sendMessage(EMAIL_EMPTY_ERROR, "");
                } else if (!IUtils.checkPasswdValid(passwd)) { //密码格式验证
                    sendMessage(PASSWORD_EMPTY_ERROR, "");
                } else if (code.isEmpty()) { // 验证码
                    sendMessage(CODE_EMPTY_ERROR, "");
                } else if (!codeValidFlag) { // 验证码有效期
                    sendMessage(CODE_OUTDATE_ERROR, "");
                } else {
                    checkVerifyCode();
                }
            }
        });
        setContentView(view);
    }

    private void getVerifyCode(){
        VerifyCodeProtocol.instance().getVerifyCode((Activity)mContext, SFConst.GET_VERIFY_CODE_BY_EMAIL, emailInput.getText().toString().trim(), new YJInfoListener() {

            @Override
            public void onCallBack(int code, String info) {
                if (code == 0) {
                    // info holds the interval in seconds: "60" gives a 60000 ms countdown with
                    // 1000 ms ticks. A non-numeric value would throw NumberFormatException here.
                    intervalTime = Integer.valueOf(info);
                    timer = new TimeCount(intervalTime*1000, 1000);
                    timer.start();
                } else if(code == 10) {
                    sendMessage(NETWORK_ERROR, String.valueOf(info));
                } else {
                    sendMessage(BIND_EMAIL_FAIL, String.valueOf(info));
                }

            }
        });
    }

    private void checkVerifyCode(){
        // Sends the email, the code and the new password together; the result codes map the same
        // way as in getVerifyCode.
        VerifyCodeProtocol.instance().checkVerifyCode((Activity)mContext, SFConst.CHECK_CODE_BY_EMAIL_BIND, emailInput.getText().toString().trim(), codeInput.getText().toString(), passwordInput.getText().toString(), new YJInfoListener() {
            @Override
            public void onCallBack(int code, String msg) {
                if (code == 0) {
                    sendMessage(BIND_EMAIL_SUCCESS, "");
                } else if(code == 10) {
                    sendMessage(NETWORK_ERROR, msg);
                } else {
                    sendMessage(BIND_EMAIL_FAIL, msg);
                }
            }
        });
    }

    /**
     * 通过Hanlder处理UI显示
     *
     * @param what
     */
    private void sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // Posted with no delay, so feedback appears as soon as the handler's thread runs it.
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Unlike the non-cancelable setting, back closes the dialog, and dismiss stops the
            // countdown.
            this.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭dialog
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling stops onTick and onFinish from updating the button or the valid flag after
        // the dialog is closed.
        if (timer != null) {
            timer.cancel();
        }
    }
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕后的界面
            // When time runs out, the code counts as expired and the button can request a new one.
            codeValidFlag = false;
            codeButton.setText(ResourceUtils.getString(mContext, "sf_get_verify_code"));
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on every tick, so the code counts as valid from the first tick until onFinish.
            codeValidFlag = true;
            codeButton.setClickable(false);//防止重复点击
            String time=ResourceUtils.getString(getContext(),"sf_time_show");
            // For example, 59400 ms left gives 59, which is formatted into the sf_time_show
            // pattern.
            String text=String.format(time,millisUntilFinished / 1000);
            codeButton.setText(text);
        }
    }
}
