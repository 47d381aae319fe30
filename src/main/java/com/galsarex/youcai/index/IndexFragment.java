/*
 * Fills the home grid with ad pictures taken from two server lists, banners and recommends, which
 * both feed one adapter. init sets up the grid, its cell views and its click action, and findAds
 * then fires both requests at a shared handler. Tapping a cell hides this fragment and adds a
 * RecommendFragment into the home tab, passing it that ad's "Link". Because the two replies arrive
 * in either order, the order of banners and recommends in the grid is not fixed.
 */
package com.galsarex.youcai.index;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.galsarex.youcai.R;
import com.galsarex.youcai.comm.MyAPP;
import com.galsarex.youcai.recommend.RecommendFragment;
import com.galsarex.youcai.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends Fragment {
    View currentView;
    GridView gridContent;
    /**
     * init sets this before findAds reads the banner and recommend URLs, so the call order in
     * onViewCreated matters.
     */
    MyAPP myAPP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.activity_hot, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        findAds();
    }

    private void init() {
        myAPP = (MyAPP) getActivity().getApplication();
        gridContent = (GridView) currentView.findViewById(R.id.gridContent);
        // The layout id is 0 because getView is overridden. Each call inflates a fresh cell and
        // does not reuse the recycled view it is given.
        adAdapter = new ArrayAdapter<JSONObject>(getActivity(), 0) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View myView = getActivity().getLayoutInflater().inflate(R.layout.activity_hot_goods_cell, viewGroup, false);
                ImageView imgPic = (ImageView) myView.findViewById(R.id.imgPic);
                // optString gives "" when an ad has no "Pic" key.
                Picasso.with(getActivity()).load(getItem(i).optString("Pic")).into(imgPic);
                return myView;
            }
        };
        gridContent.setAdapter(adAdapter);
        gridContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RecommendFragment recommendFragment = new RecommendFragment();
                Bundle bundle = new Bundle();
                // Reads the tapped ad's "Link"; RecommendFragment loads that address.
                bundle.putString("link", adAdapter.getItem(i).optString("Link"));
                recommendFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // RecommendFragment's back button finds this fragment again by the tag
                // "IndexFragment" and shows it.
                ft.hide(IndexFragment.this);
                ft.add(R.id.tabIndex, recommendFragment, "RecommendFragment");
                ft.commit();
            }
        });
    }

    /**
     * The two requests share one handler and run on separate threads, so their replies can come
     * back in either order.
     */
    private void findAds() {
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("action", "findAllBanner");
        HttpUtils.URLGet(myAPP.getUrl_Banner(), paras, handler_FindAds);

        paras = new HashMap<String, String>();
        paras.put("action", "findAllRecommend");
        HttpUtils.URLGet(myAPP.getUrl_Recommend(), paras, handler_FindAds);
    }

    /**
     * Replies are only appended and nothing is ever cleared, so each successful reply adds its
     * whole list to the grid.
     */
    Handler handler_FindAds = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = new JSONObject(msg.getData().getString("resultStr"));
                if (object.getString("result").equals("success")) {
                    JSONArray jsonArray = object.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        adAdapter.add(jsonArray.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    ArrayAdapter<JSONObject> adAdapter;
}
