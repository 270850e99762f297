package com.dallavex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.dallavex.android.R;
import com.dallavex.android.api.Global;
import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ActionType;
import com.dallavex.android.fragment.HomeFragment;
import com.dallavex.android.fragment.PartyFragment;
import com.dallavex.android.fragment.ProfileFragment;
import com.dallavex.android.fragment.StatusFragment;
import com.dallavex.android.fragment.StudyFragment;
import com.dallavex.android.request.GetGlobalRequest;

/**
 * Hosts the five tabs Home, Party, Status, Study and Profile; the "index" extra (0-4) picks one,
 * also when the screen is reused through onNewIntent. It fetches the global flags and broadcasts
 * them as UPDATE_GLOBAL, at start and on every REFRESH_STATUS or REFRESH_NOTIFY.
 */
public class MainActivity extends BaseActivity {
    private static final int MENU_STAR = Menu.FIRST;

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_party, R.id.tab_status,
            R.id.tab_study, R.id.tab_profile};
    private static final int[] TAB_TITLES = {R.string.app_name, R.string.main_tab_party,
            R.string.main_tab_status, R.string.main_tab_study, R.string.main_tab_profile};

    private RadioGroup mTabGroup;
    private Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private int mCurrentIndex = -1;

    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Something was read or changed, so the badges are fetched again.
            getGlobal();
        }
    };

    private GetGlobalRequest.OnFinishedListener mOnGetGlobalFinishedListener = new GetGlobalRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, Global global) {
            Intent intent = new Intent(ActionType.UPDATE_GLOBAL);
            intent.putExtra("hasNewStatus", global.hasNewStatus());
            intent.putExtra("hasNewNotification", global.hasNewNotification());
            intent.putExtra("hasNewAnnouncement", global.hasNewAnnouncement());
            sendBroadcast(intent);
        }

        @Override
        public void onFailure(Response response) {
            // The badges only hint at news; a failed check leaves them as they are, without a
            // message.
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) {
                    showTab(i);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Home is added at once, so it is listening for UPDATE_GLOBAL whichever tab opens first;
        // the other tabs are added when first shown, so their lists load (and count as read)
        // only then. Every tab is then only shown or hidden, so each keeps its state. After a
        // restart the FragmentManager has them back under their tags.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = fragmentManager.findFragmentByTag(getTag(i));
            if (mFragments[i] == null && i == 0) {
                mFragments[i] = createFragment(i);
                transaction.add(R.id.layout_container, mFragments[i], getTag(i));
            }
            if (mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();

        mTabGroup = (RadioGroup) findViewById(R.id.tab_group);
        mTabGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

        int index = getIntent().getIntExtra("index", 0);
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", index);
        }
        selectTab(index);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionType.REFRESH_STATUS);
        intentFilter.addAction(ActionType.REFRESH_NOTIFY);
        registerReceiver(mHandleMessageReceiver, intentFilter);

        getGlobal();
    }

    /**
     * Reached when HomeFragment starts this screen again with CLEAR_TOP and SINGLE_TOP.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent.getIntExtra("index", 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mCurrentIndex);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, MENU_STAR, 0, R.string.main_star);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_STAR) {
            startActivity(new Intent(this, StarActivity.class));
            return true;
        }
        // Other items belong to the shown tab's fragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the tab's button; the button's listener then shows the tab. An index outside 0-4
     * falls back to Home.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= TAB_IDS.length) {
            index = 0;
        }
        if (mTabGroup.getCheckedRadioButtonId() == TAB_IDS[index]) {
            showTab(index);
        } else {
            mTabGroup.check(TAB_IDS[index]);
        }
    }

    private void showTab(int index) {
        if (index == mCurrentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentIndex >= 0) {
            transaction.hide(mFragments[mCurrentIndex]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            transaction.add(R.id.layout_container, mFragments[index], getTag(index));
        } else {
            transaction.show(mFragments[index]);
        }
        transaction.commit();
        mCurrentIndex = index;
        getSupportActionBar().setTitle(TAB_TITLES[index]);
    }

    private void getGlobal() {
        GetGlobalRequest request = new GetGlobalRequest();
        request.setListener(mOnGetGlobalFinishedListener);
        request.send(this);
    }

    private static String getTag(int index) {
        return "tab" + index;
    }

    private static Fragment createFragment(int index) {
        switch (index) {
        case 1:
            return new PartyFragment();
        case 2:
            return new StatusFragment();
        case 3:
            return new StudyFragment();
        case 4:
            return new ProfileFragment();
        default:
            return new HomeFragment();
        }
    }
}
