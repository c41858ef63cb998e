package push.lite.pelmetra.com;
import android.view.View;

/**
 * Turns the view ids of the cut-layout channel cells into mode, channel and overlay ids. It keeps
 * no state, and both lookups return 0 for a view they do not list.
 */
public class LiveViewMobileUI_Lib implements TypeDefine {

	// Returns the cut mode of the clicked channel view when isGetCutMode is set, its channel number otherwise
	public int getMultiCutModeCh(View v, boolean isGetCutMode){
		// Both values start at 0 and are returned unchanged for any view id not listed below. Real
		// channels start at 1, so a 0 result means the view is not a listed cut cell, whichever
		// flag is passed.
		int iMode = 0, iCh = 0;
		// Some cells always share one case and so give the same mode and channel: the DepDvr and
		// Nvr cells of the same grid, and the Port and Land cells of the same grid. A new variant
		// of a grid must have its id added beside its twins, or it falls through to 0.
		switch (v.getId()) {
			case R.id.ivDepDvr4CutCh1:
			case R.id.ivNvr4CutCh1:
			{
				iMode = 8017;
				iCh = 1;
				break;
			}
			case R.id.ivDepDvr4CutCh2:
			case R.id.ivNvr4CutCh2:
			{
				iMode = 8017;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr4CutCh3:
			case R.id.ivNvr4CutCh3:
			{
				iMode = 8017;
				iCh = 3;
				break;
			}
			case R.id.ivDepDvr4CutCh4:
			case R.id.ivNvr4CutCh4:
			{
				iMode = 8017;
				iCh = 4;
				break;
			}
			// The 2-cell grid uses 8023, outside the 8017 to 8021 run of the other grids. The
			// 6-cell grid (8020) also ranks above the 16-cell grid (8019). So a mode cannot be
			// worked out from the cell count, and this table is the only place it is set.
			case R.id.ivNvr2CutPortCh1:
			case R.id.ivNvr2CutLandCh1:
			{
				iMode = 8023;
				iCh = 1;
				break;
			}
			case R.id.ivNvr2CutPortCh2:
			case R.id.ivNvr2CutLandCh2:
			{
				iMode = 8023;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr9CutCh1:
			case R.id.ivNvr9CutCh1:
			{
				iMode = 8018;
				iCh = 1;
				break;
			}
			case R.id.ivDepDvr9CutCh2:
			case R.id.ivNvr9CutCh2:
			{
				iMode = 8018;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr9CutCh3:
			case R.id.ivNvr9CutCh3:
			{
				iMode = 8018;
				iCh = 3;
				break;
			}
			case R.id.ivDepDvr9CutCh4:
			case R.id.ivNvr9CutCh4:
			{
				iMode = 8018;
				iCh = 4;
				break;
			}
			case R.id.ivDepDvr9CutCh5:
			case R.id.ivNvr9CutCh5:
			{
				iMode = 8018;
				iCh = 5;
				break;
			}
			case R.id.ivDepDvr9CutCh6:
			case R.id.ivNvr9CutCh6:
			{
				iMode = 8018;
				iCh = 6;
				break;
			}
			case R.id.ivDepDvr9CutCh7:
			case R.id.ivNvr9CutCh7:
			{
				iMode = 8018;
				iCh = 7;
				break;
			}
			case R.id.ivDepDvr9CutCh8:
			case R.id.ivNvr9CutCh8:
			{
				iMode = 8018;
				iCh = 8;
				break;
			}
			case R.id.ivDepDvr9CutCh9:
			case R.id.ivNvr9CutCh9:
			{
				iMode = 8018;
				iCh = 9;
				break;
			}
			case R.id.ivNvr6CutPortCh1:
			case R.id.ivNvr6CutLandCh1:
			{
				iMode = 8020;
				iCh = 1;
				break;
			}
			case R.id.ivNvr6CutPortCh2:
			case R.id.ivNvr6CutLandCh2:
			{
				iMode = 8020;
				iCh = 2;
				break;
			}
			case R.id.ivNvr6CutPortCh3:
			case R.id.ivNvr6CutLandCh3:
			{
				iMode = 8020;
				iCh = 3;
				break;
			}
			case R.id.ivNvr6CutPortCh4:
			case R.id.ivNvr6CutLandCh4:
			{
				iMode = 8020;
				iCh = 4;
				break;
			}
			case R.id.ivNvr6CutPortCh5:
			case R.id.ivNvr6CutLandCh5:
			{
				iMode = 8020;
				iCh = 5;
				break;
			}
			case R.id.ivNvr6CutPortCh6:
			case R.id.ivNvr6CutLandCh6:
			{
				iMode = 8020;
				iCh = 6;
				break;
			}
			case R.id.ivDepDvr16CutCh1:
			case R.id.ivNvr16CutCh1:
			{
				iMode = 8019;
				iCh = 1;
				break;
			}
			case R.id.ivDepDvr16CutCh2:
			case R.id.ivNvr16CutCh2:
			{
				iMode = 8019;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr16CutCh3:
			case R.id.ivNvr16CutCh3:
			{
				iMode = 8019;
				iCh = 3;
				break;
			}
			case R.id.ivDepDvr16CutCh4:
			case R.id.ivNvr16CutCh4:
			{
				iMode = 8019;
				iCh = 4;
				break;
			}
			case R.id.ivDepDvr16CutCh5:
			case R.id.ivNvr16CutCh5:
			{
				iMode = 8019;
				iCh = 5;
				break;
			}
			case R.id.ivDepDvr16CutCh6:
			case R.id.ivNvr16CutCh6:
			{
				iMode = 8019;
				iCh = 6;
				break;
			}
			case R.id.ivDepDvr16CutCh7:
			case R.id.ivNvr16CutCh7:
			{
				iMode = 8019;
				iCh = 7;
				break;
			}
			case R.id.ivDepDvr16CutCh8:
			case R.id.ivNvr16CutCh8:
			{
				iMode = 8019;
				iCh = 8;
				break;
			}
			case R.id.ivDepDvr16CutCh9:
			case R.id.ivNvr16CutCh9:
			{
				iMode = 8019;
				iCh = 9;
				break;
			}
			case R.id.ivDepDvr16CutCh10:
			case R.id.ivNvr16CutCh10:
			{
				iMode = 8019;
				iCh = 10;
				break;
			}
			case R.id.ivDepDvr16CutCh11:
			case R.id.ivNvr16CutCh11:
			{
				iMode = 8019;
				iCh = 11;
				break;
			}
			case R.id.ivDepDvr16CutCh12:
			case R.id.ivNvr16CutCh12:
			{
				iMode = 8019;
				iCh = 12;
				break;
			}
			case R.id.ivDepDvr16CutCh13:
			case R.id.ivNvr16CutCh13:
			{
				iMode = 8019;
				iCh = 13;
				break;
			}
			case R.id.ivDepDvr16CutCh14:
			case R.id.ivNvr16CutCh14:
			{
				iMode = 8019;
				iCh = 14;
				break;
			}
			case R.id.ivDepDvr16CutCh15:
			case R.id.ivNvr16CutCh15:
			{
				iMode = 8019;
				iCh = 15;
				break;
			}
			case R.id.ivDepDvr16CutCh16:
			case R.id.ivNvr16CutCh16:
			{
				iMode = 8019;
				iCh = 16;
				break;
			}
			case R.id.ivNvr12CutPortCh1 :
			case R.id.ivNvr12CutLandCh1 :
			{
				iMode = 8021;
				iCh = 1;
				break;
			}
			case R.id.ivNvr12CutPortCh2 :
			case R.id.ivNvr12CutLandCh2 :
			{
				iMode = 8021;
				iCh = 2;
				break;
			}
			case R.id.ivNvr12CutPortCh3 :
			case R.id.ivNvr12CutLandCh3 :
			{
				iMode = 8021;
				iCh = 3;
				break;
			}
			case R.id.ivNvr12CutPortCh4 :
			case R.id.ivNvr12CutLandCh4 :
			{
				iMode = 8021;
				iCh = 4;
				break;
			}
			case R.id.ivNvr12CutPortCh5 :
			case R.id.ivNvr12CutLandCh5 :
			{
				iMode = 8021;
				iCh = 5;
				break;
			}
			case R.id.ivNvr12CutPortCh6 :
			case R.id.ivNvr12CutLandCh6 :
			{
				iMode = 8021;
				iCh = 6;
				break;
			}
			case R.id.ivNvr12CutPortCh7 :
			case R.id.ivNvr12CutLandCh7 :
			{
				iMode = 8021;
				iCh = 7;
				break;
			}
			case R.id.ivNvr12CutPortCh8 :
			case R.id.ivNvr12CutLandCh8 :
			{
				iMode = 8021;
				iCh = 8;
				break;
			}
			case R.id.ivNvr12CutPortCh9 :
			case R.id.ivNvr12CutLandCh9 :
			{
				iMode = 8021;
				iCh = 9;
				break;
			}
			case R.id.ivNvr12CutPortCh10:
			case R.id.ivNvr12CutLandCh10:
			{
				iMode = 8021;
				iCh = 10;
				break;
			}
			case R.id.ivNvr12CutPortCh11:
			case R.id.ivNvr12CutLandCh11:
			{
				iMode = 8021;
				iCh = 11;
				break;
			}
			case R.id.ivNvr12CutPortCh12:
			case R.id.ivNvr12CutLandCh12:
			{
				iMode = 8021;
				iCh = 12;
				break;
			}
		}
		// The mode is the same for every cell of one grid. For example, any 9-cell view gives
		// 8018, and the fifth 9-cell view gives channel 5.
		return (isGetCutMode? iMode:iCh);
	}
	
	/**
	 * Maps a channel cell to the id of one of its overlay views. It returns the Mask view when
	 * isGetMaskId is set and the Check view otherwise. Null and unlisted views give 0, which
	 * callers must treat as "no overlay" rather than as a view id.
	 */
	public int getLiveRecordMask(View v, boolean isGetMaskId){
		int iMask = 0;
		if(v == null)
			return 0;
		// Only Nvr cell ids are listed here. The DepDvr cells that getMultiCutModeCh accepts fall
		// through and give 0, so a DepDvr cell has a mode and channel but no overlay.
		switch (v.getId()) {
			// Case order has no effect on the result, so Ch11 and Ch12 sitting among the early
			// channels changes nothing. Each cell pairs with the Mask and Check ids that carry its
			// exact name. Renaming a cell in a layout therefore means renaming both of its
			// overlays and updating both lookups.
			case R.id.ivNvr12CutLandCh1:		
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh1Mask : R.id.ivNvr12CutLandCh1Check;
				break;
			case R.id.ivNvr12CutLandCh11:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh11Mask : R.id.ivNvr12CutLandCh11Check;
				break;
			case R.id.ivNvr12CutLandCh2:		
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh2Mask : R.id.ivNvr12CutLandCh2Check;
				break;
			case R.id.ivNvr12CutLandCh12:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh12Mask : R.id.ivNvr12CutLandCh12Check;
				break;
			case R.id.ivNvr12CutLandCh3:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh3Mask : R.id.ivNvr12CutLandCh3Check;
				break;
			case R.id.ivNvr12CutLandCh4:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh4Mask : R.id.ivNvr12CutLandCh4Check;
				break;
			case R.id.ivNvr12CutLandCh5:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh5Mask : R.id.ivNvr12CutLandCh5Check;
				break;
			case R.id.ivNvr12CutLandCh6:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh6Mask : R.id.ivNvr12CutLandCh6Check;
				break;
			case R.id.ivNvr12CutLandCh7:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh7Mask : R.id.ivNvr12CutLandCh7Check;
				break;
			case R.id.ivNvr12CutLandCh8:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh8Mask : R.id.ivNvr12CutLandCh8Check;
				break;
			case R.id.ivNvr12CutLandCh9:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh9Mask : R.id.ivNvr12CutLandCh9Check;
				break;
			case R.id.ivNvr12CutLandCh10:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh10Mask : R.id.ivNvr12CutLandCh10Check;
				break;
			case R.id.ivNvr12CutPortCh1:		
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh1Mask : R.id.ivNvr12CutPortCh1Check;
				break;
			case R.id.ivNvr12CutPortCh2:		
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh2Mask : R.id.ivNvr12CutPortCh2Check;
				break;
			case R.id.ivNvr12CutPortCh3:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh3Mask : R.id.ivNvr12CutPortCh3Check;
				break;
			case R.id.ivNvr12CutPortCh4:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh4Mask : R.id.ivNvr12CutPortCh4Check;
				break;
			case R.id.ivNvr12CutPortCh5:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh5Mask : R.id.ivNvr12CutPortCh5Check;
				break;
			case R.id.ivNvr12CutPortCh6:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh6Mask : R.id.ivNvr12CutPortCh6Check;
				break;
			case R.id.ivNvr12CutPortCh7:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh7Mask : R.id.ivNvr12CutPortCh7Check;
				break;
			case R.id.ivNvr12CutPortCh8:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh8Mask : R.id.ivNvr12CutPortCh8Check;
				break;
			case R.id.ivNvr12CutPortCh9:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh9Mask : R.id.ivNvr12CutPortCh9Check;
				break;
			case R.id.ivNvr12CutPortCh10:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh10Mask : R.id.ivNvr12CutPortCh10Check;
				break;
			case R.id.ivNvr12CutPortCh11:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh11Mask : R.id.ivNvr12CutPortCh11Check;
				break;
			case R.id.ivNvr12CutPortCh12:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh12Mask : R.id.ivNvr12CutPortCh12Check;
				break;
			case R.id.ivNvr9CutCh1:		
				iMask = isGetMaskId ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
				break;
			case R.id.ivNvr9CutCh2:		
				iMask = isGetMaskId ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
				break;
			case R.id.ivNvr9CutCh3:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
				break;
			case R.id.ivNvr9CutCh4:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
				break;
			case R.id.ivNvr9CutCh5:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
				break;
			case R.id.ivNvr9CutCh6:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
				break;
			case R.id.ivNvr9CutCh7:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
				break;
			case R.id.ivNvr9CutCh8:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
				break;
			case R.id.ivNvr9CutCh9:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
				break;
			case R.id.ivNvr6CutLandCh1:		
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
				break;
			case R.id.ivNvr6CutLandCh2:		
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
				break;
			case R.id.ivNvr6CutLandCh3:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
				break;
			case R.id.ivNvr6CutLandCh4:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
				break;
			case R.id.ivNvr6CutLandCh5:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
				break;
			case R.id.ivNvr6CutLandCh6:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
				break;
			case R.id.ivNvr6CutPortCh1:		
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
				break;
			case R.id.ivNvr6CutPortCh2:		
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
				break;
			case R.id.ivNvr6CutPortCh3:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
				break;
			case R.id.ivNvr6CutPortCh4:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
				break;
			case R.id.ivNvr6CutPortCh5:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
				break;
			case R.id.ivNvr6CutPortCh6:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
				break;
			case R.id.ivNvr4CutCh1:		
				iMask = isGetMaskId ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
				break;
			case R.id.ivNvr4CutCh2:		
				iMask = isGetMaskId ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
				break;
			case R.id.ivNvr4CutCh3:
				iMask = isGetMaskId ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
				break;
			case R.id.ivNvr4CutCh4:
				iMask = isGetMaskId ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
				break;
			case R.id.ivNvr2CutLandCh1:		
				iMask = isGetMaskId ? R.id.ivNvr2CutLandCh1Mask : R.id.ivNvr2CutLandCh1Check;
				break;
			case R.id.ivNvr2CutLandCh2:
				iMask = isGetMaskId ? R.id.ivNvr2CutLandCh2Mask : R.id.ivNvr2CutLandCh2Check;
				break;
			case R.id.ivNvr2CutPortCh1:		
				iMask = isGetMaskId ? R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutPortCh1Check;
				break;
			case R.id.ivNvr2CutPortCh2:
				iMask = isGetMaskId ? R.id.ivNvr2CutPortCh2Mask : R.id.ivNvr2CutPortCh2Check;
				break;
			case R.id.ivNvr16CutCh1:		
				iMask = isGetMaskId ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
				break;
			case R.id.ivNvr16CutCh2:		
				iMask = isGetMaskId ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
				break;
			case R.id.ivNvr16CutCh3:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
				break;
			case R.id.ivNvr16CutCh4:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
				break;
			case R.id.ivNvr16CutCh5:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
				break;
			case R.id.ivNvr16CutCh6:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
				break;
			case R.id.ivNvr16CutCh7:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
				break;
			case R.id.ivNvr16CutCh8:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
				break;
			case R.id.ivNvr16CutCh9:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
				break;
			case R.id.ivNvr16CutCh10:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
				break;
			case R.id.ivNvr16CutCh11:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
				break;
			case R.id.ivNvr16CutCh12:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
				break;
			case R.id.ivNvr16CutCh13:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
				break;
			case R.id.ivNvr16CutCh14:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
				break;
			case R.id.ivNvr16CutCh15:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
				break;
			case R.id.ivNvr16CutCh16:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
				break;
		}
		return iMask;
	}
	
}
