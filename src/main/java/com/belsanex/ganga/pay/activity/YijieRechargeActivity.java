/*
 * Shows a recharge screen where the user picks or types an amount and chooses a payment method,
 * then hands the order to SFPayInterface. onCreate builds everything: labels for account, game,
 * currency balance and wallet balance; a pay-info bar whose rows depend on OrderInfo's order type;
 * a price grid and a free-entry field that both set selectPrice; and radio buttons for only the
 * bits set in IUtils.getPayType(). The grid and text listeners share selectPrice, payWallet and
 * payRemain, and recompute the split between wallet and remaining payment on every change, so the
 * pay button uses whatever the last edit left. The payment result, or a cancel from the layout's
 * back button, is forwarded to the listener held by SFPayCenter, and the activity finishes in each
 * of those cases.
 */
package com.belsanex.ganga.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.pay.SFPayCenter;
import com.belsanex.ganga.pay.SFPayInterface;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.protocol.CurrencyInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

public class YijieRechargeActivity extends Activity {

    /**
     * selectPayType is 0 until onCreate picks the first offered method. After that it is one of
     * the flag values 2, 8, 4, 16 or 32, or SFPayCenter.PAY_TYPE_CURRENCY once the pay button
     * finds nothing left to pay.
     */
    private int selectPayType = 0;
    /**
     * The whole amount chosen in the grid or typed. It is multiplied by 100 for the total fee, and
     * by CurrencyInfo.payRate for the split on non-wallet orders.
     */
    private int selectPrice = 0;

    private RadioButton rbtn_aplipay_web = null;
    private RadioButton rbtn_aplipay_app = null;
    private RadioButton rbtn_wx_web = null;
    private RadioButton rbtn_wx_plugin = null;
    private RadioButton rbtn_up = null;

    /**
     * These text views are created by addPayInfoView, and which ones exist depends on the order
     * type. getCurrencyText stays null for wallet recharge orders. For other orders, payWalletText
     * is created only when the wallet balance is non-zero.
     */
    private TextView payWalletText;
    private TextView payAmountText;
    private TextView getCurrencyText;
    private EditText inputPrice = null;
    /**
     * payWallet is the part taken from the wallet and payRemain is the part still to pay, both in
     * the hundredths used by OrderInfo.getWalletBalance(). payRemain is what gets passed to
     * OrderInfo.setActualPay.
     */
    private long payWallet = 0;
    private long payRemain = 0;
    /**
     * Captured once in onCreate from SFPayCenter; every result of this screen is forwarded to it.
     */
    private YJPayListener payListener;
    /**
     * Preset amounts. A grid click uses its position directly as the index here, so cell i stands
     * for priceMap[i].
     */
    int[] priceMap = new int[]{50,100,200,500,1000,2000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name at run time through ResourceUtils, as are all views,
        // strings and drawables below.
        View view = View.inflate(this, ResourceUtils.getLayoutId(this, "sf_charge_layout"), null);
        setContentView(view);

        payListener = SFPayCenter.instance().getPayListener();

        // Tapping the empty area of the root layout hides the soft keyboard. The id check stops
        // clicks on other views from triggering it.
        view.findViewById(getResourceId("activity_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == ResourceUtils.getResourceId(YijieRechargeActivity.this, "activity_layout")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // The back button reports a cancel with error code 2 to payListener before closing, but
        // only when SFPayCenter currently returns a listener. NoDoubleClickListener filters out
        // repeated taps.
        view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                if (SFPayCenter.instance().getPayListener() != null)
                {
                    payListener.payFail(2, "pay cancel");
                }
                finish();
            }
        });

        TextView account = (TextView) view.findViewById(getResourceId("account"));
        String tempText = String.format(ResourceUtils.getString(this, "sf_account_name"), UserInfo.getUserName());
        account.setText(tempText);

        TextView game = (TextView) view.findViewById(getResourceId("game"));
        tempText = String.format(ResourceUtils.getString(this, "sf_game_name"), IUtils.getApkName(this));
        game.setText(tempText);

