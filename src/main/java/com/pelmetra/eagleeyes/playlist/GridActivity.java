/*
 * Builds a gallery screen that lists the .mp4, .mov, .jpg and .jpeg files in one directory,
 * grouped under day headers, and lets the user select, share or delete them. getImages scans the
 * directory and fills mediaData, which maps each file name to its MediaInfo. setImageAdapter then
 * sorts those entries, feeds the names to MediaAdapter and wraps it in a
 * SimpleSectionedGridAdapter with one header per day. MediaAdapter keeps the edit-mode flag and
 * the selected full paths that the share, delete and back actions read. initView must run before
 * getImages, because getImages and setEditMode write to the views it looks up.
 */
package com.pelmetra.eagleeyes.playlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;
import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter.Section;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class GridActivity extends CacheActivity implements TypeDefine {

    /**
     * Created on the first load and reused afterwards, so the selection list and edit flag outlive
     * a reload.
     */
    private MediaAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private File videoDir;
    private GridView mGridView;
    private TextView tvNoItems;
    private TextView tvSelectCount;
    private RelativeLayout bottomlayout;
    private ImageView imgSelect,imgDelete,imgShare,imgBack;
    /**
     * Rebuilt from scratch on each setImageAdapter call; each entry pairs the first grid position
     * of a day with that day's label.
     */
    private ArrayList<Section> sections = new ArrayList<Section>();
    /**
     * Day-level pattern, so files modified on the same local calendar day share one header.
     */
    public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Number of listed files, shown as the denominator of the "selected / total" counter.
     */
    int totalCount = 0;
    /**
     * Keyed by bare file name, not full path; MediaAdapter.convert looks each grid item up here.
     */
    private HashMap<String, MediaInfo> mediaData = new HashMap<>();
    private String TAG = "GridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(PelmetraLib.SDK_API_35)
            PelmetraLib.SetStatusBarBgColor(this);
        setContentView(R.layout.vl_activity_grid);
        if(PelmetraLib.SDK_API_35){
            RelativeLayout rl_view=(RelativeLayout)findViewById(R.id.root_layout);
            if(rl_view != null) rl_view.setBackgroundColor(Color.BLACK);}
        // Views are looked up first because getImages immediately changes their visibility.
        initView();
        // The first load starts outside edit mode.
        getImages(false);
    }

    /**
     * parse video file data to mediaData
     * @return true: success, false: file could not be parsed
     */
    private boolean parseVideo(String sDirPath, String sFileName){
        // A null result means the retriever could not read the file or it is not a regular file;
        // such names are left out of the grid.
        MediaInfo info = getVideoInfo(sDirPath + "/" + sFileName);
        if(info != null){
            mediaData.put(sFileName, info);
            return true;
        }

        return false;
    }

    /**
     * parse image file data to mediaData
     * @return true: success, false: not a regular file
     */
    private boolean parseImage(String sDirPath, String sFileName){
        MediaInfo info = getImageInfo(sDirPath + "/" + sFileName);
        if(info != null){
            mediaData.put(sFileName, info);
            return true;
        }

        return false;
    }

    /**
     * Returns null whenever any step throws, including a missing or non-numeric duration, because
     * parseLong sits inside the same try block.
     */
    private MediaInfo getVideoInfo(String file) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        File videoFile = new File(file);
        MediaInfo videoInfo = null;

        try {
            m.setDataSource(videoFile.getAbsolutePath());
            // Goes through the fallback chain in setMediaPlayerDataSource; if every fallback
            // fails, the exception lands in the catch below.
            setMediaPlayerDataSource(GridActivity.this,m, videoFile.getAbsolutePath());

            String duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (videoFile.isFile()) {
                videoInfo = new MediaInfo();
                videoInfo.fileName = videoFile.getName();
                videoInfo.lastModifiedTime = videoFile.lastModified();
                // METADATA_KEY_DURATION is in milliseconds; convert later divides by 1000 for
                // display.
                videoInfo.durationTime = Long.parseLong(duration);
                // Type 2 marks a video; convert uses it to show the play icon and the duration.
                videoInfo.type = 2;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage()); // may be no such file
            ex.printStackTrace();
        } finally {
            try {
                // Releases the native retriever on every path, and any error from the release
                // itself is ignored.
                m.release();
            } catch (Exception ex) {
            }
        }

        return videoInfo;
    }

    private MediaInfo getImageInfo(String file) {
        File imgFile = new File(file);
        MediaInfo imageInfo = null;

        if (imgFile.isFile()) {
            imageInfo = new MediaInfo();
            imageInfo.fileName = imgFile.getName();
            imageInfo.lastModifiedTime = imgFile.lastModified();
            // Type 1 marks an image; images get no duration and no play overlay.
            imageInfo.type = 1;
        }

        return imageInfo;
    }

    private void getImages(final boolean editMode) {
            mProgressDialog = ProgressDialog.show(GridActivity.this, null, "Loading...");
            // Cleared first so that deleted files do not survive a reload.
            mediaData.clear();
            videoDir = new File(filesDirPath);
            // The filter is used only for its side effect of filling mediaData; the array returned
            // by list is ignored. Suffix checks are case-sensitive, so a name ending in ".MP4" is
            // skipped.
            videoDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".mov")) {
                        return parseVideo(dir.getAbsolutePath(), fileName);
                    } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
                        return parseImage(dir.getAbsolutePath(), fileName);
                    }

                    return false;
                }
            });

            // The whole scan, including metadata extraction for every video, runs on the calling
            // thread before the dialog is dismissed.
            setImageAdapter(editMode);

            if (mProgressDialog != null) {
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                }
            }

            // An empty directory hides the select button and the action bar and leaves edit mode,
            // so no selection can point at files that are gone.
            if(mediaData == null || mediaData.isEmpty()){
                tvNoItems.setVisibility(View.VISIBLE);
                imgSelect.setVisibility(View.GONE);
                bottomlayout.setVisibility(View.GONE);
                if (mAdapter != null && mAdapter.isEditMode())
                    mAdapter.setEditMode(false);
            } else {
                tvNoItems.setVisibility(View.GONE);
                imgSelect.setVisibility(View.VISIBLE);
                }


    }

    private void setImageAdapter(final boolean editMode) {
        // Sorting order comes from MediaInfo.COMPARE_BY_MOD_TIME; the section positions computed
        // below depend on this same sorted order.
        ArrayList<MediaInfo> tmpMedia = new ArrayList<MediaInfo>(mediaData.values());
        Collections.sort(tmpMedia, MediaInfo.COMPARE_BY_MOD_TIME);
        List<String> files = new ArrayList<String>();
        for (MediaInfo info : tmpMedia){
            files.add(info != null ? info.fileName : null);
        }
        totalCount = files.size();

        if (mAdapter == null) {
            mAdapter = new MediaAdapter(GridActivity.this, files, R.layout.vl_grid_item,videoDir.getAbsolutePath());
        } else {
            mAdapter.setData(files);
        }
        // Called on every reload, so after a delete (editMode true) the counter is reset to "0 /
        // N" with the new total.
        mAdapter.setEditMode(editMode);

        List<String> dateString = new ArrayList<String>();
        List<Integer> dateIndex = new ArrayList<Integer>();
        int pos = 0;
        // Starts a new section whenever the day label differs from the previous one. For example,
        // day labels A, A, B, B, C give sections at positions 0 (A), 2 (B) and 4 (C). This relies
        // on equal days sitting next to each other in the sorted list.
        for (MediaInfo info : tmpMedia) {
            String date = sDateFormat.format(new Date(info.lastModifiedTime));
            if(pos == 0){
                    dateString.add(date);
                    dateIndex.add(pos);
            } else {
                String preDateString = dateString.get(dateString.size()-1);
                if(!date.equals(preDateString)){
                    dateString.add(date);
                    dateIndex.add(pos);
                }
            }

            pos++;
        }

        sections.clear();
        for(int i=0; i<dateIndex.size(); i++){
            sections.add(new Section(dateIndex.get(i), dateString.get(i)));
        }

        // A new wrapper is built on each load; it inserts the header cells between the
        // MediaAdapter items at the section positions.
        SimpleSectionedGridAdapter simpleSectionedGridAdapter= new SimpleSectionedGridAdapter(this, mAdapter, R.layout.vl_grid_item_header, R.id.header_layout, R.id.header);
        simpleSectionedGridAdapter.setGridView(mGridView);
        simpleSectionedGridAdapter.setSections(sections.toArray(new Section[0]));
        mGridView.setAdapter(simpleSectionedGridAdapter);
    }

    private void shareSelectVideo() {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);

            ArrayList<Uri> uris = new ArrayList<Uri>();
            // mSelectedVideo holds full paths (directory + "/" + name), so each entry can be
            // opened as a File directly.
            for (String imageDir : mAdapter.mSelectedVideo) {
                File file = new File(imageDir);
                // Files removed since they were selected are skipped quietly.
                if(!file.exists() || !file.isFile()) continue;

                if(PelmetraLib.SDK_API_24){
                    File shareFile = null;
                    shareFile = new File(imageDir);
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try{
                        Uri contentUri = FileProvider.getUriForFile(this,"push.lite.pelmetra.com.fileprovider",shareFile);
                        uris.add(contentUri);
                    }catch(Exception e){
                        // If any single URI cannot be built, the whole share is dropped and no
                        // chooser is shown.
                        return;
                    }
                }else
                    uris.add(Uri.fromFile(new File(imageDir)));}
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // A wildcard type is used because the selection can mix images and videos.
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "Share files to.."));
    }

    private void deleteSelectVideo() {
        // The count is captured once; the confirm handler uses it to size the array it passes to
        // deleteFiles.
        final int cnt = mAdapter.mSelectedVideo.size();
        String items = String.format(this.getString(R.string.delMediaItems), "" + cnt);
        if (cnt == 1) {
            // Turns the plural word in the localized message into the singular when exactly one
            // item is selected.
            items = items.replace("items", "item");
        }
        final String message = items;
        PelmetraLib.NewAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(R.string.delConfirm)
                .setMessage(message)
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        })
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteFiles(mAdapter.mSelectedVideo.toArray(new String[cnt]));
                                mAdapter.mSelectedVideo.clear();
                                // Reloads the grid in edit mode, so the user stays in selection
                                // mode with an empty selection after deleting.
                                getImages(true);
                            }

                        }).show();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.grid);
        // Spacing is in pixels, not density-independent units.
        mGridView.setVerticalSpacing(15);
        mGridView.setHorizontalSpacing(15);
        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){onBackPressed();} });
        imgSelect = (ImageView)findViewById(R.id.imgSelect);
        imgSelect.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (mAdapter != null){
                    // Toggles edit mode; turning it off also clears the selection inside
                    // setEditMode.
                    boolean newEditMode = !mAdapter.isEditMode();
                    mAdapter.setEditMode(newEditMode);
            } } });
        imgShare = (ImageView)findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                 if (mAdapter != null) {
                    // Share and delete do nothing while the selection is empty.
                    if (mAdapter.mSelectedVideo.size() > 0) {
                        shareSelectVideo();
                } } } });
        imgDelete=(ImageView)findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                 if (mAdapter != null) {
                if (mAdapter.mSelectedVideo.size() > 0) {
                    deleteSelectVideo();
                }} } });
        tvNoItems = (TextView)findViewById(R.id.tvNoItems);
        // Hidden until getImages finds the directory empty.
        tvNoItems.setVisibility(View.GONE);
        tvSelectCount=(TextView)findViewById(R.id.tvSelectCount);
        bottomlayout =(RelativeLayout)findViewById(R.id.id_bottom_ly);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves edit mode and drops the selection; the next one closes
        // the screen.
        if(mAdapter != null && mAdapter.isEditMode() ) {
            mAdapter.setEditMode(false);
        }else {
            super.onBackPressed();
            }
    }

    /**
     * Grid items are bare file names; the selection stores full paths, so each lookup rebuilds
     * mDirPath + "/" + item.
     */
    private class MediaAdapter extends CommonAdapter<String> {
        private boolean isEditMode = false;
        private String mDirPath;
        public final List<String> mSelectedVideo = new LinkedList<String>();

        public MediaAdapter(Context context, List<String> mDatas,
                            int itemLayoutId, String videoDirPath) {
            super(context, mDatas, itemLayoutId);
            mContext = context;
            mDirPath = videoDirPath;
        }

        /**
         * Switching either way refreshes the toggle icon, the bottom action bar, the counter and
         * every visible cell. Only switching off clears the selection, so a selection made just
         * before switching on is kept.
         */
        public void setEditMode(boolean isEdit) {
            isEditMode = isEdit;
            if (!isEdit) {
                mSelectedVideo.clear();
                imgSelect.setImageResource(R.drawable.vl_edit_icon);
                bottomlayout.setVisibility(View.GONE);
            } else {
                imgSelect.setImageResource(R.drawable.ic_check_mark);
                bottomlayout.setVisibility(View.VISIBLE);
            }

            String countStr = String.format("%d / %d", mSelectedVideo.size(), totalCount);
            tvSelectCount.setText(countStr);
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return isEditMode;
        }

        @Override
        public void convert(ViewHolder helper, final String item) {
            // The entry must exist for each name, since the name list is built from this same map.
            MediaInfo info = mediaData.get(item);
            if(isEditMode)
                helper.setImageResource(R.id.iv_item_select, R.drawable.addr_select_off, true);
            else
                helper.setImageResource(R.id.iv_item_select, R.drawable.addr_select_off, false);
            // Each cell first shows a placeholder; loadBitmap then loads the real thumbnail into
            // the same ImageView.
            helper.setImageResource(R.id.iv_item_image, R.drawable.pictures_no,true);
            helper.setText(R.id.tv_item_name, item, false);
            final ImageView mImageView = (ImageView) helper.getView(R.id.iv_item_image);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final ImageView mSelect = (ImageView) helper.getView(R.id.iv_item_select);

            int type = info.type;
            loadBitmap(item, mImageView, type);
            if (type == 2) {
                helper.setImageResource(R.id.id_item_play_video, R.drawable.ic_play_circle_outline_white_24dp,true);
                // Duration goes from milliseconds to whole seconds and is shown as mm:ss. For
                // 125000 ms: duration = 125, hour = (125 / 3600) * 3600 = 0, minute = 2, sec = 5,
                // giving "02:05".
                long duration =  info.durationTime / 1000;
                long hour = (duration / 3600) * 3600;
                long minute = (duration - hour) / 60;
                long sec = duration - hour - minute * 60;
                helper.setText(R.id.tv_item_time, String.format("%02d:%02d", minute, sec), true);
            } else if (type == 1) {
                helper.setImageResource(R.id.id_item_play_video, R.drawable.ic_play_circle_outline_white_24dp, false);
                helper.setText(R.id.tv_item_time, "", false);
            }

            // Cells are recycled, so the tint from an earlier item is cleared before it is applied
            // again only to selected items.
            mImageView.setColorFilter(null);
            if(isEditMode && mSelectedVideo.contains(mDirPath + "/" + item)) {
                mSelect.setImageResource(R.drawable.addr_select_on);
                mImageView.setColorFilter(Color.parseColor("#77ffffff"));
            }

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In edit mode a tap toggles selection and updates the counter directly,
                    // without a full notifyDataSetChanged.
                    if(isEditMode) {
                        if(mSelectedVideo.contains(mDirPath + "/" + item)) {
                            mSelectedVideo.remove(mDirPath + "/" + item);
                            mSelect.setImageResource(R.drawable.addr_select_off);
                            mImageView.setColorFilter(null);
                        } else {
                            mSelectedVideo.add(mDirPath + "/" + item);
                            mSelect.setImageResource(R.drawable.addr_select_on);
                            mImageView.setColorFilter(Color.parseColor("#77ffffff"));
                        }

                        String countStr = String.format("%d / %d", mSelectedVideo.size(), totalCount);
                        tvSelectCount.setText(countStr);
                    } else {
                            // Outside edit mode a tap opens the item and passes the whole
                            // mediaData map.
                            startDragImage(item,mediaData);
                    }
                }
            });

            mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    if(isEditMode) {
                        // The contains check keeps a long press in edit mode from adding the same
                        // path twice.
                        if(!mSelectedVideo.contains(mDirPath + "/" + item)) {
                            mSelectedVideo.add(mDirPath + "/" + item);
                            mSelect.setImageResource(R.drawable.addr_select_on);
                            mImageView.setColorFilter(Color.parseColor("#77ffffff"));
                        }
                    } else {
                        // A long press outside edit mode selects the item and then enters edit
                        // mode; because setEditMode(true) keeps the selection, the counter starts
                        // at "1 / N".
                        mSelectedVideo.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.addr_select_on);
                        mImageView.setColorFilter(Color.parseColor("#77ffffff"));
                        setEditMode(true);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
        }

        }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tries the ways of opening the source in order and stops at the first that works: the
     * Uri-encoded path with a Context, then a file descriptor, then a MediaStore content URI
     * looked up by path. Only an exception from that last step reaches the caller.
     */
    public static void setMediaPlayerDataSource(Context context, MediaMetadataRetriever mediaPlayer, String dataSource) throws Exception {
        // A content URI is first turned into a file path; if that lookup fails, the original
        // string is used unchanged.
        if (dataSource.startsWith("content://")) {
            try {
                dataSource = getVideoPathFromContentUri(context, Uri.parse(dataSource));
            } catch (Exception e) {
            }
        }
        try {
            setMediaPlayerDataSourcePostHoneyComb(context, mediaPlayer, dataSource);
        } catch (Exception e) {
            try {
                setMediaPlayerDataSourceUsingFileDescriptor(context, mediaPlayer, dataSource);
            } catch (Exception ex) {
                String mediaUri = getVideoUriFromPath(context, dataSource);
                mediaPlayer.setDataSource(mediaUri);
            }
        }
    }

    private static void setMediaPlayerDataSourcePreHoneyComb(Context context, MediaMetadataRetriever mediaPlayer, String dataSource) throws Exception {
        mediaPlayer.setDataSource(dataSource);
    }

    private static void setMediaPlayerDataSourcePostHoneyComb(Context context, MediaMetadataRetriever mediaPlayer, String dataSource) throws Exception {
        // Uri.encode escapes the whole string, including its slashes, before parsing.
        Uri mediaUri = Uri.parse(Uri.encode(dataSource));
        mediaPlayer.setDataSource(context, mediaUri);
    }

    private static void setMediaPlayerDataSourceUsingFileDescriptor(Context context, MediaMetadataRetriever mediaPlayer, String dataSource) throws Exception {
        File file = new File(dataSource);
        // The descriptor is handed to the retriever before the stream is closed.
        FileInputStream inputStream = new FileInputStream(file);
        mediaPlayer.setDataSource(inputStream.getFD());
        inputStream.close();
    }

    private static String getVideoUriFromPath(Context context, String filePath) {
        // Looks up the row whose DATA column equals filePath and reads the _ID of its first row.
        Uri videosProviderUri = MediaStore.Video.Media.getContentUri(filePath);
        Cursor cursor = context.getContentResolver().query(videosProviderUri, null, MediaStore.Video.Media.DATA + " = ?", new String[] { filePath }, null);
        cursor.moveToFirst();
        long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        cursor.close();
        // Appends the id only if the URI does not already end with it; for example, a URI ending
        // in ".../media" with id 42 becomes ".../media/42".
        boolean idNotSet = !videosProviderUri.toString().endsWith(String.valueOf(videoId));
        if (idNotSet) {
            return videosProviderUri + "/" + videoId;
        }
        else {
            return videosProviderUri.toString();
        }
    }

    /**
     * Returns the DATA column of the first row matched by the content URI, which holds the file
     * path.
     */
    public static String getVideoPathFromContentUri(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Video.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        cursor.moveToFirst();
        String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        cursor.close();
        return videoPath;
    }
}
