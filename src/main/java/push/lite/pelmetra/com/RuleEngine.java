/*
 * Shows the rules stored on a device, grouped under templates, and lets the user toggle, delete,
 * add or open them, talking to the device's Rule.cgi over HTTP. onCreate fetches the template
 * list, ParseAllTemplates fills myTemplate and starts one property request per template, and
 * waitGetAllRuleHandler polls waitCgiCnt until every reply is in before calling refresh. refresh
 * fetches the rules, and ParseAllRules builds one row per rule through addView, recording it in
 * myRule and in myItemView at its ListIndex. The detail screen gets its inputs through static
 * fields on RuleEngine_Detail, and a RESULT_OK return reloads the list.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.DateUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RuleEngine extends Activity implements TypeDefine {

	/**
	 * Sends every log line under the tag "RuleEngine".
	 */
	private void LOG(LL ll, String msg) {
		PelmetraLib.LOG(ll, "RuleEngine", msg);
	}

	/**
	 * Cleared when a touch outside the window closes the screen, so later touches cannot call
	 * finish a second time.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Keys of rules whose status toggle is hidden and which cannot be opened when the device build
	 * date passes the isDate2Bigger check against 20190101.
	 */
	ArrayList<String> arrlistQuickStart = new ArrayList<String>();
	/**
	 * Keyed "T<n>.R<m>". It is null until the first refresh, which replaces it with an empty map
	 * that addView then fills.
	 */
	private HashMap<String, Rule> myRule;
	/**
	 * Keyed "T<n>". UseNum counts how many listed rules belong to each template.
	 */
	public static  HashMap<String, Template> myTemplate;
	private static final int MAX_COUNT = 256;
	/**
	 * Indexed by Rule.ListIndex. A list of more than 256 rules throws inside addView, which
	 * ParseAllRules catches, so rows past that point are not shown.
	 */
	private View[] myItemView = new View[MAX_COUNT];
	private ImageView ivDevEdit;
	private TextView  tvDevEdit, tvStatusTitle;
	private LinearLayout llContentList, llDevAdd, llDevEdit;
	private Context mContext;
	/**
	 * Connection details for the current device: URI, LoginAuth, BuildDate, and the cloud and QR
	 * flags.
	 */
	private LiveOO o;
	private boolean enEditFlag = false;
	/**
	 * Number of GetTemplateItemTask replies still outstanding. ParseAllTemplates sets it, and each
	 * task's onPostExecute counts it down.
	 */
	private int waitCgiCnt = 0;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this,true);
		mContext = this;
		o = PelmetraLib.getLiveOO();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (DeviceList.HD_MODE) {
			setContentView(R.layout.rule_engine_hd);
			//==============================
			//Event Setup
			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		    		finish();
	    		}
			});
		} else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.rule_engine);
			//==============================
			//Event Setup
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
	    		}
			});
		}
		setRequestedOrientation(DeviceList.HD_MODE? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ImageView ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
    		}
		});
		llContentList = (LinearLayout) findViewById(R.id.llContentList);
		llDevAdd = (LinearLayout) findViewById(R.id.llDevAdd);
		llDevAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickAddBtn();
    		}
		});
		llDevEdit = (LinearLayout) findViewById(R.id.llDevEdit);
		llDevEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(null == myRule || myRule.size() < 1)
					return;//早於 GetAllRulesTask() 執行 return
				clickEditBtn();
    		}
		});
		ivDevEdit = (ImageView) findViewById(R.id.ivDevEdit);
		tvDevEdit = (TextView) findViewById(R.id.tvDevEdit);
		tvStatusTitle = (TextView) findViewById(R.id.tvStatusTitle);
		// These static inputs are cleared so the detail screen starts without values left over
		// from an earlier visit.
		RuleEngine_Detail.defineEventItem = null;
		RuleEngine_Detail.defineActionItem = null;
		RuleEngine_Detail.defineTimerItem = null;
		RuleEngine_Detail.timerList = null;
		RuleEngine_Detail.DefineItemListMap = null;
		RuleEngine_Detail.DefineSubItemListMap = null;
		// Quick-start rules, which cannot be edited on newer firmware
		arrlistQuickStart.add("T1.R1");
		arrlistQuickStart.add("T1.R2");
		arrlistQuickStart.add("T6.R1");
		
		//Start Request
		myTemplate = new HashMap<String, Template>();
		// GetTemplateTask ignores this argument.
		Integer g01[] = { 0 };
		PelmetraLib.executeAsyncTask(new GetTemplateTask(), g01);
		// This loading row stays until GetAllRulesTask clears the list or the template request
		// times out.
		if(null != llContentList){
			llContentList.removeAllViews();
			View lView = View.inflate(this, R.layout.rule_engine_list_loading, null);
			if(null != lView)
				llContentList.addView(lView);
		}
	}
	
	/**
	 * Restarts the activity when templates have not loaded yet. Otherwise it resets usage counts,
	 * clears the rows, leaves edit mode and fetches the rules again.
	 */
	private void refresh(){
		if(myTemplate == null || myTemplate.size() < 1){
			//尚未完成 GetTemplateTask
			Intent intent = new Intent(RuleEngine.this, RuleEngine.class);
			startActivity(intent);
			finish();
			return;
		}

		// Assumes template keys are numbered from T1 upward; for example, with three templates it
		// visits T1, T2 and T3.
		for(int i = 1; i <= myTemplate.size(); i++){
			Template aTemplate = myTemplate.get("T"+i);
			if(aTemplate != null){
				aTemplate.UseNum = 0;
			}
			myTemplate.put("T"+i, aTemplate);
		}
		myRule = new HashMap<String, Rule>();
		llContentList.removeAllViews();
		
		View lView = View.inflate(RuleEngine.this, R.layout.rule_engine_list_loading, null);
		llContentList.addView(lView);
		// clickEditBtn switches edit mode off here while myRule is still empty, so only the header
		// widgets change, and the new rows are built in normal mode.
		if(enEditFlag)
			clickEditBtn();
		
		Integer g02[] = { 0 };
		PelmetraLib.executeAsyncTask(new GetAllRulesTask(), g02);
	}
	
	//===================================================================
	// Parse Received Data - unparsed, splitted
	//===================================================================
	private void ParseAllTemplates(String result){
		// Skips two header lines and reads each following line as "x.T<n>[.field]=value", grouping
		// lines by the second dotted word. For example, "x.T1=A" followed by "x.T1.MaxNum=4" gives
		// template T1 with Define "A" and MaxNum 4.
		try{
			String[] lines = result.split("\n");
			String cmdValue = "";
			Template aTemplate = null;
			String cmdPrefix = "";
			for (int j = 2; j < lines.length; j++) {
				// A line with no '=' throws here. The catch below then ends the parse, and
				// templates already stored stay.
				cmdValue = lines[j].split("=")[1];
				String[] lineWords = lines[j].split("=")[0].split("\\.");
				String templateFile = lineWords[1];
				// Each group must appear as one unbroken run. If a key comes back later, a new
				// Template replaces the stored one.
				if(!templateFile.equals(cmdPrefix)){
					if(aTemplate != null){
						myTemplate.put(cmdPrefix, aTemplate);
						LOG(LL.V, "myTemplate.put(" + cmdPrefix + ", " + aTemplate.Define + ")");
					}
					aTemplate = new Template();
					// Define comes from the first line of each group only.
					aTemplate.Define = parseDataStr(cmdValue);
					cmdPrefix = templateFile;
				}
				
				if(lineWords.length > 2 && lineWords[2].equals("MaxNum")){
					aTemplate.MaxNum = Integer.parseInt(cmdValue);
				}
			}
			// This runs only when at least one template was parsed, so with no templates no rule
			// request is ever made.
			if(aTemplate != null){
				myTemplate.put(cmdPrefix, aTemplate);
				LOG(LL.V, "myTemplate.put(" + cmdPrefix + ", " + aTemplate.Define + ")");
				
				Iterator iter = myTemplate.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String letItem[] = {(String) entry.getKey()};
					PelmetraLib.executeAsyncTask(new GetTemplateItemTask(), letItem);
				}
				// Every task's onPostExecute runs on this same main thread, so no reply can count
				// down before this count is set.
				waitCgiCnt = myTemplate.size();
				// The first check waits 60 ms per template; for example, 5 templates give 300 ms.
				waitGetAllRuleHandler.sendEmptyMessageDelayed(0, 60 * waitCgiCnt);
			}
		}
		catch (Exception e) {
			LOG(LL.E, "ParseAllTemplates E=" + e.toString());
	    	e.printStackTrace();
		}
	}
	/**
	 * Checks every 120 ms until all template property replies have arrived, then loads the rules
	 * through refresh.
	 */
	Handler waitGetAllRuleHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			if(waitCgiCnt > 0){
				waitGetAllRuleHandler.sendEmptyMessageDelayed(0, 120);
				LOG(LL.W, "waitGetAllRuleHandler waitCgiCnt=" + waitCgiCnt);
			}else{
				refresh();
			}
		}};
	/**
	 * Opens the detail screen in add mode, preset to key T1.R1 and template T1. Request code 8001
	 * is matched in onActivityResult.
	 */
	private void clickAddBtn() {
		RuleEngine_Detail.ruleKey = "T1.R1";
		RuleEngine_Detail.aTemplate = myTemplate.get("T1");
		RuleEngine_Detail.CanEdit = true;
		RuleEngine_Detail.isAdd  = true;
		Intent intent = new Intent(mContext, RuleEngine_Detail.class);
		startActivityForResult(intent, 8001);
	}

	/**
	 * Flips edit mode, then restyles the header and every row: pads swap, delete shows only for
	 * deletable rules, and status hides while editing.
	 */
	private void clickEditBtn() {
		enEditFlag = !enEditFlag;
		
		ivDevEdit.setBackgroundResource(enEditFlag?R.drawable.device_edit_e:R.drawable.device_edit);
		// In edit mode the label uses the enabled colour. Otherwise it uses title_text when
		// EagleEyes.IsOemUoi is set, and white when it is not.
		tvDevEdit.setTextColor(this.getResources().getColor(enEditFlag?R.color.btn_enable:EagleEyes.IsOemUoi?R.color.title_text:R.color.white));
		tvStatusTitle.setVisibility(enEditFlag ? View.GONE: View.VISIBLE);

		// ListIndex runs from 0 in parse order, so indices 0 to size-1 are the rows as long as
		// each key forms one group.
		for (int i = 0; i < myRule.size(); i++) {
			((ImageView) myItemView[i].findViewById(R.id.ivRightPad)).setVisibility(enEditFlag ? View.GONE: View.VISIBLE);
			((ImageView) myItemView[i].findViewById(R.id.ivLeftPad)).setVisibility(enEditFlag ? View.VISIBLE: View.GONE);
		}
		for (String mapKey : myRule.keySet()) {
			Rule aRule = myRule.get(mapKey);
			((ToggleButton) myItemView[aRule.ListIndex].findViewById(R.id.tbDelete)).setVisibility(enEditFlag ? (aRule.Deletable ? View.VISIBLE: View.INVISIBLE) : View.GONE);
			if(DateUtils.isDate2Bigger("20190101", o.BuildDate)){
				int statusVisibility = enEditFlag ? View.GONE : View.VISIBLE;
				// Outside edit mode, quick-start rows keep their status toggle INVISIBLE rather
				// than GONE, so the row layout keeps its space.
				if(!enEditFlag && arrlistQuickStart.indexOf(mapKey) > -1)
					statusVisibility = View.INVISIBLE;
				((ToggleButton) myItemView[aRule.ListIndex].findViewById(R.id.tbStatus)).setVisibility(statusVisibility);
			}else{
				((ToggleButton) myItemView[aRule.ListIndex].findViewById(R.id.tbStatus)).setVisibility(enEditFlag ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * item holds the raw property reply from GetTemplateItemTask, MaxNum and Define come from the
	 * template list, and UseNum is recounted by addView after each refresh.
	 */
	public static class Template{
		public String item;
		public int MaxNum;
		public int UseNum;
		public String Define;
	}
	private class GetTemplateTask extends AsyncTask<Integer, Integer, String> {
		@Override protected String doInBackground(Integer... Cmd) {
			try {
				String URL = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_define_item&type=template";
				LOG(LL.V, "GetTemplateTask uri=" + URL);
				// Cloud and QR-code connections use the long-request helper. Other connections use
				// the plain one.
				if (o.IsCloud || o.IsQRCode) {
					return PelmetraLib.GetHttpResponseLong(URL, o.LoginAuth, o);
				} else {
					return PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
				}
			}
			catch (Exception e) {
			}
			return null;
		}

		@Override protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "GetTemplateTask tmpResult=" + tmpResult);
				// The status code is a static field on PelmetraLib set by the latest request. A
				// timeout clears the loading row and shows only the timeout alert.
				if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
					PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
					if(llContentList != null)
						llContentList.removeAllViews();
					return;
				}else
				if (null != tmpResult && !PelmetraLib.isErr(mContext, tmpResult)) {
					ParseAllTemplates(tmpResult);
					return;
				}
			}
			catch (Exception e) {
			}
			PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.noData);
		}
	}
	private class GetAllRulesTask extends AsyncTask<Integer, Integer, String> {
		@Override protected String doInBackground(Integer... Cmd) {
			try {
				String URL = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=template";
				return PelmetraLib.GetHttpResponseUTF8(URL, o.LoginAuth, o);
			}
			catch (Exception e) {
			}
			return null;
		}

		@Override protected void onPostExecute(String tmpResult) {
			try {
				// The loading row is removed first, so a timeout or error leaves an empty list
				// behind the alert.
				llContentList.removeAllViews();
				if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
					PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
					return;
				}
				if (null != tmpResult && !PelmetraLib.isErr(mContext, tmpResult)) {
					ParseAllRules(tmpResult);
					return;
				}
			}
			catch (Exception e) {
			}
			PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.noData);
		}
	}
	private class GetTemplateItemTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set from the argument on the worker thread and read back in onPostExecute, which
		 * AsyncTask runs after doInBackground completes.
		 */
		String key = "T1";
		@Override protected String doInBackground(String... letItem) {
			try {
				key = letItem[0];
				String URL = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=property&type=template&item=" + key;
				return PelmetraLib.GetHttpResponseUTF8(URL, o.LoginAuth, o);
			}
			catch (Exception e) {
			}
			return null;
		}

		@Override protected void onPostExecute(String tmpResult) {
			try {
				// Counted down before anything else, so failed or rejected replies also let the
				// polling handler finish.
				waitCgiCnt--;
				// On failure the template's item stays unset, and no message is shown.
				if(null != tmpResult && !PelmetraLib.isErrNoToast(tmpResult)){
					Template aTemplate = myTemplate.get(key);
					aTemplate.item = tmpResult;
					myTemplate.put(key, aTemplate);
					return;
				}
			}  catch (Exception e) {	}
		}
	}
	//===================================================================
	// List of Rules
	//===================================================================
	public static class Rule {
		public String Name;
		public boolean Enable;
		public boolean Deletable;
		public int ListIndex = 0;
		/**
		 * Event, Action and Timer start empty because ParseAllRules fills each one only while it
		 * is still "".
		 */
		public String Event = "";
		public String Action = "";
		public String Timer = "";
	}
	/**
	 * Reads lines "x.T<n>.R<m>.<field>=value" after two header lines, grouping them by
	 * "T<n>.R<m>". Each finished group becomes a Rule with the next ListIndex and is drawn by
	 * addView when the next group starts; the last group is drawn after the loop.
	 */
	private void ParseAllRules(String result){
		try{
			String[] lines = result.split("\n");
			String cmdKey = "";
			String cmdValue = "";
			int allViewIdx = 0;
			Rule aRule = null;
			String cmdPrefix = "";
			for (int j = 2; j < lines.length; j++) {
				cmdKey = lines[j].split("=")[0];
				// The value is the line with "key=" removed instead of split, so a value
				// containing '=' stays whole; for example, "x.T1.R1.Name=A=B" gives "A=B".
				cmdValue = lines[j].replace(cmdKey + "=", "");
				String[] lineWords = cmdKey.split("\\.");
				// A key with fewer than four dotted parts throws. The catch below ends the parse,
				// and rows already added stay visible.
				String templateAndRule = lineWords[1] + "." + lineWords[2];
				if(!templateAndRule.equals(cmdPrefix)){
					if(aRule != null){
						addView(cmdPrefix, aRule);
					}
					aRule = new Rule();
					aRule.ListIndex = allViewIdx;
					allViewIdx++;
					
					//Current Rule object set ok ======
					cmdPrefix = templateAndRule;
				}
			    
			    if(lineWords[3].equals("Name")){
			    	aRule.Name = parseDataStr(cmdValue);
			    	aRule.Name = mapStrRuleName(aRule.Name, cmdValue);
			    }
			    else if(lineWords[3].equals("Enable"))
			    	aRule.Enable = cmdValue.equals("ON");
			    else if(lineWords[3].equals("Deletable"))
			    	aRule.Deletable = cmdValue.equals("YES");
			    else if(lineWords[3].indexOf("E") == 0 && aRule.Event.equals(""))  //解析事件字串: Event可能出現複數次, 但只取第一個
			    	aRule.Event = parseDataStr(cmdValue);
			    else if(lineWords[3].indexOf("A") == 0 && aRule.Action.equals(""))  //解析動作字串: Action可能出現複數次, 但只取第一個
			    	aRule.Action = parseDataStr(cmdValue);
			    else if(lineWords[3].indexOf("T") == 0 && aRule.Timer.equals(""))   //解析時間字串: Timer可能出現複數次, 但只取第一個
					aRule.Timer = cmdValue;
			}
			// An empty prefix means no data lines were found, so no row is added.
			if(!cmdPrefix.equals(""))
				addView(cmdPrefix, aRule);
		}
		catch (Exception e) {
			LOG(LL.E, "ParseAllRules E=" + e.toString());
	    	e.printStackTrace();
		}
	}
	
    /**
     * When the second ';' field of the raw value is positive and the build date passes the check,
     * a display name found in column 1 is swapped for its column-0 form. A value without ';' or
     * with a non-number there throws, and ParseAllRules catches it.
     */
    private String mapStrRuleName(String defaultName, String cmdValue){
		String[][] Event2Str = {
			{"MOTION RECORD",			"Motion Record"},
			{"ALARM RECORD",				"Alarm Record"},
			{"GUARD RECORD",				"Guard Record"},
			{"MANUAL RECORD",			"Manual Record"},
			{"SEND PUSH STATUS FOR HEALTH CHECK",	"Send Push Status For Health Check"},
			{"MOTION DETECTION OFF WHEN GUARD OFF",	"Guard OFF Disable Motion Detection"},
			{"INTERNAL ALARM (PIR) DETECTION OFF WHEN GUARD OFF",	"Guard OFF Disable PIR Detection"},
			{"MOTION DETECTION ON WHEN GUARD ON",	"Guard ON Enable Motion Detection"},
			{"INTERNAL ALARM (PIR) DETECTION ON WHEN GUARD ON",		"Guard ON Enable PIR Detection"},
			{"PUSH VIDEO TRIGGERED BY EXTERNAL ALARM",				"Motion & Alarm In Guard Mode Trigger Push Video"},
			{"PUSH VIDEO TRIGGERED BY CAMERA ALARM",					"Motion & Camera Alarm In Guard Mode Trigger Push Video"},
			{"PUSH VIDEO TRIGGERED BY BUILT-IN PIR SENSOR",			"Motion & PIR In Guard Mode Trigger Push Video"},
			{"PLAYBACK ON EVENT MONITOR (MOTION and EXTERNAL ALARM EVENT)",	"Motion&Alarm Event Monitor Pop Up"},
			{"POP-UP ON LIVE MONITOR (MOTION AND EXTERNAL ALARM EVENT)",		"Motion&Alarm Event Status Pop Up"}};
		
		String newName = defaultName;
		if(Integer.parseInt(cmdValue.split(";")[1]) > 0 && DateUtils.isDate2Bigger("20190101", o.BuildDate)){
			// 14 is the number of rows in Event2Str.
			for (int i = 0; i < 14; i++) {
				if(defaultName.equals(Event2Str[i][1]))
					newName = Event2Str[i][0];
			}
		}
		return newName;
	}
	
    /**
     * Splits on commas and keeps, for each piece, the text before its first ';' plus any tail from
     * the first '(' on, then rejoins the pieces with ", ". For example, "A;1(x),B;2" gives "A(x),
     * B". A '(' at index 0 is not split off, and "" returns "".
     */
    private String parseDataStr(String defaultStr){
		String[] words = defaultStr.split(",");
		String retStr = "";
		for(int i = 0; i < words.length; i++){
			String res = "";
			String aWord = words[i];
			if(aWord.indexOf("(") > 0){
				res = aWord.substring(aWord.indexOf("("), aWord.length());
				aWord = aWord.substring(0, aWord.indexOf("("));
			}
			if( !retStr.equals("") )
				retStr += ", ";
			retStr += aWord.split(";")[0] + res;
		}
    	return retStr;
	}
	
	/**
	 * Inflates one row, stores it at ListIndex, registers the rule, wires its three controls, and
	 * adds one to its template's UseNum.
	 */
	private void addView(final String key, final Rule aRule) {
		View view = View.inflate(RuleEngine.this, R.layout.rule_engine_list_item, null);
		myItemView[aRule.ListIndex] = view;
		myRule.put(key, aRule);
		RelativeLayout rlListItem = (RelativeLayout) view.findViewById(R.id.rlListItem);
		TextView tvName = (TextView) view.findViewById(R.id.tvRuleName);
		TextView tvEvent = (TextView) view.findViewById(R.id.tvEvent);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
		TextView tvTimer = (TextView) view.findViewById(R.id.tvTimer);
		ToggleButton tbStatus = (ToggleButton) view.findViewById(R.id.tbStatus);
		ToggleButton tbDelete = (ToggleButton) view.findViewById(R.id.tbDelete);
		
		rlListItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickListRule(key);
			}
		});
		tvName.setText(aRule.Name);
		tvEvent.setText(aRule.Event);
		tvAction.setText(aRule.Action);
		tvTimer.setText(aRule.Timer);
		
		tbStatus.setChecked(aRule.Enable);
		if(DateUtils.isDate2Bigger("20190101", o.BuildDate) && arrlistQuickStart.indexOf(key) > -1)
			tbStatus.setVisibility(View.INVISIBLE);	
	
		// The ToggleButton has already flipped its checked state before this runs.
		// SetRuleStatusTask sends the new value and flips the button back if the request fails.
		tbStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String letItem[] = {key};
				PelmetraLib.executeAsyncTask(new SetRuleStatusTask(), letItem);
			}
		});
		tbDelete.setEnabled(aRule.Deletable);
		tbDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDelete(key);
			}
		});
		// The template key is the part before the dot; for example, "T2.R5" counts toward T2.
		// refresh zeroes the counts first so they do not pile up across reloads.
		String keyTemp = key.split("\\.")[0];
		Template aTemplate = myTemplate.get(keyTemp);
		if(aTemplate != null)
			aTemplate.UseNum++;
		myTemplate.put(keyTemp, aTemplate);
		llContentList.addView(view);
	}

	/**
	 * Quick-start rules are refused after the build date check. Otherwise the detail screen opens,
	 * editable only in edit mode and only for deletable rules.
	 */
	private void clickListRule(String key) {
		LOG(LL.V, "clickListRule key = " + key);
		if(DateUtils.isDate2Bigger("20190101", o.BuildDate) && arrlistQuickStart.indexOf(key) > -1){
			PelmetraLib.showToast(mContext, "This rule cannot be edit.");
			return;//禁止更動
		}
		Rule aRule = myRule.get(key);
		RuleEngine_Detail.ruleKey = key;
		RuleEngine_Detail.aTemplate = myTemplate.get(key.split("\\.")[0]);
		RuleEngine_Detail.CanEdit = enEditFlag && aRule.Deletable;
		RuleEngine_Detail.isAdd  = false;
		Intent intent = new Intent(mContext, RuleEngine_Detail.class);
		startActivityForResult(intent, 8001);
		// Leave edit mode; CanEdit has already been handed to the detail screen
		if(enEditFlag)
			clickEditBtn();
	}
	
	/**
	 * Sends the opposite of the stored Enable value. For example, key "T3.R2" stored ON sends
	 * template=3, rule=2, Enable=OFF.
	 */
	private class SetRuleStatusTask extends AsyncTask<String, Integer, String> {
		String key = "";
		@Override
		protected String doInBackground(String... letItem) {
			try {
				key = letItem[0];
				String templateNo = key.split("\\.")[0].replace("T", "");
				String ruleNo = key.split("\\.")[1].replace("R", "");
				String Enable = myRule.get(key).Enable? "OFF" : "ON";
				String URL = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=set&command=edit&type=template&template=" + templateNo + "&rule=" + ruleNo + "&Enable=" + Enable;
				LOG(LL.V, "SetRuleStatusTask uri=" + URL);
				return PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			}
			catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "SetRuleStatusTask tmpResult=" + tmpResult);
				Rule aRule = myRule.get(key);
				// On failure the button is inverted again to undo the flip the click made. On
				// success only the stored Enable flips to match the button.
				if (null == tmpResult || PelmetraLib.isErr(mContext, tmpResult)) {
					ToggleButton tbStatus = (ToggleButton) myItemView[aRule.ListIndex].findViewById(R.id.tbStatus);
					tbStatus.setChecked(!tbStatus.isChecked());
					return;
				}
				aRule.Enable = !aRule.Enable;
				myRule.put(key, aRule);
			}
			catch (Exception e) {
			}
		}
	}
	/**
	 * Asks for confirmation, showing the rule name. Yes starts the delete request, and No does
	 * nothing.
	 */
	private void confirmDelete(final String key) {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.delConfirm)
			.setMessage(myRule.get(key).Name)
			.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			)
			.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String letItem[] = {key};
						PelmetraLib.executeAsyncTask(new SetRuleDeleteTask(), letItem);
					}
				}
			)
			.show();
	}
	/**
	 * The rule number comes from the key the same way as in SetRuleStatusTask.
	 */
	private class SetRuleDeleteTask extends AsyncTask<String, Integer, String> {
		String key = "";

		@Override
		protected String doInBackground(String... letItem) {
			try {
				key = letItem[0];
				String templateNo = key.split("\\.")[0].replace("T", "");
				String ruleNo = key.split("\\.")[1].replace("R", "");
				String URL = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=set&command=del&type=template&template=" + templateNo + "&rule=" + ruleNo;
				LOG(LL.V, "SetRuleDeleteTask uri=" + URL);
				return PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			}
			catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "SetRuleDeleteTask tmpResult=" + tmpResult);
				// Any error in the reply is reported through isErr, but the list is reloaded
				// either way, including on a null reply, so it matches what the device now holds.
				if (null != tmpResult)
					PelmetraLib.isErr(mContext, tmpResult);
				refresh();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Only request 8001 returning RESULT_OK reloads the list. A cancelled detail screen leaves the
	 * rows as they were.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			LOG(LL.V, "Result requestCode = " + requestCode + "   resultCode=" + resultCode);
			switch (requestCode) {
				case 8001:
					LOG(LL.V, "REQUEST_CODE_RULE_DETAIL resultCode=" + resultCode);
					if (resultCode == RESULT_OK) {
						refresh();
					}
				break;
			}
		}
		catch (Exception e) {
			LOG(LL.V, "onActivityResult e=" + e.toString());
	    	e.printStackTrace();
		}
	}
	
	
	//===========================================================
	//System Function ===========================================
	//===========================================================
	
	@Override public void onDestroy() {
		// When MobileAdvance.isKeepAlive is set, it is cleared and, outside HD mode, the
		// multi-device or single live view is reopened according to MobileAdvance.MultiDevFlag.
		super.onDestroy();
		if( MobileAdvance.isKeepAlive){
			MobileAdvance.isKeepAlive = false;
			if(!DeviceList.HD_MODE){
				if(MobileAdvance.MultiDevFlag){
					Intent intent = new Intent(this, LiveViewMultiDev.class);
					startActivity(intent);
				}else{
					LiveViewMobile.directLiveFlag = false;
					Intent intent = new Intent(this, LiveViewMobile.class);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Every close path here (back, close icon, outside touch) ends in this method, so each plays
	 * the exit animation.
	 */
	@Override public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this,false);
	}
	
	/**
	 * A touch outside the window closes the screen once. The touch is still passed on to the
	 * default handler.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if(TouchOutsizeToClose){
			if(PelmetraLib.CheckTouchWinOutside(this, event)){
				TouchOutsizeToClose = false;
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
}
