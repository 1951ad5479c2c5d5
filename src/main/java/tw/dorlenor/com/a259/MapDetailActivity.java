/*
 * Shows one map entry's title, picture and text, read from the intent extras "title", "path" and
 * "content". If Utility's layout data has an inside image, the window background is replaced by
 * it. That image loads through ImageLoader and is applied in the callback only when the status is
 * LOAD_SUCCESS, so on failure the default background stays. The back button finishes the activity
 * with a right-push transition.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;

public class MapDetailActivity extends Activity implements View.OnClickListener {
	private PicImageView mImage;
	private Button mBack;
	private TextView mTitle;
	private TextView mContent;

	// from intent extras
	private String title;
	private String imgPath;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);

		// inside comes from the layout data stored earlier by LogoActivity or MainActivity; when
		// it is null, no image is loaded.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside,
					new LoadCallback() {

						@Override
						public void result(int status, String id, Object object) {
							if (status == LOAD_SUCCESS) {
								Drawable drawable = new BitmapDrawable(
										getResources(), (Bitmap) object);
								getWindow().setBackgroundDrawable(drawable);
							}
						}
					});
		}

		mImage = (PicImageView) findViewById(R.id.map_pic);
		mContent = (TextView) findViewById(R.id.map_detail);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);

		mBack = (Button) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);

		title = getIntent().getStringExtra("title");
		imgPath = getIntent().getStringExtra("path");
		content = getIntent().getStringExtra("content");

		// A missing extra yields null from getStringExtra, and that null is passed straight to
		// these views.
		mImage.setPic(imgPath);
		mTitle.setText(title);
		mContent.setText(content);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			// Called right after finish so this animation pair replaces the default exit
			// transition.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	@Override
	protected void onResume() {
		// register service error message
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

}
