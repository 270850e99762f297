/*
 * Shows the logged-in user's avatar and name, and sends taps on the profile button, the four group
 * buttons and the department button to detail screens, or to the login screen when no one is
 * logged in. onCreateView wires the buttons and keeps the avatar and name views. onResume fills
 * those views from the config manager's login state and session each time the fragment comes back.
 * Every button listener checks the login state at tap time, so a login finished in between takes
 * effect without rebuilding the view. A settings item added to the options menu opens the settings
 * screen.
 */
package com.dallavex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.activity.DepartmentDetailActivity;
import com.dallavex.android.activity.GroupActivity;
import com.dallavex.android.activity.LoginActivity;
import com.dallavex.android.activity.SettingActivity;
import com.dallavex.android.activity.UserDetailActivity;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.manager.MessageManager;

public class ProfileFragment extends BaseFragment {

    /**
     * Kept from onCreateView so updateProfileView can refill them on each resume; onResume always
     * follows onCreateView in the fragment lifecycle, so both are set by then.
     */
    private ImageView mImgUser;
    private TextView mTxtName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        LinearLayout btnUser = (LinearLayout) view.findViewById(R.id.btn_user);
        btnUser.setOnClickListener(mBtnUserOnClickListener);
        // The four group buttons share one listener, which tells them apart by view id.
        LinearLayout btnGroupJiguan = (LinearLayout) view.findViewById(R.id.btn_group_jiguan);
        btnGroupJiguan.setOnClickListener(mBtnGroupOnClickListener);
        LinearLayout btnGroupJuming = (LinearLayout) view.findViewById(R.id.btn_group_juming);
        btnGroupJuming.setOnClickListener(mBtnGroupOnClickListener);
        LinearLayout btnGroupLiangxin = (LinearLayout) view.findViewById(R.id.btn_group_liangxin);
        btnGroupLiangxin.setOnClickListener(mBtnGroupOnClickListener);
        LinearLayout btnGroupJiedao = (LinearLayout) view.findViewById(R.id.btn_group_jiedao);
        btnGroupJiedao.setOnClickListener(mBtnGroupOnClickListener);
        LinearLayout btnDepartment = (LinearLayout) view.findViewById(R.id.btn_department);
        btnDepartment.setOnClickListener(mBtnDepartmentOnClickListener);

        mImgUser = (ImageView) view.findViewById(R.id.img_user);
        mTxtName = (TextView) view.findViewById(R.id.txt_name);

        // Without this the host never calls onCreateOptionsMenu for this fragment, so the settings
        // item would not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item takes R.id.btn_setting as its id, which is the value onOptionsItemSelected
        // compares against.
        MenuItem subMenuItem = menu.add(Menu.NONE, R.id.btn_setting, 0, R.string.profile_setting);
        MenuItemCompat.setShowAsAction(subMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Any other id returns false, leaving it to the host activity or other fragments.
        if (item.getItemId() == R.id.btn_setting) {
            startSettingActivity();
            result = true;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateView picks up a login, logout or profile change
        // made in another screen when the user returns.
        updateProfileView();
    }

    private void startSettingActivity() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    private void updateProfileView() {
        boolean isLogined = BaseApplication.getConfigManager().isLogined();
        // The session is read whether or not someone is logged in, but its getters are called only
        // when isLogined is true.
        Session session = BaseApplication.getConfigManager().getSession();
        // When logged out, a null URL goes to the image manager along with the default head
        // drawable, and the name line shows the login prompt instead of a name.
        String imageUrl = isLogined ? session.getAvatar() : null;
        BaseApplication.getImageManager().setImage(mImgUser, imageUrl, R.drawable.img_default_head);
        mTxtName.setText(isLogined ? session.getName() : getString(R.string.profile_login));
    }

    //-----------------------------------------------------------------------------
    // Event handlers.
    //-----------------------------------------------------------------------------

    private View.OnClickListener mBtnUserOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged in opens the user's own detail with the session uid as the "id" extra;
            // otherwise the login screen opens.
            if (BaseApplication.getConfigManager().isLogined()) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("id", BaseApplication.getConfigManager().getSession().getUid());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener mBtnGroupOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BaseApplication.getConfigManager().isLogined()) {
                long groupId;
                String title;
                // Each id maps to a MessageManager group constant and its title string; for
                // example, a tap on btn_group_juming sends GROUP_JUMING with the profile_juming
                // text.
                switch (v.getId()) {
                case R.id.btn_group_jiguan:
                    groupId = MessageManager.GROUP_JIGUAN;
                    title = getString(R.string.profile_jiguan);
                    break;
                case R.id.btn_group_juming:
                    groupId = MessageManager.GROUP_JUMING;
                    title = getString(R.string.profile_juming);
                    break;
                case R.id.btn_group_liangxin:
                    groupId = MessageManager.GROUP_LIANGXIN;
                    title = getString(R.string.profile_liangxin);
                    break;
                case R.id.btn_group_jiedao:
                    groupId = MessageManager.GROUP_JIEDAO;
                    title = getString(R.string.profile_jiedao);
                    break;
                default:
                    // An id other than the four group buttons starts nothing.
                    return;
                }

                Intent intent = new Intent(getActivity(), GroupActivity.class);
                // The group id goes in as a long and the title as a string, under the keys
                // "groupId" and "title".
                intent.putExtra("groupId", groupId);
                intent.putExtra("title", title);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener mBtnDepartmentOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (BaseApplication.getConfigManager().isLogined()) {
                Intent intent = new Intent(getActivity(), DepartmentDetailActivity.class);
                // Passes the session's department id under "id" with the fixed department title,
                // the same keys StationFragment uses when it opens DepartmentDetailActivity.
                intent.putExtra("id", BaseApplication.getConfigManager().getSession().getDepartmentId());
                intent.putExtra("title", getString(R.string.profile_department));
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    };
}
