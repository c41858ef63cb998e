package push.lite.pelmetra.com;

public class MultiDevItemOO implements Cloneable{
	public int id = 1; 			// Listview's item index, range <1...>, 0:header
	public String Title = "";	// Listview's item title
	public boolean IsDisplayChTitle = false;	// controls whether child channel names are displayed
	
	public int childNo = 0;			// = MDO.length
	public MultiDevOO MDO[];		// not 1==MDO.length 狀況，e.g.：4CH 合併 4CH，僅 1DEV，但子MDO就有4個 
	
	/**
	 * Object.clone is shallow, so the clone shares the same MDO array and children.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
