package push.lite.pelmetra.com;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.HashMap;

/**
 * Builds the EZum setting rows (bar, edit, switch, button, list, group) inside the parent screen
 * and keeps EZumChResult in step with every value it sends.
 */
public class LiveViewMobileUI_Lib implements TypeDefine
{
	private LiveViewMobileUI parent;
	/**
	 * EZumBarProgress and EZumBarProgressTmp are shared by every bar and edit row, so each drag or
	 * dialog must reload them before use.
	 */
	private int EZumBarProgress = 0;
	private int EZumBarProgressTmp = 0;
	/**
	 * Last value sent per item code. It lets a bar restore the shared progress fields when its
	 * drag starts.
	 */
	private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
	/**
	 * Shared by all list rows. It is recomputed from the list's own data before each use, because
	 * another list may have moved it.
	 */
	private int EZumListPosition = 0;
	private LinearLayout.LayoutParams BTN_LP, E_BOX_LP, E_TITLE_LP, E_BAR_LP, E_BAR_VAL_LP, E_LIST_LP, E_LIST_MORE_LP, E_BUTTON_LP, E_SWITCH_LP;
	// consumes touches on the EZum panel so they do not reach the views behind it
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	};
	
	public int EZumChNo = 1;
	private int EZumBtnId = 0;
	/**
	 * Newline-separated key=value text. It is read with getCgiVal and rewritten line by line in
	 * saveEZumValue.
	 */
	private String EZumChResult = "";
	
	private void genEZumBarStyle(final String sPrefix, String sName, final String sItem, final int iNowVal, final int iMinVal, final int iMaxVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		myEZumBarProgress.put(sItem, iNowVal);
		final TextView etBarVal = new TextView(parent);
		etBarVal.setText("" + iNowVal);
		etBarVal.setTextColor(parent.getResources().getColor(R.color.lgray));
		etBarVal.setTextSize(14);
		etBarVal.setSingleLine(true);
		etBarVal.setPadding(0, sc(2), 0, 0);
		
		// SeekBar only runs from 0 to max, so the range is shifted by iMinVal. For example, min
		// -10, max 10 and now 3 give max 20 and progress 13.
		SeekBar seekbar = new SeekBar(parent);
		seekbar.setMax(iMaxVal-iMinVal);
		seekbar.setProgress(iNowVal-iMinVal);
		// The listener is attached after setProgress, so the initial position does not overwrite
		// the shared EZumBarProgress.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				LOG("UI_Lib onStopTrackingTouch("+sItem+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
				// A value is sent only when it differs from the value at touch start, so a tap
				// without movement sends nothing.
				if (EZumBarProgressTmp != EZumBarProgress)
				{
					String sCmd = "command=set&channel="+EZumChNo+"&code="+sItem+"&value="+EZumBarProgress;
					String sKey = sPrefix+sItem+".Bar.";
					// The old value passed here is iNowVal from when the row was built, not the
					// last value sent.
					saveEZumValue(sCmd, sKey, ""+EZumBarProgress, ""+iNowVal);
					
					myEZumBarProgress.put(sItem, EZumBarProgress);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Reloads this item's value into the shared field, since another bar may have
				// changed it since.
				EZumBarProgress = myEZumBarProgress.get(sItem);
				LOG("UI_Lib onStartTrackingTouch("+sItem+") Progress="+EZumBarProgress);
				EZumBarProgressTmp = myEZumBarProgress.get(sItem);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				EZumBarProgress = progress + iMinVal;
				LOG("UI_Lib onProgressChanged("+sItem+") Progress="+EZumBarProgress);
				etBarVal.setText("" + EZumBarProgress);
			}
		});
		llTitleBox.addView(seekbar, E_BAR_LP);
		llTitleBox.addView(etBarVal, E_BAR_VAL_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumBarStyle
	
	private void genEZumEditStyle(final String sPrefix, final String sName, final String sItem, final int iNowVal, final int iMinVal, final int iMaxVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		final TextView tvEdit = new TextView(parent);
		tvEdit.setBackgroundResource(R.drawable.ezum_edit);
		tvEdit.setTextSize(16);
		tvEdit.setTextColor(parent.getResources().getColor(R.color.lgray));
		tvEdit.setText("" + iNowVal);
		tvEdit.setPadding(sc(10), sc(6), 0, 0);
		tvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumEdit(sPrefix, tvEdit, sName, sItem, iNowVal, iMinVal, iMaxVal);
			}
		});
		llTitleBox.addView(tvEdit, E_LIST_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumEditStyle
	
	private void clickEZumEdit(final String sPrefix, final TextView tvEdit, final String sName, final String sItem, final int iNowVal, final int iMinVal, final int iMaxVal)
	{
		EZumBarProgressTmp = Integer.parseInt(tvEdit.getText().toString());
		LinearLayout llEdit = new LinearLayout(parent);
		llEdit.setOrientation(LinearLayout.HORIZONTAL);
		
		final EditText evEdit = new EditText(parent);
		evEdit.setText("" + EZumBarProgressTmp);
		evEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		evEdit.setBackgroundResource(R.drawable.selector_edit_text);
		evEdit.setTextColor(parent.getResources().getColor(R.color.text_edit));
		evEdit.setTextSize(16);
		evEdit.setSingleLine(true);
		evEdit.setPadding(sc(10), sc(2), 0, 0);
		InputFilter[] FilterArray = new InputFilter[1];
		// Input is capped at the digit count of iMaxVal. For example, max 255 allows 3 characters;
		// the range itself is checked on OK.
		FilterArray[0] = new InputFilter.LengthFilter(("" + iMaxVal).length());
		evEdit.setFilters(FilterArray);
		LinearLayout.LayoutParams ledt_lp = new LinearLayout.LayoutParams(sc(140), sc(36));
		ledt_lp.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(evEdit, ledt_lp);
		
		final TextView tvRange = new TextView(parent);
		tvRange.setText(iMinVal+" ~ "+iMaxVal);
		tvRange.setTextColor(parent.getResources().getColor(R.color.text_edit));
		tvRange.setTextSize(16);
		tvRange.setSingleLine(true);
		LinearLayout.LayoutParams lrg_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lrg_lp.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(tvRange, lrg_lp);
		
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(sName).setView(llEdit)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// Empty input makes parseInt throw, which is caught below. The dialog then
					// closes with no command sent.
					int iEditVal = Integer.parseInt(evEdit.getText().toString());
					if (iEditVal < iMinVal || iEditVal > iMaxVal)
					{
						PelmetraLib.showAlarmDialogOK(parent, parent.getString(R.string.alert), sName+" : "+iMinVal+" ~ "+iMaxVal);
					} else
					{
						// EZumBarProgressTmp holds the value shown when the dialog opened, so an
						// unchanged entry sends nothing.
						if (EZumBarProgressTmp != iEditVal)
						{
							String sCmd = "command=set&channel="+EZumChNo+"&code="+sItem+"&value="+iEditVal;
							String sKey = sPrefix+sItem+".Edit.";
							saveEZumValue(sCmd, sKey, ""+iEditVal, ""+EZumBarProgressTmp);
							EZumBarProgressTmp = iEditVal;
							tvEdit.setText("" + iEditVal);
						}
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	} //clickEZumEdit
	
	private void genEZumSwitchStyle(final String sPrefix, String sName, final String sItem, String sNowVal,
	                                String sLeftName, final String sLeftVal, String sRightName, final String sRightVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		TextView tv_left = new TextView(parent);
		tv_left.setText(sLeftName);
		tv_left.setTextColor(parent.getResources().getColor(R.color.lgray));
		tv_left.setTextSize(14);
		tv_left.setSingleLine(true);
		tv_left.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams lltv_l_lp = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		lltv_l_lp.setMargins(0, 0, sc(8), 0);
		lltv_l_lp.gravity = Gravity.CENTER;
		llTitleBox.addView(tv_left, lltv_l_lp);
		
		final ToggleButton tbSwitch = new ToggleButton(parent);
		tbSwitch.setTextOn("");
		tbSwitch.setTextOff("");
		tbSwitch.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// Checked means the right-hand value. Any other sNowVal shows as the left side.
		tbSwitch.setChecked(sNowVal.equals(sRightVal));
		tbSwitch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// ToggleButton has already flipped its state when onClick runs, so isChecked() is
				// the new state. The opposite value is passed on as the old one.
				final String sValue = tbSwitch.isChecked() ? sRightVal : sLeftVal;
				final String sKey = tbSwitch.isChecked() ? sLeftVal : sRightVal;
				String sCmd = "command=set&channel=" + EZumChNo + "&code=" + sItem + "&value=" + sValue;
				String saveKey = sPrefix + sItem + ".Switch.";
				saveEZumValue(sCmd, saveKey, sValue, sKey);
			}
		});
		llTitleBox.addView(tbSwitch, E_SWITCH_LP);
		
		TextView tv_right = new TextView(parent);
		tv_right.setText(sRightName);
		tv_right.setTextColor(parent.getResources().getColor(R.color.lgray));
		tv_right.setTextSize(14);
		tv_right.setSingleLine(true);
		tv_right.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lltv_r_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lltv_r_lp.setMargins(sc(8), 0, 0, 0);
		lltv_r_lp.gravity = Gravity.CENTER;
		llTitleBox.addView(tv_right, lltv_r_lp);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumSwitchStyle
	
	private void genEZumButtonStyle(String sName, String sKey, String sValue, String sVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		final String sItem = sKey;
		final String sItemValue = sValue;
		
		final TextView tvButton = new TextView(parent);
		tvButton.setBackgroundResource(R.drawable.selector_ezum_btn);
		tvButton.setTextSize(16);
		tvButton.setTextColor(parent.getResources().getColor(R.color.lgray));
		tvButton.setText(sVal);
		tvButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String sCmd = "command=set&channel=" + EZumChNo + "&code=" + sItem + "&value=" + sItemValue;
				// Buttons send a one-off command and leave the cached EZumChResult untouched.
				parent.SetEZumBarValue(sCmd, null, null);
			}
		});
		tvButton.setGravity(Gravity.CENTER);
		llTitleBox.addView(tvButton, E_BUTTON_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumButtonStyle
	
	private void genEZumListStyle(final String sPrefix, final String sName, final String sItem, final String sNowVal,
	                              final String[] item, final String[] display, final String[] value)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		// item, display and value are parallel arrays indexed alike. If sNowVal matches no entry,
		// the position left by an earlier list is used.
		for (int i=0; i<value.length; i++)
		{
			if (sNowVal.equals(value[i]))
				EZumListPosition = i;
		}
		
		final ImageView ivMore = new ImageView(parent);
		ivMore.setBackgroundResource(R.drawable.ezum_more);
		// An item beginning with '#' has a sub page, so the more icon is shown only for such
		// items.
		ivMore.setVisibility(item[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
		ivMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListMore(sPrefix, sItem, sName, display[EZumListPosition]);
			}
		});
		
		final TextView tvList = new TextView(parent);
		tvList.setBackgroundResource(R.drawable.ezum_list);
		tvList.setTextSize(16);
		tvList.setTextColor(parent.getResources().getColor(R.color.lgray));
		tvList.setText(display[EZumListPosition]);
		tvList.setPadding(sc(10), sc(6), 0, 0);
		tvList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The shared position is restored from this row's visible text before the dialog
				// marks the current choice.
				updateEZumListPosition(tvList, display);
				clickEZumList(sPrefix, tvList, sName, sItem, item, display, value, ivMore);
			}
		});
		llTitleBox.addView(tvList, E_LIST_LP);
		llTitleBox.addView(ivMore, E_LIST_MORE_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumListStyle
	
	private void updateEZumListPosition(TextView tvList, String[] display)
	{
		String sTxt = tvList.getText().toString();
		for (int i=0; i<display.length; i++)
		{
			if (sTxt.equals(display[i]))
				EZumListPosition = i;
		}
	} //updateEZumListPosition
	
	private void clickEZumList(final String sPrefix, final TextView tvList, String sName, final String sItem,
	                           final String[] item, final String[] display, final String[] value, final ImageView ivMore)
	{
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(sName)
		.setSingleChoiceItems(display, EZumListPosition, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// dismiss can throw IllegalArgumentException if the dialog's window is already
					// gone. It is ignored so the choice is still applied.
					dialog.dismiss();
				} catch (IllegalArgumentException e){}
				
				if (EZumListPosition != which)
				{
					String sCmd = "command=set&channel="+EZumChNo+"&code="+sItem+"&value="+value[which];
					String sKey = sPrefix+sItem+".List.";
					// The old value is read before EZumListPosition is updated, so that update
					// must stay below this call.
					saveEZumValue(sCmd, sKey, value[which], value[EZumListPosition]);
					tvList.setText(display[which]);
					EZumListPosition = which;
					ivMore.setVisibility(item[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	} //clickEZumList
	
	private void clickEZumListMore(final String sPrefix, String sItem, final String sBack, String sSub)
	{
		LinearLayout llEzumPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
		LinearLayout llEzumSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		
		ImageView ivBack = (ImageView)findViewById(R.id.ivEzumSubBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tvEzumSubTitle);
		tvTitle.setText(sBack);
		tvTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		
		LinearLayout llItem = (LinearLayout)findViewById(R.id.llEzumSubItem);
		llItem.removeAllViews();
		// Sub entries of a '#' list item live under prefix + '#' + display text + '.'.
		String sKey = sPrefix + "#" + sSub + ".";
		String sItems = PelmetraLib.getCgiVal(EZumChResult, sKey + "items=");
		// With no items the sub panel stays open but empty, and the panel is not re-tuned.
		if (sItems.equals(""))
			return;
		String[] item = sItems.split(",");
		for (int i=0; i<item.length; i++)
		{
			// Only the part before ';' names the entry. An entry whose key has its own items= line
			// is built as a nested group; other entries are built as single settings.
			String[] part = item[i].split(";");
			String sSubItem = part[0];
			String sTmp = sKey + sSubItem + ".";
			if (EZumChResult.indexOf(sTmp + "items=") >= 0)
				genEZumGroupStyle(sTmp, sSubItem);
			else
				CreateEZumStyle(sTmp, PelmetraLib.getCgiVal(EZumChResult, sTmp), sSubItem);
		}
		
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} //clickEZumListMore
	
	private void clickEZumListBack(final String sPrefix, final String sBack)
	{
		// Strips sBack and the dot before it from the end of the prefix. For example, "A.B.C.Grp."
		// with back "Grp" gives "A.B.C.". The prefix must end with sBack plus one character, or
		// substring throws.
		String sTmp = sPrefix.substring(0, sPrefix.length() - sBack.length() - 1);
		String[] part = sTmp.split("\\.");
		// Returns to the enclosing group only when it has an items= line and the path has more
		// than three segments. Otherwise it goes back to the main panel.
		if (EZumChResult.indexOf(sTmp + "items=") >= 0 && part.length > 3)
		{
			clickEZumGroup(sTmp, part[part.length-1]);
		} else
		{
			LinearLayout llEzumPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
			LinearLayout llEzumSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
			llEzumPanel.setVisibility(View.VISIBLE);
			llEzumSubPanel.setVisibility(View.GONE);
		}
		
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} //clickEZumListBack
	
	private LinearLayout genEZumPanel()
	{
		LinearLayout llParent = (LinearLayout)findViewById(R.id.llEzumPanel);
		// While the main panel is hidden, new rows go into the sub panel's item list. The
		// visibility switch must therefore happen before rows are built.
		if (!llParent.isShown())	//this is sub
			llParent = (LinearLayout)findViewById(R.id.llEzumSubItem);
		llParent.setOnTouchListener(touchEzumPanel);
		return llParent;
	} //genEZumPanel
	
	private LinearLayout genBoxAndTitle(String sTitle)
	{
		LinearLayout llTitleBox = new LinearLayout(parent);
		llTitleBox.setOrientation(LinearLayout.HORIZONTAL);
		llTitleBox.setLayoutParams(E_BOX_LP);
		llTitleBox.setPadding(sc(4), sc(4), sc(4), sc(4));
		
		TextView tvTitle = new TextView(parent);
		tvTitle.setText(sTitle);
		tvTitle.setTextColor(parent.getResources().getColor(R.color.white));
		tvTitle.setTextSize(16);
		tvTitle.setSingleLine(true);
		tvTitle.setPadding(0, sc(2), 0, 0);
		llTitleBox.addView(tvTitle, E_TITLE_LP);
		
		return llTitleBox;
	} //genBoxAndTitle
	
	private void genEZumGroupStyle(final String sPrefix, final String sName)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		ImageView ivGroup = new ImageView(parent);
		ivGroup.setBackgroundResource(R.drawable.ezum_group);
		ivGroup.setPadding(sc(10), sc(6), 0, 0);
		ivGroup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumGroup(sPrefix, sName);
			}
		});
		llTitleBox.addView(ivGroup, E_LIST_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumGroupStyle
	
	private void clickEZumGroup(final String sPrefix, final String sBack)
	{
		LinearLayout llEzumPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
		LinearLayout llEzumSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		
		ImageView ivBack = (ImageView)findViewById(R.id.ivEzumSubBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tvEzumSubTitle);
		tvTitle.setText(sBack);
		tvTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		
		LinearLayout llItem = (LinearLayout)findViewById(R.id.llEzumSubItem);
		// Clears the previous level before filling in this group's entries.
		llItem.removeAllViews();
		String sItems = PelmetraLib.getCgiVal(EZumChResult, sPrefix + "items=");
		if (sItems.equals(""))
			return;
		String[] item = sItems.split(",");
		for (int i=0; i<item.length; i++)
		{
			String[] part = item[i].split(";");
			String sItem = part[0];
			String sTmp = sPrefix + sItem + ".";
			if (EZumChResult.indexOf(sTmp + "items=") >= 0)
				genEZumGroupStyle(sTmp, sItem);
			else
				CreateEZumStyle(sTmp, PelmetraLib.getCgiVal(EZumChResult, sTmp), sItem);
		}
		
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} //clickEZumGroup
	
	private void saveEZumValue(String sCmd, String sKey, String sNewVal, String sOldVal)
	{
		LOG("UI_Lib saveEZumValue CGI save: " + sCmd);
		LOG("slice=" + sKey + ", newValue=" + sNewVal);
		// Each line that begins with sKey has the text between sKey and the first '=' replaced by
		// the new value. For example, "P.Bar.50=0,100" with new value 70 becomes "P.Bar.70=0,100".
		// Any matching line must contain '='.
		String[] part = EZumChResult.split("\n");
		String sTmp = "";
		for (int x=0; x<part.length; x++)
		{
			if (part[x].indexOf(sKey) == 0)
			{
				String[] pair = part[x].replace(sKey, "").split("=");
				// Only the text up to a second '=' is kept, and every line, including the last,
				// ends with "\n".
				sTmp += sKey+sNewVal+"="+pair[1]+"\n";
			} else
				sTmp += part[x]+"\n";
		}
		EZumChResult = sTmp;
		// The rebuilt text is both cached here and handed to the parent along with the old value.
		parent.SetEZumBarValue(sCmd, sTmp, sOldVal);
	} //saveEZumValue
}
