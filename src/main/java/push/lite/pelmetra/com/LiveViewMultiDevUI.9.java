package push.lite.pelmetra.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	
	//--- my object ---//
	public LiveViewMultiDevUI_Lib mUILib;
	
	//--- object ---//
	private Paint paint;
	private Bitmap bmCover;
	private Bitmap bmVFail;
	
	/**
	 * Channel count that drives every layout choice below. The default of 1 selects the
	 * single-channel path.
	 */
	public int ChildNo = 1;
	boolean[] SingleChEnable;
	boolean[] ManualRecordEnable;
	public boolean[] AudioChEnable;
	public boolean AudioOnEnable;
	
	//--- listeners ---//
	private View.OnClickListener clickButton;
	private View.OnTouchListener touchMyLiveView;
	private View.OnTouchListener touchMultiChView;
	private View.OnTouchListener touchQuickPTZ;
	private View.OnTouchListener touchGestureZoom;
	
	//= UI =
	private RelativeLayout rlIVS, rlPlayback, rlSettings, rlRuleEngine;
	private ImageView ivQuickPTZ, ivGestureZoom, ivMyLiveView, ivMyLiveViewAnim, ivMultiCutArrow;
	private LinearLayout llLiveNvr4Cut;
	private ImageView  ivAudioChArrow;
	private ImageButton ibRecorder_h, ibAudioCh_h;
	private ImageButton ibRecorder, ibAudioCh;
	private ViewPager vpSingleCh, vpAudioCh;
	private ImageButton ibSingleCh_h, ibSingleCh, ibMultiCut_h, ibMultiCut;
	private ImageView ivSingleChArrow;
	private ScrollView svSingleCh_h, svAudioCh_h;
	private List<View> lvSingleCh;
	private List<View> lvAudioCh;
	
	private ImageView 	ivNvr4CutCh1, 	ivNvr4CutCh2, 	ivNvr4CutCh3, 	ivNvr4CutCh4;
	private ImageView 	ivNvr6CutPortCh1, 	ivNvr6CutPortCh2, 	ivNvr6CutPortCh3, 	ivNvr6CutPortCh4, 	ivNvr6CutPortCh5, 	ivNvr6CutPortCh6;
	private ImageView 	ivNvr6CutLandCh1, 	ivNvr6CutLandCh2, 	ivNvr6CutLandCh3, 	ivNvr6CutLandCh4, 	ivNvr6CutLandCh5, 	ivNvr6CutLandCh6;
	private ImageView 	ivNvr9CutCh1, 	ivNvr9CutCh2, 	ivNvr9CutCh3, 	ivNvr9CutCh4, 	ivNvr9CutCh5, 	ivNvr9CutCh6, 	ivNvr9CutCh7, 	ivNvr9CutCh8, 	ivNvr9CutCh9;
	private ImageView 	ivNvr16CutCh1, 	ivNvr16CutCh2, 	ivNvr16CutCh3, 	ivNvr16CutCh4, 	ivNvr16CutCh5, 	ivNvr16CutCh6, 	ivNvr16CutCh7, 	ivNvr16CutCh8, 	ivNvr16CutCh9;
	private ImageView 	ivNvr16CutCh10, 	ivNvr16CutCh11, 	ivNvr16CutCh12, 	ivNvr16CutCh13, 	ivNvr16CutCh14, 	ivNvr16CutCh15, 	ivNvr16CutCh16;
	
	
	
	//-------------------------------------------------------------------------------
	public void showLiveViewPanel() {
		// The touch listeners are attached before the layout is chosen, so the main view responds
		// in both single- and multi-channel modes.
		ivMyLiveView.setOnTouchListener(touchMyLiveView);
		ivGestureZoom.setOnTouchListener(touchGestureZoom);
		ivQuickPTZ.setOnTouchListener(touchQuickPTZ);
		displayImgScale();
		updateVideoChList();
		if (ChildNo > 1){ //multi-channel
			
			// The cut-view tiers nest. 4-cut views are bound when ChildNo > 1, 6-cut (portrait and
			// landscape) when > 4, 9-cut when > 6, and 16-cut when > 9. With ChildNo = 8, 4 + 12 +
			// 9 = 25 views are bound and every 16-cut field stays null.
			ivNvr4CutCh1 = (ImageView) findViewById(R.id.ivNvr4CutCh1);	ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh2 = (ImageView) findViewById(R.id.ivNvr4CutCh2);	ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh3 = (ImageView) findViewById(R.id.ivNvr4CutCh3);	ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh4 = (ImageView) findViewById(R.id.ivNvr4CutCh4);	ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
			
			// These thresholds (4, 6, 9) must match those in setMultiCutPanel, or a cut button
			// could select a layout whose views were never bound.
			if (ChildNo > 4){//Nvr6CutMode
				ivNvr6CutPortCh1 = (ImageView) findViewById(R.id.ivNvr6CutPortCh1);	ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh2 = (ImageView) findViewById(R.id.ivNvr6CutPortCh2);	ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh3 = (ImageView) findViewById(R.id.ivNvr6CutPortCh3);	ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh4 = (ImageView) findViewById(R.id.ivNvr6CutPortCh4);	ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh5 = (ImageView) findViewById(R.id.ivNvr6CutPortCh5);	ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh6 = (ImageView) findViewById(R.id.ivNvr6CutPortCh6);	ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh1 = (ImageView) findViewById(R.id.ivNvr6CutLandCh1);	ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh2 = (ImageView) findViewById(R.id.ivNvr6CutLandCh2);	ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh3 = (ImageView) findViewById(R.id.ivNvr6CutLandCh3);	ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh4 = (ImageView) findViewById(R.id.ivNvr6CutLandCh4);	ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh5 = (ImageView) findViewById(R.id.ivNvr6CutLandCh5);	ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh6 = (ImageView) findViewById(R.id.ivNvr6CutLandCh6);	ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);
				if (ChildNo > 6){//Nvr9CutMode
					ivNvr9CutCh1 = (ImageView) findViewById(R.id.ivNvr9CutCh1);	ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh2 = (ImageView) findViewById(R.id.ivNvr9CutCh2);	ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh3 = (ImageView) findViewById(R.id.ivNvr9CutCh3);	ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh4 = (ImageView) findViewById(R.id.ivNvr9CutCh4);	ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh5 = (ImageView) findViewById(R.id.ivNvr9CutCh5);	ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh6 = (ImageView) findViewById(R.id.ivNvr9CutCh6);	ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh7 = (ImageView) findViewById(R.id.ivNvr9CutCh7);	ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh8 = (ImageView) findViewById(R.id.ivNvr9CutCh8);	ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh9 = (ImageView) findViewById(R.id.ivNvr9CutCh9);	ivNvr9CutCh9.setOnTouchListener(touchMultiChView);
					if (ChildNo > 9){//Nvr16CutMode
						ivNvr16CutCh1 = (ImageView) findViewById(R.id.ivNvr16CutCh1);	ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh2 = (ImageView) findViewById(R.id.ivNvr16CutCh2);	ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh3 = (ImageView) findViewById(R.id.ivNvr16CutCh3);	ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh4 = (ImageView) findViewById(R.id.ivNvr16CutCh4);	ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh5 = (ImageView) findViewById(R.id.ivNvr16CutCh5);	ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh6 = (ImageView) findViewById(R.id.ivNvr16CutCh6);	ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh7 = (ImageView) findViewById(R.id.ivNvr16CutCh7);	ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh8 = (ImageView) findViewById(R.id.ivNvr16CutCh8);	ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh9 = (ImageView) findViewById(R.id.ivNvr16CutCh9);	ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh10 = (ImageView) findViewById(R.id.ivNvr16CutCh10);	ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh11 = (ImageView) findViewById(R.id.ivNvr16CutCh11);	ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh12 = (ImageView) findViewById(R.id.ivNvr16CutCh12);	ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh13 = (ImageView) findViewById(R.id.ivNvr16CutCh13);	ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh14 = (ImageView) findViewById(R.id.ivNvr16CutCh14);	ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh15 = (ImageView) findViewById(R.id.ivNvr16CutCh15);	ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh16 = (ImageView) findViewById(R.id.ivNvr16CutCh16);	ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
					}
				}
			}
			
			LOG(LL.V, "11111 ChildNo = " + ChildNo);
			//Nvr4CutSetLoadingImage
			if (ChildNo > 4){//Nvr6CutMode
				SetLoadingImageNvr6Cut();
				setUseLivePreviewCutBase(true);//--- Nvr Cut Mode ---//--------------------------------------------------------
			}else{
				llLiveNvr4Cut.setVisibility(View.VISIBLE);
				SetLoadingImageNvr4Cut();
				setUseLivePreviewCutBase(true);//--- Nvr Cut Mode ---//--------------------------------------------------------
			}
			
			// FIT_XY stretches each frame to the view bounds and ignores the aspect ratio, so the
			// frames fill their grid cells.
			ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
			
		} else { //Single-channel
			LOG(LL.V, "22222 ChildNo = " + ChildNo);

			// In single-channel mode only the main live view is shown. No cut views are bound, so
			// those fields stay null.
			ivMyLiveView.setVisibility(View.VISIBLE);
			
			SetLoadingImageSingleCh();//Single-channel
		}
		//= Paint =//
		paint.setColor(0xff787878);  
		paint.setStyle(Paint.Style.STROKE);  
		//= Camera Cover =//
		bmCover = BitmapFactory.decodeResource(this.getResources(), R.drawable.dvr_video_cover);
		bmVFail = BitmapFactory.decodeResource(this.getResources(), R.drawable.dvr_video_fail);
	}
		
	//-------------------------------------------------------------------------------
	public void setPlaybackEnable(boolean enable){
		// Disabling detaches the click listener and swaps to the _d icon and the disable_text
		// colour. Enabling restores clickButton, so clickButton must be set before this is called.
		rlPlayback.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivPlayback)).setBackgroundResource(enable ? R.drawable.live_playback : R.drawable.live_playback_d);
		((TextView)findViewById(R.id.tvPlayback)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	//-------------------------------------------------------------------------------
	public void setIvsEnable(boolean enable){
		rlIVS.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivIVS)).setBackgroundResource(enable ? R.drawable.live_ivs : R.drawable.live_ivs_d);
		((TextView)findViewById(R.id.tvIVS)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	//-------------------------------------------------------------------------------
	public void setSettingsEnable(boolean enable){
		rlSettings.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivSettings)).setBackgroundResource(enable ? R.drawable.live_setting : R.drawable.live_setting_d);
		((TextView)findViewById(R.id.tvSettings)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	//-------------------------------------------------------------------------------
	public void setRuleEngineEnable(boolean enable){
		rlRuleEngine.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivRuleEngine)).setBackgroundResource(enable ? R.drawable.live_rule : R.drawable.live_rule_d);
		((TextView)findViewById(R.id.tvRuleEngine)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	
	//-------------------------------------------------------------------------------
	public void setLiveRecordEnable(boolean enable){
		// The normal and _h recorder buttons are always switched together, so both show the same
		// state. Disabling removes the click listener rather than just changing the icon.
		ibRecorder.setOnClickListener(enable ? clickButton : null);
		ibRecorder_h.setOnClickListener(enable ? clickButton : null);
		
		ibRecorder.setImageResource(enable ? R.drawable.live_record : R.drawable.live_record_d);
		ibRecorder_h.setImageResource(enable ? R.drawable.live_record : R.drawable.live_record_d);
	}
	
	//-------------------------------------------------------------------------------
	public void setMultiCutPanel() {
		ivMultiCutArrow = (ImageView) findViewById(R.id.ivMultiCutArrow);
		
		ibMultiCut = (ImageButton) findViewById(R.id.ibMultiCut);
		ibMultiCut.setImageResource(R.drawable.live_cut);
		ibMultiCut.setOnClickListener(clickButton);
		ibMultiCut_h = (ImageButton) findViewById(R.id.ibMultiCut_h);
		ibMultiCut_h.setImageResource(R.drawable.live_cut);
		ibMultiCut_h.setOnClickListener(clickButton);
		
		((ImageButton)findViewById(R.id.ibMultiCut4Ch)).setOnClickListener(clickButton);
		((ImageButton)findViewById(R.id.ibMultiCut4Ch_h)).setOnClickListener(clickButton);
		// Each larger cut button is wired only when there are enough channels: 6-cut when > 4,
		// 9-cut when > 6, 16-cut when > 9. The 4-cut buttons are always wired.
		if (ChildNo > 4){
			ImageButton ibMultiCut6Ch = (ImageButton) findViewById(R.id.ibMultiCut6Ch);
			ImageButton ibMultiCut6Ch_h = (ImageButton) findViewById(R.id.ibMultiCut6Ch_h);
			ibMultiCut6Ch.setImageResource(R.drawable.live_6ch);
			ibMultiCut6Ch.setOnClickListener(clickButton);
			ibMultiCut6Ch_h.setImageResource(R.drawable.live_6ch2_w);
			ibMultiCut6Ch_h.setOnClickListener(clickButton);
		}
		if (ChildNo > 6){
			ImageButton ibMultiCut9Ch = (ImageButton) findViewById(R.id.ibMultiCut9Ch);
			ibMultiCut9Ch.setImageResource(R.drawable.live_9ch);
			ibMultiCut9Ch.setOnClickListener(clickButton);
			ImageButton ibMultiCut9Ch_h = (ImageButton) findViewById(R.id.ibMultiCut9Ch_h);
			ibMultiCut9Ch_h.setImageResource(R.drawable.live_9ch_w);
			ibMultiCut9Ch_h.setOnClickListener(clickButton);
		}
		if (ChildNo > 9){
			ImageButton ibMultiCut16Ch = (ImageButton) findViewById(R.id.ibMultiCut16Ch);
			ibMultiCut16Ch.setImageResource(R.drawable.live_16ch);
			ibMultiCut16Ch.setOnClickListener(clickButton);
			ImageButton ibMultiCut16Ch_h = (ImageButton) findViewById(R.id.ibMultiCut16Ch_h);
			ibMultiCut16Ch_h.setImageResource(R.drawable.live_16ch_w);
			ibMultiCut16Ch_h.setOnClickListener(clickButton);
		}
	}
	
	//-------------------------------------------------------------------------------
	public void setSingleChPanel() {
	
		ibSingleCh = (ImageButton) findViewById(R.id.ibSingleCh);
		ibSingleCh.setImageResource(R.drawable.live_ch);
		ibSingleCh.setOnClickListener(clickButton);
		ibSingleCh_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
		ibSingleCh_h.setImageResource(R.drawable.live_ch);
		ibSingleCh_h.setOnClickListener(clickButton);
		// Both arrays must already be allocated, or this throws. Every channel starts enabled each
		// time the panel is built.
		Arrays.fill(SingleChEnable, true);
		Arrays.fill(ManualRecordEnable, true);
		
		vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
		ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
		
		getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // Page count depends on ChildNo: one page, a second when ChildNo > 6, a third when > 12.
        // For ChildNo = 8 there are 2 pages, for 16 there are 3. The list is rebuilt on every
        // call.
        lvSingleCh = new ArrayList<View>();
        lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page1, null));
        if (ChildNo > 6){
        	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page2, null));
        }
        if (ChildNo > 12){
        	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page3, null));
        }
        
        PagerAdapter rollerPagerAdapter = new PagerAdapter() {
        	@Override
        	public int getCount(){
	        	return lvSingleCh.size();
	        }
	        @Override
            public boolean isViewFromObject(View view, Object object){
	        	// An identity check works because instantiateItem returns the page view itself as
	        	// the key.
	        	return view == object;
	        }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object){
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position){
                ((ViewPager) container).addView(lvSingleCh.get(position));

                return lvSingleCh.get(position);
            }
        };
        vpSingleCh.setAdapter(rollerPagerAdapter);
        
        vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		@Override
    		public void onPageScrollStateChanged(int arg0) {
    			// This runs on every scroll-state change (dragging, settling, idle), so the
    			// buttons of the page that has come into view are refreshed more than once per
    			// swipe.
    			mUILib.displaySingleChButtons();
    		}
    		@Override
    		public void onPageScrolled(int arg0, float arg1, int arg2) {
    		}
    		@Override
    		public void onPageSelected(int arg0) {
    		}
    	});
        // Always start on the first page after the pages are rebuilt.
        vpSingleCh.setCurrentItem(0);
        
        
        svSingleCh_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        // A ScrollView accepts only one direct child, so the old panel must be removed before the
        // new one is added, or a second call to this method would throw.
        svSingleCh_h.removeAllViews();
        View singleCh_h = inflater.inflate(R.layout.live_view_single_ch_h, null);
        svSingleCh_h.addView(singleCh_h);
        
	}
		
	//-------------------------------------------------------------------------------
	public void setAudioChPanel() {
		
		ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
		ibAudioCh.setImageResource(R.drawable.live_audio);
		ibAudioCh.setOnClickListener(clickButton);
		ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
		ibAudioCh_h.setImageResource(R.drawable.live_audio);
		ibAudioCh_h.setOnClickListener(clickButton);
		// Audio output is switched back on each time the panel is built.
		AudioOnEnable = true;
				
		vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
		ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
		
		getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        
        lvAudioCh = new ArrayList<View>();
        lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page1, null));
        // The audio pages use different thresholds from the single-channel pages: a second page
        // when ChildNo > 5, a third when > 11. For ChildNo = 6 there are 2 audio pages but only 1
        // single-channel page.
        if (ChildNo > 5){
        	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page2, null));
        }
        if (ChildNo > 11){
        	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page3, null));
        }
        
        PagerAdapter rollerPagerAdapter = new PagerAdapter() {
        	@Override
        	public int getCount(){
	        	return lvAudioCh.size();
	        }
	        @Override
            public boolean isViewFromObject(View view, Object object){
	        	return view == object;
	        }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object){
                ((ViewPager) container).removeView(lvAudioCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position){
                ((ViewPager) container).addView(lvAudioCh.get(position));

                return lvAudioCh.get(position);
            }
        };
        vpAudioCh.setAdapter(rollerPagerAdapter);
        
        vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		@Override
    		public void onPageScrollStateChanged(int arg0) {
    			// The audio buttons are redrawn first and then their enabled state is applied over
    			// them, so the enabled look is not overwritten.
    			mUILib.displayAudioChButtons();
    			displayAudioChButtonsEnable();
    		}
    		@Override
    		public void onPageScrolled(int arg0, float arg1, int arg2) {
    		}
    		@Override
    		public void onPageSelected(int arg0) {
    		}
    	});
        
        vpAudioCh.setCurrentItem(0);
        
        // A failure while building the horizontal audio panel is printed and ignored. The vertical
        // pager above is already set up by then.
        try {        
	        svAudioCh_h = (ScrollView) findViewById(R.id.svAudioCh_h);
	        svAudioCh_h.removeAllViews();
	        View audioCh_h = inflater.inflate(R.layout.live_view_audio_ch_h, null);
	        svAudioCh_h.addView(audioCh_h);
	        // The button is looked up through the activity after its layout was added, so it is
	        // found only if the scroll view is part of the content hierarchy. Otherwise the null
	        // check skips it.
	        ImageButton ibAudioOn_h = (ImageButton)findViewById(R.id.ibAudioOn_h);
	        if (ibAudioOn_h != null){
				ibAudioOn_h.setOnClickListener(clickButton);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	//-------------------------------------------------------------------------------
	public void setAudioChEnable(int ch, boolean enable) {
		LOG(LL.I, "UI setAudioChEnable(" + ch + ") -> " + enable);
		// ch is used directly as an index: it must be in 0..AudioChEnable.length-1 and the array
		// must be allocated, or this throws.
		AudioChEnable[ch] = enable;
	}
	
}
