/*
 * Checks the entered user name and password with the user service and, on success, saves the
 * returned userId under "userInfo". login rejects empty fields locally, then sends a background
 * GET whose reply reaches handler_Login. The activity is told to load the cart and refresh the
 * cart count only when the "src" argument is "MenuActivity". Any result other than "success" shows
 * a wrong-credentials toast.
 */
package com.galsarex.youcai.login;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galsarex.youcai.R;
import com.galsarex.youcai.comm.MenuActivity;
import com.galsarex.youcai.util.HttpUtils;
import com.galsarex.youcai.util.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment {
    View currentView;
    EditText txtUserName, txtPassword;

    /**
     * A fixed endpoint, separate from the addresses MyAPP provides.
     */
    final String URL_User = "http://api.shop.example:9001/user/user.ashx";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.layout_login, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtUserName = (EditText) currentView.findViewById(R.id.txtUserName);
        txtPassword = (EditText) currentView.findViewById(R.id.txtPassword);
        currentView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String userName = txtUserName.getText().toString();
        String password = txtPassword.getText().toString();
        // Both fields must be non-empty; otherwise a toast appears and no request is sent.
        if (userName.equals("") || password.equals("")) {
            Toast.makeText(getActivity(), "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("action", "login");
        paras.put("userName", userName);
        paras.put("password", password);
        // HttpUtils URL-encodes these parameters into the query string.
        HttpUtils.URLGet(URL_User, paras, handler_Login);
    }

    Handler handler_Login = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = new JSONObject(msg.getData().getString("resultStr"));
                if (object.getString("result").equals("success")) {
                    // This is the key that the cart, goods detail and mine fragments read to
                    // decide whether someone is logged in.
                    new SharedPreferenceHelper(getActivity(), "userInfo").setPreference("userId", object.getString("userId"));
                    // When "src" is anything else, the saved id is the only thing that changes.
                    if ("MenuActivity".equals(getArguments().getString("src"))) {
                        MenuActivity menuActivity = (MenuActivity) getActivity();
                        menuActivity.loadCart();
                        menuActivity.showCartGoodCount();
                    }
                } else {
                    // Every non-"success" result gets the same wrong-credentials toast.
                    Toast.makeText(getActivity(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    };
}
