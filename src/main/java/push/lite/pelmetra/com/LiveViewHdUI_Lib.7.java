package push.lite.pelmetra.com;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Runs the NVR page and channel slide animations and the per-channel mask and audio icons for a
 * LiveViewHd.
 */
public class LiveViewHdUI_Lib implements TypeDefine
{
	private LiveViewHd parent;    

	/**
	 * The cast only works while progress_rounds is an animation-list drawable.
	 */
	private void showImageViewLoading(ImageView iv){
		if(iv != null) {
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageResource(R.anim.progress_rounds);
			((AnimationDrawable)iv.getDrawable()).start();
		}
	}

	public void StartNvrCutMoveAnimation(final int nDevHandle, final int nCH, int nMainFunction){
        // The empty layer gets its image before it becomes visible and slides in.
        SetEmptyImageNvrCut(nDevHandle, nCH);

		final int idNvr;
		final int idNvrEmpty;
		switch(nCH)
		{
			case 4:                                         //  4 Cut
				idNvr = R.id.llLiveNvr4Cut;
				idNvrEmpty = R.id.llLiveNvr4CutEmpty;
				break;

			case 6:                                         //  6 Cut
				idNvr = R.id.llLiveNvr6CutLand;
				idNvrEmpty = R.id.llLiveNvr6CutLandEmpty;
				break;

			case 9:                                         //  9 Cut
				idNvr = R.id.llLiveNvr9Cut;
				idNvrEmpty = R.id.llLiveNvr9CutEmpty;
				break;

			case 12:
				idNvr = R.id.llLiveNvr12CutLand;            //  12 Cut
				idNvrEmpty = R.id.llLiveNvr12CutLandEmpty;
				break;

			case 16:
				idNvr = R.id.llLiveNvr16Cut;                //  16 Cut
				idNvrEmpty = R.id.llLiveNvr16CutEmpty;
				break;

			default:
				idNvr = 0;
				idNvrEmpty = 0;
				break;
		}

		final LinearLayout llNvr = getLinearLayout(nDevHandle, idNvr);
		final LinearLayout llNvrEmpty = getLinearLayout(nDevHandle, idNvrEmpty);

		// Nothing is animated when either layout is missing.
		if(llNvr == null || llNvrEmpty == null)
			return;

		// getWidth is 0 before layout, which gives a zero-distance slide.
		int width = llNvr.getWidth();

		// Slide the other way when moving to the previous page
		if(nMainFunction == 25)
			width = width * -1;

		TranslateAnimation taTop = new TranslateAnimation(0, width, 0, 0);
		taTop.setDuration(800);
		taTop.setRepeatCount(0);                // Repeat times
		taTop.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the outgoing animation has a listener. Both last 800 ms, so this one end
				// callback hides the empty layer and puts up the loading images for both.
				parent.EndNvrMoveAnimation();
				llNvrEmpty.setVisibility(View.GONE);

				SetLoadingImageNvrCut(nDevHandle, nCH);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		llNvr.setAnimation(taTop);
		taTop.startNow();

		llNvrEmpty.setVisibility(View.VISIBLE);
		TranslateAnimation taBottom = new TranslateAnimation(width * -1, 0, 0, 0);
		taBottom.setDuration(800);
		taBottom.setRepeatCount(0);                // Repeat times
		llNvrEmpty.setAnimation(taBottom);
		taBottom.startNow();
	}

