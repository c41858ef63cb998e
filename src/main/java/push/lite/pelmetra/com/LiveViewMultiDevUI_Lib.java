/*
 * Builds and updates the live-view screen's channel buttons, PTZ toolbars, feedback animations and
 * EZum setting panels for the LiveViewMultiDevUI activity passed in as the Context. That activity
 * is used for every view lookup, resource and callback. Channel buttons are shown, hidden and
 * wired to one shared click listener according to the channel count copied from the activity, and
 * that listener turns each button id back into a channel number or PTZ code for the activity. The
 * EZum part parses a newline-separated key=value text for one channel into nested panels of bar,
 * edit, list, switch, button and group rows, rewrites that text as values change and hands each
 * change to the activity as a command string. GenEZumControlItems must run first, since it loads
 * the channel text, channel number and button id that the other EZum methods read.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is tied to one activity; the EZum fields further down are shared by every row it
 * builds, so one EZum panel tree, for one channel and button, is active at a time.
 */
public class LiveViewMultiDevUI_Lib implements TypeDefine {
	/**
	 * Set by showPtzCmdAnim before it queues messages and read by myHandler when they arrive, so
	 * the handler relies on that call having run first.
	 */
	private ImageView ivBBarCmdAnimation;
	/**
	 * Set by showPtzZoomMaxAnim and read by zoomMaxHandler in the same way.
	 */
	private ImageView ivZoomMaxAnimation;
	/**
	 * Channel count copied once from the activity in the constructor; a later change on the
	 * activity side is not seen by the button display methods, which compare zero-based button
	 * indexes against this value.
	 */
	private int ChildNo = 1;
	/**
	 * Owning activity; the constructor casts the Context to this type, so passing any other
	 * Context fails with a ClassCastException there.
	 */
	private LiveViewMultiDevUI parent;
	//
	private LinearLayout.LayoutParams BTN_LP;
	/**
	 * Used for the hidden arrow image stacked with each portrait PTZ button in GenNewPtzButtonBox.
	 */
	private LinearLayout.LayoutParams ARROW_UP;
	private LinearLayout.LayoutParams BOX_LP;
	/**
	 * Vertical divider between the boxes of a portrait PTZ row.
	 */
	private LinearLayout.LayoutParams DIVIDER_LP;
	/**
	 * Horizontal divider between the buttons of the landscape PTZ column.
	 */
	private LinearLayout.LayoutParams DIVIDER_LP_H;
	/**
	 * Fixed width of the landscape column built by GetPtzControlBtnView_h.
	 */
	private LinearLayout.LayoutParams LAND_LIST_LP;
	/**
	 * Square size of the left and right page arrows that begin or end a portrait PTZ row.
	 */
	private LinearLayout.LayoutParams ARROW_LP;
	//
	private LinearLayout.LayoutParams E_BOX_LP;
	/**
	 * Fixed-width title cell at the start of every EZum row, so the controls of all rows line up.
	 */
	private LinearLayout.LayoutParams E_TITLE_LP;
	/**
	 * Width of the seekbar in a bar row; the value text after it wraps its content.
	 */
	private LinearLayout.LayoutParams E_BAR_LP;
	private LinearLayout.LayoutParams E_BAR_VAL_LP;
	/**
	 * Size and left margin shared by list, edit and group cells.
	 */
	private LinearLayout.LayoutParams E_LIST_LP;
	/**
	 * The "more" icon placed right after a list cell.
	 */
	private LinearLayout.LayoutParams E_LIST_MORE_LP;
	/**
	 * Cell for the text of a button row.
	 */
	private LinearLayout.LayoutParams E_BUTTON_LP;
	/**
	 * Toggle of a switch row, placed between its two labels.
	 */
	private LinearLayout.LayoutParams E_SWITCH_LP;
	//
	public LiveViewMultiDevUI_Lib(Context c) {
		LOG("LiveViewMultiDevUI_Lib create()");
		//
		parent = (LiveViewMultiDevUI) c;
		ChildNo = parent.ChildNo;
		//
		BTN_LP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		BTN_LP.gravity = Gravity.CENTER;
		//
		ARROW_UP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ARROW_UP.gravity = Gravity.CENTER;
		//
		BOX_LP = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 makes every box in a horizontal row share the leftover width
		// equally once fixed-size dividers and arrows are placed, so six boxes each get one sixth
		// of it.
		BOX_LP.weight = 1;
		BOX_LP.gravity = Gravity.CENTER;
		//
		DIVIDER_LP = new LinearLayout.LayoutParams(
				sc(1), sc(22));
		// Dividers are 1 by 22 design units scaled by sc, e.g. 2 by 33 pixels at scale 1.5.
		DIVIDER_LP.gravity = Gravity.CENTER;
		//
		DIVIDER_LP_H = new LinearLayout.LayoutParams(
				sc(22), sc(1));
		DIVIDER_LP_H.gravity = Gravity.CENTER;
		//
		LAND_LIST_LP = new LinearLayout.LayoutParams(
				sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		//
		ARROW_LP = new LinearLayout.LayoutParams(
				sc(12), sc(12));
		ARROW_LP.gravity = Gravity.CENTER;
		//EZum
		E_BOX_LP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The EZum LayoutParams below are built once with sc, so their pixel sizes reflect the
		// scale in effect when this object is constructed.
		E_BOX_LP.gravity = Gravity.CENTER;
		//
		E_TITLE_LP = new LinearLayout.LayoutParams(
				sc(118), LinearLayout.LayoutParams.WRAP_CONTENT);
		E_TITLE_LP.gravity = Gravity.CENTER;
		//
		E_BAR_LP = new LinearLayout.LayoutParams(
				sc(188), LinearLayout.LayoutParams.WRAP_CONTENT);
		//
		E_BAR_VAL_LP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//
		E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
		E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));
		//
		E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
		E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));
		//
		E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
		E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));
		//
		E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
		E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));
	}
	private void LOG(LL LogLevel, String log) {
		PelmetraLib.LOG(LogLevel, "MyLiveUI_Lib", log);
	}
	private void LOG(String log) {
		PelmetraLib.LOG(LL.D, "MyLiveUI_Lib", log);
	}
	/**
	 * Every view lookup in this class goes through the activity's current content view; ids absent
	 * from the loaded layout give null, which the channel-button code checks for.
	 */
	private View findViewById(int sid) {
		return parent.findViewById(sid);
	}
	//Single ch buttons
	private void setSingleChImageButton(int orientation, int res, int i, int idiv) {
		// Index i is zero-based against ChildNo: the button is shown and given clickButton when
		// ChildNo > i, so with ChildNo 4 indexes 0 to 3 are live. Otherwise orientation 0 makes it
		// INVISIBLE, keeping its slot so the row does not shift, and any other orientation makes
		// it GONE, collapsing it. An idiv of 0 means the button has no divider.
		ImageButton ib01 = (ImageButton)findViewById(res);
		if(ib01 != null) {
			// The listener is cleared as well as the view hidden, so an unused button carries no
			// listener.
			ib01.setOnClickListener(ChildNo > i ? clickButton : null);
			ib01.setVisibility(ChildNo > i ? View.VISIBLE :
				(orientation == 0 ? View.INVISIBLE : View.GONE));
			if(idiv != 0) {
				// The divider takes the same visibility as its button, so dividers appear only
				// next to live channels.
				ImageView iv = (ImageView) findViewById(idiv);
				if(iv != null) {
					iv.setVisibility(ChildNo > i ? View.VISIBLE :
						(orientation == 0 ? View.INVISIBLE : View.GONE));
				}
			}
		}
	}
	public void displaySingleChButtons() {
		// 0 selects the portrait rule, hiding with INVISIBLE, and 1 the landscape rule, hiding
		// with GONE, inside setSingleChImageButton.
		final int vOrientation = 0, vOrientation_h = 1;
		//
		setSingleChImageButton(vOrientation, R.id.ibSingleCh01, 0, 0);
		setSingleChImageButton(vOrientation, R.id.ibSingleCh02, 1, 0);
		setSingleChImageButton(vOrientation, R.id.ibSingleCh03, 2, R.id.ivSingleCh03Divider);
		setSingleChImageButton(vOrientation, R.id.ibSingleCh04, 3, R.id.ivSingleCh04Divider);
		setSingleChImageButton(vOrientation, R.id.ibSingleCh05, 4, R.id.ivSingleCh05Divider);
		setSingleChImageButton(vOrientation, R.id.ibSingleCh06, 5, R.id.ivSingleCh06Divider);
		//
		if(ChildNo > 6) {
			ImageView ivSingleCh06Arrow = (ImageView) findViewById(R.id.ivSingleCh06Arrow);
			if(ivSingleCh06Arrow != null) {
				ivSingleCh06Arrow.setVisibility(View.VISIBLE);
			}
			setSingleChImageButton(vOrientation, R.id.ibSingleCh07, 6, 0);
			setSingleChImageButton(vOrientation, R.id.ibSingleCh08, 7, R.id.ivSingleCh08Divider);
			setSingleChImageButton(vOrientation, R.id.ibSingleCh09, 8, R.id.ivSingleCh09Divider);
			setSingleChImageButton(vOrientation, R.id.ibSingleCh10, 9, R.id.ivSingleCh10Divider);
			setSingleChImageButton(vOrientation, R.id.ibSingleCh11, 10, R.id.ivSingleCh11Divider);
			setSingleChImageButton(vOrientation, R.id.ibSingleCh12, 11, R.id.ivSingleCh12Divider);
			//
			if(ChildNo > 12) {
				// The arrow leading to the third page appears only when a thirteenth channel
				// exists.
				ImageView ivSingleCh12Arrow = (ImageView) findViewById(R.id.ivSingleCh12Arrow);
				if(ivSingleCh12Arrow != null) {
					ivSingleCh12Arrow.setVisibility(View.VISIBLE);
				}
			}
		}
		//
		if(ChildNo > 12) {
				// The third page holds channels 13 to 16; with ChildNo 13 only channel 13 is live
				// and the other three become INVISIBLE.
				setSingleChImageButton(vOrientation, R.id.ibSingleCh13, 12, 0);
				setSingleChImageButton(vOrientation, R.id.ibSingleCh14, 13, R.id.ivSingleCh14Divider);
				setSingleChImageButton(vOrientation, R.id.ibSingleCh15, 14, R.id.ivSingleCh15Divider);
				setSingleChImageButton(vOrientation, R.id.ibSingleCh16, 15, R.id.ivSingleCh16Divider);
		}
		//
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh01_h, 0, 0);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh02_h, 1, 0);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh03_h, 2, R.id.ivSingleCh03Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh04_h, 3, R.id.ivSingleCh04Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh05_h, 4, R.id.ivSingleCh05Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh06_h, 5, R.id.ivSingleCh06Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh07_h, 6, R.id.ivSingleCh07Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh08_h, 7, R.id.ivSingleCh08Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh09_h, 8, R.id.ivSingleCh09Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh10_h, 9, R.id.ivSingleCh10Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh11_h, 10, R.id.ivSingleCh11Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh12_h, 11, R.id.ivSingleCh12Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh13_h, 12, R.id.ivSingleCh13Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh14_h, 13, R.id.ivSingleCh14Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh15_h, 14, R.id.ivSingleCh15Divider_h);
		setSingleChImageButton(vOrientation_h, R.id.ibSingleCh16_h, 15, R.id.ivSingleCh16Divider_h);
	}
	//Audio ch buttons
	private void setAudioChImageButton(int orientation, int res, int i, int idiv) {
		// Same rule as setSingleChImageButton: zero-based index against ChildNo, INVISIBLE in
		// portrait and GONE in landscape for unused buttons, and the divider following its button.
		ImageButton ib01 = (ImageButton)findViewById(res);
		if(ib01 != null) {
			ib01.setOnClickListener(ChildNo > i ? clickButton : null);
			ib01.setVisibility(ChildNo > i ? View.VISIBLE :
				(orientation == 0 ? View.INVISIBLE : View.GONE));
			if(idiv != 0) {
				ImageView iv = (ImageView) findViewById(idiv);
				if(iv != null) {
					iv.setVisibility(ChildNo > i ? View.VISIBLE :
						(orientation == 0 ? View.INVISIBLE : View.GONE));
				}
			}
		}
	}
	public void displayAudioChButtons() {
		// Audio pages break after five and eleven channels rather than six and twelve. ibAudioOn
		// is set with index 0, so it is live whenever ChildNo is at least 1.
		final int vOrientation = 0, vOrientation_h = 1;
		//
		setAudioChImageButton(vOrientation, R.id.ibAudioOn, 0, 0);
		//
		setAudioChImageButton(vOrientation, R.id.ibAudioCh01, 0, 0);
		setAudioChImageButton(vOrientation, R.id.ibAudioCh02, 1, R.id.ivAudioCh02Divider);
		setAudioChImageButton(vOrientation, R.id.ibAudioCh03, 2, R.id.ivAudioCh03Divider);
		setAudioChImageButton(vOrientation, R.id.ibAudioCh04, 3, R.id.ivAudioCh04Divider);
		setAudioChImageButton(vOrientation, R.id.ibAudioCh05, 4, R.id.ivAudioCh05Divider);
		//
		if(ChildNo > 5) {
			// The second audio page, channels 6 to 11, and its arrow are set up only above five
			// channels; channel 6 starts the page and passes no divider.
			ImageView ivAudioCh05Arrow = (ImageView) findViewById(R.id.ivAudioCh05Arrow);
			if(ivAudioCh05Arrow != null) {
				ivAudioCh05Arrow.setVisibility(View.VISIBLE);
			}
			setAudioChImageButton(vOrientation, R.id.ibAudioCh06, 5, 0);
			setAudioChImageButton(vOrientation, R.id.ibAudioCh07, 6, R.id.ivAudioCh07Divider);
			setAudioChImageButton(vOrientation, R.id.ibAudioCh08, 7, R.id.ivAudioCh08Divider);
			setAudioChImageButton(vOrientation, R.id.ibAudioCh09, 8, R.id.ivAudioCh09Divider);
			setAudioChImageButton(vOrientation, R.id.ibAudioCh10, 9, R.id.ivAudioCh10Divider);
			setAudioChImageButton(vOrientation, R.id.ibAudioCh11, 10, R.id.ivAudioCh11Divider);
			//
			if(ChildNo > 11) {
				ImageView ivAudioCh11Arrow = (ImageView) findViewById(R.id.ivAudioCh11Arrow);
				if(ivAudioCh11Arrow != null) {
					ivAudioCh11Arrow.setVisibility(View.VISIBLE);
				}
			}
		}
		//
		if(ChildNo > 11) {
				// The third audio page, channels 12 to 16, is set only above eleven channels, with
				// channel 12 starting it without a divider.
				setAudioChImageButton(vOrientation, R.id.ibAudioCh12, 11, 0);
				setAudioChImageButton(vOrientation, R.id.ibAudioCh13, 12, R.id.ivAudioCh13Divider);
				setAudioChImageButton(vOrientation, R.id.ibAudioCh14, 13, R.id.ivAudioCh14Divider);
				setAudioChImageButton(vOrientation, R.id.ibAudioCh15, 14, R.id.ivAudioCh15Divider);
				setAudioChImageButton(vOrientation, R.id.ibAudioCh16, 15, R.id.ivAudioCh16Divider);
		}
		//
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh01_h, 0, 0);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh02_h, 1, R.id.ivAudioCh02Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh03_h, 2, R.id.ivAudioCh03Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh04_h, 3, R.id.ivAudioCh04Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh05_h, 4, R.id.ivAudioCh05Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh06_h, 5, R.id.ivAudioCh06Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh07_h, 6, R.id.ivAudioCh07Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh08_h, 7, R.id.ivAudioCh08Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh09_h, 8, R.id.ivAudioCh09Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh10_h, 9, R.id.ivAudioCh10Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh11_h, 10, R.id.ivAudioCh11Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh12_h, 11, R.id.ivAudioCh12Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh13_h, 12, R.id.ivAudioCh13Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh14_h, 13, R.id.ivAudioCh14Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh15_h, 14, R.id.ivAudioCh15Divider_h);
		setAudioChImageButton(vOrientation_h, R.id.ibAudioCh16_h, 15, R.id.ivAudioCh16Divider_h);
	}
	/**
	 * Maps a tapped cut-layout tile to its 1-based channel number or, when getMode is true, to the
	 * layout's mode code. DVR and NVR tiles of the same size share a code: 8017 for 4 tiles, 8018
	 * for 9, 8019 for 16 and 8020 for both 6-tile orientations. For example ivNvr9CutCh5 gives 5,
	 * or 8018 with getMode true.
	 */
	public int getMultiCutModeCh(View v, boolean getMode) {
		int ch = 0, mode = 0;
		switch(v.getId()) {
			// Cut Mode : DVR -- 4
			case R.id.ivDepDvr4CutCh1: ch =1; mode =8017; break;
			case R.id.ivDepDvr4CutCh2: ch =2; mode =8017; break;
			case R.id.ivDepDvr4CutCh3: ch =3; mode =8017; break;
			case R.id.ivDepDvr4CutCh4: ch =4; mode =8017; break;
			// Cut Mode : DVR -- 9
			case R.id.ivDepDvr9CutCh1: ch =1; mode =8018; break;
			case R.id.ivDepDvr9CutCh2: ch =2; mode =8018; break;
			case R.id.ivDepDvr9CutCh3: ch =3; mode =8018; break;
			case R.id.ivDepDvr9CutCh4: ch =4; mode =8018; break;
			case R.id.ivDepDvr9CutCh5: ch =5; mode =8018; break;
			case R.id.ivDepDvr9CutCh6: ch =6; mode =8018; break;
			case R.id.ivDepDvr9CutCh7: ch =7; mode =8018; break;
			case R.id.ivDepDvr9CutCh8: ch =8; mode =8018; break;
			case R.id.ivDepDvr9CutCh9: ch =9; mode =8018; break;
			// Cut Mode : DVR -- 16
			case R.id.ivDepDvr16CutCh1: ch =1; mode =8019; break;
			case R.id.ivDepDvr16CutCh2: ch =2; mode =8019; break;
			case R.id.ivDepDvr16CutCh3: ch =3; mode =8019; break;
			case R.id.ivDepDvr16CutCh4: ch =4; mode =8019; break;
			case R.id.ivDepDvr16CutCh5: ch =5; mode =8019; break;
			case R.id.ivDepDvr16CutCh6: ch =6; mode =8019; break;
			case R.id.ivDepDvr16CutCh7: ch =7; mode =8019; break;
			case R.id.ivDepDvr16CutCh8: ch =8; mode =8019; break;
			case R.id.ivDepDvr16CutCh9: ch =9; mode =8019; break;
			case R.id.ivDepDvr16CutCh10: ch =10; mode =8019; break;
			case R.id.ivDepDvr16CutCh11: ch =11; mode =8019; break;
			case R.id.ivDepDvr16CutCh12: ch =12; mode =8019; break;
			case R.id.ivDepDvr16CutCh13: ch =13; mode =8019; break;
			case R.id.ivDepDvr16CutCh14: ch =14; mode =8019; break;
			case R.id.ivDepDvr16CutCh15: ch =15; mode =8019; break;
			case R.id.ivDepDvr16CutCh16: ch =16; mode =8019; break;
			// Cut Mode : 6 -- portrait
			case R.id.ivNvr6CutPortCh1: ch =1; mode =8020; break;
			case R.id.ivNvr6CutPortCh2: ch =2; mode =8020; break;
			case R.id.ivNvr6CutPortCh3: ch =3; mode =8020; break;
			case R.id.ivNvr6CutPortCh4: ch =4; mode =8020; break;
			case R.id.ivNvr6CutPortCh5: ch =5; mode =8020; break;
			case R.id.ivNvr6CutPortCh6: ch =6; mode =8020; break;
			// Cut Mode : 6 -- landscape
			case R.id.ivNvr6CutLandCh1: ch =1; mode =8020; break;
			case R.id.ivNvr6CutLandCh2: ch =2; mode =8020; break;
			case R.id.ivNvr6CutLandCh3: ch =3; mode =8020; break;
			case R.id.ivNvr6CutLandCh4: ch =4; mode =8020; break;
			case R.id.ivNvr6CutLandCh5: ch =5; mode =8020; break;
			case R.id.ivNvr6CutLandCh6: ch =6; mode =8020; break;
			// Cut Mode : 4 --
			case R.id.ivNvr4CutCh1: ch =1; mode =8017; break;
			case R.id.ivNvr4CutCh2: ch =2; mode =8017; break;
			case R.id.ivNvr4CutCh3: ch =3; mode =8017; break;
			case R.id.ivNvr4CutCh4: ch =4; mode =8017; break;
			// Cut Mode : 9 --
			case R.id.ivNvr9CutCh1: ch =1; mode =8018; break;
			case R.id.ivNvr9CutCh2: ch =2; mode =8018; break;
			case R.id.ivNvr9CutCh3: ch =3; mode =8018; break;
			case R.id.ivNvr9CutCh4: ch =4; mode =8018; break;
			case R.id.ivNvr9CutCh5: ch =5; mode =8018; break;
			case R.id.ivNvr9CutCh6: ch =6; mode =8018; break;
			case R.id.ivNvr9CutCh7: ch =7; mode =8018; break;
			case R.id.ivNvr9CutCh8: ch =8; mode =8018; break;
			case R.id.ivNvr9CutCh9: ch =9; mode =8018; break;
			// Cut Mode : 16 --
			case R.id.ivNvr16CutCh1: ch =1; mode =8019; break;
			case R.id.ivNvr16CutCh2: ch =2; mode =8019; break;
			case R.id.ivNvr16CutCh3: ch =3; mode =8019; break;
			case R.id.ivNvr16CutCh4: ch =4; mode =8019; break;
			case R.id.ivNvr16CutCh5: ch =5; mode =8019; break;
			case R.id.ivNvr16CutCh6: ch =6; mode =8019; break;
			case R.id.ivNvr16CutCh7: ch =7; mode =8019; break;
			case R.id.ivNvr16CutCh8: ch =8; mode =8019; break;
			case R.id.ivNvr16CutCh9: ch =9; mode =8019; break;
			case R.id.ivNvr16CutCh10: ch =10; mode =8019; break;
			case R.id.ivNvr16CutCh11: ch =11; mode =8019; break;
			case R.id.ivNvr16CutCh12: ch =12; mode =8019; break;
			case R.id.ivNvr16CutCh13: ch =13; mode =8019; break;
			case R.id.ivNvr16CutCh14: ch =14; mode =8019; break;
			case R.id.ivNvr16CutCh15: ch =15; mode =8019; break;
			case R.id.ivNvr16CutCh16: ch =16; mode =8019; break;
		}
		// An id not in the table leaves both values at 0, so callers get 0 for either question.
		return (getMode ? mode : ch);
	} // End of getMultiCutModeCh()
	/**
	 * Gives the id of the mask overlay (m true) or check mark (m false) belonging to a tapped NVR
	 * cut tile, e.g. ivNvr16CutCh3 gives ivNvr16CutCh3Mask or ivNvr16CutCh3Check. DVR tiles are
	 * not in this table and, like a null view or any other id, give 0.
	 */
	public int getLiveRecordMask(View v, boolean m) {
		if(v == null) return 0;
		switch(v.getId()) {
			// Cut Mode : 4 --
			case R.id.ivNvr4CutCh1: return (m?R.id.ivNvr4CutCh1Mask:R.id.ivNvr4CutCh1Check);
			case R.id.ivNvr4CutCh2: return (m?R.id.ivNvr4CutCh2Mask:R.id.ivNvr4CutCh2Check);
			case R.id.ivNvr4CutCh3: return (m?R.id.ivNvr4CutCh3Mask:R.id.ivNvr4CutCh3Check);
			case R.id.ivNvr4CutCh4: return (m?R.id.ivNvr4CutCh4Mask:R.id.ivNvr4CutCh4Check);
			// Cut Mode : 9 --
			case R.id.ivNvr9CutCh1: return (m?R.id.ivNvr9CutCh1Mask:R.id.ivNvr9CutCh1Check);
			case R.id.ivNvr9CutCh2: return (m?R.id.ivNvr9CutCh2Mask:R.id.ivNvr9CutCh2Check);
			case R.id.ivNvr9CutCh3: return (m?R.id.ivNvr9CutCh3Mask:R.id.ivNvr9CutCh3Check);
			case R.id.ivNvr9CutCh4: return (m?R.id.ivNvr9CutCh4Mask:R.id.ivNvr9CutCh4Check);
			case R.id.ivNvr9CutCh5: return (m?R.id.ivNvr9CutCh5Mask:R.id.ivNvr9CutCh5Check);
			case R.id.ivNvr9CutCh6: return (m?R.id.ivNvr9CutCh6Mask:R.id.ivNvr9CutCh6Check);
			case R.id.ivNvr9CutCh7: return (m?R.id.ivNvr9CutCh7Mask:R.id.ivNvr9CutCh7Check);
			case R.id.ivNvr9CutCh8: return (m?R.id.ivNvr9CutCh8Mask:R.id.ivNvr9CutCh8Check);
			case R.id.ivNvr9CutCh9: return (m?R.id.ivNvr9CutCh9Mask:R.id.ivNvr9CutCh9Check);
			// Cut Mode : 16 --
			case R.id.ivNvr16CutCh1: return (m?R.id.ivNvr16CutCh1Mask:R.id.ivNvr16CutCh1Check);
			case R.id.ivNvr16CutCh2: return (m?R.id.ivNvr16CutCh2Mask:R.id.ivNvr16CutCh2Check);
			case R.id.ivNvr16CutCh3: return (m?R.id.ivNvr16CutCh3Mask:R.id.ivNvr16CutCh3Check);
			case R.id.ivNvr16CutCh4: return (m?R.id.ivNvr16CutCh4Mask:R.id.ivNvr16CutCh4Check);
			case R.id.ivNvr16CutCh5: return (m?R.id.ivNvr16CutCh5Mask:R.id.ivNvr16CutCh5Check);
			case R.id.ivNvr16CutCh6: return (m?R.id.ivNvr16CutCh6Mask:R.id.ivNvr16CutCh6Check);
			case R.id.ivNvr16CutCh7: return (m?R.id.ivNvr16CutCh7Mask:R.id.ivNvr16CutCh7Check);
			case R.id.ivNvr16CutCh8: return (m?R.id.ivNvr16CutCh8Mask:R.id.ivNvr16CutCh8Check);
			case R.id.ivNvr16CutCh9: return (m?R.id.ivNvr16CutCh9Mask:R.id.ivNvr16CutCh9Check);
			case R.id.ivNvr16CutCh10: return (m?R.id.ivNvr16CutCh10Mask:R.id.ivNvr16CutCh10Check);
			case R.id.ivNvr16CutCh11: return (m?R.id.ivNvr16CutCh11Mask:R.id.ivNvr16CutCh11Check);
			case R.id.ivNvr16CutCh12: return (m?R.id.ivNvr16CutCh12Mask:R.id.ivNvr16CutCh12Check);
			case R.id.ivNvr16CutCh13: return (m?R.id.ivNvr16CutCh13Mask:R.id.ivNvr16CutCh13Check);
			case R.id.ivNvr16CutCh14: return (m?R.id.ivNvr16CutCh14Mask:R.id.ivNvr16CutCh14Check);
			case R.id.ivNvr16CutCh15: return (m?R.id.ivNvr16CutCh15Mask:R.id.ivNvr16CutCh15Check);
			case R.id.ivNvr16CutCh16: return (m?R.id.ivNvr16CutCh16Mask:R.id.ivNvr16CutCh16Check);
			// Cut Mode : 6 -- portrait
			case R.id.ivNvr6CutPortCh1: return (m?R.id.ivNvr6CutPortCh1Mask:R.id.ivNvr6CutPortCh1Check);
			case R.id.ivNvr6CutPortCh2: return (m?R.id.ivNvr6CutPortCh2Mask:R.id.ivNvr6CutPortCh2Check);
			case R.id.ivNvr6CutPortCh3: return (m?R.id.ivNvr6CutPortCh3Mask:R.id.ivNvr6CutPortCh3Check);
			case R.id.ivNvr6CutPortCh4: return (m?R.id.ivNvr6CutPortCh4Mask:R.id.ivNvr6CutPortCh4Check);
			case R.id.ivNvr6CutPortCh5: return (m?R.id.ivNvr6CutPortCh5Mask:R.id.ivNvr6CutPortCh5Check);
			case R.id.ivNvr6CutPortCh6: return (m?R.id.ivNvr6CutPortCh6Mask:R.id.ivNvr6CutPortCh6Check);
			// Cut Mode : 6 -- landscape
			case R.id.ivNvr6CutLandCh1: return (m?R.id.ivNvr6CutLandCh1Mask:R.id.ivNvr6CutLandCh1Check);
			case R.id.ivNvr6CutLandCh2: return (m?R.id.ivNvr6CutLandCh2Mask:R.id.ivNvr6CutLandCh2Check);
			case R.id.ivNvr6CutLandCh3: return (m?R.id.ivNvr6CutLandCh3Mask:R.id.ivNvr6CutLandCh3Check);
			case R.id.ivNvr6CutLandCh4: return (m?R.id.ivNvr6CutLandCh4Mask:R.id.ivNvr6CutLandCh4Check);
			case R.id.ivNvr6CutLandCh5: return (m?R.id.ivNvr6CutLandCh5Mask:R.id.ivNvr6CutLandCh5Check);
			case R.id.ivNvr6CutLandCh6: return (m?R.id.ivNvr6CutLandCh6Mask:R.id.ivNvr6CutLandCh6Check);
			default: return 0;
		}
	} // End of getLiveRecordMask()
	/**
	 * Shows the focus marker at the activity's hot point and posts a runnable that hides it 2000
	 * ms later. The Handler is created on the calling thread, so this must run on a thread with a
	 * Looper, normally the UI thread. Each call posts its own hide, so a pending hide from an
	 * earlier call still fires on its own schedule.
	 */
	public void showHotPointAnimation() {
		final ImageView ivHotPoint	= (ImageView)findViewById(R.id.ivHotPointFocus);
		ivHotPoint.setVisibility(View.VISIBLE);	//Show Point
		// The top-left margin is moved up and left by sc(12), e.g. a hot point of (300, 200) at
		// scale 1.5 gives margins (282, 182).
		int x = parent.HotPointX - sc(12), y = parent.HotPointY - sc(12);
		parent.setViewMargins(ivHotPoint, x, y, 0, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ivHotPoint.setVisibility(View.INVISIBLE);	//Hide Point
			}
		}, 2000);
	}
	/**
	 * visible takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and is applied
	 * as given to the view with id rid.
	 */
	public void showPtzJoystick(int rid, int visible) {
		final ImageView ivPtzJoystick = (ImageView)findViewById(rid);
		ivPtzJoystick.setVisibility(visible);
	}
	/**
	 * Shows the arrow view rid and hides it again 3000 ms later through a Handler on the calling
	 * thread.
	 */
	public void showPtzMoveAnimation(int rid) {
		final ImageView ivPtzMoveArrow = (ImageView)findViewById(rid);
		ivPtzMoveArrow.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ivPtzMoveArrow.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}
	/**
	 * Plays a four-frame feedback on ivBBarCmdAnimation: frame 1 at once, then frames 2, 3 and 1
	 * again at 500, 1000 and 1500 ms, and hides it at 2000 ms. Each what value is removed before
	 * it is sent, so calling this again mid-sequence restarts the timeline instead of queuing a
	 * second copy.
	 */
	public void showPtzCmdAnim() {
		// The view is looked up on every call and stored in the field myHandler reads, so this
		// assignment must come before the first message is sent.
		ivBBarCmdAnimation 	= (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		Message msg = myHandler.obtainMessage(1);	//CMD_1
		myHandler.removeMessages(1);
		myHandler.sendEmptyMessage(1);
		msg = myHandler.obtainMessage(2);			//CMD_2
		myHandler.removeMessages(2);
		myHandler.sendMessageDelayed(msg, 500);
		msg = myHandler.obtainMessage(3);			//CMD_3
		myHandler.removeMessages(3);
		myHandler.sendMessageDelayed(msg, 1000);
		msg = myHandler.obtainMessage(4);			//CMD_4
		myHandler.removeMessages(4);
		myHandler.sendMessageDelayed(msg, 1500);
		msg = myHandler.obtainMessage(0);			//DONE
		myHandler.removeMessages(0);
		myHandler.sendMessageDelayed(msg, 2000);
	}
	/**
	 * Runs on the Looper of the thread that constructed this object; what values are frame steps
	 * posted in order by showPtzCmdAnim, with 0 meaning hide.
	 */
	Handler myHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only step 1 makes the view visible; the later steps swap its image and step 0
				// hides it.
				ivBBarCmdAnimation.setVisibility(View.VISIBLE);
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
				break;
			case 2:
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
				break;
			case 3:
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
				break;
			case 4:
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
				break;
			case 0:
				ivBBarCmdAnimation.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	/**
	 * Shows the touch-down marker with its top-left moved up and left by sc(12) from the touch
	 * point and starts the wave_touch_down animation on it; nothing here hides the view again.
	 */
	public void showQuickPtzTouchDownAnim(int x, int y) {
		ImageView ivQuickPtzTouchDown = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
		ivQuickPtzTouchDown.setVisibility(View.VISIBLE);
		x -= sc(12);
		y -= sc(12);
		parent.setViewMargins(ivQuickPtzTouchDown, x, y, 0, 0);
		Animation a = AnimationUtils.loadAnimation(parent, R.anim.wave_touch_down);
		ivQuickPtzTouchDown.startAnimation(a);
	}
	/**
	 * Shows the zoom-in or the zoom-out marker for two seconds, then hides it again.
	 */
	public void showZoomInMore(boolean isZoomIn) {
		final ImageView iv = (ImageView)findViewById(isZoomIn ? R.id.ivZoomInMore : R.id.ivZoomOutMore);
		iv.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				iv.setVisibility(View.INVISIBLE);
			}
		}, 2000);
	}
	/**
	 * Plays the zoom-limit animation at the hot point, offset up and left by sc(30). Frames 1, 2,
	 * 3, 2, 1, 2 run one second apart from time 0, then step 0 at 6000 ms hides the view; as in
	 * showPtzCmdAnim, each what is removed before sending, so a repeat call restarts the sequence.
	 */
	public void showPtzZoomMaxAnim(boolean QuickPTZ) {
		ivZoomMaxAnimation	= (ImageView)findViewById(R.id.ivZoomMaxAnimation);
		int x = parent.HotPointX - sc(30), y = parent.HotPointY - sc(30);
		// In quick PTZ mode y is further reduced by the top position of ivMyLiveViewAnim within
		// its parent, e.g. a y of 400 with that top at 100 becomes 300 before the margins are set.
		if(QuickPTZ) {
			ImageView ivMyLiveViewAnim = (ImageView)findViewById(R.id.ivMyLiveViewAnim);
			y -= ivMyLiveViewAnim.getTop();
		}
		parent.setViewMargins(ivZoomMaxAnimation, x, y, 0, 0);
		Message msg = zoomMaxHandler.obtainMessage(1);	//CMD_1
		zoomMaxHandler.removeMessages(1);
		zoomMaxHandler.sendEmptyMessage(1);
		msg = zoomMaxHandler.obtainMessage(2);			//CMD_2
		zoomMaxHandler.removeMessages(2);
		zoomMaxHandler.sendMessageDelayed(msg, 1000);
		msg = zoomMaxHandler.obtainMessage(3);			//CMD_3
		zoomMaxHandler.removeMessages(3);
		zoomMaxHandler.sendMessageDelayed(msg, 2000);
		msg = zoomMaxHandler.obtainMessage(4);			//CMD_4
		zoomMaxHandler.removeMessages(4);
		zoomMaxHandler.sendMessageDelayed(msg, 3000);
		msg = zoomMaxHandler.obtainMessage(5);			//CMD_5
		zoomMaxHandler.removeMessages(5);
		zoomMaxHandler.sendMessageDelayed(msg, 4000);
		msg = zoomMaxHandler.obtainMessage(6);			//CMD_6
		zoomMaxHandler.removeMessages(6);
		zoomMaxHandler.sendMessageDelayed(msg, 5000);
		msg = zoomMaxHandler.obtainMessage(0);			//DONE
		zoomMaxHandler.removeMessages(0);
		zoomMaxHandler.sendMessageDelayed(msg, 6000);
	}
	/**
	 * Same scheme as myHandler, driving ivZoomMaxAnimation, which showPtzZoomMaxAnim must have
	 * assigned before the messages arrive.
	 */
	Handler zoomMaxHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ivZoomMaxAnimation.setVisibility(View.VISIBLE);
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				break;
			case 2:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 3:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
				break;
			case 4:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 5:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				break;
			case 6:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 0:
				ivZoomMaxAnimation.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	/**
	 * Shared by every channel button and every generated PTZ button. Portrait and landscape ids of
	 * a channel lead to the same call, e.g. ibSingleCh05 and ibSingleCh05_h both call
	 * BtnToSetDVRCH(5).
	 */
	private View.OnClickListener clickButton = new View.OnClickListener() {
		public void onClick(View v) {
			// PTZ buttons are matched by the raw codes GenNewPtzButton assigns as view ids, the
			// code itself for portrait and code + 2000000 for landscape, so a code added there is
			// handled here only once it has a case in both PTZ blocks.
			switch(v.getId()) {
			case R.id.ibSingleCh01:
			case R.id.ibSingleCh01_h:
				parent.BtnToSetDVRCH( 1); return;
			case R.id.ibSingleCh02:
			case R.id.ibSingleCh02_h:
				parent.BtnToSetDVRCH( 2); return;
			case R.id.ibSingleCh03:
			case R.id.ibSingleCh03_h:
				parent.BtnToSetDVRCH( 3); return;
			case R.id.ibSingleCh04:
			case R.id.ibSingleCh04_h:
				parent.BtnToSetDVRCH( 4); return;
			case R.id.ibSingleCh05:
			case R.id.ibSingleCh05_h:
				parent.BtnToSetDVRCH( 5); return;
			case R.id.ibSingleCh06:
			case R.id.ibSingleCh06_h:
				parent.BtnToSetDVRCH( 6); return;
			case R.id.ibSingleCh07:
			case R.id.ibSingleCh07_h:
				parent.BtnToSetDVRCH( 7); return;
			case R.id.ibSingleCh08:
			case R.id.ibSingleCh08_h:
				parent.BtnToSetDVRCH( 8); return;
			case R.id.ibSingleCh09:
			case R.id.ibSingleCh09_h:
				parent.BtnToSetDVRCH( 9); return;
			case R.id.ibSingleCh10:
			case R.id.ibSingleCh10_h:
				parent.BtnToSetDVRCH(10); return;
			case R.id.ibSingleCh11:
			case R.id.ibSingleCh11_h:
				parent.BtnToSetDVRCH(11); return;
			case R.id.ibSingleCh12:
			case R.id.ibSingleCh12_h:
				parent.BtnToSetDVRCH(12); return;
			case R.id.ibSingleCh13:
			case R.id.ibSingleCh13_h:
				parent.BtnToSetDVRCH(13); return;
			case R.id.ibSingleCh14:
			case R.id.ibSingleCh14_h:
				parent.BtnToSetDVRCH(14); return;
			case R.id.ibSingleCh15:
			case R.id.ibSingleCh15_h:
				parent.BtnToSetDVRCH(15); return;
			case R.id.ibSingleCh16:
			case R.id.ibSingleCh16_h:
				parent.BtnToSetDVRCH(16); return;
			// Audio channel
			case R.id.ibAudioCh01:
			case R.id.ibAudioCh01_h:
				parent.setAudioChOn( 1); return;
			case R.id.ibAudioCh02:
			case R.id.ibAudioCh02_h:
				parent.setAudioChOn( 2); return;
			case R.id.ibAudioCh03:
			case R.id.ibAudioCh03_h:
				parent.setAudioChOn( 3); return;
			case R.id.ibAudioCh04:
			case R.id.ibAudioCh04_h:
				parent.setAudioChOn( 4); return;
			case R.id.ibAudioCh05:
			case R.id.ibAudioCh05_h:
				parent.setAudioChOn( 5); return;
			case R.id.ibAudioCh06:
			case R.id.ibAudioCh06_h:
				parent.setAudioChOn( 6); return;
			case R.id.ibAudioCh07:
			case R.id.ibAudioCh07_h:
				parent.setAudioChOn( 7); return;
			case R.id.ibAudioCh08:
			case R.id.ibAudioCh08_h:
				parent.setAudioChOn( 8); return;
			case R.id.ibAudioCh09:
			case R.id.ibAudioCh09_h:
				parent.setAudioChOn( 9); return;
			case R.id.ibAudioCh10:
			case R.id.ibAudioCh10_h:
				parent.setAudioChOn(10); return;
			case R.id.ibAudioCh11:
			case R.id.ibAudioCh11_h:
				parent.setAudioChOn(11); return;
			case R.id.ibAudioCh12:
			case R.id.ibAudioCh12_h:
				parent.setAudioChOn(12); return;
			case R.id.ibAudioCh13:
			case R.id.ibAudioCh13_h:
				parent.setAudioChOn(13); return;
			case R.id.ibAudioCh14:
			case R.id.ibAudioCh14_h:
				parent.setAudioChOn(14); return;
			case R.id.ibAudioCh15:
			case R.id.ibAudioCh15_h:
				parent.setAudioChOn(15); return;
			case R.id.ibAudioCh16:
			case R.id.ibAudioCh16_h:
				parent.setAudioChOn(16); return;
			case R.id.ibAudioOn:
			case R.id.ibAudioOn_h:
				parent.setAudioOnEnable(); return;
			// PTZ buttons ---------------------------------------- Start
			case 1999:
			case 3001:
			case 2004: case 2005: case 2006: case 2007: case 2008: case 2009:
			case 2010: case 2011: case 2012: case 2013: case 2014: case 2015:
			case 2016: case 2017: case 2018: case 2019: case 2020:
			case 2022: case 2023: case 2024: case 2025: case 2026: case 2027:
			case 2028: case 2029: case 2030: case 2031: case 2032: case 2033:
			case 2034: case 2035: case 2036: case 2037: case 2038:
				parent.showPtzSetupAnim(v.getId()); return;
			// Landscape PTZ buttons carry an id offset of 2000000
			case 2001999:
			case 2003001:
			case 2002004: case 2002005: case 2002006: case 2002007: case 2002008: case 2002009:
			case 2002010: case 2002011: case 2002012: case 2002013: case 2002014: case 2002015:
			case 2002016: case 2002017: case 2002018: case 2002019: case 2002020:
			case 2002022: case 2002023: case 2002024: case 2002025: case 2002026: case 2002027:
			case 2002028: case 2002029: case 2002030: case 2002031: case 2002032: case 2002033:
			case 2002034: case 2002035: case 2002036: case 2002037: case 2002038:
				// Removing the offset hands the activity the same code in both orientations, e.g.
				// 2002011 becomes 2011.
				parent.showPtzSetupAnim(v.getId() - 2000000); return;
			// Ids matched by nothing above, such as a placeholder from GenEmptyPtzButton, which
			// has no id set, end here with only a warning logged.
			default: LOG(LL.W, "XXX_Lib unknown event click.");return;
			}
		}
	};
	/**
	 * Builds the landscape PTZ column: one button per code in array order, a horizontal divider
	 * before every button but the first, each made with isPo false so it gets id code + 2000000
	 * and the _w drawable variant. An empty array yields an empty column.
	 */
	public LinearLayout GetPtzControlBtnView_h(int[] PtzBtnArr) {
		LinearLayout mll = new LinearLayout(parent);
		mll.setOrientation(LinearLayout.VERTICAL);
		mll.setLayoutParams(LAND_LIST_LP);
		for(int i=0; i<PtzBtnArr.length; i++) {
			if(i != 0) mll.addView(GenPtzDivider_h(), DIVIDER_LP_H);
			mll.addView(GenNewPtzButton(PtzBtnArr[i], false), BTN_LP);
		}
		return mll;
	}
	/**
	 * Builds the portrait PTZ toolbar as up to four horizontal rows (pages) of iCount = 6 slots.
	 * Slots past the end of the array hold invisible placeholders so every row keeps six equal
	 * boxes. A row after the first begins with a left arrow instead of a divider, and the last
	 * slot of a row gets a right arrow when more codes follow. For 8 codes, row 1 holds codes 0 to
	 * 5 with dividers and a right arrow; row 2 holds a left arrow, codes 6 and 7, and four
	 * placeholders.
	 */
	public List<View> GetPtzControlBtnListView(int[] PtzBtnArr) {
		final int iCount = 6; //how many buttons in each layer ?
		int iRange = PtzBtnArr.length;
		List<View> views = new ArrayList<View>();
		LinearLayout mll = new LinearLayout(parent);
		mll.setOrientation(LinearLayout.HORIZONTAL);
		// An empty array still produces one row, made of six placeholders.
		for(int i=0; i<iCount; i++){
			if(i < iRange) {
				if(i != 0) mll.addView(GenPtzDivider(), DIVIDER_LP);
				mll.addView(GenNewPtzButtonBox(PtzBtnArr[i]), BOX_LP);
				if((i == iCount-1) && (iRange > iCount)) {
					mll.addView(GenPtzArrow(true), ARROW_LP);
				}
			} else {
				mll.addView(GenEmptyPtzButton(), BOX_LP);
			}
		}
		views.add(mll);
		//--------------------------------- 2th
		if(iRange > iCount) {
			// Each later page is added only when codes remain beyond the previous one; the blocks
			// stop at four pages, so codes from index 24 on are not placed in any row.
			mll = new LinearLayout(parent);
			mll.setOrientation(LinearLayout.HORIZONTAL);
			for(int i=iCount; i<iCount*2; i++){
				if(i < iRange) {
					if(i == iCount) mll.addView(GenPtzArrow(false), ARROW_LP);
					else			mll.addView(GenPtzDivider(), DIVIDER_LP);
					mll.addView(GenNewPtzButtonBox(PtzBtnArr[i]), BOX_LP);
					if((i== (iCount*2)-1) && (iRange > iCount*2)) {
						mll.addView(GenPtzArrow(true), ARROW_LP);
					}
				} else {
					mll.addView(GenEmptyPtzButton(), BOX_LP);
				}
			}
			views.add(mll);
		}
		//--------------------------------- 3th
		if(iRange > iCount*2) {
			mll = new LinearLayout(parent);
			mll.setOrientation(LinearLayout.HORIZONTAL);
			for(int i=iCount*2; i<iCount*3; i++){
				if(i < iRange) {
					if(i == iCount*2) mll.addView(GenPtzArrow(false), ARROW_LP);
					else			  mll.addView(GenPtzDivider(), DIVIDER_LP);
					mll.addView(GenNewPtzButtonBox(PtzBtnArr[i]), BOX_LP);
					if((i== (iCount*3)-1) && (iRange > iCount*3)) {
						mll.addView(GenPtzArrow(true), ARROW_LP);
					}
				} else {
					mll.addView(GenEmptyPtzButton(), BOX_LP);
				}
			}
			views.add(mll);
		}
		//--------------------------------- 4th
		if(iRange > iCount*3) {
			mll = new LinearLayout(parent);
			mll.setOrientation(LinearLayout.HORIZONTAL);
			for(int i=iCount*3; i<iCount*4; i++){
				if(i < iRange) {
					if(i == iCount*3) mll.addView(GenPtzArrow(false), ARROW_LP);
					else			  mll.addView(GenPtzDivider(), DIVIDER_LP);
					mll.addView(GenNewPtzButtonBox(PtzBtnArr[i]), BOX_LP);
					if((i== (iCount*4)-1) && (iRange > iCount*4)) {
						mll.addView(GenPtzArrow(true), ARROW_LP);
					}
				} else {
					mll.addView(GenEmptyPtzButton(), BOX_LP);
				}
			}
			views.add(mll);
		}
		return views;
	}
	//PTZBtnBox
	private ImageView GenPtzDivider() {
		// Vertical divider image placed between boxes of a portrait row.
		ImageView iv = new ImageView(parent);
		iv.setBackgroundResource(R.drawable.live_menu_divider);
		return iv;
	}
	private ImageView GenPtzDivider_h() {
		ImageView iv = new ImageView(parent);
		iv.setBackgroundResource(R.drawable.live_divider_h);
		return iv;
	}
	private ImageView GenPtzArrow(boolean right) {
		ImageView iv = new ImageView(parent);
		iv.setBackgroundResource(right ? R.drawable.live_arrow_right : R.drawable.live_arrow_left);
		return iv;
	}
	/**
	 * Placeholder with no image and no id; INVISIBLE rather than GONE so it still fills its
	 * weighted slot and keeps the boxes in its row the same width.
	 */
	private ImageButton GenEmptyPtzButton() {
		ImageButton ib = new ImageButton(parent);
		ib.setOnClickListener(clickButton);
		ib.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
		ib.setVisibility(View.INVISIBLE);
		return ib;
	}
	/**
	 * Companion arrow for a portrait PTZ button, given id code + 100000 (2011 gives 102011) so it
	 * can be found by id later; it starts GONE.
	 */
	private ImageView GenArrowUp(int iButton) {
		ImageView iv = new ImageView(parent);
		iv.setId(iButton + 100000);
		iv.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.live_direction_down_b);
		return iv;
	}
	/**
	 * Creates one PTZ button for a code. isPo true keeps the code as the view id and picks the
	 * plain drawable; false adds 2000000 and picks the _w drawable. Codes 1999 and 2014 share an
	 * image, as do 2009 and 2020.
	 */
	private ImageButton GenNewPtzButton(final int iButton, final boolean isPo) {
		ImageButton ib = new ImageButton(parent);
		ib.setOnClickListener(clickButton);
		ib.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
		if(isPo) ib.setId(iButton);
		else	 ib.setId(iButton + 2000000);
		ib.setPadding(0, sc(3), 0, 0);
		//setting big image resource
		int iResource = 0;
		switch(iButton) {
		case 1999:
		case 2014:	iResource = isPo? R.drawable.ptz_face			: R.drawable.ptz_face_w; break;
		case 3001:	iResource = isPo? R.drawable.ptz_alarm_out_ctrl	: R.drawable.ptz_alarm_out_ctrl_w; break;
		case 2004:	iResource = isPo? R.drawable.ptz_ircontrol		: R.drawable.ptz_ircontrol_w; break;
		case 2005:	iResource = isPo? R.drawable.ptz_led			: R.drawable.ptz_led_w; break;
		case 2006:	iResource = isPo? R.drawable.ptz_autotracking	: R.drawable.ptz_autotracking_w; break;
		case 2007:	iResource = isPo? R.drawable.ptz_smart_zoom10	: R.drawable.ptz_smart_zoom10_w; break;
		case 2008:	iResource = isPo? R.drawable.ptz_smart_zoom		: R.drawable.ptz_smart_zoom_w; break;
		case 2009:
		case 2020:
			iResource = isPo? R.drawable.ptz_dptz	: R.drawable.ptz_dptz_w; break;
		case 2010:	iResource = isPo? R.drawable.ptz_zoom_out		: R.drawable.ptz_zoom_out_w; break;
		case 2011:	iResource = isPo? R.drawable.ptz_zoom_in		: R.drawable.ptz_zoom_in_w; break;
		case 2012:	iResource = isPo? R.drawable.ptz_preset			: R.drawable.ptz_preset_w; break;
		case 2013:	iResource = isPo? R.drawable.ptz_autopan		: R.drawable.ptz_autopan_w; break;
		case 2015:	iResource = isPo? R.drawable.ptz_shutter_minus	: R.drawable.ptz_shutter_minus_w; break;
		case 2016:	iResource = isPo? R.drawable.ptz_shutter_plus	: R.drawable.ptz_shutter_plus_w; break;
		case 2017:	iResource = isPo? R.drawable.ptz_focus_near		: R.drawable.ptz_focus_near_w; break;
		case 2018:	iResource = isPo? R.drawable.ptz_focus_far		: R.drawable.ptz_focus_far_w; break;
		case 2019:	iResource = isPo? R.drawable.ptz_alarmout		: R.drawable.ptz_alarmout_w; break;
		case 2022:	iResource = isPo? R.drawable.ptz_manual_record	: R.drawable.ptz_manual_record_w; break;
		case 2023:	iResource = isPo? R.drawable.ptz_shutter_level	: R.drawable.ptz_shutter_level_w; break;
		case 2024:	iResource = isPo? R.drawable.ptz_home_auto		: R.drawable.ptz_home_auto_w; break;
		case 2025:	iResource = isPo? R.drawable.ptz_focus_assist	: R.drawable.ptz_focus_assist_w; break;
		// Code 2026 uses the _r drawable whenever the activity's PtzOn flag is set, in either
		// orientation.
		case 2026:	iResource = parent.PtzOn? R.drawable.ptz_swipe_r : (isPo? R.drawable.ptz_swipe : R.drawable.ptz_swipe_w); break;
		case 2027:	iResource = isPo? R.drawable.ptz_quick_ptz		: R.drawable.ptz_quick_ptz_w; break;
		case 2028:	iResource = isPo? R.drawable.ptz_source			: R.drawable.ptz_source_w; break;
		case 2029:	iResource = isPo? R.drawable.ptz_focus_zone		: R.drawable.ptz_focus_zone_w; break;
		case 2030:	iResource = isPo? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_w; break;
		// Code 2031 uses the _b drawable when the current channel's EZumShowOn entry is true; the
		// length check keeps an out-of-range channel index from reading past that array.
		case 2031:	iResource = (parent.M_SINGLE_CH < parent.EZumShowOn.length && parent.EZumShowOn[parent.M_SINGLE_CH])
						? R.drawable.ptz_ezum_show_b : (isPo? R.drawable.ptz_ezum_show : R.drawable.ptz_ezum_show_w); break;
		// Code 2032 has one drawable for both orientations and is enabled below only when the
		// current channel's EZumRecover flag is set.
		case 2032:	iResource = R.drawable.ptz_ezum_recover_d ; break;
		case 2033:	iResource = isPo? R.drawable.ptz_ezum_day_night : R.drawable.ptz_ezum_day_night_w; break;
		case 2034:	iResource = isPo? R.drawable.ptz_ezum_light_control : R.drawable.ptz_ezum_light_control_w; break;
		case 2035:	iResource = isPo? R.drawable.ptz_ezum_noise : R.drawable.ptz_ezum_noise_w; break;
		case 2036:	iResource = isPo? R.drawable.ptz_ezum_optical : R.drawable.ptz_ezum_optical_w; break;
		case 2037:	iResource = isPo? R.drawable.ptz_ezum_color : R.drawable.ptz_ezum_color_w; break;
		case 2038:	iResource = isPo? R.drawable.ptz_ezum_image_enhance : R.drawable.ptz_ezum_image_enhance_w; break;
		}
		// A code with no drawable in the table gets a fresh placeholder instead, dropping the
		// button built above, so an unknown code leaves an empty slot.
		if(iResource == 0) return GenEmptyPtzButton();
		else {
			ib.setImageResource(iResource);
			if(iButton == 2032) {	//Only Recover
				ib.setEnabled(parent.EZumRecover[parent.M_SINGLE_CH]);
			}
		}
		return ib;
	}
	/**
	 * Wraps a portrait button and its hidden arrow in a RelativeLayout; the arrow is added second,
	 * so it draws over the button when shown.
	 */
	private RelativeLayout GenNewPtzButtonBox(int iButton) {
		RelativeLayout rl_box = new RelativeLayout(parent);
		rl_box.addView(GenNewPtzButton(iButton, true), BTN_LP);
		rl_box.addView(GenArrowUp(iButton), ARROW_UP);
		return rl_box;
	}
	/**
	 * Converts a design size to pixels using PelmetraLib.scale, rounding to nearest. At scale 1.5,
	 * sc(12) is 18 and sc(1) is 2 (1.5 + 0.5). On any exception the unscaled value is returned.
	 */
	private int sc(int ScaleInt) {	//ScaleIntValue
		int s;
		try {
			float fScale = (float)ScaleInt,fScale_scale = fScale*(PelmetraLib.scale);
			s = (int) (fScale_scale + 0.5f);
		}catch(Exception e) {
			s = ScaleInt;
		}
		return s;
	}
	//EZum  ----------------------------------------------------- Start
	private int EZumBarProgress = 0;
	/**
	 * EZumBarProgress is the value shown while a seekbar is dragged, already shifted by minVal;
	 * EZumBarProgressTmp is the last value sent for the active bar, and the edit dialog reuses it
	 * to hold the value shown before editing. Both are shared by every bar and edit row.
	 */
	private int EZumBarProgressTmp = 0;
	/**
	 * Adds a bar row. The SeekBar runs from 0 to maxVal - minVal and shown values add minVal back,
	 * e.g. min -10, max 10 and now 3 give a max of 20 and progress 13, and dragging to progress 5
	 * shows -5.
	 */
	private void genEZumBarStyle(final String subHeader, String ItemName, final String ItemId,
			final int nowVal, final int minVal, int maxVal) {
		LinearLayout pll = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(ItemName);
		//Setting Value TextView
		final TextView val = new TextView(parent);
		val.setText(nowVal + "");
		val.setTextColor(parent.getResources().getColor(R.color.lgray));
		val.setTextSize(14);
		val.setSingleLine(true);
		val.setPadding(0, sc(2), 0, 0);
		//Setting SeekBar
		SeekBar sb = new SeekBar(parent);
		sb.setMax(maxVal - minVal);
		// Progress is set before the listener is attached, so building the row neither changes the
		// shared fields nor sends a command.
		sb.setProgress(nowVal - minVal);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
        		// A command goes out only if the value at release differs from the value at
        		// touch-down, so a tap without movement sends nothing. The previous value passed
        		// on is the one the row was built with.
        		if(EZumBarProgressTmp != EZumBarProgress) {
        			String cgiString = "command=set&channel=" + EZumChNo + "&code=" + ItemId + "&value=";
        			String sSaveVal = subHeader + ItemId + ".Bar.";
        			cgiString += EZumBarProgress;
        			saveEZumValue(cgiString, sSaveVal, EZumBarProgress + "", nowVal + "");
        			EZumBarProgressTmp = EZumBarProgress;
        		}
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            	// Touch-down records the starting value as both the current and the last-sent
            	// value.
            	EZumBarProgress = minVal + seekBar.getProgress();
            	EZumBarProgressTmp = EZumBarProgress;
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	EZumBarProgress = minVal + progress;
            	val.setText(EZumBarProgress + "");
            }
        });
		llBox.addView(sb,  E_BAR_LP);
		llBox.addView(val, E_BAR_VAL_LP);
		pll.addView(llBox, BTN_LP);
	}
	/**
	 * Adds an edit row whose value is a TextView styled as an edit box; tapping it opens
	 * clickEZumEdit with the row's range.
	 */
	private void genEZumEditStyle(final String subHeader, final String ItemName, final String ItemId,
			final int nowVal, final int minVal, final int maxVal) {
		LinearLayout pll = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(ItemName);
		//Setting Edit TextView
		final TextView val = new TextView(parent);
		val.setBackgroundResource(R.drawable.ezum_edit);
		val.setTextSize(16);
		val.setTextColor(parent.getResources().getColor(R.color.lgray));
		val.setText(nowVal + "");
		val.setPadding(sc(10), sc(6), 0, 0);
		val.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickEZumEdit(subHeader, val, ItemName, ItemId, nowVal, minVal, maxVal);
			}
		});
		llBox.addView(val, E_LIST_LP);
		pll.addView(llBox, BTN_LP);
	}
	/**
	 * Opens a dialog to type a new value for an edit row. The shown text is parsed into
	 * EZumBarProgressTmp first so the OK handler can tell whether anything changed.
	 */
	private void clickEZumEdit(final String subHeader, final TextView val, final String sItem, final String ItemId,
			final int nowVal, final int minVal, final int maxVal) {
		EZumBarProgressTmp = Integer.parseInt(val.getText().toString());
		LinearLayout mll = new LinearLayout(parent);
		mll.setOrientation(LinearLayout.HORIZONTAL);
		//Setting EditText
		final EditText et = new EditText(parent);
		et.setText(EZumBarProgressTmp + "");
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setBackgroundResource(R.drawable.selector_edit_text);
		et.setTextColor(parent.getResources().getColor(R.color.text_edit));
		et.setTextSize(16);
		et.setSingleLine(true);	//without new lines
		et.setPadding(sc(10), sc(2), 0, 0);
		// Input is limited to as many characters as maxVal has digits, e.g. 3 for a maximum of
		// 255, and the keyboard is numeric.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(("" + maxVal).length()) });	//set number length
		LinearLayout.LayoutParams llPa = new LinearLayout.LayoutParams(
				sc(140), sc(36));
		llPa.setMargins(sc(8), sc(8), sc(8), sc(8));
		mll.addView(et, llPa);
		//Setting Content TextView
		final TextView range = new TextView(parent);
		range.setText(minVal + " ~ " + maxVal);
		range.setTextColor(parent.getResources().getColor(R.color.text_edit));
		range.setTextSize(16);
		range.setSingleLine(true);	//without new lines
		llPa = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llPa.setMargins(sc(8), sc(8), sc(8), sc(8));
		mll.addView(range, llPa);
	    PelmetraLib.NewAlertDialogBuilder(parent)
	    .setTitle(sItem)
	    .setView(mll)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	try {
	        		int iTmp = Integer.parseInt(et.getText().toString());
	        		// Out-of-range entries only raise an alert naming the range; nothing is sent
	        		// and the row keeps its value. Unparseable text such as an empty field throws
	        		// NumberFormatException, caught below, with the same result.
	        		if(iTmp < minVal || iTmp > maxVal) {
	        			PelmetraLib.showAlarmDialogOK(parent, parent.getString(R.string.alert),
	        					sItem + " : " + minVal + " ~ " + maxVal);
	        		} else {
	        			// A value equal to the one shown is not sent; otherwise the command
	        			// carries the new value, the stored text is updated through saveEZumValue,
	        			// and the row shows the new number.
	        			if(EZumBarProgressTmp != iTmp) {
	        				String cgiString = "command=set&channel=" + EZumChNo + "&code=" + ItemId + "&value=";
	        				String sSaveVal = subHeader + ItemId + ".Edit.";
	        				cgiString += iTmp;
	        				saveEZumValue(cgiString, sSaveVal, iTmp + "", EZumBarProgressTmp + "");
	        				EZumBarProgressTmp = iTmp;
	        				val.setText(iTmp + "");
	        			}
	        		}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    }).show();
	} // End of clickEZumEdit()
	//-------------------------------------------------------------------------------------------------------------------------------
	private int EZumListPosition = 0;
	/**
	 * Adds a list row. EZumListPosition, shared by all list rows, is set to the entry whose value
	 * equals itemValue, and the shown text comes from showArr, which drops a leading "#" from the
	 * description.
	 */
	private void genEZumListStyle(final String subHeader, final String itemName, final String itemId, String itemValue,
			final String[] descArr, final String[] showArr, final String[] valueArr) {
		LinearLayout pll = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(itemName);
		//Setting Pos
		for(int i=0; i<valueArr.length; i++) {
			if(itemValue.equals(valueArr[i])) {
				EZumListPosition = i;
			}
		}
		final ImageView ivMore = new ImageView(parent);
		ivMore.setBackgroundResource(R.drawable.ezum_more);
		ivMore.setTag(EZumListPosition);
		// The "more" icon appears only for entries whose description starts with "#"; its tag
		// carries the index so the click handler can read that entry's shown text.
		ivMore.setVisibility(descArr[EZumListPosition].indexOf("#")==0 ? View.VISIBLE : View.GONE );
		ivMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The row title is passed as the back label and the selected entry's shown text as
				// the sub-panel name.
				clickEZumListMore(subHeader, itemId, itemName, showArr[(Integer) v.getTag()]);
			}
		});
		//Setting List TextView
		final TextView val = new TextView(parent);
		val.setBackgroundResource(R.drawable.ezum_list);
		val.setTextSize(16);
		val.setTextColor(parent.getResources().getColor(R.color.lgray));
		val.setText(showArr[EZumListPosition]);
		val.setPadding(sc(10), sc(6), 0, 0);
		val.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index is refreshed from this row's shown text before the dialog opens, since
				// another list row may have changed the shared index since.
				updateEZumListPosition(val, showArr);
				clickEZumList(subHeader, val, itemName, itemId, descArr, showArr, valueArr, ivMore);
			}
		});
		llBox.addView(val, E_LIST_LP);
 		llBox.addView(ivMore, E_LIST_MORE_LP);
		pll.addView(llBox, BTN_LP);
	}
	/**
	 * Sets EZumListPosition to the index of the shown text within showArr; when nothing matches,
	 * the index is left unchanged.
	 */
	private void updateEZumListPosition(TextView val, String[] showArr) {
		String sSelect = val.getText().toString();
		for(int i=0; i<showArr.length; i++) {
			if(sSelect.equals(showArr[i])) {
				EZumListPosition = i;
			}
		}
	}
	/**
	 * Shows a single-choice dialog with the current index checked. Picking a different entry sends
	 * its value, passes the old entry's value as previous, updates the row text, index and tag,
	 * and shows or hides the "more" icon by the "#" rule; picking the same entry only closes the
	 * dialog.
	 */
	private void clickEZumList(final String subHeader, final TextView val, String itemName, final String itemId,
			final String[] descArr, final String[] showArr, final String[] valueArr, final ImageView ivMore) {
		PelmetraLib.NewAlertDialogBuilder(parent)
		.setTitle(itemName)
		.setSingleChoiceItems(showArr, EZumListPosition, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				if(EZumListPosition != item) {
					String cgiString = "command=set&channel=" + EZumChNo + "&code=" + itemId + "&value=";
					String sSaveVal = subHeader + itemId + ".List.";
					cgiString += valueArr[item];
					saveEZumValue(cgiString, sSaveVal, valueArr[item], valueArr[EZumListPosition]);
					val.setText(showArr[item]);
					EZumListPosition = item;
					ivMore.setTag(item);
					ivMore.setVisibility(descArr[EZumListPosition].indexOf("#")==0 ? View.VISIBLE : View.GONE );
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	} // End of clickEZumList()
	/**
	 * Opens the sub-panel for a list entry marked with "#". The main panel is hidden before rows
	 * are built so that genEZumPanel, seeing it not shown, puts the new rows into llEzumSubItem.
	 * Child keys are read under subHeader + "#" + itemName + ".", e.g.
	 * "Ezum.CH1.Color.Mode.#Auto." for itemName Auto.
	 */
	private void clickEZumListMore(final String subHeader, String itemId, final String back, String itemName) {
		final LinearLayout pll = (LinearLayout)findViewById(R.id.llEzumPanel);
		final LinearLayout pll2 = (LinearLayout)findViewById(R.id.llEzumSubPanel);
		pll.setVisibility(View.GONE);
		pll2.setVisibility(View.VISIBLE);
		//Back
		ImageView ivEzumSubBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		// Both the back arrow and the title return to the parent level through clickEZumListBack,
		// with back naming the level being left.
		ivEzumSubBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickEZumListBack(subHeader, back);
			}
		});
		//Title
		TextView tvEzumSubTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		tvEzumSubTitle.setText(back);
		tvEzumSubTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickEZumListBack(subHeader, back);
			}
		});
		LinearLayout mll = (LinearLayout)findViewById(R.id.llEzumSubItem);
		mll.removeAllViews();
		String sTarget = subHeader + "#" + itemName + ".";
		String result = PelmetraLib.getCgiVal(EZumChResult, sTarget + "items=");
		// With no "items=" entry the sub-panel stays open and empty, and the tuneEZumSetupPanel
		// call at the end is not made.
		if(result.equals("")) return;
		String[] s = result.split(",");
		for(int i=0; i<s.length; i++) {
			// Each entry's name is the text before ";"; an entry with its own "items=" key becomes
			// a group row, any other becomes a leaf row parsed by CreateEZumStyle.
			String sItem = s[i].split(";")[0];
			String sNewSubHeader = sTarget + sItem + ".";
			if(EZumChResult.indexOf(sNewSubHeader + "items=") >= 0) {
				genEZumGroupStyle(sNewSubHeader, sItem);
			} else {
				result = PelmetraLib.getCgiVal(EZumChResult, sNewSubHeader);
				CreateEZumStyle(sNewSubHeader, result, sItem);
			}
		}
		// Hands the stored EZumBtnId and true to the activity's tuneEZumSetupPanel once the rows
		// are built.
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public int EZumChNo = 1;
	/**
	 * EZumChNo is the channel number placed in every EZum command string and EZumBtnId the code of
	 * the button whose panel is open; GenEZumControlItems sets both.
	 */
	private int EZumBtnId = 0;
	/**
	 * The channel's setting text, one key=value per line, copied from the activity's store when a
	 * panel is generated and rewritten by saveEZumValue after each change.
	 */
	private String EZumChResult = "";
	/**
	 * Records a new value in EZumChResult and forwards the change. Each line starting with
	 * sSaveVal has the value between that prefix and the first "=" replaced while the part after
	 * "=" is kept, e.g. sSaveVal + "50=0:100" becomes sSaveVal + "60=0:100" for Value 60. The
	 * command string, the rewritten text and the previous value then go to the activity's
	 * SetEZumBarValue.
	 */
	private void saveEZumValue(String cgiString, String sSaveVal, String Value, String ValTmp) {
		// Splitting drops trailing empty strings, so the newline appended to every line below does
		// not pile up blank lines across repeated saves.
		String[] sResult = EZumChResult.split("\n");
		String result = "";
		for(int i=0; i<sResult.length; i++) {
			if(sResult[i].indexOf(sSaveVal) == 0) {
				result += sSaveVal + Value + "=";
				result += sResult[i].replace(sSaveVal, "").split("=")[1];
				result += "\n";
			} else {
				result += sResult[i] + "\n";
			}
		}
		EZumChResult = result;
		parent.SetEZumBarValue(cgiString, result, ValTmp);
	}
	/**
	 * Goes back one level. Cutting back and its dot off the end of subHeader gives the parent
	 * path, e.g. "Ezum.CH1.Color.Group." with back "Group" becomes "Ezum.CH1.Color.". If that
	 * parent has its own "items=" key and more than three dot-separated parts it is reopened as a
	 * group; otherwise the main panel returns, as for "Ezum.CH1.Color." with its three parts.
	 */
	private void clickEZumListBack(String subHeader, String back) {
		String sTarget = subHeader.substring(0, subHeader.length()-back.length()-1);
		String[] tmp = sTarget.split("\\.");
		if(EZumChResult.indexOf(sTarget + "items=") >= 0 && tmp.length > 3) {
			clickEZumGroup(sTarget, tmp[tmp.length-1]);
		} else {
			final LinearLayout pll = (LinearLayout)findViewById(R.id.llEzumPanel);
			final LinearLayout pll2 = (LinearLayout)findViewById(R.id.llEzumSubPanel);
			pll.setVisibility(View.VISIBLE);
			pll2.setVisibility(View.GONE);
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	private LinearLayout genEZumPanel() {
		// Rows go to the main panel while it is shown and to the sub-panel item list otherwise,
		// which is why the drill-down methods change visibility before generating rows.
		LinearLayout pll = (LinearLayout)findViewById(R.id.llEzumPanel);
		if(!pll.isShown()) {	//Deeper list(more) ?
			pll = (LinearLayout)findViewById(R.id.llEzumSubItem);
		}
		return pll;
	}
	/**
	 * Creates a horizontal row holding the item's title in its fixed-width cell; callers append
	 * the control and then add the row to a panel.
	 */
	private LinearLayout genBoxAndTitle(String ItemName) {
		LinearLayout llBox = new LinearLayout(parent);
		llBox.setOrientation(LinearLayout.HORIZONTAL);
		llBox.setLayoutParams(E_BOX_LP);
		llBox.setPadding(sc(4), sc(4), sc(4), sc(4));
		TextView title = new TextView(parent);
		title.setText(ItemName);
		title.setTextColor(parent.getResources().getColor(R.color.white));
		title.setTextSize(16);
		title.setSingleLine(true);
		title.setPadding(0, sc(2), 0, 0);
		llBox.addView(title, E_TITLE_LP);
		return llBox;
	}
	/**
	 * Adds a row whose icon opens the nested group stored at subHeader.
	 */
	private void genEZumGroupStyle(final String subHeader, final String ItemName) {
		LinearLayout pll = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(ItemName);
		ImageView iv = new ImageView(parent);
		iv.setBackgroundResource(R.drawable.ezum_group);
		iv.setPadding(sc(10), sc(6), 0, 0);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickEZumGroup(subHeader, ItemName);
			}
		});
		llBox.addView(iv, E_LIST_LP);
		pll.addView(llBox, BTN_LP);
	}
	/**
	 * Opens a nested group in the sub-panel with the same steps as clickEZumListMore, except that
	 * child keys are read directly under subHeader with no "#" segment.
	 */
	private void clickEZumGroup(final String subHeader, final String back) {
		final LinearLayout pll = (LinearLayout)findViewById(R.id.llEzumPanel);
		final LinearLayout pll2 = (LinearLayout)findViewById(R.id.llEzumSubPanel);
		pll.setVisibility(View.GONE);
		pll2.setVisibility(View.VISIBLE);
		//Back
		ImageView ivEzumSubBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		ivEzumSubBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickEZumListBack(subHeader, back);
			}
		});
		//Title
		TextView tvEzumSubTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		tvEzumSubTitle.setText(back);
		tvEzumSubTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickEZumListBack(subHeader, back);
			}
		});
		LinearLayout mll = (LinearLayout)findViewById(R.id.llEzumSubItem);
		mll.removeAllViews();
		String sTarget = subHeader;
		String result = PelmetraLib.getCgiVal(EZumChResult, sTarget + "items=");
		if(result.equals("")) return;
		String[] s = result.split(",");
		for(int i=0; i<s.length; i++) {
			String sItem = s[i].split(";")[0];
			String sNewSubHeader = sTarget + sItem + ".";
			if(EZumChResult.indexOf(sNewSubHeader + "items=") >= 0) {
				genEZumGroupStyle(sNewSubHeader, sItem);
			} else {
				result = PelmetraLib.getCgiVal(EZumChResult, sNewSubHeader);
				CreateEZumStyle(sNewSubHeader, result, sItem);
			}
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} // End of clickEZumGroup()
	//-------------------------------------------------------------------------------------------------------------------------------
	private void genEZumSwitchStyle(final String subHeader, String ItemName, final String ItemId,
			String nowVal, String values1, final String values1s, String values2, final String values2s) {
		// Adds a toggle row between two labels. It starts checked when nowVal equals values2s, the
		// raw value of the second option.
		LinearLayout pll = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(ItemName);
		TextView val1 = new TextView(parent);
		val1.setText(values1);
		val1.setTextColor(parent.getResources().getColor(R.color.lgray));
		val1.setTextSize(14);
		val1.setSingleLine(true);
		val1.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams llPa1 = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		llPa1.setMargins(0, 0, sc(8), 0);
		llPa1.gravity = Gravity.CENTER;
		llBox.addView(val1, llPa1);
		//Setting Switch
		final ToggleButton tb = new ToggleButton(parent);
		tb.setTextOn("");
		tb.setTextOff("");
		tb.setBackgroundResource(R.drawable.selector_toggle_ezum);
		tb.setChecked(nowVal.equals(values2s));
		tb.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
				String cgiString = "command=set&channel=" + EZumChNo + "&code=" + ItemId + "&value=";
				String sSaveVal = subHeader + ItemId + ".Switch.";
				// By the time onClick runs the toggle has already changed state, so checked means
				// the second option was just chosen: values2s is sent and values1s passed as the
				// previous value, and the reverse when unchecked.
				String sVal1 = tb.isChecked() ? values2s : values1s;
				String sVal2 = tb.isChecked() ? values1s : values2s;
				cgiString += sVal1;
				saveEZumValue(cgiString, sSaveVal, sVal1, sVal2);
	        }
	    });
		llBox.addView(tb,  E_SWITCH_LP);
		//Setting Value TextView
		TextView val2 = new TextView(parent);
		val2.setText(values2);
		val2.setTextColor(parent.getResources().getColor(R.color.lgray));
		val2.setTextSize(14);
		val2.setSingleLine(true);
		val2.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams llPa2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llPa2.setMargins(sc(8), 0, 0, 0);
		llPa2.gravity = Gravity.CENTER;
		llBox.addView(val2, llPa2);
		pll.addView(llBox, BTN_LP);
	}
	/**
	 * Adds a button row that sends itemValue on each tap; it passes null for the text and previous
	 * value and leaves EZumChResult as it is.
	 */
	private void genEZumButtonStyle(String ItemName, final String ItemId, final String itemValue, String values) {
		LinearLayout pll = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(ItemName);
		//Setting Button
		TextView val = new TextView(parent);
		val.setBackgroundResource(R.drawable.selector_ezum_btn);
		val.setTextSize(16);
		val.setTextColor(parent.getResources().getColor(R.color.lgray));
		val.setText(values);
		val.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				String cgiString = "command=set&channel=" + EZumChNo + "&code=" + ItemId + "&value=";
				cgiString += itemValue;
				parent.SetEZumBarValue(cgiString, null, null);
	        }
	    });
		val.setGravity(Gravity.CENTER);
		llBox.addView(val, E_BUTTON_LP);
		pll.addView(llBox, BTN_LP);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	private void CreateEZumStyle(String subHeader, String ss, String ItemName) {
		// Parses one entry of the form ItemId.Style.Current=Spec and adds the matching row, e.g.
		// "S1.Bar.50=0:100" becomes a bar at 50 with range 0 to 100. Edit specs are min:max too; a
		// Button spec is label:value; a Switch spec is two label:value pairs split by a comma; a
		// List spec is any number of such pairs, where a label starting with "#" marks an entry
		// with a sub-panel. Text after ";" in a label is dropped, and unknown styles add nothing.
		try {
			String key = ss.split("=")[0];
			String value = ss.split("=")[1];
			String ItemId = key.split("\\.")[0];
			String ItemStyle = key.split("\\.")[1];
			String ItemValue = key.split("\\.")[2];
			if(ItemStyle.equalsIgnoreCase("Bar")) {
				int nowVal = Integer.parseInt(ItemValue);
				int minVal = Integer.parseInt(value.split(":")[0]);
				int maxVal = Integer.parseInt(value.split(":")[1]);
				genEZumBarStyle(subHeader, ItemName, ItemId, nowVal, minVal, maxVal);
			} else if(ItemStyle.equalsIgnoreCase("Edit")) {
				int nowVal = Integer.parseInt(ItemValue);
				int minVal = Integer.parseInt(value.split(":")[0]);
				int maxVal = Integer.parseInt(value.split(":")[1]);
				genEZumEditStyle(subHeader, ItemName, ItemId, nowVal, minVal, maxVal);
			} else if(ItemStyle.equalsIgnoreCase("Button")) {
				String values = value.split(":")[0];
				values = values.split(";")[0];
				genEZumButtonStyle(ItemName, ItemId, value.split(":")[1], values);
			} else if(ItemStyle.equalsIgnoreCase("Switch")) {
				String nowVal = ItemValue;
				String values1, values1s, values2, values2s;
				values1 = value.split(",")[0].split(":")[0];
				values1 = values1.split(";")[0];
				values1s = value.split(",")[0].split(":")[1];
				values2 = value.split(",")[1].split(":")[0];
				values2 = values2.split(";")[0];
				values2s = value.split(",")[1].split(":")[1];
				genEZumSwitchStyle(subHeader, ItemName, ItemId, nowVal,
						values1, values1s, values2, values2s);
			} else if(ItemStyle.equalsIgnoreCase("List")) {
				String nowVal= ItemValue;
				String[] ssArr = value.split(",");
				String[] descArr= new String[ssArr.length];
				String[] showArr= new String[ssArr.length];
				String[] valueArr = new String[ssArr.length];
				for(int i=0; i<ssArr.length; i++) {
					descArr[i] = ssArr[i].split(":")[0];
					descArr[i] = descArr[i].split(";")[0];
					valueArr[i] = ssArr[i].split(":")[1];
					// Only a leading "#" is removed, so "#Auto" shows as "Auto" while descArr
					// keeps the mark for the more-icon rule.
					showArr[i] = descArr[i].indexOf("#")==0 ? descArr[i].substring(1) : descArr[i];
				}
				genEZumListStyle(subHeader, ItemName, ItemId, nowVal, 
						descArr, showArr, valueArr);
			}
		} catch(Exception e) {
			// A malformed entry, such as one missing a part or with a non-numeric bound, is logged
			// and skipped here, so the caller's loop still builds the other rows.
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
	} // End of CreateEZumStyle()
	/**
	 * Section name used in the EZum keys for each button code; other codes give an empty string,
	 * which yields a target such as "Ezum.CH1.." in GenEZumControlItems.
	 */
	private String getEZumBtnString(int btnId) {
		String result = null;
		switch(btnId) {
			case 2033: result = "Day&Night"; break;
			case 2034: result = "Lighting Control"; break;
			case 2035: result = "Noise Reduction"; break;
			case 2036: result = "Optical"; break;
			case 2037: result = "Color"; break;
			case 2038: result = "Image Enhance"; break;
			default: result = "";
		}
		return result;
	}
	/**
	 * Fills the main EZum panel for channel ChNo (1-based) and button btnId, storing both plus the
	 * channel text for the drill-down and save methods. For ChNo 2 and btnId 2037 the top-level
	 * list is read from "Ezum.CH2.Color.items=".
	 */
	public void GenEZumControlItems(int ChNo, int btnId) {
		try {
			LinearLayout pll = (LinearLayout)findViewById(R.id.llEzumPanel);
			// Old rows are removed first; the sub-panel item list is not cleared here.
			pll.removeAllViews();
			EZumBtnId = btnId;
			String EZumBtnString = getEZumBtnString(btnId);
			EZumChNo = ChNo;
			// myEZum is indexed from 0, hence ChNo - 1; a ChNo of 0 or past the array's end throws
			// and is caught below, leaving the panel empty.
			EZumChResult = parent.o.myEZum[ChNo-1];
			String target	= "Ezum.CH" + ChNo + "." + EZumBtnString + ".";
			String result	= PelmetraLib.getCgiVal(EZumChResult, target + "items=");
			// An empty item list returns with the panel cleared.
			if(result.equals("")) return;
			String[] s = result.split(",");
			for(int i=0; i<s.length; i++) {
				String ItemName = s[i].split(";")[0];
				String subHeader = target + ItemName + ".";
				// An item counts as a group when its own "items=" key appears anywhere in the
				// text.
				if(EZumChResult.indexOf(subHeader + "items=") >= 0) {	//There has more items in this ItemName.
					genEZumGroupStyle(subHeader, ItemName);
				} else {
					String ss = PelmetraLib.getCgiVal(EZumChResult, subHeader);
					CreateEZumStyle(subHeader, ss, ItemName);
				}
			}
		} catch(Exception e) {
			// Any failure is logged and stops generation, leaving the rows added so far in place.
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
	} // End of GenEZumControlItems()
	//EZum  ----------------------------------------------------- End
	public int getChannelResId(boolean isVideo, int ChannelNo, boolean isPortrait) {
		// Maps a 1-based channel to its button id by kind and orientation, e.g. (true, 3, false)
		// gives ibSingleCh03_h; channels outside 1 to 16 give 0.
		switch(ChannelNo) {
		case 1: return	isVideo	? (isPortrait ? R.id.ibSingleCh01 : R.id.ibSingleCh01_h) :
								  (isPortrait ? R.id.ibAudioCh01  : R.id.ibAudioCh01_h);
		case 2: return	isVideo	? (isPortrait ? R.id.ibSingleCh02 : R.id.ibSingleCh02_h) :
								  (isPortrait ? R.id.ibAudioCh02  : R.id.ibAudioCh02_h);
		case 3: return	isVideo	? (isPortrait ? R.id.ibSingleCh03 : R.id.ibSingleCh03_h) :
								  (isPortrait ? R.id.ibAudioCh03  : R.id.ibAudioCh03_h);
		case 4: return	isVideo	? (isPortrait ? R.id.ibSingleCh04 : R.id.ibSingleCh04_h) :
								  (isPortrait ? R.id.ibAudioCh04  : R.id.ibAudioCh04_h);
		case 5: return	isVideo	? (isPortrait ? R.id.ibSingleCh05 : R.id.ibSingleCh05_h) :
								  (isPortrait ? R.id.ibAudioCh05  : R.id.ibAudioCh05_h);
		case 6: return	isVideo	? (isPortrait ? R.id.ibSingleCh06 : R.id.ibSingleCh06_h) :
								  (isPortrait ? R.id.ibAudioCh06  : R.id.ibAudioCh06_h);
		case 7: return	isVideo	? (isPortrait ? R.id.ibSingleCh07 : R.id.ibSingleCh07_h) :
								  (isPortrait ? R.id.ibAudioCh07  : R.id.ibAudioCh07_h);
		case 8: return	isVideo	? (isPortrait ? R.id.ibSingleCh08 : R.id.ibSingleCh08_h) :
								  (isPortrait ? R.id.ibAudioCh08  : R.id.ibAudioCh08_h);
		case 9: return	isVideo	? (isPortrait ? R.id.ibSingleCh09 : R.id.ibSingleCh09_h) :
								  (isPortrait ? R.id.ibAudioCh09  : R.id.ibAudioCh09_h);
		case 10:return	isVideo	? (isPortrait ? R.id.ibSingleCh10 : R.id.ibSingleCh10_h) :
								  (isPortrait ? R.id.ibAudioCh10  : R.id.ibAudioCh10_h);
		case 11:return	isVideo	? (isPortrait ? R.id.ibSingleCh11 : R.id.ibSingleCh11_h) :
								  (isPortrait ? R.id.ibAudioCh11  : R.id.ibAudioCh11_h);
		case 12:return	isVideo	? (isPortrait ? R.id.ibSingleCh12 : R.id.ibSingleCh12_h) :
								  (isPortrait ? R.id.ibAudioCh12  : R.id.ibAudioCh12_h);
		case 13:return	isVideo	? (isPortrait ? R.id.ibSingleCh13 : R.id.ibSingleCh13_h) :
								  (isPortrait ? R.id.ibAudioCh13  : R.id.ibAudioCh13_h);
		case 14:return	isVideo	? (isPortrait ? R.id.ibSingleCh14 : R.id.ibSingleCh14_h) :
								  (isPortrait ? R.id.ibAudioCh14  : R.id.ibAudioCh14_h);
		case 15:return	isVideo	? (isPortrait ? R.id.ibSingleCh15 : R.id.ibSingleCh15_h) :
								  (isPortrait ? R.id.ibAudioCh15  : R.id.ibAudioCh15_h);
		case 16:return	isVideo	? (isPortrait ? R.id.ibSingleCh16 : R.id.ibSingleCh16_h) :
								  (isPortrait ? R.id.ibAudioCh16  : R.id.ibAudioCh16_h);
		default: return 0;
		}
	}
}
