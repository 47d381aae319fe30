/*
 * Lists goods from the category endpoint in a grid and opens a detail fragment when one is tapped.
 * On view creation, init builds the loading dialog and binds the grid to HotGoodsAdapter, which
 * reads straight from the shared goodsList. findHotGoods then shows the dialog and runs the HTTP
 * GET on a background thread, passing the raw response to handler_GetHotList. The handler parses
 * the JSON, appends each item to goodsList, notifies the adapter and closes the dialog on every
 * path. onHiddenChanged hides the activity's tab bar while this fragment is hidden and restores it
 * when it is shown again.
 */
package com.galsarex.youcai.hot;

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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galsarex.youcai.R;
import com.galsarex.youcai.goods.GoodsDetailFragment;
import com.galsarex.youcai.modal.Goods;
import com.galsarex.youcai.util.HkDialogLoading;
import com.galsarex.youcai.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotFragment extends Fragment {
    View currentView;
    GridView gridContent;
    HkDialogLoading loadingDialog;

    final String URL_CATEGORY = "http://api.shop.example:9001/category/category.ashx";
    /**
     * Character set passed to URLGet for the request.
     */
    final String ENCODE = "utf-8";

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
        findHotGoods();
    }

    /**
     * The TabHost is looked up in the host activity by the id tabMenu, so the activity layout must
     * contain it.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            TabHost tabHost = (TabHost) getActivity().findViewById(R.id.tabMenu);
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
        } else {
            TabHost tabHost = (TabHost) getActivity().findViewById(R.id.tabMenu);
            tabHost.getTabWidget().setVisibility(View.GONE);
        }
    }

    private void init() {
        // Created here because findHotGoods, called right after init, shows it immediately.
        loadingDialog = new HkDialogLoading(getActivity());
        gridContent = (GridView) currentView.findViewById(R.id.gridContent);
        gridContent.setAdapter(hotGoodsAdapter);
        gridContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes goodsList directly; this holds because getCount returns the
                // list's size.
                Goods goods = goodsList.get(i);

                GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
                Bundle bundle = new Bundle();
                // The goods object travels as a Gson JSON string because a Bundle cannot hold it
                // directly; "src" records which fragment opened the detail page.
                bundle.putString("goods", new Gson().toJson(goods));
                bundle.putString("src", "HotFragment");
                goodsDetailFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Hiding rather than removing keeps this fragment and its loaded list alive; the
                // hide also triggers onHiddenChanged(true), which hides the tab bar while the
                // detail page sits in the tabHot container.
                ft.hide(HotFragment.this);
                ft.add(R.id.tabHot, goodsDetailFragment, "GoodsDetailFragment");
                ft.commit();
            }
        });
    }

    private void findHotGoods() {
        loadingDialog.show();
        final Thread thread_GetHotList = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "findAllOffSaleGoods");
                String hotGoodsStr = HttpUtils.URLGet(URL_CATEGORY, map, ENCODE);
                Bundle bundle = new Bundle();
                bundle.putString("hotGoods", hotGoodsStr);
                Message msg = new Message();
                msg.setData(bundle);
                handler_GetHotList.sendMessage(msg);
            }
        });
        thread_GetHotList.start();
    }

    Handler handler_GetHotList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String hotGoodsStr = msg.getData().getString("hotGoods");
            try {
                JSONObject object = new JSONObject(hotGoodsStr);
                // Expected shape: {"result":"success","list":[{"Id","Name","Pic","Price"},...]};
                // any other result shows an error toast.
                if (object.getString("result").equals("success")) {
                    JSONArray jsonArray = object.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Goods goods = new Goods();
                        goods.setId(jsonObject.getString("Id"));
                        goods.setName(jsonObject.getString("Name"));
                        goods.setPic(jsonObject.getString("Pic"));
                        // Price arrives as a string and is parsed, e.g. "12.5" becomes 12.5f and
                        // is shown as "12.50"; a non-numeric price throws into the catch, so items
                        // added before it stay in goodsList without an adapter notification.
                        goods.setPrice(Float.parseFloat(jsonObject.getString("Price")));
                        // Items are appended to whatever goodsList already holds.
                        goodsList.add(goods);
                    }
                    hotGoodsAdapter.notifyDataSetChanged();
                    loadingDialog.cancel();
                } else {
                    Toast.makeText(getActivity(), "后台出错", Toast.LENGTH_SHORT).show();
                    loadingDialog.cancel();
                }
            } catch (Exception e) {
                // No or malformed response: don't leave the loading dialog open
                loadingDialog.cancel();
            }
        }
    };

    /**
     * The handler writes this list and the adapter reads it; both run on the main thread.
     */
    ArrayList<Goods> goodsList = new ArrayList<Goods>();
    HotGoodsAdapter hotGoodsAdapter = new HotGoodsAdapter();

    class HotGoodsAdapter extends BaseAdapter {
        public HotGoodsAdapter() {

        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the position itself and getItemId always returns 0; the click
            // listener reads goodsList directly, so it relies on neither.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Goods goods = goodsList.get(i);

            // A fresh cell is inflated on every call and the recycled view argument is not reused;
            // Picasso fetches the Pic URL asynchronously into imgPic.
            View myView = getActivity().getLayoutInflater().inflate(R.layout.activity_hot_goods_cell, viewGroup, false);
            ImageView imgPic = (ImageView) myView.findViewById(R.id.imgPic);
            Picasso.with(getActivity()).load(goods.getPic()).into(imgPic);
            TextView txtName = (TextView) myView.findViewById(R.id.txtName);
            txtName.setText(goods.getName());
            TextView txtPrice = (TextView) myView.findViewById(R.id.txtPrice);
            // Two decimals in the default locale, e.g. 3.5 becomes "3.50", though some locales use
            // a comma separator.
            txtPrice.setText(String.format("%.2f", goods.getPrice()));
            return myView;
        }
    }


}
