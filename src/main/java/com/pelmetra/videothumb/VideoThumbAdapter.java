/*
 * Supplies views for a cover-flow strip of video thumbnails, one per second, centred on
 * centerTimeSec. getCount reports Integer.MAX_VALUE so the strip appears endless, and position i
 * maps to second centerTimeSec + (i - getCount()/2), so the middle position shows the centre time.
 * Each view looks up its second's thumbnail path through VideoThumbData and falls back to a
 * placeholder image when there is none. Setters only store fields, which are read the next time
 * getCoverFlowItem builds a view.
 */
package com.pelmetra.videothumb;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmetra.widget.FancyCoverFlowAdapter;

import push.lite.pelmetra.com.R;

/**
 * Cover Flow implementation for Android
 */
public class VideoThumbAdapter extends FancyCoverFlowAdapter {

	private Context context;

	private int imageWidth=320;
	private int imageHeight=240;
	private int centerTimeSec=0;

	private boolean isEditMode=false;
	private int	editStartTimeSec=0;
	private int	editEndTimeSec=0;

	/**
	 * Constructor
	 */
	public VideoThumbAdapter(Context ctx){
		context = ctx;
	}

	/**
	 * Set thumb image width, 設定顯示縮圖大小, 畫面中間顯示的大小
	 */
	public void setImageWidth(int width){
		imageWidth = width;
	}
	/**
	 * Set thumb image height, 設定顯示縮圖大小, 畫面中間顯示的大小
	 */
	public void setImageHeight(int height){
		imageHeight = height;
	}

	/**
	 * Set center picture's time seconds, 中間顯示縮圖的時間
	 * @param time	秒單位
	 */
	public void setCenterTimeSec(int time){
		centerTimeSec=time;
	}
	public int getCenterTimeSec(){
		return centerTimeSec;
	}

	public void setEditStartTimeSec(int time){
		editStartTimeSec=time;
	}
	public void setEditEndTimeSec(int time){
		editEndTimeSec=time;
	}
	public void setEditMode(boolean isOn){
		isEditMode=isOn;
	}

	@Override
	public Object getItem(int i) {
		return VideoThumbData.getVideoThumbPath(centerTimeSec+(i-getCount()/2));
	}

	@Override
	public long getItemId(int i) {
		// getCount()/2 is 1073741823, so with centerTimeSec 100, position 1073741825 maps to
		// second 102.
		return centerTimeSec+(i-getCount()/2);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		View v = reuseableView;
		try{
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.video_snapshot_item, viewGroup, false);
				// Size is applied only when a view is first inflated; reused views keep the size
				// they were created with.
				v.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
			}
			int timeSec=centerTimeSec+(i-getCount()/2);

			RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.id_bg_border);
			// Reset to white first because a reused view may still be green from an earlier
			// position.
			bg.setBackgroundColor(Color.WHITE);
			// Start is inclusive and end exclusive: start 10 and end 20 mark seconds 10 to 19.
			if(isEditMode && timeSec>=editStartTimeSec && timeSec<editEndTimeSec){
				bg.setBackgroundColor(Color.GREEN);
			}

			ImageView imageView = (ImageView) v.findViewById(R.id.id_item_image);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String picFilename=VideoThumbData.getVideoThumbPath(timeSec);
			if(picFilename==null || picFilename.isEmpty()){
				imageView.setImageResource(R.drawable.pictures_no);
			}else{
				imageView.setImageBitmap(BitmapFactory.decodeFile(picFilename));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
