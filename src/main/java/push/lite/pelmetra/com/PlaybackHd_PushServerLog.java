/*
 * Shows a paged list of push-notification log entries fetched over HTTP, and lets the user play
 * the recording or live view behind an entry. The constructor reads a push token, then refresh()
 * clears the list and starts GetKeyTask, whose result becomes the session ID used by
 * GetPushLogTask. ParsePushLog appends each page of rows and keeps SerialId as the cursor for the
 * next page. The scroll listener drives both pull-to-refresh at the top and load-more near the
 * loading row, with LoadingFlag and AllLoadedFlag keeping requests from overlapping. Touching a
 * row uses its matched device credentials to start download playback through StartPBHandler or to
 * open live view, and touchPlayFlag blocks a second start until it is reset.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;

public class PlaybackHd_PushServerLog implements TypeDefine {
	private final String TAG = "PlaybackHd_PushServerLog";
	public PlaybackHd parent;
	private Context mContext;
	private SharedPreferences settings;
	private static final String SMS_SERVER = "pushlog.example";
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	/**
	 * Static, so the MAC, token and session ID are shared by all instances; SessionID is
	 * overwritten each time GetKeyTask succeeds.
	 */
	private static String DeviceMAC = "", TokenID = "";
	private static String SessionID = "";
	/**
	 * Paging cursor sent as serid: "0" asks for the first page, and ParsePushLog replaces it with
	 * field 0 of the last row received.
	 */
	private String SerialId = "0";
	/**
	 * Page size sent to the server; the constructor sets it to 20 or 10 by display mode, and a
	 * page shorter than this marks the list complete.
	 */
	private int ItemsPerPage = 12;
	/**
	 * Cap on rows kept; po and llListItem are indexed by row position, and each row's view ID is
	 * that same index.
	 */
	private static final int MAX_ITEM_NUM = 120;
	private LinearLayout llContentList, llRefresh, llListItem[] = new LinearLayout[MAX_ITEM_NUM];
	private ScrollView svContentList;
	private ImageView ivDropIcon, ivDivider;
	private TextView tvDropText;
	private LayoutParams Z_ITEM, A_ITEM, B_TITLE, B_PLAY, B_PLAY_IM, C_INFO, C1_MSG, C2_TIME,
			D_DIVIDER;
	private float scale;
	private int WC, FP;
	private RotateAnimation mFlipAnimation, mReverseFlipAnimation;
	private GetKeyTask getKeyTask;
	private GetPushLogTask getPushLogTask;
	private PushOO po[] = new PushOO[MAX_ITEM_NUM];
	/**
	 * Set when a row touch is cancelled, so the touch-up that follows does not start playback.
	 */
	private boolean touchEditFlag = false;
	private int editSelectedIndex = 0;
	/**
	 * ScrollDownY is the Y baseline of the current drag, with 0 meaning none recorded yet;
	 * AllCount is the number of rows already added.
	 */
	private int ScrollDownY = 0, AllCount = 0;
	/**
	 * LoadingFlag stays true from each request until a page is parsed, so scroll loading is
	 * blocked meanwhile and after any failed fetch.
	 */
	private boolean LoadingFlag = true, AllLoadedFlag = false, DoingScrollDown = false;
	private boolean ScrollToRefresh = false;
	private boolean RetryKeyFlag = false;
	private int mRefreshState = TAP_TO_REFRESH;
	/**
	 * Cleared when playback or live view is started, and set again by refresh, TouchPlayEnable or
	 * a timed-out wait, so quick repeated taps cannot start twice.
	 */
	private boolean touchPlayFlag = true;
	/**
	 * Set by contentTouchUp: reFreshPbObj says whether the parent gets a new playback object, and
	 * closeNATTFlag whether the old NAT connection must be closed first.
	 */
	public static boolean reFreshPbObj = true;
	public static boolean closeNATTFlag = false;
	private String closeUUID = "";
	
	/**
	 * The context must be a PlaybackHd because it is cast directly; views are looked up in the
	 * parent's left pane through findViewById.
	 */
	public PlaybackHd_PushServerLog(Context context) {
		mContext = parent = (PlaybackHd) context;
		PelmetraLib.TranslateAnimation(parent, true);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		settings = mContext.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		TokenID = getPrefTokenId();
		// Without a token the screen closes before any layout is prepared or request made, so the
		// list fields stay null.
		if (TokenID == null) {
			PelmetraLib.showToast(mContext, R.string.push_server_disconn);
			finish();
			return;
		}
		prepareLayout();
		ItemsPerPage = DeviceList.HD_MODE ? 20 : 10;
		llContentList = (LinearLayout) findViewById(R.id.llTriggerList);
		svContentList = (ScrollView) findViewById(R.id.svContentList);
		svContentList.setOnTouchListener(touchScrollView);
		DeviceMAC = PelmetraLib.getPhoneMac(mContext);
		
		// Starts the first load: key request, then the first page.
		refresh();
	}
	
	// Pull down at the top to refresh, scroll up near the end to load the next page
	private OnTouchListener touchScrollView = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// The first move of a drag only records the baseline, because ACTION_DOWN does
					// not set it.
					if (ScrollDownY == 0) {
						ScrollDownY = (int) event.getY();
						break;
					}

					// Thresholds scale with density: at density 2, sc(30) is 60 px, so a pull
					// counts once the finger has moved 60 px down from the baseline.
					int refreshY = sc(30);
					int diff = (int) event.getY() - ScrollDownY;
					if (!DoingScrollDown && (diff > refreshY || diff < -refreshY)) {
						// Pull-to-refresh starts only when the list is already at the top; the
						// baseline is reset so the header is revealed from zero rather than
						// jumping by the threshold.
						if (diff > refreshY && svContentList.getScrollY() == 0) {
							DoingScrollDown = true;
							ScrollDownY = (int) event.getY();
							diff = 0;
						}

					}

					if (DoingScrollDown) {
						setContentListPadding(diff);
						// A refresh is armed once the pull exceeds twice the threshold plus the
						// scroll offset; at density 2 and scrollY 0 that means more than 120 px.
						ScrollToRefresh = diff > (refreshY * 2 + svContentList.getScrollY());
						if (diff > refreshY) {
							tvDropText
									.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh : R.string.txtPullDownToRefresh);

							// The arrow flips only when the state changes, so repeated move events
							// do not restart the animation.
							if (ScrollToRefresh && mRefreshState != RELEASE_TO_REFRESH) {
								ivDropIcon.clearAnimation();
								ivDropIcon.startAnimation(mFlipAnimation);
								mRefreshState = RELEASE_TO_REFRESH;

							} else if (!ScrollToRefresh && mRefreshState != PULL_TO_REFRESH) {

								if (mRefreshState == RELEASE_TO_REFRESH) {
									ivDropIcon.clearAnimation();
									ivDropIcon.startAnimation(mReverseFlipAnimation);
								}
								mRefreshState = PULL_TO_REFRESH;
							}
						} else {
							ScrollToRefresh = false;
							mRefreshState = TAP_TO_REFRESH;
						}

					}
					// Load-more is checked only when the finger has moved more than 10 px up from
					// the baseline and no pull, load or end of data is in effect.
					if (!DoingScrollDown && !AllLoadedFlag && !LoadingFlag
							&& (ScrollDownY - event.getY()) > 10) {
						checkScrollEnd();
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Clearing the baseline makes the next drag record a fresh one.
					ScrollDownY = 0;
					if (DoingScrollDown) {
						// Collapses the header back above the list before either refreshing or
						// snapping to the top.
						setContentListPadding(0);
						if (ScrollToRefresh)
							refresh();
						else
							svContentList.scrollTo(0, 0);
					}
					ScrollToRefresh = false;
					DoingScrollDown = false;
					break;
				}

			} catch (Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
			}
			// Returning false lets the ScrollView still handle the event and scroll normally.
			return false;
		}
	};

	/**
	 * Runs on the thread that created it; it requests the next page when the loading row's bottom
	 * lies less than 72 dp below the visible area.
	 */
	Handler checkScrollEndHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (!AllLoadedFlag && !LoadingFlag) {
				// For example, with the loading row bottom at 2000 px, a 1200 px view and scrollY
				// 700, diff is 100 px, which at density 2 is under sc(72) = 144 and triggers a
				// load.
				int diff = llRefresh.getBottom() - (svContentList.getHeight() + svContentList.getScrollY());
				if (diff < sc(72))
					GetPushLog();
				else
					LOG(LL.W, "diff=" + diff + "  < " + sc(72) + "  no call!!!");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Checks after 200 ms and again 400 ms later, so a fling still moving when the finger lifts is
	 * measured after it settles; GetPushLog sets LoadingFlag, so the second check cannot start a
	 * duplicate request.
	 */
	private void checkScrollEnd() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();

	}

	// The pull-to-refresh header stays hidden above the list by a negative top padding
	private void setContentListPadding(int param) {
		// A negative pull is clamped to 0. With 0 the top padding is sc(-192), which moves the 180
		// dp header with its margins and divider out of view, and each pixel of pull moves it down
		// one pixel; at density 1 a pull of 50 gives -191 + 50 = -141.
		if (llContentList != null) {
			if (param < 0)
				param = 0;
			int padding = param;
			padding = sc(-192) + padding;
			llContentList.setPadding(llContentList.getPaddingLeft(), padding,
					llContentList.getPaddingRight(), llContentList.getPaddingBottom());
		}
	}

	/**
	 * Restarts paging from the first page by resetting the cursor to "0" and the row count to 0.
	 * Pending tasks are cancelled so a late result cannot append to the new list, and the header,
	 * divider and loading row are rebuilt before the key request starts.
	 */
	private void refresh() {
		// Does nothing if the constructor returned early without a list.
		if (llContentList != null) {
			llContentList.removeAllViews();
			LoadingFlag = true;
			AllLoadedFlag = false;
			AllCount = 0;
			SerialId = "0";
			touchPlayFlag = true;
			if (getKeyTask != null)
				getKeyTask.cancel(true);
			if (getPushLogTask != null)
				getPushLogTask.cancel(true);
			prepareRefreshSpace();
			PelmetraLib.executeAsyncTask(getKeyTask = new GetKeyTask(), new Integer[] { 0 });
		}
	}

	private void ELog(String msg, Exception e) {
		PelmetraLib.ELog(mContext, msg, e);
	}

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, TAG, msg);
	}

	/**
	 * First step of each load chain: asks the server for a key tied to this phone's MAC and, on
	 * success, derives the session ID and requests a page.
	 */
	private class GetKeyTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... para) {
			try {
				String uri = "http://" + SMS_SERVER + "/cgi-bin/GetKey.cgi?KEY=" + DeviceMAC;
				LOG(LL.V, "GetKeyTask uri=" + uri);
				String strResult = PelmetraLib.GetHttpResponse(uri, null, null);

				return strResult;
			} catch (Exception e) {
				LOG(LL.E, "GetKeyTask => Exception=" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					// The key is trimmed before hashing, so trailing whitespace or newlines in the
					// response do not change the session ID.
					strResult = strResult.trim();
					LOG(LL.I, "GetKeyTask ServerKey received");
					// The session ID is Base64 of the MD5 string of the MAC, an underscore and the
					// key.
					SessionID = Base64Coder.encodeString(PelmetraLib.getMD5Str(DeviceMAC + "_"
							+ strResult));
					LOG(LL.W, "GetKeyTask SessionID created");
					GetPushLog();
				} else {
					// Nothing else is requested on failure, so LoadingFlag stays true and scroll
					// loading remains blocked until the next refresh.
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
				}
			} catch (Exception e) {
				ELog("GetKeyTask doInBackground()", e);
			}
		}
	}

	/**
	 * Marks loading before the task starts, so the scroll checks cannot queue a second page
	 * request.
	 */
	private void GetPushLog() {

		LoadingFlag = true;
		PelmetraLib.executeAsyncTask(getPushLogTask = new GetPushLogTask(), new Integer[] { 0 });

	}

	/**
	 * Fetches one page after SerialId, passing the page size, token and session ID as query
	 * parameters.
	 */
	private class GetPushLogTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... para) {
			try {
				String strResult = "", uri = "http://" + SMS_SERVER + "/cgi-bin/smslog.cgi?";
				uri += "action=get_log&page_size=" + ItemsPerPage;
				uri += "&token_id=" + TokenID;
				uri += "&serid=" + SerialId;
				uri += "&SESSIONID=" + SessionID;
				uri += "&app_id=";
				LOG(LL.V, "GetPushLogTask serid=" + SerialId);
				strResult = PelmetraLib.GetHttpResponse(uri, null, null);
				
				return strResult;
			} catch (Exception e) {
				LOG(LL.E, "GetPushLogTask => Exception=" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				// A null response and one the helper reports as an error both count as failure.
				if (strResult == null || (PelmetraLib.isErrNoToast(strResult))) {
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
				} else {

					ParsePushLog(strResult);
					// A parsed page re-arms the single key retry below.
					RetryKeyFlag = false;
					return;
				}
			} catch (Exception e) {
				ELog("GetPushLogTask doInBackground()", e);
			}
			// On failure request a new session key and try again, but only once until a request succeeds
			if (RetryKeyFlag)
				return;
			RetryKeyFlag = true;
			getKeyTask = new GetKeyTask();
			PelmetraLib.executeAsyncTask(getKeyTask, new Integer[] { 0 });
		}
	}

	/**
	 * Appends one page of rows from the key=value response: list.count gives N, and list.1 to
	 * list.N each hold an ampersand-separated record. A parse error is logged and leaves
	 * LoadingFlag true, which stops further scroll loading.
	 */
	private void ParsePushLog(String result) {

		try {
			int i, ChCount = Integer.parseInt(PelmetraLib.getCgiVal(result + "\n", "list.count="));
			// Remove the loading row: header and divider first, then two views per item
			llContentList.removeViewAt(2 + AllCount * 2);
			// A short page means the server has no more rows; if it is also the first page and
			// empty, a centred no-data message is shown.
			if (ChCount < ItemsPerPage) {
				AllLoadedFlag = true;
				if (ChCount == 0 && SerialId.equals("0")) {
					TextView tvitem = new TextView(mContext);
					tvitem.setId(601);
					tvitem.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));

					tvitem.setTextSize(18.0f);
					tvitem.setText(R.string.noData);
					LayoutParams param = createParam(WC, WC);
					param.setMargins(0, sc(140), 0, 0);
					param.gravity = Gravity.CENTER;
					llContentList.addView(tvitem, param);
				}
			}
			for (i = 1; i <= ChCount; i++) {
				int index = AllCount + i - 1;
				// Rows beyond MAX_ITEM_NUM are dropped and loading stops, since po and llListItem
				// cannot hold them.
				if (index >= MAX_ITEM_NUM) {
					AllLoadedFlag = true;
					break;
				}
				final String[] listArray = PelmetraLib.getCgiVal(result + "\n", "list." + i + "=")
						.split("&");
				// Field 0 of the last row becomes the cursor for the next request.
				if (i == ChCount)
					SerialId = listArray[0];

				// Fields used: 0 serial, 1 sender MAC, 3 Base64 title, 5 Base64 message, 9 seconds
				// since 1970, 11 play method, 12 channel; a record with fewer than 13 fields
				// throws and ends parsing at that row.
				String VideoTitle = Base64CoderPush.decodeString(listArray[3]),
						MD5Sending = Base64CoderPush.decodeString(listArray[5]), MsgTime;
				MsgTime = PelmetraLib.getTimeFrom1970Secs(listArray[9]);

				po[index] = new PushOO();
				po[index].VideoTitle = VideoTitle;
				po[index].PlayMethod = listArray[11];
				po[index].MAC = listArray[1];
				po[index].StartTime = MsgTime;
				po[index].VideoChannel = Integer.parseInt(listArray[12]);

				LOG(LL.D, "[" + index + "]=" + VideoTitle + ", msg=" + MD5Sending + ", MAC="
						+ po[index].MAC);

				// Look up the sending device among the saved cloud devices, then the local ones
				if (po[index].PlayMethod.equals("DownloadPlayBack")
						|| po[index].PlayMethod.equals("Live")) {
					// Saved device strings are records joined by a separator, and the first piece
					// is skipped; each record splits again into fields, with the MAC at 5,
					// credentials and address at 1 to 4, audio at 7 and the push method at 10.
					String DevStrCloud = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
					String DevStrArrayCloud[] = DevStrCloud.split("###KELVIN###");

					// The first cloud record with a matching MAC, compared without case, wins and
					// also supplies the UUID at field 12.
					if (DevStrArrayCloud.length >= 2)
						for (int j = 1; j < DevStrArrayCloud.length; j++) {
							String final_name[] = DevStrArrayCloud[j].split("@@@KELVIN@@@");
							String mac = final_name[5];

							if (mac.equalsIgnoreCase(po[index].MAC)) {
								po[index].CanPlay = true;
								po[index].IsCloud = true;
								po[index].VideoUser = final_name[1];
								po[index].VideoPass = final_name[2];
								po[index].VideoIp = final_name[3];
								po[index].VideoPort = Integer.parseInt(final_name[4]);
								po[index].AudioEnable = final_name[7].equals("true");
								po[index].NewPushMethod = final_name[10].equals("true");
								po[index].uuid = final_name[12];
								break;
							}
						}
					String DevStr = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");

					String DevStrArray[] = DevStr.split("###KELVIN###");
					// Local devices are searched only when no cloud match was found, from the last
					// record back to index 1, and the record index is kept as ListSelectedIndex
					// for the playback screen.
					if (!po[index].IsCloud && DevStrArray.length >= 2)
						for (int j = DevStrArray.length - 1; j > 0; j--) {

							String final_name[] = DevStrArray[j].split("@@@KELVIN@@@");
							String mac = final_name[5];
							if (mac.equalsIgnoreCase(po[index].MAC)) {
								po[index].CanPlay = true;
								po[index].VideoUser = final_name[1];
								po[index].VideoPass = final_name[2];
								po[index].VideoIp = final_name[3];
								po[index].VideoPort = Integer.parseInt(final_name[4]);
								po[index].AudioEnable = final_name[7].equals("true");
								po[index].NewPushMethod = final_name[10].equals("true");
								po[index].ListSelectedIndex = j;
								break;
							}
						}
				}

				// The row's view ID equals its index, which is how touchContentToPlay finds its
				// PushOO.
				llListItem[index] = new LinearLayout(mContext);
				llListItem[index].setId(index);
				llListItem[index].setOrientation(LinearLayout.VERTICAL);
				llListItem[index].setOnTouchListener(touchContentToPlay);
				llListItem[index].setVisibility(View.VISIBLE);

				// Title row with optional play button
				LinearLayout llTb = new LinearLayout(mContext);
				llTb.setOrientation(LinearLayout.HORIZONTAL);

				TextView tvItemName = new TextView(mContext);
				tvItemName.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
				tvItemName.setTextSize(20.0f);
				tvItemName.setText(VideoTitle);
				tvItemName.setSingleLine(true);
				llTb.addView(tvItemName, B_TITLE);

				// Only rows matched to a saved device get a play button.
				if (po[index].CanPlay) {
					LinearLayout llBtnBg = new LinearLayout(mContext);
					llBtnBg.setBackgroundResource(R.drawable.btn_push_server_play);
					llBtnBg.setGravity(Gravity.CENTER);

					ImageView ivBtnBg = new ImageView(mContext);
					ivBtnBg.setImageResource(R.drawable.push_server_play_btn);
					llBtnBg.addView(ivBtnBg, B_PLAY_IM);

					llTb.addView(llBtnBg, B_PLAY);
				}

				llListItem[index].addView(llTb, C_INFO);

				// Message and time row
				LinearLayout llT = new LinearLayout(mContext);
				llT.setOrientation(LinearLayout.HORIZONTAL);

				TextView tvMsg = new TextView(mContext);
				tvMsg.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tvMsg.setTextSize(16.0f);
				tvMsg.setText(MD5Sending);
				tvMsg.setSingleLine(true);
				llT.addView(tvMsg, C1_MSG);

				TextView tvTime = new TextView(mContext);
				tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tvTime.setTextSize(12.0f);
				tvTime.setText(MsgTime);
				tvTime.setSingleLine(true);
				llT.addView(tvTime, C2_TIME);

				llListItem[index].addView(llT, C_INFO);

				// Each row is followed by a divider, giving the two children per row counted when
				// the loading row is removed.
				llContentList.addView(llListItem[index], A_ITEM);
				ivDivider = new ImageView(mContext);
				ivDivider.setBackgroundResource(R.drawable.device_item_divider);
				llContentList.addView(ivDivider, D_DIVIDER);
			}
			// The loading row goes back at the end only while more pages may exist.
			AllCount += ChCount;
			LoadingFlag = false;
			if (!AllLoadedFlag)
				llContentList.addView(llRefresh, Z_ITEM);
		} catch (Exception e) {
			ELog("ParsePushLog", e);
		}
	}

	/**
	 * Converts layout sizes from dp once; it must run before prepareRefreshSpace and ParsePushLog,
	 * which reuse these parameter objects.
	 */
	private void prepareLayout() {
		scale = mContext.getResources().getDisplayMetrics().density;
		FP = LayoutParams.FILL_PARENT;
		WC = LayoutParams.WRAP_CONTENT;
		A_ITEM = createParam(FP, WC);
		A_ITEM.setMargins(sc(5), sc(5), sc(5), sc(3));
		B_TITLE = createParam(FP, sc(28));
		B_TITLE.weight = 1.0f;
		B_PLAY = createParam(sc(75), sc(28));
		B_PLAY_IM = createParam(sc(48), sc(20));
		C_INFO = createParam(FP, sc(28));
		C1_MSG = createParam(FP, WC);
		C1_MSG.weight = 1.0f;
		C2_TIME = createParam(WC, WC);
		D_DIVIDER = createParam(FP, sc(1));
	}

	/**
	 * Builds the fixed children of the list: the pull header at index 0, a divider at index 1 and
	 * the loading row at the end. The arrow animations turn 180 degrees around the icon's centre
	 * in 250 ms.
	 */
	private void prepareRefreshSpace() {
		try {
			mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true); // keep the end position until the next animation

			mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true); // keep the end position until the next animation
			 
			LinearLayout llTap = new LinearLayout(mContext);
			llTap.setOrientation(LinearLayout.HORIZONTAL);

			LayoutParams paramT0 = createParam(WC, sc(180));
			paramT0.setMargins(sc(5), sc(5), sc(5), sc(5));
			paramT0.gravity = Gravity.CENTER_HORIZONTAL;

			ivDropIcon = new ImageView(mContext);
			ivDropIcon.setId(901);
			ivDropIcon.setImageResource(R.drawable.ic_pulltorefresh_arrow);

			LayoutParams paramT1 = createParam(WC, WC);
			paramT1.gravity = Gravity.BOTTOM;
			paramT1.rightMargin = sc(20);
			llTap.addView(ivDropIcon, paramT1);

			tvDropText = new TextView(mContext);
			tvDropText.setId(902);
			tvDropText.setTextColor(mContext.getResources().getColor(R.color.title_text));
			tvDropText.setTextSize(18.0f);
			tvDropText.setText(R.string.txtPullDownToRefresh);
			tvDropText.setSingleLine(true);

			LayoutParams paramT2 = createParam(WC, WC);
			paramT2.setMargins(0, 0, 0, sc(3));
			paramT2.gravity = Gravity.BOTTOM;
			llTap.addView(tvDropText, paramT2);
			llContentList.addView(llTap, paramT0);

			// Hides the new header straight away by restoring the negative top padding.
			setContentListPadding(0);
			ImageView ivDivider0 = new ImageView(mContext);
			ivDivider0.setId(999);
			ivDivider0.setBackgroundResource(R.drawable.device_item_divider);
			llContentList.addView(ivDivider0, D_DIVIDER);

			// Loading row shown at the end of the list
			llRefresh = new LinearLayout(mContext);
			llRefresh.setOrientation(LinearLayout.HORIZONTAL);

			// Z_ITEM is built here rather than in prepareLayout and is reused when ParsePushLog
			// re-adds the loading row.
			Z_ITEM = createParam(WC, sc(72));
			Z_ITEM.setMargins(sc(5), sc(5), sc(5), sc(5));
			Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;

			ProgressBar pb = new ProgressBar(mContext);
			pb.setId(903);
			LayoutParams paramL1 = createParam(sc(24), sc(24));
			paramL1.setMargins(0, sc(2), 0, 0);
			paramL1.gravity = Gravity.TOP;
			llRefresh.addView(pb, paramL1);

			TextView tvL = new TextView(mContext);
			tvL.setId(904);
			tvL.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
			tvL.setTextSize(18.0f);
			tvL.setText(R.string.loading);
			tvL.setSingleLine(true);

			LayoutParams paramL2 = createParam(WC, WC);
			paramL2.setMargins(sc(6), 0, 0, 0);
			paramL2.gravity = Gravity.TOP;
			llRefresh.addView(tvL, paramL2);
			llContentList.addView(llRefresh, Z_ITEM);

		} catch (Exception e) {
			LOG(LL.E, "prepareRefreshSpace e=" + e.toString());
			e.printStackTrace();
		}
	}

	private LayoutParams createParam(int width, int height) {
		return new LayoutParams(width, height);
	}

	// Converts dp to pixels
	private int sc(int X) {
		// Rounds by adding 0.5 before the cast: at density 1.5, sc(30) is 45 and sc(72) is 108.
		// For negative input the cast truncates toward zero, so sc(-192) at density 1 is -191.
		try {
			return (int) (X * scale + 0.5f);
		} catch (RuntimeException e) {
			ELog(" sc()", e);
		} catch (Exception e) {
			ELog(" sc()", e);
		}
		return X;
	}

	private OnTouchListener touchContentToPlay = new OnTouchListener() {

		// Down highlights and records the row; cancel sets touchEditFlag and falls through to the
		// up case, so the highlight is cleared but nothing is played. Returning true keeps this
		// row receiving the rest of the gesture.
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					contentTouchDown(v.getId());
					break;
				case MotionEvent.ACTION_CANCEL:
					touchEditFlag = true;
				case MotionEvent.ACTION_UP:
					contentTouchUp();
					break;
				}
			} catch (RuntimeException e) {
				ELog("touchContentToPlay()", e);
			} catch (Exception e) {
				ELog("touchContentToPlay()", e);
			}
			return true;
		}
	};

	/**
	 * Picks the token source by push mode: in HTTP mode the stored token is used only when the
	 * saved connection flag is "true", otherwise a static registration ID or the one in push
	 * preferences. Returns null when none is found or reading fails, which makes the constructor
	 * close the screen.
	 */
	private String getPrefTokenId() {
		String TokenId = null;
		try {
			if (DeviceList.HttpPushFlag) {
				String HttpConn = settings.getString("HTTP_CONN_ALIVE", null);
				if (HttpConn != null && HttpConn.equals("true"))
					TokenId = settings.getString("HTTP_TOKEN_ID", null);
			} else {
				if (EagleEyes.DevRegisterID != null)
					TokenId = EagleEyes.DevRegisterID;
				else {
					SharedPreferences PushPrefs = Push_Prefs.get(mContext);
					TokenId  = PushPrefs.getString("deviceRegistrationID", null);
				}
			}
		} catch (Exception e) {
			ELog("getPrefTokenId()", e);
		}
		
		return TokenId;
	}
	  
	/**
	 * Highlights only playable rows, and clears touchEditFlag so this touch may play.
	 */
	private void contentTouchDown(int index) {
		try {
			if (po[index].CanPlay)
				llListItem[index].setBackgroundColor(mContext.getResources().getColor(
						R.color.item_down_light_gray));
			touchEditFlag = false;
			editSelectedIndex = index;
		} catch (Exception e) {
			ELog("contentTouchDown(" + index + ")", e);
		}
	}

	/**
	 * Acts on the row recorded at touch-down: the highlight is cleared first, then playback starts
	 * only for an uncancelled touch on a playable row while no other start is pending.
	 */
	private void contentTouchUp() {
		try {
			int index = editSelectedIndex;
			llListItem[index].setBackgroundResource(0);
			LOG(LL.D, "contentTouchUp() -> touchPlayFlag = " + touchPlayFlag
					+ ", editSelectedIndex = " + editSelectedIndex + ", touchEditFlag = "
					+ touchEditFlag + ", po[" + index + "].CanPlay = " + po[index].CanPlay);

			if (touchEditFlag || !po[index].CanPlay || !touchPlayFlag) {
				LOG(LL.D, "contentTouchUp() -> cancel");
				return;
			}
			// Blocks further starts until TouchPlayEnable, a timed-out wait or a refresh sets the
			// flag again.
			touchPlayFlag = false;
			if (po[index].PlayMethod.equals("DownloadPlayBack")) {
				LiveOO oo = new LiveOO();
				oo.IsCloud = po[index].IsCloud;
				oo.co.uuid = po[index].uuid;
				oo.co.Port = "" + po[index].VideoPort;
				oo.MAC = po[index].MAC;
				oo.Title = po[index].VideoTitle;
				oo.Username = po[index].VideoUser;
				oo.Password = po[index].VideoPass;
				oo.IP = po[index].VideoIp;
				oo.Port = "" + po[index].VideoPort;
				oo.AudioEnable = "" + po[index].AudioEnable;
				oo.NewPushMethod = po[index].NewPushMethod;
				// An IP field in UUID format is treated as a QR-code device, and the cloud object
				// is rebuilt with that UUID and the port.
				oo.IsQRCode = PelmetraLib.isUuidFormat(oo.IP);
				if (oo.IsQRCode) {
					CloudOO co = new CloudOO();
					co.uuid = oo.IP;
					co.Port = oo.Port;
					oo.co = co;
				}
				// Cached channel data, when found, fills the channel count, channel titles and
				// URI, with the port left out when it is 80.
				LiveOO oo2 = LiveCacheInfo.GetCacheInfo(mContext, oo, false);
				if (oo2 != null) {

					oo.VideoChNum = oo2.VideoChNum;
					oo.URI = oo2.Port.equals("80") ? oo2.IP : (oo2.IP + ":" + oo2.Port);
					oo.ChannelTitle = oo2.ChannelTitle;
				}
				// Stops any running download playback before deciding whether its connection can
				// be reused.
				if(parent.mDown!=null)parent.mDown.GoFinish();
				closeNATTFlag = false;
				// Reuse the open NAT connection only when it belongs to the same cloud device
				if ((oo.IsCloud || oo.IsQRCode) && PlaybackHd_Download.isLiveOONATTConnected && PlaybackHd_Download.o != null && PlaybackHd_Download.o.co.uuid.equals(oo.co.uuid))
				{
				    reFreshPbObj = false;			 	
				}
				else
				{ 
					// A connected NAT link for another device must be closed first, and
					// reFreshPbObj makes the new object replace the parent's.
					if (PlaybackHd_Download.isLiveOONATTConnected)
						closeNATTFlag = true;
					reFreshPbObj = true;
			    }				
				LOG(LL.D, "contentTouchUp() -> reFreshPbObj = "+reFreshPbObj
						  +", closeNATTFlag = "+closeNATTFlag
						  +", PlaybackHd_Download.isCapCgiRun = " + PlaybackHd_Download.isCapCgiRun  
						  +", PlaybackHd_Download.getCHTitleTaskRun = " + PlaybackHd_Download.getCHTitleTaskRun);

				// When the old link must be closed or capture or channel-title work is running, a
				// background thread waits instead of blocking the UI.
				if (closeNATTFlag || PlaybackHd_Download.isCapCgiRun
						|| PlaybackHd_Download.getCHTitleTaskRun) {
					// Wait up to 10 seconds for the running playback to release its resources
					new Thread(new Runnable() {
						public void run() {
							try {
								// Polls every 500 ms up to 20 times, so at most 10 seconds; if the
								// release comes after 3 s, k is 14 when the loop ends.
								int k = 20;
								while ((!PlaybackHd_Download.PbLibReleased || PlaybackHd_Download.isCapCgiRun
										|| PlaybackHd_Download.getCHTitleTaskRun) && k > 0) {
									Thread.sleep(500);
									k--;
									LOG(LL.V, "Push_ServerLog wait for PB Activity End! k=" + k);
								}
								if (PlaybackHd_Download.PbLibReleased && !PlaybackHd_Download.isCapCgiRun
										&& !PlaybackHd_Download.getCHTitleTaskRun) {
									// closeUUID is taken from the current download object, so
									// StartPBHandler closes that connection, not the new one.
									if(closeNATTFlag)								
										closeUUID =PlaybackHd_Download.o.co.uuid;
									if(reFreshPbObj)								
										parent.o=oo;
									PlaybackHd.VideoChannel = po[index].VideoChannel;
									PlaybackHd.SelectedIndex = po[index].ListSelectedIndex;
									PlaybackHd.fromPushLog = true;
									Message msg2 = new Message();
									msg2.obj = po[index].StartTime;
									// Playback is started through the handler, so the parent is
									// driven on the thread that created the handler rather than on
									// this worker.
									StartPBHandler.sendMessage(msg2);
								} else {
									// Timeout: nothing is started and row playback is re-enabled.
									touchPlayFlag = true;
								}
							} catch (Exception e) {
								touchPlayFlag = true;
							}
						}
					}).start();
				} else {
					if(reFreshPbObj)
					parent.o=oo;
					PlaybackHd.VideoChannel = po[index].VideoChannel;
					PlaybackHd.SelectedIndex = po[index].ListSelectedIndex;
					PlaybackHd.fromPushLog = true;
					Message msg2 = new Message();
					msg2.obj = po[index].StartTime;
					StartPBHandler.sendMessage(msg2);
				}

			} else {
				// Any other playable row is a live entry: the URI leaves out the port when it is
				// 80, and LoginAuth is Base64 of user:password.
				LiveOO oo = new LiveOO();
				oo.Title = po[index].VideoTitle;
				oo.URI = po[index].VideoPort == 80 ? po[index].VideoIp
						: (po[index].VideoIp + ":" + po[index].VideoPort);
				oo.Username = po[index].VideoUser;
				oo.Password = po[index].VideoPass;
				oo.AudioEnable = "" + po[index].AudioEnable;
				oo.TriggerChannel = po[index].VideoChannel;
				oo.LoginAuth = Base64Coder.encodeString(oo.Username + ":" + oo.Password);

				if (po[index].IsCloud) {
					oo.IsCloud = true;
					oo.co = new CloudOO();
					oo.co.uuid = po[index].uuid;
					oo.co.Port = "" + po[index].VideoPort;
					PelmetraLib.updatePref(settings);
				} else
					oo.IsCloud = false;
				PelmetraLib.setLiveOO(oo);

				LiveViewMobile.directLiveFlag = false;

				parent.startActivity(new Intent(mContext, LiveViewMobile.class));
			}

		} catch (Exception e) {
			ELog("contentTouchUp()", e);
		}
	}

	/**
	 * Closes the old NAT connection first when flagged, then starts download playback at the row's
	 * start-time string.
	 */
	Handler StartPBHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (closeNATTFlag) 
				ClosePlaybackNattConn();
			String StartTime = msg.obj.toString();
			LOG(LL.D, "StartPBHandler -> StartTime = "+StartTime);
			parent.GoDownloadPlay(StartTime, null, false);
		}
	};

	/**
	 * Closes the right pane and the parent activity, with the slide animation reversed.
	 */
	public void finish()
	{
		PelmetraLib.TranslateAnimation(parent, false);
		parent.rightFinish();
		parent.finish();
	}

	/**
	 * Views come from the parent's left pane; this class has no layout of its own.
	 */
	private View findViewById(int id) {
		return parent.findLeftViewById(id);
	}
	
	/**
	 * Closes the NAT socket for closeUUID, marks the download connection as closed and re-enables
	 * row playback.
	 */
	private void ClosePlaybackNattConn()
	{
		int k=NATTJNILib.getInstance(mContext).closeNATSocketForHostName(closeUUID);
		LOG(LL.W,"mNATT.close()... r="+k+", uuid="+closeUUID);
		PlaybackHd_Download.isLiveOONATTConnected = false;
		TouchPlayEnable();
	}
	
	public void TouchPlayEnable()
	{
		touchPlayFlag = true;
	}
	
}
