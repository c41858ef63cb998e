package push.lite.pelmetra.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.widget.KScrollView;
import com.google.zxing.WriterException;
import java.io.File;
import java.io.FileOutputStream;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import com.pelmetra.main.EagleEyes;
import java.util.HashMap;
import android.content.Intent;
import android.widget.ScrollView;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.AudioRecordPermission;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import androidx.viewpager.widget.PagerAdapter;
import java.util.Arrays;
import java.util.List;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import org.json.JSONObject;
import java.util.Map;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import com.pelmetra.main.IVS;
import com.pelmetra.playback.PlaybackCalendar;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import java.util.ArrayList;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.widget.ImageView.ScaleType;
import android.graphics.Rect;
import com.pelmetra.widget.DisplayUtil;
import android.app.AlertDialog;
import android.view.animation.RotateAnimation;
import android.os.AsyncTask;



public 
class LiveViewMobileUI extends Activity implements TypeDefine {
	/**
	 * Channel count at which the full sequence goes back to 1.
	 */
	public static int MAX_CH = 64;
	/**
	 * Per-channel record state; at or below 0, the recording mark is hidden.
	 */
	public int[] LiveRec;
	public boolean[] bNvrCutProgress;

	public boolean bSingleChProgress = false;
	public boolean[] bVLossNVR;
	private Bitmap bmCover;
	private Bitmap bmNvrBoxAdd;
	private Bitmap bmVLoss;
	public Button btnBuy, btnSystemLog;
	private Button btnDeviceSearch;
	private ImageButton btnGetPreview;
	private Button btnManualSave;
	private String[] btnResponseFunction;
	private Button btnWizard1;
	private Button btnWizard2;
	private Button btnWizard3;
	private Button btnWizard4;
	public Callback cb;
	private EditText etIpAddress, etPassword, etPort, etUsername;
	EditText etPresetID;
	/**
	 * Per-channel box mode: on video loss, 1 shows the add-channel image and other positive values
	 * show a blank; 0 draws the normal frame.
	 */
	public int[] iNvrBoxMode;
	private ImageButton ibAudioCh, ibAudioCh_h, ibImgScale_h, ibMultiCut, ibMultiCut_h, ibNvrDelCh, ibNvrDelCh_h;
	private ImageButton ibPtzControl, ibPtzControl_h, ibRecorder, ibRecorder_h, ibSingleCh, ibSingleCh_h, ibSnapshot, ibSnapshot_h;
	private ImageView ivDropIcon;
	private ImageView ivManualBack;
	private ImageView ivMicAnim;
	private ImageView ivMicrophone;
	private ImageView ivNvr12CutLandCh1, ivNvr12CutLandCh2, ivNvr12CutLandCh3, ivNvr12CutLandCh4, ivNvr12CutLandCh5, ivNvr12CutLandCh6;
	private ImageView ivNvr12CutLandCh7, ivNvr12CutLandCh8, ivNvr12CutLandCh9, ivNvr12CutLandCh10, ivNvr12CutLandCh11, ivNvr12CutLandCh12;
	private ImageView ivNvr12CutPortCh1, ivNvr12CutPortCh2, ivNvr12CutPortCh3, ivNvr12CutPortCh4, ivNvr12CutPortCh5, ivNvr12CutPortCh6;
	private ImageView ivNvr12CutPortCh7, ivNvr12CutPortCh8, ivNvr12CutPortCh9, ivNvr12CutPortCh10, ivNvr12CutPortCh11, ivNvr12CutPortCh12;
	private ImageView ivNvr16CutCh1, ivNvr16CutCh2, ivNvr16CutCh3, ivNvr16CutCh4, ivNvr16CutCh5, ivNvr16CutCh6, ivNvr16CutCh7, ivNvr16CutCh8;
	private ImageView ivNvr16CutCh9, ivNvr16CutCh10, ivNvr16CutCh11, ivNvr16CutCh12, ivNvr16CutCh13, ivNvr16CutCh14, ivNvr16CutCh15, ivNvr16CutCh16;
	private ImageView ivNvr2CutLandCh1, ivNvr2CutLandCh2, ivNvr2CutPortCh1, ivNvr2CutPortCh2;
	private ImageView ivNvr4CutCh1, ivNvr4CutCh2, ivNvr4CutCh3, ivNvr4CutCh4;
	private ImageView ivNvr6CutLandCh1, ivNvr6CutLandCh2, ivNvr6CutLandCh3, ivNvr6CutLandCh4, ivNvr6CutLandCh5, ivNvr6CutLandCh6;
	private ImageView ivNvr6CutPortCh1, ivNvr6CutPortCh2, ivNvr6CutPortCh3, ivNvr6CutPortCh4, ivNvr6CutPortCh5, ivNvr6CutPortCh6;
	private ImageView ivNvr9CutCh1;
	private ImageView ivPreview;
	private int BTN1, BTN2, BTN3, BTN4;
	private String BST_ITEM, BSP_ITEM, PC_ITEM, RET_ITEM;
	public boolean gestureFlag;
	private Matrix savedMatrix;
	private int mode;
	private PointF prev, mid;
	private float dist, oldDist;
	private boolean ZoomingFlag;
	private boolean DoingScrollDown, ScrollToRefresh;
	private int mRefreshState;
	private int ScrollDownY;
	private int ptzCmdStopCount;
	private View.OnClickListener clickWizardBtn;
	private View.OnTouchListener touchMyLiveView, touchMultiChView, touchQuickPTZ, touchGestureZoom;
	private Handler waitforStopPtzHandler;
	public Handler handlerDrawBitmapNvr2Ch, handlerDrawBitmapNvr4Ch, handlerDrawBitmapNvr6Ch, handlerDrawBitmapNvr9Ch;
	public Handler handlerDrawBitmapNvr12Ch, handlerDrawBitmapNvr16Ch, handlerDrawBitmapNvrSingleCh, handlerDrawBitmapNormalSingleCh;
	public boolean Nvr_Mic_Support;

	/**
	 * Every Handler here uses the no-argument constructor, so each is bound to the Looper of the
	 * thread that constructs the activity.
	 */
	public LiveViewMobileUI() {
		BTN1 = 1001;
		BTN2 = 1002;
		BTN3 = 1003;
		BTN4 = 1004;
		// Separates the label list from the function list in btnResponseStr.
		BST_ITEM = "\t";
		// Separates the items inside each list; also splits the value part of setWebActionStr.
		BSP_ITEM = "&";
		PC_ITEM = ";";
		// This is two characters, a backslash and a t, not a tab. Replies built with it carry that
		// escape sequence literally.
		RET_ITEM = "\\t";
		QRCodeImageStr = "";
		setWebActionStr = "";
		NvrDelChEdit = false;
		bVCover = false;
		bVLoss = false;
		firstRotate = -1;
		ScreenWidth = 0;
		ScreenHeight = 0;
		PanelWidth = 0;
		PanelHeight = 0;
		Cut2PanelWidth = 0;
		Cut2PanelHeight = 0;
		Cut6PanelWidth = 0;
		Cut6PanelHeight = 0;
		Cut12PanelWidth = 0;
		Cut12PanelHeight = 0;
		NvrSingleChPanelWidth = 0;
		NvrSingleChPanelHeight = 0;
		paint = new Paint();
		ThermalMin = 0.0f;
		ThermalMax = 0.0f;
		gestureFlag = true;
		LandScaleFitFlag = true;
		gotoActivityFlag = false;
		IsGestureZoomFlag = false;
		IsSetGestureZoomBitmapFlag = false;
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mode = 0;
		prev = new PointF();
		mid = new PointF();
		dist = 1.0f;
		firstInitImageSize = true;
		AllCount = 0;
		LoadingFlag = true;
		AllLoadedFlag = false;
		DoingScrollDown = false;
		ScrollToRefresh = false;
		mRefreshState = 1;
		doorCGIFlag = false;
		alarmoutCGIFlag = false;
		isRollingDoorEnable = true;
		// Preset ids run from 1 to 255.
		PresetIDMin = 1;
		PresetIDMax = 255;
		beforePresetID = "";
		// Sent as StopCount with the stop command CmdId=28.
		ptzCmdStopCount = 3;
		live_cut_base = -1;
		live_cut_panel = -1;
		live_current_ch = -1;

		// Hides the PTZ setup bar. checkPtzSetupPanel(0) runs while PtzSetupShowFlag is still set.
		handlerHideHA = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkPtzSetupPanel(0);
				PtzSetupShowFlag = false;
				rlPtzSetupBar.setVisibility(View.INVISIBLE);
			}
		};

		clickNvrBoxAddChHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				clickNvrBoxAddCh();
			}
		};

		// The manual-add views are looked up once, and listeners are attached only on that first
		// lookup, so repeated messages do not add more. It then shows the form and a loading
		// dialog before fetching vendors in the background.
		selWiFiNvrAddChManualModeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					LOG(LL.I, "selWiFiNvrAddChManualModeHandler!!!");
					showWizardWebView(false);
					if (llWiFiNvrManual == null) {
						llWiFiNvrManual = (LinearLayout) findViewById(R.id.llWiFiNvrManual);
					}
					if (ivManualBack == null) {
						ivManualBack = (ImageView) findViewById(R.id.ivManualBack);
						ivManualBack.setOnClickListener(clickButton); 
					}
					if (tvVendor == null) {
						tvVendor = (TextView) findViewById(R.id.tvVendor);
						tvVendor.setOnClickListener(new View.OnClickListener() {
												public void onClick(View view) {
													clickSetVendor();
												}
											});
					}
					if (etIpAddress == null) etIpAddress = (EditText) findViewById(R.id.etIpAddress);
					if (etPort == null) etPort = (EditText) findViewById(R.id.etPort);
					if (etUsername == null) etUsername = (EditText) findViewById(R.id.etUsername);
					if (etPassword == null) etPassword = (EditText) findViewById(R.id.etPassword);
					if (tbDevAudio == null) tbDevAudio = (ToggleButton) findViewById(R.id.tbDevAudio);
					if (btnDeviceSearch == null) {
						btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch);
						btnDeviceSearch.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								clickDeviceSearch();
							}
						});
					}
					if (btnManualSave == null) {
						btnManualSave = (Button) findViewById(R.id.btnManualSave);
						btnManualSave.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								clickManualSave();
							}
						});
					}
					if (btnGetPreview == null) {
						btnGetPreview = (ImageButton) findViewById(R.id.btnGetPreview);
						btnGetPreview.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								clickManualPreview();
							}
						});
					}
					if (ivPreview == null) ivPreview = (ImageView) findViewById(R.id.ivPreview);
					showWiFiNvrManualForm(true);
					showLoadingDialog(true);
					PelmetraLib.executeAsyncTask(new GetVendorsTask());
				} catch (Exception ex) {
					PelmetraLib.ELog(mContext, "selWiFiNvrAddChManualModeHandler()", ex);
				}
				super.handleMessage(msg);
			}
		};

		// btnResponseStr holds labels and function names joined by BST_ITEM, each list split by
		// BSP_ITEM. For example, "Next&Skip\tgoNext&goSkip" gives two buttons that call goNext();
		// and goSkip();. A lone BST_ITEM hides the wizard. A wrong part count or unequal list
		// lengths returns with the wizard visible and the earlier buttons unchanged. Only the
		// first four labels get a button.
		setButtonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					LOG(LL.I, "setButtonHandler => '" + btnResponseStr + "'");

					if (btnResponseStr.equals(BST_ITEM)) {
						llCloudWizard.setVisibility(View.GONE);
					} else {
						llCloudWizard.setVisibility(View.VISIBLE);
						// String.split drops trailing empty parts. A string that ends in BST_ITEM
						// with no function list therefore yields one part and returns here.
						String btnRerurnStr[] = btnResponseStr.split(BST_ITEM);
						if (btnRerurnStr.length != 2) return;

						String _str = btnRerurnStr[0];
						String count_text[] = _str.split(BSP_ITEM);

						_str = btnRerurnStr[1];
						btnResponseFunction = _str.split(BSP_ITEM);
						if (count_text.length != btnResponseFunction.length) return;
						
						// These fields must keep their first value. setId below replaces the
						// layout ids with BTN1..BTN4, so a second findViewById with
						// R.id.btnWizard1..4 would no longer find the buttons.
						if (btnWizard1 == null) btnWizard1 = (Button) findViewById(R.id.btnWizard1);
						if (btnWizard2 == null) btnWizard2 = (Button) findViewById(R.id.btnWizard2);
						if (btnWizard3 == null) btnWizard3 = (Button) findViewById(R.id.btnWizard3);
						if (btnWizard4 == null) btnWizard4 = (Button) findViewById(R.id.btnWizard4);
						if (btnWizard1 != null) {
							btnWizard1.setVisibility(View.VISIBLE);
							btnWizard1.setText(count_text[0]);
							btnWizard1.setId(BTN1);
							btnWizard1.setOnClickListener(clickWizardBtn);
						}
						if (count_text.length > 1) {
							if (btnWizard2 != null) {
								btnWizard2.setVisibility(View.VISIBLE);
								btnWizard2.setText(count_text[1]);
								btnWizard2.setId(BTN2);
								btnWizard2.setOnClickListener(clickWizardBtn);
							}
						} else {
							if (btnWizard2 != null) btnWizard2.setVisibility(View.GONE);	
						}
						if (count_text.length > 2) {
							if (btnWizard3 != null) {
								btnWizard3.setVisibility(View.VISIBLE);
								btnWizard3.setText(count_text[2]);
								btnWizard3.setId(BTN3);
								btnWizard3.setOnClickListener(clickWizardBtn);
							}
						} else {
							if (btnWizard3 != null) btnWizard3.setVisibility(View.GONE);	
						}
						if (count_text.length > 3) {
							if (btnWizard4 != null) {
								btnWizard4.setVisibility(View.VISIBLE);
								btnWizard4.setText(count_text[3]);
								btnWizard4.setId(BTN4);
								btnWizard4.setOnClickListener(clickWizardBtn);
							}
						} else {
							if (btnWizard4 != null) btnWizard4.setVisibility(View.GONE);	
						}
					}
				} catch (Exception ex) {
					PelmetraLib.ELog(mContext, "setButtonHandler()", ex);
				}
				super.handleMessage(msg);
			}
		};

		// The ids 1001 to 1004 are the BTN1..BTN4 values set in setButtonHandler. Each button
		// therefore calls the function at the same position in the latest btnResponseFunction.
		clickWizardBtn = new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				try {
					switch(button.getId()) {
					case 1001:
						CallWebFunction(btnResponseFunction[0] + "();");
						break;
					case 1002:
						CallWebFunction(btnResponseFunction[1] + "();");
						break;
					case 1003:
						CallWebFunction(btnResponseFunction[2] + "();");
						break;
					case 1004:
						CallWebFunction(btnResponseFunction[3] + "();");
						break;
					}
				} catch(Exception ex) {
					PelmetraLib.ELog(mContext, "clickWizardBtn()", ex);
				}
			}
		};

		GetApSsidByNvrHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				PelmetraLib.executeAsyncTask(new GetApSsidByNvrTask());
			}
		};

		// Encodes QRCodeImageStr as a QR bitmap, saves it as qrcode/qrcode.png under the root dir,
		// and reports the result to the web side under code 14.
		GenQRCodeImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int status = -1;
				File file = null; 
				try {
					LOG(LL.I, "GenQRCodeImageHandler => ");
					Bitmap bmpQRCodeIcon = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
					String rootDir = PelmetraLib.getRootDir(mContext);
					File cacheDir = new File(rootDir + "/qrcode");
					cacheDir.mkdirs();
					file = new File(cacheDir, "qrcode.png"); 
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					bmpQRCodeIcon.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					
					try {
						// Used only for logging: takes the fourth ";" field and the text after its
						// first ":". A shorter string is caught here and does not change status.
						String[] strList = QRCodeImageStr.split(";");
						String UID = strList[3].split(":")[1];
						LOG(LL.E, "GenQRCodeImageHandler QRCodeConfirmId=" + UID);
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}     
					
					LOG(LL.I, "GenQRCodeImageHandler file=" + file);
					status = 0;
				} catch (WriterException e) {
					PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
				} catch (Exception ignored) {
					PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", ignored);
				}
				// The reply is sent whether or not the image was written. On any failure status
				// stays -1, and file is still null if the failure came before it was created, so
				// the text then ends in "null". On success it reads 14, RET_ITEM, 0, RET_ITEM and
				// the path, for example 14\t0\t<root>/qrcode/qrcode.png with a literal
				// backslash-t.
				String backStr = "14" + RET_ITEM + status + RET_ITEM + file;
				LOG(LL.I, "backStr=" + backStr);
				WebComObject_SetCloudDeviceConfigInfo(backStr);
			}
		};

		// setWebActionStr has the form "name=a&b&Finish". Any item equal to "Finish" closes the
		// wizard web view. Without "=", the index throws and the error is only logged.
		showWebActionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					LOG(LL.I, "showWebActionHandler => '" + setWebActionStr + "'");

					int Finish = 0;
					String str[] = setWebActionStr.split("=");
					String _str = str[1];
					String count_text[] = _str.split(BSP_ITEM);
					for (int t = 0; t < count_text.length; t++) {
						if (count_text[t].equals("Finish")) Finish = 1;
					}

					if (Finish != 0) {
						showWizardWebView(false);
					}
				} catch (Exception ex) {
					PelmetraLib.ELog(mContext, "showWebActionHandler()", ex);
				}
				super.handleMessage(msg);
			}
		};

		// msg.what picks slot 1 or 2; any other value only refreshes capability. After either
		// message, slots 0 and 1 never both hold 1, because slot 0 takes mode 1 and pushes slot 1
		// to 2. For example, message 2 on [0,0] gives [0,1], and message 1 then gives [1,2].
		SetNvrBoxModeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				int Ch = msg.what;
				if (Ch == 1) {
					iNvrBoxMode[0] = 1;
					if (iNvrBoxMode[1] == 1) {
						iNvrBoxMode[1] = 2;
					}
				} else if (Ch == 2) {
					if (iNvrBoxMode[0] == 1) {
						iNvrBoxMode[1] = 2;
					} else {
						iNvrBoxMode[1] = 1;
					}
				}
				cb.UpdateCapability();
			}
		};
		
		// msg.what is the channel index into LiveRec. In independent mode the entry is set to 3
		// and the toggle is forwarded. Otherwise only a channel already above 0 triggers
		// clickLiveRecord.
		liveRecordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int id = msg.what;
				LOG(LL.V, "handleMessage : " + id);
				if (o.IsIndep) {
					LiveRec[id] = 3;
					cb.clickRecorder(id);
				} else {
					if (LiveRec[id] > 0) {
						LOG(LL.V, "handleMessage LiveRec[" + id + "] = " + LiveRec[id]);
						clickLiveRecord();
					}
				}
				updateLiveRecordBtn();
			}
		};
		
		// Steps through channels 1..MAX_CH, goes back to 1 after MAX_CH, and re-posts itself every
		// pref_sequence_time seconds ("5" gives 5000 ms). Setting FullSequenceCh to 0 or below
		// ends the loop at the next tick. A non-numeric pref_sequence_time makes parseInt throw
		// from this handler.
		fullSequenceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (FullSequenceCh > 0) {
					FullSequenceCh++;
					if (FullSequenceCh > MAX_CH) FullSequenceCh = 1;
					BtnToSetDVRCH(FullSequenceCh);
					fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
				}
			}
		};

		clickButton = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ignore everything but "back" until the device has answered the login
				if (view.getId() != R.id.ivBack && cb != null && !cb.LiveHasLoginResponse()) {
					return;
				}
				switch (view.getId()) {
				case R.id.btnBuy:
					gotoBuyQuota();
					return;
				case R.id.btnSystemLog:
					clickSystemLog();
					return;
				case R.id.btnPushByChannel:
					cb.getPushByChannel();
					return;
				case R.id.ibAudioCh:
				case R.id.ibAudioCh_h:
					checkPanels(4);
					if (!o.IsIPCam && !o.isPelmetraLiteIPCFlag) {
						showAudioChAnim();
						return;
					}
					showIPCamAudioAnim();
					return;
				case R.id.ibImgScale_h:
					checkPanels(0);
					changeScale();
					return;
				case R.id.ibMultiCut:
				case R.id.ibMultiCut_h:
					checkPanels(2);
					showMultiCutAnim();
					return;
				case R.id.ibMultiCut12Ch:
				case R.id.ibMultiCut12Ch_h:
					setUseLivePreviewCutBase(true);
					BtnToSetDVRCH(8021);
					return;
				case R.id.ibMultiCut16Ch:
				case R.id.ibMultiCut16Ch_h:
					setUseLivePreviewCutBase(true);
					BtnToSetDVRCH(8019);
					return;
				case R.id.ibMultiCut2Ch:
				case R.id.ibMultiCut2Ch_h:
					setUseLivePreviewCutBase(true);
					BtnToSetDVRCH(8023);
					return;
				case R.id.ibMultiCut4Ch:
				case R.id.ibMultiCut4Ch_h:
					setUseLivePreviewCutBase(true);
					BtnToSetDVRCH(8017);
					return;
				case R.id.ibMultiCut6Ch:
				case R.id.ibMultiCut6Ch_h:
					setUseLivePreviewCutBase(true);
					BtnToSetDVRCH(8020);
					return;
				case R.id.ibMultiCut9Ch:
				case R.id.ibMultiCut9Ch_h:
					setUseLivePreviewCutBase(true);
					BtnToSetDVRCH(8018);
					return;
				case R.id.ibNvrDelCh:
				case R.id.ibNvrDelCh_h:
					clickNvrDelCh();
					return;
				case R.id.ibSingleCh:
				case R.id.ibSingleCh_h:
					// With NVR microphone support this button drives the microphone. A tap while
					// the speaker is on turns the speaker off and shows the microphone panel
					// instead of the animation.
					if (Nvr_Mic_Support) {
						if (SpeakerEnable) {
							SpeakerEnable = false;
							showNvrMicrophonePanel();
						} else {
							checkPanels(31);
							showNvrMicrophoneAnim();
						}
					} else {
						checkPanels(3);
						showSingleChAnim();
					}
					return;
				case R.id.ivBack:
					if (cb != null) {
						cb.clickBack();
					}
					return;
				case R.id.ivHeaderMenu:
					checkPanels(1);
					showHeaderMenu();
					return;
				case R.id.ivManualBack:
					showWiFiNvrManualForm(false);
					return;
				case R.id.ivSearchBack:
					showWiFiNvrLocalSearchForm(false);
					return;
				case R.id.rlFaceRecog:
					clickFaceRecog();
					return;
				case R.id.rlPlayback:
					clickPlayback();
					return;
				case R.id.rlRuleEngine:
					clickRuleEngine();
					return;
				case R.id.rlSettings:
					clickAdvance();
					return;
				case R.id.tvLiveStream:
					clickStreamTypeBtn("Live");
					return;
				case R.id.tvRecordStream:
					clickStreamTypeBtn("Record");
					return;
				case R.id.tvSubStream:
					clickStreamTypeBtn("Sub");
					return;
				case R.id.ibFullSequence:
				case R.id.ibFullSequence_h:
					SetFullSequence();
					return;
				case R.id.ibIPCamAudioOn:
				case R.id.ibIPCamAudioOn_h:
					setIPCamAudioOnEnable();
					return;
				case R.id.ibPtzControl:
				case R.id.ibPtzControl_h:
					checkPanels(5);
					showPtzControlAnim();
					return;
				case R.id.ibRecorder:
				case R.id.ibRecorder_h:
					checkPanels(7);
					clickLiveRecord();
					return;
				case R.id.ibSnapshot:
				case R.id.ibSnapshot_h:
					checkPanels(0);
					cb.clickSnapshot();
					return;
				case R.id.ibSpeaker:
				case R.id.ibSpeaker_h:
					setIPCamSpeaker();
					return;
				case R.id.ivAlarmOutDur00s:
					clickAlarmOutDurationBtn(0);
					return;
				case R.id.ivAlarmOutDur03s:
					clickAlarmOutDurationBtn(3);
					return;
				case R.id.ivAlarmOutDur05s:
					clickAlarmOutDurationBtn(5);
					return;
				case R.id.ivAlarmOutDur10s:
					clickAlarmOutDurationBtn(10);
					return;
				case R.id.ivAlarmOutDur20s:
					clickAlarmOutDurationBtn(20);
					return;
				case R.id.ivAlarmOutDur30s:
					clickAlarmOutDurationBtn(30);
					return;
				case R.id.ivIRI_Enhence:
					SetIRI(10);
					return;
				case R.id.ivIRI_Normal:
					SetIRI(5);
					return;
				case R.id.ivIRI_Off:
					SetIRI(0);
					return;
				case R.id.ivLeftBarClose:
					showLeftBar();
					return;
				case R.id.ivLeftBarExpand:
					checkPanels(0);
					showLeftBar();
					return;
				case R.id.rlIVS:
					clickIVS();
					return;
				case R.id.rlInformation:
					showInformation();
					return;
				case R.id.rlLPR:
					clickLPR();
					return;
				// A tap sends codes 8 to 13 for presets 1 to 6, and only when that preset is
				// marked reachable. A long press in longClickButton sends 14 to 19 without that
				// check.
				case R.id.tvPreset1:
					if (o.CanGoPreset1) {
						clickPresetBtn(1, 8);
						return;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					return;
				case R.id.tvPreset2:
					if (o.CanGoPreset2) {
						clickPresetBtn(2, 9);
						return;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					return;
				case R.id.tvPreset3:
					if (o.CanGoPreset3) {
						clickPresetBtn(3, 10);
						return;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					return;
				case R.id.tvPreset4:
					if (o.CanGoPreset4) {
						clickPresetBtn(4, 11);
						return;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					return;
				case R.id.tvPreset5:
					if (o.CanGoPreset5) {
						clickPresetBtn(5, 12);
						return;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					return;
				case R.id.tvPreset6:
					if (o.CanGoPreset6) {
						clickPresetBtn(6, 13);
						return;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					return;
				case R.id.tvPresetAdd:
					// The preset id is sent as typed. Only an empty field is skipped;
					// PresetIDMin..PresetIDMax is not applied here.
					if (!etPresetID.getText().toString().equals("")) {
						cb.clickSetPtzPresetCommand("CmdId=40&preset=" + etPresetID.getText().toString() + "&flag=1");
					}
					return;
				case R.id.tvPresetDel:
					if (!etPresetID.getText().toString().equals("")) {
						cb.clickSetPtzPresetCommand("CmdId=41&preset=" + etPresetID.getText().toString());
					}
					return;
				case R.id.tvPresetGo:
					if (!etPresetID.getText().toString().equals("")) {
						cb.clickSetPtzPresetCommand("CmdId=39&preset=" + etPresetID.getText().toString());
					}
					return;
				case R.id.tvPresetQuit:
					PelmetraLib.hideVirtualKeyboard(mContext, etPresetID);
					PtzSetupShowFlag = !PtzSetupShowFlag;
					showPtzSetupPanel(2012);
					return;
				case R.id.tvProfile5:
					clickStreamTypeBtn("4");
					return;
				// IP camera profiles take a profile index ("0" to "3", and "4" for tvProfile5);
				// other devices take a resolution name.
				case R.id.tvVR1080P:
					clickStreamTypeBtn(o.IsIpcamProfile ? "0" : "HD1080P");
					return;
				case R.id.tvVR720P:
					clickStreamTypeBtn(o.IsIpcamProfile ? "1" : "HD720P");
					return;
				case R.id.tvVRQVGA:
					clickStreamTypeBtn(o.IsIpcamProfile ? "3" : "QVGA");
					return;
				case R.id.tvVRVGA:
					clickStreamTypeBtn(o.IsIpcamProfile ? "2" : "VGA");
					return;
				default:
					LOG(LL.E, "UI unknown event click.");
					return;
				}
			}
		};

		longClickButton = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				switch (view.getId()) {
				case R.id.tvPreset1:
					clickPresetBtn(1, 14);
					break;
				case R.id.tvPreset2:
					clickPresetBtn(2, 15);
					break;
				case R.id.tvPreset3:
					clickPresetBtn(3, 16);
					break;
				case R.id.tvPreset4:
					clickPresetBtn(4, 17);
					break;
				case R.id.tvPreset5:
					clickPresetBtn(5, 18);
					break;
				case R.id.tvPreset6:
					clickPresetBtn(6, 19);
					break;
				default:
					LOG(LL.E, "UI unknown event long-click.");
					break;
				}
				// Returning true consumes the long press, so Android does not also deliver the
				// click and send the short-press preset code.
				return true;
			}
		};

		// Push-to-talk: audio is sent only while the finger is down. CANCEL stops sending just as
		// UP does, so a gesture taken over by a parent does not leave the microphone on. Returning
		// true keeps the UP event coming.
		touchMicrophone = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					((AnimationDrawable) ivMicAnim.getDrawable()).start();
					cb.touchSetMicSending(true);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);
					cb.touchSetMicSending(false);
				}
				return true;
			}
		};

		scrollerChanged = new KScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(KScrollView scrollView, int x, int y, int oldx, int oldy) {
				// PTZ buttons are rechecked only while the setup panel is shown.
				if (PtzSetupShowFlag) {
					checkPtzControlButtons();
				}
			}
		};

		// The level is sent once, on release, not on every progress step while dragging.
		changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				switch (bar.getId()) {
				case R.id.sbBbarLED:
					cb.clickSetLEDLevel(bar.getProgress());
					break;
				case R.id.sbBbarShutter:
					cb.clickSetShutterLevel(bar.getProgress());
					break;
				default:
					break;
				}
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
		};

		// Handles drags and taps on the live image. Dependent DVR channels above 16 go to
		// onTouchDvrDependent. With gestures off, an animation running, or PtzOn false, it returns
		// false so the event passes on.
		touchMyLiveView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					LOG(LL.V, "touchMyLiveView PtzOn=" + PtzOn + ", ch=" + cb.getCurrentCH() + ", gestureFlag=" + gestureFlag);
					if (!o.IsIndep && o.IsDVR && cb.getCurrentCH() > 16 && !o.IsDVR_OSD && !o.IsOldMpeg4Dvr) {
						return onTouchDvrDependent(view, event);
					}
					if (!gestureFlag || IsAnimating || !PtzOn) {
						LOG(LL.E, "touchMyLiveView return false;");
						return false;
					}
					// Index into the per-channel capability arrays: 0 for an IP camera, otherwise
					// the 1-based current channel minus one.
					int ch = o.IsIPCam ? 0 : cb.getNewCurrentCH() - 1;

					// pinch handling for channels with EPTZ or optical zoom
					if (o.myPtzEPTZ[ch] || o.myPtzZoom[ch]) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							savedMatrix.set(matrix);
							prev.set(event.getX(), event.getY());
							mode = 1;
							break;
						case MotionEvent.ACTION_UP:
							mode = 0;
							ZoomingFlag = false;
							break;
						case MotionEvent.ACTION_MOVE:
							if (mode == 1) {
								matrix.set(savedMatrix);
								matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
							} else if (mode == 2) {
								float newDist = spacing(event);
								if (o.myPtzDPTZ && !o.myPtzDPTZOn && !o.orgPtzZoom) {
									LOG(LL.E, "has DPTZ but turn off, so don't do any zoom.");
								} else if (newDist > 10.0f) {
									// Only one zoom command is sent per pinch. ZoomingFlag stays
									// set until a finger lifts, so later moves just return.
									if (ZoomingFlag) {
										return true;
									}
									// The finger spacing must change by more than 100 px from the
									// start of the pinch. For example, 200 to 320 zooms in, while
									// 200 to 260 sends no command.
									if (oldDist - newDist > 100.0f) {
										LOG(LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
										SetPtzZoomInMore(ch, false);
										ZoomingFlag = true;
									} else if (newDist - oldDist > 100.0f) {
										LOG(LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
										SetPtzZoomInMore(ch, true);
										ZoomingFlag = true;
									}
									matrix.set(savedMatrix);
									float scale = newDist / oldDist;
									matrix.postScale(scale, scale, mid.x, mid.y);
									return true;
								}
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							oldDist = spacing(event);
							// A spacing of 10 px or less does not start a pinch.
							if (oldDist > 10.0f) {
								savedMatrix.set(matrix);
								midPoint(mid, event);
								mode = 2;
								LOG(LL.D, "mode=ZOOM");
								return true;
							}
							break;
						case MotionEvent.ACTION_POINTER_UP:
							mode = 0;
							ZoomingFlag = false;
							break;
						}
					}

					// getAction is unmasked here. Pointer down and up events therefore fall
					// through to the last branch and return without moving the camera.
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						ScrollDownX = (int) event.getX();
						ScrollDownY = (int) event.getY();
					} else if (action == MotionEvent.ACTION_UP) {
						// The lite IP camera path ends the tap here. It stops any joystick move
						// and never reaches the hot-point logic.
						if (o.isPelmetraLiteIPCFlag) {
							if (JoyStickIndex > 0) {
								mUILib.showPtzJoystick(JoyStickIndex, 8);
								cb.clickSetPtzPresetCommand("CmdId=28&StopCount=" + ptzCmdStopCount);
								JoyStickIndex = 0;
							}
							return true;
						}
						// ScrollDownX 0 means no press is tracked, so a press exactly at x 0
						// counts as none.
						if (ScrollDownX > 0) {
							boolean digitalPtz = o.myPtzEPTZ[ch] || o.myPtzDPTZ;
							// A second tap while touchDownFlag is still set zooms to max. The
							// first tap only stores the hot point and sets the flag.
							if (touchDownFlag) {
								// second tap on a hot point: zoom to max
								if (digitalPtz || o.myPtzZoom[ch]) {
									LiveCapOO oByCh = o.myChannelCap[ch];
									LOG("Hotpoint+ZoomMax -> oByCh.SourceType = " + oByCh.SourceType + ", oByCh.Vendor = " + oByCh.Vendor);
									// && binds tighter than ||. Zoom to max runs on devices that
									// are neither DVR nor NVR, and on channels that are not IP
									// sources, have an empty vendor, or have vendor "pelmetra". For
									// any other vendor neither the hot point nor the zoom is sent.
									if (!o.IsDVR && !o.IsNVR || !oByCh.SourceType.equalsIgnoreCase("ip") || oByCh.Vendor.equals("")
											|| oByCh.Vendor.equalsIgnoreCase("pelmetra")) {
										mUILib.showPtzZoomMaxAnim(false);
										cb.touchSetHotPoint(1);
										if (o.myPtzEPTZ[ch]) {
											// On EPTZ channels, SetEPTZ runs 3 s after the hot
											// point is sent.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													SetEPTZ();
												}
											}, 3000L);
										} else {
											SetPtzZoomMax();
										}
									} else {
										LOG("Hotpoint+ZoomMax -> drop ZoomMax");
									}
								}
								touchDownFlag = false;
							} else if (digitalPtz || o.myPtzPan[ch] || o.myPtzTilt[ch] || o.myPtzZoom[ch]) {
								HotPointX = ScrollDownX;
								HotPointY = ScrollDownY;
								touchDownFlag = true;
								if (o.myPtzEPTZ[ch] || o.myPtzDPTZOn || o.myPtzPan[ch] || o.myPtzTilt[ch]) {
									if (o.myPtzEPTZ[ch] && !ePTZ_On) {
										waitforCloseTouchDownFlag();
									} else {
										waitforCloseHotPointFocus();
									}
								}
							}
						} else if (JoyStickIndex > 0) {
							mUILib.showPtzJoystick(JoyStickIndex, 8);
							cb.clickSetPtzCommand(28);
							JoyStickIndex = 0;
						}
						// Clearing the press means later MOVE events without a new DOWN return
						// early at the ScrollDownX check.
						ScrollDownX = 0;
						ScrollDownY = 0;
						return true;
					} else if (action != MotionEvent.ACTION_MOVE) {
						return true;
					}

					if (ScrollDownX <= 0) {
						return true;
					}
					// A diagonal drag needs both axes past dd; a straight drag needs one axis past
					// 2 * dd. Diagonals are tested first. With dd 30, a drag of (-70, -40) gives
					// 23 when direct8 is set and 25 otherwise.
					int dd = sc(30);
					int diffX = (int) event.getX() - ScrollDownX;
					int diffY = (int) event.getY() - ScrollDownY;
					boolean zoomOn = ePTZ_On || o.myPtzDPTZOn;

					boolean ptzCgi = false;
					boolean direct8 = false;
					boolean direct8Go = false;
					boolean panTiltGo = false;
					// If the capability lookup throws, all four flags stay false. There are then
					// no diagonal moves, and straight moves happen only on channels with pan or
					// tilt, apart from the lite IP camera send.
					try {
						LiveCapOO oByCh = o.myChannelCap[ch];
						ptzCgi = oByCh.isVendorOnvif || o.IsSupportPTZCgi || (o.IsHybrid && o.myDvrDCCS[ch]) || oByCh.isCapFun_Profile;
						direct8 = o.IsIPCam || ptzCgi;
						direct8Go = zoomOn || (o.myPtzPan[ch] && o.myPtzTilt[ch]) || ptzCgi;
						panTiltGo = zoomOn || ptzCgi;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					LOG(LL.V, "Direct8=" + direct8 + ", Direct8Go=" + direct8Go + ", diffX=" + diffX + ", diffY=" + diffY + ", DD=" + dd);

					// diagonal drags
					if (direct8 && diffX < -dd && diffY < -dd) {
						if (direct8Go) dropPTZ(23, ptzCgi);
						return true;
					}
					if (direct8 && diffX > dd && diffY < -dd) {
						if (direct8Go) dropPTZ(22, ptzCgi);
						return true;
					}
					if (direct8 && diffX < -dd && diffY > dd) {
						if (direct8Go) dropPTZ(21, ptzCgi);
						return true;
					}
					if (direct8 && diffX > dd && diffY > dd) {
						if (direct8Go) dropPTZ(20, ptzCgi);
						return true;
					}

					// straight drags
					if (diffX < -dd * 2) {
						if (o.isPelmetraLiteIPCFlag) dropPTZ(25, true);
						if (!panTiltGo && !o.myPtzPan[ch]) return true;
						dropPTZ(25, ptzCgi);
						return true;
					}
					if (diffX > dd * 2) {
						if (o.isPelmetraLiteIPCFlag) dropPTZ(24, true);
						if (!panTiltGo && !o.myPtzPan[ch]) return true;
						dropPTZ(24, ptzCgi);
						return true;
					}
					if (diffY < -dd * 2) {
						if (o.isPelmetraLiteIPCFlag) dropPTZ(27, true);
						if (!panTiltGo && !o.myPtzTilt[ch]) return true;
						dropPTZ(27, ptzCgi);
						return true;
					}
					if (diffY > dd * 2) {
						if (o.isPelmetraLiteIPCFlag) dropPTZ(26, true);
						if (!panTiltGo && !o.myPtzTilt[ch]) return true;
						dropPTZ(26, ptzCgi);
					}
					return true;
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure still reports the event as consumed.
					return true;
				}
			}
		};

		// Runs when no second tap cleared touchDownFlag. It sends the hot point only for channels
		// with hot-point support, and clears the flag either way.
		showHotPointIconHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (touchDownFlag) {
					int ch = o.IsIPCam ? 0 : cb.getNewCurrentCH() - 1;
					LOG("Hotpoint -> o.myPtzHotPoint[" + ch + "] = " + o.myPtzHotPoint[ch]);
					if (o.myPtzHotPoint[ch]) {
						cb.touchSetHotPoint(0);
						mUILib.showHotPointAnimation();
					}
					touchDownFlag = false;
				}
				super.handleMessage(msg);
			}
		};

		// A tap on a cut cell opens it as a single channel, and a horizontal drag past dd pages
		// with 24 or 25. In live-record edit mode, touches go to LiveRecordOnTouch instead.
		touchMultiChView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (IsAnimating) {
					return false;
				}
				if (LiveRecEdit) {
					return LiveRecordOnTouch(view, event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ScrollDownX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (ScrollDownX > 0) {
						goMultiCutToSingleCh(view);
					}
					ScrollDownX = 0;
					return true;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					return true;
				}
				if (ScrollDownX > 0) {
					int dd = sc(30);
					int diffX = (int) event.getX() - ScrollDownX;
					if (diffX < -dd) {
						MultiChCutAnimation(view, 25);
					} else if (diffX > dd) {
						MultiChCutAnimation(view, 24);
					}
				}
				return true;
			}
		};

		// msg.what is the cell index in the 2-cut layout and arg1 the channel. Out-of-range
		// channels are dropped. Frames that arrive while IsAnimating are dropped, not queued.
		handlerDrawBitmapNvr2Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					int channel = msg.arg1;
					if (checkIsOutOfChannel(channel)) {
						return;
					}
					ImageView drawView;
					ImageView otherView;
					int recId;
					switch (chIndex) {
					case 0:
						drawView = bPortrait ? ivNvr2CutPortCh1 : ivNvr2CutLandCh1;
						otherView = bPortrait ? ivNvr2CutLandCh1 : ivNvr2CutPortCh1;
						recId = bPortrait ? R.id.ivNvr2CutPortCh1Rec : R.id.ivNvr2CutLandCh1Rec;
						break;
					case 1:
						drawView = bPortrait ? ivNvr2CutPortCh2 : ivNvr2CutLandCh2;
						otherView = bPortrait ? ivNvr2CutLandCh2 : ivNvr2CutPortCh2;
						recId = bPortrait ? R.id.ivNvr2CutPortCh2Rec : R.id.ivNvr2CutLandCh2Rec;
						break;
					default:
						drawView = null;
						otherView = null;
						recId = 0;
						break;
					}
					// keep the view of the other orientation in step
					if (otherView != null) {
						// Only the cover state and scale type are copied; the frame itself is
						// drawn into drawView alone.
						if (bVCoverNVR[chIndex]) {
							otherView.setImageBitmap(bmCover);
							otherView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[chIndex]) {
							otherView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(drawView, chIndex, channel, recId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// The 4, 9 and 16 cut layouts have one view set for both orientations, so there is no
		// other view to update.
		handlerDrawBitmapNvr4Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					ImageView drawView;
					int recId;
					switch (chIndex) {
					case 0:
						drawView = ivNvr4CutCh1;
						recId = R.id.ivNvr4CutCh1Rec;
						break;
					case 1:
						drawView = ivNvr4CutCh2;
						recId = R.id.ivNvr4CutCh2Rec;
						break;
					case 2:
						drawView = ivNvr4CutCh3;
						recId = R.id.ivNvr4CutCh3Rec;
						break;
					case 3:
						drawView = ivNvr4CutCh4;
						recId = R.id.ivNvr4CutCh4Rec;
						break;
					default:
						drawView = null;
						recId = 0;
						break;
					}
					DrawBitmapNvrCh(drawView, chIndex, msg.arg1, recId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Same as the 2-cut handler, with cells 0 to 5 and separate portrait and landscape views.
		handlerDrawBitmapNvr6Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					int channel = msg.arg1;
					if (checkIsOutOfChannel(channel)) {
						return;
					}
					ImageView drawView;
					ImageView otherView;
					int recId;
					switch (chIndex) {
					case 0:
						drawView = bPortrait ? ivNvr6CutPortCh1 : ivNvr6CutLandCh1;
						otherView = bPortrait ? ivNvr6CutLandCh1 : ivNvr6CutPortCh1;
						recId = bPortrait ? R.id.ivNvr6CutPortCh1Rec : R.id.ivNvr6CutLandCh1Rec;
						break;
					case 1:
						drawView = bPortrait ? ivNvr6CutPortCh2 : ivNvr6CutLandCh2;
						otherView = bPortrait ? ivNvr6CutLandCh2 : ivNvr6CutPortCh2;
						recId = bPortrait ? R.id.ivNvr6CutPortCh2Rec : R.id.ivNvr6CutLandCh2Rec;
						break;
					case 2:
						drawView = bPortrait ? ivNvr6CutPortCh3 : ivNvr6CutLandCh3;
						otherView = bPortrait ? ivNvr6CutLandCh3 : ivNvr6CutPortCh3;
						recId = bPortrait ? R.id.ivNvr6CutPortCh3Rec : R.id.ivNvr6CutLandCh3Rec;
						break;
					case 3:
						drawView = bPortrait ? ivNvr6CutPortCh4 : ivNvr6CutLandCh4;
						otherView = bPortrait ? ivNvr6CutLandCh4 : ivNvr6CutPortCh4;
						recId = bPortrait ? R.id.ivNvr6CutPortCh4Rec : R.id.ivNvr6CutLandCh4Rec;
						break;
					case 4:
						drawView = bPortrait ? ivNvr6CutPortCh5 : ivNvr6CutLandCh5;
						otherView = bPortrait ? ivNvr6CutLandCh5 : ivNvr6CutPortCh5;
						recId = bPortrait ? R.id.ivNvr6CutPortCh5Rec : R.id.ivNvr6CutLandCh5Rec;
						break;
					case 5:
						drawView = bPortrait ? ivNvr6CutPortCh6 : ivNvr6CutLandCh6;
						otherView = bPortrait ? ivNvr6CutLandCh6 : ivNvr6CutPortCh6;
						recId = bPortrait ? R.id.ivNvr6CutPortCh6Rec : R.id.ivNvr6CutLandCh6Rec;
						break;
					default:
						drawView = null;
						otherView = null;
						recId = 0;
						break;
					}
					// keep the view of the other orientation in step
					if (otherView != null) {
						if (bVCoverNVR[chIndex]) {
							otherView.setImageBitmap(bmCover);
							otherView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[chIndex]) {
							otherView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(drawView, chIndex, channel, recId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr9Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					ImageView drawView;
					int recId;
					switch (chIndex) {
					case 0:
						drawView = ivNvr9CutCh1;
						recId = R.id.ivNvr9CutCh1Rec;
						break;
					case 1:
						drawView = ivNvr9CutCh2;
						recId = R.id.ivNvr9CutCh2Rec;
						break;
					case 2:
						drawView = ivNvr9CutCh3;
						recId = R.id.ivNvr9CutCh3Rec;
						break;
					case 3:
						drawView = ivNvr9CutCh4;
						recId = R.id.ivNvr9CutCh4Rec;
						break;
					case 4:
						drawView = ivNvr9CutCh5;
						recId = R.id.ivNvr9CutCh5Rec;
						break;
					case 5:
						drawView = ivNvr9CutCh6;
						recId = R.id.ivNvr9CutCh6Rec;
						break;
					case 6:
						drawView = ivNvr9CutCh7;
						recId = R.id.ivNvr9CutCh7Rec;
						break;
					case 7:
						drawView = ivNvr9CutCh8;
						recId = R.id.ivNvr9CutCh8Rec;
						break;
					case 8:
						drawView = ivNvr9CutCh9;
						recId = R.id.ivNvr9CutCh9Rec;
						break;
					default:
						drawView = null;
						recId = 0;
						break;
					}
					DrawBitmapNvrCh(drawView, chIndex, msg.arg1, recId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Same as the 2-cut handler, with cells 0 to 11.
		handlerDrawBitmapNvr12Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					int channel = msg.arg1;
					if (checkIsOutOfChannel(channel)) {
						return;
					}
					ImageView drawView;
					int recId;
					ImageView otherView;
					switch (chIndex) {
					case 0:
						drawView = bPortrait ? ivNvr12CutPortCh1 : ivNvr12CutLandCh1;
						otherView = bPortrait ? ivNvr12CutLandCh1 : ivNvr12CutPortCh1;
						recId = bPortrait ? R.id.ivNvr12CutPortCh1Rec : R.id.ivNvr12CutLandCh1Rec;
						break;
					case 1:
						drawView = bPortrait ? ivNvr12CutPortCh2 : ivNvr12CutLandCh2;
						otherView = bPortrait ? ivNvr12CutLandCh2 : ivNvr12CutPortCh2;
						recId = bPortrait ? R.id.ivNvr12CutPortCh2Rec : R.id.ivNvr12CutLandCh2Rec;
						break;
					case 2:
						drawView = bPortrait ? ivNvr12CutPortCh3 : ivNvr12CutLandCh3;
						otherView = bPortrait ? ivNvr12CutLandCh3 : ivNvr12CutPortCh3;
						recId = bPortrait ? R.id.ivNvr12CutPortCh3Rec : R.id.ivNvr12CutLandCh3Rec;
						break;
					case 3:
						drawView = bPortrait ? ivNvr12CutPortCh4 : ivNvr12CutLandCh4;
						otherView = bPortrait ? ivNvr12CutLandCh4 : ivNvr12CutPortCh4;
						recId = bPortrait ? R.id.ivNvr12CutPortCh4Rec : R.id.ivNvr12CutLandCh4Rec;
						break;
					case 4:
						drawView = bPortrait ? ivNvr12CutPortCh5 : ivNvr12CutLandCh5;
						otherView = bPortrait ? ivNvr12CutLandCh5 : ivNvr12CutPortCh5;
						recId = bPortrait ? R.id.ivNvr12CutPortCh5Rec : R.id.ivNvr12CutLandCh5Rec;
						break;
					case 5:
						drawView = bPortrait ? ivNvr12CutPortCh6 : ivNvr12CutLandCh6;
						otherView = bPortrait ? ivNvr12CutLandCh6 : ivNvr12CutPortCh6;
						recId = bPortrait ? R.id.ivNvr12CutPortCh6Rec : R.id.ivNvr12CutLandCh6Rec;
						break;
					case 6:
						drawView = bPortrait ? ivNvr12CutPortCh7 : ivNvr12CutLandCh7;
						otherView = bPortrait ? ivNvr12CutLandCh7 : ivNvr12CutPortCh7;
						recId = bPortrait ? R.id.ivNvr12CutPortCh7Rec : R.id.ivNvr12CutLandCh7Rec;
						break;
					case 7:
						drawView = bPortrait ? ivNvr12CutPortCh8 : ivNvr12CutLandCh8;
						otherView = bPortrait ? ivNvr12CutLandCh8 : ivNvr12CutPortCh8;
						recId = bPortrait ? R.id.ivNvr12CutPortCh8Rec : R.id.ivNvr12CutLandCh8Rec;
						break;
					case 8:
						drawView = bPortrait ? ivNvr12CutPortCh9 : ivNvr12CutLandCh9;
						otherView = bPortrait ? ivNvr12CutLandCh9 : ivNvr12CutPortCh9;
						recId = bPortrait ? R.id.ivNvr12CutPortCh9Rec : R.id.ivNvr12CutLandCh9Rec;
						break;
					case 9:
						drawView = bPortrait ? ivNvr12CutPortCh10 : ivNvr12CutLandCh10;
						otherView = bPortrait ? ivNvr12CutLandCh10 : ivNvr12CutPortCh10;
						recId = bPortrait ? R.id.ivNvr12CutPortCh10Rec : R.id.ivNvr12CutLandCh10Rec;
						break;
					case 10:
						drawView = bPortrait ? ivNvr12CutPortCh11 : ivNvr12CutLandCh11;
						otherView = bPortrait ? ivNvr12CutLandCh11 : ivNvr12CutPortCh11;
						recId = bPortrait ? R.id.ivNvr12CutPortCh11Rec : R.id.ivNvr12CutLandCh11Rec;
						break;
					case 11:
						drawView = bPortrait ? ivNvr12CutPortCh12 : ivNvr12CutLandCh12;
						otherView = bPortrait ? ivNvr12CutLandCh12 : ivNvr12CutPortCh12;
						recId = bPortrait ? R.id.ivNvr12CutPortCh12Rec : R.id.ivNvr12CutLandCh12Rec;
						break;
					default:
						drawView = null;
						recId = 0;
						otherView = null;
						break;
					}
					// keep the view of the other orientation in step
					if (otherView != null) {
						if (bVCoverNVR[chIndex]) {
							otherView.setImageBitmap(bmCover);
							otherView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[chIndex]) {
							otherView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(drawView, chIndex, channel, recId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr16Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					ImageView drawView;
					int recId;
					switch (chIndex) {
					case 0:
						drawView = ivNvr16CutCh1;
						recId = R.id.ivNvr16CutCh1Rec;
						break;
					case 1:
						drawView = ivNvr16CutCh2;
						recId = R.id.ivNvr16CutCh2Rec;
						break;
					case 2:
						drawView = ivNvr16CutCh3;
						recId = R.id.ivNvr16CutCh3Rec;
						break;
					case 3:
						drawView = ivNvr16CutCh4;
						recId = R.id.ivNvr16CutCh4Rec;
						break;
					case 4:
						drawView = ivNvr16CutCh5;
						recId = R.id.ivNvr16CutCh5Rec;
						break;
					case 5:
						drawView = ivNvr16CutCh6;
						recId = R.id.ivNvr16CutCh6Rec;
						break;
					case 6:
						drawView = ivNvr16CutCh7;
						recId = R.id.ivNvr16CutCh7Rec;
						break;
					case 7:
						drawView = ivNvr16CutCh8;
						recId = R.id.ivNvr16CutCh8Rec;
						break;
					case 8:
						drawView = ivNvr16CutCh9;
						recId = R.id.ivNvr16CutCh9Rec;
						break;
					case 9:
						drawView = ivNvr16CutCh10;
						recId = R.id.ivNvr16CutCh10Rec;
						break;
					case 10:
						drawView = ivNvr16CutCh11;
						recId = R.id.ivNvr16CutCh11Rec;
						break;
					case 11:
						drawView = ivNvr16CutCh12;
						recId = R.id.ivNvr16CutCh12Rec;
						break;
					case 12:
						drawView = ivNvr16CutCh13;
						recId = R.id.ivNvr16CutCh13Rec;
						break;
					case 13:
						drawView = ivNvr16CutCh14;
						recId = R.id.ivNvr16CutCh14Rec;
						break;
					case 14:
						drawView = ivNvr16CutCh15;
						recId = R.id.ivNvr16CutCh15Rec;
						break;
					case 15:
						drawView = ivNvr16CutCh16;
						recId = R.id.ivNvr16CutCh16Rec;
						break;
					default:
						drawView = null;
						recId = 0;
						break;
					}
					DrawBitmapNvrCh(drawView, chIndex, msg.arg1, recId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Draw priority for one NVR channel is: the cover image first; then NVR box video loss
		// with a box mode above 0; then the live frame. Box mode 1 shows the add-channel image
		// unless delete edit is on; any other mode shows a blank. While the live preview cut base
		// is in use, the frame comes from the snapshot cache, whose channel numbers are 1-based
		// (chIndex + 1).
		handlerDrawBitmapNvrSingleCh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					int chIndex = msg.what;
					checkInitImageSize();
					ImageView view = IsGestureZoomFlag ? ivGestureView : ivMyLiveView;
					if (bVCoverNVR[chIndex]) {
						view.setImageBitmap(bmCover);
						view.setScaleType(ImageView.ScaleType.CENTER);
					} else if (o.IsNvrBox && bVLossNVR[chIndex] && iNvrBoxMode[chIndex] > 0) {
						Log.e("KKK", "handlerDrawBitmapNvrSingleCh chId=" + chIndex + ", iNvrBoxMode[" + chIndex + "]=" + iNvrBoxMode[chIndex]);
						if (iNvrBoxMode[chIndex] == 1 && !NvrDelChEdit) {
							view.setImageBitmap(bmNvrBoxAdd);
						} else {
							view.setImageBitmap(null);
						}
						view.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase) {
							m_bmp = PelmetraLib.getSnapshotCache(mContext, chIndex + 1, o);
						}
						view.setImageBitmap(m_bmp);
						// The scale type always goes to ivMyLiveView, even when the frame is drawn
						// into ivGestureView.
						ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
						// bSingleChProgress is consumed once: only the first frame after it was
						// set calls updateMyLiveView.
						if (bSingleChProgress) {
							bSingleChProgress = false;
							updateMyLiveView(0, 0);
						}
					}
					if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
						// An entry at or below 0 means not recording.
						ivLiveRecordingSingleCh.setVisibility(LiveRec[chIndex] <= 0 ? View.GONE : View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// For dependent DVRs this hides all cut panels. msg.what 0 with video loss or cover shows
		// a placeholder, and loss takes precedence over cover. Other devices read channel 1 of the
		// snapshot cache while the live preview cut base is in use.
		handlerDrawBitmapNormalSingleCh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (IsAnimating) {
						return;
					}
					checkInitImageSize();
					ImageView view = IsGestureZoomFlag ? ivGestureView : ivMyLiveView;
					if (o.IsDVR && !o.IsIndep) {
						cb.getCurrentCH();
						llDepDvr4Cut.setVisibility(View.GONE);
						llDepDvr9Cut.setVisibility(View.GONE);
						llDepDvr16Cut.setVisibility(View.GONE);
						if (msg.what == 0 && (bVLoss || bVCover)) {
							ivMyLiveView.setScaleType(ImageView.ScaleType.CENTER);
							ivMyLiveView.setImageBitmap(bVLoss ? bmVLoss : bmCover);
						} else {
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							view.setImageBitmap(m_bmp);
						}
						if (bSingleChProgress) {
							bSingleChProgress = false;
							updateMyLiveView(0, 0);
						}
					} else {
						if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase) {
							m_bmp = PelmetraLib.getSnapshotCache(mContext, 1, o);
						}
						view.setImageBitmap(m_bmp);
						ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bSingleChProgress) {
							bSingleChProgress = false;
							// Only IP cameras turn the gesture panel back on with the first frame.
							if (o.IsIPCam || o.isPelmetraLiteIPCFlag) {
								setGesturePanel(true);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Returns false while quick PTZ is off, so the touch reaches other listeners.
		touchQuickPTZ = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				LOG(LL.V, "touchQuickPTZ");
				if (o.myQuickPtzOn) {
					return cb.onTouchQuickPTZ(view, event);
				}
				return false;
			}
		};

		// On the gesture view, one finger pans the image, or swipes the channel when the image
		// cannot be dragged; two fingers zoom. The matrix is applied and recentred after every
		// event.
		touchGestureZoom = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				LOG(LL.V, "touchGestureZoom IsAnimating=" + IsAnimating);
				if (IsAnimating) {
					LOG(LL.W, "touchGestureZoom -> return false");
					return false;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					break;
				case MotionEvent.ACTION_UP:
					checkZoom(true);
					// A thermal reading is taken on release only for a thermal IP camera using
					// profile 5.
					if (o.IsIPCam && o.IsIpcamThermal && o.IsIpcamProfile && o.IpcamProfileUse == 5) {
						GetThermalData(event.getX(), event.getY());
					}
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float dx = event.getX() - prev.x;
						if (dx != 0.0f) {
							if (!CanDragImage()) {
								// image not draggable: a horizontal swipe switches channel
								if (o.VideoChNum > 1) {
									// A swipe beyond sc(50) either way changes the channel once,
									// then mode 0 ignores the rest of that move. Devices with one
									// channel ignore the swipe.
									if (dx > sc(50)) {
										SingleChAnimation(24);
										mode = 0;
									} else if (dx < sc(-50)) {
										SingleChAnimation(25);
										mode = 0;
									}
								}
								return true;
							}
							matrix.set(savedMatrix);
							matrix.postTranslate(dx, event.getY() - prev.y);
						}
					} else if (mode == 2) {
						if (!CanZoomImage()) {
							return true;
						}
						float newDist = spacing(event);
						if (newDist > 10.0f) {
							if (!IsGestureZoomFlag) {
								showGestureZoomView(true);
							}
							// The scale is relative to the spacing when the second finger went
							// down. For example, 200 to 300 px gives 1.5 about the midpoint. At
							// max zoom, zooming in is refused but zooming out still works.
							float scale = newDist / dist;
							if (scale > 1.0f && IsZoomInMax()) {
								return true;
							}
							matrix.set(savedMatrix);
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// dist is stored even when too small, but mode 2 starts only above 10 px.
					dist = spacing(event);
					if (spacing(event) > 10.0f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				}
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};

		// Pull-to-refresh and load-more for the system log list. ScrollDownY is set on the first
		// MOVE, since DOWN is not handled here and 0 means unset. It always returns false, so the
		// scroll view still scrolls.
		touchScrollView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_MOVE) {
						if (ScrollDownY == 0) {
							ScrollDownY = (int) event.getY();
							return false;
						}
						int dd = sc(30);
						int diffY = (int) event.getY() - ScrollDownY;
						// pull down at the top of the list starts pull-to-refresh
						if (!DoingScrollDown && (diffY > dd || diffY < -dd) && diffY > dd && svSysLogContentList.getScrollY() == 0) {
							DoingScrollDown = true;
							ScrollDownY = (int) event.getY();
							diffY = 0;
						}
						if (DoingScrollDown) {
							setContentListPadding(diffY);
							// Release-to-refresh needs the pull to pass 2 * dd plus the scroll
							// offset.
							ScrollToRefresh = diffY > dd * 2 + svSysLogContentList.getScrollY();
							if (diffY > dd) {
								tvDropText.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh : R.string.txtPullDownToRefresh);
								// mRefreshState is 1 when idle, 2 while the pull-down text shows,
								// and 3 while the release text shows. Flip animations run only on
								// a change between 2 and 3.
								if (ScrollToRefresh && mRefreshState != 3) {
									ivDropIcon.clearAnimation();
									ivDropIcon.startAnimation(mFlipAnimation);
									mRefreshState = 3;
								} else if (!ScrollToRefresh && mRefreshState != 2) {
									if (mRefreshState == 3) {
										ivDropIcon.clearAnimation();
										ivDropIcon.startAnimation(mReverseFlipAnimation);
									}
									mRefreshState = 2;
								}
							} else {
								ScrollToRefresh = false;
								mRefreshState = 1;
							}
						}
						// An upward drag of more than 10 px, outside a pull, with no load running
						// and more to load, checks whether the end is near.
						if (!DoingScrollDown && !AllLoadedFlag && !LoadingFlag && ScrollDownY - event.getY() > 10.0f) {
							checkScrollEnd();
						}
						return false;
					}
					if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
						return false;
					}
					// UP and CANCEL both end a pull. Below the refresh threshold, the list snaps
					// back to the top.
					ScrollDownY = 0;
					if (DoingScrollDown) {
						setContentListPadding(0);
						if (ScrollToRefresh) {
							refreshSysLog();
						} else {
							svSysLogContentList.scrollTo(0, 0);
						}
					}
					ScrollToRefresh = false;
					DoingScrollDown = false;
				} catch (Exception ex) {
					LOG(LL.E, "e=" + ex.toString());
					ex.printStackTrace();
				}
				return false;
			}
		};

		// Loads the next page when the bottom of the loading box is within sc(72) of the visible
		// bottom. For example, bottom 1500, height 1000 and scrollY 450 give diff 50. Skipped
		// while a load runs or after everything is loaded.
		checkScrollEndHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!AllLoadedFlag && !LoadingFlag) {
					int diff = rlLoadingBox.getBottom() - (svSysLogContentList.getHeight() + svSysLogContentList.getScrollY());
					if (diff < sc(72)) {
						GetSysLog();
					} else {
						LOG(LL.W, "diff=" + diff + "  < " + sc(72) + "  no call!!!");
					}
				}
				super.handleMessage(msg);
			}
		};

		// Acts only with PTZ CGI support. Press sends 0. Release or cancel sends 28, and a second
		// 28 follows 100 ms later through waitforStopPtzHandler. The touch is consumed either way.
		touchPtzZoomInButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (o.IsSupportPTZCgi) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						cb.clickSetPtzCommand(0);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						cb.clickSetPtzCommand(28);
						waitforStopPtzHandler.sendEmptyMessageDelayed(0, 100L);
					}
				}
				return true;
			}
		};

		touchPtzZoomOutButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (o.IsSupportPTZCgi) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						cb.clickSetPtzCommand(1);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						cb.clickSetPtzCommand(28);
						waitforStopPtzHandler.sendEmptyMessageDelayed(0, 100L);
					}
				}
				return true;
			}
		};

		waitforStopPtzHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				cb.clickSetPtzCommand(28);
			}
		};

		// msg.obj must be a String; any other type throws ClassCastException.
		waitForLoginCgiFinishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String panelStr = (String) msg.obj;
				initUoiControlBtnPanel(panelStr);
			}
		};

		// Each short id (2010 and up) and the same id plus 2000000 map to one command. Release
		// sends CmdId=28 with StopCount for any view, including ones that sent nothing on press.
		touchPtzCommandButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					switch (view.getId()) {
					case 2010:
					case 2002010:
						cb.clickSetPtzPresetCommand("CmdId=1");
						break;
					case 2011:
					case 2002011:
						cb.clickSetPtzPresetCommand("CmdId=0");
						break;
					case 2015:
					case 2002015:
						cb.clickSetPtzPresetCommand("CmdId=37");
						break;
					case 2016:
					case 2002016:
						cb.clickSetPtzPresetCommand("CmdId=38");
						break;
					case 2017:
					case 2002017:
						cb.clickSetPtzPresetCommand("CmdId=2");
						break;
					case 2018:
					case 2002018:
						cb.clickSetPtzPresetCommand("CmdId=3");
						break;
					default:
						break;
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					cb.clickSetPtzPresetCommand("CmdId=28&StopCount=" + ptzCmdStopCount);
				}
				return true;
			}
		};
	}
	private Context mContext;
    public LiveOO o = new LiveOO();
    public boolean IPCamAudioOpen = false; //save the MobileIcon status, in auto-reconnection
	public boolean SingleChShowFlag=false, NvrMicrophoneShowFlag=false, AudioChShowFlag=false, PtzSetupShowFlag=false;
    public boolean MultiCutShowFlag = false;
	boolean[] SingleChEnable;
	private boolean[] AudioChEnable;
	public boolean[] EZumShowOn;			//hold the flag for EZum show on/off recovery
	public boolean[] EZumRecover;
	private AnimCallback acb;
    public int AudioOnChannel = 1;

	public WebView mWebViewDoor;
	/* --------------------------------- 1,2,3,4 ---------------------------------- */
	private int textColorBtnOn=0,textColorBtnOff=0;

    public boolean LIVE_RECORD_SUPPORT = true;
	public boolean alarmoutCGIFlag;
	private View.OnClickListener clickButton;

	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP,PTZ_CMD_ANIM_LP_H;
	private DisplayMetrics dm;

	static private HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean bVCoverNVR[],bVCover16Ch[];
	private LinearLayout llVVHeader, llHeaderMenu, llLeftBar;
	private LinearLayout llMultiCut,llMultiCut_h;
	private RelativeLayout rlPlayback,rlSettings,rlPtzSetupBar,rlIVS,rlRuleEngine,rlLPR,rlFaceRecog;
	private LinearLayout llThermalBar,llVVBbar;
	private LinearLayout llLiveNvr2CutPort,llLiveNvr2CutLand;
	private LinearLayout llLiveNvr4Cut,llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr6CutPort,llLiveNvr6CutPortEmpty,llLiveNvr6CutLand,llLiveNvr6CutLandEmpty;
	private LinearLayout llLiveNvr9Cut,llLiveNvr9CutEmpty;
	private LinearLayout llLiveNvr12CutPort,llLiveNvr12CutPortEmpty,llLiveNvr12CutLand,llLiveNvr12CutLandEmpty;
	private LinearLayout llLiveNvr16Cut,llLiveNvr16CutEmpty;
    private LinearLayout llDepDvr4Cut, llDepDvr9Cut, llDepDvr16Cut;
	public  TextView tvVVDeviceTitle,tvTitleBar;
	public  TextView tvThermalMin,tvThermalMax,tvThermalVal;
	public  TextView tvMyLiveViewTitle,tvStreamInfoTitle,tvStreamInfoIP,tvStreamInfoQual,tvStreamInfoReso,tvStreamInfoAudio,tvStreamInfoRate,tvStreamInfoTime,tvStreamInfoUser,tvStreamInfoVers,tvCloudRemainTime,tvCloudRemainQuota;
	private ImageView ivMyLiveView,ivMyLiveViewEmpty,ivMyLiveViewAnim,ivGestureView,ivGestureZoom,ivQuickPTZ,ivLiveRecordingSingleCh;
	private ImageView ivBBarCmdAnimation,ivLeftBarExpand;
	private TableLayout tlStreamingInfo;
	public TableRow trCloudConnType,trCloudRemainTime,trCloudRemainQuota,trStreamInfoReso,trStreamInfoIP,trSystemLog;



	public interface AnimCallback{
		public void onAminEnd(int callBtnID, int nParam);
	}

	/**
	 * Both overloads log under the tag "MyLiveUI"; the second one uses level D.
	 */
	private void LOG(LL level,String message) { PelmetraLib.LOG(level,"MyLiveUI",message); }
	private void LOG(String message) { PelmetraLib.LOG(LL.D,"MyLiveUI",message); }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG("LiveViewMobileUI onCreate()");

		PelmetraLib.TranslateAnimation(this,true);
		// requestWindowFeature must run before setContentView below, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title
		if (PelmetraLib.SDK_API_35) {
			PelmetraLib.SetStatusBarBgColor(this);
		}
		else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN // hide stuff like battery, clock, etc....
					,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.live_view_mobile);
		// Keeps the screen on while the stream is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on while streaming
		mContext=this;

		/* ------------------- MENUs, LAYOUTs ------------------ */
		findViewById(R.id.ivBack).setOnClickListener(clickButton);
		llVVHeader=findViewById(R.id.llVVHeader);
		findViewById(R.id.ivHeaderMenu).setOnClickListener(clickButton);
		llHeaderMenu=(LinearLayout)findViewById(R.id.llHeaderMenu);
		rlPlayback=(RelativeLayout)findViewById(R.id.rlPlayback);
		rlIVS=(RelativeLayout)findViewById(R.id.rlIVS);
		rlLPR=(RelativeLayout)findViewById(R.id.rlLPR);
		findViewById(R.id.rlInformation).setOnClickListener(clickButton);
		rlSettings=(RelativeLayout)findViewById(R.id.rlSettings);
		rlRuleEngine=(RelativeLayout)findViewById(R.id.rlRuleEngine);
		rlFaceRecog=(RelativeLayout)findViewById(R.id.rlFaceRecog);			//Face Recognition
		mWebViewDoor=(WebView)findViewById(R.id.wvDoorWebView);
		llVVBbar=findViewById(R.id.llVVBbar);
		(ibSnapshot=(ImageButton)findViewById(R.id.ibSnapshot)).setOnClickListener(clickButton);
		(ibRecorder=(ImageButton)findViewById(R.id.ibRecorder)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		ivLiveRecordingSingleCh=(ImageView)findViewById(R.id.ivLiveRecordingSingleCh); //for single ch display
		findViewById(R.id.ivRecDivider).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		llMultiCut=(LinearLayout)findViewById(R.id.llMultiCut);
		rlPtzSetupBar=(RelativeLayout)findViewById(R.id.rlPtzSetupBar);

		/* ---------------------------------- PTZ / ALARM_OUT -------------------------------------- */
		ivBBarCmdAnimation =(ImageView)findViewById(R.id.ivBBarCmdAnimation);
		PTZ_CMD_ANIM_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0,0,0,0);
		PTZ_CMD_ANIM_LP_H=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The landscape variant keeps a scaled 60 right margin, while the portrait variant keeps
		// none.
		PTZ_CMD_ANIM_LP_H.setMargins(0,0,sc(60),0);

		(ivLeftBarExpand =(ImageView)findViewById(R.id.ivLeftBarExpand)).setOnClickListener(clickButton);
		findViewById(R.id.ivLeftBarClose).setOnClickListener(clickButton);
		llLeftBar =(LinearLayout)findViewById(R.id.llLeftBar);
		(ibSnapshot_h=(ImageButton)findViewById(R.id.ibSnapshot_h)).setOnClickListener(clickButton);
		(ibRecorder_h=(ImageButton)findViewById(R.id.ibRecorder_h)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		findViewById(R.id.ivRecDivider_h).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		(ibImgScale_h=(ImageButton)findViewById(R.id.ibImgScale_h)).setOnClickListener(clickButton);
		llMultiCut_h=(LinearLayout)findViewById(R.id.llMultiCut_h);

		textColorBtnOn =getResources().getColor(R.color.white);
		textColorBtnOff=getResources().getColor(R.color.header_bg);
		ivMyLiveView =(ImageView)findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty =(ImageView)findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim =(ImageView)findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView=(ImageView)findViewById(R.id.ivGestureView);
		ivGestureZoom=(ImageView)findViewById(R.id.ivGestureZoom);
		ivQuickPTZ=(ImageView)findViewById(R.id.ivQuickPTZ);

		llLiveNvr2CutPort=(LinearLayout)findViewById(R.id.llLiveNvr2CutPort);
		llLiveNvr2CutLand=(LinearLayout)findViewById(R.id.llLiveNvr2CutLand);
		llLiveNvr4Cut=(LinearLayout)findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty=(LinearLayout)findViewById(R.id.llLiveNvr4CutEmpty);
		llLiveNvr6CutPort=(LinearLayout)findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty=(LinearLayout)findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand=(LinearLayout)findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty=(LinearLayout)findViewById(R.id.llLiveNvr6CutLandEmpty);
		llLiveNvr9Cut=(LinearLayout)findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty=(LinearLayout)findViewById(R.id.llLiveNvr9CutEmpty);
		llLiveNvr12CutPort=(LinearLayout)findViewById(R.id.llLiveNvr12CutPort);
		llLiveNvr12CutPortEmpty=(LinearLayout)findViewById(R.id.llLiveNvr12CutPortEmpty);
		llLiveNvr12CutLand=(LinearLayout)findViewById(R.id.llLiveNvr12CutLand);
		llLiveNvr12CutLandEmpty=(LinearLayout)findViewById(R.id.llLiveNvr12CutLandEmpty);
		llLiveNvr16Cut=(LinearLayout)findViewById(R.id.llLiveNvr16Cut);
		llLiveNvr16CutEmpty=(LinearLayout)findViewById(R.id.llLiveNvr16CutEmpty);
		llDepDvr4Cut =(LinearLayout)findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut =(LinearLayout)findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut=(LinearLayout)findViewById(R.id.llDepDvr16Cut);

		tvVVDeviceTitle =(TextView)findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar =(TextView)findViewById(R.id.tvTitleBar);

		llThermalBar=(LinearLayout)findViewById(R.id.llThermalBar);
		tvThermalMin=(TextView)findViewById(R.id.tvThermalMin);
		tvThermalMax=(TextView)findViewById(R.id.tvThermalMax);
		tvThermalVal=(TextView)findViewById(R.id.tvThermalVal);

		tvMyLiveViewTitle=(TextView)findViewById(R.id.tvMyLiveViewTitle);
		tvStreamInfoTitle=(TextView)findViewById(R.id.tvStreamInfoTitle);	//streaming info, camera name
		tvStreamInfoIP=(TextView)findViewById(R.id.tvStreamInfoIP);			//streaming info
		tvStreamInfoReso=(TextView)findViewById(R.id.tvStreamInfoReso);				//streaming info
		tvStreamInfoQual=(TextView)findViewById(R.id.tvStreamInfoQual);				//streaming info
		tvStreamInfoAudio=(TextView)findViewById(R.id.tvStreamInfoAudio);			//streaming info
		tvStreamInfoRate=(TextView)findViewById(R.id.tvStreamInfoRate);				//streaming info
		tvStreamInfoTime=(TextView)findViewById(R.id.tvStreamInfoTime);				//streaming info
		tvStreamInfoUser=(TextView)findViewById(R.id.tvStreamInfoUser);				//streaming info
		tvStreamInfoVers=(TextView)findViewById(R.id.tvStreamInfoVers);				//streaming info
		tvCloudRemainTime=(TextView)findViewById(R.id.tvCloudRemainTime);			//streaming info
		tvCloudRemainQuota=(TextView)findViewById(R.id.tvCloudRemainQuota);			//streaming info
		(btnBuy =(Button)findViewById(R.id.btnBuy)).setOnClickListener(clickButton);
		(btnSystemLog =(Button)findViewById(R.id.btnSystemLog)).setOnClickListener(clickButton);
		findViewById(R.id.btnPushByChannel).setOnClickListener(clickButton);
		(tlStreamingInfo=(TableLayout)findViewById(R.id.tlStreamingInfo)).setColumnShrinkable(1, true);
		trCloudConnType=(TableRow)findViewById(R.id.trCloudConnType);	//streaming info
		trCloudRemainTime=(TableRow)findViewById(R.id.trCloudRemainTime);			//streaming info
		trCloudRemainQuota=(TableRow)findViewById(R.id.trCloudRemainQuota);			//streaming info
		trStreamInfoIP=(TableRow)findViewById(R.id.trStreamInfoIP);					//streaming info
		trStreamInfoReso=(TableRow)findViewById(R.id.trStreamInfoReso);				//streaming info
		trSystemLog=(TableRow)findViewById(R.id.trSystemLog);
		dm = getResources().getDisplayMetrics();

		/* ----------------------------------- [[VideoView]] [2D_3D] [PTZ_SS] ---------------------------------- */

		acb=new AnimCallback(){
			@Override
			public void onAminEnd(int callBtnID, int nParam) {
				// Each panel's flag flips only when its button animation ends, so the show method
				// that follows reads the new state. For example, case 2 turns MultiCutShowFlag
				// from false to true, then draws the panel open.
				switch(callBtnID){
					case 2: MultiCutShowFlag^=true; showMultiCutPanel(); break;
					case 3: SingleChShowFlag^=true; showSingleChPanel(); break;
					case 4: AudioChShowFlag^=true;
						// IPCams outside the IsOemUoi build and lite IPCs use a single audio
						// toggle instead of the per-channel panel.
						if(   (o.IsIPCam && !EagleEyes.IsOemUoi)
							||(o.isPelmetraLiteIPCFlag) ){
							if(!o.IPCAMMobileIconAudioOut){ //save current settings to hold on for panel sync
								// Tells the device only when the state really changes.
								// IPCamAudioOpen keeps the last state so it can be restored on
								// auto-reconnection.
								if(IPCamAudioOpen!=AudioChShowFlag ) cb.setIPCamAudio(AudioChShowFlag);
								IPCamAudioOpen=AudioChShowFlag;
							}
							showIPCamAudioPanel();
						}
						else{ showAudioChPanel(); } //dvr/nvr
						break;
					case 5: showPtzControlPanel(); break;
					// When alarm-out control is supported and its CGI flag is set, this button
					// does not toggle the PTZ setup panel.
					case 6: if(!o.IsSupportAlarmOutControl || !alarmoutCGIFlag){
								PtzSetupShowFlag^=true; showPtzSetupPanel(nParam);
							}
							break;
					case 31:NvrMicrophoneShowFlag^=true;showNvrMicrophonePanel();break;
					default:break;
				}
			}
		};
		// Read here against the placeholder o; multi-channel devices read it again in initUI. A
		// non-numeric stored value makes parseInt throw NumberFormatException.
		String aud=PelmetraLib.GetDeviceExtraDataPref(this,6,o,"1");
		AudioOnChannel=o.DefaultAudioCH=Integer.parseInt(aud);
	}

	public void initUI(LiveOO _o,Callback _cb){
		o=_o;
		cb=_cb; //hold for user events
		// Gives the UI library access to this activity's views and to the same LiveOO instance.
		mUILib=new LiveViewMobileUI_Lib(this,o); //prepare this for partial UI access

		/* ------------------------- for supports control panel ---------------------- */
		int ct=o.VideoChNum;
		MAX_CH=ct;
		LiveRec=new int[ct];
		bVCoverNVR=new boolean[ct]; bVCover16Ch=new boolean[ct]; bVLossNVR=new boolean[ct]; bVLoss16Ch=new boolean[ct];
		// Allocated only once, so its contents and its length from the first call persist across
		// later initUI calls.
		if(iNvrBoxMode==null) iNvrBoxMode=new int[ct];
		bNvrCutProgress=new boolean[ct];
		// One slot larger than the channel count, so index ct is valid. For example, 16 channels
		// give indices 0 to 16.
		SingleChEnable=new boolean[ct+1]; AudioChEnable=new boolean[ct+1]; EZumShowOn=new boolean[ct+1]; EZumRecover=new boolean[ct+1];

		// Single-channel devices skip these preferences and keep the audio channel read in
		// onCreate.
		if(ct>1) {
			o.IsDisplayChTitle =PelmetraLib.GetDeviceExtraDataPref(this, 3, o, "false").equals("true");
			String aud=PelmetraLib.GetDeviceExtraDataPref(this,6,o,"1"); AudioOnChannel=o.DefaultAudioCH=Integer.parseInt(aud);
		}
		/* ------------------------------------ SPECIAL_ROUTINE ------------------------------------ */
		trCloudConnType.setVisibility(!o.IsCloud&&!o.IsQRCode||o.NATT_EN&&o.NATT_CONNECT_OK_TYPE!=48?View.GONE:View.VISIBLE);
		// A buddy cloud connection with a nonzero per-connection time always shows the
		// remaining-time row. Otherwise it shows only for cloud or QR code with NAT traversal
		// enabled and connect type 50.
		if( o.IsCloud&&o.co.IsBuddy&&!o.co.connct_time_each.equals("0") ){
			trCloudRemainTime.setVisibility(View.VISIBLE);
		}
		else{
			trCloudRemainTime.setVisibility(!o.IsCloud&&!o.IsQRCode ||!o.NATT_EN||o.NATT_CONNECT_OK_TYPE!=50?View.GONE:View.VISIBLE);
		}
		trStreamInfoIP.setVisibility(!o.IsCloud&&!o.IsQRCode ?View.VISIBLE:View.GONE);
        trStreamInfoReso.setVisibility(!o.IsCloud&&!o.IsQRCode ?View.VISIBLE:View.GONE);
		trSystemLog.setVisibility(View.VISIBLE);

		/* ----------------------------------- 1234_PANELS ---------------------------------- */
		tvVVDeviceTitle.setText(o.Title);
		tvStreamInfoTitle.setText(o.Title);
		tvStreamInfoIP.setText(o.URI_TITLE);
		tvStreamInfoVers.setText(o.FwVersion);

		// These maps are static, so every initUI clears the EZum and HDD state left by any earlier
		// device.
		recoverEZum=new HashMap<String, HashMap<String, String>>();
		HddExtraInfoMap=null; HddPhysicalInfoMap=null; HddPhysicalIndexMap=null;
	}

	/* ----------------------------------- COMMON METHODs () ------------------------------ */

	private void showHeaderMenu(){
		// The header menu does not move while a live-record edit is open.
		if(LIVE_RECORD_SUPPORT&&CareLiveRecord&&LiveRecEdit) return;	//wait Edit finish...
		// Slides by a scaled 72: showing goes from -72 to 0 and hiding from 0 to -72. The flag
		// flips only at animation end, so a tap during the 300 ms animation repeats the old
		// direction.
		float fromYDelta=HeaderMenuShowFlag?0:sc(-72),toYDelta=HeaderMenuShowFlag?sc(-72):0;
		// Made visible first so the hide animation can be seen; it is hidden again at the end.
		llHeaderMenu.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0,0,fromYDelta,toYDelta);
		animation.setDuration(300);
		Animation.AnimationListener am=new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				HeaderMenuShowFlag^=true; 			//finish the Header menu_animation and turn to true, rotation & toggle again
				llHeaderMenu.setVisibility(HeaderMenuShowFlag?View.VISIBLE:View.GONE);
				// Device information opens only after the menu has fully closed, so the two never
				// overlap.
				if(!HeaderMenuShowFlag&&DevInfoFlag) showInformation();
			}
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		};
		animation.setAnimationListener(am);
		llHeaderMenu.startAnimation(animation);
	}

	private void showLeftBar(){
		// Same scheme as the header menu, on the X axis. The expand arrow is hidden while the bar
		// moves.
		float fromXDelta=LeftBarShowFlag?0:sc(-72),toXDelta=LeftBarShowFlag?sc(-72):0;
		llLeftBar.setVisibility(View.VISIBLE); ivLeftBarExpand.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,toXDelta,0,0);
		animation.setDuration(300);
		Animation.AnimationListener am=new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				LeftBarShowFlag=!LeftBarShowFlag; 			//finish the leftBar_animation and toggle the flag
				llLeftBar.setVisibility(LeftBarShowFlag?View.VISIBLE:View.GONE);
				ivLeftBarExpand.setVisibility(!LeftBarShowFlag?View.VISIBLE:View.GONE);
				// Closing the left bar also runs checkPanels(0) on the panels that belong to it.
				if(!LeftBarShowFlag) checkPanels(0);
			}
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		};
		animation.setAnimationListener(am);
		llLeftBar.startAnimation(animation);
	}

	private void showSingleChAnim(){
		// Fades in when the panel is currently hidden. SingleChShowFlag is not changed here.
		int f1=!SingleChShowFlag?R.anim.fadein:R.anim.fadeout;
		LOG(LL.V,"showSingleChAnim()");
		// Portrait animates the pager together with its arrow, while landscape animates only the
		// scroll view.
		if(bPortrait) {
			startAnimationBC(3,f1,vpSingleCh,ivSingleChArrow,0);
		} else {
			startAnimationBC(3,f1,svSingleCh_h,null,0);
		}
	}
    public boolean IsHomeKey = true;
    public boolean bPortrait = true;
    public LiveViewMobileUI_Lib mUILib;
    private ImageButton ibNvrMic;
    private ImageButton ibNvrMic_h;
    private LinearLayout llIPCamAudio;
    private LinearLayout llIPCamAudio_h;
    private ScrollView svSingleCh_h;
    private ScrollView svNvrMicrophone_h;
    private ScrollView svAudioCh_h;
    private KScrollView svPtzControl_h;
    private ViewPager vpSingleCh;
    private ViewPager vpNvrMicrophone;
    private ViewPager vpAudioCh;
    private ImageView ivSingleChArrow;
    private ImageView ivAudioChArrow;
    private ImageView ivMultiCutArrow;
    public boolean PtzOn = false;
    public boolean NvrPtzSwipeForDPTZ = false;
    public boolean AudioOnEnable = false;
    public boolean SpeakerEnable = false;
    public boolean SpeakerOpen = false;
    public boolean SpeakerPermission = false;
    public int NvrSpeakerCh = 0;
    public int SingleChNo = 0;
    private ViewPager vpPtzControl;
    private ImageView ivPtzControlArrow;
    public boolean[] bVLoss16Ch;
    String[] arrNvrMic;
    private View.OnTouchListener touchPtzCommandButton;
    private View.OnTouchListener touchPtzZoomInButton;
    private View.OnTouchListener touchPtzZoomOutButton;
    
    /**
     * Rebuilding the channel buttons only happens while the panel is shown. Hiding it only changes
     * visibility and icons.
     */
    private void showSingleChPanel() {
        this.vpSingleCh.setVisibility((this.bPortrait && this.SingleChShowFlag) ? View.VISIBLE : View.GONE);
        this.ivSingleChArrow.setVisibility((this.bPortrait && this.SingleChShowFlag) ? View.VISIBLE : View.GONE);
        this.ibSingleCh.setImageResource((this.bPortrait && this.SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);
        this.svSingleCh_h.setVisibility(((!this.bPortrait && this.SingleChShowFlag) ? View.VISIBLE : View.GONE));
        this.ibSingleCh_h.setImageResource((!this.bPortrait && this.SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);
        if (this.SingleChShowFlag) {
            this.checkSingleChButtons();
        }
    }
    
    /**
     * Order matters. The enable flags are refreshed first, then mUILib displays the buttons, and
     * only then is the enabled and pressed state applied to the buttons that findViewById finds.
     */
    private void checkSingleChButtons() {
        if (this.o.IsIndep) {
            this.updateSingleChEnable();
        }
        this.mUILib.displaySingleChButtons();
        this.displaySingleChButtonsEnable();
    }
    
    /**
     * This only ever clears entries and never sets one back to true. Any exception, including a
     * short SingleChEnable array, stops the loop and leaves the remaining entries as they were.
     */
    private void updateSingleChEnable() {
        try {
            this.cb.getNvrVLossCover();
            // Channels with video loss or cover are disabled (channel numbers start at 1)
            for (int i = 0; i < this.bVLoss16Ch.length; ++i) {
                if (this.bVLoss16Ch[i] || this.bVCover16Ch[i]) {
                    this.SingleChEnable[i + 1] = false;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Every button lookup is null-checked, so channels without a button are skipped. Where a
     * button exists, SingleChEnable[i] is read, so the array needs an entry for each such channel
     * number.
     */
    public void displaySingleChButtonsEnable() {
        for (int i = 1; i <= LiveViewMobileUI.MAX_CH; ++i) {
            final ImageButton ib = (ImageButton)this.findViewById(this.mUILib.getChannelResId(true, i, true));
            if (ib != null) {
                // The selected channel's icon is set 200 ms later, and the runnable reads
                // SingleChNo when it runs, not when it is posted. Example: if SingleChNo is 3 and
                // the button is disabled, the drawable is "live_ch3_g".
                if (i == this.SingleChNo) {
                    final Handler handler = new Handler();
                    handler.postDelayed((Runnable)new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int resid;
                                if (ib.isEnabled()) {
                                    ib.setPressed(true);
                                    resid = LiveViewMobileUI.this.getResources().getIdentifier("live_ch" + LiveViewMobileUI.this.SingleChNo + "_b", "drawable", LiveViewMobileUI.this.getPackageName());
                                }
                                else {
                                    resid = LiveViewMobileUI.this.getResources().getIdentifier("live_ch" + LiveViewMobileUI.this.SingleChNo + "_g", "drawable", LiveViewMobileUI.this.getPackageName());
                                }
                                ib.setImageResource(resid);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200L);
                }
                else {
                    ib.setPressed(false);
                    ib.setImageResource(this.SingleChEnable[i] ? this.getResources().getIdentifier("live_ch" + i, "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_ch" + i + "_g", "drawable", this.getPackageName()));
                }
                // This runs before the delayed runnable, so ib.isEnabled() inside the runnable
                // already sees the new state.
                ib.setEnabled(this.SingleChEnable[i]);
            }
            // The second button (last argument false) only gets its pressed and enabled state. Its
            // image is not changed here.
            final ImageButton ib2 = (ImageButton)this.findViewById(this.mUILib.getChannelResId(true, i, false));
            if (ib2 != null) {
                ib2.setPressed(i == this.SingleChNo);
                ib2.setEnabled(this.SingleChEnable[i]);
            }
        }
    }
    
    private void showNvrMicrophoneAnim() {
        // The animation is picked from the current flag: shown means fade out. The flag itself is
        // not changed in this method.
        final int anim = this.NvrMicrophoneShowFlag ? R.anim.fadeout : R.anim.fadein;
        this.LOG(LL.V, "showNvrMicrophoneAnim()");
        if (this.bPortrait) {
            this.startAnimationBC(31, anim, (View)this.vpNvrMicrophone, (View)this.ivSingleChArrow, 0);
        }
        else {
            this.startAnimationBC(31, anim, (View)this.svNvrMicrophone_h, (View)null, 0);
        }
    }
    
    private void showNvrMicrophonePanel() {
        // Returns early if the portrait pager was never set, so nothing else in this method is
        // touched.
        if (this.vpNvrMicrophone == null) {
            return;
        }
        this.vpNvrMicrophone.setVisibility((this.bPortrait && this.NvrMicrophoneShowFlag) ? View.VISIBLE : View.GONE);
        // The arrow stays hidden while the speaker is enabled, even if the panel is open.
        this.ivSingleChArrow.setVisibility((this.bPortrait && this.NvrMicrophoneShowFlag && !this.SpeakerEnable) ? View.VISIBLE : View.GONE);
        this.svNvrMicrophone_h.setVisibility(((!this.bPortrait && this.NvrMicrophoneShowFlag) ? View.VISIBLE : View.GONE));
        if (this.SpeakerEnable) {
            this.ivMicrophone.setVisibility(View.VISIBLE);
            this.ibNvrMic.setImageResource(R.drawable.live_speaker_b);
            this.ibNvrMic_h.setImageResource(R.drawable.live_speaker_b);
            String title_text = "";
            try {
                // Speaker channel 0 uses the first arrNvrMic label. Otherwise the channel title is
                // used unless it is null, the text "null" or empty, in which case the label is
                // built from the number. Example: channel 5 with no title gives "CH5". Any
                // exception leaves the title empty, so the bar shows "<speaker>: ".
                if (this.NvrSpeakerCh == 0) {
                    title_text = this.arrNvrMic[0];
                }
                else if (this.o.ChannelTitle[this.NvrSpeakerCh] != null && !this.o.ChannelTitle[this.NvrSpeakerCh].equals("null") && !this.o.ChannelTitle[this.NvrSpeakerCh].equals("")) {
                    title_text = this.o.ChannelTitle[this.NvrSpeakerCh];
                }
                else {
                    title_text = "CH" + this.NvrSpeakerCh;
                }
            }
            catch (Exception ex) {}
            this.tvTitleBar.setText((CharSequence)(this.getString(R.string.speaker) + ": " + title_text));
        }
        else {
            this.ivMicrophone.setVisibility(View.GONE);
            this.tvTitleBar.setText((CharSequence)"");
            this.ibNvrMic.setImageResource(this.bPortrait ? (this.NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_g : R.drawable.live_nvr_microphone_w) : R.drawable.live_nvr_microphone_w);
            this.ibNvrMic_h.setImageResource(!this.bPortrait ? (this.NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_g : R.drawable.live_nvr_microphone_w) : R.drawable.live_nvr_microphone_w);
            // The speaker is closed through the callback before the flag is cleared, so
            // clickSpeaker(false) is sent once per open.
            if (this.SpeakerOpen) {
                this.cb.clickSpeaker(false);
                this.SpeakerOpen = false;
            }
        }
        if (this.NvrMicrophoneShowFlag) {
            this.mUILib.displayNvrMicrophoneButtons();
        }
    }
    
    public void setNvrMicrophoneChOn(final int ch) {
        // Channel 0 means 0. For other channels, the number comes from parsing arrNvrMic[ch] as an
        // int, and a non-numeric entry throws NumberFormatException to the caller.
        this.NvrSpeakerCh = ((ch == 0) ? 0 : Integer.parseInt(this.arrNvrMic[ch]));
        this.SpeakerEnable = true;
        this.SpeakerOpen = true;
        this.showNvrMicrophoneAnim();
        // SpeakerEnable and SpeakerOpen are already true here. When PelmetraLib.SDK_API_23 is set,
        // the speaker is only switched on in onActivityResult after the permission screen returns.
        // IsHomeKey is cleared before launching that activity.
        if (PelmetraLib.SDK_API_23) {
            this.IsHomeKey = false;
            this.SpeakerPermission = true;
            this.startActivityForResult(new Intent(this, AudioRecordPermission.class), 1008);
        }
        else {
            this.cb.clickSpeaker(true);
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1008 must match the one used in setNvrMicrophoneChOn.
        if (requestCode == 1008) {
            this.SpeakerPermission = false;
            // -1 is Activity.RESULT_OK, which opens the speaker. 1 shows the microphone-permission
            // dialog. Any other result code does nothing.
            if (resultCode == -1) {
                this.cb.clickSpeaker(true);
            }
            else if (resultCode == 1) {
                PelmetraLib.showAlarmDialog(this, this.getString(R.string.request_permission), String.format(this.getString(R.string.msg_microphone_permission_deny), this.getString(R.string.app_name)));
            }
        }
    }
    
    private void showAudioChAnim() {
        final int anim = this.AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;
        if (this.bPortrait) {
            this.startAnimationBC(4, anim, (View)this.vpAudioCh, (View)this.ivAudioChArrow, 0);
        }
        else {
            this.startAnimationBC(4, anim, (View)this.svAudioCh_h, (View)null, 0);
        }
    }
    
    private void showAudioChPanel() {
        this.vpAudioCh.setVisibility((this.bPortrait && this.AudioChShowFlag) ? View.VISIBLE : View.GONE);
        this.ivAudioChArrow.setVisibility((this.bPortrait && this.AudioChShowFlag) ? View.VISIBLE : View.GONE);
        this.ibAudioCh.setImageResource((this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
        this.svAudioCh_h.setVisibility(((!this.bPortrait && this.AudioChShowFlag) ? View.VISIBLE : View.GONE));
        this.ibAudioCh_h.setImageResource((!this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
        this.mUILib.displayAudioChButtons();
        this.displayAudioChButtonsEnable();
    }
    
    private void displayAudioChButtonsEnable() {
        try {
            // Video-loss and cover state is refreshed first because an audio channel is only
            // enabled when its video channel is enabled too.
            if (this.o.IsIndep) {
                this.updateSingleChEnable();
            }
            ImageButton ibAudioOn = (ImageButton)this.findViewById(R.id.ibAudioOn);
            if (ibAudioOn != null) {
                ibAudioOn.setImageResource(this.AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on);
            }
            ibAudioOn = (ImageButton)this.findViewById(R.id.ibAudioOn_h);
            if (ibAudioOn != null) {
                ibAudioOn.setImageResource(this.AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w);
            }
            // A channel is enabled only when audio is on, the channel is inside AudioChEnable,
            // AudioChEnable[ch] is true and SingleChEnable[ch] is true. The length check comes
            // before the index, so a short AudioChEnable disables a channel instead of throwing.
            // Any exception ends the loop silently.
            for (int ch = 1; ch <= this.o.AudioChNum; ++ch) {
                final ImageButton ibAudio = (ImageButton)this.findViewById(this.mUILib.getChannelResId(false, ch, true));
                if (ibAudio != null) {
                    if (ch == this.AudioOnChannel) {
                        final Handler handler = new Handler();
                        handler.postDelayed((Runnable)new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int resid;
                                    if (ibAudio.isEnabled()) {
                                        ibAudio.setPressed(true);
                                        resid = LiveViewMobileUI.this.getResources().getIdentifier("live_voice" + LiveViewMobileUI.this.AudioOnChannel + "_b", "drawable", LiveViewMobileUI.this.getPackageName());
                                    }
                                    else {
                                        resid = LiveViewMobileUI.this.getResources().getIdentifier("live_voice" + LiveViewMobileUI.this.AudioOnChannel + "_g", "drawable", LiveViewMobileUI.this.getPackageName());
                                    }
                                    ibAudio.setImageResource(resid);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 200L);
                    }
                    else {
                        ibAudio.setPressed(false);
                        ibAudio.setImageResource((this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch]) ? this.getResources().getIdentifier("live_voice" + ch, "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_voice" + ch + "_g", "drawable", this.getPackageName()));
                    }
                    ibAudio.setEnabled(this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch]);
                }
                final ImageButton ibAudio2 = (ImageButton)this.findViewById(this.mUILib.getChannelResId(false, ch, false));
                if (ibAudio2 != null) {
                    final boolean bEnable = this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch];
                    // Icon suffix for the second button: "_b" when it is the active channel and
                    // audio is on and the channel is enabled, "_w" when it is enabled otherwise,
                    // and "_g" when disabled. Example: active channel 2 that is enabled gives
                    // "live_voice2_b".
                    ibAudio2.setImageResource((ch == this.AudioOnChannel && this.AudioOnEnable) ? (bEnable ? this.getResources().getIdentifier("live_voice" + ch + "_b", "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_voice" + ch + "_g", "drawable", this.getPackageName())) : (bEnable ? this.getResources().getIdentifier("live_voice" + ch + "_w", "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_voice" + ch + "_g", "drawable", this.getPackageName())));
                    ibAudio2.setPressed(ch == this.AudioOnChannel);
                    ibAudio2.setEnabled(this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch]);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    private void showIPCamAudioAnim() {
        // The panel only fades when there are audio channels and IPCAMMobileIconAudioOut is set.
        // Otherwise the button acts as a plain toggle: the XOR flips IPCamAudioOpen, the callback
        // is told, and the panel is redrawn.
        if (this.o.AudioChNum > 0 && this.o.IPCAMMobileIconAudioOut) {
            final int anim = this.AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;
            if (this.bPortrait) {
                this.startAnimationBC(4, anim, (View)this.llIPCamAudio, (View)this.ivAudioChArrow, 0);
            }
            else {
                this.startAnimationBC(4, anim, (View)this.llIPCamAudio_h, (View)null, 0);
            }
        }
        else {
            this.IPCamAudioOpen ^= true;
            this.cb.setIPCamAudio(this.IPCamAudioOpen);
            this.showIPCamAudioPanel();
        }
    }
    
    private void showIPCamAudioPanel() {
        // Panel visibility requires at least one audio channel. The button highlight ignores this
        // and follows only orientation and AudioChShowFlag.
        final boolean bEnable = this.o.AudioChNum > 0;
        if (this.o.IPCAMMobileIconAudioOut) {
            this.llIPCamAudio.setVisibility((this.bPortrait && this.AudioChShowFlag && bEnable) ? View.VISIBLE : View.GONE);
            this.ivAudioChArrow.setVisibility((this.bPortrait && this.AudioChShowFlag && bEnable) ? View.VISIBLE : View.GONE);
            this.ibAudioCh.setImageResource((this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
            this.llIPCamAudio_h.setVisibility(((!this.bPortrait && this.AudioChShowFlag && bEnable) ? View.VISIBLE : View.GONE));
            this.ibAudioCh_h.setImageResource((!this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
        }
        else {
            this.llIPCamAudio.setVisibility(View.GONE);
            this.ivAudioChArrow.setVisibility(View.GONE);
            // In toggle mode the button shows the open or closed state ("_b" or "_w") instead of a
            // panel highlight.
            this.ibAudioCh.setImageResource(this.bPortrait ? (this.IPCamAudioOpen ? R.drawable.live_audio_on2_b : R.drawable.live_audio_on2_w) : R.drawable.live_audio_on2_w);
            this.llIPCamAudio_h.setVisibility(View.GONE);
            this.ibAudioCh_h.setImageResource(!this.bPortrait ? (this.IPCamAudioOpen ? R.drawable.live_audio_on2_b : R.drawable.live_audio_on2_w) : R.drawable.live_audio_on2_w);
        }
        if (bEnable) {
            this.displayIPCamAudioButtons();
        }
    }
    
    private void showMultiCutAnim() {
        final int anim = this.MultiCutShowFlag ? R.anim.fadeout : R.anim.fadein;
        if (this.bPortrait) {
            this.startAnimationBC(2, anim, (View)this.llMultiCut, (View)this.ivMultiCutArrow, 0);
        }
        else {
            this.startAnimationBC(2, anim, (View)this.llMultiCut_h, (View)null, 0);
        }
    }
    
    private void showMultiCutPanel() {
        this.llMultiCut.setVisibility((this.bPortrait && this.MultiCutShowFlag) ? View.VISIBLE : View.GONE);
        this.ivMultiCutArrow.setVisibility((this.bPortrait && this.MultiCutShowFlag) ? View.VISIBLE : View.GONE);
        this.ibMultiCut.setImageResource((this.bPortrait && this.MultiCutShowFlag) ? R.drawable.live_cut_g : R.drawable.live_cut);
        this.llMultiCut_h.setVisibility(((!this.bPortrait && this.MultiCutShowFlag) ? View.VISIBLE : View.GONE));
        this.ibMultiCut_h.setImageResource((!this.bPortrait && this.MultiCutShowFlag) ? R.drawable.live_cut_g : R.drawable.live_cut);
    }
    
    private void showPtzControlAnim() {
        final int anim = this.PtzControlShowFlag ? R.anim.fadeout : R.anim.fadein;
        // Unlike the other ...Anim methods, this one flips the flag before animating. The
        // animation is chosen from the old value. Landscape does not animate and redraws the panel
        // directly.
        this.PtzControlShowFlag = !this.PtzControlShowFlag;
        if (this.bPortrait) {
            this.startAnimationBC(5, anim, (View)this.vpPtzControl, (View)this.ivPtzControlArrow, 0);
        }
        else {
            this.showPtzControlPanel();
        }
    }
    
    public void showPtzControlPanel() {
        this.LOG(LL.V, "showPtzControlPanel() bPortrait=" + this.bPortrait);
        this.vpPtzControl.setVisibility((this.bPortrait && this.PtzControlShowFlag) ? View.VISIBLE : View.GONE);
        this.ivPtzControlArrow.setVisibility((this.bPortrait && this.PtzControlShowFlag) ? View.VISIBLE : View.GONE);
        this.ibPtzControl.setImageResource((this.bPortrait && this.PtzControlShowFlag) ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        this.ibPtzControl_h.setImageResource((!this.bPortrait && this.PtzControlShowFlag) ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        this.svPtzControl_h.setVisibility(((!this.bPortrait && this.PtzControlShowFlag) ? View.VISIBLE : View.GONE));
        // Closing PTZ control also closes the setup bar. 4 is View.INVISIBLE, so the bar keeps its
        // layout space.
        if (!this.PtzControlShowFlag && this.PtzSetupShowFlag) {
            this.PtzSetupShowFlag = false;
            this.rlPtzSetupBar.setVisibility(4);
        }
        // Redrawing the panel always switches quick PTZ off. 8 is View.GONE.
        if (this.o.myQuickPtzOn) {
            this.o.myQuickPtzOn = false;
            this.ivQuickPTZ.setVisibility(8);
        }
        this.initPtzControlPanel();
        this.updatePtzButtons();
        // Button 2028 is looked up after initPtzControlPanel() and updatePtzButtons(). The setup
        // flag is false for isPelmetraLiteIPCFlag and true otherwise, and showPtzSetupPanel(2028)
        // runs either way.
        if (this.PtzControlShowFlag) {
            final ImageButton ib = (ImageButton)this.findViewById(2028);
            if (ib != null) {
                if (this.o.isPelmetraLiteIPCFlag) {
                    this.PtzSetupShowFlag = false;
                }
                else {
                    this.PtzSetupShowFlag = true;
                }
                this.showPtzSetupPanel(2028);
            }
        }
        else if (this.PtzOn) {
            this.SetPtzSwipe(true);
        }
        // IsSupportPTZCgi takes precedence over isPelmetraLiteIPCFlag. Listeners are attached on
        // every call, and setOnTouchListener replaces any earlier listener. Missing ids are
        // skipped.
        if (this.o.IsSupportPTZCgi) {
            ImageButton ib2 = (ImageButton)this.findViewById(2011);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzZoomInButton);
            }
            ib2 = (ImageButton)this.findViewById(2010);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzZoomOutButton);
            }
        }
        else if (this.o.isPelmetraLiteIPCFlag) {
            ImageButton ib2 = (ImageButton)this.findViewById(2011);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2010);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2015);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2016);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2017);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2018);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002011);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002010);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002015);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002016);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002017);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002018);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
        }
    }
    
    public void updatePtzButtons() {
        this.showDPTZ_Btns();
        // Swipe only follows the DPTZ state when NvrPtzSwipeForDPTZ is set. Otherwise the current
        // swipe setting is left alone.
        if (this.NvrPtzSwipeForDPTZ) {
            this.SetPtzSwipe(this.o.myPtzDPTZOn);
        }
        if (this.o.IsSupportFrameRateControl) {
            this.showFrameRateBtn();
        }
        if (this.o.isRisetechSecurity) {
            this.setRiseTechSecurityBtn();
        }
    }
  private int PtzBtnKey = 0;
  private int iPreset = -1;

  int PresetIDMin;
  int PresetIDMax;
  String beforePresetID;
  private int[] PtzBtnArr;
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
    public boolean bRecord = false;
    public boolean RelayPanelShowFlag = false;
    public boolean DoorPanelShowFlag = false;
    private ViewPager vpUoiControlBtn = null;

    private int iAlarmoutDuration = -1;

    // Home automation
    public HAOO mHA;
    public WebView mWebViewHA;
    public boolean doorCGIFlag = false;
    private boolean isRollingDoorEnable;

    final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			LOG(LL.V, "from web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			// Confirming at once lets the page's alert() return without waiting for the dialog.
			// Returning true stops the WebView from showing its own dialog as well.
			result.confirm();
			return true;
		}
    }

    private void updateAlarmOutDurationBtn() {
        ImageView ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
        if (ivAlarmOutDur == null) return;

        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==3) ?
            R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==3) ?
            R.drawable.ptz_alarmoutdur_03s_w : R.drawable.ptz_alarmoutdur_03s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==5) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==5) ?
            R.drawable.ptz_alarmoutdur_05s_w : R.drawable.ptz_alarmoutdur_05s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==10) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==10) ?
            R.drawable.ptz_alarmoutdur_10s_w : R.drawable.ptz_alarmoutdur_10s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==20) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==20) ?
            R.drawable.ptz_alarmoutdur_20s_w : R.drawable.ptz_alarmoutdur_20s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==30) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==30) ?
            R.drawable.ptz_alarmoutdur_30s_w : R.drawable.ptz_alarmoutdur_30s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==0) ?
            R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==0) ?
            R.drawable.ptz_alarmoutdur_00s_w : R.drawable.ptz_alarmoutdur_00s));
        ivAlarmOutDur.setOnClickListener(clickButton);
    }

    private void clickAlarmOutDurationBtn(final int iSecond) {
        if (iAlarmoutDuration != iSecond) {
            iAlarmoutDuration = iSecond;
            cb.clickAlarmOutDuration(iSecond);
            ImageButton btnPTZ = (ImageButton) findViewById(2019);
            if (btnPTZ!=null)
                btnPTZ.setImageResource(R.drawable.ptz_alarmout_r);
            btnPTZ = (ImageButton) findViewById(2002019);
            if (btnPTZ!=null)
                btnPTZ.setImageResource(R.drawable.ptz_alarmout_r);
            updateAlarmOutDurationBtn();
        }
    }

    public void setAlarmOutDurationBtn(final int iSecond) {
    	LOG(LL.V, "setAlarmOutDurationBtn() iSecond=" + iSecond);
        iAlarmoutDuration = iSecond;
        ImageButton btnPTZ = (ImageButton) findViewById(2019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(iAlarmoutDuration==-1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
        btnPTZ = (ImageButton) findViewById(2002019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(iAlarmoutDuration==-1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
        updateAlarmOutDurationBtn();
    }

    private void SetAlarmOut() {
        o.myAlarmOutOn = !o.myAlarmOutOn;
        ImageButton btnPTZ = (ImageButton) findViewById(2019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout);
        btnPTZ = (ImageButton) findViewById(2002019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
        cb.clickSetAlarmOut(o.myAlarmOutOn);
    }

    private void SetPtzSwipe(final boolean isEnable) {
        ImageButton btnPTZ = (ImageButton) findViewById(2026);
        ImageButton btnPTZSub = (ImageButton) findViewById(2002026);
        if (isEnable) {
            PtzOn = !PtzOn;
            if(btnPTZ!=null) {
                btnPTZ.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe);
                btnPTZ.setEnabled(true);
            }
            if(btnPTZSub!=null) {
                btnPTZSub.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w);
                btnPTZSub.setEnabled(true);
            }
            PelmetraLib.showToast(mContext, PtzOn ? R.string.ptzOn : R.string.ptzOff);
        } else {
            PtzOn = false;
            if(btnPTZ!=null) {
                btnPTZ.setImageResource(R.drawable.ptz_swipe_g);
                btnPTZ.setEnabled(false);
            }
            if(btnPTZSub!=null) {
                btnPTZSub.setImageResource(R.drawable.ptz_swipe_g);
                btnPTZSub.setEnabled(false);
            }
        }
        setGesturePanel(!PtzOn);
    }

    private void SetQuickPTZ() {
        o.myQuickPtzOn = !o.myQuickPtzOn;
        ImageButton btnPTZ = (ImageButton) findViewById(2027);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz);
        btnPTZ = (ImageButton) findViewById(2002027);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz_w);

        ivQuickPTZ.setVisibility((o.myQuickPtzOn ? View.VISIBLE : View.GONE));
        PelmetraLib.showToast(mContext, o.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
    }

    private void SetFaceRecognition() {
        o.myFaceRecogOn = !o.myFaceRecogOn;
        ImageButton btnPTZ = (ImageButton) findViewById(1999);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face);
        btnPTZ = (ImageButton) findViewById(2001999);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face_w);
        cb.clickSetPtzCommand(o.myFaceRecogOn ? 35 : 36); // PTZ command: face recognition on / off.
    }

    // Turns dPTZ off if it is on.
    private void setDPTZ_OFF() {
        if (o.myPtzDPTZ && o.myPtzDPTZOn)
            SetDPTZ();
    }

    private void SetDPTZ() {
        o.myPtzDPTZOn = !o.myPtzDPTZOn;
        showDPTZ_Btns();
        cb.clickSetDPTZ(o.myPtzDPTZOn);

        if (o.myPtzDPTZOn && !PtzOn) {
            // dPTZ turned on: turn 'Swipe' (PTZ) on as well.
            SetPtzSwipe(true);
        } else if (NvrPtzSwipeForDPTZ && !o.myPtzDPTZOn) {
            // dPTZ turned off: disable 'Swipe' (PTZ).
            SetPtzSwipe(false);
        }
    }

    public void showDPTZ_Btns() {
        ImageButton btnPTZ = (ImageButton) findViewById(2009);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
        btnPTZ = (ImageButton) findViewById(2002009);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w);
    }

    public void showFrameRateBtn() {
        ImageButton btnPTZ = (ImageButton) findViewById(2030);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.FrameRateControlValue==1 ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_r);
        btnPTZ = (ImageButton) findViewById(2002030);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.FrameRateControlValue==1 ? R.drawable.ptz_frame_rate_ctrl_w : R.drawable.ptz_frame_rate_ctrl_r);
    }

    // Sets the selected state of the RiseTech security buttons.
    public void setRiseTechSecurityBtn() {
        ImageButton btnPTZ = (ImageButton) findViewById(3003);
        if (btnPTZ!=null) {
            btnPTZ.setSelected(o.isRisetechSecurityEnable);
        }
        btnPTZ = (ImageButton) findViewById(2003003);
        if (btnPTZ!=null) {
            btnPTZ.setSelected(o.isRisetechSecurityEnable);
        }
    }

    private void SetFrameRateControl() {
        cb.clickSetFrameRateControl();
    }

    private void SetRecord() {
        bRecord = !bRecord;
        updateRecordBtn();
        cb.clickSetRecord(bRecord);
    }

    public void updateRecordBtn() {
        ImageButton btnPTZ = (ImageButton) findViewById(2022);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record);
        btnPTZ = (ImageButton) findViewById(2002022);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record_w);
    }

    private void SetIRControl() {
    	try {
    		int ch = cb.getCurrentCH() - 1;
    		if(o.IsIndep){
    			ch = cb.getNewCurrentCH() - 1;
    		}
	        o.myPtzIRControlOn[ch] = !o.myPtzIRControlOn[ch];
    	} catch (Exception e) {
    	}
        updateIRControlBtn();
        cb.clickSetIRControl();
    }

    public void updateIRControlBtn() {
    	boolean flag = false;
    	try {
    		int ch = cb.getCurrentCH() - 1;
    		if(o.IsIndep){
    			ch = cb.getNewCurrentCH() - 1;
    		}
    		flag = o.myPtzIRControlOn[ch];
    	} catch (Exception e) {
    	}
        ImageButton btnPTZ = (ImageButton) findViewById(2004);
        if (btnPTZ!=null) {
        	btnPTZ.setImageResource(flag ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol);
        }
        btnPTZ = (ImageButton) findViewById(2002004);
        if (btnPTZ!=null) {
        	btnPTZ.setImageResource(flag ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
        }
    }

    private void SetFocusZone() {
        ImageButton btnPTZ = (ImageButton) findViewById(2029);
        if (btnPTZ!=null) {
            btnPTZ.setImageResource(R.drawable.ptz_focus_zone_r);
        }
        btnPTZ = (ImageButton) findViewById(2002029);
        if (btnPTZ!=null) {
            btnPTZ.setImageResource(R.drawable.ptz_focus_zone_r);
        }

        cb.clickSetFocusZone();
    }

    private void showHaPanel() {
        if (PtzSetupShowFlag){
            checkPtzSetupPanel(2024);
            setHA();
        }
        else
            checkPtzSetupPanel(0);
    }

    private void setHA() {
        if (mHA != null && mHA.HA_Enable) {
        	LOG(LL.V, "HA_Path = " + mHA.HA_Path);
            try {
                mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
                mWebViewHA.setBackgroundColor(Color.TRANSPARENT);
                mWebViewHA.getSettings().setJavaScriptEnabled(true);
                mWebViewHA.setWebChromeClient(new MyWebChromeClient());
                mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
                mWebViewHA.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Only the local HA page receives the camera login.
                        if (url == null || !url.startsWith("file:")) return;
                        // Pass the camera data to the page as quoted JavaScript string literals.
                        String str = "CamURI = " + JSONObject.quote(o.URI) + ";";
                        str = str + "CamUserName = " + JSONObject.quote(o.Username) + ";";
                        str = str + "CamPassword = " + JSONObject.quote(o.Password) + ";";
                        mWebViewHA.loadUrl("javascript:(function(){" + str + "})()");
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        PelmetraLib.showToast(mContext, R.string.connect_error_text);
                        hideWebViewHA();
                    }
                });

                // Add the javascript interface.
                mWebViewHA.addJavascriptInterface(new Object(){
                    @JavascriptInterface
                    public void init(int w, int h, String str) {
                        try {
                            mHA.HA_Width = w;
                            mHA.HA_Height = h;
                            LOG(LL.V, "init().... " + mHA.HA_Width + "x" + mHA.HA_Height + "  " + str);
                        } catch (Exception e) {
                        }
                    }

                    @JavascriptInterface
                    public void setHide() {
                        hideWebViewHA();
                    }
                }, "android");


                mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
                mWebViewHA.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                hideWebViewHA();
            }
        }
        LOG(LL.V, "setHA()....");
    }

    private Handler handlerHideHA;
    private void hideWebViewHA(){
        handlerHideHA.sendEmptyMessage(0);
    }

    // Display control panel for the overhead door.
    private void showOverHeadDoorPanel() {
        // Not shown without the control pager, with doorCGIFlag set, or with the rolling door disabled.
        if (vpUoiControlBtn == null) {
            return;
        }

        if (doorCGIFlag) {
            return;
        }

        if (!isRollingDoorEnable) {
            PelmetraLib.showAlarmDialog(mContext, R.string.alert, R.string.notSupport);
            return;
        }

        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(3002);
            DoorPanelShowFlag=true;
            vpUoiControlBtn.setVisibility(View.VISIBLE);
            UpdateControlButtons(0);
            vpUoiControlBtn.setCurrentItem(0);  // Reset if swiped previously.
        }
        else {
            checkPtzSetupPanel(0);
            DoorPanelShowFlag=false;
            vpUoiControlBtn.setVisibility(View.GONE);
        }
    }

    private void showAlarmOutControlPanel() {
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(3001);
            RelayPanelShowFlag=true;

            Handler handler = new Handler();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        UpdateRelayButtons();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                };
            handler.postDelayed(runnable, 200);
        }
        else {
            checkPtzSetupPanel(0);
            RelayPanelShowFlag=false;
        }
    }

    private void showStreamTypePanel() {
        if (PtzSetupShowFlag){
            checkPtzSetupPanel(2028);
            updateStreamTypeBtn();
        }
        else
            checkPtzSetupPanel(0);
    }
	public boolean IsGestureZoomFlag;
	
	private void updateStreamTypeBtn() {
		TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream);
		TextView tvLiveStream = (TextView) findViewById(R.id.tvLiveStream);
		TextView tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
		String resolution = o.HighResolution;
		if (o.isPelmetraLiteIPCFlag) {
			boolean isLowBtn = o.liteipc.Resolution.equalsIgnoreCase("low");
			tvSubStream.setVisibility(View.VISIBLE);
			tvLiveStream.setVisibility(View.GONE);
			tvRecordStream.setVisibility(View.VISIBLE);
			tvSubStream.setText(getString(R.string.resLow));
			tvSubStream.setBackgroundResource(isLowBtn ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvSubStream.setTextColor(isLowBtn ? textColorBtnOn : textColorBtnOff);
			tvSubStream.setOnClickListener(clickButton);
			tvRecordStream.setText(getString(R.string.resHigh));
			tvRecordStream.setBackgroundResource(isLowBtn ? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
			tvRecordStream.setTextColor(isLowBtn ? textColorBtnOff : textColorBtnOn);
			tvRecordStream.setOnClickListener(clickButton);
		} else if(o.IsIPCam) {
			tvSubStream.setVisibility(View.GONE);
			tvLiveStream.setVisibility(View.GONE);
			tvRecordStream.setVisibility(View.GONE);
			TextView tvVR1080P = (TextView) findViewById(R.id.tvVR1080P);
			TextView tvVR720P = (TextView) findViewById(R.id.tvVR720P);
			TextView tvVRVGA = (TextView) findViewById(R.id.tvVRVGA);
			TextView tvVRQVGA = (TextView) findViewById(R.id.tvVRQVGA);
			if (o.IsIpcamProfile) {
				tvVR1080P.setText("Profile1");
				tvVR1080P.setVisibility(View.VISIBLE);
				tvVR1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
				tvVR1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
				tvVR1080P.setOnClickListener(clickButton);
				tvVR720P.setText("Profile2");
				tvVR720P.setVisibility(View.VISIBLE);
				tvVR720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvVR720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
				tvVR720P.setOnClickListener(clickButton);
				tvVRVGA.setText("Profile3");
				// Profile mode "1" offers only Profile1 and Profile2.
				if(o.APPProfileMode.equals("1"))
					tvVRVGA.setVisibility(View.GONE);
				else
					tvVRVGA.setVisibility(View.VISIBLE);
				tvVRVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvVRVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
				tvVRVGA.setOnClickListener(clickButton);
				tvVRQVGA.setText("Profile4");
				if(o.APPProfileMode.equals("1"))
					tvVRQVGA.setVisibility(View.GONE);
				else
					tvVRQVGA.setVisibility(View.VISIBLE);
				// With a thermal profile, Profile4 is no longer the rightmost button, so it takes
				// the middle drawable and Profile5 takes the right one.
				if (o.IsIpcamThermal) {
					tvVRQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					tvVRQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
					tvVRQVGA.setOnClickListener(clickButton);
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tvVRQVGA.getLayoutParams();
					p.rightMargin = sc(-1);
					tvVRQVGA.setLayoutParams(p);
					TextView tvProfile5 = (TextView) findViewById(R.id.tvProfile5);
					tvProfile5.setText("Profile5");
					tvProfile5.setVisibility(View.VISIBLE);
					tvProfile5.setBackgroundResource(o.IpcamProfileUse == 5 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvProfile5.setTextColor(o.IpcamProfileUse == 5 ? textColorBtnOn : textColorBtnOff);
					tvProfile5.setOnClickListener(clickButton);
				} else {
					tvVRQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvVRQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
					tvVRQVGA.setOnClickListener(clickButton);
				}
			} else { // Non Profile mode
				String vr = o.VideoResolution;
				// Set once a button is already shown to its left, so later buttons use the middle
				// drawable instead of the left one.
				boolean bAddCIF = false;
				if (vr.indexOf("HD1080P")!= -1) {
					bAddCIF = true;
					tvVR1080P.setVisibility(View.VISIBLE);
					tvVR1080P.setBackgroundResource(resolution.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVR1080P.setTextColor(resolution.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
					tvVR1080P.setOnClickListener(clickButton);
				}
				if (vr.indexOf("HD720P")!= -1) {
					tvVR720P.setVisibility(View.VISIBLE);
					if(bAddCIF)
						tvVR720P.setBackgroundResource(resolution.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tvVR720P.setBackgroundResource(resolution.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVR720P.setTextColor(resolution.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
					tvVR720P.setOnClickListener(clickButton);
					bAddCIF = true;
				}
				if (vr.indexOf("VGA,")!= -1 || vr.indexOf(",VGA")!= -1 || vr.indexOf("D1,")!= -1|| vr.indexOf(",D1")!= -1) {
					tvVRVGA.setVisibility(View.VISIBLE);
					if(bAddCIF)
						tvVRVGA.setBackgroundResource((resolution.equals("VGA") || resolution.equals("D1")) ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tvVRVGA.setBackgroundResource((resolution.equals("VGA") || resolution.equals("D1")) ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVRVGA.setTextColor((resolution.equals("VGA") || resolution.equals("D1")) ? textColorBtnOn : textColorBtnOff);
					tvVRVGA.setOnClickListener(clickButton);
					if (vr.indexOf("D1,")!= -1 || vr.indexOf(",D1")!= -1)
						tvVRVGA.setText("D1");
				}
				if (vr.indexOf("QVGA")!= -1 || vr.indexOf("CIF")!= -1) {
					tvVRQVGA.setVisibility(View.VISIBLE);
					// A HighResolution of "false" also marks this lowest button as selected.
					tvVRQVGA.setBackgroundResource((resolution.equals("QVGA") || resolution.equals("CIF") || resolution.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvVRQVGA.setTextColor((resolution.equals("QVGA") || resolution.equals("CIF") || resolution.equals("false")) ? textColorBtnOn : textColorBtnOff);
					tvVRQVGA.setOnClickListener(clickButton);
					if (vr.indexOf("CIF")!= -1)
						tvVRQVGA.setText("CIF");
				}
			}
		} else {
			if((o.IsNVR && o.IsSupportLiveStream) || o.IsSupportNvrStream) {
				tvLiveStream.setVisibility(View.VISIBLE);
				tvLiveStream.setBackgroundResource(resolution.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvLiveStream.setTextColor(resolution.equals("Live") ? textColorBtnOn : textColorBtnOff);
				tvLiveStream.setOnClickListener(clickButton);
			} else {
				tvLiveStream.setVisibility(View.GONE);
			}
			// Sub stream counts as selected whenever the value is neither "Record" nor "Live".
			tvSubStream.setBackgroundResource((resolution.equals("Record") || resolution.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
			tvSubStream.setTextColor((resolution.equals("Record") || resolution.equals("Live")) ? textColorBtnOff : textColorBtnOn);
			tvSubStream.setOnClickListener(clickButton);
			tvRecordStream.setBackgroundResource(resolution.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvRecordStream.setTextColor(resolution.equals("Record") ? textColorBtnOn : textColorBtnOff);
			tvRecordStream.setOnClickListener(clickButton);
		}
	}

	private void clickStreamTypeBtn(String type) {
		if (o.isPelmetraLiteIPCFlag) {
			// The lite resolution toggles only while LiveRec[0] is not positive; otherwise the tap
			// is ignored.
			if (LiveRec[0] <= 0) {
				o.liteipc.Resolution = o.liteipc.Resolution.equals("high") ? "low" : "high";
				updateStreamTypeBtn();
				cb.clickSetPelmetraLiteResolution();
			}
		} else if(o.IsIPCam && o.IsIpcamProfile) {
			if(!o.Quality.equals(type)) {
				o.Quality = type;
				// Quality holds the zero-based profile index as text and IpcamProfileUse is
				// one-based, e.g. "0" becomes 1. A non-numeric type throws here.
				o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
				cb.clickNewStreamType(type);
				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				if (o.IsIpcamThermal)
					llThermalBar.setVisibility(o.IpcamProfileUse == 5 ? View.VISIBLE : View.GONE);
				updateStreamTypeBtn();
			}
		} else {
			
			// The VGA and QVGA buttons stand for D1 and CIF when the camera lists no VGA or QVGA,
			// matching the labels set in updateStreamTypeBtn.
			if (type.equals("VGA") && (o.VideoResolution.indexOf("VGA,") == -1 && o.VideoResolution.indexOf(",VGA") == -1))
				type = "D1";
			else if (type.equals("QVGA") && o.VideoResolution.indexOf("QVGA") == -1)
				type = "CIF";
			
			// Selecting the current stream again sends nothing.
			if(!o.HighResolution.equals(type)) {
				o.HighResolution = type;
				cb.clickNewStreamType(type);
				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				updateStreamTypeBtn();
			}
		}
	}

    /**
     * Same path as a tap on a stream button, including the VGA/D1 and QVGA/CIF mapping.
     */
    public void setBackStreamTypePrev(String type) {
		clickStreamTypeBtn(type);
    }

	private void showEZumSetupPanel(int i) {
		if (PtzSetupShowFlag) {
			checkPtzSetupPanel(i);
			mUILib.GenEZumControlItems(cb.getNewCurrentCH(), i);
			tuneEZumSetupPanel(i, false);
		} else {
			// 0 matches none of the button ids passed in checkPtzSetupPanel.
			checkPtzSetupPanel(0);
		}
	}
	
	public void tuneEZumSetupPanel(final int i, boolean setMar) {
		// Only landscape repositions the panel; in portrait this method does nothing.
		if(!bPortrait) {
			if(setMar)
				setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
			// Hidden until the delayed task has read the button position and panel height and
			// placed the panel.
			rlPtzSetupBar.setVisibility(View.INVISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Landscape buttons use their portrait id plus 2000000, as the recover
						// button does (2032 + 2000000), so this finds the landscape button for
						// setup item i.
						ImageButton btn = (ImageButton) findViewById(i + 2000000);
						int h[] = new int[2];
						btn.getLocationOnScreen(h);
						int hs = rlPtzSetupBar.getHeight();
						// Keeps the panel's bottom on screen. For example, with ScreenHeight 1080,
						// a panel height of 400 and the button top at 800, 1200 > 1080, so the top
						// margin becomes 680 instead of 800.
						if((h[1] + hs) > ScreenHeight) {
							int mt = ScreenHeight - hs;
							setViewMargins(rlPtzSetupBar, sc(150), mt, sc(60), 0);
						} else {
							setViewMargins(rlPtzSetupBar, sc(150), h[1], sc(60), 0);
						}
					} catch (Exception e) {
						Log.e("GGG", "e=" + e.toString());
						e.printStackTrace();
					}
					// Runs even when the lookup above throws, so the panel never stays invisible.
					rlPtzSetupBar.setVisibility(View.VISIBLE);
				}
			}, 200);
		}
	}

	public void ShowEZumPtzBtns() {
		int ch = cb.getNewCurrentCH();
		EZumShowOn[ch] = !EZumShowOn[ch];
		// Holds the page index in portrait and the pixel scroll offset in landscape. The rebuild
		// below would reset either one.
		int oldScrollY = bPortrait ? vpPtzControl.getCurrentItem() : svPtzControl_h.getScrollY();
		if(!bPortrait)
			svPtzControl_h.setAlpha(0.2f);
		initPtzControlPanel();
		if (bPortrait)
			vpPtzControl.setCurrentItem(oldScrollY);
		else {
			final int scrollY = oldScrollY;
			// Posted so the scroll is applied after the rebuilt view is laid out. Alpha is
			// restored only once the old position is back.
			svPtzControl_h.post(new Runnable() {
				@Override
				public void run() {
					svPtzControl_h.scrollTo(0, scrollY);
					svPtzControl_h.setAlpha(1.0f);
				}
			});
		}
		if(EZumShowOn[ch]) {
			final int EZumChNo = ch;
			Handler h = new Handler();
			// Delayed so the recover button's state is set after the rebuilt panel is in place.
			h.postDelayed(new Runnable() {
				@Override 
				public void run() {
					updateEZumRecoverEn(EZumChNo);
				}
			}, 100);
		}
	}
	
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(this).setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert)
			.setMessage(R.string.ezumRecover).setNegativeButton(android.R.string.no,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override 
			public void onClick(DialogInterface dialog, int which) {
				RecoverEZumModify();
			}
		}).show();
	}
	
	/**
	 * Passes the opposite of the view's current selected state.
	 */
	protected void setRisetechSeurity(View v) {
		cb.setRisetechSeurity(!v.isSelected());
	}
	
	private void RecoverEZumModify() {
		int ch = cb.getNewCurrentCH();
		EZumRecover[ch] = false;
		updateEZumRecoverEn(ch);
		// myEZum is indexed from 0, while EZumRecover and EZumShowOn take the channel number,
		// which starts at 1.
		o.myEZum[ch - 1] = o.myEZumOrg[ch - 1];
		String chStr = "" + ch;
		HashMap<String, String> d = recoverEZum.get(chStr);
		// With no saved values, the flag is already cleared and myEZum restored, but no reset
		// command is sent.
		if(d == null)
			return;
		// Builds "command=reset&channel=3&data=k1:v1,k2:v2". j-- leaves only the first entry
		// without a leading comma. Pair order follows HashMap iteration and is not fixed.
		String cgi = "command=reset&channel=" + ch + "&data=";
		int j = 1;
		for(Map.Entry<String, String> i : d.entrySet()) {
			if(j-- == 1)
				;
			else
				cgi += ",";
			cgi += i.getKey() + ":" + i.getValue();
		}
		mUILib.showPtzCmdAnim();
		cb.sendEZumCGI(cgi);
		// Stores null so the next edit in updateEZumRecover starts a new map.
		recoverEZum.put(chStr, null);
	}
	
	private void updateEZumRecover(String cgi, String data) {
		try {
			int ch = cb.getNewCurrentCH(); // ch is from 1
			if(!EZumRecover[ch]) {
				EZumRecover[ch] = true;
				updateEZumRecoverEn(ch);
			}
			// Takes the third '&' field with "code=" removed, e.g. "a=1&b=2&code=7" gives "7".
			// With fewer fields this throws and is caught, but EZumRecover has already been set.
			String cd = cgi.split("&")[2].replace("code=", "");
			String chStr = "" + ch;
			HashMap<String, String> d = recoverEZum.get(chStr);
			if(d == null)
				d = new HashMap<String, String>();
			// Only the first value saved per code is kept, so recovery restores the value from
			// before the first change, not the latest one.
			if(d.get(cd) == null) {
				d.put(cd, data);
				recoverEZum.put(chStr, d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateEZumRecoverEn(int ch) {
		try {
			boolean en = EZumRecover[ch];
			if(bPortrait) {
				ImageButton btnRecover = (ImageButton) findViewById(2032);
				btnRecover.setEnabled(en);
				btnRecover.setImageResource(en ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d);
			} else {
				ImageButton btnRecover = (ImageButton) findViewById(2032 + 2000000);
				btnRecover.setEnabled(en);
				btnRecover.setImageResource(en ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SetEZumBarValue(String cgi, String value, String save) {
		// A null value skips the local copy and the recover record, but the CGI is still sent.
		if (value != null) {
			int ch = cb.getNewCurrentCH(); // ch is from 1
			o.myEZum[ch - 1] = value;
			updateEZumRecover(cgi, save);
		}
		LOG(LL.V, "SetEZumBarValue CGI save: " + cgi);
		mUILib.showPtzCmdAnim();
		cb.sendEZumCGI(cgi);
	}
	
	public void checkPtzSetupPanel(final int i) {
		LOG(LL.V, "checkPtzSetupPanel("+i+")...");
		checkPtzSetupPanel(i, 3001, R.id.llAlarmOutCtrlPanel, R.drawable.ptz_alarm_out_ctrl, R.drawable.ptz_alarm_out_ctrl_b, R.drawable.ptz_alarm_out_ctrl_w);
		checkPtzSetupPanel(i, 3002, R.id.llOverHeadDoorPanel, R.drawable.ptz_door, R.drawable.ptz_door_b, R.drawable.ptz_door_w);
		checkPtzSetupPanel(i, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);
		// These six EZum items share one panel, llEzumPanel, and differ only in their icons.
		checkPtzSetupPanel(i, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
		checkPtzSetupPanel(i, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
		checkPtzSetupPanel(i, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
		checkPtzSetupPanel(i, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
		checkPtzSetupPanel(i, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
		checkPtzSetupPanel(i, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);
		checkPtzSetupPanel(i, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
		checkPtzSetupPanel(i, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
		checkPtzSetupPanel(i, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
		checkPtzSetupPanel(i, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
		// The IR button is handled only when IR intensity is supported.
		if (o.myIRIntensity)
			checkPtzSetupPanel(i, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
		checkPtzSetupPanel(i, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);
    	// The EZum sub panel is hidden after every check, whichever item was chosen.
    	LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
    	llEzumSubPanel.setVisibility(View.GONE);
	}
	public boolean DevInfoFlag = false;
	private ToggleButton tbDevAudio;
	private TextView tvVendor;
	private ListView lvSearchList;
	private String btnResponseStr = "";
	private String QRCodeImageStr;
	private String setWebActionStr;
	private HashMap<String, DeviceSearchOO> mSearchMap;
	private String[] sVendor;
	private Button RefreshButton;
	private ImageView ivSearchBack;
	public ProgressDialog loadingDialog;
	public LinearLayout llWizardWebView;
	public LinearLayout llCloudWizard;
	private WebView mWebViewWizard;
	public LinearLayout llWiFiNvrManual;
	public LinearLayout llWiFiNvrLocalSearch;
	private String isoLan;
	public boolean gotoActivityFlag;
	Handler clickNvrBoxAddChHandler;
	private Handler selWiFiNvrAddChManualModeHandler;
	private Handler setButtonHandler;
	private Handler GetApSsidByNvrHandler;
	private Handler GenQRCodeImageHandler;
	private Handler showWebActionHandler;

	public void checkPtzSetupPanel(int id, int btnId, int panelId, int defRes, int on, int def) {
		try {
            ImageButton btn = (ImageButton) findViewById(btnId);
            // Companion views are looked up at fixed id offsets from btnId. Each one may be
            // missing, so each is null-checked before use.
            ImageView nav = (ImageView) findViewById(100000 + btnId);
            ImageButton pressBtn = (ImageButton) findViewById(2000000 + btnId);
            boolean flag = (id == btnId) ? true : false;
            if (panelId == R.id.WebViewHA) {
                WebView haWv = (WebView) findViewById(R.id.WebViewHA);
                haWv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                haWv.setBackgroundColor(Color.TRANSPARENT);
            }else if (panelId == R.id.llEzumPanel) {
        	    // For this panel visibility depends on whether id is in 2033..2038, not on id ==
        	    // btnId.
        	    boolean isEzumBtn = (2033 <= id && id <= 2038) ? true : false;
                ((LinearLayout) findViewById(panelId)).setVisibility(isEzumBtn ? View.VISIBLE : View.GONE);
            }else {
                ((LinearLayout) findViewById(panelId)).setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                if (panelId == R.id.llOverHeadDoorPanel) {
                	if (vpUoiControlBtn != null) vpUoiControlBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
                }
            }
            if (nav != null) nav.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (btn != null) btn.setImageResource(flag ? on :defRes);
            if (pressBtn != null) pressBtn.setImageResource(flag ? on :def);
        }catch(Exception e) {e.printStackTrace();}	
	}

	private void startAnimationBC(final int btnIndex, final int animId,View v,View vNav, final int ptzBtnIndex) {
		LOG(LL.V, "startAnimationBC() v=" + v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
		// v is made visible before animating so the animation is actually drawn.
		v.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {}
			public void onAnimationRepeat(Animation anim) {}
			public void onAnimationEnd(Animation anim) {
				LOG(LL.D, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
				acb.onAminEnd(btnIndex,ptzBtnIndex);
			}
		});
		v.startAnimation(anim);
		// vNav gets its own Animation instance, so onAminEnd fires only once, from v's animation.
		if(vNav != null) vNav.startAnimation(AnimationUtils.loadAnimation(this, animId));
	}

	public void showInformation() {
		DevInfoFlag = !DevInfoFlag;
		tlStreamingInfo.setVisibility(DevInfoFlag ? View.VISIBLE : View.GONE);
	}

	private void clickPlayback() {
		// PlaybackCalendar reads these static fields, so they must be set before startActivity.
		PlaybackCalendar.o = o;
		PlaybackCalendar.VideoChannel = 1;
		PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
		PlaybackCalendar.IsCGIPB = !o.IsIPCam;
		PlaybackCalendar.fromLive = true;
		// The cut base comes from the NVR first, and is overridden to 1 with the current channel
		// when RTSP playback runs on a single channel.
		PlaybackCalendar.rtspPbCutBase = cb.getNvrCutBase();
		if (o.IsSupportRtspPlayback && cb.getNvrSingleChFlag()) {
			PlaybackCalendar.rtspPbCutBase = 1;
			PlaybackCalendar.VideoChannel = cb.getNewCurrentCH();
		}
		PlaybackCalendar.rtspPbCutPanel =cb.getNvrCutPanel();
		IsHomeKey = false;
		gotoActivityFlag = true;
		this.startActivity(new Intent(mContext, PlaybackCalendar.class));
		LiveViewMobileUI.this.finish();
	}
	
	private void gotoBuyQuota() {
		IsHomeKey = false;
		startActivity(new Intent(this, DeviceConfigEZ.class));
		LiveViewMobileUI.this.finish();
	}

	private void clickIVS() {
		// Only super or power users may open IVS; anyone else gets a toast and stays here.
		if (!o.SuperFlag && !o.PowerUserFlag) {
			PelmetraLib.showToast(this, R.string.errInvalidUserLevel);
			return;
		}
		if (o.IsSupportAI) {
			// Computed before setLiveOO so IVS receives the updated object.
			o.AIPbListSelectedStats = PelmetraLib.getAIPbListEvent(o.AIPbListStatistics, "value");
		}
		PelmetraLib.setLiveOO(o);
		IVS.inResult = null;
		IVS.mChannel = getFirstChannel();
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(mContext, IVS.class));
		LiveViewMobileUI.this.finish();
	}
	
	// First channel shown by the current split panel
	private int getFirstChannel() {
		// Outside independent mode this always returns 1. In independent mode a current channel
		// within VideoChNum is used as is; otherwise the split-panel id picks the first channel.
		if (o.IsIndep) {
			int ch;
			ch = cb.getNewCurrentCH();
			if (ch <= o.VideoChNum) {
				return ch;
			}else {
				ch = cb.getNvrCutPanel();
				switch (ch) {
				// Some panels depend on the channel count, e.g. panel 62 gives 4 with 9 channels,
				// 3 with 8 and 7 otherwise.
				case 42:
					return (o.VideoChNum == 6) ? 3 : 5;
				case 43:
					return (o.VideoChNum == 9) ? 6 : 9;
				case 44:
					return 13;
				case 45:
					return 17;
				case 46:
					return 21;
				case 47:
					return 25;
				case 48:
					return 29;
				case 49:
					return 33;
				case 50:
					return 37;
				case 51:
					return 41;
				case 52:
					return 45;
				case 53:
					return 49;
				case 54:
					return 53;
				case 55:
					return 57;
				case 56:
					return 61;
				case 62:
					if (o.VideoChNum == 9) return 4;
					return (o.VideoChNum==8) ? 3 : 7;
				case 63:
					return (o.VideoChNum==16) ? 11 : 13;
				case 64:
					return 19;
				case 65:
					return 25;
				case 66:
					return 31;
				case 67:
					return 37;
				case 68:
					return 43;
				case 69:
					return 49;
				case 70:
					return 55;
				case 71:
					return (o.VideoChNum==64) ? 59 : 61;
				case 92:
					if (o.VideoChNum == 16) return 8;
					return (o.VideoChNum==12) ? 4 : 10;
				case 93:
					return 19;
				case 94:
					return 28;
				case 95:
					return 37;
				case 96:
					return 46;
				case 97:
					return 55;
				case 98:
					return (o.VideoChNum==64) ? 56 : 64;
				case 122:
					return 13;
				case 123:
					return 25;
				case 124:
					return 37;
				case 125:
					return 49;
				case 126:
					return (o.VideoChNum==64) ? 53 : 61;
				case 162:
					return 17;
				case 163:
					return (o.VideoChNum==36) ? 21 : 33;
				case 164:
					return 49;
				}
				// Any panel id not listed falls back to channel 1.
				return 1;
			}
		}else {
			return 1;
		}
	}

	private void clickNvrBoxAddCh() {
		if (llWizardWebView == null) llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView);
		if (llWizardWebView == null) return;
		// The wizard only runs in portrait. In landscape this forces portrait and re-posts to
		// clickNvrBoxAddChHandler 1500 ms later instead of showing anything now.
		if (!bPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			clickNvrBoxAddChHandler.sendEmptyMessageDelayed(0, 1500);
		}else {
			showWizardWebView(true);
			if (llCloudWizard == null) llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard);
			try {
				// The WebView is set up only on the first call, so the JavaScript bridge and
				// clients are registered once. The page below is reloaded on every call.
				if (mWebViewWizard == null) {
					mWebViewWizard = (WebView)findViewById(R.id.wvWizard);
					mWebViewWizard.getSettings().setJavaScriptEnabled(true);
					mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
					mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Despite its name this holds the screen height in pixels; dividing by
					// PelmetraLib.scale gives the height in scale units.
					final int screenDensity = metrics.heightPixels;
					float fScreenDensity = screenDensity / PelmetraLib.scale; 
					final int fDensity = (int)fScreenDensity;
					final int sw = (int)(metrics.widthPixels/PelmetraLib.scale);
					// Centres a 540-unit block vertically, e.g. 1920 px at scale 3 gives 640, so
					// eeTop = (640 - 540) / 2 = 50. Screens shorter than 540 units give a negative
					// value.
					final int eeTop = (fDensity - 540)/2;
					isoLan = PelmetraLib.GetLocaleIso(this, 1);
					mWebViewWizard.setWebViewClient(new WebViewClient() {
						// Runs after every page load, so the page gets these globals again each
						// time the wizard is reopened.
						public void onPageFinished(WebView view, String url) {
							String s;
							s =  "Lang=\"" + isoLan + "\";";
							s += "eeTop=\"" + eeTop + "\";";
							s += "ScreenWidth=\"" + sw + "\";";
							s += "IsWiFiNvrAddChFlag=true;";
							LOG("s="+s);
							mWebViewWizard.loadUrl("javascript:(function(){"+s+"})()");
						}

						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							PelmetraLib.showToast(mContext, R.string.connect_error_text);
							showWizardWebView(false);
						}
					});
					// WebView calls these methods on its own background thread, so each one only
					// stores its argument in a field and posts to a Handler that does the UI work.
					mWebViewWizard.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void setButton(String s) {
							LOG("callback setButton => " + s);
							btnResponseStr = s;
							setButtonHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void SelWiFiNvrAddChManualMode() {
							LOG("callback SelWiFiNvrAddChManualMode => ");
							selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void GetApSsidByNvr() {
							LOG("callback GetApSsidByNvr...");
							GetApSsidByNvrHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void GenQRCodeImage(String s) {
							LOG("callback GenQRCodeImage...");
							QRCodeImageStr = s;
							GenQRCodeImageHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void setWebAction(String s) {
							LOG("callback setWebAction -> " + s);
							setWebActionStr = s;
							showWebActionHandler.sendEmptyMessage(0);
						}
					}, "android");
				}
				LOG(LL.V, "EZ url=file:///android_asset/cloud/EaZy.htm");
				mWebViewWizard.loadUrl("file:///android_asset/cloud/EaZy.htm");
			}catch(Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
				showWizardWebView(false);
			}
		}
	}

	public void showWizardWebView(boolean flag) {
		// Portrait is locked while the wizard is visible, and the sensor takes over again when it
		// is hidden.
		setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (llWizardWebView != null) llWizardWebView.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showWiFiNvrManualForm(boolean flag) {
		setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (llWiFiNvrManual != null) llWiFiNvrManual.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showWiFiNvrLocalSearchForm(boolean flag) {
		if (llWiFiNvrLocalSearch != null) llWiFiNvrLocalSearch.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showLoadingDialog(boolean flag) {
		if (flag) {
			// The dialog is created once and reused while shown. Hiding it drops the reference, so
			// the next show builds a new one.
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewMaskDialog(this);
				loadingDialog.getWindow().setDimAmount(0.1f);
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}else {
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				}catch(IllegalArgumentException e) {}
				loadingDialog = null;
			}
		}
	}

	private void clickSetVendor() {
		int i=0;
		int sel=0;
		try {
			// The selection defaults to 0 when nothing matches, and the last match wins. Any
			// exception also leaves it at 0.
			while (i<sVendor.length) {
				if (tvVendor.getText().toString().equals(sVendor[i])) sel=i;
				i++;
			}
		}catch(Exception e) {}
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devQuality).setSingleChoiceItems(sVendor, sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				dialog.dismiss();
				tvVendor.setText(sVendor[index]);
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		}).show();
	}
	
	private void clickManualPreview() {
		if (getDeviceDetail()) {
			String s1 = etIpAddress.getText().toString().trim();
			String s2 = etPort.getText().toString().trim();
			String s3 = etUsername.getText().toString().trim();
			String s4 = etPassword.getText().toString().trim();
			s1 = (s2.equals("80")) ? s1 : s1+":"+s2;
			// Credentials are sent as Base64 of "user:password", the HTTP Basic form.
			String[] sParams = {s1, Base64Coder.encodeString(s3+":"+s4)};
			ivPreview.setVisibility(View.VISIBLE);
			PelmetraLib.executeAsyncTask(new ShowChPreviewTask(),sParams);
		}
	}
	
	private void clickManualSave() {
		if (getDeviceDetail()) {
			int ch = 0;
			// The camera goes into the first channel whose iNvrBoxMode entry is 1, numbered from
			// 1. For example {0, 1, 1} gives CH2.
			for (int i=0; i<iNvrBoxMode.length; i++) {
				if (iNvrBoxMode[i] == 1) {
					ch = i+1;
					break;
				}
			}
			// With no such channel nothing is sent and the form is closed.
			if (ch == 0) {
				PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
				showWiFiNvrManualForm(false);
				return;
			}

			String s;
			s = "&NVR.Camera.CH" + ch+".ConnectType=MANUAL";
			s += "&NVR.Camera.CH" + ch+".Enable=ON";
			s += "&NVR.Camera.CH" + ch+".Vendor="	+ tvVendor.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch+".Protocol=" + "TCP";
			s += "&NVR.Camera.CH" + ch+".Address="	+ etIpAddress.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".MAC=000000000000";
			s += "&NVR.Camera.CH" + ch + ".Port="	+ etPort.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".Username="	+ etUsername.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".Password="	+ etPassword.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".Audio=" + (tbDevAudio.isChecked()?"ON":"OFF");
			// Password value is masked in the log
			LOG(LL.I, "s="+s.replaceAll("(\\.Password=)[^&]*", "$1***"));

			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(),new String[]{s});
		}
	}
	
	private boolean getDeviceDetail() {
		try {
			// Spaces and an http/https prefix are removed and the result is written back, so the
			// field shows the value that was checked.
			String s1 = etIpAddress.getText().toString().replace(" ", "").replace("http://", "").replace("https://", "");
			etIpAddress.setText(s1);
			if (s1.equals("") || PelmetraLib.isIPAddressInvalid(o, s1)) {
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etIpAddress.requestFocus();
				return false;
			}

			String s2 = etPort.getText().toString();
			if (s2.equals("")) {
				PelmetraLib.showToast(this, R.string.devPortBad);
				etPort.requestFocus();
				return false;
			}

			String s3 = etUsername.getText().toString();
			if (s3.equals("") || PelmetraLib.isUserNameInvalid(s3)) {
				PelmetraLib.showToast(this, R.string.devUserBad);
				etUsername.requestFocus();
				return false;
			}

			String s4 = etPassword.getText().toString();
			if (s4.equals("") || PelmetraLib.isUserNameInvalid(s4)) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etPassword.requestFocus();
				return false;
			}
			
			// The keyboard is hidden only once every field is valid.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
			return true;
		}catch(Exception e){}
		return false;
	}
	
	private void clickDeviceSearch() {
		if (llWiFiNvrLocalSearch == null) llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);
		// The back listener is attached only once, on the first lookup.
		if (ivSearchBack == null) {
			ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
			ivSearchBack.setOnClickListener(clickButton);
		}
		showWiFiNvrLocalSearchForm(true);
		LoadSearchDeviceList();
	}
	
	private void LoadSearchDeviceList() {
		showLoadingDialog(true);
		if (lvSearchList == null) lvSearchList = (ListView)findViewById(R.id.lvSearchList);
		// The adapter and search map are cleared before each search, so a refresh never shows
		// stale results.
		lvSearchList.setAdapter(null);
		// The refresh listener is attached only once, on the first search.
		if (RefreshButton == null) {
			RefreshButton = (Button) findViewById(R.id.btnSearchRefresh);
			RefreshButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LoadSearchDeviceList();
				}
			});
		}
		mSearchMap = new HashMap<String, DeviceSearchOO>();
		PelmetraLib.executeAsyncTask(new GetNvrSearchTask(), new String[0]);
	}
	public boolean bVCover, bVLoss;
	public boolean LiveRecApplyFlag = false;
	
	boolean NvrDelChEdit;
	boolean LiveRecEdit = false;
	Handler liveRecordHandler;
	boolean CareLiveRecord = false; 

	private void showSearchList() {
		showLoadingDialog(false);

		if (mSearchMap.size() < 1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		} else {
			PelmetraLib.showToast(this, mSearchMap.size() + " " + getString(R.string.lnsBeenSearch));

			ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < mSearchMap.size(); i++) {
				// Keys are decimal index strings ("0", "1", ...). Only keys below the map size are
				// visited, and absent keys are skipped, so the list can be shorter than the map.
				DeviceSearchOO dOO = mSearchMap.get("" + i);
				if (dOO != null) {
					HashMap<String, Object> hMap = new HashMap<String, Object>();

					hMap.put("search_item1", ((dOO.wPort == 80) ? dOO.bIP : (dOO.bIP + ":" + dOO.wPort)));
					hMap.put("search_item2", dOO.chSearchName + " " + dOO.bMAC);
					hMap.put("cloud_icon", R.drawable.empty);
					hMap.put("go_icon", R.drawable.list_go);

					mArrayList.add(hMap);
				}
			}

			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, mArrayList, R.layout.device_search_list_item_simple, new String[] { "search_item1", "search_item2", "cloud_icon", "go_icon" }, new int[] { R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon });

			lvSearchList.setAdapter(mSimpleAdapter);

			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					applySearchItem(position);
				}
			});
		}
	}

	private void applySearchItem(int id) {
		// The clicked list position is used directly as the map key.
		DeviceSearchOO dOO = mSearchMap.get("" + id);
		tvVendor.setText(dOO.chPrivate);
		etIpAddress.setText(dOO.bIP);
		etPort.setText("" + dOO.wPort);

		etUsername.requestFocus();
		showWiFiNvrLocalSearchForm(false);
	}
	
	private void CallWebFunction(final String function) {
		if (mWebViewWizard != null) {
			// The code is wrapped in a self-invoking function and run in the page through a
			// javascript: URL. It does nothing when no wizard WebView exists.
			mWebViewWizard.loadUrl("javascript:" + "(function(){" + function + "})()");
		}
	}

	private void WebComObject_SetCloudDeviceConfigInfo(final String jsonString) {
		if (mWebViewWizard != null) {
			// The reply goes in as a quoted string literal, so device data (an AP name or password)
			// cannot end it; RET_ITEM's backslash-t becomes the tab it stands for, which quote writes
			// back as \t. Unlike a javascript: URL, evaluateJavascript does not percent-decode it.
			mWebViewWizard.evaluateJavascript("WebComObject_SetCloudDeviceConfigInfo(" + JSONObject.quote(jsonString.replace("\\t", "\t")) + ");", null);
		}
	}
    
	private void clickAdvance() {
		IsHomeKey = false;
		gotoActivityFlag = true;
		
		// The NVR-box path keeps this activity on the back stack. The other path finishes it.
		if (o.IsNvrBox) {
			MobileAdvanceConfig.o = o;
			MobileAdvanceConfig.bVLossNVR = bVLossNVR;
			startActivity(new Intent(this, MobileAdvanceConfig.class));
		} else {
			MobileAdvance.o = o;
			MobileAdvance.isKeepAlive = true;
			MobileAdvance.MultiDevFlag = false;
			DeviceList.isCloseNattFlag = false;
			startActivity(new Intent(this, MobileAdvance.class));
			finish();
		}
	}
	
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, RuleEngine.class));
		finish();
	}
	
	private void clickFaceRecog() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, FaceRecognition.class));
		finish();
	}
	
	private void clickLPR() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, LPR.class));
		finish();
	}
	
	public void clickNvrDelCh(){
		NvrDelChEdit = !NvrDelChEdit;
		updateNvrDelChBtn();
		
		if(NvrDelChEdit) updateSingleChEnable();
		
		// Channel numbers from cb are 1-based. A value past VideoChNum means no single channel is
		// shown, so delete checks are toggled for every channel instead.
		int newCurrentCh = cb.getNewCurrentCH();
		if(newCurrentCh-1 >= o.VideoChNum){
			for(int i=0; i<o.VideoChNum; i++ ){
				boolean showFlag = (NvrDelChEdit && SingleChEnable[i+1]);
				NvrDelChCheckShow(i, showFlag);
			}
		}else{		
			if(NvrDelChEdit){
				if(SingleChEnable[newCurrentCh]){
					showNvrDelChConfirm(newCurrentCh);
				}else{
					PelmetraLib.showToast(mContext, R.string.notSupport);
				}
				// In single-channel view, edit mode lasts one tap. It is turned off right after
				// the confirm dialog or toast.
				NvrDelChEdit = false;
				updateNvrDelChBtn();
			}
		}
	}
	private void updateNvrDelChBtn(){
		ibNvrDelCh.setImageResource(NvrDelChEdit? R.drawable.live_nvr_ch_delete_on : R.drawable.live_nvr_ch_delete);
		ibNvrDelCh_h.setImageResource(NvrDelChEdit? R.drawable.live_nvr_ch_delete_on_w : R.drawable.live_nvr_ch_delete_w);
	}
	private void showNvrDelChConfirm(final int ch){
		PelmetraLib.NewAlertDialogBuilder(this)
        .setIcon(R.drawable.ic_dialog_alert_holo_light)
        .setTitle(R.string.alert)
        .setMessage(R.string.delConfirm)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) { }
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			    StartNvrDelCh(ch);
			}
		}).show();
	}
	private void StartNvrDelCh(int ch){
		// Deleting writes default values over the channel's camera settings. For channel 3 the
		// parameters start "&NVR.Camera.CH3.MAC=000000000000".
		String params = "", chStr = "CH"+ch;
		params += "&NVR.Camera."+chStr+".MAC=000000000000";
		params += "&NVR.Camera."+chStr+".Address=0.0.0.0";
		params += "&NVR.Camera."+chStr+".Port=80";
		params += "&NVR.Camera."+chStr+".Username=admin";
		params += "&NVR.Camera."+chStr+".Password=admin";
		params += "&NVR.Camera."+chStr+".ConnectType=AUTO";
		params += "&NVR.Camera."+chStr+".Vendor=PELMETRA";
		params += "&NVR.Camera."+chStr+".StreamType=RTP-Unicast";
		params += "&NVR.Camera."+chStr+".Audio=ON";
		params += "&NVR.Stream.Live."+chStr+".DependOnRecord=YES";
		LOG(TypeDefine.LL.I, "s="+params);
		
		String[] nvrDelChParams = new String[2];
		nvrDelChParams[0] = params;
		// The task receives the channel number as its second string.
		nvrDelChParams[1] = ""+ch;
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetNvrChDeleteTask(), nvrDelChParams);
	}
	private void NvrDelChCheckShow(int ch, boolean show){
		// Marks exist only for the two-cut layout, channels 0 and 1. In any other case both ids
		// stay 0.
		int chCheckImgId = 0, chCheckImgMaskId = 0;
		int cutBase = cb.getNvrCutBase();
		if(cutBase == 2){
			if(ch==0){
				chCheckImgMaskId = bPortrait? R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutLandCh1Mask;
				chCheckImgId = bPortrait? R.id.ivNvr2CutPortCh1DelCheck : R.id.ivNvr2CutLandCh1DelCheck;
			}else if(ch==1){
				chCheckImgMaskId = bPortrait? R.id.ivNvr2CutPortCh2Mask : R.id.ivNvr2CutLandCh2Mask;
				chCheckImgId = bPortrait? R.id.ivNvr2CutPortCh2DelCheck : R.id.ivNvr2CutLandCh2DelCheck;
			}
		}
		
		ImageView ivChCheckMask = (ImageView) findViewById(chCheckImgMaskId);
		if (ivChCheckMask != null) {
			ivChCheckMask.setVisibility((show)? View.VISIBLE : View.GONE);
		}
		ImageView ivChCheck = (ImageView) findViewById(chCheckImgId);
		if (ivChCheck != null) {
			ivChCheck.setVisibility((!show)? View.GONE : View.VISIBLE);
		}
	}
	private void clickLiveRecord(){
		CareLiveRecord = true;
		
		// Independent devices record per channel, using the 0-based index newCurrentCh-1.
		// Otherwise channel 0 always stands for the device.
		if(o.IsIndep){
			int newCurrentCh = cb.getNewCurrentCH();
			if(newCurrentCh-1 >= o.VideoChNum){
				LiveRecordBtnShow(!LiveRecEdit);
			}else{
				if(o.IsCanLiveRecord[newCurrentCh-1]){
					LiveRecordSetCh(newCurrentCh-1);
				}else{
					PelmetraLib.showToast(mContext, R.string.onlySupportH264);
				}
			}
		}else{
			if(o.IsCanLiveRecord[0]){
				LiveRecordSetCh(0);
			}else{
				PelmetraLib.showToast(mContext, R.string.onlySupportH264);
			}
		}
	}
	private void LiveRecordSetCh(int ch){
		// 0 means idle. Any other value is treated as recording, and the next call stops it by
		// setting 3.
		if(LiveRec[ch]==0){
			if(o.IsIndep){
				updateSingleChEnable();
				if(!SingleChEnable[ch+1]){
					Log.e("KKK", "LiveRecordSetCh SingleChEnable["+(ch+1)+"] = "+SingleChEnable[ch+1]);
					return;
				}
			}else{
				if(bVLoss || bVCover){
					Log.e("KKK", "LiveRecordSetCh bVLoss="+bVLoss+", bVCover="+bVCover);
					return;
				}
				ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);
			}

                LiveRec[ch] = 1;
			
			// The message "what" is the channel, so CloseLiveRecordHandler can cancel it. A
			// duration of "30" gives 30000 ms. A non-numeric preference throws
			// NumberFormatException here.
			liveRecordHandler.sendEmptyMessageDelayed(ch, (Integer.parseInt(PelmetraLib.pref_record_duration)*1000));
			LiveRecApplyFlag = true;
		}else{
			LiveRec[ch] = 3;
			cb.clickRecorder(ch);
			
				ivLiveRecordingSingleCh.setVisibility(View.GONE);
			
			CloseLiveRecordHandler(ch);
		}
		
		updateLiveRecordBtn();
	}
	public void updateLiveRecordBtn(){
		// In edit mode the icon is always green, whatever is recording.
		if(!LiveRecEdit){
			boolean bRecording = false;
			cb.getNewCurrentCH();
			// Values 1 and 2 count as recording. At most MAX_CH entries are scanned.
			for(int i=0; i<Math.min(MAX_CH ,LiveRec.length) ; i++){
				if(LiveRec[i]==1 || LiveRec[i]==2){
					bRecording = true;
					break;
				}
			}
			ibRecorder.setImageResource( (bRecording)? R.drawable.live_record_r : R.drawable.live_record); 
			ibRecorder_h.setImageResource( (bRecording)? R.drawable.live_record_r : R.drawable.live_record); 
		}else{
			ibRecorder.setImageResource(R.drawable.live_record_g); 
			ibRecorder_h.setImageResource(R.drawable.live_record_g); 
		}	
	}
	public void CloseLiveRecordHandler(int ch) {
		liveRecordHandler.removeMessages(ch);
	}
	public void LiveRecordBtnShow(boolean show){
		// SingleChEnable is read at i+1, so it must be longer than LiveRec. If it is not, nothing
		// changes, including LiveRecEdit.
		if(LiveRec!=null && (SingleChEnable!=null && SingleChEnable.length > LiveRec.length)){
			LiveRecEdit = show;
			if(show){
				updateSingleChEnable();
			}
			for(int i=0; i<LiveRec.length; i++){
				boolean showCheck = (show && SingleChEnable[i+1]);
				// The recording mark appears only on channels whose check is shown.
				boolean showRecording = (showCheck && LiveRec[i]>0);
				LiveRecordCheckShow(i, showCheck, showRecording); 
			}
			updateLiveRecordBtn();
		}
	}
	private boolean toggleLiveRecordCh(int ch){
		// The result comes from the state before the call: true means a start was asked for, even
		// when LiveRecordSetCh returns without starting.
		boolean recordingFlag = (LiveRec[ch]>0);
		LiveRecordSetCh(ch);
		return !recordingFlag;
	}
    public boolean LandScaleFitFlag = false;
    
    /**
     * Shows or hides the record mask and the record icon on one channel's tile in the current
     * grid. bShow drives the visibility of both views, and bRecord picks the icon. Channels
     * rejected by checkIsOutOfChannel are ignored, as are channels with no tile in the current
     * panel.
     */
    private void LiveRecordCheckShow(int nCh, boolean bShow, boolean bRecord)
    {
        if ( checkIsOutOfChannel(nCh) == true ) return;
        ImageView ivRecCheck = null;
        ImageView ivRecMask = null;
        // position of the channel inside the current cut panel
        int nIdx;

        // The panel code is only compared against a few fixed values below, to shift a channel
        // into the right slot. The base is the grid size.
        int nNvr16CutPanel = cb.getNvrCutPanel();
        int nNvrCutBase = cb.getNvrCutBase();

        // nNvrCutBase picks the grid size: 2, 4, 6, 9, 12 or 16. Any other value finds no views,
        // so the call changes nothing. Only the 2, 6 and 12 grids have separate portrait and
        // landscape views.
        switch (nNvrCutBase)
        {
            case 2:
                // Each slot test holds exactly one if/else on bPortrait, so the next else pairs
                // with the slot test. Adding a second statement under a slot test without braces
                // detaches that else.
                if (nCh == 0)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutPortCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutPortCh1Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutLandCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutLandCh1Check);
                    }
                else if (nCh == 1)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutPortCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutPortCh2Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutLandCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutLandCh2Check);
                    }
                break;
            case 4:
                nIdx = nCh % 4;
                // With 6 channels on panel 42, the slots start at channel 2, so channel 5 lands in
                // slot 3 (5 - 2) rather than slot 1 (5 % 4). With 9 channels on panel 43 they
                // start at channel 5, so channel 8 gives slot 3. Channels below 5 give a negative
                // slot that matches nothing, and no indicator changes.
                if (o.VideoChNum == 6 && nNvr16CutPanel == 42)
                    nIdx = nCh - 2;
                else if (o.VideoChNum == 9 && nNvr16CutPanel == 43)
                    nIdx = nCh - 5;

                if (nIdx == 0)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh1Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh1Check);
                }
                else if (nIdx == 1)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh2Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh2Check);
                }
                else if (nIdx == 2)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh3Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh3Check);
                }
                else if (nIdx == 3)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh4Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh4Check);
                }
                break;
            case 6:
                nIdx = nCh % 6;
                // On panel 62 with fewer than 12 channels, or on panel 63 with more than 12, the
                // six slots show the last six channels. With 9 channels, channel 8 becomes slot 5
                // (8 - (9 - 6)) and channel 3 becomes slot 0. Exactly 12 channels never takes this
                // shift and keeps nCh % 6.
                if (((o.VideoChNum < 12 && nNvr16CutPanel == 62)) || ((o.VideoChNum > 12 && nNvr16CutPanel == 63)))
                    nIdx = nCh - (o.VideoChNum - 6);

                if (nIdx == 0)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh1Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh1Check);
                    }
                else if (nIdx == 1)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh2Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh2Check);
                    }
                else if (nIdx == 2)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh3Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh3Check);
                    }
                else if (nIdx == 3)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh4Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh4Check);
                    }
                else if (nIdx == 4)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh5Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh5Check);
                    }
                else if (nIdx == 5)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh6Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh6Check);
                    }
                break;
            case 9:
                // Only a super DVR wraps the channel with % 9. Otherwise a channel of 9 or more
                // matches no slot and is left alone.
                nIdx = o.IsSuperDvr ? nCh % 9 : nCh;

                // These overrides apply whatever IsSuperDvr is. On panel 92 the nine slots hold
                // the last nine channels: with 12 channels, channel 11 becomes slot 8 (11 - 3);
                // with 16, channel 15 becomes slot 8 (15 - 7). Lower channels go negative and
                // match no slot.
                if ((o.VideoChNum == 12 && nNvr16CutPanel == 92))
                    nIdx = nCh - 3;
                else if (o.VideoChNum == 16 && nNvr16CutPanel == 92)
                    nIdx = nCh - 7;

                if (nIdx == 0)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh1Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh1Check);
                }
                else if (nIdx == 1)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh2Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh2Check);
                }
                else if (nIdx == 2)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh3Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh3Check);
                }
                else if (nIdx == 3)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh4Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh4Check);
                }
                else if (nIdx == 4)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh5Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh5Check);
                }
                else if (nIdx == 5)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh6Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh6Check);
                }
                else if (nIdx == 6)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh7Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh7Check);
                }
                else if (nIdx == 7)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh8Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh8Check);
                }
                else if (nIdx == 8)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh9Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh9Check);
                }
                break;
            case 12:
                // The 12 grid wraps with % 12 and has no panel-specific offset, so channel 13 uses
                // slot 1.
                if ((nCh % 12) == 0)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh1Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh1Check);
                    }
                else if ((nCh % 12) == 1)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh2Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh2Check);
                    }
                else if ((nCh % 12) == 2)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh3Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh3Check);
                    }
                else if ((nCh % 12) == 3)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh4Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh4Check);
                    }
                else if ((nCh % 12) == 4)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh5Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh5Check);
                    }
                else if ((nCh % 12) == 5)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh6Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh6Check);
                    }
                else if ((nCh % 12) == 6)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh7Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh7Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh7Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh7Check);
                    }
                else if ((nCh % 12) == 7)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh8Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh8Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh8Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh8Check);
                    }
                else if ((nCh % 12) == 8)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh9Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh9Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh9Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh9Check);
                    }
                else if ((nCh % 12) == 9)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh10Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh10Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh10Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh10Check);
                    }
                else if ((nCh % 12) == 10)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh11Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh11Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh11Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh11Check);
                    }
                else if ((nCh % 12) == 11)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh12Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh12Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh12Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh12Check);
                    }
                break;
            case 16:
                // nCh is reassigned here and is not read after this switch. For a super DVR with
                // 36 channels on panel 163, channels 20 to 35 map to slots 0 to 15. Any other
                // super DVR case wraps with % 16. Without a super DVR the channel is used as is,
                // so 16 or above matches no case.
                if (o.IsSuperDvr)
                {
                    if ( (o.VideoChNum == 36) && (nNvr16CutPanel==163) )
                        nCh -= 20;
                	else
                        nCh = nCh % 16;
                }
                switch (nCh)
                {
                    case 0:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh1Check);
                        break;
                    case 1:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh2Check);
                        break;
                    case 2:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh3Check);
                        break;
                    case 3:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh4Check);
                        break;
                    case 4:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh5Check);
                        break;
                    case 5:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh6Check);
                        break;
                    case 6:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh7Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh7Check);
                        break;
                    case 7:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh8Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh8Check);
                        break;
                    case 8:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh9Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh9Check);
                        break;
                    case 9:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh10Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh10Check);
                        break;
                    case 10:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh11Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh11Check);
                        break;
                    case 11:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh12Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh12Check);
                        break;
                    case 12:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh13Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh13Check);
                        break;
                    case 13:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh14Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh14Check);
                        break;
                    case 14:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh15Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh15Check);
                        break;
                    case 15:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh16Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh16Check);
                        break;
                }
                break;
        }

        // Either view is null when no slot matched or the current layout lacks that id, and both
        // cases are skipped.
        if (ivRecMask != null) ivRecMask.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (ivRecCheck != null)
        {
            ivRecCheck.setVisibility(!bShow ? View.GONE : View.VISIBLE);
            ivRecCheck.setImageResource(bRecord ? R.drawable.live_record_r : R.drawable.live_record);
        }
    }
    
    /**
     * Toggles fit mode, refreshes the button icon and orientation, and only then notifies cb, so
     * the callback sees the new LandScaleFitFlag value.
     */
    private void changeScale()
    {
        LandScaleFitFlag = !LandScaleFitFlag;
        displayImgScale();
        cb.clickImgScale();
    }

    private void displayImgScale()
    {
    	// ibImgScale_h must reference the scale button before this runs, since setImageResource on
    	// null throws. The icon is set before screenOrientation() is called.
    	ibImgScale_h.setImageResource(LandScaleFitFlag ? R.drawable.live_scale_on : R.drawable.live_scale_full); 
        screenOrientation();
    }

    /**
     * Every arrow is hidden first, so at most one is visible afterwards. Keys 20 to 23 are the
     * diagonals (left-up, right-up, left-down, right-down), 24 and 25 are left and right, and 26
     * and 27 are up and down. Any other key, or bShow false, leaves all eight hidden. The chosen
     * arrow's id must exist in the current content view or the call throws.
     */
    public void _ShowPtzMoveIcon( int nKey, boolean bShow )
    {
        hidePtzMoveIconAll();
        ImageView iv = null;
        switch (nKey)
        {
            case 26:
                iv = (ImageView) findViewById(R.id.ivZoomMoveUp);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 27:
                iv = (ImageView) findViewById(R.id.ivZoomMoveDown);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 24:
                iv = (ImageView) findViewById(R.id.ivZoomMoveLeft);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 25:
               iv = (ImageView) findViewById(R.id.ivZoomMoveRight);
               iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
               break;
            case 20:
                iv = (ImageView) findViewById(R.id.ivZoomMoveLeftUp);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 21:
               iv = (ImageView) findViewById(R.id.ivZoomMoveRightUp);
               iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
               break;
            case 22:
                iv = (ImageView) findViewById(R.id.ivZoomMoveLeftDown);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 23:
               iv = (ImageView) findViewById(R.id.ivZoomMoveRightDown);
               iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
               break;
        }
    }    
    /**
     * Hides the eight direction arrows only. The zoom and touch-down indicators keep their state.
     * All eight ids must exist in the current content view or the call throws.
     */
    private void hidePtzMoveIconAll()
    {
        ImageView iv = null;
        iv = (ImageView) findViewById(R.id.ivZoomMoveLeftUp);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveRightUp);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveLeftDown);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveRightDown);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveLeft);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveRight);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveUp);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveDown);
        iv.setVisibility(View.GONE);
    }
    /**
     * Hides every PTZ indicator: the eight arrows plus zoom-in, zoom-out and touch-down. The same
     * id requirement holds.
     */
    public void _HidePtzIconAll()
    {
        hidePtzMoveIconAll();
        ImageView iv = null;
        iv = (ImageView) findViewById(R.id.ivZoomInMore);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomOutMore);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivQuickPtzTouchDown);
        iv.setVisibility(View.GONE);
    }

    // cut base number
    int live_cut_base;
    /**
     * Stored panel code and current channel for live preview. Only values above -1 are used, and
     * showChTitle sets all three back to -1 after using them.
     */
    int live_cut_panel;
    int live_current_ch;

    /**
     * While this is true, showChTitle returns without changing any title.
     */
    public boolean IsAnimating = false;

	public void showChTitle() {
        boolean useLiveVars;
        int cs_channel;
        int cs_panel;

        // Live values are used only when the preview flag is set and all three are non-negative.
        // If any one is -1, channel, panel and base all come from the callback together.
        if (o.isSupportLivePreviewFlag && live_cut_base > -1 && live_cut_panel > -1 && live_current_ch > -1) {
            // This path never calls the callback, so it does not need the null check the other
            // branch makes.
            if (o.IsDisplayChTitle == false || o.IsIndep == false || IsAnimating == true)
                return;

            // take channel, panel and base from the stored live preview values
            useLiveVars = true;
            cs_channel = live_current_ch;
        }
        else {
            if (o.IsDisplayChTitle == false || o.IsIndep == false || cb == null || IsAnimating == true)
                return;

            // take channel, panel and base from the callback
            useLiveVars = false;
            cs_channel = cb.getNewCurrentCH();
        }

        // Channels up to MAX_CH get one title in the single-channel view; a larger value is
        // handled as a cut view with several channels.
        if (cs_channel <= MAX_CH) {
            String myText1;
            // A missing title, an empty one or the literal string "null" falls back to "CH" plus
            // the number, so channel 5 shows "CH5".
            if (o.ChannelTitle[cs_channel] == null ||
                o.ChannelTitle[cs_channel].equals("null") || o.ChannelTitle[cs_channel].equals(""))
                myText1 = "CH"+cs_channel;
            else
                myText1 = o.ChannelTitle[cs_channel];

            tvMyLiveViewTitle.setText(myText1);
        } else if(cs_channel > MAX_CH) {
            // The single title is cleared in cut view, since each cell gets its own title below.
            tvMyLiveViewTitle.setText("");

            // The panel code comes from the same source as the channel, so live and callback
            // values are never mixed within one call.
            if (useLiveVars) {
                cs_panel = live_cut_panel;
            } else {
                cs_panel = cb.getNvrCutPanel();
            }

            // first and last channel shown on the current cut page
            int end = 8, start = 1;
            // Panel codes follow the rule base times ten plus page number. So 44 is page 4 of the
            // 4-channel cut and shows channels 13 to 16, that is (4-1)*4+1 to 4*4. Codes 50 to 56,
            // 70 and 71 continue the same rule for pages 10 and up. Any code not listed falls back
            // to channels 1 to 6.
            switch (cs_panel) {
                case 21:
                    end = 2;
                    break;
                case 41:
                    end = 4;
                    break;
                case 42:
                    // When the device has fewer channels than a full last page, the page is
                    // shifted back so it ends on the last channel: 6 channels give 3 to 6 instead
                    // of 5 to 8. Cases 43, 62, 71, 98, 126 and 163 use the same pattern with their
                    // own channel counts.
                    if (o.VideoChNum == 6) {
                        start = 3;
                        end = 6;
                    } else {
                        start = 5;
                        end = 8;
                    }
                    break;
                case 43:
                    if (o.VideoChNum == 9) {
                        start = 6;
                        end = 9;
                    } else {
                        start = 9;
                        end = 12;
                    }
                    break;
                case 44:
                    start = 13;
                    end = 16;
                    break;
                case 45:
                    start = 17;
                    end = 20;
                    break;
                case 46:
                    start = 21;
                    end = 24;
                    break;
                case 47:
                    start = 25;
                    end = 28;
                    break;
                case 48:
                    start = 29;
                    end = 32;
                    break;
                case 49:
                    start = 33;
                    end = 36;
                    break;
                case 50:
                    start = 37;
                    end = 40;
                    break;
                case 51:
                    start = 41;
                    end = 44;
                    break;
                case 52:
                    start = 45;
                    end = 48;
                    break;
                case 53:
                    start = 49;
                    end = 52;
                    break;
                case 54:
                    start = 53;
                    end = 56;
                    break;
                case 55:
                    start = 57;
                    end = 60;
                    break;
                case 56:
                    start = 61;
                    end = 64;
                    break;
                case 61:
                    start = 1;
                    end = 6;
                    break;
                case 62:
                    if (o.VideoChNum == 8) {
                        start = 3;
                        end = 8;
                    } else {
                        start = 7; end = 12;
                    }
                    // This check runs after the if/else above and overrides it. With 9 channels,
                    // page 2 of the 6-channel cut shows 4 to 9 rather than 7 to 12. Moving it
                    // before the first check or into its else branch changes the result.
                    if (o.VideoChNum == 9) {
                        start = 4; end = 9;
                    }
                    break;
                case 63:
                    // IsSuperDvr alone decides this page; VideoChNum is not consulted.
                    if (o.IsSuperDvr) {
                        start = 13; end = 18;
                    }
                    else {
                        start = 11; end = 16;
                    }
                    break;
                case 64:
                    start = 19;
                    end = 24;
                    break;
                case 65:
                    end = 30;
                    start = 25;
                    break;
                case 66:
                    start = 31;
                    end = 36;
                    break;
                case 67:
                    end = 42;
                    start = 37;
                    break;
                case 68:
                    start = 43;
                    end = 48;
                    break;
                case 69:
                    end = 54;
                    start = 49;
                    break;
                case 70:
                    start = 55;
                    end = 60;
                    break;
                case 71:
                    start = 61;
                    end = 66;
                    if (o.VideoChNum == 64) {
                        start = 59; end = 64;
                    }
                    break;
                case 91:
                    start = 1;
                    if (o.VideoChNum == 8)
                        end = 8;
                    else
                        end = 9;
                    break;
                case 92:
                    if (o.VideoChNum == 12) {
                        start = 4;
                        end = 12;
                    } else {
                        start = 8;
                        end = 16;
                    }
                    // IsSuperDvr overrides the channel-count choice above, giving 10 to 18
                    // whatever VideoChNum is.
                    if (o.IsSuperDvr) {
                        start = 10; end = 18;
                    }
                    break;
                case 93:
                    start = 19;
                    end = 27;
                    break;
                case 94:
                    start = 28;
                    end = 36;
                    break;
                case 95:
                    start = 37;
                    end = 45;
                    break;
                case 96:
                    start = 46;
                    end = 54;
                    break;
                case 97:
                    start = 55;
                    end = 63;
                    break;
                case 98:
                    if (o.VideoChNum == 64) {
                        start = 56;
                        end = 64;
                    } else {
                        start = 64;
                        end = 72;
                    }
                    break;
                case 121:
                    start = 1;
                    end = 12;
                    break;
                case 122:
                    start = 13;
                    end = 24;
                    break;
                case 123:
                    start = 25;
                    end = 36;
                    break;
                case 124:
                    start = 37;
                    end = 48;
                    break;
                case 125:
                    start = 49;
                    end = 60;
                    break;
                case 126:
                    if (o.VideoChNum == 64) {
                        start = 53;
                        end = 64;
                    } else {
                        start = 61;
                        end = 72;
                    }
                    break;
                case 161:
                    start = 1;
                    end = 16;
                    break;
                case 162:
                    start = 17;
                    end = 32;
                    break;
                case 163:
                    if (o.VideoChNum == 36) {
                        start = 21;
                        end = 36;
                    } else {
                        start = 33;
                        end = 48;
                    }
                    break;
                case 164:
                    start = 49;
                    end = 64;
                    break;
                default:
                    start = 1;
                    end = 6;
                    break;
            }

            // Like the panel code, the base comes from the stored live values or the callback,
            // matching the source chosen at the top.
            int which_style;

                if (useLiveVars) {
                    which_style = live_cut_base;
                } else {
                    which_style = cb.getNvrCutBase();
                }

                // The cut base picks which layout's text views are written. The 2, 6 and 12
                // layouts have portrait and landscape copies that are both set, while 4, 9 and 16
                // have a single set. An unlisted base leaves every view unchanged.
                switch (which_style) {
                    case 2:
                        int k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            // A range may run past the title array; for example, code 98 with a
                            // channel count other than 64 gives 64 to 72. Such slots, like empty
                            // or "null" titles, show "CH" plus the channel number.
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            // k numbers the layout slots from 1 whatever start is. Channels beyond
                            // the layout's slot count fall into the default branch and are
                            // dropped; for example, a 6-channel range under base 4 fills only
                            // slots 1 to 4.
                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr2CutPortCh1)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr2CutLandCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr2CutPortCh2)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr2CutLandCh2)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh4)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 6:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh1)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh2)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh3)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh4)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh5)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh6)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh6)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 9:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh6)).setText(myText2);
                                    break;
                                case 7:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh7)).setText(myText2);
                                    break;
                                case 8:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh8)).setText(myText2);
                                    break;
                                case 9:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh9)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 12:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh1)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh2)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh3)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh4)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh5)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh6)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh6)).setText(myText2);
                                    break;
                                case 7:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh7)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh7)).setText(myText2);
                                    break;
                                case 8:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh8)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh8)).setText(myText2);
                                    break;
                                case 9:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh9)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh9)).setText(myText2);
                                    break;
                                case 10:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh10)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh10)).setText(myText2);
                                    break;
                                case 11:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh11)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh11)).setText(myText2);
                                    break;
                                case 12:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh12)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh12)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 16:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh6)).setText(myText2);
                                    break;
                                case 7:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh7)).setText(myText2);
                                    break;
                                case 8:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh8)).setText(myText2);
                                    break;
                                case 9:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh9)).setText(myText2);
                                    break;
                                case 10:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh10)).setText(myText2);
                                    break;
                                case 11:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh11)).setText(myText2);
                                    break;
                                case 12:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh12)).setText(myText2);
                                    break;
                                case 13:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh13)).setText(myText2);
                                    break;
                                case 14:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh14)).setText(myText2);
                                    break;
                                case 15:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh15)).setText(myText2);
                                    break;
                                case 16:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh16)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
        }

    	// Stored live values are used for one call only. Clearing them makes the next call read
    	// the callback unless they are stored again. The early returns above skip this step, so
    	// the values stay in place while titles are hidden or an animation is running.
    	if (useLiveVars) {
            live_cut_base = -1;
            live_cut_panel = -1;
            live_current_ch = -1;
        }
    }

    public int FullSequenceCh = 0;
	public boolean HeaderMenuShowFlag=false, PtzControlShowFlag=false;
    Handler fullSequenceHandler = null;

    // Multi-cut layout codes: 8023 = 2 cut, 8017 = 4 cut, 8020 = 6 cut, 8018 = 9 cut, 8021 = 12 cut, 8019 = 16 cut
    public void BtnToSetDVRCH(final int o_ch) {
        // Taps are ignored while a single-channel switch animation runs; the flag is set before
        // the animation starts.
        if(IsAnimating)
            return;

        int ch = o_ch;
        boolean bChSetted = false;

        if(o.IsIndep) {
            // A layout code is sent here at once and bChSetted stops the second send further down.
            if(ch > MAX_CH) {
                FullSequenceCh = 0;
                if(IsGestureZoomFlag)
                    showGestureZoomView(false);
                cb.clickSetDVRCH(ch);
                bChSetted = true;
            }
            // The single view is shown only for a real channel; each cut layout shows only for its
            // own code, in the variant matching the orientation.
            ivMyLiveView.setVisibility(ch <= MAX_CH ? View.VISIBLE : View.GONE);
            llLiveNvr2CutPort.setVisibility(ch == 8023 && bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr2CutLand.setVisibility(ch == 8023 && !bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr4Cut.setVisibility(ch == 8017 ? View.VISIBLE : View.GONE);
            llLiveNvr6CutPort.setVisibility(ch == 8020 && bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility(ch == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr9Cut.setVisibility(ch == 8018 ? View.VISIBLE : View.GONE);
            llLiveNvr12CutPort.setVisibility(ch == 8021 && bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr12CutLand.setVisibility(ch == 8021 && !bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr16Cut.setVisibility(ch == 8019 ? View.VISIBLE : View.GONE);

            switch(ch){
                case 8023:
                    SetLoadingImageNvr2Cut();
                    break;
                case 8017:
                    SetLoadingImageNvr4Cut();
                    break;
                case 8020:
                    SetLoadingImageNvr6Cut();
                    break;
                case 8018:
                    SetLoadingImageNvr9Cut();
                    break;
                case 8021:
                    SetLoadingImageNvr12Cut();
                    break;
                case 8019:
                    SetLoadingImageNvr16Cut();
                    break;
                default:
                    // Tapping the channel already shown does nothing, not even the send below.
                    if(ch != cb.getNewCurrentCH()) {
                        // Read before clickSetDVRCH so the animation starts from the channel shown
                        // before this call.
                        int FullSequenceCurCH = cb.getNewCurrentCH();
                        // The result must hold at least two values, used as the new width and
                        // height.
                        int[] newwh = cb.clickSetDVRCH(ch);

                        if(o.TriggerChannel > 0)
                            SetLoadingImageSingleCh();
                        else {
                            IsAnimating = true;
                            // hide the recording mark while the image is switching
                            if(LIVE_RECORD_SUPPORT && CareLiveRecord)
                                ivLiveRecordingSingleCh.setVisibility(View.GONE);
                            showSingleChChangeAnimation(FullSequenceCurCH, ch, newwh[0], newwh[1]);
                        }
                    }
                    // In independent mode a single channel returns here, so the shared send and
                    // updateUoiViews below are skipped.
                    return;
            }

        } else {
            // Outside independent mode every value, channel or layout, goes through the single
            // send below.
            bSingleChProgress = true;
        }

        if(!bChSetted)
            cb.clickSetDVRCH(ch);

        if(!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35)
            updateUoiViews();
    }

    private void SetFullSequence() {
        final int DelayTime = 1000;
        int ch = 1;

        if(o.IsIndep)
            ch = cb.getNewCurrentCH();
        else
            ch = cb.getCurrentCH();

        // wrap around to the first channel
        if(ch > o.VideoChNum) {
            ch = 1;
        }

        FullSequenceCh = ch;
        BtnToSetDVRCH(FullSequenceCh);

        fullSequenceHandler.removeCallbacksAndMessages(null);
        // Any pending tick is cleared first so only one timer runs. The preference is in seconds,
        // e.g. "5" gives 5 * 1000 = 5000 ms; a non-numeric value makes parseInt throw.
        fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time) * DelayTime);
    }

    public void setAudioOnEnable() {
        AudioOnEnable = !AudioOnEnable;
        displayAudioChButtonsEnable();
        cb.clickAudioOn(AudioOnEnable);

        // Switching audio on also sends the kept channel again; switching it off sends no channel.
        if(AudioOnEnable && AudioOnChannel > 0)
            cb.clickAudioCh(AudioOnChannel);
    }

    public void setAudioChOn(int ch) {
        // A channel is sent only when it differs from the current one, but the buttons are
        // refreshed either way.
        if(ch != AudioOnChannel) {
            AudioOnChannel = ch;
            cb.clickAudioCh(ch);
        }

        delayDisplayAudioChButtonsEnable();
    }

    public void delayDisplayAudioChButtonsEnable() {
        // Runs 100 ms later on the looper of the calling thread, which must have one.
        new Handler().postDelayed(
            new Runnable() {
                public void run() {
                    displayAudioChButtonsEnable();
                }
            },
            100);
    }

    private void setIPCamAudioOnEnable() {
        // Audio cannot be toggled while the speaker is on.
        if(SpeakerEnable)
            return;

        AudioOnEnable = !AudioOnEnable;
        displayIPCamAudioButtons();
        cb.clickAudioOn(AudioOnEnable);
    }

    private void setIPCamSpeaker() {
        // The speaker can only be toggled while audio is on.
        if(!AudioOnEnable)
            return;

        SpeakerEnable = !SpeakerEnable;
        displayIPCamAudioButtons();

        // on newer APIs the speaker is switched on only after the record-audio permission is granted
        if(SpeakerEnable && PelmetraLib.SDK_API_23) {
            // Turning the speaker on here does not call clickSpeaker; it waits for the result of
            // request 1008. Turning it off always calls clickSpeaker at once.
            IsHomeKey = false;
            SpeakerPermission = true;
            startActivityForResult(new Intent(this, AudioRecordPermission.class), 1008);
        } else
            cb.clickSpeaker(SpeakerEnable);
    }

    public void displayIPCamAudioButtons() {
        ((ImageButton) findViewById(R.id.ibIPCamAudioOn))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on);

        ((ImageButton) findViewById(R.id.ibSpeaker))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker) : R.drawable.live_speaker_g);

        ((ImageButton) findViewById(R.id.ibIPCamAudioOn_h))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on_w);

        ((ImageButton) findViewById(R.id.ibSpeaker_h))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);

        // The microphone mark needs audio, speaker and the audio panel all on.
        ivMicrophone.setVisibility(AudioOnEnable && SpeakerEnable && AudioChShowFlag ? View.VISIBLE : View.GONE);
    }

    // closes every open panel except the one given by page
    private void checkPanels(int page) {
        // Each panel closes only if it is open and is not the one named by page: 1 header, 2
        // multi-cut, 3 single channel, 31 NVR microphone, 4 audio, 5 PTZ control, 7 live record.
        try {
            if(page != 1 && HeaderMenuShowFlag) {
                HeaderMenuShowFlag = false;
                llHeaderMenu.setVisibility(View.GONE);

                if(DevInfoFlag)
                    showInformation();
            }

            if(page != 2 && MultiCutShowFlag) {
                MultiCutShowFlag = !MultiCutShowFlag;
                showMultiCutPanel();
            }

            if(page != 3 && SingleChShowFlag) {
                SingleChShowFlag = !SingleChShowFlag;
                showSingleChPanel();
            }

            if(page != 31 && NvrMicrophoneShowFlag) {
                NvrMicrophoneShowFlag = !NvrMicrophoneShowFlag;
                showNvrMicrophonePanel();
            }

            // Only the speaker flag is cleared here; AudioOnEnable is left as it is.
            if(page != 31 && SpeakerEnable) {
                // keep audio on when entering other panels
                SpeakerEnable = false;
                showNvrMicrophonePanel();
            }

            if(page != 4 && AudioChShowFlag) {
                AudioChShowFlag = !AudioChShowFlag;

                if(o.IsIPCam && !EagleEyes.IsOemUoi || o.isPelmetraLiteIPCFlag)
                    showIPCamAudioPanel();
                else
                    showAudioChPanel();
            }

            if(page != 5 && PtzControlShowFlag) {
                PtzControlShowFlag = !PtzControlShowFlag;
                showPtzControlPanel();
            }

            if(page != 7 && LiveRecEdit) {
                LiveRecordBtnShow(false);
            }

            // Channel delete editing is closed for every page, including the one passed in.
            if(NvrDelChEdit) {
                clickNvrDelCh();
            }

            PtzSetupShowFlag = false;
            // The PTZ setup bar is always hidden; INVISIBLE keeps its layout space.
            rlPtzSetupBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "checkPanels()", e);
        }
    }

    private int sc(int num) {
        try {
            // Adding 0.5 before the cast rounds positive values, e.g. 11 * 1.5 = 16.5, plus 0.5
            // gives 17; if this throws, the unscaled num is returned.
            return (int) (num * PelmetraLib.scale + 0.5f);
        } catch (Exception e) {

        }

        return num;
    }
    /**
     * Empty companions are looked up next to their channel views but never get a touch listener,
     * so only the channel view reacts to touches.
     */
    private ImageView ivNvr16CutCh1Empty, ivNvr16CutCh2Empty, ivNvr16CutCh3Empty, ivNvr16CutCh4Empty,
            ivNvr16CutCh5Empty, ivNvr16CutCh6Empty, ivNvr16CutCh7Empty, ivNvr16CutCh8Empty,
            ivNvr16CutCh9Empty, ivNvr16CutCh10Empty, ivNvr16CutCh11Empty, ivNvr16CutCh12Empty,
            ivNvr16CutCh13Empty, ivNvr16CutCh14Empty, ivNvr16CutCh15Empty, ivNvr16CutCh16Empty;
    private ImageView ivNvr4CutCh1Empty;
    private ImageView ivNvr12CutPortCh1Empty, ivNvr12CutPortCh2Empty, ivNvr12CutPortCh3Empty, ivNvr12CutPortCh4Empty,
            ivNvr12CutPortCh5Empty, ivNvr12CutPortCh6Empty, ivNvr12CutPortCh7Empty, ivNvr12CutPortCh8Empty,
            ivNvr12CutPortCh9Empty, ivNvr12CutPortCh10Empty, ivNvr12CutPortCh11Empty, ivNvr12CutPortCh12Empty;
    private ImageView ivNvr12CutLandCh1Empty, ivNvr12CutLandCh2Empty, ivNvr12CutLandCh3Empty, ivNvr12CutLandCh4Empty,
            ivNvr12CutLandCh5Empty, ivNvr12CutLandCh6Empty, ivNvr12CutLandCh7Empty, ivNvr12CutLandCh8Empty,
            ivNvr12CutLandCh9Empty, ivNvr12CutLandCh10Empty, ivNvr12CutLandCh11Empty, ivNvr12CutLandCh12Empty;

    // Draw
    private Paint paint;

    // Bind the live view panel's touch handlers and set up its channel views
    public void showLiveViewPanel()
    {
        ivMyLiveView.setOnTouchListener(touchMyLiveView);
        ivGestureZoom.setOnTouchListener(touchGestureZoom);
        ivQuickPTZ.setOnTouchListener(touchQuickPTZ);
        // Scale
        displayImgScale();

        // Independent devices get the multi-cell grids bound below. Every other device falls
        // through to the single full-size view.
        if (o.IsIndep)
        {
            // The 2-cut and 4-cut cells are bound on every independent device, whatever its
            // channel count, in both portrait and landscape forms. The 2-cut cells have no Empty
            // companions.
            ivNvr2CutPortCh1 = findViewById(R.id.ivNvr2CutPortCh1);
            ivNvr2CutPortCh1.setOnTouchListener(touchMultiChView);
            ivNvr2CutPortCh2 = findViewById(R.id.ivNvr2CutPortCh2);
            ivNvr2CutPortCh2.setOnTouchListener(touchMultiChView);

            ivNvr2CutLandCh1 = findViewById(R.id.ivNvr2CutLandCh1);
            ivNvr2CutLandCh1.setOnTouchListener(touchMultiChView);
            ivNvr2CutLandCh2 = findViewById(R.id.ivNvr2CutLandCh2);
            ivNvr2CutLandCh2.setOnTouchListener(touchMultiChView);

            ivNvr4CutCh1 = findViewById(R.id.ivNvr4CutCh1);
            ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh1Empty = findViewById(R.id.ivNvr4CutCh1Empty);
            ivNvr4CutCh2 = findViewById(R.id.ivNvr4CutCh2);
            ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh2Empty = findViewById(R.id.ivNvr4CutCh2Empty);
            ivNvr4CutCh3 = findViewById(R.id.ivNvr4CutCh3);
            ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh3Empty = findViewById(R.id.ivNvr4CutCh3Empty);
            ivNvr4CutCh4 = findViewById(R.id.ivNvr4CutCh4);
            ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh4Empty = findViewById(R.id.ivNvr4CutCh4Empty);

            // Larger grids are bound only when the channel count reaches their threshold. Views
            // skipped here are not looked up in this call, so they hold whatever they held before,
            // which is null on a first call.
            if (o.VideoChNum >= 6)
            {
                ivNvr6CutPortCh1 = findViewById(R.id.ivNvr6CutPortCh1);
                ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh1Empty = findViewById(R.id.ivNvr6CutPortCh1Empty);
                ivNvr6CutPortCh2 = findViewById(R.id.ivNvr6CutPortCh2);
                ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh2Empty = findViewById(R.id.ivNvr6CutPortCh2Empty);
                ivNvr6CutPortCh3 = findViewById(R.id.ivNvr6CutPortCh3);
                ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh3Empty = findViewById(R.id.ivNvr6CutPortCh3Empty);
                ivNvr6CutPortCh4 = findViewById(R.id.ivNvr6CutPortCh4);
                ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh4Empty = findViewById(R.id.ivNvr6CutPortCh4Empty);
                ivNvr6CutPortCh5 = findViewById(R.id.ivNvr6CutPortCh5);
                ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh5Empty = findViewById(R.id.ivNvr6CutPortCh5Empty);
                ivNvr6CutPortCh6 = findViewById(R.id.ivNvr6CutPortCh6);
                ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh6Empty = findViewById(R.id.ivNvr6CutPortCh6Empty);

                ivNvr6CutLandCh1 = findViewById(R.id.ivNvr6CutLandCh1);
                ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh1Empty = findViewById(R.id.ivNvr6CutLandCh1Empty);
                ivNvr6CutLandCh2 = findViewById(R.id.ivNvr6CutLandCh2);
                ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh2Empty = findViewById(R.id.ivNvr6CutLandCh2Empty);
                ivNvr6CutLandCh3 = findViewById(R.id.ivNvr6CutLandCh3);
                ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh3Empty = findViewById(R.id.ivNvr6CutLandCh3Empty);
                ivNvr6CutLandCh4 = findViewById(R.id.ivNvr6CutLandCh4);
                ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh4Empty = findViewById(R.id.ivNvr6CutLandCh4Empty);
                ivNvr6CutLandCh5 = findViewById(R.id.ivNvr6CutLandCh5);
                ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh5Empty = findViewById(R.id.ivNvr6CutLandCh5Empty);
                ivNvr6CutLandCh6 = findViewById(R.id.ivNvr6CutLandCh6);
                ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh6Empty = findViewById(R.id.ivNvr6CutLandCh6Empty);

                // The threshold is 8, not 9, so an 8-channel device also binds all nine 9-cut
                // cells.
                if (o.VideoChNum >= 8)
                {
                    ivNvr9CutCh1 = findViewById(R.id.ivNvr9CutCh1);
                    ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh1Empty = findViewById(R.id.ivNvr9CutCh1Empty);
                    ivNvr9CutCh2 = findViewById(R.id.ivNvr9CutCh2);
                    ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh2Empty = findViewById(R.id.ivNvr9CutCh2Empty);
                    ivNvr9CutCh3 = findViewById(R.id.ivNvr9CutCh3);
                    ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh3Empty = findViewById(R.id.ivNvr9CutCh3Empty);
                    ivNvr9CutCh4 = findViewById(R.id.ivNvr9CutCh4);
                    ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh4Empty = findViewById(R.id.ivNvr9CutCh4Empty);
                    ivNvr9CutCh5 = findViewById(R.id.ivNvr9CutCh5);
                    ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh5Empty = findViewById(R.id.ivNvr9CutCh5Empty);
                    ivNvr9CutCh6 = findViewById(R.id.ivNvr9CutCh6);
                    ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh6Empty = findViewById(R.id.ivNvr9CutCh6Empty);
                    ivNvr9CutCh7 = findViewById(R.id.ivNvr9CutCh7);
                    ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh7Empty = findViewById(R.id.ivNvr9CutCh7Empty);
                    ivNvr9CutCh8 = findViewById(R.id.ivNvr9CutCh8);
                    ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh8Empty = findViewById(R.id.ivNvr9CutCh8Empty);
                    ivNvr9CutCh9 = findViewById(R.id.ivNvr9CutCh9);
                    ivNvr9CutCh9.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh9Empty = findViewById(R.id.ivNvr9CutCh9Empty);
                }

                // Only 16 or more channels bind the 16-cut cells. A 9-channel or 12-channel device
                // stops at the 9-cut grid.
                if (o.VideoChNum >= 16)
                {
                    ivNvr16CutCh1 = findViewById(R.id.ivNvr16CutCh1);
                    ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh1Empty = findViewById(R.id.ivNvr16CutCh1Empty);
                    ivNvr16CutCh2 = findViewById(R.id.ivNvr16CutCh2);
                    ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh2Empty = findViewById(R.id.ivNvr16CutCh2Empty);
                    ivNvr16CutCh3 = findViewById(R.id.ivNvr16CutCh3);
                    ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh3Empty = findViewById(R.id.ivNvr16CutCh3Empty);
                    ivNvr16CutCh4 = findViewById(R.id.ivNvr16CutCh4);
                    ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh4Empty = findViewById(R.id.ivNvr16CutCh4Empty);
                    ivNvr16CutCh5 = findViewById(R.id.ivNvr16CutCh5);
                    ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh5Empty = findViewById(R.id.ivNvr16CutCh5Empty);
                    ivNvr16CutCh6 = findViewById(R.id.ivNvr16CutCh6);
                    ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh6Empty = findViewById(R.id.ivNvr16CutCh6Empty);
                    ivNvr16CutCh7 = findViewById(R.id.ivNvr16CutCh7);
                    ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh7Empty = findViewById(R.id.ivNvr16CutCh7Empty);
                    ivNvr16CutCh8 = findViewById(R.id.ivNvr16CutCh8);
                    ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh8Empty = findViewById(R.id.ivNvr16CutCh8Empty);
                    ivNvr16CutCh9 = findViewById(R.id.ivNvr16CutCh9);
                    ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh9Empty = findViewById(R.id.ivNvr16CutCh9Empty);
                    ivNvr16CutCh10 = findViewById(R.id.ivNvr16CutCh10);
                    ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh10Empty = findViewById(R.id.ivNvr16CutCh10Empty);
                    ivNvr16CutCh11 = findViewById(R.id.ivNvr16CutCh11);
                    ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh11Empty = findViewById(R.id.ivNvr16CutCh11Empty);
                    ivNvr16CutCh12 = findViewById(R.id.ivNvr16CutCh12);
                    ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh12Empty = findViewById(R.id.ivNvr16CutCh12Empty);
                    ivNvr16CutCh13 = findViewById(R.id.ivNvr16CutCh13);
                    ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh13Empty = findViewById(R.id.ivNvr16CutCh13Empty);
                    ivNvr16CutCh14 = findViewById(R.id.ivNvr16CutCh14);
                    ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh14Empty = findViewById(R.id.ivNvr16CutCh14Empty);
                    ivNvr16CutCh15 = findViewById(R.id.ivNvr16CutCh15);
                    ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh15Empty = findViewById(R.id.ivNvr16CutCh15Empty);
                    ivNvr16CutCh16 = findViewById(R.id.ivNvr16CutCh16);
                    ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh16Empty = findViewById(R.id.ivNvr16CutCh16Empty);
                }

                // 12-cut cells are bound only for a super DVR that also passed the 6-channel check
                // above. A super DVR with fewer than 6 channels binds none of them.
                if (o.IsSuperDvr)
                {
                    ivNvr12CutPortCh1 = findViewById(R.id.ivNvr12CutPortCh1);
                    ivNvr12CutPortCh1.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh1Empty = findViewById(R.id.ivNvr12CutPortCh1Empty);
                    ivNvr12CutPortCh2 = findViewById(R.id.ivNvr12CutPortCh2);
                    ivNvr12CutPortCh2.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh2Empty = findViewById(R.id.ivNvr12CutPortCh2Empty);
                    ivNvr12CutPortCh3 = findViewById(R.id.ivNvr12CutPortCh3);
                    ivNvr12CutPortCh3.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh3Empty = findViewById(R.id.ivNvr12CutPortCh3Empty);
                    ivNvr12CutPortCh4 = findViewById(R.id.ivNvr12CutPortCh4);
                    ivNvr12CutPortCh4.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh4Empty = findViewById(R.id.ivNvr12CutPortCh4Empty);
                    ivNvr12CutPortCh5 = findViewById(R.id.ivNvr12CutPortCh5);
                    ivNvr12CutPortCh5.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh5Empty = findViewById(R.id.ivNvr12CutPortCh5Empty);
                    ivNvr12CutPortCh6 = findViewById(R.id.ivNvr12CutPortCh6);
                    ivNvr12CutPortCh6.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh6Empty = findViewById(R.id.ivNvr12CutPortCh6Empty);
                    ivNvr12CutPortCh7 = findViewById(R.id.ivNvr12CutPortCh7);
                    ivNvr12CutPortCh7.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh7Empty = findViewById(R.id.ivNvr12CutPortCh7Empty);
                    ivNvr12CutPortCh8 = findViewById(R.id.ivNvr12CutPortCh8);
                    ivNvr12CutPortCh8.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh8Empty = findViewById(R.id.ivNvr12CutPortCh8Empty);
                    ivNvr12CutPortCh9 = findViewById(R.id.ivNvr12CutPortCh9);
                    ivNvr12CutPortCh9.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh9Empty = findViewById(R.id.ivNvr12CutPortCh9Empty);
                    ivNvr12CutPortCh10 = findViewById(R.id.ivNvr12CutPortCh10);
                    ivNvr12CutPortCh10.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh10Empty = findViewById(R.id.ivNvr12CutPortCh10Empty);
                    ivNvr12CutPortCh11 = findViewById(R.id.ivNvr12CutPortCh11);
                    ivNvr12CutPortCh11.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh11Empty = findViewById(R.id.ivNvr12CutPortCh11Empty);
                    ivNvr12CutPortCh12 = findViewById(R.id.ivNvr12CutPortCh12);
                    ivNvr12CutPortCh12.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh12Empty = findViewById(R.id.ivNvr12CutPortCh12Empty);

                    ivNvr12CutLandCh1 = findViewById(R.id.ivNvr12CutLandCh1);
                    ivNvr12CutLandCh1.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh1Empty = findViewById(R.id.ivNvr12CutLandCh1Empty);
                    ivNvr12CutLandCh2 = findViewById(R.id.ivNvr12CutLandCh2);
                    ivNvr12CutLandCh2.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh2Empty = findViewById(R.id.ivNvr12CutLandCh2Empty);
                    ivNvr12CutLandCh3 = findViewById(R.id.ivNvr12CutLandCh3);
                    ivNvr12CutLandCh3.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh3Empty = findViewById(R.id.ivNvr12CutLandCh3Empty);
                    ivNvr12CutLandCh4 = findViewById(R.id.ivNvr12CutLandCh4);
                    ivNvr12CutLandCh4.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh4Empty = findViewById(R.id.ivNvr12CutLandCh4Empty);
                    ivNvr12CutLandCh5 = findViewById(R.id.ivNvr12CutLandCh5);
                    ivNvr12CutLandCh5.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh5Empty = findViewById(R.id.ivNvr12CutLandCh5Empty);
                    ivNvr12CutLandCh6 = findViewById(R.id.ivNvr12CutLandCh6);
                    ivNvr12CutLandCh6.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh6Empty = findViewById(R.id.ivNvr12CutLandCh6Empty);
                    ivNvr12CutLandCh7 = findViewById(R.id.ivNvr12CutLandCh7);
                    ivNvr12CutLandCh7.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh7Empty = findViewById(R.id.ivNvr12CutLandCh7Empty);
                    ivNvr12CutLandCh8 = findViewById(R.id.ivNvr12CutLandCh8);
                    ivNvr12CutLandCh8.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh8Empty = findViewById(R.id.ivNvr12CutLandCh8Empty);
                    ivNvr12CutLandCh9 = findViewById(R.id.ivNvr12CutLandCh9);
                    ivNvr12CutLandCh9.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh9Empty = findViewById(R.id.ivNvr12CutLandCh9Empty);
                    ivNvr12CutLandCh10 = findViewById(R.id.ivNvr12CutLandCh10);
                    ivNvr12CutLandCh10.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh10Empty = findViewById(R.id.ivNvr12CutLandCh10Empty);
                    ivNvr12CutLandCh11 = findViewById(R.id.ivNvr12CutLandCh11);
                    ivNvr12CutLandCh11.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh11Empty = findViewById(R.id.ivNvr12CutLandCh11Empty);
                    ivNvr12CutLandCh12 = findViewById(R.id.ivNvr12CutLandCh12);
                    ivNvr12CutLandCh12.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh12Empty = findViewById(R.id.ivNvr12CutLandCh12Empty);
                }
            }

            LOG(TypeDefine.LL.V, "11111 o.VideoChNum = " + o.VideoChNum);


            // Set Drawable
            if (o.VideoChNum >= 6)                      // NVR 6,9,16CH
            {
                // Both flags must be set before a per-count grid is used. If either is false, the
                // device drops to the 6-cut grid below, even with 9 or 16 channels and even when a
                // trigger channel is set.
                if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase)
                {
                    // TriggerChannel
                    if (o.TriggerChannel > 0)
                    {
                        // TriggerChannel is 1-based, and the handler message carries a 0-based
                        // index. For example, trigger channel 3 sends what = 2. A value of 0 or
                        // less means no trigger and shows the full grid instead.
                        handlerDrawBitmapNvrSingleCh.sendEmptyMessage(o.TriggerChannel - 1);
                    }
                    // Normal
                    else
                    {
                        // The checks run from the largest count down because the thresholds
                        // overlap. Sixteen channels would also pass the 8 check, and 8 channels
                        // get the 9-cut grid.
                        if (o.VideoChNum >= 16)             // NVR 16CH
                        {
                            SetLoadingImageNvr16Cut();
                        }
                        else if (o.VideoChNum >= 8)         // NVR 9CH
                        {
                            SetLoadingImageNvr9Cut();
                        }
                        else                                // NVR 6CH
                        {
                            SetLoadingImageNvr6Cut();
                        }
                    }
                }
                // NVR not support (use base cut)
                else
                {
                    // Base cut used when the live preview grid is unavailable. It relies on the
                    // 6-cut views, which were bound above because this branch also requires at
                    // least 6 channels.
                    SetLoadingImageNvr6Cut();
                }
            }
            else if (o.IsNvrBox && o.VideoChNum == 2)                                      // NVR 2CH
            {
                // Only an NVR box with exactly 2 channels gets the 2-cut grid. Any other count
                // under 6 takes the 4-cut path below, including 0, 1, 3 and 5, and 2 on a non-box
                // device.
                SetLoadingImageNvr2Cut();
            }
            else                                                        // NVR 4CH
            {
                // Only the 4-cut path makes its container visible here. The other grids rely on
                // their loading-image setters for visibility.
                llLiveNvr4Cut.setVisibility(View.VISIBLE);
                SetLoadingImageNvr4Cut();
            }

            // FIT_XY stretches the frame to fill the view and ignores the aspect ratio. The main
            // view and the animation view get the same scale type so both render a frame at the
            // same size.
            ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
            ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else
        {
            LOG(TypeDefine.LL.V, "22222 o.VideoChNum = " + o.VideoChNum);
            // Devices that are not independent always show the single full-size view with a
            // loading image. DVRs also bind touch handlers on their own 4, 9 and 16-cut cells, all
            // sharing the multi-channel handler.
            ivMyLiveView.setVisibility(ImageView.VISIBLE);
            SetLoadingImageSingleCh();

            // For DVR
            if(o.IsDVR)
            {
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh1)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh2)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh3)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh4)).setOnTouchListener(touchMultiChView);

                ((ImageView) findViewById(R.id.ivDepDvr9CutCh1)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh2)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh3)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh4)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh5)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh6)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh7)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh8)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh9)).setOnTouchListener(touchMultiChView);

                ((ImageView) findViewById(R.id.ivDepDvr16CutCh1)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh2)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh3)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh4)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh5)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh6)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh7)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh8)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh9)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh10)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh11)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh12)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh13)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh14)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh15)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh16)).setOnTouchListener(touchMultiChView);
            }
        }

        // paint
        if(o.IsDVR || o.IsIndep)
        {
            // ARGB color with alpha 0xFF, so the grey is fully opaque. STROKE means shapes drawn
            // with this paint are outlined, not filled.
            paint.setColor(0xFF787878);
            paint.setStyle(Paint.Style.STROKE);

            // The cover, video-loss and add-channel bitmaps are decoded only for DVR or
            // independent devices. For any other device they keep their earlier value, which is
            // null on a first call, so drawing code must not assume they exist.
            bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
            bmVLoss = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_loss);
            bmNvrBoxAdd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_nvr_ch);
        }

        // The thermal bar is touched only when all four conditions hold. Otherwise its visibility
        // is left as it was.
        if(o.IsIPCam && o.IsIpcamThermal && o.IsIpcamProfile && (o.IpcamProfileUse == 5) )
        {
            // The enclosing condition already requires profile 5, so this value is always VISIBLE
            // here.
            int IpcamThermalHide = ((o.IpcamProfileUse == 5)? View.VISIBLE : View.GONE);

            llThermalBar.setVisibility( IpcamThermalHide );
        }
    }
    private List<View> lvAudioCh;
    private List<View> lvSingleCh;
    private View.OnTouchListener touchMicrophone;

    public void setPlaybackEnable()
    {
        rlPlayback.setOnClickListener(clickButton);
        ImageView ivPlayback = (ImageView) findViewById( R.id.ivPlayback );
        ivPlayback.setBackgroundResource(R.drawable.live_playback);

        TextView tvPlayback = (TextView) findViewById(R.id.tvPlayback);
        tvPlayback.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setIvsEnable()
    {
        rlIVS.setOnClickListener(clickButton);
        ImageView rlIvs = (ImageView) findViewById( R.id.ivIVS );
        rlIvs.setBackgroundResource(R.drawable.live_ivs);

        TextView tvIvs = (TextView) findViewById(R.id.tvIVS);
        // When isIVSToStats is set, the same IVS button is labelled as statistics.
        if(o.isIVSToStats)
            tvIvs.setText(R.string.ivs_statistics);
        tvIvs.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setRuleEngineEnable()
    {
        rlRuleEngine.setOnClickListener(clickButton);
        ImageView rlRule = (ImageView) findViewById( R.id.ivRuleEngine );
        rlRule.setBackgroundResource(R.drawable.live_rule);

        TextView tvRule = (TextView) findViewById(R.id.tvRuleEngine);
        tvRule.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setLPREnable()
    {
        // The LPR slot takes the IVS slot's place. If the camera lacks LPR it is shown but left
        // unclickable and in its default style.
        rlIVS.setVisibility(View.GONE);
        rlLPR.setVisibility(View.VISIBLE);

        if(o.IsIpcamLPR)
        {
            rlLPR.setOnClickListener(clickButton);
            ImageView rlLpr = (ImageView) findViewById( R.id.ivLPR );
            rlLpr.setBackgroundResource(R.drawable.live_lpr);

            TextView tvRule = (TextView) findViewById(R.id.tvLPR);
            tvRule.setTextColor(getResources().getColor(R.color.header_bg));
        }
    }

    public void setFaceRecognEnable()
    {
        // Face recognition takes the rule engine slot's place. If it is unsupported, the slot is
        // shown but left inert.
        rlRuleEngine.setVisibility(View.GONE);
        rlFaceRecog.setVisibility(View.VISIBLE);

        if(o.IsIpcamFaceRecognition)
        {
            rlFaceRecog.setOnClickListener(clickButton);
            ImageView ivFaceRecog = (ImageView) findViewById( R.id.ivFaceRecog );
            ivFaceRecog.setBackgroundResource(R.drawable.live_face);

            TextView tvFaceRecog = (TextView) findViewById(R.id.tvFaceRecog);
            tvFaceRecog.setTextColor(getResources().getColor(R.color.header_bg));
        }
    }

    public void setSettingsEnable()
    {
        rlSettings.setOnClickListener(clickButton);
        ImageView ivSettings = (ImageView) findViewById( R.id.ivSettings );
        ivSettings.setBackgroundResource(R.drawable.live_setting);

        TextView tvSettings = (TextView) findViewById(R.id.tvSettings);
        tvSettings.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setLiveRecordEnable()
    {
        ibRecorder.setOnClickListener(clickButton);
        ibRecorder_h.setOnClickListener(clickButton);
        ibRecorder.setImageResource(R.drawable.live_record);
        ibRecorder_h.setImageResource(R.drawable.live_record);

    }
    /**
     * Changes only the icon and enabled state. The click listeners come from the no-argument
     * overload, and a disabled button ignores clicks even with a listener attached.
     */
    public void setLiveRecordEnable(boolean enable)
    {
        if(enable)
        {
            ibRecorder.setImageResource(R.drawable.live_record);
            ibRecorder_h.setImageResource(R.drawable.live_record);
        }
        else
        {
            ibRecorder.setImageResource(R.drawable.live_record_d);
            ibRecorder_h.setImageResource(R.drawable.live_record_d);
        }
        ibRecorder.setEnabled(enable);
        ibRecorder_h.setEnabled(enable);
    }

    public void setMultiCutPanel()
    {
        // Multi Cut
        ivMultiCutArrow = (ImageView) findViewById(R.id.ivMultiCutArrow);
        ibMultiCut = (ImageButton) findViewById(R.id.ibMultiCut);
        ibMultiCut.setImageResource(R.drawable.live_cut);
        ibMultiCut.setOnClickListener(clickButton);

        ibMultiCut_h = (ImageButton) findViewById(R.id.ibMultiCut_h);
        ibMultiCut_h.setImageResource(R.drawable.live_cut);
        ibMultiCut_h.setOnClickListener(clickButton);

        ImageButton ibMultiCut2 = (ImageButton) findViewById(R.id.ibMultiCut4Ch);
        ibMultiCut2.setOnClickListener(clickButton);

        ImageButton ibMultiCut2_h = (ImageButton) findViewById(R.id.ibMultiCut4Ch_h);
        ibMultiCut2_h.setOnClickListener(clickButton);

        // 2channels indep
        if(o.VideoChNum == 2 && o.IsIndep)
        {
            ibMultiCut2.setVisibility(View.GONE);
            ibMultiCut2_h.setVisibility(View.GONE);

            ImageButton ibMultiCut2ch_2ch = (ImageButton) findViewById(R.id.ibMultiCut2Ch);
            ibMultiCut2ch_2ch.setVisibility(View.VISIBLE);
            ibMultiCut2ch_2ch.setOnClickListener(clickButton);

            ImageButton ibMultiCut2ch_h_2ch = (ImageButton) findViewById(R.id.ibMultiCut2Ch_h);
            ibMultiCut2ch_h_2ch.setVisibility(View.VISIBLE);
            ibMultiCut2ch_h_2ch.setOnClickListener(clickButton);
        }
        // 6ch indep
        if(o.VideoChNum >= 6 && o.IsIndep)
        {
            ImageButton ibMultiCut6ch = (ImageButton) findViewById(R.id.ibMultiCut6Ch);
            ImageButton ibMultiCut6ch_h = (ImageButton) findViewById(R.id.ibMultiCut6Ch_h);

            ibMultiCut6ch.setImageResource(R.drawable.live_6ch);
            ibMultiCut6ch.setOnClickListener(clickButton);

            ibMultiCut6ch_h.setImageResource(R.drawable.live_6ch2_w);
            ibMultiCut6ch_h.setOnClickListener(clickButton);
        }

        // 9ch
        if(o.VideoChNum >= 8)
        {
            ImageButton ibMultiCut9ch = (ImageButton) findViewById(R.id.ibMultiCut9Ch);
            ibMultiCut9ch.setImageResource(R.drawable.live_9ch);
            ibMultiCut9ch.setOnClickListener(clickButton);

            ImageButton ibMultiCut9ch_h = (ImageButton) findViewById(R.id.ibMultiCut9Ch_h);
            ibMultiCut9ch_h.setImageResource(R.drawable.live_9ch_w);
            ibMultiCut9ch_h.setOnClickListener(clickButton);
        }

        // 16ch
        if(o.VideoChNum >= 16)
        {
            ImageButton ibMultiCut16ch = (ImageButton) findViewById(R.id.ibMultiCut16Ch);
            ibMultiCut16ch.setImageResource(R.drawable.live_16ch);
            ibMultiCut16ch.setOnClickListener(clickButton);

            ImageButton ibMultiCut16ch_h = (ImageButton) findViewById(R.id.ibMultiCut16Ch_h);
            ibMultiCut16ch_h.setImageResource(R.drawable.live_16ch_w);
            ibMultiCut16ch_h.setOnClickListener(clickButton);

            // 12ch button, super DVR only
            if(o.IsSuperDvr)
            {
                ImageButton ibMultiCut64ch = (ImageButton) findViewById(R.id.ibMultiCut12Ch);
                ibMultiCut64ch.setOnClickListener(clickButton);
                ibMultiCut64ch.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider).setVisibility(View.VISIBLE);

                ImageButton ibMultiCut64ch_h = (ImageButton) findViewById(R.id.ibMultiCut12Ch_h);
                ibMultiCut64ch_h.setOnClickListener(clickButton);
                ibMultiCut64ch_h.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider_h).setVisibility(View.VISIBLE);
            }
        }

        // Full-sequence buttons are shown for independent devices, except NVR boxes.
        if(o.IsIndep && !o.IsNvrBox)
        {
            ImageButton ibFull = (ImageButton) findViewById(R.id.ibFullSequence);
            ibFull.setVisibility(View.VISIBLE);
            ibFull.setOnClickListener(clickButton);

            ImageButton ibFull_h = (ImageButton) findViewById(R.id.ibFullSequence_h);
            ibFull_h.setVisibility(View.VISIBLE);

            ibFull_h.setOnClickListener(clickButton);
        }

        if(o.IsNvrBox)
        {
            boolean superFlag = o.SuperFlag;
        }

    }
    /**
     * Builds the NVR microphone panel on the single-channel button, pager and scroll view, so it
     * replaces the single-channel panel on screen.
     */
    public void setNvrMicrophonePanel()
    {
        // NVR microphone (reuses the single channel views)
        ibNvrMic = (ImageButton) findViewById(R.id.ibSingleCh);
        // Returning here also skips allocating SingleChEnable below, so a later setSingleChPanel
        // call would fail on a null array.
        if(ibNvrMic==null)
            return;
        ibNvrMic.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic.setOnClickListener(clickButton);


        ibNvrMic_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibNvrMic_h.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic_h.setOnClickListener(clickButton);

        // SingleChEnable is only allocated here, with MAX_CH+1 slots (65 while MAX_CH is 64), so
        // indices 0 through MAX_CH are valid. setSingleChPanel fills this array without allocating
        // it, so this method must run before that one.
        SingleChEnable = new boolean[MAX_CH+1]; Arrays.fill(SingleChEnable, true);
        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        ivMicrophone.setOnTouchListener(touchMicrophone);
        setViewMargins(ivMicrophone, 0, 0, 0, sc(64));
        ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);
        setViewMargins(ivMicAnim, 0, 0, 0, sc(-52));
        // The number of comma-separated entries sets how many pages are built below.
        arrNvrMic = o.AudioOutChannelList.split(",");
        vpNvrMicrophone = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater mInflater = getLayoutInflater();
        final LayoutInflater mi = LayoutInflater.from(this);

        lvSingleCh = new ArrayList<View>();
        lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page1, null));
        // One page holds six microphone entries, so each threshold adds the next page. For
        // example, 13 entries give three pages. The list stops at eleven pages, so entries past
        // the 66th get no page. split drops trailing empty strings, and an empty list string still
        // yields one element, so page 1 always exists.
        if(arrNvrMic.length>6)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page2, null));
        if(arrNvrMic.length>12)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page3, null));
        if(arrNvrMic.length>18)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page4, null));
        if(arrNvrMic.length>24)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page5, null));
        if(arrNvrMic.length>30)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page6, null));
        if(arrNvrMic.length>36)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page7, null));
        if(arrNvrMic.length>42)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page8, null));
        if(arrNvrMic.length>48)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page9, null));
        if(arrNvrMic.length>54)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page10, null));
        if(arrNvrMic.length>60)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page11, null));
        // The adapter reads the lvSingleCh field on each call rather than capturing this list.
        // setSingleChPanel replaces that field and shares the same pager view, so whichever panel
        // method runs last decides which pages both adapters serve.
        PagerAdapter mAdapter2 = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return lvSingleCh.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }
            // Pages are inflated once and kept in the list. Removing one from the container lets
            // it be added back later without inflating it again.
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpNvrMicrophone.setAdapter(mAdapter2);
        vpNvrMicrophone.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            // Scroll state changes several times per swipe (dragging, settling, idle), so the
            // button refresh must give the same result when repeated.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                mUILib.displayNvrMicrophoneButtons();
            }
        });
        // Always starts on the first page, even when the adapter was replaced.
        vpNvrMicrophone.setCurrentItem(0);


        // NVR microphone -- Horizontal
        svNvrMicrophone_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        // A ScrollView accepts only one direct child. Clearing it first lets this method run again
        // without addView throwing.
        svNvrMicrophone_h.removeAllViews();
        View page = mi.inflate(R.layout.live_view_nvr_mic_ch_h, null);
        svNvrMicrophone_h.addView(page);

    }

    public void setSingleChPanel()
    {
        // Single Channel
        ibSingleCh = (ImageButton) findViewById(R.id.ibSingleCh);
        ibSingleCh.setImageResource(R.drawable.live_ch);
        ibSingleCh.setOnClickListener(clickButton);


        ibSingleCh_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibSingleCh_h.setImageResource(R.drawable.live_ch);
        ibSingleCh_h.setOnClickListener(clickButton);

        // Requires SingleChEnable to be allocated already; this only resets every entry to
        // enabled.
        Arrays.fill(SingleChEnable, true);

        vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater mInflater = getLayoutInflater();
        final LayoutInflater mi = LayoutInflater.from(this);

        lvSingleCh = new ArrayList<View>();
        lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page1, null));
        // Six channels per page. For example, VideoChNum 10 gives two pages. Without IsSuperDvr
        // there are never more than three pages, whatever the channel count.
        if(o.VideoChNum>6)
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page2, null));
        if(o.VideoChNum>12)
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page3, null));

        // A super DVR always gets pages 4 to 6. After that, each extra page needs VideoChNum past
        // the next multiple of six.
        if(o.IsSuperDvr) {
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page4, null));
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page5, null));
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page6, null));
            if(o.VideoChNum>36)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page7, null));
            if(o.VideoChNum>42)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page8, null));
            if(o.VideoChNum>48)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page9, null));
            if(o.VideoChNum>54)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page10, null));
            if(o.VideoChNum>60)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page11, null));
        }

        PagerAdapter mAdapter2 = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return lvSingleCh.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpSingleCh.setAdapter(mAdapter2);
        vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            // Runs on every scroll state change, not just when a page is chosen, so
            // checkSingleChButtons runs more than once per swipe.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                checkSingleChButtons();
            }
        });
        vpSingleCh.setCurrentItem(0);


        // Single Channel -- Horizontal
        svSingleCh_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        // Same single-child rule. svSingleCh_h is the same view the NVR microphone panel fills, so
        // this replaces that content.
        svSingleCh_h.removeAllViews();
        View page = mi.inflate(R.layout.live_view_single_ch_h, null);
        svSingleCh_h.addView(page);

    }

    public void setAudioChPanel()
    {
        // Audio Channel
        ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
        ibAudioCh.setImageResource(R.drawable.live_audio);
        ibAudioCh.setOnClickListener(clickButton);


        ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
        ibAudioCh_h.setImageResource(R.drawable.live_audio);
        ibAudioCh_h.setOnClickListener(clickButton);

        // Every audio channel starts enabled. The array must already be allocated elsewhere.
        Arrays.fill(AudioChEnable, true);
        AudioOnEnable = true;
        updateAudioPanelChannelButton(false);
        vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
        ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
        LayoutInflater mInflater = getLayoutInflater();
        final LayoutInflater mi = LayoutInflater.from(this);

        lvAudioCh = new ArrayList<View>();
        lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page1, null));
        // The audio thresholds are one lower than the video ones. For example, AudioChNum 6
        // already gives two pages.
        if(o.AudioChNum>5)
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page2, null));
        if(o.AudioChNum>11)
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page3, null));

        // A super DVR always gets audio pages 4 to 7. Pages 8 to 11 are keyed to VideoChNum, not
        // AudioChNum.
        if(o.IsSuperDvr) {
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page4, null));
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page5, null));
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page6, null));
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page7, null));
            if(o.VideoChNum>41)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page8, null));
            if(o.VideoChNum>47)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page9, null));
            if(o.VideoChNum>53)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page10, null));
            if(o.VideoChNum>59)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page11, null));
        }

        PagerAdapter mAdapter2 = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return lvAudioCh.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                ((ViewPager) container).removeView(lvAudioCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ((ViewPager) container).addView(lvAudioCh.get(position));
                return lvAudioCh.get(position);
            }
        };
        vpAudioCh.setAdapter(mAdapter2);
        vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
                mUILib.displayAudioChButtons();
                displayAudioChButtonsEnable();
            }
        });
        vpAudioCh.setCurrentItem(0);


        // Audio Channel -- Horizontal
        try {
            svAudioCh_h = (ScrollView) findViewById(R.id.svAudioCh_h);
            svAudioCh_h.removeAllViews();
            View page = mi.inflate(R.layout.live_view_audio_ch_h, null);
            svAudioCh_h.addView(page);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void setAudioChEnable(int no, boolean enable)
    {
        // No range check. no must be between 0 and the length AudioChEnable was given, or this
        // throws.
        AudioChEnable[no] = enable;
    }
	public WebView mWebView;
	public boolean ePTZ_On = false;
	public int ScrollDownX = 0;
	private boolean touchDownFlag = false;
	private int JoyStickIndex = 0;
	private KScrollView.ScrollViewListener scrollerChanged;
	private Handler showHotPointIconHandler;

	public void setIPCamAudioPanel(){
		ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
		if(o.IPCAMMobileIconAudioOut){
			int id = R.drawable.live_audio;
			if(bPortrait && AudioChShowFlag)
				id = R.drawable.live_audio_g;
			ibAudioCh.setImageResource(id);
		}
		else{
			ibAudioCh.setImageResource(R.drawable.live_audio_on2_b);
		}
		ibAudioCh.setOnClickListener(clickButton);
		
		ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
		if(o.IPCAMMobileIconAudioOut){
			int id = R.drawable.live_audio;
			if(bPortrait && AudioChShowFlag) id = R.drawable.live_audio_g;
			ibAudioCh_h.setImageResource(id);
		}
		else{
			ibAudioCh_h.setImageResource(R.drawable.live_audio_on2_b);
		}
		ibAudioCh_h.setOnClickListener(clickButton);
		AudioOnEnable = true;
		IPCamAudioOpen = true;
		llIPCamAudio = (LinearLayout)findViewById(R.id.llIPCamAudio);
		ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
		llIPCamAudio_h = (LinearLayout)findViewById(R.id.llIPCamAudio_h);
		ImageButton ibIPCamAudioOn = (ImageButton) findViewById(R.id.ibIPCamAudioOn);
		ibIPCamAudioOn.setOnClickListener(clickButton);
		ImageButton ibIPCamAudioOn_h = (ImageButton) findViewById(R.id.ibIPCamAudioOn_h);
		ibIPCamAudioOn_h.setOnClickListener(clickButton);
		ImageButton ibSpeaker = (ImageButton) findViewById(R.id.ibSpeaker);
		ibSpeaker.setOnClickListener(clickButton);
		ImageButton ibSpeaker_h = (ImageButton) findViewById(R.id.ibSpeaker_h);
		ibSpeaker_h.setOnClickListener(clickButton);
		ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);
	}
	public void setPtzBtnArr(int[] arr){
		PtzBtnArr = arr;
	}
	public void setPtzControlPanel(boolean bEnable){
		ibPtzControl = (ImageButton) findViewById(R.id.ibPtzControl);
		ibPtzControl.setEnabled(bEnable);
		ibPtzControl_h = (ImageButton) findViewById(R.id.ibPtzControl_h);
		ibPtzControl_h.setEnabled(bEnable);
		if(!bEnable){
			if(PtzControlShowFlag){
				PtzControlShowFlag = false;
				showPtzControlPanel();
			}
			else {
				ibPtzControl.setImageResource(R.drawable.live_ptz_d);
				ibPtzControl_h.setImageResource(R.drawable.live_ptz_d);
			}
		}
		else{
			ibPtzControl.setImageResource(R.drawable.live_ptz);
			ibPtzControl.setOnClickListener(clickButton);
			ibPtzControl_h.setImageResource(R.drawable.live_ptz);
			ibPtzControl_h.setOnClickListener(clickButton);
			ivPtzControlArrow = (ImageView) findViewById(R.id.ivPtzControlArrow);
			vpPtzControl = (ViewPager) findViewById(R.id.vpPtzControl);
			svPtzControl_h = (KScrollView) findViewById(R.id.svPtzControl_h);
			svPtzControl_h.setScrollViewListener(scrollerChanged);			
		}
	}
	public void showAD(boolean bMbile){
		String url = "http://promo.example/advertise/index.html?rnd=";
		try{
			mWebView = (WebView) this.findViewById(R.id.wvAD);
			mWebView.setVisibility(WebView.VISIBLE);
			mWebView.setBackgroundColor(0x00000000);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setOnTouchListener(new View.OnTouchListener(){
		        @Override
		        public boolean onTouch(View v, MotionEvent e) {
		            if (e.getAction() == MotionEvent.ACTION_MOVE)
		                return true;
		            else
		            	return false;
		        }
			}); 
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url){
					String tmp = "";
	    			tmp += "deviceType = \"iPhone\";" + "sLG = \"" + PelmetraLib.GetLocaleIso(mContext, 1) + "\";";
	    			
					mWebView.loadUrl("javascript:"+
			                "(function(){" +
			                	tmp +
			                "})()"
				    );
				}				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if(cb != null)
						cb.sendMessageHandler(1010);
				}

	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
					_WebCallback(url);
	                return super.shouldOverrideUrlLoading(view, url);
	            }
			});
			mWebView.loadUrl(url+Math.random());			
		}
		catch(Exception e){
			LOG(TypeDefine.LL.E, "e="+e.toString());
		}
	}
	private void _WebCallback(String url){
		try{
			if(!HeaderMenuShowFlag && url.indexOf("http://promo.example/advertise") < 0){
				Uri uri = Uri.parse(url);
				IsHomeKey = false;
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
		catch(Exception e){}
	}
	private boolean onTouchDvrDependent(View v, MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			int x=(int)event.getX(), y=(int)event.getY(), mx, my, selCh=-1, selSubCh=-1;

			mx=ivMyLiveView.getWidth(); my=ivMyLiveView.getHeight();
			int CurrentCH = cb.getCurrentCH();
			switch(CurrentCH){
			case 8017: // 2x2 grid
				mx/=2; my/=2;
				if(x>mx) {
					if(y>my) selSubCh=4;
					else selSubCh=2;
				}
				else {
					if(y>my) selSubCh=3;
					else selSubCh=1;
				}
				break;
			case 8018: // 3x3 grid
				mx/=3; my/=3;
				if(x>2*mx) {
					if(y>2*my) selSubCh=9;
					else if(y>my) selSubCh=6;
					else selSubCh=3;
				}
				else if(x>mx) {
					if(y>2*my) selSubCh=8;
					else if(y>my) selSubCh=5;
					else selSubCh=2;
				} 
				else {
					if(y>2*my) selSubCh=7;
					else if(y>my) selSubCh=4;
					else selSubCh=1;
				}
				break;
			case 8019: // 4x4 grid
				mx/=4; my/=4;
				if(x>3*mx) {
					if(y>3*my) selSubCh=16;
					else if(y>2*my) selSubCh=12;
					else if(y>my) selSubCh=8;
					else selSubCh=4;
				}
				else if(x>2*mx) {
					if(y>3*my) selSubCh=15;
					else if(y>2*my) selSubCh=11;
					else if(y>my) selSubCh=7;
					else selSubCh=3;
				}
				else if(x>mx) {
					if(y>3*my) selSubCh=14;
					else if(y>2*my) selSubCh=10;
					else if(y>my) selSubCh=6;
					else selSubCh=2;
				}
				else {
					if(y>3*my) selSubCh=13;
					else if(y>2*my) selSubCh=9;
					else if(y>my) selSubCh=5;
					else selSubCh=1;
				}
				break;
			default:
				break;
			}
			
			if(selSubCh>0 && selSubCh<=o.VideoChNum){
				selCh = selSubCh;
				bSingleChProgress = true;
				cb.clickSetDVRCH(selCh);
			}
		}
		return true;
	}
	private void waitforCloseHotPointFocus(){
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(1);
				}
				catch(Exception e){}
			}
		}).start();
	}
	private void waitforCloseTouchDownFlag(){
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					touchDownFlag = false;
				}
				catch(Exception e){}
			}
		}).start();
	}

	public void SetPtzZoomMax(){
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(3000);
					cb.clickSetPtzCommand(5);
				}
				catch(Exception e){}
			}
		}).start();		
	}
	
	private void SetPtzZoomInMore(int ch, boolean bZoomIn){
		try{
			ScrollDownX = 0;
			if(o.myPtzEPTZ[ch]){
				if(bZoomIn && !ePTZ_On || !bZoomIn && ePTZ_On)
					SetEPTZ();
				else
					return;
			}
			else
				cb.clickSetPtzCommand(bZoomIn?0:1);
			mUILib.showZoomInMore(bZoomIn);			
		}
		catch(Exception e){}
	}
	private void SetEPTZ(){
		ePTZ_On = !ePTZ_On;
		showEPtzBtnIcon();
		cb.clickSetEPTZ();
	}
	
	public void showEPtzBtnIcon(){
		ImageButton btnEPtzW = (ImageButton) findViewById(2020);
		if(btnEPtzW!=null)
			btnEPtzW.setImageResource(ePTZ_On?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz);
		ImageButton btnEPtzP = (ImageButton) findViewById(2002020);
		if(btnEPtzP!=null)
			btnEPtzP.setImageResource(ePTZ_On?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz_w);
	}
	private void dropPTZ(int id, boolean bZoomInOut){
		int imgID = 0;
		LOG("dropPTZ directIndex="+id);

		ScrollDownX = 0;
		
		if(o.isPelmetraLiteIPCFlag){
			switch(id){
				case 25: // right
					cb.clickSetPtzPresetCommand("CmdId=25&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveRight;
					break;
				case 24: // left
					cb.clickSetPtzPresetCommand("CmdId=24&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveLeft;
					break;
				case 27: // down
					cb.clickSetPtzPresetCommand("CmdId=27&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveDown;
					break;
				case 26: // up
					cb.clickSetPtzPresetCommand("CmdId=26&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveUp;
					break;
				default:
					break;
			}
		}
		else{
			switch(id){
				case 25: // right
					cb.clickSetPtzCommand(25);
					imgID = R.id.ivZoomMoveRight;
					break;
				case 20: // left up
					cb.clickSetPtzCommand(20);
					imgID = R.id.ivZoomMoveLeftUp;
					break;
				case 22: // left down
					cb.clickSetPtzCommand(22);
					imgID = R.id.ivZoomMoveLeftDown;
					break;
				case 21: // right up
					cb.clickSetPtzCommand(21);
					imgID = R.id.ivZoomMoveRightUp;
					break;
				case 23: // right down
					cb.clickSetPtzCommand(23);
					imgID = R.id.ivZoomMoveRightDown;
					break;
				case 24: // left
					cb.clickSetPtzCommand(24);
					imgID = R.id.ivZoomMoveLeft;
					break;
				case 27: // down
					cb.clickSetPtzCommand(27);
					imgID = R.id.ivZoomMoveDown;
					break;
				case 26: // up
					cb.clickSetPtzCommand(26);
					imgID = R.id.ivZoomMoveUp;
					break;
				default:
					break;
			}
		}
		
		if(imgID > 0){
			if(bZoomInOut){
				JoyStickIndex = imgID;
				mUILib.showPtzJoystick(imgID, 0);
			}
			else
				mUILib.showPtzMoveAnimation(imgID);
		}
	}
		
	private boolean LiveRecordOnTouch(View v, MotionEvent event){
		if(event.getAction() != MotionEvent.ACTION_UP)
			return true;
		try{
			int imgIndex = mUILib.getMultiCutModeCh(v, false);
			int subChByChNo = getSubChByChNo(imgIndex);
			if(subChByChNo > 0){
				if(bVLossNVR[subChByChNo-1] || bVCoverNVR[subChByChNo-1] || bNvrCutProgress[subChByChNo-1]) {
					Log.w("KKK", "bVLossNVR["+(subChByChNo-1)+"]="+bVLossNVR[subChByChNo-1]+", bVCoverNVR["+(subChByChNo-1)+"]="+bVCoverNVR[subChByChNo-1]);
					return true;
				}
			}
			
			if(subChByChNo > o.VideoChNum)
				return true;
			if(!o.IsCanLiveRecord[subChByChNo-1]){
				PelmetraLib.showToast(mContext, R.string.onlySupportH264);
				return true;
			}
			
			LiveRecordChSet(v, subChByChNo-1);
		}
		catch(Exception e){
			e.printStackTrace();
		}		
		return true;
	}	
	private void LiveRecordChSet(View v, int ch){
		ImageView ivMask = (ImageView) findViewById(mUILib.getLiveRecordMask(v, false));
		if(ivMask==null) return;
		ivMask.setImageResource( toggleLiveRecordCh(ch)? R.drawable.live_record_r : R.drawable.live_record );
	}
	private void goMultiCutToSingleCh(View v){
		int cutmodeMask = mUILib.getMultiCutModeCh(v, true);
		int cutmodeCh = mUILib.getMultiCutModeCh(v, false);
		if(cutmodeCh < 1 || cutmodeCh > o.VideoChNum) return;
		int nCh, subChByChNo=0;

		if(o.IsIndep){
			if(o.IsNvrBox) // iNvrBoxMode: 0=正常, 1=新增頻道
			{
				if(NvrDelChEdit && iNvrBoxMode[cutmodeCh-1]==0) // 頻道可刪除
				{
					showNvrDelChConfirm(cutmodeCh);
					return;
				}
				else if(iNvrBoxMode[cutmodeCh-1]==1) // 新增頻道
				{
					clickNvrBoxAddCh();
					return;
				}
			}
			if(!bNvrCutProgress[cutmodeCh-1]){
				ImageView iv = (ImageView) v;
				ivMyLiveView.setImageBitmap(getIVBitmap(iv));
				ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				subChByChNo = getSubChByChNo(cutmodeCh);
				ivMyLiveViewAnim.setImageBitmap(getIVBitmap(iv));
				switch(cutmodeMask){
				case 8023:
					StartNvr2CutToSingleAnimation(cutmodeCh);
					break;
				case 8017:
					StartNvr4CutToSingleAnimation(cutmodeCh);
					break;
				case 8020:
					StartNvr6CutToSingleAnimation(cutmodeCh);
					break;

				case 8018:
					StartNvr9CutToSingleAnimation(cutmodeCh);
					break;

				case 8021:
					StartNvr12CutToSingleAnimation(cutmodeCh);
					break;

				case 8019:
					StartNvr16CutToSingleAnimation(cutmodeCh);
					break;

				default:
					break;
				}
				if(cb != null){
					int[] mCh = cb.touchMultiToSingleSetCh(subChByChNo);
					if(mCh[0]>0&&mCh[1]>0){
						Log.v("KKK", "updateMyLiveView() called by goMultiCutToSingleCh");
						updateMyLiveView(mCh[0], mCh[1]);
					}
				}
			}
		}
		else {
			nCh = cutmodeCh;
			bSingleChProgress = true;
			cb.clickSetDVRCH(nCh);
		}

		if(LIVE_RECORD_SUPPORT && CareLiveRecord)
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
	}

    /**
     * Picks the next cut panel for a swipe, then slides the current and empty panels.
     * @param DirectId is right or left
     */
    private void MultiChCutAnimation(View v, final int DirectId) {

        // A swipe is ignored until a login response has arrived. When cb is null this check is
        // skipped.
        if (cb!=null && !cb.LiveHasLoginResponse()) {
            return;
        }

        // Reset before the guards, so it is cleared even when a swipe is refused.
        ScrollDownX = 0;
        final int CutMode = mUILib.getMultiCutModeCh(v, true);
        // Fewer than six channels never scroll, and a 6-cut with exactly six channels has only one
        // panel.
        if (o.VideoChNum<6 || (CutMode==8020 && o.VideoChNum==6)) {
            return;
        }
        // A 9-cut needs more than nine channels to have a second panel.
        if (CutMode==8018 && o.VideoChNum<=9) {
            return;
        }
        // The 16-cut scrolls only on a super DVR.
        if (CutMode==8019 && !o.IsSuperDvr) {
            return;
        }
        // A device that is not independent (DVR) can scroll only in the 4-cut.
        if (!o.IsIndep && CutMode!=8017) {
            return;
        }

        // Set before the deferred switch runs. Both this flag and passAll are cleared only in the
        // end listener of the outgoing slide.
        IsAnimating = true;
        cb.toSetPassAll(true);
        LOG(LL.V, "Go " + ((DirectId==25)? "right" : "left") + " animation!!!");

        if (o.isSupportLivePreviewFlag) {setUseLivePreviewCutBase(true);}

        // A Handler made with no arguments posts to the current thread's looper, so with a delay
        // of 0 the switch runs after this method returns, on the same thread.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int nowPanel = cb.getNvrCutPanel();
                switch (CutMode) {
                    // This switch changes the panel only for DirectId 24. For any other direction
                    // it leaves the current panel as it is before clickSetDVRCH.
                    case 8017://4 ch
                        if (o.IsIndep && DirectId==24) {
                            // With 9 or 12 channels the 4-cut has three panels, 41 to 43, and a
                            // swipe steps forward one with wrap: 41 to 42, 42 to 43, anything else
                            // to 41. An unknown panel value therefore restarts at 41.
                            if (o.VideoChNum==12 || o.VideoChNum==9) {
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(42);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(43);
                                } else {
                                    cb.setNvrCutPanel(41);
                                }
                            } else if (o.VideoChNum==16) {
                                // From 16 channels up, a swipe steps back two panels and wraps
                                // around the panel count. With 16 channels there are four panels,
                                // so 41 and 43 swap, as do 42 and 44.
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(43);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(44);
                                } else if (nowPanel==43) {
                                    cb.setNvrCutPanel(41);
                                } else {
                                    cb.setNvrCutPanel(42);
                                }
                            } else if (o.IsSuperDvr && o.VideoChNum==36) {
                                // 36 channels give nine panels, 41 to 49. Stepping back two from
                                // 41 wraps to 48, and 49 or any unlisted value lands on 47.
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(48);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(49);
                                } else if (nowPanel==43) {
                                    cb.setNvrCutPanel(41);
                                } else if (nowPanel==44) {
                                    cb.setNvrCutPanel(42);
                                } else if (nowPanel==45) {
                                    cb.setNvrCutPanel(43);
                                } else if (nowPanel==46) {
                                    cb.setNvrCutPanel(44);
                                } else if (nowPanel==47) {
                                    cb.setNvrCutPanel(45);
                                } else if (nowPanel==48) {
                                    cb.setNvrCutPanel(46);
                                } else {
                                    cb.setNvrCutPanel(47);
                                }
                            } else if (o.IsSuperDvr && o.VideoChNum==64) {
                                // 64 channels give sixteen panels, 41 to 56. 41 wraps to 55, 42 to
                                // 56, and 56 or any unlisted value goes to 54.
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(55);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(56);
                                } else if (nowPanel==43) {
                                    cb.setNvrCutPanel(41);
                                } else if (nowPanel==44) {
                                    cb.setNvrCutPanel(42);
                                } else if (nowPanel==45) {
                                    cb.setNvrCutPanel(43);
                                } else if (nowPanel==46) {
                                    cb.setNvrCutPanel(44);
                                } else if (nowPanel==47) {
                                    cb.setNvrCutPanel(45);
                                } else if (nowPanel==48) {
                                    cb.setNvrCutPanel(46);
                                } else if (nowPanel==49) {
                                    cb.setNvrCutPanel(47);
                                } else if (nowPanel==50) {
                                    cb.setNvrCutPanel(48);
                                } else if (nowPanel==51) {
                                    cb.setNvrCutPanel(49);
                                } else if (nowPanel==52) {
                                    cb.setNvrCutPanel(50);
                                } else if (nowPanel==53) {
                                    cb.setNvrCutPanel(51);
                                } else if (nowPanel==54) {
                                    cb.setNvrCutPanel(52);
                                } else if (nowPanel==55) {
                                    cb.setNvrCutPanel(53);
                                } else {
                                    cb.setNvrCutPanel(54);
                                }
                            }
                        }
                        // The cut mode is applied after the new panel is chosen and before the
                        // slide starts.
                        cb.clickSetDVRCH(8017);
                        if (o.IsIndep) {//NVR
                            StartNvr4CutMoveAnimation(DirectId);
                        } else {//DVR
                            StartDvrDep4CutMoveAnimation(DirectId);
                        }
                        break;
                    case 8020://6 ch
                        // Only 16 channels, or a super DVR with 36 or 64, change the panel here.
                        // Other channel counts keep the current one.
                        if (DirectId==24) {
                            if (o.VideoChNum==16) {
                                // Three panels, 61 to 63, stepping forward one with wrap. An
                                // unlisted value goes to 61.
                                if (nowPanel==61) {
                                    cb.setNvrCutPanel(62);
                                } else if (nowPanel==62) {
                                    cb.setNvrCutPanel(63);
                                } else {
                                    cb.setNvrCutPanel(61);
                                }
                            } else if (o.IsSuperDvr) {
                                if (o.VideoChNum==36) {
                                    // Six panels, 61 to 66, stepping back two with wrap: 61 to 65,
                                    // 62 to 66, and 66 or any unlisted value to 64.
                                    if (nowPanel==61) {
                                        cb.setNvrCutPanel(65);
                                    } else if (nowPanel==62) {
                                        cb.setNvrCutPanel(66);
                                    } else if (nowPanel==63) {
                                        cb.setNvrCutPanel(61);
                                    } else if (nowPanel==64) {
                                        cb.setNvrCutPanel(62);
                                    } else if (nowPanel==65) {
                                        cb.setNvrCutPanel(63);
                                    } else {
                                        cb.setNvrCutPanel(64);
                                    }
                                } else if (o.VideoChNum==64) {
                                    // Eleven panels, 61 to 71. 61 wraps to 70, 62 to 71, and 71 or
                                    // any unlisted value goes to 69.
                                    if (nowPanel==61) {
                                        cb.setNvrCutPanel(70);
                                    } else if (nowPanel==62) {
                                        cb.setNvrCutPanel(71);
                                    } else if (nowPanel==63) {
                                        cb.setNvrCutPanel(61);
                                    } else if (nowPanel==64) {
                                        cb.setNvrCutPanel(62);
                                    } else if (nowPanel==65) {
                                        cb.setNvrCutPanel(63);
                                    } else if (nowPanel==66) {
                                        cb.setNvrCutPanel(64);
                                    } else if (nowPanel==67) {
                                        cb.setNvrCutPanel(65);
                                    } else if (nowPanel==68) {
                                        cb.setNvrCutPanel(66);
                                    } else if (nowPanel==69) {
                                        cb.setNvrCutPanel(67);
                                    } else if (nowPanel==70) {
                                        cb.setNvrCutPanel(68);
                                    } else {
                                        cb.setNvrCutPanel(69);
                                    }
                                }
                            }
                        }
                        cb.clickSetDVRCH(8020);
                        StartNvr6CutMoveAnimation(DirectId);
                        break;
                    case 8018://9 ch
                        // The 9-cut changes panels only on a super DVR.
                        if (o.IsSuperDvr && DirectId==24) {
                            // Four panels, 91 to 94, stepping back two with wrap, so 91 and 93
                            // swap, as do 92 and 94.
                            if (o.VideoChNum==36) {
                                if (nowPanel==91) {
                                    cb.setNvrCutPanel(93);
                                } else if (nowPanel==92) {
                                    cb.setNvrCutPanel(94);
                                } else if (nowPanel==93) {
                                    cb.setNvrCutPanel(91);
                                } else {
                                    cb.setNvrCutPanel(92);
                                }
                            } else if (o.VideoChNum==64) {
                                // Eight panels, 91 to 98. 91 wraps to 97, 92 to 98, and 98 or any
                                // unlisted value goes to 96.
                                if (nowPanel==91) {
                                    cb.setNvrCutPanel(97);
                                } else if (nowPanel==92) {
                                    cb.setNvrCutPanel(98);
                                } else if (nowPanel==93) {
                                    cb.setNvrCutPanel(91);
                                } else if (nowPanel==94) {
                                    cb.setNvrCutPanel(92);
                                } else if (nowPanel==95) {
                                    cb.setNvrCutPanel(93);
                                } else if (nowPanel==96) {
                                    cb.setNvrCutPanel(94);
                                } else if (nowPanel==97) {
                                    cb.setNvrCutPanel(95);
                                } else {
                                    cb.setNvrCutPanel(96);
                                }
                            }
                        }
                        cb.clickSetDVRCH(8018);
                        StartNvr9CutMoveAnimation(DirectId);
                        break;
                    case 8021://12 ch
                        if (DirectId==24 && o.IsSuperDvr) {
                            if (o.VideoChNum==36) {
                                // Three panels, 121 to 123, stepping forward one with wrap. An
                                // unlisted value goes to 121.
                                if (nowPanel==121) {
                                    cb.setNvrCutPanel(122);
                                } else if (nowPanel==122) {
                                    cb.setNvrCutPanel(123);
                                } else {
                                    cb.setNvrCutPanel(121);
                                }
                            } else if (o.VideoChNum==64) {
                                // Six panels, 121 to 126, stepping back two with wrap. 126 or any
                                // unlisted value goes to 124.
                                if (nowPanel==121) {
                                    cb.setNvrCutPanel(125);
                                } else if (nowPanel==122) {
                                    cb.setNvrCutPanel(126);
                                } else if (nowPanel==123) {
                                    cb.setNvrCutPanel(121);
                                } else if (nowPanel==124) {
                                    cb.setNvrCutPanel(122);
                                } else if (nowPanel==125) {
                                    cb.setNvrCutPanel(123);
                                } else {
                                    cb.setNvrCutPanel(124);
                                }
                            }
                        }
                        cb.clickSetDVRCH(8021);
                        StartNvr12CutMoveAnimation(DirectId);
                        break;
                    case 8019://16 ch
                        if (DirectId==24 && o.IsSuperDvr) {
                            if (o.VideoChNum==36) {
                                // Three panels, 161 to 163, stepping forward one with wrap. An
                                // unlisted value goes to 161.
                                if (nowPanel==161) {
                                    cb.setNvrCutPanel(162);
                                } else if (nowPanel==162) {
                                    cb.setNvrCutPanel(163);
                                } else {
                                    cb.setNvrCutPanel(161);
                                }
                            } else if (o.VideoChNum==64) {
                                // Four panels, 161 to 164, stepping back two, so 161 and 163 swap,
                                // as do 162 and 164.
                                if (nowPanel==161) {
                                    cb.setNvrCutPanel(163);
                                } else if (nowPanel==162) {
                                    cb.setNvrCutPanel(164);
                                } else if (nowPanel==163) {
                                    cb.setNvrCutPanel(161);
                                } else {
                                    cb.setNvrCutPanel(162);
                                }
                            }
                        }
                        cb.clickSetDVRCH(8019);
                        StartNvr16CutMoveAnimation(DirectId);
                        break;
                }
            }
        },0);
    }

    /**
     * DVR 4ch move animation, hides the cut layout until the animation ends
     * @param DirectId is right or left
     */
    private void StartDvrDep4CutMoveAnimation(int DirectId) {
        int setX;

        // The live 4-cut layout stays hidden for the whole slide and is shown again only in
        // onAnimationEnd.
        llDepDvr4Cut.setVisibility(View.GONE);
        setX = ivMyLiveView.getWidth();
        // 25 negates the width so the view leaves toward the left. With a width of 720, DirectId
        // 24 moves it 0 to 720 and DirectId 25 moves it 0 to -720.
        if (DirectId==25) {
            setX = setX*(-1);
        }
        // If the view is not laid out yet, getWidth is 0 and nothing moves, but the end listener
        // still fires after 800 ms.
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        // Only the outgoing animation has a listener, so it alone ends the swipe. Both animations
        // last 800 ms, so they finish together.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                // The DVR 4-cut uses the NVR 4-cut empty panel as its placeholder.
                llLiveNvr4CutEmpty.setVisibility(View.GONE);
                llDepDvr4Cut.setVisibility(View.VISIBLE);
                SetLoadingImageSingleCh();
            }
        });

        // setAnimation only attaches the animation; startNow sets its start time to the current
        // time.
        ivMyLiveView.setAnimation(translateAnimation);
        translateAnimation.startNow();

        //empty
        llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
        // The empty panel enters from the opposite side. With setX 720 it moves from -720 to 0
        // while the live view leaves to the right.
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llLiveNvr4CutEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartDvrDep4CutMoveAnimation

    /**
     * NVR 4ch move animation and change image view
     * @param DirectId is right or left
     */
    private void StartNvr4CutMoveAnimation(int DirectId) {
        int setX;

        // The placeholder is filled before it is made visible below.
        SetEmptyImageNvr4Cut();

        //move out
        setX = llLiveNvr4Cut.getWidth();
        if (DirectId==25) {
            setX = setX*(-1);
        }
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr4CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr4Cut();
            }
        });//End setAnimationListener

        llLiveNvr4Cut.setAnimation(translateAnimation);
        translateAnimation.startNow();//End translateAnimation


        //empty
        llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llLiveNvr4CutEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartNvr4CutMoveAnimation

    /**
     * NVR 6ch move animation and change image view
     * @param DirectId is right or left
     */
    private void StartNvr6CutMoveAnimation(int DirectId) {
        int setX;

        SetEmptyImageNvr6Cut();

        // The portrait or landscape pair is picked once here, so the same pair is animated and
        // hidden for the whole slide.
        LinearLayout llObj = bPortrait ? llLiveNvr6CutPort : llLiveNvr6CutLand;
        // Final because the end listener hides it.
        final LinearLayout llObjEmpty = bPortrait ? llLiveNvr6CutPortEmpty : llLiveNvr6CutLandEmpty;

        //move out
        setX = llObj.getWidth();
        if (DirectId==25) {
            setX = setX*(-1);
        }
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llObjEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr6Cut();
            }
        });//End setAnimationListener

        llObj.setAnimation(translateAnimation);
        translateAnimation.startNow();//End translateAnimation


        //empty
        llObjEmpty.setVisibility(View.VISIBLE);
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llObjEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartNvr6CutMoveAnimation

    /**
     * NVR 9ch move animation and change image view
     * @param DirectId is right or left
     */
    private void StartNvr9CutMoveAnimation(int DirectId) {
        int setX;

        // The placeholder is filled before it is made visible below.
        SetEmptyImageNvr9Cut();

        //move out
        setX = llLiveNvr9Cut.getWidth();
        if (DirectId==25) {
            setX = setX*(-1);
        }
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr9CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr9Cut();
            }	
        });//End setAnimationListener

        llLiveNvr9Cut.setAnimation(translateAnimation);
        translateAnimation.startNow();//End translateAnimation


        //empty
        llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llLiveNvr9CutEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartNvr9CutMoveAnimation



    /**
     * Slides the visible 12-cut page out by its own width while the empty page slides in behind
     * it. Direction 25 moves left and any other value moves right.
     */
    private void StartNvr12CutMoveAnimation(int ToDirection)
    {
        int fromXDelta = 0;
        int toXDelta = 0;
        final LinearLayout llObj;
        final LinearLayout llObjEmpty;

        // use the empty screen to take over the visible screen,
        // but make the empty screen invisible first, then show once the animation begins
        SetEmptyImageNvr12Cut();

        // bPortrait picks which 12-cut pair, portrait or landscape, is animated. The 16-cut grid
        // has one layout for both orientations.
        if (bPortrait)
        {
            llObj = llLiveNvr12CutPort;
            llObjEmpty = llLiveNvr12CutPortEmpty;
        }
        else
        {
            llObj = llLiveNvr12CutLand;
            llObjEmpty = llLiveNvr12CutLandEmpty;
        }
        int iWidth;
        // The width is read now. A layout that has not been measured gives 0, and the slide then
        // moves nothing, though the end listener still runs after 800 ms.
        iWidth  = llObj.getWidth();

        if (ToDirection == 25)
        {
            // slide to the left
            toXDelta = -1 * iWidth;
        }
        else
        {
            // slide to the right
            toXDelta = iWidth;
        }

        Animation aCurScreen = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        aCurScreen.setDuration(800);
        aCurScreen.setRepeatCount(0);
        aCurScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;

                cb.toSetPassAll(false);
                showChTitle();

                // When the slide ends the grid is back in place, the covering empty layer is
                // removed, and the cells get loading images.
                llObjEmpty.setVisibility(View.GONE);

                SetLoadingImageNvr12Cut();
            }
        });

        // Only the outgoing animation has a listener. Both animations run 800 ms from the same
        // moment, so its end stands for the end of the pair.
        llObj.setAnimation(aCurScreen);
        aCurScreen.startNow();

        // Start the new screen's animation (next channel screen)

        llObjEmpty.setVisibility(View.VISIBLE);

        // The incoming layer starts one width away on the opposite side and ends at 0, so both
        // layers move the same way. With width 720 and direction 25, the current layer goes from 0
        // to -720 and the incoming one from 720 to 0.
        Animation aNextChScreen = new TranslateAnimation(-1 * toXDelta, 0, 0, 0);
        aNextChScreen.setDuration(800);
        aNextChScreen.setRepeatCount(0);

        llObjEmpty.setAnimation(aNextChScreen);
        aNextChScreen.startNow();
    }

    /**
     * The same slide for the 16-cut grid, which uses one layout in both orientations.
     */
    private void StartNvr16CutMoveAnimation(int ToDirection)
    {
        int fromXDelta = 0;
        int toXDelta = 0;

        // use the empty screen to take over the visible screen,
        // but make the empty screen invisible first, then show once the animation begins
        SetEmptyImageNvr16Cut();

        int iWidth;
        iWidth  = llLiveNvr16Cut.getWidth();

        if (ToDirection == 25)
        {
            // slide to the left
            toXDelta = -1 * iWidth;
        }
        else
        {
            // slide to the right
            toXDelta = iWidth;
        }

        Animation aCurScreen = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        aCurScreen.setDuration(800);
        aCurScreen.setRepeatCount(0);
        aCurScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;

                cb.toSetPassAll(false);
                showChTitle();

                llLiveNvr16CutEmpty.setVisibility(View.GONE);

                SetLoadingImageNvr16Cut();
            }
        });

        llLiveNvr16Cut.setAnimation(aCurScreen);
        aCurScreen.startNow();

        // Start the new screen's animation (next channel screen)

        llLiveNvr16CutEmpty.setVisibility(View.VISIBLE);

        Animation aNextChScreen = new TranslateAnimation(-1 * toXDelta, 0, 0, 0);
        aNextChScreen.setDuration(800);
        aNextChScreen.setRepeatCount(0);

        llLiveNvr16CutEmpty.setAnimation(aNextChScreen);
        aNextChScreen.startNow();
    }

    /**
     * Slides the single-channel view out and the empty view in. chWidth and chHeight are the new
     * channel's size and are applied when the slide ends.
     */
    private void StartSingleChMoveAnimation(int ToDirection, final int chWidth, final int chHeight)
    {
        int fromXDelta = 0;
        int toXDelta = 0;
        // use the empty screen to take over the visible screen,
        // but make the empty screen invisible first, then show once the animation begins
        SetEmptyImageSingleCh();

        int iWidth  = ivMyLiveView.getWidth();

        if (ToDirection == 25)
        {
            // slide to the left
            toXDelta = -1 * iWidth;
        }
        else
        {
            // slide to the right
            toXDelta = iWidth;
        }

        Animation aCurScreen = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        aCurScreen.setDuration(800);
        aCurScreen.setRepeatCount(0);

        aCurScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Zero or negative sizes leave the view's size as it was.
                if (chWidth > 0 && chHeight > 0)
                {
                    updateMyLiveView(chWidth, chHeight);
                }

                cb.toSetPassAll(false);

                // The channel chosen in SingleChAnimation becomes the current one only here, after
                // the slide finishes. Until then the pending channel and the current channel can
                // differ.
                cb.setCurrentCH(cb.getNewCurrentCH());
                IsAnimating = false;

                showChTitle();

                // Draw the loading picture
                SetLoadingImageSingleCh();

                // The loading picture is set on the real view before the covering empty view is
                // hidden. This way the old channel's frame does not reappear when the slide ends.
                ivMyLiveViewEmpty.setVisibility(View.GONE);
            }
        });

        ivMyLiveView.setAnimation(aCurScreen);
        aCurScreen.startNow();

        // Start the new screen's animation (next channel screen)

        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);

        Animation aNextCh = new TranslateAnimation(-1 * toXDelta, 0, 0, 0);
        aNextCh.setDuration(800);
        aNextCh.setRepeatCount(0);

        ivMyLiveViewEmpty.setAnimation(aNextCh);
        aNextCh.startNow();
    }

    /**
     * Moves to the adjacent channel and starts the slide. Does nothing when cb is null.
     */
    private void SingleChAnimation(int ToDirection)
    {
        if (cb != null)
        {
            int currentCH;
            int iWidth, iHeight;

            // Returns when the pending channel is above VideoChNum.
            if ((cb.getNewCurrentCH() <= o.VideoChNum) == false)
            {
                return;
            }
            // With one channel or none there is nothing to slide to. These returns come before
            // IsAnimating is set, so the flag is left as it was.
            if (o.VideoChNum <= 1)
            {
                return;
            }

            // Stays true until the end listener in StartSingleChMoveAnimation clears it.
            IsAnimating = true;

            // The recording mark is hidden only when live recording is supported and
            // CareLiveRecord is on.
            if (LIVE_RECORD_SUPPORT == true && CareLiveRecord == true)
            {
                ivLiveRecordingSingleCh.setVisibility(View.GONE);
            }

            LOG(LL.V, "SingleChAnimation CurrentCH = " + cb.getNewCurrentCH());

            // The door panel flag is cleared on every channel slide.
            if (DoorPanelShowFlag == true)
            {
                DoorPanelShowFlag = false;

            }

            // Any value other than 25 steps back one channel and wraps from 1 to VideoChNum. 25
            // steps forward and wraps from VideoChNum to 1. With VideoChNum 4, channel 1 going
            // back gives 4, and channel 4 going forward gives 1. The same value 25 makes
            // StartSingleChMoveAnimation slide the current picture toward negative x.
            if (ToDirection != 25)
            {
                // Go  LEFT!!!
                currentCH = cb.getNewCurrentCH() - 1;
                if (currentCH < 1)
                    currentCH = o.VideoChNum;

                // setNewCurrentCH returns the new channel's width at index 0 and its height at
                // index 1. They reach updateMyLiveView only when both are positive.
                int iAry[] = cb.setNewCurrentCH(currentCH);
                iWidth = iAry[0];
                iHeight = iAry[1];

                // Pass-all is turned on before the device channel is switched, and it is turned
                // off again in the slide's end listener.
                cb.toSetPassAll(true);
                cb.clickSetDVRCH(currentCH);

                LOG(LL.I,"Go left!!! to channel-" + currentCH);
            }
            else
            {
                // Go RIGHT!!!
                currentCH = cb.getNewCurrentCH() +1;
                if (currentCH > o.VideoChNum)
                    currentCH = 1;
                // This also handles a pending channel below 0, which adding 1 alone would not
                // bring into 1..VideoChNum. For example, -3 becomes -2 and is then set to
                // VideoChNum.
                if (currentCH < 1)
                    currentCH = o.VideoChNum;

                int iAry[] = cb.setNewCurrentCH(currentCH);
                iWidth = iAry[0];
                iHeight = iAry[1];

                cb.toSetPassAll(true);
                cb.clickSetDVRCH(currentCH);

            LOG(LL.I,"Go right!!! to channel-" + currentCH);
            }

            StartSingleChMoveAnimation(ToDirection, iWidth, iHeight);
        }
    }

    /**
     * Returns null when the view has no drawable or its drawable is not a BitmapDrawable. Both
     * cases throw inside the try and are caught here.
     */
    private Bitmap getIVBitmap(ImageView iv)
    {
        try {
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            return drawable.getBitmap();
        }
        catch (Exception e) {
            return null;
        }
    }
    /**
     * newCh is 1-based, so the bitmap and size are looked up at index newCh - 1. w and h resize
     * the view only when both are positive.
     */
    private void showSingleChChangeAnimation(int ToDirection, final int newCh, final int w, final int h) {
        Animation setInAnim = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_in);
        setInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Bitmap bmp = cb.getBitmapNVR(newCh - 1);

                // Both flags are set when the flip-in ends, before the flip-out starts.
                IsAnimating = false;
                bSingleChProgress = true;

                int WH[] = cb.getCHWidthHeight(newCh- 1);
                // A frame is shown only when a bitmap exists and the channel's width and height
                // are both positive. Otherwise the loading picture stands in.
                if (bmp != null && WH[0] > 0 && WH[1] > 0)
                {
                    ivMyLiveView.setImageBitmap(bmp);
                    ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else
                {
                    // Draw the loading picture
                    SetLoadingImageSingleCh();
                }
                // The flip-out starts at once on the same view and replaces the finished flip-in.
                showSingleChChangeAnimationOut();
                if (w > 0 && h > 0)
                {
                    updateMyLiveView(w, h);
                }
            }
        });

        ivMyLiveView.startAnimation(setInAnim);
    }

    /**
     * Plays the flip-out on the single-channel view. Its end listener is empty, so no state
     * changes when it finishes.
     */
    private void showSingleChChangeAnimationOut() {
        Animation setInAnim = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_out);
        setInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });

        ivMyLiveView.startAnimation(setInAnim);
    }

    /**
     * Expands one cell of the 2-cut grid into the single-channel view. Channel 2 uses the
     * channel-2 animation and every other value uses the channel-1 one; landscape uses the _h
     * variants. ivMyLiveViewAnim is shown and both flags are set before the animation is loaded.
     */
    private void StartNvr2CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;

        try
        {
            if (channel == 2)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_exp_h);
            }
            else
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_exp_h);
            }

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // At the end the single view replaces ivMyLiveViewAnim. Both orientation layouts
                // of the grid are hidden, whichever one was showing.
                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr2CutPort.setVisibility(View.GONE);
                    llLiveNvr2CutLand.setVisibility(View.GONE);

                    IsAnimating = false;
                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 4-cut grid, which has one layout and no landscape variant. Channels 2
     * to 4 have their own animation; 1 and any other value use the channel-1 one.
     */
    private void StartNvr4CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        int AnimationId = 0;

        if (channel != 1)
        {
            if (channel == 2) {
                AnimationId = R.anim.mo_ch2_exp;
            }
            else if (channel == 3) {
                AnimationId = R.anim.mo_ch3_exp;
            }
            else if (channel == 4) {
                AnimationId = R.anim.mo_ch4_exp;
            }
            else {
                AnimationId = R.anim.mo_ch1_exp;
            }
        }
        else
        {
            AnimationId = R.anim.mo_ch1_exp;
        }

        try
        {
            Animation a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The single view takes over and the 4-cut grid is hidden before IsAnimating
                    // is cleared.
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr4Cut.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expands a cell of the 6-cut grid. Channels 2 to 6 have their own animation, any other value
     * uses channel 1, and landscape picks the _h variant.
     */
    private void StartNvr6CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;

        try
        {
            if (channel == 2)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_exp_h);
            }
            else if (channel == 3)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_exp_h);
            }
            else if (channel == 4)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_exp_h);
            }
            else if (channel == 5)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_exp_h);
            }
            else if (channel == 6)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_exp_h);
            }
            else
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_exp_h);
            }

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr6CutPort.setVisibility(View.GONE);
                    llLiveNvr6CutLand.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 9-cut grid, which has one layout. Channels 2 to 9 have their own
     * animation, and anything else falls back to channel 1.
     */
    private void StartNvr9CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;
        int AnimationId = 0;

        if (channel != 1)
        {
            if (channel == 2) {
                AnimationId = R.anim.mo_9cut_ch2_exp;
            }
            else if (channel == 3) {
                AnimationId = R.anim.mo_9cut_ch3_exp;
            }
            else if (channel == 4) {
                AnimationId = R.anim.mo_9cut_ch4_exp;
            }
            else if (channel == 5) {
                AnimationId = R.anim.mo_9cut_ch5_exp;
            }
            else if (channel == 6) {
                AnimationId = R.anim.mo_9cut_ch6_exp;
            }
            else if (channel == 7) {
                AnimationId = R.anim.mo_9cut_ch7_exp;
            }
            else if (channel == 8) {
                AnimationId = R.anim.mo_9cut_ch8_exp;
            }
            else if (channel == 9) {
                AnimationId = R.anim.mo_9cut_ch9_exp;
            }
            else {
                AnimationId = R.anim.mo_9cut_ch1_exp;
            }
        }
        else
        {
            AnimationId = R.anim.mo_9cut_ch1_exp;
        }


        try
        {
            a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr9Cut.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 12-cut grid, with portrait and landscape variants for each channel.
     */
    private void StartNvr12CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;
        int AnimationId = 0;

        try
        {
            // The channel-1 animation is chosen first. The switch has no default, so a channel
            // outside 2 to 12 keeps it.
            if (bPortrait)
                AnimationId = R.anim.mo_12cut_ch1_exp;
            else
                AnimationId = R.anim.mo_12cut_ch1_exp_h;

            switch(channel)
            {
                case 2:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch2_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch2_exp_h;
                    break;
                case 3:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch3_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch3_exp_h;
                    break;
                case 4:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch4_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch4_exp_h;
                    break;
                case 5:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch5_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch5_exp_h;
                    break;
                case 6:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch6_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch6_exp_h;
                    break;
                case 7:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch7_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch7_exp_h;
                    break;
                case 8:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch8_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch8_exp_h;
                    break;
                case 9:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch9_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch9_exp_h;
                    break;
                case 10:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch10_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch10_exp_h;
                    break;
                case 11:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch11_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch11_exp_h;
                    break;
                case 12:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch12_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch12_exp_h;
                    break;
            }

            a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr12CutPort.setVisibility(View.GONE);
                    llLiveNvr12CutLand.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 16-cut grid, which has one layout. Channels 2 to 16 have their own
     * animation.
     */
    private void StartNvr16CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;
        int AnimationId = 0;


        switch(channel)
        {
            // The default comes first, but Java matches cases by value, so only channels outside 2
            // to 16 reach it.
            default:
                AnimationId = R.anim.mo_16cut_ch1_exp;
                break;
            case 2:
                AnimationId = R.anim.mo_16cut_ch2_exp;
                break;
            case 3:
                AnimationId = R.anim.mo_16cut_ch3_exp;
                break;
            case 4:
                AnimationId = R.anim.mo_16cut_ch4_exp;
                break;
            case 5:
                AnimationId = R.anim.mo_16cut_ch5_exp;
                break;
            case 6:
                AnimationId = R.anim.mo_16cut_ch6_exp;
                break;
            case 7:
                AnimationId = R.anim.mo_16cut_ch7_exp;
                break;
            case 8:
                AnimationId = R.anim.mo_16cut_ch8_exp;
                break;
            case 9:
                AnimationId = R.anim.mo_16cut_ch9_exp;
                break;
            case 10:
                AnimationId = R.anim.mo_16cut_ch10_exp;
                break;
            case 11:
                AnimationId = R.anim.mo_16cut_ch11_exp;
                break;
            case 12:
                AnimationId = R.anim.mo_16cut_ch12_exp;
                break;
            case 13:
                AnimationId = R.anim.mo_16cut_ch13_exp;
                break;
            case 14:
                AnimationId = R.anim.mo_16cut_ch14_exp;
                break;
            case 15:
                AnimationId = R.anim.mo_16cut_ch15_exp;
                break;
            case 16:
                AnimationId = R.anim.mo_16cut_ch16_exp;
                break;
        }

        try
        {
            a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr16Cut.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	private ImageView ivNvr9CutCh2;
	private ImageView ivNvr9CutCh3;
	private ImageView ivNvr9CutCh4;
	private ImageView ivNvr9CutCh5;
	private ImageView ivNvr9CutCh6;
	private ImageView ivNvr9CutCh7;
	private ImageView ivNvr9CutCh8;
	private ImageView ivNvr9CutCh9;

	// NvrCut动画
	public void goNvrSingleToMultiCutAnimation(int nCutMode){
		ivMyLiveView.setVisibility(View.GONE);
		checkPanels(0);
		FullSequenceCh = 0;
		// IsAnimating stays true until the chosen Start... method's onAnimationEnd clears it. An
		// unknown nCutMode, or an exception before startAnimation, leaves it set.
		IsAnimating = true;
		
		// Only these six mode codes show a panel. Any other code just hides the single view.
		switch (nCutMode) {
			case 8023://2 cut
				StartNvrSingleTo2CutAnimation();
				break;
			case 8017://4 cut
				StartNvrSingleTo4CutAnimation();
				break;
			case 8020://6 cut
				StartNvrSingleTo6CutAnimation();
				break;
			case 8018://9 cut
				StartNvrSingleTo9CutAnimation();
				break;
			case 8021://12 cut
				StartNvrSingleTo12CutAnimation();
				break;
			case 8019://16 cut
				StartNvrSingleTo16CutAnimation();
				break;
			default:
				break;
		}
	}
	
	private void StartNvrSingleTo2CutAnimation(){
		if (bPortrait)
			llLiveNvr2CutPort.setVisibility(View.VISIBLE);
		else
			llLiveNvr2CutLand.setVisibility(View.VISIBLE);

		try{
			int nCh = cb.getNewCurrentCH() - 1;
			Animation am = null;
			// No modulo here, so only the second channel (current channel 2) picks the ch2
			// animation. Every other channel closes from ch1.
			if(nCh == 1){
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_close_h);
			}
			else{
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_close_h);
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {                                    
				@Override
				public void onAnimationStart(Animation arg0) {}          
				@Override
				public void onAnimationRepeat(Animation arg0) {}           
				@Override
				public void onAnimationEnd(Animation arg0) {
					// This is the only place that clears the flag set in
					// goNvrSingleToMultiCutAnimation.
					IsAnimating = false;
				}       
			});     
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo4CutAnimation(){		
		llLiveNvr4Cut.setVisibility(View.VISIBLE);
		try{
			// The tile index is 0-based within a page of four. For example, current channel 7
			// gives (7-1)%4 = 2, which loads hd_ch3_close.
			int nCh = (cb.getNewCurrentCH() - 1) % 4;
			// On panel 42 of a 6-channel device, or panel 43 of a 9-channel device, the position
			// is counted from a fixed start instead. For example, 6 channels on panel 42 with
			// current channel 5 gives 5-3 = 2.
			if(o.VideoChNum == 6 && cb.getNvrCutPanel() == 42){
				nCh = cb.getNewCurrentCH() - 3;
			}else if(o.VideoChNum == 9 && cb.getNvrCutPanel() == 43){
				nCh = cb.getNewCurrentCH() - 6;
			}
			
			Animation am = null;
			switch (nCh) {
			case 1:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch2_close);
				break;
				
			case 2:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch3_close);
				break;
				
			case 3:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch4_close);
				break;
				
			default:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch1_close);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}			
				@Override
				public void onAnimationRepeat(Animation arg0) {}					
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}		
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void StartNvrSingleTo6CutAnimation(){
		if (bPortrait)
			llLiveNvr6CutPort.setVisibility(View.VISIBLE);
		else
			llLiveNvr6CutLand.setVisibility(View.VISIBLE);

		try{
			// For example, current channel 8 gives (8-1)%6 = 1, which loads the ch2 animation.
			int nCh = (cb.getNewCurrentCH() - 1) % 6;
			int v_nCutPanel = cb.getNvrCutPanel();
			// A device with exactly 12 channels never takes this override. The offset VideoChNum-5
			// counts from the sixth-to-last channel: with 10 channels on panel 62, current channel
			// 9 gives 9-5 = 4, which loads ch5.
			if((o.VideoChNum < 12 && v_nCutPanel == 62) || (o.VideoChNum > 12 && v_nCutPanel == 63)){
				nCh = cb.getNewCurrentCH() - (o.VideoChNum - 5);
			}
			
			Animation am = null;
			// Any index outside 1..5, including a negative result from the override, falls to
			// default and closes from ch1.
			switch (nCh) {
			case 1:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_close_h);
				break;
				
			case 2:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_close_h);
				break;
				
			case 3:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_close_h);
				break;
				
			case 4:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_close_h);
				break;
				
			case 5:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_close_h);
				break;
				
			default:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_close_h);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}					
				@Override
				public void onAnimationRepeat(Animation arg0) {}				
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo9CutAnimation(){
		llLiveNvr9Cut.setVisibility(View.VISIBLE);
		try{
			// No modulo for the 9-cut view. Without an override, channels past 9 give indexes
			// above 8 and fall to the ch1 default.
			int nCh = cb.getNewCurrentCH() - 1;
			// Panel 92 shifts the start by 4 for 12 channels and by 8 for 16 channels. For
			// example, 16 channels with current channel 12 gives 12-8 = 4, which loads ch5.
			if(o.VideoChNum == 12 && cb.getNvrCutPanel() == 92){
				nCh = cb.getNewCurrentCH() - 4;
			}else if(o.VideoChNum == 16 && cb.getNvrCutPanel() == 92){
				nCh = cb.getNewCurrentCH() - 8;
			}
			
			Animation am = null;
			switch (nCh) {
			case 1:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch2_close);
				break;
				
			case 2:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch3_close);
				break;
				
			case 3:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch4_close);
				break;
				
			case 4:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch5_close);
				break;
				
			case 5:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch6_close);
				break;
				
			case 6:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch7_close);
				break;
								
			case 7:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch8_close);
				break;
												
			case 8:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch9_close);
				break;
				
			default:
				am = AnimationUtils.loadAnimation(this, R.anim.mo_9cut_ch1_close);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}			
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo12CutAnimation(){
		if (bPortrait)
			llLiveNvr12CutPort.setVisibility(View.VISIBLE);
		else
			llLiveNvr12CutLand.setVisibility(View.VISIBLE);

		try{
			// Case 0 and default load the same animation. Default is reached only when the current
			// channel is 0 or less, since that gives a negative remainder.
			int nCh = (cb.getNewCurrentCH() - 1) % 12;
			
			Animation am = null;
			switch (nCh) {
			case 0:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close_h);
				break;
				
			case 1:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch2_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch2_close_h);
				break;
				
			case 2:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch3_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch3_close_h);
				break;
				
			case 3:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch4_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch4_close_h);
				break;
				
			case 4:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch5_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch5_close_h);
				break;
				
			case 5:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch6_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch6_close_h);
				break;
				
			case 6:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch7_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch7_close_h);
				break;
				
			case 7:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch8_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch8_close_h);
				break;
				
			case 8:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch9_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch9_close_h);
				break;
				
			case 9:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch10_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch10_close_h);
				break;
								
			case 10:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch11_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch11_close_h);
				break;
												
			case 11:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch12_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch12_close_h);
				break;
				
			default:
				if (bPortrait)
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close);
				else
					am = AnimationUtils.loadAnimation(this, R.anim.mo_12cut_ch1_close_h);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}			
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void StartNvrSingleTo16CutAnimation(){
		llLiveNvr16Cut.setVisibility(View.VISIBLE);
		try{
			int nCh = (cb.getNewCurrentCH() - 1) % 16;
			// For a 36-channel device on panel 163, the index is current channel minus 21. For
			// example, channel 30 gives 9, which loads hd_ch3_close.
			if(o.VideoChNum == 36 && cb.getNvrCutPanel() == 163){
				nCh = cb.getNewCurrentCH() - 21;
			}
			
			// Pick the quadrant of the 16-cut grid that holds the channel
			Animation am = null;
			switch (nCh) {
			case 2:
			case 3:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch2_close);
				break;
				
			case 6:
			case 7:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch2_close);
				break;
				
			case 8:
			case 9:
			case 12:
			case 13:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch3_close);
				break;
				
			case 10:
			case 11:
			case 14:
			case 15:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch4_close);
				break;
				
			// Indexes 0, 1, 4 and 5 (the top-left quadrant of a row-major 4x4 grid) land here, as
			// do any out-of-range values.
			default:
				am = AnimationUtils.loadAnimation(this, R.anim.hd_ch1_close);
				break;
			}
			
			am.setAnimationListener(new Animation.AnimationListener() {										
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override					
				public void onAnimationEnd(Animation arg0) {
					IsAnimating = false;
				}		
			});
			
			ivMyLiveViewAnim.startAnimation(am);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	///////////////////// 动画END /////////////////////////
	
	
	//////////////// 加载图片占位 BEGIN //////////////////
	
	private void showImageViewLoading(ImageView iv){
		// When both preview flags are set, tiles keep whatever they show and get no spinner.
		if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase)
			return;
		if(iv != null){
			iv.setScaleType(ImageView.ScaleType.CENTER);
			// The cast below needs progress_rounds to inflate to an AnimationDrawable. Otherwise
			// it throws ClassCastException, which is not caught here.
			iv.setImageResource(R.anim.progress_rounds);
	        AnimationDrawable animationDrawable=(AnimationDrawable)iv.getDrawable();
	        animationDrawable.start();
		}
	}
	
	private void showImageViewLoading(ImageView iv, int recId){
		showImageViewLoading(iv);
		// The record indicator for the tile is hidden only when both record flags are true. A bad
		// recId is logged and skipped.
		if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
			try {
				ImageView ivRec = (ImageView)findViewById(recId);
				ivRec.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void SetLoadingImageSingleCh() {
		// In IsIndep mode the last frame of the channel is drawn when its size is known. The
		// method returns only if that draw succeeds.
		if (o.IsIndep) {//Try draw bitmap first
			int nShowCh = cb.getNewCurrentCH() - 1;

			// wh[0] and wh[1] must both be positive to attempt the draw. A zero size skips
			// straight to the spinner.
			int[] wh = cb.getCHWidthHeight(nShowCh);
			if(wh[0] > 0 && wh[1] > 0) {
				if (DrawBitmapNvrCh(ivMyLiveView, nShowCh, nShowCh, 0)) {
					return;
				}
			}else{
				LOG(LL.W, "wow SetLoadingImageSingleCh[" + nShowCh + "] is null!!");
			}
		}
		// The spinner path always marks the single view as in progress.
		bSingleChProgress = true;
		showImageViewLoading(ivMyLiveView);
	}

	public void SetLoadingImageNvr2Cut(){
		// MAX_CH caps the loop. bNvrCutProgress must have at least this many entries, or the
		// assignment below throws.
		for(int i = 0; i < Math.min(2, MAX_CH); i++){
			ImageView iv = null;
			ImageView ivLand = null;
			int recId = 0;
			int recIdLand = 0;
			switch (i) {
			case 0:
				iv = ivNvr2CutPortCh1;
				ivLand = ivNvr2CutLandCh1;
				recId = R.id.ivNvr2CutPortCh1Rec;
				recIdLand = R.id.ivNvr2CutLandCh1Rec;
				break;
			case 1:
				iv = ivNvr2CutPortCh2;
				ivLand = ivNvr2CutLandCh2;
				recId = R.id.ivNvr2CutPortCh2Rec;
				recIdLand = R.id.ivNvr2CutLandCh2Rec;
				break;
			default:
				break;
			}
			// getSubChByChNo takes a 1-based channel number. The -1 turns its result into the
			// 0-based index that DrawBitmapNvrCh expects.
			int nSubCh = getSubChByChNo(i+1)-1;
			// The || short-circuits: if the portrait draw fails, the landscape draw is not tried.
			// A failure on either side puts spinners on both tiles, replacing a portrait bitmap
			// that did draw.
			if(!DrawBitmapNvrCh(iv, i, nSubCh, recId) || !DrawBitmapNvrCh(ivLand, i, nSubCh, recIdLand)) {
				// Only failed tiles are set true. Entries for tiles that drew are left as they
				// were, not cleared.
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
				showImageViewLoading(ivLand, recIdLand);
			}
		}
		boolean btemp = false;
		// This runs once, after every tile has been handled, so each showImageViewLoading call
		// above sees the value from before it.
		setUseLivePreviewCutBase(btemp);
	}
	
	public void SetLoadingImageNvr4Cut(){
		for(int i = 0; i < Math.min(4, MAX_CH); i++){
			ImageView iv = null;
			int recId = 0;
			switch (i) {
			case 0:
				iv = ivNvr4CutCh1;
				recId = R.id.ivNvr4CutCh1Rec;
				break;
			case 1:
				iv = ivNvr4CutCh2;
				recId = R.id.ivNvr4CutCh2Rec;
				break;
			case 2:
				iv = ivNvr4CutCh3;
				recId = R.id.ivNvr4CutCh3Rec;
				break;
			case 3:
				iv = ivNvr4CutCh4;
				recId = R.id.ivNvr4CutCh4Rec;
				break;
			default:
				break;
			}
			// A null iv (an index with no matching case) is still passed along.
			// showImageViewLoading ignores a null view.
			if(!DrawBitmapNvrCh(iv, i, getSubChByChNo(i+1)-1, recId)) {
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
			}
		}
		boolean btemp = false;
		setUseLivePreviewCutBase(btemp);
	}
	
	public void SetLoadingImageNvr6Cut(){
		for(int i = 0; i < Math.min(6, MAX_CH); i++){
			ImageView iv = null;
			ImageView ivLand = null;
			int recId = 0;
			int recIdLand = 0;
			switch (i) {
			case 0:
				iv = ivNvr6CutPortCh1;
				ivLand = ivNvr6CutLandCh1;
				recId = R.id.ivNvr6CutPortCh1Rec;
				recIdLand = R.id.ivNvr6CutLandCh1Rec;
				break;
			case 1:
				iv = ivNvr6CutPortCh2;
				ivLand = ivNvr6CutLandCh2;
				recId = R.id.ivNvr6CutPortCh2Rec;
				recIdLand = R.id.ivNvr6CutLandCh2Rec;
				break;
			case 2:
				iv = ivNvr6CutPortCh3;
				ivLand = ivNvr6CutLandCh3;
				recId = R.id.ivNvr6CutPortCh3Rec;
				recIdLand = R.id.ivNvr6CutLandCh3Rec;
				break;
			case 3:
				iv = ivNvr6CutPortCh4;
				ivLand = ivNvr6CutLandCh4;
				recId = R.id.ivNvr6CutPortCh4Rec;
				recIdLand = R.id.ivNvr6CutLandCh4Rec;
				break;
			case 4:
				iv = ivNvr6CutPortCh5;
				ivLand = ivNvr6CutLandCh5;
				recId = R.id.ivNvr6CutPortCh5Rec;
				recIdLand = R.id.ivNvr6CutLandCh5Rec;
				break;
			case 5:
				iv = ivNvr6CutPortCh6;
				ivLand = ivNvr6CutLandCh6;
				recId = R.id.ivNvr6CutPortCh6Rec;
				recIdLand = R.id.ivNvr6CutLandCh6Rec;
				break;
			default:
				break;
			}
			int nSubCh = getSubChByChNo(i+1)-1;
			// Same portrait/landscape pairing and short-circuit as in the 2-cut loop.
			if(!DrawBitmapNvrCh(iv, i, nSubCh, recId) || !DrawBitmapNvrCh(ivLand, i, nSubCh, recIdLand)) {
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
				showImageViewLoading(ivLand, recIdLand);
			}
		}
		boolean btemp = false;
		setUseLivePreviewCutBase(btemp);
	}
	
	public void SetLoadingImageNvr9Cut(){
		for(int i = 0; i < Math.min(9, MAX_CH); i++){
			ImageView iv = null;
			int recId = 0;
			switch (i) {
			case 0:
				iv = ivNvr9CutCh1;
				recId = R.id.ivNvr9CutCh1Rec;
				break;
			case 1:
				iv = ivNvr9CutCh2;
				recId = R.id.ivNvr9CutCh2Rec;
				break;
			case 2:
				iv = ivNvr9CutCh3;
				recId = R.id.ivNvr9CutCh3Rec;
				break;
			case 3:
				iv = ivNvr9CutCh4;
				recId = R.id.ivNvr9CutCh4Rec;
				break;

			case 4:
				iv = ivNvr9CutCh5;
				recId = R.id.ivNvr9CutCh5Rec;
				break;
			case 5:
				iv = ivNvr9CutCh6;
				recId = R.id.ivNvr9CutCh6Rec;
				break;
				
			case 6:
				iv = ivNvr9CutCh7;
				recId = R.id.ivNvr9CutCh7Rec;
				break;
			case 7:
				iv = ivNvr9CutCh8;
				recId = R.id.ivNvr9CutCh8Rec;
				break;
				
			case 8:
				iv = ivNvr9CutCh9;
				recId = R.id.ivNvr9CutCh9Rec;
				break;
			default:
				break;
			}
			if(!DrawBitmapNvrCh(iv, i, getSubChByChNo(i+1)-1, recId)) {
				bNvrCutProgress[i] = true;
				showImageViewLoading(iv, recId);
			}
		}
		boolean btemp = false;
		setUseLivePreviewCutBase(btemp);
	}
	//////////////// 加载图片占位 END //////////////////

    private ImageView ivNvr4CutCh2Empty;
    private ImageView ivNvr4CutCh3Empty;
    private ImageView ivNvr4CutCh4Empty;

    private ImageView ivNvr6CutPortCh1Empty;
    private ImageView ivNvr6CutPortCh2Empty;
    private ImageView ivNvr6CutPortCh3Empty;
    private ImageView ivNvr6CutPortCh4Empty;
    private ImageView ivNvr6CutPortCh5Empty;
    private ImageView ivNvr6CutPortCh6Empty;

    private ImageView ivNvr6CutLandCh1Empty;
    private ImageView ivNvr6CutLandCh2Empty;
    private ImageView ivNvr6CutLandCh3Empty;
    private ImageView ivNvr6CutLandCh4Empty;
    private ImageView ivNvr6CutLandCh5Empty;
    private ImageView ivNvr6CutLandCh6Empty;

    private ImageView ivNvr9CutCh1Empty;
    private ImageView ivNvr9CutCh2Empty;
    private ImageView ivNvr9CutCh3Empty;
    private ImageView ivNvr9CutCh4Empty;
    private ImageView ivNvr9CutCh5Empty;
    private ImageView ivNvr9CutCh6Empty;
    private ImageView ivNvr9CutCh7Empty;
    private ImageView ivNvr9CutCh8Empty;
    private ImageView ivNvr9CutCh9Empty;

    /**
     * Shows the stored frame, or a loading placeholder, in both the portrait and landscape 12-cut
     * layouts. Each channel pairs a portrait view and id with a landscape view and id.
     */
    public void SetLoadingImageNvr12Cut()
    {
        ImageView ivRecPort12Cut = null;
        ImageView ivRecLand12Cut = null;
        int nLoadingResId12Cut = 0;
        int nSelResId12Cut = 0;
        int mSubCH;

        // MAX_CH is public static and writable, so setting it below 12 shortens this pass. At its
        // initial 64, all twelve channels are visited.
        int nTempCount = Math.min(12, MAX_CH);

        for( int i = 0 ; i < nTempCount ; i++ )
        {
            // The loop index i is the zero-based channel, so case k fills channel k+1.
            switch( i )
            {
                case 0:
                    ivRecPort12Cut = ivNvr12CutPortCh1;
                    ivRecLand12Cut = ivNvr12CutLandCh1;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh1Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh1Rec;

                    break;
                case 1:
                    ivRecPort12Cut = ivNvr12CutPortCh2;
                    ivRecLand12Cut = ivNvr12CutLandCh2;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh2Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh2Rec;

                    break;
                case 2:
                    ivRecPort12Cut = ivNvr12CutPortCh3;
                    ivRecLand12Cut = ivNvr12CutLandCh3;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh3Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh3Rec;

                    break;
                case 3:
                    ivRecPort12Cut = ivNvr12CutPortCh4;
                    ivRecLand12Cut = ivNvr12CutLandCh4;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh4Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh4Rec;

                    break;
                case 4:
                    ivRecPort12Cut = ivNvr12CutPortCh5;
                    ivRecLand12Cut = ivNvr12CutLandCh5;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh5Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh5Rec;

                    break;
                case 5:
                    ivRecPort12Cut = ivNvr12CutPortCh6;
                    ivRecLand12Cut = ivNvr12CutLandCh6;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 6:
                    ivRecPort12Cut = ivNvr12CutPortCh7;
                    ivRecLand12Cut = ivNvr12CutLandCh7;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh7Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh7Rec;

                    break;
                case 7:
                    ivRecPort12Cut = ivNvr12CutPortCh8;
                    ivRecLand12Cut = ivNvr12CutLandCh8;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh8Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh8Rec;

                    break;
                case 8:
                    ivRecPort12Cut = ivNvr12CutPortCh9;
                    ivRecLand12Cut = ivNvr12CutLandCh9;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh9Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh9Rec;

                    break;
                case 9:
                    ivRecPort12Cut = ivNvr12CutPortCh10;
                    ivRecLand12Cut = ivNvr12CutLandCh10;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh10Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh10Rec;

                    break;
                case 10:
                    ivRecPort12Cut = ivNvr12CutPortCh11;
                    ivRecLand12Cut = ivNvr12CutLandCh11;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh11Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh11Rec;

                    break;
                case 11:
                    ivRecPort12Cut = ivNvr12CutPortCh12;
                    ivRecLand12Cut = ivNvr12CutLandCh12;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh12Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh12Rec;

                    break;
                // Reached only if the loop bound grows past 12. A null view and id 0 then go to
                // DrawBitmapNvrCh and showImageViewLoading.
                default:
                    ivRecPort12Cut = null;
                    ivRecLand12Cut = null;
                    nLoadingResId12Cut = 0;
                    nSelResId12Cut = 0;
                    break;
            }

            // getSubChByChNo takes a one-based channel number, and its result is shifted back to
            // zero-based. For example, i = 0 asks for channel 1 and stores that result minus 1.
            mSubCH = getSubChByChNo(i + 1) - 1;
            // The || short-circuits, so a failed portrait draw skips the landscape draw. Either
            // failure puts the loading image on both views.
            if( !DrawBitmapNvrCh(ivRecPort12Cut, i, mSubCH, nLoadingResId12Cut) || !DrawBitmapNvrCh(ivRecLand12Cut, i, mSubCH, nSelResId12Cut) )
            {
                // Only ever set to true here, never cleared, so a flag from an earlier pass stays
                // set.
                bNvrCutProgress[i] = true;
                showImageViewLoading(ivRecPort12Cut, nLoadingResId12Cut);
                showImageViewLoading(ivRecLand12Cut, nSelResId12Cut);
            }
        }

        // Runs once after every channel is handled, whether or not any draw failed.
        setUseLivePreviewCutBase(false);
    }

    /**
     * Same as the 12-cut pass, but with a single view and id per channel and up to sixteen
     * channels.
     */
    public void SetLoadingImageNvr16Cut()
    {
        ImageView ivRec16Cut = null;
        int nLoadRec16Cut = 0;
        int mSubCH;

        // The bound is capped by MAX_CH, so a value below 16 leaves the higher channels untouched.
        for( int i = 0 ; i < Math.min(16, MAX_CH) ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRec16Cut = ivNvr16CutCh1;
                    nLoadRec16Cut = R.id.ivNvr16CutCh1Rec;

                    break;
                case 1:
                    ivRec16Cut = ivNvr16CutCh2;
                    nLoadRec16Cut = R.id.ivNvr16CutCh2Rec;

                    break;
                case 2:
                    ivRec16Cut = ivNvr16CutCh3;
                    nLoadRec16Cut = R.id.ivNvr16CutCh3Rec;

                    break;
                case 3:
                    ivRec16Cut = ivNvr16CutCh4;
                    nLoadRec16Cut = R.id.ivNvr16CutCh4Rec;

                    break;
                case 4:
                    ivRec16Cut = ivNvr16CutCh5;
                    nLoadRec16Cut = R.id.ivNvr16CutCh5Rec;

                    break;
                case 5:
                    ivRec16Cut = ivNvr16CutCh6;
                    nLoadRec16Cut = R.id.ivNvr16CutCh6Rec;

                    break;
                case 6:
                    ivRec16Cut = ivNvr16CutCh7;
                    nLoadRec16Cut = R.id.ivNvr16CutCh7Rec;

                    break;
                case 7:
                    ivRec16Cut = ivNvr16CutCh8;
                    nLoadRec16Cut = R.id.ivNvr16CutCh8Rec;

                    break;
                case 8:
                    ivRec16Cut = ivNvr16CutCh9;
                    nLoadRec16Cut = R.id.ivNvr16CutCh9Rec;

                    break;
                case 9:
                    ivRec16Cut = ivNvr16CutCh10;
                    nLoadRec16Cut = R.id.ivNvr16CutCh10Rec;

                    break;
                case 10:
                    ivRec16Cut = ivNvr16CutCh11;
                    nLoadRec16Cut = R.id.ivNvr16CutCh11Rec;

                    break;
                case 11:
                    ivRec16Cut = ivNvr16CutCh12;
                    nLoadRec16Cut = R.id.ivNvr16CutCh12Rec;

                    break;
                case 12:
                    ivRec16Cut = ivNvr16CutCh13;
                    nLoadRec16Cut = R.id.ivNvr16CutCh13Rec;

                    break;
                case 13:
                    ivRec16Cut = ivNvr16CutCh14;
                    nLoadRec16Cut = R.id.ivNvr16CutCh14Rec;

                    break;
                case 14:
                    ivRec16Cut = ivNvr16CutCh15;
                    nLoadRec16Cut = R.id.ivNvr16CutCh15Rec;

                    break;
                case 15:
                    ivRec16Cut = ivNvr16CutCh16;
                    nLoadRec16Cut = R.id.ivNvr16CutCh16Rec;

                    break;
                // Reached only if the loop bound grows past 16. A null view and id 0 are then
                // passed on.
                default:
                    ivRec16Cut = null;
                    nLoadRec16Cut = 0;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            if( !DrawBitmapNvrCh(ivRec16Cut, i, mSubCH, nLoadRec16Cut) )
            {
                // Indexed by zero-based channel up to 15, so the array needs sixteen entries here.
                bNvrCutProgress[i] = true;
                showImageViewLoading(ivRec16Cut, nLoadRec16Cut);
            }
        }

        setUseLivePreviewCutBase(false);
    }

    /**
     * Draws the stored frame into each 4-cut placeholder view. A channel that cannot be drawn has
     * its bitmap cleared instead of getting a loading image.
     */
    private void SetEmptyImageNvr4Cut()
    {
        ImageView ivRec4Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 4 ; i++ )
        {

            switch( i )
            {
                case 0:
                    ivRec4Cut = ivNvr4CutCh1Empty;

                    break;
                case 1:
                    ivRec4Cut = ivNvr4CutCh2Empty;

                    break;
                case 2:
                    ivRec4Cut = ivNvr4CutCh3Empty;

                    break;
                case 3:
                    ivRec4Cut = ivNvr4CutCh4Empty;

                    break;
                default:
                    ivRec4Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            // Passes 0 as the resource id, unlike the loading passes, which pass the channel's Rec
            // id.
            if( !DrawBitmapNvrCh(ivRec4Cut, i, mSubCH, 0) )
            {
                // The view is null when the default branch ran, so it is checked before clearing.
                if( ivRec4Cut != null )
                {
                    ivRec4Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 6-cut version, with a portrait and a landscape view per channel.
     */
    private void SetEmptyImageNvr6Cut()
    {
        ImageView ivRecPort6Cut = null;
        ImageView ivRecLand6Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 6 ; i++ )
        {

            switch( i )
            {
                case 0:
                    ivRecPort6Cut = ivNvr6CutPortCh1Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh1Empty;

                    break;
                case 1:
                    ivRecPort6Cut = ivNvr6CutPortCh2Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh2Empty;

                    break;
                case 2:
                    ivRecPort6Cut = ivNvr6CutPortCh3Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh3Empty;

                    break;
                case 3:
                    ivRecPort6Cut = ivNvr6CutPortCh4Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh4Empty;

                    break;
                case 4:
                    ivRecPort6Cut = ivNvr6CutPortCh5Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh5Empty;

                    break;
                case 5:
                    ivRecPort6Cut = ivNvr6CutPortCh6Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh6Empty;

                    break;
                default:
                    ivRecPort6Cut = null;
                    ivRecLand6Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            // Short-circuits as in the loading pass: a portrait failure skips the landscape draw,
            // and any failure clears both views.
            if( !DrawBitmapNvrCh(ivRecPort6Cut, i, mSubCH, 0) || !DrawBitmapNvrCh(ivRecLand6Cut, i, mSubCH, 0) )
            {
                if( ivRecPort6Cut != null )
                {
                    ivRecPort6Cut.setImageBitmap(null);
                }

                if( ivRecLand6Cut != null )
                {
                    ivRecLand6Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 9-cut version, with a single view per channel.
     */
    private void SetEmptyImageNvr9Cut()
    {
        ImageView ivRec9Cut = null;
        int mSubCH;

        // Bounded by o.VideoChNum. With fewer than nine channels, the higher views keep their old
        // bitmaps, and a value of 0 or less skips the loop entirely.
        for( int i = 0 ; i < Math.min(9, o.VideoChNum) ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRec9Cut = ivNvr9CutCh1Empty;

                    break;
                case 1:
                    ivRec9Cut = ivNvr9CutCh2Empty;

                    break;
                case 2:
                    ivRec9Cut = ivNvr9CutCh3Empty;

                    break;
                case 3:
                    ivRec9Cut = ivNvr9CutCh4Empty;

                    break;
                case 4:
                    ivRec9Cut = ivNvr9CutCh5Empty;

                    break;
                case 5:
                    ivRec9Cut = ivNvr9CutCh6Empty;

                    break;
                case 6:
                    ivRec9Cut = ivNvr9CutCh7Empty;

                    break;
                case 7:
                    ivRec9Cut = ivNvr9CutCh8Empty;

                    break;
                case 8:
                    ivRec9Cut = ivNvr9CutCh9Empty;

                    break;
                default:
                    ivRec9Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            if( !DrawBitmapNvrCh(ivRec9Cut, i, mSubCH, 0) )
            {
                if( ivRec9Cut != null )
                {
                    ivRec9Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 12-cut version covering both orientations. It always visits all twelve channels and is not
     * bounded by MAX_CH.
     */
    private void SetEmptyImageNvr12Cut()
    {
        ImageView ivRecPort12Cut = null;
        ImageView ivRecLand12Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 12 ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRecPort12Cut = ivNvr12CutPortCh1Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh1Empty;

                    break;
                case 1:
                    ivRecPort12Cut = ivNvr12CutPortCh2Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh2Empty;

                    break;
                case 2:
                    ivRecPort12Cut = ivNvr12CutPortCh3Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh3Empty;

                    break;
                case 3:
                    ivRecPort12Cut = ivNvr12CutPortCh4Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh4Empty;

                    break;
                case 4:
                    ivRecPort12Cut = ivNvr12CutPortCh5Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh5Empty;

                    break;
                case 5:
                    ivRecPort12Cut = ivNvr12CutPortCh6Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh6Empty;

                    break;
                case 6:
                    ivRecPort12Cut = ivNvr12CutPortCh7Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh7Empty;

                    break;
                case 7:
                    ivRecPort12Cut = ivNvr12CutPortCh8Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh8Empty;

                    break;
                case 8:
                    ivRecPort12Cut = ivNvr12CutPortCh9Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh9Empty;

                    break;
                case 9:
                    ivRecPort12Cut = ivNvr12CutPortCh10Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh10Empty;

                    break;
                case 10:
                    ivRecPort12Cut = ivNvr12CutPortCh11Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh11Empty;

                    break;
                case 11:
                    ivRecPort12Cut = ivNvr12CutPortCh12Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh12Empty;

                    break;
                default:
                    ivRecPort12Cut = null;
                    ivRecLand12Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            // Same short-circuit as the 6-cut pass: a portrait failure skips the landscape draw
            // and clears both views.
            if( !DrawBitmapNvrCh(ivRecPort12Cut, i, mSubCH, 0) || !DrawBitmapNvrCh(ivRecLand12Cut, i, mSubCH, 0) )
            {
                if( ivRecPort12Cut != null )
                {
                    ivRecPort12Cut.setImageBitmap(null);
                }

                if( ivRecLand12Cut != null )
                {
                    ivRecLand12Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 16-cut version, with a single view per channel. It always visits all sixteen channels.
     */
    private void SetEmptyImageNvr16Cut()
    {
        ImageView ivRec16Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 16 ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRec16Cut = ivNvr16CutCh1Empty;

                    break;
                case 1:
                    ivRec16Cut = ivNvr16CutCh2Empty;

                    break;
                case 2:
                    ivRec16Cut = ivNvr16CutCh3Empty;

                    break;
                case 3:
                    ivRec16Cut = ivNvr16CutCh4Empty;

                    break;
                case 4:
                    ivRec16Cut = ivNvr16CutCh5Empty;

                    break;
                case 5:
                    ivRec16Cut = ivNvr16CutCh6Empty;

                    break;
                case 6:
                    ivRec16Cut = ivNvr16CutCh7Empty;

                    break;
                case 7:
                    ivRec16Cut = ivNvr16CutCh8Empty;

                    break;
                case 8:
                    ivRec16Cut = ivNvr16CutCh9Empty;

                    break;
                case 9:
                    ivRec16Cut = ivNvr16CutCh10Empty;

                    break;
                case 10:
                    ivRec16Cut = ivNvr16CutCh11Empty;

                    break;
                case 11:
                    ivRec16Cut = ivNvr16CutCh12Empty;

                    break;
                case 12:
                    ivRec16Cut = ivNvr16CutCh13Empty;

                    break;
                case 13:
                    ivRec16Cut = ivNvr16CutCh14Empty;

                    break;
                case 14:
                    ivRec16Cut = ivNvr16CutCh15Empty;

                    break;
                case 15:
                    ivRec16Cut = ivNvr16CutCh16Empty;

                    break;
                default:
                    ivRec16Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            if( !DrawBitmapNvrCh(ivRec16Cut, i, mSubCH, 0) )
            {
                if( ivRec16Cut != null )
                {
                    ivRec16Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Single-channel view: draws the current channel, or clears the view when drawing fails.
     */
    private void SetEmptyImageSingleCh()
    {
        // Nothing is drawn or cleared unless o.IsIndep is set.
        if( !o.IsIndep )
        {
            return;
        }

        // getNewCurrentCH is one-based, and subtracting 1 gives the zero-based index used below as
        // both the channel and the sub channel. For example, 3 gives index 2.
        int currentCH = cb.getNewCurrentCH() - 1;

        // Passes 0 as the resource id, as the other empty-image passes do.
        if( !DrawBitmapNvrCh(ivMyLiveViewEmpty, currentCH, currentCH, 0) )
        {
            ivMyLiveViewEmpty.setImageBitmap(null);
        }
    }
	
	public Bitmap m_bmp; //Bitmap for gesture zoom
	public int HotPointX = 0;
	public int HotPointY = 0;
	
	public int ScreenWidth, ScreenHeight;
	public int PanelWidth, PanelHeight;		
	public float ThermalMin, ThermalMax;
	
	private int firstRotate;
	
	/**
	 * Returns true once the view shows something: the cover image, an NVR box placeholder, or a
	 * live bitmap. Returns false for a null view, a null bitmap or any exception. Cover is checked
	 * before video loss, so a covered channel never shows the placeholder.
	 */
	private boolean DrawBitmapNvrCh(ImageView iv, int panel_ch, int NVR_ch, int RecORsnap)
	{		
		if(iv == null)
			return false;			
		
		try
		{			
			if( bVCoverNVR[panel_ch] )
			{
				iv.setImageBitmap(bmCover);
				iv.setScaleType(ScaleType.CENTER);
				
				return true;
			}
			else if( o.IsNvrBox && bVLossNVR[panel_ch] )
			{					
				// A mode of 1 shows the add image, unless delete-channel edit is active. Any other
				// positive mode leaves the view blank.
				if( iNvrBoxMode[panel_ch] > 0 )
				{
					if( (iNvrBoxMode[panel_ch] == 1) && !NvrDelChEdit )
						iv.setImageBitmap( bmNvrBoxAdd );
					else
						iv.setImageBitmap( null );
					
					iv.setScaleType(ScaleType.CENTER);
					
					return true;
				}
			}
			
			Bitmap bmp;
			
			// The snapshot cache takes the channel plus one, while the callback takes the raw
			// index.
			if( o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase )
				bmp = PelmetraLib.getSnapshotCache(mContext, NVR_ch + 1, o);				
			else
				bmp = cb.getBitmapNVR(NVR_ch);
			
        	if(bmp != null)        	        	
        	{
        		// The first bitmap for a slot in mode 1 finishes the add: the slot drops to 0 and
        		// the next slot moves from 2 to 1. The length check keeps the next index in range
        		// for the last slot.
        		if( o.IsNvrBox && (iNvrBoxMode[panel_ch] == 1) )
        		{
        			PelmetraLib.showToast(mContext, R.string.DevAddOk);
        			
        			showWizardWebView(false);

        			iNvrBoxMode[panel_ch] = 0;
        			
        			if( (panel_ch < iNvrBoxMode.length-1) && (iNvrBoxMode[panel_ch+1] == 2) )
        				iNvrBoxMode[panel_ch+1] = 1;
        			
        			cb.UpdateCapability();
        		}
				
        		
        		iv.setImageBitmap(bmp);			
				iv.setScaleType(ScaleType.FIT_XY);
				
				if( bNvrCutProgress[panel_ch]==true )
					bNvrCutProgress[panel_ch] = false;
								
				if( LIVE_RECORD_SUPPORT )
				{						
					if(CareLiveRecord && RecORsnap>0)
					{					
						// RecORsnap is a view id; 0 or less skips the record indicator.
						ImageView ivLiveRec = ((ImageView)findViewById(RecORsnap));
						
						ivLiveRec.setVisibility(LiveRec[NVR_ch] > 0 ? View.VISIBLE : View.GONE);
					}
				}
				
				return true;
			}	
        	else
        		LOG(LL.W, "wow BitmapNVR["+NVR_ch+"] is null!!");        		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return false;
	}	
	
	private boolean IsSetGestureZoomBitmapFlag;
	
	/**
	 * Runs an initImageSize call that was put off because no bitmap was set yet.
	 */
	private void checkInitImageSize()
	{		
		if( IsSetGestureZoomBitmapFlag )
		{
			IsSetGestureZoomBitmapFlag = false;

			initImageSize();
		}
	}
	
	/**
	 * postScale multiplies the current matrix, so this fits relative to the current zoom. A
	 * 1280x720 bitmap on a 1080x1920 display gives min(0.84375, 2.667) = 0.84375.
	 */
	public void minZoom() 
	{
		if( m_bmp == null )
			return;
		
		float scale = Math.min(
				((float) dm.widthPixels / (float) m_bmp.getWidth()),
				((float) dm.heightPixels / (float) m_bmp.getHeight()));
		
		matrix.postScale(scale, scale);
	}
	
	private Matrix matrix;
	
	private boolean firstInitImageSize;
	
	/**
	 * The first call fits and centers the bitmap; later calls go through checkZoom(false).
	 */
	private void initImageSize() 
	{		
		if( m_bmp == null )
		{
			IsSetGestureZoomBitmapFlag = true;
			
			return;
		}
		
		if (firstInitImageSize) 
		{
			minZoom();
			
			center();
			
			ivGestureView.setImageMatrix(matrix);
						
			firstInitImageSize = false;
		} 
		else
			checkZoom(false);
	}	
	
	public boolean CanDragImage()
	{		
		if( m_bmp == null )
			return false;
		
		if( IsGestureZoomFlag==false )
			return false;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float width = drawableRect.width();
		
		// Dragging needs the zoomed width to exceed the screen by more than 10%; a 1080 screen
		// needs over 1188.
		return width > ScreenWidth*1.1f;
	}	
	
	public boolean CanZoomImage()
	{		
		if( m_bmp == null )
			return false;
		
		if( bSingleChProgress )
			return false;
		
		if( o.IsDVR && !o.IsIndep && cb.getCurrentCH() <= o.VideoChNum && 
				!o.IsDVR_OSD && (bVLoss || bVCover) )
			return false;		
		
		if( o.IsNvrBox )
		{
			try
			{
				int NVR_ch = cb.getNewCurrentCH();
				
				// NVR_ch counts from 1, so the arrays use NVR_ch-1. Any exception here is ignored
				// and zoom stays allowed.
				if( NVR_ch<=o.VideoChNum && NVR_ch>0 && bVLossNVR[NVR_ch-1] && iNvrBoxMode[NVR_ch-1]>0 )
					return false;
			}
			catch(Exception e)
			{
				
			}
		}
		
		return true;
	}
	
	public boolean IsZoomInMax()
	{		
		if( m_bmp == null )
			return false;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float width = drawableRect.width();
		
		// Zoom-in stops past four screen widths, 4320 on a 1080 screen.
		return width > ScreenWidth*4.0f;
	}	
	
	public void checkZoom(boolean center)
	{
		if( m_bmp == null )
			return;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float height = drawableRect.height();
		float width = drawableRect.width();
		
		// only rescale when the image is out of the allowed zoom range
		if( center )
		{
			// With center set, nothing changes unless the width is below the screen or above five
			// screen widths.
			if( !((width < ScreenWidth) || (width > ScreenWidth*5.0f)) )
				return;
		}
		
		// Landscape fit stretches each axis on its own, so the aspect ratio is lost. 800x600 on
		// 1920x1080 scales by 2.4 and 1.8; the uniform branch uses 1.8 for both, giving 1440x1080.
		if( !center && !bPortrait && LandScaleFitFlag )
		{
			float scaleX = (float) ScreenWidth / width;
			float scaleY = (float) ScreenHeight / height;
			matrix.postScale(scaleX, scaleY);
		}
		else
		{
			float scale = Math.min((float) ScreenWidth / width,
					(float) ScreenHeight / height);
			matrix.postScale(scale, scale);		
		}
		
		center();

		ivGestureView.setImageMatrix(matrix);
		
		// A rescale always leaves gesture zoom mode.
		if(IsGestureZoomFlag) showGestureZoomView(false);
	}
	
	private void GetThermalData(float X, float Y)
	{
		// Needs m_bmp to be non-null.
		int w = m_bmp.getWidth();
		int h = m_bmp.getHeight();
		
		int DrawW = PanelWidth;
		int DrawH = PanelHeight;
		
		int dy = (ScreenHeight-DrawH) / 2;
		// The panel is centered on the screen. With a 1080 screen and a 1000 panel, dx is 40. For
		// a 500-pixel-wide image, a touch at 540 maps to px 250.
		int dx = (ScreenWidth-DrawW) / 2;
		
		// touch position mapped onto the image pixels
		int px = (int) ((X - dx) * ((float) w / DrawW));
		int py = (int) ((Y - dy) * ((float) h / DrawH));
		
		// Row and column 0 count as outside and clear the value.
		if(px>0 && py>0 && px<w && py<h)
		{
			int rgb = m_bmp.getPixel(px, py);
			
			int r = Color.red(rgb);
			int g = Color.green(rgb);
			int b = Color.blue(rgb);
			
			float temperature = LiveThermal.RGB2Thermal(r, g, b, ThermalMax, ThermalMin);
			
			tvThermalVal.setText(""+(int)temperature);
			
			HotPointX = (int) X - dx;
			HotPointY = (int) Y - dy - sc(6);
			
			mUILib.showHotPointAnimation();
	    }    	  
		else
			tvThermalVal.setText("");
	}	
	
	public void showGestureZoomView(boolean show)
	{
		if( cb == null )
			return;
		
		if( show )		
			ivGestureView.setImageBitmap(m_bmp);	
		
		IsGestureZoomFlag = show;		
		
		ivGestureView.setVisibility(show ? View.VISIBLE : View.GONE);
		ivMyLiveView.setVisibility(show ? View.GONE : View.VISIBLE);		
		
		if(show)
		{			
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivGestureView.getLayoutParams();
			   		
	    	// In portrait the view sits between the header and the bottom bar; in landscape it
	    	// takes the full screen.
	    	if(bPortrait)
	    	{
	    		rlp.addRule(RelativeLayout.BELOW, R.id.llVVHeader);
	    		rlp.addRule(RelativeLayout.ABOVE, R.id.llVVBbar);
	    	}
	    	else
	    	{
	    		rlp.removeRule(RelativeLayout.BELOW);
	    		rlp.removeRule(RelativeLayout.ABOVE);
	    	}
		}
	}	
	
	public void setGesturePanel(boolean show)
	{		
		try
		{
			if(show)
				initImageSize();	
			else
			{
				if(IsGestureZoomFlag) showGestureZoomView(false);	
			}
			
			ivGestureZoom.setVisibility(show ? View.VISIBLE : View.GONE);
			
		}catch(Exception e)
		{
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
		}	
	}	

	public void center() 
	{
		if( m_bmp == null )
			return;
		
		// center the image
		float deltaX = 0;
		float deltaY = 0;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float height = drawableRect.height();
		float width = drawableRect.width();		
		
		int screenHeight = 0;
		
		// Portrait height leaves out the header and the bottom bar.
		if( bPortrait )
			screenHeight = llVVHeader.getHeight() + llVVBbar.getHeight();
		
		screenHeight = ScreenHeight-screenHeight;
		
		if (height < screenHeight)			
			deltaY = (screenHeight - height) / 2-drawableRect.top;
		else if (drawableRect.top > 0)
			deltaY = -drawableRect.top;
		else if (drawableRect.bottom < screenHeight)					
			deltaY = ivGestureView.getHeight()	- drawableRect.bottom;		
			
		if (width < ScreenWidth)
			deltaX = (ScreenWidth - width) / 2-drawableRect.left;
		else if (drawableRect.left > 0)
			deltaX = -drawableRect.left;		
		else if (drawableRect.right < ScreenWidth)
			deltaX = ScreenWidth-drawableRect.right;				
		
		matrix.postTranslate(deltaX, deltaY);
	}
	
	
	/** Determine the spacing between the first two fingers */
	public float spacing(MotionEvent event) 
	{
		float x = 0, y = 0;
		
		try
		{
			// With fewer than two pointers, the read fails and the spacing stays 0.
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}catch(Exception e)
		{
			
		}		
		
		return (float) Math.sqrt(x * x + y * y);
	}	

	/** Calculate the mid point of the first two fingers */
	public void midPoint(PointF point, MotionEvent event) 
	{
		float x = 0, y = 0;
		
		try
		{
			x = event.getX(0) + event.getX(1);
			y = event.getY(0) + event.getY(1);
		}catch(Exception e)
		{
			
		}
		
		// Any coordinate whose read failed stays 0.
		point.set(x / 2, y / 2);
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{        
		super.onConfigurationChanged(newConfig);
		
		if( firstRotate==-1 )
		    firstRotate = 1;
		
		if( LIVE_RECORD_SUPPORT )
		{
			// Edit modes are closed before the layout changes, and an active zoom is fitted again.
			if(CareLiveRecord && LiveRecEdit)
				LiveRecordBtnShow(false);
		}
		
		if(NvrDelChEdit)
			clickNvrDelCh();  
		
		if( IsGestureZoomFlag )
		{
			checkZoom(false);
		}
		
		screenOrientation();
    }        //横為false
    private boolean LeftBarShowFlag = false;
    private int Cut2PanelWidth, Cut2PanelHeight;
    private int Cut6PanelWidth, Cut6PanelHeight;
    private int Cut12PanelWidth, Cut12PanelHeight;
    private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;

    public void screenOrientation() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bPortrait = true;
        } else {
            bPortrait = false;
        }

        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        // Under SDK_API_35 the usable screen area replaces the raw display metrics for all sizing
        // below.
        if (PelmetraLib.SDK_API_35) {
            Rect Rect = DisplayUtil.getUsableScreenSize(mContext);
            ScreenWidth = Rect.width();
            ScreenHeight = Rect.height();
        }

        PanelWidth = ScreenWidth;
        // The aspect ratio is taken from the screen before any panel adjustment. Only the
        // landscape branches compare it against thresholds.
        float fScale = (float) PanelWidth / ScreenHeight;

        Log.i("GGG", "screenOrientation() -> " + ScreenWidth + "," + ScreenHeight + "  scale=" + fScale);

        if (bPortrait) {
            // In portrait the layouts are centred by rule. Landscape removes the rule and
            // updateUoiViews sets a left margin instead, so the two must stay paired.
            if (PelmetraLib.SDK_API_35 && EagleEyes.IsOemUoi == false) {
                RelativeLayout.LayoutParams llparams = (RelativeLayout.LayoutParams) ivMyLiveView.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivMyLiveView.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutPort.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutLand.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutPort.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutLand.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(llparams);
            }

            // The portrait single panel is 4:3 across the full width. For example, 1080 wide gives
            // 810 high.
            PanelHeight = (int) (PanelWidth * 0.75);
        } else {
            if (PelmetraLib.SDK_API_35 && EagleEyes.IsOemUoi == false) {
                RelativeLayout.LayoutParams llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutPort.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutLand.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutPort.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutLand.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(llparams);
            }

            if (LandScaleFitFlag) {
                PanelHeight = ScreenHeight;
            } else {
                // Wider than 4:3, so the width is derived from the height to keep a 4:3 panel
                // inside the screen. For example, 2400x1080 gives a scale of 2.22, so the panel is
                // 1440x1080. At or below 1.33 the full width is kept and the height follows.
                if (fScale > 1.33) {
                    PanelWidth = (int) (ScreenHeight / 0.75);
                }
                PanelHeight = (int) (PanelWidth * 0.75);
            }
        }

        NvrSingleChPanelWidth = PanelWidth;
        NvrSingleChPanelHeight = PanelHeight;


        setViewPanel(ivMyLiveView);

        // A single-channel device skips all multi-cut sizing.
        if (o.VideoChNum > 1)
        {
            setViewPanel(ivMyLiveViewEmpty);

            setViewPanel(ivMyLiveViewAnim);
            setViewPanel(llLiveNvr4CutEmpty);

            if (o.IsIndep) {
                if (cb != null) {
                    // Cut-mode codes (8017 and up) skip this while VideoChNum stays below them, so
                    // the single view refreshes only when a plain channel is selected.
                    if (cb.getNewCurrentCH() <= o.VideoChNum)
                        updateMyLiveView(0, 0);
                }

                setViewPanel(llLiveNvr4Cut);
                setViewPanel(llLiveNvr9Cut);
                setViewPanel(llLiveNvr9CutEmpty);
                setViewPanel(llLiveNvr16Cut);
                setViewPanel(llLiveNvr16CutEmpty);

                if (bPortrait) {
                    Cut2PanelWidth = ScreenWidth;
                    // The portrait 2-cut is 1.5 times its width tall. For example, 1080 wide gives
                    // 1620.
                    Cut2PanelHeight = (int) (Cut2PanelWidth * 1.5);
                    setViewPanel(llLiveNvr2CutPort, Cut2PanelWidth, Cut2PanelHeight);


                    Cut12PanelWidth = ScreenWidth;
                    Cut12PanelHeight = ScreenWidth;
                    setViewPanel(llLiveNvr12CutPort, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutPortEmpty, Cut12PanelWidth, Cut12PanelHeight);
                } else {
                    if (LandScaleFitFlag) {
                        Cut2PanelWidth = PanelWidth;
                        Cut2PanelHeight = PanelHeight;

                        Cut12PanelWidth = Cut2PanelWidth;
                        Cut12PanelHeight = Cut2PanelHeight;
                    } else {
                        Cut2PanelWidth = ScreenWidth;
                        // The landscape 2-cut keeps an 8:3 shape (height = width * 0.375). Past
                        // 2.66 the height limits it: 3000x1080 gives 2880x1080. Below that,
                        // 2400x1080 gives 2400x900.
                        if (fScale > 2.66) {
                            Cut2PanelWidth = (int) (ScreenHeight / 0.375);
                        }
                        Cut2PanelHeight = (int) (Cut2PanelWidth * 0.375);

                        Cut12PanelWidth = ScreenWidth;
                        // The landscape 12-cut keeps 16:9 (0.5625). For example, 2400x1080 has a
                        // scale of 2.22, above 1.77, so it becomes 1920x1080.
                        if (fScale > 1.77) {
                            Cut12PanelWidth = (int) (ScreenHeight / 0.5625);
                        }
                        Cut12PanelHeight = (int) (Cut12PanelWidth * 0.5625);
                    }
                    setViewPanel(llLiveNvr2CutLand, Cut2PanelWidth, Cut2PanelHeight);

                    setViewPanel(llLiveNvr12CutLand, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutLandEmpty, Cut12PanelWidth, Cut12PanelHeight);
                }
            } else {
                setViewPanel(llDepDvr4Cut);
                setViewPanel(llDepDvr9Cut);
                setViewPanel(llDepDvr16Cut);
            }
        }

        Cut6PanelWidth = ScreenWidth;
        Cut6PanelHeight = ScreenHeight;
        int ThePanelWidth = ScreenWidth;
        if (bPortrait) {
            // The portrait 6-cut is 1.5 times the 4:3 single panel height. For example, a
            // 1080-wide screen gives an 810 panel and a 1215 grid.
            Cut6PanelHeight = (int) (PanelHeight * 1.5);
            // Portrait 6-cut sizing is applied only while firstRotate is below 2. Once the block
            // further down raises it to 2, later rotations keep the existing portrait size.
            if (firstRotate < 2) {
                setViewPanel(llLiveNvr6CutPort, ThePanelWidth, Cut6PanelHeight);
                setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
            }
        } else {
            if (LandScaleFitFlag == false) {
                // The landscape 6-cut keeps 2:1. For example, 2400x1080 has a scale of 2.22, above
                // 2.0, so it becomes 2160x1080. With LandScaleFitFlag set, it stays at the full
                // screen size from above.
                if (fScale > 2.0) {
                    Cut6PanelWidth = (int) (ScreenHeight / 0.5);
                }

                Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
            }
            setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
        }

        // Without a callback there is no current selection, so the 6-cut is shown whenever the
        // device is independent with at least six channels.
        if (cb == null) {
            llLiveNvr6CutPort.setVisibility((o.IsIndep && o.VideoChNum >= 6 && bPortrait) ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility((o.IsIndep && o.VideoChNum >= 6 && bPortrait == false) ? View.VISIBLE : View.GONE);
        } else {

            if (o.IsIndep) {
                // These cut codes match updateUoiViews: 8023 is 2-cut, 8017 is 4-cut, 8020 is
                // 6-cut and 8021 is 12-cut. Only the matching layout for the current orientation
                // is made visible.
                boolean bShow = (cb.getNewCurrentCH() == 8023); //selected 2 cut
                llLiveNvr2CutPort.setVisibility((bShow && bPortrait) ? View.VISIBLE : View.GONE);
                llLiveNvr2CutLand.setVisibility((bShow && bPortrait == false) ? View.VISIBLE : View.GONE);

                bShow = (cb.getNewCurrentCH() == 8017);
                llLiveNvr4Cut.setVisibility(bShow ? View.VISIBLE : View.GONE);


                bShow = (cb.getNewCurrentCH() == 8020);
                llLiveNvr6CutPort.setVisibility((bShow && bPortrait) ? View.VISIBLE : View.GONE);
                llLiveNvr6CutLand.setVisibility((bShow && bPortrait == false) ? View.VISIBLE : View.GONE);

                // The grid being shown copies the last frame from the other orientation's views so
                // it does not appear blank after rotating. A null bitmap leaves the target's
                // current image in place.
                if (bShow) {
                    if (bPortrait) {
                        Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, bmp6;
                        bmp1 = getIVBitmap(ivNvr6CutLandCh1);
                        if (bmp1 != null) ivNvr6CutPortCh1.setImageBitmap(bmp1);
                        bmp2 = getIVBitmap(ivNvr6CutLandCh2);
                        if (bmp2 != null) ivNvr6CutPortCh2.setImageBitmap(bmp2);
                        bmp3 = getIVBitmap(ivNvr6CutLandCh3);
                        if (bmp3 != null) ivNvr6CutPortCh3.setImageBitmap(bmp3);
                        bmp4 = getIVBitmap(ivNvr6CutLandCh4);
                        if (bmp4 != null) ivNvr6CutPortCh4.setImageBitmap(bmp4);
                        bmp5 = getIVBitmap(ivNvr6CutLandCh5);
                        if (bmp5 != null) ivNvr6CutPortCh5.setImageBitmap(bmp5);
                        bmp6 = getIVBitmap(ivNvr6CutLandCh6);
                        if (bmp6 != null) ivNvr6CutPortCh6.setImageBitmap(bmp6);
                    } else {
                        Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, bmp6;
                        bmp1 = getIVBitmap(ivNvr6CutPortCh1);
                        if (bmp1 != null) ivNvr6CutLandCh1.setImageBitmap(bmp1);
                        bmp2 = getIVBitmap(ivNvr6CutPortCh2);
                        if (bmp2 != null) ivNvr6CutLandCh2.setImageBitmap(bmp2);
                        bmp3 = getIVBitmap(ivNvr6CutPortCh3);
                        if (bmp3 != null) ivNvr6CutLandCh3.setImageBitmap(bmp3);
                        bmp4 = getIVBitmap(ivNvr6CutPortCh4);
                        if (bmp4 != null) ivNvr6CutLandCh4.setImageBitmap(bmp4);
                        bmp5 = getIVBitmap(ivNvr6CutPortCh5);
                        if (bmp5 != null) ivNvr6CutLandCh5.setImageBitmap(bmp5);
                        bmp6 = getIVBitmap(ivNvr6CutPortCh6);
                        if (bmp6 != null) ivNvr6CutLandCh6.setImageBitmap(bmp6);
                    }
                }


                bShow = (cb.getNewCurrentCH() == 8021);
                llLiveNvr12CutPort.setVisibility((bShow && bPortrait) ? View.VISIBLE : View.GONE);
                llLiveNvr12CutLand.setVisibility((bShow && bPortrait == false) ? View.VISIBLE : View.GONE);


                // This runs once, only when firstRotate is exactly 1, and marks the first six cut
                // slots in progress. Math.min keeps the loop inside MAX_CH if that bound drops
                // below 6. bNvrCutProgress must hold at least that many entries.
                if (firstRotate == 1) {
                    for (int i = 0; i < Math.min(6, MAX_CH); i++) {
                        bNvrCutProgress[i] = true;
                    }
                    firstRotate = 2;
                }
            }
        }

//- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        checkPanels(0);

//- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);

        ivLeftBarExpand.setVisibility((bPortrait == false && LeftBarShowFlag == false) ? View.VISIBLE : View.GONE);
        llLeftBar.setVisibility((bPortrait == false && LeftBarShowFlag == true) ? View.VISIBLE : View.GONE);

        if (bPortrait) {
            setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0);
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
            setViewMargins(tvTitleBar, 0, sc(o.IsIndep ? 44 : 120), 0, 0);

        } else {
            setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
            setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
            setViewMargins(tvTitleBar, 0, sc(6), 0, 0);

            // Rotating to landscape closes the streaming info table and clears its flag.
            if (DevInfoFlag == true) {
                tlStreamingInfo.setVisibility(View.GONE);
                DevInfoFlag = false;
            }
        }

        if (o.IsIpcamThermal)
            setViewMargins(llThermalBar, 0, sc(bPortrait ? 52 : 8), 0, 0);

        // This is called last because it reads the panel widths computed above.
        if (EagleEyes.IsOemUoi == false && PelmetraLib.SDK_API_35)
            updateUoiViews();
    }

    /**
     * Centres the focused layout horizontally in landscape by giving it a left margin. In
     * portrait, or with LandScaleFitFlag set, the margin is 0.
     */
    public void updateUoiViews() {
        // With no callback the focus defaults to the 6-cut.
        int API_35_UOI_FOCUS_CUT = cb == null ? 6 : cb.getNvrCutBase();

        if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase) {
            // The live preview cut base overrides the default only when there is no callback.
            // Codes not listed leave the default unchanged.
            if (o.LivePreview_Cut_Base != 0 && cb == null) {
                if (o.LivePreview_Cut_Base == 8023) {
                    API_35_UOI_FOCUS_CUT = 2;
                } else if (o.LivePreview_Cut_Base == 8017) {
                    API_35_UOI_FOCUS_CUT = 4;
                } else if (o.LivePreview_Cut_Base == 8020) {
                    API_35_UOI_FOCUS_CUT = 6;
                } else if (o.LivePreview_Cut_Base == 8018) {
                    API_35_UOI_FOCUS_CUT = 9;
                } else if (o.LivePreview_Cut_Base == 8021) {
                    API_35_UOI_FOCUS_CUT = 12;
                } else if (o.LivePreview_Cut_Base == 8019) {
                    API_35_UOI_FOCUS_CUT = 16;
                }
            }
        }

        // A visible single view takes priority over any cut selection.
        if (ivMyLiveView.getVisibility() == View.VISIBLE) {
            API_35_UOI_FOCUS_CUT = 1;
        }

        int API_35_LEFT_MARGIN = 0;
        if (bPortrait == false) {
            int viewWidth = PanelWidth;
            if (API_35_UOI_FOCUS_CUT == 2) {
                viewWidth = Cut2PanelWidth;
            } else if (API_35_UOI_FOCUS_CUT == 6) {
                viewWidth = Cut6PanelWidth;
            } else if (API_35_UOI_FOCUS_CUT == 4 || API_35_UOI_FOCUS_CUT == 9 || API_35_UOI_FOCUS_CUT == 16) {
                viewWidth = PanelWidth;
            } else if (API_35_UOI_FOCUS_CUT == 12) {
                viewWidth = Cut12PanelWidth;
            } else {
                viewWidth = NvrSingleChPanelWidth;
            }
            if (LandScaleFitFlag) {
                API_35_LEFT_MARGIN = 0;
            } else API_35_LEFT_MARGIN = (ScreenWidth - viewWidth) / 2;
        }

        // Only the focused cut's views get the margin, and the single-view images below always
        // receive it.
        if (API_35_UOI_FOCUS_CUT == 2) {
            setViewMargins(llLiveNvr2CutLand, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 4) {
            setViewMargins(llLiveNvr4Cut, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr4CutEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 6) {
            setViewMargins(llLiveNvr6CutLand, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr6CutLandEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 9) {
            setViewMargins(llLiveNvr9Cut, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr9CutEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 12) {
            setViewMargins(llLiveNvr12CutLand, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr12CutLandEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 16) {
            setViewMargins(llLiveNvr16Cut, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr16CutEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        }

        setViewMargins(ivMyLiveView, API_35_LEFT_MARGIN, 0, 0, 0);
        setViewMargins(ivMyLiveViewEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        setViewMargins(ivMyLiveViewAnim, API_35_LEFT_MARGIN, 0, 0, 0);
    }
    public List<ControlOO> listControlBtns = null;
    private List<View> lvUoiControlBtn = null;
    boolean[] bUoiControlPanel = null;

    /**
     * One parsed button. Fields missing from the reply keep these defaults, and VideoChannel falls
     * back to "1".
     */
    public class ControlOO {
        public String Item = "";
        public String Name = "";
        public String Vendor = "";
        public String ID = "";
        public String Baudrate = "";
        public String VideoChannel = "1";
    }

    public void updateMyLiveView(int panelWidth, int panelHeight) {
        int vWidth;
        if (panelWidth == 0) {
            panelWidth = this.cb.getLiveImageWidthHeight()[0];
        }
        if (panelHeight == 0) {
            panelHeight = this.cb.getLiveImageWidthHeight()[1];
        }
        // A panel wider than 720 and taller than it is wide is treated as half its height. For
        // example, 1280x1440 is sized as 1280x720, a ratio of about 1.78.
        if (panelWidth > 720 && panelWidth < panelHeight) {
            panelHeight /= 2;
        }
        // A zero height makes the ratio infinite (or NaN when both sides are zero). The computed
        // height then becomes 0, and setViewPanel leaves every view unchanged.
        float vRatio = (float) panelWidth / panelHeight;
        // Despite the names, vWidth2 ends up as the view width and vWidth as the view height.
        int vWidth2 = this.ScreenWidth;
        if (this.bPortrait) {
            // Portrait fills the screen width. For example, 1080 / 1.78 gives a height of 607.
            vWidth = (int) (vWidth2 / vRatio);
        } else if (this.LandScaleFitFlag) {
            // Landscape fit takes the full screen in both directions and ignores the stream ratio.
            vWidth = this.ScreenHeight;
        } else {
            // When the screen is wider than the stream, the width shrinks to keep the ratio. For
            // example, on a 2400x1080 screen with a ratio of 1.78, the view becomes 1920x1080.
            float vCalcRatio = (float) vWidth2 / this.ScreenHeight;
            if (vCalcRatio > vRatio) {
                vWidth2 = (int) (this.ScreenHeight * vRatio);
            }
            vWidth = (int) (vWidth2 / vRatio);
        }
        this.NvrSingleChPanelWidth = vWidth2;
        this.NvrSingleChPanelHeight = vWidth;
        LOG(LL.V, "updateMyLiveView()  ivMyLiveView size=" + vWidth2 + "x" + vWidth);
        setViewPanel(this.ivMyLiveView, vWidth2, vWidth);
        setViewPanel(this.ivMyLiveViewEmpty, vWidth2, vWidth);
        // The split-cut layouts are sized only when o.IsDVR is set and o.IsIndep is not.
        if (this.o.IsDVR && !this.o.IsIndep) {
            setViewPanel(this.llLiveNvr4CutEmpty, vWidth2, vWidth);
            setViewPanel(this.llDepDvr4Cut, vWidth2, vWidth);
            setViewPanel(this.llDepDvr9Cut, vWidth2, vWidth);
            setViewPanel(this.llDepDvr16Cut, vWidth2, vWidth);
        }
        if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
            updateUoiViews();
        }
    }

    /**
     * Returns true when the zero-based channel ch does not belong to the page shown by the current
     * panel. Panel codes are the cut base followed by a page number (41, 42, ... for base 4; 121,
     * 122, ... for base 12), so checks for one base never match another base's panels. For
     * example, with base 4 and 16 channels, panel 42 keeps channels 4 to 7.
     */
    private boolean checkIsOutOfChannel(int ch) {
        int panel = 0;
        int base = 0;
        // The preview cut values are used only when both flags are set and both values are
        // nonzero; otherwise the callback's values are used. With no callback, base stays 0 and
        // the default case reports nothing out of range.
        if (this.o.isSupportLivePreviewFlag && this.o.isUseLivePreviewCutBase && this.o.LivePreview_Cut_Base != 0 && this.o.LivePreview_Cut_Panel != 0) {
            panel = this.o.LivePreview_Cut_Panel;
            base = this.o.LivePreview_Cut_Base;
        } else {
            Callback callback = this.cb;
            if (callback != null) {
                panel = callback.getNvrCutPanel();
                base = this.cb.getNvrCutBase();
            }
        }
        // Each cut base falls through to the checks of all larger cut bases.
        switch (base) {
            case 2:
                if (panel == 21 && ch > 1) {
                    return true;
                }
                // fall through
            case 4:
                if ((panel == 41 && ch > 3) || (panel == 42 && ch > 7) || (panel == 43 && ch > 11) || (panel == 44 && ch < 12)
                        || (this.o.VideoChNum == 6 && panel == 42 && ch < 2) || (this.o.VideoChNum == 8 && panel == 42 && ch < 4)
                        || (this.o.VideoChNum == 9 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 5)))
                        || (this.o.VideoChNum == 12 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)))
                        || (this.o.VideoChNum == 16 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)))
                        || (this.o.VideoChNum == 36 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)
                        || (panel == 44 && ch > 15) || (panel == 45 && (ch < 16 || ch > 19))
                        || (panel == 46 && (ch < 20 || ch > 23)) || (panel == 47 && (ch < 24 || ch > 27))
                        || (panel == 48 && (ch < 28 || ch > 31)) || (panel == 49 && ch < 32)))
                        || (this.o.VideoChNum == 64 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)
                        || (panel == 44 && ch > 15) || (panel == 45 && (ch < 16 || ch > 19))
                        || (panel == 46 && (ch < 20 || ch > 23)) || (panel == 47 && (ch < 24 || ch > 27))
                        || (panel == 48 && (ch < 28 || ch > 31)) || (panel == 49 && (ch < 32 || ch > 35))
                        || (panel == 50 && (ch < 36 || ch > 39)) || (panel == 51 && (ch < 40 || ch > 43))
                        || (panel == 52 && (ch < 44 || ch > 47)) || (panel == 53 && (ch < 48 || ch > 51))
                        || (panel == 54 && (ch < 52 || ch > 55)) || (panel == 55 && (ch < 56 || ch > 59))
                        || (panel == 56 && ch < 60)))) {
                    return true;
                }
                // fall through
            case 6:
                if ((this.o.VideoChNum == 8 && ((panel == 61 && ch > 5) || (panel == 62 && ch < 2)))
                        || (this.o.VideoChNum == 9 && ((panel == 61 && ch > 5) || (panel == 62 && ch < 3)))
                        || (this.o.VideoChNum == 12 && ((panel == 61 && ch > 5) || (panel == 62 && ch < 6)))
                        || (this.o.VideoChNum == 16 && ((panel == 61 && ch > 5) || (panel == 62 && (ch < 6 || ch > 11)) || (panel == 63 && ch < 10)))
                        || (this.o.VideoChNum == 36 && ((panel == 61 && ch > 5) || (panel == 62 && (ch < 6 || ch > 11))
                        || (panel == 63 && (ch < 12 || ch > 17)) || (panel == 64 && (ch < 18 || ch > 23))
                        || (panel == 65 && (ch < 24 || ch > 29)) || (panel == 66 && ch < 30)))
                        || (this.o.VideoChNum == 64 && ((panel == 61 && ch > 5) || (panel == 62 && (ch < 6 || ch > 11))
                        || (panel == 63 && (ch < 12 || ch > 17)) || (panel == 64 && (ch < 18 || ch > 23))
                        || (panel == 65 && (ch < 24 || ch > 29)) || (panel == 66 && (ch < 30 || ch > 35))
                        || (panel == 67 && (ch < 36 || ch > 41)) || (panel == 68 && (ch < 42 || ch > 47))
                        || (panel == 69 && (ch < 48 || ch > 53)) || (panel == 70 && (ch < 54 || ch > 59))
                        || (panel == 71 && ch < 58)))) {
                    return true;
                }
                // fall through
            case 9:
                if ((panel == 91 && ch > 8) || (this.o.VideoChNum == 12 && panel == 92 && ch < 3)
                        || (this.o.VideoChNum == 16 && panel == 92 && ch < 7)
                        || (this.o.VideoChNum == 36 && ((panel == 92 && (ch < 9 || ch > 17)) || (panel == 93 && (ch < 18 || ch > 26)) || (panel == 94 && ch < 27)))
                        || (this.o.VideoChNum == 64 && ((panel == 92 && (ch < 9 || ch > 17)) || (panel == 93 && (ch < 18 || ch > 26))
                        || (panel == 94 && (ch < 27 || ch > 35)) || (panel == 95 && (ch < 36 || ch > 44))
                        || (panel == 96 && (ch < 45 || ch > 53)) || (panel == 97 && (ch < 54 || ch > 62)) || (panel == 98 && ch < 55)))) {
                    return true;
                }
                // fall through
            case 12:
                if ((panel == 121 && ch > 11) || (panel == 122 && (ch < 12 || ch > 23)) || (panel == 123 && ch < 24)
                        || (this.o.VideoChNum == 64 && ((panel == 123 && (ch < 24 || ch > 35)) || (panel == 124 && (ch < 36 || ch > 47))
                        || (panel == 125 && (ch < 48 || ch > 59)) || (panel == 126 && ch < 52)))) {
                    return true;
                }
                // fall through
            case 16:
                return (panel == 161 && ch > 15) || (panel == 162 && (ch < 16 || ch > 31)) || (this.o.VideoChNum == 36 && panel == 163 && ch < 20)
                        || (this.o.VideoChNum == 64 && ((panel == 163 && (ch < 32 || ch > 47)) || (panel == 164 && ch < 48)));
            // Unknown bases, including 0, never hide a channel.
            default:
                return false;
        }
    }

    /**
     * Maps a channel index within the current page to an absolute channel by adding the page's
     * first channel. For example, panel 43 with 16 channels maps ch 2 to 10. First pages (41, 61,
     * 91, 121, 161) and unknown panels return ch unchanged.
     */
    private int getSubChByChNo(int ch) {
        int ret = ch;
        int panel = 0;
        if (this.o.isSupportLivePreviewFlag && this.o.isUseLivePreviewCutBase && this.o.LivePreview_Cut_Base != 0 && this.o.LivePreview_Cut_Panel != 0) {
            panel = this.o.LivePreview_Cut_Panel;
        } else {
            Callback callback = this.cb;
            if (callback != null) {
                panel = callback.getNvrCutPanel();
            }
        }
        switch (panel) {
            case 42:
                // Counts that do not divide evenly shift the last page back so that it ends on the
                // last channel. With 9 channels, panel 43 uses an offset of 5, so ch 0..3 maps to
                // 5..8, matching the ch < 5 rule in checkIsOutOfChannel.
                ret = ch + 4;
                if (this.o.VideoChNum == 6) {
                    ret = ch + 2;
                    break;
                }
                break;
            case 43:
                ret = ch + 8;
                if (this.o.VideoChNum == 9) {
                    ret = ch + 5;
                    break;
                }
                break;
            case 44:
                ret = ch + 12;
                break;
            case 45:
                ret = ch + 16;
                break;
            case 46:
                ret = ch + 20;
                break;
            case 47:
                ret = ch + 24;
                break;
            case 48:
                ret = ch + 28;
                break;
            case 49:
                ret = ch + 32;
                break;
            case 50:
                ret = ch + 36;
                break;
            case 51:
                ret = ch + 40;
                break;
            case 52:
                ret = ch + 44;
                break;
            case 53:
                ret = ch + 48;
                break;
            case 54:
                ret = ch + 52;
                break;
            case 55:
                ret = ch + 56;
                break;
            case 56:
                ret = ch + 60;
                break;
            default:
                // Each nested switch handles one cut base; its default falls through to the next
                // larger base.
                switch (panel) {
                    case 62:
                        ret = ch + 6;
                        // With 8 channels, 62 maps ch 0..5 to 2..7. The 9-channel check below
                        // overrides this with an offset of 3.
                        if (this.o.VideoChNum == 8) {
                            ret = ch + 2;
                        }
                        if (this.o.VideoChNum == 9) {
                            ret = ch + 3;
                            break;
                        }
                        break;
                    case 63:
                        ret = ch + 12;
                        if (this.o.VideoChNum == 16) {
                            ret = ch + 10;
                            break;
                        }
                        break;
                    case 64:
                        ret = ch + 18;
                        break;
                    case 65:
                        ret = ch + 24;
                        break;
                    case 66:
                        ret = ch + 30;
                        break;
                    case 67:
                        ret = ch + 36;
                        break;
                    case 68:
                        ret = ch + 42;
                        break;
                    case 69:
                        ret = ch + 48;
                        break;
                    case 70:
                        ret = ch + 54;
                        break;
                    case 71:
                        ret = ch + 60;
                        if (this.o.VideoChNum == 64) {
                            ret = ch + 58;
                            break;
                        }
                        break;
                    default:
                        switch (panel) {
                            case 92:
                                ret = ch + 9;
                                if (this.o.VideoChNum == 12) {
                                    ret = ch + 3;
                                }
                                if (this.o.VideoChNum == 16) {
                                    ret = ch + 7;
                                    break;
                                }
                                break;
                            case 93:
                                ret = ch + 18;
                                break;
                            case 94:
                                ret = ch + 27;
                                break;
                            case 95:
                                ret = ch + 36;
                                break;
                            case 96:
                                ret = ch + 45;
                                break;
                            case 97:
                                ret = ch + 54;
                                break;
                            case 98:
                                ret = ch + 63;
                                if (this.o.VideoChNum == 64) {
                                    ret = ch + 55;
                                    break;
                                }
                                break;
                            default:
                                switch (panel) {
                                    case 122:
                                        ret = ch + 12;
                                        break;
                                    case 123:
                                        ret = ch + 24;
                                        break;
                                    case 124:
                                        ret = ch + 36;
                                        break;
                                    case 125:
                                        ret = ch + 48;
                                        break;
                                    case 126:
                                        ret = ch + 60;
                                        if (this.o.VideoChNum == 64) {
                                            ret = ch + 52;
                                            break;
                                        }
                                        break;
                                    default:
                                        switch (panel) {
                                            case 162:
                                                ret = ch + 16;
                                                break;
                                            case 163:
                                                ret = ch + 32;
                                                if (this.o.VideoChNum == 36) {
                                                    ret = ch + 20;
                                                    break;
                                                }
                                                break;
                                            case 164:
                                                ret = ch + 48;
                                                break;
                                        }
                                }
                        }
                }
        }
        return ret;
    }

    private void setViewPanel(View view) {
        setViewPanel(view, this.PanelWidth, this.PanelHeight);
    }

    /**
     * Sizes below 160x120 are ignored, which also covers the zero sizes that updateMyLiveView
     * produces from an empty panel. The view's layout params must be RelativeLayout.LayoutParams,
     * or the cast throws.
     */
    private void setViewPanel(View view, int w, int h) {
        if (w < 160 || h < 120) {
            return;
        }
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mlp.width = w;
        mlp.height = h;
        view.setLayoutParams(mlp);
    }

    public void setViewMargins(View view, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mlp.setMargins(l, t, r, b);
        view.setLayoutParams(mlp);
    }

    /**
     * A null token removes every pending callback and message, so queued sequence steps cannot run
     * after the UI is torn down.
     */
    public void UIDestroy() {
        Handler handler = this.fullSequenceHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void initUoiControlBtnPanel(String data) {
        String item;
        this.doorCGIFlag = false;
        // A reply starting with 403 clears isRollingDoorEnable but does not return by itself;
        // isErrNoToast decides whether parsing stops.
        if (data != null && data.startsWith("403")) {
            this.isRollingDoorEnable = false;
        }
        if (data == null || PelmetraLib.isErrNoToast(data)) {
            return;
        }
        // The list is rebuilt on every call, and the first two lines of the reply are skipped.
        String[] lines = data.split("\n");
        this.listControlBtns = new ArrayList<>();
        ControlOO mControlOO = null;
        for (int i = 2; i < lines.length; i++) {
            String line = lines[i];
            // Each ".Name=" line starts a new button and stores the previous one. For example,
            // "OverheadDoor.I3.Name=Gate" gives Item "3" and Name "Gate". Attribute lines that
            // come before any Name line throw on the null button and are dropped by the catch. A
            // line with nothing after '=' throws too, so that field keeps its default.
            if (line.indexOf("OverheadDoor.I") == 0) {
                try {
                    if (line.indexOf(".Name=") > 0) {
                        if (mControlOO != null) {
                            this.listControlBtns.add(mControlOO);
                        }
                        item = line.replace("OverheadDoor.I", "").split("\\.")[0];
                        mControlOO = new ControlOO();
                        mControlOO.Item = item;
                        mControlOO.Name = line.split("=")[1];
                    } else {
                        if (line.indexOf(".Vendor=") > 0) {
                            mControlOO.Vendor = line.split("=")[1];
                        } else if (line.indexOf(".ID=") > 0) {
                            mControlOO.ID = line.split("=")[1];
                        } else if (line.indexOf(".Baudrate=") > 0) {
                            mControlOO.Baudrate = line.split("=")[1];
                        } else if (line.indexOf(".VideoChannel=") > 0) {
                            mControlOO.VideoChannel = line.split("=")[1];
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }
        // Stores the last button, which no later Name line would flush.
        if (mControlOO != null) {
            this.listControlBtns.add(mControlOO);
        }
        int len = this.listControlBtns.size();
        Log.v("BBB", "listControlBtns.size() len=" + len);
        // With no buttons, no pages or pager are set up, and vpUoiControlBtn keeps any earlier
        // value.
        if (len < 1) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        this.lvUoiControlBtn = new ArrayList<>();
        // Each button gets its own page view. The adapter hands out these same instances, so views
        // wired in UpdateControlButtons stay wired when a page is re-added.
        for (int i2 = 0; i2 < len; i2++) {
            this.lvUoiControlBtn.add(inflater.inflate(R.layout.uoi_live_view_control_btn_page, (ViewGroup) null));
        }
        // Tracks which pages already have their listeners attached.
        this.bUoiControlPanel = new boolean[len];
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return LiveViewMobileUI.this.lvUoiControlBtn.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) LiveViewMobileUI.this.lvUoiControlBtn.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView((View) LiveViewMobileUI.this.lvUoiControlBtn.get(position));
                return LiveViewMobileUI.this.lvUoiControlBtn.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        this.vpUoiControlBtn = (ViewPager) findViewById(R.id.vpUoiControlBtn);
        this.vpUoiControlBtn.setAdapter(pagerAdapter);
        this.vpUoiControlBtn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LiveViewMobileUI.this.UpdateControlButtons(position);
            }
        });
        this.vpUoiControlBtn.setCurrentItem(0);
    }

    /**
     * Runs on every page selection. The channel switch is repeated each time, but field setup and
     * listeners are attached only once per page, because repeated selections would otherwise stack
     * duplicate TextWatchers.
     */
    private void UpdateControlButtons(int position) {
        if (this.listControlBtns.size() <= position) {
            return;
        }
        final ControlOO mControlOO = this.listControlBtns.get(position);
        try {
            // A VideoChannel that is not a number skips the channel switch and still sets up the
            // page.
            BtnToSetDVRCH(Integer.parseInt(mControlOO.VideoChannel));
        } catch (Exception ex) {
        }
        if (this.bUoiControlPanel[position]) {
            return;
        }
        this.bUoiControlPanel[position] = true;
        // Vendor, ID, Baudrate and Item are captured at first selection, and only the URL-encoded
        // name is appended later.
        final String strAction = "edit&vendor=" + mControlOO.Vendor + "&id=" + mControlOO.ID + "&baudrate=" + mControlOO.Baudrate + "&item=" + mControlOO.Item + "&name=";
        final String strItem = mControlOO.Item;
        View rView = this.lvUoiControlBtn.get(position);
        EditText etIdEdit = (EditText) rView.findViewById(R.id.etIdEdit);
        if (etIdEdit != null) {
            etIdEdit.setText(mControlOO.ID);
        }
        final EditText etNameEdit = (EditText) rView.findViewById(R.id.etNameEdit);
        if (etNameEdit != null) {
            etNameEdit.setText(mControlOO.Name);
            etNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    // Calling setText here runs this watcher again with the filtered text.
                    if (!str.equals("") && PelmetraLib.isOverheadDoorNameInvalid(str)) {
                        String strMsg = String.format(LiveViewMobileUI.this.mContext.getString(R.string.ruleInputErr), LiveViewMobileUI.this.mContext.getString(R.string.uoi_live_ctrl_btn_name));
                        PelmetraLib.showToast(LiveViewMobileUI.this.mContext, strMsg);
                        String strOld = etNameEdit.getText().toString();
                        String strNew = PelmetraLib.filterOverheadDoorNameRule(strOld);
                        etNameEdit.setText(strNew);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            etNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean bResult = false;
                    // 6 is the IME "done" action. It is consumed even when nothing is sent.
                    if (actionId == 6) {
                        bResult = true;
                        String newStr = etNameEdit.getText().toString();
                        // An empty or unchanged name sends no command. Name is updated only after
                        // the command is issued, so it always holds the last name sent.
                        if (!newStr.equals("") && !mControlOO.Name.equals(newStr)) {
                            LiveViewMobileUI.this.LOG("onEditorAction -> newStr = " + newStr + ", mControlOO.Name = " + mControlOO.Name);
                            String newStrUrl = PelmetraLib.UrlEncode(newStr);
                            String uoiCmd = strAction + newStrUrl;
                            LiveViewMobileUI.this.cb.setControlButtonCmd(uoiCmd);
                            LiveViewMobileUI.this.cb.genControlDoorName(newStr, strItem);
                            mControlOO.Name = newStr;
                            PelmetraLib.hideVirtualKeyboard(LiveViewMobileUI.this.mContext, etNameEdit);
                        }
                    }
                    return bResult;
                }
            });
            etNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus puts back the last sent name, discarding edits that were never
                    // confirmed with "done".
                    if (!hasFocus) {
                        etNameEdit.setText(mControlOO.Name);
                    }
                }
            });
        }
        ImageView ivUoiControlArrowRight = (ImageView) rView.findViewById(R.id.ivUoiControlArrowRight);
        // Arrows are only ever made visible, never hidden, and only once per page. Right shows
        // when a later page exists; left shows from the second page on.
        if (ivUoiControlArrowRight != null && this.listControlBtns.size() > position + 1) {
            ivUoiControlArrowRight.setVisibility(0);
        }
        ImageView ivUoiControlArrowLeft = (ImageView) rView.findViewById(R.id.ivUoiControlArrowLeft);
        if (ivUoiControlArrowLeft != null && position > 0) {
            ivUoiControlArrowLeft.setVisibility(0);
        }
    }

    /**
     * Appends the item of the page now shown. This needs a non-empty listControlBtns and a pager
     * set up by initUoiControlBtnPanel.
     */
    private void SetUoiControlBtnCmd(String strUrl) {
        int position = this.vpUoiControlBtn.getCurrentItem();
        String strItem = this.listControlBtns.get(position).Item;
        String uoiCmd = strUrl + "&item=" + strItem;
        this.cb.setControlButtonCmd(uoiCmd);
    }



	/**
	 * 初始化繼電器按鈕的顯示狀態
	 */
	public void initUoiRelayBtnPanel(String cgiData) {
		alarmoutCGIFlag = false;
		// A null or error reply disables alarm-out control and returns before the button list or
		// pager is rebuilt.
		if(cgiData == null || PelmetraLib.isErrNoToast(cgiData)) {
			o.IsSupportAlarmOutControl = false;
			return;
		}
		String data[] = cgiData.split("\n");

		// load and update all state button
		listAlarmOutBtns = new ArrayList<AlarmOutOO>();
		// The first two reply lines are skipped. A line "x.Local.CH3.Name=Door" becomes Interface
		// 1, ChannelNo 3, name "Door". Any interface other than Local becomes 2, and a channel
		// field that is not a number after removing "CH" throws.
		for(int i=2; i<data.length; i++) {
			if(data[i].indexOf(".Name=")>0) {
				AlarmOutOO oo = new AlarmOutOO();
				oo.Interface = data[i].split("\\.")[1].equals("Local") ? 1 : 2;
				oo.ChannelNo = Integer.parseInt(data[i].split("\\.")[2].replace("CH", ""));
				oo.name = data[i].split("=")[1];
				listAlarmOutBtns.add(oo);
			}
		}
		// This local AllCount hides the field of the same name used by the system log list, so the
		// field is left untouched here.
		int AllCount = listAlarmOutBtns.size();

		LayoutInflater lf = LayoutInflater.from(this);
		List<View> lvUoiRelayBtn = new ArrayList<View>();
		lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page1, null));
		// Each page holds four buttons, so 9 entries give three pages. There are never more than
		// nine pages, even above 36 entries.
		if(AllCount>4) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page2, null));
		}
		if(AllCount>8) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page3, null));
		}
		if(AllCount>12) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page4, null));
		}
		if(AllCount>16) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page5, null));
		}
		if(AllCount>20) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page6, null));
		}
		if(AllCount>24) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page7, null));
		}
		if(AllCount>28) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page8, null));
		}
		if(AllCount>32) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page9, null));
		}

		PagerAdapter pa = new PagerAdapter() {

			@Override
			public int getCount() {
				return lvUoiRelayBtn.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are their own keys, so identity comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

				((ViewPager) container).removeView((View) lvUoiRelayBtn.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				((ViewPager) container).addView((View) lvUoiRelayBtn.get(position));

				return lvUoiRelayBtn.get(position);
			}
		};

		vpUoiRelayBtn = (ViewPager)findViewById(R.id.vpUoiRelayBtn);
		vpUoiRelayBtn.setAdapter(pa);
		vpUoiRelayBtn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				UpdateRelayButtons();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {}
		});
		vpUoiRelayBtn.setCurrentItem(0);


	}

	public void UpdateRelayButtons() {
		cb.updateRelayButtons();
		mUILib.displayUoiRelayButtons();
	}

	private void clickRelayBtns(final int index) {
		AlarmOutOO oo = listAlarmOutBtns.get(index);
		// The command asks for the opposite of the current state: Enable true sends value 0, false
		// sends value 1. Interface 1 maps to Local and anything else maps to Camera.
		String cmd = "&command=output&interface=" + (oo.Interface==1?"Local":"Camera")
				+ "&ch=" + oo.ChannelNo
				+ "&value=" + (oo.Enable?"0":"1");

		cb.setRelayButtonCmd(cmd);
	}


	private void clickSystemLog() {
		// This check keeps a second dialog from opening over the one already shown.
		if (mSystemLogDialog != null && mSystemLogDialog.isShowing()) {
			// do nothing
			return;
		}

		dialogSysLogView = View.inflate(this, R.layout.live_view_system_log, null);
		mSystemLogDialog = PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.log_system_log)
				.setView(dialogSysLogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.create();

		mSystemLogDialog.show();


		// Both flips take 250 ms around the icon's centre. Fill-after keeps the final angle.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		svSysLogContentList = (ScrollView)dialogSysLogView.findViewById(R.id.svContentList);
		svSysLogContentList.setOnTouchListener(touchScrollView);

		llSysLogContentList = (LinearLayout)dialogSysLogView.findViewById(R.id.llContentList);
		llSysLogContentList.removeAllViews();

		refreshSysLog();
	}

	public void showSystemLogDialog(String cgiData) {
		if(cgiData == null || PelmetraLib.isErr(this, cgiData)) {
			if(mSystemLogDialog!=null && mSystemLogDialog.isShowing()) {
				mSystemLogDialog.dismiss();
			}
			PelmetraLib.showAlarmDialogOK(mContext, "No Log", "No System Log.");
			return;
		}
		updateSysLogView(cgiData);

	}

	/**
	 * The recorder's alarm switch of each channel, as GetPushByChannelTask read it; OK sends the
	 * switches back through setPushByChannel.
	 */
	public void showPushByChannelDialog(final boolean[] chPush) {
		String[] titles = new String[chPush.length];
		for (int i = 0; i < chPush.length; i++) titles[i] = "CH" + (i + 1);
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.push_alarm)
				.setMultiChoiceItems(titles, chPush, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						chPush[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cb.setPushByChannel(chPush);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void saveHddExtraInfo(String cgiData) {
		/*
			hdd_extra_info=nrec,106944000,remap,0&hdd_extra_status=ok
		* hdd_extra_info=
			__remap
				0=0
				1=0
				2=0
				3=0
				update=ok		-->不繼續解析了
			patrol
				used=88(7%)		-->不繼續解析了
		* */

		String info = PelmetraLib.getCgiVal(cgiData, "hdd_extra_info=");
		Log.v("GGG", "saveHddExtraInfo info="+info);
		if(info.equals("")) {
			return;
		}

		// If "remap," is absent, indexOf returns -1, so s becomes 5. If no comma follows s, the
		// end becomes length-1 and the last character is excluded.
		int s = info.indexOf("remap,")+6;
		int e = info.indexOf(",", s);
		if(e<s) {
			e = info.length()-1;
		}
		String oo = info.substring(s, e);
		HddExtraInfoMap = new HashMap<String, String>();
		String opt[] = oo.split("&");
		for(int i=0; i<opt.length; i++) {
			String o[] = opt[i].split("=");
			// Only pairs with exactly one '=' are kept, and the map is replaced on each call.
			if(o.length==2) {
				HddExtraInfoMap.put(o[0], o[1]);
			}
		}
	}

	public void saveHddPhysicalInfo(String cgiData) {
		/*
		* total_num=6&
			hdd0_index=0&hdd0_ok=1&hdd0_size=465&hdd0_smart=38&hdd0_need_repair=0&
			hdd1_index=2&hdd1_ok=1&hdd1_size=465&hdd1_smart=34&hdd1_need_repair=0&
			hdd2_index=3&hdd2_ok=1&hdd2_size=465&hdd2_smart=32&hdd2_need_repair=0&
			hdd3_index=4&hdd3_ok=1&hdd3_size=465&hdd3_smart=32&hdd3_need_repair=0&
			hdd4_index=5&hdd4_ok=1&hdd4_size=465&hdd4_smart=32&hdd4_need_repair=0&
			hdd5_index=1&hdd5_ok=1&hdd5_size=465&hdd5_smart=34&hdd5_need_repair=0&
			&hdd_info_status=ok

			total_num=3&
			hdd0_index=0&hdd0_ok=1&hdd0_size=465&hdd0_smart=33&hdd0_need_repair=0&
			hdd1_index=1&hdd1_ok=1&hdd1_size=465&hdd1_smart=33&hdd1_need_repair=0&
			hdd2_index=2&hdd2_ok=1&hdd2_size=465&hdd2_smart=31&hdd2_need_repair=0&
			&hdd_info_status=ok

			total_num=1&
			hdd0_index=0&hdd0_ok=1&hdd0_size=465&hdd0_smart=38&hdd0_need_repair=0&&hdd_info_status=ok

			total_num=7&
			hdd0_index=0&hdd0_ok=1&hdd0_size=3726&hdd0_smart=37&hdd0_need_repair=0&
			hdd1_index=1&hdd1_ok=1&hdd1_size=238&hdd1_smart=42&hdd1_need_repair=0&
			hdd2_index=2&hdd2_ok=1&hdd2_size=238&hdd2_smart=42&hdd2_need_repair=0&
			hdd3_index=3&hdd3_ok=0&hdd3_size=0&hdd3_smart=0&hdd3_need_repair=0&
			hdd4_index=4&hdd4_ok=1&hdd4_size=465&hdd4_smart=36&hdd4_need_repair=0&
			hdd5_index=5&hdd5_ok=0&hdd5_size=0&hdd5_smart=0&hdd5_need_repair=0&
			hdd6_index=6&hdd6_ok=1&hdd6_size=465&hdd6_smart=38&hdd6_need_repair=0&
			&hdd_info_status=ok
		* */
		String info = PelmetraLib.getCgiVal(cgiData, "total_num=");
		Log.v("GGG", "saveHddPhysicalInfo info="+info);
		if(info.equals("")) {
			return;
		}

		String opt[] = info.split("&");
		// opt[0] is the total count. Parsing stops if it is empty and otherwise starts from
		// opt[1].
		if(opt[0].equals("")) {
			return;
		}

		HddPhysicalInfoMap = new HashMap<String, String>();
		HddPhysicalIndexMap = new HashMap<String, String>();
		String d="";
		for(int i=1; i<opt.length; i++) {
			String o[] = opt[i].split("=");
			if(o.length==2) {
				// A key without '_' starts a new disk entry. Only "<that key>_index" is then taken
				// as its index, so "hdd0=..." followed by "hdd0_index=2" maps "hdd0" to 2 in both
				// maps.
				if(o[0].indexOf("_")<0) {
					//具體硬碟規格信息
					d = o[0];
					HddPhysicalInfoMap.put(d, o[1]);
				}else {
					//硬碟實際順序
					if(o[0].equals(d+"_index")) {
						HddPhysicalIndexMap.put(d, o[1]);
					}
				}
			}
		}
		// The two maps are used as a pair, keyed by the same disk name. If their sizes differ,
		// both become null, so readers of these static maps must allow null.
		if(HddPhysicalInfoMap.size() != HddPhysicalIndexMap.size()) {
			HddPhysicalInfoMap = null;
			HddPhysicalIndexMap = null;
			Log.e("GGG", "HddPhysicalIndexMap.size() not map!!!");
		}
	}

	/**
	 * Interface 1 is Local and 2 is Camera. Enable holds the current output state that a click
	 * inverts.
	 */
	public class AlarmOutOO {
		public int Interface = 1;
		public int ChannelNo = 1;
		public String name = "";
		public boolean Enable = false;
	}
	private TextView tvDropText;
	private View dialogSysLogView;
	private AlertDialog mSystemLogDialog;
	private LinearLayout llSysLogContentList;
	private ViewPager vpUoiRelayBtn;
	private RelativeLayout rlLoadingBox;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private boolean LoadingFlag;
	private boolean AllLoadedFlag;
	private int AllCount;

	private void updateSysLogView(String cgiData) {
		if(AllCount==0) {
			// first page: put the pull-to-refresh header on top
			llSysLogContentList.removeAllViews();
			View v = View.inflate(this, R.layout.live_view_list_refresh_item, null);
			ivDropIcon = (ImageView)v.findViewById(R.id.ivDropIcon);
			tvDropText = (TextView)v.findViewById(R.id.tvDropText);
			llSysLogContentList.addView(v);
			AllCount++;
		}else {
			// drop the loading item at the end of the list
			llSysLogContentList.removeViewAt(AllCount);
		}

		String data[] = cgiData.split("\n");
		int count = 0;
		// Log lines start at index 2. Each needs at least four space-separated fields because
		// fields 2 and 3 form the subtitle.
		for(int i=2; i<data.length; i++) {
			String item[] = data[i].split(" ");
			View v = View.inflate(this, R.layout.live_view_system_log_list_item, null);
			((TextView)v.findViewById(R.id.tvTitle)).setText(parseSysLogInfo(item));
			((TextView)v.findViewById(R.id.tvSubTitle)).setText(item[2] + " " + item[3]);
			llSysLogContentList.addView(v);
			AllCount++;
			count++;
		}
		// a short page means there is nothing more to load
		if(count<18) {
			AllLoadedFlag = true;
		}else {
			addLoadingItem(true);
		}
		LoadingFlag = false;
		setContentListPadding(0);
	}

	private void addLoadingItem(boolean show) {
		View v = View.inflate(this, R.layout.live_view_list_loading_item, null);
		rlLoadingBox = (RelativeLayout)v.findViewById(R.id.rlLoadingBox);
		llSysLogContentList.addView(v);
	}

	private void refreshSysLog() {
		if(llSysLogContentList != null) {
			llSysLogContentList.removeAllViews();
			LoadingFlag = true;
			AllLoadedFlag = false;
			// Setting AllCount to 0 makes the next reply rebuild the list with the header. That
			// rebuild removes the loading item added here.
			AllCount = 0;
			addLoadingItem(true);
			cb.getSystemLog(true);
		}
	}

	// check the scroll position twice, once more after the scroll has settled
	private void checkScrollEnd() {
		// Messages are sent at about 200 ms and 600 ms. An interrupt ends the thread silently.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) {}
			}
		}).start();
	}

	private void GetSysLog() {
		LoadingFlag = true;
		cb.getSystemLog(false);
	}

	private void setContentListPadding(int newHeaderHeight) {
		if(llSysLogContentList == null) return;
		// A negative header height is treated as 0, so top padding never drops below sc(-132).
		if(newHeaderHeight < 0) newHeaderHeight = 0;
		int newPaddingTop = sc(-132)+newHeaderHeight;
		llSysLogContentList.setPadding(llSysLogContentList.getPaddingLeft(), newPaddingTop, llSysLogContentList.getPaddingRight(), llSysLogContentList.getPaddingBottom());
	}

	private ScrollView svSysLogContentList;
	private View.OnTouchListener touchScrollView;

	Handler checkScrollEndHandler;

	public List<AlarmOutOO> listAlarmOutBtns;
	/**
	 * Index values are parsed with Integer.parseInt, so they must be decimal integers. Case 26
	 * reads this map without a null check.
	 */
	public static HashMap<String, String>HddPhysicalIndexMap; // hdd name, physical index
	public static HashMap<String, String>HddPhysicalInfoMap; // hdd name, "-" separated hdd info
	public static HashMap<String, String>HddExtraInfoMap;  // display name, hdd info
	
	/**
	 * Turns one system log record into display text. Fields read are data[0] type, data[1] detail,
	 * data[4] sub-detail and data[5] description, so the array needs at least six entries. Never
	 * returns null; a non-numeric field in 0, 1 or 4 gives "".
	 */
	private String parseSysLogInfo(String[] data)
	{
		String []sp;
		int strID1 = 0, strID2 = 0;
		int action_type, action_detail, action_sub_detail;
		String log_dev_info = "", log_action_info = "", logInfo = "", detailInfo = "";
		
		try {
			action_type = Integer.parseInt(data[0]);
			action_detail = Integer.parseInt(data[1]);
			action_sub_detail = Integer.parseInt(data[4]);
			
			switch (action_type)
			{
				case 0:
				case 28:
					// Sub-details outside 1 to 6 leave strID1 at 0, so the description is used
					// instead.
					switch (action_sub_detail) 
					{
						case 1:
							strID1 = R.string.log_wan_port_disconnected;
							break;
						case 2:
							strID1 = R.string.log_wan_port_plugged_in;
							break;
						case 3:
							strID1 = R.string.log_internet_connected;
							break;
						case 4:
							strID1 = R.string.log_lan_port_disconnected;
							break;
						case 5:
							strID1 = R.string.log_lan_port_plugged_in;
							break;
						case 6:
							strID1 = R.string.log_internet_disconnected;
							break;
						default:
							break;
					}
					break;
				case 1:
					if (action_sub_detail == 0) {
						strID1 = R.string.log_power_off;
					} else if (action_sub_detail == 1) {
						strID1 = R.string.log_power_on;
					}
					break;
				case 2:
					if (action_sub_detail != 0) {
						strID1 = R.string.log_video_loss;
					} else {
						strID1 = R.string.log_video_connected;
					}
					detailInfo = data[1];
					break;
				case 3:
					strID1 = R.string.log_hdd_full;
					break;
				case 4:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_mail_ok;
					} else {
						strID1 = R.string.log_mail_fail;
					}
					break;
				case 5:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_ftp_ok;
					} else {
						strID1 = R.string.log_ftp_fail;
					}
					break;
				case 6:
					strID1 = R.string.log_key_lock;
					// The description is the detail only when action_detail is 0.
					if (action_detail == 0) detailInfo = data[5];
					break;
				case 7:
					strID1 = R.string.log_key_unlock;
					if (action_detail == 0) detailInfo = data[5];
					break;
				case 8:
					strID1 = R.string.log_reset_default;
					break;
				case 9:
					strID1 = R.string.log_net_login;
					detailInfo = data[5];
					break;
				case 10:
					strID1 = R.string.log_hdd_error;
					break;
				case 11:
					strID1 = R.string.log_dma_error;
					break;
				case 12:
					strID1 = R.string.log_usb_init_failed;
					break;
				case 13:
					strID1 = R.string.log_hdd_door_open;
					break;
				case 14:
					strID1 = R.string.log_hdd_door_close;
					break;
				case 15:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_ddns_ok;
					} else {
						strID1 = R.string.log_ddns_fail;
					}
					break;
				case 16:
					strID1 = R.string.log_pppoe;
					break;
				case 17:
					strID1 = R.string.log_dhcp;
					break;
					
				// Detail 15 always means lock IP with data[5] as detail, and stops before the
				// inner switch. Detail 17 with sub 5 keeps auto reboot. Any other detail listed
				// below replaces strID1.
				case 18:
					if (action_detail == 15)
					{
						strID1 = R.string.log_lock_ip_address;
					} 
					else if (action_sub_detail == 5)
					{
						strID1 = R.string.log_auto_reboot;
					} else {
						strID1 = R.string.log_system_error;
					}
					
					if (action_detail == 17 && action_sub_detail == 5)
					{
						break;
					}
					
					if (action_detail == 15) {
						detailInfo = data[5];
						break;
					}
					
					switch (action_detail)
					{
					case 1:
						strID1 = R.string.log_av087_error;
						break;
					case 2:
						strID1 = R.string.log_av087_buffer_full;
						break;
					case 3:
						strID1 = R.string.log_av087_buffer_empty;
						break;
					case 4:
						strID1 = R.string.log_ide_error;
						break;
					case 5:
						strID1 = R.string.log_scan_disk;
						break;
					case 6:
						strID1 = R.string.log_top_fat_error;
						break;
					case 7:
						strID1 = R.string.log_hdd_error_skip;
						break;
					case 9:
						strID1 = R.string.log_hdd_error_status1;
						break;
					case 10:
						strID1 = R.string.log_hdd_error_status2;
						break;
					case 11:
						strID1 = R.string.log_hdd_error_status3;
						break;
					case 12:
						strID1 = R.string.log_mcu_error_message;
						break;
					case 13:
						strID1 = R.string.log_mcu_error_crash;
						break;
					case 14:
						strID1 = R.string.log_security_error;
						break;
					case 15:
						strID1 = R.string.log_lock_ip_address;
						break;
					case 16:
						strID1 = R.string.log_device_init_fail;
						break;
					case 17:
						strID1 = R.string.log_error_to_reboot;
						break;
					case 18:
						strID1 = R.string.log_the_system_is_busy;
						break;
					case 19:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_decode_error;
						break;
					case 20:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_stream_error;
						break;
					case 21:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_encoder_error;
						break;
					case 22:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_isp_error;
						break;
					case 23:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_sdcard_error;
						break;
					default:
						// Unlisted details keep auto reboot or system error. Example: detail 8,
						// sub 3 gives "8-3".
						detailInfo = data[1] + "-" + data[4];
						break;
					}
					break;
					
				case 19:
					strID1 = R.string.log_sntp;
					break;
				case 20:
					strID1 = R.string.log_clear_hdd;
					detailInfo = "HDD-" + data[4];
					break;
				case 21:
					switch (action_sub_detail)
					{
					case 1:
						strID1 = R.string.log_guard_on;
						break;
					case 2:
						strID1 = R.string.log_guard_off;
						break;
					case 3:
						strID1 = R.string.log_ambush;
						break;
					case 7:
						strID1 = R.string.log_3g_phone_lost;
						break;
					default:
						strID1 = R.string.log_internal_alarm;
						break;
					}
					break;
				case 22:
					String strInfo = "";
					
					if (action_sub_detail == 1){
						strInfo = "Video Call ";
					} else {
						strInfo = "SMS ";
					}
					strInfo += ( (action_detail == 1)? "OK" : "Fail" );
					logInfo = strInfo;
					break;
					
				case 24:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_ez_networking_online;
					} else if (action_sub_detail == 2) {
						strID1 = R.string.log_ez_networking_offline;
					} else {
						strID1 = R.string.log_network_information;
					}
					
					// Sub-details 1 and 2 set both online or offline and NAT ok or fail. strID2
					// later replaces any detail.
					switch (action_sub_detail) {
					case 1:
						strID2 = R.string.log_nat_ok;
						break;
					case 2:
						strID2 = R.string.log_nat_fail;
						break;
					case 3:
						strID2 = R.string.log_nat_wrong_mac_address;
						break;
					case 4:
						strID2 = R.string.log_nat_wrong_password;
						break;
					case 5:
						strID2 = R.string.log_wireless_authenticate_failed;
						break;
					case 6:
						strID2 = R.string.log_wireless_connection_failed;
						break;
					case 7:
						strID2 = R.string.log_sms_error;
						break;
					case 8:
						strID2 = R.string.log_sms_no_credits;
						break;
					default:
						break;
					}
					break;

				case 25:
					strID1 = R.string.log_backup_data;
					if (action_sub_detail == 0) {
						strID2 = R.string.log_end_fail;
					} else if (action_sub_detail == 1) {
						strID2 = R.string.log_end_ok;
					} else if (action_sub_detail == 255) {
						strID2 = R.string.log_start;
					}
					break;
					
				case 26:
					// low nibble of the detail is the event, high nibble the hdd number
					int error_hdd_index = action_detail & 0xf;
					switch(error_hdd_index)
					{
						case 0:
							strID1 = R.string.log_clear_hdd;
							break;
						case 1:
							strID1 = R.string.log_hdd_temperature_alert;
							break;
						case 2:
							strID1 = R.string.log_no_hdd;
							break;
						default:
							break;
					}
					
					// Without both maps the event name is still shown, with no drive detail.
					if (HddPhysicalInfoMap == null || HddExtraInfoMap == null) {
						break;
					}
					
					String hddName = "hdd" + ((action_detail & 0xf0) >> 4);
					// Maps the drive name to its info string, then finds the display name whose
					// info equals it exactly.
					for (Map.Entry<String, String> physicalEntry : HddPhysicalInfoMap.entrySet()) {
						if (hddName.equals(physicalEntry.getKey())) {
							for (Map.Entry<String, String> extraEntry : HddExtraInfoMap.entrySet()) {
								if (physicalEntry.getValue().equals(extraEntry.getValue())) {
									detailInfo = extraEntry.getKey();
									break;
								}
							}
							break;
						}
					}
					
					// For event 0 the drive is the one whose physical index equals the sub-detail.
					// Only the first two "-" fields are matched, e.g. "a-b-c" is matched as "a-b".
					// This replaces the name found above. Every index entry is scanned, so the
					// last match wins.
					if (error_hdd_index == 0) {
						for (Map.Entry<String, String> indexEntry : HddPhysicalIndexMap.entrySet()) {
							if (Integer.parseInt(indexEntry.getValue()) == action_sub_detail) {
								String[] hddInfo = HddPhysicalInfoMap.get(indexEntry.getKey()).split("-");
								if (hddInfo.length >= 3) {
									String hddKey = hddInfo[0] + "-" + hddInfo[1];
									for (Map.Entry<String, String> extraEntry : HddExtraInfoMap.entrySet()) {
										if (hddKey.equals(extraEntry.getValue())) {
											detailInfo = extraEntry.getKey();
											break;
										}
									}
								}
							}
						}
					} else if (error_hdd_index == 1) {
						// Event 1 shows the raw sub-detail text.
						detailInfo = data[4];
					}
					break;
					
				case 27:
					switch (action_sub_detail)
					{
					// Sub-detail codes are written in hex, so 0x10 is 16. Values 10 to 15 match
					// nothing, leave strID1 at 0, and go to the description branch.
					case 0x01:
						strID1 = R.string.log_ups_power_lost;
						break;
					case 0x02:
						strID1 = R.string.log_ups_power_recovered;
						break;
					case 0x03:
						strID1 = R.string.log_iem_battery_low;
						break;
					case 0x04:
						strID1 = R.string.log_iem_channel_link;
						break;
					case 0x05:
						strID1 = R.string.log_iem_channel_lost;
						break;
					case 0x06:
						strID1 = R.string.log_iem_channel_fault;
						break;
					case 0x07:
						strID1 = R.string.log_iem_channel_status;
						break;
					case 0x08:
						strID1 = R.string.log_ups_battery_disconnected;
						break;
					case 0x09:
						strID1 = R.string.log_ups_battery_full;
						break;
					case 0x10:
						strID1 = R.string.log_iem_connected;
						break;
					case 0x11:
						strID1 = R.string.log_iem_disconnected;
						break;
					case 0x12:
						strID1 = R.string.log_iem_current_alert;
						break;
						
					case 0x20:
						strID1 = R.string.log_iem_ups_connected;
						break;
					case 0x21:
						strID1 = R.string.log_iem_ups_disconnected;
						break;
					case 0x30:
						strID1 = R.string.log_iem_upgrade_fw_success;
						break;
					case 0x31:
						strID1 = R.string.log_iem_upgrade_fw_fail;
						break;
					default:
						break;
					}
					break;
					
				case 29:
					switch (action_detail) {
					case 0:
						strID1 = R.string.log_system_time_adjusted;
						break;
					case 1:
						strID1 = R.string.log_manual_record;
						break;
					case 2:
						strID1 = R.string.log_event_record;
						break;
					case 3:
						strID1 = R.string.log_timer_record;
						break;
					case 4:
						strID1 = R.string.log_switch_failover;
						break;
					case 5:
						strID1 = R.string.log_hdd_health_status;
						break;
					case 6:
						strID1 = R.string.log_power_health_status;
						break;
					case 7:
						strID1 = R.string.log_fan_health_status;
						break;
					case 8:
						strID1 = R.string.log_cancel_ipcam_restoring;
						break;
					case 9:
						strID1 = R.string.log_ipcam_restoring_failed;
						break;
					case 10:
						strID1 = R.string.log_skip_ipcam_restoring;
						break;
					case 11:
						strID1 = R.string.log_ipcam_audio_disconnected;
						break;
					case 12:
						strID1 = R.string.log_ipcam_video_disconnected;
						break;
					case 13:
						strID1 = R.string.log_ipcam_media_disconnected;
						break;
					case 14:
						strID1 = R.string.log_ipcam_status_disconnected;
						break;
					case 15:
						strID1 = R.string.log_ipcam_mobile_disconnected;
						break;
					case 16:
						strID1 = R.string.log_fail_to_update_ipcam_parameter;
						break;
					case 17:
						strID1 = R.string.log_update_ipcam_parameter_timeout;
						break;
					case 18:
						strID1 = R.string.log_restore_to_old_database_version;
						break;
					case 19:
						switch (action_sub_detail)
						{
						case 0:
							strID1 = R.string.log_db_restore_0;
							break;
						case 1:
							strID1 = R.string.log_db_restore_1;
							break;
						case 2:
							strID1 = R.string.log_db_restore_2;
							break;
						case 3:
							strID1 = R.string.log_db_restore_3;
							break;
						case 4:
							strID1 = R.string.log_db_restore_4;
							break;
						case 5:
							strID1 = R.string.log_db_restore_5;
							break;
						default:
							break;
						}
						
						break;
					case 20:
						strID1 = R.string.log_system_upgrade;
						break;

					default:
						break;
					}
					
					// health status: channel in bits 6-7, status in bits 0-1
					int channel_no = (action_sub_detail & 0xFC) >> 6;
					int eachInfo = action_sub_detail & 0x3;
					String mid = "";
					int mid_ID = 0;
					switch (action_detail)
					{
					case 5:
						mid = getHealthyStr1(eachInfo);
						mid_ID = R.string.log_hard_disk;
						break;
					case 6:
						mid = getHealthyStr2(eachInfo);
						mid_ID = R.string.log_power;
						break;
					case 7:
						mid = getHealthyStr2(eachInfo);
						mid_ID = R.string.log_fan;
						break;
					default:
						mid = "";
						mid_ID = 0;
						break;
					}
					
					// Details other than 5, 6 and 7 show the sub-detail as a number. For example,
					// a db restore with sub 3 is followed by "(3)".
					if (mid_ID == 0)
					{
						detailInfo = "" + action_sub_detail;
					}
					else
					{
						detailInfo = getString(mid_ID) + "-" + channel_no + " " + mid;
					}
					break;

				default:
					break;
			}
			
			// Any record without a string ID, or whose description holds ";", is shown from the
			// description alone and returns here. This also covers unmatched sub-details and case
			// 22's text. Example: "Cam_1;Motion_Detect" gives "Cam 1 (Motion Detect)", and
			// ";Login" gives "Login".
			if (strID1 == 0 || data[5].contains(";"))
			{
				// description given as "device;action"
				if (data[5].contains(";"))
				{
					sp = data[5].split(";");
					log_dev_info = sp[0];
					log_action_info = sp[1];
					
					if (log_dev_info.equals("")) {
						logInfo = log_action_info.replaceAll("_", " ");
					} else {
						
						logInfo = log_dev_info.replaceAll("_", " ");
						if (!log_action_info.equals("")) {
							logInfo += " (" + log_action_info.replaceAll("_", " ") + ")";
						}
					}
				} else {
					// Example: type 23 with detail 4 gives "[23] [4] ???".
					logInfo = "["+action_type+"] ["+action_detail+"] ???";
				}
				return logInfo;
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// A text already set in logInfo wins over strID1. A strID2 replaces any detail found
		// earlier. The detail is added in parentheses unless it is empty or equal to the main
		// text.
		if (logInfo.equals("") && strID1 != 0) logInfo = getString(strID1);
		if (strID2 > 0) detailInfo = getString(strID2);
		if (!logInfo.equals(detailInfo) && !detailInfo.equals("")) logInfo = logInfo + " (" + detailInfo + ")";
		
		return logInfo;
	}
	public interface Callback { 
		public Bitmap getBitmapNVR(int iIndex);
		public int getNvrCutBase();
		public int getNvrCutPanel();
		public void setNvrCutPanel(int iCutPanel);
		public void clickBack();
		public void clickImgScale();
		public void clickRecorder(int n);
		public void clickSetEPTZ();
		public void clickSetIRControl();
		public void clickSetLEDLevel(int led);
		public void clickSetShutterLevel(int level);
		public void clickSetFocusZone();
		public void clickSetFrameRateControl();
		public void clickSetAlarmOut(boolean bAlarmOutEnable);
		public void clickAlarmOutDuration(int iDuration);
		public void clickSetFaceDetect();
		public void clickSetPelmetraLiteResolution();
		public void clickSetHA();
		public void clickSnapshot();
		public void setRisetechSeurity(Boolean bLock); 
		public void UpdateCapability();
		public void updateRelayButtons();
		public void setControlButtonCmd(String pCmd);
		public void clickSetRecord(boolean bEnable);
		public void clickSetDPTZ(boolean bEnable);
		public void touchSetMicSending(boolean bEnable);
		public void clickSpeaker(boolean bEnable);
		public void clickAudioOn(boolean bEnable);
		public void clickAudioCh(int ch);
		public void touchSetHotPoint(int no);
		public void clickSetPtzCommand(int command);
		public void clickSetPtzPresetCommand(String command);
		public void genControlDoorName(String sCtl, String sName);
		public void setRelayButtonCmd(String str);
		public void getLEDLevel();
		public void getShutterLevel();
		public int getCurrentCH();
		public void setCurrentCH(int iCurrentCH);
		public void WaitForIFrame();
		public void getSystemLog(boolean bAll);
		public void getPushByChannel();
		public void setPushByChannel(boolean[] flag);
		public int[] setNewCurrentCH(int ch);
		public int getNewCurrentCH();
		public int[] getCHWidthHeight(int ch);
		public void sendMessageHandler(int msgID);
		public int[] getLiveImageWidthHeight();
		public void sendEZumCGI(String uri);
		public void getIRIntensity();
		public void setIRIntensity(int iIntensity);
		public void GestureZoomViewHidden();
		public boolean onTouchQuickPTZ(View view, MotionEvent event);
		public int[] touchMultiToSingleSetCh(int touchCh);
		public void clickNewStreamType(String streamTypeStatus);
		public void getNvrVLossCover();
		public void setIPCamAudio(boolean isEnable);
		public void toSetPassAll(boolean isEnable);
		public int[] clickSetDVRCH(int mode); 
		public boolean getNvrSingleChFlag();
		// Login
		public boolean LiveHasLoginResponse();
		public boolean isLoginOK();

	}
    /**
     * Static, so it is shared by every instance and read from the polling thread in
     * waitForLoginCgiFinish.
     */
    public static boolean isGetLoginCgiFinishFlag=false;

	
	/**
	 * Codes 0 to 3 map to text; any other code is returned as its number, e.g. 5 gives "5".
	 */
	private String getHealthyStr1(int type)
	{
		String str = "" + type;
		switch (type)
		{
			case 0: str = getString(R.string.log_ok); 		break;
			case 1: str = getString(R.string.log_rebuild); 	break;
			case 2: str = getString(R.string.log_fail); 	break;
			case 3: str = getString(R.string.log_no_hdd); 	break;
		}
		return str;
	}

	   
	/**
	 * Only 0 and 1 are mapped here; other codes come back as their number.
	 */
	private String getHealthyStr2(int type)
	{
		String str = "" + type;
		switch (type)
		{
			case 0: str = getString(R.string.log_ok); 		break;
			case 1: str = getString(R.string.log_fail); 	break;
		}
		return str;
	}
	
	/**
	 * Relay buttons 1 to 36 map to 0-based indexes 0 to 35.
	 */
	public void clickUoiBigButton(View v)
	{ 
		switch (v.getId())
		{  
			case R.id.ibUoiRelayBtn1:  clickRelayBtns(0);  	break;
			case R.id.ibUoiRelayBtn2:  clickRelayBtns(1);  	break;
			case R.id.ibUoiRelayBtn3:  clickRelayBtns(2);  	break;
			case R.id.ibUoiRelayBtn4:  clickRelayBtns(3);  	break;
			case R.id.ibUoiRelayBtn5:  clickRelayBtns(4);  	break;
			case R.id.ibUoiRelayBtn6:  clickRelayBtns(5);  	break;
			case R.id.ibUoiRelayBtn7:  clickRelayBtns(6);  	break;
			case R.id.ibUoiRelayBtn8:  clickRelayBtns(7);   break;
			case R.id.ibUoiRelayBtn9:  clickRelayBtns(8);   break;
			case R.id.ibUoiRelayBtn10: clickRelayBtns(9);  	break;
			case R.id.ibUoiRelayBtn11: clickRelayBtns(10); 	break;
			case R.id.ibUoiRelayBtn12: clickRelayBtns(11); 	break;
			
			case R.id.ibUoiRelayBtn13: clickRelayBtns(12); 	break;
			case R.id.ibUoiRelayBtn14: clickRelayBtns(13); 	break;
			case R.id.ibUoiRelayBtn15: clickRelayBtns(14); 	break;
			case R.id.ibUoiRelayBtn16: clickRelayBtns(15); 	break;
			case R.id.ibUoiRelayBtn17: clickRelayBtns(16); 	break;
			case R.id.ibUoiRelayBtn18: clickRelayBtns(17); 	break;
			case R.id.ibUoiRelayBtn19: clickRelayBtns(18); 	break;
			case R.id.ibUoiRelayBtn20: clickRelayBtns(19); 	break;
			case R.id.ibUoiRelayBtn21: clickRelayBtns(20); 	break;
			case R.id.ibUoiRelayBtn22: clickRelayBtns(21); 	break;
			case R.id.ibUoiRelayBtn23: clickRelayBtns(22); 	break;
			case R.id.ibUoiRelayBtn24: clickRelayBtns(23); 	break;
			
			case R.id.ibUoiRelayBtn25: clickRelayBtns(24); 	break;
			case R.id.ibUoiRelayBtn26: clickRelayBtns(25); 	break;
			case R.id.ibUoiRelayBtn27: clickRelayBtns(26); 	break;
			case R.id.ibUoiRelayBtn28: clickRelayBtns(27); 	break;
			case R.id.ibUoiRelayBtn29: clickRelayBtns(28); 	break;
			case R.id.ibUoiRelayBtn30: clickRelayBtns(29); 	break;
			case R.id.ibUoiRelayBtn31: clickRelayBtns(30); 	break;
			case R.id.ibUoiRelayBtn32: clickRelayBtns(31); 	break;
			case R.id.ibUoiRelayBtn33: clickRelayBtns(32); 	break;
			case R.id.ibUoiRelayBtn34: clickRelayBtns(33); 	break;
			case R.id.ibUoiRelayBtn35: clickRelayBtns(34); 	break;
			case R.id.ibUoiRelayBtn36: clickRelayBtns(35); 	break;
		} 
	}
	public void clickUoiControlButton(View v)
	{ 
		switch (v.getId())
		{
			case R.id.btnDoorSwitch: SetUoiControlBtnCmd("open"); break; 
			case R.id.btnDoorUp    : SetUoiControlBtnCmd("up"); break; 
			case R.id.btnDoorStop  : SetUoiControlBtnCmd("stop"); break; 
			case R.id.btnDoorDown  : SetUoiControlBtnCmd("down"); break; 
		} 
	}	
	/*==========================================================================
	 * ShowChPreviewTask
	 *==========================================================================*/
	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]>
	{
		@Override
		protected byte[] doInBackground(String... AuthInfo)
		{
			try
			{
				// AuthInfo[0] is the host (and port) and AuthInfo[1] is the credential passed to
				// GetHttpBitmap.
				String		uri			= "http://" + AuthInfo[0] + "/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
				LOG(LL.V, "ShowChPreviewTask uri=" + uri);
				return PelmetraLib.GetHttpBitmap(uri, AuthInfo[1]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute( byte[] strResult)
		{
			try
			{
				LOG(LL.I, "ShowChPreviewTask strResult=" + strResult);
				Bitmap bm = null;
				if (strResult == null)
				{
					// A null result is told apart only by the shared status code from the last
					// request. 401 gets the auth message and anything else gets the address
					// message.
					if (PelmetraLib.iResponseStatusCode == 401)
						PelmetraLib.showToast(mContext, R.string.errHttp401);
					else
						PelmetraLib.showToast(mContext, R.string.errIPAdd);
				}
				else if (PelmetraLib.ByteToString(strResult).indexOf("ERROR:") == -1)
				{
					bm = BitmapFactory.decodeByteArray(strResult, 0, strResult.length);
				}
				// Also runs on failure, or when the body contains "ERROR:", with bm null, which
				// clears any previous preview.
				ivPreview.setImageBitmap(bm);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// Polls until the login CGI has finished, then hands the result to the handler
	public void waitForLoginCgiFinish(final String strResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls the static flag every 100 ms with no timeout. If the flag never
					// becomes true, this thread keeps running and no message is sent.
					while (!isGetLoginCgiFinishFlag) {
						LOG(LL.V, "LiveViewMobileUI wait for LoginCgi finish... ");
						Thread.sleep(100);
					}
					Message msg = new Message();
					// The handler gets what = 0 with the login result in obj. An exception here is
					// swallowed, so nothing is delivered.
					msg.what = 0;
					msg.obj = strResult;
					waitForLoginCgiFinishHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private Handler waitForLoginCgiFinishHandler;
	Handler SetNvrBoxModeHandler;
 
	/*==========================================================================
	 * GetNvrSearchTask
	 *==========================================================================*/
	private class GetNvrSearchTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... AuthInfo)
		{
			try
			{
				String		uri			= "http://" + o.URI + "/cgi-bin/supervisor/Search.cgi?action=scan_easy";
				LOG(LL.V, "GetNvrSearchTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute( String strResult)
		{
			LOG(LL.I, "GetNvrSearchTask onPostExecute => " + strResult);
			if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
			{
				try
				{
					// Entries are keyed "0" to "Counts-1". The map is not cleared first, so keys
					// from an earlier, larger scan stay. A parse failure stops the loop, and the
					// entries already added are kept.
					int iCounts = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device.Counts="));
					for (int i = 0; i < iCounts; i++)
					{
						DeviceSearchOO dev = new DeviceSearchOO();
						dev.chSearchName = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device=");
						dev.chPrivate = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Vendor=");
						dev.bIP = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.IP=");
						dev.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Port="));
						dev.bMAC = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Mac=");

						mSearchMap.put("" + i, dev);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Runs whether or not the scan succeeded.
			showSearchList();
		}
	}


	/*==========================================================================
	 * SetNvrChDetailTask
	 *==========================================================================*/
	private class SetNvrChDetailTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... AuthInfo)
		{
			try
			{
				// AuthInfo[0] is appended directly after action=set, so it must begin with the
				// next query separator.
				String		uri			= "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + AuthInfo[0];
				LOG(LL.V, "SetNvrChDetailTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute( String strResult)
		{
			LOG(LL.I, "SetNvrChDetailTask onPostExecute => " + strResult);
			showLoadingDialog(false);
			if (strResult != null && !PelmetraLib.isErr(mContext, strResult))
			{
				showWiFiNvrManualForm(false); 
			}
		}  
	}
 
	/*==========================================================================
	 * SetNvrChDeleteTask
	 *==========================================================================*/
	private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String>
	{
		int ch = 1;
		@Override
		protected String doInBackground(String... AuthInfo)
		{
			try
			{
				// The channel is parsed before the request. A non-numeric value skips the request
				// and returns null, so only the loading dialog is closed.
				ch = Integer.parseInt(AuthInfo[1]);
				String		uri			= "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + AuthInfo[0];
				LOG(LL.V, "SetNvrChDeleteTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute( String strResult)
		{
			LOG(LL.I, "SetNvrChDeleteTask onPostExecute => " + strResult);
			showLoadingDialog(false);
			if (strResult != null && !PelmetraLib.isErr(mContext, strResult))
			{
				PelmetraLib.showToast(mContext, R.string.DevDelOk);
				if (NvrDelChEdit)
					clickNvrDelCh();
				// The message's what carries the deleted channel number. It is sent 3 s after a
				// successful delete.
				SetNvrBoxModeHandler.sendEmptyMessageDelayed(ch, 3 * 1000); 
			}
		}
	}
 
	public void updateAudioPanelChannelButton(boolean isAudioPaneVisible) {
		if (!o.AudioInChannelList.equals("") && AudioChEnable != null){
			String[] allCH = o.AudioInChannelList.split(";");
			// i walks the 0-based entries of allCH while ch walks the 1-based AudioChEnable slots.
			// So AudioChEnable needs VideoChNum + 1 entries and the list needs at least VideoChNum
			// entries. For example, "1;0;1" with three channels turns channel 2 off. This loop
			// only turns channels off, never back on.
			for (int i = 0, ch = 1; i < o.VideoChNum; i++, ch++)
			{
				if (o.IsHybrid == false)
				{
					if (AudioChEnable[ch] == true && allCH[i].equals("0"))
						AudioChEnable[ch] = false;
				}
			}
			if (AudioChShowFlag && isAudioPaneVisible)
				displayAudioChButtonsEnable();
		}
	}

	public void setUseLivePreviewCutBase(boolean isUseLivePreviewCutBase) { 
		if (cb == null) {
			return;
		}

		// Takes effect only after login and when the device reports live preview support. Turning
		// it off resets base and panel to 0, which initLivePreviewLayout treats as the single
		// view.
		if (cb.isLoginOK() && o.isSupportLivePreviewFlag) { 
			o.isUseLivePreviewCutBase = isUseLivePreviewCutBase;
			
			if (isUseLivePreviewCutBase == false) {
				o.LivePreview_Cut_Base = 0;
				o.LivePreview_Cut_Panel = 0;
			} 
		}
	}

	public void setUoiImageButtonEnable(int iBtnID, int iTvId, boolean bEnable, int iResID) {
		LOG("setUoiImageButtonEnable -> ibId = " + iBtnID + ", tvId = " + iTvId + ", enable = " + bEnable);
		ImageButton ibRelay = (ImageButton) findViewById(iBtnID);
		TextView tvRelay = (TextView) findViewById(iTvId);
		if (ibRelay != null && tvRelay != null) {
			ibRelay.setEnabled(bEnable);
			if (bEnable) {
				ibRelay.setAlpha(1f);
				tvRelay.setAlpha(1f);
			} else if (iTvId > -100) {
				ibRelay.setAlpha(0.3f);
				tvRelay.setAlpha(0.5f);
			}
			// Pass -1 or lower to keep the current image.
			if (iResID > -1)
				ibRelay.setImageResource(iResID);
		}
	}

	public void initLivePreviewLayout() {
		int livePreviewBase = o.LivePreview_Cut_Base;
		// A base of MAX_CH (64) or less shows the single image view, and the codes 8017 to 8023
		// each pick one cut layout. For example, 8018 shows only the 9-cut panel, and 0 (set when
		// the preview cut base is turned off) shows only the single view. The 2, 6 and 12 cut
		// layouts have a portrait and a landscape variant chosen by bPortrait.
		int imageVisible = livePreviewBase <= MAX_CH ? View.VISIBLE : View.GONE;
		ivMyLiveView.setVisibility(imageVisible);
		llLiveNvr2CutPort.setVisibility(livePreviewBase == 8023 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr2CutLand.setVisibility(livePreviewBase == 8023 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr4Cut.setVisibility(livePreviewBase == 8017 ? View.VISIBLE : View.GONE);
		llLiveNvr6CutPort.setVisibility(livePreviewBase == 8020 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr6CutLand.setVisibility(livePreviewBase == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr9Cut.setVisibility(livePreviewBase == 8018 ? View.VISIBLE : View.GONE);
		llLiveNvr12CutPort.setVisibility(livePreviewBase == 8021 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr12CutLand.setVisibility(livePreviewBase == 8021 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr16Cut.setVisibility(livePreviewBase == 8019 ? View.VISIBLE : View.GONE);
	}

	public void updateIPCamAudioPanel() { 
			if (o.IPCAMMobileIconAudioOut) {
				if (ibAudioCh != null) {
					ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
				}
				if (ibAudioCh_h != null) {
					// Same condition as the portrait button: both show the green icon only in
					// portrait while the audio channel panel is shown.
					ibAudioCh_h.setImageResource(!bPortrait || !AudioChShowFlag ? R.drawable.live_audio : R.drawable.live_audio_g);
				}
			} else {
				if (ibAudioCh != null) {
					ibAudioCh.setImageResource(R.drawable.live_audio_on2_b);
				}
				if (ibAudioCh_h != null) {
					ibAudioCh_h.setImageResource(R.drawable.live_audio_on2_b);
				}
			}
	}

    /**
     * Runs off the UI thread, then hands the AP settings back through
     * WebComObject_SetCloudDeviceConfigInfo.
     */
    private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String>
    {
        // call task
        protected String doInBackground(String... params)
        {
            String strResult = null;
            try
            {
                /////////////////////////////////////////////////////////////
                // getAPInfo
                /////////////////////////////////////////////////////////////
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
                LOG(TypeDefine.LL.V, "GetApSsidByNvrTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                /////////////////////////////////////////////////////////////
            }
            catch(Exception e)
            {
                // Any failure is reported as null, which onPostExecute treats as an error.
                return null;
            }
            return strResult;
        }
        // post execute
        protected void onPostExecute(String strResult)
        {
            // Read from a static field in PelmetraLib, so it reflects the most recent request made
            // through it, not necessarily this one.
            int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
            LOG(TypeDefine.LL.V, "GetApSsidByNvrTask(" + iResponseStatusCode + ") strResult=" + strResult);
            // Stays -1 when the request threw, returned null or could not be parsed.
            int iSerErr = -1; // default set error
            String SSID = "";
            String Password = "";
            if(strResult != null)
            {
                try
                {
                    if(PelmetraLib.isErrNoToast(strResult))
                    {
                        // An error reply carries its numeric code on the first line; if that line
                        // is not an integer, the catch below keeps iSerErr at -1.
                        iSerErr = Integer.parseInt(strResult.split("\n")[0]);
                    }
                    else
                    {
                        iSerErr = 0; // no error
                        // SSID
                        SSID = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.SSID=", "");
                        // Password
                        Password = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.Password=", "");
                        LOG(TypeDefine.LL.E, "GetApSsidByNvrTask SSID=" + SSID);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            //
            String backStr = "162" + "\\t" + (iSerErr) + "\\t" + SSID + "\\t" + Password;
            // Fields are joined by the two-character sequence backslash-t, not a tab, and the
            // reply always carries four fields, with empty SSID and Password on any failure.
            LOG("backStr=" + backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
        }
    }

    /**
     * Fills sVendor and shows the first vendor; the loading dialog is hidden on every outcome.
     */
    private class GetVendorsTask extends AsyncTask<String, Integer, String>
    {
        // call task
        protected String doInBackground(String... params)
        {
            String strResult = null;
            try
            {
                /////////////////////////////////////////////////////////////
                // GetVendors
                /////////////////////////////////////////////////////////////
                String uri = "http://" + o.URI + "/nobody/GetVendors";
                LOG(TypeDefine.LL.V, "GetGetVendorsTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                /////////////////////////////////////////////////////////////
            }
            catch(Exception e)
            {
                return null;
            }
            return strResult;
        }
        // post execute
        protected void onPostExecute(String strResult)
        {
            LOG(TypeDefine.LL.I, "GetGetVendorsTask onPostExecute => " + strResult);
            if (strResult != null)
            {
                if (!PelmetraLib.isErrNoToast(strResult))
                {
                    // Vendors
                    try
                    {
                        String count = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count=");
                        int counter = Integer.parseInt(count);
                        sVendor = new String[counter];
                        // Vendor keys are numbered from 1, so entry i is stored at index i-1.
                        for (int i = 1; i <= counter; i++)
                        {
                            String token = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Vendor" + i + ".token=");
                            sVendor[i-1] = token;
                        }
                        // When Count is 0 this index throws, and the catch leaves the TextView
                        // unchanged; a missing or non-numeric Count is caught the same way.
                        tvVendor.setText(sVendor[0]);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // hide dialog
            showLoadingDialog(false);
        }
    }
}
