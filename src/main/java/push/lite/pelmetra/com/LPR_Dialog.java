/*
 * Builds and runs the modal edit forms for an LPR screen: a plate record editor, an alarm-out
 * level and duration form, an LED scroller module form, an HTTP push form with up to four alias
 * parameter rows, and a device URL, id and token form. Each Show method inflates a layout, fills
 * the widgets from a cloned working object or from passed strings, and shows a non-cancelable
 * dialog whose Save button calls the matching save method. A save method reads the widgets back
 * and validates them in a fixed order. On the first failure it shows a toast and reopens the same
 * form from the edited values; on success it hands the result to a method on parent. One shared
 * click listener routes taps from every form, and the nested pickers write into fields that reach
 * the visible text only when their OK button is pressed.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Holds one parent plus widget fields that are reassigned each time a form is inflated, so a
 * widget field always points at the views of the most recently shown form of its kind.
 */
public class LPR_Dialog implements TypeDefine {
    /**
     * Used as the Context for inflating layouts and reading strings and colors, and receives saved
     * results through its SaveAlarmOut, SaveScrollerSetting, SaveHttpSetting, SaveRiseTech and
     * UpdateLPR_CGI calls.
     */
    public LPR parent;
    /**
     * Only the main forms are stored here; the picker and chooser dialogs are shown without being
     * kept, so isDialogShow does not see them.
     */
    private AlertDialog mainDialog;        // 回報 Dialog
    private View DialogView, PickerDateTimerView, PickerTimerTimerView;

    /**
     * Static, so the value is shared by every instance; ShowPlateDetailDialog sets it from the
     * record and saveDialogSetting turns it back into WHITE or BLACK.
     */
    private static boolean IsWhiteList = true;
    /**
     * Text colors for the selected and unselected halves of the two-way toggles, read once in the
     * constructor and used by showWhiteList and showAlarmOutActive.
     */
    private int textColorBtnOn = 0, textColorBtnOff = 0;
    private EditText etLprUserName, etLprPlate, etRemarks;
    private TextView tvBtnWhite, tvBtnBlack, tvValidTime, tvDaily;
    private TextView tvActiveLow,tvActiveHigh;

    /**
     * Working copy edited by the plate form. It is assigned only in initParams, so initParams must
     * run before ShowPlateDetailDialog reads it.
     */
    private static LPR.PlateBaseOO mPlateBaseOO;
    /**
     * Second clone that the plate form never edits; saveDialogSetting compares against it to
     * decide whether an update is sent at all.
     */
    private LPR.PlateBaseOO orgPlateBaseOO;
    /**
     * Static level flag for the alarm-out form: true means HIGH. ShowListAlarmOut sets it from its
     * argument and the two toggle halves change it.
     */
    private static boolean IsActiveHigh = true;

    /**
     * Written by the number picker listeners: the unsuffixed set belongs to the valid-time picker,
     * suffix 1 to the start and suffix 2 to the end of the daily window.
     */
    private int newHH, newMM, newSS, newHH1, newMM1, newSS1, newHH2, newMM2, newSS2; // Hour Min Second
    /**
     * Holds the month one-based, as it appears in the text; the DatePicker works with zero-based
     * months, so clickValidTime converts in both directions.
     */
    private int dateYY, dateMM, dateDD; // Year Month Day
    /**
     * Last plate text that passed the plate check; the text watcher puts it back when new input
     * fails the check.
     */
    private String tmpPlate;
    private EditText etAlarmOutDuration;

    private EditText etLprLedScrollerIPAddress,etLprLedScrollerPort;
    private EditText etLprLedScrollerStartX,etLprLedScrollerStartY,etLprLedScrollerWidth,etLprLedScrollerHeight;
    private EditText etLprLedScrollerSpeed,etLprLedScrollerStay;
    /**
     * Static working clone for the LED scroller form, replaced by each call to
     * ShowLedScrollerDialog and edited in place by saveLedScrollerSetting.
     */
    private static LPR.LedScrollerBaseOO mLedScrollerBaseOO;
    private TextView tvLedScrollerModule,tvLedScrollerAction;

    private LinearLayout llLprHttpPostData;
    private LinearLayout llLprHttpAliasItem1,llLprHttpAliasItem2,llLprHttpAliasItem3,llLprHttpAliasItem4;
    private ImageView ivLprHttpAliasDel1,ivLprHttpAliasDel2,ivLprHttpAliasDel3,ivLprHttpAliasDel4,ivLprHttpAliasAddBtn;
    /**
     * Static working clone for the HTTP form; selMethod and the alias add and delete steps edit it
     * while the form is open, before Save is pressed.
     */
    private static LPR.HttpBaseOO mHttpBaseOO;
    private EditText etLprHttpUrl,etLprHttpUsername,etLprHttpPassword,
            etLprHttpPostData,etLprHttpAliasItem1,etLprHttpAliasItem2,etLprHttpAliasItem3,etLprHttpAliasItem4;
    private TextView tvLprHttpMethod,tvLprHttpAliasItem1,tvLprHttpAliasItem2,tvLprHttpAliasItem3,tvLprHttpAliasItem4;
    /**
     * Option lists for the single-choice choosers. sAliasArr keeps the raw alias names so the
     * index picked from the display names can be mapped back.
     */
    private String[] sMethodArr,sActionArr,sAliasArr;
    private int iMethod,iAction;//記錄點選到哪個method / action

    private EditText etRiseTechDeviceUrl, etRiseTechDeviceId, etRiseTechDeviceToken;

    /**
     * Logs every message of this class under one fixed tag through the shared logger.
     */
    private void LOG(LL iLevel, String sMsgText) {
        PelmetraLib.LOG(iLevel, "DDD_Dialog", sMsgText);
    }

    /**
     * Reads both toggle text colors from resources up front, since the toggle painters use them
     * the first time a form is shown.
     */
    public LPR_Dialog(LPR parent) {
        LOG(LL.V, "LPR_Detail_Dialog create()");
        this.parent = parent;
        textColorBtnOn = parent.getResources().getColor(R.color.white);
        textColorBtnOff = this.parent.getResources().getColor(R.color.header_bg);
    }

