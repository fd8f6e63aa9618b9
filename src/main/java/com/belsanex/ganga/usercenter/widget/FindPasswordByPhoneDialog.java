/*
 * Lets a user reset a password with a phone verification code. The code button asks
 * VerifyCodeProtocol for a code, and the reset button checks the inputs locally before sending
 * code and new password for checking. Protocol callbacks only post integer codes through
 * sendMessage to mHandler, which shows toasts or, on success, swaps this dialog for
 * UserLoginDialog. A successful code request starts TimeCount, which locks the code button for the
 * number of seconds the server returned, and dismiss cancels that timer. defaultAccount, taken
 * from customParams, is the identifier sent with both requests and handed to the next dialog.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.protocol.VerifyCodeProtocol;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

/**
 * 通过手机找回密码
 */
public class FindPasswordByPhoneDialog extends Dialog {
    /**
     * Besides requesting a code, this button shows the countdown; TimeCount changes its text and
     * clickability.
     */
    private Button codeButton;
    private EditText passwdInput;
    private EditText codeInput;
    private ImageView showPasswd;

    /**
     * Starts false, so the first tap on the eye icon switches the input to visible text.
     */
    private boolean showPwdFlag = false;
    private TimeCount timer;

    /**
     * Cooldown in seconds, parsed from the value of a successful code request.
     */
    private int intervalTime = 0;
    private Activity activity;
    private String defaultAccount = "";

    /**
     * Message codes read by mHandler's switch; they only need to be distinct within this dialog.
     */
    private static final int SET_PHONE_PASSWD_SUCCESS = 1;
    private static final int SET_PHONE_PASSWD_FAIL = 2;
    private static final int PASSWORD_EMPTY_ERROR = 3;
    private static final int CODE_EMPTY_ERROR = 4;
    private static final int CODE_OUTDATE_ERROR = 5;
    private static final int NETWORK_ERROR = 6;

