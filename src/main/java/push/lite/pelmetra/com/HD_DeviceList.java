/*
 * Shows the saved list of video devices, logs into each one over HTTP, and lets the user view,
 * add, edit, delete, search IVS events, play back recordings, or toggle push alerts per device.
 * The device list is a single string in shared preferences. updDevListData splits it into parallel
 * arrays indexed by row, and createListItems builds one row per entry. Each row then starts a
 * chain of AsyncTasks: LoginTask, optionally Login787Task, CapabilityTask, MachineTask, then
 * SnapTask and Snap793, each filling the arrays and the row views in its onPostExecute.
 * editSelectedIndex is set on touch-down and read by later dialogs and tasks. Other screens
 * receive their data through static fields that are set just before startActivity. PushSocketFlag
 * chooses between push by direct HTTP notify requests and push through Push_Service, which the
 * timers poll.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Constants such as EAGLEEYES_MAX_ITEM_NUM and EventTypeArr are used here without qualification or
 * a static import, so they come from the TypeDefine interface.
 */
public class HD_DeviceList extends Activity implements TypeDefine{
	private static final String TAG = "C2DM";
	private static final String TAG2 = "DevList";

	/**
	 * Static, so it outlives this activity instance. It is replaced on each plain tap of a row in
	 * contentTouchUp, and onDestroy calls setDestroy on it; it stays null until a row has been
	 * tapped.
	 */
	private static HD_LiveLogin mHDLogin;
	
	/**
	 * Item IDs passed to menu.add in onCreateOptionsMenu and matched again in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_REFRESH = 1;
	private static final int MENU_REORDER = 2;
	private static final int MENU_SYS_CONFIG = 3;
	private static final int MENU_HELP = 4;

	public static boolean AudioSupportFlag = true;
	/**
	 * Cleared on HTC devices in onCreate. When false, SetPreviewReload never tries a LAN search by
	 * MAC for rows that failed to log in.
	 */
	private static boolean SEARCH_FLAG = true;
	private static boolean IvsSupportFlag = true;
	private static boolean PlaybackSupportFlag = true;
	/**
	 * Upper bound on list rows. It sizes every per-row view array and DevRegPelmetra, and once
	 * this many devices exist createListItems disables the add button.
	 */
	private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[0];
	/**
	 * Set by chkNetworkOk. When false, startContentItem builds rows with disabled push toggles and
	 * starts no login.
	 */
	private static boolean NetworkAvailableFlag = false;
	/**
	 * Public and static so other screens can request a rebuild. onStart rebuilds the rows only
	 * while this is true and then clears it.
	 */
	public static boolean ListReloadFlag = true;
	/**
	 * Number of devices in the current parse, which is one less than the pieces from splitting on
	 * the record separator, because the stored string begins with that separator.
	 */
	private static int ListNum = 0;
	/**
	 * Chooses the push mechanism: true uses Push_Service and the showTime poll; false uses
	 * PushNotifyTask HTTP requests and the showPushOnTimer poll.
	 */
	public static boolean PushSocketFlag = false;
	public static boolean PushNotifySupportFlag = true;
	/**
	 * Per-slot registration flags, "1" or "0", loaded from Push_Prefs in onCreate. They are
	 * shifted down on delete and set to "1" after a successful push request.
	 */
	public static String[] DevRegPelmetra = new String[MAX_ITEM_NUM];
	/**
	 * Filled from the Wi-Fi MAC address in onCreate and sent as the TokenID to Push_Service and to
	 * the PushVideoOff request.
	 */
	public static String SOCKET_TOKEN = "";
	static int SocketCnt = 0;

	private ProgressDialog loadingDialog;
	private LoginTask logintask;
	private MachineTask machinetask;
	private CapabilityTask capabilityTask;
	private IvsTask ivsTask;
	private DevXmlPushOnTask devXmlPushOnTask;
	private NotifyOffTask notifyOffTask;
	private PushNotifyTask pushNotifyTask;
	private PlaybackCheckTask playbackchecktask;
	private PlaybackTask playbacktask;
	private SnapTask snaptask;
	private Snap793 snap02;
	private Snap793 snap03;
	private Snap793 snap04;
	private PushVideoOffTask pushVideoOffTask;
	private HttpParams httpParameters;
	private Vibrator mVibrator;
	private BroadcastReceiver bro;

	private String[] arrDevice;
	private String[] arrTitle;
	private String[] arrUser;
	private String[] arrPass;
	private String[] arrIP;
	private String[] arrPort;
	private String[] arrURI;
	private String[] arrMAC;
	/**
	 * Holds the push-enabled state for each row as the string "true" or "false", read from field 6
	 * of the stored record; setToggleBtn flips it and writes it back.
	 */
	private String[] arrSelected;
	private String[] arrAudio;
	private String[] arrHighRes;
	private String[] arrQuality;
	private String[] arrNewPush;
	private String[] arrMobileEvent;
	/**
	 * Query suffix last used to fetch a snapshot for the row. null marks a row that shows a static
	 * type icon, so SetPreviewReload skips refetching it.
	 */
	private String[] arrPreviewStr;
	/**
	 * True when the row shows four channel snapshots in a 2x2 grid instead of a single preview
	 * image.
	 */
	private boolean[] arrDvr793;
	private boolean[] arrIsNVR;
	/**
	 * Set only once a login chain completes. It gates snapshot refresh, the IVS and playback
	 * actions, and the LAN search retry.
	 */
	private boolean[] arrLoginOk;
	private boolean[] arrNotLoginING;
	/**
	 * Channel count reported by the device: 0 for IP cameras, a parsed number for other types, and
	 * 4 when the number cannot be parsed.
	 */
	private int[] arrDvrChNum;
	private boolean[] arrNotSupport;
	private boolean[] arrAdmin;
	private boolean[] arrPowerUser;
	private boolean[] arrIvsSupport;
	/**
	 * Drawable shown as a static preview for devices whose snapshots are not fetched, or after a
	 * snapshot request fails.
	 */
	private int[] arrResId;
	/**
	 * Alive flags of the remaining devices, with deleted slots removed, filled by StopAllService
	 * so StartSomeService can restart the same devices under their new indices.
	 */
	private boolean[] arrTempAlive;
	private boolean[] arrPushSupport;
	private boolean[] arrPushSocket;
	private boolean[] arrNewPushMethod;
	/**
	 * One flag per row from the delete dialog, recreated each time that dialog opens, so every
	 * entry starts out false.
	 */
	private boolean[] DeleteChecked;

	/**
	 * Bitmaps handed in through _UpdateImage, at index channelNo-1. Only the first two are ever
	 * drawn, by m_update_image_handler.
	 */
	private Bitmap m_bmp[] = new Bitmap[4];
	private float scale;
	private int touchTimer = 0;
	/**
	 * When true, touch-up only restores the row background and does not open live view. It is set
	 * by a cancelled gesture or by a move while touchTimer is above 1.
	 */
	private boolean touchEditFlag = false;
	/**
	 * True while the activity is being left by a route other than its own navigation. Every
	 * startActivity here and onBackPressed clear it, onStart sets it again, and onStop reads it.
	 */
	private boolean HomeButtonFlag = true;

