/*
 * On creation the example host initialises the SDK and asks for a login. It shows each login or
 * logout result as a toast and asks for a login again after a logout. The activity's lifecycle
 * callbacks are passed on to the SDK. The tests wait for these toasts by their opening words.
 */
package com.quavivex.xmjx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belsanex.ganga.helper.YJSDKHelper;
import com.belsanex.ganga.usercenter.YJLoginListener;
import com.belsanex.ganga.usercenter.YJUserInfo;

/**
 * The example host: what a game does with the SDK.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YJSDKHelper.init(this);
        YJSDKHelper.login(this, loginListener);
    }

    /** After a logout, as on switching accounts, the game asks for a login again. */
    private final YJLoginListener loginListener = new YJLoginListener() {
        public void loginSuccess(YJUserInfo userInfo) {
            // The toast is the login-success text, a space and the user name, e.g. the text the
            // tests expect for auto0001.
            Toast.makeText(MainActivity.this, "登录成功 " + userInfo.user_name, Toast.LENGTH_LONG).show();
        }

        public void loginFail(String msg) {
            Toast.makeText(MainActivity.this, "登录失败 " + msg, Toast.LENGTH_LONG).show();
        }

        public void logoutSuccess() {
            Toast.makeText(MainActivity.this, "已注销", Toast.LENGTH_LONG).show();
            // this is the listener itself, so the new login reports back to the same three
            // callbacks.
            YJSDKHelper.login(MainActivity.this, this);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        YJSDKHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJSDKHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YJSDKHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the activity's own teardown, whereas the other callbacks call
        // super first.
        YJSDKHelper.onDestroy(this);
        super.onDestroy();
    }
}
