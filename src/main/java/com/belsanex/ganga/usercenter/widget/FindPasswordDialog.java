/*
 * Asks for an account name, looks up through UserInfoIml.getBindInfo how that account can recover
 * its password, and routes the user to the matching dialog. The callback parses a JSON reply into
 * state bits, phone and email, then posts a message to mHandler. The handler dismisses this dialog
 * and opens the phone, email or other recovery dialog, or shows an error toast. A phone binding
 * takes precedence over email when both bits are set. The back button and the back key both return
 * to UserLoginDialog with the trimmed account text.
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
import android.widget.EditText;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.protocol.UserInfoIml;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordDialog extends Dialog {
    /**
     * Assigned in onCreate; the click listeners and mHandler read it again later rather than
     * storing the account.
     */
    private EditText mAccountInput;
    private Activity mContext;

    /**
     * Codes for mHandler's switch, distinct within this dialog.
     */
    private static final int ACCOUNT_VERIFY_SUCCESS = 1;
    private static final int ACCOUNT_VERIFY_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int PHONE_SET_PASSWD = 4;
    private static final int EMAIL_SET_PASSWD = 5;

    /**
     * Not cancelable, so only the back paths or a routing message close it.
     */
    public FindPasswordDialog(Activity context, Object customParams) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mContext = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The payload is always a String, and mHandler relies on this when it casts msg.obj.
     */
    private void sendMessage(int msgInt, String ret) {
        Message msg = new Message();
        msg.what = msgInt;
        msg.obj = ret;
        mHandler.sendMessage(msg);
    }

    protected int getResourceId(String resName) {
        return ResourceUtils.getResourceId(getContext(), resName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置界面
        View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_find_password"), null);

        view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                // Passing the typed account back keeps the user's input in the login dialog.
                UserLoginDialog dialog = new UserLoginDialog(mContext, mAccountInput.getText().toString().trim());
                dialog.show();
            }
        });

        // 身份验证
        view.findViewById(getResourceId("btn_identity_verify")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The text is trimmed before the empty check, so whitespace-only input counts as
                // empty and no request is sent.
                String account = mAccountInput.getText().toString().trim();
                if (account.isEmpty()) {
                    // 输入的为空
                    Toast.makeText(mContext,
                            ResourceUtils.getString(mContext, "sf_username_empty_error"),
                            Toast.LENGTH_LONG).show();
                } else {
                    getBindInfo();
                }
            }
        });

        // Looked up before setContentView, and therefore before any listener above can fire.
        mAccountInput = (EditText) view.findViewById(getResourceId("account_input"));
        mAccountInput.setFocusableInTouchMode(true);
        setContentView(view);
    }

    private void getBindInfo() {
        UserInfoIml.instance().getBindInfo(mContext, mAccountInput.getText().toString().trim(), new YJInfoListener() {
            @Override
            public void onCallBack(int ret, String value) {
                if (ret == 0) {
                    // These defaults stand if a key is missing or parsing fails, so a malformed
                    // reply ends in the "other" branch.
                    int state = 0;
                    String phone = "";
                    String email = "";
                    try {
                        JSONObject bindinfo = new JSONObject(value);
                        if (bindinfo.has("state")) {
                            state = bindinfo.getInt("state");
                        }
                        if (bindinfo.has("phone")) {
                            phone = bindinfo.getString("phone");
                        }
                        if (bindinfo.has("email")) {
                            email = bindinfo.getString("email");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 绑定状态位: 4 手机, 2 邮箱
                    if ((state & 4) != 0) {
                        sendMessage(PHONE_SET_PASSWD, phone);
                    } else if ((state & 2) != 0) {
                        sendMessage(EMAIL_SET_PASSWD, email);
                    }else {
                        // For this case the handler reads the account from the input field, not
                        // from the payload.
                        sendMessage(ACCOUNT_VERIFY_SUCCESS, "other");
                    }
                }else if (ret == 10) {
                    // The handler shows the sf_network_error resource rather than this payload.
                    sendMessage(NETWORK_ERROR, "网络错误");
                }else {
                    sendMessage(ACCOUNT_VERIFY_ERROR, value);
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message string: phone, email, error text or "other".
            String text = (String) msg.obj;
            switch (msg.what) {
                case ACCOUNT_VERIFY_SUCCESS:
                    dismiss();
                    FindPasswordByOthersDialog dialog = new FindPasswordByOthersDialog(mContext,
                            mAccountInput.getText().toString().trim());
                    dialog.show();
                    break;
                case ACCOUNT_VERIFY_ERROR:
                    // An empty or null server message falls back to a fixed default text.
                    text = (text == null || text.isEmpty()) ? "获取绑定信息失败" : text;
                    Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext,
                            ResourceUtils.getString(mContext, "sf_network_error"),
                            Toast.LENGTH_LONG).show();
                    break;
                case PHONE_SET_PASSWD:
                    dismiss();
                    // The bound phone value becomes the phone dialog's defaultAccount, which is
                    // sent with its code requests.
                    FindPasswordByPhoneDialog phoneDialog = new FindPasswordByPhoneDialog(mContext,text);
                    phoneDialog.show();
                    break;
                case EMAIL_SET_PASSWD:
                    dismiss();
                    FindPasswordByEmailDialog emailDialog = new FindPasswordByEmailDialog(mContext, text);
                    emailDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, so holding back does not stack login dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dismiss();
            UserLoginDialog dialog = new UserLoginDialog(mContext, mAccountInput.getText().toString().trim());
            dialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
