package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.pic.PicImageView;

/**
 * The gallery: one picture at a time with its title. A tap on the picture shows or hides the pop
 * menus (the title above, the controls below); the controls move to the previous or next
 * picture, or close the gallery.
 */
public class Type1GalleryView extends RelativeLayout implements View.OnClickListener {
	private final Context _context;
	private final List<String> mImages;
	private final List<String> mTitles;
	private int mIndex;
	private final PicImageView mViewer;
	private final TextView mTitle;
	private final View mUp, mDown;

	public Type1GalleryView(Context context, List<String> images, List<String> titles) {
		super(context);
		_context = context;
		mImages = images;
		mTitles = titles;
		LayoutInflater.from(context).inflate(R.layout.view_type1_gallery, this, true);
		mViewer = (PicImageView) findViewById(R.id.image_viewer);
		mTitle = (TextView) findViewById(R.id.image_title);
		mUp = findViewById(R.id.image_title_layout);
		mDown = findViewById(R.id.image_control_layout);
		mViewer.setOnClickListener(this);
		findViewById(R.id.image_control_pre).setOnClickListener(this);
		findViewById(R.id.image_control_next).setOnClickListener(this);
		findViewById(R.id.image_control_close).setOnClickListener(this);
	}

	/** Shows the picture at index; an index outside the list is ignored. */
	public void setCurrentImage(int index) {
		if (index < 0 || index >= mImages.size())
			return;
		mIndex = index;
		mViewer.setPic(mImages.get(index));
		mTitle.setText((index + 1) + "/" + mImages.size() + "  " + (index < mTitles.size() ? mTitles.get(index) : ""));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_viewer) {
			int show = mUp.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			mUp.setVisibility(show);
			mDown.setVisibility(show);
		} else if (id == R.id.image_control_pre) {
			setCurrentImage(mIndex - 1);
		} else if (id == R.id.image_control_next) {
			setCurrentImage(mIndex + 1);
		} else if (id == R.id.image_control_close) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
