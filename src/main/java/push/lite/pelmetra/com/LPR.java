/*
 * Runs an Android screen that reads license-plate-recognition settings and a plate list from a
 * device over HTTP CGI calls, shows them, and writes edits back. onCreate binds every view and
 * then calls startLoadData, whose config task fills the toggles, lays out the screen and calls
 * refreshList; the list task then parses plate records into rows. Edits return through the public
 * Save methods and UpdateLPR_CGI, which build "&Key=Value" query fragments and hand them to one of
 * the set tasks. Each request runs in an AsyncTask whose onPostExecute updates views on the UI
 * thread. The static fields and the row and view arrays are the shared state that the click
 * handlers and tasks read.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity also acts as the search box's query listener, so typing in the search view filters
 * the plate rows through onQueryTextChange.
 */
public class LPR extends Activity implements TypeDefine,
		SearchView.OnQueryTextListener {

	private LPR_Dialog myDialog;
	private LPR_Detection_Dialog myDetectDialog;
	/**
	 * Plates from the last good list response, in the order their rows were built, so an index
	 * into this list also indexes myItemView; it is null until a list with at least one record
	 * arrives.
	 */
	private List<PlateBaseOO> listPlateBaseOO;
	/**
	 * Plates that matched the last search text, index-aligned with myFilterItemView.
	 */
	private List<PlateBaseOO> listFilterPlateBaseOO;
	/**
	 * Plate being added, edited or deleted; clickAddBtn, clickListItem and confirmDeleteItem set
	 * it, and DeleteUidItem reads its UID, so a delete acts on whichever plate was selected last.
	 */
	public static PlateBaseOO sPlateBaseOO;
	/**
	 * Region corners and stream resolution parsed from the config response; a new object replaces
	 * it on each parse, and if parsing stops partway the fields not yet set stay 0.
	 */
	public static DetectBaseOO sDetectBaseOO;
	public static LedScrollerBaseOO sLedScrollerBaseOO;
	public static HttpBaseOO sHttpBaseOO;
	/**
	 * True when the plate dialog was opened by the add button, false when it was opened from a
	 * list row.
	 */
	public boolean AddModeFlag = false;
	private ProgressDialog loadingDialog;
	/**
	 * Row views indexed by build order; sized from the response's Count value in updatePlateBase.
	 */
	private View[] myItemView;
	private View[] myFilterItemView;
	/**
	 * Record count from the last list response; refreshList resets it to 0, and any value below 1
	 * makes the list task show the no-item view.
	 */
	private static int ListCnt;
	private LiveOO o;
	/**
	 * Last config response that passed the error check; a failed reload leaves the previous one in
	 * place.
	 */
	private String mStrResult;
	private Context mContext;

	/**
	 * Shows or hides the search bar; clickFilterBtn flips it.
	 */
	private boolean SearchFlag = false;
	/**
	 * Set to true on the first search text change and never cleared, so from then on edit mode
	 * acts on the filtered rows.
	 */
	private boolean FilteredFlag = false;

	/**
	 * Comma list made of the tokens NAME, PLATE and LIST, or the single value NONE.
	 */
	private String myDisplay = "NAME";
	private String myLevel = "MIDDLE";
	/**
	 * Backing array for the display multi-choice dialog; index 0 is NAME, 1 is PLATE and 2 is
	 * LIST, matching the order of sDisplayArr.
	 */
	private boolean bDisplayChecked[] = new boolean[3];
	private String sDisplayArr[] = new String[3];
	private String sLevelArr[] = new String[3];
	/**
	 * Index into sLevelArr: 0 is NORMAL, 1 is MIDDLE and 2 is HIGH.
	 */
	private int iLevel = 1;

	/**
	 * The four Get flags make only the first click on each "more" icon fetch from the device;
	 * later clicks show the cached values. Each flag is set as soon as the click is handled,
	 * before the fetch completes.
	 */
	private boolean GetLedScrollerFlag = false;
	private boolean GetAlarmOutFlag = false;
	private boolean GetRiseTechFlag = false;
	private boolean GetHttpFlag = false;
	/**
	 * Cached alarm-output and device-notification values; they hold these defaults until a fetch
	 * or a save replaces them.
	 */
	private String AlarmOutActive = "HIGH";
	private String AlarmOutDuration = "800";
	private String RiseTechDeviceUrl = "";
	private String RiseTechDeviceId = "";
	private String RiseTechDeviceToken = "";

	/**
	 * Switches the screen between the plate list and the settings panel.
	 */
	private boolean MoreSettingFlag = false;
	/**
	 * Set when leaving for the event log, so onDestroy does not reopen a live view.
	 */
	private boolean SwitchToggleBtn = false;
	/**
	 * True while the delete buttons are shown on the rows.
	 */
	private boolean enEditFlag = false;
	/**
	 * One-shot guard, so that a touch outside the window finishes the activity only once.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Read once in onCreate and then reset to true, so a caller that sets it to false gets the
	 * fade transition for a single launch only.
	 */
	static public boolean showAnimation = true;

	private ImageView ivBack, ivInfoMore;
	private ImageView ivLprLedEnableMore;
	private ImageView ivWhiteListAlarmOutMore, ivBlackListAlarmOutMore, ivVisitorListAlarmOutMore;
	private ImageView ivWhiteListRiseTechMore, ivBlackListRiseTechMore, ivVisitorListRiseTechMore;
	private ImageView ivWhiteListHttpMore, ivBlackListHttpMore, ivVisitorListHttpMore;
	private ImageView ivFilter, ivDevEdit;
	private LinearLayout llSearchBar, llHeaderBanner, llContentTitle;
	private SearchView svSearchView;
	private LinearLayout llBottomBar, llContentList, llDevAdd, llDevEdit, llSingleTitleBar;
	private TextView tvHeaderTitle, tvLprEnable, tvLprDisplay, tvLprLevel, tvDevEdit, tvStatusTitle;
	private Button btnCancel, btnSave, btnDetectionEdit;
	private ToggleButton tbLprEnable, tbLprLedEnable;
	private ToggleButton tbWhiteListPushEn, tbWhiteListAlarmOutEn, tbWhiteListRiseTechEn, tbWhiteListHttpEn;
	private ToggleButton tbBlackListPushEn, tbBlackListAlarmOutEn, tbBlackListRiseTechEn, tbBlackListHttpEn;
	private ToggleButton tbVisitorListPushEn, tbVisitorListAlarmOutEn, tbVisitorListRiseTechEn, tbVisitorListHttpEn;
	private ScrollView svMoreSettingBar, svContentList;

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "LPR", msg);
	}

	/**
	 * Percent-encodes with UTF-8 form encoding and then turns "+" into "%20". A literal plus has
	 * already become "%2B", so only spaces are changed: "a b+c" becomes "a+b%2Bc" and then
	 * "a%20b%2Bc". Null comes back as null, and the raw string is returned if the charset is
	 * rejected.
	 */
	private static String encodeCgi(String s) {
		if (s == null) {
			return s;
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Binds every view and listener before startLoadData runs, because the async results write
	 * straight into these fields.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(showAnimation){
			PelmetraLib.TranslateAnimation(this,true);
		}else{
			PelmetraLib.TranslateAnimationFade(this);
		}	
		// Reset here so that a fade requested by a caller applies to this one launch only.
		showAnimation = true;
		mContext = this;
		o = PelmetraLib.getLiveOO();
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lpr_main);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both dialogs are built once and reused for every open.
		myDialog = new LPR_Dialog(this);
		myDetectDialog = new LPR_Detection_Dialog(this, o);
		//===============================================
		ivFilter = (ImageView) findViewById(R.id.ivFilter);
		ivFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFilterBtn();
			}
		});
		//===============================================
		llSearchBar = (LinearLayout) findViewById(R.id.llSearchBar);
		svSearchView = (SearchView) findViewById(R.id.svSearchView);
		svSearchView.setOnQueryTextListener(this);
		//===============================================
		tbLprEnable = (ToggleButton) findViewById(R.id.tbLprEnable);
		tvLprDisplay = (TextView) findViewById(R.id.tvLprDisplay);
		tvLprDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLprDisplay();
			}
		});
		tvLprLevel = (TextView) findViewById(R.id.tvLprLevel);
		tvLprLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLprLevel();
			}
		});
		tbLprLedEnable = (ToggleButton) findViewById(R.id.tbLprLedEnable);
		//================
		ivInfoMore = (ImageView) findViewById(R.id.ivInfoMore);
		ivInfoMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMoreSetting();
			}
		});
		llHeaderBanner = (LinearLayout) findViewById(R.id.llHeaderBanner);
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		llContentTitle = (LinearLayout) findViewById(R.id.llContentTitle);
		svContentList = (ScrollView) findViewById(R.id.svContentList);
		llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
		llSingleTitleBar = (LinearLayout) findViewById(R.id.llSingleTitleBar);
		svMoreSettingBar = (ScrollView) findViewById(R.id.svMoreSettingBar);
		//================
		tvLprEnable = (TextView) findViewById(R.id.tvLprEnable);
		ivLprLedEnableMore = (ImageView) findViewById(R.id.ivLprLedEnableMore);
		ivLprLedEnableMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLedScroller();
			}
		});

		tbWhiteListPushEn = (ToggleButton) findViewById(R.id.tbWhiteListPushEn);
		tbWhiteListAlarmOutEn = (ToggleButton) findViewById(R.id.tbWhiteListAlarmOutEn);
		tbWhiteListRiseTechEn = (ToggleButton) findViewById(R.id.tbWhiteListRiseTechEn);
		tbWhiteListHttpEn = (ToggleButton) findViewById(R.id.tbWhiteListHttpEn);
		tbBlackListPushEn = (ToggleButton) findViewById(R.id.tbBlackListPushEn);
		tbBlackListAlarmOutEn = (ToggleButton) findViewById(R.id.tbBlackListAlarmOutEn);
		tbBlackListRiseTechEn = (ToggleButton) findViewById(R.id.tbBlackListRiseTechEn);
		tbBlackListHttpEn = (ToggleButton) findViewById(R.id.tbBlackListHttpEn);
		tbVisitorListPushEn = (ToggleButton) findViewById(R.id.tbVisitorListPushEn);
		tbVisitorListAlarmOutEn = (ToggleButton) findViewById(R.id.tbVisitorListAlarmOutEn);
		tbVisitorListRiseTechEn = (ToggleButton) findViewById(R.id.tbVisitorListRiseTechEn);
		tbVisitorListHttpEn = (ToggleButton) findViewById(R.id.tbVisitorListHttpEn);

		ivWhiteListAlarmOutMore = (ImageView) findViewById(R.id.ivWhiteListAlarmOutMore);
		ivWhiteListAlarmOutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListAlarmOut();
			}
		});
		ivBlackListAlarmOutMore = (ImageView) findViewById(R.id.ivBlackListAlarmOutMore);
		ivBlackListAlarmOutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListAlarmOut();
			}
		});
		ivVisitorListAlarmOutMore = (ImageView) findViewById(R.id.ivVisitorListAlarmOutMore);
		ivVisitorListAlarmOutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListAlarmOut();
			}
		});

		ivWhiteListRiseTechMore = (ImageView) findViewById(R.id.ivWhiteListRiseTechMore);
		ivWhiteListRiseTechMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListRiseTech();
			}
		});
		ivBlackListRiseTechMore = (ImageView) findViewById(R.id.ivBlackListRiseTechMore);
		ivBlackListRiseTechMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListRiseTech();
			}
		});
		ivVisitorListRiseTechMore = (ImageView) findViewById(R.id.ivVisitorListRiseTechMore);
		ivVisitorListRiseTechMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListRiseTech();
			}
		});

		ivWhiteListHttpMore = (ImageView) findViewById(R.id.ivWhiteListHttpMore);
		ivWhiteListHttpMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListHTTP();
			}
		});
		ivBlackListHttpMore = (ImageView) findViewById(R.id.ivBlackListHttpMore);
		ivBlackListHttpMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListHTTP();
			}
		});
		ivVisitorListHttpMore = (ImageView) findViewById(R.id.ivVisitorListHttpMore);
		ivVisitorListHttpMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListHTTP();
			}
		});
		//===============================================================================================
		sDisplayArr[0] = getString(R.string.faceName);
		sDisplayArr[1] = getString(R.string.lprOsdPlate);
		sDisplayArr[2] = getString(R.string.lprList);
		// This order is what iLevel indexes, so getLevelDesc and getLevelValue depend on it.
		sLevelArr[0] = getString(R.string.lprLevelNormal);
		sLevelArr[1] = getString(R.string.lprLevelMiddle);
		sLevelArr[2] = getString(R.string.lprLevelHigh);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				CancelConfig();
			}
		});
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveConfig();
			}
		});
		btnDetectionEdit = (Button) findViewById(R.id.btnDetectionEdit);
		btnDetectionEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDetectionEdit();
			}
		});
		//===============================================================================================
		llContentList = (LinearLayout) findViewById(R.id.llContentList);
		// The loading placeholder stays until the list task replaces it with rows or with the
		// no-item view.
		llContentList.removeAllViews();
		View contentListView = View.inflate(this, R.layout.rule_engine_list_loading, null);
		llContentList.addView(contentListView);
		//===============================================================================================
		llDevAdd = (LinearLayout) findViewById(R.id.llDevAdd);
		llDevAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAddBtn();
			}
		});
		llDevEdit = (LinearLayout) findViewById(R.id.llDevEdit);
		llDevEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is toggled only when at least one plate row exists.
				if (listPlateBaseOO != null && listPlateBaseOO.size() > 0) {
					clickEditBtn();
				}
			}
		});
		ivDevEdit = (ImageView) findViewById(R.id.ivDevEdit);
		tvDevEdit = (TextView) findViewById(R.id.tvDevEdit);
		tvStatusTitle = (TextView) findViewById(R.id.tvStatusTitle);
		//===============================================================================================
		startLoadData();
	}

	/**
	 * getDisplayDesc only ever sets checkbox entries to true, so a fresh array clears choices left
	 * from an earlier load before the reload sets them again.
	 */
	private void startLoadData() {
		bDisplayChecked = new boolean[3];
		// Starts the chain: the config task's onPostExecute fills the toggles, lays out the screen
		// and then starts the list reload.
		PelmetraLib.executeAsyncTask(new GetLprConfigTask(), new Integer[]{0});
	}

	/**
	 * Copies each setting from the stored config response into its widget. With no response
	 * stored, nothing changes and the widgets keep their layout defaults. Each toggle is checked
	 * only when its value is exactly "ON", so any other text unchecks it.
	 */
	private void updateLPRMainConfig() {
		String sTag;
		if (mStrResult != null && !mStrResult.equals("")) {
			//============================================================================
			sTag = "VideoAnalytics.LPR.Enable=";
			String sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			// The enable toggle must be set before showLPRMainLayout runs, because that method
			// reads it for the header label.
			tbLprEnable.setChecked(sVal.equals("ON")); // ON, OFF
			//============================================================================
			sTag = "VideoAnalytics.LPR.Display=";
			myDisplay = PelmetraLib.getCgiVal(mStrResult, sTag);
			tvLprDisplay.setText(getDisplayDesc());
			//============================================================================
			try {
				sTag = "VideoAnalytics.LPR.Region.Vertex=";
				sVal = PelmetraLib.getCgiVal(mStrResult, sTag); // x1,y1,x2,y2
				String sWidth = PelmetraLib.getCgiVal(mStrResult, "Media.Profiles.Profile2.VideoEncoderConfiguration.Resolution.Width=");
				String sHeight = PelmetraLib.getCgiVal(mStrResult, "Media.Profiles.Profile2.VideoEncoderConfiguration.Resolution.Height=");
				sDetectBaseOO = new DetectBaseOO();
				String[] sArr = sVal.split(",");
				sDetectBaseOO.x1 = Integer.parseInt(sArr[0]);
				sDetectBaseOO.y1 = Integer.parseInt(sArr[1]);
				sDetectBaseOO.x2 = Integer.parseInt(sArr[2]);
				sDetectBaseOO.y2 = Integer.parseInt(sArr[3]);
				sDetectBaseOO.WIDTH = Integer.parseInt(sWidth);
				sDetectBaseOO.HEIGHT = Integer.parseInt(sHeight);
			} catch (Exception e) {

			}
			//============================================================================
			sTag = "VideoAnalytics.LPR.Level=";
			// getLevelDesc maps any value other than NORMAL or MIDDLE to index 2.
			myLevel = PelmetraLib.getCgiVal(mStrResult, sTag);
			tvLprLevel.setText(getLevelDesc());
			//============================================================================
			sTag = "VideoAnalytics.LPR.LEDScroller.Enable=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbLprLedEnable.setChecked(sVal.equals("ON"));
			//============================================================================
			sTag = "VideoAnalytics.LPR.WhiteList.Push=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbWhiteListPushEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.WhiteList.AlarmOut=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbWhiteListAlarmOutEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.WhiteList.RiseTech=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbWhiteListRiseTechEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.WhiteList.HTTP=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbWhiteListHttpEn.setChecked(sVal.equals("ON")); // ON, OFF
			//============================================================================
			sTag = "VideoAnalytics.LPR.BlackList.Push=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbBlackListPushEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.BlackList.AlarmOut=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbBlackListAlarmOutEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.BlackList.RiseTech=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbBlackListRiseTechEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.BlackList.HTTP=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbBlackListHttpEn.setChecked(sVal.equals("ON")); // ON, OFF
			//============================================================================
			sTag = "VideoAnalytics.LPR.VisitorList.Push=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbVisitorListPushEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.VisitorList.AlarmOut=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbVisitorListAlarmOutEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.VisitorList.RiseTech=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbVisitorListRiseTechEn.setChecked(sVal.equals("ON")); // ON, OFF
			sTag = "VideoAnalytics.LPR.VisitorList.HTTP=";
			sVal = PelmetraLib.getCgiVal(mStrResult, sTag);
			tbVisitorListHttpEn.setChecked(sVal.equals("ON")); // ON, OFF
		}
	}

	/**
	 * The count is reset before the request, so a failed or empty response leads the list task to
	 * show the no-item view.
	 */
	public void refreshList() {
		ListCnt = 0;
		llContentList.removeAllViews();
		View contentListView = View.inflate(this, R.layout.rule_engine_list_loading, null);
		llContentList.addView(contentListView);
		PelmetraLib.executeAsyncTask(new GetLPRListTask(), new Integer[]{0});
	}

	/**
	 * Fills the rows from a list response. Count= sets the array size. Lines from index 3 onward
	 * that start with "UID=" are records, and each is split on "&" into key=value fields. A row is
	 * added when the Remarks field is read, so a record without Remarks never appears.
	 */
	private void updatePlateBase(String sRes) {
		String tmpArr[];
		String tmpItem[];
		String sTag;
		try {
			sTag = "Count=";
			ListCnt = Integer.parseInt(PelmetraLib.getCgiVal(sRes, sTag));
			LOG(LL.D, "ListCnt=" + ListCnt);
		} catch (Exception e) {

		}
		// With no records the method returns early; GetLPRListTask then shows the no-item view.
		if (ListCnt < 1) {
			return;
		}

		llContentList.removeAllViews();
		myItemView = new View[ListCnt];
		listPlateBaseOO = new ArrayList<PlateBaseOO>();

		tmpItem = sRes.split("\n");
		int j = 0;
		// The first three lines of the response are skipped without being checked.
		for (int i = 3; i < tmpItem.length; i++) {
			if (tmpItem[i].indexOf("UID=") != 0) {
				continue;
			}

			PlateBaseOO tmpPlateBaseOO = new PlateBaseOO();
			tmpArr = tmpItem[i].split("&");
			for (int k = 0; k < tmpArr.length; k++) {
				if (tmpArr[k].indexOf("UID=") == 0) {
					tmpPlateBaseOO.UID = tmpArr[k].replace("UID=", "");
				} else if (tmpArr[k].indexOf("Username=") == 0) {
					tmpPlateBaseOO.Username = tmpArr[k].replace("Username=", "");
				} else if (tmpArr[k].indexOf("Plate=") == 0) {
					tmpPlateBaseOO.Plate = tmpArr[k].replace("Plate=", "");
				} else if (tmpArr[k].indexOf("List=") == 0) {
					tmpPlateBaseOO.List = tmpArr[k].replace("List=", "");
				} else if (tmpArr[k].indexOf("Daily=") == 0) {
					tmpPlateBaseOO.Daily = tmpArr[k].replace("Daily=", "");
				} else if (tmpArr[k].indexOf("WDay=") == 0) {
					tmpPlateBaseOO.WDay = tmpArr[k].replace("WDay=", "");
				} else if (tmpArr[k].indexOf("ValidTime=") == 0) {
					tmpPlateBaseOO.ValidTime = tmpArr[k].replace("ValidTime=", "");
				} else if (tmpArr[k].indexOf("Remarks=") == 0) {
					// The row's text views are filled at this point, so Username and Plate must
					// come before Remarks on the line for the row to show them.
					tmpPlateBaseOO.Remarks = tmpArr[k].replace("Remarks=", "");
					LOG(LL.D, "mPlateBaseOO[" + i + "].UID=" + tmpPlateBaseOO.UID);
					addContentListView(j, tmpPlateBaseOO);
					j++;
				}
			}
		}
	}

	/**
	 * Builds one row for the full list. The index is captured for the row and delete listeners,
	 * and because rows and list entries are added in the same order, it also indexes
	 * listPlateBaseOO.
	 */
	private void addContentListView(final int index, PlateBaseOO tmpPlateBaseOO) {
		View view = View.inflate(this, R.layout.lpr_main_list_item, null);
		myItemView[index] = view;
		listPlateBaseOO.add(tmpPlateBaseOO);
		//================
		RelativeLayout rlListItem = (RelativeLayout) view.findViewById(R.id.rlListItem);
		rlListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListItem(index);
			}
		});
		//================
		TextView tvPlateName = (TextView) view.findViewById(R.id.tvPlateName);
		tvPlateName.setText(tmpPlateBaseOO.Username);
		//================
		TextView tvPlateWord = (TextView) view.findViewById(R.id.tvPlateWord);
		tvPlateWord.setText(tmpPlateBaseOO.Plate);
		//================
		ToggleButton tbDelete = (ToggleButton) view.findViewById(R.id.tbDelete);
		tbDelete.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteItem(index);
			}
		});
		//================
		llContentList.addView(view);
	}

	/**
	 * Rebuilds the rows from the plates whose plate text, lowercased, contains the query; the
	 * caller has already lowercased the query, and an empty query shows every plate. For example,
	 * "ab" matches "XAB12". It does nothing until a list has been loaded.
	 */
	private void updateFilterPlateBase(String txt) {
		if (listPlateBaseOO == null) {
			return;
		}
		llContentList.removeAllViews();
		// Sized to the full list as an upper bound, since the number of matches is not known in
		// advance.
		myFilterItemView = new View[listPlateBaseOO.size()];
		listFilterPlateBaseOO = new ArrayList<PlateBaseOO>();

		int j = 0;
		for (int i = 0; i < listPlateBaseOO.size(); i++) {
			PlateBaseOO tmpPlateBaseOO = listPlateBaseOO.get(i);
			if (txt.equals("") || tmpPlateBaseOO.Plate.toLowerCase().indexOf(txt) >= 0) {
				addContentListViewFromFilter(j, tmpPlateBaseOO);
				j++;
			}
		}
	}

	private void addContentListViewFromFilter(final int index, PlateBaseOO tmpPlateBaseOO) {
		View view = View.inflate(this, R.layout.lpr_main_list_item, null);
		// The index here counts filtered rows only, so it matches listFilterPlateBaseOO and not
		// the full list.
		myFilterItemView[index] = view;
		listFilterPlateBaseOO.add(tmpPlateBaseOO);
		// item actions work on the full list, so they need the plate's position there
		final int listIndex = listPlateBaseOO.indexOf(tmpPlateBaseOO);
		//================
		RelativeLayout rlListItem = (RelativeLayout) view.findViewById(R.id.rlListItem);
		rlListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListItem(listIndex);
			}
		});
		//================
		TextView tvPlateName = (TextView) view.findViewById(R.id.tvPlateName);
		tvPlateName.setText(tmpPlateBaseOO.Username);
		//================
		TextView tvPlateWord = (TextView) view.findViewById(R.id.tvPlateWord);
		tvPlateWord.setText(tmpPlateBaseOO.Plate);
		//================
		ToggleButton tbDelete = (ToggleButton) view.findViewById(R.id.tbDelete);
		tbDelete.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteItem(listIndex);
			}
		});
		//================
		llContentList.addView(view);
	}

	/**
	 * Toggles the search bar; the layout is then recomputed from both mode flags.
	 */
	private void clickFilterBtn() {
		SearchFlag = !SearchFlag;
		showLPRMainLayout();
	}

	private void clickMoreSetting() {
		MoreSettingFlag = !MoreSettingFlag;
		showLPRMainLayout();
	}

	/**
	 * Sets visibility from two flags. The settings mode hides the back button, banner, list and
	 * bottom bar and shows the settings panel with Cancel and Save. The single title bar shows
	 * only when neither the settings mode nor the search mode is on. The enable label is refreshed
	 * from the toggle each time.
	 */
	private void showLPRMainLayout() {
		boolean bMoreSettingBar = MoreSettingFlag;
		boolean bSearchFlag = SearchFlag;
		String sTag = tbLprEnable.isChecked() ? getString(R.string.faceEnable) : getString(R.string.close);
		tvLprEnable.setText(sTag);

		ivBack.setVisibility(bMoreSettingBar ? View.GONE : View.VISIBLE);
		llHeaderBanner.setVisibility(bMoreSettingBar ? View.GONE : View.VISIBLE);
		llContentTitle.setVisibility(bMoreSettingBar ? View.GONE : View.VISIBLE);
		svContentList.setVisibility(bMoreSettingBar ? View.GONE : View.VISIBLE);
		llBottomBar.setVisibility(bMoreSettingBar ? View.GONE : View.VISIBLE);
		llSingleTitleBar.setVisibility(!bMoreSettingBar && !bSearchFlag ? View.VISIBLE : View.GONE);

		svMoreSettingBar.setVisibility(bMoreSettingBar ? View.VISIBLE : View.GONE);
		tvHeaderTitle.setVisibility(bMoreSettingBar ? View.VISIBLE : View.GONE);
		btnCancel.setVisibility(bMoreSettingBar ? View.VISIBLE : View.GONE);
		btnSave.setVisibility(bMoreSettingBar ? View.VISIBLE : View.GONE);

		llSearchBar.setVisibility(bSearchFlag ? View.VISIBLE : View.GONE);
		ivFilter.setVisibility(!bMoreSettingBar ? View.VISIBLE : View.GONE);
		ivFilter.setImageResource(bSearchFlag ? R.drawable.selector_search_on_btn : R.drawable.selector_search_btn);
	}

	/**
	 * Leaves the settings panel by flipping MoreSettingFlag; the toggle states stay as they are.
	 */
	private void CancelConfig() {
		clickMoreSetting();
	}

	/**
	 * Builds one query fragment from every switch. With enable on, display NAME,PLATE and level
	 * index 1, it starts
	 * "&VideoAnalytics.LPR.Enable=ON&VideoAnalytics.LPR.Display=NAME,PLATE&VideoAnalytics.LPR.Level=MIDDLE".
	 * SetLprMainTask appends the fragment to "action=set" and closes the panel on success.
	 */
	private void SaveConfig() {
		final String sAction = "&";
		final String sSplit = "=";
		final String s_ON = "ON";
		final String s_OFF = "OFF";
		String sVal, sTag, url = "";
		String sPart1, sPart2, sPart3;
		//=======================================
		sTag = "VideoAnalytics.LPR.Enable";
		sVal = tbLprEnable.isChecked() ? s_ON : s_OFF;
		sPart1 = sAction + sTag + sSplit + sVal;
		sTag = "VideoAnalytics.LPR.Display";
		// The display and level values are rebuilt from myDisplay and iLevel, so what is sent
		// follows the last dialog choices.
		sVal = getDisplayValue();
		sPart2 = sAction + sTag + sSplit + sVal;
		sTag = "VideoAnalytics.LPR.Level";
		sVal = getLevelValue();
		sPart3 = sAction + sTag + sSplit + sVal;
		url = sPart1 + sPart2 + sPart3;
		//=======================================
		url = url
			+ sAction + "VideoAnalytics.LPR.LEDScroller.Enable" + sSplit + (tbLprLedEnable.isChecked() ? s_ON : s_OFF)
			;
		//=======================================
		url = url
			+ sAction + "VideoAnalytics.LPR.WhiteList.Push" + sSplit + (tbWhiteListPushEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.WhiteList.AlarmOut" + sSplit + (tbWhiteListAlarmOutEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.WhiteList.RiseTech" + sSplit + (tbWhiteListRiseTechEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.WhiteList.HTTP" + sSplit + (tbWhiteListHttpEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.BlackList.Push" + sSplit + (tbBlackListPushEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.BlackList.AlarmOut" + sSplit + (tbBlackListAlarmOutEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.BlackList.RiseTech" + sSplit + (tbBlackListRiseTechEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.BlackList.HTTP" + sSplit + (tbBlackListHttpEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.VisitorList.Push" + sSplit + (tbVisitorListPushEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.VisitorList.AlarmOut" + sSplit + (tbVisitorListAlarmOutEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.VisitorList.RiseTech" + sSplit + (tbVisitorListRiseTechEn.isChecked() ? s_ON : s_OFF)
			+ sAction + "VideoAnalytics.LPR.VisitorList.HTTP" + sSplit + (tbVisitorListHttpEn.isChecked() ? s_ON : s_OFF)
			;
		PelmetraLib.executeAsyncTask(new SetLprMainTask(), new String[]{url});
	}

	/**
	 * Builds the label for the current display tokens and, as a side effect, checks the matching
	 * boxes. Matching is by substring, so token order does not matter: "PLATE,LIST" gives the
	 * plate and list labels joined by ", " and checks entries 1 and 2. NONE leaves the boxes
	 * untouched.
	 */
	private String getDisplayDesc() {
		String str = "";
		if (myDisplay.equals("NONE")) {
			str = getString(R.string.faceNone);
		} else {
			if (myDisplay.indexOf("NAME") >= 0) {
				str = getString(R.string.faceName);
				bDisplayChecked[0] = true;
			}
			if (myDisplay.indexOf("PLATE") >= 0) {
				str += (str.equals("") ? "" : ", ") + getString(R.string.lprOsdPlate);
				bDisplayChecked[1] = true;
			}
			if (myDisplay.indexOf("LIST") >= 0) {
				str += (str.equals("") ? "" : ", ") + getString(R.string.lprList);
				bDisplayChecked[2] = true;
			}
		}
		return str;
	}

	/**
	 * Normalizes myDisplay into the fixed order NAME,PLATE,LIST; "LIST,NAME" becomes "NAME,LIST".
	 * A value that is not NONE and holds none of the tokens gives an empty string.
	 */
	private String getDisplayValue() {
		String str = "";
		if (myDisplay.equals("NONE")) {
			str = "NONE";
		} else {
			if (myDisplay.indexOf("NAME") >= 0) {
				str = "NAME";
			}
			if (myDisplay.indexOf("PLATE") >= 0) {
				str += (str.equals("") ? "" : ",") + "PLATE";
			}
			if (myDisplay.indexOf("LIST") >= 0) {
				str += (str.equals("") ? "" : ",") +  "LIST";
			}
		}
		return str;
	}

	/**
	 * Rebuilds myDisplay from the checkboxes; with nothing checked it becomes NONE. It then
	 * refreshes the label, and through getDisplayDesc sets the boxes again.
	 */
	private void updateDisplayValue() {
		String str = "";
		if (bDisplayChecked[0]) {
			str = "NAME";
		}
		if (bDisplayChecked[1]) {
			str += (str.equals("") ? "" : ",") + "PLATE";
		}
		if (bDisplayChecked[2]) {
			str += (str.equals("") ? "" : ",") + "LIST";
		}
		if (str.equals("")) {
			str = "NONE";
		}
		myDisplay = str;
		tvLprDisplay.setText(getDisplayDesc());
	}

	//========================================================
	private String getLevelDesc() {
		String sVal = "";
		if (myLevel.equals("NORMAL")) {
			iLevel = 0;
		} else if (myLevel.equals("MIDDLE")) {
			iLevel = 1;
		} else {
			iLevel = 2;
		}
		sVal = sLevelArr[iLevel];
		return sVal;
	}

	/**
	 * Inverse of the mapping in getLevelDesc; any index other than 0 or 1 is sent as HIGH.
	 */
	private String getLevelValue() {
		String sVal = "";
		if (iLevel == 0) {
			sVal = "NORMAL";
		} else if (iLevel == 1) {
			sVal = "MIDDLE";
		} else {
			sVal = "HIGH";
		}
		return sVal;
	}
	//========================================================
	private void clickLprDisplay() {
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.faceMarkDisplay).setCancelable(false)
				.setMultiChoiceItems(sDisplayArr, bDisplayChecked,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton,
										boolean isChecked) {
						bDisplayChecked[whichButton] = isChecked;
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				updateDisplayValue();
			}
		}).show();
	}

	private void clickDetectionEdit() {
		myDetectDialog.showDetectionDialog(sDetectBaseOO);
	}

	/**
	 * Caches the region and sends only the four corners; WIDTH and HEIGHT are not sent. Corners
	 * 10,20 and 300,200 give "&VideoAnalytics.LPR.Region.Vertex=10,20,300,200".
	 */
	public void SaveDetectionEdit(DetectBaseOO sDetectBaseOO) {
		LPR.sDetectBaseOO = sDetectBaseOO;
		String url = "&VideoAnalytics.LPR.Region.Vertex="
				+ LPR.sDetectBaseOO.x1 + "," + LPR.sDetectBaseOO.y1 + ","
				+ LPR.sDetectBaseOO.x2 + "," + LPR.sDetectBaseOO.y2;
		PelmetraLib.executeAsyncTask(new SetConfigTask(), new String[]{url});
	}

	/**
	 * Picking an item closes the dialog and applies the level right away, while the "no" button
	 * closes it with no change. The new level is sent to the device only when the settings are
	 * saved.
	 */
	private void clickLprLevel() {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.lprLevel).setCancelable(false)
				.setSingleChoiceItems(sLevelArr, iLevel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An IllegalArgumentException from dismiss is ignored so that the choice
						// is still applied.
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) {
						}
						iLevel = which;
						tvLprLevel.setText(sLevelArr[which]);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}})
				.show();
	}

	/**
	 * The first click fetches the settings, and GetLedScrollerTask then opens the dialog itself;
	 * later clicks reopen it with the cached object.
	 */
	private void clickLedScroller() {
		if (GetLedScrollerFlag) {
			myDialog.ShowLedScrollerDialog(sLedScrollerBaseOO);
		} else {
			PelmetraLib.executeAsyncTask(new GetLedScrollerTask(), new Integer[]{0});
		}
		GetLedScrollerFlag = true;
	}

	/**
	 * Caches the edited module and sends each field as it is, without encodeCgi; SetConfigTask
	 * only turns spaces into %20.
	 */
	public void SaveScrollerSetting(LedScrollerBaseOO sLedScroller) {
		LPR.sLedScrollerBaseOO = sLedScroller;
		String url = "&Misc.LEDScroller.CPower3200.IPAddress="
				+ LPR.sLedScrollerBaseOO.Module.IPAddress
				+ "&Misc.LEDScroller.CPower3200.Port="
				+ LPR.sLedScrollerBaseOO.Module.Port
				+ "&Misc.LEDScroller.CPower3200.StartX="
				+ LPR.sLedScrollerBaseOO.Module.StartX
				+ "&Misc.LEDScroller.CPower3200.StartY="
				+ LPR.sLedScrollerBaseOO.Module.StartY
				+ "&Misc.LEDScroller.CPower3200.Width="
				+ LPR.sLedScrollerBaseOO.Module.Width
				+ "&Misc.LEDScroller.CPower3200.Height="
				+ LPR.sLedScrollerBaseOO.Module.Height
				+ "&Misc.LEDScroller.CPower3200.Action="
				+ LPR.sLedScrollerBaseOO.Module.Action
				+ "&Misc.LEDScroller.CPower3200.PlaySpeed="
				+ LPR.sLedScrollerBaseOO.Module.PlaySpeed
				+ "&Misc.LEDScroller.CPower3200.StaySeconds="
				+ LPR.sLedScrollerBaseOO.Module.StaySeconds;
		PelmetraLib.executeAsyncTask(new SetConfigTask(), new String[]{url});
	}

	/**
	 * Same fetch-once pattern as the LED scroller: the first click fetches and the task opens the
	 * dialog.
	 */
	private void clickListHTTP() {
		if (GetHttpFlag) {
			myDialog.ShowListHTTP(sHttpBaseOO);
		} else {
			PelmetraLib.executeAsyncTask(new GetListHttpTask(), new Integer[]{0});
		}
		GetHttpFlag = true;
	}

	/**
	 * PostData is sent only when Method is "POST". The text fields pass through encodeCgi so that
	 * their own "&" and "=" characters cannot split the outer query; for example, a URL containing
	 * "?a=1" is sent as "%3Fa%3D1". Method and AliasParameters are appended as they are.
	 */
	public void SaveHttpSetting(HttpBaseOO sHttp) {
		LPR.sHttpBaseOO = sHttp;

		String url = "&Notification.HTTP.Method="
				+ LPR.sHttpBaseOO.Method
				+ ((LPR.sHttpBaseOO.Method).equals("POST") ? ("&Notification.HTTP.PostData=" + encodeCgi(LPR.sHttpBaseOO.PostData))
				: "")
				+ "&Notification.HTTP.URL=" + encodeCgi(LPR.sHttpBaseOO.URL)
				+ "&Notification.HTTP.Username=" + encodeCgi(LPR.sHttpBaseOO.Username)
				+ "&Notification.HTTP.Password=" + encodeCgi(LPR.sHttpBaseOO.Password)
				+ "&Notification.HTTP.LPRAlias.Parameters=" + LPR.sHttpBaseOO.AliasParameters
				+ "&Notification.HTTP.LPRAlias.Username=" + encodeCgi(LPR.sHttpBaseOO.AliasUsername)
				+ "&Notification.HTTP.LPRAlias.Plate=" + encodeCgi(LPR.sHttpBaseOO.AliasPlate)
				+ "&Notification.HTTP.LPRAlias.List=" + encodeCgi(LPR.sHttpBaseOO.AliasList)
				+ "&Notification.HTTP.LPRAlias.Remarks=" + encodeCgi(LPR.sHttpBaseOO.AliasRemarks);
		PelmetraLib.executeAsyncTask(new SetConfigTask(), new String[]{url});
	}

	/**
	 * The first click fetches the device URL, ID and token; later clicks show the cached strings.
	 */
	private void clickListRiseTech() {
		if (GetRiseTechFlag) {
			myDialog.ShowListRiseTech(RiseTechDeviceUrl, RiseTechDeviceId, RiseTechDeviceToken);
		} else {
			PelmetraLib.executeAsyncTask(new GetListRiseTechTask(), new Integer[]{0});
		}
		GetRiseTechFlag = true;
	}

	/**
	 * Caches the three values first, so the next click shows them without a fetch, then sends them
	 * encoded.
	 */
	public void SaveRiseTech(String url, String id, String token) {
		RiseTechDeviceUrl = url;
		RiseTechDeviceId = id;
		RiseTechDeviceToken = token;
		url = "&Notification.RiseTech.Device.URL=" + encodeCgi(RiseTechDeviceUrl);
		url = url + "&Notification.RiseTech.Device.ID=" + encodeCgi(RiseTechDeviceId)
				+ "&Notification.RiseTech.Device.Token=" + encodeCgi(RiseTechDeviceToken);
		PelmetraLib.executeAsyncTask(new SetConfigTask(), new String[]{url});
	}

	/**
	 * The first click fetches the output settings; later clicks show the cached pair.
	 */
	private void clickListAlarmOut() {
		if (GetAlarmOutFlag) {
			myDialog.ShowListAlarmOut(AlarmOutActive, AlarmOutDuration);
		} else {
			PelmetraLib.executeAsyncTask(new GetListAlarmOutTask(), new Integer[]{0});
		}
		GetAlarmOutFlag = true;
	}

	/**
	 * The duration arrives as an int and is cached as a string, so the dialog gets the same types
	 * as after a fetch.
	 */
	public void SaveAlarmOut(String active, int dur) {
		AlarmOutActive = active;
		AlarmOutDuration = "" + dur;
		String url = "&Misc.External.DO.Port1.Active="
				+ AlarmOutActive;
		url = url + "&Misc.External.DO.Manual.Duration="
				+ AlarmOutDuration;
		PelmetraLib.executeAsyncTask(new SetConfigTask(), new String[]{url});
	}

	/**
	 * Called after each list reload to reapply edit mode to the new rows. If edit mode is on and
	 * rows exist, the flag is cleared so that clickEditBtn flips it back on and shows the delete
	 * buttons. With no rows, the flag stays true and clickEditBtn switches edit mode off.
	 */
	private void checkEditBtn() {
		if (enEditFlag) {
			if (listPlateBaseOO != null && listPlateBaseOO.size() > 0) {
				enEditFlag = false;
			}
			clickEditBtn();
		}
	}

	/**
	 * Opens the plate dialog in add mode with a new record that has a free user name, the white
	 * list and a validity period ending at the end of next year.
	 */
	private void clickAddBtn() {
		AddModeFlag = true;
		sPlateBaseOO = new PlateBaseOO();
		sPlateBaseOO.Username = getNewUsername(1);
		sPlateBaseOO.Plate = "";
		sPlateBaseOO.List = "WHITE";
		sPlateBaseOO.ValidTime = GetNewValidTime();
		sPlateBaseOO.Daily = "00:00:00-23:59:59";
		sPlateBaseOO.Remarks = "";
		myDialog.initParams(sPlateBaseOO);
		myDialog.ShowPlateDetailDialog();
	}

	/**
	 * Returns "plate" plus the first index, counting up from idx, that no loaded plate uses as a
	 * user name. With plate1 and plate2 taken, the call recurses twice and returns "plate3". With
	 * no list, it returns "plate1" straight away.
	 */
	private String getNewUsername(int idx) {
		String UID = "plate" + idx;
		if (listPlateBaseOO != null && listPlateBaseOO.size() > 0) {
			for (int j = 0; j < listPlateBaseOO.size(); j++) {
				if (listPlateBaseOO.get(j).Username.equals(UID)) {
					idx++;
					return getNewUsername(idx);
				}
			}
		}
		return UID;
	}

	/**
	 * Takes the year from the device's current calendar and returns the last second of the
	 * following year.
	 */
	private String GetNewValidTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		return (year + 1) + "-12-31 23:59:59";
	}

	/**
	 * Flips edit mode and shows or hides each row's delete button and left pad. Once any search
	 * text has been entered, it works on the filtered rows; before that, on the full rows. The
	 * loop bounds come from the lists, which hold exactly one entry per row view.
	 */
	private void clickEditBtn() {
		enEditFlag = !enEditFlag;
		ivDevEdit.setBackgroundResource(enEditFlag ? R.drawable.device_edit_e : R.drawable.device_edit);
		tvDevEdit.setTextColor(getResources().getColor(enEditFlag ? R.color.btn_enable : R.color.white));
		tvStatusTitle.setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
		if (FilteredFlag) {
			if (listFilterPlateBaseOO != null && listFilterPlateBaseOO.size() > 0) {
				for (int i = 0; i < listFilterPlateBaseOO.size(); i++) {
					myFilterItemView[i].findViewById(R.id.tbDelete).setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
					myFilterItemView[i].findViewById(R.id.ivLeftPad).setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
				}
			}
		} else {
			if (listPlateBaseOO != null && listPlateBaseOO.size() > 0) {
				for (int i = 0; i < listPlateBaseOO.size(); i++) {
					myItemView[i].findViewById(R.id.tbDelete).setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
					myItemView[i].findViewById(R.id.ivLeftPad).setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	/**
	 * The index refers to the full list; the filtered rows pass their full-list position. The
	 * selected plate is stored first because DeleteUidItem reads it when the user confirms.
	 */
	public void confirmDeleteItem(final int index) {
		sPlateBaseOO = listPlateBaseOO.get(index);
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(sPlateBaseOO.Username)
			.setMessage(R.string.delConfirm)
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeleteUidItem();
				}
			})
			.show();
	}

	/**
	 * Builds "action=del&userID=<UID>" for the selected plate; a successful reply reloads the
	 * list.
	 */
	public void DeleteUidItem() {
		String sCmd =  "action=del&userID=" + sPlateBaseOO.UID;
		UpdateLPR_CGI(sCmd);
	}

	private void clickListItem(final int index) {
		AddModeFlag = false;
		sPlateBaseOO = listPlateBaseOO.get(index);
		myDialog.initParams(sPlateBaseOO);
		myDialog.ShowPlateDetailDialog();
	}

	/**
	 * Replaces only spaces with %20 before sending to the plate-list CGI; other reserved
	 * characters are left for the caller to encode.
	 */
	public void UpdateLPR_CGI(String url) {
		url = url.replace(" ", "%20");
		PelmetraLib.executeAsyncTask(new SetLPRItemTask(), new String[]{url});
	}

	/**
	 * One request fetches both the recognition settings and the Profile2 resolution. Any exception
	 * leaves the result null.
	 */
	private class GetLprConfigTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String tmpResult = null;
			try {
				String sTag = "VideoAnalytics.LPR.*,Media.Profiles.Profile2.VideoEncoderConfiguration.Resolution.*";
				String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=" + sTag;
				LOG(LL.V, "GetLprConfigTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "GetLprConfigTask tmpResult=" + tmpResult);
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				mStrResult = tmpResult;
			}
			// These run even when the request failed, so the layout and the list load either way,
			// using the last stored config if there is one.
			updateLPRMainConfig();
			showLPRMainLayout();
			refreshList();
		}
	}

	/**
	 * Fetches the plate records; a failure leaves the result null.
	 */
	private class GetLPRListTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String tmpResult = null;
			try {
				String uri = "http://" + o.URI + "/cgi-bin/supervisor/LPR.cgi?action=list";
				LOG(LL.V, "GetLPRListTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			// Parsing errors are swallowed so that the empty-list check below still runs.
			try {
				LOG(LL.I, "GetLPRListTask tmpResult=" + tmpResult);
				if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
					updatePlateBase(tmpResult);
				}
				checkEditBtn();
			} catch (Exception e) {
			}
			if (ListCnt < 1) {
				llContentList.removeAllViews();
				View contentListView = View.inflate(mContext, R.layout.rule_engine_no_item, null);
				llContentList.addView(contentListView);
			}
		}
	}

	/**
	 * Sends an add, edit or delete command. Only a reply that passes the error check triggers a
	 * list reload.
	 */
	private class SetLPRItemTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String tmpResult = null;
			try {
				String uri = "http://" + o.URI + "/cgi-bin/supervisor/LPR.cgi?" + params[0];
				LOG(LL.V, "SetLPRItemTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "SetLPRItemTask tmpResult=" + tmpResult);
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				refreshList();
			}
		}
	}

	/**
	 * Sends the main settings. On success, clickMoreSetting flips the panel closed; Save is
	 * visible only while the panel is open.
	 */
	private class SetLprMainTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String tmpResult = null;
			try {
				String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
				LOG(LL.V, "SetLprMainTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "SetLprMainTask tmpResult=" + tmpResult);
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				clickMoreSetting();
			}
		}
	}

	/**
	 * Shared by the region, LED, HTTP, device and alarm-output save methods. The reply is passed
	 * to isErr, but its result does not change anything here.
	 */
	private class SetConfigTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String tmpResult = null;
			try {
				String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
				// the parameters may carry passwords or tokens, so they are kept out of the log
				LOG(LL.V, "SetConfigTask uri=http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set");
				tmpResult = PelmetraLib.GetHttpResponse(uri.replace(" ", "%20"), o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "SetConfigTask tmpResult=" + tmpResult);
			if (tmpResult != null) {
				PelmetraLib.isErr(mContext, tmpResult);
			}
		}
	}

	/**
	 * One plate record; each field matches a key in the list response, and the constructor's
	 * defaults stand when a key is absent. It is an inner class, so every instance holds a
	 * reference to this activity. clone is Object's field-by-field copy, and since every field is
	 * a String, the copy shares no mutable data.
	 */
	public class PlateBaseOO implements Cloneable {

		public String UID;
		public String Username;
		public String Plate;
		public String List;
		public String Daily;
		public String WDay;
		public String ValidTime;
		public String Remarks;

		public PlateBaseOO() {
			super();
			UID = "";
			Username = "";
			Plate = "";
			List = "WHITE";
			Daily = "00:00:00-23:59:59";
			WDay = "0,1,2,3,4,5,6";
			ValidTime = "2020-12-31 23:59:59";
			Remarks = "";
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * The two region corners plus the stream width and height read with them in the same config
	 * response; all values start at 0.
	 */
	public class DetectBaseOO implements Cloneable {

		public int WIDTH;
		public int HEIGHT;
		public int x1;
		public int y1;
		public int x2;
		public int y2;

		public DetectBaseOO() {
			super();
			WIDTH = 0;
			HEIGHT = 0;
			x1 = 0;
			y1 = 0;
			x2 = 0;
			y2 = 0;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Holds the scroller module settings. Module stays null unless the fetched module type
	 * matches. clone copies the reference, so a clone shares the same Module object.
	 */
	public class LedScrollerBaseOO implements Cloneable {

		public CPower3200 Module;

		public LedScrollerBaseOO() {
			super();
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Uses the UTF-8 response variant. A new holder is built on every fetch, and the dialog opens
	 * even after a failed request, with the empty holder.
	 */
	private class GetLedScrollerTask extends
			AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String tmpResult = null;
			try {
				String tag = "Misc.LEDScroller.*";
				String uri = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=get&category="
						+ tag;
				LOG(LL.V, "GetLedScrollerTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponseUTF8(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			String tag = "";
			LOG(LL.I, "GetLedScrollerTask tmpResult=" + tmpResult);
			sLedScrollerBaseOO = new LedScrollerBaseOO();
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				tag = "Misc.LEDScroller.Module=";
				String module = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "CPower3200");
				// The module fields are parsed only when the module type is "CPower3200", which is
				// also the value assumed when the key is absent.
				if (module.equals("CPower3200")) {
					sLedScrollerBaseOO.Module = new CPower3200();
					tag = "Misc.LEDScroller.CPower3200.IPAddress=";
					sLedScrollerBaseOO.Module.IPAddress = PelmetraLib.getCgiVal(tmpResult, tag);
					tag = "Misc.LEDScroller.CPower3200.Port=";
					sLedScrollerBaseOO.Module.Port = PelmetraLib.getCgiVal(tmpResult, tag, 5200);
					tag = "Misc.LEDScroller.CPower3200.StartX=";
					sLedScrollerBaseOO.Module.StartX = PelmetraLib.getCgiVal(tmpResult, tag, 0);
					tag = "Misc.LEDScroller.CPower3200.StartY=";
					sLedScrollerBaseOO.Module.StartY = PelmetraLib.getCgiVal(tmpResult, tag, 0);
					tag = "Misc.LEDScroller.CPower3200.Width=";
					sLedScrollerBaseOO.Module.Width = PelmetraLib.getCgiVal(tmpResult, tag, 32);
					tag = "Misc.LEDScroller.CPower3200.Height=";
					sLedScrollerBaseOO.Module.Height = PelmetraLib.getCgiVal(tmpResult, tag, 16);
					tag = "Misc.LEDScroller.CPower3200.ActionList=";
					sLedScrollerBaseOO.Module.ActionList = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "Page;ScrollLeft;ScrollUp;");
					tag = "Misc.LEDScroller.CPower3200.Action=";
					sLedScrollerBaseOO.Module.Action = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "ScrollLeft");
					tag = "Misc.LEDScroller.CPower3200.PlaySpeed=";
					sLedScrollerBaseOO.Module.PlaySpeed = PelmetraLib.getCgiVal(tmpResult, tag, 20);
					tag = "Misc.LEDScroller.CPower3200.StaySeconds=";
					sLedScrollerBaseOO.Module.StaySeconds = PelmetraLib.getCgiVal(tmpResult, tag, 1);
				}

			}
			myDialog.ShowLedScrollerDialog(sLedScrollerBaseOO);
		}
	}

	/**
	 * The constructor's values match the fallbacks used when parsing, so a missing key and a fresh
	 * module give the same settings.
	 */
	public class CPower3200 {

		public String Name;
		public String IPAddress;
		public int Port;
		public int StartX;
		public int StartY;
		public int Width;
		public int Height;
		public String ActionList;
		public String Action;
		public int PlaySpeed;
		public int StaySeconds;

		public CPower3200() {
			super();
			Name = "CPower3200";
			IPAddress = "";
			Port = 5200;
			StartX = 0;
			StartY = 0;
			Width = 32;
			Height = 16;
			ActionList = "Page;ScrollLeft;ScrollUp;";
			Action = "ScrollLeft";
			PlaySpeed = 20;
			StaySeconds = 1;
		}
	}

	/**
	 * MethodList and the alias lists are semicolon-separated strings. The defaults stand when no
	 * fetch has succeeded.
	 */
	public class HttpBaseOO implements Cloneable {

		public String MethodList;
		public String Method;
		public String URL;
		public String PostData;
		public String Username;
		public String Password;
		public String AliasAliasList;
		public String AliasParameters;
		public String AliasUsername;
		public String AliasPlate;
		public String AliasList;
		public String AliasRemarks;

		public HttpBaseOO() {
			super();
			MethodList = "GET;POST";
			Method = "POST";
			URL = "";
			PostData = "";
			Username = "";
			Password = "";
			AliasAliasList = "Username;Plate;List;Remarks";
			AliasParameters = "Username;Plate;List;Remarks";
			AliasUsername = "";
			AliasPlate = "";
			AliasList = "";
			AliasRemarks = "";
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Builds a fresh object on every fetch, so a failed request opens the dialog with the
	 * constructor's defaults.
	 */
	private class GetListHttpTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String tmpResult = null;
			try {
				String tag = "Notification.HTTP.*";
				String uri = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=get&category=" + tag;
				LOG(LL.V, "GetListHttpTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponseUTF8(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			// the response holds the HTTP password, so only its arrival is logged
			LOG(LL.I, "GetListHttpTask tmpResult received=" + (tmpResult != null));
			sHttpBaseOO = new HttpBaseOO();
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				String tag = "Notification.HTTP.MethodList=";
				sHttpBaseOO.MethodList = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "GET;POST");
				tag = "Notification.HTTP.Method=";
				sHttpBaseOO.Method = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "POST");
				tag = "Notification.HTTP.URL=";
				sHttpBaseOO.URL = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.PostData=";
				sHttpBaseOO.PostData = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.Username=";
				sHttpBaseOO.Username = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.Password=";
				sHttpBaseOO.Password = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.LPRAlias.AliasList=";
				sHttpBaseOO.AliasAliasList = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "Username;Plate;List;Remarks");
				tag = "Notification.HTTP.LPRAlias.Parameters=";
				sHttpBaseOO.AliasParameters = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "Username;Plate;List;Remarks");
				tag = "Notification.HTTP.LPRAlias.Username=";
				sHttpBaseOO.AliasUsername = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.LPRAlias.Plate=";
				sHttpBaseOO.AliasPlate = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.LPRAlias.List=";
				sHttpBaseOO.AliasList = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.HTTP.LPRAlias.Remarks=";
				sHttpBaseOO.AliasRemarks = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
			}
			myDialog.ShowListHTTP(sHttpBaseOO);
		}
	}

	/**
	 * On failure the previous cached values, or the initial empty strings, are shown.
	 */
	private class GetListRiseTechTask extends
			AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String tmpResult = null;
			try {
				String tag = "Notification.RiseTech.Device.*";
				String uri = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=get&category=" + tag;
				LOG(LL.V, "GetListRiseTechTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			// the response holds the device token, so only its arrival is logged
			LOG(LL.I, "GetListRiseTechTask tmpResult received=" + (tmpResult != null));
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				String tag = "Notification.RiseTech.Device.URL=";
				RiseTechDeviceUrl = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.RiseTech.Device.ID=";
				RiseTechDeviceId = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
				tag = "Notification.RiseTech.Device.Token=";
				RiseTechDeviceToken = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "");
			}
			myDialog.ShowListRiseTech(RiseTechDeviceUrl, RiseTechDeviceId, RiseTechDeviceToken);
		}
	}

	/**
	 * When the key is absent, the duration falls back to "0", not to the field's initial "800".
	 */
	private class GetListAlarmOutTask extends
			AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String tmpResult = null;
			try {
				String tag = "Misc.External.DO.*";
				String uri = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=get&category=" + tag;
				LOG(LL.V, "GetListAlarmOutTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "GetListAlarmOutTask tmpResult=" + tmpResult);
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				String tag = "Misc.External.DO.Port1.Active=";
				AlarmOutActive = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "HIGH");
				tag = "Misc.External.DO.Manual.Duration=";
				AlarmOutDuration = PelmetraLib.getCgiValWithDefault(tmpResult, tag, "0");
			}
			myDialog.ShowListAlarmOut(AlarmOutActive, AlarmOutDuration);
		}
	}

	private void showLoadingDialog(boolean bShow) {
		if (bShow) {
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
				loadingDialog = null;
			}
		}
	}

	/**
	 * Marks the switch before finishing, so onDestroy does not open a live view on top of the
	 * event log.
	 */
	public void GotoLPREventLog(View v) {
		SwitchToggleBtn = true;
		Intent intent = new Intent(this, LPR_EventLog.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The query is lowercased so that matching ignores case. Returning false lets SearchView do
	 * its default handling.
	 */
	@Override
	public boolean onQueryTextChange(String txt) {
		FilteredFlag = true;
		updateFilterPlateBase(txt.toLowerCase());
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String txt) {
		return false;
	}

	/**
	 * Chooses the same slide or fade transition as onCreate, after the base finish.
	 */
	@Override
	public void finish() {
		super.finish();
		if(showAnimation){
			PelmetraLib.TranslateAnimation(this,false);
		}else{
			PelmetraLib.TranslateAnimationFade(this);
		}	
	}

	/**
	 * Unless the user is going to the event log, and only while the keep-alive flag is set, opens
	 * a live view once. Clearing the flag makes sure it opens only once. Nothing opens in HD mode;
	 * otherwise the multi-device or the single live view is chosen.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (!SwitchToggleBtn && MobileAdvance.isKeepAlive) {
			MobileAdvance.isKeepAlive = false;
			if (!DeviceList.HD_MODE) {
				if (MobileAdvance.MultiDevFlag) {
					Intent intent = new Intent(this, LiveViewMultiDev.class);
					startActivity(intent);
				} else {
					LiveViewMobile.directLiveFlag = false;
					Intent intent = new Intent(this, LiveViewMobile.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Back closes the settings panel first, then the search bar, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (MoreSettingFlag) {
			clickMoreSetting();
		} else if (SearchFlag) {
			clickFilterBtn();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A touch that the library judges to be outside the window finishes the activity; the flag
	 * makes sure this happens only once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
}
