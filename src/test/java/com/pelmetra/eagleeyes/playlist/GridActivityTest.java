/*
 * Tests the gallery of saved snapshots and clips under Robolectric. Each test first writes files
 * into the app's media folder with chosen modification times, then opens the gallery the way a
 * user would: from a fresh device list, through its settings panel. follow moves from screen to
 * screen through the intent each screen started. cell, headers and thumbnail read the grid by
 * asking its adapter to build each cell.
 */
package com.pelmetra.eagleeyes.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;

/** The gallery of saved snapshots and clips, opened from the device list's settings panel. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	final long today = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); // noon: a minute or a day before stays on the day meant

	/** A snapshot or clip as the live view names and keeps it, saved at the given time. */
	static File save(String name, long when) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The file goes into the folder that PelmetraLib.getMediaFilesDirPath gives, which is the
		// folder the gallery lists.
		File f = new File(PelmetraLib.getMediaFilesDirPath(c), name);
		Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		// Every pixel gets one opaque green, so the saved picture is never empty.
		b.eraseColor(0xFF2E7D32);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Names ending in .png get PNG bytes and all other names get JPEG bytes at quality 90,
			// .mp4 names included.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The modification time decides which day's header the file falls under.
		f.setLastModified(when);
		// 65000 ms is 1 min 5 s, which the grid shows as "01:05". The key is the data source built
		// from the URI-encoded path.
		if (name.endsWith(".mp4")) // the platform's decoder reports the clip's length
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(c, Uri.parse(Uri.encode(f.getPath()))),
					MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		return f;
	}

	/**
	 * The settings panel has to settle before the media row in it is clicked.
	 */
	static GridActivity openGallery() throws Exception {
		AppStart.freshStart(); // the device list's statics as the app starts with them, not as an earlier method left them
		DeviceList list = AppStart.toDeviceList();
		list.findViewById(R.id.ibSettings).performClick();
		AppStart.settle();
		list.findViewById(R.id.llSetMedia).performClick();
		// The screen the device list started is the gallery.
		return (GridActivity) follow(list);
	}

	static Activity follow(Activity from) {
		// Takes the intent the screen last started and builds that activity with it; setup() runs
		// its lifecycle up to resumed.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded fails the test, with the cause attached.
			throw new IllegalStateException(e);
		}
	}

	/** The grid's cells laid out as the grid would; the cell of the named file. */
	static View cell(GridActivity grid, String name) {
		// Each cell is built anew with getView(i, null, gv), so every item is reached whether or
		// not it is on screen.
		GridView gv = grid.findViewById(R.id.grid);
		ListAdapter a = gv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, gv);
			TextView tv = v.findViewById(R.id.tv_item_name);
			// Cells with no name view, such as header cells, are passed over.
			if (tv != null && name.equals(tv.getText().toString())) return v;
		}
		throw new AssertionError(name + " not in the grid");
	}

	/**
	 * Each header text is followed by ';', so two days give "A;B;".
	 */
	static String headers(GridActivity grid) {
		GridView gv = grid.findViewById(R.id.grid);
		ListAdapter a = gv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			TextView h = a.getView(i, null, gv).findViewById(R.id.header);
			if (h != null) sb.append(h.getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void browsesByDaySwipesADayAndPlaysAClip() throws Exception {
		// Yesterday at 11:59 and at noon, today at 11:59, and the clip at noon today.
		save("Shop-CH1-0001.jpg", today - DAY - 60000);
		save("Shop-CH2-0002.jpg", today - DAY);
		save("Shop-CH1-0003.jpg", today - 60000);
		File clip = save("uuid1_1_100.mp4", today);
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");

		GridActivity grid = openGallery();
		AppStart.settle();
		// newest day first, one header a day
		assertEquals(day.format(new Date(today)) + ";" + day.format(new Date(today - DAY)) + ";", headers(grid));
		// The clip's 65000 ms is shown as minutes and seconds.
		assertEquals("01:05", ((TextView) cell(grid, "uuid1_1_100.mp4").findViewById(R.id.tv_item_time)).getText().toString());

		// a picture of yesterday opens the pager over yesterday's two pictures
		cell(grid, "Shop-CH1-0001.jpg").findViewById(R.id.iv_item_image).performClick();
		// The clicked picture is the older of yesterday's two and opens as the second page, "2/2".
		Activity pager = follow(grid);
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.txtTitle)).getText().toString());
		((AlbumViewPager) pager.findViewById(R.id.viewPagerMain)).setCurrentItem(0);
		assertEquals("1/2", ((TextView) pager.findViewById(R.id.txtTitle)).getText().toString());
		// The pager shows the date only, in the headers' format.
		assertEquals(day.format(new Date(today - DAY)), ((TextView) pager.findViewById(R.id.txtModifyTime)).getText().toString());

		// today's clip plays full screen
		cell(grid, "uuid1_1_100.mp4").findViewById(R.id.iv_item_image).performClick();
		Activity clipPager = follow(grid);
		AlbumViewPager vp = clipPager.findViewById(R.id.viewPagerMain);
		vp.findViewById(R.id.viewPagerMediaPlay).performClick();
		Activity player = follow(clipPager);
		// The VideoView is the first child of the first child of the content frame.
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
		assertEquals(clip.getAbsolutePath(), video.getVideoPath());
		// The player was given the clip's full path and started it.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void deletingASelectedClipTakesItsPosterAndLeavesTheEmptyNotice() throws Exception {
		File clip = save("uuid1_2_200.mp4", today);
		// The poster shares the clip's base name.
		File poster = save("uuid1_2_200.png", today);
		GridActivity grid = openGallery();
		AppStart.settle();
		cell(grid, "uuid1_2_200.mp4").findViewById(R.id.iv_item_image).performLongClick();
		// The poster is not a cell of its own, so the selection counts one of one.
		assertEquals("1 / 1", ((TextView) grid.findViewById(R.id.tvSelectCount)).getText().toString());
		grid.findViewById(R.id.imgDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		// Deleting the clip also took its poster.
		assertFalse(clip.exists() || poster.exists());
		// With no files left, the empty notice shows and the select button is hidden.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.tvNoItems).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.imgSelect).getVisibility());
	}

	@Test
	public void aClipShowsAFrameOfItselfAsItsThumbnail() throws Exception {
		File clip = save("uuid1_3_300.mp4", today);
		try (FileOutputStream out = new FileOutputStream(clip)) {
			// 256 zero bytes replace the picture, so the thumbnail can only come from the metadata
			// retriever's frame.
			out.write(new byte[256]); // a clip's bytes are no picture
		}
		String path = clip.getAbsolutePath();
		// Here the metadata is keyed by the absolute path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		// The frame time is in microseconds: 65000 × 1000 / 2 = 32,500,000, the clip's midpoint.
		ShadowMediaMetadataRetriever.addFrame(path, 65000 * 1000L / 2, frame);

		GridActivity grid = openGallery();
		// The cell holds an AsyncDrawable placeholder until its thumbnail has loaded.
		AppStart.waitFor(() -> !(thumbnail(grid, "uuid1_3_300.mp4") instanceof CacheActivity.AsyncDrawable));
		// sameAs compares the pixels with those of the registered frame.
		assertTrue(((BitmapDrawable) thumbnail(grid, "uuid1_3_300.mp4")).getBitmap().sameAs(frame));
	}

	static Drawable thumbnail(GridActivity grid, String name) {
		return ((ImageView) cell(grid, name).findViewById(R.id.iv_item_image)).getDrawable();
	}

	@Test
	public void aPagerWithoutItsFileClosesWithTheAppsMessage() {
		// Built with no intent, so it has no file to show.
		Activity pager = Robolectric.buildActivity(DragImageActivity.class).setup().get();
		assertTrue(pager.isFinishing());
		assertEquals("File path error!", ShadowToast.getTextOfLatestToast());
	}
}
