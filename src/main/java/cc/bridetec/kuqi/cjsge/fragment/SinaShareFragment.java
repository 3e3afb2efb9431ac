/*
 * An activity, not a fragment, that posts a Weibo status about the book now playing. It prefills a
 * text box with a message naming PlaybackState.mBookTitle and shows the characters left out of
 * 140. The share button publishes the text through WeiboStatusApi, adding the intent's cover image
 * URL when there is one. Results come back to onComplete(), which closes the screen, or to
 * onError(), which picks a toast from the error code.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.share.ShareAuthHelper;
import cc.bridetec.kuqi.cjsge.weibo.WeiboShareListener;
import cc.bridetec.kuqi.cjsge.weibo.WeiboStatusApi;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShareFragment extends Activity implements View.OnClickListener, WeiboShareListener{
	
	TextView countText;
	/**
	 * The counter shows maxLength minus the text length, which goes negative once the text is
	 * longer.
	 */
	private final int maxLength = 140;
	private ImageView coverImage;
	private TextView titleText;
	private Button cancelButton;
	
	private EditText contentEdit;
	private Button shareButton;
	private String imgUrl;
	private final String shareUrl = "http://app.example/share";
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView(); Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		initViews();
	}
	
	private void initViews(){
		// Null when the intent carries no imgUrl extra; onClick() then posts text only.
		imgUrl = getIntent().getStringExtra("imgUrl");
		
		shareButton = (Button) findViewById(R.id.share_text_share);
		shareButton.setOnClickListener(this);
		
		contentEdit = (EditText) findViewById(R.id.share_text_edit);
		cancelButton = (Button) findViewById(R.id.share_back);
		cancelButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.share_text_book_title);
		titleText.setText(PlaybackState.mBookTitle);
		coverImage = (ImageView) findViewById(R.id.share_text_book_cover);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgUrl, coverImage, App.getImageOptions());
		contentEdit.setText("#悦声阅读#我正在用手机听书《"
		+ PlaybackState.mBookTitle + "》你也来听听吧~http://app.example/share (悦声阅读，最省流量省内存全免费听书应用)");
		// Runs after the prefilled text is set, so the first count already reflects it.
		initCounter();
		contentEdit.setSelection(contentEdit.getText().length());
		
	}
	
	private void initCounter(){
		countText = (TextView) findViewById(R.id.share_text_counter);
		// For example, a 60-character message shows 80.
		countText.setText(""+(maxLength-contentEdit.getText().length()));
		contentEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_back:
			finish();
			break;
			
		case R.id.share_text_share:
			
			if(!NetworkUtil.isNetworkAvailable()){
				ToastUtil.show("请检查是否有可用网络");
				return;
			}
			
			// Empty text stops here with a toast; text made only of whitespace still passes.
			if(contentEdit.getText().toString() == null || contentEdit.getText().toString().equals("")){
				ToastUtil.show("请输入您要发送的微博！");
				break;
			}
			WeiboStatusApi statusApi = new WeiboStatusApi(ShareAuthHelper.readAccessToken(this));
			// Takes the picture path only when the intent supplied an image URL; both paths pass
			// this activity as the listener.
			if(imgUrl != null){
				statusApi.publishStatusWithPic(contentEdit.getText().toString(), imgUrl, "", "", "", this);
			} else{
				statusApi.publishStatus(contentEdit.getText().toString(), "", "", this);
			}
			ToastUtil.show("正在发送~");
			break;

		default:
			break;
		}
		
	}

	@Override
	public final void onComplete(String arg0) {
		ToastUtil.show("分享成功");
		// Only success closes the screen; onError() leaves it open with the text intact.
		finish();
	}

	@Override
	public final void onError(WeiboException error) {
		// Stays empty when the message is not JSON or has no error_code, which leads to the
		// generic network toast.
		String errorCode = "";
		try {
			JSONObject obj = new JSONObject(error.getMessage());
			errorCode = obj.getString("error_code");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// 20019: the same status was already posted
		if(errorCode.equals("20019")){
			ToastUtil.show("不能连续发送两次相同微博！");
		}else{
			ToastUtil.show("网络不通畅，请稍后重试！");
		}
		
	}

}
