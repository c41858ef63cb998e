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

public class LiveViewMobileUI extends Activity implements TypeDefine {
	/**
	 * Channel count at which the full sequence goes back to 1.
	 */
	public static int MAX_CH = 64;
	/**
	 * Per-channel record state; at or below 0, the recording mark is hidden.
	 */
	public int[] LiveRec;
	public boolean[] bNvrCutProgress;
	public boolean bSingleChProgress;
	public boolean[] bVCoverNVR;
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
	private ImageView ivGestureView;
	private ImageView ivLeftBarExpand;
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivManualBack;
	private ImageView ivMicAnim;
	private ImageView ivMicrophone;
	private ImageView ivMyLiveView;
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
}
