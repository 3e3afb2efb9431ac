/*
 * Handles the want-book submit tap: it rejects an empty title, builds a JSON summary of it, logs
 * that as an analytics event when a network is available, then pops the newest back-stack entry.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import org.json.JSONObject;

class WantBookClickListener implements View.OnClickListener{

	final WantBookFragment owner;
	private final EditText bookName;
	WantBookClickListener(WantBookFragment owner, EditText bookName){
		this.owner = owner;
		this.bookName = bookName;
	}
	
	@Override
	public void onClick(View v) {
		if (bookName == null || bookName.length() < 1) {
			ToastUtil.show("请先输入您想听的书");
			return;
		}
		// JSONObject.quote() escapes quotes and backslashes, so a title such as say "hi" becomes
		// "say \"hi\"" and the summary stays valid JSON.
		String summary = "{\"我想要的书\":{\"BookName\":" + JSONObject.quote(bookName.getText().toString()) + "}}";
		// Checked after the summary is built but before logging, so with no network nothing is
		// logged and the screen stays open.
		if(!NetworkUtil.isNetworkAvailable()){
			ToastUtil.show("请检查是否有可用网络！");
			return;
		}
		AnalyticsLogger.logEventWithValue("我想要的书", summary);
		FragmentManager fm = owner.getActivity().getSupportFragmentManager();
		// The guard keeps fm.getBackStackEntryCount() - 1 from going negative. POP_BACK_STACK_INCLUSIVE also removes
		// the matched entry.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
}
