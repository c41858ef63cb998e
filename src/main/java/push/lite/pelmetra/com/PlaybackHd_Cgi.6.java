package push.lite.pelmetra.com;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import java.util.HashMap;
import java.util.Map;

public class PlaybackHd_Cgi implements TypeDefine {
	
	public PlaybackHd mContext;
	private LiveOO o;
	private PlaybackCgiPBLibController PBLibController;
	private Bitmap m_bmp;

	
	/* define layout view */
	private FrameLayout 		playbackContainerSingleChannel, playbackContainerMultiChannel;
	private ImageView 			ivPlaybackView, ivPBAudioSwitch, ivPBAudioSelector, ivVideoLoadingAnim;		// single channel
	private FrameLayout 		flMultiChEmptyContainer, playbackMultiChannel;										// multi channels
	private RelativeLayout 		rlControllerSwitchContainer;
	private ImageView 			imgPbControllerSwitch;
	private FrameLayout 		frSingleChannelAdd, frSingleChannelDelete;
	private ImageButton 		imgBtnDeleteCH, imgBtn16CH, imgBtn9CH, imgBtn6CH, imgBtn4CH;
	private TextView            tvPlaybackCH;
	
	private boolean showAudio, portrait_mode, isAudioOn, isDeleteMode, isSelectAudioMode, isSingleChannel;
	private boolean StartAnimationFlag = false;

	/**
	 * Cut base and panel start on the first page of the 4-way cut.
	 */
	private int NVR_CUT_BASE = 4, NVR_CUT_PANEL = 41;
	private int VideoChannel;
	private int AudioChannel, selectChID;

	private String PlayTime = "";
	private String[] arrCH;
   
	/**
	 * Maps a channel number to the slot view currently showing it. Entries are added while drawing
	 * multi-channel panels and removed when a slot is deleted.
	 */
	private HashMap<Integer, ImageView> allChPlayView;
	
	private boolean isCheckAudioNum;
	
	// sub-channel
	class chInfo {
		/**
		 * The slot's view id, used to find it in playbackMultiChannel.
		 */
		int id;
		int xWeight;
		int yWeight;
	}
	private HashMap<Integer, chInfo> allChInfo;

    private void showPlaybackByMode() {
		/* show or hide multi cut button */
		

		if (getSubChannel() == null) {
			// With no sub-channel there is nothing to delete, so the button is dimmed and delete
			// mode is cleared.
			imgBtnDeleteCH.setAlpha((float) 0.6);
			imgBtnDeleteCH.setClickable(false);
			isDeleteMode = false;
		} else {
			imgBtnDeleteCH.setAlpha((float) 1);
			imgBtnDeleteCH.setClickable(true);
		}

		showMultiChButtons();

        if (isSingleChannel) {
            showSingleChannel();
            LOG(LL.V, "showSingleChannel() isSingleChannel = " + isSingleChannel);
        }else {
            showMultiChannels();
            LOG(LL.V, "showMultiChannels() isSingleChannel = " + isSingleChannel);
        }

		/* set delete status image */
		imgBtnDeleteCH.setImageResource((isDeleteMode) ? R.drawable.trashcan_open : R.drawable.trashcan_close);

		ivPBAudioSelector.setImageResource((isSelectAudioMode) ? R.drawable.audio_set_on : R.drawable.audio_set_off);

		return;
	}
	
