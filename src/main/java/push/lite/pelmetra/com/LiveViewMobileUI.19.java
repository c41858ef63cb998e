package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LiveViewMobileUI extends Activity implements TypeDefine
{   
	private Context mContext;	
	public Callback cb;
	
	public LiveOO o = new LiveOO(); 	// dvr	
	

	public LiveViewMobileUI_Lib mUILib;
	
    private DisplayMetrics dm;
    
	public boolean bPortrait = true;
	
	public int[] iNvrBoxMode;	
	public boolean[] bVCoverNVR;
	public boolean[] bVLossNVR;
	public boolean[] bNvrCutProgress;

	public boolean bVCover;
	public boolean bVLoss;
	
	public boolean bSingleChProgress;	
	
	private Bitmap bmCover;		// VCover Image
	private Bitmap bmNvrBoxAdd;
	
	public Bitmap m_bmp; //Bitmap for gesture zoom
	public int HotPointX = 0;
	public int HotPointY = 0;
	
	public TextView tvThermalVal;
	
	public int ScreenWidth, ScreenHeight;
	public int PanelWidth, PanelHeight;		
	public float ThermalMin, ThermalMax;
	
	public boolean LIVE_RECORD_SUPPORT = true;

	
	boolean LiveRecEdit = false;	// Live record switch button	
	boolean CareLiveRecord = false;
	public int[] LiveRec;
	
	boolean NvrDelChEdit;
	
	private int firstRotate;
	
	/**
	 * Returns true once the view shows something: the cover image, an NVR box placeholder, or a
	 * live bitmap. Returns false for a null view, a null bitmap or any exception. Cover is checked
	 * before video loss, so a covered channel never shows the placeholder.
	 */
	private boolean DrawBitmapNvrCh(ImageView iv, int panel_ch, int NVR_ch, int RecORsnap)
	{		
		if(iv == null)
			return false;			
		
		try
		{			
			if( bVCoverNVR[panel_ch] )
			{
				iv.setImageBitmap(bmCover);
				iv.setScaleType(ScaleType.CENTER);
				
				return true;
			}
			else if( o.IsNvrBox && bVLossNVR[panel_ch] )
			{					
				// A mode of 1 shows the add image, unless delete-channel edit is active. Any other
				// positive mode leaves the view blank.
				if( iNvrBoxMode[panel_ch] > 0 )
				{
					if( (iNvrBoxMode[panel_ch] == 1) && !NvrDelChEdit )
						iv.setImageBitmap( bmNvrBoxAdd );
					else
						iv.setImageBitmap( null );
					
					iv.setScaleType(ScaleType.CENTER);
					
					return true;
				}
			}
			
			Bitmap bmp;
			
			// The snapshot cache takes the channel plus one, while the callback takes the raw
			// index.
			if( o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase )
				bmp = PelmetraLib.getSnapshotCache(mContext, NVR_ch + 1, o);				
			else
				bmp = cb.getBitmapNVR(NVR_ch);
			
        	if(bmp != null)        	        	
        	{
        		// The first bitmap for a slot in mode 1 finishes the add: the slot drops to 0 and
        		// the next slot moves from 2 to 1. The length check keeps the next index in range
        		// for the last slot.
        		if( o.IsNvrBox && (iNvrBoxMode[panel_ch] == 1) )
        		{
        			PelmetraLib.showToast(mContext, R.string.DevAddOk);
        			
        			showWizardWebView(false);

        			iNvrBoxMode[panel_ch] = 0;
        			
        			if( (panel_ch < iNvrBoxMode.length-1) && (iNvrBoxMode[panel_ch+1] == 2) )
        				iNvrBoxMode[panel_ch+1] = 1;
        			
        			cb.UpdateCapability();
        		}
				
        		
        		iv.setImageBitmap(bmp);			
				iv.setScaleType(ScaleType.FIT_XY);
				
				if( bNvrCutProgress[panel_ch]==true )
					bNvrCutProgress[panel_ch] = false;
								
				if( LIVE_RECORD_SUPPORT )
				{						
					if(CareLiveRecord && RecORsnap>0)
					{					
						// RecORsnap is a view id; 0 or less skips the record indicator.
						ImageView ivLiveRec = ((ImageView)findViewById(RecORsnap));
						
						ivLiveRec.setVisibility(LiveRec[NVR_ch] > 0 ? View.VISIBLE : View.GONE);
					}
				}
				
				return true;
			}	
        	else
        		LOG(LL.W, "wow BitmapNVR["+NVR_ch+"] is null!!");        		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return false;
	}	
	
	private boolean IsSetGestureZoomBitmapFlag;
	
	/**
	 * Runs an initImageSize call that was put off because no bitmap was set yet.
	 */
	private void checkInitImageSize()
	{		
		if( IsSetGestureZoomBitmapFlag )
		{
			IsSetGestureZoomBitmapFlag = false;

			initImageSize();
		}
	}
	
	/**
	 * postScale multiplies the current matrix, so this fits relative to the current zoom. A
	 * 1280x720 bitmap on a 1080x1920 display gives min(0.84375, 2.667) = 0.84375.
	 */
	public void minZoom() 
	{
		if( m_bmp == null )
			return;
		
		float scale = Math.min(
				((float) dm.widthPixels / (float) m_bmp.getWidth()),
				((float) dm.heightPixels / (float) m_bmp.getHeight()));
		
		matrix.postScale(scale, scale);
	}
	
	private Matrix matrix;
	public boolean LandScaleFitFlag;
	public boolean IsGestureZoomFlag;
	
	private boolean firstInitImageSize;
	private ImageView ivGestureView;
	private ImageView ivGestureZoom;
	private ImageView ivMyLiveView;
	
	private LinearLayout llVVHeader;
	private LinearLayout llVVBbar;
	
	/**
	 * The first call fits and centers the bitmap; later calls go through checkZoom(false).
	 */
	private void initImageSize() 
	{		
		if( m_bmp == null )
		{
			IsSetGestureZoomBitmapFlag = true;
			
			return;
		}
		
		if (firstInitImageSize) 
		{
			minZoom();
			
			center();
			
			ivGestureView.setImageMatrix(matrix);
						
			firstInitImageSize = false;
		} 
		else
			checkZoom(false);
	}	
	
	public boolean CanDragImage()
	{		
		if( m_bmp == null )
			return false;
		
		if( IsGestureZoomFlag==false )
			return false;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float width = drawableRect.width();
		
		// Dragging needs the zoomed width to exceed the screen by more than 10%; a 1080 screen
		// needs over 1188.
		boolean Can = width > ScreenWidth*1.1f;
		
		return Can;
	}	
	
	public boolean CanZoomImage()
	{		
		if( m_bmp == null )
			return false;
		
		if( bSingleChProgress )
			return false;
		
		if( o.IsDVR && !o.IsIndep && cb.getCurrentCH() <= o.VideoChNum && 
				!o.IsDVR_OSD && (bVLoss || bVCover) )
			return false;		
		
		if( o.IsNvrBox )
		{
			try
			{
				int NVR_ch = cb.getNewCurrentCH();
				
				// NVR_ch counts from 1, so the arrays use NVR_ch-1. Any exception here is ignored
				// and zoom stays allowed.
				if( NVR_ch<=o.VideoChNum && NVR_ch>0 && bVLossNVR[NVR_ch-1] && iNvrBoxMode[NVR_ch-1]>0 )
					return false;
			}
			catch(Exception e)
			{
				
			}
		}
		
		return true;
	}
	
	public boolean IsZoomInMax()
	{		
		if( m_bmp == null )
			return false;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float width = drawableRect.width();
		
		// Zoom-in stops past four screen widths, 4320 on a 1080 screen.
		boolean Can = width > ScreenWidth*4.0f;	
		
		return Can;
	}	
	
	public void checkZoom(boolean center)
	{
		if( m_bmp == null )
			return;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float height = drawableRect.height();
		float width = drawableRect.width();
		
		// only rescale when the image is out of the allowed zoom range
		if( center )
		{
			// With center set, nothing changes unless the width is below the screen or above five
			// screen widths.
			if( !((width < ScreenWidth) || (width > ScreenWidth*5.0f)) )
				return;
		}
		
		// Landscape fit stretches each axis on its own, so the aspect ratio is lost. 800x600 on
		// 1920x1080 scales by 2.4 and 1.8; the uniform branch uses 1.8 for both, giving 1440x1080.
		if( !center && !bPortrait && LandScaleFitFlag )
		{
			float scaleX = (float) ScreenWidth / (float) width;
			float scaleY = (float) ScreenHeight / (float) height;
			matrix.postScale(scaleX, scaleY);
		}
		else
		{
			float scale = Math.min((float) ScreenWidth / (float) width,
					(float) ScreenHeight / (float) height);
			matrix.postScale(scale, scale);		
		}
		
		center();

		ivGestureView.setImageMatrix(matrix);
		
		// A rescale always leaves gesture zoom mode.
		if(IsGestureZoomFlag) showGestureZoomView(false);
	}
	
	private void GetThermalData(float X, float Y)
	{
		// Needs m_bmp to be non-null.
		int w = m_bmp.getWidth();
		int h = m_bmp.getHeight();
		
		int DrawW = PanelWidth;
		int DrawH = PanelHeight;
		
		int dy = (ScreenHeight-DrawH) / 2;
		// The panel is centered on the screen. With a 1080 screen and a 1000 panel, dx is 40. For
		// a 500-pixel-wide image, a touch at 540 maps to px 250.
		int dx = (ScreenWidth-DrawW) / 2;
		
		// touch position mapped onto the image pixels
		int px = (int) ((X - dx) * ((float) w / DrawW));
		int py = (int) ((Y - dy) * ((float) h / DrawH));
		
		// Row and column 0 count as outside and clear the value.
		if(px>0 && py>0 && px<w && py<h)
		{
			int rgb = m_bmp.getPixel(px, py);
			
			int r = Color.red(rgb);
			int g = Color.green(rgb);
			int b = Color.blue(rgb);
			
			float temperature = LiveThermal.RGB2Thermal(r, g, b, ThermalMax, ThermalMin);
			
			tvThermalVal.setText(""+(int)temperature);
			
			HotPointX = (int) X - dx;
			HotPointY = (int) Y - dy - sc(6);
			
			mUILib.showHotPointAnimation();
	    }    	  
		else
			tvThermalVal.setText("");
	}	
	
	public void showGestureZoomView(boolean show)
	{
		if( cb == null )
			return;
		
		if( show )		
			ivGestureView.setImageBitmap(m_bmp);	
		
		IsGestureZoomFlag = show;		
		
		ivGestureView.setVisibility(show ? View.VISIBLE : View.GONE);
		ivMyLiveView.setVisibility(show ? View.GONE : View.VISIBLE);		
		
		if(show)
		{			
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivGestureView.getLayoutParams();
			   		
	    	// In portrait the view sits between the header and the bottom bar; in landscape it
	    	// takes the full screen.
	    	if(bPortrait)
	    	{
	    		rlp.addRule(RelativeLayout.BELOW, R.id.llVVHeader);
	    		rlp.addRule(RelativeLayout.ABOVE, R.id.llVVBbar);
	    	}
	    	else
	    	{
	    		rlp.removeRule(RelativeLayout.BELOW);
	    		rlp.removeRule(RelativeLayout.ABOVE);
	    	}
		}
	}	
	
	public void setGesturePanel(boolean show)
	{		
		try
		{
			if(show)
				initImageSize();	
			else
			{
				if(IsGestureZoomFlag) showGestureZoomView(false);	
			}
			
			ivGestureZoom.setVisibility(show ? View.VISIBLE : View.GONE);
			
		}catch(Exception e)
		{
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
		}	
	}	

	public void center() 
	{
		if( m_bmp == null )
			return;
		
		// center the image
		float deltaX = 0;
		float deltaY = 0;
		
		Matrix savematrix = new Matrix();
		savematrix.set(matrix);
		
		RectF drawableRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		savematrix.mapRect(drawableRect);
		float height = drawableRect.height();
		float width = drawableRect.width();		
		
		int screenHeight = 0;
		
		// Portrait height leaves out the header and the bottom bar.
		if( bPortrait )
			screenHeight = llVVHeader.getHeight() + llVVBbar.getHeight();
		
		screenHeight = ScreenHeight-screenHeight;
		
		if (height < screenHeight)			
			deltaY = (screenHeight - height) / 2-drawableRect.top;
		else if (drawableRect.top > 0)
			deltaY = -drawableRect.top;
		else if (drawableRect.bottom < screenHeight)					
			deltaY = ivGestureView.getHeight()	- drawableRect.bottom;		
			
		if (width < ScreenWidth)
			deltaX = (ScreenWidth - width) / 2-drawableRect.left;
		else if (drawableRect.left > 0)
			deltaX = -drawableRect.left;		
		else if (drawableRect.right < ScreenWidth)
			deltaX = ScreenWidth-drawableRect.right;				
		
		matrix.postTranslate(deltaX, deltaY);
	}
	
	
	/** Determine the spacing between the first two fingers */
	public float spacing(MotionEvent event) 
	{
		float x = 0, y = 0;
		
		try
		{
			// With fewer than two pointers, the read fails and the spacing stays 0.
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}catch(Exception e)
		{
			
		}		
		
		return (float) Math.sqrt(x * x + y * y);
	}	

	/** Calculate the mid point of the first two fingers */
	public void midPoint(PointF point, MotionEvent event) 
	{
		float x = 0, y = 0;
		
		try
		{
			x = event.getX(0) + event.getX(1);
			y = event.getY(0) + event.getY(1);
		}catch(Exception e)
		{
			
		}
		
		// Any coordinate whose read failed stays 0.
		point.set(x / 2, y / 2);
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{        
		super.onConfigurationChanged(newConfig);
		
		if( firstRotate==-1 )
		    firstRotate = 1;
		
		if( LIVE_RECORD_SUPPORT )
		{
			// Edit modes are closed before the layout changes, and an active zoom is fitted again.
			if(CareLiveRecord && LiveRecEdit)
				LiveRecordBtnShow(false);
		}
		
		if(NvrDelChEdit)
			clickNvrDelCh();  
		
		if( IsGestureZoomFlag )
		{
			checkZoom(false);
		}
		
		screenOrientation();
    }	
	
}
