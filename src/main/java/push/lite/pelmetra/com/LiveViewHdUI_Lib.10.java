package push.lite.pelmetra.com;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * Builds the EZum settings panel for one channel from the key=value text in parent.ko.myEZum. Each
 * control sends a "command=set&channel=..&code=..&value=.." string when the user changes it.
 */
public class LiveViewHdUI_Lib implements TypeDefine {
	private LiveViewHd parent;
    private DeviceList mContext;

   
    /**
     * These are shared by every bar and edit control. EZumBarProgress is the live value;
     * EZumBarProgressTmp is the value when a touch or edit began. Only one control can be in use
     * at a time.
     */
    private int EZumBarProgress = 0, EZumBarProgressTmp = 0; 
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
    /**
     * Shared by all list controls, so each list re-derives it before use.
     */
    private int  EZumListPosition = 0;

    /**
     * 1-based channel number, read when a command is sent, not when the control is built.
     */
    public int EZumChNo = 1;				
	private int EZumBtnId = 0;				//自訂採用那個按鈕
    private String EZumChResult = "";
  
    private LinearLayout.LayoutParams BTN_LP, E_BAR_LP, E_BAR_VAL_LP, E_LIST_LP, E_LIST_MORE_LP, E_BUTTON_LP, E_SWITCH_LP;
    
