/*
 * Data holder of public fields, defaulting to off, empty strings and zero size.
 */
package push.lite.pelmetra.com;

public class HAOO {
	public boolean HA_Enable = false;
	public String HA_Version  = "";
	public String HA_Path = "";
	public String Alignment  = "";
	public int HA_Width  = 0;
	public int HA_Height = 0;
}
