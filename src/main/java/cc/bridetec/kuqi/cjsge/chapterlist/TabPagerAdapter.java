/*
 * Keeps a TabHost, a ViewPager and MainTabController's radio buttons in step while serving one
 * fragment per tab. addTab records a TabInfo per tab, in the order that fixes page positions. A
 * swipe calls onPageSelected, which sets the tab and the radio. A tab change calls onTabChanged,
 * which moves the pager. Radio checks reach onPageSelected through RadioCheckedListener.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * This class is used to handle the viewpager
 */
public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

	final MainTabController owner;
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	private final ArrayList tabs;

	public TabPagerAdapter(MainTabController owner, FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		this.owner = owner;
		tabs = new ArrayList();
		context = activity;
		this.tabHost = tabHost;
		this.viewPager = viewPager;
		// The adapter registers itself as tab listener, pager adapter and page listener, so tabs
		// added later feed straight into these callbacks.
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	// 根据位置创建对应的Fragment
	@Override
	public final Fragment getItem(final int position) {
		final TabInfo info = (TabInfo) tabs.get(position);
		// The fragment manager calls this only for positions that have no fragment yet; arguments
		// may be null, as initTabs passes them.
		return Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public final void addTab(final TabHost.TabSpec tabSpec, final Class cls, final Bundle args) {
		tabSpec.setContent(new EmptyTabContentFactory(this, context));
		final String tabTag = tabSpec.getTag();
		final TabInfo info = new TabInfo(this, tabTag, cls, args);
		tabs.add(info);
		tabHost.addTab(tabSpec);
		// Tells the pager that its count grew, so the new page can be shown.
		notifyDataSetChanged();
	}

	// 页面切换时同步切换Tab和对应的单选按钮
	@Override
	public final void onPageSelected(final int position) {
		final TabWidget widget = tabHost.getTabWidget();
		// save original value of descendant focusability
		final int oldFocusability = widget.getDescendantFocusability();
		// this next call prevents focus & selection changes
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// setCurrentTab fires onTabChanged, which moves the pager to this same position.
		tabHost.setCurrentTab(position);

		// restore original settings
		widget.setDescendantFocusability(oldFocusability);

		// Checking the radio re-enters here through RadioCheckedListener with the same position.
		owner.selectRadio(position);
	}

	// 页面数量
	@Override
	public final int getCount() {
		return tabs.size();
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	@Override
	public final void onTabChanged(final String tabId) {
		// Reads the index back from the TabHost instead of mapping tabId, which is the tab's tag.
		final int position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}
}