    /**
     * customParams is cast to String, so any other type throws ClassCastException. The dialog is
     * neither cancelable nor closed by outside touches, leaving the back button, back key and
     * success as the ways out. requestFeature has to run before setContentView, which happens
     * later in onCreate.
     */
    public FindPasswordByPhoneDialog(Activity activity, Object customParams) {
        super(activity, ResourceUtils.getThemeId(activity, "sf_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.activity = activity;
        defaultAccount = (String) customParams;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    protected int getResourceId(String resName) {
        return ResourceUtils.getResourceId(getContext(), resName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置界面
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout and view ids are looked up at runtime through ResourceUtils, so these resource
        // names must exist in the app's resources.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_find_and_set_password"), null);
        passwdInput = (EditText) view.findViewById(getResourceId("password_input"));
        codeInput = (EditText) view.findViewById(getResourceId("code_input"));
        showPasswd = (ImageView) view.findViewById(getResourceId("show_password"));
        codeButton = (Button) view.findViewById(getResourceId("btn_get_code"));

        view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                FindPasswordDialog dialog = new FindPasswordDialog(activity, defaultAccount);
                dialog.show();
            }
        });

        codeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 获取验证码
                getVerifyCode();
            }
        });

        // 设置密码是否可见
        showPasswd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!showPwdFlag) {
                    showPwdFlag = true;
                    passwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPwdFlag = false;
                    passwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // 重置密码
        view.findViewById(getResourceId("btn_reset_password")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //设置
                String passwd = passwdInput.getText().toString();

                // The code is checked before the password, so each tap shows at most one toast,
                // and the network request runs only when both checks pass.
                if (codeInput.getText().toString().isEmpty()) {      //检测输入验证码
                    sendMessage(CODE_EMPTY_ERROR, "");
                }else if (!IUtils.checkPasswdValid(passwd)) {       //检验密码
                    // Sent whenever IUtils.checkPasswdValid rejects the password, not only when it
                    // is empty.
                    sendMessage(PASSWORD_EMPTY_ERROR, "");
                }else {                // 判断验证码
                    checkVerifyCode();
                }
            }
        });
        setContentView(view);
    }

    //获取手机验证码
    private void getVerifyCode(){
        // In the callback, ret 0 means success and value holds the cooldown as text. ret 10 means
        // a network error, and any other ret is a failure whose value is shown as the error text.
        VerifyCodeProtocol.instance().getVerifyCode(activity, SFConst.GET_VERIFY_CODE_BY_PHONE, defaultAccount, new YJInfoListener() {
            @Override
            public void onCallBack(int ret, String value) {
                if (ret == 0) {
                    // Integer.valueOf throws NumberFormatException if value is not numeric. For
                    // example, "60" gives TimeCount(60000, 1000), which ticks once a second for a
                    // minute.
                    intervalTime = Integer.valueOf(value);         //获取验证码成功
                    timer = new TimeCount(intervalTime * 1000, 1000);       //倒计时(秒)
                    timer.start();
                }else if (ret == 10) {       //网络错误
                    sendMessage(NETWORK_ERROR, "");
                }else {         //获取失败
                    sendMessage(SET_PHONE_PASSWD_FAIL, value);
                }
            }
        });
    }

    //校验验证码并重置密码
    private void checkVerifyCode(){
        // One request carries account, code and new password, so checking the code and setting the
        // password happen together on the server side.
        VerifyCodeProtocol.instance().checkVerifyCode(activity, SFConst.CHECK_CODE_BY_PHONE_FIND_PASSWD,defaultAccount, codeInput.getText().toString(), passwdInput.getText().toString(), new YJInfoListener() {
            @Override
            public void onCallBack(int ret, String value) {
                if (ret == 0) {
                    sendMessage(SET_PHONE_PASSWD_SUCCESS, "");
                }else if (ret == 10) {       //网络连接错误
                    sendMessage(NETWORK_ERROR, "");
                }else{
                    sendMessage(SET_PHONE_PASSWD_FAIL, value);
                }
            }
        });
    }

    /**
     * Posting through mHandler moves the UI work onto the thread that created the dialog, whatever
     * thread the protocol callback runs on.
     */
    private void sendMessage(int msgInt, Object msgValue) {
        Message msg = new Message();
        msg.what = msgInt;
        msg.obj = msgValue;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden for every message, including the local validation
            // errors.
            IUtils.hideProgressDialog();
            switch (msg.what) {
                case SET_PHONE_PASSWD_SUCCESS:
                    dismiss();
                    UserLoginDialog dialog =  new UserLoginDialog(activity, defaultAccount);
                    dialog.show();
                    break;
                case SET_PHONE_PASSWD_FAIL:
                    String errMsg = String.valueOf(msg.obj);
                    // An empty server message is replaced by a fixed default text.
                    errMsg = (null == errMsg || errMsg.isEmpty() ? "手机设置密码失败" : errMsg);
                    Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case PASSWORD_EMPTY_ERROR:
                    Toast.makeText(activity,ResourceUtils.getString(activity, "sf_passwd_error"), Toast.LENGTH_LONG).show();
                    break;
                case CODE_EMPTY_ERROR:
                    Toast.makeText(activity, ResourceUtils.getString(activity, "sf_verify_code_error"), Toast.LENGTH_LONG).show();
                    break;
                case CODE_OUTDATE_ERROR:
                    Toast.makeText(activity, ResourceUtils.getString(activity, "sf_code_timeout"), Toast.LENGTH_LONG).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(activity,ResourceUtils.getString(activity, "sf_network_error"), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking that the repeat count is 0 reacts only to the first press, so holding the key
        // does not open several login dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dismiss();
            UserLoginDialog dialog =  new UserLoginDialog(activity, defaultAccount);
            dialog.show();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void dismiss() {
        // Cancelling here stops further ticks from updating codeButton after the dialog is gone,
        // on every exit path, since all of them call dismiss.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Counts down millisInFuture in countDownInterval steps and mirrors the remaining seconds on
     * codeButton.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick arrives right after start, so the button locks almost at once.
            codeButton.setClickable(false);
            String timeFormat = ResourceUtils.getString(activity, "sf_time_show");
            // sf_time_show is a format string with one argument, a long of whole seconds. The
            // division truncates, so 59400 ms shows 59.
            String time = String.format(timeFormat, (millisUntilFinished / 1000));
            codeButton.setText(time);
        }

        @Override
        public void onFinish() {
            // Restores the label and clickability so that another code can be requested.
            codeButton.setText(ResourceUtils.getString(activity, "sf_get_verify_code"));
            codeButton.setClickable(true);
        }
    }
}
