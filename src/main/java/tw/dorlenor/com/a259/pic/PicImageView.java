package tw.dorlenor.com.a259.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import tw.dorlenor.com.a259.R;

/**
 * A picture fetched from the server by its address (pic_imageview: the image and a progress bar).
 */
public class PicImageView extends RelativeLayout {
	private ImageView mImage;
	private ProgressBar mProgress;
	/** The address asked for last; a slower earlier load doesn't replace it. */
	private String mUrl;

	public PicImageView(Context context) {
		super(context);
		init(context);
	}

	public PicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pic_imageview, this, true);
		mImage = (ImageView) findViewById(R.id.pic_imageView);
		mProgress = (ProgressBar) findViewById(R.id.pic_progressBar);
		mProgress.setVisibility(View.GONE);
	}

	public void setPic(String url) {
		setPic(url, true);
	}

	/**
	 * Loads the picture at url; showProgress shows the progress bar until it has loaded.
	 */
	public void setPic(String url, boolean showProgress) {
		if (url == null ? mUrl != null : !url.equals(mUrl))
			mImage.setImageDrawable(null);
		mUrl = url;
		mProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		ImageLoader.getPicBitmap(getContext(), url, new LoadCallback() {
			@Override
			public void result(int status, String id, Object object) {
				if (id == null ? mUrl != null : !id.equals(mUrl))
					return;
				mProgress.setVisibility(View.GONE);
				if (status == LOAD_SUCCESS)
					mImage.setImageBitmap((Bitmap) object);
			}
		});
	}

	/** Shows a picture the app already holds. */
	public void setImageByBitmap(Bitmap bitmap) {
		mUrl = null;
		mProgress.setVisibility(View.GONE);
		mImage.setImageBitmap(bitmap);
	}

	public void setImageFitXY() {
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
	}
}
