package push.lite.pelmetra.com;
import android.view.View;
import android.widget.ImageView;

/**
 * Helper for the multi-cut live view of its LiveViewHd parent. It maps each cut-layout channel
 * view to its overlay views, layout code and channel number, and fills the cut slots with video,
 * loading or empty images.
 */
public class LiveViewHdUI_Lib implements TypeDefine{
	private LiveViewHd parent;
	

	/**
	 * Maps a channel view of an Nvr cut layout to the id of its Mask overlay (bMask true) or Check
	 * overlay (bMask false). It returns 0 for a null view and for any id not listed. The DepDvr
	 * channel views are not listed here, so they always map to 0, even though getMultiCutModeCh
	 * accepts them.
	 */
	private int getLiveRecordMask(View view, boolean bMask) {
		int iResult = 0;

		if (view == null) {
			return 0;
		} else {
			// Landscape and portrait 6-cut and 12-cut views each have their own overlay ids.
			// Adding a layout means adding its Mask and Check pair here as well as in
			// getMultiCutModeCh.
			switch (view.getId()) {
				case R.id.ivNvr4CutCh1:
					iResult = bMask ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
					break;
				case R.id.ivNvr4CutCh2:
					iResult = bMask ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
					break;
				case R.id.ivNvr4CutCh3:
					iResult = bMask ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
					break;
				case R.id.ivNvr4CutCh4:
					iResult = bMask ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
					break;

				case R.id.ivNvr6CutLandCh1:
					iResult = bMask ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
					break;
				case R.id.ivNvr6CutLandCh2:
					iResult = bMask ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
					break;
				case R.id.ivNvr6CutLandCh3:
					iResult = bMask ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
					break;
				case R.id.ivNvr6CutLandCh4:
					iResult = bMask ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
					break;
				case R.id.ivNvr6CutLandCh5:
					iResult = bMask ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
					break;
				case R.id.ivNvr6CutLandCh6:
					iResult = bMask ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
					break;


				case R.id.ivNvr6CutPortCh1:
					iResult = bMask ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
					break;
				case R.id.ivNvr6CutPortCh2:
					iResult = bMask ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
					break;
				case R.id.ivNvr6CutPortCh3:
					iResult = bMask ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
					break;
				case R.id.ivNvr6CutPortCh4:
					iResult = bMask ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
					break;
				case R.id.ivNvr6CutPortCh5:
					iResult = bMask ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
					break;
				case R.id.ivNvr6CutPortCh6:
					iResult = bMask ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
					break;

				case R.id.ivNvr9CutCh1:
					iResult = bMask ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
					break;
				case R.id.ivNvr9CutCh2:
					iResult = bMask ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
					break;
				case R.id.ivNvr9CutCh3:
					iResult = bMask ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
					break;
				case R.id.ivNvr9CutCh4:
					iResult = bMask ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
					break;
				case R.id.ivNvr9CutCh5:
					iResult = bMask ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
					break;
				case R.id.ivNvr9CutCh6:
					iResult = bMask ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
					break;
				case R.id.ivNvr9CutCh7:
					iResult = bMask ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
					break;
				case R.id.ivNvr9CutCh8:
					iResult = bMask ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
					break;
				case R.id.ivNvr9CutCh9:
					iResult = bMask ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
					break;

				case R.id.ivNvr12CutLandCh1:
					iResult = bMask ? R.id.ivNvr12CutLandCh1Mask : R.id.ivNvr12CutLandCh1Check;
					break;
				case R.id.ivNvr12CutLandCh2:
					iResult = bMask ? R.id.ivNvr12CutLandCh2Mask : R.id.ivNvr12CutLandCh2Check;
					break;
				case R.id.ivNvr12CutLandCh3:
					iResult = bMask ? R.id.ivNvr12CutLandCh3Mask : R.id.ivNvr12CutLandCh3Check;
					break;
				case R.id.ivNvr12CutLandCh4:
					iResult = bMask ? R.id.ivNvr12CutLandCh4Mask : R.id.ivNvr12CutLandCh4Check;
					break;
				case R.id.ivNvr12CutLandCh5:
					iResult = bMask ? R.id.ivNvr12CutLandCh5Mask : R.id.ivNvr12CutLandCh5Check;
					break;
				case R.id.ivNvr12CutLandCh6:
					iResult = bMask ? R.id.ivNvr12CutLandCh6Mask : R.id.ivNvr12CutLandCh6Check;
					break;
				case R.id.ivNvr12CutLandCh7:
					iResult = bMask ? R.id.ivNvr12CutLandCh7Mask : R.id.ivNvr12CutLandCh7Check;
					break;
				case R.id.ivNvr12CutLandCh8:
					iResult = bMask ? R.id.ivNvr12CutLandCh8Mask : R.id.ivNvr12CutLandCh8Check;
					break;
				case R.id.ivNvr12CutLandCh9:
					iResult = bMask ? R.id.ivNvr12CutLandCh9Mask : R.id.ivNvr12CutLandCh9Check;
					break;
				case R.id.ivNvr12CutLandCh10:
					iResult = bMask ? R.id.ivNvr12CutLandCh10Mask : R.id.ivNvr12CutLandCh10Check;
					break;
				case R.id.ivNvr12CutLandCh11:
					iResult = bMask ? R.id.ivNvr12CutLandCh11Mask : R.id.ivNvr12CutLandCh11Check;
					break;
				case R.id.ivNvr12CutLandCh12:
					iResult = bMask ? R.id.ivNvr12CutLandCh12Mask : R.id.ivNvr12CutLandCh12Check;
					break;


				case R.id.ivNvr16CutCh1:
					iResult = bMask ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
					break;
				case R.id.ivNvr16CutCh2:
					iResult = bMask ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
					break;
				case R.id.ivNvr16CutCh3:
					iResult = bMask ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
					break;
				case R.id.ivNvr16CutCh4:
					iResult = bMask ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
					break;
				case R.id.ivNvr16CutCh5:
					iResult = bMask ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
					break;
				case R.id.ivNvr16CutCh6:
					iResult = bMask ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
					break;
				case R.id.ivNvr16CutCh7:
					iResult = bMask ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
					break;
				case R.id.ivNvr16CutCh8:
					iResult = bMask ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
					break;
				case R.id.ivNvr16CutCh9:
					iResult = bMask ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
					break;
				case R.id.ivNvr16CutCh10:
					iResult = bMask ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
					break;
				case R.id.ivNvr16CutCh11:
					iResult = bMask ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
					break;
				case R.id.ivNvr16CutCh12:
					iResult = bMask ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
					break;
				case R.id.ivNvr16CutCh13:
					iResult = bMask ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
					break;
				case R.id.ivNvr16CutCh14:
					iResult = bMask ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
					break;
				case R.id.ivNvr16CutCh15:
					iResult = bMask ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
					break;
				case R.id.ivNvr16CutCh16:
					iResult = bMask ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
					break;

				default:
					break;
			}
		}

		return iResult;
	}

