/*
 * Holds one tab's fragment class and arguments, which TabPagerAdapter.getItem uses to create that
 * page.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Bundle;

class TabInfo {

	final TabPagerAdapter owner;
	final Class fragmentClass;
	final Bundle arguments;

	TabInfo(TabPagerAdapter owner, String tag, Class cls, Bundle b) {
		this.owner = owner;
		fragmentClass = cls;
		arguments = b;
	}

}
