package push.lite.pelmetra.com;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Live view video UI layer (mobile).
 */
public class LiveViewMobileUI extends Activity implements TypeDefine{

	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;
	private LinearLayout llLiveNvr2CutPort;
	private LinearLayout llLiveNvr2CutLand;
	private ImageView ivNvr2CutPortCh1;
	private ImageView ivNvr2CutPortCh2;
	private ImageView ivNvr2CutLandCh1;
	private ImageView ivNvr2CutLandCh2;
	private LinearLayout llLiveNvr4Cut;
	private ImageView ivNvr4CutCh1;
	private ImageView ivNvr4CutCh2;
	private ImageView ivNvr4CutCh3;
	private ImageView ivNvr4CutCh4;
	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr6CutLand;
	private ImageView ivNvr6CutPortCh1;
	private ImageView ivNvr6CutPortCh2;
	private ImageView ivNvr6CutPortCh3;
	private ImageView ivNvr6CutPortCh4;
	private ImageView ivNvr6CutPortCh5;
	private ImageView ivNvr6CutPortCh6;
	private ImageView ivNvr6CutLandCh1;
	private ImageView ivNvr6CutLandCh2;
	private ImageView ivNvr6CutLandCh3;
	private ImageView ivNvr6CutLandCh4;
	private ImageView ivNvr6CutLandCh5;
	private ImageView ivNvr6CutLandCh6;
	private LinearLayout llLiveNvr9Cut;
	private ImageView ivNvr9CutCh1;
	private ImageView ivNvr9CutCh2;
	private ImageView ivNvr9CutCh3;
	private ImageView ivNvr9CutCh4;
	private ImageView ivNvr9CutCh5;
	private ImageView ivNvr9CutCh6;
	private ImageView ivNvr9CutCh7;
	private ImageView ivNvr9CutCh8;
	private ImageView ivNvr9CutCh9;
	private LinearLayout llLiveNvr12CutPort;
	private LinearLayout llLiveNvr12CutLand;
	private LinearLayout llLiveNvr16Cut;
	
	public static int MAX_CH = 64;

	public LiveOO o = new LiveOO();

	public boolean bPortrait = true;
	
	public boolean IsAnimating = false;

	public int FullSequenceCh = 0;

	public Callback cb;

	public boolean LIVE_RECORD_SUPPORT = true;
	boolean CareLiveRecord = false;

	public boolean bSingleChProgress = false;
	public boolean[] bNvrCutProgress;

	// NvrCut动画
	public void goNvrSingleToMultiCutAnimation(int nCutMode){
		ivMyLiveView.setVisibility(View.GONE);
		checkPanels(0);
		FullSequenceCh = 0;
		// IsAnimating stays true until the chosen Start... method's onAnimationEnd clears it. An
		// unknown nCutMode, or an exception before startAnimation, leaves it set.
		IsAnimating = true;
		
		// Only these six mode codes show a panel. Any other code just hides the single view.
		switch (nCutMode) {
			case 8023://2 cut
				StartNvrSingleTo2CutAnimation();
				break;
			case 8017://4 cut
				StartNvrSingleTo4CutAnimation();
				break;
			case 8020://6 cut
				StartNvrSingleTo6CutAnimation();
				break;
			case 8018://9 cut
				StartNvrSingleTo9CutAnimation();
				break;
			case 8021://12 cut
				StartNvrSingleTo12CutAnimation();
				break;
			case 8019://16 cut
				StartNvrSingleTo16CutAnimation();
				break;
			default:
				break;
		}
	}
	
