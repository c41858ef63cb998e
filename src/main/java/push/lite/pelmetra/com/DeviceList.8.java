package push.lite.pelmetra.com;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.BitmapCacheManager;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC{
    public static boolean TV_DEVICE = false;

    /**
     * Index 1 of EAGLEEYES_MAX_ITEM_NUM is the Plus limit and index 0 the standard one. The limit
     * is read once, when the class loads, so changing IsPlusVersion later does not change it.
     */
    private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion?1:0];
	/**
	 * This is always the Plus limit, whatever the running version.
	 */
	private static int PLUS_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[1];
	
	public static LiveOO[] oo;
    public static MultiDevItemOO[] moo;

	public static boolean PushNotifySupportFlag = true;

    private Context mContext;
    
	private LinearLayout llContentList;
    private RelativeLayout[] rlListItem;
	private LinearLayout[] llListItem;
	
	private LinearLayout[] ll793Row1,ll793Row2;
	private RelativeLayout[] rlPreview;
	private ImageView[] ivPreview,ivPreview1,ivPreview2,ivPreview3,ivPreview4;
	private ImageView[] ivHasNewVer;	
	private LinearLayout[] llDevInfo;
	private TextView[] tvInfoTitle,tvInfoUri,tvInfoStatus;
	private LinearLayout[] llPreview;	
	private LinearLayout[] llPushVideo, llPushStatus;
	private ToggleButton[] tbPushVideo;
	private LinearLayout[] llPlayback;
	private ImageView[] ivPlaybackBtn;	
	private ImageView[] ivDivider;
	ImageButton[] ibTvItem;
	
	private LinearLayout.LayoutParams A_ITEM, R_ITEM, B_PREVIEW, F_DIVIDER,
			C_TV, C_IMAGE, C_NEWVER,
			C_ROW1, C_ROW2, C_IMAGE1, C_IMAGE2, C_IMAGE3, C_IMAGE4,
			D_INFO, D1_TITLE, D2_URI, D3_STATUS,
			E_PUSH, E1_TOGGLE,
			E1_PB;
			
	private int MP;
	private int WC;					
	private LiveOO no;
	private int GroupKey = 0;
	private int myKey = 0;
	
	private boolean TryLoginFlag;
    private int TryItemIndex;  
    private int TRY_METHOD;
    

	private View.OnClickListener clickMultiDevItem;
    
    private View.OnTouchListener touchContentToPlay;
    
    /**
     * The try-login fields are set before StartTryLogin runs, so they already hold this item's
     * index and method when the login starts. The loading dialog is shown first for the same
     * reason.
     */
    private void clickPbBtnItem2(int trg) {
    	LOG("clickPbBtnItem2() -> i = "+trg);
		myKey++;
		TryLoginFlag = true;
		TryItemIndex = trg;
		TRY_METHOD = 3;
		showLoadingDialog(true);
		StartTryLogin(trg);
	}
   
    /**
     * Groups whose channels point at devices no longer in oo are rebuilt. All sub rows of the
     * group are dropped, then only the channels still found are written back. Their positions are
     * renumbered from 1 with no gaps. For example, channels A, B, C with B missing are stored
     * again as A=1 and C=2. Cached bitmaps of the dropped channels are deleted too.
     */
    private void startMultiDevItem(){
		try{
	    	moo = myDB.QueryMain();
	    	if(moo!=null && moo.length >= 1){
	    		//清除已刪除的Device及Channel項目
	    		boolean dataChanged = false;
	    		for(int i=0;i<moo.length;i++){
	    			moo[i] = myDB.QuerySub(moo[i]);
	    			int cNotFound = 0;
	    			for(int k=0;k<moo[i].childNo;k++){
	    	    		//use uniqueId to search Device
	    	    		moo[i].MDO[k].uniqueId = moo[i].MDO[k].uuid;
	    	    		String deviceUUID = getUUIDbyUniqueId(moo[i].MDO[k].uniqueId);
	    	    		if(deviceUUID.equals("")){
	    	    			cNotFound++;
	    	    		}			
	    			}
	    			if(cNotFound>0){
	    				myDB.DelSub(moo[i].id);// 删除这个组的子项目
			            int y=0;
			            for(int k=0;k<moo[i].childNo;k++){
			    	    	moo[i].MDO[k].uniqueId = moo[i].MDO[k].uuid;
			    	    	String deviceUUID = getUUIDbyUniqueId(moo[i].MDO[k].uniqueId);
			    	    	if(deviceUUID.equals("")){
			    	    		LOG("startMultiDevItem -> the uuid to be cleaned = "+moo[i].MDO[k].uuid+", GroupIndex = "+i+", ItemIndex = "+k);
			                    new BitmapCacheManager(mContext).deleteByUniqueId(moo[i].MDO[k].uniqueId);
			    	    	}else{
				    			y++;
				    			LOG("startMultiDevItem -> AddSub -> id = "+moo[i].id+", y = "+y+", uniqueId = "+moo[i].MDO[k].uniqueId+", chNo = "+moo[i].MDO[k].chNo);
			    				myDB.AddSub(moo[i].id,
			    							y,
			    							moo[i].MDO[k].uniqueId,
			    							moo[i].MDO[k].chNo,
			    							moo[i].MDO[k].AudioEn?1:0);
			    	    	}
			            }
			            dataChanged = true;
	    			}
	    		}
	    		// After a cleanup, moo is read again from the database. Every later step then
	    		// works on the stored rows and not on the in-memory arrays.
	    		if(dataChanged){
	    			LOG("startMultiDevItem -> Update MOO");
	    			moo = myDB.QueryMain();
	    			if(moo==null || moo.length<1){
	    				showListNoItem();
	    				return;
	    			}
	    		}
	    		
				// The sub rows are queried again because the re-read of moo replaced the group
				// objects.
				for(int i=0;i<moo.length;i++){
	    			moo[i] = myDB.QuerySub(moo[i]);
	    			for(int k=0;k<moo[i].childNo;k++){
	    				// The order matters here. uniqueId must be taken from uuid before uuid is
	    				// overwritten with the resolved value.
	    				moo[i].MDO[k].uniqueId = moo[i].MDO[k].uuid;
	    	    		moo[i].MDO[k].uuid = getUUIDbyUniqueId(moo[i].MDO[k].uniqueId);
	    				moo[i].MDO[k].o = getLiveOObyUUID(moo[i].MDO[k].uuid);
	    				LOG("startMultiDevItem -> GroupTitle = "
	    					+moo[i].Title+", ChTitle = "
	    					+moo[i].MDO[k].o.Title + ", chNo = "
	    					+moo[i].MDO[k].chNo + ", uniqueId = "
	    					+moo[i].MDO[k].o.uniqueId);
	                }
	    			
	    			genMultiDevItem(i);
	    		}
	    	}else{
	    		showListNoItem();
	    	}
		}catch(Exception e){
        	PelmetraLib.ELog(this, "startMultiDevItem()", e);
        }
	}
	
	/**
	 * This returns a clone, so changes made to a channel never touch the entry in oo. When nothing
	 * matches, it returns a new empty LiveOO and never null.
	 */
	private LiveOO getLiveOObyUUID(String uuid){
		LiveOO lo = new LiveOO();
		for(int j=0;j<oo.length;j++){
    		if(oo[j].uuid.equals(uuid)){
    			lo = PelmetraLib.getLiveOO_clone(oo[j]);
    			break;
    		}
    	}
		return lo;
	}
	
	/**
	 * An empty string means no device in oo has this uniqueId. Cloud devices return their own
	 * uuid. Other devices return their index in oo minus GetCloudNumOf(index). For example, index
	 * 5 with GetCloudNumOf giving 2 yields "3". Because of this, the result changes whenever
	 * entries before the device are added or removed.
	 */
	public String getUUIDbyUniqueId(String uniqueId){
		String uuid = "";
		int index = -1;
		for(int i=0;i<oo.length;i++){
    		if(oo[i].uniqueId.equals(uniqueId)){
    			index = i;
        		break;
    		}
    	}
		// not found
		if(index < 0){
			return uuid;
		}
		if(oo[index].IsCloud){
			uuid = oo[index].uuid;
		}
		else{
			uuid = String.valueOf(index-GetCloudNumOf(index));
		}
		return uuid;
	}
	
	/**
	 * The view ids equal the group index, so a click can be mapped back to moo[trg]. Each group
	 * adds two children to llContentList, the row and then its divider.
	 */
	private void genMultiDevItem(int trg){
		//LinearLayout
		llListItem[trg] = new LinearLayout(this);
		llListItem[trg].setId(trg);
		llListItem[trg].setOrientation(LinearLayout.HORIZONTAL);
		llListItem[trg].setOnClickListener(clickMultiDevItem);
		llListItem[trg].setBackgroundResource(R.drawable.selector_list_item);
		
		//ImageView
		ivPreview[trg] = new ImageView(this);
		ivPreview[trg].setId(trg);
		ivPreview[trg].setPadding(sc(12), sc(12), sc(12), sc(12));
		ivPreview[trg].setImageResource(R.drawable.type_group_multi);		
		llListItem[trg].addView(ivPreview[trg], B_PREVIEW);
		
		//TextView
		tvInfoTitle[trg] = new TextView(this);
		tvInfoTitle[trg].setId(trg);
		tvInfoTitle[trg].setPadding(sc(4), sc(21), sc(4), sc(21));
		tvInfoTitle[trg].setTextColor(getResources().getColor(R.color.dev_info_title));
		tvInfoTitle[trg].setTextSize(18);
		tvInfoTitle[trg].setText(moo[trg].Title);
		tvInfoTitle[trg].setSingleLine(true);		
		llListItem[trg].addView(tvInfoTitle[trg], D1_TITLE);	

		llContentList.addView(llListItem[trg], R_ITEM);
		
		//divider
		ivDivider[trg] = new ImageView(this);
		ivDivider[trg].setId(trg);
		ivDivider[trg].setBackgroundResource(R.drawable.device_item_divider);		
		llContentList.addView(ivDivider[trg], F_DIVIDER);
	}
    
    /**
     * This is shown when there are no groups, including when a cleanup leaves none.
     */
    private void showListNoItem(){
		//title
		TextView tvTitle = new TextView(this);
		tvTitle.setPadding(sc(0), sc(0), sc(0), sc(12));
		tvTitle.setTextColor(getResources().getColor(R.color.text_gray));
		tvTitle.setTextSize(18);
		tvTitle.setText(R.string.devNoItems);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		llContentList.addView(tvTitle, createParam(MP,sc(180)));	

		//desc
		TextView tvDesc = new TextView(this);
		tvDesc.setTextColor(getResources().getColor(R.color.text_gray));
		tvDesc.setTextSize(14);
		tvDesc.setText(R.string.devNoItemsDesc);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		llContentList.addView(tvDesc, createParam(MP,WC));	
    }
    
    /**
     * Cancelling and pressing No both reset the delete toggle at tgPosition, so it never stays on
     * without a deletion. Yes deletes the group by its database id and rebuilds the whole list.
     */
    private void delMultiDevConfirm(final int trg, final int tgPosition) {
		try{
	        String ItemTitle = moo[trg].Title;
	
	        // 是否確定刪除
			PelmetraLib.NewAlertDialogBuilder(this)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
	            	.setTitle(R.string.delConfirm)
	            	.setMessage(ItemTitle)
	            	.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						    setDeleteToggle(tgPosition,false);
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						    setDeleteToggle(tgPosition,false);
						}
					})
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							myDB.DelMain(moo[trg].id); //刪除群組
							PelmetraLib.showToast(mContext, R.string.DevDelOk);
							loadDevList();
						}
					})
					.show();
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
		}
	}

	/**
	 * Every view built here takes trgId as its id, so listeners can read back the index into oo.
	 * The row is wrapped in rlListItem, and the row plus a divider are appended to llContentList.
	 */
	private void startContentItem(final int trgId){
		try{
			LOG("["+oo[trgId].Title+"] startContentItem("+trgId+")");
			//LinearLayout
			llListItem[trgId] = new LinearLayout(this);
			llListItem[trgId].setId(trgId);
			llListItem[trgId].setOrientation(LinearLayout.HORIZONTAL);
			llListItem[trgId].setOnTouchListener(touchContentToPlay);
			llListItem[trgId].setBackgroundResource(R.color.dev_item_bg);
			
			llListItem[trgId].setVisibility(View.VISIBLE);
			
			//Preview's LinearLayout
			llPreview[trgId] = new LinearLayout(this);
			llPreview[trgId].setOrientation(LinearLayout.VERTICAL);
			llPreview[trgId].setBackgroundResource(R.color.dev_item_bg); 
			llPreview[trgId].setPadding(0, sc(5), 0, 0);
			
			// 793 mode
			ll793Row1[trgId] = new LinearLayout(this);
			ll793Row1[trgId].setOrientation(LinearLayout.HORIZONTAL);
			
			ivPreview1[trgId] = new ImageView(this);
			ivPreview1[trgId].setId(trgId);
			ivPreview1[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row1[trgId].addView(ivPreview1[trgId], C_IMAGE1);	
			ivPreview2[trgId] = new ImageView(this);
			ivPreview2[trgId].setId(trgId);
			ivPreview2[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row1[trgId].addView(ivPreview2[trgId], C_IMAGE2);			
			
			ll793Row1[trgId].setVisibility(View.GONE);
			llPreview[trgId].addView(ll793Row1[trgId], C_ROW1);
			
			ll793Row2[trgId] = new LinearLayout(this);
			ll793Row2[trgId].setOrientation(LinearLayout.HORIZONTAL);
			
			ivPreview3[trgId] = new ImageView(this);
			ivPreview3[trgId].setId(trgId);
			ivPreview3[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row2[trgId].addView(ivPreview3[trgId], C_IMAGE3);	
			ivPreview4[trgId] = new ImageView(this);
			ivPreview4[trgId].setId(trgId);
			ivPreview4[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row2[trgId].addView(ivPreview4[trgId], C_IMAGE4);	
			
			ll793Row2[trgId].setVisibility(View.GONE);
			llPreview[trgId].addView(ll793Row2[trgId], C_ROW2);
			
			// Preview mode
			rlPreview[trgId] = new RelativeLayout(this);
			rlPreview[trgId].setPadding(sc(8), sc(8), sc(8), sc(8));
			
			ivPreview[trgId] = new ImageView(this);
			ivPreview[trgId].setId(trgId);
			
			int devImage = 0;
			if(oo[trgId].IsFolder){
				devImage = R.drawable.type_group;
			}else{
				if(oo[trgId].IsCloud){
					devImage = CloudManager.GetEzDeviceTypeImage(oo[trgId].co);
				}else{
					devImage = oo[trgId].DeviceTypeImage;
				}
			}
			// The chosen image is kept per index in arrDevImg as well as being shown.
			arrDevImg[trgId] = devImage;
			ivPreview[trgId].setImageResource(devImage);
			
			rlPreview[trgId].addView(ivPreview[trgId], C_IMAGE);	
			
			//add TV button if needed.
			if (TV_DEVICE) {
				ibTvItem[trgId] = new ImageButton(this);
				rlPreview[trgId].addView(ibTvItem[trgId], C_TV);
			}
			
			// Only items with a new version get the badge. Only for them does a tap on the preview
			// area run the version check.
			if(oo[trgId].HasNewVersion){
				ivHasNewVer[trgId] = new ImageView(this);
				ivHasNewVer[trgId].setId(trgId);
				ivHasNewVer[trgId].setImageResource(R.drawable.ic_has_new_version);	
				rlPreview[trgId].addView(ivHasNewVer[trgId], C_NEWVER);
				
				llPreview[trgId].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkHasNewVersion(trgId);
					}
			    });
			}
				
			llPreview[trgId].addView(rlPreview[trgId], C_IMAGE);	
			
			
			llListItem[trgId].addView(llPreview[trgId], B_PREVIEW);
			
			//TextView
			llDevInfo[trgId] = new LinearLayout(this);
			llDevInfo[trgId].setOrientation(LinearLayout.VERTICAL);
			llDevInfo[trgId].setBackgroundResource(R.color.dev_item_bg);
			llDevInfo[trgId].setPadding(sc(4), sc(4), sc(4), sc(4));			
			
			tvInfoTitle[trgId] = new TextView(this);
			tvInfoTitle[trgId].setId(trgId);
			// Items at or beyond the version's item limit still get a row, but the title is
			// greyed.
			if(trgId < MAX_ITEM_NUM)
				tvInfoTitle[trgId].setTextColor(getResources().getColor(R.color.dev_info_title));
			else
				tvInfoTitle[trgId].setTextColor(getResources().getColor(R.color.text_gray));
			tvInfoTitle[trgId].setTextSize(18);
			tvInfoTitle[trgId].setText(arrTitle[trgId]);
			tvInfoTitle[trgId].setSingleLine(true);			
			
			llDevInfo[trgId].addView(tvInfoTitle[trgId], D1_TITLE);			
			
			tvInfoUri[trgId] = new TextView(this);
			tvInfoUri[trgId].setId(trgId);
			tvInfoUri[trgId].setTextColor(getResources().getColor(R.color.text_gray));
			tvInfoUri[trgId].setTextSize(12);
			
			if(oo[trgId].IsFolder){
				tvInfoUri[trgId].setText(getFolderItems(trgId));
			}else{
				tvInfoUri[trgId].setText(oo[trgId].URI_TITLE);
			}
			
			tvInfoUri[trgId].setSingleLine(true);
			llDevInfo[trgId].addView(tvInfoUri[trgId], D2_URI);		
			
			tvInfoStatus[trgId] = new TextView(this);
			tvInfoStatus[trgId].setId(trgId);
			tvInfoStatus[trgId].setTextColor(getResources().getColor(R.color.text_gray));
			tvInfoStatus[trgId].setTextSize(12);
			tvInfoStatus[trgId].setSingleLine(true);
			
			if(oo[trgId].IsFolder){
				tvInfoStatus[trgId].setText(R.string.folder);
			}else{
				if(oo[trgId].IsCloud)
					tvInfoStatus[trgId].setText("EaZy "+oo[trgId].co.device_type);
				else
					tvInfoStatus[trgId].setText(oo[trgId].DeviceTypeName);
			}
			llDevInfo[trgId].addView(tvInfoStatus[trgId], D3_STATUS);
			
			llListItem[trgId].addView(llDevInfo[trgId], D_INFO);
			
			//Push Video
			llPushVideo[trgId] = new LinearLayout(this);
			llPushVideo[trgId].setOrientation(LinearLayout.HORIZONTAL);
			llPushVideo[trgId].setBackgroundResource(R.color.dev_item_bg); 
			llPushVideo[trgId].setPadding(0, sc(16), 0, 0);
			
			tbPushVideo[trgId] = new ToggleButton(this);
			tbPushVideo[trgId].setTextOn("");
			tbPushVideo[trgId].setTextOff("");
			tbPushVideo[trgId].setBackgroundResource(R.drawable.selector_toggle_pv);
			// PushVideoEnable is a string, and only the exact text "true" counts as on.
			tbPushVideo[trgId].setChecked(oo[trgId].PushVideoEnable.equals("true"));
			tbPushVideo[trgId].setEnabled(true);
			tbPushVideo[trgId].setFocusable(false);

			// The push toggle is clickable only when push is supported and the item is neither a
			// folder nor a lite IPC. In every other case it is hidden, though still added to the
			// layout.
			if(PushNotifySupportFlag && !oo[trgId].IsFolder && !oo[trgId].isPelmetraLiteIPCFlag){
				final ToggleButton tbGuard = tbPushVideo[trgId];
				tbGuard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPushVideo(trgId, tbGuard);
					}
				});
				// This applies to an online cloud device flagged needClosePush that has push on.
				// It calls setCloudToggleBtn with 6 and shows the toggle as off, whatever the
				// stored setting says.
				if(oo[trgId].IsCloud && oo[trgId].co.OnLine && oo[trgId].co.needClosePush){
					if(oo[trgId].PushVideoEnable.equals("true")){
						setCloudToggleBtn(trgId, 6);
						tbPushVideo[trgId].setChecked(false);
					}
				}
			}else{
                tbPushVideo[trgId].setVisibility(View.GONE);
			}
			
		    llPushVideo[trgId].addView(tbPushVideo[trgId], E1_TOGGLE);

			llListItem[trgId].addView(llPushVideo[trgId], E_PUSH);
			
			//Push Status
			llPushStatus = new LinearLayout[PLUS_ITEM_NUM];			
			
			//Playback button
			llPlayback[trgId] = new LinearLayout(this);
			llPlayback[trgId].setOrientation(LinearLayout.HORIZONTAL);
			llPlayback[trgId].setBackgroundResource(R.color.dev_item_bg); 
			llPlayback[trgId].setPadding(sc(12), sc(18), 0, 0);
			
			// The playback area starts hidden and shares the E_PUSH layout with the push area.
			llPlayback[trgId].setVisibility(View.GONE);
			
			ivPlaybackBtn[trgId] = new ImageView(this);
			ivPlaybackBtn[trgId].setBackgroundResource(R.drawable.btn_playback_device);
			
			llPlayback[trgId].addView(ivPlaybackBtn[trgId], E1_PB);
			
			llListItem[trgId].addView(llPlayback[trgId], E_PUSH);
			
			
			rlListItem[trgId] = new RelativeLayout(this);
			rlListItem[trgId].setId(trgId);
			rlListItem[trgId].setBackgroundResource(R.color.dev_item_pb_bg);				
			rlListItem[trgId].addView(llListItem[trgId], A_ITEM);
			
			llContentList.addView(rlListItem[trgId], R_ITEM);
			
			//divider
			ivDivider[trgId] = new ImageView(this);
			ivDivider[trgId].setId(trgId);
			ivDivider[trgId].setBackgroundResource(R.drawable.device_item_divider);		
			llContentList.addView(ivDivider[trgId], F_DIVIDER);
			
			//default hide folder item
			if(GroupKey==0 && oo[trgId].IsFolder){				
				rlListItem[trgId].setVisibility(View.GONE);				
				ivDivider[trgId].setVisibility(View.GONE);				
			}
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "startContentItem()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "startContentItem()", e);
		}
	}
	
}
