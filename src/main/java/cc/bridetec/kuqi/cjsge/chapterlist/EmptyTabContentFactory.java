/*
 * Supplies every TabHost tab with a blank View of zero minimum size as its content, so the tab bar
 * holds no pages of its own and the ViewPager shows the fragments.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class EmptyTabContentFactory implements TabHost.TabContentFactory {

	final TabPagerAdapter owner;
	private final Context context;

	public EmptyTabContentFactory(TabPagerAdapter owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public View createTabContent(final String tag) {
		final View v = new View(context);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}

}
