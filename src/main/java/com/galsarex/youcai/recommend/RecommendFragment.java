/*
 * Shows the web page named by the "link" argument in a WebView, with a back button that removes
 * this fragment. Back always reveals the fragment tagged "IndexFragment", whichever fragment was
 * hidden to open this one.
 */
package com.galsarex.youcai.recommend;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galsarex.youcai.R;

public class RecommendFragment extends Fragment {
    View currentView;
    ImageView imgBack;
    WebView webContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the help layout, which supplies the imgBack and webContent views used below.
        currentView = inflater.inflate(R.layout.layout_help, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgBack = (ImageView) currentView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(RecommendFragment.this);
                ft.show(getFragmentManager().findFragmentByTag("IndexFragment"));
                ft.commit();
            }
        });

        webContent = (WebView) currentView.findViewById(R.id.webContent);
        // Setting a plain WebViewClient makes links load inside this WebView rather than in a
        // separate browser.
        webContent.setWebViewClient(new WebViewClient());
        webContent.loadUrl(getArguments().getString("link"));
    }
}
