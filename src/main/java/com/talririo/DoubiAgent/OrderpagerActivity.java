/*
 * Shows the agent's orders as four titled tabs in a ViewPager. It also holds TitlePagerAdapter,
 * which the income and expense screen uses too. The adapter serves pre-built fragments by position
 * and takes each tab's title from a parallel array.
 */
package com.talririo.DoubiAgent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talririo.DoubiPlus.fragment.CompletedFragment;
import com.talririo.DoubiPlus.fragment.EvalutionFragment;
import com.talririo.DoubiPlus.fragment.OrderFragment;
import com.talririo.DoubiPlus.fragment.PendingFragment;

/**
 * 我的订单：全部、服务中、待确认、待评价
 */
public class OrderpagerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);

		ViewPager vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		vp_pager.setAdapter(new TitlePagerAdapter(getSupportFragmentManager(),
				new Fragment[] { new OrderFragment(), new PendingFragment(),
						new EvalutionFragment(), new CompletedFragment() },
				new String[] { "全部", "服务中", "待确认", "待评价" }));
	}

	/**
	 * 每页一个fragment，标题显示在页面上方
	 */
	static class TitlePagerAdapter extends FragmentPagerAdapter {
		private final Fragment[] fragments;
		private final String[] titles;

		TitlePagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for an item only when the manager holds no fragment for
			// that position. After a recreate, the restored fragment is used instead of this
			// array's instance.
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexed by the same position as the fragments, so a shorter titles array throws
			// here.
			return titles[position];
		}
	}
}
