/*
 * Draws a bar chart on a black view: a centered title, five grid lines with tick marks and value
 * labels, one green "in" bar and one magenta "out" bar per counts entry numbered from 1, then a
 * left and bottom axis. The constructor stores the title, counts and target size and sets the
 * shared line paints, and onDraw reads them on every redraw. getMaxCount rounds the largest count
 * up to a chart top that drives both the labels and the pixels-per-count ratio.
 */
package push.lite.pelmetra.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Bar chart of per-column in/out counts. All pixel sizes go through sc(), so the layout scales
 * with PelmetraLib.scale.
 */
@SuppressLint("DrawAllocation")
public class IVS_GraphView extends View {
	private String mChartTitle = "";
	private IVS.Counts []mCounts;
	/**
	 * Layout uses these stored sizes from the constructor, not the view's measured size.
	 */
	private int ScreenWidth = 1920;
	private int ScreenHeight = 1080;
	Paint p1 = new Paint(), p2 = new Paint(), p3 = new Paint(), pBarIn = new Paint(), pBarOut = new Paint();

	public IVS_GraphView(Context context, String chartTitle, IVS.Counts []counts, int gWidth, int gHeight) {
		super(context);
		this.setBackgroundColor(Color.BLACK);

		mChartTitle = chartTitle;
		mCounts = counts;
		ScreenWidth = gWidth;
		ScreenHeight = gHeight;
		preparePaint();
	}

	@Override
	public void onDraw( Canvas canvas ) {
		int MARGIN_LEFT = sc(36), MARGIN_RIGHT = sc(10), MARGIN_TOP = sc(36), MARGIN_BOTTOM = sc(40);
		int bHeight = ScreenHeight - MARGIN_TOP - MARGIN_BOTTOM, bWidth = ScreenWidth - MARGIN_LEFT - MARGIN_RIGHT, step;
		int y, x, MARGIN = sc(2);

		// Integer division: a bHeight of 1004 gives step 200, so the fifth grid line sits at 800
		// and the border below marks the bottom.
		step = bHeight / 5;
		/**
		 * [Draw title]
		 */
		Paint textPaint = newPaint( Color.YELLOW, 18, Paint.Align.CENTER );
		canvas.drawText( mChartTitle, ScreenWidth / 2, sc(24), textPaint ); 

		/**
		 * [Draw grid]
		 */
		y = MARGIN_TOP;
		x = MARGIN_LEFT + bWidth;

		canvas.drawLine(MARGIN_LEFT, y			 , x, y			 , p3);
		canvas.drawLine(MARGIN_LEFT, y += step, x, y, p3);
		canvas.drawLine(MARGIN_LEFT, y += step, x, y, p3);
		canvas.drawLine(MARGIN_LEFT, y += step, x, y, p3);
		canvas.drawLine(MARGIN_LEFT, y += step, x, y, p3);

		/**
		 * [Draw limitation line]
		 */
		x = MARGIN_LEFT - MARGIN;
		y = MARGIN_TOP;
		// Each tick spans MARGIN on both sides of the left edge, one per grid line.
		canvas.drawLine( x, y,						x + MARGIN*2, y,						p2 ); y += step;
		canvas.drawLine( x, y,						x + MARGIN*2, y,						p2 ); y += step;
		canvas.drawLine( x, y,						x + MARGIN*2, y,						p2 ); y += step;
		canvas.drawLine( x, y,						x + MARGIN*2, y,						p2 ); y += step;
		canvas.drawLine( x, y,						x + MARGIN*2, y,						p2 );

		/**
		 * [Max count]
		 */
		int max = getMaxCount();

		/**
		 * [Limitation value]
		 */
		int valueStep = max / 5;
		// Labels run from max at the top line down to valueStep at the fifth, with zero unlabeled;
		// max 40 gives 40, 32, 24, 16, 8.
		y = sc(4);
		x = MARGIN_LEFT - 10;
		Paint mPaint = newPaint( Color.WHITE, 12, Paint.Align.RIGHT );
		canvas.drawText(""+max,			x, MARGIN_TOP+y,				mPaint);
		canvas.drawText(""+valueStep*4,	x, MARGIN_TOP+y+step,			mPaint);
		canvas.drawText(""+valueStep*3,	x, MARGIN_TOP+y+step*2,		mPaint);
		canvas.drawText(""+valueStep*2,	x, MARGIN_TOP+y+step*3,		mPaint);
		canvas.drawText(""+valueStep,	x, MARGIN_TOP+y+step*4,		mPaint);

		/**
		 * [Draw bars]
		 * #|- MARGIN -|- in_width -|- MARGIN -|- out_width -|
		 */
		int x1, y1;
		int len = mCounts.length;
		int MARGIN_W = sc(2);
		// An empty counts array gives width 0 instead of dividing by zero, and the loop below then
		// draws nothing.
		int col_width = len > 0 ? bWidth / len : 0;
		// With bWidth 1000, ten columns and MARGIN_W 2, col_width is 100, in_width 48 and
		// bar_width 100.
		int in_width = (col_width - MARGIN_W *2)/2, bar_width = MARGIN_W*2 + in_width*2;
		// getMaxCount never returns below 5, so the division is defined; a count equal to max
		// fills the full bHeight.
		float ratio = ((float)bHeight) / ((float)max);

		mPaint = newPaint( Color.WHITE, 12, Paint.Align.CENTER );
		for (int i=0; i<len; i++) {

			x = MARGIN_LEFT + bar_width*i + MARGIN_W;
			// Zero or negative counts draw no rectangle, leaving only the column number.
			if (mCounts[i].in_count > 0) {
				x1=x; y1 = MARGIN_TOP + bHeight;
				canvas.drawRect( x1, y1-mCounts[i].in_count*ratio, x1+in_width, y1, pBarIn);
			}

			if (mCounts[i].out_count > 0) {
				x1=x+in_width; y1 = MARGIN_TOP + bHeight;
				canvas.drawRect( x1, y1-mCounts[i].out_count*ratio, x1+in_width, y1, pBarOut);
			}

			// The number is centered where the in bar ends and the out bar begins.
			canvas.drawText(""+(i+1), x+in_width, MARGIN_TOP+bHeight+sc(12), mPaint);
		}

		/**
		 * [Border]
		 */
		x = MARGIN_LEFT;
		y = MARGIN_TOP;
		canvas.drawLine( x, y,				x,								y + bHeight,	p1 );
		canvas.drawLine( x, y + bHeight,	x + bWidth,						y + bHeight,	p1 );
	}

