/*
 * Builds the five-tab main screen from a TabHost whose tabs have empty content, a ViewPager of
 * fragments and five radio buttons that mirror the selection. initTabs wires all three through a
 * TabPagerAdapter, and RadioCheckedListener sends radio checks back to that adapter. The current
 * tab's tag is saved in a Bundle and restored when the controller is built.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.fragment.BookFragment;
import cc.bridetec.kuqi.cjsge.fragment.CatalogFragment;
import cc.bridetec.kuqi.cjsge.fragment.ChapterDetailFragment;
import cc.bridetec.kuqi.cjsge.fragment.ChapterFragment;
import cc.bridetec.kuqi.cjsge.fragment.SettingsFragment;

public class MainTabController {

	private FragmentActivity activity;
	private CompoundButton.OnCheckedChangeListener checkedListener = new RadioCheckedListener(this);
	private TabHost tabHost;
	private ViewPager viewPager;

	/**
	 * These are static, so they are shared by every instance, and a later initTabs replaces the
	 * buttons an earlier controller set.
	 */
	private static RadioButton latestRadio;
	private static RadioButton hottestRadio;
	private static RadioButton categoryRadio;
	private static RadioButton searchRadio;
	private static RadioButton localRadio;

	TabPagerAdapter pagerAdapter;

	public MainTabController(FragmentActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		initTabs();
		if (savedInstanceState != null) {
			// This runs after initTabs, so a saved tag overrides the start on position 2 and moves
			// the pager through onTabChanged.
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	/**
	 * Called from TabPagerAdapter.onPageSelected; the indexes follow the order of addTab in
	 * initTabs. Checking a radio re-enters onPageSelected with the same index, and that second
	 * pass re-checks a button that is already checked, which fires no further change. An index
	 * outside 0 to 4 changes nothing.
	 */
	void selectRadio(int index) {
		switch (index) {
		case 0:
			latestRadio.setChecked(true);
			break;
		case 1:
			hottestRadio.setChecked(true);
			break;
		case 2:
			categoryRadio.setChecked(true);
			break;
		case 3:
			searchRadio.setChecked(true);
			break;
		case 4:
			localRadio.setChecked(true);
			break;
		}
	}

	public final static String TAB_LATEST = "latest";
	public final static String TAB_HOTTEST = "hottest";
	public final static String TAB_CATEGORY = "category";
	public final static String TAB_SEARCH = "search";
	public final static String TAB_LOCAL = "local";

	public final void initTabs() {
		// 获取TabHost实例
		tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setup();

		// 创建TabAdapter
		viewPager = (ViewPager) activity.findViewById(R.id.tabs_viewpager);
		// With five pages, a limit of 5 keeps every page alive once it has been created.
		viewPager.setOffscreenPageLimit(5);// 设置预加载的页面数
		pagerAdapter = new TabPagerAdapter(this, activity, tabHost, viewPager);

		// This order fixes positions 0 to 4, which selectRadio and RadioCheckedListener also
		// hard-code, so reordering must change all three.
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_LATEST).setIndicator(""), ChapterDetailFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_HOTTEST).setIndicator(""), ChapterFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_CATEGORY).setIndicator(""), CatalogFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_SEARCH).setIndicator(""), BookFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_LOCAL).setIndicator(""), SettingsFragment.class, null);

		latestRadio = (RadioButton) activity.findViewById(R.id.latest);
		latestRadio.setOnCheckedChangeListener(checkedListener);

		hottestRadio = (RadioButton) activity.findViewById(R.id.hottest);
		hottestRadio.setOnCheckedChangeListener(checkedListener);

		categoryRadio = (RadioButton) activity.findViewById(R.id.category);
		categoryRadio.setOnCheckedChangeListener(checkedListener);

		searchRadio = (RadioButton) activity.findViewById(R.id.search);
		searchRadio.setOnCheckedChangeListener(checkedListener);

		localRadio = (RadioButton) activity.findViewById(R.id.local);
		localRadio.setOnCheckedChangeListener(checkedListener);
		// Starts on the category page, whose selection also sets tab 2 and checks categoryRadio
		// through the adapter.
		viewPager.setCurrentItem(2);
	}

	public final void saveState(Bundle savedInstanceState) {
		// Uses the key "tab", which the constructor reads back.
		savedInstanceState.putString("tab", tabHost.getCurrentTabTag());
	}

}
