/*
 * Shows a help page in a WebView whose address is fetched from the server. Once the view exists,
 * init wires the back button and the WebView client, then loadContent runs an HTTP GET on a
 * background thread and hands the raw response to handler_FindHelpURL through a Message bundle.
 * The handler reads the JSON "url" field and loads it into the WebView. While the page loads, the
 * client keeps a loading dialog open and closes it when loading finishes or reports an error.
 */
package com.galsarex.youcai.help;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsarex.youcai.R;
import com.galsarex.youcai.util.HkDialogLoading;
import com.galsarex.youcai.util.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class HelpFragment extends Fragment {
    View currentView;
    ImageView imgBack;
    WebView webContent;
    HkDialogLoading loadingDialog;

    /**
     * Queried with action=findHelpURL; the response is expected to be a JSON object with a "url"
     * string.
     */
    final String URL_Help = "http://api.shop.example:9001/extend/extend.ashx";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.layout_help, container, false);
        return currentView;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because the handler later loads into webContent, which init
        // assigns.
        init();
        loadContent();
    }

    void init() {
        imgBack = (ImageView) currentView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes this fragment entirely and reveals the fragment registered under
                // the tag "MineFragment", which must still be held by the fragment manager.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(HelpFragment.this);
                ft.show(getFragmentManager().findFragmentByTag("MineFragment"));
                ft.commit();
            }
        });

        webContent = (WebView) currentView.findViewById(R.id.webContent);
        WebSettings webSettings = webContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is created on the first page start and reused for later starts such
                // as redirects or followed links, so onPageFinished and onReceivedError cancel the
                // same instance.
                if (loadingDialog == null) loadingDialog = new HkDialogLoading(getActivity());
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Toast.makeText(getActivity(), "页面加载失败", Toast.LENGTH_SHORT).show();
                loadingDialog.cancel();
            }
        });
    }

    void loadContent() {
        // URLGet blocks on the network, so it runs off the main thread; only the response string
        // crosses back, and the WebView is touched only in the handler.
        final Thread thread_FindHelpURL = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paras = new HashMap<>();
                paras.put("action", "findHelpURL");

                String resultStr = HttpUtils.URLGet(URL_Help, paras, "utf-8");
                Bundle bundle = new Bundle();
                bundle.putString("resultStr", resultStr);
                Message message = new Message();
                message.setData(bundle);
                handler_FindHelpURL.sendMessage(message);
            }
        });
        thread_FindHelpURL.start();
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, normally
     * the main thread, so handleMessage runs there.
     */
    Handler handler_FindHelpURL = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultStr = msg.getData().getString("resultStr");
            // A null response, non-JSON text or a missing "url" ends in the empty catch, so no
            // page is loaded and no loading dialog appears, since the dialog is shown only on page
            // start.
            try {
                JSONObject resultObj = new JSONObject(resultStr);
                String url = resultObj.getString("url");
                webContent.loadUrl(url);

            } catch (Exception e) {
            }
        }
    };


}
