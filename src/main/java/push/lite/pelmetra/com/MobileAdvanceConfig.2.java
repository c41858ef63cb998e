package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity whose Handlers are created with the no-argument constructor while the Activity is
 * built, so they bind to the main looper and their handleMessage bodies may touch views directly.
 */
public class MobileAdvanceConfig extends Activity implements TypeDefine {
	private Context mContext = null;

	private final int BTN1 = 1001; // setButtonHandler
	private final int BTN2 = 1002; // setButtonHandler
	private final int BTN3 = 1003; // setButtonHandler
	private final int BTN4 = 1004; // setButtonHandler
	/**
	 * Button specs arrive as "names<TAB>functions", each list split on "&", e.g.
	 * "Next&Back\tgoNext&goBack"; a lone tab means hide the panel.
	 */
	private final String BST_ITEM = "\t";
	private final String BSP_ITEM = "&";
	private final String PC_ITEM = ";";
	/**
	 * This is the two characters backslash and t, not a tab like BST_ITEM, so reply fields are
	 * joined by that literal pair.
	 */
	private final String RET_ITEM = "\\t";
	private String QRCodeImageStr = "";
	private String setWebActionStr = "";
	private boolean PollingAddDeviceOkFlag = false;

	private boolean TouchOutsizeToClose = true;

	private Button btnWizard1, btnWizard2, btnWizard3, btnWizard4;

	public LinearLayout llCloudWizard, llMotionBtn, llWiFiNvrManual;

	private String btnResponseStr = "";
	private String[] btnResponseFunction;
	String strFreeCh = "";
	int keyIndex = 0;
	String keyAction = "";
	private EditText etIpAddress, etPort, etUser, etPass;
	private TextView tvVendor, tvBtnST, tvBtnAP;
	private ToggleButton tbDevAudio;
	private Button btnDeviceSearch, btnManualSave;
	private ImageButton btnGetPreview;
	private ImageView ivManualBack, ivPreview, ivStScan, ivSearchBack, ivAccountBack, ivDelBtnCh1, ivDelBtnCh2, ivAddBtnCh1, ivAddBtnCh2;