	private void showSingleChannel() {
		playbackContainerSingleChannel.setVisibility(View.VISIBLE);
		playbackContainerMultiChannel.setVisibility(View.INVISIBLE);

		ivPlaybackView.setVisibility(View.VISIBLE);
	
	  
		
		/* show add (delete mode, default channel is error => "--") button overlay */
		frSingleChannelAdd.setVisibility(View.INVISIBLE);
		// VideoChannel is 1-based, and a value below 1 means no channel is chosen. The add overlay
		// shows only then, outside delete mode, and the delete overlay only in delete mode with a
		// channel set.
		if (isDeleteMode == false && VideoChannel < 1) {
			frSingleChannelAdd.setVisibility(View.VISIBLE);
			frSingleChannelAdd.bringToFront();
		}

		frSingleChannelDelete.setVisibility(View.INVISIBLE);
		if (isDeleteMode == true && VideoChannel > 0) {
			frSingleChannelDelete.setVisibility(View.VISIBLE);
			frSingleChannelDelete.bringToFront();
		}

		
	
		if(VideoChannel>0) {
            tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
        }else {
            tvPlaybackCH.setText("");
        }

        /* hide audio select icon */
		ivPBAudioSelector.setVisibility(View.INVISIBLE);

		// A channel above AudioChNum has no audio, so the switch is hidden even when showAudio is
		// set.
		if (isCheckAudioNum && AudioChannel > o.AudioChNum) {
			ivPBAudioSwitch.setVisibility(View.INVISIBLE);
		} else if (showAudio) {
			ivPBAudioSwitch.setVisibility(View.VISIBLE);
            if (isAudioOn) {
                ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
            } else {
                ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
            }
        }
		
		return;
	}
	
