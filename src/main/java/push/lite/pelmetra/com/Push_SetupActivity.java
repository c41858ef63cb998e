/*
 * Runs a one-time push setup screen: it opens the system Google account chooser, shows the chosen
 * account in a single-choice list, and on Next saves that name and starts GCM registration. The
 * result comes back as an UPDATE_UI_ACTION broadcast whose status either opens EagleEyes or shows
 * a failure page. A self-reposting one-second Runnable counts down in parallel and shows the
 * failure page if no broadcast arrives in time. The receiver and the Runnable coordinate through
 * the shared flags and countdown.
 */
package push.lite.pelmetra.com;

import com.pelmetra.main.EagleEyes;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

public class Push_SetupActivity extends Activity implements TypeDefine{
	
    /**
     * Status codes expected in the STATUS_EXTRA of an UPDATE_UI_ACTION broadcast; only
     * REGISTERED_STATUS counts as success.
     */
    public static final String UPDATE_UI_ACTION = "com.pelmetra.UPDATE_UI";
    public static final String STATUS_EXTRA = "Status";
    public static final int REGISTERED_STATUS = 1;
    public static final int AUTH_ERROR_STATUS = 2;
    public static final int UNREGISTERED_STATUS = 3;
    public static final int ERROR_STATUS = 4;    
    
	private static final String TAG = "KKK-GCM";
	private static final int PICK_ACCOUNT_REQUEST = 8088;
	/**
	 * Starts at 0, so the first list entry is checked when the list is filled.
	 */
	private int mAccountSelectedPosition = 0;
	
	/**
	 * Set once any status broadcast is handled; after that the countdown never shows the timeout
	 * failure.
	 */
	private boolean BroadcastReceiverFlag = false;
	/**
	 * Set when the countdown expires, after which late broadcasts are ignored; a new register call
	 * clears it.
	 */
	private boolean BroadcastReceiverTimeoutFlag = false;
	/**
	 * Set on the first Runnable tick, so later register calls reset the countdown instead of
	 * posting a second Runnable.
	 */
	private boolean ShowTimeFlag = false;
	private Handler handler = new Handler();
	/**
	 * Ticks of one second each, so the first attempt times out after about 361 seconds (one second
	 * of initial delay plus 360 decrements).
	 */
	private int countdown = 360;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        PelmetraLib.TranslateAnimation(this, true);
        
