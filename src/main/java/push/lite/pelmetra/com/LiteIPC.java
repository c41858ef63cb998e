/*
 * Holds per-camera settings with defaults: encrypted credentials, resolution, PTZ and zoom flags,
 * video port, firmware and manual recording.
 */
package push.lite.pelmetra.com;

public class LiteIPC
{
	public String UsernameEncrypt = "";
	public String PasswordEncrypt = "";	
	public String Resolution = "high";	
	public boolean ptz_control = false;
	public boolean ptz_zoom = false;	
	public String VideoPort = "";
	public String FirmwareVersion = "";	
	public boolean manual_record = true;
}
