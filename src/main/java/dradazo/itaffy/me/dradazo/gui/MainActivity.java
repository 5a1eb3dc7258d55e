package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.fragment.CheckFragment;
import dradazo.itaffy.me.dradazo.fragment.MainFragment;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.util.DensityUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.dinsafe.magictrlair.iget.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The main pages: [Device Info (admin only)], Home, Device Setting, switched by swiping. */
public class MainActivity extends BaseActivity {

    // only one MainActivity lives at a time (Step3/Step4 push a new one after set-up)
    private static MainActivity current;

    public ViewPager viewPager;
    private List<Fragment> pages;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            EventBus.getDefault().post(new Event("EVENT_ON_PAGE_SELECTED", position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (current != null && current != this) {
            current.finish();
        }
        current = this;
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        viewPager.setOffscreenPageLimit(2);
        resetPages();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (current == this) {
            current = null;
        }
    }

    // the page count depends on the pwd (6 digits = admin), so the pages are built anew on EVENT_RE_INIT
    private void resetPages() {
        FragmentManager fm = getSupportFragmentManager();
        viewPager.setOnPageChangeListener(null);
        viewPager.setAdapter(null);
        if (fm.getFragments() != null) {
            List<Fragment> old = new ArrayList<Fragment>(fm.getFragments());
            FragmentTransaction ft = fm.beginTransaction();
            // removed last to first, so the new pages take the freed slots in creation order
            for (int i = old.size() - 1; i >= 0; i--) {
                if (old.get(i) != null) ft.remove(old.get(i));
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        pages = new ArrayList<Fragment>();
        if (DensityUtil.getDevicePwd(this).length() == 6) {
            pages.add(CheckFragment.newInstance());
        }
        Fragment mainPage = MainFragment.newInstance();
        pages.add(mainPage);
        pages.add(ManageFragment.newInstance());
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.setCurrentItem(pages.indexOf(mainPage), false);
        viewPager.setOnPageChangeListener(pageListener);
    }

    public void onEvent(Event event) {
        if (event.tag.equals("EVENT_RE_INIT")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetPages();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results of the fragments' own requests were routed by super; pass the Activity's own on
        if ((requestCode >> 16) == 0 && pages != null) {
            for (Fragment page : pages) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
