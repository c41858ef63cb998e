/*
 * Shows the network settings of one device found on the LAN, lets the user edit them, and
 * broadcasts the change over UDP. The device comes in through the static mOO and the edits are
 * collected into newOO. Apply runs SearchApply, which validates the fields and then hands off
 * through startSearchApplyHandler to SearchApplyStart and SetDeviceInfo. From there, a regular
 * device gets a fixed 204-byte binary record via sendMessage, and a device whose bResult is 513
 * gets an XML message via sendMessage2. A background thread reads the replies, and handlers post
 * the result back to the UI thread. Leaving the screen goes through SearchOkToBack or
 * SetPelmetraLiteIPCHandler, and SearchOkFlag makes that happen only once.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;

public class DeviceSearchForm extends Activity implements TypeDefine {

    private static final String TAG = "CloudSearch";
    /**
     * Command ID written into byte 16 of each binary request that SetDeviceInfo builds.
     */
    private static final int AVC_SRH_ID_SET_NETWORK = 26;
	private DatagramSocket dSocket;
	/**
	 * Set true by ParseData or ParseData2 once a matching reply is accepted. The receive loops,
	 * the 4-second timeout in sendMessage and the finally block in sendMessage2 read it to choose
	 * between stopping quietly and reporting failure. It is written on a receiver thread and read
	 * on the UI thread.
	 */
	private boolean SocketFinish = false;
	private Thread mThread;
	private LinearLayout llSearchIPAdd, llSearchNetMask, llSearchGateway, llSearchMAC, llSearchMAC2;
	private LinearLayout llSearchPort, llSearchDNS, llSearchDNS2, llSearchDDNS, llSearchStatus;
	private LinearLayout llSPPPoEUserName, llSPPPoEPassword, llSearchApply;
	private TextView tvNetworkType, tvSearchStatus, tvSearchDDNS, tvSearchMAC, tvSearchMAC2, tvSearchDNS, tvSearchDNS2;
	private ImageView ivIPAddHR, ivSearchOK;
	private EditText etSearchIPAdd, etSearchNetmask, etSearchGateway, etSearchDNS, etSearchDNS2, etSearchUserName, etSearchPassword, etSearchPort;
	private EditText etSPPPoEUserName, etSPPPoEPassword;
	private Button btnSearchApply;

	/**
	 * Device picked by the caller; it must be assigned before this activity starts, or onCreate
	 * finishes at once. Only read here, except that its bResult and serial number are copied into
	 * newOO.
	 */
	public static DeviceSearchOO mOO;
	/**
	 * Built fresh by each SearchApply from the form fields; later steps fill in chSearchName and
	 * chPrivate, and the lite path returns it as JSON.
	 */
	private DeviceSearchOO newOO;
	private AlertDialog ddnsDialog;
	private ProgressDialog loadingDialog;
	/**
	 * True only when mOO.chSearchName is STATIC, PPPOE or DHCP; only then does Apply actually send
	 * anything to the device.
	 */
	private boolean bNewMode = false;
	/**
	 * Index into NetworkTypeArr, so its 0/1/2 values must stay in the same order as that array.
	 */
	private int NetworkType = NETWORK_STATIC;
	private final static int NETWORK_STATIC = 0;
	private final static int NETWORK_PPPOE = 1;
	private final static int NETWORK_DHCP = 2;
	private String[] NetworkTypeArr = { "Static", "PPPoE", "DHCP" };
	/**
	 * One-shot guard: once set, SearchOkToBack does nothing and the 5-second DDNS timer stops
	 * posting.
	 */
	private boolean SearchOkFlag = false;
	/**
	 * Address handed back to DeviceDetail: the IP field text, or the DDNS text shown in
	 * tvSearchDDNS.
	 */
	private String returnIP = "";
	
    /**
     * Both send paths broadcast to this address, and the system property lan.search.address can
     * replace the default.
     */
    protected String BROADCAST_IP = System.getProperty("lan.search.address", "255.255.255.255"); // as IpScanner
    // TopSee Data Packet definition
    private boolean isPelmetraLiteIPC = false;
    protected int AV_LITE_SERACH_PORT = 3001;
    /**
     * Used as the lite socket's receive timeout in milliseconds.
     */
    protected int AV_LITE_SCAN_DELAY_TIME = 4000;
    
	/**
	 * Cleared on the first outside touch so that finish is only triggered once.
	 */
	private boolean TouchOutsizeToClose = true;

    private void LOG(LL ll, String msg) {
        PelmetraLib.LOG(  ll, TAG, msg);
    }

    private void LOG(String msg) {
        PelmetraLib.LOG(  LL.D, TAG, msg);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Without a device to show there is nothing to fill the form with, so the activity closes
		// before any layout is set.
		if (mOO == null)
		{	
			finish();
			return;
		}
		if(DeviceList.HD_MODE)
    		setContentView(R.layout.device_search_form_hd);
    	else
    	{
            setTheme(R.style.MobileActEmpty);
    		setContentView(R.layout.device_search_form);
    	}
    	
		ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ivSearchOK = (ImageView)findViewById(R.id.ivSearchOK);
		ivSearchOK.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				SearchOK();
			}
		});

		btnSearchApply = (Button)findViewById(R.id.btnSearchApply);
		btnSearchApply.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				SearchApply();
			}
		});

        LOG(LL.V, "DSF mOO => " + mOO.bIP);

		String chSearchName = mOO.chSearchName;
		
		// Only these three names switch on new mode and pick the starting type; STATIC keeps the
		// default. Any other name leaves old mode, where the type label is not clickable and the
		// DDNS row is hidden.
		if (chSearchName.equals("STATIC"))
		{
			bNewMode = true;
		}
		else if (chSearchName.equals("PPPOE"))
		{
			bNewMode = true;
			NetworkType = NETWORK_PPPOE;
		}
		else if (chSearchName.equals("DHCP"))
		{
			bNewMode = true;
			NetworkType = NETWORK_DHCP;
		}

		LOG("NetworkType => " + chSearchName + " => NewMode = " + bNewMode );
		LOG("ID => " + mOO.bResult);


		tvNetworkType = (TextView) findViewById(R.id.tvNetworkType);
		if (bNewMode)
		{
			tvNetworkType.setText(NetworkTypeArr[NetworkType]);
			tvNetworkType.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					clickSetNetworkType();
				}
			});
			
			// These rows, ivIPAddHR, tvSearchStatus and the PPPoE fields are looked up only in new
			// mode, so updateFormDisplay, SearchApplyStart and ShowSetupNetwork depend on this
			// branch having run.
			llSearchIPAdd = (LinearLayout) findViewById(R.id.llSearchIPAdd);
			llSearchNetMask = (LinearLayout) findViewById(R.id.llSearchNetMask);
			llSearchGateway = (LinearLayout) findViewById(R.id.llSearchGateway);
			llSPPPoEUserName = (LinearLayout) findViewById(R.id.llSPPPoEUserName);
			llSPPPoEPassword = (LinearLayout) findViewById(R.id.llSPPPoEPassword);
			llSearchStatus = (LinearLayout) findViewById(R.id.llSearchStatus);
			
			llSearchStatus.setVisibility(View.VISIBLE);
			
			ivIPAddHR = (ImageView) findViewById(R.id.ivIPAddHR);
			tvSearchDDNS = (TextView) findViewById(R.id.tvSearchDDNS);
			tvSearchDDNS.setText(mOO.chPrivate);
			tvSearchStatus = (TextView) findViewById(R.id.tvSearchStatus);
			etSPPPoEUserName = (EditText) findViewById(R.id.etSPPPoEUserName);
			etSPPPoEPassword = (EditText) findViewById(R.id.etSPPPoEPassword);
		}
		else
		{
			tvNetworkType.setBackgroundResource( R.drawable.pbs_no_select_160);
			llSearchDDNS = (LinearLayout) findViewById(R.id.llSearchDDNS);
			llSearchDDNS.setVisibility(View.GONE);
		}
	
		// On an Enter key-down in any field, hides the soft keyboard and consumes the key. All
		// other keys pass through. The token comes from etSearchUserName, but every field is in
		// the same window.
		View.OnKeyListener mOnKeyListener = new View.OnKeyListener() 
		{			
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
					    imm.hideSoftInputFromWindow(etSearchUserName.getApplicationWindowToken(), 0);    //强制隐藏键盘    
						return true;
					}
				return false;
			}
		};
	
		
		etSearchIPAdd = (EditText) findViewById(R.id.etSearchIPAdd);
		etSearchIPAdd.setText(mOO.bIP);
		etSearchIPAdd.setOnKeyListener(mOnKeyListener);
		
		etSearchNetmask = (EditText) findViewById(R.id.etSearchNetmask);
		etSearchNetmask.setText(mOO.bNetmask);
		etSearchNetmask.setOnKeyListener(mOnKeyListener);
	
		etSearchGateway = (EditText) findViewById(R.id.etSearchGateway);
		etSearchGateway.setText(mOO.bGateway);
		etSearchGateway.setOnKeyListener(mOnKeyListener);
		
		etSearchPort = (EditText) findViewById(R.id.etSearchPort);
		// The port is an int on the device object, so it is turned into text here and parsed back
		// in SearchApply.
		etSearchPort.setText(mOO.wPort+"");
		etSearchPort.setOnKeyListener(mOnKeyListener);
	
		etSearchDNS = (EditText) findViewById(R.id.etSearchDNS);
		etSearchDNS.setText(mOO.bDns);
		etSearchDNS.setOnKeyListener(mOnKeyListener);
		
		etSearchUserName = (EditText) findViewById(R.id.etSearchUserName);
		etSearchUserName.setText(mOO.chUsername);
		etSearchUserName.setOnKeyListener(mOnKeyListener);

		etSearchPassword = (EditText) findViewById(R.id.etSearchPassword);
		etSearchPassword.setText(mOO.chPassword);
		etSearchPassword.setOnKeyListener(mOnKeyListener);
		
		tvSearchMAC = (TextView) findViewById(R.id.tvSearchMAC);
		tvSearchMAC.setText(mOO.bMAC);
	
		llSearchApply = (LinearLayout) findViewById(R.id.llSearchApply);
		btnSearchApply.setText(getString(R.string.lnsCloudApply));
		
		// Only a bResult of 513 shows the Apply row and switches to the lite layout. Every other
		// device hides Apply.
		if (mOO.bResult == 513)
		{
			isPelmetraLiteIPC = true;
			llSearchApply.setVisibility(View.VISIBLE);
		}
		else
		{
			llSearchApply.setVisibility(View.GONE);
		}
		
		// The lite layout shows a second MAC row and a second DNS row, relabels the DNS rows 1 and
		// 2, and hides the port, DDNS, first MAC and status rows.
		if (isPelmetraLiteIPC)
		{
			llSearchMAC2 = (LinearLayout) findViewById(R.id.llSearchMAC2);
			llSearchMAC2.setVisibility(View.VISIBLE);

			tvSearchMAC2 = (TextView) findViewById(R.id.tvSearchMAC2);
			tvSearchMAC2.setText(mOO.bMAC);
			
			llSearchPort = (LinearLayout) findViewById(R.id.llSearchPort);
			llSearchPort.setVisibility(View.GONE);
			
			llSearchDNS2 = (LinearLayout) findViewById(R.id.llSearchDNS2);
			llSearchDNS2.setVisibility(View.VISIBLE);
			
			etSearchDNS2 = (EditText) findViewById(R.id.etSearchDNS2);
			etSearchDNS2.setText(mOO.bDns2);
			
			tvSearchDNS2 = (TextView) findViewById(R.id.tvSearchDNS2);
			tvSearchDNS2.setText(getString(R.string.dns_server) + "2");
			
			tvSearchDNS = (TextView) findViewById(R.id.tvSearchDNS);
			tvSearchDNS.setText(getString(R.string.dns_server) + "1");

			llSearchDDNS = (LinearLayout) findViewById(R.id.llSearchDDNS);
			llSearchDDNS.setVisibility(View.GONE);
			
			llSearchMAC = (LinearLayout) findViewById(R.id.llSearchMAC);
			llSearchMAC.setVisibility(View.GONE);
			
			llSearchStatus.setVisibility(View.GONE);
			
			llSearchDNS = (LinearLayout) findViewById(R.id.llSearchDNS);

			etSearchIPAdd.setSingleLine(true);
			etSearchNetmask.setSingleLine(true);
			etSearchGateway.setSingleLine(true);
			etSearchDNS.setSingleLine(true);
			etSearchDNS2.setSingleLine(true);
			
			((ImageView) findViewById(R.id.ivCtHr_Status1)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.ivCtHr_Status2)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.ivCtHr_Status3)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.ivCtHr_Status4)).setVisibility(View.GONE);

			PelmetraLib.setLinearLayoutMargins(llSearchMAC2, -1, 50, -1, 50);
			PelmetraLib.setLinearLayoutMargins(llSearchIPAdd, -1, 50, -1, 50);
			PelmetraLib.setLinearLayoutMargins(llSearchNetMask, -1, 50, -1, 50);
			PelmetraLib.setLinearLayoutMargins(llSearchGateway, -1, 50, -1, 50);
			PelmetraLib.setLinearLayoutMargins(llSearchDNS, -1, 50, -1, 50);
			PelmetraLib.setLinearLayoutMargins(llSearchDNS2, -1, 50, -1, 50);
			
			updateFormDisplay();
		}
		else
		{
			// For a non-lite device the visibility is only recomputed when the starting type is
			// not static. With static, the rows keep the visibility the layout defines.
			if (bNewMode)
			{
				if ( NetworkType != NETWORK_STATIC )
					updateFormDisplay();
			}
		}
	}//onCreate() END

	/**
	 * Opens a single-choice list of network types with the current type checked. For a lite device
	 * the list has only two entries, so DHCP (2) is shown as checked entry 1, and picking entry 1
	 * is mapped back to DHCP in the click handler.
	 */
	private void clickSetNetworkType() 
	{
		String[] tmp = NetworkTypeArr;
		int checkedItem = NetworkType;
		if (isPelmetraLiteIPC)
		{
			// the lite list has only Static and DHCP, DHCP sits at index 1
			String[] NetworkType2 = { "Static", "DHCP" };
			if (checkedItem > 1) checkedItem = 1;
			tmp = NetworkType2;
		}
		PelmetraLib.NewAlertDialogBuilder(DeviceSearchForm.this)
			.setTitle(R.string.lnsNetworkType)
			.setSingleChoiceItems( tmp, checkedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						try { 
							// Dismiss can throw IllegalArgumentException if the dialog's window is
							// already gone; that is swallowed so the choice is still applied.
							paramDialogInterface.dismiss(); 
						} catch (IllegalArgumentException e) {}
						// Example: a lite user picks "DHCP" at list index 1, which equals
						// NETWORK_PPPOE, so it becomes 2 and the label reads NetworkTypeArr[2] =
						// "DHCP".
						if (isPelmetraLiteIPC && paramInt == NETWORK_PPPOE) paramInt = NETWORK_DHCP;
						tvNetworkType.setText(NetworkTypeArr[paramInt]);
						// Rows are only rebuilt when the type actually changes; picking the same
						// entry just closes the list.
						if (NetworkType != paramInt)
						{
							NetworkType = paramInt;
							updateFormDisplay();
						}
					}
				
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
			})
			.show();
	}

	/**
	 * Chooses the address to return. Lite and old-mode devices return the IP field, and new-mode
	 * DHCP returns the DDNS text. New-mode static and PPPoE ask the user to pick DDNS or the local
	 * IP, and a 5-second timer defaults to DDNS.
	 */
	private void SearchOK() {
		if (isPelmetraLiteIPC)
		{
			returnIP = etSearchIPAdd.getText().toString();
			SearchOkToBack();
		}
		else
		{
			if (!bNewMode)
			{
				returnIP = etSearchIPAdd.getText().toString();
				SearchOkToBack();
				return;
			}
			
			if (NetworkType == NETWORK_DHCP)
			{
				returnIP = tvSearchDDNS.getText().toString();
				SearchOkToBack();
				return;
			}
			
			final String M1 = getString(R.string.lnsSelNetwork);
			ddnsDialog = PelmetraLib.NewAlertDialogBuilder(DeviceSearchForm.this)
			.setMessage(M1 + "                   ")
			.setNegativeButton("DDNS", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					returnIP = tvSearchDDNS.getText().toString();
					SearchOkToBack();
				}
			})
			.setPositiveButton(getString(R.string.lnsLocalIP), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					returnIP = etSearchIPAdd.getText().toString();
					SearchOkToBack();
				} 
			})
			.show();
			
			// without a choice within 5 seconds, DDNS is taken
			new Thread( new Runnable() 
				{
					public void run()
					{
						// Checks SearchOkFlag once a second, up to five times. If a dialog button
						// is pressed first, SearchOkToBack sets the flag and nothing is posted.
						// Otherwise the handler closes the dialog on the main thread and returns
						// the DDNS text.
						int i = 5;
						try
						{
							while(!SearchOkFlag && i>0)
							{
								Thread.sleep(1000);
								i--;
							}

							if (!SearchOkFlag) {
								startSearchOkHandler.sendEmptyMessage(0);
							}
						}catch (Exception e) {}
					}
				}
			).start();
		}
	}//SearchOK() END

	/**
	 * Validates the form in a fixed order. On the first failure it shows a toast, focuses that
	 * field and returns without sending. On success it fills newOO, disables Apply, shows the
	 * loading dialog and schedules SearchApplyStart.
	 */
	private void SearchApply() {
		Log.d("DD", "SearchApply() bNewMode = " + bNewMode);
						
		newOO = new DeviceSearchOO();
		newOO.bID = mOO.bID;
		
		returnIP = etSearchIPAdd.getText().toString();
		String tmp1 = etSearchNetmask.getText().toString();
		String tmp2 = etSearchGateway.getText().toString();
		
		// Equivalent to "old mode, or new mode with static"; for PPPoE and DHCP the address fields
		// are not checked because those rows are hidden.
		if (!bNewMode || (bNewMode && NetworkType == NETWORK_STATIC))
		{
			if (returnIP.equals("") || PelmetraLib.isIPRuleInvalid(returnIP))
			{
				PelmetraLib.showToast( DeviceSearchForm.this, R.string.devIPAddBad);
				etSearchIPAdd.requestFocus();
				return;
			}
			if (tmp1.equals("") || PelmetraLib.isIPRuleInvalid(tmp1))
			{
				PelmetraLib.showToast( DeviceSearchForm.this, R.string.lnsNetMaskBad);
				etSearchNetmask.requestFocus();
				return;
			}
			if (tmp2.equals("") || PelmetraLib.isIPRuleInvalid(tmp2))
			{
				PelmetraLib.showToast( DeviceSearchForm.this, R.string.lnsGatewayBad);
				etSearchGateway.requestFocus();
				return;
			}
		}
		
		try { 
	    	// An empty or non-numeric port makes parseInt throw, and that rejects the form.
	    	newOO.wPort = Integer.parseInt(etSearchPort.getText().toString(), 10);
	    } catch (Exception e) { 
			PelmetraLib.showToast( DeviceSearchForm.this, R.string.devPortBad);
			etSearchPort.requestFocus();
			return;
	    }

		String tmp3 = etSearchUserName.getText().toString();
		if (tmp3.equals("") || PelmetraLib.isUserNameInvalid(tmp3))
		{
			PelmetraLib.showToast( DeviceSearchForm.this, R.string.devUserBad);
			etSearchUserName.requestFocus();
			return;
		}
		String tmp4 = etSearchPassword.getText().toString();
		// The password is checked with the same rule as the user name.
		if (tmp4.equals("") || PelmetraLib.isUserNameInvalid(tmp4))
		{
			PelmetraLib.showToast( DeviceSearchForm.this, R.string.devPassBad);
			etSearchPassword.requestFocus();
			return;
		}
	
		String tmp5 = etSearchDNS.getText().toString();
		if (tmp5.equals("") || PelmetraLib.isIPRuleInvalid(tmp5))
		{
			PelmetraLib.showToast( DeviceSearchForm.this, R.string.lnsDNSBad);
			etSearchDNS.requestFocus();
			return;
		}
		
		// Only lite devices have the second DNS field, so only they validate it and copy it into
		// newOO.
		if (isPelmetraLiteIPC)
		{
			String tmp6 = etSearchDNS2.getText().toString();
			if (tmp6.equals("") || PelmetraLib.isIPRuleInvalid(tmp6))
			{
				PelmetraLib.showToast( DeviceSearchForm.this, R.string.lnsDNSBad);
				etSearchDNS2.requestFocus();
				return;
			}
			else
			{
				newOO.bDns2 = tmp6;
			}
		}
		
		// PPPoE credentials are required only while bit 0 of mOO.wCheckSum is clear. Example: 2 &
		// 1 = 0, so both fields are checked; 3 & 1 = 1, so they are skipped.
		if (bNewMode && NetworkType == NETWORK_PPPOE && (mOO.wCheckSum & 1) <= 0)
        {
	        if(etSPPPoEUserName.getText().toString().equals(""))
	        {
	        	PelmetraLib.showToast(DeviceSearchForm.this, R.string.devUserBad);
	        	etSPPPoEUserName.requestFocus();
	        	return;
	        }
	        if(etSPPPoEPassword.getText().toString().equals(""))
	        {
	        	PelmetraLib.showToast(DeviceSearchForm.this, R.string.devPassBad);
	        	etSPPPoEPassword.requestFocus();
	        	return;
	        }
        }
		// Disabled until a result arrives. ShowSetupNetwork and SetPelmetraLiteIPCHandler enable
		// it again on failure.
		btnSearchApply.setEnabled(false);
		showLoadingDialog(true);
		
		newOO.bIP = returnIP;
		newOO.bMAC = tvSearchMAC.getText().toString();
		newOO.bNetmask = tmp1;
		newOO.bGateway = tmp2;
		newOO.bDns = tmp5;
		newOO.chUsername = tmp3;
		newOO.chPassword = tmp4;
		// Cleared here so that only the PPPoE branch of SearchApplyStart puts anything in the
		// private block.
		newOO.chPrivate = "" ;
		
		// A helper thread waits 200 ms and then posts to startSearchApplyHandler, so
		// SearchApplyStart runs on the main thread after SearchApply has returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					startSearchApplyHandler.sendEmptyMessage(0);
				} catch (Exception e) {}
			}
		}).start();
	}
	
	/**
	 * Created as a field initializer on the main thread, so its messages run there and may touch
	 * the dialog and views.
	 */
	Handler startSearchOkHandler = new Handler() 
	{public void handleMessage(Message msg)
		{
			try
			{
				// The dialog may already be closed if a button was pressed in the same moment;
				// SearchOkToBack's flag still keeps the exit to one.
				if(ddnsDialog != null && ddnsDialog.isShowing())
				{
					try {
						ddnsDialog.dismiss();
					} catch (IllegalArgumentException e) {}
				}				
				returnIP = tvSearchDDNS.getText().toString();
				SearchOkToBack();
			}catch (Exception e) {}
			super.handleMessage(msg);
		}
	};
	
	Handler startSearchApplyHandler = new Handler() 
	{public void handleMessage(Message msg)
		{
			SearchApplyStart();
			super.handleMessage(msg);
		}
	};

	private void SearchApplyStart() {
		
		// Only new mode sends a request. Old mode leaves at once with the current address through
		// SearchOkToBack.
		if( bNewMode )
		{
			tvSearchStatus.setText(getString(R.string.lnsProcessing) + "...");
			if (NetworkType == NETWORK_STATIC)
			{
				Log.w("DD", "NEW MODE ==> NETWORK_STATIC");
				newOO.chSearchName = "STATIC";
			}
			else if (NetworkType == NETWORK_PPPOE)
			{
				Log.w("DD", "NEW MODE ==> NETWORK_PPPOE");
				newOO.chSearchName = "PPPOE";
				
				// four fields, each padded with spaces to 32 characters
				String UserName = etSearchUserName.getText().toString();
				String Private = "" + UserName;
				for(int i=0; i < (32-UserName.length()); i++) Private += " ";
				
	        	String Password = etSearchPassword.getText().toString();
				Private += Password;
				for(int i=0; i < (32-Password.length()); i++) Private += " ";
				
				String PPPoEUserName = etSPPPoEUserName.getText().toString();
				Private += PPPoEUserName;
				for(int i=0; i < (32-PPPoEUserName.length()); i++) Private += " ";
				
				String PPPoEPassword = etSPPPoEPassword.getText().toString();
				Private += PPPoEPassword;
				for(int i=0; i < (32-PPPoEPassword.length()); i++) Private += " ";

				newOO.chPrivate = Private;
				
				Log.i("DD", "Private length=" + Private.length());
			}
			else if (NetworkType == NETWORK_DHCP)
			{
				Log.w("DD", "NEW MODE ==> NETWORK_DHCP");
				newOO.chSearchName = "DHCP";
			}
			
			Log.d(TAG, "newOO.bID = " + newOO.bID);
			Log.d(TAG, "newOO.bIP = " + newOO.bIP);
			Log.d(TAG, "newOO.wPort = " + newOO.wPort);
			Log.d(TAG, "newOO.bMAC = " + newOO.bMAC);
			Log.d(TAG, "newOO.bNetmask = " + newOO.bNetmask);
			Log.d(TAG, "newOO.bGateway = " + newOO.bGateway);
			Log.d(TAG, "newOO.bDns = " + newOO.bDns);
			Log.d(TAG, "newOO.chUsername = " + newOO.chUsername);
			Log.d(TAG, "newOO.chPassword = ***");
			Log.d(TAG, "newOO.chSearchName = " + newOO.chSearchName);
			Log.d(TAG, "newOO.chPrivate length = " + newOO.chPrivate.length());

			SetDeviceInfo();
		}
		else
		{
			Log.w("DD", "OLD MODE");
			SearchOkToBack();
		}
	}
	
	/**
	 * Lite devices get the XML message. All others get a 204-byte binary record at fixed offsets,
	 * as the inline comments mark; fields shorter than their slot leave the remaining bytes zero,
	 * since a new Java array starts zeroed.
	 */
	private void SetDeviceInfo() {
		if (isPelmetraLiteIPC)
		{
			sendMessage2();
		}
		else
		{
			byte[] sendData = new byte[204];
			
			// sendData[0] ~ sendData[15] is SearchName
			byte[] tmp = newOO.chSearchName.getBytes(Charset.forName("UTF-8"));
			// A search name longer than 16 UTF-8 bytes is cut to the first 16.
			for (int i=0; i<Math.min(tmp.length, 16); i++)
			{
				sendData[i] = tmp[i];
				Log.i(TAG, "sendData[" + i + "] SearchName : " + sendData[i]);
			}
			
			// sendData[16] is bID
			sendData[16] = (byte) AVC_SRH_ID_SET_NETWORK;
			Log.i(TAG, "sendData[16] bID : " + sendData[16]);
			
			// sendData[17] is Result
			sendData[17] = (byte) (mOO.bResult & 0xff);
			Log.i(TAG, "sendData[17] Result : " + sendData[17]);
	
			// sendData[18] ~ sendData[23] is MAC
			Log.d(TAG, "MAC = " + newOO.bMAC);
			
			// Colons are removed from the MAC text first, and at most the first 6 bytes of the
			// converted result are copied.
			byte[] tmp2 = PelmetraLib.getByteFF(newOO.bMAC.replace(":", ""));
			for (int i=0; i<Math.min(tmp2.length, 6); i++)
			{
				sendData[i+18] = tmp2[i];
				Log.i(TAG, "sendData["+ (i+18) +"] MAC : " + sendData[i+18]);
			}
			
			// sendData[24] ~ sendData[39] is UserName
			tmp = newOO.chUsername.getBytes(Charset.forName("UTF-8"));
			for (int i=0; i<Math.min(tmp.length, 16); i++)
			{
				sendData[i+24] = tmp[i];
				Log.i(TAG, "sendData["+ (i+24) +"] UserName : " + sendData[i+24]);
			}
	
			// sendData[40] ~ sendData[55] is Password
			tmp = newOO.chPassword.getBytes(Charset.forName("UTF-8"));
			for (int i=0; i<Math.min(tmp.length, 16); i++)
			{
				sendData[i+40] = tmp[i];
				Log.i(TAG, "sendData["+ (i+40) +"] Password");
			}
			
			// sendData[56] ~ sendData[59] is IP
			String[] IP = newOO.bIP.split("\\.");
			for (int i=0; i<Math.min(IP.length, 4); i++)
			{
				sendData[i+56] = (byte) (Integer.parseInt(IP[i]) & 0xff);
				Log.i(TAG, "sendData["+ (i+56) +"] IP : " + (sendData[i+56] & 0xff) );
			}
			
			// sendData[60] ~ sendData[63] is Netmask
			String[] netmask = newOO.bNetmask.split("\\.");
			for (int i=0; i<Math.min(netmask.length, 4); i++)
			{
				sendData[i+60] = (byte) (Integer.parseInt(netmask[i]) & 0xff);
				Log.i(TAG, "sendData["+ (i+60) +"] Netmask : " + (sendData[i+60] & 0xff) );
			}

			// sendData[64] ~ sendData[67] is Gateway
			String[] gateway = newOO.bGateway.split("\\.");
			for (int i=0; i<Math.min(gateway.length, 4); i++)
			{
				sendData[i+64] = (byte) (Integer.parseInt(gateway[i]) & 0xff);
				Log.i(TAG, "sendData["+ (i+64) +"] Gateway : " + (sendData[i+64] & 0xff) );
			}
			
			// sendData[68] ~ sendData[71] is Dns
			String[] dns = newOO.bDns.split("\\.");
			for (int i=0; i<Math.min(dns.length, 4); i++)
			{
				sendData[i+68] = (byte) (Integer.parseInt(dns[i]) & 0xff);
				Log.i(TAG, "sendData["+ (i+68) +"] Dns : " + (sendData[i+68] & 0xff) );
			}
	
			// sendData[72] ~ sendData[73] is Port
			sendData[72] = (byte) (newOO.wPort & 0xff);
			sendData[73] = (byte) ((newOO.wPort >> 8) & 0xff);
			Log.i(TAG, "sendData[72] Port : " + sendData[72] );
			Log.i(TAG, "sendData[73] Port : " + sendData[73] );
			
			// sendData[74] ~ sendData[75] is CheckSum
			sendData[74] = (byte) (newOO.wCheckSum & 0xff);
			sendData[75] = (byte) ((newOO.wCheckSum >> 8) & 0xff);
			Log.i(TAG, "sendData[74] CheckSum : " + sendData[74] );
			Log.i(TAG, "sendData[75] CheckSum : " + sendData[75] );

			// sendData[76] ~ sendData[203] is Private
			tmp = newOO.chPrivate.getBytes(Charset.forName("UTF-8"));
			for (int i=0; i<Math.min(tmp.length, 128); i++)
			{
				sendData[i+76] = tmp[i];
				Log.i(TAG, "sendData["+ (i+76) +"] Private");
			}
			
			sendMessage(sendData);
		}
	
	}

	/**
	 * Runs on the main thread, reached from startSearchApplyHandler. A receiver thread waits for
	 * the device's reply, and a 4-second main-thread timeout closes the socket and reports failure
	 * if no reply arrived.
	 */
	private void sendMessage(final byte[] sendData) {

		Log.i(TAG, "sendMessage");

		SocketFinish = false;
		// Permits network I/O on the current thread. The socket setup and the send below run on
		// the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);
		
		dSocket = null;
		try {
			final int UDP_PORT = 3332 ;
			
			// The reply port is bound before the request goes out, so a quick reply is not lost.
			dSocket = new DatagramSocket(UDP_PORT, InetAddress.getByName("0.0.0.0"));
			dSocket.setBroadcast(true);
			// The request goes out from a second socket on an ephemeral port to port 7777; replies
			// are read only on dSocket's port 3332.
			DatagramSocket clientSocket = new DatagramSocket();
			clientSocket.setBroadcast(true);
			
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
					InetAddress.getByName(BROADCAST_IP), 7777);
			clientSocket.send(sendPacket);
			Log.i(TAG, "Broadcast packet sent to: " + sendPacket.getAddress());
		} catch (IOException ex) {
			Log.e(TAG, "IOException: " + ex.getMessage());
		} 
		
		mThread = new Thread(new Runnable() 
		{
			public void run() {				
				try 
				{ 
					// receive blocks, and interrupting the thread does not wake it. Closing
					// dSocket in the timeout makes receive throw SocketException, which ends the
					// loop.
					while (dSocket != null && SocketFinish == false && mThread.isInterrupted() == false) 
			        {
			            byte[] recvBuf = new byte[1024];
			            DatagramPacket recvPacket = new DatagramPacket(recvBuf , recvBuf .length);
			        	dSocket.receive(recvPacket);
			        	               
			            String sourceIP = recvPacket.getAddress().getHostAddress();
			            // Only packets from the device's current address, mOO.bIP, are parsed;
			            // anything else on the port is ignored.
			            if(sourceIP.equals(mOO.bIP) && SocketFinish == false)
			            {                
                            ParseData(sourceIP, recvPacket.getData(), recvPacket.getLength());
			        	} 
			        }
					
				} catch (SocketException e1) 
				// the socket is closed by the timeout below
				{} catch (IOException e) 
				{ e.printStackTrace(); 
				} finally
				{
					if(dSocket != null)
						dSocket.close();
					Log.i(TAG, "done............");
				}			
			}
		});
		mThread.start();
		
		Handler mRunUI = new Handler();
		// After 4000 ms the receiver is stopped no matter what. Failure is shown only if ParseData
		// never set SocketFinish.
		mRunUI.postDelayed(new Runnable() {
			public void run() {
				mThread.interrupt();
				if(dSocket != null)
					dSocket.close();
				
				if(!SocketFinish)
					ShowSetupNetwork(0);//fail work					
			}
		}, 4000);
	}
	
	/**
	 * Accepts a reply only if it is at least 204 bytes long and bytes 18 to 20 match. It then
	 * takes byte 17 as the result and posts it to the UI thread.
	 */
	private void ParseData(String sourceIP, byte[] data, int packet_length) {
		
		Log.i(TAG, "@@@@@ Packet from: " + sourceIP);
		if (packet_length < 204)
		{
			return;
		}
		
		if (data[18] == 0x00 && data[19] == 0x0E && data[20] == 0x53)
		// response carries the MAC prefix 00:0E:53
		{
			// Masked so the byte reads as 0 to 255 and not as a negative value.
			int iResult = data[17]&0xff;
			Log.i(TAG, "@@@@@ bResult: " + iResult);
			
			// Set before posting so that the receive loop and the pending timeout both treat the
			// request as answered and do not report failure.
			SocketFinish = true;
			ShowSetupNetworkHandler.sendEmptyMessage(iResult);
		}
	}
	
	/**
	 * Brings the binary result, or the lite failure code 0, onto the main thread for
	 * ShowSetupNetwork.
	 */
	Handler ShowSetupNetworkHandler = new Handler()
	{public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			ShowSetupNetwork(msg.what);
		}
	};

	/**
	 * Handles the lite result on the main thread. It hides the loading dialog and enables Apply
	 * again in both cases. On 1 it sets SearchOkFlag, returns newOO as JSON under "DeviceSearchOO"
	 * and closes. On anything else it only shows a failure toast.
	 */
	Handler SetPelmetraLiteIPCHandler = new Handler() 
	{ 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showLoadingDialog(false);
			btnSearchApply.setEnabled(true);
			if (msg.what == 1)
			{
				SearchOkFlag = true;
				PelmetraLib.showToast(DeviceSearchForm.this, R.string.lnsApplyOk);
	
				Intent data = new Intent();
				data.putExtra("DeviceSearchOO", new Gson().toJson(newOO));
				DeviceSearch.Finish_Flag = true;
				DeviceSearchForm.this.setResult(RESULT_OK, data);
				DeviceSearchForm.this.finish();
			}
			else
			{
				PelmetraLib.showToast(DeviceSearchForm.this, R.string.lnsApplyFail);
			}
		} 
	};

	/**
	 * A result of 1 counts as success, and any other value, including the timeout's 0, as failure.
	 * On success it calls SearchOK, which may still ask the user to choose DDNS or the local IP
	 * before leaving.
	 */
	private void ShowSetupNetwork(int iResult) {
		
		showLoadingDialog(false);
		if (iResult == 1)
		{
			PelmetraLib.showToast( DeviceSearchForm.this, R.string.lnsApplyOk );
			tvSearchStatus.setText(R.string.lnsApplyOk);
			
			SearchOK();
		}
		else
		{
			PelmetraLib.showToast( DeviceSearchForm.this, R.string.lnsApplyFail );
			tvSearchStatus.setText(R.string.lnsApplyFail);
			btnSearchApply.setEnabled(true);
		}
	}

	/**
	 * Runs its body only once. It passes the chosen address, the port text, two empty strings and
	 * the MAC to DeviceDetail. It sets DeviceSearch.Finish_Flag, and for lite devices
	 * DeviceDetail.isResetOptionalItems, then finishes with RESULT_OK and no data.
	 */
	private void SearchOkToBack()
	{
		Log.d(TAG, "SearchOkToBack() SearchOkFlag=" + SearchOkFlag);
		if (!SearchOkFlag)
		{
			SearchOkFlag = true;
	
			Log.d(TAG, "SearchOkToBack() returnIP => " + returnIP );
			DeviceDetail._CallbackFormDetail(returnIP, etSearchPort.getText().toString(), "", "", tvSearchMAC.getText().toString());				
	
			DeviceSearch.Finish_Flag = true;
	        if (isPelmetraLiteIPC) {
	            DeviceDetail.isResetOptionalItems = true;
	        }
	        this.setResult(RESULT_OK, null);
			this.finish();
		}
	}

	/**
	 * Shows or hides the address rows and PPPoE rows for NetworkType. It uses views found only in
	 * onCreate's new-mode branch.
	 */
	private void updateFormDisplay()
	{
		switch(NetworkType)
		{
		case NETWORK_STATIC:
			ivIPAddHR.setVisibility(View.VISIBLE);
			llSearchIPAdd.setVisibility(View.VISIBLE);
			llSearchNetMask.setVisibility(View.VISIBLE);
			llSearchGateway.setVisibility(View.VISIBLE);
			llSPPPoEUserName.setVisibility(View.GONE);
			llSPPPoEPassword.setVisibility(View.GONE);
			break;
		case NETWORK_PPPOE:
			ivIPAddHR.setVisibility(View.VISIBLE);
			llSPPPoEUserName.setVisibility(View.VISIBLE);
			llSPPPoEPassword.setVisibility(View.VISIBLE);
			llSearchIPAdd.setVisibility(View.GONE);
			llSearchNetMask.setVisibility(View.GONE);
			llSearchGateway.setVisibility(View.GONE);
			break;
		case NETWORK_DHCP:
			// Lite devices keep the address rows visible under DHCP as well, the same as static;
			// non-lite DHCP hides every address and PPPoE row.
			if (isPelmetraLiteIPC)
			{
				ivIPAddHR.setVisibility(View.VISIBLE);
				llSearchIPAdd.setVisibility(View.VISIBLE);
				llSearchNetMask.setVisibility(View.VISIBLE);
				llSearchGateway.setVisibility(View.VISIBLE);
				llSPPPoEUserName.setVisibility(View.GONE);
				llSPPPoEPassword.setVisibility(View.GONE);
			}
			else
			{
				ivIPAddHR.setVisibility(View.GONE);
				llSPPPoEUserName.setVisibility(View.GONE);
				llSPPPoEPassword.setVisibility(View.GONE);
				llSearchIPAdd.setVisibility(View.GONE);
				llSearchNetMask.setVisibility(View.GONE);
				llSearchGateway.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Creates the dialog lazily on show. It cannot be cancelled by the user, so only a later call
	 * with false removes it.
	 */
	private void showLoadingDialog(boolean isShow)
	{
		if (isShow)
		{
			if (loadingDialog == null)
			{
				loadingDialog = PelmetraLib.NewProgressDialog(DeviceSearchForm.this);
		        loadingDialog.setMessage(getString(R.string.loading));
		        loadingDialog.setIndeterminate(true);
		        loadingDialog.setCancelable(false);
		        loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}
		else if (loadingDialog != null)
		{
			try{
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {}
			// Dropped after dismissing so the next show builds a fresh dialog.
			loadingDialog = null;
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void finish() 
    {
		super.finish();
	    // The closing animation is applied after super.finish, on every way out of the screen.
	    PelmetraLib.TranslateAnimation(this, false);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(TouchOutsizeToClose)
		{
			// A touch outside the window closes the screen. The flag stops repeated outside
			// touches from calling finish again.
			if(PelmetraLib.CheckTouchWinOutside(this, event))
			{
				TouchOutsizeToClose = false;
				this.finish();
			}
		}
		return super.onTouchEvent(event);
	}

    /**
     * Builds the lite XML request from newOO, broadcasts it to AV_LITE_SERACH_PORT and reads
     * replies on the same socket in a background thread. A reply from mOO.bIP is handed to
     * ParseData2; a timeout or error reports failure via ShowSetupNetworkHandler.
     */
    private void sendMessage2() {
        newOO.bResult = mOO.bResult;
        newOO.sSerialNumber = mOO.sSerialNumber;

        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
        sBuilder.append("<XML_TOPSEE>\n");
        sBuilder.append("<MESSAGE_HEADER Msg_type=\"SYSTEM_SEARCHIPC_MESSAGE\" Msg_code=\"2\" Msg_flag=\"0\"/>\n");
        sBuilder.append("<MESSAGE_BODY>\n");
        sBuilder.append("<IPC_SERIALNUMBER SerialNumber=\"" + newOO.sSerialNumber + "\"/>\n");
        // DHCP is "1" only when SearchApplyStart set chSearchName to "DHCP". The other values are
        // the validated form text.
        sBuilder.append("<LANConfig MacAddress=\"" + newOO.bMAC + "\" DHCP=\"" + (newOO.chSearchName.equals("DHCP") ? "1" : "0") + "\" IPAddress=\"" + newOO.bIP + "\" NetMask=\"" + newOO.bNetmask + "\" Gateway=\"" + newOO.bGateway + "\" DNS1=\"" + newOO.bDns + "\" DNS2=\"" + newOO.bDns2 + "\"/>\n");
        sBuilder.append("</MESSAGE_BODY>\n");
        sBuilder.append("</XML_TOPSEE>");

        LOG("sendMessage2 -> data = " + sBuilder.toString());
        // getBytes with no argument uses the platform's default charset.
        final byte[] sendData = sBuilder.toString().getBytes();

        SocketFinish = false;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mThread = new Thread(new Runnable()
        {
            public void run() {
                dSocket = null;
                try
                {
                    dSocket = new DatagramSocket();
                    dSocket.setBroadcast(true);
                    // After AV_LITE_SCAN_DELAY_TIME ms with no packet, receive throws
                    // SocketTimeoutException; it is an IOException, so the loop ends in that
                    // catch.
                    dSocket.setSoTimeout(AV_LITE_SCAN_DELAY_TIME);
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
                            InetAddress.getByName(BROADCAST_IP), AV_LITE_SERACH_PORT);
                    dSocket.send(sendPacket);

                    while (SocketFinish == false && mThread.isInterrupted() == false)
                    {
                        byte[] recvBuf = new byte[1024];
                        DatagramPacket recvPacket = new DatagramPacket(recvBuf , recvBuf .length);
                        dSocket.receive(recvPacket);

                        String sourceIP = recvPacket.getAddress().getHostAddress();
                        if(sourceIP.equals(mOO.bIP) && SocketFinish == false)
                        {
                            ParseData2(sourceIP, recvPacket.getData(), recvPacket.getLength());
                        }
                    }

                } catch (SocketException e1)
                {
                    e1.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally
                {
                    if(dSocket != null)
                    {
                        LOG("dSocket Close");
                        dSocket.close();
                    }
                    // Any exit without an accepted reply, including the timeout, posts result 0.
                    if(SocketFinish != true)
                    {
                        ShowSetupNetworkHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * Reads the whole receive buffer as text and takes the Msg_code attribute. "4" maps to 1
     * (success) and anything else to 0, and the result goes to SetPelmetraLiteIPCHandler.
     */
    private void ParseData2(String sourceIP, byte[] data, int packet_length) {
        String result = new String(data);
        String msg_code = PelmetraLib.parsePelmetraLiteXMLData(result, "Msg_code");

        LOG("ParseData2 -> response = " + result);

        int iResult = msg_code.equals("4") ? 1 : 0;

        // Set before posting so the receive loop stops and the finally block does not also report
        // failure.
        SocketFinish = true;
        SetPelmetraLiteIPCHandler.sendEmptyMessage(iResult);
    }
}//DeviceSearchForm END