	private LinearLayout llContentList;
	private LinearLayout.LayoutParams A_ITEM;
	private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];

	private LinearLayout.LayoutParams B_PREVIEW;
	private LinearLayout.LayoutParams C_IMAGE;
	private LinearLayout.LayoutParams C_ROW1;
	private LinearLayout.LayoutParams C_ROW2;
	private LinearLayout.LayoutParams C_IMAGE1;
	private LinearLayout.LayoutParams C_IMAGE2;
	private LinearLayout.LayoutParams C_IMAGE3;
	private LinearLayout.LayoutParams C_IMAGE4;
	private LinearLayout.LayoutParams D_INFO;
	private LinearLayout.LayoutParams D1_TITLE;
	private LinearLayout.LayoutParams D2_URI;
	private LinearLayout.LayoutParams D3_STATUS;
	private LinearLayout.LayoutParams E_PUSH;
	private LinearLayout.LayoutParams E1_TOGGLE;
	private LinearLayout.LayoutParams F_DIVIDER;

	private LinearLayout[] ll793Row1 = new LinearLayout[MAX_ITEM_NUM];
	private LinearLayout[] ll793Row2 = new LinearLayout[MAX_ITEM_NUM];
	private ImageView[] ivPreview = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview1 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview2 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview3 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview4 = new ImageView[MAX_ITEM_NUM];
	private TextView[] tvInfoTitle = new TextView[MAX_ITEM_NUM];
	private TextView[] tvInfoUri = new TextView[MAX_ITEM_NUM];
	private TextView[] tvInfoStatus = new TextView[MAX_ITEM_NUM];
	private ToggleButton[] tbPush = new ToggleButton[MAX_ITEM_NUM];
	private ImageView[] ivDivider = new ImageView[MAX_ITEM_NUM];

	private Button btnDevAdd;
	private Button btnDevEdit;
	private Button btnDevDel;
	private Button btnDevIvs;
	private Button btnDevPB;

	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	private File SDCardDir;
	private ImageView ivLiveCH1, ivLiveCH2;
	private ImageView ivEagleEyesInfo;
	/**
	 * Raw serialized device list last read from or written to preferences. The empty string means
	 * no devices; the edit, delete, IVS and playback buttons check for this.
	 */
	private String pref_device_list = "";
	/**
	 * Rebuilt by startDelDevices from the records that are kept, then saved as the new list by
	 * delDeviceList.
	 */
	private String tmp_pref_device_list = "";
	/**
	 * Row the current action applies to. Set on touch-down and during deletion, and read by edit,
	 * IVS, playback, delete helpers and several tasks when they run.
	 */
	private int editSelectedIndex = 0;
	private boolean btnEditFlag = false;
	private boolean btnIvsFlag = false;
	private boolean btnPbFlag = false;
	private Handler handler = new Handler();
	private boolean SocketClickFlag = false;
	/**
	 * Count of NotifyOffTask requests still pending during a delete in service mode. The waiting
	 * thread in delDeviceList polls it until it drops to zero or below.
	 */
	private int DelRemainCnt = 0;
	/**
	 * Copies of a row's data taken by PushRemoveDB, so PushVideoOffTask still has the values after
	 * the row arrays have been rebuilt for the shortened list.
	 */
	private String tmpMachineName = "";
	private String tmpURI = "";
	private String tmpUserPass = "";
	private String oldMAC;
	private boolean tmpNewPushMethod = false;
	
	/**
	 * Receives the message from the delete-wait thread, so the reload and service restart run on
	 * the main thread. The list must be reloaded first so that ListNum and the row arrays match
	 * the shortened list StartSomeService iterates.
	 */
	Handler ReStartServiceHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			loadDevList();
			StartSomeService();
			super.handleMessage(msg); 
		} 
	};

	/**
	 * Preview image IDs equal the row index, so the view ID is used directly as the index. Passing
	 * true lets a row that has not logged in try a LAN search by MAC.
	 */
	private OnClickListener ClickPreview = new OnClickListener() {
		public void onClick(View v) {
			SetPreviewReload(v.getId(),true);
		}
	};

	/**
	 * ACTION_CANCEL marks the gesture as not a tap and then falls through to the ACTION_UP case,
	 * so the row highlight is still cleared. Returning true keeps the later events of the gesture
	 * coming to this listener.
	 */
	private OnTouchListener touchContentToPlay = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			switch (me.getAction()) {
			case android.view.MotionEvent.ACTION_DOWN:
				contentTouchDown(v.getId());
				break;
			case android.view.MotionEvent.ACTION_CANCEL:
				touchEditFlag = true;
			case android.view.MotionEvent.ACTION_UP:
				contentTouchUp();
				break;
			case android.view.MotionEvent.ACTION_MOVE:
				if (touchTimer > 1) {
					touchEditFlag = true;
				}
				break;
			}
			return true;
		}
	};
	/**
	 * Polled every 2 seconds in service mode. It copies Push_Service alive flags onto the toggles
	 * and hides the loading dialog once the service stops loading. One tick is skipped after a
	 * user tap (SocketClickFlag), so a toggle the user just changed is not overwritten before the
	 * service catches up.
	 */
	private Runnable showTime = new Runnable() {
		public void run() {
			if (SocketClickFlag) {
				SocketClickFlag = false;
			} else {
				boolean[] alive = Push_Service.GetAliveFlag();
				boolean[] boot = Push_Service.GetBootConnFlag();
				boolean loading = Push_Service.GetLoadingFlag();
				String s = "";
				if (!loading) {
					if(loadingDialog != null)
						if (loadingDialog.isShowing())
							loadingDialog.hide();
				}
				// alive and boot are indexed up to ListNum, so the service arrays are expected to
				// have at least as many slots as there are rows.
				for (int i = 0; i < ListNum; i++) {
					if (tbPush[i] != null)
						tbPush[i].setChecked(alive[i]);
					s += boot[i] + " ";
				}
			}
			handler.postDelayed(this, 2000);
		}
	};

	int TimerCnt = 0;
	/**
	 * Polled every second in HTTP push mode. On every fifth tick it rereads the stored list, and
	 * where another screen has changed field 6 of a record to "false", it unchecks that row. It
	 * also refreshes one preview per tick in rotation: with 3 devices and TimerCnt 7, k is 7 % 3 =
	 * 1.
	 */
	private Runnable showPushOnTimer = new Runnable() {
		String[] tmpDevice = null;
		
		public void run() {
			if (TimerCnt % 5 == 0) {
				getPrefDeviceList();
				tmpDevice = pref_device_list.split("###MORGAN###");
				try {
					for (int i = 1 ; i < tmpDevice.length ; i++) {
						String[] tmpDevDetail = tmpDevice[i].split("@@@MORGAN@@@");
						// Only a change to "false" is mirrored. A stored change to "true" leaves
						// the in-memory state and the toggle as they were.
						if (!arrSelected[i-1].equals(tmpDevDetail[6])) {
							if (tmpDevDetail[6].equals("false")) {
								arrSelected[i-1] = "false";
								tbPush[i-1].setChecked(false);
							}
						}
					}
				}
				catch (Exception e) {
					Log.e("DD","showPushOnTimer e="+e.toString());
				}				
			}
			TimerCnt++;
			if (tmpDevice != null && tmpDevice.length > 1) {
				int k = TimerCnt % (tmpDevice.length-1);
				// trySearch is false, so this periodic refresh only refetches snapshots for rows
				// already logged in and never starts a LAN search.
				SetPreviewReload(k,false);
			}
			handler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Draws bitmaps that _UpdateImage stored. Message 1 shows m_bmp[0] in ivLiveCH1 and message 2
	 * shows m_bmp[1] in ivLiveCH2; other message codes are ignored.
	 */
	Handler m_update_image_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ivLiveCH1.setImageBitmap(m_bmp[0]);
				break;
			case 2:
				ivLiveCH2.setImageBitmap(m_bmp[1]);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

		// Runs before onStart builds the rows, so startContentItem already sees the current
		// NetworkAvailableFlag.
		chkNetworkOk();
		scale = getResources().getDisplayMetrics().density;
		SEARCH_FLAG = !Build.MANUFACTURER.equals("HTC");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		SOCKET_TOKEN = wifiInfo.getMacAddress();
		// Only one of the two polling runnables is started, matching the push mode; onDestroy
		// removes both.
		if (PushNotifySupportFlag) {
			if (PushSocketFlag)
				handler.postDelayed(showTime, 1000);
			else
				handler.postDelayed(showPushOnTimer, 1000);
		}

		DevRegPelmetra = Push_Prefs.getRegPelmetra(this);
		showDevRegPelmetra();

		// The dialog only exists when one of these features is enabled. The IVS, playback and push
		// paths call show on it without a null check.
		if (IvsSupportFlag || PlaybackSupportFlag || PushNotifySupportFlag) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setIndeterminate(true);
		}

		SDCardDir = Environment.getExternalStorageDirectory();
		// Forces the next onStart to parse preferences and build rows from scratch.
		ListReloadFlag = true;

		// Detect headphones plug in/out
		try {
			// Listens for headset plug broadcasts through HeadsetReceiver. Any failure to register
			// is ignored, and the static plug flag is reset first.
			Live.isHeadsetPlug = false;
			bro = new HeadsetReceiver();
			registerReceiver(bro, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
		} catch (Exception e) {
		}
	}

	private void showDevRegPelmetra() {
	}

	/**
	 * Vibrates for 100 ms and shows an alert when the network is down. The flag is updated either
	 * way, so later calls during a refresh can re-enable logins.
	 */
	private void chkNetworkOk() {
		if (!PelmetraLib.isNetworkAvailable(this)) {
			mVibrator.vibrate(100);
			NetworkAvailableFlag = false;
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.alert)
					.setMessage(R.string.networkBad)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
		} else {
			NetworkAvailableFlag = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "on start! ListReloadFlag="+ListReloadFlag);
		HomeButtonFlag = true;
		// Clears this app's notification bar items when the library flag requests it, each time
		// the activity becomes visible.
		if (PelmetraLib.ClearNotifyBarFlag) {
			PelmetraLib.ClearNotifyBarItem(this);
		}
		if (ListReloadFlag) {
			loadDevList();
			ListReloadFlag = false;
		}
	}

	/**
	 * With an empty stored list only the frame is built and the add button enabled. Otherwise the
	 * arrays must be parsed before createListItems, because the rows read arrTitle and arrURI.
	 */
	private void loadDevList() {
		getPrefDeviceList();
		if ("".equals(pref_device_list)) {
			createListBackLayout();
			btnDevAdd.setBackgroundResource(R.drawable.device_add);
			btnDevAdd.setEnabled(true);
		} else {
			updDevListData();
			createListBackLayout();
			createListItems();
		}
	}
	
	private void createListBackLayout() {
		// setContentView replaces the whole view tree, so earlier rows are dropped and every
		// button must be looked up and bound again.
		setContentView(R.layout.hd_list_live);
		ivLiveCH1 = (ImageView) findViewById(R.id.ivLiveCH1);
		ivLiveCH2 = (ImageView) findViewById(R.id.ivLiveCH2);

		llContentList = (LinearLayout) findViewById(R.id.llContentList);

		ivEagleEyesInfo = (ImageView) findViewById(R.id.ivEagleEyesInfo);
		ivEagleEyesInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showEagleEyesInfo();
			}
		});

		btnDevAdd = (Button) findViewById(R.id.btnDevAdd2);
		btnDevAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selAddBtn();
			}
		});

		btnDevEdit = (Button) findViewById(R.id.btnDevEdit);
		btnDevEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!"".equals(pref_device_list)) {
					selEditBtn();
				}
			}
		});

		btnDevDel = (Button) findViewById(R.id.btnDevDel);
		btnDevDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!"".equals(pref_device_list)) {
					selDelBtn();
				}
			}
		});

		btnDevIvs = (Button) findViewById(R.id.btnDevIvs);
		// The IVS and playback buttons get click listeners only when their feature flags are set;
		// otherwise tapping them does nothing.
		if (IvsSupportFlag) {
			btnDevIvs.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!"".equals(pref_device_list)) {
						selIvsBtn();
					}
				}
			});
		}

		btnDevPB = (Button) findViewById(R.id.btnDevPB);
		if (PlaybackSupportFlag) {
			btnDevPB.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!"".equals(pref_device_list)) {
						selPbBtn();
					}
				}
			});
		}

		if (!PushNotifySupportFlag) {
			TextView tvListTileGuard = (TextView) findViewById(R.id.tvListTileGuard);
			tvListTileGuard.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts dp to pixels using the screen density, rounded to nearest: at density 1.5, 5 dp
	 * gives 7.5 + 0.5 = 8 px.
	 */
	private int toPx(int dp) {
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Each row is laid out left to right: an 80x60 dp preview block holding either one 76x56 image
	 * or two rows of two 37x27 quarter images, then an info column that takes the leftover width
	 * through weight 1, then a column for the push toggle.
	 */
	private void createListItems() {
		A_ITEM = createParam(FP,toPx(74));
		A_ITEM.setMargins(toPx(5), toPx(5), toPx(5), toPx(5));

		B_PREVIEW = createParam(toPx(80),toPx(60));
		B_PREVIEW.setMargins(toPx(5), toPx(5), toPx(5), toPx(5));
		C_IMAGE = createParam(toPx(76),toPx(56));
		C_IMAGE.setMargins(toPx(2), toPx(2), toPx(2), toPx(2));
		C_ROW1 = createParam(WC,WC);
		C_ROW2 = createParam(WC,WC);
		C_IMAGE1 = createParam(toPx(37),toPx(27));
		C_IMAGE1.setMargins(toPx(2), toPx(2), toPx(1), toPx(1));
		C_IMAGE2 = createParam(toPx(37),toPx(27));
		C_IMAGE2.setMargins(0, toPx(2), toPx(2), 0);
		C_IMAGE3 = createParam(toPx(37),toPx(27));
		C_IMAGE3.setMargins(toPx(2), 0, toPx(1), toPx(2));
		C_IMAGE4 = createParam(toPx(37),toPx(27));
		C_IMAGE4.setMargins(0, 0, toPx(2), toPx(2));

		D_INFO = createParam(WC,toPx(60));
		D_INFO.setMargins(toPx(5), toPx(5), toPx(5), toPx(5));
		D_INFO.weight = 1.0f;
		D1_TITLE = createParam(FP,toPx(22));
		D2_URI = createParam(FP,toPx(16));
		D3_STATUS = createParam(FP,toPx(22));

		E_PUSH = createParam(toPx(56),toPx(60));
		E_PUSH.setMargins(0, toPx(12), 0, 0);
		E1_TOGGLE = createParam(toPx(59),WC);

		F_DIVIDER = createParam(FP,WC);

		int len = arrURI.length;
		for (int i = 0; i < len; i++) {
			startContentItem(i);
		}

		// Adding is allowed only while rows exist and there is still room below MAX_ITEM_NUM; the
		// empty case is handled by loadDevList before this is reached.
		if (len > 0 && len < MAX_ITEM_NUM) {
			btnDevAdd.setBackgroundResource(R.drawable.device_add);
			btnDevAdd.setEnabled(true);
		} else {
			btnDevAdd.setBackgroundResource(R.drawable.device_add_d);
			btnDevAdd.setEnabled(false);
		}
		
		if (len > 0) {
			btnDevEdit.setBackgroundResource(R.drawable.device_edit);
			btnDevEdit.setEnabled(true);
			btnDevDel.setBackgroundResource(R.drawable.device_del);
			btnDevDel.setEnabled(true);
			if (IvsSupportFlag) {
				btnDevIvs.setBackgroundResource(R.drawable.device_ivs);
				btnDevIvs.setEnabled(true);
			}
			if (PlaybackSupportFlag) {
				btnDevPB.setBackgroundResource(R.drawable.device_pb);
				btnDevPB.setEnabled(true);
			}
		}
	}

	private LinearLayout.LayoutParams createParam(int w,int h) {
		return new LinearLayout.LayoutParams(w,h);
	}
	
	/**
	 * Each record holds fields separated by the field separator, in this order: title, user,
	 * password, IP, port, MAC, push-selected, audio, high-res, quality, new-push. Missing trailing
	 * fields become "". Every array is reallocated, so all login results are reset, and tasks
	 * still running later index into the new arrays.
	 */
	private void updDevListData() {
		try {
			arrDevice = pref_device_list.split("###MORGAN###");
			ListNum = arrDevice.length - 1;
			arrTitle = new String[ListNum];
			arrUser = new String[ListNum];
			arrPass = new String[ListNum];
			arrIP = new String[ListNum];
			arrPort = new String[ListNum];
			arrURI = new String[ListNum];
			arrMAC = new String[ListNum];
			arrSelected = new String[ListNum];
			arrAudio = new String[ListNum];
			arrHighRes = new String[ListNum];
			arrQuality = new String[ListNum];
			arrNewPush = new String[ListNum];
			arrMobileEvent = new String[ListNum];
			arrPreviewStr = new String[ListNum];
			arrDvr793 = new boolean[ListNum];
			arrIsNVR = new boolean[ListNum];
			arrLoginOk = new boolean[ListNum];
			arrNotLoginING = new boolean[ListNum];
			arrDvrChNum = new int[ListNum];
			arrNotSupport = new boolean[ListNum];
			arrAdmin = new boolean[ListNum];
			arrPowerUser = new boolean[ListNum];
			arrIvsSupport = new boolean[ListNum];
			arrResId = new int[ListNum];
			arrPushSupport = new boolean[ListNum];
			arrPushSocket = new boolean[ListNum];
			arrNewPushMethod = new boolean[ListNum];
			// Starts at 1 because the text before the first record separator is empty.
			for (int i = 1; i < arrDevice.length; i++) {
				String arrDevDetail[] = arrDevice[i].split("@@@MORGAN@@@");
				int len = arrDevDetail.length;
				arrTitle[i - 1] = (len > 0) ? arrDevDetail[0] : "";
				arrUser[i - 1] = (len > 1) ? arrDevDetail[1] : "";
				arrPass[i - 1] = (len > 2) ? arrDevDetail[2] : "";
				arrIP[i - 1] = (len > 3) ? arrDevDetail[3] : "";
				arrPort[i - 1] = (len > 4) ? arrDevDetail[4] : "";
				arrMAC[i - 1] = (len > 5) ? arrDevDetail[5] : "";
				arrSelected[i - 1] = (len > 6) ? arrDevDetail[6] : "";
				arrAudio[i - 1] = (len > 7) ? arrDevDetail[7] : "";
				arrHighRes[i - 1] = (len > 8) ? arrDevDetail[8] : "";
				arrQuality[i - 1] = (len > 9) ? arrDevDetail[9] : "";
				arrNewPush[i - 1] = (len > 10) ? arrDevDetail[10] : "";
				// The port is omitted when it is "80": host H with port "8080" gives "H:8080", and
				// with port "80" gives just "H".
				arrURI[i - 1] = arrPort[i - 1].equals("80") ? arrIP[i - 1] : arrIP[i - 1] + ":" + arrPort[i - 1];
				Log.i(TAG2, "arrIP[" + (i - 1) + "] = " + arrIP[i - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears any active mode, then opens DeviceDetail in add mode. The static EditFlag must be set
	 * before startActivity because that is how the detail screen receives it.
	 */
	private void selAddBtn() {
		updBtnStatus(1);
		Intent intent = new Intent();
		intent.setClass(this, DeviceDetail.class);
		DeviceDetail.EditFlag = false;
		startActivity(intent);
		HomeButtonFlag = false;
	}

	/**
	 * updBtnStatus(2) clears the other modes but leaves edit mode alone, so this call can toggle
	 * it. The next row tap is then routed to the editor by contentTouchUp.
	 */
	private void selEditBtn() {
		updBtnStatus(2);
		btnEditFlag = !btnEditFlag;
		if (btnEditFlag) {
			btnDevEdit.setBackgroundResource(R.drawable.device_edit_e);
		} else {
			btnDevEdit.setBackgroundResource(R.drawable.device_edit);
		}
	}

	/**
	 * Passes the row index and the registration array to DeviceDetail through static fields, which
	 * must be set before it starts.
	 */
	private void showEditDetailDialog() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceDetail.class);
		DeviceDetail.EditFlag = true;
		DeviceDetail.editSelectedIndex = editSelectedIndex;
		DeviceDetail.DevRegPelmetra = DevRegPelmetra;
		startActivity(intent);
		HomeButtonFlag = false;
	}

	private void selDelBtn() {
		updBtnStatus(0);
		// Sized to the current ListNum so that the index of each dialog item matches its row
		// index.
		DeleteChecked = new boolean[ListNum];
			new AlertDialog.Builder(this)
	        	.setTitle(R.string.delete)
	        	.setMultiChoiceItems(arrTitle, null, new DialogInterface.OnMultiChoiceClickListener() {
	        		public void onClick(DialogInterface dialog, int which,boolean isChecked) {
	        			DeleteChecked[which] = isChecked;
	        		}
        		})
        		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				delDevicesConfirm();
        			}
        		})
            	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
                	}
            	})
			.show();
	}
	
	/**
	 * Joins the checked titles for the confirmation message; titles A and C give "A, C". If
	 * nothing is checked, no dialog is shown and nothing is deleted.
	 */
	private void delDevicesConfirm() {
		String s = "";
		int checkCnt = 0;
		for (int i = 0 ; i < DeleteChecked.length ; i++) {
			if (DeleteChecked[i]) {
				if (checkCnt > 0) s += ", ";
				s += arrTitle[i];
				checkCnt++;
			}
		}
		if(checkCnt == 0) {}
		else {
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.delConfirm)
				.setMessage(s)
				.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						startDelDevices();
					}
				})
				.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
					}
				}).show();
			}
	}

	/**
	 * Goes from the last row to the first. Kept records are prepended, so with 3 rows and row 1
	 * deleted, the new list is record 0 followed by record 2, in the original order. Each deletion
	 * also shifts later DevRegPelmetra slots down, and going backwards keeps the lower slots still
	 * to be visited unaffected.
	 */
	private void startDelDevices() {
		tmp_pref_device_list = "";
		for (int i = ListNum - 1; i >= 0; i--) {
			if (DeleteChecked.length > i && DeleteChecked[i] == true) {
				editSelectedIndex = i;
				Log.d(TAG2,"Go Delete Select index: " + i);
				DelOneByOne();
				Log.d(TAG2,"OK Delete Select index: " + i);
			} else {
				Log.d(TAG2,"Keep index: " + i);
				tmp_pref_device_list = "###MORGAN###"+ arrDevice[i + 1] + tmp_pref_device_list;
			}
		}
		delDeviceList();
	}

	private void DelOneByOne() {
		delChkPushEnableSet();
	}

	private void delBackupFolder() {
		boolean MATCH_FLAG = false;
		for (int i=0;i<ListNum;i++) {
			String OldBackupNameStr = SDCardDir + "/EagleEyes/backup/"+ i;
			if (i == editSelectedIndex) {
				MATCH_FLAG = true;
				File DirFolderName=new File(OldBackupNameStr);
				if (DirFolderName.isDirectory()) {
					boolean b = PelmetraLib.deleteDirectory(DirFolderName);
					if (!b) {
						Log.e("DD","Delete Directory STOP!!!");
						return;
					}
				}
			}
			else if (MATCH_FLAG == true) {
				String NewBackupNameStr = SDCardDir + "/EagleEyes/backup/" + (i - 1);
				File DirFolderName=new File(OldBackupNameStr);
				if (DirFolderName.isDirectory()) {
					boolean b = DirFolderName.renameTo(new File(NewBackupNameStr));
					if (!b) {
						Log.e("DD","Rename Directory ["+i+"] => ["+(i-1)+"] STOP!!!");
						return;
					}					
				}
			}
		}
	}
	
	/**
	 * In HTTP mode the saved list is reloaded right away. In service mode every running service is
	 * first asked to stop, and a background thread waits one second at a time until all
	 * NotifyOffTask replies have arrived before the reload and restart. SocketClickFlag stops
	 * showTime from syncing toggles during that one tick.
	 */
	private void delDeviceList() {
		pref_device_list = tmp_pref_device_list;
		setPrefDeviceList();
		PelmetraLib.showToast(this, R.string.DevDelOk);
		if (!PushSocketFlag) {
			loadDevList();
		}
		else {
			// Reset before StopAllService counts up, so the counter only reflects the stop
			// requests made for this delete.
			DelRemainCnt = 0;
			SocketClickFlag = true;
			StopAllService();
			new Thread( new Runnable(){
				public void run(){
					try {
						while (DelRemainCnt > 0) {
							Log.i("JORDAN","wait for remove service... "+DelRemainCnt);
							Thread.sleep(1000);
						}
						ReStartServiceHandler.sendEmptyMessage(0);
					}
					catch (Exception e) {}
				}
			}).start();			
		}
	}
	
	/**
	 * Stops every alive slot with the no-beep flag. It also compacts the alive flags without the
	 * deleted slots: alive [T,F,T] with row 0 deleted gives arrTempAlive [F,T]. Slots at or beyond
	 * the old row count are always kept.
	 */
	private void StopAllService() {
		boolean[] alive = Push_Service.GetAliveFlag();
		arrTempAlive = new boolean[MAX_ITEM_NUM];
		int j = 0;
		for (int i = 0 ; i < MAX_ITEM_NUM ; i++) {
			if (alive[i]) {
				DelRemainCnt++;
				StopService(i,true);
			}
			if (i >= DeleteChecked.length || !DeleteChecked[i]) {
				arrTempAlive[j++] = alive[i];
			}
		}
	}

	/**
	 * Runs after loadDevList, so ListNum and the row data are already those of the shortened list,
	 * matching the compacted arrTempAlive.
	 */
	private void StartSomeService() {
		for (int i = 0 ; i < ListNum ; i++) {
			if (arrTempAlive[i]) {
				StartService(i,true);
			}
		}
	}

	/**
	 * If the slot is registered, the device is unregistered first. The slot is then removed and
	 * the rest shifted down, with "0" filling the freed last slot: ["1","0","1"] with slot 0
	 * deleted becomes ["0","1","0"]. The result is saved.
	 */
	private void delChkPushEnableSet() {
		if (DevRegPelmetra[editSelectedIndex].equals("1")) {
			oldMAC = arrMAC[editSelectedIndex];		
			PushRemoveDB(editSelectedIndex);
		}
		showDevRegPelmetra();
		String[] tmpReg = new String[DevRegPelmetra.length];
		int j = 0;
		for (int i = 0 ; i < DevRegPelmetra.length ; i++) {
			if (i != editSelectedIndex) {
				tmpReg[j++] = DevRegPelmetra[i];
			}
		}
		tmpReg[j] = "0";
		DevRegPelmetra = tmpReg;
		showDevRegPelmetra();
		Push_Prefs.setRegPelmetra(this, DevRegPelmetra);
	}
	
	/**
	 * Toggles IVS mode; while it is on, the next row tap in contentTouchUp starts the IVS query
	 * for that row.
	 */
	private void selIvsBtn() {
		updBtnStatus(4);
		btnIvsFlag = !btnIvsFlag;
		if (btnIvsFlag) {
			btnDevIvs.setBackgroundResource(R.drawable.device_ivs_e);
		} else {
			btnDevIvs.setBackgroundResource(R.drawable.device_ivs);
		}
	}

	/**
	 * Requires a power user. arrPowerUser is also true for supervisors, so both pass. When the
	 * check fails, an alert is shown and false is returned.
	 */
	private boolean canIvsLevel() {
		boolean b = true;
		if (!arrPowerUser[editSelectedIndex]) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.noAuthority)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							}
						}).show();
			b = false;
		}
		return b;
	}

	/**
	 * The dialog shown here is hidden in IvsTask.onPostExecute.
	 */
	private void loadIvsList() {
		loadingDialog.show();
		ivsTask = new IvsTask();
		ivsTask.execute(0);
	}

	/**
	 * Playback mode can be toggled only when chkPlaybackDir finds external storage and ensures the
	 * app folder exists.
	 */
	private void selPbBtn() {
		if (chkPlaybackDir()) {
			updBtnStatus(5);
			btnPbFlag = !btnPbFlag;
			if (btnPbFlag) {
				btnDevPB.setBackgroundResource(R.drawable.device_pb_e);
			} else {
				btnDevPB.setBackgroundResource(R.drawable.device_pb);
			}
		}
	}

	/**
	 * Playback needs the supervisor level, which is stricter than the IVS check.
	 */
	private boolean canPlaybackLevel() {
		boolean b = true;
		if (!arrAdmin[editSelectedIndex]) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.noAuthority)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							}
						})
				.show();
			b = false;
		}
		return b;
	}

	/**
	 * Only MEDIA_REMOVED counts as no storage; every other state is treated as usable, and the app
	 * folder is created if it is missing.
	 */
	private boolean chkPlaybackDir() {
		boolean b = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			PelmetraLib.showToast(this, "No SD-Card.");
		} else {
			File dir = new File(SDCardDir + "/EagleEyes");
			if (!dir.exists()) {
				dir.mkdir();
			}
			b = true;
		}
		return b;
	}

	private boolean chkBackupFolder() {
		boolean b = false;
		try {
			String bkFolderName = SDCardDir + "/EagleEyes/backup/"+ editSelectedIndex;
			File f = new File(bkFolderName);
			if (f.isDirectory()) {
				if (f.list().length > 0) {
					b = true;
				}
			}
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	private void loadPlaybackList() {
		loadingDialog.show();
		playbackchecktask = new PlaybackCheckTask();
		playbackchecktask.execute(0);
	}

	/**
	 * PlaybackList reads everything through static fields, so they must be set before
	 * startActivity. The port string must parse as a base-10 integer.
	 */
	private void GoToPlaybackList(boolean OnlyBackList) {
		Intent intent = new Intent();
		intent.setClass(this, PlaybackList.class);
		PlaybackList.VideoUser = arrUser[editSelectedIndex];
		PlaybackList.VideoPass = arrPass[editSelectedIndex];
		PlaybackList.VideoIp = arrIP[editSelectedIndex];
		PlaybackList.VideoPort = Integer.parseInt(arrPort[editSelectedIndex], 10);
		PlaybackList.VideoURI = arrURI[editSelectedIndex];
		PlaybackList.VideoChNum = arrDvrChNum[editSelectedIndex];
		PlaybackList.MobileEvent = arrMobileEvent[editSelectedIndex];
		PlaybackList.DvrChNum = arrDvrChNum[editSelectedIndex];
		PlaybackList.SelectedIndex = editSelectedIndex;
		PlaybackList.OnlyBackupList = OnlyBackList;
		startActivity(intent);
		HomeButtonFlag = false;
	}

	/**
	 * Reads the stored list, or "" when the key has never been written.
	 */
	private void getPrefDeviceList() {
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
		pref_device_list = settings.getString("VENDOR_DEVICE_BY_MORGAN", "");
	}

	/**
	 * commit writes synchronously, so a reread of preferences right after (as showPushOnTimer
	 * does) sees the new value.
	 */
	private void setPrefDeviceList() {
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("VENDOR_DEVICE_BY_MORGAN", pref_device_list).commit();
	}
	
	/**
	 * Copies the row's values into DeviceDetail statics for the editor. An empty quality is passed
	 * as "0".
	 */
	private void setTempDeviceDetail() {
		int i = editSelectedIndex;
		DeviceDetail.arrTitle = arrTitle[i];
		DeviceDetail.arrUser = arrUser[i];
		DeviceDetail.arrPass = arrPass[i];
		DeviceDetail.arrIP = arrIP[i];
		DeviceDetail.arrPort = arrPort[i];
		DeviceDetail.arrMAC = arrMAC[i];
		DeviceDetail.arrSelected = arrSelected[i];
		DeviceDetail.arrAudio = arrAudio[i];
		DeviceDetail.arrHighRes = arrHighRes[i];
		DeviceDetail.arrQuality = arrQuality[i].equals("") ? "0" : arrQuality[i];
		DeviceDetail.arrNewPushMethod = arrNewPushMethod[i];
	}

	/**
	 * bynType names the mode to keep: 2 is edit, 4 is IVS, 5 is playback; 0 and 1 keep none.
	 * updBtnStatus(4), for example, clears edit and playback and leaves IVS for the caller to
	 * flip. Button images are reset only when devices exist, so the disabled look of an empty list
	 * stays.
	 */
	private void updBtnStatus(int bynType) {
		int i = ("".equals(pref_device_list)) ? 0 : 1;
		if (bynType != 2) {
			btnEditFlag = false;
			if (i != 0) {
				btnDevEdit.setBackgroundResource(R.drawable.device_edit);
			}
		}
		if (bynType != 4 && IvsSupportFlag) {
			btnIvsFlag = false;
			if (i != 0) {
				btnDevIvs.setBackgroundResource(R.drawable.device_ivs);
			}
		}
		if (bynType != 5 && PlaybackSupportFlag) {
			btnPbFlag = false;
			if (i != 0) {
				btnDevPB.setBackgroundResource(R.drawable.device_pb);
			}
		}
	}

	/**
	 * A logged-in row refetches its snapshot using the stored query suffix; rows showing a static
	 * icon have a null suffix and are skipped. A row that has not logged in may, with trySearch,
	 * look up its MAC through LiveLoginSearch. If an IP is found, the address is updated in memory
	 * only and login is retried.
	 */
	private void SetPreviewReload(int itemIndex,boolean trySearch) {
		if (arrLoginOk[itemIndex]) {
			if (arrPreviewStr[itemIndex] != null) {
				Log.d("DD","getSnapshot => "+itemIndex);
				getSnapshot(itemIndex, arrPreviewStr[itemIndex]);
			}
		} else {
			if (trySearch && SEARCH_FLAG && arrMAC[itemIndex]!=null && !arrMAC[itemIndex].equals("")) {
				Log.d("DD","go LiveLoginSearch... => "+itemIndex);
				LiveLoginSearch mSearch = new LiveLoginSearch(this,arrMAC[itemIndex]);
				Log.v("DevList", "LiveLoginSearch Get IP => "+ mSearch.IPAddress);
				if (mSearch != null && mSearch.IPAddress != null) {
					arrURI[itemIndex] = (mSearch.PortNumber == 80) ? mSearch.IPAddress :(mSearch.IPAddress + ":" + mSearch.PortNumber);
					arrIP[itemIndex] = mSearch.IPAddress;
					arrPort[itemIndex] = "" + mSearch.PortNumber;
					Log.v("DevList", "Relogin to => "+ arrURI[itemIndex]);
					logintask = new LoginTask();
					logintask.execute(itemIndex);
				}
			}
		}
	}

	/**
	 * Builds one row: a preview block whose 2x2 grid starts hidden, three text lines, and a push
	 * toggle. Every view gets the row index as its ID, so the shared listeners can map a view back
	 * to its row. Login starts immediately when the network is up. Exceptions are swallowed so one
	 * bad row does not stop the rest of the list.
	 */
	private void startContentItem(int i) {
		try {
			llListItem[i] = new LinearLayout(this);
			llListItem[i].setId(i);
			llListItem[i].setOrientation(android.widget.LinearLayout.HORIZONTAL);
			llListItem[i].setOnTouchListener(touchContentToPlay);
			llListItem[i].setVisibility(View.VISIBLE);
			LinearLayout previewLinearLayout = new LinearLayout(this);
			previewLinearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
			previewLinearLayout.setBackgroundResource(android.R.color.white);
			ll793Row1[i] = new LinearLayout(this);
			ll793Row1[i].setOrientation(android.widget.LinearLayout.HORIZONTAL);
			ivPreview1[i] = new ImageView(this);
			ivPreview1[i].setId(i);
			ivPreview1[i].setBackgroundResource(android.R.color.black);
			ivPreview1[i].setOnClickListener(ClickPreview);
			ll793Row1[i].addView(ivPreview1[i], C_IMAGE1);
			ivPreview2[i] = new ImageView(this);
			ivPreview2[i].setId(i);
			ivPreview2[i].setBackgroundResource(android.R.color.black);
			ivPreview2[i].setOnClickListener(ClickPreview);
			ll793Row1[i].addView(ivPreview2[i], C_IMAGE2);
			ll793Row1[i].setVisibility(View.GONE);
			previewLinearLayout.addView(ll793Row1[i], C_ROW1);
			ll793Row2[i] = new LinearLayout(this);
			ll793Row2[i].setOrientation(android.widget.LinearLayout.HORIZONTAL);
			ivPreview3[i] = new ImageView(this);
			ivPreview3[i].setId(i);
			ivPreview3[i].setBackgroundResource(android.R.color.black);
			ivPreview3[i].setOnClickListener(ClickPreview);
			ll793Row2[i].addView(ivPreview3[i], C_IMAGE3);
			ivPreview4[i] = new ImageView(this);
			ivPreview4[i].setId(i);
			ivPreview4[i].setBackgroundResource(android.R.color.black);
			ivPreview4[i].setOnClickListener(ClickPreview);
			ll793Row2[i].addView(ivPreview4[i], C_IMAGE4);
			ll793Row2[i].setVisibility(View.GONE);
			previewLinearLayout.addView(ll793Row2[i], C_ROW2);
			ivPreview[i] = new ImageView(this);
			ivPreview[i].setId(i);
			ivPreview[i].setBackgroundResource(android.R.color.black);
			ivPreview[i].setImageResource(R.drawable.video);
			ivPreview[i].setOnClickListener(ClickPreview);
			previewLinearLayout.addView(ivPreview[i], C_IMAGE);
			llListItem[i].addView(previewLinearLayout, B_PREVIEW);
			LinearLayout infoLinearLayout = new LinearLayout(this);
			infoLinearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
			tvInfoTitle[i] = new TextView(this);
			tvInfoTitle[i].setId(i);
			tvInfoTitle[i].setTextColor(0xffffff00);
			tvInfoTitle[i].setTextSize(18);
			tvInfoTitle[i].setText(arrTitle[i]);
			tvInfoTitle[i].setSingleLine(true);
			infoLinearLayout.addView(tvInfoTitle[i], D1_TITLE);
			tvInfoUri[i] = new TextView(this);
			tvInfoUri[i].setId(i);
			tvInfoUri[i].setTextColor(0xffa3a3a3);
			tvInfoUri[i].setTextSize(12);
			tvInfoUri[i].setText(arrURI[i]);
			tvInfoUri[i].setSingleLine(true);
			infoLinearLayout.addView(tvInfoUri[i], D2_URI);
			tvInfoStatus[i] = new TextView(this);
			tvInfoStatus[i].setId(i);
			tvInfoStatus[i].setTextColor(0xffffffff);
			tvInfoStatus[i].setTextSize(16);
			tvInfoStatus[i].setSingleLine(true);
			infoLinearLayout.addView(tvInfoStatus[i], D3_STATUS);
			llListItem[i].addView(infoLinearLayout, D_INFO);
			LinearLayout pushLinearLayout = new LinearLayout(this);
			pushLinearLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
			tbPush[i] = new ToggleButton(this);
			tbPush[i].setId(i);
			if (!PushNotifySupportFlag)
				tbPush[i].setVisibility(View.GONE);
			if (NetworkAvailableFlag) {
				tvInfoStatus[i].setText(R.string.loading);
				logintask = new LoginTask();
				logintask.execute(i);
			} else {
				tbPush[i].setEnabled(false);
			}
			pushLinearLayout.addView(tbPush[i], E1_TOGGLE);
			llListItem[i].addView(pushLinearLayout, E_PUSH);
			llContentList.addView(llListItem[i], A_ITEM);
			ivDivider[i] = new ImageView(this);
			ivDivider[i].setId(i);
			ivDivider[i].setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
			llContentList.addView(ivDivider[i], F_DIVIDER);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the device type line. The toggle gets a click handler and is enabled only when push is
	 * supported by the build and the user is a supervisor; its checked state comes from the stored
	 * "true"/"false" value.
	 */
	private void showContentItem(final int itemIndex, String pType) {
		try {
			tvInfoStatus[itemIndex].setText(pType);
			if (PushNotifySupportFlag && arrAdmin[itemIndex]) {
				final int trgId = itemIndex;
				final ToggleButton tbGuard = tbPush[itemIndex];
				tbPush[itemIndex].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setGuard(trgId,tbGuard);
					}
				});
				tbPush[itemIndex].setChecked(arrSelected[itemIndex].equals("true"));
				tbPush[itemIndex].setEnabled(true);
			} else {
				tbPush[itemIndex].setEnabled(false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the error text and image and disables the toggle. arrLoginOk is left unchanged, so the
	 * row keeps whatever state it had before.
	 */
	private void showContentItemErrMsg(int itemIndex, int MsgId, int errImg) {
		try {
			tvInfoStatus[itemIndex].setText(MsgId);
			ivPreview[itemIndex].setImageResource(errImg);
			tbPush[itemIndex].setEnabled(false);
			arrNotLoginING[itemIndex] = true;		
		} catch (Exception e) {
		}
	}

	/**
	 * For a four-channel row the single image is hidden and channel 1 goes top-left, then Snap793
	 * fetches channel 2. The channels are fetched one after another, because each reply starts the
	 * next request.
	 */
	private void showContentItemPreview(final int itemIndex,final Bitmap bm) {
		if (arrDvr793[itemIndex]) {
			ivPreview[itemIndex].setVisibility(ImageView.GONE);
			ll793Row1[itemIndex].setVisibility(View.VISIBLE);
			ll793Row2[itemIndex].setVisibility(View.VISIBLE);
			ivPreview1[itemIndex].setImageBitmap(bm);
			snap02 = new Snap793();
			snap02.execute(itemIndex, 2);
		} else {
			ivPreview[itemIndex].setImageBitmap(bm);
		}
	}

	/**
	 * Channel 2 goes top-right and starts channel 3; channel 3 goes bottom-left and starts channel
	 * 4; any other channel number goes bottom-right and ends the chain.
	 */
	private void showContentItemPreview(final int itemIndex, final int ChIndex, final Bitmap bm) {
		if (ChIndex == 2) {
			ivPreview2[itemIndex].setImageBitmap(bm);
			snap03 = new Snap793();
			snap03.execute(itemIndex, 3);
		} else if (ChIndex==3) {
			ivPreview3[itemIndex].setImageBitmap(bm);
			snap04 = new Snap793();
			snap04.execute(itemIndex, 4);
		} else {
			ivPreview4[itemIndex].setImageBitmap(bm);
		}
	}
	
	/**
	 * Fallback login that sends the credentials as query parameters instead of a Basic header. It
	 * is started only when LoginTask got no HTTP status at all. A read timeout of 20 s gives
	 * "TIMEOUT". Devices it recognises get a channel count from their product ID (16, 8, or
	 * otherwise 4) and a static type icon instead of snapshots.
	 */
	class Login787Task extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				itemIndex = params[0];
				String uriAPI = "http://" + arrURI[itemIndex] + "/Login.cgi" + "?Username=" + arrUser[itemIndex] + "&Password=" + arrPass[itemIndex];
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException ex) {
			} catch (SocketTimeoutException e) {
				strResult = "TIMEOUT";
			} catch (Exception e) {
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
					} else {
						if(itemIndex < ListNum){
							String myPID = PelmetraLib.getCgiVal(strResult,"Product-ID=", ";");
							if (PelmetraLib.isOldJpegDvr(myPID)) {
								int myChNum; 
								if (myPID.equals("787E")) {
									myChNum = 16;
								} else if (myPID.equals("785E")) {
									myChNum = 8;
								} else {
									myChNum = 4;
								}
								String pType = "M-JPEG" + myChNum + "CH DVR";
								arrLoginOk[itemIndex] = true;
								arrNotLoginING[itemIndex] = true;		
								showContentItem(itemIndex, pType);
								if (myChNum == 16) {
									arrResId[itemIndex] = R.drawable.dev_type_16ch;
								} else if (myChNum == 8) {
									arrResId[itemIndex] = R.drawable.dev_type_8ch;
								} else {
									arrResId[itemIndex] = R.drawable.dev_type_4ch;
								}
								getSnapshot(itemIndex);
								
								// Push is marked unsupported, yet the toggle is still enabled when
								// the build supports push, so a tap reaches setGuard, which
								// unchecks it and shows the not-supported dialog.
								arrPushSupport[itemIndex] = false;
								if (PushNotifySupportFlag) {
									final int trgId = itemIndex;
									final ToggleButton tbGuard = tbPush[itemIndex];
									tbPush[itemIndex].setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											setGuard(trgId,tbGuard);
										}
									});
									tbPush[itemIndex].setChecked(false);
									tbPush[itemIndex].setEnabled(true);
								} else {
									tbPush[itemIndex].setEnabled(false);
								}								
							} else {
								showContentItemErrMsg(itemIndex, R.string.disConn, R.drawable.video_disconn);
							}
						}
					}
				} else {
					showContentItemErrMsg(itemIndex, R.string.disConn,R.drawable.video_disconn);
				}
			} catch (Exception e) {
			}
		}
	}
	private Login787Task login787Task;

	/**
	 * First login step, using Basic auth and a 20 s read timeout. iResponseCode stays 0 when the
	 * request throws, so onPostExecute can tell a device that gave no HTTP answer (retried with
	 * Login787Task) from one that answered with an error status (shown as disconnected).
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;
		int iResponseCode = 0;

		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				itemIndex = params[0];
				String uriAPI = "http://" + arrURI[itemIndex] + "/Login.cgi";
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic " + Base64Coder.encodeString(arrUser[itemIndex] + ":"+ arrPass[itemIndex]));
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				iResponseCode = httpResponse.getStatusLine().getStatusCode();
				if (iResponseCode == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException ex) {
			} catch (Exception e) {
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
					} else {
						// A reload can shrink the arrays while this task is running; this index
						// check keeps a stale result from touching rows that no longer exist.
						if (itemIndex >= ListNum) {
							return;
						}
						String MobileNotSupport = PelmetraLib.getCgiVal(strResult,"MobileNotSupport=");
						arrNotSupport[itemIndex] = MobileNotSupport.equals("1") ? true : false;
						String myProductID = PelmetraLib.getCgiVal(strResult,"Product-ID=");
						String myProductName = PelmetraLib.getCgiVal(strResult,"Product-Name=");
						String myPID = PelmetraLib.getCgiVal(strResult,"Product-ID-Minor=");
						// A missing user level counts as GUEST. Only SUPERVISOR sets arrAdmin, and
						// the power-user flag is true for a supervisor or for "POWER USER".
						String UserLevel = PelmetraLib.getCgiValWithDefault(strResult,"User-Level=","GUEST");
						arrAdmin[itemIndex] = UserLevel.equals("SUPERVISOR") ? true: false;
						arrPowerUser[itemIndex] = arrAdmin[itemIndex] || UserLevel.equals("POWER USER") ? true : false;
						arrIsNVR[itemIndex] = myProductID.equals("NVR") ? true : false;
						String Capability = PelmetraLib.getCgiVal(strResult,"Capability=");
						int CapVal = 0;
						// The capability value has four comma-separated hex fields; the first is
						// ignored and the other three are packed into 24 bits. For "00,01,02,A0"
						// the result is 0x0102A0. If any field fails to parse, or the count is not
						// four, CapVal stays 0.
						if (!Capability.equals("")) {
							String[] tmpCapArr = Capability.split(",");
							if (tmpCapArr.length == 4) {
								try {
									CapVal = (Integer.parseInt(tmpCapArr[1], 16) << 16)
											+ (Integer.parseInt(tmpCapArr[2], 16) << 8)
											+ Integer.parseInt(tmpCapArr[3], 16);
								} catch (Exception e) {
								}
							}
						}
						// With 0x0102A0 the low byte is 0xA0 = 0x80 | 0x20, so this IVS bit and
						// the DVR push bit tested below are both set.
						arrIvsSupport[itemIndex] = (CapVal & 0x20) > 0 ? true : false;
						String myMAC = PelmetraLib.getCgiVal(strResult,"MAC-Address=");
						boolean DVR_Push_Support = (CapVal & 0x80) > 0 ? true : false;
						String PropOption = PelmetraLib.getCgiVal(strResult,"Properties-Option=");
						boolean IPCAM_Push_Support = PropOption.indexOf("Push_Notify") != -1 ? true : false;
						boolean Socket_Push_Support = PropOption.indexOf("HttpPushVideo") != -1 ? true : false;
						// push: ipcam用PushNotify, Socket機種只用PushVideo
						if (PushSocketFlag) {
							arrPushSupport[itemIndex] = Socket_Push_Support;
							arrPushSocket[itemIndex] = Socket_Push_Support;
						}
						else {
							arrPushSupport[itemIndex] = DVR_Push_Support || IPCAM_Push_Support;
							arrPushSocket[itemIndex] = false;
						}
						if (arrNotSupport[itemIndex]) {
							arrLoginOk[itemIndex] = false;
							arrNotLoginING[itemIndex] = true;		
							showContentItemErrMsg(itemIndex,R.string.notSupport, R.drawable.video_notsupport);
						} else if (PelmetraLib.isOldMpeg4Dvr(myProductName,myPID)) {
							Log.i(TAG2,"isOldMpeg4Dvr !!!!");
							showOldMpeg4Dvr(itemIndex, myPID);
						} else {
							// When the device reports a different MAC from the stored one, the
							// stored record is updated so later LAN searches use the current
							// address.
							if (!arrMAC[itemIndex].equals(myMAC)) {
								setMacPref(itemIndex, myMAC);
							}
							// A short name listing multi-stream together with an independent
							// stream mode marks a four-channel grid device; otherwise the product
							// ID decides.
							String shortName = PelmetraLib.getCgiVal(strResult,"Product-ShortName=");
							if(!shortName.equals("") && shortName.indexOf("V_Multistream")!=-1
									&& (shortName.indexOf("V_full_Indep")!=-1 || shortName.indexOf("V_Indep")!=-1)){
								arrDvr793[itemIndex] = true;
							}else{
								arrDvr793[itemIndex] = PelmetraLib.isDvr793Device(myPID);
							}
							String MobilePbIcon = PelmetraLib.getCgiVal(strResult,"Mobile-DownloadEvent=");
							if (MobilePbIcon != null && MobilePbIcon != "") {
								try {
									arrMobileEvent[itemIndex] = MobilePbIcon;
								} catch (Exception e) {
								}
							}
							// Login succeeded for a current-generation device, so the chain
							// continues with the capability query, and the row is completed in
							// MachineTask.
							capabilityTask = new CapabilityTask();
							capabilityTask.execute(itemIndex);
						}
					}
				} else {
					if (iResponseCode == 0) {
						login787Task = new Login787Task();
						login787Task.execute(itemIndex);
					} else {
						showContentItemErrMsg(itemIndex, R.string.disConn, R.drawable.video_disconn);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	private void ShowTimeoutAlert() {
	}	

	/**
	 * Asks for capabilities of channels 1 to 16 (the %20 sequences are URL-encoded spaces). No
	 * read timeout is set on this request. It records whether push requests go straight to the
	 * device's notify endpoint ("Direct") or through its redirect endpoint (the default
	 * "Redirect"), then starts MachineTask.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				itemIndex = params[0];
				String uriAPI = "http://"+ arrURI[itemIndex]+ "/cgi-bin/nobody/Capability.cgi?action=get&channel=1%202%203%204%205%206%207%208%209%2010%2011%2012%2013%2014%2015%2016";
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic "+ Base64Coder.encodeString(arrUser[itemIndex] + ":"+ arrPass[itemIndex]));
				httpParameters = new BasicHttpParams();
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException ex) {
			} catch (Exception e) {
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				if(itemIndex < ListNum){
					if (PelmetraLib.isErrNoToast(HD_DeviceList.this,strResult)) {
						showContentItemErrMsg(itemIndex, R.string.disConn,R.drawable.video_disconn);
					} else {
						String PushVideoMethod = PelmetraLib.getCgiValWithDefault(strResult,"Capability.PushVideo.Method=","Redirect");
						arrNewPushMethod[itemIndex] = PushVideoMethod.equals("Direct")? true:false;
						machinetask = new MachineTask();
						machinetask.execute(itemIndex);
					}
				}
			} else {
				showContentItemErrMsg(itemIndex, R.string.disConn, R.drawable.video_disconn);
			}
		}
	}

	/**
	 * Reads product type, video format and input count, using "DVR", "H.264" and "4" when a key is
	 * absent. From these it builds the status line, picks the icon, and picks the snapshot query.
	 * For example an NVR with 16 inputs and format "H264" is shown as "H.264 16CH NVR" with the
	 * 16-channel icon.
	 */
	private class MachineTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				itemIndex = params[0];
				String uriAPI = "http://"+ arrURI[itemIndex]+ "/cgi-bin/nobody/Machine.cgi?action=get_capability";
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic "+ Base64Coder.encodeString(arrUser[itemIndex] + ":"+ arrPass[itemIndex]));
				httpParameters = new BasicHttpParams();
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException ex) {
			} catch (Exception e) {
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				if(itemIndex < ListNum){
					if (PelmetraLib.isErrNoToast(HD_DeviceList.this,strResult)) {
						showContentItemErrMsg(itemIndex, R.string.disConn,R.drawable.video_disconn);
					} else {
						String myProductType = PelmetraLib.getCgiValWithDefault(strResult,"Product.Type=", "DVR");
						String myVideoDefault = PelmetraLib.getCgiValWithDefault(strResult,"Video.Format.Default=", "H.264");
						String myChNum = PelmetraLib.getCgiValWithDefault(strResult,"Video.Input.Num=", "4");
						String myPID = PelmetraLib.getCgiVal(strResult,"Product.ID=");
						String pType = "";
						String snapshotParaStr = "";
						if (myVideoDefault.equals("H264")) {
							myVideoDefault = "H.264";
						}
						// IP cameras use a small QCIF snapshot and a channel count of 0. The dome
						// icon is used only when the camera reports all three of Pan, Tilt and
						// Zoom.
						if (myProductType.equals("IPCAM")) {
							pType = myVideoDefault + " IP-CAMERA";
							snapshotParaStr = "&resolution=QCIF";
							arrDvrChNum[itemIndex] = 0;
							String cc = PelmetraLib.getCgiVal(strResult,"Camera.Capability=");
							if (cc.indexOf("Pan") != -1 && cc.indexOf("Tilt") != -1 && cc.indexOf("Zoom") != -1) {
								arrResId[itemIndex] = R.drawable.dev_type_dome;
							} else {
								arrResId[itemIndex] = R.drawable.dev_type_fix;
							}
						} else {
							if (arrIsNVR[itemIndex]) {
								pType = myVideoDefault + " " + myChNum + "CH NVR";
							} else if (myProductType.equals("VIDEO SERVER")) {
								pType = "VIDEO SERVER" + " (" + myChNum + "CH)";
							} else {
								pType = myVideoDefault + " " + myChNum + "CH DVR";
							}
							try {
								arrDvrChNum[itemIndex] = Integer.parseInt(myChNum, 10);
							} catch (Exception e) {
								arrDvrChNum[itemIndex] = 4;
							}
							// Devices not matched by isDvrDepDevice get "&channel=1" added, so
							// their single preview is taken from the first channel.
							if (!PelmetraLib.isDvrDepDevice(myPID)) {
								snapshotParaStr = "&channel=1";
							}
							if (arrDvrChNum[itemIndex] == 16) {
								arrResId[itemIndex] = R.drawable.dev_type_16ch;
							} else if (arrDvrChNum[itemIndex] == 8) {
								arrResId[itemIndex] = R.drawable.dev_type_8ch;
							} else {
								arrResId[itemIndex] = R.drawable.dev_type_4ch;
							}
						}
						arrLoginOk[itemIndex] = true;
						arrNotLoginING[itemIndex] = true;	
						showContentItem(itemIndex, pType);
						getSnapshot(itemIndex, snapshotParaStr);
					}
				}
			} else {
				showContentItemErrMsg(itemIndex, R.string.disConn, R.drawable.video_disconn);
			}
		}
	}

	/**
	 * Stores the suffix so the periodic refresh and preview taps can refetch with the same query
	 * later.
	 */
	private void getSnapshot(int itemIndex, String snapshotParaStr) {
		snaptask = new SnapTask();
		snaptask.execute(itemIndex + "", snapshotParaStr);
		arrPreviewStr[itemIndex] = snapshotParaStr;
	}
	
	/**
	 * Fetches one JPEG snapshot with an 8 s read timeout. When no bytes arrive, the row switches
	 * to its static type icon, which also sets arrPreviewStr to null so the timers stop refetching
	 * it.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]> {
		int itemIndex = 0;

		protected byte[] doInBackground(String... params) {
			byte[] byteResult = null;
			try {
				itemIndex = Integer.parseInt(params[0], 10);
				String uriAPI = "http://" + arrURI[itemIndex] + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic " + Base64Coder.encodeString(arrUser[itemIndex] + ":" + arrPass[itemIndex]));
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 8000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					byteResult = EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (Exception e) {
			}
			return byteResult;
		}

		protected void onPostExecute(byte[] byteResult) {
			if (byteResult != null) {
				try {
					Bitmap bm = BitmapFactory.decodeByteArray(byteResult, 0, byteResult.length);
					showContentItemPreview(itemIndex, bm);
				} catch (Exception e) {
				}
			}else {
				getSnapshot(itemIndex);
			}
		}
	}

	/**
	 * Fetches one extra channel for a four-channel row. No timeout is set, and when a fetch
	 * returns no bytes the chain stops, leaving the later quarters empty.
	 */
	private class Snap793 extends AsyncTask<Integer, Integer, byte[]> {
		int itemIndex = 0;
		int ChIndex = 2;

		protected byte[] doInBackground(Integer... params) {
			byte[] byteResult = null;
			try {
				itemIndex = params[0];
				ChIndex = params[1];
				String uriAPI = "http://" + arrURI[itemIndex]+ "/cgi-bin/guest/Video.cgi?media=JPEG&channel="+ ChIndex;
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic " + Base64Coder.encodeString(arrUser[itemIndex] + ":" + arrPass[itemIndex]));
				httpParameters = new BasicHttpParams();
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					byteResult = EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (Exception e) {
			}
			return byteResult;
		}

		protected void onPostExecute(byte[] byteResult) {
			if (byteResult != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(byteResult, 0,byteResult.length);
				showContentItemPreview(itemIndex, ChIndex, bm);
			}
		}
	}

	/**
	 * Checks whether the device supports listing recordings. The result starts as "TIMEOUT" and
	 * only a SocketTimeoutException keeps it, in which case onPostExecute returns without a
	 * dialog. Any other failure becomes null. Only a response with no error that contains
	 * "list_type_set=" moves on to PlaybackTask; every other outcome shows the not-supported
	 * dialog.
	 */
	private class PlaybackCheckTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			String strResult = "TIMEOUT";
			try {
				String uriAPI = "http://" + arrURI[editSelectedIndex]+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=list_type_set";
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic " + Base64Coder.encodeString(arrUser[editSelectedIndex] + ":" + arrPass[editSelectedIndex]));
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {
					strResult = null;
				}
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				strResult = null;
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			try {
				if(loadingDialog != null)
					loadingDialog.hide();
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
						return;
					} else {
						if (!PelmetraLib.isErrNoToast(HD_DeviceList.this,strResult)) {
							if (strResult.indexOf("list_type_set=") != -1) {
								playbacktask = new PlaybackTask();
								playbacktask.execute(0);
								return;
							}
						}
					}
				}
				showEagleEyesWebSite(R.string.devNoSupportFunc,"http://www.dvr-vendor.example/jump/dvr.htm");
			} catch (Exception E) {
			}
		}
	}

	/**
	 * Requests the 10 latest recordings in calendar mode on all disks. The list type is chosen
	 * from the row's event string: a prefix of "MR" selects EventTypeArr[1], "MT" selects [2], and
	 * anything else (including null) selects [0]. A string shorter than two characters makes
	 * substring throw, which the general catch turns into null.
	 */
	private class PlaybackTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			String strResult = "TIMEOUT";
			try {
				String uriAPI = "http://"
						+ arrURI[editSelectedIndex]
						+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=search_list&list_mode=calendar&command=latest&hdd_num=255&list_num=10";
				String me = arrMobileEvent[editSelectedIndex];
				if (me != null && me.substring(0, 2).equals("MR")) {
					uriAPI += "&list_type=" + EventTypeArr[1];
				} else if(me != null && me.substring(0, 2).equals("MT")) {
					uriAPI += "&list_type=" + EventTypeArr[2];
				} else {
					uriAPI += "&list_type=" + EventTypeArr[0];
				}
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic "+ Base64Coder.encodeString(arrUser[editSelectedIndex] + ":"+ arrPass[editSelectedIndex]));
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {
					strResult = null;
				}
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				strResult = null;
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			try {
				if(loadingDialog != null)
					loadingDialog.hide();
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
						return;
					} else {
						if (!PelmetraLib.isErrNoToast(HD_DeviceList.this,strResult)) {
							// The recording list is handed to PlaybackList through a static field
							// before it is opened.
							PlaybackList.strResult = strResult;
							GoToPlaybackList(false);
							return;
						}
					}
				}
				showEagleEyesWebSite(R.string.devNoSupportFunc,"http://www.dvr-vendor.example/jump/dvr.htm");
			} catch (Exception E) {
			}
		}
	}

	/**
	 * Queries monthly event counts for this year on the channel and event type held in IVS_List
	 * statics. Devices with at most one channel force the channel to 1 first. On success the
	 * response, Basic credentials, URI and channel count are handed to IVS_List through statics
	 * and the screen is opened.
	 */
	private class IvsTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			String strResult = "TIMEOUT";
			try {
				if (arrDvrChNum[editSelectedIndex] <= 1) {
					IVS_List.IvsCH = 1;
				}
				String strParam = "&channel=" + IVS_List.IvsCH
							+ "&item=" + IVS_List.IvsEvent 
							+ "&start_time=" + PelmetraLib.getThisYear();
				String uriAPI = "http://" + arrURI[editSelectedIndex]+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=count_month&hdd_num=255" + strParam;
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic "+ Base64Coder.encodeString(arrUser[editSelectedIndex] + ":"+ arrPass[editSelectedIndex]));
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {
					strResult = null;
				}
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				strResult = null;
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			try {
				if(loadingDialog != null)
					loadingDialog.hide();
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
						return;
					} else {
						if (!PelmetraLib.isErrNoToast(HD_DeviceList.this,strResult)) {
							IVS_List.strResult = strResult;
							IVS_List.VideoAuth = Base64Coder.encodeString(arrUser[editSelectedIndex]+":"+ arrPass[editSelectedIndex]);
							IVS_List.VideoURI = arrURI[editSelectedIndex];
							IVS_List.DvrChNum = arrDvrChNum[editSelectedIndex];
							Intent intent = new Intent();
							intent.setClass(HD_DeviceList.this,IVS_List.class);
							startActivity(intent);
							HomeButtonFlag = false;
							return;
						}
					}
				}
				showEagleEyesWebSite(R.string.devNoSupportFunc,"http://www.dvr-vendor.example/jump/dvr.htm");
			} catch (Exception E) {
			}
		}
	}

	/**
	 * Highlights the row and records it as the target of the current gesture; contentTouchUp
	 * depends on this index.
	 */
	private void contentTouchDown(int selectedIndex) {
		llListItem[selectedIndex].setBackgroundResource(R.color.orange);
		touchTimer = 0;
		touchEditFlag = false;
		editSelectedIndex = selectedIndex;
	}

	/**
	 * The active mode decides what a tap does, checked in order: edit, then IVS, then playback,
	 * then a plain tap, which opens live view only if the finger did not drag. In IVS or playback
	 * mode a row that has not logged in ignores the tap, and the mode stays on.
	 */
	private void contentTouchUp() {
		llListItem[editSelectedIndex].setBackgroundResource(0);
		if (btnEditFlag) {
			updBtnStatus(0);
			setTempDeviceDetail();
			showEditDetailDialog();
		} else if (btnIvsFlag) {
			if (arrLoginOk[editSelectedIndex]) {
				updBtnStatus(0);
				if (arrIvsSupport[editSelectedIndex]) {
					if (canIvsLevel()) {
						loadIvsList();
					}
				} else {
					showEagleEyesWebSite(R.string.devNoSupportFunc,"http://www.dvr-vendor.example/jump/dvr.htm");
				}
			}
		} else if (btnPbFlag) {
			if (arrLoginOk[editSelectedIndex]) {
				updBtnStatus(0);
				if (canPlaybackLevel()) {
					loadPlaybackList();
				}
			}
		} else if (!touchEditFlag) {
			updBtnStatus(0);
			if (arrNotSupport[editSelectedIndex]) {
				showEagleEyesWebSite(R.string.devNoSupportFunc,"http://www.dvr-vendor.example/jump/dvr.htm");
			} else {
				int k = editSelectedIndex;
				// The live view gets a 1-based index (row 0 is passed as 1), and the object is
				// kept in the static mHDLogin so onDestroy can call setDestroy on it.
				mHDLogin = new HD_LiveLogin(k+1, this, arrURI[k], arrUser[k], arrPass[k]);
				Log.w("SV", "mHDLogin="+mHDLogin);
				HomeButtonFlag = false;
			}
		}
	}

	/**
	 * Older MPEG4 recorders skip the capability steps: they are marked logged in, given a channel
	 * count derived from their product ID, and shown with a static type icon.
	 */
	private void showOldMpeg4Dvr(int itemIndex, String myPID) {
		String pType = "";
		arrDvr793[itemIndex] = false;
		arrLoginOk[itemIndex] = true;
		arrNotLoginING[itemIndex] = true;
		int myChNum = PelmetraLib.getOldDvrCH(myPID);
		arrDvrChNum[itemIndex] = myChNum;
		pType = "MPEG4" + " " + myChNum + "CH DVR";
		showContentItem(itemIndex, pType);
		if (arrDvrChNum[itemIndex] == 16) {
			arrResId[itemIndex] = R.drawable.dev_type_16ch;
		} else if (arrDvrChNum[itemIndex] == 8) {
			arrResId[itemIndex] = R.drawable.dev_type_8ch;
		} else {
			arrResId[itemIndex] = R.drawable.dev_type_4ch;
		}
		getSnapshot(itemIndex);
	}
	
	/**
	 * Shows the row's type icon. Setting arrPreviewStr to null tells SetPreviewReload not to fetch
	 * snapshots for this row. The try absorbs a row whose views were never built.
	 */
	private void getSnapshot(int itemIndex) {
		try {
			ivPreview[itemIndex].setImageResource(arrResId[itemIndex]);
			ivPreview[itemIndex].setBackgroundColor(android.R.color.white);
			arrPreviewStr[itemIndex] = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Called after the toggle has already changed its own checked state. Without push support the
	 * toggle is turned back off and a dialog shown. In HTTP mode the toggle is disabled until
	 * PushNotifyTask returns, and the push method is saved first. In service mode the new checked
	 * state decides whether the service is started or stopped.
	 */
	private void setGuard(int itemIndex, ToggleButton tbGuard) {
		if (arrPushSupport[itemIndex]) {
			loadingDialog.show();

			if (!PushSocketFlag) {
				tbGuard.setEnabled(false);
				setNewPushPref(itemIndex);
				pushNotifyTask = new PushNotifyTask();
				pushNotifyTask.execute(itemIndex);
			}
			else {
				Push_Service.SetLoadingFlag(true);
				SocketClickFlag = true;
				boolean ActionFlag = tbGuard.isChecked();
				if (ActionFlag)
					StartService(itemIndex, false);
				else
					StopService(itemIndex, false);
			}
		}
		else {
			tbGuard.setChecked(false);
			showEagleEyesWebSite(R.string.devNoSupportPush,"http://www.dvr-vendor.example/jump/dvr.htm");
		}
	}

	/**
	 * Writes arrNewPushMethod into field 10 of the row's record. A record of exactly 10 fields
	 * gets it appended as the 11th; shorter records are left at their length. The list is then
	 * rebuilt and saved, and arrDevice is kept in step.
	 */
	private void setNewPushPref(int itemIndex) {
		String tmpStr = "";
		String arrDevDetail[] = arrDevice[itemIndex + 1].split("@@@MORGAN@@@");
		String tmp_device_detail = arrDevDetail[0];
		for (int i = 1; i < arrDevDetail.length; i++) {
			switch (i) {
			case 10:
				tmp_device_detail += "@@@MORGAN@@@" + arrNewPushMethod[itemIndex];
				break;
			default:
				tmp_device_detail += "@@@MORGAN@@@" + arrDevDetail[i];
			}
		}
		if (arrDevDetail.length == 10) {
			tmp_device_detail += "@@@MORGAN@@@" + arrNewPushMethod[itemIndex];
		}
		for (int i = 1; i < arrDevice.length; i++) {
			if ((i - 1) == itemIndex) {
				tmpStr += "###MORGAN###" + tmp_device_detail;
				arrDevice[i] = tmp_device_detail;
			} else {
				tmpStr += "###MORGAN###" + arrDevice[i];
			}
		}
		pref_device_list = tmpStr;
		setPrefDeviceList();
	}
	
	/**
	 * The ON/OFF action is derived from the stored state, not from the toggle: stored "true" sends
	 * OFF. A 200 reply returns the body; another status or an exception gives null; a read timeout
	 * keeps "TIMEOUT". The Direct method calls the notify endpoint with a plain query, and the
	 * other method sends the same query Base64-encoded through the redirect endpoint.
	 */
	private class PushNotifyTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		protected String doInBackground(Integer... params) {
			String strResult = "TIMEOUT";
			try {
				itemIndex = params[0];
				boolean ActionFlag = (arrSelected[itemIndex].equals("true")) ? false: true;
				String Data0 = "/cgi-bin/Notify.cgi?";
				String Data = "action=" + ((ActionFlag == true) ? "ON" : "OFF");
				Data += "&TokenID=" + EagleEyes.DevRegisterID;
				Data += "&Sound=OFF";
				Data += "&MachineName=" + Base64CoderPush.encodeString(arrTitle[itemIndex]);
				Data += "&MultiLanguage=ON";
				Data += "&DeviceType=Android";
				Data += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();

				String uriAPI = "";
				if (arrNewPushMethod[itemIndex]) {
					uriAPI = "http://"+ arrURI[itemIndex]+ "/cgi-bin/supervisor/Notify.cgi?";
					uriAPI += Data;
				} else {
					uriAPI = "http://"
							+ arrURI[itemIndex]
							+ "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
					uriAPI += Base64Coder.encodeString(Data0 + Data);
				}
				Log.d("DD","uriAPI=" + uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);

				httpRequest.addHeader("Authorization","Basic "+ Base64Coder.encodeString(arrUser[itemIndex] + ":"+ arrPass[itemIndex]));
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
				strResult = null;
				Log.e("DD","httpResponse.getStatusLine().getStatusCode()="+ httpResponse.getStatusLine().getStatusCode());
			} catch (RuntimeException ex) {
				Log.e("DD","RuntimeException="+ ex.toString());
				strResult = null;
			} catch (SocketTimeoutException e) {
				return strResult;
			} catch (Exception e) {
				Log.e("DD","Exception="+ e.toString());
				strResult = null;
			}
			return strResult;
		}

		/**
		 * Any failure, or an error body, flips the toggle back to match the unchanged stored
		 * state. On success the stored state is flipped, the slot is marked registered and saved,
		 * and when push was just turned on the device guard is also switched on.
		 */
		protected void onPostExecute(String strResult) {
			Log.e("DD","strResult = "+ strResult);
			try {
				if (loadingDialog != null)
					loadingDialog.hide();
				ToggleButton tb = tbPush[itemIndex];
				tb.setEnabled(true);

				if (strResult == null) {
					tb.setChecked(!tb.isChecked());
					showEagleEyesWebSite(R.string.devNoSupportPush,"http://www.dvr-vendor.example/jump/dvr.htm");
				} else if (strResult.equals("TIMEOUT")) {
					tb.setChecked(!tb.isChecked());
					ShowTimeoutAlert();
				} else {
					if (!PelmetraLib.isErrNoToast(HD_DeviceList.this,strResult)) {
						setToggleBtn(itemIndex);
						DevRegPelmetra[itemIndex] = "1";
						Push_Prefs.setRegPelmetra(HD_DeviceList.this,DevRegPelmetra);
						if (tb.isChecked()) {
							Log.i(TAG,"tb.isChecked()="+tb.isChecked()+", go to => DevXmlPushOnTask()");
							devXmlPushOnTask = new DevXmlPushOnTask();
							devXmlPushOnTask.execute(itemIndex);
						}
					} else {
						tb.setChecked(!tb.isChecked());
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the device's notification guard to ON, with no read timeout. If there is no 200 reply,
	 * only the toggle is unchecked; the stored state is left as it is.
	 */
	private class DevXmlPushOnTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		protected String doInBackground(Integer... params) {
			String strResult = null;
			itemIndex = params[0];
			String uriAPI = "http://" + arrURI[itemIndex] + "/cgi-bin/user/Config.cgi?action=set";
			uriAPI += "&Notification.Guard=ON";

			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization","Basic "+ Base64Coder.encodeString(arrUser[itemIndex]+ ":"+ arrPass[itemIndex]));
			httpParameters = new BasicHttpParams();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException ex) {
			} catch (Exception e) {
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			if(strResult == null){
				tbPush[itemIndex].setChecked(false);
			}
		}
	}

	/**
	 * Sends the OFF request for a device being deleted, using the tmp fields captured by
	 * PushRemoveDB. tmpUserPass is already Base64-encoded and tmpMachineName already encoded. The
	 * result is only logged.
	 */
	private class PushVideoOffTask extends
			AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			String strResult = "TIMEOUT";
			try {
				String Data0 = "/cgi-bin/Notify.cgi?";
				String Data = "action=OFF";
				Data += "&TokenID=" + EagleEyes.DevRegisterID;
				Data += "&Sound=OFF";
				Data += "&MachineName=" + tmpMachineName;
				Data += "&MultiLanguage=ON";
				Data += "&DeviceType=Android";
				Data += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();

				String uriAPI = "";
				if (tmpNewPushMethod) {
					uriAPI = "http://" + tmpURI + "/cgi-bin/supervisor/Notify.cgi?";
					uriAPI += Data;
				} else {
					uriAPI = "http://"
							+ tmpURI
							+ "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
					uriAPI += Base64Coder.encodeString(Data0 + Data);
					Log.d("DD", (Data0 + Data));
				}
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization","Basic " + tmpUserPass);
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
				strResult = null;
				Log.e("DD","httpResponse.getStatusLine().getStatusCode()="+ httpResponse.getStatusLine().getStatusCode());
			} catch (RuntimeException ex) {
				Log.e("DD","RuntimeException="+ ex.toString());
				strResult = null;
			} catch (SocketTimeoutException e) {
				return strResult;
			} catch (Exception e) {
				Log.e("DD","Exception="+ e.toString());
				strResult = null;
			}
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			Log.e("DD", "strResult = " + strResult);
		}
	}

	/**
	 * Parameters are the row index and 1 or 0 for the no-beep flag. It asks the device to stop
	 * pushing video to SOCKET_TOKEN. ErrStr collects either the HTTP status or the exception text
	 * so a failure can be shown as a toast.
	 */
	private class NotifyOffTask extends AsyncTask<Integer, Integer, String> {
		int iKey = 0;
		boolean DontAlarmBeeFlag = false;
		String ErrStr = "Error!";
		
		protected String doInBackground(Integer... params) {
			String strResult = null;
			iKey = params[0];
			DontAlarmBeeFlag = (params[1] == 1) ? true : false;
			String uriAPI = "http://"+ arrURI[iKey]+ "/cgi-bin/user/HttpPushVideo.cgi?action=PushVideoOff&TokenID=" + SOCKET_TOKEN;
			Log.e("JORDAN","iKey="+iKey+" => "+arrURI[iKey]);
			HttpGet httpRequest = new HttpGet(uriAPI);
			String auth = "Basic " + Base64Coder.encodeString(arrUser[iKey]+":"+arrPass[iKey]);
			httpRequest.addHeader("Authorization",auth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);	
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
				else {
					ErrStr = arrURI[iKey] + " => HTTP Status Code => " + httpResponse.getStatusLine().getStatusCode();
					Log.e("JORDAN",uriAPI);
					Log.e("JORDAN","NotifyOffTask getStatusCode() => "+ httpResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception e1) {
				ErrStr = e1.toString();
			} 
			return strResult;
		}

		protected void onPostExecute(String strResult) {
			// Decremented whether the request succeeded or failed, so the delete-wait loop in
			// delDeviceList always ends once every reply is back.
			DelRemainCnt--;
			if(strResult != null){
				Log.i("JORDAN","NotifyOffTask => DontAlarmBeeFlag="+DontAlarmBeeFlag);
			    Push_Service.SetNotifyOff(iKey,strResult,DontAlarmBeeFlag);
			    Intent intent = new Intent(HD_DeviceList.this, Push_Service.class);
			    stopService(intent);
			}
			else
				Toast.makeText(HD_DeviceList.this,ErrStr,Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Push_Service receives every value as a string extra, including the row index as "key" and
	 * the flags as "true"/"false".
	 */
	private void StartService(int itemIndex,boolean DontAlarmBeeFlag) {
		String PushMethod = arrNewPushMethod[itemIndex] ? "true" : "false";
		Intent intent = new Intent(this, Push_Service.class);
		intent.putExtra("Title", arrTitle[itemIndex]);
		intent.putExtra("IP", arrIP[itemIndex]);
		intent.putExtra("Port", arrPort[itemIndex]);
		intent.putExtra("user", arrUser[itemIndex]);
		intent.putExtra("pass", arrPass[itemIndex]);
		intent.putExtra("mac",arrMAC[itemIndex]);
		intent.putExtra("NewPushMethod",PushMethod);
		intent.putExtra("Msg",getString(R.string.push_on));
		intent.putExtra("TokenID",SOCKET_TOKEN);
		intent.putExtra("key", itemIndex+"");
		intent.putExtra("DontBee", DontAlarmBeeFlag+"");
		intent.putExtra("ReConn","false");
		startService(intent);
	}
	
	/**
	 * Does not stop Push_Service directly: NotifyOffTask first tells the device to stop, and only
	 * on success reports to Push_Service and sends stopService.
	 */
	private void StopService(int itemIndex,boolean DontAlarmBeeFlag) {
		Log.w(TAG2,"Stop Service --> [" + itemIndex +"]");
		notifyOffTask = new NotifyOffTask();
		notifyOffTask.execute(itemIndex,  (DontAlarmBeeFlag ? 1 : 0));
	}
	
	/**
	 * Flips the row's push state and writes it into field 6 of its record. A record with 6 fields
	 * or fewer is copied unchanged because the loop never reaches index 6. arrDevice is updated as
	 * well, so later record rewrites start from the current data.
	 */
	private void setToggleBtn(int itemIndex) {
		arrSelected[itemIndex] = (arrSelected[itemIndex].equals("false")) ? "true": "false";
		String tmpStr = "";
		String arrDevDetail[] = arrDevice[itemIndex + 1].split("@@@MORGAN@@@");
		String tmp_device_detail = arrDevDetail[0];
		for (int i = 1; i < arrDevDetail.length; i++) {
			switch (i) {
			case 6:
				tmp_device_detail += "@@@MORGAN@@@" + arrSelected[itemIndex];
				break;
			default:
				tmp_device_detail += "@@@MORGAN@@@" + arrDevDetail[i];
			}
		}
		for (int i = 1; i < arrDevice.length; i++) {
			if ((i - 1) == itemIndex) {
				tmpStr += "###MORGAN###" + tmp_device_detail;
				arrDevice[i] = tmp_device_detail;
			} else {
				tmpStr += "###MORGAN###" + arrDevice[i];
			}
		}
		pref_device_list = tmpStr;
		setPrefDeviceList();
	}
	
	/**
	 * Acts only when a MAC was captured and the slot is still registered. It clears the
	 * registration and saves it, and in HTTP mode with push on it sends OFF to the device using
	 * copied values, because the row is being removed.
	 */
	private void PushRemoveDB(int itemIndex) {
		if (!oldMAC.equals("") && !DevRegPelmetra[itemIndex].equals("0")) {
			DevRegPelmetra[itemIndex] = "0";
			Push_Prefs.setRegPelmetra(this, DevRegPelmetra);
			if (!PushSocketFlag && arrSelected[itemIndex].equals("true") ) {
				tmpMachineName = Base64CoderPush.encodeString(arrTitle[itemIndex]);
				tmpURI = arrURI[itemIndex];
				tmpUserPass = Base64Coder.encodeString(arrUser[itemIndex]+":"+arrPass[itemIndex]);
				tmpNewPushMethod = arrNewPushMethod[itemIndex];
				pushVideoOffTask = new PushVideoOffTask();
				pushVideoOffTask.execute(0);
			}
		}
	}
	
	/**
	 * Updates the MAC in memory and in field 5 of the row's record, then rebuilds and saves the
	 * whole list string.
	 */
	private void setMacPref(int itemIndex,String NewMAC) {
		arrMAC[itemIndex] = NewMAC;
		String tmpStr = "";
		String arrDevDetail[] = arrDevice[itemIndex + 1].split("@@@MORGAN@@@");
		String tmp_device_detail = arrDevDetail[0];
		for (int i = 1; i < arrDevDetail.length; i++) {
			switch (i) {
			case 5:
				tmp_device_detail += "@@@MORGAN@@@" + NewMAC;
				break;
			default:
				tmp_device_detail += "@@@MORGAN@@@" + arrDevDetail[i];
			}
		}
		for (int i = 1; i < arrDevice.length; i++) {
			if ((i - 1) == itemIndex) {
				tmpStr += "###MORGAN###" + tmp_device_detail;
				arrDevice[i] = tmp_device_detail;
			} else {
				tmpStr += "###MORGAN###" + arrDevice[i];
			}
		}
		pref_device_list = tmpStr;
		setPrefDeviceList();
	}

	/**
	 * Shows the given message with a button that opens uriStr in a browser through ACTION_VIEW,
	 * and a cancel button that does nothing.
	 */
	private void showEagleEyesWebSite(int msgBody, final String uriStr) {
		new AlertDialog.Builder(this).setMessage(msgBody)
				.setPositiveButton(R.string.browse,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
								startActivity(i);
								HomeButtonFlag = false;
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}).show();
	}

	protected void onStop() {
		// The flag is still true only when the activity was left without its own navigation, for
		// example with the home key, and only then is the notification bar set to bring the user
		// back here.
		if (HomeButtonFlag) {
			PelmetraLib.SetOnNotifyBarClickToGoBack(this);
		}
		super.onStop();
	}

	public void onBackPressed() {
		HomeButtonFlag = false;
		super.onBackPressed();
	}

	/**
	 * All cleanup shares one try, so the first exception skips the remaining steps. mHDLogin is
	 * null until a row has been tapped, which is why it comes last.
	 */
	public void onDestroy() {
		Log.d("DevList", "onDestroy()");
		try {
			loadingDialog.dismiss();
			loadingDialog = null;
			unregisterReceiver(bro);
			handler.removeCallbacks(showTime);
			handler.removeCallbacks(showPushOnTimer);
			mHDLogin.setDestroy();
		} catch (Exception e) {
			Log.e("DevList", "onDestroy() e="+e.toString() );
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 0, R.string.refresh);
		menu.add(0, MENU_REORDER, 0, R.string.reorder);
		menu.add(0, MENU_SYS_CONFIG, 0, R.string.config);
		menu.add(0, MENU_HELP, 0, R.string.app_info);

		// Icons are set by position, matching the order in which the four items were added above.
		menu.getItem(0).setIcon(R.drawable.ic_menu_refresh);
		menu.getItem(1).setIcon(android.R.drawable.ic_menu_agenda);
		menu.getItem(2).setIcon(android.R.drawable.ic_menu_preferences);
		menu.getItem(3).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	private void showEagleEyesInfo() {
		startActivity(new Intent(this, EagleEyesHelp.class));
		HomeButtonFlag = false;
	}

	/**
	 * Rechecks the network, clears any active mode, and rebuilds every row, which starts a fresh
	 * login for each device.
	 */
	private void refresh() {
		chkNetworkOk();
		ListReloadFlag = true;
		updBtnStatus(0);
		loadDevList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_REFRESH:
			refresh();
			break;
		case MENU_REORDER:
			Intent intentOrder = new Intent();
			intentOrder.setClass(this, DeviceListMove.class);
			startActivity(intentOrder);
			HomeButtonFlag = false;
			break;
		case MENU_SYS_CONFIG:
			Intent intent = new Intent();
			intent.setClass(this, SysConfig.class);
			startActivity(intent);
			HomeButtonFlag = false;
			break;
		case MENU_HELP:
			showEagleEyesInfo();
			break;
		}
		return true;
	}
	
	/**
	 * Stores the bitmap at channelNo-1 and leaves drawing to m_update_image_handler on the main
	 * thread, so it can be called from a background thread. channelNo must be between 1 and 4 to
	 * fit m_bmp, and only 1 and 2 are displayed.
	 */
	protected void _UpdateImage(int channelNo, Bitmap bmp) {
		Log.i("SV", "HD_DeviceList._UpdateImage("+channelNo+")");
		m_bmp[channelNo-1] = bmp;
		m_update_image_handler.sendEmptyMessage(channelNo);
	}
}
