package push.lite.pelmetra.com;

import android.app.Activity;
import android.os.Bundle;

/**
 * Has no screen of its own: it clears the notification items and finishes at once.
 */
public class EagleEyes_Empty extends Activity implements TypeDefine{
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		//Clear notification bar items and close right away
		PelmetraLib.ClearNotifyBarItem(this);
		
		finish();
	}
}
