/*
 * Holds the "mine" tab's help and logout buttons. Help hides this fragment and adds a HelpFragment
 * into the same tab container. Logout removes the saved userId and asks MenuActivity to clear its
 * badge, or shows a not-logged-in toast when no id is saved.
 */
package com.galsarex.youcai.mine;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galsarex.youcai.R;
import com.galsarex.youcai.comm.MenuActivity;
import com.galsarex.youcai.help.HelpFragment;
import com.galsarex.youcai.util.SharedPreferenceHelper;

public class MineFragment extends Fragment {
    View currentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.layout_mine, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView.findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HelpFragment is added with the tag "HelpFragment" so it can be found again
                // by that name.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.hide(MineFragment.this);
                ft.add(R.id.tabMine, new HelpFragment(), "HelpFragment");
                ft.commit();
            }
        });

        currentView.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getActivity(), "userInfo");
                // "" is the helper's value for a missing key, meaning nobody is logged in.
                if (sharedPreferenceHelper.getPreference("userId").equals("")) {
                    Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
                } else {
                    // The key is removed outright rather than set to "".
                    sharedPreferenceHelper.removePreference("userId");
                    ((MenuActivity) getActivity()).clearBadgeView();
                }
            }
        });
    }
}