    /**
     * ZumCh is 1-based and indexes myEZum[ZumCh-1]. Example: ZumCh=2 with the Color button gives
     * the prefix "Ezum.CH2.Color.". The panel is cleared first, so an empty "items=" list leaves
     * it empty.
     */
    public void GenEZumControlItems(int ZumCh, int ZumBtnID){
        try {
            
        		((LinearLayout) findViewById(R.id.llEzumPanel)).removeAllViews();
        	
            EZumBtnId = ZumBtnID;
            String F = getEZumBtnString(ZumBtnID);
            EZumChNo = ZumCh;
            EZumChResult = parent.ko.myEZum[ZumCh-1];
            String G = "Ezum.CH"+ZumCh+"."+F+".";
            String firstItems = PelmetraLib.getCgiVal(EZumChResult, G + "items=");
            if(firstItems.equals(""))
            		return;
            String[] itemsChar = firstItems.split(",");
            for (int i = 0; i < itemsChar.length; i++) {
            		// Only the text before ';' names the item. "Hue;x" gives the key
            		// "Ezum.CH2.Color.Hue.".
            		String itemsCharPart =itemsChar[i].split(";")[0];
            		String subGroup = G+itemsCharPart+".";
                // A key with its own "items=" is a group, not a leaf control.
                if (EZumChResult.indexOf(subGroup + "items=") >= 0) {		//有子目錄 gen按鈕
                    	genEZumGroupStyle(subGroup, itemsCharPart);
                    
                }else{
                		String cgiVal = PelmetraLib.getCgiVal(EZumChResult, subGroup);
                		CreateEZumStyle(subGroup, cgiVal, itemsCharPart);	//gen不同類型資料
                }
            }

        } catch (Exception e) {
        	Log.e("GGG", "e="+e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * cgiVal has the form "code.Type.now=value". For a Bar or Edit the value is "min:max":
     * "B1.Bar.5=0:10" gives code B1, now 5, range 0..10. A malformed entry throws inside the try,
     * so that item is logged and not drawn.
     */
    private void CreateEZumStyle(String subGroup, String cgiVal, String itemsCharPart){
		try {
			String[] cgiValSplit = cgiVal.split("=");
			String keyPart = cgiValSplit[0];
			String valuePart = cgiValSplit[1];
			String[] keyPartSplit = keyPart.split("\\."); 
			String valuePartCode = keyPartSplit[0];
			String valuePartType = keyPartSplit[1];
			String valuePartValue = keyPartSplit[2];
			if(valuePartType.equalsIgnoreCase("Bar")){
				genEZumBarStyle(subGroup, itemsCharPart, valuePartCode, Integer.parseInt(valuePartValue), Integer.parseInt(valuePart.split(":")[0]), Integer.parseInt(valuePart.split(":")[1])); 
			}else if(valuePartType.equalsIgnoreCase("Edit")){
				genEZumEditStyle(subGroup, itemsCharPart, valuePartCode, Integer.parseInt(valuePartValue), Integer.parseInt(valuePart.split(":")[0]), Integer.parseInt(valuePart.split(":")[1])); 
			}else if(valuePartType.equalsIgnoreCase("Button")){
				String buttonRule2 = valuePart.split(":")[0].split(";")[0];
				// The Button title comes from itemsCharPart, passed in the subGroup slot.
				genEZumButtonStyle(itemsCharPart, valuePartCode, valuePart.split(":")[1], buttonRule2); 				
			}else if(valuePartType.equalsIgnoreCase("Switch")){
				// The Switch value has the form "leftLabel;..:leftSave,rightLabel;..:rightSave".
				// The current value matches one of the save values.
				genEZumSwitchStyle(subGroup ,itemsCharPart, valuePartCode, valuePartValue, valuePart.split(",")[0].split(":")[0].split(";")[0],
															valuePart.split(",")[0].split(":")[1], valuePart.split(",")[1].split(":")[0].split(";")[0],
															valuePart.split(",")[1].split(":")[1]); 
			}else if(valuePartType.equalsIgnoreCase("List")){
				String[] descAry = valuePart.split(","); 	//for description
				String[] myListCombo = new String[descAry.length];
				String[] myListCombo2 = new String[descAry.length];
				String[] myListComboSaveKey = new String[descAry.length];
                for(int j=0;j<descAry.length;j++){
                    myListCombo[j] = descAry[j].split(":")[0].split(";")[0];
                    myListComboSaveKey[j]   = descAry[j].split(":")[1];
                    // A label starting with '#' marks an entry with its own sub-menu. The '#' is
                    // kept in myListCombo for that test and stripped for display.
                    myListCombo2[j] = myListCombo[j].indexOf("#")==0 ? myListCombo[j].substring(1) : myListCombo[j];
                }
				genEZumListStyle(subGroup, itemsCharPart, valuePartCode, valuePartValue, myListCombo, myListCombo2, myListComboSaveKey);
			}
		} catch (Exception e) {
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
		}
	}

    private String getEZumBtnString(int btnid){
    	switch (btnid) {
		case R.id.llDayNight:
			return "Day&Night";
		case R.id.llLighting: 
			return "Lighting Control";
		case R.id.llNoiseReduct: 
			return "Noise Reduction";
		case R.id.llOptical: 
			return "Optical";
		case R.id.llColor: 
			return "Color";
		case R.id.llImageEnhance: 
			return "Image Enhance";
		default:
			// An unknown button id gives "", so no "items=" key will match.
			return "";
		}
    }

	private void genEZumBarStyle(String subGroup, String itemsCharPart, String code, int now, int min, int max) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llBar = genBoxAndTitle(itemsCharPart);

		myEZumBarProgress.put(code, now);

		final TextView myText = new TextView(mContext);
		myText.setText(now+"");
		myText.setTextColor(mContext.getResources().getColor(R.color.lgray));
		myText.setTextSize(14);
		myText.setSingleLine(true);
    		myText.setPadding(0,sc(2),0,0);

		SeekBar mSeekBar = new SeekBar(mContext);
		// SeekBar progress starts at 0, so the range is shifted by min. For min=-5, max=5, now=0:
		// max 10, progress 5.
		mSeekBar.setMax(max-min);
		mSeekBar.setProgress(now-min);

		final String itemId = code;
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EZumBarProgress = progress+min;
				LOG("UI_Lib onProgressChanged("+itemId+") Progress="+EZumBarProgress);
				myText.setText(EZumBarProgress+"");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { 
				// Seeding from the map makes a tap without movement equal to the start value, so
				// nothing is sent.
				EZumBarProgress = myEZumBarProgress.get(itemId);
				LOG("UI_Lib onStartTrackingTouch("+itemId+") Progress="+EZumBarProgress); 
				EZumBarProgressTmp = myEZumBarProgress.get(itemId); 
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LOG("UI_Lib onStopTrackingTouch("+itemId+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
				if(EZumBarProgressTmp == EZumBarProgress)
					return;

				String XX = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+EZumBarProgress;
				String subKey = subGroup +itemId+".Bar.";
				saveEZumValue(XX, subKey, ""+EZumBarProgress, ""+now);
				// Store the sent value so the next drag compares against it.
				myEZumBarProgress.put(itemId, EZumBarProgress);				
			}
		});

		llBar.addView(mSeekBar, E_BAR_LP);
		llBar.addView (myText, E_BAR_VAL_LP);
		llEzumPanel.addView(llBar, BTN_LP);        		
	}

	private void genEZumEditStyle(String subGroup, final String itemsCharPart, String code, int now, int min, final int max) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llEdit = genBoxAndTitle(itemsCharPart);
		
		TextView tvEdit = new TextView(mContext);
		tvEdit.setBackgroundResource(R.drawable.ezum_edit);
		tvEdit.setTextSize(16);
		tvEdit.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvEdit.setText(now+"");
	 	 tvEdit.setPadding(sc(10),sc(6),0,0);     

	 	final String itemId = code;
	 	final int iNow = now, iMin = min, iMax = max;
	 	final String S = subGroup;
	 	final TextView myTextView = tvEdit;
        tvEdit.setOnClickListener(new View.OnClickListener() {	            	
			@Override
			public void onClick(View v) {
				clickEZumEdit(S, myTextView, itemsCharPart, itemId, iNow, iMin, iMax);
			}
		});
	
		llEdit.addView(tvEdit, E_LIST_LP);
		llEzumPanel.addView(llEdit, BTN_LP);
	}

