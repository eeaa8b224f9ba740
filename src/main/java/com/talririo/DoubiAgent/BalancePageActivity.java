/*
 * Shows the income and expense records as three swipeable tabs: all, income and expense. It reuses
 * the orders screen's pager layout and its TitlePagerAdapter, which pairs each fragment with the
 * title at the same index.
 */
package com.talririo.DoubiAgent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.talririo.DoubiPlus.fragment.ExpenseFragment;
import com.talririo.DoubiPlus.fragment.IncomeFragment;
import com.talririo.DoubiPlus.fragment.OrderOneFragment;

/**
 * 收支详情：全部、收入、支出
 */
public class BalancePageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);

		ViewPager vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		// The two arrays must stay the same length and order. The adapter takes its page count
		// from the fragments and looks up titles by the same position, so a missing title would
		// throw.
		vp_pager.setAdapter(new OrderpagerActivity.TitlePagerAdapter(getSupportFragmentManager(),
				new Fragment[] { new OrderOneFragment(), new IncomeFragment(), new ExpenseFragment() },
				new String[] { "全部", "收入", "支出" }));
	}
}
