/*
 * Turns a radio check into a page selection on the owner's TabPagerAdapter, mapping each of the
 * five radio ids to the position where its tab was added.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.CompoundButton;

import cc.bridetec.kuqi.cjsge.R;

class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final MainTabController owner;

	RadioCheckedListener(MainTabController owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checks act; unchecks arrive with isChecked false and do nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.latest:
				owner.pagerAdapter.onPageSelected(0);
				break;
			case R.id.hottest:
				owner.pagerAdapter.onPageSelected(1);
				break;
			case R.id.category:
				owner.pagerAdapter.onPageSelected(2);
				break;
			case R.id.search:
				owner.pagerAdapter.onPageSelected(3);
				break;
			case R.id.local:
				owner.pagerAdapter.onPageSelected(4);
				break;

			}
		}

	}

}