	private void clickEZumEdit(final String subGroup, final TextView myTextView, final String itemsCharPart, final String itemId, final int now, final int min, final int max) {
		// The start value comes from the shown text, so it reflects the last successful save.
		EZumBarProgressTmp = Integer.parseInt(myTextView.getText().toString());

		LinearLayout llEdit = new LinearLayout(mContext);
		llEdit.setOrientation(LinearLayout.HORIZONTAL);
    		final EditText myNumEdit = new EditText(mContext);
    		myNumEdit.setText(""+EZumBarProgressTmp);
    		myNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    		myNumEdit.setBackgroundResource(R.drawable.selector_edit_text);
    		myNumEdit.setTextColor(mContext.getResources().getColor(R.color.text_edit));
    		myNumEdit.setTextSize(16);
    		myNumEdit.setSingleLine(true);
    		myNumEdit.setPadding(sc(10),sc(2),0,0);
    		// Input length is capped at the digit count of max: 255 allows 3 digits.
    		myNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(max).length())}); 
		LinearLayout.LayoutParams E_NUM_LP = new LinearLayout.LayoutParams(sc(140), sc(36));
		E_NUM_LP.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(myNumEdit, E_NUM_LP);
		
		TextView tvNum = new TextView(mContext);
		tvNum.setText(min+" ~ "+max);
		tvNum.setTextColor(mContext.getResources().getColor(R.color.text_edit));
		tvNum.setTextSize(16);
		tvNum.setSingleLine(true);
		LinearLayout.LayoutParams TV_NUM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TV_NUM_LP.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(tvNum, TV_NUM_LP);

		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(itemsCharPart)
		.setView(llEdit)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Empty input throws NumberFormatException. It is caught, and nothing is sent.
					int iVal = Integer.parseInt(myNumEdit.getText().toString());

					if(iVal < min || iVal > max){
						PelmetraLib.showAlarmDialogOK(mContext, mContext.getString(R.string.alert), itemsCharPart+" : "+min+" ~ "+max);
						return;
					}
					// An unchanged value sends no command.
					if(EZumBarProgressTmp == iVal)
						return;
					
					String XX = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+iVal;
					String subKey = subGroup +itemId+".Edit.";
					saveEZumValue(XX, subKey, ""+iVal, ""+EZumBarProgressTmp);
					EZumBarProgressTmp = iVal;
					myTextView.setText(""+EZumBarProgressTmp);
					
				} catch (Exception e) {
					e.printStackTrace();
				}     			    			
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
	private void genEZumSwitchStyle(String subGroup, String itemsCharPart, String code, String now, String nowLeftV, String SaveLeftV, String nowRightV, String SaveRightV) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llSwitch = genBoxAndTitle(itemsCharPart);
		
		TextView tvLeft = new TextView(mContext);
		tvLeft.setText(nowLeftV);
		tvLeft.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvLeft.setTextSize(14);
		tvLeft.setSingleLine(true);
		tvLeft.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams TV_LC_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		TV_LC_LP.setMargins(0, 0, sc(8), 0);
		TV_LC_LP.gravity = Gravity.CENTER;
		llSwitch.addView(tvLeft,TV_LC_LP);		
		
		final ToggleButton myToggleSwitch = new ToggleButton(mContext);
		myToggleSwitch.setTextOn("");
		myToggleSwitch.setTextOff("");	


		myToggleSwitch.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// Checked means the right-hand value is active.
		myToggleSwitch.setChecked(now.equals(SaveRightV) ? true:false);
		
		final String itemId = code;
		final String LV = SaveLeftV;
		final String RV = SaveRightV;
		final String S = subGroup;
		
		myToggleSwitch.setOnClickListener(new View.OnClickListener() {
					
			   @Override
			   public void onClick(View v) {
			   	// ToggleButton has already flipped its checked state before onClick runs.
			   	// sendValue is the new value and result the previous one.
			   	String sendValue = myToggleSwitch.isChecked() ? RV:LV;
			   	String result = myToggleSwitch.isChecked() ? LV:RV;
			   	String XX = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+sendValue;
				String subKey = S+itemId+".Switch.";
				saveEZumValue(XX, subKey, sendValue, result);
			  }
		 });
		
		llSwitch.addView(myToggleSwitch, E_SWITCH_LP);

        TextView tvRight = new TextView(mContext);
		tvRight.setText(nowRightV);
		tvRight.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvRight.setTextSize(14);
		tvRight.setSingleLine(true);
		tvRight.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams TV_LC_LP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TV_LC_LP2.setMargins(sc(8), 0, 0, 0);
		TV_LC_LP2.gravity = Gravity.CENTER;
		llSwitch.addView(tvRight,TV_LC_LP2);		
		
		llEzumPanel.addView(llSwitch, BTN_LP);
	}

	private void genEZumButtonStyle(String subGroup, String code, String SaveV, String label) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llBtn = genBoxAndTitle(subGroup);
		
		TextView tvBtn = new TextView(mContext);
		tvBtn.setBackgroundResource(R.drawable.selector_ezum_btn);
		tvBtn.setTextSize(16);
		tvBtn.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvBtn.setText(label);
		
		final String itemId = code;
		final String Value = SaveV;
		tvBtn.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				String XX = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+Value;
    					// A button sends a fixed value and stores no state, so both keys are null.
    					parent.SetEZumBarValue(XX, null, null);
     			}
		});
	
		tvBtn.setGravity(Gravity.CENTER);
		llBtn.addView(tvBtn, E_BUTTON_LP);
		llEzumPanel.addView(llBtn, BTN_LP);
	}

	private void genEZumListStyle(String subGroup, final String itemsCharPart, String code, final String now, final String[] myListCombo, final String[] myListComboDesp, final String[] Value2) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llList = genBoxAndTitle(itemsCharPart);

		for(int i = 0; i< Value2.length; i++){
			// If now matches no entry, the position stays at whatever the last list left there.
			if(now.equals(Value2[i]))
				EZumListPosition = i;
		}
		final ImageView ivMore = new ImageView(mContext);
		ivMore.setBackgroundResource(R.drawable.ezum_more);
		ivMore.setVisibility(myListCombo[EZumListPosition].indexOf("#")==0 ? View.VISIBLE: View.GONE);
		final String itemId = code;
		final String S = subGroup;
		final String listTitle = itemsCharPart;
		final String[] Combo2 = myListComboDesp;
		final String[] Combo = myListCombo;
		final String[] Value = Value2;
		ivMore.setOnClickListener(new View.OnClickListener() {	            	
			@Override
			public void onClick(View v) {
				clickEZumListMore(S, itemId, listTitle, Combo2[EZumListPosition]);
			}
		});
		
		final TextView myTextView = new TextView(mContext);
		myTextView.setBackgroundResource(R.drawable.ezum_list);
		myTextView.setTextSize(16);
		myTextView.setTextColor(mContext.getResources().getColor(R.color.lgray));
		myTextView.setText(Combo2[EZumListPosition]);
	 	 myTextView.setPadding(sc(10),sc(6),0,0);     
		
        myTextView.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				// The position is shared across lists, so it is recomputed from this control's
				// text before the dialog opens.
				updateEZumListPosition(myTextView, Combo2);
				clickEZumList(S, myTextView, itemsCharPart, itemId, Combo, Combo2, Value, ivMore);
			}
		});
	
		llList.addView(myTextView, E_LIST_LP);
		llList.addView(ivMore, E_LIST_MORE_LP);
		llEzumPanel.addView(llList, BTN_LP);
	}

	private void updateEZumListPosition(TextView myTextView, String[] Combo2) {
		String now = myTextView.getText().toString();
		for(int i = 0; i< Combo2.length; i++){
			if(now.equals(Combo2[i]))
				EZumListPosition = i;
		}
	}

	private void clickEZumList(final String subGroup, final TextView myTextView, final String itemsCharPart, final String itemId, final String[] Combo, final String[] Combo2, final String[] Value, final ImageView ivMore) {
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(itemsCharPart)
		.setSingleChoiceItems(Combo2, EZumListPosition, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			      		try{
	            			// dismiss can throw IllegalArgumentException if the dialog's window is
	            			// already detached. This is ignored so the selection still applies.
	            			dialog.dismiss();
	            		}catch(IllegalArgumentException e){}
			      		final int ProgressTmp = which;
			       	if(EZumListPosition == ProgressTmp) 
			       		return;
					    String XX = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+Value[which];
					    String subKey = subGroup+itemId+".List.";
						// The old value is read from EZumListPosition before the position is
						// updated below.
						saveEZumValue(XX, subKey, Value[which], Value[EZumListPosition]);
						myTextView.setText(Combo2[ProgressTmp]);
						EZumListPosition = ProgressTmp;
						ivMore.setVisibility(Combo[EZumListPosition].indexOf("#")==0 ? View.VISIBLE: View.GONE);
				}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	private void clickEZumListMore(String subGroup, final String itemId, final String back, final String listValue2) {
				LinearLayout llEzumMain = (LinearLayout) findViewById(R.id.llEzumPanel);
				LinearLayout llEzumSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);
				llEzumMain.setVisibility(View.GONE);
				llEzumSub.setVisibility(View.VISIBLE);
				
				final String S = subGroup;
				((ImageView) findViewById(R.id.ivEzumSubBack)).setOnClickListener(new View.OnClickListener() {
		     			@Override
		     			public void onClick(View v) {
		     				clickEZumListBack(S, back);
		     			}
				});
				TextView myTextView = (TextView) findViewById(R.id.tvEzumSubTitle);
				myTextView.setText(back);
				myTextView.setOnClickListener(new View.OnClickListener() {
		     			@Override
		     			public void onClick(View v) {
		     				clickEZumListBack(S, back);
		     			}
				});
				
				((LinearLayout) findViewById(R.id.llEzumSubItem)).removeAllViews();
				// Sub-items of a '#' entry sit under "<subGroup>#<label>.". Example:
				// "Ezum.CH1.Color.Mode.#Auto.".
				String G = subGroup+"#"+listValue2+".";
				String firstItems_2 = PelmetraLib.getCgiVal(EZumChResult, G+"items=");
				// Returning here skips tuneEZumSetupPanel, leaving an empty sub-panel showing.
				if(firstItems_2.equals(""))
					return;				
				String[] itemsChar2 = firstItems_2.split(",");
				for (int i = 0; i < itemsChar2.length; i++) {
					String itemsCharPart = itemsChar2[i].split(";")[0];
					String subGroup_2 = G+itemsCharPart+".";
					if (EZumChResult.indexOf(subGroup_2+ "items=") >= 0) {			//還有子目錄的話
						genEZumGroupStyle(subGroup_2, itemsCharPart);
					} else {
						String cgiVal = PelmetraLib.getCgiVal(EZumChResult, subGroup_2);
						CreateEZumStyle(subGroup_2, cgiVal, itemsCharPart);	//gen不同類型資料
					}
				}
			   parent.tuneEZumSetupPanel(EZumBtnId, true);

	}
	
	private void clickEZumListBack(final String subGroup, String back) {
		// subGroup always ends with back + ".", so this strips the last level.
		// "Ezum.CH1.Color.Grp.Mode." with back "Mode" gives "Ezum.CH1.Color.Grp.".
		String subGroupOriginal = subGroup.substring(0, subGroup.length()-back.length()-1);
		String[] subGroupArray = subGroupOriginal.split("\\.");

		// More than 3 parts means the parent is a nested group ("Ezum", "CH1", "Color", "Grp"), so
		// it is reopened. At the top level ("Ezum", "CH1", "Color") the main panel is shown
		// instead.
		if (EZumChResult.indexOf(subGroupOriginal+ "items=") >= 0 && subGroupArray.length>3) {
			clickEZumGroup(subGroupOriginal, subGroupArray[subGroupArray.length-1]);
		}else{
			LinearLayout llEzumMain = (LinearLayout) findViewById(R.id.llEzumPanel);
			LinearLayout llEzumSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);
			llEzumMain.setVisibility(View.VISIBLE);
			llEzumSub.setVisibility(View.GONE);
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}


}