    /**
     * Makes two separate clones of the record: one to edit and one kept as the baseline for change
     * detection. If cloning throws, the trace is printed and the field whose clone failed keeps
     * its earlier value.
     */
    public void initParams(LPR.PlateBaseOO pmPlateBaseOO) {
        try {
            mPlateBaseOO = (LPR.PlateBaseOO) pmPlateBaseOO.clone();  // 做成內部變數
            orgPlateBaseOO = (LPR.PlateBaseOO) pmPlateBaseOO.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the level as text: only an exact "HIGH" selects high, so any other value, including
     * lower-case "high", shows LOW as selected.
     */
    public void ShowListAlarmOut(final String sActive, final String sDuration) {
        DialogView = View.inflate(parent, R.layout.lpr_list_alarmout_dialog, null);

        tvActiveLow = (TextView) DialogView.findViewById(R.id.tvActiveLow);
        tvActiveHigh = (TextView) DialogView.findViewById(R.id.tvActiveHigh);
        IsActiveHigh = sActive.equals("HIGH");
        // The level flag must be set before this call, because showAlarmOutActive paints both
        // halves from it and wires only the unselected half to the click listener.
        showAlarmOutActive();

        etAlarmOutDuration = (EditText) DialogView.findViewById(R.id.etAlarmOutDuration);
        etAlarmOutDuration.setText(sDuration);
        // Restricts typing with the shared min/max filter using 0 and 1800, the same bounds that
        // saveAlarmOutSetting checks again when parsing.
        etAlarmOutDuration.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax("0", "1800")});

        String title = parent.getString(R.string.lprAlarmOut);
        // The form cannot be dismissed by back or outside taps; Cancel drops the input, and Save
        // runs saveAlarmOutSetting, which may reopen this form.
        mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveAlarmOutSetting();
                    }
                })
                .setView(DialogView)
                .setCancelable(false)
                .show();
    }

    /**
     * Replaces the working copy with a clone of the passed settings and fills each field from its
     * Module. saveLedScrollerSetting passes the working copy back in after a failed check, so the
     * form reopens showing what was typed.
     */
    public void ShowLedScrollerDialog(LPR.LedScrollerBaseOO pmLedScrollerBaseOO) {
        DialogView = View.inflate(parent, R.layout.lpr_led_scroller_dialog, null);

        try {
            mLedScrollerBaseOO = (LPR.LedScrollerBaseOO) pmLedScrollerBaseOO.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        tvLedScrollerModule = (TextView) DialogView.findViewById(R.id.tvLedScrollerModule);
        tvLedScrollerModule.setText(mLedScrollerBaseOO.Module.Name);
        tvLedScrollerModule.setOnClickListener(clickButton);

        etLprLedScrollerIPAddress = (EditText) DialogView.findViewById(R.id.etLprLedScrollerIPAddress);
        etLprLedScrollerIPAddress.setText(mLedScrollerBaseOO.Module.IPAddress);

        etLprLedScrollerPort = (EditText) DialogView.findViewById(R.id.etLprLedScrollerPort);
        // Numeric Module values are turned into text by appending an empty string; getInteger
        // turns them back when saving.
        etLprLedScrollerPort.setText(mLedScrollerBaseOO.Module.Port+"");
        // Each numeric field gets the same bounds that saveLedScrollerSetting later checks with
        // isInRange: port, width and height 1 to 65535, start X and Y 0 to 65535, speed and stay 1
        // to 255.
        etLprLedScrollerPort.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 65535)});

        etLprLedScrollerStartX = (EditText) DialogView.findViewById(R.id.etLprLedScrollerStartX);
        etLprLedScrollerStartX.setText(mLedScrollerBaseOO.Module.StartX+"");
        etLprLedScrollerStartX.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(0, 65535)});

        etLprLedScrollerStartY = (EditText) DialogView.findViewById(R.id.etLprLedScrollerStartY);
        etLprLedScrollerStartY.setText(mLedScrollerBaseOO.Module.StartY+"");
        etLprLedScrollerStartY.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(0, 65535)});

        etLprLedScrollerWidth = (EditText) DialogView.findViewById(R.id.etLprLedScrollerWidth);
        etLprLedScrollerWidth.setText(mLedScrollerBaseOO.Module.Width+"");
        etLprLedScrollerWidth.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 65535)});

        etLprLedScrollerHeight = (EditText) DialogView.findViewById(R.id.etLprLedScrollerHeight);
        etLprLedScrollerHeight.setText(mLedScrollerBaseOO.Module.Height+"");
        etLprLedScrollerHeight.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 65535)});

        // Must run before the next lines, because getActionDesc also sets iAction to the index of
        // the current Action, which picks the label shown.
        sActionArr = getActionDesc();
        tvLedScrollerAction = (TextView) DialogView.findViewById(R.id.tvLedScrollerAction);
        tvLedScrollerAction.setText(sActionArr[iAction]);
        tvLedScrollerAction.setOnClickListener(clickButton);

        etLprLedScrollerSpeed = (EditText) DialogView.findViewById(R.id.etLprLedScrollerSpeed);
        etLprLedScrollerSpeed.setText(mLedScrollerBaseOO.Module.PlaySpeed+"");
        etLprLedScrollerSpeed.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 255)});

        etLprLedScrollerStay = (EditText) DialogView.findViewById(R.id.etLprLedScrollerStay);
        etLprLedScrollerStay.setText(mLedScrollerBaseOO.Module.StaySeconds+"");
        etLprLedScrollerStay.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 255)});

        String title = parent.getString(R.string.lprLedScroller);
        mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveLedScrollerSetting();
                    }
                })
                .setView(DialogView)
                .setCancelable(false)
                .show();
    }

    /**
     * Copies the form back into the working copy, then checks the fields in a fixed order; only
     * the first failing field gets a toast, and the form reopens with every typed value.
     */
    private void saveLedScrollerSetting() {
        mLedScrollerBaseOO.Module.IPAddress = etLprLedScrollerIPAddress.getText().toString().trim();

        try{
            // 無法解析的數值保留原值
            mLedScrollerBaseOO.Module.Port = getInteger(etLprLedScrollerPort,mLedScrollerBaseOO.Module.Port);
            mLedScrollerBaseOO.Module.StartX = getInteger(etLprLedScrollerStartX,mLedScrollerBaseOO.Module.StartX);
            mLedScrollerBaseOO.Module.StartY = getInteger(etLprLedScrollerStartY,mLedScrollerBaseOO.Module.StartY);
            mLedScrollerBaseOO.Module.Width = getInteger(etLprLedScrollerWidth,mLedScrollerBaseOO.Module.Width);
            mLedScrollerBaseOO.Module.Height = getInteger(etLprLedScrollerHeight,mLedScrollerBaseOO.Module.Height);
            mLedScrollerBaseOO.Module.PlaySpeed = getInteger(etLprLedScrollerSpeed,mLedScrollerBaseOO.Module.PlaySpeed);
            mLedScrollerBaseOO.Module.StaySeconds = getInteger(etLprLedScrollerStay,mLedScrollerBaseOO.Module.StaySeconds);
            // Action is assigned last, so if the split or the index fails inside this try, the
            // numeric fields are already stored and only Action keeps its old value.
            mLedScrollerBaseOO.Module.Action = mLedScrollerBaseOO.Module.ActionList.split(";")[iAction];
        }catch(Exception e){}

        // Check order is IP address, port, X, Y, width, height, speed, stay. For example, a port
        // of 0 fails isInRange(1, 65535, 0) and reopens the form even if later fields are also
        // wrong.
        if (PelmetraLib.isIPRuleInvalid(mLedScrollerBaseOO.Module.IPAddress)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprLedScrollerIPAddress)));
            // Reopening with the same working copy clones it again, so the values the user typed
            // come back instead of the original ones.
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(1, 65535, mLedScrollerBaseOO.Module.Port)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.devPort)));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(0, 65535, mLedScrollerBaseOO.Module.StartX)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), "X"));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(0, 65535, mLedScrollerBaseOO.Module.StartY)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), "Y"));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(1, 65535, mLedScrollerBaseOO.Module.Width)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.width)));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(1, 65535, mLedScrollerBaseOO.Module.Height)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.height)));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(1, 255, mLedScrollerBaseOO.Module.PlaySpeed)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprLedScrollerSpeed)));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else if (!isInRange(1, 255, mLedScrollerBaseOO.Module.StaySeconds)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprLedScrollerStay)));
            ShowLedScrollerDialog(mLedScrollerBaseOO);
        }else{
            // Reached only when every field passes; the working copy, including the Action chosen
            // through iAction, goes to parent.
            parent.SaveScrollerSetting(mLedScrollerBaseOO);
        }
    }

    /**
     * Parses the trimmed text, or returns the given fallback on any failure. For example " 8080 "
     * gives 8080, and empty or "abc" with fallback 80 gives 80.
     */
    private int getInteger(EditText et, int iNull) {
        try {return Integer.parseInt(et.getText().toString().trim());}
        catch(Exception e){return iNull;}
    }

    /**
     * Shows a one-item list holding the current module name. Picking it only closes the list, so
     * the module cannot be changed from this form.
     */
    private void clickLedScrollerModule() {
        String[] sArr = new String[1];
        sArr[0] = mLedScrollerBaseOO.Module.Name;

        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.lprLedScrollerModule)
                .setCancelable(false)
                .setSingleChoiceItems(sArr, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        }catch(IllegalArgumentException e){}
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //cancel
                    }
                })
                .show();
    }

    /**
     * Picking an entry updates iAction and the label only. Module.Action is written when Save runs
     * saveLedScrollerSetting.
     */
    private void clickLedScrollerAction() {
        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.lprHttpMethod)
                .setCancelable(false)
                .setSingleChoiceItems(sActionArr, iAction, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        }catch(IllegalArgumentException e){}

                        iAction = which;
                        tvLedScrollerAction.setText(sActionArr[which]);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //cancel
                    }
                })
                .show();
    }

    //張貼的台詞動作
    private String[] getActionDesc() {

        // Splits the semicolon list of raw action names. iAction ends on the last entry equal to
        // the current Action; if none matches, it keeps its previous value.
        String[] sArr1 = mLedScrollerBaseOO.Module.ActionList.split(";");
        String[] sArr = new String[sArr1.length];

        String s;
        for(int i=0; i<sArr1.length; i++){
            if(mLedScrollerBaseOO.Module.Action.equals(sArr1[i])){
                iAction = i;
            }

            s = sArr1[i];

            // Page, ScrollLeft and ScrollUp are replaced by display strings; any other name is
            // shown as it is, and the positions stay aligned with the raw list.
            if(s.equals("Page")){
                s = parent.getString(R.string.lprLedScrollerActPage);
            }else if(s.equals("ScrollLeft")){
                s = parent.getString(R.string.lprLedScrollerScrollLeft);
            }else if(s.equals("ScrollUp")){
                s = parent.getString(R.string.lprLedScrollerScrollUp);
            }

            sArr[i] = s;
        }

        return sArr;
    }

    /**
     * Fills the HTTP form from a clone of the passed settings. The alias rows are filled
     * afterwards by displayHttpLayout, which also hides the POST body unless the method is POST.
     */
    public void ShowListHTTP(LPR.HttpBaseOO pmHttpBaseOO) {
        DialogView = View.inflate(parent, R.layout.lpr_list_http_dialog, null);

        try {
            mHttpBaseOO = (LPR.HttpBaseOO) pmHttpBaseOO.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        tvLprHttpMethod = (TextView) DialogView.findViewById(R.id.tvLprHttpMethod);
        tvLprHttpMethod.setText(mHttpBaseOO.Method);
        tvLprHttpMethod.setOnClickListener(clickButton);

        llLprHttpPostData = (LinearLayout) DialogView.findViewById(R.id.llLprHttpPostData);
        llLprHttpAliasItem1 = (LinearLayout) DialogView.findViewById(R.id.llLprHttpAliasItem1);
        llLprHttpAliasItem2 = (LinearLayout) DialogView.findViewById(R.id.llLprHttpAliasItem2);
        llLprHttpAliasItem3 = (LinearLayout) DialogView.findViewById(R.id.llLprHttpAliasItem3);
        llLprHttpAliasItem4 = (LinearLayout) DialogView.findViewById(R.id.llLprHttpAliasItem4); //是否顯示

        etLprHttpPostData = (EditText) DialogView.findViewById(R.id.etLprHttpPostData);
        // PostData is stored encoded; it is decoded for editing here and encoded again in
        // saveHttpSetting.
        etLprHttpPostData.setText(Base64CoderPush.decodeString(mHttpBaseOO.PostData));

        etLprHttpUrl = (EditText) DialogView.findViewById(R.id.etLprHttpUrl);
        etLprHttpUrl.setText(mHttpBaseOO.URL);

        etLprHttpUsername = (EditText) DialogView.findViewById(R.id.etLprHttpUsername);
        etLprHttpUsername.setText(mHttpBaseOO.Username);

        etLprHttpPassword = (EditText) DialogView.findViewById(R.id.etLprHttpPassword);
        etLprHttpPassword.setText(mHttpBaseOO.Password);

        tvLprHttpAliasItem1 = (TextView) DialogView.findViewById(R.id.tvLprHttpAliasItem1);
        tvLprHttpAliasItem2 = (TextView) DialogView.findViewById(R.id.tvLprHttpAliasItem2);
        tvLprHttpAliasItem3 = (TextView) DialogView.findViewById(R.id.tvLprHttpAliasItem3);
        tvLprHttpAliasItem4 = (TextView) DialogView.findViewById(R.id.tvLprHttpAliasItem4); //顯示additional parameters

        etLprHttpAliasItem1 = (EditText) DialogView.findViewById(R.id.etLprHttpAliasItem1);
        etLprHttpAliasItem2 = (EditText) DialogView.findViewById(R.id.etLprHttpAliasItem2);
        etLprHttpAliasItem3 = (EditText) DialogView.findViewById(R.id.etLprHttpAliasItem3);
        etLprHttpAliasItem4 = (EditText) DialogView.findViewById(R.id.etLprHttpAliasItem4); //其他參數值

        ivLprHttpAliasDel1 = (ImageView) DialogView.findViewById(R.id.ivLprHttpAliasDel1);
        ivLprHttpAliasDel2 = (ImageView) DialogView.findViewById(R.id.ivLprHttpAliasDel2);
        ivLprHttpAliasDel3 = (ImageView) DialogView.findViewById(R.id.ivLprHttpAliasDel3);
        ivLprHttpAliasDel4 = (ImageView) DialogView.findViewById(R.id.ivLprHttpAliasDel4);
        ivLprHttpAliasDel1.setOnClickListener(clickButton);
        ivLprHttpAliasDel2.setOnClickListener(clickButton);
        ivLprHttpAliasDel3.setOnClickListener(clickButton);
        ivLprHttpAliasDel4.setOnClickListener(clickButton);

        ivLprHttpAliasAddBtn = (ImageView) DialogView.findViewById(R.id.ivLprHttpAliasAddBtn);
        ivLprHttpAliasAddBtn.setOnClickListener(clickButton);

        String title = parent.getString(R.string.lprHttp);
        mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveHttpSetting();
                    }
                })
                .setView(DialogView)
                .setCancelable(false)
                .show();

        // Runs after all row views are looked up and the dialog is built, because it writes titles
        // and values into those views and sets their visibility.
        displayHttpLayout();
    }

    /**
     * Reads the form back into the working copy, maps each visible alias row to its parameter
     * name, then validates URL, user name, password and the four alias values in that order.
     */
    private void saveHttpSetting() {
        // The method label holds the raw method name set by selMethod, so its text can be stored
        // directly.
        mHttpBaseOO.Method = tvLprHttpMethod.getText().toString().trim();
        mHttpBaseOO.PostData = Base64CoderPush.encodeString(etLprHttpPostData.getText().toString().trim());
        mHttpBaseOO.URL = etLprHttpUrl.getText().toString().trim();
        mHttpBaseOO.Username = etLprHttpUsername.getText().toString().trim();
        mHttpBaseOO.Password = etLprHttpPassword.getText().toString().trim();

        //檢查有無其他參數被定義到
        String[] sArr = mHttpBaseOO.AliasParameters.split(";");
        String sTemp;
        for(int i=0; i<sArr.length; i++){
            switch (i) {
                case 0:
                    sTemp = etLprHttpAliasItem1.getText().toString().trim();
                    break;
                case 1:
                    sTemp = etLprHttpAliasItem2.getText().toString().trim();
                    break;
                case 2:
                    sTemp = etLprHttpAliasItem3.getText().toString().trim();
                    break;
                case 3:
                    sTemp = etLprHttpAliasItem4.getText().toString().trim();
                    break;
                // Names past the fourth have no row on the form and are given an empty value.
                default:
                    sTemp = "";
                    break;
            }

            // Only the four known names are stored; an alias field whose name is no longer listed
            // keeps its previous value.
            if(sArr[i].equals("Username")){
                mHttpBaseOO.AliasUsername = sTemp;
            }else if(sArr[i].equals("Plate")){
                mHttpBaseOO.AliasPlate = sTemp;
            }else if(sArr[i].equals("List")){
                mHttpBaseOO.AliasList = sTemp;
            }else if(sArr[i].equals("Remarks")){
                mHttpBaseOO.AliasRemarks = sTemp;
            }
        }

        // Each failure shows a toast naming the field and reopens the form from the working copy,
        // so typed values and the current alias rows come back.
        if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.URL)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), "URL"));
            ShowListHTTP(mHttpBaseOO);
        }else if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.Username)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.devUserName)));
            ShowListHTTP(mHttpBaseOO);
        }else if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.Password)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.devPassword)));
            ShowListHTTP(mHttpBaseOO);
        }else if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasUsername)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprUserName)));
            ShowListHTTP(mHttpBaseOO);
        }else if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasPlate)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprPlate)));
            ShowListHTTP(mHttpBaseOO);
        }else if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasList)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprList)));
            ShowListHTTP(mHttpBaseOO);
        }else if (PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasRemarks)){
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprRemarks)));
            ShowListHTTP(mHttpBaseOO);
        }else{
            // Reached only when all seven text values pass the shared input check.
            parent.SaveHttpSetting(mHttpBaseOO);
        }
    }

    /**
     * Marks the current method in the list; iMethod ends on the last match and keeps its old value
     * if nothing matches.
     */
    private void selMethod() {
        sMethodArr = mHttpBaseOO.MethodList.split(";");
        for(int i=0; i<sMethodArr.length; i++){
            if(sMethodArr[i].equals(mHttpBaseOO.Method)){
                iMethod = i;
            }
        }

        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.lprHttpMethod)
                .setCancelable(false)
                .setSingleChoiceItems(sMethodArr, iMethod, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        }catch(IllegalArgumentException e){}

                        // The chosen method is written to the working copy at once, before Save,
                        // because displayHttpLayout reads it to decide whether the POST row is
                        // shown.
                        iMethod = which;
                        tvLprHttpMethod.setText(sMethodArr[which]);
                        mHttpBaseOO.Method = sMethodArr[which]; //跟著顯示不顯示POST UI
                        displayHttpLayout();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //cancel
                    }
                })
                .show();
    }

    //是否顯示POST 及 additional parameters
    private void displayHttpLayout() {
        // Only an exact "POST" shows the body row; every other method hides it.
        llLprHttpPostData.setVisibility(mHttpBaseOO.Method.equals("POST")? View.VISIBLE : View.GONE );

        String sTitle,sData;
        int iVisibility;

        // An empty AliasParameters splits into one empty string, which the empty-name test below
        // treats as unused, so all four rows are hidden.
        String[] sArr = mHttpBaseOO.AliasParameters.split(";");
        int cnt = 0;
        // Always walks exactly four rows, hiding and clearing any row without a non-empty name so
        // leftover text from an earlier layout disappears.
        for(int i=0; i<4; i++){
            if( (i < sArr.length)  && (!sArr[i].equals(""))  ){
                iVisibility = View.VISIBLE;
                sTitle = "";
                sData = "";
                if(sArr[i].equals("Username")){
                    sTitle = parent.getString(R.string.lprUserName);
                    sData = mHttpBaseOO.AliasUsername;
                }else if(sArr[i].equals("Plate")){
                    sTitle = parent.getString(R.string.lprPlate);
                    sData = mHttpBaseOO.AliasPlate;
                }else if(sArr[i].equals("List")){
                    sTitle = parent.getString(R.string.lprList);
                    sData = mHttpBaseOO.AliasList;
                }else if(sArr[i].equals("Remarks")){
                    sTitle = parent.getString(R.string.lprRemarks);
                    sData = mHttpBaseOO.AliasRemarks;
                }
                // Counts the rows shown, which decides whether another alias can be added.
                cnt++;
            }else{
                iVisibility = View.GONE;
                sTitle = "";
                sData = "";
            }

            switch (i) {
                case 0:
                    llLprHttpAliasItem1.setVisibility(iVisibility);
                    tvLprHttpAliasItem1.setText(sTitle);
                    etLprHttpAliasItem1.setText(sData);
                    break;
                case 1:
                    llLprHttpAliasItem2.setVisibility(iVisibility);
                    tvLprHttpAliasItem2.setText(sTitle);
                    etLprHttpAliasItem2.setText(sData);
                    break;
                case 2:
                    llLprHttpAliasItem3.setVisibility(iVisibility);
                    tvLprHttpAliasItem3.setText(sTitle);
                    etLprHttpAliasItem3.setText(sData);
                    break;
                case 3:
                    llLprHttpAliasItem4.setVisibility(iVisibility);
                    tvLprHttpAliasItem4.setText(sTitle);
                    etLprHttpAliasItem4.setText(sData);
                    break;
            }
        }

        // The add button stays while at most three rows are shown. For example, "Plate;Remarks"
        // shows two rows and the button, and four names hide it.
        ivLprHttpAliasAddBtn.setVisibility(   cnt <= 3 ? View.VISIBLE : View.GONE   );
    }

    /**
     * Rebuilds AliasParameters without the entry at idx, which is both the tapped row and the
     * position in the list. For example, "Username;Plate;List" with idx 1 becomes "Username;List".
     */
    private void delLprHttpAliasItem(int idx) {
        String[] sArr = mHttpBaseOO.AliasParameters.split(";");
        String sParameters = "";

        for(int i=0; i<sArr.length; i++){
            if (i != idx) {
                // Adds a separator only before the second and later kept names, so the result
                // never starts with ";".
                sParameters += sParameters.equals("") ? "" : ";";
                sParameters += sArr[i];
                LOG(LL.V, "s=" + sParameters);
            }
        }

        // The change lives only in the working copy until Save; the rows are redrawn right away.
        mHttpBaseOO.AliasParameters = sParameters;
        LOG(LL.E, "delLprHttpAliasItem [" + idx + "] !!! mHttpBaseOO.AliasParameters=" + mHttpBaseOO.AliasParameters);
        displayHttpLayout();
    }

    /**
     * Collects the names from AliasAliasList not yet in AliasParameters. With one candidate it is
     * added directly; with more, the user picks one from a list of display names.
     */
    private void addLprHttpAliasItem() {

        int cnt = 0;
        String sTemp = "";
        String[] sArr = mHttpBaseOO.AliasAliasList.split(";");
        for(int i=0; i<sArr.length; i++){
            // The test is a substring check on the whole parameter string, so a candidate
            // contained within any listed name counts as present.
            if(mHttpBaseOO.AliasParameters.contains(sArr[i])){
                continue;
            }

            sTemp += sTemp.equals("") ? "" : ";";
            sTemp += sArr[i];
            cnt++;
            LOG(LL.V, "s=" + sTemp);
        }

        // A count of zero can only arise when no candidates remain; it is only logged and nothing
        // changes.
        if (cnt == 0) {
            //不該出現
            LOG(LL.E, "addLprHttpAliasItem Error!!! cnt=" + cnt);
        } else if (cnt == 1) {
            AddLprHttpAliasItem(sTemp);
        } else {
            //有兩個以上, 必須讓user選擇新增哪一個
            sAliasArr = sTemp.split(";");
            // sAliasArr must be set before getAliasDesc runs, because that method builds the
            // display names from it and the chosen index is looked up in it.
            PelmetraLib.NewAlertDialogBuilder(parent)
                    .setTitle(R.string.lprHttpAlias)
                    .setCancelable(false)
                    .setSingleChoiceItems(getAliasDesc(), 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            }catch(IllegalArgumentException e){}

                            AddLprHttpAliasItem(sAliasArr[which]);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //cancel
                        }
                    })
                    .show();
        }
    }

    //可新增的其他參數名稱
    private String[] getAliasDesc() {
        // Turns each raw name in sAliasArr into its display string at the same position; unknown
        // names are shown unchanged.
        String[] sArr = new String[sAliasArr.length];

        String s;
        for(int i=0; i<sAliasArr.length; i++){
            s = sAliasArr[i];

            if(s.equals("Username")){
                s = parent.getString(R.string.lprUserName);
            }else if(s.equals("Plate")){
                s = parent.getString(R.string.lprPlate);
            }else if(s.equals("List")){
                s = parent.getString(R.string.lprList);
            }else if(s.equals("Remarks")){
                s = parent.getString(R.string.lprRemarks);
            }

            sArr[i] = s;
        }

        return sArr;
    }

    /**
     * Appends one name with a separator only when the list is not empty. For example, "" plus
     * "Plate" gives "Plate", and "Username" plus "Plate" gives "Username;Plate".
     */
    private void AddLprHttpAliasItem(String sAlias){
        String sParameters = mHttpBaseOO.AliasParameters;
        sParameters += sParameters.equals("") ? "" : ";";
        sParameters += sAlias;

        mHttpBaseOO.AliasParameters = sParameters;
        LOG(LL.E, "addLprHttpAliasItem Add one!!! mHttpBaseOO.AliasParameters=" + mHttpBaseOO.AliasParameters);
        displayHttpLayout();
    }

    /**
     * Fills three text fields from the passed strings; the save step trims them and passes them to
     * parent without any checks.
     */
    public void ShowListRiseTech(String sDeviceUrl, String sDeviceID, String sDeviceToken) {
        DialogView = View.inflate(parent, R.layout.lpr_list_risetech_dialog, null);

        etRiseTechDeviceUrl = (EditText) DialogView.findViewById(R.id.etRiseTechDeviceUrl);
        etRiseTechDeviceUrl.setText(sDeviceUrl);

        etRiseTechDeviceId = (EditText) DialogView.findViewById(R.id.etRiseTechDeviceId);
        etRiseTechDeviceId.setText(sDeviceID);

        etRiseTechDeviceToken = (EditText) DialogView.findViewById(R.id.etRiseTechDeviceToken);
        etRiseTechDeviceToken.setText(sDeviceToken);

        String title = parent.getString(R.string.lprRiseTech);
        mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveRiseTechSetting();
                    }
                })
                .setView(DialogView)
                .setCancelable(false)
                .show();
    }

    private void saveRiseTechSetting() {
        String sDeviceUrl, sDeviceId, sDeviceToken;

        sDeviceUrl = etRiseTechDeviceUrl.getText().toString().trim();
        sDeviceId = etRiseTechDeviceId.getText().toString().trim();
        sDeviceToken = etRiseTechDeviceToken.getText().toString().trim();

        parent.SaveRiseTech(sDeviceUrl, sDeviceId, sDeviceToken);
    }

    /**
     * Builds the plate form from the working copy set by initParams. saveDialogSetting calls it
     * again after a failed check, and the working copy then already holds the edited values.
     */
    public void ShowPlateDetailDialog() {
        DialogView = View.inflate(parent, R.layout.lpr_main_dialog, null);

        etLprUserName = (EditText) DialogView.findViewById(R.id.etLprUserName);
        etLprUserName.setText(mPlateBaseOO.Username);

        etLprPlate = (EditText) DialogView.findViewById(R.id.etLprPlate);
        etLprPlate.setText(mPlateBaseOO.Plate);
        // Asks the keyboard for capital letters; the text watcher below still runs the plate check
        // on every change.
        etLprPlate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        tmpPlate = mPlateBaseOO.Plate;

        // Rejects bad plate text as it is typed by putting back the last accepted text; setting
        // that text fires the watcher again with text that was accepted before.
        etLprPlate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String PlateNo = s.toString();
                // Empty text is allowed so the field can be cleared, and it does not replace the
                // last accepted plate.
                if (PlateNo.equals("")) {
                    return;
                }

                if (PelmetraLib.isPlateInvalid(PlateNo))
                    etLprPlate.setText(tmpPlate);
                else
                    tmpPlate = PlateNo;
            }
        });

        // Any list value other than WHITE in any letter case shows the black side as selected.
        IsWhiteList = mPlateBaseOO.List.equalsIgnoreCase("WHITE");
        tvBtnWhite = (TextView) DialogView.findViewById(R.id.tvBtnWhite);
        tvBtnBlack = (TextView) DialogView.findViewById(R.id.tvBtnBlack);
        showWhiteList();

        tvValidTime = (TextView) DialogView.findViewById(R.id.tvValidTime);
        // The text must stay in the year-month-day then space then hours:minutes:seconds format,
        // because clickValidTime parses it back from this view.
        tvValidTime.setText(mPlateBaseOO.ValidTime);
        tvValidTime.setOnClickListener(clickButton);

        tvDaily = (TextView) DialogView.findViewById(R.id.tvDaily);
        tvDaily.setText(mPlateBaseOO.Daily);
        tvDaily.setOnClickListener(clickButton);

        etRemarks = (EditText) DialogView.findViewById(R.id.etRemarks);
        // If the stored remarks fail to decode, the trace is printed and the remarks field stays
        // empty.
        try {
            String strBase = Base64CoderPush.decodeString(mPlateBaseOO.Remarks);
            etRemarks.setText(strBase);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }

        String title = parent.getString(R.string.lprTitle);
        mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialogSetting();
                    }
                })
                .setView(DialogView)
                .setCancelable(false)
                .show();
    }

    /**
     * Stores the choice and repaints both halves, which also moves the click listener to the half
     * that is now unselected.
     */
    private void setWhiteList(boolean isWhite) {
        IsWhiteList = isWhite;
        showWhiteList();
    }

    /**
     * Same pattern as setWhiteList for the alarm-out level toggle.
     */
    private void setActiveHigh(boolean isHigh) {
        IsActiveHigh = isHigh;
        showAlarmOutActive();
    }

    /**
     * Paints the low half as the left button and the high half as the right button, showing the
     * selected one with the on drawable and on text color.
     */
    private void showAlarmOutActive() {
        {
            int resId = !IsActiveHigh ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off;
            int color = !IsActiveHigh ? textColorBtnOn : textColorBtnOff;

            tvActiveLow.setBackgroundResource(resId);
            tvActiveLow.setTextColor(color);
            // The selected half gets no listener, so only the unselected half reacts to taps.
            tvActiveLow.setOnClickListener(!IsActiveHigh ? null : clickButton);
        }
        {
            int resId = IsActiveHigh ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off;
            int color = IsActiveHigh ? textColorBtnOn : textColorBtnOff;

            tvActiveHigh.setBackgroundResource(resId);
            tvActiveHigh.setTextColor(color);
            tvActiveHigh.setOnClickListener(!IsActiveHigh ? clickButton : null);
        }
    }

    /**
     * Same two-half painting as showAlarmOutActive, with white on the left and black on the right.
     */
    private void showWhiteList() {
        {
            int resId = IsWhiteList ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off;
            int color = IsWhiteList ? textColorBtnOn : textColorBtnOff;

            tvBtnWhite.setBackgroundResource(resId);
            tvBtnWhite.setTextColor(color);
            tvBtnWhite.setOnClickListener(IsWhiteList ? null : clickButton);
        }
        {
            int resId = !IsWhiteList ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off;
            int color = !IsWhiteList ? textColorBtnOn : textColorBtnOff;

            tvBtnBlack.setBackgroundResource(resId);
            tvBtnBlack.setTextColor(color);
            tvBtnBlack.setOnClickListener(IsWhiteList ? clickButton : null);
        }
    }

    /**
     * One listener shared by every form, dispatching on view id; a tap on a view whose id is not
     * listed does nothing.
     */
    private View.OnClickListener clickButton = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvValidTime:
                    clickValidTime();
                    break;
                case R.id.tvDaily:
                    clickDaily();
                    break;
                case R.id.tvBtnWhite:
                    setWhiteList(true);
                    break;
                case R.id.tvBtnBlack:
                    setWhiteList(false);
                    break;
                case R.id.tvActiveLow:
                    setActiveHigh(false);
                    break;
                case R.id.tvActiveHigh:
                    setActiveHigh(true);
                    break;
                case R.id.tvLprHttpMethod:
                    selMethod();
                    break;
                case R.id.ivLprHttpAliasDel1:
                    delLprHttpAliasItem(0);
                    break;
                case R.id.ivLprHttpAliasDel2:
                    delLprHttpAliasItem(1);
                    break;
                case R.id.ivLprHttpAliasDel3:
                    delLprHttpAliasItem(2);
                    break;
                case R.id.ivLprHttpAliasDel4:
                    delLprHttpAliasItem(3);
                    break;
                case R.id.ivLprHttpAliasAddBtn:
                    addLprHttpAliasItem();
                    break;
                case R.id.tvLedScrollerModule:
                    clickLedScrollerModule();
                    break;
                case R.id.tvLedScrollerAction:
                    clickLedScrollerAction();
                    break;
            }
        }
    };

    /**
     * Parses the current valid-time text into the date and time fields, loads them into a date
     * picker and three number pickers, and applies them to the text view only when OK is pressed.
     */
    private void clickValidTime() {
        PickerDateTimerView = View.inflate(parent, R.layout.picker_date_and_timer, null);

        //拆解 ValidTime 資訊
        String sValidTime = tvValidTime.getText().toString().trim();
        // Splits on the space into date and time, then on "-" and ":" below; the text must have
        // all six parts or parsing throws.
        String sDate = sValidTime.split(" ")[0];       // 2019-07-16
        String sTime = sValidTime.split(" ")[1];       // 23:59:59

        dateYY = Integer.parseInt(sDate.split("-")[0]);
        dateMM = Integer.parseInt(sDate.split("-")[1]);
        dateDD = Integer.parseInt(sDate.split("-")[2]);
        newHH = Integer.parseInt(sTime.split(":")[0]);
        newMM = Integer.parseInt(sTime.split(":")[1]);
        newSS = Integer.parseInt(sTime.split(":")[2]);

        {   // setDate
            DatePicker datePicker = (DatePicker) PickerDateTimerView.findViewById(R.id.PickerDate);
            // The picker takes a zero-based month, hence minus one here and plus one in the
            // listener.
            datePicker.init(dateYY, dateMM - 1, dateDD, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                    dateYY = year;
                    dateMM = monthOfYear + 1;
                    dateDD = dayOfMonth;
                    Log.d("Date", "Year=" + year + " Month=" + (monthOfYear + 1) + " day=" + dayOfMonth);
                }
            });
        }
        //setTime
        String[] sHourStr = new String[24], sMinuteStr = new String[60];
        // Zero-padded labels, so the picker index equals the value: index 7 shows "07".
        for (int i = 0; i < 24; i++)
            sHourStr[i] = (i < 10 ? "0" : "") + i;
        for (int i = 0; i < 60; i++)
            sMinuteStr[i] = (i < 10 ? "0" : "") + i;
        // die Stunden
        NumberPicker myPicker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerHH);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(23);
        myPicker.setDisplayedValues(sHourStr);
        myPicker.setValue(newHH);
        myPicker.setWrapSelectorWheel(true);
        // Blocks focus on the picker's inner text field, so values change only by scrolling and no
        // keyboard opens.
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker pickerHH, int oldMin, int newMin) {
                newHH = newMin;
            }
        });
        // die Minuten
        myPicker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerMM);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(59);
        myPicker.setDisplayedValues(sMinuteStr);
        myPicker.setValue(newMM);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newMM = newVal;
            }
        });
        // die Sekunden
        myPicker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerSS);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(59);
        // Seconds reuse the minute labels, since both run from 0 to 59.
        myPicker.setDisplayedValues(sMinuteStr);
        myPicker.setValue(newSS);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newSS = newVal;
            }
        });

        //秀picker
        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.lprValidTime)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //OK to set valid time
                        UpdateDateTime();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                })
                .setView(PickerDateTimerView)
                .show();
    }

    /**
     * Rebuilds the valid-time text from the picker fields in the same layout clickValidTime
     * parses. For example, month 3, day 5, hour 9, minute 0, second 30 give "-03-05 09:00:30"
     * after the year.
     */
    private void UpdateDateTime() {
        String temp = dateYY + "-" +
                GP(dateMM) + "-" + GP(dateDD) + " " +
                GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);
        tvValidTime.setText(temp);
    }

    /**
     * Pads a number below 10 with one leading zero: 7 gives "07" and 12 gives "12". A negative
     * value gets a zero too, since it is below 10.
     */
    private String GP(int temp) {
        return (temp < 10 ? "0" : "") + temp;
    }

    /**
     * Parses the daily window text into two sets of time fields, loads six number pickers, and
     * rewrites the text view only when OK is pressed.
     */
    private void clickDaily() {
        PickerTimerTimerView = View.inflate(parent, R.layout.picker_timer_and_timer, null);

        //拆解 Daily 資訊
        String sDaily = tvDaily.getText().toString().trim();
        // The window uses "-" between start and end and ":" inside each time; both halves need
        // three parts or parsing throws.
        String sBegTime = sDaily.split("-")[0];       // 00:00:00
        String sEndTime = sDaily.split("-")[1];       // 23:59:59

        newHH1 = Integer.parseInt(sBegTime.split(":")[0]);
        newMM1 = Integer.parseInt(sBegTime.split(":")[1]);
        newSS1 = Integer.parseInt(sBegTime.split(":")[2]);
        newHH2 = Integer.parseInt(sEndTime.split(":")[0]);
        newMM2 = Integer.parseInt(sEndTime.split(":")[1]);
        newSS2 = Integer.parseInt(sEndTime.split(":")[2]);
        //setTime
        NumberPicker myPicker;
        String[] sHourStr = new String[24], sMinuteStr = new String[60];
        for (int i = 0; i < 24; i++)
            sHourStr[i] = (i < 10 ? "0" : "") + i;
        for (int i = 0; i < 60; i++)
            sMinuteStr[i] = (i < 10 ? "0" : "") + i;
        // die Stunden
        myPicker = (NumberPicker) PickerTimerTimerView.findViewById(R.id.PickerHH1);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(23);
        myPicker.setDisplayedValues(sHourStr);
        myPicker.setValue(newHH1);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker pickerHH, int oldMin, int newMin) {
                newHH1 = newMin;
            }
        });
        // die Minuten
        myPicker = (NumberPicker) PickerTimerTimerView.findViewById(R.id.PickerMM1);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(59);
        myPicker.setDisplayedValues(sMinuteStr);
        myPicker.setValue(newMM1);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newMM1 = newVal;
            }
        });
        // die Sekunden
        myPicker = (NumberPicker) PickerTimerTimerView.findViewById(R.id.PickerSS1);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(59);
        myPicker.setDisplayedValues(sMinuteStr);
        myPicker.setValue(newSS1);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newSS1 = newVal;
            }
        });

        //2號
        // die Stunden
        myPicker = (NumberPicker) PickerTimerTimerView.findViewById(R.id.PickerHH2);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(23);
        myPicker.setDisplayedValues(sHourStr);
        myPicker.setValue(newHH2);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker pickerHH, int oldMin, int newMin) {
                newHH2 = newMin;
            }
        });
        // die Minuten
        myPicker = (NumberPicker) PickerTimerTimerView.findViewById(R.id.PickerMM2);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(59);
        myPicker.setDisplayedValues(sMinuteStr);
        myPicker.setValue(newMM2);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newMM2 = newVal;
            }
        });
        // die Sekunden
        myPicker = (NumberPicker) PickerTimerTimerView.findViewById(R.id.PickerSS2);
        myPicker.setMinValue(0);
        myPicker.setMaxValue(59);
        myPicker.setDisplayedValues(sMinuteStr);
        myPicker.setValue(newSS2);
        myPicker.setWrapSelectorWheel(true);
        myPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newSS2 = newVal;
            }
        });
        //秀picker
        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.lprDaily)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //OK to set daily time
                        UpdateTimeTime();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                })
                .setView(PickerTimerTimerView)
                .show();
    }

    /**
     * Joins start and end in the same layout clickDaily parses. For example, start 8:00:00 and end
     * 17:30:00 give "08:00:00-17:30:00".
     */
    private void UpdateTimeTime() {
        String temp = GP(newHH1) + ":" + GP(newMM1) + ":" + GP(newSS1) + "-" +
                GP(newHH2) + ":" + GP(newMM2) + ":" + GP(newSS2);
        tvDaily.setText(temp);
    }

    /**
     * True only while the last main form shown is still open; a form that was never shown leaves
     * the field null and gives false.
     */
    public boolean isDialogShow() {
        return (mainDialog != null) && mainDialog.isShowing();
    }

    /**
     * Reports a bad daily window by comparing start and end through the shared start/end helper.
     */
    private boolean checkIsBadDaily() {

        //拆解 Daily 資訊(必須完成的欄位)
        String sDaily = tvDaily.getText().toString().trim();
        String sBegTime = sDaily.split("-")[0];       // 00:00:00
        String sEndTime = sDaily.split("-")[1];       // 23:59:59

        // Both times get the same fixed calendar date prefix, so only the time of day differs in
        // the comparison.
        String sBegDT = "2019/07/23 " + sBegTime;
        String sEndDT = "2019/07/23 " + sEndTime;

        // A helper result of zero or more counts as bad, and saveDialogSetting then rejects the
        // form.
        return (PelmetraLib.isStartEndRange(sBegDT, sEndDT) >= 0); //是壞掉的
    }

    /**
     * Turns the toggle into HIGH or LOW, parses the duration, and either reports it to parent or
     * reopens the form with the same level and the typed text.
     */
    private void saveAlarmOutSetting() {
        String sActive, sDuration;
        int iDuration = 0;

        sActive = IsActiveHigh ? "HIGH" : "LOW";

        boolean isError = false;
        // Holds the reopen text if reading the field throws; after a normal read it holds whatever
        // was typed.
        sDuration = "0"; // default
        try {
            sDuration = etAlarmOutDuration.getText().toString().trim();
            iDuration = Integer.parseInt(sDuration);
            // 0 to 1800 inclusive is accepted. For example "2000" fails here, and "" or "abc" fail
            // in parsing; in each case the form reopens showing that text.
            if (iDuration < 0 || iDuration > 1800)
                isError = true;
        } catch (Exception e) {
            isError = true;
        }

        if (isError) {
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprAlarmOutDuration)));
            ShowListAlarmOut(sActive, sDuration);
        } else {
            parent.SaveAlarmOut(sActive, iDuration);
        }
    }

    /**
     * Copies the form into the working copy, checks user name, plate and daily window in that
     * order, and on success sends a new or update command to parent.
     */
    private void saveDialogSetting() {
        mPlateBaseOO.Username = etLprUserName.getText().toString().trim();
        mPlateBaseOO.Plate = etLprPlate.getText().toString().trim();
        mPlateBaseOO.List = IsWhiteList ? "WHITE" : "BLACK";
        mPlateBaseOO.ValidTime = tvValidTime.getText().toString().trim();
        mPlateBaseOO.Daily = tvDaily.getText().toString().trim();
        // Remarks are encoded before the checks, so a reopened form decodes them back to the typed
        // text.
        mPlateBaseOO.Remarks = Base64CoderPush.encodeString(etRemarks.getText().toString().trim());

        if (mPlateBaseOO.Username.equals("")) {
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprUserName)));
            ShowPlateDetailDialog();
        } else if (mPlateBaseOO.Plate.equals("") || mPlateBaseOO.Plate.length() < 4) {
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprPlate)));
            ShowPlateDetailDialog();
        } else if (checkIsBadDaily()) {
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprDaily)));
            ShowPlateDetailDialog();
        } else {
            // mPlateBaseOO.Remarks already holds the Base64 encoded text, as the stored record
            // does.
            String sBaseCMD = "&username=" + mPlateBaseOO.Username +
                    "&plate=" + mPlateBaseOO.Plate +
                    "&list=" + mPlateBaseOO.List +
                    "&daily=" + mPlateBaseOO.Daily +
                    "&wday=" + mPlateBaseOO.WDay +
                    "&valid_time=" + mPlateBaseOO.ValidTime +
                    "&remarks=" + mPlateBaseOO.Remarks;

            // In add mode the record is always sent as new. In edit mode an update is sent only
            // when user name, plate, list, valid time, daily window or remarks differ from the
            // baseline clone; otherwise nothing is sent.
            if (parent.AddModeFlag) {
                String sPostCMD = "action=new" + sBaseCMD;
                parent.UpdateLPR_CGI(sPostCMD);
            } else if (!orgPlateBaseOO.Username.equals(mPlateBaseOO.Username) ||
                    !orgPlateBaseOO.Plate.equals(mPlateBaseOO.Plate) ||
                    !orgPlateBaseOO.List.equals(mPlateBaseOO.List) ||
                    !orgPlateBaseOO.ValidTime.equals(mPlateBaseOO.ValidTime) ||
                    !orgPlateBaseOO.Daily.equals(mPlateBaseOO.Daily) ||
                    !orgPlateBaseOO.Remarks.equals(mPlateBaseOO.Remarks)) {
                // The update also carries the record's UID so parent can address the existing
                // entry; WDay is sent as stored and is not part of the change test.
                String sPostCMD = "action=update" + "&userID=" + mPlateBaseOO.UID + sBaseCMD;
                parent.UpdateLPR_CGI(sPostCMD);
            }
        }
    }

    /**
     * Checks an inclusive range and accepts the bounds in either order. For example isInRange(1,
     * 255, 0) is false, isInRange(255, 1, 10) is true, and equal bounds accept only that value.
     */
    private boolean isInRange(int min, int max, int value){
        if(max>min){
            return (value>=min && value<=max);
        }else{
            return (value>=max && value<=min);
        }
    }
}
