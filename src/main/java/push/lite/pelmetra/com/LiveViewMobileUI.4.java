package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.Arrays;
import java.util.List;

public class LiveViewMobileUI extends Activity implements TypeDefine {

  public static int MAX_CH = 64;

  public LiveViewMobileUI_Lib mUILib;
  public LiveOO o = new LiveOO();
  public Callback cb;

  public boolean bPortrait = true;
  public boolean PtzControlShowFlag = false;
  public boolean PtzSetupShowFlag = false;
  private int PtzBtnKey = 0;
  private int textColorBtnOn = 0;
  private int textColorBtnOff = 0;
  private int iPreset = -1;

  public boolean EZumShowOn[];

  int PresetIDMin;
  int PresetIDMax;
  String beforePresetID;

  private Context mContext;
  private ViewPager vpPtzControl;
  private KScrollView svPtzControl_h;
  private int[] PtzBtnArr;

  private RelativeLayout rlPtzSetupBar;

  // Presets
  EditText etPresetID;

  private View.OnClickListener clickButton;
  private View.OnLongClickListener longClickButton;
  private SeekBar.OnSeekBarChangeListener changeSeekBBar;

  /**
   * Rebuilds the PTZ button panel for the current channel: a paged ViewPager in portrait, a
   * horizontal scroll view in landscape.
   */
  public void initPtzControlPanel() {

    // Cleared before the early return, so the pager is left empty when there is nothing to show.
    vpPtzControl.removeAllViews();

    LOG(LL.V, "initPtzControlPanel() bPortrait="+bPortrait);

    // Nothing is built unless the panel is shown and PtzBtnArr holds at least one key.
    if (!PtzControlShowFlag || PtzBtnArr == null || 1 > PtzBtnArr.length) {
      LOG(LL.W, "PtzBtnArr null return!!!");
      return;
    }

    mUILib.EZumChNo = cb.getNewCurrentCH();

    // button that is put in front of the PTZ buttons for Risetech Security
    int PtzControlBtnArrAddOSD_PA[] = { 3003 };

    int tmpPtzControlBtnArr[] = null;
    // EZumShowOn is indexed by channel number. Channels above MAX_CH skip this branch and keep
    // every button, E/ZUM keys included.
    if (cb.getNewCurrentCH() <= MAX_CH && !EZumShowOn[cb.getNewCurrentCH()]) {

      // E/ZUM is off: leave out the E/ZUM buttons
      tmpPtzControlBtnArr = new int[PtzBtnArr.length];

      // k counts the kept keys. Slots of tmpPtzControlBtnArr from k onward stay 0.
      int i = 0, k = 0;
      for (i = 0; i < PtzBtnArr.length; i++) {
        // Keys 2032 to 2038 are the E/ZUM buttons. For example, {2006, 2033, 2012} becomes {2006,
        // 2012, 0} with k = 2.
        if (PtzBtnArr[i] >= 2032 && PtzBtnArr[i] <= 2038)
          continue;
        tmpPtzControlBtnArr[k++] = PtzBtnArr[i];
      }

      if (o.isRisetechSecurity) {
        // Grows the array while keeping 3003 at index 0, so the copy below starts at index 1.
        PtzControlBtnArrAddOSD_PA = Arrays.copyOf(PtzControlBtnArrAddOSD_PA, PtzControlBtnArrAddOSD_PA.length + tmpPtzControlBtnArr.length);
        System.arraycopy(tmpPtzControlBtnArr, 0, PtzControlBtnArrAddOSD_PA, 1, tmpPtzControlBtnArr.length);
      } else {
        // Trims the trailing zero slots: {2006, 2012, 0} with k = 2 gives {2006, 2012}.
        PtzControlBtnArrAddOSD_PA = Arrays.copyOf(tmpPtzControlBtnArr, k);
      }

    } else {

      if (o.isRisetechSecurity) {
        PtzControlBtnArrAddOSD_PA = Arrays.copyOf(PtzControlBtnArrAddOSD_PA, PtzControlBtnArrAddOSD_PA.length + PtzBtnArr.length);
        System.arraycopy(PtzBtnArr, 0, PtzControlBtnArrAddOSD_PA, 1, PtzBtnArr.length);
      } else {
        // clone gives a separate array, so PtzBtnArr itself is never passed to the button
        // builders.
        PtzControlBtnArrAddOSD_PA = PtzBtnArr.clone();
      }

    }

    // Landscape has no pager. It returns here, so the pager adapter and page listener are set only
    // in portrait.
    if (!bPortrait) {
      svPtzControl_h.removeAllViews();
      svPtzControl_h.addView(mUILib.GetPtzControlBtnView_h(PtzControlBtnArrAddOSD_PA));
      svPtzControl_h.scrollTo(0, 0);
      return;
    }

    final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(PtzControlBtnArrAddOSD_PA);

    PagerAdapter adapter = new PagerAdapter() {
      @Override
      public int getCount() {
        return lvPtzControl.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)lvPtzControl.get(position));
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(lvPtzControl.get(position));
        // Returns the view itself as the page key, which isViewFromObject depends on.
        return lvPtzControl.get(position);
      }
    };
    vpPtzControl.setAdapter(adapter);
    vpPtzControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
      @Override
      public void onPageSelected(int position) {
      }
      @Override
      public void onPageScrollStateChanged(int state) {
        // Any page drag or settle closes an open setup bar.
        checkPtzControlButtons();
      }
    });
    vpPtzControl.setCurrentItem(0);

  }

  /**
   * Handles a PTZ button press. Some keys send a command or open a dialog directly; all other keys
   * toggle the setup bar for that key.
   */
  public void showPtzSetupAnim(int key) {

    // Pressing a different key while a bar is open closes the old bar first. That also resets
    // PtzBtnKey to 0.
    if (PtzBtnKey > 0 && PtzBtnKey != key && PtzSetupShowFlag) {
      PtzSetupShowFlag = false;
      showPtzSetupPanel(PtzBtnKey); // Hide setup bar
    }

    switch (key) {
      case 1999: {
        SetFaceRecognition();
        break;
      }
      case 2006: {
        cb.clickSetPtzCommand(4);
        break;
      }
      case 2007: {
        cb.clickSetPtzCommand(31); // 0x1F
        break;
      }
      case 2008: {
        cb.clickSetPtzCommand(30); // 0x1E
        setDPTZ_OFF();
        break;
      }
      case 2009: {
        SetDPTZ();
        break;
      }
      case 2010: {
        if (!o.IsSupportPTZCgi) cb.clickSetPtzCommand(1);
        break;
      }
      case 2011: {
        if (!o.IsSupportPTZCgi) cb.clickSetPtzCommand(0);
        break;
      }
      case 2013: {
        cb.clickSetPtzCommand(29); // 0x1D
        break;
      }
      case 2014: {
        cb.clickSetFaceDetect();
        break;
      }
      case 2015: {
        cb.clickSetPtzCommand(33); // 0x21
        break;
      }
      case 2016: {
        cb.clickSetPtzCommand(32); // 0x20
        break;
      }
      case 2017: {
        cb.clickSetPtzCommand(2);
        break;
      }
      case 2018: {
        cb.clickSetPtzCommand(3);
        break;
      }
      case 2020: {
        SetEPTZ();
        break;
      }
      case 2022: {
        SetRecord();
        break;
      }
      case 2025: {
        cb.clickSetPtzCommand(34); // 0x22
        break;
      }
      case 2026: {
        SetPtzSwipe(true);
        break;
      }
      case 2027: {
        SetQuickPTZ();
        break;
      }
      case 2029: {
        SetFocusZone();
        break;
      }
      case 2030: {
        SetFrameRateControl();
        break;
      }
      case 2031: {
        ShowEZumPtzBtns();
        break;
      }
      case 2032: {
        dialogRecoverEZum();
        break;
      }
      default: {
        // 2019 and 2004 act directly only under these flags; otherwise they fall through and open
        // their setup bar.
        if (key == 2019 && (o.IsIPCam || o.IsGoNvr)) {
          SetAlarmOut();
          break;
        }
        if (key == 2004 && !o.myIRIntensity) {
          SetIRControl();
          break;
        }
        if (bPortrait) {
          LOG(LL.V, "showPtzSetupAnim(" + key + ")");
          // Fades in when the bar is hidden and fades out when it is shown. The flag is not
          // toggled here.
          int bg = !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout;
          startAnimationBC(6, bg, rlPtzSetupBar, null, key);
        } else {
          // show/close setup panels
          PtzSetupShowFlag = !PtzSetupShowFlag;
          showPtzSetupPanel(key);
        }
        break;
      }
    }
  }

  /**
   * Applies PtzSetupShowFlag to the setup bar for the given key, then positions it and fills in
   * its controls.
   */
  private void showPtzSetupPanel(int key) {
    LOG(LL.V, "showPtzSetupPanel = " + key + "  flag=" + PtzSetupShowFlag);

    rlPtzSetupBar.setVisibility(PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE);

    // Bar background
    boolean isSetupPanelH = true;
    // In portrait only the E/ZUM keys 2033 to 2038 use the horizontal-bar background. Landscape
    // always uses it.
    if (bPortrait) {
      if (key >= 2033 && key <= 2038)
        isSetupPanelH = true;
      else
        isSetupPanelH = false;
    }
    rlPtzSetupBar.setBackgroundColor(getResources().getColor(isSetupPanelH ? R.color.live_bar_h_bg : R.color.live_tail_bg));

    // PtzBtnKey names the key whose bar is open; 0 means no bar is open.
    PtzBtnKey = PtzSetupShowFlag ? key : 0;
    showPtzSetupButtons(key);
  }

  private void checkPtzControlButtons() {
    // for setup page switch
    if (PtzBtnKey > 0 && PtzSetupShowFlag) {
      PtzSetupShowFlag = false;
      showPtzSetupPanel(PtzBtnKey); // Hide setup bar
    }
  }

  /**
   * Places the setup bar next to the pressed button, then shows the panel for that key. Keys not
   * listed below are only positioned.
   */
  private void showPtzSetupButtons(int key) {

    // set the location of bar depending on button
    ImageButton ibClick = (ImageButton) findViewById(bPortrait ? key : (2000000+key));
    if (ibClick == null) {
      LOG(LL.W, "showPtzSetupButtons(" + key + ") but button is null!!!");
      return;
    }
    LOG(LL.V, "showPtzSetupButtons...");

    // Landscape offsets the bar past the control column and off the right edge. Portrait uses no
    // offsets.
    final float SET_RUL_BASE_PTZ_CONTROL = bPortrait ? 0 : sc(150);
    final float SET_RUL_BASE_RIGHT = bPortrait ? 0 : sc(60);

    if (bPortrait) {
      setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
    } else if (key >= 2033 && key <= 2038) {
      setViewMargins(rlPtzSetupBar, (int) SET_RUL_BASE_PTZ_CONTROL, 0, (int) SET_RUL_BASE_RIGHT, 0);
    } else {

      int loc[] = { -1, -1 };
      // Fills loc with the button's x and y on screen.
      ibClick.getLocationOnScreen(loc);

      if (key == 2012) {
        // keep the bar inside the screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // 250 is raw pixels and is not passed through sc().
        int vHeight = 250;
        // Keeps the preset bar inside the screen: with height 1080 and loc[1] 900, 900 + 250 >
        // 1080, so top becomes 830.
        int top =loc[1]+vHeight>height?height-vHeight:loc[1];
        setViewMargins(rlPtzSetupBar, (int) SET_RUL_BASE_PTZ_CONTROL, top, (int) SET_RUL_BASE_RIGHT, 0);
      } else {
        setViewMargins(rlPtzSetupBar, (int) SET_RUL_BASE_PTZ_CONTROL, loc[1], (int) SET_RUL_BASE_RIGHT, 0);
      }
    }

    switch (key) {

      case 2004: showIRIntensityPanel(); break;
      case 2005: showLEDLevelPanel(); break;
      case 2012: showPresetPanel(); break;
      case 2019: showAlarmOutDurationPanel(); break;
      case 2023: showShutterLevelPanel(); break;

      /*---------- H/A -----------*/
      case 2024: {
        showHaPanel();
        break;
      }

      case 2028: {
        showStreamTypePanel();
        break;
      }

      /*---------- E/ZUM -----------*/
      case 2033:
      case 2034:
      case 2035:
      case 2036:
      case 2037:
      case 2038:
      {
        showEZumSetupPanel(key);
        break;
      }

      case 3001: {
        showAlarmOutControlPanel();
        break;
      }

      case 3002: {
        showOverHeadDoorPanel();
        break;
      }
    }
  }

  private void showLEDLevelPanel() {
    // The same method opens and closes the panel; PtzSetupShowFlag decides which.
    if (PtzSetupShowFlag) {
      checkPtzSetupPanel(2005);

      // get current value
      updateLEDLevelBtn();
    } else {
      checkPtzSetupPanel(0);
    }
  }

  private void updateLEDLevelBtn() {
    SeekBar sbBarLED = (SeekBar) findViewById(R.id.sbBbarLED);
    // The listener is attached before the current value is requested.
    sbBarLED.setOnSeekBarChangeListener(changeSeekBBar);
    cb.getLEDLevel();
  }

  public void updateLEDLevelProgress(String level) {
    // A null or non-numeric level is ignored, and the bar keeps its previous progress.
    try {
      SeekBar sbBarLED = (SeekBar) findViewById(R.id.sbBbarLED);
      sbBarLED.setProgress(Integer.parseInt(level));
    }
    catch (Exception e) {
    }
  }

  private void showShutterLevelPanel() {
    if (PtzSetupShowFlag) {
      checkPtzSetupPanel(2023);

      // get current value
      updateShutterLevelBtn();
    } else {
      checkPtzSetupPanel(0);
    }
  }

  private void updateShutterLevelBtn() {
    SeekBar sbBarShutter = (SeekBar) findViewById(R.id.sbBbarShutter);
    sbBarShutter.setOnSeekBarChangeListener(changeSeekBBar);
    cb.getShutterLevel();
  }

  public void updateShutterLevelProgress(String level) {
    try {
      SeekBar sbBarShutter = (SeekBar) findViewById(R.id.sbBbarShutter);
      sbBarShutter.setProgress(Integer.parseInt(level));
    }
    catch (Exception e) {
    }
  }

  /*---------- presets -----------*/

  private void showPresetPanel() {
    if (PtzSetupShowFlag) {
      checkPtzSetupPanel(2012);

      // get current value
      updatePresetBtn();
    } else {
      checkPtzSetupPanel(0);
    }
  }

  private void updatePresetBtn() {
    if (o.isPelmetraLiteIPCFlag) {
      TextView tvPreset_1 = (TextView) findViewById(R.id.tvPreset1);
      TextView tvPreset_2 = (TextView) findViewById(R.id.tvPreset2);
      TextView tvPreset_3 = (TextView) findViewById(R.id.tvPreset3);
      TextView tvPreset_4 = (TextView) findViewById(R.id.tvPreset4);
      TextView tvPreset_5 = (TextView) findViewById(R.id.tvPreset5);
      TextView tvPreset_6 = (TextView) findViewById(R.id.tvPreset6);

      tvPreset_1.setVisibility(View.GONE);
      tvPreset_2.setVisibility(View.GONE);
      tvPreset_3.setVisibility(View.GONE);
      tvPreset_4.setVisibility(View.GONE);
      tvPreset_5.setVisibility(View.GONE);
      tvPreset_6.setVisibility(View.GONE);

      this.etPresetID = (EditText) findViewById(R.id.etPresetID);
      TextView tvPresetGo = (TextView) findViewById(R.id.tvPresetGo);
      TextView tvPresetAdd = (TextView) findViewById(R.id.tvPresetAdd);
      TextView tvPresetDel = (TextView) findViewById(R.id.tvPresetDel);
      TextView tvPresetQuit = (TextView) findViewById(R.id.tvPresetQuit);

      this.etPresetID.setVisibility(View.VISIBLE);
      tvPresetGo.setVisibility(View.VISIBLE);
      tvPresetAdd.setVisibility(View.VISIBLE);
      tvPresetDel.setVisibility(View.VISIBLE);
      tvPresetQuit.setVisibility(View.VISIBLE);

      if (this.etPresetID != null) {
        this.beforePresetID = "";
        this.etPresetID.setText(this.beforePresetID);

        this.etPresetID.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newStr = s.toString();
            LOG("updatePresetBtn -> onTextChanged -> s = "+newStr);
            try {
              if (!newStr.equals("")) {
                // restore the last valid ID when the input is out of range
                if (!PelmetraLib.isBetweenRangeOfNumbers(newStr, PresetIDMin, PresetIDMax)) {
                  LOG("updatePresetBtn -> onTextChanged -> Invalid -> beforePresetID = "+beforePresetID);
                  String rule = String.format(mContext.getString(R.string.ruleInputErr), "ID");

                  PelmetraLib.showToast(mContext, rule);
                  // setText fires this watcher again. The restored text is empty or in range, so
                  // that nested call passes without a toast.
                  etPresetID.setText(beforePresetID);
                  // Moves the cursor to the end of the restored text.
                  etPresetID.setSelection(beforePresetID.length());
                }
              }
            } catch (Exception e) {
              LOG("updatePresetBtn -> onTextChanged -> Exception Invalid");
            }
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            String newStr = s.toString();
            LOG("updatePresetBtn -> beforeTextChanged -> s = "+newStr);
            try {
              // Only empty or in-range text is saved, so beforePresetID always holds text that can
              // be restored.
              if (newStr.equals("") || PelmetraLib.isBetweenRangeOfNumbers(newStr, PresetIDMin, PresetIDMax)) {
                LOG("updatePresetBtn -> beforeTextChanged -> beforePresetID");
                beforePresetID = newStr;
              }
            } catch (Exception e) {
              LOG("updatePresetBtn -> beforeTextChanged -> Exception Invalid");
            }
          }

          @Override
          public void afterTextChanged(Editable s) {

          }

        });
        this.etPresetID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean handled = false;
            switch(actionId) {
              case EditorInfo.IME_ACTION_DONE:
                LOG("updatePresetBtn -> onEditorAction -> IME_ACTION_DONE");
                // hide virtual keyboard
                PelmetraLib.hideVirtualKeyboard(mContext, etPresetID);
                // Only DONE is consumed; other actions return false and keep their default
                // handling.
                handled = true;
                break;
              default:
                break;
            }
            return handled;
          }
        });
      }
      tvPresetGo.setOnClickListener(clickButton);
      tvPresetAdd.setOnClickListener(clickButton);
      tvPresetDel.setOnClickListener(clickButton);
      tvPresetQuit.setOnClickListener(clickButton);
    }
    else {
      TextView tvPreset_1 = (TextView) findViewById(R.id.tvPreset1);
      TextView tvPreset_2 = (TextView) findViewById(R.id.tvPreset2);
      TextView tvPreset_3 = (TextView) findViewById(R.id.tvPreset3);
      TextView tvPreset_4 = (TextView) findViewById(R.id.tvPreset4);
      TextView tvPreset_5 = (TextView) findViewById(R.id.tvPreset5);
      TextView tvPreset_6 = (TextView) findViewById(R.id.tvPreset6);

      // iPreset picks which of buttons 1 to 6 is highlighted; -1 highlights none. The end buttons
      // use left and right drawables.
      tvPreset_1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
      tvPreset_1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);

      tvPreset_2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
      tvPreset_2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);

      tvPreset_3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
      tvPreset_3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);

      tvPreset_4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
      tvPreset_4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);

      tvPreset_5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
      tvPreset_5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);

      tvPreset_6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
      tvPreset_6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);

      tvPreset_1.setOnClickListener(clickButton);
      tvPreset_1.setOnLongClickListener(longClickButton);
      tvPreset_2.setOnClickListener(clickButton);
      tvPreset_2.setOnLongClickListener(longClickButton);
      tvPreset_3.setOnClickListener(clickButton);
      tvPreset_3.setOnLongClickListener(longClickButton);
      tvPreset_4.setOnClickListener(clickButton);
      tvPreset_4.setOnLongClickListener(longClickButton);
      tvPreset_5.setOnClickListener(clickButton);
      tvPreset_5.setOnLongClickListener(longClickButton);
      tvPreset_6.setOnClickListener(clickButton);
      tvPreset_6.setOnLongClickListener(longClickButton);
    }
  }

  /**
   * Redraws the preset buttons even when the value is unchanged.
   */
  public void setPresetBtn(int preset) {
    iPreset = preset;
    updatePresetBtn();
  }

  private void clickPresetBtn(int preset, int key) {
    // Tapping the preset that is already selected sends no command.
    if (iPreset != preset) {
      setPresetBtn(preset);
      cb.clickSetPtzCommand(key);
    }
  }

  /*---------- IRIntensity -----------*/

  private void showIRIntensityPanel() {
    if (PtzSetupShowFlag) {
      checkPtzSetupPanel(2004);

      // get current value
      updateIRIntensityBtn();
      cb.getIRIntensity();
    } else {
      checkPtzSetupPanel(0);
    }
  }

  public void updateIRIntensityBtn() {

    ImageView ivIRI_Off = (ImageView) findViewById(R.id.ivIRI_Off);
    // Returns if the IR panel is not in the layout. The later lookups assume it is.
    if (ivIRI_Off == null) return;

    // IR values 0, 5 and 10 highlight Off, Normal and Enhance. Any other value highlights none.
    ivIRI_Off.setBackgroundResource(o.IRIntensityValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
    ivIRI_Off.setOnClickListener(clickButton);

    ImageView ivIRI_Normal = (ImageView) findViewById(R.id.ivIRI_Normal);
    ivIRI_Normal.setBackgroundResource(o.IRIntensityValue == 5 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
    ivIRI_Normal.setOnClickListener(clickButton);

    ImageView ivIRI_Enhence = (ImageView) findViewById(R.id.ivIRI_Enhence);
    ivIRI_Enhence.setBackgroundResource(o.IRIntensityValue == 10 ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
    ivIRI_Enhence.setOnClickListener(clickButton);

    // IRControl
    updateIRControlBtn();
  }

  private void SetIRI(int level) {
    // Selecting the current level sends nothing.
    if (level == o.IRIntensityValue) // same level
      return;

    // Only level 10 needs confirmation; other levels are sent at once.
    if (level == 10)
      IRI_EnhanceConfirm();
    else
      cb.setIRIntensity(level);
  }

  private void IRI_EnhanceConfirm() {
    // setConfirmDialog
    PelmetraLib.NewAlertDialogBuilder(this)
        .setIcon(R.drawable.ic_dialog_alert_holo_light)
        .setTitle(R.string.alert)
        .setMessage(R.string.irienhance)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Level 10 is sent only after the user confirms; No does nothing.
            cb.setIRIntensity(10);
          }
        })
        .show();
  }

  /*---------- Alarm Out Duration -----------*/
  private void showAlarmOutDurationPanel() {
    if (PtzSetupShowFlag) {
      checkPtzSetupPanel(2019);

      // get current value
      updateAlarmOutDurationBtn();
    } else {
      checkPtzSetupPanel(0);
    }

  }

}