	// Returns the cut layout code when bMask is set, otherwise the 1-based channel number;
	// 0 for views that belong to no cut layout.
	public int getMultiCutModeCh(View view, boolean bMask) {
		int iResult = 0;

		// Unlike getLiveRecordMask there is no null check, so view must not be null. Nvr and
		// DepDvr views of the same grid size share one layout code: 4-cut 8017, 9-cut 8018, 16-cut
		// 8019. The 6-cut uses 8020 and the 12-cut uses 8021.
		switch (view.getId()) {
			case R.id.ivNvr4CutCh1:
				iResult = bMask ? 8017 : 1;
				break;
			case R.id.ivNvr4CutCh2:
				iResult = bMask ? 8017 : 2;
				break;
			case R.id.ivNvr4CutCh3:
				iResult = bMask ? 8017 : 3;
				break;
			case R.id.ivNvr4CutCh4:
				iResult = bMask ? 8017 : 4;
				break;

			// Land and Port variants of a 6-cut channel give the same code and channel number, so
			// callers cannot tell the orientation apart from this result.
			case R.id.ivNvr6CutLandCh1:
			case R.id.ivNvr6CutPortCh1:
				iResult = bMask ? 8020 : 1;
				break;
			case R.id.ivNvr6CutLandCh2:
			case R.id.ivNvr6CutPortCh2:
				iResult = bMask ? 8020 : 2;
				break;
			case R.id.ivNvr6CutLandCh3:
			case R.id.ivNvr6CutPortCh3:
				iResult = bMask ? 8020 : 3;
				break;
			case R.id.ivNvr6CutLandCh4:
			case R.id.ivNvr6CutPortCh4:
				iResult = bMask ? 8020 : 4;
				break;
			case R.id.ivNvr6CutLandCh5:
			case R.id.ivNvr6CutPortCh5:
				iResult = bMask ? 8020 : 5;
				break;
			case R.id.ivNvr6CutLandCh6:
			case R.id.ivNvr6CutPortCh6:
				iResult = bMask ? 8020 : 6;
				break;

			case R.id.ivNvr9CutCh1:
				iResult = bMask ? 8018 : 1;
				break;
			case R.id.ivNvr9CutCh2:
				iResult = bMask ? 8018 : 2;
				break;
			case R.id.ivNvr9CutCh3:
				iResult = bMask ? 8018 : 3;
				break;
			case R.id.ivNvr9CutCh4:
				iResult = bMask ? 8018 : 4;
				break;
			case R.id.ivNvr9CutCh5:
				iResult = bMask ? 8018 : 5;
				break;
			case R.id.ivNvr9CutCh6:
				iResult = bMask ? 8018 : 6;
				break;
			case R.id.ivNvr9CutCh7:
				iResult = bMask ? 8018 : 7;
				break;
			case R.id.ivNvr9CutCh8:
				iResult = bMask ? 8018 : 8;
				break;
			case R.id.ivNvr9CutCh9:
				iResult = bMask ? 8018 : 9;
				break;


			case R.id.ivNvr12CutLandCh1:
				iResult = bMask ? 8021 : 1;
				break;
			case R.id.ivNvr12CutLandCh2:
				iResult = bMask ? 8021 : 2;
				break;
			case R.id.ivNvr12CutLandCh3:
				iResult = bMask ? 8021 : 3;
				break;
			case R.id.ivNvr12CutLandCh4:
				iResult = bMask ? 8021 : 4;
				break;
			case R.id.ivNvr12CutLandCh5:
				iResult = bMask ? 8021 : 5;
				break;
			case R.id.ivNvr12CutLandCh6:
				iResult = bMask ? 8021 : 6;
				break;
			case R.id.ivNvr12CutLandCh7:
				iResult = bMask ? 8021 : 7;
				break;
			case R.id.ivNvr12CutLandCh8:
				iResult = bMask ? 8021 : 8;
				break;
			case R.id.ivNvr12CutLandCh9:
				iResult = bMask ? 8021 : 9;
				break;
			case R.id.ivNvr12CutLandCh10:
				iResult = bMask ? 8021 : 10;
				break;
			case R.id.ivNvr12CutLandCh11:
				iResult = bMask ? 8021 : 11;
				break;
			case R.id.ivNvr12CutLandCh12:
				iResult = bMask ? 8021 : 12;
				break;


			case R.id.ivNvr16CutCh1:
				iResult = bMask ? 8019 : 1;
				break;
			case R.id.ivNvr16CutCh2:
				iResult = bMask ? 8019 : 2;
				break;
			case R.id.ivNvr16CutCh3:
				iResult = bMask ? 8019 : 3;
				break;
			case R.id.ivNvr16CutCh4:
				iResult = bMask ? 8019 : 4;
				break;
			case R.id.ivNvr16CutCh5:
				iResult = bMask ? 8019 : 5;
				break;
			case R.id.ivNvr16CutCh6:
				iResult = bMask ? 8019 : 6;
				break;
			case R.id.ivNvr16CutCh7:
				iResult = bMask ? 8019 : 7;
				break;
			case R.id.ivNvr16CutCh8:
				iResult = bMask ? 8019 : 8;
				break;
			case R.id.ivNvr16CutCh9:
				iResult = bMask ? 8019 : 9;
				break;
			case R.id.ivNvr16CutCh10:
				iResult = bMask ? 8019 : 10;
				break;
			case R.id.ivNvr16CutCh11:
				iResult = bMask ? 8019 : 11;
				break;
			case R.id.ivNvr16CutCh12:
				iResult = bMask ? 8019 : 12;
				break;
			case R.id.ivNvr16CutCh13:
				iResult = bMask ? 8019 : 13;
				break;
			case R.id.ivNvr16CutCh14:
				iResult = bMask ? 8019 : 14;
				break;
			case R.id.ivNvr16CutCh15:
				iResult = bMask ? 8019 : 15;
				break;
			case R.id.ivNvr16CutCh16:
				iResult = bMask ? 8019 : 16;
				break;


			case R.id.ivDepDvr4CutCh1:
				iResult = bMask ? 8017 : 1;
				break;
			case R.id.ivDepDvr4CutCh2:
				iResult = bMask ? 8017 : 2;
				break;
			case R.id.ivDepDvr4CutCh3:
				iResult = bMask ? 8017 : 3;
				break;
			case R.id.ivDepDvr4CutCh4:
				iResult = bMask ? 8017 : 4;
				break;


			case R.id.ivDepDvr9CutCh1:
				iResult = bMask ? 8018 : 1;
				break;
			case R.id.ivDepDvr9CutCh2:
				iResult = bMask ? 8018 : 2;
				break;
			case R.id.ivDepDvr9CutCh3:
				iResult = bMask ? 8018 : 3;
				break;
			case R.id.ivDepDvr9CutCh4:
				iResult = bMask ? 8018 : 4;
				break;
			case R.id.ivDepDvr9CutCh5:
				iResult = bMask ? 8018 : 5;
				break;
			case R.id.ivDepDvr9CutCh6:
				iResult = bMask ? 8018 : 6;
				break;
			case R.id.ivDepDvr9CutCh7:
				iResult = bMask ? 8018 : 7;
				break;
			case R.id.ivDepDvr9CutCh8:
				iResult = bMask ? 8018 : 8;
				break;
			case R.id.ivDepDvr9CutCh9:
				iResult = bMask ? 8018 : 9;
				break;

			case R.id.ivDepDvr16CutCh1:
				iResult = bMask ? 8019 : 1;
				break;
			case R.id.ivDepDvr16CutCh2:
				iResult = bMask ? 8019 : 2;
				break;
			case R.id.ivDepDvr16CutCh3:
				iResult = bMask ? 8019 : 3;
				break;
			case R.id.ivDepDvr16CutCh4:
				iResult = bMask ? 8019 : 4;
				break;
			case R.id.ivDepDvr16CutCh5:
				iResult = bMask ? 8019 : 5;
				break;
			case R.id.ivDepDvr16CutCh6:
				iResult = bMask ? 8019 : 6;
				break;
			case R.id.ivDepDvr16CutCh7:
				iResult = bMask ? 8019 : 7;
				break;
			case R.id.ivDepDvr16CutCh8:
				iResult = bMask ? 8019 : 8;
				break;
			case R.id.ivDepDvr16CutCh9:
				iResult = bMask ? 8019 : 9;
				break;
			case R.id.ivDepDvr16CutCh10:
				iResult = bMask ? 8019 : 10;
				break;
			case R.id.ivDepDvr16CutCh11:
				iResult = bMask ? 8019 : 11;
				break;
			case R.id.ivDepDvr16CutCh12:
				iResult = bMask ? 8019 : 12;
				break;
			case R.id.ivDepDvr16CutCh13:
				iResult = bMask ? 8019 : 13;
				break;
			case R.id.ivDepDvr16CutCh14:
				iResult = bMask ? 8019 : 14;
				break;
			case R.id.ivDepDvr16CutCh15:
				iResult = bMask ? 8019 : 15;
				break;
			case R.id.ivDepDvr16CutCh16:
				iResult = bMask ? 8019 : 16;
				break;


			default:
				break;
		}

		return iResult;
	}
	
