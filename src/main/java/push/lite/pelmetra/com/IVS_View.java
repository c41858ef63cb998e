package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * Bar chart of IvsCount drawn from the static settings. TYPE, ScreenWidth, ScreenHeight and
 * IvsCount must be set before the view is built and drawn.
 */
public class IVS_View extends View {

	// Define set values
	public static int			TYPE 			= 0;
	public static int 			ScreenWidth		= 480;						//Screen Resolution
	public static int 			ScreenHeight 	= 320;						//Screen Resolution
	public static int[] 		IvsCount 		= new int[]{100,60,29,149,85,105,1,70,20,20,50,38};	// Set Count Data
	public static String		ChartTitle 		= "2011/3/2 - CH1 Inflow";	//Show Title at bottom
	
	// Define global values
	Paint p1 = new Paint(); 		//For Bar Frame line
	Paint p2 = new Paint(); 		//For Mark Left & Right
	Paint p3 = new Paint(); 		//For Total Lines
	Paint pt = new Paint(); 		//Font for Totale number
	Paint pp = new Paint(); 		//Font for Bottom number
	Paint pa = new Paint(); 		//Font for bottom Title 
	Paint pbar= new Paint(); 		//Paint for bar
	private int[] ItemRangeX1;		//Bar X 
	private int[] ItemRangeX2;  	//Bar X+w	