        int height = getWindowManager().getDefaultDisplay().getHeight();  

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);	
         		
		// Screens at least 480 pixels tall get the full layout, shorter ones the small variant.
		setContentView( height >=480 ? R.layout.push_select_account:R.layout.push_select_account_s);  
			
		Button closeButton = (Button)findViewById( R.id.reg_close);
		closeButton.setOnClickListener( 
			new OnClickListener(){ public void onClick(View v) {
				finish();
			}}
		);	
		
		getNewGoogleAccounts();	
		
        // Registered here and unregistered in onDestroy, so the pair must stay balanced.
        registerReceiver(mUpdateUIReceiver,new IntentFilter(UPDATE_UI_ACTION));
	}	
	
	private void getNewGoogleAccounts(){
		Intent googlePicker = AccountManager.newChooseAccountIntent(
				null, null,
				new String[]{"com.google"},
				true, null, null, null, null);
		startActivityForResult(googlePicker, PICK_ACCOUNT_REQUEST);		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_ACCOUNT_REQUEST){
			if (resultCode == RESULT_OK) {	        		        
				// The chooser returns a single account, so the list always holds exactly one name.
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);								
				Log.d(TAG, "Account Name="+accountName);
				List<String> list = new ArrayList<String>();
				list.add(accountName);
				
				String[] names = new String[list.size()];
				list.toArray(names);
				DisplayAccounts(names);
		        
			}else{
				// Cancelling the chooser leaves the screen without registering.
				finish();
			}		
		}//PICK_ACCOUNT_REQUEST	
	}	
	
	private void DisplayAccounts(String[] names){
		final Button closeButton = (Button)findViewById( R.id.reg_close);
		final Button nextButton = (Button)findViewById( R.id.reg_next);
		if( names.length==0 ){
			((TextView)findViewById( R.id.select_text)).setText( R.string.no_accounts);
			((TextView)findViewById( R.id.click_next_text)).setText( R.string.click_skip_text);
			nextButton.setOnClickListener( 
				new OnClickListener(){ public void onClick(View v) {
					NoGoogle();
				}}
			);	
		}else{
			nextButton.setOnClickListener( 
				new OnClickListener(){ public void onClick(View v) {	
					ListView listview = (ListView)findViewById( R.id.select_account);
					mAccountSelectedPosition = listview.getCheckedItemPosition();
					// getChildAt returns null when nothing is checked (position -1) or the row is
					// not laid out, which triggers the toast below.
					TextView cb = (TextView)listview.getChildAt( mAccountSelectedPosition);
					if( cb == null ){ PelmetraLib.showToast( Push_SetupActivity.this, R.string.noAccount); }
					else{
						// Both buttons stay disabled until ShowFailPage re-enables them,
						// preventing a second registration while one is in flight.
						closeButton.setEnabled( false);
						nextButton.setEnabled( false);
 						register( cb.getText().toString());
					}
				}}
			);
					
			ListView listview = (ListView)findViewById( R.id.select_account);
			listview.setAdapter( new ArrayAdapter<String>( this, R.layout.push_account, names ));
			listview.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
			listview.setItemChecked( mAccountSelectedPosition, true );		
		}
	}
	
	private void NoGoogle(){
		SharedPreferences settings = Push_Prefs.get( this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( "NoGoogle", "true" );
		// commit writes synchronously, so the flag is stored before the main screen starts.
		editor.commit();
		startActivity( new Intent(Push_SetupActivity.this, EagleEyes.class ) );
		finish();			
	}
		
	private void register( String name ){
		
		ProgressBar progress_bar = (ProgressBar) this.findViewById( R.id.progress_bar );
		progress_bar.setVisibility( View.VISIBLE);
		
		TextView cnt_text = (TextView)this.findViewById( R.id.connecting_text );   	
		cnt_text.setVisibility( View.VISIBLE);
		
		SharedPreferences settings = Push_Prefs.get( this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( "accountName", name );
		editor.commit();

		GCMRegistrar.register( this, "YOUR_GCM_SENDER_ID" );	
		
        // First attempt starts the ticking Runnable; a retry reuses it with a 12-tick window and
        // clears the timeout so it can fire again, e.g. failing about 12 seconds after a retry.
        if( !ShowTimeFlag){
            handler.postDelayed( showTime, 1000);			
        }else{
			countdown = 12;
			BroadcastReceiverTimeoutFlag = false;
        }
			
	}
	
	private void handleConnectingUpdate( int status) {

		if( status == REGISTERED_STATUS ){
			Log.d(TAG, "BBB status ==> REGISTERED" );
			PelmetraLib.showToast( this,R.string.connected);	
			startActivity( new Intent( Push_SetupActivity.this,  EagleEyes.class ) );
			finish();
		}else{
			// AUTH_ERROR_STATUS shows the authentication message; every other non-success status,
			// including the ERROR_STATUS default, shows the connection message.
			ShowFailPage(( status == AUTH_ERROR_STATUS ? true:false ));
		}
	}
	
	private void ShowFailPage(boolean ErrFlag){
		
		ProgressBar progress_bar = (ProgressBar) this.findViewById( R.id.progress_bar );
		progress_bar.setVisibility( View.INVISIBLE);
		
		TextView cnt_text = (TextView)this.findViewById( R.id.connecting_text );   	
		if( ErrFlag){
			cnt_text.setText( R.string.auth_error_text);	
		}else{
			cnt_text.setText( R.string.connect_error_text);	
		}
		
		Button closeButton = (Button)this.findViewById( R.id.reg_close);
		// With network available, Close becomes a skip that records NoGoogle and continues without
		// push; otherwise Close still just finishes.
		if( PelmetraLib.isNetworkAvailable(this) ){
			closeButton.setText( R.string.NoGoogle );	
			closeButton.setOnClickListener(
					new OnClickListener(){ public void onClick(View v) {
						NoGoogle();
					}}
				);	
		}else{			
			PelmetraLib.showToast( this, R.string.networkBad );
		}
		closeButton.setEnabled( true);			
		
		Button nextButton = (Button)findViewById( R.id.reg_next); 
		nextButton.setEnabled( true);
	}
	
	private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(TAG, "BBB onReceive() <= mUpdateUIReceiver");
        	
        	// Broadcasts arriving after the timeout page is shown are dropped.
        	if(!BroadcastReceiverTimeoutFlag){
                BroadcastReceiverFlag = true;
            	// A missing status extra is treated as ERROR_STATUS.
            	handleConnectingUpdate( intent.getIntExtra( STATUS_EXTRA, ERROR_STATUS ));
        	}
        }
    };
    
    private Runnable showTime = new Runnable(){
		public void run(){
			
			if(!ShowTimeFlag){
				Log.d(TAG, "Runnable start!!!!");
				ShowTimeFlag=true;
			}
				
			if( 0< countdown ){
				countdown--;
			}else if(!BroadcastReceiverFlag && !BroadcastReceiverTimeoutFlag){
				BroadcastReceiverTimeoutFlag = true;
				ShowFailPage(false);
			}
			
			// Reposts every second indefinitely, even after expiry, so a retry only needs to reset
			// countdown.
			handler.postDelayed( this, 1000);
		}
	};   
    
	@Override
	public void onDestroy(){
		unregisterReceiver( mUpdateUIReceiver);
		// Stops the endless one-second reposting, which would otherwise outlive the activity.
		handler.removeCallbacks( showTime);
		super.onDestroy();
	}
}