	private void StartNvrSingleTo2CutAnimation(){
		if (bPortrait)
			llLiveNvr2CutPort.setVisibility(View.VISIBLE);
		else
			llLiveNvr2CutLand.setVisibility(View.VISIBLE);

		try{
			int nCh = cb.getNewCurrentCH() - 1;
			Animation am = null;
			// No modulo here, so only the second channel (current channel 2) picks the ch2
			// animation. Every other channel closes from ch1.
			if(nCh == 1){
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_close_h);
			}
			else{
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_close_h);
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {                                    
				@Override
				public void onAnimationStart(Animation arg0) {}          
				@Override
				public void onAnimationRepeat(Animation arg0) {}           
				@Override
				public void onAnimationEnd(Animation arg0) {
					// This is the only place that clears the flag set in
					// goNvrSingleToMultiCutAnimation.
					IsAnimating = false;
				}       
			});     
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo4CutAnimation(){		
		llLiveNvr4Cut.setVisibility(View.VISIBLE);
		try{
			// The tile index is 0-based within a page of four. For example, current channel 7
			// gives (7-1)%4 = 2, which loads hd_ch3_close.
			int nCh = (cb.getNewCurrentCH() - 1) % 4;
			// On panel 42 of a 6-channel device, or panel 43 of a 9-channel device, the position
			// is counted from a fixed start instead. For example, 6 channels on panel 42 with
			// current channel 5 gives 5-3 = 2.
			if(o.VideoChNum == 6 && cb.getNvrCutPanel() == 42){
				nCh = cb.getNewCurrentCH() - 3;
			}else if(o.VideoChNum == 9 && cb.getNvrCutPanel() == 43){
				nCh = cb.getNewCurrentCH() - 6;
			}
			
			Animation am = null;
			switch (nCh) {
			case 1:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch2_close);
				break;
				
			case 2:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch3_close);
				break;
				
			case 3:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch4_close);
				break;
				