	public void StartNvrChMoveAnimation(final int nDevHandle, int nMainFunction){
		final ImageView ivLiveView = getImageView(nDevHandle, R.id.ivMyLiveView);
		final ImageView ivMyLiveViewEmpty = getImageView(nDevHandle, R.id.ivMyLiveViewEmpty);

		// The width is read at call time, so the slide distance follows the current view size.
		int width = ivLiveView.getWidth();

		// Slide the other way when moving to the previous channel
		if(nMainFunction == 25)
			width = width * -1;

		TranslateAnimation taTop = new TranslateAnimation(0, width, 0, 0);
		taTop.setDuration(800);
		taTop.setRepeatCount(0);                // Repeat times
		taTop.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				parent.EndNvrMoveAnimation();
				ivMyLiveViewEmpty.setVisibility(View.GONE);

				// The single-channel view passes 1 as the cut count for the loading images.
				SetLoadingImageNvrCut(nDevHandle, 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		ivLiveView.setAnimation(taTop);
		taTop.startNow();

		ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
		TranslateAnimation taBottom = new TranslateAnimation(width * -1, 0, 0, 0);
		taBottom.setDuration(800);
		taBottom.setRepeatCount(0);                // Repeat times
		ivMyLiveViewEmpty.setAnimation(taBottom);
		taBottom.startNow();
	}

	/**
	 * Sets the mask and audio icons for channel nCh inside the nCut grid. nMAX and nMax differ
	 * only in case and pick the offset rules below.
	 */
	public void NvrAudioCheckShow(int nDevHandle, int nCut, int nMAX, int nMax, int nCh, boolean bPlayCheck, boolean bAudioCheck){

		// Channels that checkIsOutOfChannel rejects change nothing.
		if(checkIsOutOfChannel(nCut, nMAX, nMax, nCh))
			return;

		int idMask = 0;
		int idAudio = 0;

		switch(nCut)
		{
			case 4:                                         //  4 Cut
			{
				// Maps the channel to a slot on the current page. With nCh 6, 6 % 4 gives 2, which
				// is Ch3. With nMax 6 and nMAX 42, nCh 5 minus 2 gives 3, which is Ch4.
				int nChIdx = nCh % 4;
				if(nMax == 6 && nMAX == 42)
					nChIdx = nCh - 2;
				else if(nMax == 9 && nMAX == 43)
					nChIdx = nCh - 5;

				if(nChIdx == 0){
					idMask = R.id.ivNvr4CutCh1Mask;
					idAudio = R.id.ivNvr4CutCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr4CutCh2Mask;
					idAudio = R.id.ivNvr4CutCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr4CutCh3Mask;
					idAudio = R.id.ivNvr4CutCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr4CutCh4Mask;
					idAudio = R.id.ivNvr4CutCh4Audio;
				}
			}
			break;

			case 6:                                         //  6 Cut
			{
				int nChIdx = nCh % 6;

				// Both branches shift by nMax - 6. With nMax 8 and nMAX 62, nCh 7 gives slot 5,
				// which is Ch6.
				if(nMax < 12 && nMAX == 62)
					nChIdx = nCh - (nMax - 6);
				else if(nMax > 12 && nMAX == 63)
					nChIdx = nCh - (nMax - 6);

				if(nChIdx == 0){
					idMask = R.id.ivNvr6CutLandCh1Mask;
					idAudio = R.id.ivNvr6CutLandCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr6CutLandCh2Mask;
					idAudio = R.id.ivNvr6CutLandCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr6CutLandCh3Mask;
					idAudio = R.id.ivNvr6CutLandCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr6CutLandCh4Mask;
					idAudio = R.id.ivNvr6CutLandCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr6CutLandCh5Mask;
					idAudio = R.id.ivNvr6CutLandCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr6CutLandCh6Mask;
					idAudio = R.id.ivNvr6CutLandCh6Audio;
				}
			}
			break;

			case 9:                                         //  9 Cut
			{
				// The 9 cut uses the channel number directly unless an offset applies. With nMax
				// 12 and nMAX 92, nCh 11 minus 3 gives 8, which is Ch9.
				int nChIdx = nCh;

				if(nMax == 12 && nMAX == 92)
					nChIdx = nCh - 3;
				else if(nMax == 16 && nMAX == 92)
					nChIdx = nCh - 7;

				if(nChIdx == 0){
					idMask = R.id.ivNvr9CutCh1Mask;
					idAudio = R.id.ivNvr9CutCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr9CutCh2Mask;
					idAudio = R.id.ivNvr9CutCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr9CutCh3Mask;
					idAudio = R.id.ivNvr9CutCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr9CutCh4Mask;
					idAudio = R.id.ivNvr9CutCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr9CutCh5Mask;
					idAudio = R.id.ivNvr9CutCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr9CutCh6Mask;
					idAudio = R.id.ivNvr9CutCh6Audio;
				}
				else if(nChIdx == 6){
					idMask = R.id.ivNvr9CutCh7Mask;
					idAudio = R.id.ivNvr9CutCh7Audio;
				}
				else if(nChIdx == 7){
					idMask = R.id.ivNvr9CutCh8Mask;
					idAudio = R.id.ivNvr9CutCh8Audio;
				}
				else if(nChIdx == 8){
					idMask = R.id.ivNvr9CutCh9Mask;
					idAudio = R.id.ivNvr9CutCh9Audio;
				}
			}
			break;

			case 12:
			{
				int nChIdx = nCh % 12;

				if(nChIdx == 0){
					idMask = R.id.ivNvr12CutLandCh1Mask;
					idAudio = R.id.ivNvr12CutLandCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr12CutLandCh2Mask;
					idAudio = R.id.ivNvr12CutLandCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr12CutLandCh3Mask;
					idAudio = R.id.ivNvr12CutLandCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr12CutLandCh4Mask;
					idAudio = R.id.ivNvr12CutLandCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr12CutLandCh5Mask;
					idAudio = R.id.ivNvr12CutLandCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr12CutLandCh6Mask;
					idAudio = R.id.ivNvr12CutLandCh6Audio;
				}
				else if(nChIdx == 6){
					idMask = R.id.ivNvr12CutLandCh7Mask;
					idAudio = R.id.ivNvr12CutLandCh7Audio;
				}
				else if(nChIdx == 7){
					idMask = R.id.ivNvr12CutLandCh8Mask;
					idAudio = R.id.ivNvr12CutLandCh8Audio;
				}
				else if(nChIdx == 8){
					idMask = R.id.ivNvr12CutLandCh9Mask;
					idAudio = R.id.ivNvr12CutLandCh9Audio;
				}
				else if(nChIdx == 9){
					idMask = R.id.ivNvr12CutLandCh10Mask;
					idAudio = R.id.ivNvr12CutLandCh10Audio;
				}
				else if(nChIdx == 10){
					idMask = R.id.ivNvr12CutLandCh11Mask;
					idAudio = R.id.ivNvr12CutLandCh11Audio;
				}
				else if(nChIdx == 11){
					idMask = R.id.ivNvr12CutLandCh12Mask;
					idAudio = R.id.ivNvr12CutLandCh12Audio;
				}
			}
			break;

			case 16:                                        //  16 Cut
			{
				int nChIdx = 0;

				// Channel counts up to 16 use the raw channel. With nMax 36 and nMAX 163, nCh 35
				// minus 20 gives 15, which is Ch16.
				if(nMax > 16){
					if(nMax == 36 && nMAX == 163)
						nChIdx = nCh - 20;	//ch21~36범위
					else
						nChIdx = nCh % 16;
				}
				else
					nChIdx = nCh;

				if(nChIdx == 0){
					idMask = R.id.ivNvr16CutCh1Mask;
					idAudio = R.id.ivNvr16CutCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr16CutCh2Mask;
					idAudio = R.id.ivNvr16CutCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr16CutCh3Mask;
					idAudio = R.id.ivNvr16CutCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr16CutCh4Mask;
					idAudio = R.id.ivNvr16CutCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr16CutCh5Mask;
					idAudio = R.id.ivNvr16CutCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr16CutCh6Mask;
					idAudio = R.id.ivNvr16CutCh6Audio;
				}
				else if(nChIdx == 6){
					idMask = R.id.ivNvr16CutCh7Mask;
					idAudio = R.id.ivNvr16CutCh7Audio;
				}
				else if(nChIdx == 7){
					idMask = R.id.ivNvr16CutCh8Mask;
					idAudio = R.id.ivNvr16CutCh8Audio;
				}
				else if(nChIdx == 8){
					idMask = R.id.ivNvr16CutCh9Mask;
					idAudio = R.id.ivNvr16CutCh9Audio;
				}
				else if(nChIdx == 9){
					idMask = R.id.ivNvr16CutCh10Mask;
					idAudio = R.id.ivNvr16CutCh10Audio;
				}
				else if(nChIdx == 10){
					idMask = R.id.ivNvr16CutCh11Mask;
					idAudio = R.id.ivNvr16CutCh11Audio;
				}
				else if(nChIdx == 11){
					idMask = R.id.ivNvr16CutCh12Mask;
					idAudio = R.id.ivNvr16CutCh12Audio;
				}
				else if(nChIdx == 12){
					idMask = R.id.ivNvr16CutCh13Mask;
					idAudio = R.id.ivNvr16CutCh13Audio;
				}
				else if(nChIdx == 13){
					idMask = R.id.ivNvr16CutCh14Mask;
					idAudio = R.id.ivNvr16CutCh14Audio;
				}
				else if(nChIdx == 14){
					idMask = R.id.ivNvr16CutCh15Mask;
					idAudio = R.id.ivNvr16CutCh15Audio;
				}
				else if(nChIdx == 15){
					idMask = R.id.ivNvr16CutCh16Mask;
					idAudio = R.id.ivNvr16CutCh16Audio;
				}
			}
			break;
		}

		// A slot index outside the page leaves both ids at 0, so no icon changes.
		if(idMask != 0)
			getImageView(nDevHandle, idMask).setVisibility(bPlayCheck ? View.VISIBLE : View.GONE);

		if(idAudio != 0){
			// The audio icon is shown only when bPlayCheck is set. bAudioCheck only picks the on
			// or off image.
			getImageView(nDevHandle, idAudio).setVisibility(bPlayCheck ? View.VISIBLE : View.GONE);
			getImageView(nDevHandle, idAudio).setImageResource(bAudioCheck ? R.drawable.header_audio_on : R.drawable.header_audio_off);
		}
	}

}
