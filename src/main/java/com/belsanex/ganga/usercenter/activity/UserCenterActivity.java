/*
 * Shows the account screen: the user's name, the platform currency balance and the wallet fetched
 * by getCurrencyInfo. It also has bars that open recharge, account binding, password change, gifts
 * and payment records, plus a switch-user button. The password, gift and record screens are
 * started with request code 0, and onActivityResult treats their RESULT_FIRST_USER as a logout.
 * Whenever this screen closes through the title bar, back, logout confirmation or that result,
 * clearPayRecord resets PayRecordActivity's static paging state.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.YJAlertDialog;
import com.belsanex.ganga.helper.YJsdkImpl;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

import java.util.UUID;

public class UserCenterActivity extends Activity {

    /**
     * Made visible only in getCurrencyInfo, when the server's recharge switch is 1.
     */
    private RelativeLayout rechargeCurrencybar;

    private TextView vcBalance;
    private TextView wallet;
    /**
     * Holds the recharge switch from the last balance response; 1 shows the recharge bar.
     */
    private int rechargeVCswitch = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, ResourceUtils.getLayoutId(this, "belsanex_usercenter"), null);
        setContentView(view);

        TextView userName = (TextView) ResourceUtils.findViewByName(this, view, "username");

        // A login of the SDK's own account shows the user name. Every other type shows the extend
        // value instead.
        if (UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_YIJIE) {
            userName.setText(UserInfo.getUserName());
        } else {
            userName.setText(UserInfo.getExtend());
        }

        vcBalance = (TextView) ResourceUtils.findViewByName(this, view, "vc_balance");

        wallet = (TextView) ResourceUtils.findViewByName(this, view, "wallet");

        // Tapping the title bar closes the screen, clearing the cached payment records first.
        ResourceUtils.findViewByName(this, view, "title_bar").setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                clearPayRecord();
                finish();
            }
        });
        rechargeCurrencybar = (RelativeLayout) ResourceUtils.findViewByName(this, view,
                "vc_recharge_bar");
        rechargeCurrencybar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                // Each tap makes a new random order id for the recharge request.
                String orderid = UUID.randomUUID().toString();
                YJsdkImpl.instance().rechargeCurrency(UserCenterActivity.this, orderid,
                        new YJPayListener() {

                            @Override
                            public void paySuccess(String orderId) {
                                // After a successful recharge the balance is fetched again, so the
                                // screen shows the new amount.
                                getCurrencyInfo();
                                Toast.makeText(UserCenterActivity.this, "充值平台币成功", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void payFail(int errorCode, String msg) {
                                // The failure code and message are not shown; the toast text is
                                // fixed.
                                Toast.makeText(UserCenterActivity.this, "充值平台币失败", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        RelativeLayout bindAccount = (RelativeLayout) ResourceUtils.findViewByName(this, view,
                "account_binding_bar");
        bindAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Started without a result, so this screen's closing never reaches
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, AccountBindingActivity.class);// 绑定账号
                startActivity(intent);
            }

        });

        RelativeLayout modifyPasswd = (RelativeLayout) ResourceUtils.findViewByName(this, view,
                "modify_passwd_bar");
        modifyPasswd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, ChangePasswordActivity.class);// 修改密码
                startActivityForResult(intent, 0);
            }

        });

        // For QQ and WeChat logins these bars are hidden. Being INVISIBLE rather than GONE, they
        // still take up their space.
        if (UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_QQ || UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_WX) {
            modifyPasswd.setVisibility(View.INVISIBLE);
            bindAccount.setVisibility(View.INVISIBLE);
        }

        ResourceUtils.findViewByName(this, view, "gift_bar").setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, GiftListActivity.class);// 礼包
                startActivityForResult(intent, 0);
            }

        });

        ResourceUtils.findViewByName(this, view, "pay_record_bar").setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, PayRecordActivity.class);// 消费记录
                startActivityForResult(intent, 0);
            }

        });

        Button switchBtn = (Button) ResourceUtils.findViewByName(this, view, "btn_switch_user");
        switchBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                switchAccount();
            }
        });

        // The balance is fetched once on creation and again after each successful recharge.
        getCurrencyInfo();
    }

    /*
     * 功能：获取平台币余额
     */
    public void getCurrencyInfo() {
        // The request body is a single empty UTF-8 string with a ULEB128 length prefix.
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length("");

        ComReq cq = new ComReq();
        cq.request(this, 2, false, w,
                YJSdkProtocol.GET_CURRENCY_INFO_REQ, YJSdkProtocol.GET_CURRENCY_INFO_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        LogHelper.log("getCurrencyInfo #result=" + result + " #notes=" + notes);

                        String errorMsg = "获取平台币信息失败";
                        if (result) {
                            // The fields are read in a fixed order: U8 state, message, currency
                            // name, U32 balance, U16 rate, U32 wallet, U8 recharge switch. Reading
                            // one out of place shifts every later field.
                            int state = r.readU8();
                            // errorMsg is overwritten with the server's message, so a non-zero
                            // state shows that text rather than the default.
                            errorMsg = r.readUTF8AsStringWithULEB128Length();
                            String currencyName = r.readUTF8AsStringWithULEB128Length();
                            long balance = r.readU32();
                            int payRate = r.readU16();

                            long walletbalance = r.readU32();

                            rechargeVCswitch = r.readU8();

                            LogHelper.log("getCurrencyInfo #state=" + state + " #currencyName="
                                    + currencyName + " #balance=" + balance + " #payRate=" + payRate
                                    + " #wallet=" + walletbalance + " #msg=" + errorMsg
                                    + " #rechargeVCswitch=" + rechargeVCswitch);

                            // Only state 0 counts as success; any other state falls through to the
                            // failure display below.
                            if (state == 0) {
                                String tempText = String.format(
                                        ResourceUtils.getString(UserCenterActivity.this, "sf_currency_balance"),
                                        currencyName, (balance / 100.0));
                                vcBalance.setText(tempText);

                                tempText = String.format(
                                        ResourceUtils.getString(UserCenterActivity.this, "sf_wallet"),
                                        (walletbalance / 100.0));
                                wallet.setText(tempText);

                                // The bar is only ever shown here and never hidden, so a later
                                // response with switch 0 leaves it as it was.
                                if (rechargeVCswitch == 1) {
                                    rechargeCurrencybar.setVisibility(View.VISIBLE);
                                }

                                // Returning here skips the failure display.
                                return;
                            }
                        }

                        // Both failure paths reset the balance text. A note of networkerror gets a
                        // fixed network message; otherwise the toast shows errorMsg, which is the
                        // default when the request failed, or the server's text when the state was
                        // non-zero.
                        if (notes != null && notes.equals("networkerror")) {
                            vcBalance.setText("平台币：0元");
                            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
                        } else {
                            vcBalance.setText("平台币：0元");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /*
     * 功能：切换账号，确认后注销
     */
    private void switchAccount() {
        // Pressing OK logs out through SFUserCenter, clears the payment records and closes the
        // screen; cancel leaves the screen as it is.
        YJAlertDialog.Builder builder = new YJAlertDialog.Builder(this);
        String str = ResourceUtils.getString(this, "sf_logout_alert");
        builder.setMessage(str).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SFUserCenter.instance().logout(UserCenterActivity.this);
                        clearPayRecord();
                        finish();
                    }
                });

        builder.setMessage(str).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

        YJAlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen started for a result here uses request code 0, so RESULT_FIRST_USER from
        // any of them is treated as a logout. The steps are: clear the payment records, close, clear
        // the login flag, save login info, and notify the login listener.
        if (resultCode == RESULT_FIRST_USER) {
            clearPayRecord();
            finish();
            IUtils.setLoginFlag(false);
            AcessInfo.saveUserLoginInfo(this, true);
            SFUserCenter.instance().getLoginListener().logoutSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back also drops the cached payment records.
        super.onBackPressed();
        clearPayRecord();
        finish();
    }
    
    /**
     * Resets the static paging state that PayRecordActivity keeps across visits: offset 0, no
     * pending load, and the record list emptied in place. Emptying in place matters because that
     * same list object is what PayRecordActivity hands its adapter when it next opens.
     */
    public void clearPayRecord() {
        PayRecordActivity.index = 0;
        PayRecordActivity.loadFlag = false;
        if (PayRecordActivity.payData!=null) {
            PayRecordActivity.payData.clear();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle events go to TeaAgent only when the statistics switch is OPEN or JRTT.
        if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN||IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
            TeaAgent.onPause(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN||IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
            TeaAgent.onResume(this);
        }
    }
}
