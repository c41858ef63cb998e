/*
 * Shows a settings screen built in code and copies its choices into the EAGLEEYES_LITE_PREF store
 * when the screen is paused. onCreate loads the saved turbo step into the shared static
 * PelmetraLib.pref_turbo_step, falling back to "5", so createPreferenceHierarchy can preselect it.
 * The vibrate and alarm voice checkboxes are built only when DeviceList.PushNotifySupportFlag is
 * true, which is why onPause checks them for null. onPause saves each choice as a string and then
 * refreshes the static step, so other code reading it sees the new value.
 */
package push.lite.pelmetra.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SysConfig extends PreferenceActivity implements TypeDefine
{
	/**
	 * These are created in createPreferenceHierarchy; toggleSMV and toggleSMA stay null when push
	 * notification is unsupported.
	 */
	CheckBoxPreference toggleGES;
	CheckBoxPreference toggleSMV;
	CheckBoxPreference toggleSMA;
	CheckBoxPreference toggleHVQ;
	ListPreference listTurbo;
	
	private SharedPreferences settings;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        PelmetraLib.pref_turbo_step = settings.getString("RTSP_TURBO_STEP", "");
		// A missing key returns the empty default, and that becomes "5", so the list always has a
		// value to preselect.
		if(PelmetraLib.pref_turbo_step.equals(""))
			PelmetraLib.pref_turbo_step = "5";
		
        setPreferenceScreen(createPreferenceHierarchy());
    }
    
	private PreferenceScreen createPreferenceHierarchy() 
	{
    	// Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);        
        
        // Inline preferences
        PreferenceCategory inlinePrefCat3 = new PreferenceCategory(this);
        inlinePrefCat3.setTitle(R.string.ptzConfig);
        root.addPreference(inlinePrefCat3);
        
        // Gesture preference
        toggleGES = new CheckBoxPreference(this);
        // A keyed checkbox also keeps its checked state in the preference manager's own storage,
        // so it survives between openings; setDefaultValue(true) applies only while nothing is
        // stored there yet.
        toggleGES.setKey("ges_switch");
        toggleGES.setTitle(R.string.ptzGesture);
        toggleGES.setDefaultValue(true);
        toggleGES.setSummary(R.string.ptzGestStr);
        inlinePrefCat3.addPreference(toggleGES);
		
		listTurbo = new ListPreference(this);			
        listTurbo.setKey("turbo_list");				//ListPreference
        listTurbo.setEntries(R.array.turbo_step);
        listTurbo.setEntryValues(R.array.turbo_step);
        listTurbo.setTitle(R.string.ptzTurbo);
        // The summary and the selected value both show the saved step. Entries and values come from
        // the same turbo_step array, so the shown text is also the stored value.
        listTurbo.setSummary(PelmetraLib.pref_turbo_step);
        listTurbo.setDialogTitle(R.string.ptzTurbo);
        listTurbo.setValue(PelmetraLib.pref_turbo_step);
		listTurbo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
        	// Returning true lets the list accept and store the pick; the summary is set by hand
        	// because it is not bound to the value.
        	public boolean onPreferenceChange(Preference preference, Object newValue)
        	{
        		listTurbo.setSummary(newValue.toString());
                return true;
            }
        });
		inlinePrefCat3.addPreference(listTurbo);
		
		if(DeviceList.PushNotifySupportFlag == true)
		{	
	        PreferenceCategory inlinePrefCat2 = new PreferenceCategory(this);
	        inlinePrefCat2.setTitle(R.string.guardConfig);
	        root.addPreference(inlinePrefCat2);
	
	        toggleSMV = new CheckBoxPreference(this);
	        toggleSMV.setKey("sm_vibrate");
	        toggleSMV.setTitle(R.string.guardVibrate);
	        toggleSMV.setDefaultValue(true);
	        toggleSMV.setSummary(R.string.guardVibrStr);
	        inlinePrefCat2.addPreference(toggleSMV);
	
	        toggleSMA = new CheckBoxPreference(this);
	        toggleSMA.setKey("sm_alarmvoice");
	        toggleSMA.setTitle(R.string.guardVoice);
	        toggleSMA.setDefaultValue(true);
	        toggleSMA.setSummary(R.string.guardVoiceStr);
	        inlinePrefCat2.addPreference(toggleSMA);
		}
        
        return root;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Concatenating with an empty string stores booleans as the text "true" or "false", so
		// readers of these keys must compare strings rather than call getBoolean.
		SharedPreferences.Editor editor = settings.edit().putString("GESTURE_FLAG", "" + toggleGES.isChecked())
				.putString("RTSP_TURBO_STEP", "" + listTurbo.getValue());
		// Guard preferences exist only when push notification is supported
		if(toggleSMV != null && toggleSMA != null)
		{
			editor.putString("SM_VIBRATE", "" + toggleSMV.isChecked())
				.putString("SM_ALARM_VOICE", "" + toggleSMA.isChecked());
		}
		// The write finishes synchronously before the static step is updated, so the file and the
		// field agree afterwards.
		editor.commit();
		PelmetraLib.pref_turbo_step = listTurbo.getValue();
	}
	 
}
