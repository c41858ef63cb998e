/*
 * Holds one sub-entry: its LiveOO, subId from 1, uuid, channel number, audio flag and unique id.
 */
package push.lite.pelmetra.com;

public class MultiDevOO {	
	public LiveOO o = new LiveOO();
	public int subId = 1; 					// range <1...>
	
	public String uuid = "";
	public int chNo = 1;					// 1,2,3...
	public boolean AudioEn = false;			// Audio enable
	public String uniqueId = "";
}
