/*
 * Shows the signed-in user's cart as one text row per item, with a running total beneath.
 * onViewCreated builds the list adapter and finds the total view, then findCartGoods sends a
 * background GET whose reply comes back through handler_FindCartGoods, which rebuilds both. Rows
 * change only when the reply's result is "success". Any exception while parsing the reply is
 * swallowed, so the list and total stay as they were.
 */
package com.galsarex.youcai.cart;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galsarex.youcai.R;
import com.galsarex.youcai.comm.MyAPP;
import com.galsarex.youcai.modal.Goods;
import com.galsarex.youcai.util.HttpUtils;
import com.galsarex.youcai.util.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CartFragment extends Fragment {
    View currentView;
    TextView txtTotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.layout_cart, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the adapter and txtTotal must exist before findCartGoods runs, because the handler
        // writes to them once the reply arrives.
        cartGoodsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) currentView.findViewById(R.id.listCart)).setAdapter(cartGoodsAdapter);
        txtTotal = (TextView) currentView.findViewById(R.id.txtTotal);
        findCartGoods();
    }

    public void findCartGoods() {
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("action", "findCartProduct");
        // The client id is the saved userId, which is "" when nobody is logged in.
        paras.put("client", new SharedPreferenceHelper(getActivity(), "userInfo").getPreference("userId"));
        HttpUtils.URLGet(((MyAPP) getActivity().getApplication()).getUrl_Category(), paras, handler_FindCartGoods);
    }

    /**
     * A Handler made with no Looper binds to the thread that creates this fragment, and
     * handleMessage runs there. This lets it update views while the request itself runs on another
     * thread.
     */
    Handler handler_FindCartGoods = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = new JSONObject(msg.getData().getString("resultStr"));
                if (object.getString("result").equals("success")) {
                    Goods[] goodsList = new Gson().fromJson(object.getString("list"), Goods[].class);
                    float total = 0;
                    // Clearing first keeps a repeated load from adding the same items twice.
                    cartGoodsAdapter.clear();
                    for (Goods goods : goodsList) {
                        // For example, 3.50 × 2 plus 6.80 × 1 gives a total of 13.80.
                        total += goods.getPrice() * goods.getCount();
                        // This gives a row such as "有机白菜 3.50 × 2".
                        cartGoodsAdapter.add(String.format("%s %.2f × %d", goods.getName(), goods.getPrice(), goods.getCount()));
                    }
                    txtTotal.setText(String.format("合计: %.2f", total));
                }
            } catch (Exception e) {
            }
        }
    };

    ArrayAdapter<String> cartGoodsAdapter;
}
