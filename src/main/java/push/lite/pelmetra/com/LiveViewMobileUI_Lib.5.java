package push.lite.pelmetra.com;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Wires the audio channel buttons of the mobile live view. All view lookups go through
 * findViewById, and ids found by name are resolved with parent's resources and package name.
 */
public class LiveViewMobileUI_Lib implements TypeDefine
{
	private LiveViewMobileUI parent;
	private LiveOO o = new LiveOO();
	
	/**
	 * Attaches clickButton to each audio channel button and makes it visible, according to
	 * o.AudioChNum, o.IsSuperDvr and o.VideoChNum. It handles both the plain ids and the "_h" ids,
	 * and either or both may be present. Only ch3/ch4 are ever set INVISIBLE, and nothing here
	 * turns them back on, so a later call with a larger count leaves them hidden. Buttons above
	 * the count keep the visibility the layout gives them.
	 */
	public void displayAudioChButtons()
	{

		ImageButton ibAudioCh01;
		ImageButton ibAudioCh02;

		// The plain-id ch1–ch11 part runs only when ibAudioOn is found. The ch12 and higher parts
		// below run regardless and do their own null checks.
		ImageButton ibAudioOn = (ImageButton)findViewById(R.id.ibAudioOn);

		if(ibAudioOn != null)
		{

			// ch1 and ch2 always get listeners and are never hidden, whatever the count.
			ibAudioCh01 = (ImageButton)findViewById(R.id.ibAudioCh01);
			ibAudioCh02 = (ImageButton)findViewById(R.id.ibAudioCh02);
			
			ibAudioOn.setOnClickListener(clickButton);
			ibAudioCh01.setOnClickListener(clickButton);
			ibAudioCh02.setOnClickListener(clickButton);

			//---ch3, ch4---//
			ibAudioCh01 = (ImageButton)findViewById(R.id.ibAudioCh03);
			// The ch01/ch02 variables now hold ch3/ch4, so the listeners above must be set before
			// this reassignment. ch3/ch4 get listeners even when they are hidden next.
			ibAudioCh02 = (ImageButton)findViewById(R.id.ibAudioCh04);
			ibAudioCh01.setOnClickListener(clickButton);
			ibAudioCh02.setOnClickListener(clickButton);
			if(o.AudioChNum < 3)
			{
				// With one or two channels, ch3/ch4 and their dividers become INVISIBLE rather
				// than GONE, so the row keeps their space.
				findViewById(R.id.ivAudioCh03Divider).setVisibility(View.INVISIBLE);
				findViewById(R.id.ivAudioCh04Divider).setVisibility(View.INVISIBLE);
				ibAudioCh01.setVisibility(View.INVISIBLE);
				ibAudioCh02.setVisibility(View.INVISIBLE);
			}

			//---ch5~ch11---//
			if(5 <= o.AudioChNum)
			{
				// The plain layout shows channels in steps. 5 shows ch5, 7 shows ch7 and ch8, 9
				// shows ch9, and 10 shows ch10 and ch11. A count of 7 therefore also shows ch8,
				// and a count of 10 also shows ch11.
				ImageButton ibAudioCh05 = (ImageButton)findViewById(R.id.ibAudioCh05);
				ImageView ivAudioCh05Divider = (ImageView)findViewById(R.id.ivAudioCh05Divider);

				ibAudioCh05.setVisibility(View.VISIBLE);
				ibAudioCh05.setOnClickListener(clickButton);
				ivAudioCh05Divider.setVisibility(View.VISIBLE);

				if(6 <= o.AudioChNum)
				{
					// The arrow after ch5 appears only when ch6 follows, so with exactly 5
					// channels there is none. Arrows after ch11 and ch17 follow the same rule as
					// the i%6==5 test in the loop below.
					ImageView ivAudioCh05Arrow = (ImageView)findViewById(R.id.ivAudioCh05Arrow);
					ivAudioCh05Arrow.setVisibility(View.VISIBLE);

					// ch6 only gets a listener here; its visibility is left as the layout declares
					// it.
					ImageButton ibAudioCh06 = (ImageButton)findViewById(R.id.ibAudioCh06);
					ibAudioCh06.setOnClickListener(clickButton);
					if(7 <= o.AudioChNum)
					{
						ImageButton ibAudioCh07 = (ImageButton)findViewById(R.id.ibAudioCh07);
						ImageButton ibAudioCh08 = (ImageButton)findViewById(R.id.ibAudioCh08);
						ImageView ivAudioCh07Divider = (ImageView)findViewById(R.id.ivAudioCh07Divider);
						ImageView ivAudioCh08Divider = (ImageView)findViewById(R.id.ivAudioCh08Divider);

						ibAudioCh07.setVisibility(View.VISIBLE);
						ibAudioCh08.setVisibility(View.VISIBLE);
						ibAudioCh07.setOnClickListener(clickButton);
						ibAudioCh08.setOnClickListener(clickButton);

						ivAudioCh07Divider.setVisibility(View.VISIBLE);
						ivAudioCh08Divider.setVisibility(View.VISIBLE);

						if(9 <= o.AudioChNum)
						{
							ImageButton ibAudioCh09 = (ImageButton)findViewById(R.id.ibAudioCh09);
							ImageView ivAudioCh09Divider = (ImageView)findViewById(R.id.ivAudioCh09Divider);

							ibAudioCh09.setVisibility(View.VISIBLE);
							ibAudioCh09.setOnClickListener(clickButton);
							ivAudioCh09Divider.setVisibility(View.VISIBLE);

							if(10 <= o.AudioChNum)
							{
								ImageButton ibAudioCh10 = (ImageButton)findViewById(R.id.ibAudioCh10);
								ImageButton ibAudioCh11 = (ImageButton)findViewById(R.id.ibAudioCh11);
								ImageView ivAudioCh10Divider = (ImageView)findViewById(R.id.ivAudioCh10Divider);
								ImageView ivAudioCh11Divider = (ImageView)findViewById(R.id.ivAudioCh11Divider);

								ibAudioCh10.setVisibility(View.VISIBLE);
								ibAudioCh11.setVisibility(View.VISIBLE);
								ibAudioCh10.setOnClickListener(clickButton);
								ibAudioCh11.setOnClickListener(clickButton);

								ivAudioCh10Divider.setVisibility(View.VISIBLE);
								ivAudioCh11Divider.setVisibility(View.VISIBLE);

								ImageView ivAudioCh11Arrow = (ImageView)findViewById(R.id.ivAudioCh11Arrow);
								ivAudioCh11Arrow.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}

		//---ch12~ch17---//
		if(11 < o.AudioChNum)
		{
			// This block needs more than 11 channels and does not depend on ibAudioOn. If the
			// layout has no ch12, the whole 12–17 block is skipped.
			ImageButton ibAudioCh12 = (ImageButton)findViewById(R.id.ibAudioCh12);
			if(ibAudioCh12 != null)
			{
				ibAudioCh12.setOnClickListener(clickButton);

				// 13 or more channels reveal ch13–ch16 together. ch12 above only gets a listener.
				if(13 <= o.AudioChNum)
				{
					ImageButton ibAudioCh13 = (ImageButton)findViewById(R.id.ibAudioCh13);
					ImageButton ibAudioCh14 = (ImageButton)findViewById(R.id.ibAudioCh14);
					ImageButton ibAudioCh15 = (ImageButton)findViewById(R.id.ibAudioCh15);
					ImageButton ibAudioCh16 = (ImageButton)findViewById(R.id.ibAudioCh16);
					ImageView ivAudioCh13Divider = (ImageView)findViewById(R.id.ivAudioCh13Divider);
					ImageView ivAudioCh14Divider = (ImageView)findViewById(R.id.ivAudioCh14Divider);
					ImageView ivAudioCh15Divider = (ImageView)findViewById(R.id.ivAudioCh15Divider);
					ImageView ivAudioCh16Divider = (ImageView)findViewById(R.id.ivAudioCh16Divider);

					ibAudioCh13.setVisibility(View.VISIBLE);
					ibAudioCh14.setVisibility(View.VISIBLE);
					ibAudioCh15.setVisibility(View.VISIBLE);
					ibAudioCh16.setVisibility(View.VISIBLE);

					ibAudioCh13.setOnClickListener(clickButton);
					ibAudioCh14.setOnClickListener(clickButton);
					ibAudioCh15.setOnClickListener(clickButton);
					ibAudioCh16.setOnClickListener(clickButton);

					ivAudioCh13Divider.setVisibility(View.VISIBLE);
					ivAudioCh14Divider.setVisibility(View.VISIBLE);
					ivAudioCh15Divider.setVisibility(View.VISIBLE);
					ivAudioCh16Divider.setVisibility(View.VISIBLE);

					// ch17 needs o.IsSuperDvr as well as 13 or more channels. With IsSuperDvr and
					// only 12 channels, it stays as the layout has it.
					if(true == o.IsSuperDvr)
					{
						ImageButton ibAudioCh17 = (ImageButton)findViewById(R.id.ibAudioCh17);
						ImageView ivAudioCh17Divider = (ImageView)findViewById(R.id.ivAudioCh17Divider);

						ibAudioCh17.setVisibility(View.VISIBLE);
						ibAudioCh17.setOnClickListener(clickButton);
						ivAudioCh17Divider.setVisibility(View.VISIBLE);
						ImageView ivAudioCh17Arrow = (ImageView)findViewById(R.id.ivAudioCh17Arrow);
						ivAudioCh17Arrow.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		//---ch18~ch36---//
		if(true == o.IsSuperDvr)
		{
			// This block runs on o.IsSuperDvr alone, whatever o.AudioChNum is, and only sets
			// listeners, not visibility. Each group of six is gated by its first button. If ch18
			// is found, ch19–ch23 must also exist, or setOnClickListener throws a
			// NullPointerException. The same holds for the ch24 and ch30 groups.
			ImageButton ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh18);
			if(ibAudioCh18_19_20_21_22_23 != null)
			{
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh19);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh20);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh21);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh22);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh23);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
			}

			ImageButton ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh24);
			if(ibAudioCh24_25_26_27_28_29 != null)
			{
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh25);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh26);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh27);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh28);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh29);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
			}

			ImageButton ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh30);
			if(ibAudioCh30_31_32_33_34_35 != null)
			{
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh31);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh32);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh33);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh34);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh35);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
			}

			ImageButton ibAudioCh36 = (ImageButton)findViewById(R.id.ibAudioCh36);
			if(ibAudioCh36 != null)
			{
				ibAudioCh36.setOnClickListener(clickButton);
			}
		}

		// The "_h" ids are handled independently of the plain ids, so one call may wire both sets.
		ImageButton ibAudioOn_h = (ImageButton)findViewById(R.id.ibAudioOn_h);
		if(ibAudioOn_h != null)
		{
			// ch1–ch4 get listeners before any count check, so all four must exist once
			// ibAudioOn_h does.
			ImageButton ibAudioCh01_h = (ImageButton)findViewById(R.id.ibAudioCh01_h);
			ImageButton ibAudioCh02_h = (ImageButton)findViewById(R.id.ibAudioCh02_h);
			ImageButton ibAudioCh03_h = (ImageButton)findViewById(R.id.ibAudioCh03_h);
			ImageButton ibAudioCh04_h = (ImageButton)findViewById(R.id.ibAudioCh04_h);

			ibAudioOn_h.setOnClickListener(clickButton);
			ibAudioCh01_h.setOnClickListener(clickButton);
			ibAudioCh02_h.setOnClickListener(clickButton);
			ibAudioCh03_h.setOnClickListener(clickButton);
			ibAudioCh04_h.setOnClickListener(clickButton);

			//---ch3, ch4---//
			if(o.AudioChNum < 3)
			{
				// The same INVISIBLE rule as the plain layout applies for one or two channels.
				findViewById(R.id.ivAudioCh03Divider_h).setVisibility(View.INVISIBLE);
				findViewById(R.id.ivAudioCh04Divider_h).setVisibility(View.INVISIBLE);
				ibAudioCh03_h.setVisibility(View.INVISIBLE);
				ibAudioCh04_h.setVisibility(View.INVISIBLE);
			}

			//---ch5~ch12---//
			if(4 < o.AudioChNum)
			{
				// The steps here differ from the plain layout. 5 shows ch5 and ch6, 7 shows ch7
				// and ch8, 9 shows ch9, 10 shows ch10–ch12, and 13 shows ch13–ch16. This layout
				// has no arrows.
				ImageButton ibAudioCh05_h = (ImageButton)findViewById(R.id.ibAudioCh05_h);
				ImageButton ibAudioCh06_h = (ImageButton)findViewById(R.id.ibAudioCh06_h);
				ImageView ivAudioCh05Divider_h = (ImageView)findViewById(R.id.ivAudioCh05Divider_h);
				ImageView ivAudioCh06Divider_h = (ImageView)findViewById(R.id.ivAudioCh06Divider_h);

				ibAudioCh05_h.setVisibility(View.VISIBLE);
				ibAudioCh06_h.setVisibility(View.VISIBLE);

				ibAudioCh05_h.setOnClickListener(clickButton);
				ibAudioCh06_h.setOnClickListener(clickButton);

				ivAudioCh05Divider_h.setVisibility(View.VISIBLE);
				ivAudioCh06Divider_h.setVisibility(View.VISIBLE);

				if(6 < o.AudioChNum)
				{
					ImageButton ibAudioCh07_h = (ImageButton)findViewById(R.id.ibAudioCh07_h);
					ImageButton ibAudioCh08_h = (ImageButton)findViewById(R.id.ibAudioCh08_h);
					ImageView ivAudioCh07Divider_h = (ImageView)findViewById(R.id.ivAudioCh07Divider_h);
					ImageView ivAudioCh08Divider_h = (ImageView)findViewById(R.id.ivAudioCh08Divider_h);

					ibAudioCh07_h.setVisibility(View.VISIBLE);
					ibAudioCh08_h.setVisibility(View.VISIBLE);

					ibAudioCh07_h.setOnClickListener(clickButton);
					ibAudioCh08_h.setOnClickListener(clickButton);

					ivAudioCh07Divider_h.setVisibility(View.VISIBLE);
					ivAudioCh08Divider_h.setVisibility(View.VISIBLE);

					if(8 < o.AudioChNum)
					{
						ImageButton ibAudioCh09_h = (ImageButton)findViewById(R.id.ibAudioCh09_h);
						ImageView ivAudioCh09Divider_h = (ImageView)findViewById(R.id.ivAudioCh09Divider_h);

						ibAudioCh09_h.setVisibility(View.VISIBLE);
						ibAudioCh09_h.setOnClickListener(clickButton);
						ivAudioCh09Divider_h.setVisibility(View.VISIBLE);

						if(9 < o.AudioChNum)
						{
							ImageButton ibAudioCh10_h = (ImageButton)findViewById(R.id.ibAudioCh10_h);
							ImageButton ibAudioCh11_h = (ImageButton)findViewById(R.id.ibAudioCh11_h);
							ImageButton ibAudioCh12_h = (ImageButton)findViewById(R.id.ibAudioCh12_h);
							ImageView ivAudioCh10Divider_h = (ImageView)findViewById(R.id.ivAudioCh10Divider_h);
							ImageView ivAudioCh11Divider_h = (ImageView)findViewById(R.id.ivAudioCh11Divider_h);
							ImageView ivAudioCh12Divider_h = (ImageView)findViewById(R.id.ivAudioCh12Divider_h);

							ibAudioCh10_h.setVisibility(View.VISIBLE);
							ibAudioCh11_h.setVisibility(View.VISIBLE);
							ibAudioCh12_h.setVisibility(View.VISIBLE);

							ibAudioCh10_h.setOnClickListener(clickButton);
							ibAudioCh11_h.setOnClickListener(clickButton);
							ibAudioCh12_h.setOnClickListener(clickButton);

							ivAudioCh10Divider_h.setVisibility(View.VISIBLE);
							ivAudioCh11Divider_h.setVisibility(View.VISIBLE);
							ivAudioCh12Divider_h.setVisibility(View.VISIBLE);

							//---ch13~ch16---//
							if(12 < o.AudioChNum)
							{
								// ch13–ch16 are reached only through every earlier step, so this
								// branch needs ibAudioOn_h and 13 or more channels.
								ImageButton ibAudioCh13_h = (ImageButton)findViewById(R.id.ibAudioCh13_h);
								ImageButton ibAudioCh14_h = (ImageButton)findViewById(R.id.ibAudioCh14_h);
								ImageButton ibAudioCh15_h = (ImageButton)findViewById(R.id.ibAudioCh15_h);
								ImageButton ibAudioCh16_h = (ImageButton)findViewById(R.id.ibAudioCh16_h);
								ImageView ivAudioCh13Divider_h = (ImageView)findViewById(R.id.ivAudioCh13Divider_h);
								ImageView ivAudioCh14Divider_h = (ImageView)findViewById(R.id.ivAudioCh14Divider_h);
								ImageView ivAudioCh15Divider_h = (ImageView)findViewById(R.id.ivAudioCh15Divider_h);
								ImageView ivAudioCh16Divider_h = (ImageView)findViewById(R.id.ivAudioCh16Divider_h);

								ibAudioCh13_h.setVisibility(View.VISIBLE);
								ibAudioCh14_h.setVisibility(View.VISIBLE);
								ibAudioCh15_h.setVisibility(View.VISIBLE);
								ibAudioCh16_h.setVisibility(View.VISIBLE);

								ibAudioCh13_h.setOnClickListener(clickButton);
								ibAudioCh14_h.setOnClickListener(clickButton);
								ibAudioCh15_h.setOnClickListener(clickButton);
								ibAudioCh16_h.setOnClickListener(clickButton);

								ivAudioCh13Divider_h.setVisibility(View.VISIBLE);
								ivAudioCh14Divider_h.setVisibility(View.VISIBLE);
								ivAudioCh15Divider_h.setVisibility(View.VISIBLE);
								ivAudioCh16Divider_h.setVisibility(View.VISIBLE);

								//---ch17~ch36---//
								if(true == o.IsSuperDvr)
								{
									// ch17–ch36 are revealed all at once. This needs o.IsSuperDvr
									// and 13 or more channels; the exact count above 12 makes no
									// difference.
									ImageButton ibAudioCh17_h = (ImageButton)findViewById(R.id.ibAudioCh17_h);
									ImageButton ibAudioCh18_h = (ImageButton)findViewById(R.id.ibAudioCh18_h);
									ImageButton ibAudioCh19_h = (ImageButton)findViewById(R.id.ibAudioCh19_h);
									ImageButton ibAudioCh20_h = (ImageButton)findViewById(R.id.ibAudioCh20_h);
									ImageButton ibAudioCh21_h = (ImageButton)findViewById(R.id.ibAudioCh21_h);
									ImageButton ibAudioCh22_h = (ImageButton)findViewById(R.id.ibAudioCh22_h);
									ImageButton ibAudioCh23_h = (ImageButton)findViewById(R.id.ibAudioCh23_h);
									ImageButton ibAudioCh24_h = (ImageButton)findViewById(R.id.ibAudioCh24_h);
									ImageButton ibAudioCh25_h = (ImageButton)findViewById(R.id.ibAudioCh25_h);
									ImageButton ibAudioCh26_h = (ImageButton)findViewById(R.id.ibAudioCh26_h);
									ImageButton ibAudioCh27_h = (ImageButton)findViewById(R.id.ibAudioCh27_h);
									ImageButton ibAudioCh28_h = (ImageButton)findViewById(R.id.ibAudioCh28_h);
									ImageButton ibAudioCh29_h = (ImageButton)findViewById(R.id.ibAudioCh29_h);
									ImageButton ibAudioCh30_h = (ImageButton)findViewById(R.id.ibAudioCh30_h);
									ImageButton ibAudioCh31_h = (ImageButton)findViewById(R.id.ibAudioCh31_h);
									ImageButton ibAudioCh32_h = (ImageButton)findViewById(R.id.ibAudioCh32_h);
									ImageButton ibAudioCh33_h = (ImageButton)findViewById(R.id.ibAudioCh33_h);
									ImageButton ibAudioCh34_h = (ImageButton)findViewById(R.id.ibAudioCh34_h);
									ImageButton ibAudioCh35_h = (ImageButton)findViewById(R.id.ibAudioCh35_h);
									ImageButton ibAudioCh36_h = (ImageButton)findViewById(R.id.ibAudioCh36_h);

									ImageView ivAudioCh17Divider_h = (ImageView)findViewById(R.id.ivAudioCh17Divider_h);
									ImageView ivAudioCh18Divider_h = (ImageView)findViewById(R.id.ivAudioCh18Divider_h);
									ImageView ivAudioCh19Divider_h = (ImageView)findViewById(R.id.ivAudioCh19Divider_h);
									ImageView ivAudioCh20Divider_h = (ImageView)findViewById(R.id.ivAudioCh20Divider_h);
									ImageView ivAudioCh21Divider_h = (ImageView)findViewById(R.id.ivAudioCh21Divider_h);
									ImageView ivAudioCh22Divider_h = (ImageView)findViewById(R.id.ivAudioCh22Divider_h);
									ImageView ivAudioCh23Divider_h = (ImageView)findViewById(R.id.ivAudioCh23Divider_h);
									ImageView ivAudioCh24Divider_h = (ImageView)findViewById(R.id.ivAudioCh24Divider_h);
									ImageView ivAudioCh25Divider_h = (ImageView)findViewById(R.id.ivAudioCh25Divider_h);
									ImageView ivAudioCh26Divider_h = (ImageView)findViewById(R.id.ivAudioCh26Divider_h);
									ImageView ivAudioCh27Divider_h = (ImageView)findViewById(R.id.ivAudioCh27Divider_h);
									ImageView ivAudioCh28Divider_h = (ImageView)findViewById(R.id.ivAudioCh28Divider_h);
									ImageView ivAudioCh29Divider_h = (ImageView)findViewById(R.id.ivAudioCh29Divider_h);
									ImageView ivAudioCh30Divider_h = (ImageView)findViewById(R.id.ivAudioCh30Divider_h);
									ImageView ivAudioCh31Divider_h = (ImageView)findViewById(R.id.ivAudioCh31Divider_h);
									ImageView ivAudioCh32Divider_h = (ImageView)findViewById(R.id.ivAudioCh32Divider_h);
									ImageView ivAudioCh33Divider_h = (ImageView)findViewById(R.id.ivAudioCh33Divider_h);
									ImageView ivAudioCh34Divider_h = (ImageView)findViewById(R.id.ivAudioCh34Divider_h);
									ImageView ivAudioCh35Divider_h = (ImageView)findViewById(R.id.ivAudioCh35Divider_h);
									ImageView ivAudioCh36Divider_h = (ImageView)findViewById(R.id.ivAudioCh36Divider_h);

									ibAudioCh17_h.setVisibility(View.VISIBLE);
									ibAudioCh18_h.setVisibility(View.VISIBLE);
									ibAudioCh19_h.setVisibility(View.VISIBLE);
									ibAudioCh20_h.setVisibility(View.VISIBLE);
									ibAudioCh21_h.setVisibility(View.VISIBLE);
									ibAudioCh22_h.setVisibility(View.VISIBLE);
									ibAudioCh23_h.setVisibility(View.VISIBLE);
									ibAudioCh24_h.setVisibility(View.VISIBLE);
									ibAudioCh25_h.setVisibility(View.VISIBLE);
									ibAudioCh26_h.setVisibility(View.VISIBLE);
									ibAudioCh27_h.setVisibility(View.VISIBLE);
									ibAudioCh28_h.setVisibility(View.VISIBLE);
									ibAudioCh29_h.setVisibility(View.VISIBLE);
									ibAudioCh30_h.setVisibility(View.VISIBLE);
									ibAudioCh31_h.setVisibility(View.VISIBLE);
									ibAudioCh32_h.setVisibility(View.VISIBLE);
									ibAudioCh33_h.setVisibility(View.VISIBLE);
									ibAudioCh34_h.setVisibility(View.VISIBLE);
									ibAudioCh35_h.setVisibility(View.VISIBLE);
									ibAudioCh36_h.setVisibility(View.VISIBLE);

									ibAudioCh17_h.setOnClickListener(clickButton);
									ibAudioCh18_h.setOnClickListener(clickButton);
									ibAudioCh19_h.setOnClickListener(clickButton);
									ibAudioCh20_h.setOnClickListener(clickButton);
									ibAudioCh21_h.setOnClickListener(clickButton);
									ibAudioCh22_h.setOnClickListener(clickButton);
									ibAudioCh23_h.setOnClickListener(clickButton);
									ibAudioCh24_h.setOnClickListener(clickButton);
									ibAudioCh25_h.setOnClickListener(clickButton);
									ibAudioCh26_h.setOnClickListener(clickButton);
									ibAudioCh27_h.setOnClickListener(clickButton);
									ibAudioCh28_h.setOnClickListener(clickButton);
									ibAudioCh29_h.setOnClickListener(clickButton);
									ibAudioCh30_h.setOnClickListener(clickButton);
									ibAudioCh31_h.setOnClickListener(clickButton);
									ibAudioCh32_h.setOnClickListener(clickButton);
									ibAudioCh33_h.setOnClickListener(clickButton);
									ibAudioCh34_h.setOnClickListener(clickButton);
									ibAudioCh35_h.setOnClickListener(clickButton);
									ibAudioCh36_h.setOnClickListener(clickButton);

									ivAudioCh17Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh18Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh19Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh20Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh21Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh22Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh23Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh24Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh25Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh26Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh27Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh28Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh29Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh30Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh31Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh32Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh33Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh34Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh35Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh36Divider_h.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		}

		//---channels above 36 are looked up by resource name---//
		if(36 < o.VideoChNum)
		{
			// The bound is o.VideoChNum, inclusive, not o.AudioChNum. For example, a VideoChNum of
			// 40 handles ch37 to ch40, and 36 or fewer skips the loop.
			for(int i=37; i<=o.VideoChNum; i++)
			{
				String s = "";

				s = "ibAudioCh"+i;
				// Ids are resolved by name at run time, e.g. "ibAudioCh37". getIdentifier returns
				// 0 when no such id exists. Each result is null-checked, so names absent from the
				// current layout are skipped.
				ImageButton cibAudioCh = (ImageButton)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));
				if(cibAudioCh != null)
				{
					cibAudioCh.setVisibility(View.VISIBLE);
					cibAudioCh.setOnClickListener(clickButton);

					// An arrow follows every channel at position 5 of a group of six, as after
					// ch5, ch11 and ch17 above. Example: i=41 gives 41%6 == 5, so with VideoChNum
					// 42 the ch41 arrow is shown. With VideoChNum 41, ch41 is last and gets no
					// arrow.
					if(i < o.VideoChNum)
					{
						if(i%6==5) //--- split line between each six channels, case 5
						{
							s = "ivAudioCh"+i+"Arrow";
							ImageView civAudioChArrow = (ImageView)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));

							if(civAudioChArrow != null)
							{
								civAudioChArrow.setVisibility(View.VISIBLE);
							}
						}
					}

					// Every button found gets its divider, including the last one.
					s = "ivAudioCh"+i+"Divider";
					ImageView civAudioChDivider = (ImageView)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));

					if(civAudioChDivider != null)
					{
						civAudioChDivider.setVisibility(View.VISIBLE);
					}
				}

				// The "_h" lookup runs even when the plain button was not found. The "_h" set gets
				// no arrows.
				s = "ibAudioCh"+i+"_h";
				ImageButton cibAudioCh_h = (ImageButton)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));
				if(cibAudioCh_h != null)
				{
					cibAudioCh_h.setVisibility(View.VISIBLE);
					cibAudioCh_h.setOnClickListener(clickButton);

					s = "ivAudioCh"+i+"Divider_h";
					ImageView civAudioChDivider_h = (ImageView)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));

					if(civAudioChDivider_h != null)
					{
						civAudioChDivider_h.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
