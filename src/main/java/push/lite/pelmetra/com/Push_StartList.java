/*
 * Shows the pending push triggers stored as one delimited string in shared preferences, and opens
 * live view or recorded playback for the one the user taps. refresh() reads and splits the string
 * and builds one touchable row per record. A touch up in contentTouchUp() hands that record to
 * GotoPlay(), then saves the string without it. GotoPlay() decodes the record's fields into a
 * LiveOO: live records go to a live screen, and playback records go through
 * GotoDownloadPlayback(), which may wait on a worker thread for the previous playback to release
 * before StartDownloadPlayback() fills PlaybackDownload's static fields and starts it. Static
 * flags shared with those screens, RefreshFlag above all, decide whether the list is redrawn on
 * resume and which transition animation runs.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.PlaybackDownload;

public class Push_StartList extends Activity implements TypeDefine
{
    private static String TAG = "GG";
    /**
     * Row capacity: the plus build reads the second entry of EAGLEEYES_MAX_ITEM_NUM, other builds
     * the first.
     */
    private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[ (EagleEyes.IsPlusVersion == true) ? 1 : 0 ];
    
    /**
     * Set whenever the list must be redrawn on the next onResume(). While it is set, refresh()
     * lists even a lone trigger instead of auto-playing it, and onCreate() and finish() pick the
     * fade animation.
     */
    public static boolean RefreshFlag = false;
    /**
     * Set by GotoDownloadPlayback() when an open NATT link to a different device must be closed
     * before playback starts.
     */
    public static boolean closeNATTFlag = false;
    /**
     * False when the new playback can reuse the connected PlaybackDownload.o, so
     * StartDownloadPlayback() keeps that object.
     */
    public static boolean reFreshPbObj = true;
    /**
     * True between onResume() and onPause().
     */
    public static boolean AliveFlag = false;	
    
    private NATTJNILib mNATT; 
    private Context mContext;

    private LinearLayout llContentList;
   
    /**
     * Row views indexed by record position. Records start at index 1, so slot 0 stays unused and
     * the array has one extra slot.
     */
    private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM+1];
    private LinearLayout.LayoutParams A_ITEM, B_TITLE, C_INFO, C1_MSG, C2_TIME, D_DIVIDER;
    private float scale;
    private int FP, WC;
    
    /**
     * Set by a cancelled touch so the following touch up does not play.
     */
    private boolean touchEditFlag = false;
    /**
     * Record index of the row last pressed, taken from the row's view id.
     */
    private int editSelectedIndex=0;
    /**
     * Blocks a second play until onResume(), or until a wait for the previous playback gives up or
     * fails.
     */
    private boolean touchPlayFlag = true;
    /**
     * NATT host name captured before PlaybackDownload.o is replaced, so the old link can still be
     * closed afterwards.
     */
    private String closeUUID = "";
    
    private String GRACE_LOG_TAG = "grace_Push_ServerLog";
    /**
     * Lets only the first outside touch call finish().
     */
    private boolean TouchOutsizeToClose = true;
    
    private String pref_trigger_list;
    private SharedPreferences settings;
    
    private ProgressDialog loadingDialog;
    
    private void LOG(TypeDefine.LL LL,String lOG) 
    {
    	PelmetraLib.LOG(LL, "CloudPbList" , lOG);
    }
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // RefreshFlag is static, so it can still be set by an earlier instance; in that case the
        // fade transition is used.
        if( RefreshFlag )
        	PelmetraLib.TranslateAnimationFade(this);
        else
        	PelmetraLib.TranslateAnimation(this, true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

	    NotificationManager mNM = ((NotificationManager)getSystemService(NOTIFICATION_SERVICE));
	    mNM.cancel(85113601);
 	   
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_trigger_list = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
		// Nothing stored means there are no triggers, so the screen closes before any layout is
		// inflated.
		if( pref_trigger_list.equals("") )
		{
			PelmetraLib.showToast(Push_StartList.this, R.string.noTrigger);
			finish();
			return;
		}

        DeviceList.HD_MODE = PelmetraLib.isTablet(Push_StartList.this);
        
        LOG(TypeDefine.LL.V, "Push_StartList onCreate() DeviceList.RUNING = "+DeviceList.RUNING);
        
        if( DeviceList.RUNING )
        	DeviceList.DontKillProcess = true;
        
   		try
   		{
   			// Tablets use the landscape layout with a close icon, and phones the full-screen
   			// layout with a back icon; both icons just finish.
   			if( DeviceList.HD_MODE )
   			{
   				setContentView(R.layout.push_start_list_hd);
   				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	        ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
  	            ivWinClose.setOnClickListener(new View.OnClickListener(){
                     @Override
                     public void onClick(View v) 
                     {
                     	finish();
                     }
                 });
   			}
   			else
   			{
   				setTheme(R.style.MobileActEmpty);
   				setContentView(R.layout.push_start_list);
   				ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
   				ivBack.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) 
                        {
                        	finish();
                        }
                    });
   			}
        
        	// Layout params must exist before refresh() adds rows with them.
        	prepareLayout();
        
        	llContentList = (LinearLayout) findViewById(R.id.llTriggerList);
        
       
           	Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        	btnRefresh.setOnClickListener(new View.OnClickListener(){
        		     @Override
        			 public void onClick(View v) 
        		     {
        				 RefreshFlag = true;
        				 refresh();        				 
        			 }
        		 });
        	
           	Button btnCleanAll = (Button) findViewById(R.id.btnCleanAll);
        	btnCleanAll.setOnClickListener(new View.OnClickListener(){
        		     @Override
        			 public void onClick(View v) 
        		     {
        				 CleanAllConfirm();
        			 }
        		 }); 
        	
          
        	mContext = this;
          	mNATT = NATTJNILib.getInstance(mContext);
          	if(mNATT != null)
        	{
          		mNATT.setLiveMode(1);
          	}
          	// With this false, GotoDownloadPlayback() neither reuses nor closes a connection until
          	// the flag is set again.
          	PlaybackDownload.isLiveOONATTConnected = false;
           	
        	// Draws the list, or plays and clears a single stored trigger without showing it.
        	refresh();

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }    

    private void prepareLayout() 
    {
    	// Density converts the dp sizes below to pixels through sc().
    	scale = getResources().getDisplayMetrics().density;
    	
    	FP = LinearLayout.LayoutParams.FILL_PARENT;
    	WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    	
 	    // A row is 52 dp tall, the title 28, message and time 22 each, and the divider 1. The
 	    // message takes the spare width (weight 1), so the time keeps its natural width at the
 	    // right.
 	    A_ITEM = createParam(FP, sc(52));
 	    A_ITEM.setMargins(sc(5), sc(5), sc(5), sc(3));
 	    B_TITLE = createParam(FP, sc(28));
 	    C_INFO = createParam(FP, sc(22));
 	    C1_MSG = createParam(FP, sc(22));
 	    C1_MSG.weight = 1;
 	    C2_TIME = createParam(WC, sc(22));
 	    D_DIVIDER = createParam(FP, sc(1));
 	    D_DIVIDER.gravity = Gravity.CENTER_HORIZONTAL;
	}
    
	private LinearLayout.LayoutParams createParam(int FZ_W, int FZ_H) 
	{
		return new LinearLayout.LayoutParams(FZ_W, FZ_H);
	}
	
	/**
	 * Converts dp to pixels, rounded to nearest. At density 1.5, sc(52) = (int)(78 + 0.5) = 78; at
	 * 2.0 it is 104. On an exception the dp value is returned unchanged.
	 */
	private int sc(int i) 
	{
		try
		{
			return (int) (i * scale + 0.5f);
		}
		catch(RuntimeException e)
		{
			PelmetraLib.ELog(Push_StartList.this, " sc()" , e);
			return i;
		}
		catch(Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, " sc()" , e);
			return i;
		}
	}

	
	/**
	 * Handles every row: down highlights and selects it, up plays it, and cancel, as when a parent
	 * takes over the gesture, only removes the highlight. Returning true keeps the rest of the
	 * gesture coming to the row.
	 */
	private View.OnTouchListener touchContentToPlay = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			try
			{
				switch( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						contentTouchDown(v.getId());
						break;
					case MotionEvent.ACTION_UP:
						contentTouchUp();
						break;
					case MotionEvent.ACTION_CANCEL:
						// Marks the gesture as cancelled so contentTouchUp() restores the
						// background without playing.
						touchEditFlag = true;
						contentTouchUp();
						break;
				}
			}
			catch(RuntimeException e)
			{
				PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()" , e);
			}
			catch(Exception e)
			{
				PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()" , e);
			}

			return true;
		}		        	
	};
	

    /**
     * The view id set in refresh() equals the record index, so i indexes both llListItem and the
     * split list.
     */
    private void contentTouchDown(int i) 
    {
    	try
    	{
    		llListItem[i].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));
			touchEditFlag = false;
			editSelectedIndex=i;
    	}
    	catch(Exception e)
    	{
    		PelmetraLib.ELog(this, "contentTouchDown("+i+")" , e);
    	}
	}

    private void contentTouchUp() 
    {
    	try
    	{
    		// The highlight is cleared before the guards, so a cancelled or blocked touch still
    		// restores the row.
    		llListItem[editSelectedIndex].setBackgroundResource(0);
    		
        	if( touchEditFlag || !touchPlayFlag )
        		return;
        	touchPlayFlag = false;

        	// Re-splits the current string. Element 0 is the text before the first separator and
        	// is never a record.
        	String arrList[] = pref_trigger_list.split("###KELVIN###");
        	GotoPlay(arrList[editSelectedIndex]);
        	String backup_trigger_list="";
        	int count = 0;
        	
            try
            {
            	// Keep every trigger except the one just played
            	for( int j=1; j<arrList.length; j++ )
            	{
              		if( j != editSelectedIndex )
              		{
            			// Each kept record is prefixed with the separator again, so the saved
            			// string keeps its shape: an empty element 0 followed by records.
            			backup_trigger_list += "###KELVIN###"+arrList[j];
            			count++;
            		}
            	}
            	// Saved even when nothing is kept, so an emptied list is stored as an empty
            	// string.
            	SavePref(backup_trigger_list);
            }
            catch(Exception e)
    		{
    		}
            
           	// With records left, RefreshFlag makes onResume() redraw the shorter list when the
           	// user returns; with none, the screen closes.
           	if( count > 0 )
        		RefreshFlag = true;
        	else
        		finish();
    	}
    	catch(Exception e)
    	{
    		PelmetraLib.ELog(this, "contentTouchUp()" , e);
    	}
	}

	/**
	 * Fields by index: 0 is a cloud uuid when longer than 10 characters, otherwise a device index;
	 * 4 is the play kind, 5 the start time and 6 the channel; 7 to 12 are MAC, title, user,
	 * password, IP and port; 13 and 14 are optional audio and push-method flags for playback. A
	 * record too short for the fields read throws, and the exception is only logged.
	 */
	private void GotoPlay(String GotoPlayInfo) 
	{
		try
		{
    		String arrTriggerItem[] = GotoPlayInfo.split("@@@KELVIN@@@");
    		LOG(TypeDefine.LL.V, "GotoPlay ==> [["+arrTriggerItem[8]+"]] "+arrTriggerItem[11]);
    		LOG(TypeDefine.LL.V, "TR_PLAY ==> [["+arrTriggerItem[4]+"]] ");
    		
     		// Set first, so the list is redrawn when this screen resumes after the player closes.
     		RefreshFlag = true;
     		int itemLength = arrTriggerItem.length;
    		if( arrTriggerItem[4].equals("DownloadPlayBack") ) 
    		{
    			LOG(TypeDefine.LL.I, "arrTriggerItem[TR_INDEX] = "+arrTriggerItem[0]);
 	    		
    			LiveOO oo = new LiveOO();
    			oo.MAC = arrTriggerItem[7];
    			oo.Title = arrTriggerItem[8];
    			oo.Username = arrTriggerItem[9];
    			oo.Password = arrTriggerItem[10];
    			oo.IP = arrTriggerItem[11];
    			oo.Port = arrTriggerItem[12];
	 	    	// Port 80 is left out of the URI: host h with port 80 gives "h", and with port
	 	    	// 8080 gives "h:8080".
	 	    	oo.URI = (oo.Port.equals("80")?oo.IP:(oo.IP+":"+oo.Port));
	 	    	// An IP field in uuid format marks a QR-code device; its CloudOO is built below.
	 	    	oo.IsQRCode = PelmetraLib.isUuidFormat(oo.IP);
	 	    	
	 	    	if( itemLength > 13 )
	 	    		oo.AudioEnable = arrTriggerItem[13];
	 	    	
	 	    	if( itemLength > 14 )
	 	    	{
	 	    		oo.NewPushMethod = arrTriggerItem[14].equals("true");
	 	    	}
	 	    	
	 	    	// A field 0 longer than 10 characters is a cloud uuid. Shorter values are parsed
	 	    	// as the device index that PlaybackDownload uses.
	 	    	if( arrTriggerItem[0].length()>10 )
	 	    	{
	 	    		oo.IsCloud = true;
	 	    		oo.co.uuid = arrTriggerItem[0];
	 	    		oo.co.Port = arrTriggerItem[12];
	 	    		LOG(TypeDefine.LL.I, "Is Cloud...");
	 	    	}
	 	    	else
	 	    	{
			 	    oo.IsCloud = false;
			 	    oo.co.uuid = "";
			 	    PlaybackDownload.SelectedIndex = Integer.parseInt(arrTriggerItem[0]);
	 	    	}
	 	    	// For QR-code devices the uuid comes from the IP field, and the NATT server is
	 	    	// copied from the matching entry in DeviceList.oo when one is listed. This CloudOO
	 	    	// replaces the one set above.
	 	    	if( oo.IsQRCode )
	 	    	{
		 	    	CloudOO co = new CloudOO();
		 	    	co.uuid = oo.IP;
		 	    	co.Port = oo.Port;
		 	    	LiveOO listedOO = PelmetraLib.findDeviceByUUID(DeviceList.oo, co.uuid);
		 	    	if( listedOO != null )
		 	    	{
		 	    		co.natt_server = listedOO.co.natt_server;
		 	    	}
	 	    		oo.co = co;
	 	    	}
    			// Cached details, when present, override the channel count, channel titles,
    			// record-path support and the URI taken from the record.
    			LiveOO pre_oo = LiveCacheInfo.GetCacheInfo(this, oo, false);
     			if( pre_oo != null )
     			{
     				oo.VideoChNum = pre_oo.VideoChNum;
     				oo.URI = pre_oo.Port.equals("80")?pre_oo.IP:(pre_oo.IP+":"+pre_oo.Port);
     				oo.ChannelTitle = pre_oo.ChannelTitle;
     				oo.IsSupportRecordPath = pre_oo.IsSupportRecordPath;
     			}
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_TITLE] = "+arrTriggerItem[8]);				 	    	
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_START_TIME] = "+arrTriggerItem[5]);
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_IP] = "+arrTriggerItem[11]);
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_PORT] = "+arrTriggerItem[12]);
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_MAC] = "+arrTriggerItem[7]);
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_USER] = "+arrTriggerItem[9]);
	 	    	LOG(TypeDefine.LL.I, "arrTriggerItem[TR_PASS] = ******");

				// Fields 5 and 6 carry the start time and the channel for playback.
				GotoDownloadPlayback(oo, arrTriggerItem[5], arrTriggerItem[6]);   			
    		}
    		else
    		{
    			LiveOO oo = new LiveOO();
    			oo.Title = arrTriggerItem[8];
    			oo.URI = arrTriggerItem[12].equals("80")?arrTriggerItem[11]:(arrTriggerItem[11]+":"+arrTriggerItem[12]);
    			oo.Username = arrTriggerItem[9];
    			oo.Password = arrTriggerItem[10];
    			// The live path reads field 13 unconditionally, so live records need at least 14
    			// fields.
    			oo.AudioEnable = arrTriggerItem[13];
    			oo.TriggerChannel = Integer.parseInt(arrTriggerItem[6]);
    			oo.LoginAuth = Base64Coder.encodeString(oo.Username+":"+oo.Password);
    			oo.MAC = arrTriggerItem[7];
	 	    	oo.IsQRCode = PelmetraLib.isUuidFormat(arrTriggerItem[11]);
	 	    	if( arrTriggerItem[0].length()>10 )
	 	    	{
	 	    		oo.IsCloud = true;
				 	oo.co = new CloudOO();
				 	oo.co.uuid = arrTriggerItem[0];
				 	oo.co.Port = arrTriggerItem[12];
	 	    	}
	 	    	else
	 	    	{
	 	    		oo.IsCloud = false;
	 	    	}
    			// A QR-code CloudOO replaces any cloud one set just above.
    			if( oo.IsQRCode )
		 	    {
		 	    	CloudOO co = new CloudOO();
		 	    	co.uuid = arrTriggerItem[11];
		 	    	co.Port = arrTriggerItem[12];
		 	    	oo.co = co;			 	    	
		 	    }
    			PelmetraLib.setLiveOO_clone(oo);
    			// On tablets, live view goes through DeviceList. The flag asks DeviceList to open
    			// live, DeviceList is started only if it is not already running, and this screen
    			// closes; onResume() also finishes while the flag is set.
    			if( DeviceList.HD_MODE )
    			{
    				DeviceList.HdPushGoLiveFlag = true;
					if( !DeviceList.RUNING )
						startActivity(new Intent(this, DeviceList.class));
					finish();
    			}
    			else
    			{
    				LiveViewMobile.directLiveFlag = false;
        			startActivity(new Intent(this, LiveViewMobile.class));
    			}
    		}
		}
		catch(Exception e)
		{
    		PelmetraLib.ELog(this, "GotoPlay()" , e);
		}
	}

    /**
     * Asks before wiping the list; the negative button does nothing and keeps the list.
     */
    private void CleanAllConfirm() 
    {
        try 
        {
            PelmetraLib.NewAlertDialogBuilder(Push_StartList.this)
            .setIcon(R.drawable.ic_dialog_alert_holo_light)
            .setTitle(R.string.delConfirm)
            .setMessage(R.string.cleanAllConfirm)
            .setNegativeButton(android.R.string.no,
            	new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface arg0, int arg1) 
                    {
                    }
               }
            )
        	.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface arg0, int arg1) 
                    {
                    	CleanAll();
                    }
                }
            )
            .show();
        }
		catch(RuntimeException e)
		{
			PelmetraLib.ELog(this, "CleanAllConfirm()" , e);
		}
        catch(Exception e)
		{
			PelmetraLib.ELog(this, "CleanAllConfirm()" , e);
		}
	}

	/**
	 * Clears the stored string and closes. refresh() also calls this after auto-playing a lone
	 * trigger.
	 */
	private void CleanAll( ) 
	{
		SavePref("");
		finish();
	}

	private void SavePref(String PrefValue) 
	{
		// commit() writes synchronously, so the next getString() sees the new value.
		settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", PrefValue).commit();
	}

	private void refresh() 
	{
		// Re-reads the preference instead of using the copy loaded in onCreate(), so changes saved
		// by contentTouchUp() are shown.
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_trigger_list = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
		
		LOG(TypeDefine.LL.V, "Push_StartList refresh()  pref_trigger_list length = "+pref_trigger_list.length());
		if( pref_trigger_list.equals("") )
		{
			PelmetraLib.showToast(Push_StartList.this, R.string.noTrigger);
			finish();
			return;
		}
		
		// Split example: "###KELVIN###a###KELVIN###b" gives ["", "a", "b"], so a length of 2 means
		// exactly one record.
		String arrList[] = pref_trigger_list.split("###KELVIN###");
		
		// A single pending trigger is played directly
		if( !RefreshFlag && arrList.length == 2 )
		{
			GotoPlay(arrList[1]);
			CleanAll();
			return;
		}
		// Cleared only after the lone-trigger check, so a forced refresh lists even a single
		// record.
		RefreshFlag = false;

	    // The list is rebuilt from scratch: a divider, then each row followed by its own divider.
	    llContentList.removeAllViews();
	    
        ImageView iviewDivider = new ImageView(Push_StartList.this);
        iviewDivider.setBackgroundResource(R.drawable.device_item_divider);
      	llContentList.addView(iviewDivider, D_DIVIDER);
	    
		for( int i=1; i<arrList.length; i++ )
		{
	    	String arrTriggerItem[] = arrList[i].split("@@@KELVIN@@@");
	    	// Row id equals the record index, so the touch listener can find the record.
	    	llListItem[i] = new LinearLayout(Push_StartList.this);
		    llListItem[i].setId(i);
		    llListItem[i].setOrientation(LinearLayout.VERTICAL);
		    llListItem[i].setOnTouchListener(touchContentToPlay);
		    llListItem[i].setVisibility(LinearLayout.VISIBLE);
		    
		    TextView tvTitle = new TextView(Push_StartList.this);
		    tvTitle.setTextColor(getResources().getColor(R.color.dev_info_title));
		    tvTitle.setTextSize(18);
		    // Rows show fields 1, 2 and 3 as title, message and time; playing uses the other
		    // fields.
		    tvTitle.setText(arrTriggerItem[1]);
		    tvTitle.setSingleLine(true);
		    llListItem[i].addView(tvTitle,B_TITLE);
		    
		    LinearLayout llInfo = new LinearLayout(Push_StartList.this);
		 	llInfo.setOrientation(LinearLayout.HORIZONTAL);
		    
		    TextView tvMsg = new TextView(Push_StartList.this);
		    tvMsg.setTextColor(getResources().getColor(R.color.text_gray));
		    tvMsg.setTextSize(16);
		    tvMsg.setText(arrTriggerItem[2]);
		    tvMsg.setSingleLine(true);
		    llInfo.addView(tvMsg,C1_MSG);
		    
		    TextView tvTime = new TextView(Push_StartList.this);
		    tvTime.setTextColor(getResources().getColor(R.color.text_gray));
		    tvTime.setTextSize(12);
		    tvTime.setText(arrTriggerItem[3]);
		    tvTime.setSingleLine(true);
		    llInfo.addView(tvTime,C2_TIME);
		    
			llListItem[i].addView(llInfo,C_INFO);
			llContentList.addView(llListItem[i], A_ITEM);
		    
	       	iviewDivider = new ImageView(Push_StartList.this);
	        iviewDivider.setBackgroundResource(R.drawable.device_item_divider);
	      	llContentList.addView(iviewDivider, D_DIVIDER);	    	
		}
	}

	/**
	 * Decides whether the current playback connection is reused, closed or waited on. Reuse needs
	 * a cloud or QR-code device, a connected NATT link and the same uuid as PlaybackDownload.o,
	 * and then that object is kept. Otherwise a connected link is marked for closing, and the new
	 * object will replace the old one.
	 */
	private void GotoDownloadPlayback(final LiveOO new_oo, final String StartTime, final String VideoChannel)
    {
		closeNATTFlag = false;
		
    	if( ( new_oo.IsCloud || new_oo.IsQRCode ) && PlaybackDownload.isLiveOONATTConnected && PlaybackDownload.o!=null && PlaybackDownload.o.co.uuid.equals(new_oo.co.uuid) )
    	{
    		reFreshPbObj = false;
    	}
    	else
    	{
     		if( PlaybackDownload.isLiveOONATTConnected )
       			closeNATTFlag = true;
    		
    		reFreshPbObj = true;
    	}
    	
    	// Waits when a link must be closed or PlaybackDownload still has a capture or
    	// channel-title task running. Otherwise playback starts at once on this thread.
    	if( closeNATTFlag || PlaybackDownload.isCapCgiRun || PlaybackDownload.getCHTitleTaskRun )
		{
			showLoadingDialog(true);
			// Wait for the running playback to release before starting a new one
			new Thread( new Runnable()
			{
				public void run()
				{
					try 
					{
						// Polls every 500 ms, up to 20 times (about 10 seconds), until the
						// playback library is released and both tasks have ended.
						int k=20;
						while( ( !PlaybackDownload.PbLibReleased || PlaybackDownload.isCapCgiRun || PlaybackDownload.getCHTitleTaskRun ) && k>0 )
						{
							Thread.sleep(500);
							k--;
							LOG(TypeDefine.LL.V, "Push_ServerLog wait for PB Activity End! k="+k);
						}
						// If the tasks are still busy, it gives up, closes the loading dialog and
						// allows another tap.
						if( !PlaybackDownload.PbLibReleased || PlaybackDownload.isCapCgiRun || PlaybackDownload.getCHTitleTaskRun )
						{
							touchPlayFlag = true; 
							runOnUiThread(new Runnable(){ public void run(){ showLoadingDialog(false); } });
							return;
						}			
						// Must run before StartDownloadPlayback(), which replaces
						// PlaybackDownload.o because reFreshPbObj is always true when a close is
						// pending; after that the old uuid would be gone.
						if( closeNATTFlag )
							closeUUID = PlaybackDownload.o.co.uuid;
						// Mode 1 because this is a worker thread, so the start is posted to
						// StartPBHandler.
						StartDownloadPlayback(new_oo, StartTime, VideoChannel, 1);
			        }
					catch (Exception e) 
					{
						// Any failure, including an interrupted sleep, re-enables tapping and
						// hides the dialog on the UI thread.
						touchPlayFlag = true;
						runOnUiThread(new Runnable(){ public void run(){ showLoadingDialog(false); } });
					}
				}
	        }).start();
			return;			
		}
		StartDownloadPlayback(new_oo, StartTime, VideoChannel, 0);
    }
	
    /**
     * Closes the NATT link for the uuid saved in closeUUID and marks PlaybackDownload as
     * disconnected.
     */
    private void ClosePlaybackNattConn() 
    {
    	if( mNATT != null )
    		mNATT.closeNATSocketForHostName(closeUUID);
		PlaybackDownload.isLiveOONATTConnected = false;
	}
	
    /**
     * Created with the activity on the main thread, so handleMessage() runs there. It closes the
     * old link, if one is flagged, and only then opens PlaybackDownload.
     */
    Handler StartPBHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
    		if( closeNATTFlag )
    			ClosePlaybackNattConn();

    		startActivity(new Intent(Push_StartList.this, PlaybackDownload.class));
        }
    };
    
	/**
	 * Passes the request to PlaybackDownload through its static fields. It then starts the screen
	 * directly (ModeRun 0, main thread) or through StartPBHandler (ModeRun 1, worker thread).
	 */
	private void StartDownloadPlayback(LiveOO oo, String StartTime, String VideoChannel, int ModeRun)
    {
 	   LOG(TypeDefine.LL.D, "Go!!! Go!!! ["+StartTime+"]");

	   	if( reFreshPbObj )
	   		PlaybackDownload.o = oo;

    	// A non-cloud record's device index was already set from the record in GotoPlay.
    	if( oo.IsCloud )
    		PlaybackDownload.SelectedIndex = editSelectedIndex;
    	PlaybackDownload.StartTime = StartTime;
    	PlaybackDownload.EndTime = "";
		// The channel string must parse as an integer. Otherwise the exception reaches
		// GotoPlay()'s catch or the worker thread's catch.
		PlaybackDownload.VideoChannel = Integer.parseInt(VideoChannel);
		PlaybackDownload.FromPushNotifyFlag = true;
		PlaybackDownload.IsFilePlayback = false;
		PlaybackDownload.RetryNattRelay = false;
		PlaybackDownload.CleaBadgeNumberFlag = true;
		PlaybackDownload.FromPushStartListFlag = true;
		
		if( ModeRun == 0 )
		{
			LOG(TypeDefine.LL.D, "Push_StartList StartDownloadPlayback  startActivity");
			startActivity(new Intent(this, PlaybackDownload.class));
		}
		else
		{
			LOG(TypeDefine.LL.D, "Push_StartList StartDownloadPlayback  StartPBHandler");
			StartPBHandler.sendEmptyMessage(0);
		}
    }    
	
	/**
	 * Re-enables tapping after returning from a player and redraws the list when a play or refresh
	 * has asked for it.
	 */
	@Override
	protected void onResume()
	{
		try 
		{
			LOG(TypeDefine.LL.D, "Push_StartList onResume...");
			touchPlayFlag=true;
			AliveFlag=true;
			
			if( RefreshFlag )
			{
				refresh();
			}
			if( DeviceList.HD_MODE )
			{
				// Once a tablet live request has gone to a running DeviceList, this screen closes.
				if( DeviceList.HdPushGoLiveFlag && DeviceList.RUNING )
				{
					finish();
				}
			}
		} 
		catch (Exception e) 
		{
			PelmetraLib.ELog(this, "onResume()" , e);
		}
		super.onResume();
	}
	
	@Override 
	protected void onPause()
	{
		LOG(TypeDefine.LL.D, "Push_StartList onPause...");
		// Hides the wait dialog so it does not outlive the visible screen.
		showLoadingDialog(false);
		AliveFlag=false;
		super.onPause();
	}

    @Override
    public void onDestroy() 
    {
        super.onDestroy();

    	LOG(TypeDefine.LL.D, "Push_StartList onDestroy...");
    }
	
	/**
	 * RefreshFlag is read after super.finish() to pick the closing animation: fade when a refresh
	 * or play is pending, slide out otherwise.
	 */
	@Override
	public void finish()
	{
		super.finish();

		LOG(TypeDefine.LL.D, "Push_StartList finish...");
		
		if( RefreshFlag )
			PelmetraLib.TranslateAnimationFade(this);
		else
			PelmetraLib.TranslateAnimation(this, false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch outside the window closes the screen; the flag keeps later outside touches from
		// finishing again.
		if( TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event) )
   	    {
			TouchOutsizeToClose=false;
			finish();
   	    }
        return super.onTouchEvent(event);
	}
	
	/**
	 * Creates the non-cancelable dialog lazily and drops it on hide, so each show after a hide
	 * builds a new one.
	 */
	private void showLoadingDialog(boolean isShow) 
	{
		if (isShow) 
		{
			if (loadingDialog == null) 
			{
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} 
		else
		{
			if (loadingDialog != null) 
			{
				try 
				{
					// A dismiss after the window is gone throws IllegalArgumentException, which is
					// ignored; the reference is cleared either way.
					loadingDialog.dismiss();
				} 
				catch (IllegalArgumentException e) {}

				loadingDialog = null;
			}
		}
	}

}
