package push.lite.pelmetra.com;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class LiveViewHdUI_Lib implements TypeDefine {
	private DeviceList mContext;
	private LiveViewHd parent;

	// ------- [ EZUM panel ] ----------------------------------------------------------------

	private LinearLayout genEZumPanel() {
		LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		// clickEZumGroup hides llEzumPanel before it builds items, so nested groups and items land
		// in llEzumSubItem. Generating before the visibility switch would add them to the top
		// panel instead.
		final LinearLayout llPanel = (LinearLayout) (llEzumPanel.isShown() ? llEzumPanel : findViewById(R.id.llEzumSubItem));
		llPanel.setOnTouchListener(touchEzumPanel);
		return llPanel;
	}

	private LinearLayout genBoxAndTitle(String itemTitle) {
		LinearLayout llBoxPanel = new LinearLayout(mContext);
		llBoxPanel.setOrientation(LinearLayout.HORIZONTAL);
		llBoxPanel.setLayoutParams(E_BOX_LP);
		llBoxPanel.setPadding(sc(4), sc(4), sc(4), sc(4));
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(itemTitle);
		tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
		tvTitle.setTextSize(16);
		tvTitle.setSingleLine(true);
		tvTitle.setPadding(0, sc(2), 0, 0);
		llBoxPanel.addView(tvTitle, E_TITLE_LP);
		return llBoxPanel;
	}

	private void genEZumGroupStyle(String subHeader, String itemTitle) {
		LinearLayout llPanel = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(itemTitle);
		ImageView ivGroup = new ImageView(mContext);
		ivGroup.setBackgroundResource(R.drawable.ezum_group);
		ivGroup.setPadding(sc(10), sc(6), 0, 0);
		// These final copies are needed so the anonymous listener can capture them.
		final String Key = subHeader;
		final String Title = itemTitle;
		ivGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumGroup(Key, Title);
			}
		});
		llBox.addView(ivGroup, E_LIST_LP);
		llPanel.addView(llBox, BTN_LP);
	}

	private void clickEZumGroup(String subHeader, String Title) {
		LinearLayout llPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		LinearLayout llSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		// This must run before the item loop below, because genEZumPanel picks its target by
		// visibility.
		llPanel.setVisibility(View.GONE);
		llSubPanel.setVisibility(View.VISIBLE);

		final String Key = subHeader;
		ImageView ivBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(Key, Title);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		tvTitle.setText(Title);
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(Key, Title);
			}
		});

		LinearLayout llItem = (LinearLayout) findViewById(R.id.llEzumSubItem);
		// Old items are cleared even when the list below turns out empty, so an empty group shows
		// a blank sub panel.
		llItem.removeAllViews();

		// gen the item bars here
		String ItemString = PelmetraLib.getCgiVal(EZumChResult, subHeader + "items=");
		if (ItemString.equals(""))
			return; // no exist
		String[] items = ItemString.split(",");
		for (int i = 0; i < items.length; i++) {
			// Each entry may carry extra fields after ";". Only the name before the first ";" is
			// used to build the key.
			String item = items[i].split(";")[0];
			String itemHeader = subHeader + item + ".";
			// An entry that has its own "items=" key is a nested group and gets a group icon. Any
			// other entry becomes a value row.
			if (EZumChResult.indexOf(itemHeader + "items=") >= 0) {
				genEZumGroupStyle(itemHeader, item);
			} else {
				String value = PelmetraLib.getCgiVal(EZumChResult, itemHeader);
				CreateEZumStyle(itemHeader, value, item);
			}
		}

		// This runs after all rows are added, so the size is computed from the new children.
		parent.tuneEZumSetupPanel(EZumBtnId, true); // rerange the panel after add widget
	}

	private void saveEZumValue(String cgiMode, String mode, String value, String nowResult) {
		LOG("UI_Lib saveEZumValue CGI save: " + cgiMode);
		LOG("slice=" + mode + ", newValue=" + value);

		String[] blocks = EZumChResult.split("\n");
		String newResult = "";
		for (int i = 0; i < blocks.length; i++) {
			// Only a line that starts with mode is rewritten. The text between mode and the first
			// "=" is replaced by value, and the part after that "=" is kept. Example: mode "a.b.",
			// value "3", line "a.b.1=x" becomes "a.b.3=x". A matching line needs text after "=",
			// or split leaves no element at index 1.
			if (blocks[i].indexOf(mode) == 0) {// found the slice data
				// replace() strips every occurrence of mode in the line, not just the leading one,
				// before splitting at "=".
				newResult += mode + value + "=" + blocks[i].replace(mode, "").split("=")[1] + "\n";
			} else {
				newResult += blocks[i] + "\n";
			}
		}
		EZumChResult = newResult;
		parent.SetEZumBarValue(cgiMode, newResult, nowResult);
	}

	// ------- [ LIVE panel ] ----------------------------------------------------------------

	public void SetSingleGridScaleFull(int iMultiIndex, boolean bFull) {
		int sideBarWidth = (parent.HdLiveBox.getWidth());
		int sideBarHeight = (parent.HdLiveBox.getHeight());

		int fullScreenW;
		int fullScreenH;
		int halfScreenW;
		int halfScreenH;
		boolean i169;

		// A zero height gives an infinite or NaN ratio. The resulting sizes are then filtered out
		// by setViewPanel.
		float ratio = (float) sideBarWidth / sideBarHeight;
		i169 = ratio > 2;
		if (!bFull) {
			// fit a 4:3 box into the live area
			fullScreenW = sideBarWidth;
			fullScreenH = sideBarHeight;

			// Example: a 1920x1080 area has ratio 1.78. That gives a 1440x1080 box for the 4, 9,
			// 12 and 16 layouts. Since 1.78 is not above 2, the 6 layout gets 1920x960 (2:1).
			if (ratio > (float) 4 / 3) {
				fullScreenW = (int) (sideBarHeight / 0.75);
			} else {
				fullScreenH = (int) (sideBarWidth * 0.75);
			}

			if (i169) {
				// Example: a 2400x1000 area gives halfScreenW 4800 and halfScreenH 2400.
				halfScreenW = (int) (sideBarWidth / 0.5);
			} else {
				halfScreenW = sideBarWidth;
			}
			halfScreenH = (int) (halfScreenW * 0.5);
		} else {
			fullScreenW = sideBarWidth;
			fullScreenH = sideBarHeight;
			halfScreenW = sideBarWidth;
			halfScreenH = sideBarHeight;
		}

		LinearLayout llNvr4CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr4Cut);
		LinearLayout llNvr6CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr6CutLand);
		LinearLayout llNvr9CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr9Cut);
		LinearLayout llNvr12CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr12CutLand);
		LinearLayout llNvr16CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr16Cut);

		setViewPanel(llNvr4CutBox, fullScreenW, fullScreenH);
		setViewPanel(llNvr6CutBox, halfScreenW, halfScreenH);
		setViewPanel(llNvr9CutBox, fullScreenW, fullScreenH);
		setViewPanel(llNvr12CutBox, fullScreenW, fullScreenH);
		setViewPanel(llNvr16CutBox, fullScreenW, fullScreenH);
	}

	public void startAnimation(Animation anima, int multiIndex, int viewId) {
		ImageView ibIcon = getImageView(multiIndex, viewId);
		ibIcon.startAnimation(anima);
	}

	public void setViewMargins(View view, int left, int top, int right, int bottom) {
		// The view must sit in a FrameLayout, or this cast throws.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		// Setting the params again makes the changed margins take effect on the next layout pass.
		view.setLayoutParams(lp);
	}

	private void setViewPanel(View view, int width, int height) {
		// Layouts missing from this grid (null) are skipped. So are sizes below 160x120, for
		// example when the live box has not been laid out yet and reports 0.
		if (view == null || width < 160 || height < 120)
			return;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	// ------- sub functions ----------------------------------------------------------------

	private ImageView getImageView(int multiIndex, int resId) {
		// multiIndex must be a valid index into myGridView. The result is null when the grid has
		// no view with resId.
		return (ImageView) parent.myGridView[multiIndex].findViewById(resId);
	}

	private LinearLayout getLinearLayout(int multiIndex, int resId) {
		return (LinearLayout) parent.myGridView[multiIndex].findViewById(resId);
	}

	private TextView getTextView(int multiIndex, int resId) {
		return (TextView) parent.myGridView[multiIndex].findViewById(resId);
	}

	private Button getButtonView(int multiIndex, int resId) {
		return (Button) parent.myGridView[multiIndex].findViewById(resId);
	}

	private TableRow getTableRow(int multiIndex, int resId) {
		return (TableRow) parent.myGridView[multiIndex].findViewById(resId);
	}

	private TableLayout getTableLayout(int multiIndex, int resId) {
		return (TableLayout) parent.myGridView[multiIndex].findViewById(resId);
	}

	private int sc(int value) {
		return parent.sc(value);
	}

	private View findViewById(int resId) {
		return mContext.findViewById(resId);
	}

	// ------------------------------------ [ Key function ] ------------------------------------

	private int EZumBtnId = 0;
	private String EZumChResult = "";
	private LinearLayout.LayoutParams BTN_LP;
	private LinearLayout.LayoutParams E_BOX_LP, E_TITLE_LP, E_LIST_LP; // for EZUM panel auto gen
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch on the panel, so it never reaches the views
			// underneath.
			return true;
		}
	};

	// each layout falls through to the checks of the larger layouts
	private boolean checkIsOutOfChannel(int totalWidget, int channelIndex, int totalChannel, int writeChID) {
		switch (totalWidget) {
			case 4:
				if ((channelIndex == 41 && writeChID > 3)
						|| (channelIndex == 42 && writeChID > 7)
						|| (channelIndex == 43 && writeChID > 11)
						|| (channelIndex == 44 && writeChID < 12)) {
					return true;
				} else if (totalChannel == 6 && (
						(channelIndex == 42 && writeChID < 2))
						) {
					return true;
				} else if (totalChannel == 8 && (
						(channelIndex == 42 && writeChID < 4))
						) {
					return true;
				} else if (totalChannel == 9 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 5))
						) {
					return true;
				} else if (totalChannel == 12 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 8))
						) {
					return true;
				} else if (totalChannel == 16 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 8))
						) {
					return true;
				} else if (totalChannel == 36 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 8)
								|| (channelIndex == 44 && writeChID > 15)
								|| (channelIndex == 45 && (writeChID < 16 || writeChID > 19))// Zone_Start = 16,  Zone_end = 19,
								|| (channelIndex == 46 && (writeChID < 20 || writeChID > 23))// Zone_Start = 20,  Zone_end = 23
								|| (channelIndex == 47 && (writeChID < 24 || writeChID > 27))// Zone_Start = 24,  Zone_end = 27
								|| (channelIndex == 48 && (writeChID < 28 || writeChID > 31))// Zone_Start = 28,  Zone_end = 31
								|| (channelIndex == 49 && writeChID < 32))
						) {
					return true;
				}
			case 6:
				if (totalChannel == 8 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && writeChID < 2)
				)) {
					return true;
				} else if (totalChannel == 9 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && writeChID < 3)
				)) {
					return true;
				} else if (totalChannel == 12 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && writeChID < 6)
				)) {
					return true;
				} else if (totalChannel == 16 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && (writeChID < 6 || writeChID > 11))// Zone_Start = 6,  Zone_end = 11,
								|| (channelIndex == 63 && writeChID < 10))
						) {
					return true;
				} else if (totalChannel == 36 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && (writeChID < 6 || writeChID > 11))// Zone_Start = 6,  Zone_end = 11,
								|| (channelIndex == 63 && (writeChID < 12 || writeChID > 17))// Zone_Start = 12,  Zone_end = 17
								|| (channelIndex == 64 && (writeChID < 18 || writeChID > 23))// Zone_Start = 18,  Zone_end = 23
								|| (channelIndex == 65 && (writeChID < 24 || writeChID > 29))// Zone_Start = 24,  Zone_end = 29
								|| (channelIndex == 66 && writeChID < 30))
						) {
					return true;
				}
			case 9:
				if (channelIndex == 91 && writeChID > 8) {
					return true;
				} else if (totalChannel == 12 && (
						(channelIndex == 92 && writeChID < 3)
				)) {
					return true;
				} else if (totalChannel == 16 && (
						(channelIndex == 92 && writeChID < 7)
				)) {
					return true;
				} else if (totalChannel == 36 && (
						(channelIndex == 92 && (writeChID < 9 || writeChID > 17))// Zone_Start = 9,  Zone_end = 17,
								|| (channelIndex == 93 && (writeChID < 18 || writeChID > 26))// Zone_Start = 18,  Zone_end = 26
								|| (channelIndex == 94 && writeChID < 27))
						) {
					return true;
				}
			case 12:
				if ((channelIndex == 121 && writeChID > 11)
						|| (channelIndex == 122 && (writeChID < 12 || writeChID > 23))// Zone_Start = 12,  Zone_end = 23
						|| (channelIndex == 123 && writeChID < 24)) {
					return true;
				}
			case 16:
				if ((channelIndex == 161 && writeChID > 15)
						|| (channelIndex == 162 && (writeChID < 16 || writeChID > 31))// Zone_Start = 16,  Zone_end = 31
						|| (channelIndex == 163 && writeChID < 20)) {
					return true;
				}
			default:
				break;
		}
		return false;
	}

	/**
	 * totalChannel is 1-based (1..36). Any other value returns 0.
	 */
	private int getChannelResId(boolean isSingle, int totalChannel) {
		switch (totalChannel) {
			case 1:
				return isSingle ? R.id.ibSingleCh01 : R.id.ibAudioCh01;
			case 2:
				return isSingle ? R.id.ibSingleCh02 : R.id.ibAudioCh02;
			case 3:
				return isSingle ? R.id.ibSingleCh03 : R.id.ibAudioCh03;
			case 4:
				return isSingle ? R.id.ibSingleCh04 : R.id.ibAudioCh04;
			case 5:
				return isSingle ? R.id.ibSingleCh05 : R.id.ibAudioCh05;
			case 6:
				return isSingle ? R.id.ibSingleCh06 : R.id.ibAudioCh06;
			case 7:
				return isSingle ? R.id.ibSingleCh07 : R.id.ibAudioCh07;
			case 8:
				return isSingle ? R.id.ibSingleCh08 : R.id.ibAudioCh08;
			case 9:
				return isSingle ? R.id.ibSingleCh09 : R.id.ibAudioCh09;
			case 10:
				return isSingle ? R.id.ibSingleCh10 : R.id.ibAudioCh10;
			case 11:
				return isSingle ? R.id.ibSingleCh11 : R.id.ibAudioCh11;
			case 12:
				return isSingle ? R.id.ibSingleCh12 : R.id.ibAudioCh12;
			case 13:
				return isSingle ? R.id.ibSingleCh13 : R.id.ibAudioCh13;
			case 14:
				return isSingle ? R.id.ibSingleCh14 : R.id.ibAudioCh14;
			case 15:
				return isSingle ? R.id.ibSingleCh15 : R.id.ibAudioCh15;
			case 16:
				return isSingle ? R.id.ibSingleCh16 : R.id.ibAudioCh16;
			case 17:
				return isSingle ? R.id.ibSingleCh17 : R.id.ibAudioCh17;
			case 18:
				return isSingle ? R.id.ibSingleCh18 : R.id.ibAudioCh18;
			case 19:
				return isSingle ? R.id.ibSingleCh19 : R.id.ibAudioCh19;
			case 20:
				return isSingle ? R.id.ibSingleCh20 : R.id.ibAudioCh20;
			case 21:
				return isSingle ? R.id.ibSingleCh21 : R.id.ibAudioCh21;
			case 22:
				return isSingle ? R.id.ibSingleCh22 : R.id.ibAudioCh22;
			case 23:
				return isSingle ? R.id.ibSingleCh23 : R.id.ibAudioCh23;
			case 24:
				return isSingle ? R.id.ibSingleCh24 : R.id.ibAudioCh24;
			case 25:
				return isSingle ? R.id.ibSingleCh25 : R.id.ibAudioCh25;
			case 26:
				return isSingle ? R.id.ibSingleCh26 : R.id.ibAudioCh26;
			case 27:
				return isSingle ? R.id.ibSingleCh27 : R.id.ibAudioCh27;
			case 28:
				return isSingle ? R.id.ibSingleCh28 : R.id.ibAudioCh28;
			case 29:
				return isSingle ? R.id.ibSingleCh29 : R.id.ibAudioCh29;
			case 30:
				return isSingle ? R.id.ibSingleCh30 : R.id.ibAudioCh30;
			case 31:
				return isSingle ? R.id.ibSingleCh31 : R.id.ibAudioCh31;
			case 32:
				return isSingle ? R.id.ibSingleCh32 : R.id.ibAudioCh32;
			case 33:
				return isSingle ? R.id.ibSingleCh33 : R.id.ibAudioCh33;
			case 34:
				return isSingle ? R.id.ibSingleCh34 : R.id.ibAudioCh34;
			case 35:
				return isSingle ? R.id.ibSingleCh35 : R.id.ibAudioCh35;
			case 36:
				return isSingle ? R.id.ibSingleCh36 : R.id.ibAudioCh36;
			default:
				return 0;
		}
	}

	/**
	 * channelIndex is 0-based. Layout 1 ignores it, and an unknown layout or an index out of range
	 * returns 0.
	 */
	private int getMultiCutRecordByChId(int layoutMode, int channelIndex) {
		if (layoutMode == 1) return R.id.ivLiveRecordingSingleCh;

		if (layoutMode == 4) {
			if (channelIndex == 0) return R.id.ivNvr4CutCh1Rec;
			if (channelIndex == 1) return R.id.ivNvr4CutCh2Rec;
			if (channelIndex == 2) return R.id.ivNvr4CutCh3Rec;
			if (channelIndex == 3) return R.id.ivNvr4CutCh4Rec;
			return 0;
		}
		if (layoutMode == 6) {
			if (channelIndex == 0) return R.id.ivNvr6CutLandCh1Rec;
			if (channelIndex == 1) return R.id.ivNvr6CutLandCh2Rec;
			if (channelIndex == 2) return R.id.ivNvr6CutLandCh3Rec;
			if (channelIndex == 3) return R.id.ivNvr6CutLandCh4Rec;
			if (channelIndex == 4) return R.id.ivNvr6CutLandCh5Rec;
			if (channelIndex == 5) return R.id.ivNvr6CutLandCh6Rec;
			return 0;
		}
		if (layoutMode == 9) {
			switch (channelIndex) {
				case 0:
					return R.id.ivNvr9CutCh1Rec;
				case 1:
					return R.id.ivNvr9CutCh2Rec;
				case 2:
					return R.id.ivNvr9CutCh3Rec;
				case 3:
					return R.id.ivNvr9CutCh4Rec;
				case 4:
					return R.id.ivNvr9CutCh5Rec;
				case 5:
					return R.id.ivNvr9CutCh6Rec;
				case 6:
					return R.id.ivNvr9CutCh7Rec;
				case 7:
					return R.id.ivNvr9CutCh8Rec;
				case 8:
					return R.id.ivNvr9CutCh9Rec;
			}
			return 0;
		}
		if (layoutMode == 12) {
			switch (channelIndex) {
				case 0:
					return R.id.ivNvr12CutLandCh1Rec;
				case 1:
					return R.id.ivNvr12CutLandCh2Rec;
				case 2:
					return R.id.ivNvr12CutLandCh3Rec;
				case 3:
					return R.id.ivNvr12CutLandCh4Rec;
				case 4:
					return R.id.ivNvr12CutLandCh5Rec;
				case 5:
					return R.id.ivNvr12CutLandCh6Rec;
				case 6:
					return R.id.ivNvr12CutLandCh7Rec;
				case 7:
					return R.id.ivNvr12CutLandCh8Rec;
				case 8:
					return R.id.ivNvr12CutLandCh9Rec;
				case 9:
					return R.id.ivNvr12CutLandCh10Rec;
				case 10:
					return R.id.ivNvr12CutLandCh11Rec;
				case 11:
					return R.id.ivNvr12CutLandCh12Rec;
			}
			return 0;
		}
		if (layoutMode == 16) {
			switch (channelIndex) {
				case 0:
					return R.id.ivNvr16CutCh1Rec;
				case 1:
					return R.id.ivNvr16CutCh2Rec;
				case 2:
					return R.id.ivNvr16CutCh3Rec;
				case 3:
					return R.id.ivNvr16CutCh4Rec;
				case 4:
					return R.id.ivNvr16CutCh5Rec;
				case 5:
					return R.id.ivNvr16CutCh6Rec;
				case 6:
					return R.id.ivNvr16CutCh7Rec;
				case 7:
					return R.id.ivNvr16CutCh8Rec;
				case 8:
					return R.id.ivNvr16CutCh9Rec;
				case 9:
					return R.id.ivNvr16CutCh10Rec;
				case 10:
					return R.id.ivNvr16CutCh11Rec;
				case 11:
					return R.id.ivNvr16CutCh12Rec;
				case 12:
					return R.id.ivNvr16CutCh13Rec;
				case 13:
					return R.id.ivNvr16CutCh14Rec;
				case 14:
					return R.id.ivNvr16CutCh15Rec;
				case 15:
					return R.id.ivNvr16CutCh16Rec;
			}
			return 0;
		}

		return 0;
	}

	// ---------------------------- [ window js's alert ] ----------------------------

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			LOG(LL.V, "from HA web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert).setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			// The alert is confirmed at once rather than when OK is tapped, so the page script
			// continues while the dialog is still open.
			result.confirm();
			// Returning true tells the WebView that the alert was handled here, so it shows no
			// dialog of its own.
			return true;
		}
	}
}
