package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetra.main.EagleEyes;

/**
 * The push preferences: the push registration (deviceRegistrationID, accountName, NoGoogle) and
 * which saved devices have push turned on ("1") or off ("0"), one entry per device list slot.
 */
public final class Push_Prefs implements TypeDefine {
	private static final String PREFS_NAME = "EAGLEEYES_PUSH_PREF";
	private static final String REG_PELMETRA = "REG_PELMETRA";

	private Push_Prefs() {
	}

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The push flag of every device list slot; a slot never stored is "0". */
	public static String[] getRegPelmetra(Context context) {
		String[] reg = new String[EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion ? 1 : 0]];
		String[] stored = get(context).getString(REG_PELMETRA, "").split(",");
		for (int i = 0; i < reg.length; i++)
			reg[i] = (i < stored.length && stored[i].equals("1")) ? "1" : "0";
		return reg;
	}

	public static void setRegPelmetra(Context context, String[] reg) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < reg.length; i++) {
			if (i > 0) sb.append(',');
			sb.append("1".equals(reg[i]) ? "1" : "0");
		}
		get(context).edit().putString(REG_PELMETRA, sb.toString()).commit();
	}
}
