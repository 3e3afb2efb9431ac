package cc.bridetec.kuqi.cjsge.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

class AboutBackListener implements View.OnClickListener {

	final AboutFragment owner;

	AboutBackListener(AboutFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = owner.getActivity().getSupportFragmentManager();
		// The guard keeps fm.getBackStackEntryCount() - 1 non-negative, and the INCLUSIVE flag pops the matched entry
		// too.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
