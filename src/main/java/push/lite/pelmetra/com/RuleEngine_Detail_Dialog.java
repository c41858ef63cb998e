/*
 * Drives the rule-editing dialogs of a RuleEngine_Detail screen: picking a template, adding an
 * item to an event, editing that item's fields, choosing or editing timers, and editing e-mail
 * lists. Event data is newline-separated text of "&key=value" lines, and each apply step rebuilds
 * one "&hash.item.name.field=value\n" line, swaps it in with String.replace and hands the whole
 * text to parent.updateEventLayout. Many fields are shared between dialogs, so a Show* call must
 * fill them before its matching Apply* runs. Timers live in a 7×144 grid of ten-minute ticks, read
 * from and written back as 18 hex bytes per day.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RuleEngine_Detail_Dialog implements TypeDefine {

    /**
     * AddDialog holds whichever top-level dialog was shown last (template, add, time range or
     * timer detail), because all four assign it; checkAddDialog and the template tap dismiss only
     * that one.
     */
    private AlertDialog AddDialog, EmailListDialog;
    private String[] dayNames;
    private String[] defineItems;
    /**
     * MultiMainView is re-inflated by every list-style dialog, so it always belongs to the dialog
     * built most recently.
     */
    private View AddressbookView, TimerView, MultiMainView, EmailView;
    /**
     * myBoxView holds one inflated row per define field or per timer, in the same order as
     * defineItems or the timer list; apply and click handlers read widgets back through
     * myBoxView[i], so it must match the dialog currently on screen.
     */
    private View[] myBoxView, myEmailItemView, myEmailAddressItemView;
    /**
     * myTimerDelItem[D] holds the delete toggles of day D's ranges from index 0 upward, with
     * unused slots left null; DelTimerRange stops at the first null.
     */
    private View[][] myTimerDelItem;

    private SimpleDateFormat timerShortFormat;

    /**
     * These builders are replaced on each Show* call, so after a nested dialog opens, ListDialog
     * no longer refers to the outer one.
     */
    AlertDialog.Builder ListDialog, EmailBuilder, EmailEditBuilder, AddressBuilder;
    AlertDialog TimerListDialog;

    private TimePicker tpStartTimePicker, tpEndTimePicker;
    /**
     * Static, so every instance shares these values, and they persist across dialogs; all three
     * are plain strings, times in "HH:mm" and addresses joined by ";".
     */
    static String sStartTime = "08:00", sEndTime = "17:30", strEmailList;

    public RuleEngine_Detail parent;
    /**
     * dTimer is the timer open in the detail dialog, oldTimer is the one bound to the rule when
     * the list opened, and newTimer is the one picked in the list.
     */
    RuleEngine_Detail.Timer dTimer, oldTimer, newTimer;

    /**
     * The single-field dialogs work on arrDefineDisp/arrDefineValue/arrRuleValue; clickItemBox
     * points them at one row of the arrMulti* arrays so the same dialogs serve both paths.
     */
    private String[] arrDefineDisp, arrDefineValue, arrRuleValue;
    private String[] arrMultiRuleDisp, arrMultiDefineType;
    private String[][] arrMultiDefineDisp, arrMultiDefineValue, arrMultiRuleValue, arrMultiRuleOldValue;
    private List<String> myDefineItemList;
    private HashMap<String, List<String>> myDefineSubItemListMap;
    /**
     * myEventData is the working copy that each apply step edits; orgEventData is the text given
     * to ShowAddDialog, and every add restarts from it.
     */
    private String myHashKey, myEventData, orgEventData, myItemNum, myItemName, strAddressbook;
    private boolean CanEdit = false, isAdd = false, isAddNewTimer = false;
    /**
     * The org* values are taken when a dialog opens and compared on OK to tell whether anything
     * changed.
     */
    private boolean[] myMultiListSelect, orgMultiListSelect;
    private int myListSelect = 0, orgListSelect = 0;
    boolean TimerChanged = false;
    /**
     * EZumBarProgress is the live bar value while dragging; EZumBarProgressTmp is the committed
     * value at drag start, and the two are compared when the drag ends.
     */
    int textColorBtnOn = 0, textColorBtnOff = 0, EZumBarProgress = 0, EZumBarProgressTmp = 0;
    /**
     * MultiItemIndex -1 means the List/MultiList result goes straight into myEventData; 0 or more
     * means it goes back into that row of the multi-field dialog.
     */
    int oldTimerId = 1, tIndex = 0, oldDay = 0, MultiItemIndex = -1, iRuleType;
    /**
     * oStartTime and oEndTime are the range being replaced when an existing time range is edited
     * or deleted.
     */
    String oStartTime = "", oEndTime = "", oldEmail;
    private boolean[] arrIsEmail, arrIsBase64;
    /**
     * Last committed value of each bar, keyed by field index, so a new drag starts from the value
     * it ended at.
     */
    private HashMap<Integer, Integer> myEZumBarProgress = new HashMap<Integer, Integer>();
    /**
     * Indexed [day][tick], where tick t starts at t*10 minutes; for example tick 51 is 08:30
     * because 8*6+3 = 51.
     */
    boolean timerSlots[][] = new boolean[7][144]; // 10분 단위, 0:00부터 144 tick(10분)


    /**
     * Every log line of this class goes out under the fixed tag "DDD_Dialog".
     */
    private void LOG(LL ll, String s) {
        PelmetraLib.LOG(ll, "DDD_Dialog", s);
    }

    /**
     * canEdit false turns every dialog read-only: OK buttons are left out and list, switch and
     * radio taps are ignored or undone.
     */
    public RuleEngine_Detail_Dialog(RuleEngine_Detail act, boolean canEdit) {
        LOG(LL.V, "RuleEngine_Detail_Dialog create()");
        parent = act;
        CanEdit = canEdit;
    }

    /**
     * Snaps the inline pickers to ten-minute steps. Writing the rounded value back re-triggers
     * this listener; that pass sees a multiple of ten and only stores it, so the loop ends.
     */
    private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
            int iTimeH, iTimeM;
            if (arg2 % 10 != 0) {
                int timeAry[] = TuneTenMinute(arg1, arg2);
                iTimeH = timeAry[0];
                iTimeM = timeAry[1];
            } else {
                iTimeH = arg1;
                iTimeM = arg2;
            }
            // The picker's view id decides whether the start or the end time is updated.
            switch (arg0.getId()) {
                case R.id.tpStartTimePicker:
                    sStartTime = GetTimeStr(iTimeH, iTimeM);
                    tpStartTimePicker.setCurrentMinute(iTimeM);
                    tpStartTimePicker.setCurrentHour(iTimeH);
                    break;
                case R.id.tpEndTimePicker:
                    sEndTime = GetTimeStr(iTimeH, iTimeM);
                    tpEndTimePicker.setCurrentMinute(iTimeM);
                    tpEndTimePicker.setCurrentHour(iTimeH);
                    break;
            }
        }
    };

    /**
     * Lists templates under keys "T1".."Tn", where n is the map size, so a key outside that range
     * is never shown and a missing key is skipped. A full template (UseNum reached MaxNum) is
     * greyed and ignores taps, and picking one hands it to parent.clickPickTemplate before
     * dismissing.
     */
    public void PickATemplateDialog() {
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        LinearLayout llDefineBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);

        for (int iTemplate = 1; iTemplate <= RuleEngine.myTemplate.size(); iTemplate++) {
            RuleEngine.Template T = RuleEngine.myTemplate.get("T" + iTemplate);
            if (T != null) {
                // For example MaxNum 3 and UseNum 2 give canAdd true, while UseNum 3 makes the row
                // grey and inert.
                final boolean canAdd = (T.MaxNum > T.UseNum) ? true : false;
                final int iTe = iTemplate;
                final RuleEngine.Template TE = T;
                View itemView = View.inflate(parent, R.layout.rule_engine_template_item, null);
                LinearLayout llItemBox = (LinearLayout) itemView.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (canAdd) {
                            parent.clickPickTemplate(iTe, TE);
                            if (AddDialog != null) {
                                try {
                                    AddDialog.dismiss();
                                } catch (IllegalArgumentException e) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                });
                TextView itemTextView = (TextView) itemView.findViewById(R.id.tvItemTitle);
                itemTextView.setText(Html.fromHtml(parent.showTemplate(false, canAdd, T)));
                if (!canAdd) {
                    itemTextView.setTextColor(parent.getResources().getColor(R.color.text_gray));
                }
                llDefineBox.addView(itemView);
            }
        }

        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.template)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the template choice closes the whole parent screen, not just
                        // this dialog.
                        parent.finish();
                    }
                })
                .setView(MultiMainView)
                .show();
    }

    /**
     * Shows one box per define item, holding a row for each of its sub items with the default
     * display from parent.getDefaultItemDisplay. A tap on a row runs clickAddItemBox. The given
     * eventData is kept twice so each add can start from the untouched text.
     */
    public void ShowAddDialog(int RuleType, String title, String hashKey, String eventData, List<String> defineItemList, HashMap<String, List<String>> defineSubItemListMap) {
        LOG(LL.V, "ShowAddDialog(" + hashKey + ") ");
        iRuleType = RuleType;
        myHashKey = hashKey;
        myEventData = eventData;
        orgEventData = eventData;
        myDefineItemList = defineItemList;
        myDefineSubItemListMap = defineSubItemListMap;

        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        myBoxView = new View[myDefineItemList.size()];
        LinearLayout llDefineBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        for (int i = 0; i < myDefineItemList.size(); i++) {
            View itemView = View.inflate(parent, R.layout.rule_engine_define_box, null);
            myBoxView[i] = itemView;
            llDefineBox.addView(itemView);

            final String itemName = myDefineItemList.get(i);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tvEventTitle);
            tvTitle.setText(itemName);
            LinearLayout llDefineContent = (LinearLayout) itemView.findViewById(R.id.llEventContent);
            // Every name in defineItemList must be a key of the map; a missing key yields null
            // here and size() then throws.
            List<String> subItemList = myDefineSubItemListMap.get(itemName);
            for (int c = 0; c < subItemList.size(); c++) {
                final String subItem = subItemList.get(c);
                LOG(LL.D, "my item(" + i + ") -> " + itemName + " -> " + subItem);

                final String disp = parent.getDefaultItemDisplay(myHashKey, subItem);
                View subView = View.inflate(parent, R.layout.rule_engine_event_item, null);

                LinearLayout llItemBox = (LinearLayout) subView.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        clickAddItemBox(subItem);
                    }
                });

                TextView subTitle = (TextView) subView.findViewById(R.id.tvItemTitle);
                subTitle.setText(subItem);

                TextView itemDisp = (TextView) subView.findViewById(R.id.tvItemDisp);
                itemDisp.setText("" + disp);

                llDefineContent.addView(subView);
            }
        }
        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(String.format(parent.getString(R.string.ruleAddTitle), title))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setView(MultiMainView)
                .show();
    }

    /**
     * Closes the last top-level dialog if one exists; an IllegalArgumentException from dismiss is
     * swallowed so the call can be repeated.
     */
    public void checkAddDialog() {
        if (AddDialog != null) {
            try {
                AddDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Do nothing
            }

        }
    }

    /**
     * Builds the event text for a new sub item: picks the next item number, appends one default
     * line per field of the definition, adds the sub item to the Items line, then opens
     * ShowDetailDialog in add mode. Both strings start over from orgEventData, so an earlier
     * cancelled add leaves nothing behind.
     */
    private void clickAddItemBox(String subItem) {
        String newEventData = orgEventData.toString();
        myEventData = newEventData.toString();
        // oldItems is the comma list after "&hash.Items=", empty when the event has no items yet.
        String oldItems = parent.getCgiValue(myEventData, "&" + myHashKey + ".Items=");

        // 規則類型為 0 時, 不能新增重複項目
        if (iRuleType == 0 && !oldItems.equals("")) {
            String[] items = oldItems.split(",");
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(subItem)) {
                    PelmetraLib.showToast(parent, "Duplicated: " + subItem);
                    return;
                }
            }
        }

        String v = parent.GetDefineV(myHashKey, subItem);
        // Numbers follow the item count: no items gives "I1", and "Motion,Audio" gives "I3". This
        // local shadows the field; ShowDetailDialog stores it.
        String myItemNum = oldItems.equals("") ? "I1" : "I" + (oldItems.split(",").length + 1);

        // The definition lists fields as "subItem.Items=a,b", and each "subItem.field." entry
        // holds "Type=disp:value,disp:value".
        defineItems = parent.getCgiValue(v, subItem + ".Items=").split(",");
        for (int i = 0; i < defineItems.length; i++) {
            String preData = "&" + myHashKey + "." + myItemNum + "." + subItem + "." + defineItems[i] + "=";
            String strType = parent.getCgiValue(v, subItem + "." + defineItems[i] + ".");
            // Only entries with a non-empty type before "=" get a line; others are skipped and the
            // field is not written to the event.
            if (!strType.equals("") && strType.indexOf("=") >= 1) {
                String list[] = strType.split("=");
                String type = list[0];
                strType = strType.replace(type + "=", "");
                String str[] = strType.split(",");
                arrDefineValue = new String[str.length];
                String stemp = "";
                // Defaults by type: MultiList selects all option values, Edit starts empty, Bar
                // takes the text before ":" (the minimum ShowBarItem reads), and any other type
                // takes the first option's value, e.g. "List=Off:0,On:1" gives "0".
                if (type.equals("MultiList")) {
                    for (int c = 0; c < str.length; c++) {
                        String cc = str[c].split(":")[1];
                        stemp += (stemp.equals("")) ? "" : ",";
                        stemp += cc;
                    }
                } else if (type.equals("Edit")) {
                    stemp = "";
                } else if (type.equals("Bar")) {
                    stemp = str[0].split(":")[0];
                } else {
                    stemp = str[0].split(":")[1];
                }
                // Each default line is appended at the end of the text as
                // "&hash.In.sub.field=value\n".
                newEventData += (preData + stemp) + "\n";
            }
        }
        String oldItemsData = "&" + myHashKey + ".Items=";
        // With no items yet, an Items line is put at the front; otherwise the existing line,
        // matched with its trailing newline, is swapped for one with the sub item appended, e.g.
        // "&H.Items=A\n" becomes "&H.Items=A,B\n".
        if (oldItems.equals("")) {
            newEventData = oldItemsData + subItem + "\n" + newEventData;
        } else {
            String oItems = parent.getCgiValue(newEventData, oldItemsData);
            String newItems = oItems + (oItems.equals("") ? "" : ",") + subItem;
            String newItemsData = oldItemsData + newItems + "\n";
            oldItemsData += oItems + "\n";
            newEventData = newEventData.replace(oldItemsData, newItemsData);
        }
        ShowDetailDialog(true, myHashKey, myItemNum, subItem, newEventData, v);
    }

    /**
     * Opens the editor a definition calls for. With no usable definition nothing can be edited,
     * and an add is committed as is. One field opens a List, MultiList or Edit dialog that writes
     * into myEventData (a single field of any other type opens nothing); several fields open
     * ShowMultiItemsDialog, whose values are gathered in the arrMulti* arrays and written on OK.
     */
    public void ShowDetailDialog(boolean addNew, String hashKey, String itemNum, String itemName, String eventData, String defineV) {
        LOG(LL.V, "ShowDetailDialog(" + hashKey + "," + itemNum + "," + itemName + ") ");
        isAdd = addNew;
        // Reset so the single-field dialogs started from here write straight into the event text.
        MultiItemIndex = -1;
        myHashKey = hashKey;
        myItemNum = itemNum;
        myItemName = itemName;
        myEventData = eventData;
        LOG(LL.D, "v=" + defineV);
        // A null definition, or one PelmetraLib.isErrNoToast flags, ends here; in add mode the
        // event text built by clickAddItemBox still goes to the parent.
        if (defineV == null || PelmetraLib.isErrNoToast(defineV)) {
            if (isAdd) {
                parent.updateEventLayout(myHashKey, myEventData);
            }
            return;
        }
        LOG(LL.I, "000 myEventData=" + myEventData);
        defineItems = parent.getCgiValue(defineV, myItemName + ".Items=").split(",");
        if (defineItems.length == 1) {
            String strType = parent.getCgiValue(defineV, myItemName + "." + defineItems[0] + ".");
            String list[] = strType.split("=");
            String type = list[0];
            strType = strType.replace(type + "=", "");
            String str[] = strType.split(",");
            arrDefineDisp = new String[str.length];
            arrDefineValue = new String[str.length];

            // Current value of the field in the event, split on commas; a MultiList holds several
            // values, the other types use element 0.
            arrRuleValue = parent.getCgiValue(myEventData, "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=").split(",");
            // Marks options whose value appears in the current value; options "Mon:1,Tue:2,Wed:3"
            // with value "1,3" give selections true,false,true, copied into both arrays so a
            // change can be spotted.
            if (type.equals("MultiList")) {
                orgMultiListSelect = new boolean[str.length];
                myMultiListSelect = new boolean[str.length];

                for (int s = 0; s < str.length; s++) {
                    arrDefineDisp[s] = str[s].split(":")[0];
                    arrDefineValue[s] = str[s].split(":")[1];
                    for (int r = 0; r < arrRuleValue.length; r++) {
                        if (arrDefineValue[s].equals(arrRuleValue[r])) {
                            myMultiListSelect[s] = orgMultiListSelect[s] = true;
                            break;
                        }
                    }
                }
                ShowMultiListDialog();
            } else if (type.equals("List")) {
                // Index 0 is kept when no option matches the stored value; if several match, the
                // last one wins.
                myListSelect = orgListSelect = 0;

                for (int s = 0; s < str.length; s++) {
                    arrDefineDisp[s] = str[s].split(":")[0];
                    arrDefineValue[s] = str[s].split(":")[1];
                    if (arrDefineValue[s].equals(arrRuleValue[0])) {
                        myListSelect = orgListSelect = s;
                    }
                }
                ShowListDialog();
            } else if (type.equals("Edit")) {
                // Reads the raw stored text into arrRuleValue[0] with PelmetraLib.getCgiVal;
                // ApplyEditText later rebuilds the old line from this exact text.
                arrRuleValue[0] = PelmetraLib.getCgiVal(myEventData, "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=");
                // A "B64_STR" marker in the definition means the stored value is Base64: it is
                // decoded for display and encoded again on OK.
                if (str[0].indexOf("B64_STR") >= 0) {
                    // Base64
                    ShowEditDialog(Base64Coder.decodeString(arrRuleValue[0]), true);
                } else {
                    ShowEditDialog(arrRuleValue[0], false);
                }
            }
        } else {
            // One slot per field in every array, so index i always refers to defineItems[i].
            arrMultiDefineDisp = new String[defineItems.length][];
            arrMultiDefineValue = new String[defineItems.length][];
            arrMultiRuleValue = new String[defineItems.length][];  // 因為 MultiList 要保留真實值, 所以要用一個額外的 arrMultiRuleValue
            arrMultiRuleOldValue = new String[defineItems.length][];
            arrMultiRuleDisp = new String[defineItems.length];
            arrMultiDefineType = new String[defineItems.length];
            arrIsEmail = new boolean[defineItems.length];
            arrIsBase64 = new boolean[defineItems.length];

            for (int i = 0; i < defineItems.length; i++) {
                String strType = parent.getCgiValue(defineV, myItemName + "." + defineItems[i] + ".");
                String[] list = strType.split("=");
                arrMultiDefineType[i] = list[0];
                strType = strType.replace(arrMultiDefineType[i] + "=", "");
                String str[] = strType.split(",");
                arrMultiDefineDisp[i] = new String[str.length];
                arrMultiDefineValue[i] = new String[str.length];

                String oldRuleValue = parent.getCgiValue(myEventData, "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[i] + "=");
                // Split twice so edits to arrMultiRuleValue leave arrMultiRuleOldValue intact for
                // matching the old line later.
                arrMultiRuleValue[i] = oldRuleValue.split(",");
                arrMultiRuleOldValue[i] = oldRuleValue.split(",");

                if (arrMultiDefineType[i].equals("Edit")) {
                    if (str[0].indexOf("B64_STR") >= 0) {
                        // Base64
                        arrIsBase64[i] = true;
                        // Only Base64 fields whose marker contains "EMAIL_ADDR_B64_STR" are shown
                        // as an e-mail list rather than a text box.
                        arrIsEmail[i] = str[0].indexOf("EMAIL_ADDR_B64_STR") >= 0 ? true : false;
                        arrMultiRuleDisp[i] = Base64Coder.decodeString(arrMultiRuleValue[i][0]);
                    } else {
                        arrIsBase64[i] = false;
                        arrIsEmail[i] = false;
                        arrMultiRuleValue[i][0] = PelmetraLib.getCgiVal(myEventData, "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[i] + "=");
                        arrMultiRuleDisp[i] = arrMultiRuleValue[i][0];
                    }
                } else {
                    // The display joins the labels of matched options with "/"; options
                    // "Off:0,On:1" with value "1" show "On", and no match shows an empty string.
                    arrMultiRuleDisp[i] = "";
                    for (int s = 0; s < str.length; s++) {
                        arrMultiDefineDisp[i][s] = str[s].split(":")[0];
                        arrMultiDefineValue[i][s] = str[s].split(":")[1];
                        for (int r = 0; r < arrMultiRuleValue[i].length; r++) {
                            if (arrMultiDefineValue[i][s].equals(arrMultiRuleValue[i][r])) {
                                arrMultiRuleDisp[i] += (arrMultiRuleDisp[i].equals("")) ? "" : "/";
                                arrMultiRuleDisp[i] += arrMultiDefineDisp[i][s];
                                break;
                            }
                        }
                    }
                }
                LOG(LL.W, "defineItems[" + i + "]=" + defineItems[i] + " -> " + arrMultiRuleDisp[i]);
            }
            ShowMultiItemsDialog();
        }
    }

    /**
     * Builds one row per field and shows the sub-layout that suits its type: a toggle for Switch,
     * a seek bar for Bar, a text box or e-mail list for Edit when editable, and otherwise a
     * tappable row opening clickItemBox. A read-only Edit field takes that last branch, so it
     * shows its text and a tap does nothing. The dialog is rebuilt from the arrMulti* arrays each
     * time, and OK exists only when editable.
     */
    private void ShowMultiItemsDialog() {
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        LinearLayout llDefineBox = null;
        myBoxView = new View[defineItems.length];

        llDefineBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        for (int i = 0; i < defineItems.length; i++) {
            View itemView = View.inflate(parent, R.layout.rule_engine_multi_item_box, null);
            myBoxView[i] = itemView;
            llDefineBox.addView(itemView);

            TextView title = (TextView) itemView.findViewById(R.id.tvEventTitle);
            title.setText(defineItems[i]);
            if (arrMultiDefineType[i].equals("Switch")) {
                LinearLayout llSwitchItem = (LinearLayout) itemView.findViewById(R.id.llSwitchItem);
                llSwitchItem.setVisibility(View.VISIBLE);
                TextView tvSwitchLeft = (TextView) itemView.findViewById(R.id.tvSwitchLeft);
                tvSwitchLeft.setText(arrMultiDefineDisp[i][0]);
                TextView tvSwitchRight = (TextView) itemView.findViewById(R.id.tvSwitchRight);
                tvSwitchRight.setText(arrMultiDefineDisp[i][1]);
                final int fi = i;
                final ToggleButton tbSwitchItem = (ToggleButton) itemView.findViewById(R.id.tbSwitchItem);
                // Option 0 is the left (unchecked) side and option 1 the right, so the toggle is
                // on when the stored value equals option 1's value.
                tbSwitchItem.setChecked(arrMultiRuleValue[fi][0].equals(arrMultiDefineValue[fi][1]));
                tbSwitchItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (CanEdit) {
                            // The stored value follows the toggle at once; nothing reaches
                            // myEventData until ApplyMultiItemsDialog.
                            arrMultiRuleValue[fi][0] = arrMultiDefineValue[fi][tbSwitchItem.isChecked() ? 1 : 0];
                        } else {
                            // In read-only mode the click has already flipped the toggle, so it is
                            // flipped back.
                            tbSwitchItem.setChecked(!tbSwitchItem.isChecked());
                        }
                    }
                });
            } else if (arrMultiDefineType[i].equals("Bar")) {
                ShowBarItem(i);
            } else if (arrMultiDefineType[i].equals("Edit") && CanEdit) {
                final int fi = i;
                LinearLayout llEditItem = (LinearLayout) itemView.findViewById(R.id.llEditItem);
                llEditItem.setVisibility(View.VISIBLE);
                final EditText etEmail = (EditText) itemView.findViewById(R.id.etEditValue);
                if (arrIsEmail[i]) {
                    etEmail.setVisibility(View.GONE);
                    final TextView tvEMailList = (TextView) itemView.findViewById(R.id.tvEMailList);
                    tvEMailList.setVisibility(View.VISIBLE);
                    tvEMailList.setText(arrMultiRuleDisp[fi]);
                    llEditItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared strEmailList is loaded from the row's current text before
                            // the e-mail editor opens, and that editor writes its result back to
                            // this row.
                            strEmailList = tvEMailList.getText().toString().trim();
                            ShowEmailListDialog(fi);
                        }
                    });
                } else {
                    etEmail.setText(arrMultiRuleDisp[fi]);
                }
            } else {
                LinearLayout llListItem = (LinearLayout) itemView.findViewById(R.id.llListItem);
                llListItem.setVisibility(View.VISIBLE);
                final int fi = i;
                llListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        clickItemBox(fi);
                    }
                });
                TextView tvListItemTitle = (TextView) itemView.findViewById(R.id.tvListItemTitle);
                tvListItemTitle.setText(arrMultiRuleDisp[i]);
            }
        }

        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);


        ListDialog.setTitle(myItemName);
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        ListDialog.setView(MultiMainView);
        if (CanEdit) {
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ApplyMultiItemsDialog();
                }
            });
        }
        ListDialog.show();
    }

    /**
     * First checks every Edit field; if any is empty or rejected by PelmetraLib.isRuleEditInvalid,
     * the dialog is rebuilt and a toast names the last failing field. Then each field's old and
     * new values are built, the matching line in myEventData is replaced, and the parent refreshes
     * after each replacement.
     */
    private void ApplyMultiItemsDialog() {
        String errItem = null;
        for (int i = 0; i < defineItems.length; i++) {
            if (arrMultiDefineType[i].equals("Edit")) {
                if (arrIsEmail[i]) {
                    TextView tvEMailList = (TextView) myBoxView[i].findViewById(R.id.tvEMailList);
                    String newRes = tvEMailList.getText().toString().trim();
                    if (newRes.equals("")) {
                        errItem = myItemName + " " + defineItems[i];
                    }
                } else {
                    EditText etEditValue = (EditText) myBoxView[i].findViewById(R.id.etEditValue);
                    String newRes = etEditValue.getText().toString().trim();
                    if (newRes.equals("") || PelmetraLib.isRuleEditInvalid(newRes)) {
                        errItem = myItemName + " " + defineItems[i];
                    }
                }
            }
        }
        if (errItem != null) {
            // Invalid case
            ShowMultiItemsDialog();
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), errItem));
            return;
        }

        // Update new event:
        for (int i = 0; i < defineItems.length; i++) {
            LOG(LL.D, "defineItems[" + i + "] = " + defineItems[i]);
            String oldHeader = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[i] + "=";
            LOG(LL.V, "MultiList header = " + oldHeader);
            String oldLine = "", newLine = "";
            // MultiList values are joined with commas, in the same form the event stores, both for
            // the old copy and for the current selection.
            if (arrMultiDefineType[i].equals("MultiList")) {
                for (int j = 0; j < arrMultiRuleOldValue[i].length; j++) {
                    oldLine += (oldLine.equals("")) ? "" : ",";
                    oldLine += arrMultiRuleOldValue[i][j];
                }
                for (int j = 0; j < arrMultiRuleValue[i].length; j++) {
                    newLine += (newLine.equals("")) ? "" : ",";
                    newLine += arrMultiRuleValue[i][j];
                }
            } else if (arrMultiDefineType[i].equals("Edit")) {
                // The old Edit value is the decoded display text; both are encoded only when they
                // differ, so for a changed Base64 field the old line matches the stored Base64
                // text.
                oldLine = arrMultiRuleDisp[i];
                if (arrIsEmail[i]) {
                    TextView tvEMailList = (TextView) myBoxView[i].findViewById(R.id.tvEMailList);
                    newLine = tvEMailList.getText().toString().trim();

                } else {
                    EditText etEditValue = (EditText) myBoxView[i].findViewById(R.id.etEditValue);
                    newLine = etEditValue.getText().toString().trim();
                }
                // 比較純文字, 有變更時才轉為 Base64.
                if (arrIsBase64[i] && !newLine.equals(oldLine)) {
                    oldLine = Base64Coder.encodeString(oldLine);
                    newLine = Base64Coder.encodeString(newLine);
                }
            } else {
                // List, Switch and Bar use only element 0.
                oldLine = arrMultiRuleOldValue[i][0];
                newLine = arrMultiRuleValue[i][0];
            }
            LOG(LL.V, "MultiList oldLine = " + oldLine);
            LOG(LL.V, "MultiList newLine = " + newLine);
            // New case 無條件執行.
            if (isAdd || (!newLine.equals("") && !newLine.equals(oldLine))) {
                oldLine = oldHeader + oldLine + "\n";
                newLine = oldHeader + newLine + "\n";
                myEventData = myEventData.replace(oldLine, newLine);
                LOG(LL.W, "update newline = " + newLine);

                parent.updateEventLayout(myHashKey, myEventData);
            }
        }
    }

    /**
     * Points the single-field arrays at row i's arrays (the same objects, so arrRuleValue shares
     * storage with arrMultiRuleValue[i]) and sets MultiItemIndex, so the chosen List or MultiList
     * dialog writes back into the row instead of the event. Other types return without a dialog.
     */
    private void clickItemBox(int i) {
        arrDefineDisp = arrMultiDefineDisp[i];
        arrDefineValue = arrMultiDefineValue[i];
        arrRuleValue = arrMultiRuleValue[i];  // 因為 MultiList 會要保留真實值, 所以要用一個額外的 arrMultiRuleValue
        MultiItemIndex = i;

        if (arrMultiDefineType[i].equals("MultiList")) {
            orgMultiListSelect = new boolean[arrDefineDisp.length];
            myMultiListSelect = new boolean[arrDefineDisp.length];
            for (int s = 0; s < arrDefineDisp.length; s++) {
                for (int r = 0; r < arrRuleValue.length; r++) {
                    if (arrDefineValue[s].equals(arrRuleValue[r])) {
                        myMultiListSelect[s] = orgMultiListSelect[s] = true;
                        break;
                    }
                }
            }
            ShowMultiListDialog();
        } else if (arrMultiDefineType[i].equals("List")) {
            myListSelect = orgListSelect = 0;

            // As in ShowDetailDialog, index 0 is the fallback and the last match wins.
            for (int s = 0; s < arrDefineDisp.length; s++) {
                if (arrDefineValue[s].equals(arrRuleValue[0])) {
                    myListSelect = orgListSelect = s;
                }
            }
            ShowListDialog();
        }
    }

    /**
     * A Bar definition is "min:max", so min sits in arrMultiDefineDisp and max in
     * arrMultiDefineValue. The SeekBar runs from 0 to max-min and is offset by min; with "10:90"
     * and value 30 the bar gets max 80 and progress 20, and dragging to 45 shows 55. A parse
     * failure is only logged, leaving the bar as set up so far.
     */
    private void ShowBarItem(int k) {
        final int fk = k;
        final int minVal;
        final int maxVal;
        try {
            LinearLayout llBarItem = (LinearLayout) myBoxView[fk].findViewById(R.id.llBarItem);
            llBarItem.setVisibility(View.VISIBLE);
            final TextView tvBarValue = (TextView) myBoxView[fk].findViewById(R.id.tvBarValue);
            SeekBar sbBarItem = (SeekBar) myBoxView[fk].findViewById(R.id.sbBarItem);

            int progress = Integer.parseInt(arrMultiRuleValue[fk][0]);
            minVal = Integer.parseInt(arrMultiDefineDisp[fk][0]);
            maxVal = Integer.parseInt(arrMultiDefineValue[fk][0]);
            // Seeds the map so onStartTrackingTouch always finds a committed value for this index.
            myEZumBarProgress.put(fk, progress);

            tvBarValue.setText("" + progress);
            sbBarItem.setMax(maxVal - minVal);
            sbBarItem.setProgress(progress - minVal);
            sbBarItem.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // A value is committed to the row only if the drag changed it;
                    // ApplyMultiItemsDialog then writes it.
                    LOG(LL.W, "onStopTrackingTouch(" + fk + ") ProgressTmp=" + EZumBarProgressTmp + ", Progress=" + EZumBarProgress);
                    if (EZumBarProgressTmp != EZumBarProgress) {
                        arrMultiRuleValue[fk][0] = "" + EZumBarProgress;
                        myEZumBarProgress.put(fk, EZumBarProgress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The two shared fields serve every bar, which works because only one bar is
                    // dragged at a time.
                    EZumBarProgress = myEZumBarProgress.get(fk);
                    EZumBarProgressTmp = myEZumBarProgress.get(fk);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progress, boolean fromUser) {
                    // Adds min back to turn bar progress into the real value.
                    EZumBarProgress = progress + minVal;
                    tvBarValue.setText("" + EZumBarProgress);
                }
            });
        } catch (Exception e) {
            LOG(LL.E, "E=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Checkbox list bound to myMultiListSelect, which the listener updates in place. On OK, no
     * ticked box reopens the dialog with the same array, so at least one option must stay chosen;
     * otherwise the result is applied when adding or when any box differs from orgMultiListSelect.
     */
    private void ShowMultiListDialog() {
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName + " - " + defineItems[0]);
        ListDialog.setMultiChoiceItems(arrDefineDisp, myMultiListSelect, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
                myMultiListSelect[arg1] = arg2;
            }
        });
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        if (CanEdit) {
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    int cnt = 0;
                    boolean hasModify = false;
                    for (int s = 0; s < myMultiListSelect.length; s++) {
                        if (myMultiListSelect[s]) {
                            cnt++;
                        }
                        if (myMultiListSelect[s] != orgMultiListSelect[s]) {
                            hasModify = true;
                        }
                    }

                    if (cnt == 0) {
                        // Invalid case
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            // Do nothing
                        }
                        ShowMultiListDialog();
                    } else if (isAdd || hasModify) {
                        ApplyMultiListSelect();
                    }
                }
            });
        }
        ListDialog.show();
    }

    /**
     * In row mode the chosen labels and values are joined with "/", and the values are split back
     * into a new array for the row; ticking Mon and Wed from "Mon:1,Tue:2,Wed:3" shows "Mon/Wed"
     * and stores ["1","3"], which ApplyMultiItemsDialog later joins as "1,3". In direct mode the
     * old and new lines are built in option order, so replace finds the stored line only when it
     * lists values in that order.
     */
    private void ApplyMultiListSelect() {
        if (MultiItemIndex >= 0) {
            String rv = "";
            String rd = "";
            for (int r = 0; r < arrMultiDefineValue[MultiItemIndex].length; r++) {
                if (myMultiListSelect[r] == true) {
                    rd += (rd.equals("")) ? "" : "/";
                    rd += arrMultiDefineDisp[MultiItemIndex][r];
                    rv += (rv.equals("")) ? "" : "/";
                    rv += arrMultiDefineValue[MultiItemIndex][r];
                }
            }
            arrMultiRuleValue[MultiItemIndex] = rv.split("/");

            TextView tvListItemTitle = (TextView) myBoxView[MultiItemIndex].findViewById(R.id.tvListItemTitle);
            tvListItemTitle.setText(rd);
            MultiItemIndex = -1;
        } else {
            String oldLine = "";
            String newLine = "";
            for (int s = 0; s < myMultiListSelect.length; s++) {
                if (orgMultiListSelect[s]) {
                    oldLine += (oldLine.equals("")) ? "" : ",";
                    oldLine += arrDefineValue[s];
                }
                if (myMultiListSelect[s]) {
                    newLine += (newLine.equals("")) ? "" : ",";
                    newLine += arrDefineValue[s];
                }
            }
            oldLine = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=" + oldLine + "\n";
            newLine = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=" + newLine + "\n";
            myEventData = myEventData.replace(oldLine, newLine);
            LOG(LL.W, "111 myEventData=" + myEventData);
            parent.updateEventLayout(myHashKey, myEventData);
        }
    }

    /**
     * Single-choice list; in read-only mode taps do not change myListSelect, and OK applies only
     * when adding or when the choice differs from orgListSelect.
     */
    private void ShowListDialog() {
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName + " - " + defineItems[0]);
        ListDialog.setSingleChoiceItems(arrDefineDisp, myListSelect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (myListSelect != arg1 && CanEdit) {
                    myListSelect = arg1;
                }
            }
        });
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        if (CanEdit) {
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (isAdd || orgListSelect != myListSelect) {
                        ApplyListSelect();
                    }
                }
            });
        }
        ListDialog.show();
    }

    /**
     * Row mode updates the row's label and value[0] and clears MultiItemIndex; direct mode swaps
     * the line holding the originally selected value for one holding the new value.
     */
    private void ApplyListSelect() {

        if (MultiItemIndex >= 0) {
            TextView tvListItemTitle = (TextView) myBoxView[MultiItemIndex].findViewById(R.id.tvListItemTitle);
            tvListItemTitle.setText(arrDefineDisp[myListSelect]);
            arrMultiRuleValue[MultiItemIndex][0] = arrDefineValue[myListSelect];
            MultiItemIndex = -1;
        } else {
            String oldLine = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=" + arrDefineValue[orgListSelect] + "\n";
            String newLine = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=" + arrDefineValue[myListSelect] + "\n";
            myEventData = myEventData.replace(oldLine, newLine);
            LOG(LL.W, "222 myEventData=" + myEventData);
            parent.updateEventLayout(myHashKey, myEventData);
        }
    }

    /**
     * When editable, shows a text box filled with oldRes; an empty or
     * PelmetraLib.isRuleEditInvalid value reopens the dialog with the typed text and a toast.
     * Read-only mode shows the text as the message.
     */
    private void ShowEditDialog(final String oldRes, final boolean isBase64) {
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName + " - " + defineItems[0]);
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        if (CanEdit) {
            final EditText editText = new EditText(parent);
            editText.setText(oldRes);
            ListDialog.setView(editText);
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    String newRes = editText.getText().toString();
                    if (newRes.equals("") || PelmetraLib.isRuleEditInvalid(newRes)) {
                        // Invalid Input
                        ShowEditDialog(newRes, isBase64);
                        PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), myItemName));
                    } else {
                        // Base64 fields are stored encoded, so the text is encoded again.
                        if (isBase64) {
                            newRes = Base64Coder.encodeString(newRes);
                        }
                        ApplyEditText(newRes);
                    }
                }
            });
        } else {
            ListDialog.setMessage(oldRes);
        }
        ListDialog.show();
    }

    /**
     * The old line uses arrRuleValue[0], the raw stored text (still encoded for Base64 fields), so
     * it matches the line in myEventData exactly.
     */
    private void ApplyEditText(String newRes) {
        String oldLine = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=" + arrRuleValue[0] + "\n";
        String newLine = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=" + newRes + "\n";
        myEventData = myEventData.replace(oldLine, newLine);
        LOG(LL.W, "333 myEventData=" + myEventData);
        parent.updateEventLayout(myHashKey, myEventData);
    }

    /**
     * Shows a start/end range editor in one of two forms: inline 24-hour pickers on API 21+ unless
     * PelmetraLib.isChangeTimePickerDialogTheme holds, else text labels that open a
     * TimePickerDialog. Both write the static sStartTime/sEndTime, and OK runs checkTimeRange.
     */
    public void PickATimeRangeDialog() {
        MultiMainView = View.inflate(parent, R.layout.rule_engine_timer_range, null);
        if (PelmetraLib.SDK_API_21 && (! PelmetraLib.isChangeTimePickerDialogTheme())) {
            tpStartTimePicker = (TimePicker) MultiMainView.findViewById(R.id.tpStartTimePicker);
            tpStartTimePicker.setIs24HourView(true);
            tpStartTimePicker.setVisibility(View.VISIBLE);
            tpEndTimePicker = (TimePicker) MultiMainView.findViewById(R.id.tpEndTimePicker);
            tpEndTimePicker.setIs24HourView(true);
            tpEndTimePicker.setVisibility(View.VISIBLE);
            // The pickers are seeded from the "HH:mm" strings, which callers set before each
            // opening.
            tpStartTimePicker.setCurrentMinute(Integer.parseInt(sStartTime.split(":")[1]));
            tpStartTimePicker.setCurrentHour(Integer.parseInt(sStartTime.split(":")[0]));
            tpEndTimePicker.setCurrentMinute(Integer.parseInt(sEndTime.split(":")[1]));
            tpEndTimePicker.setCurrentHour(Integer.parseInt(sEndTime.split(":")[0]));
            tpStartTimePicker.setOnTimeChangedListener(onTimeChangedListener);
            tpEndTimePicker.setOnTimeChangedListener(onTimeChangedListener);
        } else {
            final TextView tvStartTime = (TextView) MultiMainView.findViewById(R.id.tvStartTime);
            tvStartTime.setText(sStartTime);
            tvStartTime.setVisibility(View.VISIBLE);
            tvStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartTimePicker(tvStartTime);
                }
            });
            final TextView tvEndTime = (TextView) MultiMainView.findViewById(R.id.tvEndTime);
            tvEndTime.setText(sEndTime);
            tvEndTime.setVisibility(View.VISIBLE);
            tvEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same helper serves the end label; it tells start from end by the view
                    // id.
                    showStartTimePicker(tvEndTime);
                }
            });
        }
        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.range)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        checkTimeRange();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .setView(MultiMainView)
                .show();
    }

    /**
     * Accepts the range when the end is later than the start, or when the end is 00:00 and the
     * start hour and minute are both nonzero, e.g. 22:10 ~ 00:00, which UpdateNewTimeRange
     * stretches to the end of the day. Otherwise it shows a toast and reopens the editor, which
     * still holds the rejected times. Example: 08:00 ~ 17:30 passes; 17:30 ~ 08:00 reopens.
     */
    private void checkTimeRange() {
        int iStartTimeH = Integer.parseInt(sStartTime.split(":")[0]);
        int iStartTimeM = Integer.parseInt(sStartTime.split(":")[1]);
        int iEndTimeH = Integer.parseInt(sEndTime.split(":")[0]);
        int iEndTimeM = Integer.parseInt(sEndTime.split(":")[1]);
        if (iEndTimeH > iStartTimeH || (iEndTimeH == iStartTimeH && iEndTimeM > iStartTimeM) || (iEndTimeH == 0 && iEndTimeM == 0 && iStartTimeH != 0 && iStartTimeM != 0)) {
            if (isAdd || (!oStartTime.equals(sStartTime) || !oEndTime.equals(sEndTime))) {   //  都沒有變更時, 無須更新
                UpdateNewTimeRange();
            }
        } else {
            PelmetraLib.showToast(parent, R.string.errTimeRange);
            PickATimeRangeDialog();
        }
    }

    /**
     * Rounds minutes that are not a multiple of ten: a minute ending in 9 goes down to its ten and
     * any other goes up. Worked cases: 8:29 gives 8:20, 8:59 gives 7:50 (the hour drops when the
     * result is 50), 8:01 gives 8:10, 23:51 gives 0:00, and 0:59 gives 23:50.
     */
    private int[] TuneTenMinute(int iTimeH, int iTimeM) {
        int iH, iM;
        if (iTimeM % 10 == 9) {
            iM = (iTimeM / 10) * 10;
            if (iM == 50) {
                iTimeH--;
            }
            iH = iTimeH < 0 ? 23 : iTimeH;
        } else {
            iM = ((iTimeM / 10) + 1) * 10;
            if (iM == 60) {
                iTimeH++;
                iM = 0;
            }
            iH = iTimeH > 23 ? 0 : iTimeH;
        }
        int iTime[] = {iH, iM};
        return iTime;
    }

    /**
     * Opens a 24-hour TimePickerDialog seeded from the stored time; the result is rounded with
     * TuneTenMinute, saved to the matching static time, and shown on the tapped label.
     */
    private void showStartTimePicker(final TextView tvTimeTag) {
        final boolean isStart = (tvTimeTag.getId() == R.id.tvStartTime) ? true : false;
        String oldTime = isStart ? sStartTime : sEndTime;
        final int iTimeH, iTimeM;
        iTimeH = Integer.parseInt(oldTime.split(":")[0]);
        iTimeM = Integer.parseInt(oldTime.split(":")[1]);
        final TimePickerDialog tpd = new TimePickerDialog(
                parent,
                PelmetraLib.getTimePickerDialogTheme(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int iHour, int iMinute) {
                        int iTimeH, iTimeM;
                        if (iMinute % 10 != 0) {
                            int timeAry[] = TuneTenMinute(iHour, iMinute);
                            iTimeH = timeAry[0];
                            iTimeM = timeAry[1];
                        } else {
                            iTimeH = iHour;
                            iTimeM = iMinute;
                        }
                        if (isStart) {
                            sStartTime = GetTimeStr(iTimeH, iTimeM);
                            tvTimeTag.setText(sStartTime);
                        } else {
                            sEndTime = GetTimeStr(iTimeH, iTimeM);
                            tvTimeTag.setText(sEndTime);
                        }
                    }
                }, iTimeH, iTimeM, true);
        tpd.show();
    }

    /**
     * Pads hour and minute to two digits, e.g. (8, 0) gives "08:00"; values of 10 or more are left
     * as they are.
     */
    private String GetTimeStr(int H, int M) {
        String TH = (H > 9) ? "" : "0";
        String TM = (M > 9) ? "" : "0";
        TH += H;
        TM += M;
        return TH + ":" + TM;
    }

    /**
     * Lists the timers named in myTimerList by looking them up in
     * RuleEngine_Detail.defineTimerItem. The timer whose id equals oldTimer.id starts checked and
     * becomes newTimer. A deletable timer other than the current one gets a delete toggle that
     * sends a del command at once, and every deletable one gets a detail button. When editable,
     * add and delete-mode buttons appear and OK runs ApplyTimerList.
     */
    public void ShowTimerListDialog(String hashKey, RuleEngine_Detail.Timer oldTimer, List<String> myTimerList) {
        myHashKey = hashKey;
        this.oldTimer = oldTimer;
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        LinearLayout llDefineBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        // oldTimer.id is read here, so oldTimer must not be null.
        oldTimerId = oldTimer.id;
        myBoxView = new View[myTimerList.size()];
        boolean hasDeletable = false;
        for (int i = 0; i < myTimerList.size(); i++) {
            final RuleEngine_Detail.Timer tTimer = RuleEngine_Detail.defineTimerItem.get(myTimerList.get(i));
            if (oldTimer == null) {
                continue;
            }
            final int IT = i;
            View itemView = View.inflate(parent, R.layout.rule_engine_timer_list_item, null);
            myBoxView[IT] = itemView;
            LinearLayout llItemBox = (LinearLayout) itemView.findViewById(R.id.llItemBox);
            llItemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    clickTimeListItem(IT, tTimer);
                }
            });
            TextView itemTextView = (TextView) itemView.findViewById(R.id.tvItemTitle);
            itemTextView.setText("" + tTimer.Name);
            RadioButton radioBtn = (RadioButton) itemView.findViewById(R.id.radioBtn);
            radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    clickTimeListItem(IT, tTimer);
                }
            });
            if (tTimer.id == oldTimerId) {
                radioBtn.setChecked(true);
                newTimer = tTimer;
                tIndex = IT;
            }
            ToggleButton btnDelete = (ToggleButton) itemView.findViewById(R.id.tbDelete);
            if (tTimer.Deletable && tTimer.id != oldTimerId) {
                btnDelete.setEnabled(true);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        parent.applyTimerDetail("&command=del&type=timer&timer=" + tTimer.id);
                    }
                });
                hasDeletable = true;
            }
            if (tTimer.Deletable) {
                ImageButton ibDetail = (ImageButton) itemView.findViewById(R.id.ibDetail);
                ibDetail.setVisibility(View.VISIBLE);
                ibDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        isAddNewTimer = false;
                        ShowTimerDetailDialog(tTimer);
                    }
                });
            }
            llDefineBox.addView(itemView);
        }
        if (CanEdit) {
            LinearLayout llControlBtn = (LinearLayout) MultiMainView.findViewById(R.id.llControlBtn);
            llControlBtn.setVisibility(View.VISIBLE);
            ImageButton btnAdd = (ImageButton) MultiMainView.findViewById(R.id.ibEventAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAddTimerDetailDialog();
                }
            });

            if (hasDeletable) {
                ImageButton btnDel = (ImageButton) MultiMainView.findViewById(R.id.ibEventDel);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDeleteItems(myBoxView);
                    }
                });
            }
        }
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(R.string.ruleTimer);
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        ListDialog.setView(MultiMainView);
        if (CanEdit) {
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ApplyTimerList();
                }
            });
        }
        // The shown dialog is kept so checkTimerListDialog can dismiss it before rebuilding.
        TimerListDialog = ListDialog.show();
    }

    /**
     * The radio buttons sit in separate inflated rows, so exclusivity is kept by hand: the button
     * at tIndex is unchecked, the tapped one checked, and both tIndex and newTimer follow.
     * Read-only mode ignores the tap.
     */
    private void clickTimeListItem(int IT, RuleEngine_Detail.Timer tTimer) {
        if (CanEdit && IT != tIndex) {
            RadioButton oRB = (RadioButton) myBoxView[tIndex].findViewById(R.id.radioBtn);
            oRB.setChecked(false);
            RadioButton nRB = (RadioButton) myBoxView[IT].findViewById(R.id.radioBtn);
            nRB.setChecked(true);
            tIndex = IT;
            newTimer = tTimer;
        }
    }

    /**
     * Flips each row's delete toggle between GONE and VISIBLE; rows without one are skipped.
     */
    private void ShowDeleteItems(View[] viewGroup) {
        for (int i = 0; i < viewGroup.length; i++) {
            ToggleButton tb = (ToggleButton) viewGroup[i].findViewById(R.id.tbDelete);
            if (tb != null) {
                int visibility = tb.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                tb.setVisibility(visibility);
            }
        }
    }

    /**
     * The parent is told only when a different timer id was chosen.
     */
    private void ApplyTimerList() {
        if (newTimer.id != oldTimerId) {
            parent.clickPickTimer(myHashKey, newTimer);
        }
    }

    /**
     * A new range defaults to 08:00 ~ 17:00 on day d; isAdd makes UpdateNewTimeRange skip clearing
     * an old range.
     */
    private void AddTimerRange(int d) {
        isAdd = true;
        sStartTime = "08:00";
        sEndTime = "17:00";
        oldDay = d;
        PickATimeRangeDialog();
    }

    /**
     * Shows or hides day D's delete toggles, stopping at the first null slot, which marks the end
     * of that day's ranges.
     */
    private void DelTimerRange(int D) {
        for (int i = 0; i < myTimerDelItem[D].length; i++) {
            if (myTimerDelItem[D][i] == null) {
                break;
            }
            View v = myTimerDelItem[D][i];
            v.setVisibility(v.isShown() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Switches the detail view between the daily and weekly styles: button colours, the six extra
     * day boxes, and day 0's title (dayNames[1], Sunday in the getWeekdays array, or the daily
     * label). It also sets dTimer.isWeekly and reloads the shown days from dTimer.Data, which
     * replaces whatever timerSlots held for them.
     */
    private void SetWeeklyLayout(boolean isWeekly) {
        TextView headTag, footTag;
        headTag = (TextView) TimerView.findViewById(R.id.tvDaily);
        footTag = (TextView) TimerView.findViewById(R.id.tvWeekly);
        headTag.setBackgroundResource(isWeekly ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
        footTag.setBackgroundResource(isWeekly ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        headTag.setTextColor(isWeekly ? textColorBtnOff : textColorBtnOn);
        footTag.setTextColor(isWeekly ? textColorBtnOn : textColorBtnOff);
        ((LinearLayout) TimerView.findViewById(R.id.llD1Box)).setVisibility(isWeekly ? View.VISIBLE : View.GONE);
        ((LinearLayout) TimerView.findViewById(R.id.llD2Box)).setVisibility(isWeekly ? View.VISIBLE : View.GONE);
        ((LinearLayout) TimerView.findViewById(R.id.llD3Box)).setVisibility(isWeekly ? View.VISIBLE : View.GONE);
        ((LinearLayout) TimerView.findViewById(R.id.llD4Box)).setVisibility(isWeekly ? View.VISIBLE : View.GONE);
        ((LinearLayout) TimerView.findViewById(R.id.llD5Box)).setVisibility(isWeekly ? View.VISIBLE : View.GONE);
        ((LinearLayout) TimerView.findViewById(R.id.llD6Box)).setVisibility(isWeekly ? View.VISIBLE : View.GONE);
        TextView tvD0Title = (TextView) TimerView.findViewById(R.id.tvD0Title);
        String dispTitle = isWeekly ? dayNames[1] : parent.getString(R.string.ruleDaily);
        tvD0Title.setText(dispTitle);
        dTimer.isWeekly = isWeekly;
        SetTimerDataItems(0);
        if (isWeekly) {
            for (int i = 1; i < 7; i++) {
                SetTimerDataItems(i);
            }
        }
    }

    /**
     * Day data is 18 comma-separated hex bytes, and tick i is bit i%8 of byte i/8, lowest bit
     * first; a null entry is treated as all cleared. Example: byte 6 = "f" sets bits 0-3, so ticks
     * 48-51, the range 08:00 ~ 08:40. The string needs at least 18 entries, or str[i / 8] runs
     * past the array.
     */
    private void SetTimerDataItems(final int D) {
        String strData = dTimer.Data[D];
        if (strData == null) {
            strData = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }

        String str[] = strData.split(","); // 總共 144 tick, 需要用 18 bytes 表示; 18 string * 8 bits per byte
        // 每個 bit 為一個 tick, 要轉換成 boolean
        for (int i = 0; i < timerSlots[D].length; i++) {
            int iStr = Integer.decode("0x" + str[i / 8]);
            int iBit = i % 8;   //  找出第幾個 byte 中的第幾個 bit
            timerSlots[D][i] = ((iStr >> iBit) & 1) == 1 ? true : false;    // 計算每個 tick(10分鐘)
        }

        ShowTimerDataItems(D);
    }

    /**
     * Rebuilds the day's list from timerSlots: each run of set ticks becomes one row "start ~
     * end", so adjacent or overlapping ranges show as one. Tapping a row edits that range; its
     * delete toggle sets the new range to 00:00 ~ 00:00, which clears the old ticks and adds none.
     * An empty day shows a placeholder row.
     */
    private void ShowTimerDataItems(final int D) {

        LinearLayout vContent = GetTimerContentList(D);
        vContent.removeAllViews();

        // 72 is the most runs 144 ticks can hold, since separate runs need at least one clear tick
        // between them.
        myTimerDelItem[D] = new View[72];
        int cnt = 0;
        int p = 0;
        while (p < timerSlots[D].length) {
            if (timerSlots[D][p]) {
                final String sStart = getTimeFormatByTick(p);
                final String sEnd;
                while (p < timerSlots[D].length && timerSlots[D][p]){
                    p++;
                }
                // A run reaching the last tick is shown as 24:00, because tick 144 formatted as
                // HH:mm would wrap to 00:00.
                if (p == timerSlots[D].length) {
                    sEnd = "24:00";
                }else {
                    sEnd = getTimeFormatByTick(p);
                }
                String timeT = sStart + " ~ " + sEnd;
                View item = View.inflate(parent, R.layout.rule_engine_timer_detail_item, null);
                LinearLayout llItemBox = (LinearLayout) item.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oStartTime = sStart;
                        oEndTime = sEnd;
                        sStartTime = sStart;
                        sEndTime = sEnd;
                        oldDay = D;
                        isAdd = false;
                        PickATimeRangeDialog();
                    }
                });
                TextView title = (TextView) item.findViewById(R.id.tvItemTitle);
                title.setText(timeT);
                final int j = cnt;
                ToggleButton tbDelete = (ToggleButton) item.findViewById(R.id.tbDelete);
                tbDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        oStartTime = sStart;
                        oEndTime = sEnd;
                        sStartTime = "00:00";
                        sEndTime = "00:00";
                        oldDay = D;
                        isAdd = false;
                        UpdateNewTimeRange();
                    }
                });
                myTimerDelItem[D][j] = tbDelete;
                vContent.addView(item);
                cnt++;
            }
            // After a run p already points at a clear tick, so stepping past it loses nothing.
            p++;
        }
        if (vContent.getChildCount() == 0) {
            vContent.addView(View.inflate(parent, R.layout.rule_engine_empty_item, null));
        }
    }

    /**
     * Marks the timer changed, clears the old ticks [getGT(oStartTime), getGT(oEndTime)) when
     * editing, then sets the new ones and redraws the day. Example: 08:00 ~ 17:30 sets ticks 48 to
     * 104, since getGT gives 48 and 105. An old end of "24:00" gives 144, so a range shown up to
     * the end of the day is fully cleared.
     */
    private void UpdateNewTimeRange() {
        TimerChanged = true;
        if (!isAdd) {
            // remove old time range
            int gtStart = getGT(oStartTime);
            int gtEnd = getGT(oEndTime);
            for(int i=gtStart; i<gtEnd; i++){
                timerSlots[oldDay][i] = false;
            }
        }
        // add new time range
        int gtStart = getGT(sStartTime);
        int gtEnd = getGT(sEndTime);
        // An end of 00:00 after a later start means the end of the day.
        if (gtEnd == 0 && gtStart > 0) {
            gtEnd = timerSlots[oldDay].length;
        }
        for(int i=gtStart; i<gtEnd; i++){
            timerSlots[oldDay][i] = true;
        }
        ShowTimerDataItems(oldDay);
    }

    /**
     * Converts "HH:mm" into a tick: hour*6 + minute/10, so "17:30" gives 105; minutes are cut down
     * to whole tens.
     */
    private int getGT(String startTime) {
        String[] split = startTime.split(":");
        return (Integer.parseInt(split[0]) * 6) + Integer.parseInt(split[1]) / 10;
    }

    /**
     * Maps day index 0-6 to that day's container in TimerView.
     */
    private LinearLayout GetTimerContentList(int D) {
        int vId = 0;
        switch (D) {
            case 0:
                vId = R.id.llD0ContentList;
                break;
            case 1:
                vId = R.id.llD1ContentList;
                break;
            case 2:
                vId = R.id.llD2ContentList;
                break;
            case 3:
                vId = R.id.llD3ContentList;
                break;
            case 4:
                vId = R.id.llD4ContentList;
                break;
            case 5:
                vId = R.id.llD5ContentList;
                break;
            case 6:
                vId = R.id.llD6ContentList;
                break;
        }
        return (LinearLayout) TimerView.findViewById(vId);
    }

    /**
     * Midnight of the current day plus tick*10 minutes, formatted with timerShortFormat; tick 51
     * gives "08:30".
     */
    private String getTimeFormatByTick(int tick) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.add(Calendar.MINUTE, tick * 10);
        return timerShortFormat.format(instance.getTime());
    }

    /**
     * Inflates a fresh TimerView each time, so it must run before SetWeeklyLayout and any other
     * lookup in that view; it also creates the formatters, weekday names and delete-toggle table,
     * and routes every day button to clickButton.
     */
    private void initTimerView() {
        TimerView = View.inflate(parent, R.layout.rule_engine_timer_detail_dialog, null);

        textColorBtnOn = parent.getResources().getColor(R.color.white);
        textColorBtnOff = parent.getResources().getColor(R.color.header_bg);

        timerShortFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // getWeekdays is indexed by Calendar day numbers, so index 1 is Sunday, 2-7 are
        // Monday-Saturday, and index 0 is unused.
        dayNames = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        myTimerDelItem = new View[7][];

        TextView tvDaily = (TextView) TimerView.findViewById(R.id.tvDaily);
        tvDaily.setOnClickListener(clickButton);
        TextView tvWeekly = (TextView) TimerView.findViewById(R.id.tvWeekly);
        tvWeekly.setOnClickListener(clickButton);

        TextView tvD1Title = (TextView) TimerView.findViewById(R.id.tvD1Title); // Monday
        tvD1Title.setText(dayNames[2]);
        TextView tvD2Title = (TextView) TimerView.findViewById(R.id.tvD2Title);
        tvD2Title.setText(dayNames[3]);
        TextView tvD3Title = (TextView) TimerView.findViewById(R.id.tvD3Title);
        tvD3Title.setText(dayNames[4]);
        TextView tvD4Title = (TextView) TimerView.findViewById(R.id.tvD4Title);
        tvD4Title.setText(dayNames[5]);
        TextView tvD5Title = (TextView) TimerView.findViewById(R.id.tvD5Title);
        tvD5Title.setText(dayNames[6]);
        TextView tvD6Title = (TextView) TimerView.findViewById(R.id.tvD6Title);
        tvD6Title.setText(dayNames[7]); // Saturday

        ImageButton ibD0Add = (ImageButton) TimerView.findViewById(R.id.ibD0Add);
        ibD0Add.setOnClickListener(clickButton);
        ImageButton ibD1Add = (ImageButton) TimerView.findViewById(R.id.ibD1Add);
        ibD1Add.setOnClickListener(clickButton);
        ImageButton ibD2Add = (ImageButton) TimerView.findViewById(R.id.ibD2Add);
        ibD2Add.setOnClickListener(clickButton);
        ImageButton ibD3Add = (ImageButton) TimerView.findViewById(R.id.ibD3Add);
        ibD3Add.setOnClickListener(clickButton);
        ImageButton ibD4Add = (ImageButton) TimerView.findViewById(R.id.ibD4Add);
        ibD4Add.setOnClickListener(clickButton);
        ImageButton ibD5Add = (ImageButton) TimerView.findViewById(R.id.ibD5Add);
        ibD5Add.setOnClickListener(clickButton);
        ImageButton ibD6Add = (ImageButton) TimerView.findViewById(R.id.ibD6Add);
        ibD6Add.setOnClickListener(clickButton);

        ImageButton ibD0Del = (ImageButton) TimerView.findViewById(R.id.ibD0Del);
        ibD0Del.setOnClickListener(clickButton);
        ImageButton ibD1Del = (ImageButton) TimerView.findViewById(R.id.ibD1Del);
        ibD1Del.setOnClickListener(clickButton);
        ImageButton ibD2Del = (ImageButton) TimerView.findViewById(R.id.ibD2Del);
        ibD2Del.setOnClickListener(clickButton);
        ImageButton ibD3Del = (ImageButton) TimerView.findViewById(R.id.ibD3Del);
        ibD3Del.setOnClickListener(clickButton);
        ImageButton ibD4Del = (ImageButton) TimerView.findViewById(R.id.ibD4Del);
        ibD4Del.setOnClickListener(clickButton);
        ImageButton ibD5Del = (ImageButton) TimerView.findViewById(R.id.ibD5Del);
        ibD5Del.setOnClickListener(clickButton);
        ImageButton ibD6Del = (ImageButton) TimerView.findViewById(R.id.ibD6Del);
        ibD6Del.setOnClickListener(clickButton);
    }

    /**
     * isAddNewTimer makes ApplyTimerDetail send "add" without a timer id.
     */
    public void ShowAddTimerDetailDialog() {
        isAddNewTimer = true;
        ShowTimerDetailDialog(parent.newTimer());
    }

    /**
     * The order matters: dTimer first, then a new view, then the layout, which loads the slot grid
     * from T.Data, then the name.
     */
    public void ShowTimerDetailDialog(RuleEngine_Detail.Timer T) {
        dTimer = T;
        initTimerView();
        SetWeeklyLayout(T.isWeekly);

        // Set the timer name in the EditText of the dialog.
        EditText etTimerName = (EditText) TimerView.findViewById(R.id.etTimerName);
        etTimerName.setText(T.Name);

        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(R.string.ruleTimer)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ApplyTimerDetail();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .setView(TimerView)
                .show();
    }

    /**
     * Checks the name, then that at least one tick is set on day 0 or, for a weekly timer, on any
     * day; on failure it reopens the detail dialog with an alert. When the slots or the name
     * changed, it sends an add or edit command with style, URL-encoded name, enable flag and one
     * "&Dn=" block per shown day.
     */
    private void ApplyTimerDetail() {
        // Get the name from the EditText and set it to the timer.
        EditText tbTimerName = (EditText) TimerView.findViewById(R.id.etTimerName);
        String t_name = tbTimerName.getText().toString();
        String oldName = dTimer.Name;
        dTimer.Name = t_name;
        if (t_name.equals("") || PelmetraLib.isRuleNameInvalid(t_name)) {
            // The grid is copied first because reopening reloads timerSlots from dTimer.Data; the
            // copy is put back and all seven days redrawn so range edits survive the retry.
            boolean[][] keptSlots = new boolean[timerSlots.length][];
            for (int d = 0; d < timerSlots.length; d++) {
                keptSlots[d] = timerSlots[d].clone();
            }
            ShowTimerDetailDialog(dTimer);
            timerSlots = keptSlots;
            for (int d = 0; d < timerSlots.length; d++) {
                ShowTimerDataItems(d);
            }
            PelmetraLib.showAlarmDialog(parent, parent.getString(R.string.error),
                    String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.ruleItemName)));
            return;
        }

        // Check if the time is valid.
        boolean isValid = false;
        for (boolean tick : timerSlots[0]) {
            if (tick) {
                isValid = true;
                break;
            }
        }

        if (!isValid && dTimer.isWeekly) {
            weekly:
            for (int day = 1; day < 7; day++) {
                for (boolean tick : timerSlots[day]) {
                    if (tick) {
                        isValid = true;
                        break weekly;
                    }
                }
            }
        }

        // Here the grid is not copied, so the reopened dialog shows the ranges from dTimer.Data.
        if (!isValid) {
            // No valid time range.
            ShowTimerDetailDialog(dTimer);
            PelmetraLib.showAlarmDialog(parent, parent.getString(R.string.error),
                    parent.getString(R.string.errTimeRange));
            return;
        }

        if (TimerChanged || !t_name.equals(oldName)) {
            // Example result:
            // "&command=edit&type=timer&timer=5&style=Daily&name=...&enable=ON&D0=...".
            String cmd = isAddNewTimer ? "add" : "edit";
            String tData = "&command=" + cmd + "&type=timer";

            if (!isAddNewTimer)
                tData += "&timer=" + dTimer.id;

            tData += "&style=" + (dTimer.isWeekly ? "Weekly" : "Daily");
            tData += "&name=" + PelmetraLib.MyURLEncoder(t_name);
            tData += "&enable=ON";
            tData += GetTimerStringByG(0);
            if (dTimer.isWeekly)
                for (int i = 1; i < 7; i++)
                    tData += GetTimerStringByG(i);

            parent.applyTimerDetail(tData);
        }
    }

    /**
     * Routes the style buttons and the per-day add and delete buttons by view id; day buttons 0-6
     * pass their own day index.
     */
    View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tvDaily:
                    SetWeeklyLayout(false);
                    break;
                case R.id.tvWeekly:
                    SetWeeklyLayout(true);
                    break;
                case R.id.ibD0Add:
                    AddTimerRange(0);
                    break;
                case R.id.ibD1Add:
                    AddTimerRange(1);
                    break;
                case R.id.ibD2Add:
                    AddTimerRange(2);
                    break;
                case R.id.ibD3Add:
                    AddTimerRange(3);
                    break;
                case R.id.ibD4Add:
                    AddTimerRange(4);
                    break;
                case R.id.ibD5Add:
                    AddTimerRange(5);
                    break;
                case R.id.ibD6Add:
                    AddTimerRange(6);
                    break;
                case R.id.ibD0Del:
                    DelTimerRange(0);
                    break;
                case R.id.ibD1Del:
                    DelTimerRange(1);
                    break;
                case R.id.ibD2Del:
                    DelTimerRange(2);
                    break;
                case R.id.ibD3Del:
                    DelTimerRange(3);
                    break;
                case R.id.ibD4Del:
                    DelTimerRange(4);
                    break;
                case R.id.ibD5Del:
                    DelTimerRange(5);
                    break;
                case R.id.ibD6Del:
                    DelTimerRange(6);
                    break;
            }
        }
    };

    /**
     * Rebuilds the timer list after the parent changed its timers, reusing the hash key and
     * oldTimer from the last ShowTimerListDialog.
     */
    public void checkTimerListDialog(List<String> myTimerList) {
        if (TimerListDialog != null) {
            try {
                TimerListDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Do nothing
            }
        }
        ShowTimerListDialog(myHashKey, oldTimer, myTimerList);
    }

    /**
     * Reverse of SetTimerDataItems: tick 8*i+j becomes bit j of byte i, and each byte is written
     * as lowercase hex without padding. Ticks 48-51 alone make byte 6 "f", a full byte is "ff" and
     * an empty one "0", giving "&D0=0,0,0,0,0,0,f,0,...".
     */
    private String GetTimerStringByG(int D) {

        String resultStrData = "";

        // 在編輯timer時, 10分鐘的顆粒, 轉為 hex 時, 每個 bit 對用了一個 byte 中的一個 bit 儲存起來.
        for (int i = 0; i < 18; i++) { // 總共 18 byte 存取資料
            int bits = 0;
            for (int j = 7; j >= 0; j--) {
                if(timerSlots[D][8*i + j]){
                    bits = bits | (1 << j);
                }
            }
            resultStrData += (resultStrData.equals("")) ? "" : ",";
            resultStrData += Integer.toHexString(bits);
        }

        return "&D" + D + "=" + resultStrData;
    }

    /**
     * Edits the ";"-separated strEmailList for field IT. An empty list shows a placeholder and
     * leaves myEmailItemView null, so adding uses index 0 and the delete-mode button gets no
     * handler. Each sub dialog changes strEmailList and reopens this one; OK copies the list onto
     * the field's row, and ApplyMultiItemsDialog later writes it to the event.
     */
    public void ShowEmailListDialog(final int IT) {
        String myEmailList[] = strEmailList.split(";");
        EmailView = View.inflate(parent, R.layout.rule_engine_email_list_dialog, null);
        LinearLayout llContentBox = (LinearLayout) EmailView.findViewById(R.id.llContentBox);
        if (strEmailList.equals("")) {
            myEmailItemView = null;
            llContentBox.addView(View.inflate(parent, R.layout.rule_engine_no_item, null));
        } else {
            myEmailItemView = new View[myEmailList.length];
            for (int i = 0; i < myEmailList.length; i++) {
                final int II = i;
                final String strEmail = myEmailList[II];
                View itemView = View.inflate(parent, R.layout.rule_engine_email_list_item, null);
                myEmailItemView[II] = itemView;
                LinearLayout llItemBox = (LinearLayout) itemView.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The list is split again at tap time because strEmailList may have
                        // changed since the row was built.
                        oldEmail = strEmailList.split(";")[II];
                        showEmailEditText(IT, II, oldEmail);
                    }
                });
                TextView itemTextView = (TextView) itemView.findViewById(R.id.tvItemTitle);
                itemTextView.setText("" + strEmail);
                ToggleButton btnDelete = (ToggleButton) itemView.findViewById(R.id.tbDelete);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        DeleteEmailListItem(IT, II);
                    }
                });
                llContentBox.addView(itemView);
            }
        }

        ImageButton btnAdd = (ImageButton) EmailView.findViewById(R.id.ibAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldEmail = "";
                // An index one past the last row makes UpdateEmailListItem append rather than
                // replace.
                int II = (myEmailItemView == null) ? 0 : myEmailItemView.length;
                showEmailEditText(IT, II, oldEmail);
            }
        });
        ImageButton btnAddressbook = (ImageButton) EmailView.findViewById(R.id.ibAddressbook);
        btnAddressbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address book opens only after SetEmailAddress has stored text; until then
                // the button does nothing.
                if (strAddressbook != null) {
                    ShowAddressbookDialog(IT);
                }
            }
        });
        if (myEmailItemView != null) {
            ImageButton btnDel = (ImageButton) EmailView.findViewById(R.id.ibDel);
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDeleteItems(myEmailItemView);
                }
            });
        }
        EmailBuilder = PelmetraLib.NewAlertDialogBuilder(parent);
        EmailBuilder.setTitle(defineItems[IT]);
        EmailBuilder.setView(EmailView);
        EmailBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        EmailBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ApplyEmailList(IT);
            }
        });
        EmailListDialog = EmailBuilder.show();
        // Addresses are requested only while none are cached, so later openings reuse the first
        // result.
        if (strAddressbook == null) {
            parent.GetEmailAddress();
        }
    }

    public void SetEmailAddress(String strEmailAddress) {
        strAddressbook = strEmailAddress;
    }

    private void ApplyEmailList(int IT) {
        TextView tvEMailList = (TextView) myBoxView[IT].findViewById(R.id.tvEMailList);
        tvEMailList.setText(strEmailList);
    }

    /**
     * Removes entry II and reopens the list; "a;b;c" with II = 1 becomes "a;c", and a one-entry
     * list becomes empty.
     */
    private void DeleteEmailListItem(int IT, int II) {
        String myEmailList[] = strEmailList.split(";");
        if (myEmailList.length <= 1) {
            strEmailList = "";
        } else {
            String strTmp = "";
            for (int i = 0; i < myEmailList.length; i++) {
                if (i != II) {
                    strTmp += (strTmp.equals("")) ? "" : ";";
                    strTmp += myEmailList[i];
                }
            }
            strEmailList = strTmp;
        }
        if (EmailListDialog != null) {
            try {
                EmailListDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Do nothing
            }
        }
        ShowEmailListDialog(IT);
    }

    /**
     * An index past the existing rows appends the address and rebuilds the dialog; otherwise the
     * row label and entry II change in place without rebuilding.
     */
    private void UpdateEmailListItem(int IT, int II, String newEmail) {
        if (myEmailItemView == null || II >= myEmailItemView.length) {
            strEmailList += (strEmailList.equals("")) ? "" : ";";
            strEmailList += newEmail;
            if (EmailListDialog != null) {
                try {
                    EmailListDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Do nothing
                }
            }
            ShowEmailListDialog(IT);
        } else {
            View itemView = myEmailItemView[II];
            TextView tvItemTitle = (TextView) itemView.findViewById(R.id.tvItemTitle);
            tvItemTitle.setText("" + newEmail);
            String myEmailList[] = strEmailList.split(";");
            myEmailList[II] = newEmail;
            String strTmp = "";
            for (int i = 0; i < myEmailList.length; i++) {
                strTmp += (i == 0) ? "" : ";";
                strTmp += myEmailList[i];
            }
            strEmailList = strTmp;
        }
    }

    /**
     * Edits one address, turning the text red while PelmetraLib.isValidEmail rejects it. OK with
     * an empty or invalid address reopens the editor with the typed text; an address equal to
     * oldEmail, which the caller sets before opening, changes nothing.
     */
    private void showEmailEditText(final int IT, final int II, final String email) {
        EmailEditBuilder = PelmetraLib.NewAlertDialogBuilder(parent);
        EmailEditBuilder.setTitle(R.string.Email);

        EmailEditBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        final EditText editText = new EditText(parent);
        editText.setText(email);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newEmail = editText.getText().toString().trim();
                boolean isValid = PelmetraLib.isValidEmail(newEmail);
                editText.setTextColor(isValid ? Color.BLACK : Color.RED);
            }
        });
        EmailEditBuilder.setView(editText);
        EmailEditBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String newEmail = editText.getText().toString().trim();
                if (newEmail.equals("") || !PelmetraLib.isValidEmail(newEmail)) {
                    // Invalid Input
                    showEmailEditText(IT, II, newEmail);
                    PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.Email)));
                } else if (!newEmail.equals(oldEmail)) {
                    UpdateEmailListItem(IT, II, newEmail);
                }
            }
        });
        EmailEditBuilder.show();
    }

    /**
     * Reads addresses from strAddressbook, skipping its first two lines and taking the text after
     * the first "=" of each "key=value" line that has a value; text after a second "=" is dropped.
     * With no address the dialog is not shown. Addresses already in strEmailList are greyed with a
     * disabled checkbox, and a tap on any other row toggles its box.
     */
    private void ShowAddressbookDialog(final int IT) {
        String tContent = null;
        String strTmp[] = strAddressbook.split("\n");
        List<String> ELIST = new ArrayList<String>();
        for (int i = 2; i < strTmp.length; i++) {
            if (strTmp[i].indexOf("=") > 0 && strTmp[i].split("=").length > 1) {
                tContent = strTmp[i].split("=")[1];
                ELIST.add(tContent);
            }
        }
        if (ELIST.size() < 1) {
            return;
        }

        AddressbookView = View.inflate(parent, R.layout.rule_engine_email_address_list_dialog, null);
        LinearLayout llContentBox = (LinearLayout) AddressbookView.findViewById(R.id.llContentBox);
        myEmailAddressItemView = new View[ELIST.size()];
        for (int i = 0; i < ELIST.size(); i++) {
            final int II = i;
            final String strEmail = ELIST.get(II);
            View itemView = View.inflate(parent, R.layout.rule_engine_email_address_list_item, null);
            myEmailAddressItemView[II] = itemView;
            final boolean isInList = CheckIsInMailList(strEmail);
            LinearLayout llItemBox = (LinearLayout) itemView.findViewById(R.id.llItemBox);
            llItemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isInList) {
                        CheckBox cbCheck = (CheckBox) myEmailAddressItemView[II].findViewById(R.id.cbCheck);
                        cbCheck.setChecked(!cbCheck.isChecked());
                    }
                }
            });
            TextView tvItemTitle = (TextView) itemView.findViewById(R.id.tvItemTitle);
            tvItemTitle.setText(strEmail);
            if (isInList) {
                tvItemTitle.setTextColor(parent.getResources().getColor(R.color.text_gray));
                CheckBox cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
                cbCheck.setEnabled(false);
            }
            llContentBox.addView(itemView);
        }

        AddressBuilder = PelmetraLib.NewAlertDialogBuilder(parent);
        AddressBuilder.setTitle(R.string.Email);
        AddressBuilder.setView(AddressbookView);
        AddressBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AddressBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ApplyEmailAddressbookList(IT);
            }
        });
        AddressBuilder.show();
    }

    /**
     * Appends every ticked address to strEmailList with ";" and reopens the list; with nothing
     * ticked the list and dialog stay as they are.
     */
    private void ApplyEmailAddressbookList(int IT) {
        String addNewItem = "";
        CheckBox cb;
        for (int i = 0; i < myEmailAddressItemView.length; i++) {
            cb = (CheckBox) myEmailAddressItemView[i].findViewById(R.id.cbCheck);
            if (cb.isChecked()) {
                TextView tvItemTitle = (TextView) myEmailAddressItemView[i].findViewById(R.id.tvItemTitle);
                addNewItem += (addNewItem.equals("")) ? "" : ";";
                addNewItem += tvItemTitle.getText().toString();
            }
        }
        if (!addNewItem.equals("")) {
            addNewItem = strEmailList + (strEmailList.equals("") ? "" : ";") + addNewItem;
            strEmailList = addNewItem;
            if (EmailListDialog != null) {
                try {
                    EmailListDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Do nothing
                }
            }
            ShowEmailListDialog(IT);
        }
    }

    /**
     * Exact, case-sensitive comparison against each ";"-separated entry.
     */
    private boolean CheckIsInMailList(String strEmail) {
        String myEmailList[] = strEmailList.split(";");
        for (int i = 0; i < myEmailList.length; i++) {
            if (myEmailList[i].equals(strEmail)) {
                return true;
            }
        }
        return false;
    }
}
