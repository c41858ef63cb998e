/*
 * Wires key-navigation focus and click handling for the HD live view's channel grids and its
 * device-list buttons, passing every action on to the owning LiveViewHd (parent) or to
 * parent.parent. The constructor keeps the context as a DeviceList, and that activity is where
 * findViewById looks up views. SetViewOnFocusChangeListener is applied per grid and leaves the
 * grid unfocusable, and updateGridFocusable later decides which grids may take focus from the
 * current cut base and panel. PrepareUI sets up a dummy button that passes focus on, and
 * PrepareList attaches focus, click and long-click handlers to each device-list button.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class LiveViewHdUI_TV implements TypeDefine
{
	/******************** Log *********************************************/
		private void LOG(LL lv, String sMessage)
		{
			PelmetraLib.LOG(lv, "mHdUI_TV", sMessage);
		}
	/**********************************************************************/
	
	/******************** Variable ****************************************/
		private LiveViewHd parent;
		private DeviceList mContext;
		
	/**********************************************************************/
	
	/******************** Activity Override *******************************/
		public LiveViewHdUI_TV(Context c, LiveViewHd p)
		{
			LOG(LL.V, "LiveViewHdUI_TV create()");
			
			// The cast throws ClassCastException unless the context is a DeviceList activity.
			mContext = (DeviceList) c;
			parent = p;
		}
	/**********************************************************************/
	
	/******************** Function ****************************************/
		public void SetViewOnFocusChangeListener(final View gridView, final int devId)
		{
			// Focusability is left to updateGridFocusable, which must run before any grid can be
			// reached by key navigation.
			gridView.setFocusable(false);
			gridView.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				public void onFocusChange(View v, boolean hasFocus)
				{
					// The dummy frame works as a focus outline: shown while the grid holds focus,
					// removed from layout otherwise.
					ImageView ivStroke = (ImageView) gridView.findViewById(R.id.ivTvDummyFrame);
					ivStroke.setVisibility((hasFocus)?View.VISIBLE:View.GONE);
				}
		    });
			gridView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg)
				{
					// Clicks are only handled in multi-channel mode
					if(parent.mLive.HD_SINGLE_CH != 0)
						return;
					
					// The checks run in priority order: disconnect-mask editing wins, then
					// audio-mask editing (only for a connected, non-standby device with audio),
					// and any other case is a plain grid click.
					if(parent.DisConnFlag && parent.mLive.bConnOK[devId])
					{
						parent.clickDisConnMask(devId);
					}
					else if(parent.AudioMaskMultiDevEdit && parent.mLive.bConnOK[devId] && !parent.mLive.bStandBy[devId]
							&& parent.hasDeviceAudioEn(devId))
					{
						parent.clickAudioCheckMask(devId);
					}
					else
					{
						parent.clickGridByDevId(devId);
					}
				}
			});	
		}
		
		public void updateGridFocusable()
		{
			boolean bV;
			// Example: with HD_CUT_BASE 4 and panel 42, only grids 4 to 7 become focusable. With
			// base 9 and panel 92, grids 9 and up become focusable. With base 16, all grids are
			// focusable. Any other base, or single-channel mode, makes every grid unfocusable.
			final int nPanel = parent.mLive.HD_CUT_PANEL;
			for(int ii = 0; ii < parent.myGridView.length; ++ii)
			{
				if(parent.mLive.HD_SINGLE_CH == 0)
				{
					// Only the grids of the currently shown panel can take focus
					switch(parent.mLive.HD_CUT_BASE)
					{
						case 4:
							bV = ((nPanel == 41 &&  ii < 4) || (nPanel == 42 && (ii > 3 && ii < 8)) || (nPanel == 43 && (ii > 7 && ii < 12)) || (nPanel == 44 && ii > 11));
							break;
						case 9:
							bV = ((nPanel == 91 &&  ii < 9) || (nPanel == 92 && ii > 8));
							break;
						case 16:
							bV = true;
							break;
						default:
							bV = false;
							
					}
				}
				else
					bV = false;
				
				parent.myGridView[ii].setFocusable(bV);
			}
		}
		
		public void PrepareUI() //Find views by id and Prepare something
		{
			setDummyBtn();
		}
		
		private void setDummyBtn()
		{
			// The dummy button only passes focus on: when it gains focus, focus moves to the
			// list-hide button if the list is hidden, or else to the first device-list button.
			ImageButton ibDummy = (ImageButton) findViewById(R.id.ibDummy);
			ibDummy.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(!hasFocus)
						return;
					
					if(parent.HideFlag)
						parent.ibListHide.requestFocus();
					else
					{
						// The length check keeps ibTvItem[0] from being used when there are no
						// devices.
						if(DeviceList.oo != null && DeviceList.oo.length > 0)
							parent.parent.ibTvItem[0].requestFocus();
					}
				}
			});
		}
		
		public void PrepareList()
		{
			try
			{
				if(DeviceList.oo != null)
				{
					// Each device index ii is bound to ibTvItem[ii]; any exception, such as
					// ibTvItem being shorter than oo, ends in the catch and is shown as a toast.
					for(int ii = 0; ii < DeviceList.oo.length; ++ii)
						setBtnListItem(parent.parent.ibTvItem[ii], ii);
				}
			}
			catch(Exception e)
			{
				PelmetraLib.showToast(mContext, "TV PrepareList() Error => " + e.toString());
			}
		}
		
		private void setBtnListItem(final View v, final int index)
		{
			if(v == null)
				return;
			
			v.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					parent.parent.displayItemTouchDownBg(index, hasFocus);
				}
			});
			
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg)
				{
					// A click replays a touch-down and touch-up on the item, then sets
					// touchEditFlag.
					parent.parent.contentTouchDown(index);
					parent.parent.contentTouchUp();
					parent.parent.touchEditFlag = true;
				}
			});
			
			v.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// A long click sends only the touch-down; returning true consumes it, so no
					// click follows.
					parent.parent.contentTouchDown(index);
					return true;
				}
			});
		}
	/**********************************************************************/
	
	/**********************************************************************/
		private View findViewById(int id)
		{
			return mContext.findViewById(id);
		}
	/**********************************************************************/
}
