/*
 * Shows a gallery of images. It reads the image and title string lists and a start index from the
 * intent extras, passes them to a Type1GalleryView and opens at that index. onResume routes
 * ConnectionService error messages to this screen.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.view.Type1GalleryView;

public class ImageActivity extends Activity {
	private ArrayList<String> mList;
	private ArrayList<String> mTitle;
	private TextView title;
	private int index;
	private Type1GalleryView mGalleryView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		
		// The intent must carry extras, since the bundle is used without a null check; a missing
		// index falls back to 0, the first image.
		Bundle bundle = getIntent().getExtras();
		mList = bundle.getStringArrayList("image");
		mTitle = bundle.getStringArrayList("title");
		index = bundle.getInt("index",0);

		mGalleryView=new Type1GalleryView(this,mList,mTitle);
		mGalleryView.setCurrentImage(index);
		setContentView(mGalleryView);

	}
	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
