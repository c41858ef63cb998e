/*
 * Loads, shows and saves one rule of a rule template on a device reached through Rule.cgi over
 * HTTP. onCreate parses the static ruleKey. It then either asks the dialog to pick a template (add
 * mode) or calls loadDetail, which renders the template text and, as a side effect, fills
 * ruleList, the button titles and each key's Max and define list. loadDefineItems then starts
 * async fetches counted in MainCgiCnt, and a handler polls until that count reaches zero before
 * showing empty boxes or fetching this rule's values. Each key's settings live in myRule as a
 * query fragment that the dialog callbacks rebuild and that Save joins into one set URL. The
 * static flags and template must be set before the activity starts, and the define caches are
 * static, so later instances reuse them.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuleEngine_Detail extends Activity implements TypeDefine {
	private Context mContext;
	private LiveOO o;
	private LinearLayout llContentBox, llLoadingBox;
	private TextView tvRuleTitle;
	private EditText etRuleName;
	private TextView tvTemplate;
	private Button btnSave;
	
	/**
	 * Must be set before launch: true shows the template picker, builds empty boxes and saves with
	 * command=add; false loads the existing rule and saves with command=edit.
	 */
	public static boolean isAdd = false;
	private String idTemplate;
	private String idRule;
	/**
	 * Hash keys taken from the template text, in order; index i here matches btnTitleList,
	 * myBoxView and myItemView.
	 */
	private List<String> ruleList;
	private List<String> btnTitleList;
	/**
	 * Current setting per key: for event/action keys a fragment such as "&E1.Items=a&E1.I1.a.x=1",
	 * for timer keys a timer key such as "T1" or "".
	 */
	private HashMap<String, String> myRule;
	private View[] myBoxView;
	/**
	 * A null row means the box has no items; the add button compares the row length with the
	 * template's Max.
	 */
	private View[][] myItemView; //iBoxIndex, iItemIndex
	private RuleEngine_Detail_Dialog myDialog;	//template, add and detail dialogs
	/**
	 * Static, so it must be set before launch; it decides whether Save and the add/delete buttons
	 * work and whether the name can be edited.
	 */
	public static boolean CanEdit = false;
	
	//define items
	public static HashMap<Integer, List<String>> DefineItemListMap;
	/**
	 * Static caches keyed by rule type (0 event, 1 action): the item names and, per item, its
	 * sub-item names; filled by ParseItems and never cleared here.
	 */
	public static HashMap<Integer, HashMap<String, List<String>>> DefineSubItemListMap;
	/**
	 * Item name to property response; a non-null map marks the fetch as already started, so
	 * loadDefineItems skips it.
	 */
	public static HashMap<String, String> defineEventItem;
	public static HashMap<String, String> defineActionItem;
	/**
	 * Timer key (e.g. "T1") to parsed Timer; timerList keeps the keys in response order.
	 */
	public static HashMap<String, Timer> defineTimerItem;
	public static List<String> timerList;
	/**
	 * Per key, the template's define list ("All" or a comma list of allowed sub-items) and the
	 * parsed Max item count.
	 */
	private HashMap<String, String> TemplateDefineItem = new HashMap<String, String>();
	private HashMap<String, Integer> TemplateDefineCount = new HashMap<String, Integer>();
	
	/**
	 * Number of define fetches still outstanding; the wait handler polls it and onBackPressed is
	 * blocked while it is above zero.
	 */
	private int MainCgiCnt = 0;
	private int[] SubCgiCnt = new int[3];	//pending property requests per rule type
	private final String[] arrRuleType = {"event", "action", "timer"};	//Rule.cgi type per rule type index
	/**
	 * Set after a timer save succeeds, so the next ParseTimerItems also refreshes the timer list
	 * dialog.
	 */
	private boolean UpdateTimerDetail = false;
	/**
	 * Form "T<template>.R<rule>", split on the first two dots in onCreate; e.g. "T2.R5" gives
	 * idTemplate "2" and idRule "5". It must hold a dot even in add mode, or index 1 throws.
	 */
	public static String ruleKey;
	public static RuleEngine.Template aTemplate;
	/**
	 * Cleared on the first outside touch so finish() is only triggered once.
	 */
	private boolean TouchOutsizeToClose = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		mContext = this;
		o = PelmetraLib.getLiveOO();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The HD layout closes through a window close icon, the mobile layout through a back icon;
		// orientation below follows the same flag.
		if(DeviceList.HD_MODE){
			setContentView(R.layout.rule_engine_detail_hd);
			((ImageView)findViewById(R.id.ivWinClose)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {finish();}});
		}else{
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.rule_engine_detail);
			((ImageView)findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {finish();}});
		}
		setRequestedOrientation(DeviceList.HD_MODE? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		llContentBox = (LinearLayout)findViewById(R.id.llContentBox);
		llLoadingBox = (LinearLayout)findViewById(R.id.llLoadingBox);
		tvRuleTitle = (TextView)findViewById(R.id.tvRuleTitle);
		etRuleName = (EditText)findViewById(R.id.etRuleName);
		tvTemplate = (TextView)findViewById(R.id.tvTemplate);
		btnSave = (Button) findViewById(R.id.btnSave);
		
		//parse rule key
		idTemplate = ruleKey.split("\\.")[0].replace("T", "");
		idRule = ruleKey.split("\\.")[1].replace("R", "");
		ruleList = new ArrayList<String>();
		btnTitleList = new ArrayList<String>();
		myRule = new HashMap<String, String>();
		
		if(CanEdit) {btnSave.setOnClickListener(clickButton);}
		
		myDialog = new RuleEngine_Detail_Dialog(this, CanEdit);	//create the dialog before loading detail
		
		// In add mode the dialog calls clickPickTemplate later; otherwise aTemplate must already
		// hold the rule's template.
		if(isAdd) {myDialog.PickATemplateDialog();}
		else {loadDetail();}
	}
	
	/**
	 * Callback from the template picker: replaces the id and the static template before loading,
	 * since showTemplate reads both.
	 */
	public void clickPickTemplate(int iTemplate, RuleEngine.Template st) {
		idTemplate = iTemplate+"";
		aTemplate = st;
		loadDetail();
	}
	
	/**
	 * showTemplate with bParse true must run first: it fills ruleList, which loadDefineItems reads
	 * to decide which fetches to start.
	 */
	private void loadDetail() {
		String tt = showTemplate(true, true, aTemplate);
		tvTemplate.setText(Html.fromHtml(tt));
		
		String debugTxt = ((PelmetraLib.showLibDebug() == 1 && !isAdd)? " (" + ruleKey + ")" : "");
		tvRuleTitle.setText(getString(R.string.rule) + debugTxt);
		
		loadDefineItems();
		
		//Wait for the define items to be loaded
		waitGetThisRuleHandler.sendEmptyMessageDelayed(0, MainCgiCnt*100);
	}
	
	/** Polls until all define item requests are done, then shows the rule */
	Handler waitGetThisRuleHandler = new Handler(){
		// Rechecks every 120 ms until every define fetch has reported back, so the boxes are built
		// only after the define maps are filled.
		public void handleMessage(Message msg){
			if(MainCgiCnt > 0){
				waitGetThisRuleHandler.sendEmptyMessageDelayed(0, 120);
			}else{
				if(isAdd){ShowEmptyEventBox();}
				else{PelmetraLib.executeAsyncTask(new GetThisRuleTask(), 0);}
			}
		}
	};
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.btnSave){clickSaveBtn();}
			else{LOG(LL.E, "UI unknown event click.");}
		}
	};
	
	/**
	 * Passes an empty result, so event/action boxes start with empty fragments and timer boxes
	 * fall back to T1.
	 */
	private void ShowEmptyEventBox() {	//add new rule
		try {
			LOG(LL.D, "ShowEmptyEventBox()");
			btnSave.setVisibility((CanEdit)? View.VISIBLE : View.INVISIBLE);
			llLoadingBox.setVisibility(View.GONE);
			
			ShowMyBoxView("");		
		} catch (Exception e) {LOG(LL.E, "ParseRule E=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when an exception escapes, which makes GetThisRuleTask show noData and
	 * close.
	 */
	private boolean ParseThisRule(String result) {	//edit an existing rule
		try {
			LOG(LL.D, "ParseThisRule key=" + ruleKey);
			etRuleName.setText(getCgiValue(result, ruleKey + ".Name="));
			btnSave.setVisibility((CanEdit)? View.VISIBLE : View.INVISIBLE);
			llLoadingBox.setVisibility(View.GONE);
			
			if(!CanEdit) {etRuleName.setEnabled(false);}	//Not allow to modify if no 'Modify' priority
			
			ShowMyBoxView(result);
			
			return true;
		} catch (Exception e) {LOG(LL.E, "ParseRule E=" + e.toString());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * For each key, inflates a box into myBoxView[i] (sized by filterHashKey), derives its
	 * starting setting from the server result, stores it in myRule and lays out its items. Timer
	 * keys get a single item with no add/delete buttons.
	 */
	private void ShowMyBoxView(final String result) {
		try {
			for(int i=0; i<ruleList.size(); i++){
				final String hashKey = ruleList.get(i);
				final int iRuleType = getRuleType(hashKey);
				
				final View vBox = View.inflate(this, R.layout.rule_engine_event_box, null);
				myBoxView[i] = vBox;
				llContentBox.addView(vBox);
				
				final String debugTxt = (PelmetraLib.showLibDebug() == 1? " (" + hashKey + ")" : "");
				final String eTitle = btnTitleList.get(i) + debugTxt;
				((TextView)vBox.findViewById(R.id.tvEventTitle)).setText(eTitle);
				
				final String ruleStr = ((iRuleType == 2)? getTimerItemStr(result, hashKey) : getEventItemStr(result, hashKey));
				myRule.put(hashKey, ruleStr);
				final int iBoxIndex = i;
				
				if(iRuleType == 2){setTimerLayoutView(iBoxIndex, hashKey, ruleStr);}
				else{
					if(CanEdit){
						ImageButton ibAdd = (ImageButton)vBox.findViewById(R.id.ibEventAdd);
						ImageButton ibDel = (ImageButton)vBox.findViewById(R.id.ibEventDel);
						ibAdd.setVisibility(View.VISIBLE); ibDel.setVisibility(View.VISIBLE);
						ibAdd.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								//no more items than the template's maximum
								int iCurCount = TemplateDefineCount.get(hashKey);
								int iItemCount = (myItemView[iBoxIndex] == null? 0 : myItemView[iBoxIndex].length);
								if(iItemCount >= iCurCount){return;}
								
								// Puts each &-parameter on its own line with a trailing newline,
								// the form the dialogs work on and updateEventLayout reverses.
								String myStr = myRule.get(hashKey).replace("&", "\n&") + "\n";
								if(TemplateDefineItem.get(hashKey).equals("All")){
									myDialog.ShowAddDialog(iRuleType, eTitle, hashKey, myStr,
											DefineItemListMap.get(iRuleType), DefineSubItemListMap.get(iRuleType));
								}else{	//custom define: filter the define items first
									ShowAddDialogFilterDefine(iRuleType, eTitle, hashKey, myStr);
								}
							}
						});
						ibDel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								clickEventEdit(iBoxIndex);
							}
						});
					}
					setLayoutView(iBoxIndex, hashKey, ruleStr);
				}
			}
		} catch (Exception e) {LOG(LL.E, "ShowMyBoxView E=" + e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Narrows the define lists to the sub-items named in the template's define list and drops
	 * items left with none. Example: define "a,c" and item X with sub-items [a,b] keeps X with [a]
	 * only. Order follows DefineItemListMap, not the template.
	 */
	private void ShowAddDialogFilterDefine(int iRuleType, String eTitle, String hashKey, String myStr){
		String myDefine = parseDataStr(TemplateDefineItem.get(hashKey), false);
		String[] arrDefine = myDefine.split(",");
		List<String> dDefineItemList = new ArrayList<String>();
		HashMap<String, List<String>> dDefineSubItemListMap = new HashMap<String, List<String>>();
		for(int i=0; i<DefineItemListMap.get(iRuleType).size(); i++){
			String iItem = DefineItemListMap.get(iRuleType).get(i);
			List<String> tmpSubItem = DefineSubItemListMap.get(iRuleType).get(iItem);
			List<String> tmpThisItem = new ArrayList<String>();
			for(int j=0; j<tmpSubItem.size(); j++){
				for(int k=0; k<arrDefine.length; k++){
					if(tmpSubItem.get(j).equals(arrDefine[k])){
						tmpThisItem.add(arrDefine[k]);
						break;
					}
				}
			}
			
			if(tmpThisItem.size() > 0){
				dDefineItemList.add(iItem);
				dDefineSubItemListMap.put(iItem, tmpThisItem);
			}
		}
		myDialog.ShowAddDialog(iRuleType, eTitle, hashKey, myStr,
				dDefineItemList, dDefineSubItemListMap);
	}
	/**
	 * Toggles the delete button and its left pad on every item of the box; does nothing when the
	 * box has no item views.
	 */
	private void clickEventEdit(int iBoxIndex){
		if(myItemView == null || myItemView.length < iBoxIndex || myItemView[iBoxIndex] == null){return;}
		for(int j=0; j<myItemView[iBoxIndex].length; j++){
			ToggleButton tbDel = (ToggleButton)myItemView[iBoxIndex][j].findViewById(R.id.tbDelete);
			boolean bShow = (tbDel.getVisibility() == View.GONE);
			tbDel.setVisibility((bShow? View.VISIBLE : View.GONE));
			((ImageView)myItemView[iBoxIndex][j].findViewById(R.id.ivLeftPad))	//shown together with the delete button
									.setVisibility((bShow)? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Rebuilds one event/action box from a fragment: one item view per name in "&KEY.Items=", each
	 * with a display text built from its stored sub-item values and the item's define string.
	 */
	private void setLayoutView(final int iBoxIndex, final String hashKey, String ruleStr) {
		LinearLayout llContent = (LinearLayout)myBoxView[iBoxIndex].findViewById(R.id.llEventContent);
		llContent.removeAllViewsInLayout();
		String myStr = ruleStr.replace("&", "\n&") + "\n";
		String arrItem = getCgiValue(myStr, "&" + hashKey + ".Items=");
		
		// Empty item list: the row is set to null and a placeholder is shown whose layout depends
		// on CanEdit.
		if(arrItem.equals("")){
			myItemView[iBoxIndex] = null;
			llContent.addView(View.inflate(this, (CanEdit? R.layout.rule_engine_no_item : R.layout.rule_engine_empty_item), null));
		}else{
			String[] arrItem2 = arrItem.split(",");
			Log.d("AAA", "222 hashKey(" + hashKey + "), items.length = " + arrItem2.length);
			myItemView[iBoxIndex] = new View[arrItem2.length];
			for(int j=0; j<arrItem2.length; j++){
				String eDisp = "";
				// When no define string is known the item is still shown, only with an empty
				// display text.
				String defineItem = GetDefineV(hashKey, arrItem2[j]);
				if(defineItem==null || PelmetraLib.isErrNoToast(defineItem)){}
				else{
					String[] dSubItem = getCgiValue(defineItem, arrItem2[j] + ".Items=").split(",");
					for(int k=0; k<dSubItem.length; k++){
						// Stored values are keyed "&KEY.I<n>.<item>.<sub>=", n being the item's
						// 1-based position in Items.
						String[] riSubItem = getCgiValue(myStr, "&" + hashKey + ".I" + (j+1) + "." + arrItem2[j] + "."
								+ dSubItem[k] + "=").split(",");
						String iTmp = getCgiValue(defineItem, arrItem2[j] + "." + dSubItem[k] + ".");
						String iType = iTmp.split("=")[0];
						// Edit and Bar show the raw value, Base64-decoded when the define marks
						// B64_STR, and falling back to the raw value if decoding throws.
						if(iType.equals("Edit") || iType.equals("Bar")){
							String uriValue = "";
							if(iTmp.split("=")[1].indexOf("B64_STR") >= 0){
								try {uriValue = Base64Coder.decodeString(riSubItem[0]);
								} catch (Exception e) {e.printStackTrace();uriValue = riSubItem[0];}
							}else{uriValue = PelmetraLib.getCgiVal(myStr, "&" + hashKey + ".I" + (j+1) + "." + arrItem2[j]
									+ "." + dSubItem[k] + "=");}
							Log.v("AAA", "222 [" + iType + "] nv=" + uriValue);
							iTmp = uriValue;
						}else{
							// List types: the define holds "Type=Label:value,..."; each stored
							// value is mapped to its label and labels are joined by "/". E.g.
							// "List=Off:0,On:1" with stored "1" shows "On".
							String[] carr = iTmp.replace(iType + "=", "").split(",");
							iTmp = "";
							for(int c=0; c<riSubItem.length; c++)
								for(int ci=0; ci<carr.length; ci++)
									if(carr[ci].split(":")[1].equals(riSubItem[c])){
										iTmp += (iTmp.equals("")? "" : "/") + carr[ci].split(":")[0];
										break;
									}
						}
						// One line per sub-item, as "sub(value)".
						eDisp += (eDisp.equals("")? "" : "\n") + dSubItem[k] + "(" + iTmp + ")";
					}
				}
				
				/** View */
				final View vItem = View.inflate(this, R.layout.rule_engine_event_item, null);
				myItemView[iBoxIndex][j] = vItem;
				LinearLayout ll = (LinearLayout)vItem.findViewById(R.id.llItemBox);
				// 1-based key handed to the detail dialog, matching the I<n> numbering of the
				// fragment.
				final String itemKey = "I"+(j+1);
				final String sItem = arrItem2[j];
				final String ruleStr2 = myStr, eDefine = defineItem;
				
				ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {clickItemBox(hashKey, itemKey, sItem, ruleStr2, eDefine);}
				});
				((ToggleButton)vItem.findViewById(R.id.tbDelete)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {clickDeleteItem(hashKey, sItem);}
				});
				((TextView)vItem.findViewById(R.id.tvItemTitle)).setText(arrItem2[j]);
				((TextView)vItem.findViewById(R.id.tvItemDisp)).setText( eDisp + "");
				llContent.addView(vItem);
			}
		}
	}
	/**
	 * Shows the one timer item of a timer box; an empty setting defaults to T1, and an unknown key
	 * leaves the box empty and its myItemView row unchanged.
	 */
	private void setTimerLayoutView(int iBoxIndex, final String hashKey, String ruleStr) {
		LinearLayout llContent = (LinearLayout)myBoxView[iBoxIndex].findViewById(R.id.llEventContent);
		llContent.removeAllViewsInLayout();
		
		String eDisp = ruleStr.equals("")? "T1" : ruleStr;
		final Timer iTimer = defineTimerItem.get(eDisp);
		if(iTimer == null){return;}	//handle if null
		
		myItemView[iBoxIndex] = new View[1];//only 1 item
		final View vItem = View.inflate(this, R.layout.rule_engine_event_item, null);
		myItemView[iBoxIndex][0] = vItem;
		LinearLayout ll = (LinearLayout)vItem.findViewById(R.id.llItemBox);
		
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {myDialog.ShowTimerListDialog(hashKey, iTimer, timerList);}
		});
		((TextView)vItem.findViewById(R.id.tvItemTitle)).setText(iTimer.Name);
		llContent.addView(vItem);
	}
	
	/**
	 * Dialog callback: maps the picked timer's name back to its key; if hashKey is not in ruleList
	 * or no name matches, myRule gets "", which Save sends as T1.
	 */
	public void clickPickTimer(String hashKey, Timer iTimer){
		String tName = "";
		for(int i=0; i<ruleList.size(); i++){if(ruleList.get(i).equals(hashKey)){
			tName = getTimerKey(iTimer.Name);
			setTimerLayoutView(i, hashKey, tName); break;}}
		myRule.put(hashKey, tName);
	}
	
	/** Rebuild an event box's layout from the dialog's result */
	public void updateEventLayout(String hashKey, String myStr){
		myStr = myStr.replace("\n&", "&");
		if(!myStr.equals("")){myStr = myStr.substring(0, myStr.length()-1);}	//drop the trailing \n
		LOG(LL.W, "updateEventLayout myStr=" + myStr);
		for(int i=0; i<ruleList.size(); i++){
			if(ruleList.get(i).equals(hashKey)){
				setLayoutView(i, hashKey, myStr);
			}
		}
		if(myDialog != null){myDialog.checkAddDialog();}
		myRule.put(hashKey, myStr);
	}
	
	private void clickItemBox(final String hashKey, final String itemKey, final String sItem, final String ruleStr2, final String eDefine) {
		myDialog.ShowDetailDialog(false, hashKey, itemKey, sItem, ruleStr2, eDefine);
	}
	/**
	 * Removes one item and renumbers the rest. With Items=a,b,c deleting b, a keeps I1 and lines
	 * starting "&K.I3.c." become "&K.I2.c.". The split gives an empty first element because the
	 * fragment starts with "&". Every item equal to sItem is removed.
	 */
	private void clickDeleteItem(String hashKey, String sItem) {
		String myStr = myRule.get(hashKey).replace("&", "\n&") + "\n";
		String item1 = "&" + hashKey + ".Items=";
		String[] arrStr = myStr.split("\n");
		String[] arrItem = getCgiValue(myStr, item1).split(",");
		String iItem = "";
		String iValue = "";
		int iIndex = 0;
		
		for(int i=0; i<arrItem.length; i++){
			if(!arrItem[i].equals(sItem)){
				//item
				iItem += (iItem.equals("")? "" : ",") + arrItem[i];
				iIndex++;
				//value
				for(int j=1; j<arrStr.length; j++){
					String tmpV = "&" + hashKey + ".I" + (i+1) + "." + arrItem[i] + ".";
					int idx = arrStr[j].indexOf(tmpV);
					if(idx == 0){
						String tmpV2 = "&" + hashKey + ".I" + iIndex + "." + arrItem[i] + ".";
						iValue += arrStr[j].replace(tmpV,tmpV2) + "\n";
					}
				}
			}
		}
		// The rebuilt item views start with delete buttons hidden; clickEventEdit shows them again
		// so the box stays in delete mode.
		if(!iItem.equals("")){
			iValue = item1 + iItem + "\n" + iValue;
			updateEventLayout(hashKey, iValue);
			for(int i=0; i<ruleList.size(); i++) {
				if(ruleList.get(i).equals(hashKey)){
					clickEventEdit(i); return;
				}
			}
		}else{updateEventLayout(hashKey, "");}
	}
	
	/** Default display text of an item's sub-items */
	public String getDefaultItemDisplay(String hashKey, String itemName){
		String tmpVdefault = "", defineItem = GetDefineV(hashKey, itemName);
		if(defineItem==null || PelmetraLib.isErrNoToast(defineItem)){}
		else{
			String[] dSubItem = getCgiValue(defineItem, itemName + ".Items=").split(",");
			for(int k=0; k<dSubItem.length; k++){
				/** default value */
				String dValue = getCgiValue(defineItem, itemName + "." + dSubItem[k] + ".");
				String dType = dValue.split("=")[0];
				String displayV = (dType.equals("Edit") || dType.equals("Bar")? "<input>" : 
					(dType.equals("MultiList")? "ALL" : dValue.replace(dType + "=", "").split(",")[0].split(":")[0]));
				tmpVdefault += (tmpVdefault.equals("")? "" : "\n") + dSubItem[k] + "(" + displayV + ")";
			}
		}
		return tmpVdefault;
	}
	
	/** Get the define string of the item */
	public String GetDefineV(String iHash, String itemName){
		HashMap<String, String> hashDefine = ((getRuleType(iHash) == 0)? defineEventItem : defineActionItem);
		return hashDefine.get(itemName);
	}
	
	/**
	 * Builds one Rule.cgi set URL. E.g. in add mode with template 2:
	 * "...action=set&command=add&type=template&template=T2&Name=...", then one part per key in
	 * ruleList order. Timer keys add "&KEY=T<n>" and event/action keys their encoded fragment.
	 */
	private void clickSaveBtn() {
		String mError = GetInputError();
		if(mError != null){
			String mToast = String.format(getString(R.string.ruleInputErr), mError);
			PelmetraLib.showToast(mContext, mToast);
		}else{
			String URI = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=set";
			String postStr = isAdd? (URI + "&command=add&type=template&template=T" + idTemplate)
									: (URI + "&command=edit&type=template&template=T" + idTemplate + "&rule=" + idRule);
			postStr += "&Name=" + PelmetraLib.MyURLEncoder(etRuleName.getText().toString());
			for(int i=0; i<ruleList.size(); i++){
				if(getRuleType(ruleList.get(i)) == 2){
					String timerValue = myRule.get(ruleList.get(i));
					if(timerValue == null || timerValue.equals("")){timerValue = "T1";}	//if null
					postStr += "&" + ruleList.get(i) + "=" + timerValue;
				}
				else{
					postStr += PelmetraLib.MyURLEncoder(myRule.get(ruleList.get(i)));
				}
			}
			Log.v("DDD", "clickSaveBtn() uri=" + postStr);
			PelmetraLib.executeAsyncTask(new SaveRuleTask(), postStr);
		}
	}
	/**
	 * Returns the label of the first problem, or null when input is complete: an empty or invalid
	 * name, then the title of any event/action box with an empty setting. Timers are skipped
	 * because Save defaults them to T1.
	 */
	private String GetInputError(){
		String ruleName = etRuleName.getText().toString();
		if(ruleName.equals("") || PelmetraLib.isRuleNameInvalid(ruleName)){return getString(R.string.ruleItemName);}
		
		for(int i=0; i<ruleList.size(); i++){
			if(getRuleType(ruleList.get(i)) == 2) {continue;}	//ignore timer
			String eStr = myRule.get(ruleList.get(i));
			if(eStr == null || eStr.equals("")) {return btnTitleList.get(i);}
		}
		return null;
	}
	
	/**
	 * Looks up a key's value and strips each element's ";..." suffix through parseDataStr.
	 */
	public String getCgiValue(String result, String key){return parseDataStr(PelmetraLib.getCgiVal(result, key), false);}
	/**
	 * For each comma element, drops the text from the first ";" but keeps any tail from the first
	 * "(" after index 0. E.g. "a;x(b),c;y" gives "a(b),c"; with sp true the separator becomes ",
	 * ".
	 */
	private String parseDataStr(String result, boolean sp) {
		String[] arrStr = result.split(",");
		String tmpStr = "";
		for(int i=0; i<arrStr.length; i++){
			String rExt = ""; //remained ext
			String tmpElement = arrStr[i];
			int idxExt = tmpElement.indexOf("(");
			if(idxExt > 0){
				rExt = tmpElement.substring(idxExt, tmpElement.length());
				tmpElement = tmpElement.substring(0, idxExt);
			}
			tmpStr += (tmpStr.equals("") ? "" : "," + (sp ? " " : "")) + tmpElement.split(";")[0] + rExt;
		}
		return tmpStr;
	}
	
	
	
	/** Template text as HTML */
	public String showTemplate(boolean bParse, boolean hColor, RuleEngine.Template myTemplate) {
		String cText = (hColor? "#259eb4" : "#999999");
		String myStr = filterHashKey(bParse, myTemplate, parseDataStr(myTemplate.Define, true))
								.replace("(", "<b><font color='" + cText + "'>")
								.replace(")", "</font></b>");
		return myStr;
	}
	/**
	 * Strips each "#KEY" part from the template text and, when bParse is set, records the key, its
	 * Max, its define list and its title. For "If (Motion, #E1) then (Alarm, #A1)", the first pass
	 * takes "E1" and title "Motion" and leaves "If (Motion) then (Alarm, #A1)". The next pass
	 * yields "A1" and "Alarm". The loop ends when no '#' remains after index 0.
	 */
	private String filterHashKey(boolean bParse, RuleEngine.Template myTemplate, String myStr) {
		LOG(LL.V, "Template.Define = " + myStr);
		int idxEnd = 0;
		int idxEnd2 = 0;
		while(myStr.indexOf("#") > 0) {
			idxEnd = myStr.indexOf(",");
			int idxEe = myStr.indexOf(")", idxEnd);
			
			/** Build the rule item lists */
			if(bParse) {
				String hashKey = myStr.substring(myStr.indexOf("#")+1, idxEe);
				LOG(LL.I, "hashKey = " + hashKey);
				ruleList.add(hashKey);
				
				//MAX
				String rMax = "T" + idTemplate + "." + hashKey + ".Max=";
				String dMax = getCgiValue(myTemplate.item, rMax);
				TemplateDefineCount.put(hashKey, Integer.parseInt(dMax));
				
				//Define item
				String rDef = "T" + idTemplate + "." + hashKey + "=";
				String dDef = getCgiValue(myTemplate.item, rDef);
				TemplateDefineItem.put(hashKey, dDef);
				LOG(LL.D, "TemplateDefineItem.put(" + hashKey + ", " + dDef + ")");
				
				//button title
				int idxStart2 = myStr.indexOf("(", idxEnd2);
				idxEnd2 = myStr.indexOf(",", idxEnd2);
				btnTitleList.add(myStr.substring(idxStart2+1, idxEnd2));
				// Skips the ", " that parseDataStr inserted, so the next title search starts after
				// it; since the removed part lies after this comma, the saved index stays valid in
				// the shortened string.
				idxEnd2 += 2;
			}
			
			/** Remove the parsed #hash part */
			myStr = myStr.substring(0, idxEnd) + myStr.substring(idxEe, myStr.length());
		}
		
		// Arrays are sized only after every key is collected; ShowMyBoxView and the layouts index
		// them by box.
		if(bParse){
			myBoxView = new View[ruleList.size()];
			myItemView = new View[ruleList.size()][];
		}
		
		return myStr;
	}
	
	
	/**
	 * Starts at most one fetch per type, and only when that static cache is still null; the map is
	 * created before the async call, so later keys of the same type skip it. Each started fetch
	 * raises MainCgiCnt, and keys not starting with E, A or T only log a warning.
	 */
	private void loadDefineItems(){
		if(DefineItemListMap == null){DefineItemListMap = new HashMap<Integer, List<String>>();}
		if(DefineSubItemListMap == null){DefineSubItemListMap = new HashMap<Integer, HashMap<String, List<String>>>();}
		
		for(String tmpKey : ruleList){
			if(tmpKey.indexOf("E") == 0 && defineEventItem == null){
				MainCgiCnt++;
				defineEventItem = new HashMap<String, String>();
				PelmetraLib.executeAsyncTask(new GetRuleTypeItemsTask(), 0);
				continue;
			}
			if(tmpKey.indexOf("A") == 0 && defineActionItem == null){
				MainCgiCnt++;
				defineActionItem = new HashMap<String, String>();
				PelmetraLib.executeAsyncTask(new GetRuleTypeItemsTask(), 1);
				continue;
			}
			if(tmpKey.indexOf("T") == 0 && defineTimerItem == null){
				MainCgiCnt++;
				timerList = new ArrayList<String>();
				defineTimerItem = new HashMap<String, Timer>();
				PelmetraLib.executeAsyncTask(new GetTimerItemsTask(), 2);
				continue;
			}
			LOG(LL.W, "<" + tmpKey + "> NOT GET!!!");
		}
	}
	
	/**
	 * On failure it lowers MainCgiCnt at once; on success the count stays raised until ParseItems'
	 * property fetches finish.
	 */
	private class GetRuleTypeItemsTask extends AsyncTask<Integer, Integer, String> {
		int iRuleType = 0;
		protected String doInBackground(Integer... hashKey) {
			try {
				// Kept in a field because onPostExecute needs the type and only receives the
				// response.
				iRuleType = hashKey[0];
				String AUrl = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_define_item"
									+ "&type=" + arrRuleType[iRuleType];
				return PelmetraLib.GetHttpResponse(AUrl, o.LoginAuth, o);
			} catch (Exception e) {}
			return null;
		}
		protected void onPostExecute(String tmpResult) {
			try {			
				if(tmpResult != null && !PelmetraLib.isErrNoToast(tmpResult)){
					ParseItems(iRuleType, tmpResult);
				}else{MainCgiCnt--;}
			} catch (Exception e) {
				LOG(LL.E, "E=" + e.toString()); e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the item list and per-item sub-item lists for one type. It then requests the property
	 * of every sub-item, duplicates included, and stores each response under that sub-item name.
	 */
	private void ParseItems(int iRuleType, String tmpResult) {
		String rName = ((iRuleType==0)? "Event" : "Action");
		String[] arrItems = getCgiValue(tmpResult, rName + ".Items=").split(",");
		
		/** Load Items */
		List<String> myItemsAll = new ArrayList<String>();
		List<String> eItemList = new ArrayList<String>();
		HashMap<String, List<String>> eSubItemListMap = new HashMap<String, List<String>>();
		for(int i=0; i<arrItems.length; i++){
			eItemList.add(arrItems[i]);	//for display
			List<String> tmpSubList = new ArrayList<String>();
			
			String[] arrSubItems = getCgiValue(tmpResult, rName + "." + arrItems[i] + ".Items=").split(",");
			for(int j=0; j<arrSubItems.length; j++){
				myItemsAll.add(arrSubItems[j]);
				tmpSubList.add(arrSubItems[j]);
			}
			eSubItemListMap.put(arrItems[i], tmpSubList);
		}
		
		/** Set to hashMap */
		LOG(LL.E, "defineItemList=" + eItemList);
		LOG(LL.E, "iRuleType=" + iRuleType);
		DefineItemListMap.put(iRuleType, eItemList);
		DefineSubItemListMap.put(iRuleType, eSubItemListMap);
		
		/** parse each items' property then put them into HashMap */
		SubCgiCnt[iRuleType] = myItemsAll.size();
		for(int i=0; i<myItemsAll.size(); i++){
			PelmetraLib.executeAsyncTask(new GetPropertyItemsTask(), arrRuleType[iRuleType], myItemsAll.get(i));
		}
	}
	/**
	 * Lowers MainCgiCnt whatever the outcome, so a failed timer fetch still lets the wait handler
	 * continue.
	 */
	private class GetTimerItemsTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... arg0) {
			try {
				String AUrl = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=timer";
				LOG(LL.V, "GetTimerItemsTask uri=" + AUrl);
				return PelmetraLib.GetHttpResponseUTF8(AUrl, o.LoginAuth, o);
			} catch (Exception e) {LOG(LL.E, "E=" + e.toString()); e.printStackTrace();}
			return null;
		}
		protected void onPostExecute(String tmpResult) {
			try {MainCgiCnt--;
				LOG(LL.I, "GetTimerItemsTask() tmpResult=" + tmpResult);
				if(tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)){ParseTimerItems(tmpResult);}
			} catch (Exception e) {LOG(LL.E, "E=" + e.toString()); e.printStackTrace();}
		}
	}
	/**
	 * Groups consecutive response lines by their second dotted part, e.g. "X.T3.Name=Night;x"
	 * gives key T3, id 3 and Name "Night". A timer is stored when the key changes and once more
	 * after the loop. Values are cut at ";", and fields D0 to D6 fill Data.
	 */
	private void ParseTimerItems(String tmpResult) {
		String[] arrAll = tmpResult.split("\n");
		LOG(LL.I, "ParseTimerItems arr=" + arrAll.length);
		String hashKey = "";
		Timer myTimer = null;
		for(int j=2; j<arrAll.length; j++){	//skip the first two lines
			LOG(LL.D, "arrAll[" + j + "]=" + arrAll[j]);
			String myKey = arrAll[j].split("=")[0];
			String myValue = arrAll[j].replace(myKey + "=", "");
			if(myValue.contains(";")){myValue = myValue.split(";")[0];}
			String[] tname = myKey.split("\\.");
			
			if(!tname[1].equals(hashKey)){
				if(myTimer != null){
					timerList.add(hashKey);										//for List
					defineTimerItem.put(hashKey, myTimer);						//for show detail
				}
				myTimer = newTimer();
				myTimer.id = Integer.parseInt(tname[1].replace("T", ""));
				hashKey = tname[1];
			}
			
			if(tname[2].equals("Name")){myTimer.Name = myValue;}
			else if(tname[2].equals("Style")){myTimer.isWeekly = myValue.equals("Weekly");}
			else if(tname[2].equals("Deletable")){myTimer.Deletable = myValue.equals("YES");}
			else{
				for(int i=0; i<myTimer.Data.length; i++){
					if(tname[2].equals("D" + i)) {myTimer.Data[i] = myValue;}
				}
			}
		}
		if(!hashKey.equals("")){
			timerList.add(hashKey);										//for List
			defineTimerItem.put(hashKey, myTimer);						//for show detail
		}
		// Only after a timer save; the flag is cleared so ordinary loads do not refresh the
		// dialog.
		if(UpdateTimerDetail){	//after SetTimerDetailTask.done
			if(myDialog != null){myDialog.checkTimerListDialog(timerList);}
			UpdateTimerDetail = false;
		}
	}
	/**
	 * Parsed timer: isWeekly is true when Style is "Weekly", Deletable when it is "YES", and Data
	 * holds the values of D0 to D6.
	 */
	public class Timer{
		public int id = 1;
		public String Name;
		public boolean isWeekly = true;
		public String[] Data = new String[7];
		public boolean Deletable;
	}
	/**
	 * Timer is an inner class and needs an enclosing instance; this factory supplies it.
	 */
	public Timer newTimer(){return new Timer();}
	
	/**
	 * The values are appended right after "action=set", so they must start with "&".
	 */
	public void applyTimerDetail(String postValues){PelmetraLib.executeAsyncTask(new SetTimerDetailTask(), postValues);}
	private class SetTimerDetailTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... postStr) {
			try {
				String AUrl = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=set" + postStr[0];
				LOG(LL.V, "SetTimerDetailTask uri=" + AUrl);
				return PelmetraLib.GetHttpResponse(AUrl, o.LoginAuth, o);
			} catch (Exception e) {}
			return null;
		}
		/**
		 * On success, clears both timer caches and refetches them; UpdateTimerDetail makes that
		 * parse refresh the dialog's list.
		 */
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "SetTimerDetailTask tmpResult=" + tmpResult);
				if(tmpResult != null){
					if(!PelmetraLib.isErr(mContext, tmpResult)){
						UpdateTimerDetail = true;
						timerList = new ArrayList<String>();
						defineTimerItem = new HashMap<String, Timer>();
						PelmetraLib.executeAsyncTask(new GetTimerItemsTask(), 2);
					}
				}
			} catch (Exception e) {}
		}
	}
	
	/** Get the property of an event/action item */
	private class GetPropertyItemsTask extends AsyncTask<String, Integer, String> {
		String sType = "event";
		String sItem = "";
		protected String doInBackground(String... iType) {
			try {
				sType = iType[0];
				sItem = iType[1];
				String AUrl = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=property"
									+ "&type=" + sType + "&item=" + sItem;
				return PelmetraLib.GetHttpResponseUTF8(AUrl.replace(" ", "%20"), o.LoginAuth, o);
			} catch (Exception e) {LOG(LL.E, "E=" + e.toString()); e.printStackTrace();}
			return null;
		}
		protected void onPostExecute(String tmpResult) {
			try {
				if(sType.equals("event")) {
					SubCgiCnt[0]--;
					if(SubCgiCnt[0] == 0) {MainCgiCnt--;}
					defineEventItem.put(sItem, tmpResult);
				}else{
					SubCgiCnt[1]--;
					if(SubCgiCnt[1] == 0) {MainCgiCnt--;}
					defineActionItem.put(sItem, tmpResult);	//str
				}
			} catch (Exception e) {LOG(LL.E, "E=" + e.toString()); e.printStackTrace();}
		}
	}
	
	/** GetEmailAddress */
	public void GetEmailAddress(){PelmetraLib.executeAsyncTask(new GetEmailAddressTask(), 0);}
	private class GetEmailAddressTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... arg0) {
			try {
				String AUrl = "http://" + o.URI + "/cgi-bin/supervisor/Email.cgi?action=list";
				LOG(LL.V, "GetEmailAddressTask uri=" + AUrl);
				return PelmetraLib.GetHttpResponse(AUrl, o.LoginAuth, o);
			} catch (Exception e) {}
			return null;
		}
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "GetEmailAddressTask tmpResult=" + tmpResult);
				if(tmpResult != null && !PelmetraLib.isErrNoToast(tmpResult)){
					if(myDialog != null){myDialog.SetEmailAddress(tmpResult);}
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Maps a key's first letter to an index of arrRuleType and SubCgiCnt: "E1" gives 0, "A1" gives
	 * 1, anything else 2 (timer).
	 */
	public int getRuleType(String hashKey){
		if(hashKey.indexOf("E") == 0){return 0;}
		else if(hashKey.indexOf("A") == 0){return 1;}
		else {return 2;}
	}
	/**
	 * Converts the server's values for one key into a fragment, dropping the ruleKey prefix. E.g.
	 * "T2.R1.E1.Items=a" becomes "&E1.Items=a" plus one parameter per value. Returns "" when the
	 * key has no items or an exception occurs.
	 */
	private String getEventItemStr(String result, String hashKey) {
		try {
			String myItem = ruleKey + "." + hashKey;	//"T2.RE1"
			String iStr = getCgiValue(result, myItem + ".Items=");
			if(iStr.equals("")) {return "";}
			
			String postStr = "&" + hashKey + ".Items=" + iStr;		//"&RE1.Items=";
			String eStr = ruleKey + "." + hashKey;
			String[] arrItem = getCgiValue(result, eStr + ".Items=").split(",");
			for(int i=0; i<arrItem.length; i++){
				String tmpV = getCgiValue(result, myItem + ".I" + (i+1) + "." + arrItem[i] + ".");
				String defaultItem = GetDefineV(hashKey, arrItem[i]);
				
				if(!tmpV.equals("") && tmpV.indexOf("=") > 0){	//exists
					String tType = tmpV.split("=")[0], tmpV2 = tmpV.split("=")[1];
					
					//for [Items] of each item
					if(tType.equals("Items")){
						String[] arrItem2 = tmpV2.split(",");
						for(int j=0; j<arrItem2.length; j++){
							String tExt = getCgiValue(defaultItem, arrItem[i] + "." + arrItem2[j] + ".");
							String eType = tExt.split("=")[0];
							String rValue = "";
							Log.v("NATT", "aaa iType = "+eType+", iValue = "+tExt.replace(eType+"=", ""));
							if(eType.equals("Edit")){	//Edit, no need decode again.
								rValue = PelmetraLib.getCgiVal(result, myItem + ".I" + (i+1) + "." + arrItem[i]
										+ "." + arrItem2[j] + "=");
							}else {
								rValue = getCgiValue(result, myItem + ".I" + (i+1) + "." + arrItem[i]
										+ "." + arrItem2[j] + "=");
							}
							
							postStr += "&" + hashKey + ".I" + (i+1) + "." + arrItem[i] + "." + arrItem2[j] + "=" + rValue;
						}
					}else{
						postStr += "&" + hashKey + ".I" + (i+1) + "." + arrItem[i] + "." + tmpV;
					}
				}
				else if(tmpV.equals("") && !(defaultItem==null || PelmetraLib.isErrNoToast(defaultItem))){
					String eExt = getCgiValue(defaultItem, arrItem[i] + ".Items=");
					if(eExt.equals("")) {}
					else {
						String[] eExtArr = eExt.split(",");
						for(int k=0; k<eExtArr.length; k++){
							String eStr1 = getCgiValue(defaultItem, arrItem[i] + "." + eExtArr[k] + ".");
							String eType = eStr1.split("=")[0];
							String eName = eStr1.replace(eType + "=", "");
							
							//fill in default values for list types
							String eStrAdd = "";
							String eValue = "";
							if(eType.equals("List")) {	eValue = eName.split(",")[0].split(":")[1]; }
							else if(eType.equals("MultiList")) {
								String[] tArr2 = eName.split(",");
								eValue = tArr2[0].split(":")[1];
								for(int m=1; m<tArr2.length; m++){
									eValue = eValue + "," + tArr2[m].split(":")[1];
								}
							}
							if(!eValue.equals("")){
								eStrAdd = "&" + hashKey + ".I" + (i+1) + "." + arrItem[i] +
										"." + eExtArr[k] + "=" + eValue;
								postStr += eStrAdd;
							}
						}
					}
				}
			}
			return postStr;
		} catch (Exception e) {Log.e("DDD", "E=" + e.toString()); e.printStackTrace();}
		return "";
	}
	/**
	 * Reads "ruleKey.KEY=Name;..." and maps the name to its timer key; returns "" when no timer
	 * matches, which the layout shows as T1.
	 */
	private String getTimerItemStr(String result, String hashKey) {
		try {
			String retValue = ruleKey + "." + hashKey;
			String timerName = getCgiValue(result, retValue + "=").split(";")[0];	//Name
			retValue = getTimerKey(timerName);
			return retValue;
		} catch (Exception e) {Log.e("DDD", "E=" + e.toString()); e.printStackTrace();}
		return "";
	}
	/**
	 * Linear scan returning the first timer with this name; an exception, e.g. with the caches
	 * still null, yields "".
	 */
	private String getTimerKey(String TimerName){
		try {for(int i=0; i<timerList.size(); i++){
			if(defineTimerItem.get(timerList.get(i)).Name.equals(TimerName)){return timerList.get(i);}
		}} catch (Exception e) {Log.e("DDD", "E=" + e.toString()); e.printStackTrace();}
		return "";
	}
	
	
	/** Get the item values of this rule */
	private class GetThisRuleTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... rtype) {
			try {
				String AUrl = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=item_value"
									+ "&type=template&template=" + idTemplate + "&rule=" + idRule;
				LOG(LL.V, "GetThisRuleTask uri=" + AUrl);
				return PelmetraLib.GetHttpResponseUTF8(AUrl, o.LoginAuth, o);
			} catch (Exception e) {}
			return null;
		}
		/**
		 * Any failure, a null or error response or a failed parse, shows noData and closes the
		 * activity.
		 */
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "GetRuleTask tmpResult=" + tmpResult);
				if(tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)){
					boolean bOK = ParseThisRule(tmpResult);
					if(bOK){return;}
				}
			} catch (Exception e) {}
			PelmetraLib.showToast(mContext, R.string.noData); finish();
		}
	}
	
	/** Click Save to Post and set Rule */
	private class SaveRuleTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... uri) {
			try {
				String AUrl = uri[0];
				LOG(LL.V, "SaveRuleTask() uri=" + AUrl);
				return PelmetraLib.GetHttpResponse(AUrl, o.LoginAuth, o);
			} catch (Exception e) {}
			return null;
		}
		/**
		 * Success reports RESULT_OK to the caller and closes; on failure the activity stays open
		 * with the user's input.
		 */
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "SaveRuleTask() tmpResult=" + tmpResult);
				if(tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)){
					setResult(RESULT_OK, null);
					finish();
				}
			} catch (Exception e) {LOG(LL.E, "E=" + e.toString()); e.printStackTrace();}
		}
	}
	
	
	/**
	 * Back is ignored while define fetches are pending, so their callbacks still find the activity
	 * open.
	 */
	public void onBackPressed(){
		if(MainCgiCnt > 0){return;}
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The exit animation is applied after super.finish(), pairing with the one started in
	 * onCreate.
	 */
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the window closes it once; the flag stops later touches calling finish()
		// again.
		if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * All logging here goes through PelmetraLib under the tag "RuleEngine".
	 */
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "RuleEngine", msg);
	}
}
