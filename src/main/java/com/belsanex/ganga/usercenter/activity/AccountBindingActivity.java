/*
 * Shows whether the current account has a phone number and an email bound, and lets the user bind
 * or unbind each one. onCreate wires the buttons, then requests the bind state from UserInfoIml
 * for the user name in UserInfo. The callback stores the state bits, phone and email in fields and
 * posts a message to mHandler, which updates the views. Each button opens a bind or unbind dialog,
 * chosen by the current state bits, and every dialog's dismissal calls getBindInfo again so the
 * screen follows the server's state. Pause and resume are forwarded to TeaAgent when the
 * third-party statistics switch allows it.
 */
package com.belsanex.ganga.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.UserInfoIml;
import com.belsanex.ganga.usercenter.widget.BindEmailDialog;
import com.belsanex.ganga.usercenter.widget.BindPhoneDialog;
import com.belsanex.ganga.usercenter.widget.UnbindEmailDialog;
import com.belsanex.ganga.usercenter.widget.UnbindPhoneDialog;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindingActivity extends Activity {

    /**
     * Same object as this, kept so the anonymous handler and listeners can pass the activity to
     * ResourceUtils.
     */
    private Activity activity;

    /**
     * Message codes for mHandler, one per outcome of getBindInfo: reply parsed, result code 10,
     * and any other failure.
     */
    private static final int GET_BIND_INFO_SUCCESS = 0;
    private static final int GET_BIND_INFO_ERROR = 1;
    private static final int NETWORK_ERROR = 2;
    /**
     * Each instance holds its own views, so the handler of one never updates another's.
     */
    private Button bindPhoneButton;
    private Button bindEmailButton;
    private TextView bindPhoneText;
    private TextView bindEmailText;
    /**
     * Bit flags from the reply's state field: 0x2 marks a bound email and 0x4 a bound phone; other
     * bits are not read. For example, state 6 shows both as bound and state 2 only the email. It
     * stays 0 (nothing bound) until a reply arrives.
     */
    private int bindState;
    /**
     * Values from the last successful reply. They are empty until then and keep their old value
     * when a reply lacks the key.
     */
    private String boundPhone = "";
    private String boundEmail = "";

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * that thread's looper; messages from getBindInfo's callback are therefore handled where the
     * views can be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_BIND_INFO_SUCCESS:
                    // Email bit set: show the address and relabel the button as unbind. Bit clear:
                    // show the unbound hint text and the bind-email label.
                    if ((bindState & 0x00000002) != 0) {
                        
                        bindEmailText.setText(boundEmail);
                        bindEmailButton
                                .setText(ResourceUtils.getString(activity, "sf_unbind"));
                    } else {
                        
                        bindEmailText.setText(ResourceUtils.getString(activity,
                                "sf_bind_state_unbind"));
                        bindEmailButton.setText(ResourceUtils.getString(activity,
                                "sf_bind_email_text"));
                    }
                    if ((bindState & 0x00000004) != 0) {
                        
                        bindPhoneText.setText(boundPhone);
                        bindPhoneButton.setText(ResourceUtils.getString(activity, "sf_unbind"));
                        // When the account's user name equals the bound phone, ignoring case, the
                        // button is greyed out and disabled, so that phone cannot be unbound from
                        // this screen.
                        if (UserInfo.getUserName().equalsIgnoreCase(boundPhone)) {    
                            bindPhoneButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "btn_disable"));
                            bindPhoneButton.setEnabled(false);
                        }  
                    } else {
                        bindPhoneText.setText(ResourceUtils.getString(activity,
                                "sf_bind_state_unbind"));
                        bindPhoneButton.setText(ResourceUtils.getString(activity,
                                "sf_bind_phone_text"));
                    }
                    break;
                case GET_BIND_INFO_ERROR:
                    // The toast says fetching the binding info failed.
                    Toast.makeText(getApplicationContext(), "获取绑定信息失败", Toast.LENGTH_LONG)
                            .show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(
                            getApplicationContext(),
                            ResourceUtils.getString(getApplicationContext(),
                                    "sf_network_error"), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Wraps the arguments in a new Message and queues it on mHandler, which moves the work from
     * the callback's thread to the handler's.
     */
    private void sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Views and layouts here are found by resource name at runtime through ResourceUtils, not
     * through generated R constants.
     */
    protected int getResourceId(String resName) {
        return ResourceUtils.getResourceId(this, resName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById call below, or the lookups return null.
        setContentView(ResourceUtils.getLayoutId(this, "belsanex_account_binging"));
        activity = this;

        
        findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // 销毁此Activity
                finish();
            }
        });

        bindPhoneButton = (Button) this.findViewById(this.getResourceId("btn_phone_bind"));
        bindPhoneButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The state at click time picks the action: bit 0x4 set opens the unbind dialog
                // for boundPhone, and bit clear opens the bind dialog.
                if ((bindState & 0x00000004) != 0) {
                    unbindPhone(boundPhone);
                } else {
                    bindPhone();
                }
            }
        });

        bindPhoneText = (TextView) this.findViewById(this.getResourceId("phone_text"));
        bindPhoneText.setHint(ResourceUtils.getString(this, "sf_bind_state_unbind"));
        bindPhoneText.setEnabled(false);
        if ((bindState & 0x00000004) != 0) {
            bindPhoneText.setText(boundPhone);
            bindPhoneButton.setText(ResourceUtils.getString(this, "sf_unbind"));
        }
        
        
        bindEmailButton = (Button) this.findViewById(this.getResourceId("btn_email_bind"));
        bindEmailButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The same choice for email, using bit 0x2 and boundEmail.
                if ((bindState & 0x00000002) != 0) {
                    unbindEmail(boundEmail);
                } else {
                    bindEmail();
                }
            }
        });

        bindEmailText = (TextView) this.findViewById(this.getResourceId("email_bind_text"));
        bindEmailText.setHint(ResourceUtils.getString(this, "sf_bind_state_unbind"));
        bindEmailText.setEnabled(false);

        // Called last, after every view the handler touches has been assigned, so even a fast
        // reply cannot reach a null view.
        getBindInfo();
    }

    public void getBindInfo() {
        UserInfoIml.instance().getBindInfo(this, UserInfo.getUserName(), new YJInfoListener() {
            public void onCallBack(int resultCode, String msg) {
                // Code 0: the reply is parsed. A JSON error is printed but the success message is
                // still sent, so the views show whatever the fields hold. For example, a reply
                // with state 4 and a phone key but no email key updates the phone and keeps the
                // old boundEmail.
                if (resultCode == 0) {
                    try {
                        JSONObject resMsg = new JSONObject(msg);
                        if (resMsg.has("state")) {
                            bindState = resMsg.getInt("state");
                        }
                        if (resMsg.has("phone")) {
                            boundPhone = resMsg.getString("phone");
                        }
                        if (resMsg.has("email")) {
                            boundEmail = resMsg.getString("email");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendMessage(GET_BIND_INFO_SUCCESS, "");
                } else if (resultCode == 10) {
                    sendMessage(NETWORK_ERROR, "网络错误");
                } else {
                    sendMessage(GET_BIND_INFO_ERROR, msg);
                }
            }
        });
    }

    private void unbindEmail(String email) {
        final UnbindEmailDialog dia = new UnbindEmailDialog(this, email);
        // Makes this activity the dialog's owner, so getOwnerActivity inside the dialog returns
        // it.
        dia.setOwnerActivity(this);
        // The listener checks no outcome, so every dismissal refetches the bind state and the
        // labels and button actions follow the server.
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                getBindInfo();                
            }
        });
        dia.show();
    }

    private void unbindPhone(String phone) {
        final UnbindPhoneDialog dia = new UnbindPhoneDialog(this, phone);
        dia.setOwnerActivity(this);
        // Same refresh on dismissal as in unbindEmail.
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                getBindInfo();                
            }
        });
        dia.show();
    }

    private void bindEmail() {        
        final BindEmailDialog dia = new BindEmailDialog(this);
        dia.setOwnerActivity(this);
        // Same refresh on dismissal, so a newly bound email switches the button to unbind.
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                getBindInfo();
            }
        });
        dia.show();
    }
    
    private void bindPhone() {        
        final BindPhoneDialog dia = new BindPhoneDialog(this);
        dia.setOwnerActivity(this);
        // Same refresh on dismissal, so a newly bound phone switches the button to unbind.
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                getBindInfo();                
            }
        });        
        dia.show();
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 第三方数据统计 ，设置方法onPause
        if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN
                || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            // Uses the same switch condition as onResume, so TeaAgent always receives matched
            // pause and resume calls.
            TeaAgent.onPause(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 第三方数据统计 ，设置方法onResume

        if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN
                || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {

            TeaAgent.onResume(this);
        }

    }

}