	Handler waitForTimeSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetTimeSyncStatusTask getTimeSyncTask = new GetTimeSyncStatusTask();
			PelmetraLib.executeAsyncTask(getTimeSyncTask, new Integer[]{0});
		}
	};

	Handler waitForGetHddInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetHddInfoTask getHddInfoTask = new GetHddInfoTask();
			PelmetraLib.executeAsyncTask(getHddInfoTask, new Integer[]{1});
		}
	};
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivAccountBack:
				showAccountList(false);
				break;
			case R.id.ivManualBack:
				showWiFiNvrManualForm(false);
				break;
			case R.id.ivSearchBack:
				showWiFiNvrLocalSearchForm(false);
				break;
			case R.id.tvBtnST:
				setWiFiMode(1);
				break;
			case R.id.tvBtnAP:
				setWiFiMode(0);
				break;
			case R.id.ivStScan:
				openWiFiScan();
				break;
			case R.id.ivDelBtnCh1:
				showNvrDelChConfirm(1);
				break;
			case R.id.ivDelBtnCh2:
				showNvrDelChConfirm(2);
				break;
			case R.id.ivAddBtnCh1:
				clickNvrBoxAddCh();
				break;
			case R.id.ivAddBtnCh2:
				clickNvrBoxAddCh();
				break;
			case R.id.ivMotionBack:
				showMotionWebView(false);
				break;
			case R.id.btnMotionSave:
				clickMotionSave();
				break;
			}
		}
	};

	private Handler setButtonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "setButtonHandler => '" + btnResponseStr + "'");
				// Checked before splitting because "\t".split("\t") yields an empty array, which
				// would fail the length check below and leave the panel shown.
				if (btnResponseStr.equals(BST_ITEM)) { // 收列面板
					llCloudWizard.setVisibility(View.GONE);
				} else {
					llCloudWizard.setVisibility(View.VISIBLE);
					String[] btn_array = btnResponseStr.split(BST_ITEM);
					// A malformed spec returns with the panel visible and the buttons left as they
					// were.
					if (btn_array.length != 2) {
						return;
					}
					String[] btn_name_list = btn_array[0].split(BSP_ITEM);
					btnResponseFunction = btn_array[1].split(BSP_ITEM);
					// Names and functions must pair up one to one; clickWizardBtn indexes
					// btnResponseFunction by button position.
					if (btn_name_list.length != btnResponseFunction.length) {
						return;
					}
					
					// The lookups are cached because setId below replaces the layout ids, so a
					// second findViewById with R.id.btnWizardN would return null.
					if (btnWizard1 == null) {
						btnWizard1 = (Button) findViewById(R.id.btnWizard1);
					}
					if (btnWizard2 == null) {
						btnWizard2 = (Button) findViewById(R.id.btnWizard2);
					}
					if (btnWizard3 == null) {
						btnWizard3 = (Button) findViewById(R.id.btnWizard3);
					}
					if (btnWizard4 == null) {
						btnWizard4 = (Button) findViewById(R.id.btnWizard4);
					}
					
					// Only four slots exist; names beyond the fourth are ignored.
					if (btnWizard1 != null) {
						btnWizard1.setVisibility(View.VISIBLE);
						btnWizard1.setText(btn_name_list[0]);
						btnWizard1.setId(BTN1);
						btnWizard1.setOnClickListener(clickWizardBtn);						
					}
					if (btn_name_list.length > 1) {
						if (btnWizard2 != null) {
							btnWizard2.setVisibility(View.VISIBLE);
							btnWizard2.setText(btn_name_list[1]);
							btnWizard2.setId(BTN2);
							btnWizard2.setOnClickListener(clickWizardBtn);
						}
					} else {
						if (btnWizard2 != null) {
							btnWizard2.setVisibility(View.GONE);
						}
					}
					if (btn_name_list.length > 2) {
						if (btnWizard3 != null) {
							btnWizard3.setVisibility(View.VISIBLE);
							btnWizard3.setText(btn_name_list[2]);
							btnWizard3.setId(BTN3);
							btnWizard3.setOnClickListener(clickWizardBtn);						
						}
					} else {
						if (btnWizard3 != null) {
							btnWizard3.setVisibility(View.GONE);
						}
					}
					if (btn_name_list.length > 3) {
						if (btnWizard4 != null) {
							btnWizard4.setVisibility(View.VISIBLE);
							btnWizard4.setText(btn_name_list[3]);
							btnWizard4.setId(BTN4);
							btnWizard4.setOnClickListener(clickWizardBtn);						
						}
					} else {
						if (btnWizard4 != null) {
							btnWizard4.setVisibility(View.GONE);
						}		
					}

				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setButtonHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	private View.OnClickListener clickWizardBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case BTN1:
					// btnResponseFunction is shared with setButtonMotionHandler, so whichever
					// handler parsed last decides what these buttons call.
					CallWebFunction(btnResponseFunction[0] + "();");
					break;
				case BTN2:
					CallWebFunction(btnResponseFunction[1] + "();");
					break;
				case BTN3:
					CallWebFunction(btnResponseFunction[2] + "();");
					break;
				case BTN4:
					CallWebFunction(btnResponseFunction[3] + "();");
					break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "clickWizardBtn()", e);
			}
		}
	};
	
	private Handler GetApSsidByNvrHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		GetApSsidByNvrTask getApSsidByNvrTask = new GetApSsidByNvrTask();	
		PelmetraLib.executeAsyncTask(getApSsidByNvrTask, new String[0]);
	}};
	
	private Handler GenQRCodeImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			File destf = null;
			String backStr = "";
			// Stays "-1" if any step before the file write finishes throws; destf is then still
			// null and is sent as "null".
			String backValue = "-1";
			try {
				LOG(LL.I, "GenQRCodeImageHandler => ");
				Bitmap bm = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
				
				String dir = PelmetraLib.getRootDir(mContext);
				File destDir = new File(dir + "/qrcode");
				destDir.mkdirs();
				destf = new File(destDir, "qrcode.png");
				if (destf.exists()) {
					destf.delete();
				}
				FileOutputStream out = new FileOutputStream(destf);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				try {
					// Takes the fourth ";" field and the text after its first ":", e.g.
					// "a;b;c;id:42" gives "42"; a failure here only logs and does not affect
					// backValue.
					String QRCodeConfirmId = QRCodeImageStr.split(PC_ITEM)[3].split(":")[1];
					LOG(LL.E, "GenQRCodeImageHandler QRCodeConfirmId=" + QRCodeConfirmId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LOG(LL.I, "GenQRCodeImageHandler file=" + destf);
				backValue = "0";
				
			} catch (WriterException e) {
				PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", e);
			}
			
			// The flag makes the 5 s poll start only once, however often a QR code is regenerated.
			if (PollingAddDeviceOkFlag == false) {
				PollingAddDeviceOkFlag = true;
				WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 5 * 1000);
			}
			// Sent even on failure, e.g. "14\t0\t/root/qrcode/qrcode.png" with "\t" as the literal
			// backslash pair.
			backStr = "14" + RET_ITEM + backValue + RET_ITEM + destf;
			LOG(LL.I, "backStr=" + backStr);
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};
	
	Handler WaitForAddDeviceOkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing PollingAddDeviceOkFlag is what stops the polling; a delayed message already
			// queued then does nothing.
			if (PollingAddDeviceOkFlag) {
				GetNvrBoxFreeChTask GetNvrBoxFreeChTask = new GetNvrBoxFreeChTask();
				PelmetraLib.executeAsyncTask(GetNvrBoxFreeChTask, new Integer[]{1});
			}
		}
	};
	
	private Handler showWebActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "showWebActionHandler => '" + setWebActionStr + "'");
				boolean showOk = false;
				// Expects "key=Action1&Action2"; with no "=" this throws and is only logged. The
				// wizard view closes only if one action is exactly "Finish".
				String action = setWebActionStr.split("=")[1];
				String[] action_array = action.split(BSP_ITEM);
				for (int i = 0; i < action_array.length; i++) {
					if (action_array[i].equals("Finish")) { showOk = true; }
				}
				if (showOk) {
					showWizardWebView(false);
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "showWebActionHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	private Handler selWiFiNvrAddChManualModeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "selWiFiNvrAddChManualModeHandler!!!");
				showWizardWebView(false);
				
				// Every view is looked up once and kept, so repeated calls do not stack extra
				// listeners or TextWatchers.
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
	            		@Override
	            		public void onClick(View v) {
	            			clickSetVendor();
	            		}
	            	});
				}
				if (etIpAddress == null) {
					etIpAddress = (EditText) findViewById(R.id.etIpAddress); 
				}
				if (etPort == null) {
					etPort = (EditText) findViewById(R.id.etPort); 
				}
				if (etUser == null) {
					etUser = (EditText) findViewById(R.id.etUsername); 
					etUser.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							String str = s.toString();
							if (str.equals("") == false) {
								if (PelmetraLib.isUserNameInvalid(str)) {
							    	// The text just inserted is [start, start+count); replace
							    	// removes every occurrence of it in the whole string, e.g.
							    	// "ab#c#" after typing "#" at 4 becomes "abc".
							    	String filterChar = str.substring(start, start + count);
							    	String filterStr = str.replace(filterChar, "");
							        LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							        // Rewriting the text fires onTextChanged again with the
							        // filtered string.
							        etUser.getText().clear();
							        etUser.append(filterStr);
							        // The caret goes back to where the rejected input began.
							        etUser.setSelection(start);
							    }
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void afterTextChanged(Editable s) {}
			        });
				}
				if (etPass == null) {
					etPass = (EditText) findViewById(R.id.etPassword); 
					etPass.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							String str = s.toString();
							if (str.equals("") == false) {
								if (PelmetraLib.isUserNameInvalid(str)) {
									String filterChar = str.substring(start, start + count);
							    	String filterStr = str.replace(filterChar, "");
							        LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							        etPass.setText(filterStr);
							        etPass.setSelection(start);
							    }
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void afterTextChanged(Editable s) {}
			        });
				}
				if (tbDevAudio == null) {
					tbDevAudio = (ToggleButton) findViewById(R.id.tbDevAudio); 
				}
				if (btnDeviceSearch == null) {
					btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch); 
					btnDeviceSearch.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickDeviceSearch();
	            		}
	            	});
				}
				if (btnManualSave == null) {
					btnManualSave = (Button) findViewById(R.id.btnManualSave); 
					btnManualSave.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickManualSave();
	            		}
	            	});
				}
				if (btnGetPreview == null) {
					btnGetPreview = (ImageButton) findViewById(R.id.btnGetPreview); 
					btnGetPreview.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickManualPreview();
	            		}
	            	});
				}
				if (ivPreview == null) {
					ivPreview = (ImageView) findViewById(R.id.ivPreview); 
				}
				showWiFiNvrManualForm(true);
				
				// The loading dialog is shown before GetVendorsTask starts.
				showLoadingDialog(true);
				GetVendorsTask GetVendorsTask = new GetVendorsTask();
				PelmetraLib.executeAsyncTask(GetVendorsTask, new String[0]);

			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "selWiFiNvrAddChManualModeHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	String mMotionArea = "QVGA";
	String mMaskArea = "";
	String mSnapshotImagePath = "";
	int mMotionCh = 1;
	
	private ImageView ivMotionBack;
	private Button btnMotion1, btnMotion2, btnMotionSave;	
	
	private Handler setMotionSnapshotImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			try {
				LOG(LL.I, "setMotionSnapshotImageHandler...");
				// msg.obj must be a byte[]; a payload containing "ERROR:" is treated as no image.
				byte[] byteimg = (byte[]) msg.obj;
				Bitmap bm = null;
				if ((byteimg != null) && (PelmetraLib.ByteToString(byteimg).indexOf("ERROR:") == -1)) {
					bm = BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length);
				}
				LOG(LL.I, "GetSnapshotImageTask bm=" + bm);
				if (bm == null) {
					// Returning here also skips hiding the loading dialog and opening the motion
					// view below.
					return;
				}
				String dir = PelmetraLib.getRootDir(mContext);
				File destDir = new File(dir + "/snapshot");
				destDir.mkdirs();
				// One file per channel, e.g. channel 2 gives "ch2.jpg"; a new snapshot replaces
				// the previous one.
				String filename = "ch" + mMotionCh + ".jpg";
				File destf = new File(destDir, filename);
				if (destf.exists()) {
					destf.delete();
				}
				FileOutputStream out = new FileOutputStream(destf);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				LOG(LL.I, "GetSnapshotImageTask saved file=" + destf);
				mSnapshotImagePath = "file://" + destf;

			} catch (Exception e){
				e.printStackTrace();
			}				
			showLoadingDialog(false);
			showMotionWebView(true);
			// Reached after a save failure too, so the view opens with whatever mSnapshotImagePath
			// held before.
			loadMotionWebView(mMotionCh);
		}
	};
	
	private Handler setApplyMotionAreaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				LOG(LL.I, "setApplyMotionAreaHandler => '" + mMaskArea + "'");
				SetMaskAreaTask SetMaskAreaTask = new SetMaskAreaTask();
				PelmetraLib.executeAsyncTask(SetMaskAreaTask, new Integer[]{0});
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setApplyMotionAreaHandler()", e);
			}
		}
	};
	
	private Handler setButtonMotionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "setButtonMotionHandler => '" + btnResponseStr + "'");
				if (btnResponseStr.equals(BST_ITEM)) { // 收列面板
					llMotionBtn.setVisibility(View.GONE);
				} else {
					llMotionBtn.setVisibility(View.VISIBLE);
					// Same "names<TAB>functions" format as setButtonHandler, and it overwrites the
					// shared btnResponseFunction.
					String[] btn_array = btnResponseStr.split(BST_ITEM);
					if (btn_array.length != 2) {
						return;
					}
					String[] btn_name_list = btn_array[0].split(BSP_ITEM);
					btnResponseFunction = btn_array[1].split(BSP_ITEM);
					if (btn_name_list.length != btnResponseFunction.length) {
						return;
					}
					
					// Cached for the same reason as the wizard buttons: setId replaces the layout
					// ids.
					if (btnMotion1 == null) {
						btnMotion1 = (Button) findViewById(R.id.btnMotion1);
					}
					if (btnMotion2 == null) {
						btnMotion2 = (Button) findViewById(R.id.btnMotion2);
					}

					if (btnMotion1 != null) {
						btnMotion1.setVisibility(View.VISIBLE);
						btnMotion1.setText(btn_name_list[0]);
						btnMotion1.setId(BTN1);
						btnMotion1.setOnClickListener(clickMotionBtn);						
					}
					// Only two motion slots exist; further names are ignored.
					if (btn_name_list.length > 1) {
						if (btnMotion2 != null) {
							btnMotion2.setVisibility(View.VISIBLE);
							btnMotion2.setText(btn_name_list[1]);
							btnMotion2.setId(BTN2);
							btnMotion2.setOnClickListener(clickMotionBtn);
						}
					} else {
						if (btnMotion2 != null) {
							btnMotion2.setVisibility(View.GONE);
						}
					}

				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setButtonHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	private View.OnClickListener clickMotionBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case BTN1:
					CallMotionWebFunction(btnResponseFunction[0] + "();");
					break;
				case BTN2:
					CallMotionWebFunction(btnResponseFunction[1] + "();");
					break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "clickMotionBtn()", e);
			}
		}
	};
}