	/**
	 * Fills the iPageSize slots of page iGroup. A slot whose channel has a frame gets drawn.
	 * Otherwise it is flagged as in progress, shown as loading, and its record overlay is hidden.
	 * Nothing happens while parent.ko is null.
	 */
	public void SetLoadingImageNvrCut(int iGroup, int iPageSize) {
		int iNo;
		int iCh;
		int ich;
		try {
			if (parent.ko == null) {
				return;
			}
			// Only slots below parent.ko.VideoChNum are touched. For example, a 16-slot page on an
			// 8-channel device updates slots 0 to 7 and leaves 8 to 15 as they were.
			for (iNo = 0; iNo < iPageSize; iNo++) {
				if (iNo < parent.ko.VideoChNum) {
					ImageView ivImage = GetMultiCutImageViewByChId(iGroup,
							iPageSize, iNo);

					// getSubChByChNo takes a 1-based channel number, and the result is shifted
					// back to 0-based. Slot 0 asks for channel 1, and a returned 1 becomes
					// sub-channel index 0.
					ich = parent.getSubChByChNo(iNo + 1) - 1;
					// When DrawBitmapNvrCh returns true the frame is already on ivImage, so
					// nothing more is done for that slot.
					if (parent.DrawBitmapNvrCh(ivImage, iGroup, iNo, ich)) {

					} else {
						// Not Video :
						parent.bNvrCutProgress[iGroup][iNo] = true;
						showImageViewLoading(ivImage);

						// The record overlay is looked up from the page size and slot, not from
						// ivImage, so it hides the overlay that belongs to this slot in the
						// current layout.
						iCh = getMultiCutRecordByChId(iPageSize, iNo);
						ImageView ivMask = getImageView(iGroup, iCh);
						ivMask.setVisibility(View.GONE);
					}
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Does the same per-slot walk as SetLoadingImageNvrCut but on the empty-state image views, and
	 * clears any slot without video instead of showing loading. There is no parent.ko check or
	 * exception handling here, so callers must make sure parent.ko is set.
	 */
	private void SetEmptyImageNvrCut(int iGroup, int iPageSize) {
		int iNo;
		int ich;
		for (iNo = 0; iNo < iPageSize; iNo++) {
			if (iNo < parent.ko.VideoChNum) {
				ImageView ivImage = GetMultiCutEmptyImageViewByChId(iGroup,
						iPageSize, iNo);
				ich = parent.getSubChByChNo(iNo + 1) - 1;
				if (parent.DrawBitmapNvrCh(ivImage, iGroup, iNo, ich)) {

				} else {// not video
					// The empty image view may be null for a slot, and only a non-null view is
					// cleared.
					if (ivImage != null) {
						ivImage.setImageBitmap(null);
					}
				}
			}
		}
	}
}