	public IVS_View(Context context) {
		super(context);		
		
		Log.i("IVS","IVS_View onCreate()");
		
		setBackgroundColor(Color.BLACK);	//Set Background		
		p1.setColor(Color.WHITE);
		p1.setStrokeWidth(3);           	// set the paint width to 3 pixels		
		p2.setColor(Color.WHITE);
		p2.setStrokeWidth(2);           	// set the paint width to 2 pixels
		p3.setColor(Color.DKGRAY);
		p3.setStrokeWidth(1);           	// set the paint width to 1 pixels
		pt.setColor(Color.WHITE);
		pt.setTextSize(24);
		pt.setTextAlign(Paint.Align.RIGHT); 
		pt.setAntiAlias(true);          	// set anti alias so it smoothes out
		pp.setColor(Color.WHITE);
		// TYPE is read once, at construction. The screen-width branches in onDraw override this
		// size on narrow screens.
		if(TYPE==0)
			pp.setTextSize(24);
		else if(TYPE==1)
			pp.setTextSize(14);
		else
			pp.setTextSize(20);        
		pp.setTextAlign(Paint.Align.CENTER); 
		pp.setAntiAlias(true);          	// set anti alias so it smoothes out 
		pa.setColor(Color.YELLOW);
		pa.setTextSize(26);        
		pa.setTextAlign(Paint.Align.CENTER); 
		pa.setAntiAlias(true);          	// set anti alias so it smoothes out
		pbar.setColor(Color.GREEN);
		pbar.setAlpha(228);
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
			
		//find max item cout for frame max
		int i, tmpMaxCnt=0, cnt = IvsCount.length;		
		for(i=0; i<cnt; i++)
		if(IvsCount[i] > tmpMaxCnt)	{
			tmpMaxCnt = IvsCount[i];
		}
		int MaxCount;	//Frame Max
		// Rounds the peak up to a fixed frame maximum, so peak 149 gives 150 and peak 2300 gives
		// 3000. An all-zero array gives 5.
		if 		(tmpMaxCnt <= 5   )	MaxCount = 5;
		else if (tmpMaxCnt <= 10  )	MaxCount = 10;
		else if (tmpMaxCnt <= 20  )	MaxCount = 20;
		else if (tmpMaxCnt <= 30  )	MaxCount = 30;
		else if (tmpMaxCnt <= 40  )	MaxCount = 40;
		else if (tmpMaxCnt <= 50  )	MaxCount = 50;
		else if (tmpMaxCnt <= 80  )	MaxCount = 80;
		else if (tmpMaxCnt <= 100 )	MaxCount = 100;
		else if (tmpMaxCnt <= 150 )	MaxCount = 150;
		else if (tmpMaxCnt <= 200 )	MaxCount = 200;
		else if (tmpMaxCnt <= 300 )	MaxCount = 300;
		else if (tmpMaxCnt <= 500 )	MaxCount = 500;
		else if (tmpMaxCnt <= 800 )	MaxCount = 800;
		else if (tmpMaxCnt <= 1200)	MaxCount = 1200;
		else if (tmpMaxCnt <= 1600)	MaxCount = 1600;
		else MaxCount = ((tmpMaxCnt/1000) + 1)*1000;	// round up to next thousand
		
		int B1;										// Bar left Base background
		// The left margin widens with the digit count of the top label.
		if(MaxCount < 100) 	 B1 =  50;
		else if(MaxCount < 1000) B1 =  64;
		else if(MaxCount < 10000) B1 =  78;
		else if(MaxCount < 100000) B1 =  92;
		else B1 = 108;		
				
		// This writes the static ScreenWidth, so the clamp to 640 stays for every later draw and
		// instance.
		if(TYPE == 0 && ScreenWidth >= 640){		
			B1 = 210;
			ScreenWidth = 640;
		}		
		
		int B2 = 60; 								// Bar bottom Base background
		int b = 20; 								// Dis width  for bar space to top background		
		int t = 9;   								// Dis height for top number

		int TTB;									// Dis width  for bottom number to bottom background
		if(TYPE==1)
			TTB = 20;
		else			
			TTB = 26;
		
		// Narrow screens override every margin and text size. The setTextSize calls stay on the
		// paints for later draws.
		if(ScreenWidth <= 320){		
			B1 = 42;															
			B2 = 32;
			b  = 10;		
			t  =  3;	
			TTB=12;			
			pp.setTextSize(8);
			pt.setTextSize(8);
			pa.setTextSize(12);
			p1.setStrokeWidth(2);		
		}
		else if(ScreenWidth <= 480){					
			B1 = 48;															
			B2 = 42;
			b  = 12;		
			t  =  4;	
			TTB=16;
			pp.setTextSize(12);
			pt.setTextSize(12);
			pa.setTextSize(16);
			p1.setStrokeWidth(2);		
		}
			
				
//		Calculate Base		
		int H = ScreenHeight - B2 - b;  			// Bar max height		
		int W = ScreenWidth  - B1 - b;  			// Bar max width
				
		// Integer division: at 480x320, H = 320-42-12 = 266, so h = 53. The five lines mark max
		// down to 1/5; zero is the bottom axis.
		int h = H/5;								// Seperate 5 parts for the marks (max, 4/5*max...) 
		int ht = 6;									// Left mark half width
//		Draw right total line
		canvas.drawLine(B1, b, B1+W, b, p3);							// top line
		canvas.drawLine(B1, b+h, B1+W, b+h, p3);						// 2nd
		canvas.drawLine(B1, b+h*2, B1+W, b+h*2, p3);					// 3rd	
		canvas.drawLine(B1, b+h*3, B1+W, b+h*3, p3);					// 4th	
		canvas.drawLine(B1, b+h*4, B1+W, b+h*4, p3);					// 5th
		
//    Draw Left mark line
		canvas.drawLine(B1-ht, b, B1+ht, b, p2);						// top line
		canvas.drawLine(B1-ht, b+h, B1+ht, b+h, p2);					// 2nd
		canvas.drawLine(B1-ht, b+h*2, B1+ht, b+h*2, p2);				// 3rd	
		canvas.drawLine(B1-ht, b+h*3, B1+ht, b+h*3, p2);				// 4th	
		canvas.drawLine(B1-ht, b+h*4, B1+ht, b+h*4, p2);				// 5th
		
//Draw IVS Count
		
		int border;
		if(TYPE==0) border = 2;
		else        border = 1;		
		// IvsCount must not be empty, because cnt is an integer divisor here. At 480 wide, W =
		// 420, and 12 bars give 35-4 = 31 px each.
		int barW = W/cnt - border*2;
		// Pixels per count. A bar's top is b+H minus count*delta.
		float delta = (float)H/(float)MaxCount;
		int LEFT;	
		ItemRangeX1 = new int[cnt];
		ItemRangeX2 = new int[cnt];
		for(i=0; i<cnt; i++) {
			// Bars start 6 px right of the left axis, and each slot is barW plus both borders
			// wide.
			LEFT = B1+6+(border*2 + barW)*i;
			canvas.drawRect(LEFT, b+H-IvsCount[i]*delta, LEFT+barW, b+H, pbar);
			canvas.drawText(""+(i+1), LEFT+barW/2, b+H+TTB, pp);			
						
			// Only bars with a count get a hit range. The rest keep 0..0 from the fresh arrays.
			if(IvsCount[i]>0) 
			{
				ItemRangeX1[i]= LEFT;
				ItemRangeX2[i]= LEFT+barW;
			}
		}
		
// Draw Total Number
		int mc = MaxCount/5;
		// t shifts the text baseline down so each label sits level with its mark line.
		canvas.drawText(""+MaxCount    , B1-10, b+t  	 , pt);
		canvas.drawText(""+mc*4, B1-10, b+t+h     , pt);
		canvas.drawText(""+mc*3, B1-10, b+t+h*2   , pt);
		canvas.drawText(""+mc*2, B1-10, b+t+h*3   , pt);
		canvas.drawText(""+mc  , B1-10, b+t+h*4   , pt);
		
// Draw bottom Chart title
		int x = (W/2)+B1;				
		canvas.drawText(ChartTitle, x, ScreenHeight-6	, pa);
		
//Draw Left bar
		canvas.drawLine(B1, b, B1,		  b+H, p1);			// left line
		canvas.drawLine(B1-1, b+H, B1+W+3, b+H, p1); 		// bottom line		
	}		
	
	/**
	 * Returns the 1-based bar under X, or 0. The first match wins. It is valid only after onDraw,
	 * since ItemRangeX1 is null until then.
	 */
	public int GetItemClicked(int X)
	{
	   for(int i=0; i<ItemRangeX1.length; i++)
	   if(X>=ItemRangeX1[i] && X<=ItemRangeX2[i])
	   {
	      return (i+1);
	   }
	   
	   return 0;
	}
}