        TextView currency = (TextView) view.findViewById(getResourceId("currency_balance"));
        // Balances are held in hundredths and shown as decimals; for example, a balance of 12345
        // prints as 123.45 through the format string.
        tempText = String.format(ResourceUtils.getString(this, "sf_balance"), CurrencyInfo.currencyName, ((double)CurrencyInfo.balance) / 100);
        currency.setText(tempText);

        TextView wallet = (TextView) view.findViewById(getResourceId("wallet_balance"));
        tempText = String.format(ResourceUtils.getString(this, "sf_wallet"), ((double)OrderInfo.getWalletBalance()) / 100);
        wallet.setText(tempText);

        // These rows are built once here while selectPrice is still 0, so they show zero amounts
        // until the grid or the text field sets a price.
        LinearLayout payInfoBar = (LinearLayout) findViewById(getResourceId("pay_info_bar"));
        // Wallet recharge orders show two rows. Other orders show the currency row, a
        // wallet-deduction row only if the wallet has a balance, and the actual-pay row with the
        // rate divided by 10.
        if(OrderInfo.getOrderType() == OrderInfo.ORDER_TYPE_RECHARGE_WALLET) {
            tempText = String.format(ResourceUtils.getString(this, "sf_wallet_recharge"), selectPrice);
            payWalletText = addPayInfoView(payInfoBar, tempText);
            tempText = String.format(ResourceUtils.getString(this, "sf_wallet_pay"), selectPrice);
            payAmountText = addPayInfoView(payInfoBar, tempText);
        }
        else {
            tempText = String.format(ResourceUtils.getString(this, "sf_get_currency"), 0, CurrencyInfo.currencyName);
            getCurrencyText = addPayInfoView(payInfoBar, tempText);
            if(OrderInfo.getWalletBalance() != 0) {
                tempText = String.format(ResourceUtils.getString(this, "sf_pay_wallet"), selectPrice / 1.0);
                payWalletText = addPayInfoView(payInfoBar, tempText);
            }
            float amount = (float)selectPrice * CurrencyInfo.payRate;
            tempText = String.format(ResourceUtils.getString(this, "sf_actual_pay"), amount, ((double)CurrencyInfo.payRate) / 10);
            payAmountText = addPayInfoView(payInfoBar, tempText);
        }
        PriceGridAdapter priceAdapter = new PriceGridAdapter(this);
        final GridView priceGrid = (GridView) view.findViewById(getResourceId("select_price"));
        priceGrid.setAdapter(priceAdapter);
        // A transparent selector suppresses the grid's own highlight. Selection is shown instead
        // by swapping cell backgrounds in the listeners below.
        priceGrid.setSelector(new ColorDrawable(0));
        inputPrice = (EditText) view.findViewById(getResourceId("input_price"));

        // Typing an amount moves the highlight from the grid to the text field. It then recomputes
        // the same values as a grid click, using the typed number as selectPrice.
        inputPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputPrice.setBackground(ResourceUtils.getDrawable(getBaseContext(), "sf_price_selected"));
                // Every grid cell is reset so that only the text field appears selected.
                for(int i = 0; i < priceGrid.getChildCount(); i++) {
                    priceGrid.getChildAt(i).setBackgroundResource(ResourceUtils.getDrawableId(YijieRechargeActivity.this, "sf_price_unselected"));
                }
                //更新文本框
                int price = 0;
                // An empty field counts as 0, which the pay button later rejects.
                if( !inputPrice.getText().toString().isEmpty()) {
                    price = Integer.valueOf(inputPrice.getText().toString());
                }
                selectPrice = price;
                if(OrderInfo.getOrderType() == OrderInfo.ORDER_TYPE_RECHARGE_WALLET) {
                    String tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_wallet_recharge"), selectPrice);
                    payWalletText.setText(tempText);

                    // Wallet orders never draw on the wallet. The whole price is
                    // converted to hundredths, e.g. 50 becomes 5000.
                    payRemain = selectPrice * 100;
                    tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_wallet_pay"), selectPrice);
                    payAmountText.setText(tempText);
                }
                else {
                    String tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_get_currency"),
                            selectPrice, CurrencyInfo.currencyName);
                    getCurrencyText.setText(tempText);

