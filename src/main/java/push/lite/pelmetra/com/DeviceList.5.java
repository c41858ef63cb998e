package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.UUID;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC 
{	
	public static MultiDevItemOO[] moo;
	public static LiveOO[] oo;
    private int GroupKey = 0;	
    private static String CurrentFolderPath = "";
    public  int    editSelectedIndex;
	private boolean enEditFlag;		
	public static boolean isDeviceListDragItem = false;

	private int MP;
	private int WC;
	private AlertDialog adMoveDialog;
	private LiveOO no;
	private String pref_device_list;

	private String moveCurrentFolderPath = "";
	private boolean IsHomeKey = true;
	private boolean isUpdateBtnStatus = true;

	private void manualAddDev() {
		try {
			updBtnStatus(1);
			// Sets DeviceDetail's static fields before it starts. A fresh id lets the new entry be
			// told apart from existing ones.
			DeviceDetail.EditFlag = false;
			DeviceDetail.o=new LiveOO();					
			DeviceDetail.o.uniqueId=UUID.randomUUID().toString();
			DeviceDetail.CurrentFolderPath = CurrentFolderPath;
			IsHomeKey = false;
			// Result code 5001 marks the return from adding a device by hand.
			startActivityForResult(new Intent(this, DeviceDetail.class), 5001);	
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "manualAddDev()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "manualAddDev()", e);
		}
	}

	private void dialogAddFolder(final boolean MoveFlag) {
		LinearLayout llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView ivItemIcon = new ImageView(this);		
		ivItemIcon.setBackgroundResource(R.drawable.header_banner_folder_on);
		LinearLayout.LayoutParams F_ICON = createParam(sc(60), sc(40));
		F_ICON.setMargins(sc(0), sc(16), sc(0), sc(0));
		llContent.addView(ivItemIcon, F_ICON);
		
		final EditText etFolderName = new EditText(this);		
		etFolderName.setTextSize(18);
		etFolderName.setText("");
		etFolderName.setTextColor(getResources().getColor(R.color.title_text));
		LinearLayout.LayoutParams F_NAME = createParam(MP, WC);
		F_NAME.setMargins(sc(0), sc(12), sc(10), sc(30));
		llContent.addView(etFolderName, F_NAME);
		
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.addFolderTitle).setView(llContent)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
			}

		}).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				String strNewFoldername = etFolderName.getText().toString();
				AddFolder(strNewFoldername, MoveFlag);
			}
		}).show();
	}
	
	private void dialogRenameFolder() {		
		LinearLayout llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.HORIZONTAL);

		ImageView ivItemIcon = new ImageView(this);
		ivItemIcon.setBackgroundResource(R.drawable.header_banner_folder_on);
		LinearLayout.LayoutParams F_ICON = createParam(sc(60), sc(40));
		F_ICON.setMargins(sc(0), sc(16), sc(0), sc(0));
		llContent.addView(ivItemIcon, F_ICON);
		
		final EditText etFolderName = new EditText(this);
		etFolderName.setTextSize(18);
		// Pre-filled with the current name and fully selected, so typing replaces it.
		etFolderName.setText(oo[editSelectedIndex].Title);
		etFolderName.setTextColor(getResources().getColor(R.color.title_text));  
		etFolderName.setSelectAllOnFocus(true);
		LinearLayout.LayoutParams F_NAME = createParam(MP, WC);
		F_NAME.setMargins(sc(0), sc(16), sc(10), sc(30));
		llContent.addView(etFolderName, F_NAME);
		
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.renameFolder).setView(llContent)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
			}

		}).setPositiveButton(R.string.diaRename, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				String strNewFoldername = etFolderName.getText().toString();
				RenameFolder(strNewFoldername);
			}
		}).show();
	}	
	
	private void RenameFolder(String strNewFoldername) {
		
		// Invalid or duplicate input reopens the dialog, so it repeats until the name is accepted
		// or the user cancels.
		if (PelmetraLib.CheckInputInvalid(strNewFoldername) || CheckDuplicate(strNewFoldername, false)) {
			dialogRenameFolder();
		}		
		else {
			String SwapStr="";
			// Field 0 is the name, field 5 is "true" for a folder, field 13 is the parent path,
			// and field 14 is a new unique id. Separators must stay in step with the readers,
			// which index by position.
			SwapStr="###KELVIN###"+strNewFoldername+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"true@@@KELVIN@@@";//is_folder
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+CurrentFolderPath+"@@@KELVIN@@@";//folder path
			UUID 			foldeuniqueId =	UUID.randomUUID();
			SwapStr=SwapStr+foldeuniqueId.toString();			
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@0x0";
				
			// The record position is the list index minus GetCloudNumOf for it, so 5 with a count
			// of 2 rewrites record 3.
			int ResultIndex=editSelectedIndex-GetCloudNumOf(editSelectedIndex);
			
			getPrefDeviceList();	
			
			String OldFolder = CurrentFolderPath+(CurrentFolderPath.equals("")?"":"%%%KELVIN%%%")+oo[editSelectedIndex].Title;
			String NewFolder = CurrentFolderPath+(CurrentFolderPath.equals("")?"":"%%%KELVIN%%%")+strNewFoldername;
			
			// The stored list begins with the record marker, so split yields an empty first
			// element and i-1 is the record index.
			String[] arrString = pref_device_list.split("###KELVIN###");
			String NewSave = "";
			for(int i=1 ;i<arrString.length;++i)
		    {
				if (i-1==ResultIndex)
				{
					// The renamed folder is written as a fresh record: new unique id, blank middle
					// fields, and the folder path taken from CurrentFolderPath.
					NewSave += SwapStr; // folder rename	
				}
				else {
					String SubArrString[]= arrString[i].split("@@@KELVIN@@@");					
					if (SubArrString.length > 13 && IsSameFolder(SubArrString[13], OldFolder)) {
						String Item = SubArrString[0];
						for (int k=1;k<SubArrString.length;++k)
						{
							if (k == 13)
								Item += "@@@KELVIN@@@" + SubArrString[13].replaceFirst(OldFolder, NewFolder);
							else 
								Item += "@@@KELVIN@@@" + SubArrString[k];
						}
						NewSave += "###KELVIN###" + Item;
					}
					else {
						NewSave += "###KELVIN###" + arrString[i];
					}
				}		
		    }
			
			pref_device_list=NewSave;			
			setPrefDeviceList();
			refresh();
		}
	}
	
	private void AddFolder(String strNewFoldername, boolean MoveFlag) {		
		if (PelmetraLib.CheckInputInvalid(strNewFoldername) || CheckDuplicate(strNewFoldername, MoveFlag)) {
			dialogAddFolder(MoveFlag);			
		}
		else {		
			String SwapStr="";
			SwapStr="###KELVIN###"+strNewFoldername+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"true@@@KELVIN@@@";//is_folder
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+(MoveFlag?moveCurrentFolderPath:CurrentFolderPath)+"@@@KELVIN@@@";//folder path
			UUID 			foldeuniqueId =	UUID.randomUUID();
			SwapStr=SwapStr+foldeuniqueId.toString();			
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@0x0";

			getPrefDeviceList();	
			// New folders are appended as the last record.
			pref_device_list = pref_device_list+SwapStr;
			LOG(LL.V,"000 AddFolder();");
			setPrefDeviceList();
			
			if (MoveFlag) {
				// After creating a folder from the move dialog, the dialog browses into it and
				// redraws its contents.
				moveCurrentFolderPath = moveCurrentFolderPath+(!moveCurrentFolderPath.equals("")?"%%%KELVIN%%%":"")+strNewFoldername;
				dialogMove(true);
			}
			else
				refresh();
		}
	}
	
	private boolean CheckDuplicate(String strNewFoldername, boolean MoveFlag) {
		boolean result = false;
		String[] arrString = pref_device_list.split("###KELVIN###");
		for (int i=1; i < arrString.length; ++i) {
			String[] DevListItem= arrString[i].split("@@@KELVIN@@@");
			// Assumes every record has at least six fields.
			if (DevListItem[5].equals("true")) {
				// Names are compared ignoring case and only against folders in the same parent.
				// Devices with the same name do not count as duplicates.
				if (DevListItem[0].equalsIgnoreCase(strNewFoldername)) {
					if (MoveFlag) {
						// A record with 13 or fewer fields has no path field and counts as being
						// in the root.
						if ((DevListItem.length <= 13 && moveCurrentFolderPath.equals(""))
							|| (DevListItem.length > 13 && moveCurrentFolderPath.equalsIgnoreCase(DevListItem[13]))) {
							PelmetraLib.showToast(this, R.string.nameDuplicate);
							result = true;
							break;
						}
					}
					else {
						if ((DevListItem.length <= 13 && CurrentFolderPath.equals(""))
							|| (DevListItem.length > 13 && CurrentFolderPath.equalsIgnoreCase(DevListItem[13]))) {
							PelmetraLib.showToast(this, R.string.nameDuplicate);
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	private void UpLevelFolder() {		
		// Drops the last path segment: "A%%%KELVIN%%%B%%%KELVIN%%%C" becomes "A%%%KELVIN%%%B". A
		// path with one segment, or the empty root, becomes "".
		String [] arrayP = CurrentFolderPath.split("%%%KELVIN%%%");
		if (arrayP.length <= 1) {
			CurrentFolderPath = "";
		}
		else 
		{
			String tmpFolderPath = arrayP[0];
			for(int i=1; i<arrayP.length-1; ++i)
				tmpFolderPath = tmpFolderPath+"%%%KELVIN%%%"+arrayP[i];
			CurrentFolderPath = tmpFolderPath;
		}		
		refresh();
	}	
	
	
	private LinearLayout.LayoutParams F_DIVIDER;
	private TextView tvMoveTitle;
	private ImageView ivFolderAdd;
	private LinearLayout llMoveContentList;
	private View MoveDialogView;
	private LinearLayout llMoveUpToParent;
	private TextView tvUpToParent;
	private void dialogMove(final boolean UpdateFlag) {		
		if (UpdateFlag) {
			try
			{
				int childCount = llMoveContentList.getChildCount();
				// On refresh the first two children of the list are kept and all generated rows
				// below them are removed.
				llMoveContentList.removeViews(2, childCount-2);
				llMoveUpToParent.setBackgroundResource(0);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} 		
		else 
		{
			// Browsing starts at the folder being shown. Later navigation changes only
			// moveCurrentFolderPath.
			moveCurrentFolderPath = CurrentFolderPath; // init
			MoveDialogView = View.inflate(this, R.layout.device_list_move_dialog, null);
			tvMoveTitle = (TextView) MoveDialogView.findViewById(R.id.tvMoveTitle);
			ivFolderAdd = (ImageView) MoveDialogView.findViewById(R.id.ivFolderAdd);
			llMoveContentList = (LinearLayout) MoveDialogView.findViewById(R.id.llMoveContentList);
			llMoveUpToParent = (LinearLayout) MoveDialogView.findViewById(R.id.llMoveUpToParent); 
			tvUpToParent = (TextView) MoveDialogView.findViewById(R.id.tvUpToParent); 
			ivFolderAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dialogAddFolder(true);
				}				
			});		
			llMoveUpToParent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dialogMoveNextFolder(v, null);
				}				
			});
		}
		
		LOG(LL.V, "UpdateFlag="+UpdateFlag+", moveCurrentFolderPath = "+moveCurrentFolderPath);
		if (moveCurrentFolderPath.equals("")) {
			llMoveUpToParent.setVisibility(View.GONE);
			tvMoveTitle.setText(R.string.root);
		}
		else 
		{
			llMoveUpToParent.setVisibility(View.VISIBLE);
			String [] arrayP = moveCurrentFolderPath.split("%%%KELVIN%%%");
			// The parent of a single-segment path is the root.
			String ParentFolder = arrayP.length > 1 ? arrayP[arrayP.length-2] : getString(R.string.root);
			
			tvMoveTitle.setText(arrayP[arrayP.length-1]);
			tvUpToParent.setText(getString(R.string.UpToParent)+" "+ParentFolder);
		}
		
		LinearLayout.LayoutParams F_ICON = createParam(sc(60), sc(40));		
		LinearLayout.LayoutParams F_TITLE = createParam(WC, WC);		
		LinearLayout.LayoutParams F_ITEM_SET = createParam(MP, WC);
		
	    String[] arrString = pref_device_list.split("###KELVIN###");
	    String[] CList = new String[arrString.length];
	    String[] FList = new String[arrString.length];
	    int creatItemCount = 0; // folders listed
	    int creatFolderCount = 0; // devices listed
	    for(int i=1 ;i<arrString.length;++i)
	    {
	        String SubArrString[]= arrString[i].split("@@@KELVIN@@@");
	        // Lists only the direct children of the browsed path. This match is case-sensitive,
	        // unlike CheckDuplicate.
	        if ((SubArrString.length <= 13 && moveCurrentFolderPath.equals("")) || (SubArrString.length > 13 && moveCurrentFolderPath.equals(SubArrString[13])))
	        { 
		        if ( SubArrString[5].equals("true") )
		        {
		        	// Leaves out the item being moved, so a folder is never offered as its own
		        	// destination.
		        	if (i-1 != oo[editSelectedIndex].ListSelectedIndex) // Not self
		        	{
		        		CList[creatItemCount] = SubArrString[0];
		        		++creatItemCount;
		        	}	        		
		        }
		        else 
		        {
		        	FList[creatFolderCount] = SubArrString[0];
	        		++creatFolderCount;
		        }	
	        }
	    }
	    
	    for(int i=0; i<creatItemCount; ++i)
    	{
	    	 LinearLayout llContent = new LinearLayout(this);
	    	 llContent.setOrientation(LinearLayout.HORIZONTAL);
	    	 
	    	 final String fTitle = CList[i];
	    	 llContent.setOnClickListener(new View.OnClickListener() 
	    	 {			
					@Override
					public void onClick(View v) 
					{
						dialogMoveNextFolder(v, fTitle);
					}
				});
	    	 
			ImageView ivItemIcon = new ImageView(this);		
			ivItemIcon.setBackgroundResource(R.drawable.header_banner_folder_on);
			llContent.addView(ivItemIcon, F_ICON);
	    	   	
	    	 TextView tvItemTitle = new TextView(this);
	    	 tvItemTitle.setText(CList[i]);
	    	 tvItemTitle.setTextColor(getResources().getColor(R.color.title_text));
	    	 tvItemTitle.setTextSize(20);    	 
	    	 tvItemTitle.setSingleLine(true);
	    	 // F_TITLE and F_ITEM_SET are shared by every row, so these settings are the same on
	    	 // each pass.
	    	 F_TITLE.weight = 1;
	    	 F_TITLE.setMargins(sc(0), sc(6), sc(0), sc(0));
	    	 llContent.addView(tvItemTitle, F_TITLE);
	    	 
	    	 F_ITEM_SET.setMargins(sc(0), sc(6), sc(0), sc(6));
	    	 llMoveContentList.addView(llContent, F_ITEM_SET);
    	 
	    	 ImageView ivDivider = new ImageView(this);
	    	 ivDivider.setBackgroundResource(R.drawable.device_item_divider);
	    	 llMoveContentList.addView(ivDivider, F_DIVIDER);
    	}
	    
	    for(int i=0; i<creatFolderCount; ++i)
    	{
	    	 LinearLayout llContent = new LinearLayout(this);
	    	 llContent.setOrientation(LinearLayout.HORIZONTAL);
	    	 
			ImageView ivItemIcon = new ImageView(this);		
			ivItemIcon.setBackgroundResource(R.drawable.empty);
			llContent.addView(ivItemIcon, F_ICON);
	    	   	
	    	 TextView tvItemTitle = new TextView(this);
	    	 tvItemTitle.setText(FList[i]);
	    	 tvItemTitle.setTextColor(getResources().getColor(R.color.title_text));
	    	 tvItemTitle.setTextSize(20);    	 
	    	 tvItemTitle.setSingleLine(true);
	    	 F_TITLE.weight = 1;
	    	 F_TITLE.setMargins(sc(0), sc(6), sc(0), sc(0));
	    	 llContent.addView(tvItemTitle, F_TITLE);
	    	 
	    	 F_ITEM_SET.setMargins(sc(0), sc(6), sc(0), sc(6));
	    	 llMoveContentList.addView(llContent, F_ITEM_SET);
    	 
	    	 ImageView ivDivider = new ImageView(this);
	    	 ivDivider.setBackgroundResource(R.drawable.device_item_divider);
	    	 llMoveContentList.addView(ivDivider, F_DIVIDER);
    	}	    	    
	    // The dialog is built only on first open. Refreshes reuse the views already inside it.
	    if (!UpdateFlag)  {
		    adMoveDialog = PelmetraLib.NewAlertDialogBuilder(this)
		    .setTitle(R.string.chooseDestination).setView(MoveDialogView)
		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {
				}

			}).setPositiveButton(R.string.diaMove, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {
					startMove();
				}
			}).create();
		
		    adMoveDialog.show();
	    }
	}
	
	private void startMove() {
		try {
			// Moving to the folder the item is already in changes nothing.
			if (moveCurrentFolderPath.equals(CurrentFolderPath)) {
				PelmetraLib.showToast(this, R.string.NoMove);
			}
		    else {
		    	LiveOO lo = oo[editSelectedIndex];
		    	// A folder whose name already exists at the destination is not moved.
		    	// CheckDuplicate has already shown the toast.
		    	if (lo.IsFolder && CheckDuplicate(lo.Title, true))
		    		return;
		    	int DragIndex = oo[editSelectedIndex].ListSelectedIndex;
			    getPrefDeviceList();
	
			    String      NewSave  ="";
			    String[] arrString = pref_device_list.split("###KELVIN###");
			    for(int i=1 ;i<arrString.length;++i)
			    {
			        String SubArrString[]= arrString[i].split("@@@KELVIN@@@");
			        String OldFolder = lo.Folder+(lo.Folder.equals("")?"":"%%%KELVIN%%%")+lo.Title;
			        // Rewrites the moved record itself (found by its record index) and, when it is
			        // a folder, every record whose path field IsSameFolder reports as under the
			        // folder's full path.
			        if (i-1 == DragIndex || (lo.IsFolder && SubArrString.length > 13 && IsSameFolder(SubArrString[13], OldFolder)))
			        {
			        	String NewCurrentFolderPath = moveCurrentFolderPath;
			        	if (i-1 != DragIndex) { // folder 
			        		String OldCurrentFolderPath = lo.Folder+(lo.Folder.equals("")?"":"%%%KELVIN%%%");
			        		NewCurrentFolderPath = moveCurrentFolderPath+(moveCurrentFolderPath.equals("")?"":"%%%KELVIN%%%");
			        		// Rewrites only the leading path of a descendant. Moving root folder
			        		// "B" into "X" turns child path "B" into "X%%%KELVIN%%%B", because an
			        		// empty lo.Folder makes the old prefix "" and the new prefix gets put
			        		// in front.
			        		NewCurrentFolderPath = SubArrString[13].replaceFirst(OldCurrentFolderPath, NewCurrentFolderPath);
			        	}
			        	
				        String Item = SubArrString[0];
				        // Copies fields 1 to 14 and fills any that the record lacks with empty
				        // strings, so field 13 always exists to hold the new path.
				        for (int k=1;k<=14;++k)
				        {
				        	if (k==13)
				        		Item += "@@@KELVIN@@@" + NewCurrentFolderPath;
				        	else if (k<SubArrString.length) 
				        		Item += "@@@KELVIN@@@" + SubArrString[k];
				        	else 
				        		Item += "@@@KELVIN@@@";
				        }
	
				        NewSave += "###KELVIN###" + Item;
			        }
			        else {
			        	NewSave += "###KELVIN###" + arrString[i];
			        }
			    }
	
			    pref_device_list=NewSave;
			    setPrefDeviceList();
			    refresh();
		    }		    
		}
		catch(Exception e) {
			PelmetraLib.ELog(this, "startMove()", e);
		}
	}
	
	private void dialogMoveNextFolder(View v, String FolderName) {
		// Highlights the tapped row before the path changes.
		v.setBackgroundResource(R.color.lightblue);
		
		// A null name means go up one level, as the "up to parent" row does. Any other name goes
		// down into that child folder.
		if (FolderName == null) {
			String [] arrayP = moveCurrentFolderPath.split("%%%KELVIN%%%");
			if (arrayP.length >= 2) { // 1: Root  2: more   
				moveCurrentFolderPath = arrayP[0];
				for(int i=1; i<arrayP.length-1; ++i)
					moveCurrentFolderPath = moveCurrentFolderPath+"%%%KELVIN%%%"+arrayP[i];
			}
			else { // 1: Root		
				moveCurrentFolderPath = "";
			}
		}
		else {
			moveCurrentFolderPath = moveCurrentFolderPath+(moveCurrentFolderPath.equals("")?"":"%%%KELVIN%%%")+FolderName;
		}		
		// After an 80 ms sleep, message 0 is sent to waitGoDialogMoveHandler from a worker thread.
		// An exception during the wait drops the message silently.
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						try {				
							Thread.sleep(80);
							waitGoDialogMoveHandler.sendEmptyMessage(0);				
						} catch (Exception e)
						{
							
						}
					}
				}
		);
		t.start();		
	}
	
	Handler waitGoDialogMoveHandler;

    public void clickEditBtn(){
    	String debugInfo = "";
    	// Group 3 shows moo instead of oo. Nothing happens when the list for the current group is
    	// empty.
    	if(	
    		    (  (GroupKey != 3) && ((oo==null)||(oo.length<1))  )
    		||  (  (GroupKey == 3) && ((moo==null)||(moo.length<1))  )
    	){
    		return;
    	}else{
	    	if( enEditFlag == true ) { //Edit Mode ON
	    		// Leaving edit mode saves the dragged order before the flag flips.
	    		if (dragListView!=null)
	    		{
		    		dragListView.savePref();			
	    		}
				if (isDragItem())
					isDeviceListDragItem = true;
	    		debugInfo  = "OFF";
	    	}else{
	    		debugInfo  = "ON";
	    	}
	    	
	    	LOG("DeviceList.java -> clickEditBtn -> editStatus = "+debugInfo);
	    	
	    	// Runs while enEditFlag still holds the state before the toggle.
	    	updBtnStatus(2);
	    	enEditFlag = !enEditFlag;
	    	setDeviceEdit();
	    	
	    	if (hasDBChanged)
				createListItems();	
	    	
			if (enEditFlag == false){
				isUpdateBtnStatus = true;
			}
    	}
    }

}
