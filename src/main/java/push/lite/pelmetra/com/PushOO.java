/*
 * Plain holder of push-related fields for one device and video: address, credentials, channel,
 * time range and flags. All fields are public and default to empty strings, 0 or false.
 */
package push.lite.pelmetra.com;

public class PushOO implements TypeDefine
{
	public String PlayMethod = "";
	public String MAC = "";
	public boolean CanPlay = false;
	public boolean IsCloud = false;
	public String uuid = "";
	
	public int ListSelectedIndex = 0;
	public String StartTime = "";
	public String EndTime = "";
    public int VideoChannel = 0;
    public String VideoTitle = "";
    public String VideoMessage = "";
    public String VideoUser = "";
    public String VideoPass = "";
    public String VideoIp = "";
    public int VideoPort = 0;
    public boolean AudioEnable = false;
    
    public boolean NewPushMethod = false;
    public PushOO()
    {
    	
    }
}