                    // For other orders the cost is selectPrice times payRate. The wallet pays as
                    // much as it can and payRemain is the rest. Example with payRate 100 and a
                    // wallet of 3000: a price of 50 costs 5000, so payWallet is 3000 and payRemain
                    // is 2000, shown as 30.0 and 20.0. With a price of 20 the cost of 2000 is
                    // below the wallet, so payWallet is 2000 and payRemain is 0.
                    if ((selectPrice * CurrencyInfo.payRate) >= OrderInfo.getWalletBalance()) {
                        payWallet = OrderInfo.getWalletBalance();
                        payRemain = selectPrice * CurrencyInfo.payRate - OrderInfo.getWalletBalance();
                        tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_pay_wallet"), payWallet / 100.0);
                    } else {
                        payWallet = selectPrice * CurrencyInfo.payRate;
                        payRemain = 0;
                        tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_pay_wallet"), payWallet / 100.0);
                    }

                    // The wallet row only exists when the balance was non-zero at creation, so it
                    // is only updated in that case.
                    if (OrderInfo.getWalletBalance() != 0) {
                        payWalletText.setText(tempText);
                    }

                    tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_actual_pay"), payRemain / 100.0, CurrencyInfo.payRate / 10.0);
                    payAmountText.setText(tempText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Radio buttons are added in the order of the checks below. The first offered method
        // becomes the default, because each block selects only while selectPayType is still 0.
        RadioGroup payTypeGroup = (RadioGroup) view.findViewById(getResourceId("rg_pay_type"));

        // getPayType returns a bit mask in which flags 2, 8, 4, 16 and 32 each enable one method.
        // With none set, the group stays empty and selectPayType stays 0.
        int paytype = (int)IUtils.getPayType();
        if ((paytype & 2) != 0) {
            rbtn_aplipay_web = addRadioButton(payTypeGroup, ResourceUtils.getString(this, "sf_alipay"), ResourceUtils.getDrawableId(this, "sf_zfb_pay"));
            if (selectPayType == 0) {
                selectPayType = 2;
                rbtn_aplipay_web.setChecked(true);
                refreshRadioButton(rbtn_aplipay_web);
            }
        }

        if ((paytype & 8) != 0) {
            rbtn_aplipay_app = addRadioButton(payTypeGroup, ResourceUtils.getString(this, "sf_alipay_app"), ResourceUtils.getDrawableId(this, "sf_zfb_pay"));
            if (selectPayType == 0) {
                selectPayType = 8;
                rbtn_aplipay_app.setChecked(true);
                refreshRadioButton(rbtn_aplipay_app);
            }
        }

        if ((paytype & 4) != 0) {
            rbtn_wx_web = addRadioButton(payTypeGroup, ResourceUtils.getString(this, "sf_wx_web"), ResourceUtils.getDrawableId(this, "sf_wx_pay"));
            if (selectPayType == 0) {
                selectPayType = 4;
                rbtn_wx_web.setChecked(true);
                refreshRadioButton(rbtn_wx_web);
            }
        }

        if ((paytype & 16) != 0) {
            rbtn_wx_plugin = addRadioButton(payTypeGroup, ResourceUtils.getString(this, "sf_wechatpay"), ResourceUtils.getDrawableId(this, "sf_wx_pay"));
            if (selectPayType == 0) {
                selectPayType = 16;
                rbtn_wx_plugin.setChecked(true);
                refreshRadioButton(rbtn_wx_plugin);
            }
        }

        if ((paytype & 32) != 0) {
            rbtn_up = addRadioButton(payTypeGroup, ResourceUtils.getString(this, "sf_uppay"), ResourceUtils.getDrawableId(this, "sf_up_pay"));
            if (selectPayType == 0) {
                selectPayType = 32;
                rbtn_up.setChecked(true);
                refreshRadioButton(rbtn_up);
            }
        }

        // Maps the checked button back to its flag. Each field is null-checked because only the
        // methods in the mask were created.
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbtn_aplipay_web != null && checkedId == rbtn_aplipay_web.getId()) {
                    selectPayType = 2;
                    refreshRadioButton(rbtn_aplipay_web);
                }
                else if (rbtn_aplipay_app != null && checkedId == rbtn_aplipay_app.getId()) {
                    selectPayType = 8;
                    refreshRadioButton(rbtn_aplipay_app);
                }
                else if (rbtn_wx_web != null && checkedId == rbtn_wx_web.getId()) {
                    selectPayType = 4;
                    refreshRadioButton(rbtn_wx_web);
                }
                else if (rbtn_wx_plugin != null && checkedId == rbtn_wx_plugin.getId()) {
                    selectPayType = 16;
                    refreshRadioButton(rbtn_wx_plugin);
                }
                else if (rbtn_up != null && checkedId == rbtn_up.getId()) {
                    selectPayType = 32;
                    refreshRadioButton(rbtn_up);
                }
            }
        });

        priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
                //收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard when a preset is chosen.
                imm.hideSoftInputFromWindow(convertView.getWindowToken(), 0);
                //输入框处于空闲状态
                inputPrice.setBackground(ResourceUtils.getDrawable(getBaseContext(), "sf_price_unselected"));
                //更新选中状态
                convertView.setBackgroundResource(ResourceUtils.getDrawableId(YijieRechargeActivity.this, "sf_price_selected"));
                for(int i = 0; i < adapterView.getChildCount(); i++) {
                    if(i != position) {
                        adapterView.getChildAt(i).setBackgroundResource(ResourceUtils.getDrawableId(YijieRechargeActivity.this, "sf_price_unselected"));
                    }
                }
                // From here the computation matches the text listener. Both must be changed
                // together to keep the displayed split and the paid amount consistent.
                selectPrice = priceMap[position];
                //更新文本框
                if(OrderInfo.getOrderType() == OrderInfo.ORDER_TYPE_RECHARGE_WALLET) {
                    String tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_wallet_recharge"), selectPrice);
                    payWalletText.setText(tempText);

                    // For a wallet recharge this is the full price in hundredths, with nothing
                    // taken from the wallet; for example, 200 becomes 20000.
                    payRemain = selectPrice * 100;
                    tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_wallet_pay"), selectPrice);
                    payAmountText.setText(tempText);
                }
                else {
                    String tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_get_currency"),
                            selectPrice, CurrencyInfo.currencyName);
                    getCurrencyText.setText(tempText);

                    if ((selectPrice * CurrencyInfo.payRate) >= OrderInfo.getWalletBalance()) {
                        payWallet = OrderInfo.getWalletBalance();
                        payRemain = selectPrice * CurrencyInfo.payRate - payWallet;
                        tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_pay_wallet"), payWallet / 100.0);
                    } else {
                        payWallet = selectPrice * CurrencyInfo.payRate;
                        payRemain = 0;
                        tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_pay_wallet"), payWallet / 100.0);
                    }

                    if (OrderInfo.getWalletBalance() != 0) {
                        payWalletText.setText(tempText);
                    }

                    tempText = String.format(ResourceUtils.getString(YijieRechargeActivity.this, "sf_actual_pay"), payRemain / 100.0, CurrencyInfo.payRate / 10.0);
                    payAmountText.setText(tempText);
                }
            }
        });

        // 处理充值按钮点击
        Button payBtn = (Button) view.findViewById(getResourceId("recharge_button"));
        payBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A zero price is refused with a toast. This also catches an empty text field.
                if (selectPrice == 0) {
                    Toast.makeText(YijieRechargeActivity.this, "输入金额需要大于0", Toast.LENGTH_LONG).show();
                    return;
                }
                // nothing left to pay beyond the wallet
                if(payRemain == 0) {
                    // When the wallet covers the whole price, PAY_TYPE_CURRENCY is passed as the
                    // pay type in place of the radio selection. It is not one of the radio flags.
                    selectPayType = SFPayCenter.PAY_TYPE_CURRENCY;
                }

                // Both values are stored on OrderInfo before pay() is called. actualPay is the
                // part left after the wallet, and totalFee is the full price in hundredths; for
                // example, 50 gives 5000.
                OrderInfo.setActualPay(payRemain);
                OrderInfo.setTotalFee(selectPrice * 100);
                // The wrapper listener closes this screen first, then forwards the outcome
                // unchanged to the listener captured in onCreate.
                SFPayInterface.instance().pay(YijieRechargeActivity.this, selectPayType, new YJPayListener() {
                    public void paySuccess(String orderId) {
                        YijieRechargeActivity.this.finish();
                        payListener.paySuccess(orderId);
                    }
                    public void payFail(int errorCode, String msg) {
                        YijieRechargeActivity.this.finish();
                        payListener.payFail(errorCode, msg);
                    }
                });
            }
        });
    }

    /**
     * Appends one black 16sp text row with a small top padding to the pay-info bar. It returns the
     * row so the listeners can update its text later.
     */
    private  TextView addPayInfoView(LinearLayout parentview, String text) {
        TextView payinfo = new TextView(this);
        payinfo.setText(text);
        payinfo.setTextColor(Color.BLACK);
        payinfo.setTextSize(16);
        payinfo.setPadding(0,5,0,0);
        parentview.addView(payinfo);
        return payinfo;
    }

    /**
     * Builds a full-width radio button whose check mark is replaced by a transparent drawable, so
     * only the method icon on the left and the text show. The selected mark is added later by
     * refreshRadioButton.
     */
    private RadioButton addRadioButton(RadioGroup group, String title, int iconid)  {
        RadioButton radiobtn = new RadioButton(this);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 8, 10, 8);
        radiobtn.setLayoutParams(layoutParams);
        radiobtn.setText(title);
        radiobtn.setTextSize(16);
        radiobtn.setTextColor(ResourceUtils.getColor(YijieRechargeActivity.this, "sf_black_color"));
        radiobtn.setPadding(5, 0, 5, 0);
        radiobtn.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        radiobtn.setCompoundDrawablesWithIntrinsicBounds(iconid, 0, 0, 0);
        radiobtn.setCompoundDrawablePadding(5);
        radiobtn.setVisibility(View.VISIBLE);
        group.addView(radiobtn);
        return radiobtn;
    }

    /**
     * Marks the given button as chosen by adding the sf_pay_type_selected drawable on its right,
     * and resets every other existing button to its icon alone. The null checks skip buttons that
     * were never created.
     */
    private void refreshRadioButton(RadioButton view) {
        if(view == rbtn_aplipay_web) {
            rbtn_aplipay_web.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_zfb_pay"), 0, ResourceUtils.getDrawableId(this, "sf_pay_type_selected"), 0);
        } else if(rbtn_aplipay_web != null) {
            rbtn_aplipay_web.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_zfb_pay"), 0, 0, 0);
        }

        if(view == rbtn_aplipay_app) {
            rbtn_aplipay_app.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_zfb_pay"), 0, ResourceUtils.getDrawableId(this, "sf_pay_type_selected"), 0);
        } else if(rbtn_aplipay_app != null) {
            rbtn_aplipay_app.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_zfb_pay"), 0, 0, 0);
        }

        if(view == rbtn_wx_web) {
            rbtn_wx_web.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_wx_pay"), 0, ResourceUtils.getDrawableId(this, "sf_pay_type_selected"), 0);
        } else if(rbtn_wx_web != null) {
            rbtn_wx_web.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_wx_pay"), 0, 0, 0);
        }

        if(view == rbtn_wx_plugin) {
            rbtn_wx_plugin.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_wx_pay"), 0, ResourceUtils.getDrawableId(this, "sf_pay_type_selected"), 0);
        } else if(rbtn_wx_plugin != null) {
            rbtn_wx_plugin.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_wx_pay"), 0, 0, 0);
        }

        if(view == rbtn_up) {
            rbtn_up.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_up_pay"), 0, ResourceUtils.getDrawableId(this, "sf_pay_type_selected"), 0);
        } else if(rbtn_up != null) {
            rbtn_up.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(this, "sf_up_pay"), 0, 0, 0);
        }
    }

    /**
     * Resolves a view id by name through ResourceUtils.
     */
    protected int getResourceId(String name)
    {
        return ResourceUtils.getResourceId(this, name);
    }

    /**
     * The system back key closes the screen without calling payListener, unlike the layout's back
     * button.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The TeaAgent session calls are made only when the third-party statistics switch is OPEN or
     * JRTT. onResume uses the same check, so the calls stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            TeaAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            TeaAgent.onResume(this);
        }
    }
}
