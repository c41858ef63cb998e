/*
 * Base activity for lists of media files kept in the directory from
 * PelmetraLib.getMediaFilesDirPath, with thumbnails held in a memory cache sized to half the heap.
 * loadBitmap checks the cache first. On a miss it cancels any older task bound to the same
 * ImageView, shows a placeholder AsyncDrawable that weakly points at a new BitmapWorkerTask, and
 * starts that task. The task decodes a reduced bitmap, stores it in the cache, and sets it only if
 * the view still points at that same task. The class also deletes media files, sorts MediaInfo
 * records, and opens the video player or image viewer for a file under filesDirPath.
 */
package com.pelmetra.eagleeyes.playlist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;

public class CacheActivity extends Activity implements AbsListView.OnScrollListener
{
	/**
	 * Pause flag, read and written under mPauseWorkLock; setPauseWork(false) also wakes any thread
	 * waiting on that lock.
	 */
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();	
    
    private Bitmap mPlaceHolderBitmap;
	private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Empty until onCreate runs; every media path is built as this directory plus "/" plus a file
	 * name.
	 */
	public String filesDirPath = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before any loadBitmap or addBitmapToMemoryCache call, since those use
		// mMemoryCache, which is null until here.
		initCache();
		
        filesDirPath = PelmetraLib.getMediaFilesDirPath(CacheActivity.this);
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setPauseWork(true);
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        setPauseWork(false);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mMemoryCache.evictAll();
    }
    
    private void initCache()
    {
    	mPlaceHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vl_empty_photo);
    	// Heap limit in kilobytes, the same unit sizeOf returns; for example, a 256 MB heap gives
    	// 262144 KB and a cache of 131072 KB.
    	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use half of the available memory for this memory cache.
        final int cacheSize = maxMemory / 2;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) 
		{
			@Override
		    protected int sizeOf(String key, Bitmap bitmap) 
			{
		    	// getByteCount exists from API 12; older versions use row bytes times height
		    	// instead, so a 128x128 ARGB_8888 bitmap counts as 65536 / 1024 = 64 KB either
		    	// way.
		    	if (Build.VERSION.SDK_INT >= 12)
		    		return bitmap.getByteCount() / 1024;
		    	else
		    		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		    }
		};
    }
    
	public boolean isExtStorageWritable() 
	{
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state))
	        return true;
	    
	    return false;
	}
    
	/**
	 * Entries that do not exist or are not regular files are skipped; a null array throws
	 * NullPointerException.
	 */
	public void deleteFiles(String[] filesPath)
	{
    	for (String filePath : filesPath)
    	{
    		File delFile = new File(filePath);
    		if(!delFile.exists()) continue;
    		if(!delFile.isFile()) continue;
    		
    		delFile.delete();
    		// Any path containing ".mp4" after its first character also removes the matching
    		// ".png", found by replacing every ".mp4" in the path.
    		if(filePath.indexOf(".mp4")>0)
    		{
    			delFile = new File(filePath.replace(".mp4", ".png"));
    			if(!delFile.exists()) continue;
    			if(!delFile.isFile()) continue;
    			
    			delFile.delete();
    		}
    	}
	}
	
	/**
	 * Serializable record of one media file; type holds IMAGE or VIDEO.
	 */
	static class MediaInfo implements Serializable
	{
		static final int IMAGE = 1;
		static final int VIDEO = 2;
		
		int type;
		String fileName;
		long lastModifiedTime;
		long durationTime;
	    
		public MediaInfo() {}
		
		public String getName()
		{
			String name = this.fileName;
			// Drops everything from the last dot, so "clip.mp4" gives "clip"; a name without a dot
			// makes substring(0, -1) throw StringIndexOutOfBoundsException.
			int dotPos = name.lastIndexOf('.');
			name = name.substring(0, dotPos);
	
			return name;
		}
		
	    public String toStringByName()
	    {
	        // Sort key with the file name first and then the two numbers as text, e.g.
	        // "a.png_15_0)".
	        return String.format("%s_%d_%d)", this.fileName, this.lastModifiedTime, this.durationTime);
	    }
	    
	    public String toStringByModifiedTime()
	    {
	        return String.format("%d_%s_%d)", this.lastModifiedTime, this.fileName, this.durationTime);
	    }
	    
	    /**
	     * Orders by the text keys character by character, so the file name decides first.
	     */
	    public static Comparator<MediaInfo> COMPARE_BY_NAME = new Comparator<MediaInfo>() {
	        @Override
	        public int compare(MediaInfo one, MediaInfo other) {
	            return one.toStringByName().compareTo(other.toStringByName());
	        }
	    };	    
	    /**
	     * Reversed text comparison; timestamps are compared as characters, so they follow numeric
	     * order only when they have the same number of digits.
	     */
	    public static Comparator<MediaInfo> COMPARE_BY_MOD_TIME = new Comparator<MediaInfo>() {
	        @Override
	        public int compare(MediaInfo one, MediaInfo other) {
	        	// 最新在前端
	            return -one.toStringByModifiedTime().compareTo(other.toStringByModifiedTime());
	        }
	    };
	}

    public void playVideo(String fileName) 
    {
    	// The absolute path is passed to VideoPlayerActivity under the key "VideoPath".
    	File targetFile = new File(filesDirPath+"/"+fileName);
        Intent player = new Intent();
        player.setClass(CacheActivity.this, VideoPlayerActivity.class);
        
        Bundle bundle = new Bundle();
        bundle.putString("VideoPath", targetFile.getAbsolutePath());
            
        player.putExtras(bundle);
        startActivity(player);
    }
    
    public void startDragImage(String targetFile, HashMap mediaData) 
    {
    	File file = new File(filesDirPath+"/"+targetFile);
        Intent drag = new Intent();
        drag.setClass(CacheActivity.this, DragImageActivity.class);
        
        Bundle bundle = new Bundle();
        // DragImageActivity receives the directory, the bare file name and the map under
        // "dirPath", "targetFile" and "mediaData".
        bundle.putString("dirPath", filesDirPath);
        bundle.putString("targetFile", targetFile);
        bundle.putSerializable("mediaData", mediaData);
            
        drag.putExtras(bundle);
        startActivity(drag);
    }
    
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// Keeps the first bitmap stored for a key; the lookup also marks that entry as recently
		// used in the LRU order.
		if(getBitmapFromMemCache(key) == null)
		{
			mMemoryCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key)
	{
	    return mMemoryCache.get(key);
	}
	
	public void loadBitmap(String itemName, ImageView imageView, int itemType)
	{
	    final String imageKey = String.valueOf(itemName);

	    final Bitmap bitmap = getBitmapFromMemCache(imageKey);
	    if (bitmap != null) 
	    {
	        imageView.setImageBitmap(bitmap);
	    } 
	    else 
	    {
	        // A false result means a task for this same item already owns the view, so no second
	        // task is started.
	        if (cancelPotentialWork(itemName, imageView)) 
	        {
	            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, itemType);
	            // The placeholder carries a weak link to the task, so later calls and
	            // onPostExecute can tell which task currently owns this view.
	            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), mPlaceHolderBitmap, task);
	            imageView.setImageDrawable(asyncDrawable);
	            
	            task.execute(itemName);
	        }
	    }
	}
	
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
	{
	    /**
	     * Weak, so a view that is no longer used can be collected while the decode is still
	     * running.
	     */
	    private final WeakReference<ImageView> imageViewReference;
	    private String key = "";
	    private int mediaType;

	    public BitmapWorkerTask(ImageView imageView, int type) 
	    {
	    	this.imageViewReference = new WeakReference<ImageView>(imageView);
	    	this.mediaType = type;
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) 
	    {
	    	// Until this runs, key is the empty string, so cancelPotentialWork treats a queued
	    	// task as belonging to another item and cancels it.
	    	this.key = params[0];
	    	String mediaFilePath = CacheActivity.this.filesDirPath+"/"+key;
	        Bitmap bitmap = null;
	        
	        File targetFile = new File(mediaFilePath);
	        if (targetFile.exists())
	        {
		        // The value 2 matches MediaInfo.VIDEO. The frame thumbnail is tried first; if it
		        // is null, a ".png" beside the video is used, and without one the task returns
		        // null.
		        if(mediaType==2)
		        {
		        	bitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
		        	if(bitmap==null)
		        	{
		        		File poster = new File(mediaFilePath.replace(".mp4", ".png"));
		        		if (poster.exists())
		        		    mediaFilePath = mediaFilePath.replace(".mp4", ".png");
		        		else
		        			return bitmap;
		        	}
		        }
		        
		        // First decode with inJustDecodeBounds=true to check dimensions
		        final BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
		        // pixels are allocated.
		        BitmapFactory.decodeFile(mediaFilePath, options);
		        
		        // Calculate inSampleSize
		        int reqHeight 	= 128;
		        int reqWidth 	= 128;
		        // The division is done on integers before ceil, so the result is rounded down; for
		        // example, a 300x200 image gives heightRatio 2 and widthRatio 1, so inSampleSize 2
		        // and a result of about 150x100.
		        int heightRatio	= (int)Math.ceil(options.outHeight / reqHeight);
		        int widthRatio	= (int)Math.ceil(options.outWidth / reqWidth);
		        
		        if (heightRatio > 1 || widthRatio > 1) 
		        {
		            if (heightRatio > widthRatio) 
		                options.inSampleSize = heightRatio;
		             else 
		                options.inSampleSize = widthRatio;
		        }
		        options.inJustDecodeBounds = false;
		        // A video frame thumbnail already set is kept at its own size, and the sample size
		        // above is not used.
		        if (bitmap == null)
		        	bitmap = BitmapFactory.decodeFile(mediaFilePath, options);
	        }
	        
	        // Add bitmap to cache
	        if (bitmap != null)
	            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);

	        // The bitmap is cached on the worker thread, so a later loadBitmap for the same name
	        // hits memory even if this view ignores the result.
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // if cancel was called on this task
	        if (isCancelled()) 
	            bitmap = null;
	        
	        if (imageViewReference != null && bitmap != null) 
	        {
	            final ImageView imageView = imageViewReference.get();
	            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
	            // A view that has been reused for another item holds a different task, so this
	            // result is dropped for it.
	            if (this == bitmapWorkerTask && imageView != null) 
	                imageView.setImageBitmap(bitmap);
	        }
	    }
	}

	public static class AsyncDrawable extends BitmapDrawable 
	{
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) 
	    {
	        super(res, bitmap);
	        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() 
	    {
	        return bitmapWorkerTaskReference.get();
	    }
	}

	/**
	 * Returns true when the view has no task or had one for a different name, which is then
	 * cancelled with interruption; it returns false when the running task already loads filePath.
	 */
	public static boolean cancelPotentialWork(String filePath, ImageView imageView) 
	{
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) 
	    {
	        final String bitmapPath = bitmapWorkerTask.key;
	        if (!bitmapPath.equals(filePath)) 
	            bitmapWorkerTask.cancel(true);
	         else 
	            return false;
	    }
	    
	    return true;
	}
	/**
	 * Returns null for a null view or one whose drawable is not an AsyncDrawable, for example
	 * after its final bitmap has been set.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) 
	{
	    if (imageView != null) 
	    {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncDrawable) 
	       {
	           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	    
	    return null;
	}
	
    @Override
    public void onScrollStateChanged(AbsListView view, int state)
    {
        // A fling pauses work only below API 11; every other scroll state resumes it.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) 
        {
            if (Build.VERSION.SDK_INT < 11)
            	setPauseWork(true);
        } 
        else 
        {
            setPauseWork(false);
        }
    }    
	
	public void setPauseWork(boolean pauseWork) 
	{
	    synchronized (mPauseWorkLock) 
	    {
	        mPauseWork = pauseWork;
	        if (!mPauseWork) 
	        {
	            mPauseWorkLock.notifyAll();
	        }
	    }
	}
	
	/**
	 * Left empty; the method is required by AbsListView.OnScrollListener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

}
