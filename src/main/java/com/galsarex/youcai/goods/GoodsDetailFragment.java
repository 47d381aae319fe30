/*
 * Shows one goods item passed in as JSON and lets the user either go back or add the item to the
 * cart. init rebuilds the Goods from the "goods" argument, fills the picture, name and price, and
 * wires two buttons. The back button removes this fragment and shows the fragment tagged by the
 * "src" argument. Adding to the cart needs a saved userId. On a "success" reply the handler toasts
 * and asks MenuActivity to refresh its cart count.
 */
package com.galsarex.youcai.goods;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galsarex.youcai.R;
import com.galsarex.youcai.comm.MenuActivity;
import com.galsarex.youcai.comm.MyAPP;
import com.galsarex.youcai.modal.Goods;
import com.galsarex.youcai.util.HttpUtils;
import com.galsarex.youcai.util.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoodsDetailFragment extends Fragment {
    View currentView;
    /**
     * Set in init and read again by addCart for the product id.
     */
    Goods goods;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.layout_goods_detail, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // The "goods" argument must be Gson JSON whose keys match Goods' fields (Id, Name, Pic,
        // Price, Count).
        goods = new Gson().fromJson(getArguments().getString("goods"), Goods.class);

        ImageView imgPic = (ImageView) currentView.findViewById(R.id.imgPic);
        // Picasso loads the picture asynchronously into the view.
        Picasso.with(getActivity()).load(goods.getPic()).into(imgPic);
        TextView txtName = (TextView) currentView.findViewById(R.id.txtName);
        txtName.setText(goods.getName());
        TextView txtPrice = (TextView) currentView.findViewById(R.id.txtPrice);
        // The price is shown with two decimals, so 6.8 shows as "6.80".
        txtPrice.setText(String.format("%.2f", goods.getPrice()));

        currentView.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(GoodsDetailFragment.this);
                // "src" must be the tag of the fragment that was hidden when this one was added,
                // so that fragment comes back into view.
                ft.show(getFragmentManager().findFragmentByTag(getArguments().getString("src")));
                ft.commit();
            }
        });

        currentView.findViewById(R.id.btnAddCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart();
            }
        });
    }

    private void addCart() {
        String userId = new SharedPreferenceHelper(getActivity(), "userInfo").getPreference("userId");
        // The helper returns "" for a missing key, so "" here means not logged in and no request
        // is sent.
        if (userId.equals("")) {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("action", "addCartProduct");
        paras.put("client", userId);
        paras.put("productId", goods.getId());
        HttpUtils.URLGet(((MyAPP) getActivity().getApplication()).getUrl_Category(), paras, handler_AddCart);
    }

    /**
     * The reply is handled on the thread that created this fragment. The host activity must be a
     * MenuActivity for the count refresh.
     */
    Handler handler_AddCart = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = new JSONObject(msg.getData().getString("resultStr"));
                if (object.getString("result").equals("success")) {
                    Toast.makeText(getActivity(), "已加入购物车", Toast.LENGTH_SHORT).show();
                    ((MenuActivity) getActivity()).showCartGoodCount();
                }
            } catch (Exception e) {
            }
        }
    };
}
