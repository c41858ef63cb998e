/*
 * Shows a full-screen, swipeable viewer of the photos and videos that were modified on the same
 * calendar day as a chosen file. onCreate reads a folder path, a target file name and a serialized
 * map of media info from the launching intent. It sorts the entries by their modified-time string,
 * keeps those whose day matches the target's, and builds one ImagePagers view per entry. It then
 * hands those ready-made views to ImagePagerAdapter and opens the pager on the target. Video pages
 * start VideoPlayerActivity through GoToPlayVideo, and the title and date labels follow the
 * selected page.
 */
package com.pelmetra.eagleeyes.playlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class DragImageActivity extends Activity {
    /**
     * Log tag used by LOG for every message from this activity and its inner page views.
     */
    private static final String TAG = "ImagePagers";
    /**
     * Name of the file the viewer opens on; it is compared with each MediaInfo.fileName and used
     * as a key into mediaData.
     */
    private String targetFile = "";
    private String dirPath = "";
    /**
     * Pager position of targetFile among the pages built for its day; it stays 0 if no kept entry
     * has that name.
     */
    private int index = 0;
    /**
     * Running count of pages added, starting at -1 so the first page added gets position 0.
     */
    private int i = -1;
    /**
     * Media entries passed in the intent; only entries on the target file's day become pages.
     */
    private HashMap<String,CacheActivity.MediaInfo> mediaData;

    /**
     * Sends msg to PelmetraLib at debug level under TAG.
     */
    protected void LOG(String msg){
        PelmetraLib.LOG(TypeDefine.LL.D, TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature has to be requested before setContentView, which is why this call
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vl_activity_image_viewpager);
        Bundle bundle =  this.getIntent().getExtras();
        if(bundle != null) {
            dirPath = bundle.getString("dirPath");
            targetFile = bundle.getString("targetFile");
            mediaData = (HashMap<String,CacheActivity.MediaInfo>)bundle.getSerializable("mediaData");
        }

        // Any missing input ends the activity straight away with a toast, so the pager below is
        // only built when there is data to show.
        if("".equals(dirPath) || "".equals(targetFile) || mediaData == null || mediaData.size() == 0){
            PelmetraLib.showToast(this, "File path error!");
            finish();
        }else {
            ImageView img = findViewById(R.id.ivBack);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            List<Map.Entry<String, CacheActivity.MediaInfo>> mediaList = new ArrayList<>(mediaData.entrySet());
            Collections.sort(mediaList, new Comparator<Map.Entry<String, CacheActivity.MediaInfo>>() {
                @Override
                public int compare(final Map.Entry<String, CacheActivity.MediaInfo> entry1, final Map.Entry<String, CacheActivity.MediaInfo> entry2) {
                    // The negation reverses the natural string order of toStringByModifiedTime, so
                    // the page order is the reverse of that string ordering.
                    return -((entry1.getValue()).toStringByModifiedTime().compareTo(entry2.getValue().toStringByModifiedTime()));
                }
            });
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

            // Only the day part is formatted, so every entry whose modified time falls on the same
            // yyyy/MM/dd day as the target matches, whatever its time of day.
            String targetFileModifiedTime = format.format( new Date(mediaData.get(targetFile).lastModifiedTime) );
            LinkedHashMap<String, CacheActivity.MediaInfo> dataByDatetime = new LinkedHashMap<>();
            final ArrayList<View> mPages = new ArrayList<>();
            for (Iterator<Map.Entry<String, CacheActivity.MediaInfo>> it = mediaList.iterator(); it.hasNext(); ) {
                Map.Entry<String, CacheActivity.MediaInfo> entry = it.next();
                // Pages are added in sorted order, so i matches each page's adapter position. For
                // example, if three entries share the target's day and the target is the second
                // one, i becomes 0, 1 and 2, and index is set to 1.
                if( format.format( new Date( (entry.getValue()).lastModifiedTime) ).equals(targetFileModifiedTime) ){
                    dataByDatetime.put(entry.getKey(), entry.getValue());
                    i++;
                    mPages.add(new ImagePagers(this, dirPath, entry.getValue(), (AlbumViewPager) findViewById(R.id.viewPagerMain)));
                    if (entry.getValue().fileName.equals(targetFile)) {
                        index = i;
                    }
                }
            }
            LOG("CreatePages -> targetFileModifiedTime = "+targetFileModifiedTime+", mPages.size() = "+mPages.size()+", index = "+index);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
            final ImagePagerAdapter ImagePagerAdapter = new ImagePagerAdapter(mPages);
            viewPager.setAdapter(ImagePagerAdapter);
            ViewPager.OnPageChangeListener viewPagerListener = new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    LOG("onPageSelected -> position = "+position+", viewPager.getCurrentItem() = "+viewPager.getCurrentItem());
                    // The page is looked up by the pager's current item, while the counter below
                    // uses the position argument.
                    ImagePagers page = (ImagePagers)ImagePagerAdapter.getPage(viewPager.getCurrentItem());
                    TextView textIndex = findViewById(R.id.txtTitle);
                    if(textIndex != null) {
                        // Shows a one-based counter, for example "2/5" when position is 1 and
                        // there are five pages.
                        textIndex.setText((position+1) + "/" + mPages.size());
                    }
                    TextView modifyTime = findViewById(R.id.txtModifyTime);
                    if(modifyTime != null) {
                        modifyTime.setText(page.modifyTime);
                    }
                }
                public void onPageScrolled(int i, float v, int i2) { }
                public void onPageScrollStateChanged(int i) { }
            };
            viewPager.addOnPageChangeListener(viewPagerListener);
            viewPager.setCurrentItem(index);
            // When index is 0 the pager is already on item 0, so setCurrentItem does not fire
            // onPageSelected. Calling it directly fills the counter and date for the first page.
            if(index == 0) viewPagerListener.onPageSelected(viewPager.getCurrentItem());
        }
    }

    /**
     * Creates each folder along a path in turn and returns the path it built. The path is split on
     * both / and \ and empty parts are skipped. For example, "/a/b" creates "a/" and then "a/b/",
     * and returns "a/b/" without the leading slash.
     */
    public static String mkDir(String dirPath){
        String path[] = dirPath.split("[/]|\\\\");
        StringBuffer sf = new StringBuffer();
        for(int i=0; i<path.length; ++i){
            if(!path[i].equals("")) {
                sf.append(path[i] + "/");
                File upDirectory = new File(sf.toString());
                if (!upDirectory.isDirectory()) {
                    upDirectory.mkdir();
                }
            }
        }
        return sf.toString();
    }

    /**
     * Returns false for a null path or one that File.exists reports as absent; otherwise it
     * returns true.
     */
    public static boolean isFileExist(String filePath){
        if (filePath == null) return false;
        try {
            File f=new File(filePath);
            if(!f.exists()) return false;
        }catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Starts VideoPlayerActivity with the file's absolute path under the "VideoPath" extra.
     */
    public void GoToPlayVideo(File file){
        Intent intent = new Intent();
        intent.setClass(this, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("VideoPath", file.getAbsolutePath());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * One pager page for a media entry, built completely in its constructor. If the file is not
     * found under dirPath, or the type is neither 1 nor 2, no child view is added and the page
     * stays empty. modifyTime holds the day string that onPageSelected shows.
     */
    public class ImagePagers extends RelativeLayout {
        public File file;
        public CacheActivity.MediaInfo media;
        public AlbumViewPager viewPager;
        public String modifyTime = "";

        public ImagePagers(Context context, String dirPath, CacheActivity.MediaInfo entry, AlbumViewPager vPagers) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = null;
            Bitmap bitmap = null;
            file = new File(dirPath + "/" + entry.fileName);
            if (file.exists()) {
                media = entry;
                viewPager = vPagers;
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                modifyTime = format.format( new Date(media.lastModifiedTime) );
                // Type 2 uses the video layout with a thumbnail and a play button, and type 1 uses
                // the image layout with the decoded file.
                if (entry.type == 2) {
                    LOG("entry.type = VIDEO, entry.fileName = "+entry.fileName);
                    view = inflater.inflate(R.layout.vl_activity_video_item, null);
                    bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), 2);

                    ImageView btnPlay = (ImageView) view.findViewById(R.id.viewPagerMediaPlay);
                    if (btnPlay != null) {
                        btnPlay.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoToPlayVideo(file);
                            }
                        });
                    }

                } else if (entry.type == 1) {
                    LOG("entry.type = IMAGE, entry.fileName = "+entry.fileName);
                    view = inflater.inflate(R.layout.vl_activity_image_item, null);
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }

                // The bitmap may be null if decoding or thumbnailing fails. In that case the
                // inflated layout is still added, just without an image.
                if (bitmap != null) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int screenHeight = dm.heightPixels;
                    int screenWidth = dm.widthPixels;
                    ImageView imageView = (ImageView) view.findViewById(R.id.viewPagerImageItem);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        // The helper is given the screen height and width, the image view, the
                        // bitmap and the pager.
                        @SuppressLint("DrawAllocation") ImageViewHelper helper = new ImageViewHelper(screenHeight, screenWidth, imageView, bitmap, viewPager);
                    }
                }
            }
            if (view != null) {
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the item layout fills the page in
                // both directions.
                addView(view, -1, -1);
            }
        }
    }

    /**
     * Serves the views already built by onCreate instead of creating new ones. Each page object is
     * the view itself, which is why isViewFromObject compares by identity.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private List<View> mPager;
        private int childCount = 0;
        public ImagePagerAdapter(List<View> mPager) {
            this.mPager = mPager;
        }

        @Override
        public int getItemPosition(Object object) {
            // childCount is set by notifyDataSetChanged and counts down once per call. So the
            // first getCount() calls after a refresh return POSITION_NONE, and later calls use the
            // default result.
            if( childCount > 0 ) { childCount--; return POSITION_NONE; }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() { return mPager.size(); }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is attached each time its position is shown, and destroyItem
            // detaches it again. This keeps a view from being added to the container while it is
            // still attached.
            ImagePagers v = (ImagePagers)mPager.get(position);
            container.addView(v);
            return v;
        }
        @Override
        public void notifyDataSetChanged() {
            // Makes getItemPosition report every current page as changed
            childCount = getCount();
            super.notifyDataSetChanged();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImagePagers v = (ImagePagers)object;
            container.removeView((View)object);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) { return (arg1 == arg0); }

        public Object getPage(int position) {
            // Used by onPageSelected to read the selected page's modifyTime.
            return (ImagePagers)mPager.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        // The lifecycle overrides below keep the default behaviour and only add a debug log entry.
        super.onBackPressed();
        LOG("onBackPressed()");
    }
    @Override
    protected void onResume() {
        super.onResume();
        LOG("onResume()");
    }
    @Override
    protected void onStart() {
        super.onStart();
        LOG("onStart()");
    }
    public void onPause() {
        super.onPause();
        LOG("onPause()");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG("onDestroy()");
    }

}
