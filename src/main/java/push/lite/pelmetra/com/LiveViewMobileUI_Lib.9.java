package push.lite.pelmetra.com;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LiveViewMobileUI_Lib implements TypeDefine {
    private LiveOO o = new LiveOO();
    
    public int EZumChNo = 1;
    private int EZumBtnId = 0;
    private String EZumChResult = "";
    
    private LiveViewMobileUI parent;
    
    /**
     * Rebuilds the EZum panel for channel chNo (1-based) and the feature chosen by btnId. It
     * clears the old controls first, so a channel without that feature ends with an empty panel,
     * not stale controls.
     */
    public void GenEZumControlItems(int chNo, int btnId) {
    	try {
	    	//根据btnId，获取所需的字符串
	    	LinearLayout ll = (LinearLayout) findViewById(R.id.llEzumPanel);
	    	ll.removeAllViews();
	    	
	    	// Both fields are stored before any parsing, so they reflect the latest request even
	    	// when the method returns early.
	    	EZumBtnId = btnId;
	    	String refCmd = getEZumBtnString(btnId);
	    	EZumChNo = chNo;		//有可能是其他通道
	    	
	    	// chNo - 1 indexes myEZum. A chNo of 0 or past the array end throws, and the catch
	    	// below only logs it, leaving the panel empty.
	    	EZumChResult = o.myEZum[chNo - 1];
	    	String sub = "Ezum.CH" + chNo + "." + refCmd + ".";		//例如Ezum.CH1.Defog.
	    	String list = PelmetraLib.getCgiVal(EZumChResult, sub + "items=");		//如果没有该功能则返回空字符串
	    	if (list.equals("")) return;
	    	String[] itemArray = list.split(",");
    		for (int i = 0; i < itemArray.length; i++) {
    			// Each entry reads "name;..." and only the text before the first ';' is used as
    			// the key segment.
    			String itemName = itemArray[i].split(";")[0];
    			String subItem = sub + itemName + ".";	
    			
    			// An item that has its own "items=" key is a group of sub-items and is built as a
    			// group, not as a single control.
    			if (EZumChResult.indexOf(subItem + "items=") >= 0) {		//先进行分组
    				genEZumGroupStyle(subItem, itemName);
    			} else {
    				String item = PelmetraLib.getCgiVal(EZumChResult, subItem);
    				CreateEZumStyle(subItem, item, itemName);
    			}
    		}
    	} catch (Exception e) {
    		Log.e("GGG", "e=" + e.toString());
    		e.printStackTrace();
    	}
    }
    
    /**
     * Expects item as "<id>.<type>.<current>=<spec>". For example "Lvl.Bar.5=0:10" gives id Lvl,
     * type Bar, current 5 and the range values 0 and 10. Any parse failure is caught here, so only
     * this one control is skipped and the caller goes on to the next item.
     */
    private void CreateEZumStyle(String sub, String item, String itemName) {
    	try {
			String[] a = item.split("=");
			// The split is on '.', so id, type and current value must not contain dots. Fields
			// after the third are ignored.
			String[] b = a[0].split("\\.");
			String itemId = b[0];						//id为参数名
			String itemType = b[1];
			String itemNowValue = b[2];
			// Without an '=' in item, a[1] throws and no control is created.
			String c = a[1];
			if (itemType.equalsIgnoreCase("Bar")) {
				// Bar and Edit need integer current and range values. A non-numeric value throws
				// NumberFormatException, which is caught below.
				genEZumBarStyle(sub, itemName, itemId, Integer.parseInt(itemNowValue), Integer.parseInt(c.split(":")[0]), Integer.parseInt(c.split(":")[1]));
			} else if(itemType.equalsIgnoreCase("Edit")) {
				genEZumEditStyle(sub, itemName, itemId, Integer.parseInt(itemNowValue), Integer.parseInt(c.split(":")[0]), Integer.parseInt(c.split(":")[1]));
			} else if(itemType.equalsIgnoreCase("Button")) {
				// Button spec is "desc;...:value". The label is cut at the first ';' and the value
				// is the text after the first ':'.
				String desc = c.split(":")[0].split(";")[0];
				genEZumButtonStyle(itemName, itemId, c.split(":")[1], desc);
			} else if(itemType.equalsIgnoreCase("Switch")) {
				// Switch uses only the first two comma entries. Extra entries are ignored, and
				// fewer than two throw.
				String s1 = c.split(",")[0].split(":")[0].split(";")[0];		//str1
				String s2 = c.split(",")[0].split(":")[1];						//val1
				String s3 = c.split(",")[1].split(":")[0].split(";")[0];		//str2
				String s4 = c.split(",")[1].split(":")[1];						//val2
				genEZumSwitchStyle(sub, itemName, itemId, itemNowValue, s1, s2, s3, s4);		//itemNowValue为当前选中哪一个，s1,s2为左，s3,s4为右
			} else if (itemType.equalsIgnoreCase("List")) {
				//要处理单独有#的情况
				String[] b2 = c.split(",");
				String[] te1 = new String[b2.length];
				String[] te2 = new String[b2.length];
				String[] te3 = new String[b2.length];
				// Every List entry must contain ':'. One leading '#' is stripped for te2, and a
				// '#' elsewhere in the label is kept.
				for (int j = 0; j < b2.length; j++) {
					te1[j] = b2[j].split(":")[0].split(";")[0];
					te3[j] = b2[j].split(":")[1];
					if (te1[j].indexOf("#") == 0) {
						te2[j] = te1[j].substring(1);						//#Disable处理成Disable
					} else {
						te2[j] = te1[j];
					}
				}
				genEZumListStyle(sub, itemName, itemId, itemNowValue, te1, te2, te3);		//te1为处理#前，te2为处理#后
			}
		} catch (Exception e) {
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
    }
    
    /**
     * Shows one relay slot per entry in listAlarmOutBtns. Entry i fills slot i + 1, and only slots
     * 1 to 36 exist.
     */
    public void displayUoiRelayButtons() {
		// A null or empty list returns without touching any view.
		if ((parent.listAlarmOutBtns == null) || (parent.listAlarmOutBtns.size() < 1)) return;
		int key = parent.listAlarmOutBtns.size();
		for (int i = 0; i < key; i++) {
			int alarmOutIndex = i + 1;
			int llRelayBtnId;
			int tvRelayBtnId;
			int ibRelayBtnId;
			int ivArrowId;		//非0时显示翻页箭头
			// Slots are paged in fours. The slot that opens page n + 1 (5, 9, ..., 33) reveals the
			// right arrow of page n, so an arrow appears only when a next page has content. Slot
			// 36 closes page 9 and has no arrow.
			switch (alarmOutIndex) {				//页面上的排序
				case 1:
					llRelayBtnId = R.id.llUoiRelayBtn1;
					tvRelayBtnId = R.id.tvUoiRelayBtn1;
					ibRelayBtnId = R.id.ibUoiRelayBtn1;
					ivArrowId = 0;
					break;
				case 2:
					llRelayBtnId = R.id.llUoiRelayBtn2;
					tvRelayBtnId = R.id.tvUoiRelayBtn2;
					ibRelayBtnId = R.id.ibUoiRelayBtn2;
					ivArrowId = 0;
					break;
				case 3:
					llRelayBtnId = R.id.llUoiRelayBtn3;
					tvRelayBtnId = R.id.tvUoiRelayBtn3;
					ibRelayBtnId = R.id.ibUoiRelayBtn3;
					ivArrowId = 0;
					break;
				case 4:
					llRelayBtnId = R.id.llUoiRelayBtn4;
					tvRelayBtnId = R.id.tvUoiRelayBtn4;
					ibRelayBtnId = R.id.ibUoiRelayBtn4;
					ivArrowId = 0;
					break;
				case 5:
					llRelayBtnId = R.id.llUoiRelayBtn5;
					tvRelayBtnId = R.id.tvUoiRelayBtn5;
					ibRelayBtnId = R.id.ibUoiRelayBtn5;
					ivArrowId = R.id.ivUoiRelayBtnPage1ArrowRight;
					break;
				case 6:
					llRelayBtnId = R.id.llUoiRelayBtn6;
					tvRelayBtnId = R.id.tvUoiRelayBtn6;
					ibRelayBtnId = R.id.ibUoiRelayBtn6;
					ivArrowId = 0;
					break;
				case 7:
					llRelayBtnId = R.id.llUoiRelayBtn7;
					tvRelayBtnId = R.id.tvUoiRelayBtn7;
					ibRelayBtnId = R.id.ibUoiRelayBtn7;
					ivArrowId = 0;
					break;
				case 8:
					llRelayBtnId = R.id.llUoiRelayBtn8;
					tvRelayBtnId = R.id.tvUoiRelayBtn8;
					ibRelayBtnId = R.id.ibUoiRelayBtn8;
					ivArrowId = 0;
					break;	
				case 9:
					llRelayBtnId = R.id.llUoiRelayBtn9;
					tvRelayBtnId = R.id.tvUoiRelayBtn9;
					ibRelayBtnId = R.id.ibUoiRelayBtn9;
					ivArrowId = R.id.ivUoiRelayBtnPage2ArrowRight;
					break;
				case 10:
					llRelayBtnId = R.id.llUoiRelayBtn10;
					tvRelayBtnId = R.id.tvUoiRelayBtn10;
					ibRelayBtnId = R.id.ibUoiRelayBtn10;
					ivArrowId = 0;
					break;
				case 11:
					llRelayBtnId = R.id.llUoiRelayBtn11;
					tvRelayBtnId = R.id.tvUoiRelayBtn11;
					ibRelayBtnId = R.id.ibUoiRelayBtn11;
					ivArrowId = 0;
					break;
				case 12:
					llRelayBtnId = R.id.llUoiRelayBtn12;
					tvRelayBtnId = R.id.tvUoiRelayBtn12;
					ibRelayBtnId = R.id.ibUoiRelayBtn12;
					ivArrowId = 0;
					break;	
				case 13:
					llRelayBtnId = R.id.llUoiRelayBtn13;
					tvRelayBtnId = R.id.tvUoiRelayBtn13;
					ibRelayBtnId = R.id.ibUoiRelayBtn13;
					ivArrowId = R.id.ivUoiRelayBtnPage3ArrowRight;
					break;
				case 14:
					llRelayBtnId = R.id.llUoiRelayBtn14;
					tvRelayBtnId = R.id.tvUoiRelayBtn14;
					ibRelayBtnId = R.id.ibUoiRelayBtn14;
					ivArrowId = 0;
					break;
				case 15:
					llRelayBtnId = R.id.llUoiRelayBtn15;
					tvRelayBtnId = R.id.tvUoiRelayBtn15;
					ibRelayBtnId = R.id.ibUoiRelayBtn15;
					ivArrowId = 0;
					break;
				case 16:
					llRelayBtnId = R.id.llUoiRelayBtn16;
					tvRelayBtnId = R.id.tvUoiRelayBtn16;
					ibRelayBtnId = R.id.ibUoiRelayBtn16;
					ivArrowId = 0;
					break;
				case 17:
					llRelayBtnId = R.id.llUoiRelayBtn17;
					tvRelayBtnId = R.id.tvUoiRelayBtn17;
					ibRelayBtnId = R.id.ibUoiRelayBtn17;
					ivArrowId = R.id.ivUoiRelayBtnPage4ArrowRight;
					break;
				case 18:
					llRelayBtnId = R.id.llUoiRelayBtn18;
					tvRelayBtnId = R.id.tvUoiRelayBtn18;
					ibRelayBtnId = R.id.ibUoiRelayBtn18;
					ivArrowId = 0;
					break;
				case 19:
					llRelayBtnId = R.id.llUoiRelayBtn19;
					tvRelayBtnId = R.id.tvUoiRelayBtn19;
					ibRelayBtnId = R.id.ibUoiRelayBtn19;
					ivArrowId = 0;
					break;
				case 20:
					llRelayBtnId = R.id.llUoiRelayBtn20;
					tvRelayBtnId = R.id.tvUoiRelayBtn20;
					ibRelayBtnId = R.id.ibUoiRelayBtn20;
					ivArrowId = 0;
					break;
				case 21:
					llRelayBtnId = R.id.llUoiRelayBtn21;
					tvRelayBtnId = R.id.tvUoiRelayBtn21;
					ibRelayBtnId = R.id.ibUoiRelayBtn21;
					ivArrowId = R.id.ivUoiRelayBtnPage5ArrowRight;
					break;
				case 22:
					llRelayBtnId = R.id.llUoiRelayBtn22;
					tvRelayBtnId = R.id.tvUoiRelayBtn22;
					ibRelayBtnId = R.id.ibUoiRelayBtn22;
					ivArrowId = 0;
					break;
				case 23:
					llRelayBtnId = R.id.llUoiRelayBtn23;
					tvRelayBtnId = R.id.tvUoiRelayBtn23;
					ibRelayBtnId = R.id.ibUoiRelayBtn23;
					ivArrowId = 0;
					break;
				case 24:
					llRelayBtnId = R.id.llUoiRelayBtn24;
					tvRelayBtnId = R.id.tvUoiRelayBtn24;
					ibRelayBtnId = R.id.ibUoiRelayBtn24;
					ivArrowId = 0;
					break;
				case 25:
					llRelayBtnId = R.id.llUoiRelayBtn25;
					tvRelayBtnId = R.id.tvUoiRelayBtn25;
					ibRelayBtnId = R.id.ibUoiRelayBtn25;
					ivArrowId = R.id.ivUoiRelayBtnPage6ArrowRight;
					break;
				case 26:
					llRelayBtnId = R.id.llUoiRelayBtn26;
					tvRelayBtnId = R.id.tvUoiRelayBtn26;
					ibRelayBtnId = R.id.ibUoiRelayBtn26;
					ivArrowId = 0;
					break;
				case 27:
					llRelayBtnId = R.id.llUoiRelayBtn27;
					tvRelayBtnId = R.id.tvUoiRelayBtn27;
					ibRelayBtnId = R.id.ibUoiRelayBtn27;
					ivArrowId = 0;
					break;
				case 28:
					llRelayBtnId = R.id.llUoiRelayBtn28;
					tvRelayBtnId = R.id.tvUoiRelayBtn28;
					ibRelayBtnId = R.id.ibUoiRelayBtn28;
					ivArrowId = 0;
					break;
				case 29:
					llRelayBtnId = R.id.llUoiRelayBtn29;
					tvRelayBtnId = R.id.tvUoiRelayBtn29;
					ibRelayBtnId = R.id.ibUoiRelayBtn29;
					ivArrowId = R.id.ivUoiRelayBtnPage7ArrowRight;
					break;
				case 30:
					llRelayBtnId = R.id.llUoiRelayBtn30;
					tvRelayBtnId = R.id.tvUoiRelayBtn30;
					ibRelayBtnId = R.id.ibUoiRelayBtn30;
					ivArrowId = 0;
					break;
				case 31:
					llRelayBtnId = R.id.llUoiRelayBtn31;
					tvRelayBtnId = R.id.tvUoiRelayBtn31;
					ibRelayBtnId = R.id.ibUoiRelayBtn31;
					ivArrowId = 0;
					break;
				case 32:
					llRelayBtnId = R.id.llUoiRelayBtn32;
					tvRelayBtnId = R.id.tvUoiRelayBtn32;
					ibRelayBtnId = R.id.ibUoiRelayBtn32;
					ivArrowId = 0;
					break;
				case 33:
					llRelayBtnId = R.id.llUoiRelayBtn33;
					tvRelayBtnId = R.id.tvUoiRelayBtn33;
					ibRelayBtnId = R.id.ibUoiRelayBtn33;
					ivArrowId = R.id.ivUoiRelayBtnPage8ArrowRight;
					break;
				case 34:
					llRelayBtnId = R.id.llUoiRelayBtn34;
					tvRelayBtnId = R.id.tvUoiRelayBtn34;
					ibRelayBtnId = R.id.ibUoiRelayBtn34;
					ivArrowId = 0;
					break;
				case 35:
					llRelayBtnId = R.id.llUoiRelayBtn35;
					tvRelayBtnId = R.id.tvUoiRelayBtn35;
					ibRelayBtnId = R.id.ibUoiRelayBtn35;
					ivArrowId = 0;
					break;
				case 36:
					llRelayBtnId = R.id.llUoiRelayBtn36;
					tvRelayBtnId = R.id.tvUoiRelayBtn36;
					ibRelayBtnId = R.id.ibUoiRelayBtn36;
					ivArrowId = 0;
					break;
				default:
					llRelayBtnId = 0;
					tvRelayBtnId = 0;
					ibRelayBtnId = 0;
					ivArrowId = 0;
					break;
			}
			// Entries past slot 36 fall to the default ids of 0 and are skipped.
			if ((llRelayBtnId == 0) || (tvRelayBtnId == 0) || (ibRelayBtnId == 0)) continue;
			// Resource ids are positive, so 0 here means no arrow for this slot.
			if (ivArrowId > 0) {
				ImageView ivArrow = (ImageView) findViewById(ivArrowId);
				if (ivArrow != null) {
					ivArrow.setVisibility(View.VISIBLE);
				}
			}
			TextView tvRelayBtn = (TextView) findViewById(tvRelayBtnId);
			// If the label view is missing, the whole slot is skipped and its image button and
			// layout stay as they were.
			if (tvRelayBtn == null) continue;
			LiveViewMobileUI.AlarmOutOO aoo = parent.listAlarmOutBtns.get(i);
			tvRelayBtn.setText(aoo.name);
			((ImageButton) findViewById(ibRelayBtnId)).setImageResource(aoo.Enable ? R.drawable.ptz_alarm_out_control_relay_on : R.drawable.ptz_alarm_out_control_relay_off);
			((LinearLayout) findViewById(llRelayBtnId)).setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * When bResource is true it returns the divider view id, otherwise the mic button id. micIndex
     * is expected in 1 to 16, and any other value, including 0, maps to channel 1.
     */
    private int GetNvrMicBtnId(boolean bResource, int micIndex) {
        switch (micIndex) {
        case 16:
            return (bResource) ? R.id.ivNvrMicCh16Divider : R.id.ibNvrMicCh16;
        case 15:
            return (bResource) ? R.id.ivNvrMicCh15Divider : R.id.ibNvrMicCh15;
        case 14:
            return (bResource) ? R.id.ivNvrMicCh14Divider : R.id.ibNvrMicCh14;
        case 13:
            return (bResource) ? R.id.ivNvrMicCh13Divider : R.id.ibNvrMicCh13;
        case 12:
            return (bResource) ? R.id.ivNvrMicCh11Divider :R.id.ibNvrMicCh12;
        case 11:
            return (bResource) ? R.id.ivNvrMicCh11Divider : R.id.ibNvrMicCh11;
        case 10:
            return (bResource) ? R.id.ivNvrMicCh10Divider : R.id.ibNvrMicCh10;
        case 9:
            return (bResource) ? R.id.ivNvrMicCh09Divider : R.id.ibNvrMicCh09;
        case 8:
            return (bResource) ? R.id.ivNvrMicCh08Divider : R.id.ibNvrMicCh08;
        case 7:
            return (bResource) ? R.id.ivNvrMicCh07Divider : R.id.ibNvrMicCh07;
        case 6:
            return (bResource) ? R.id.ivNvrMicCh05Divider :R.id.ibNvrMicCh06;
        case 5:
            return (bResource) ? R.id.ivNvrMicCh05Divider : R.id.ibNvrMicCh05;
        case 4:
            return (bResource) ? R.id.ivNvrMicCh04Divider : R.id.ibNvrMicCh04;
        case 3:
            return (bResource) ? R.id.ivNvrMicCh03Divider : R.id.ibNvrMicCh03;
        case 2:
            return (bResource) ? R.id.ivNvrMicCh02Divider : R.id.ibNvrMicCh02;
        case 1:
        default:
            return (bResource) ? R.id.ivNvrMicCh01Divider : R.id.ibNvrMicCh01;
        }
    }
    /**
     * Same mapping as GetNvrMicBtnId but with the "_h" view ids. Out-of-range indexes also fall
     * back to channel 1.
     */
    private int GetNvrMicBtnIdLand(boolean bResource, int micIndex) {
    	switch (micIndex) {
    	case 16:
    		return (bResource) ? R.id.ivNvrMicCh16Divider_h : R.id.ibNvrMicCh16_h;      
    	case 15:
    		return (bResource) ? R.id.ivNvrMicCh15Divider_h : R.id.ibNvrMicCh15_h;
    	case 14:
    		return (bResource) ? R.id.ivNvrMicCh14Divider_h : R.id.ibNvrMicCh14_h;
    	case 13:
    		return (bResource) ? R.id.ivNvrMicCh13Divider_h : R.id.ibNvrMicCh13_h;
    	case 12:
    		return (bResource) ? R.id.ivNvrMicCh12Divider_h :R.id.ibNvrMicCh12_h;
    	case 11:
    		return (bResource) ? R.id.ivNvrMicCh11Divider_h : R.id.ibNvrMicCh11_h;
    	case 10:
    		return (bResource) ? R.id.ivNvrMicCh10Divider_h : R.id.ibNvrMicCh10_h;
    	case 9:
    		return (bResource) ? R.id.ivNvrMicCh09Divider_h : R.id.ibNvrMicCh09_h;
    	case 8:
    		return (bResource) ? R.id.ivNvrMicCh08Divider_h : R.id.ibNvrMicCh08_h;
    	case 7:
    		return (bResource) ? R.id.ivNvrMicCh07Divider_h : R.id.ibNvrMicCh07_h;
    	case 6:
    		return (bResource) ? R.id.ivNvrMicCh05Divider_h :R.id.ibNvrMicCh06_h;
    	case 5:
    		return (bResource) ? R.id.ivNvrMicCh05Divider_h : R.id.ibNvrMicCh05_h;
    	case 4:
    		return (bResource) ? R.id.ivNvrMicCh04Divider_h : R.id.ibNvrMicCh04_h;
    	case 3:
    		return (bResource) ? R.id.ivNvrMicCh03Divider_h : R.id.ibNvrMicCh03_h;
    	case 2:
    		return (bResource) ? R.id.ivNvrMicCh02Divider_h : R.id.ibNvrMicCh02_h;
    	case 1:
    	default:
    		return (bResource) ? R.id.ivNvrMicCh01Divider_h : R.id.ibNvrMicCh01_h;
    	}
    }
}
