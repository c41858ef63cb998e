package push.lite.pelmetra.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetra.main.EagleEyes;

/**
 * Activity that shows device channels either as one enlarged view or as a grid of 4, 6, 9 or 16
 * tiles. The per-channel state arrays hold 16 entries, so ChildNo above 16 would index past them.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine
{
	public int ChildNo = 1;

	public int M_SINGLE_CH = 0; // 0은 멀티캣이라는 의미로 쓰임
	public int M_CUT_BASE = 6;
	public int M_CUT_PANEL = 61;

	/**
	 * Indexed by device channel, not by tile position; setHideImageViewLoading sets OK and Fail
	 * together for a failed channel.
	 */
	public boolean[] bConnOK = new boolean[16];
	public boolean[] bConnFail = new boolean[16];
	public boolean bSingleChProgress;
	public boolean bPortrait;

	public boolean LIVE_RECORD_SUPPORT;
	public boolean CareLiveRecord;

	private Bitmap bmVFail;
	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;

	private ImageView ivNvr4CutCh1, ivNvr4CutCh2, ivNvr4CutCh3, ivNvr4CutCh4;

	private LinearLayout llLiveNvr6CutPort;
	private ImageView ivNvr6CutPortCh1, ivNvr6CutPortCh2, ivNvr6CutPortCh3, ivNvr6CutPortCh4, ivNvr6CutPortCh5, ivNvr6CutPortCh6;
	private ImageView ivNvr6CutLandCh1, ivNvr6CutLandCh2, ivNvr6CutLandCh3, ivNvr6CutLandCh4, ivNvr6CutLandCh5, ivNvr6CutLandCh6;
	private LinearLayout llLiveNvr6CutLand;

	private LinearLayout llLiveNvr9Cut;
	private ImageView ivNvr9CutCh1, ivNvr9CutCh2, ivNvr9CutCh3, ivNvr9CutCh4, ivNvr9CutCh5, ivNvr9CutCh6, ivNvr9CutCh7, ivNvr9CutCh8, ivNvr9CutCh9;

	private LinearLayout llLiveNvr16Cut;
	private ImageView ivNvr16CutCh1, ivNvr16CutCh2, ivNvr16CutCh3, ivNvr16CutCh4, ivNvr16CutCh5, ivNvr16CutCh6, ivNvr16CutCh7, ivNvr16CutCh8,
			ivNvr16CutCh9, ivNvr16CutCh10, ivNvr16CutCh11, ivNvr16CutCh12, ivNvr16CutCh13, ivNvr16CutCh14, ivNvr16CutCh15, ivNvr16CutCh16;

	public boolean[] isSupportLivePreviewFlag;
	public boolean[] isUseLivePreviewCutBase;
	private boolean[] bNvrCutProgress;


	private void StartNvrSingleTo6CutAnimation()
	{
		LinearLayout ll = bPortrait? llLiveNvr6CutPort: llLiveNvr6CutLand;
		ll.setVisibility(View.VISIBLE);

		try
		{
			int ch;
			int nvrType = M_CUT_PANEL;

			switch (nvrType)
			{
			case 62:
				// Converts the 1-based single channel to a tile index on panels that start at a
				// later channel. Example: panel 62, ChildNo 16, M_SINGLE_CH 10 gives 10-1-(12-6) =
				// 3, the ch4 animation.
				ch = M_SINGLE_CH - 1 - (Math.min(ChildNo, 12) - 6);
				break;
			case 63:
				ch = M_SINGLE_CH - 1 - (ChildNo - 6);
				break;
			default:
				ch = M_SINGLE_CH - 1;
				break;
			}

			int resLiveAni;
			
			if(bPortrait)
			{
				// A negative or too-large tile index uses the ch1 animation.
				switch (ch)
				{
				case 1: resLiveAni = R.anim.mo_6cut_ch2_close; break;
				case 2: resLiveAni = R.anim.mo_6cut_ch3_close; break;
				case 3: resLiveAni = R.anim.mo_6cut_ch4_close; break;
				case 4: resLiveAni = R.anim.mo_6cut_ch5_close; break;
				case 5: resLiveAni = R.anim.mo_6cut_ch6_close; break;
				case 0: 
				default:resLiveAni = R.anim.mo_6cut_ch1_close; break;

				}
			}
			else
			{
				switch (ch)
				{
				case 1: resLiveAni = R.anim.mo_6cut_ch2_close_h; break;
				case 2: resLiveAni = R.anim.mo_6cut_ch3_close_h; break;
				case 3: resLiveAni = R.anim.mo_6cut_ch4_close_h; break;
				case 4: resLiveAni = R.anim.mo_6cut_ch5_close_h; break;
				case 5: resLiveAni = R.anim.mo_6cut_ch6_close_h; break;
				case 0: 
				default:resLiveAni = R.anim.mo_6cut_ch1_close_h; break;

				}
			}
			
			Animation aniIn = AnimationUtils.loadAnimation(this, resLiveAni);
			ivMyLiveViewAnim.startAnimation(aniIn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Must be reset before the tiles are reloaded: getMultiCutImageViewByChId returns null
		// while M_SINGLE_CH > 0, so every tile would be skipped. It runs even if the animation
		// throws.
		M_SINGLE_CH = 0;
		
		SetLoadingImageNvr6Cut();
	}

	/**
	 * Start NvrSingleTo9Cut Animation
	 */
	private void StartNvrSingleTo9CutAnimation()
	{
		llLiveNvr9Cut.setVisibility(View.VISIBLE);

		try
		{
			int ch;
			int nvrType = M_CUT_PANEL;

			switch (nvrType)
			{
			case 92:
				// Example: ChildNo 12, M_SINGLE_CH 12 gives 12-1-3 = 8, the ch9 animation.
				ch = M_SINGLE_CH - 1 - (ChildNo - 9);
				break;
			default:
				ch = M_SINGLE_CH - 1;
				break;
			}

			int resLiveAni;
			switch (ch)
			{
			case 8: resLiveAni = R.anim.mo_9cut_ch9_close; break;
			case 7: resLiveAni = R.anim.mo_9cut_ch8_close; break;
			case 6: resLiveAni = R.anim.mo_9cut_ch7_close; break;
			case 5: resLiveAni = R.anim.mo_9cut_ch6_close; break;
			case 4: resLiveAni = R.anim.mo_9cut_ch5_close; break;
			case 3: resLiveAni = R.anim.mo_9cut_ch4_close; break;
			case 2: resLiveAni = R.anim.mo_9cut_ch3_close; break;
			case 1: resLiveAni = R.anim.mo_9cut_ch2_close; break;
			case 0: 
			default:resLiveAni = R.anim.mo_9cut_ch1_close; break;

			}
			
			Animation aniIn = AnimationUtils.loadAnimation(this, resLiveAni);
			ivMyLiveViewAnim.startAnimation(aniIn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		M_SINGLE_CH = 0;
		SetLoadingImageNvr9Cut();
	}

	private void StartNvrSingleTo16CutAnimation()
	{
		llLiveNvr16Cut.setVisibility(View.VISIBLE);

		try
		{
			int resLiveAni;
			// M_SINGLE_CH is used 1-based here, without a panel offset. Any value not listed,
			// including 0, uses the ch1 animation.
			switch (M_SINGLE_CH)
			{
			default:
			case 1:
			case 2:
				resLiveAni = R.anim.hd_ch1_close;
				break;
			case 3:
			case 4:
				resLiveAni = R.anim.hd_ch2_close;
				break;
			case 7:
			case 8:
				resLiveAni = R.anim.hd_ch2_close;
				break;
			case 9:
			case 10:
			case 13:
			case 14:
				resLiveAni = R.anim.hd_ch3_close;
				break;
			case 11:
			case 12:
			case 15:
			case 16:
				resLiveAni = R.anim.hd_ch4_close;
				break;
			}

			Animation aniIn = AnimationUtils.loadAnimation(this, resLiveAni);
			ivMyLiveViewAnim.startAnimation(aniIn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		M_SINGLE_CH = 0;
		
		SetLoadingImageNvr16Cut();
	}

	public void setHideImageViewLoading(int ch)
	{
		bConnOK[ch] = false;
		bConnFail[ch] = true;

		// 에러가 나면 채널 뷰를 셋팅하는데, 멀티 루틴에서 관리하면 복잡해 진다.
		// 여기서 뷰별 에러나 경우에 대해서 처리한다.(여기까지 왔으면 에러인 것이므로 무조건 에러처리한다.)
		ImageView iv;
		// The device channel and its tile position differ on offset panels.
		int chId = getChId(ch); // 목록과 채널순서가 다를 때를 위해서

		// In single mode only the large view can show the failure.
		if (M_SINGLE_CH > 0)
			iv = ivMyLiveView;
		else
			iv = getMultiCutImageViewByChId(chId);

		LOG(LL.V, "UI setHideImageViewLoading(" + ch + ") M_SINGLE_CH=" + M_SINGLE_CH + ", iv=" + ((iv == null) ? false : true));
		hideImageViewLoading(iv);
		// Counts only the first ChildNo channels. Once all of them have failed, the screen shows a
		// login failure and closes.
		int FailCount = 0;
		for (int i = 0; i < ChildNo; i++)
		{
			if (bConnFail[i])
				FailCount++;
		}
		if (FailCount == ChildNo)
		{
			PelmetraLib.showToast(this, R.string.loginFail);
			this.finish();
		}
	}

	private void hideImageViewLoading(ImageView ivImageView)
	{
		if (ivImageView != null)
		{
			ivImageView.setScaleType(ImageView.ScaleType.CENTER);
			ivImageView.setImageBitmap(bmVFail);
		}
	}

	private void showImageViewLoading(ImageView ivImageView, int devId)
	{
		// A devId of -1 skips the preview lookup. Devices using the cut-base preview get their
		// loading state from setChViewLoading instead of the spinner.
		if (devId > -1 && isSupportLivePreviewFlag[devId] && isUseLivePreviewCutBase[devId])
		{
			setChViewLoading(devId, true);
			return;
		}

		if (ivImageView != null)
		{
			ivImageView.setScaleType(ImageView.ScaleType.CENTER);
			ivImageView.setImageResource(R.anim.progress_rounds);
			// The cast needs progress_rounds to be an animation-list drawable. Otherwise it throws
			// here.
			final AnimationDrawable dbLoad = (AnimationDrawable)ivImageView.getDrawable();
			dbLoad.start();
		}
	}

	public ImageView getMultiCutImageViewByChId(int chId)
	{
		ImageView iv = null;

		// Tiles do not exist in single mode. Callers get null, and hideImageViewLoading ignores
		// null.
		if (M_SINGLE_CH > 0)
		{
			Log.w("KKK", "error!! getImageViewByChId(" + chId + ") M_SINGLE_CH=" + M_SINGLE_CH + " iv=null");
			return iv;
		}

		// An unknown cut base or a chId outside 0..M_CUT_BASE-1 also returns null.
		if (M_CUT_BASE == 4)
		{
			switch (chId)
			{
			case 0:
				iv = ivNvr4CutCh1;
				break;
			case 1:
				iv = ivNvr4CutCh2;
				break;
			case 2:
				iv = ivNvr4CutCh3;
				break;
			case 3:
				iv = ivNvr4CutCh4;
				break;
			}
		}
		else if (M_CUT_BASE == 6)
		{
			switch (chId)
			{
			case 0:
				iv = bPortrait ? ivNvr6CutPortCh1 : ivNvr6CutLandCh1;
				break;
			case 1:
				iv = bPortrait ? ivNvr6CutPortCh2 : ivNvr6CutLandCh2;
				break;
			case 2:
				iv = bPortrait ? ivNvr6CutPortCh3 : ivNvr6CutLandCh3;
				break;
			case 3:
				iv = bPortrait ? ivNvr6CutPortCh4 : ivNvr6CutLandCh4;
				break;
			case 4:
				iv = bPortrait ? ivNvr6CutPortCh5 : ivNvr6CutLandCh5;
				break;
			case 5:
				iv = bPortrait ? ivNvr6CutPortCh6 : ivNvr6CutLandCh6;
				break;
			}
		}
		else if (M_CUT_BASE == 9)
		{
			switch (chId)
			{
			case 0:
				iv = ivNvr9CutCh1;
				break;
			case 1:
				iv = ivNvr9CutCh2;
				break;
			case 2:
				iv = ivNvr9CutCh3;
				break;
			case 3:
				iv = ivNvr9CutCh4;
				break;
			case 4:
				iv = ivNvr9CutCh5;
				break;
			case 5:
				iv = ivNvr9CutCh6;
				break;
			case 6:
				iv = ivNvr9CutCh7;
				break;
			case 7:
				iv = ivNvr9CutCh8;
				break;
			case 8:
				iv = ivNvr9CutCh9;
				break;
			}
		}
		else if (M_CUT_BASE == 16)
		{
			switch (chId)
			{
			case 0:
				iv = ivNvr16CutCh1;
				break;
			case 1:
				iv = ivNvr16CutCh2;
				break;
			case 2:
				iv = ivNvr16CutCh3;
				break;
			case 3:
				iv = ivNvr16CutCh4;
				break;
			case 4:
				iv = ivNvr16CutCh5;
				break;
			case 5:
				iv = ivNvr16CutCh6;
				break;
			case 6:
				iv = ivNvr16CutCh7;
				break;
			case 7:
				iv = ivNvr16CutCh8;
				break;
			case 8:
				iv = ivNvr16CutCh9;
				break;
			case 9:
				iv = ivNvr16CutCh10;
				break;
			case 10:
				iv = ivNvr16CutCh11;
				break;
			case 11:
				iv = ivNvr16CutCh12;
				break;
			case 12:
				iv = ivNvr16CutCh13;
				break;
			case 13:
				iv = ivNvr16CutCh14;
				break;
			case 14:
				iv = ivNvr16CutCh15;
				break;
			case 15:
				iv = ivNvr16CutCh16;
				break;
			}
		}

		return iv;
	}
	
	private int getMultiCutRecordByChId(int chId)
	{
		int ivImg = 0;
		// 0 means no record indicator, the same value callers pass when live record is off.
		if (M_SINGLE_CH > 0)
		{
			Log.w("KKK", "error!! getMultiCutRecordByChId(" + chId + ") M_SINGLE_CH=" + M_SINGLE_CH);
			return ivImg;
		}

		if(M_CUT_BASE == 4) 
		{
			switch (chId)
			{
				case 0: ivImg = R.id.ivNvr4CutCh1Rec; break;
				case 1: ivImg = R.id.ivNvr4CutCh2Rec; break;
				case 2: ivImg = R.id.ivNvr4CutCh3Rec; break;
				case 3: ivImg = R.id.ivNvr4CutCh4Rec; break;
			}
		}
		else if(M_CUT_BASE == 6) 
		{
			switch(chId)
			{
				case 0: ivImg = bPortrait? R.id.ivNvr6CutPortCh1Rec: R.id.ivNvr6CutLandCh1Rec; break;
				case 1: ivImg = bPortrait? R.id.ivNvr6CutPortCh2Rec: R.id.ivNvr6CutLandCh2Rec; break;
				case 2: ivImg = bPortrait? R.id.ivNvr6CutPortCh3Rec: R.id.ivNvr6CutLandCh3Rec; break;
				case 3: ivImg = bPortrait? R.id.ivNvr6CutPortCh4Rec: R.id.ivNvr6CutLandCh4Rec; break;
				case 4: ivImg = bPortrait? R.id.ivNvr6CutPortCh5Rec: R.id.ivNvr6CutLandCh5Rec; break;
				case 5: ivImg = bPortrait? R.id.ivNvr6CutPortCh6Rec: R.id.ivNvr6CutLandCh6Rec; break;
			}
		}
		else if(M_CUT_BASE == 9) 
		{
			switch (chId)
			{
				case 0: ivImg = R.id.ivNvr9CutCh1Rec; break;
				case 1: ivImg = R.id.ivNvr9CutCh2Rec; break;
				case 2: ivImg = R.id.ivNvr9CutCh3Rec; break;
				case 3: ivImg = R.id.ivNvr9CutCh4Rec; break;
				case 4: ivImg = R.id.ivNvr9CutCh5Rec; break;
				case 5: ivImg = R.id.ivNvr9CutCh6Rec; break;
				case 6: ivImg = R.id.ivNvr9CutCh7Rec; break;
				case 7: ivImg = R.id.ivNvr9CutCh8Rec; break;
				case 8: ivImg = R.id.ivNvr9CutCh9Rec; break;
			}
		}
		else if(M_CUT_BASE == 16) 
		{
			switch (chId)
			{
				case 0: ivImg = R.id.ivNvr16CutCh1Rec; break;
				case 1: ivImg = R.id.ivNvr16CutCh2Rec; break;
				case 2: ivImg = R.id.ivNvr16CutCh3Rec; break;
				case 3: ivImg = R.id.ivNvr16CutCh4Rec; break;
				case 4: ivImg = R.id.ivNvr16CutCh5Rec; break;
				case 5: ivImg = R.id.ivNvr16CutCh6Rec; break;
				case 6: ivImg = R.id.ivNvr16CutCh7Rec; break;
				case 7: ivImg = R.id.ivNvr16CutCh8Rec; break;
				case 8: ivImg = R.id.ivNvr16CutCh9Rec; break;
				case 9: ivImg = R.id.ivNvr16CutCh10Rec; break;
				case 10: ivImg = R.id.ivNvr16CutCh11Rec; break;
				case 11: ivImg = R.id.ivNvr16CutCh12Rec; break;
				case 12: ivImg = R.id.ivNvr16CutCh13Rec; break;
				case 13: ivImg = R.id.ivNvr16CutCh14Rec; break;
				case 14: ivImg = R.id.ivNvr16CutCh15Rec; break;
				case 15: ivImg = R.id.ivNvr16CutCh16Rec; break;
			}
		}

		return ivImg;
	}
	

	// landscape에서 포트가 뷰 파일이 다른 것 구하기 위해
	private ImageView getImageViewByChId6CutOther(int chId)
	{
		// Returns the tile in the layout for the other orientation, so both copies match after a
		// rotation.
		ImageView iv = null;
		switch (chId)
		{
		case 0:
			iv = bPortrait ? ivNvr6CutLandCh1 : ivNvr6CutPortCh1;
			break;
		case 1:
			iv = bPortrait ? ivNvr6CutLandCh2 : ivNvr6CutPortCh2;
			break;
		case 2:
			iv = bPortrait ? ivNvr6CutLandCh3 : ivNvr6CutPortCh3;
			break;
		case 3:
			iv = bPortrait ? ivNvr6CutLandCh4 : ivNvr6CutPortCh4;
			break;
		case 4:
			iv = bPortrait ? ivNvr6CutLandCh5 : ivNvr6CutPortCh5;
			break;
		case 5:
			iv = bPortrait ? ivNvr6CutLandCh6 : ivNvr6CutPortCh6;
			break;
		}

		return iv;
	}

	
	private void SetLoadingImageSingleCh()
	{
		bSingleChProgress = true;
		if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35)
		{
			updateUoiViews();
		}

		int nDevId = -1;

		// The preview lookup is used only when there is exactly one device. With several devices,
		// -1 makes showImageViewLoading always show the spinner.
		if (ChildNo == 1)
		{
			nDevId = 0;
		}

		showImageViewLoading(ivMyLiveView, nDevId);
	}

	private void SetLoadingImageNvr4Cut()
	{
		int nDevId;
		ImageView ivImageView;
		int ivImg = 0;
		int chId;

		// Only existing devices are drawn. Tiles beyond ChildNo keep their previous image.
		for (int ch = 0; ch < Math.min(4, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;
			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);

			nDevId = getDevId(ch);
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				// The spinner appears only when no bitmap could be drawn for the channel.
				if(!DrawBitmapNvrCh(ivImageView, nDevId, ch, ivImg)) 
				{
					showImageViewLoading(ivImageView, nDevId);
				}
			}
		}
		
		setUseLivePreviewCutBase(false);
	}

	private void SetLoadingImageNvr6Cut()
	{
		int nDevId;
		ImageView ivImageView;
		ImageView ivImageView2 = null;
		int chId;
		int ivImg;

		for (int ch = 0; ch < Math.min(6, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;

			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);
			ivImageView2 = getImageViewByChId6CutOther(chId);

			nDevId = getDevId(ch);
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
				hideImageViewLoading(ivImageView2);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				
				if(DrawBitmapNvrCh(ivImageView, nDevId, ch, ivImg)) 
				{
					// The hidden orientation's tile is drawn only after the visible one succeeded.
					// Otherwise both get the loading state.
					DrawBitmapNvrCh(ivImageView2, nDevId, ch, ivImg);
				}
				else 
				{
					showImageViewLoading(ivImageView, nDevId);
					showImageViewLoading(ivImageView2, nDevId);
				}
			}
		}
		setUseLivePreviewCutBase(false);
	}

	private void SetLoadingImageNvr9Cut()
	{
		int nDevId;
		ImageView ivImageView;
		int chId;
		int ivImg;

		for (int ch = 0; ch < Math.min(9, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;

			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);

			nDevId = getDevId(ch);
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				if(!DrawBitmapNvrCh(ivImageView, nDevId, ch, ivImg)) 
				{
					showImageViewLoading(ivImageView, nDevId);
				}
			}
		}
		
		setUseLivePreviewCutBase(false);
	}

	private void SetLoadingImageNvr16Cut()
	{
		int nDevId;
		ImageView ivImageView;
		int chId;
		int ivImg;

		for (int ch = 0; ch < Math.min(16, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;

			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);

			// Tile index and device channel are the same here, without getDevId.
			nDevId = ch;
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				if(!DrawBitmapNvrCh(ivImageView, nDevId, nDevId, ivImg)) 
				{
					showImageViewLoading(ivImageView, nDevId);
				}
			}
		}
		
		setUseLivePreviewCutBase(false);
	}

	// Maps a device channel to its position within the currently shown cut panel
	private int getChId(int ch)
	{
		// Panels 42, 43, 44, 62, 63 and 92 show a trailing block of channels, so the first channel
		// shown maps to tile 0. Example: panel 92, ChildNo 16, ch 12 gives 12-(16-9) = 5. Channels
		// before the block give a negative id, for which getMultiCutImageViewByChId returns null.
		int chId = ch;
		switch (M_CUT_PANEL)
		{
		case 92:
			chId = ch - (ChildNo - 9);
			break;
		case 63:
			chId = ch - (ChildNo - 6);
			break;
		case 62:
			chId = ch - (Math.min(ChildNo, 12) - 6);
			break;
		case 44:
			chId = ch - (ChildNo - 4);
			break;
		case 43:
			chId = ch - (Math.min(ChildNo, 12) - 4);
			break;
		case 42:
			chId = ch - (Math.min(ChildNo, 8) - 4);
			break;
		}

		return chId;
	}
}