	private int sc(int input) {
		float output;
		try {
			// Adding 0.5 before truncating rounds half up for positive sizes: 7 at scale 1.5 gives
			// 11.
			output = (float)input * PelmetraLib.scale;
			return (int)(output+0.5f);
		}
		catch (Exception e) {
			// On any exception the size is used unscaled.
			return input;
		}
	}

	private int getMaxCount() {
		int max = 0;
		for (int i=0; i<mCounts.length; i++) {
			if (mCounts[i].in_count > max)	 max = mCounts[i].in_count;
			if (mCounts[i].out_count > max)	 max = mCounts[i].out_count;
		}

		// Tops step by band: 37 becomes 40, 100 becomes 110, 150 becomes 160, 1999 becomes 2000,
		// 2500 becomes 3000.
		if (max <= 5)
			max = 5;
		else//get Standard Number
		{
			if (max <= 100)
				max = ((max / 10) + 1) * 10;
			else if (max <= 200)
				max = ((max / 20) + 1) * 20;
			else if (max <= 2000)
				max = ((max / 100) + 1) * 100;
			else
				max = ((max / 1000) + 1) * 1000;
		}
		return max;
	}


	private Paint newPaint( int color, int textSize, Paint.Align textAlign ) {
		Paint paint = new Paint();
		paint.setColor( color );
		paint.setTextSize( sc(textSize) );
		paint.setTextAlign( textAlign );
		paint.setAntiAlias(true);
		return paint;
	}

	private void preparePaint() {
		// Stroke widths here are raw pixels and do not pass through sc.
		p1.setColor( Color.WHITE );	p1.setStrokeWidth( 3 );
		p2.setColor( Color.WHITE );	p2.setStrokeWidth( 2 );
		p3.setColor( Color.DKGRAY );	p3.setStrokeWidth( 1 );
		pBarIn.setColor( Color.GREEN );
		pBarOut.setColor( Color.MAGENTA );

	}

}
