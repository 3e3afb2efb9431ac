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
		FragmentManager fm = owner.c().e();
		// The guard keeps fm.c() - 1 non-negative, and the INCLUSIVE flag pops the matched entry
		// too.
		if (fm.c() > 0) {
			fm.a(fm.a(fm.c() - 1).a(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