	private void showMultiChannels() {
		playbackContainerMultiChannel.setVisibility(View.VISIBLE);
		playbackContainerSingleChannel.setVisibility(View.INVISIBLE);
	
		ivPlaybackView.setVisibility(View.INVISIBLE);

		/* hide audio switch icon */
		ivPBAudioSwitch.setVisibility(View.INVISIBLE);

		/* show audio select icon */
		if(showAudio) {
			ivPBAudioSelector.setVisibility(View.VISIBLE);
			if(isSelectAudioMode) {
              ivPBAudioSelector.setImageResource(R.drawable.audio_set_on);
            } else {
              ivPBAudioSelector.setImageResource(R.drawable.audio_set_off);
            }
        } else {
            ivPBAudioSelector.setVisibility(View.INVISIBLE);
        }

	
		int maxIndex = 0, minIndex = 0;
		
		if(playbackMultiChannel != null) {
            /* block => find view range from current cut-base and panel */
			if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
				minIndex = 4;
				maxIndex = 8;
			} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
				minIndex = 8;
				maxIndex = 12;
			} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
				minIndex = 12;
				maxIndex = 16;
			} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
				minIndex = 6;
				maxIndex = 12;
			} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
				minIndex = 12;
				maxIndex = 18;
			} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
				minIndex = 9;
				maxIndex = 18;
			} else {
				minIndex = 0;
				maxIndex = NVR_CUT_BASE;
			}

            /* update the sub-channel views of the current panel */
			for(int ch=minIndex; ch<maxIndex; ch++) {
                View view = playbackMultiChannel.findViewById(ch);
				if(view == null)
					continue;
                ImageView playView = (ImageView) view.findViewById(R.id.imgChPlayView);
				Log.i("BBBSSS", "playView (" + ch + ") >>> playView = " + (playView!=null));
				// Slots at or past the channel count (capped at 16) only hide their add overlay.
				// They are never registered in allChPlayView, and their other overlays are left as
				// they were.
				if (ch >= Math.min(o.VideoChNum, 16)) {
					// add "+"
                    FrameLayout frAdd = (FrameLayout) view.findViewById(R.id.frAdd);
					if(frAdd != null)
						frAdd.setVisibility(View.GONE);
				} else {
					if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0) {
					    Log.i("BBBSSS", "allChPlayView.put => " + PlaybackCgiRecordData.VideoMultiChannels[ch]);
						// The map is keyed by the 1-based channel number, not the slot index. If
						// one channel sits in two slots, the later slot's view wins.
						allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[ch], playView);
                    }
					// add "+"
                    FrameLayout frAdd = (FrameLayout) view.findViewById(R.id.frAdd);
					if(frAdd != null) {
						frAdd.setVisibility(View.VISIBLE);
						if (isDeleteMode == false && isSelectAudioMode == false) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
								if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0)
									frAdd.setVisibility(View.GONE);
							}
						} else {
							frAdd.setVisibility(View.GONE);
						}
					}

					// delete the view of sub-channel
                    FrameLayout frDelete = (FrameLayout) view.findViewById(R.id.frDelete);
					if(frDelete != null) {
						frDelete.setVisibility(View.GONE);
						if(isDeleteMode == true)
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
								if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0)
									frDelete.setVisibility(View.VISIBLE);
							}
					}

					TextView tvCH = (TextView) view.findViewById(R.id.tvCH);
					if(tvCH != null) {
						tvCH.setVisibility(View.GONE);
						if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
							if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0) {
								tvCH.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[ch] - 1]);
								tvCH.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// set the VideoChannel which will be changed audio channel 
					int videoCH = 0;
					// videoCH stays 0 when the slot lies past the array, so no audio overlay is
					// shown for it.
					if(PlaybackCgiRecordData.VideoMultiChannels.length > ch)
						videoCH = PlaybackCgiRecordData.VideoMultiChannels[ch];
					
					// show to change audio channel icon
                    FrameLayout frAudio = (FrameLayout) view.findViewById(R.id.frAudio);
                    ImageView imgAudioOn = (ImageView) view.findViewById(R.id.imgAudioOn);
					if(frAudio != null) {
						frAudio.setVisibility(View.GONE);
						if(isSelectAudioMode == true) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
								if(videoCH > 0) {
									frAudio.setVisibility(View.VISIBLE);
                                    ImageView imgSelAudio = (ImageView) view.findViewById(R.id.imgSelAudio);

									// Only the slot carrying the active audio channel shows the on
									// icon.
									if(isAudioOn == true && videoCH == AudioChannel) {
										imgSelAudio.setImageResource(R.drawable.audio_on);
                                    } else {
                                        imgSelAudio.setImageResource(R.drawable.audio_off);
                                    }
									
									if (isCheckAudioNum && videoCH > o.AudioChNum)
										imgSelAudio.setVisibility(View.GONE);
									
								}
							}
						}
					}
					if(imgAudioOn != null) {
						imgAudioOn.setVisibility(View.GONE);
						// Outside select mode, only the slot playing audio shows the indicator.
						if (isSelectAudioMode == false && videoCH > 0) {
							if (isAudioOn == true && videoCH == AudioChannel)
								imgAudioOn.setVisibility(View.VISIBLE);
						}
					}
				}		
			}
		}
		
		return;
	}

	
	private void showMultiChButtons() {
        // Cut buttons appear only for a non-IP camera with at least 2 channels. With RTSP
        // playback, 6, 9 and 16 appear once the channel count exceeds 4, 6 and 9, and this method
        // never hides them.
        if (o.IsIPCam == false && o.VideoChNum >= 2) {
            if (o.IsSupportRtspPlayback) {
                imgBtn4CH.setVisibility(View.VISIBLE);
                if (o.VideoChNum > 4)
                    imgBtn6CH.setVisibility(View.VISIBLE);

                if (o.VideoChNum > 6)
                    imgBtn9CH.setVisibility(View.VISIBLE);

                if (o.VideoChNum > 9)
                    imgBtn16CH.setVisibility(View.VISIBLE);
            } else
                imgBtn4CH.setVisibility((isSingleChannel) ? View.VISIBLE : View.INVISIBLE);
        } else {
            imgBtn4CH.setVisibility(View.INVISIBLE);
        }

		return;
	}

	
	private ImageView findSubPlayView(int ch)
	{
		// Returns null for channels that are not shown in any slot.
		if(allChPlayView.containsKey(ch))
			return allChPlayView.get(ch);
		else
			return null;
	}
	
	Handler LandscapeAddSingleChannelHandler;
	private void tunePlaybackViewMargin() {
		FrameLayout.LayoutParams margin = (FrameLayout.LayoutParams) playbackContainerSingleChannel.getLayoutParams();
		FrameLayout.LayoutParams videoLoading_margin = (FrameLayout.LayoutParams) ivVideoLoadingAnim.getLayoutParams();
		// The top 65 and bottom 94 margins are scaled by sc and drop to 0 when HideFlag is set.
		// The same params object is shared by the three containers below.
		margin.setMargins(0, (mContext.HideFlag) ? 0 : mContext.sc(65), 0, (mContext.HideFlag) ? 0 : mContext.sc(94));
		videoLoading_margin.setMargins(0, (mContext.HideFlag) ? 0 : mContext.sc(65), 0, (mContext.HideFlag) ? 0 : mContext.sc(94));
		playbackContainerSingleChannel.setLayoutParams(margin);
		playbackContainerMultiChannel.setLayoutParams(margin);
		flMultiChEmptyContainer.setLayoutParams(margin);
		ivVideoLoadingAnim.setLayoutParams(videoLoading_margin);
		imgPbControllerSwitch.setVisibility((mContext.HideFlag) ? View.VISIBLE : View.GONE);
		return;
	}
	
	private void showSubChannelsList(final int id) {
		if (PBLibController == null) return;

		final ChannelSelectDialog dialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert, o,
				getSelectableChannelNums(), getSelectableChannelNames(), new int[0], "single");
		
		dialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {

			@Override
			public void cbGetChannelSelect(int[] chList) {
				// An empty or cancelled selection changes nothing. Only the first picked channel
				// is used, because the dialog runs in single mode.
				if (chList == null || chList.length <= 0)
						return;
				// id is the slot index into VideoMultiChannels. In single-channel mode the pick
				// also becomes the displayed channel.
				PlaybackCgiRecordData.VideoMultiChannels[id] = chList[0];
				if (isSingleChannel)
					VideoChannel = chList[0];
				Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
				showPlaybackByMode();
				ReStartLoadData(PlayTime,false);
			}
			
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
        // lock the current orientation while the dialog is shown
        int rotate = mContext.getWindowManager().getDefaultDisplay().getRotation();
        if (rotate == Surface.ROTATION_0 || rotate == Surface.ROTATION_90) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

		
		dialog.show();
		
		return;
	}
	
	private void addSubChanel(int id) {
		// The dialog does not block, so this refresh runs before any channel is picked. The
		// selection callback refreshes and reloads again afterwards.
		showSubChannelsList(id);
		Log.d("BBB", "BBB addSubChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
	}
	
	private void deleteSubChanel(int id) {
		int ch = 0;
		// A slot index past the array leaves ch at 0, which matches no registered channel.
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length)
			ch = PlaybackCgiRecordData.VideoMultiChannels[id];
		
		// Audio is turned off first if it is playing the channel being removed.
		if (isAudioOn && AudioChannel == ch)
			PB_AudioSwitch();
			
		ImageView image = findSubPlayView(ch);
		if(image != null) {
			image.setImageBitmap(null);
			allChPlayView.remove(ch);
		}
		if(isSingleChannel) {
			if(ivPlaybackView != null)
				ivPlaybackView.setImageBitmap(null);
			
			if(tvPlaybackCH != null)
				tvPlaybackCH.setText("");
        }
		PlaybackCgiRecordData.VideoMultiChannels[id] = 0;
		Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime,false);
	}
	
	private void changeAudioChanel(int id) {
		int ch = 0;
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length)
			ch = PlaybackCgiRecordData.VideoMultiChannels[id];
		
		// When the audio count is checked, channels above AudioChNum cannot be selected, and the
		// select mode stays as it is.
		if (isCheckAudioNum && ch > o.AudioChNum)
			return;
		
		// Tapping the current audio channel toggles audio. Tapping another channel moves audio
		// there and turns it on.
		if (AudioChannel == ch) {
			PB_AudioSwitch();
		} else {
			AudioChannel = ch;
			isAudioOn = true;
			PB_AudioChannelSelect();
		}
			
		// A successful pick toggles the audio select mode and always leaves delete mode.
		isSelectAudioMode = !isSelectAudioMode;
		isDeleteMode = false;
		Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();

		// In landscape the control pan is hidden while picking audio and shown again afterwards.
		if (!portrait_mode) {
			if (isSelectAudioMode == true) {
				HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			} else {
				ShowLandPan(true);
				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}
		return;
	}
	
	private void setListenOnMultiChannels() {
		for(Map.Entry<Integer, chInfo> entry : allChInfo.entrySet()) {
			// id is both the slot's view id in playbackMultiChannel and its index in
			// VideoMultiChannels.
			final int id = entry.getValue().id;

			View playbackItemSub;
            FrameLayout frAdd, frDelete, frAudio;
            ImageView addImage, deleteImage, soundImage, mImgSub;

			playbackItemSub = playbackMultiChannel.findViewById(id);
			if(playbackItemSub == null)
				continue;
            addImage = (ImageView) playbackItemSub.findViewById(R.id.imgAddCh);
			if(addImage != null) {
				addImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectChID = id;
						addSubChanel(id);
					}
				});
			}

            frAdd = (FrameLayout) playbackItemSub.findViewById(R.id.frAdd);
			// With RTSP playback the touch goes to the multi-cut handler. Otherwise it is refused
			// during the zoom animation, and any other touch opens the slot full size.
			frAdd.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					selectChID = id;
					if (o.IsSupportRtspPlayback)
						return OnTouchMultiCutView(v, event);
					
					if (StartAnimationFlag) return false;
					onClickSingleChPlayView(v);
					return true;
				}
				
			});
			
			deleteImage = (ImageView) playbackItemSub.findViewById(R.id.imgDeleteCh);
			deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});
			
			frDelete = (FrameLayout) playbackItemSub.findViewById(R.id.frDelete);
			frDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});
				
			soundImage = (ImageView) playbackItemSub.findViewById(R.id.imgSelAudio);
			soundImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});
							
            frAudio = (FrameLayout) playbackItemSub.findViewById(R.id.frAudio);
			frAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});
				
            mImgSub = (ImageView) playbackItemSub.findViewById(R.id.imgChPlayView);
			if(mImgSub != null) {
				mImgSub.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						selectChID = id;
						if (o.IsSupportRtspPlayback)
							return OnTouchMultiCutView(v, event);
						
						if (StartAnimationFlag) return false;
						onClickSingleChPlayView(v);
						return true;
					}
				});
								
			}				
		}	
		
		return;
	}

	public void onClickSingleChPlayView(View v) {
		ZoomInOutAnimation animation;
		// Finds the tapped slot by view identity. The matching key becomes both the video and the
		// audio channel.
		for(Map.Entry<Integer, ImageView> entry : allChPlayView.entrySet()) {
			int ch = entry.getKey();
			ImageView image = entry.getValue();
			if(image.equals(v)) {
				VideoChannel = ch;
				if(VideoChannel > 0) {
					tvPlaybackCH.setText(arrCH[VideoChannel -1]);
				} else {
					tvPlaybackCH.setText("");
				}
				AudioChannel = ch;
				// A channel with no audio input turns audio off if it is on. Every other case
				// selects the new channel's audio.
				if (isCheckAudioNum && isAudioOn && VideoChannel > o.AudioChNum)
					PB_AudioSwitch();// turn off
				else
					PB_AudioChannelSelect();// turn on the selected

				// If the slot has no bitmap drawable, the exception is swallowed. The single view
				// is then not updated, and m_bmp keeps its earlier value for the aspect ratio
				// below.
				try {
					Bitmap bitmap = m_bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
					initImageSize();
					ivPlaybackView.setImageBitmap(bitmap);
				} catch (Exception e) {
				}

				View parent = (View) image.getParent();
				// Zooms from the slot's container into the single-channel container over 300 ms,
				// keeping the bitmap's aspect ratio when one is known.
				animation = new ZoomInOutAnimation(parent, playbackContainerSingleChannel);
				if (m_bmp != null) {
					animation.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());
				}
				animation.setDuration(300);

				animation.setCallback(new AnimationCallback() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The mode switch and reload happen when the zoom starts, not when it
						// ends. The flag makes the touch listeners ignore taps until the animation
						// finishes.
						StartAnimationFlag = true;
						isSingleChannel = true;
						Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
						showPlaybackByMode();
						ReStartLoadData(PlayTime,true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						StartAnimationFlag = false;
						if (!portrait_mode) {
							// In landscape, adding a single channel is finished through the
							// handler after the zoom ends.
							LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
						}
					}
				});

				animation.animateFromDestination();

				// Only the first matching view is handled.
				break;
			}
		}
		return;
	}
	
}
