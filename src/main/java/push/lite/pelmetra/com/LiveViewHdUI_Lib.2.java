package push.lite.pelmetra.com;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LiveViewHdUI_Lib implements TypeDefine {


	/**
	 * Copies the picture shown by s into t, and does nothing when s has no drawable. Any failure,
	 * such as a null view or a drawable that is not a BitmapDrawable, is caught and printed, and t
	 * is left unchanged.
	 */
	public void CopyImageView(ImageView s, ImageView t){
		Drawable d = null;
		try {
			d = s.getDrawable();
			
			if(d == null){
				
				return;
			}

			// No pixel copy is made: t is given the same Bitmap instance s draws, so recycling it
			// affects both views.
			t.setImageBitmap(((BitmapDrawable)d).getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mod goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or View.GONE.
	 * Nothing here guards against a null view, unlike CopyImageView.
	 */
	public void ShowImageView(int User, int Id, int Mod){
		ImageView iv = getImageView(User, Id);
		iv.setVisibility(Mod);
	}

	/**
	 * The same rules as ShowImageView apply: Mod must be a View visibility constant, and a null
	 * layout is not guarded.
	 */
	public void ShowLinearLayout(int User, int Id, int Mod){
		LinearLayout iv = getLinearLayout(User, Id);
		iv.setVisibility(Mod);
	}

	/**
	 * Maps a 0-based channel index to its ImageView in the layout with ViewConut cells. For a
	 * single view ChID is ignored. It returns null for any other count, or for a ChID outside 0 to
	 * ViewConut-1, so callers must check the result before use.
	 */
	public ImageView GetMultiCutImageViewByChId(int User, int ViewConut, int ChID){
		ImageView iv = null;

		// The counts and channels listed here must match those in GetMultiCutEmptyImageViewByChId,
		// or a cell will have an image view with no Empty counterpart.
		switch (ViewConut){
		case 1:
			iv = getImageView(User, R.id.ivMyLiveView);
			break;

		case 4:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr4CutCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr4CutCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr4CutCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr4CutCh4);
				break;
			}
			break;
	
		case 6:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr6CutLandCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr6CutLandCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr6CutLandCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr6CutLandCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr6CutLandCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr6CutLandCh6);
				break;
			}
			break;
			
		case 9:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr9CutCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr9CutCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr9CutCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr9CutCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr9CutCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr9CutCh6);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr9CutCh7);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr9CutCh8);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr9CutCh9);
				break;
			}
			break;
			
		case 12:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr12CutLandCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr12CutLandCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr12CutLandCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr12CutLandCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr12CutLandCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr12CutLandCh6);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr12CutLandCh7);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr12CutLandCh8);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr12CutLandCh9);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr12CutLandCh10);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr12CutLandCh11);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr12CutLandCh12);
				break;
			}
			break;

		case 16:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr16CutCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr16CutCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr16CutCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr16CutCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr16CutCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr16CutCh6);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr16CutCh7);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr16CutCh8);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr16CutCh9);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr16CutCh10);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr16CutCh11);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr16CutCh12);
				break;
			case 12:
				iv = getImageView(User, R.id.ivNvr16CutCh13);
				break;
			case 13:
				iv = getImageView(User, R.id.ivNvr16CutCh14);
				break;
			case 14:
				iv = getImageView(User, R.id.ivNvr16CutCh15);
				break;
			case 15:
				iv = getImageView(User, R.id.ivNvr16CutCh16);
				break;
			}
			break;
		}

		return iv;
	}

	/**
	 * Works like GetMultiCutImageViewByChId but returns each cell's Empty view. It also gives null
	 * for unlisted counts or indexes.
	 */
	public ImageView GetMultiCutEmptyImageViewByChId(int User, int ViewConut, int ChID){
		ImageView iv = null;

		switch (ViewConut){
		case 1:
			iv = getImageView(User, R.id.ivMyLiveViewEmpty);
			break;

		case 4:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr4CutCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr4CutCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr4CutCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr4CutCh4Empty);
				break;
			}
			break;
	
		case 6:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr6CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr6CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr6CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr6CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr6CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr6CutLandCh6Empty);
				break;
			}
			break;
			
		case 9:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr9CutCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr9CutCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr9CutCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr9CutCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr9CutCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr9CutCh6Empty);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr9CutCh7Empty);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr9CutCh8Empty);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr9CutCh9Empty);
				break;
			}
			break;
			
		case 12:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr12CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr12CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr12CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr12CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr12CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr12CutLandCh6Empty);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr12CutLandCh7Empty);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr12CutLandCh8Empty);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr12CutLandCh9Empty);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr12CutLandCh10Empty);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr12CutLandCh11Empty);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr12CutLandCh12Empty);
				break;
			}
			break;

		case 16:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr16CutCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr16CutCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr16CutCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr16CutCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr16CutCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr16CutCh6Empty);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr16CutCh7Empty);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr16CutCh8Empty);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr16CutCh9Empty);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr16CutCh10Empty);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr16CutCh11Empty);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr16CutCh12Empty);
				break;
			case 12:
				iv = getImageView(User, R.id.ivNvr16CutCh13Empty);
				break;
			case 13:
				iv = getImageView(User, R.id.ivNvr16CutCh14Empty);
				break;
			case 14:
				iv = getImageView(User, R.id.ivNvr16CutCh15Empty);
				break;
			case 15:
				iv = getImageView(User, R.id.ivNvr16CutCh16Empty);
				break;
			}
			break;
		}

		return iv;
	}

	/**
	 * Picks the expand or close animation for one cell of a ViewCount-cell grid, and Expend true
	 * selects the expand resource. It returns 0 when ViewCount is not 4, 6, 9, 12 or 16. It also
	 * returns 0 when ChId is negative, because Java's % then yields a negative remainder that no
	 * case matches. Callers must treat 0 as no animation.
	 */
	public int GetAnimIdForExpand(int ViewCount, int ChId, boolean Expend){
		int Id = 0;
		int r = 0;
		
		switch (ViewCount){
		case 4:
			// The remainder wraps channel numbers onto cells, and remainder 0 selects the last
			// cell's animation. With ViewCount 4, ChId 4 gives 0 and so the ch4 resources, while
			// ChId 1 gives ch1. ChId 0 also lands on ch4. Cells are counted from 1 here, unlike
			// the 0-based ChID of the two lookup methods above.
			switch(ChId % ViewCount){
			case 0:	
				Id = (Expend)?R.anim.mo_ch4_exp:R.anim.hd_ch4_close;
				break;
				
			case 1:	
				Id = (Expend)?R.anim.mo_ch1_exp:R.anim.hd_ch1_close;
				break;
				
			case 2:
				Id = (Expend)?R.anim.mo_ch2_exp:R.anim.hd_ch2_close;
				break;
				
			case 3:
				Id = (Expend)?R.anim.mo_ch3_exp:R.anim.hd_ch3_close;
				break;
				
			default:
				break;
			}
			break;
			
		case 6:
			// This is the same wrap as the 4-cell case, so ChId 6 and ChId 0 both pick the ch6
			// resources.
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_6cut_ch6_exp_h:R.anim.mo_6cut_ch6_close_h;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_6cut_ch1_exp_h:R.anim.mo_6cut_ch1_close_h;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_6cut_ch2_exp_h:R.anim.mo_6cut_ch2_close_h;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_6cut_ch3_exp_h:R.anim.mo_6cut_ch3_close_h;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_6cut_ch4_exp_h:R.anim.mo_6cut_ch4_close_h;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_6cut_ch5_exp_h:R.anim.mo_6cut_ch5_close_h;
				break;
			default:
				break;
			}
			break;
			
		case 9:
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_9cut_ch9_exp:R.anim.mo_9cut_ch9_close;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_9cut_ch1_exp:R.anim.mo_9cut_ch1_close;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_9cut_ch2_exp:R.anim.mo_9cut_ch2_close;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_9cut_ch3_exp:R.anim.mo_9cut_ch3_close;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_9cut_ch4_exp:R.anim.mo_9cut_ch4_close;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_9cut_ch5_exp:R.anim.mo_9cut_ch5_close;
				break;
			case 6:
				Id = (Expend)?R.anim.mo_9cut_ch6_exp:R.anim.mo_9cut_ch6_close;
				break;
			case 7:
				Id = (Expend)?R.anim.mo_9cut_ch7_exp:R.anim.mo_9cut_ch7_close;
				break;
			case 8:
				Id = (Expend)?R.anim.mo_9cut_ch8_exp:R.anim.mo_9cut_ch8_close;
				break;
			default:
				break;
			}
			break;
		
		case 12:
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_12cut_ch12_exp_h:R.anim.mo_12cut_ch12_close_h;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_12cut_ch1_exp_h:R.anim.mo_12cut_ch1_close_h;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_12cut_ch2_exp_h:R.anim.mo_12cut_ch2_close_h;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_12cut_ch3_exp_h:R.anim.mo_12cut_ch3_close_h;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_12cut_ch4_exp_h:R.anim.mo_12cut_ch4_close_h;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_12cut_ch5_exp_h:R.anim.mo_12cut_ch5_close_h;
				break;
			case 6:
				Id = (Expend)?R.anim.mo_12cut_ch6_exp_h:R.anim.mo_12cut_ch6_close_h;
				break;
			case 7:
				Id = (Expend)?R.anim.mo_12cut_ch7_exp_h:R.anim.mo_12cut_ch7_close_h;
				break;
			case 8:
				Id = (Expend)?R.anim.mo_12cut_ch8_exp_h:R.anim.mo_12cut_ch8_close_h;
				break;
			case 9:
				Id = (Expend)?R.anim.mo_12cut_ch9_exp_h:R.anim.mo_12cut_ch9_close_h;
				break;
			case 10:
				Id = (Expend)?R.anim.mo_12cut_ch10_exp_h:R.anim.mo_12cut_ch10_close_h;
				break;
			case 11:
				Id = (Expend)?R.anim.mo_12cut_ch11_exp_h:R.anim.mo_12cut_ch11_close_h;
				break;
			default:
				break;
			}
			break;
		
		case 16:
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				// The 16-cell grid has no close animations of its own and reuses the four
				// hd_chN_close resources, so several cells share one. Remainders 1, 2, 5 and 6
				// take hd_ch1_close; 3, 4, 7 and 8 take hd_ch2_close; 9, 10, 13 and 14 take
				// hd_ch3_close; 11, 12, 15 and 0 take hd_ch4_close. Editing one of those resources
				// changes both the 4-cell and the 16-cell layouts.
				Id = (Expend)?R.anim.mo_16cut_ch16_exp:R.anim.hd_ch4_close;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_16cut_ch1_exp:R.anim.hd_ch1_close;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_16cut_ch2_exp:R.anim.hd_ch1_close;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_16cut_ch3_exp:R.anim.hd_ch2_close;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_16cut_ch4_exp:R.anim.hd_ch2_close;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_16cut_ch5_exp:R.anim.hd_ch1_close;
				break;
			case 6:
				Id = (Expend)?R.anim.mo_16cut_ch6_exp:R.anim.hd_ch1_close;
				break;
			case 7:
				Id = (Expend)?R.anim.mo_16cut_ch7_exp:R.anim.hd_ch2_close;
				break;
			case 8:
				Id = (Expend)?R.anim.mo_16cut_ch8_exp:R.anim.hd_ch2_close;
				break;
			case 9:
				Id = (Expend)?R.anim.mo_16cut_ch9_exp:R.anim.hd_ch3_close;
				break;
			case 10:
				Id = (Expend)?R.anim.mo_16cut_ch10_exp:R.anim.hd_ch3_close;
				break;
			case 11:
				Id = (Expend)?R.anim.mo_16cut_ch11_exp:R.anim.hd_ch4_close;
				break;
			case 12:
				Id = (Expend)?R.anim.mo_16cut_ch12_exp:R.anim.hd_ch4_close;
				break;
			case 13:
				Id = (Expend)?R.anim.mo_16cut_ch13_exp:R.anim.hd_ch3_close;
				break;
			case 14:
				Id = (Expend)?R.anim.mo_16cut_ch14_exp:R.anim.hd_ch3_close;
				break;
			case 15:
				Id = (Expend)?R.anim.mo_16cut_ch15_exp:R.anim.hd_ch4_close;
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

		return Id;
	}
}