			default:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch1_close);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}			
				@Override
				public void onAnimationRepeat(Animation arg0) {}					
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}		
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void StartNvrSingleTo6CutAnimation(){
		if (bPortrait)
			llLiveNvr6CutPort.setVisibility(View.VISIBLE);
		else
			llLiveNvr6CutLand.setVisibility(View.VISIBLE);

		try{
			// For example, current channel 8 gives (8-1)%6 = 1, which loads the ch2 animation.
			int nCh = (cb.getNewCurrentCH() - 1) % 6;
			int v_nCutPanel = cb.getNvrCutPanel();
			// A device with exactly 12 channels never takes this override. The offset VideoChNum-5
			// counts from the sixth-to-last channel: with 10 channels on panel 62, current channel
			// 9 gives 9-5 = 4, which loads ch5.
			if((o.VideoChNum < 12 && v_nCutPanel == 62) || (o.VideoChNum > 12 && v_nCutPanel == 63)){
				nCh = cb.getNewCurrentCH() - (o.VideoChNum - 5);
			}
			
			Animation am = null;
			// Any index outside 1..5, including a negative result from the override, falls to
			// default and closes from ch1.
			switch (nCh) {
			case 1:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_close_h);
				break;
				
			case 2:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_close_h);
				break;
				
			case 3:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_close_h);
				break;
				
			case 4:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_close_h);
				break;
				
			case 5:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_close_h);
				break;
				
			default:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_close_h);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}					
				@Override
				public void onAnimationRepeat(Animation arg0) {}				
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo9CutAnimation(){
		llLiveNvr9Cut.setVisibility(View.VISIBLE);
		try{
			// No modulo for the 9-cut view. Without an override, channels past 9 give indexes
			// above 8 and fall to the ch1 default.
			int nCh = cb.getNewCurrentCH() - 1;
			// Panel 92 shifts the start by 4 for 12 channels and by 8 for 16 channels. For
			// example, 16 channels with current channel 12 gives 12-8 = 4, which loads ch5.
			if(o.VideoChNum == 12 && cb.getNvrCutPanel() == 92){
				nCh = cb.getNewCurrentCH() - 4;
			}else if(o.VideoChNum == 16 && cb.getNvrCutPanel() == 92){
				nCh = cb.getNewCurrentCH() - 8;
			}
			
			Animation am = null;
			switch (nCh) {
			case 1:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch2_close);
				break;
				
			case 2:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch3_close);
				break;
				
			case 3:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch4_close);
				break;
				
			case 4:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch5_close);
				break;
				
			case 5:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch6_close);
				break;
				
			case 6:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch7_close);
				break;
								
			case 7:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch8_close);
				break;
												
			case 8:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch9_close);
				break;
				
			default:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch1_close);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}			
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo12CutAnimation(){
		if (bPortrait)
			llLiveNvr12CutPort.setVisibility(View.VISIBLE);
		else
			llLiveNvr12CutLand.setVisibility(View.VISIBLE);

		try{
			// Case 0 and default load the same animation. Default is reached only when the current
			// channel is 0 or less, since that gives a negative remainder.
			int nCh = (cb.getNewCurrentCH() - 1) % 12;
			
			Animation am = null;
			switch (nCh) {
			case 0:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close_h);
				break;
				
			case 1:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch2_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch2_close_h);
				break;
				
			case 2:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch3_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch3_close_h);
				break;
				
			case 3:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch4_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch4_close_h);
				break;
				
			case 4:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch5_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch5_close_h);
				break;
				
			case 5:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch6_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch6_close_h);
				break;
				
			case 6:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch7_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch7_close_h);
				break;
				
			case 7:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch8_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch8_close_h);
				break;
				
			case 8:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch9_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch9_close_h);
				break;
				
			case 9:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch10_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch10_close_h);
				break;
								
			case 10:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch11_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch11_close_h);
				break;
												
			case 11:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch12_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch12_close_h);
				break;
				
			default:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close_h);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}			
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo16CutAnimation(){
		llLiveNvr16Cut.setVisibility(View.VISIBLE);
		try{
			int nCh = (cb.getNewCurrentCH() - 1) % 16;
			// For a 36-channel device on panel 163, the index is current channel minus 21. For
			// example, channel 30 gives 9, which loads hd_ch3_close.
			if(o.VideoChNum == 36 && cb.getNvrCutPanel() == 163){
				nCh = cb.getNewCurrentCH() - 21;
			}
			
			// Pick the quadrant of the 16-cut grid that holds the channel
			Animation am = null;
			switch (nCh) {
			case 2:
			case 3:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch2_close);
				break;
				
			case 6:
			case 7:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch2_close);
				break;
				
			case 8:
			case 9:
			case 12:
			case 13:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch3_close);
				break;
				
			case 10:
			case 11:
			case 14:
			case 15:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch4_close);
				break;
				
			// Indexes 0, 1, 4 and 5 (the top-left quadrant of a row-major 4x4 grid) land here, as
			// do any out-of-range values.
			default:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch1_close);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override					
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}		
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	///////////////////// 动画END /////////////////////////
	
	
	//////////////// 加载图片占位 BEGIN //////////////////
	
	private void showImageViewLoading(ImageView iv){
		// When both preview flags are set, tiles keep whatever they show and get no spinner.
		if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase)
			return;
		if(iv != null){
			iv.setScaleType(ImageView.ScaleType.CENTER);
			// The cast below needs progress_rounds to inflate to an AnimationDrawable. Otherwise
			// it throws ClassCastException, which is not caught here.
			iv.setImageResource(R.anim.progress_rounds);
	        AnimationDrawable animationDrawable=(AnimationDrawable)iv.getDrawable();
	        animationDrawable.start();
		}
	}
	
	private void showImageViewLoading(ImageView iv, int recId){
		showImageViewLoading(iv);
		// The record indicator for the tile is hidden only when both record flags are true. A bad
		// recId is logged and skipped.
		if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
			try {
				ImageView ivRec = (ImageView)findViewById(recId);
				ivRec.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void SetLoadingImageSingleCh() {
		// In IsIndep mode the last frame of the channel is drawn when its size is known. The
		// method returns only if that draw succeeds.
		if (o.IsIndep) {//Try draw bitmap first
			int nShowCh = cb.getNewCurrentCH() - 1;

			// wh[0] and wh[1] must both be positive to attempt the draw. A zero size skips
			// straight to the spinner.
			int[] wh = cb.getCHWidthHeight(nShowCh);
			if(wh[0] > 0 && wh[1] > 0) {
				if (DrawBitmapNvrCh(ivMyLiveView, nShowCh, nShowCh, 0)) {
					return;
				}
			}else{
				LOG(LL.W, "wow SetLoadingImageSingleCh[" + nShowCh + "] is null!!");
			}
		}
		// The spinner path always marks the single view as in progress.
		bSingleChProgress = true;
		showImageViewLoading(ivMyLiveView);
	}

	public void SetLoadingImageNvr2Cut(){
		// MAX_CH caps the loop. bNvrCutProgress must have at least this many entries, or the
		// assignment below throws.
		for(int i = 0; i < Math.min(2, MAX_CH); i++){
			ImageView iv = null;
			ImageView ivLand = null;
			int recId = 0;
			int recIdLand = 0;
			switch (i) {
			case 0:
				iv = ivNvr2CutPortCh1;
				ivLand = ivNvr2CutLandCh1;
				recId = R.id.ivNvr2CutPortCh1Rec;
				recIdLand = R.id.ivNvr2CutLandCh1Rec;
				break;
			case 1:
				iv = ivNvr2CutPortCh2;
				ivLand = ivNvr2CutLandCh2;
				recId = R.id.ivNvr2CutPortCh2Rec;
				recIdLand = R.id.ivNvr2CutLandCh2Rec;
				break;
			default:
				break;
			}
			// getSubChByChNo takes a 1-based channel number. The -1 turns its result into the
			// 0-based index that DrawBitmapNvrCh expects.
			int nSubCh = getSubChByChNo(i+1)-1;
			// The || short-circuits: if the portrait draw fails, the landscape draw is not tried.
			// A failure on either side puts spinners on both tiles, replacing a portrait bitmap
			// that did draw.
			if(!DrawBitmapNvrCh(iv, i, nSubCh, recId) || !DrawBitmapNvrCh(ivLand, i, nSubCh, recIdLand)) {
				// Only failed tiles are set true. Entries for tiles that drew are left as they
				// were, not cleared.
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
				showImageViewLoading(ivLand, recIdLand);
			}
		}
		boolean btemp = false;
		// This runs once, after every tile has been handled, so each showImageViewLoading call
		// above sees the value from before it.
		setUseLivePreviewCutBase(btemp);
	}
	
	public void SetLoadingImageNvr4Cut(){
		for(int i = 0; i < Math.min(4, MAX_CH); i++){
			ImageView iv = null;
			int recId = 0;
			switch (i) {
			case 0:
				iv = ivNvr4CutCh1;
				recId = R.id.ivNvr4CutCh1Rec;
				break;
			case 1:
				iv = ivNvr4CutCh2;
				recId = R.id.ivNvr4CutCh2Rec;
				break;
			case 2:
				iv = ivNvr4CutCh3;
				recId = R.id.ivNvr4CutCh3Rec;
				break;
			case 3:
				iv = ivNvr4CutCh4;
				recId = R.id.ivNvr4CutCh4Rec;
				break;
			default:
				break;
			}
			// A null iv (an index with no matching case) is still passed along.
			// showImageViewLoading ignores a null view.
			if(!DrawBitmapNvrCh(iv, i, getSubChByChNo(i+1)-1, recId)) {
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
			}
		}
		boolean btemp = false;
		setUseLivePreviewCutBase(btemp);
	}
	
	public void SetLoadingImageNvr6Cut(){
		for(int i = 0; i < Math.min(6, MAX_CH); i++){
			ImageView iv = null;
			ImageView ivLand = null;
			int recId = 0;
			int recIdLand = 0;
			switch (i) {
			case 0:
				iv = ivNvr6CutPortCh1;
				ivLand = ivNvr6CutLandCh1;
				recId = R.id.ivNvr6CutPortCh1Rec;
				recIdLand = R.id.ivNvr6CutLandCh1Rec;
				break;
			case 1:
				iv = ivNvr6CutPortCh2;
				ivLand = ivNvr6CutLandCh2;
				recId = R.id.ivNvr6CutPortCh2Rec;
				recIdLand = R.id.ivNvr6CutLandCh2Rec;
				break;
			case 2:
				iv = ivNvr6CutPortCh3;
				ivLand = ivNvr6CutLandCh3;
				recId = R.id.ivNvr6CutPortCh3Rec;
				recIdLand = R.id.ivNvr6CutLandCh3Rec;
				break;
			case 3:
				iv = ivNvr6CutPortCh4;
				ivLand = ivNvr6CutLandCh4;
				recId = R.id.ivNvr6CutPortCh4Rec;
				recIdLand = R.id.ivNvr6CutLandCh4Rec;
				break;
			case 4:
				iv = ivNvr6CutPortCh5;
				ivLand = ivNvr6CutLandCh5;
				recId = R.id.ivNvr6CutPortCh5Rec;
				recIdLand = R.id.ivNvr6CutLandCh5Rec;
				break;
			case 5:
				iv = ivNvr6CutPortCh6;
				ivLand = ivNvr6CutLandCh6;
				recId = R.id.ivNvr6CutPortCh6Rec;
				recIdLand = R.id.ivNvr6CutLandCh6Rec;
				break;
			default:
				break;
			}
			int nSubCh = getSubChByChNo(i+1)-1;
			// Same portrait/landscape pairing and short-circuit as in the 2-cut loop.
			if(!DrawBitmapNvrCh(iv, i, nSubCh, recId) || !DrawBitmapNvrCh(ivLand, i, nSubCh, recIdLand)) {
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
				showImageViewLoading(ivLand, recIdLand);
			}
		}
		boolean btemp = false;
		setUseLivePreviewCutBase(btemp);
	}
	
	public void SetLoadingImageNvr9Cut(){
		for(int i = 0; i < Math.min(9, MAX_CH); i++){
			ImageView iv = null;
			int recId = 0;
			switch (i) {
			case 0:
				iv = ivNvr9CutCh1;
				recId = R.id.ivNvr9CutCh1Rec;
				break;
			case 1:
				iv = ivNvr9CutCh2;
				recId = R.id.ivNvr9CutCh2Rec;
				break;
			case 2:
				iv = ivNvr9CutCh3;
				recId = R.id.ivNvr9CutCh3Rec;
				break;
			case 3:
				iv = ivNvr9CutCh4;
				recId = R.id.ivNvr9CutCh4Rec;
				break;

			case 4:
				iv = ivNvr9CutCh5;
				recId = R.id.ivNvr9CutCh5Rec;
				break;
			case 5:
				iv = ivNvr9CutCh6;
				recId = R.id.ivNvr9CutCh6Rec;
				break;
				
			case 6:
				iv = ivNvr9CutCh7;
				recId = R.id.ivNvr9CutCh7Rec;
				break;
			case 7:
				iv = ivNvr9CutCh8;
				recId = R.id.ivNvr9CutCh8Rec;
				break;
				
			case 8:
				iv = ivNvr9CutCh9;
				recId = R.id.ivNvr9CutCh9Rec;
				break;
			default:
				break;
			}
			if(!DrawBitmapNvrCh(iv, i, getSubChByChNo(i+1)-1, recId)) {
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
			}
		}
		boolean btemp = false;
		setUseLivePreviewCutBase(btemp);
	}
	//////////////// 加载图片占位 END //////////////////
}
