/*
 * Robolectric tests of the album screen against the server set up by ServerRule. They cover an
 * album with pictures, stepping through those pictures in the image screen, and an album with
 * none. Each test builds AlbumActivity from MapsTest.module, and because replies arrive
 * asynchronously it waits with ServerRule.until before asserting.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Module "4" with the given apid; the tests expect "104" to hold three pictures and "999"
	 * none.
	 */
	private static Activity openAlbum(String apid) {
		return Robolectric.buildActivity(AlbumActivity.class, MapsTest.module(AlbumActivity.class, "4", apid, "相簿")).setup().get();
	}

	@Test
	public void albumShowsThePictures() {
		Activity album = openAlbum("104");
		GridView grid = (GridView) album.findViewById(R.id.album_gallery);
		// Pictures load asynchronously; checking the count at once would see 0.
		ServerRule.until(() -> grid.getAdapter().getCount() == 3);
		// A null convertView makes the adapter build a fresh cell, and its image loads later, so
		// the test waits for a drawable.
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView pic = (ImageView) cell.findViewById(R.id.pic_imageView);
		ServerRule.until(() -> pic.getDrawable() != null);
		assertEquals(View.GONE, album.findViewById(R.id.no_result).getVisibility());
	}

	@Test
	public void pictureOpensGalleryThereAndGalleryMovesBothWays() {
		Activity album = openAlbum("104");
		GridView grid = (GridView) album.findViewById(R.id.album_gallery);
		ServerRule.until(() -> grid.getAdapter().getCount() == 3);
		// Tapping the second cell must pass index 1 to the image screen.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("index", -1));

		// The gallery is started from the caught intent, as the system would start it.
		Activity gallery = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		TextView title = (TextView) gallery.findViewById(R.id.image_title);
		// The title holds the position and the picture's name; from index 1, one step forward
		// reaches "3/3".
		assertTrue(title.getText().toString(), title.getText().toString().endsWith("主廚推薦"));
		gallery.findViewById(R.id.image_control_next).performClick();
		assertTrue(title.getText().toString().startsWith("3/3"));
		// past the last picture it stays there
		gallery.findViewById(R.id.image_control_next).performClick();
		assertTrue(title.getText().toString().startsWith("3/3"));
		// Two steps back from 3/3 reach the first picture.
		gallery.findViewById(R.id.image_control_pre).performClick();
		gallery.findViewById(R.id.image_control_pre).performClick();
		assertTrue(title.getText().toString().endsWith("開幕典禮"));

		// Tapping the picture hides the control bar.
		gallery.findViewById(R.id.image_viewer).performClick();
		assertEquals(View.GONE, gallery.findViewById(R.id.image_control_layout).getVisibility());
		ImageView pic = (ImageView) gallery.findViewById(R.id.pic_imageView);
		ServerRule.until(() -> pic.getDrawable() != null);
		assertNotNull(pic.getDrawable());
	}

	@Test
	public void albumWithoutPicturesSaysSo() {
		Activity album = openAlbum("999");
		// With no pictures, the screen shows the no-result text, leaves the grid empty and hides
		// the progress view.
		ServerRule.until(() -> album.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		assertEquals("查無符合的結果", ((TextView) album.findViewById(R.id.no_result)).getText().toString());
		assertEquals(0, ((GridView) album.findViewById(R.id.album_gallery)).getAdapter().getCount());
		assertEquals(View.GONE, album.findViewById(R.id.album_progress).getVisibility());
	}
}
