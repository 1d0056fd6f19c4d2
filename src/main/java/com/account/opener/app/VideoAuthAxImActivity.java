/*
 * Hosts a VideoAuthFragment in a screen that stays lit while the activity is alive, adding the
 * fragment only on a fresh start. Whenever a BaseFragment attaches, it becomes the current
 * fragment and its title drives the action bar. Step numbers are offset by three from the base
 * count, and moving forward sets the quit result before handing off to the base navigation.
 */
package com.account.opener.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.account.opener.fragment.BaseFragment;
import com.account.opener.fragment.VideoAuthFragment;
import com.galvizo.data.LogoUtils;

public class VideoAuthAxImActivity extends BaseAccountActivity {

    /**
     * Stays null until a BaseFragment attaches; resetActionbarName dereferences it, so it may only
     * run after onAttachFragment has set this field.
     */
    protected BaseFragment _curr_fragment = null;
    private VideoAuthFragment _video_auth_fragment;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setActionBarDisplayShow(3);
        // The layout is set on every onCreate; a new VideoAuthFragment is added only on a fresh
        // start, since a restored one is re-attached by the fragment manager.
        setContentView(R.layout.activity_video_home);
        if (savedInstanceState == null) {
            _video_auth_fragment = new VideoAuthFragment();
            FragmentTransaction l_ft = getFragmentTransaction();
            l_ft.add(R.id.linely_video_auth_root, _video_auth_fragment).commit();
        }
    }

    /**
     * The backup text is always "1/3", whatever getCurrentStep reports.
     */
    protected void resetActionbarName() {
        resetTitleText(_curr_fragment.getTitleName());
        resetQuitText("退出");
        resetBackupText(String.format("%d/%d", 1, 3));
    }

    /**
     * A fragment that is not a BaseFragment is logged but leaves the current fragment and the
     * action bar unchanged.
     */
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseFragment) {
            _curr_fragment = (BaseFragment) fragment;
            resetActionbarName();
        }
        LogoUtils.error("onAttachFragment", "" + fragment);
    }

    @Override
    public int getCurrentStep() {
        // If the base class reports step 1, this screen reports step 4.
        return super.getCurrentStep() + 3;
    }

    @Override
    public void gotoNextPage() {
        // The quit result is set first, before the base navigation to page key "szzs" runs.
        setResult(_QUIT_APP_RESULT);
        gotoNextPage("szzs", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
