package push.lite.pelmetra.com;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class LiveViewHdUI_Lib implements TypeDefine {
	private DeviceList mContext;
	private LiveViewHd parent;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = 0;
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

	private ImageView ivBBarCmdAnimation;

	private int JoyStickIndex = 0;
	private boolean ZoomingFlag = false;
	private boolean touchDownFlag = false;

	public void SetViewOnTouchListener(View view) {
		setOnTouchListener(view, R.id.ivMyLiveView);		 // 0=SINGLE
		setOnTouchListener(view, R.id.ivNvr4CutCh1);		 //  4
		setOnTouchListener(view, R.id.ivNvr4CutCh2);
		setOnTouchListener(view, R.id.ivNvr4CutCh3);
		setOnTouchListener(view, R.id.ivNvr4CutCh4);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh1);	 //  6L
		setOnTouchListener(view, R.id.ivNvr6CutLandCh2);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh3);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh4);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh5);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh6);
		setOnTouchListener(view, R.id.ivNvr9CutCh1);		 //  9
		setOnTouchListener(view, R.id.ivNvr9CutCh2);
		setOnTouchListener(view, R.id.ivNvr9CutCh3);
		setOnTouchListener(view, R.id.ivNvr9CutCh4);
		setOnTouchListener(view, R.id.ivNvr9CutCh5);
		setOnTouchListener(view, R.id.ivNvr9CutCh6);
		setOnTouchListener(view, R.id.ivNvr9CutCh7);
		setOnTouchListener(view, R.id.ivNvr9CutCh8);
		setOnTouchListener(view, R.id.ivNvr9CutCh9);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh1);	// 12L
		setOnTouchListener(view, R.id.ivNvr12CutLandCh2);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh3);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh4);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh5);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh6);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh7);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh8);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh9);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh10);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh11);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh12);
		setOnTouchListener(view, R.id.ivNvr16CutCh1);		// 16
		setOnTouchListener(view, R.id.ivNvr16CutCh2);
		setOnTouchListener(view, R.id.ivNvr16CutCh3);
		setOnTouchListener(view, R.id.ivNvr16CutCh4);
		setOnTouchListener(view, R.id.ivNvr16CutCh5);
		setOnTouchListener(view, R.id.ivNvr16CutCh6);
		setOnTouchListener(view, R.id.ivNvr16CutCh7);
		setOnTouchListener(view, R.id.ivNvr16CutCh8);
		setOnTouchListener(view, R.id.ivNvr16CutCh9);
		setOnTouchListener(view, R.id.ivNvr16CutCh10);
		setOnTouchListener(view, R.id.ivNvr16CutCh11);
		setOnTouchListener(view, R.id.ivNvr16CutCh12);
		setOnTouchListener(view, R.id.ivNvr16CutCh13);
		setOnTouchListener(view, R.id.ivNvr16CutCh14);
		setOnTouchListener(view, R.id.ivNvr16CutCh15);
		setOnTouchListener(view, R.id.ivNvr16CutCh16);
	}
	private void setOnTouchListener(View view, final int ViewId) {
		ImageView iv = (ImageView)view.findViewById(ViewId);
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (ViewId != R.id.ivMyLiveView)
					return touchSingleGridCutView(view, event);
				return touchSingleGridLiveView(view, event);
			}
		});
	}
	private boolean touchSingleGridLiveView(View view, MotionEvent event) {
		// Returning false leaves the event unconsumed while no single channel is set, a slide
		// animation is running, or gestures are off.
		if (parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating || !parent.mLive.gestureFlag) return false;

		ImageView myView = (ImageView)view;
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A nonzero ScrollDownX marks a drag that has not yet sent a PTZ move; dropPTZ and
				// ACTION_UP zero it, so one drag sends at most one move.
				parent.ScrollDownX = (int)event.getX();
				parent.ScrollDownY = (int)event.getY();
				// Snapshot at touch-down: each move later rebuilds the matrix from it, so offsets
				// and scales are measured from the start, not added up.
				savedMatrix.set(matrix);
				prev.set(event.getX(), event.getY());
				mode = 1;
				break;
			case MotionEvent.ACTION_UP:
				// With PTZ on, ScrollDownX still above 0 here means no drag direction fired, so
				// the release counts as a tap.
				checkZoom(true, (ImageView)view);
				if (!parent.ko.IsIndep && parent.DvrDepCH > 16)
					return onTouchDvrDependent(view, event);
				if (parent.PtzOn) {
					if (parent.ScrollDownX > 0) {
						boolean DropDown_EPTZ_DPTZ = false;
						LiveOO ko = parent.ko;
						if (ko.myPtzEPTZ[0] || ko.myPtzDPTZ) DropDown_EPTZ_DPTZ = true;
						if (touchDownFlag) {
							if (DropDown_EPTZ_DPTZ || ko.myPtzZoom[0]) {
								showPtzZoomMaxAnim(false);
								if (DropDown_EPTZ_DPTZ || (ko.myPtzPan[0] && ko.myPtzTilt[0]))
									parent.mLive.SetPtzButton(9998, 1);
								if (ko.myPtzEPTZ[0]) {
									// For EPTZ the SetEPTZ call waits 3000 ms after the zoom
									// animation starts.
									new Handler().postDelayed(new Runnable() {
										public void run() {
											parent.SetEPTZ();
										}
									}, 3000);
								} else
									SetPtzZoomMax();
							}
							touchDownFlag = false;
						} else {
							if (DropDown_EPTZ_DPTZ || ko.myPtzPan[0] || ko.myPtzTilt[0] || ko.myPtzZoom[0]) {
								if (ko.myPtzEPTZ[0] || ko.myPtzDPTZOn ||
									ko.myPtzPan[0] || ko.myPtzTilt[0]) {
									if (ko.myPtzEPTZ[0] && !parent.ePTZ_On)
										waitforCloseTouchDownFlag();
									else
										waitforCloseHotPointFocus();
								}
							}
						}
					} else {
						// JoyStickIndex holds the arrow's view id set by dropPTZ; releasing hides
						// that arrow and sends 28, which skips the command animation.
						if (JoyStickIndex > 0) {
							showPtzJoystick(JoyStickIndex, View.GONE);
							clickSetPtzCommand(28);
							JoyStickIndex = 0;
						}
					}
				}
				// Reset per gesture, so the next touch starts with no drag, no pinch and zooming
				// allowed again.
				parent.ScrollDownX = 0;
				mode = 0;
				ZoomingFlag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					float diffX = event.getX() - prev.x;
					int DD = sc(60);
					// A move with diffX exactly 0 is ignored even if the finger moved vertically.
					if (diffX != 0) {
						if (parent.PtzOn) {
							// A direction was already sent for this drag; consume the rest of it.
							if (parent.ScrollDownX == 0)
								return true;
							float diffY = event.getY() - prev.y;
							LiveOO ko = parent.ko;
							boolean DropDown_EPTZ_DPTZ = false, Hybrid_DCCS = false, Direct8 = false, Direct8Go = false, Direct4 = false;
							if (parent.ePTZ_On || ko.myPtzDPTZOn) DropDown_EPTZ_DPTZ = true;
							try {
								if (ko.IsHybrid && ko.myDvrDCCS[0]) Hybrid_DCCS = true;
								if (Hybrid_DCCS || ko.IsIPCam) Direct8 = true;
								if (DropDown_EPTZ_DPTZ || (ko.myPtzPan[0] && ko.myPtzTilt[0]) || Hybrid_DCCS) Direct8Go = true;
								if (DropDown_EPTZ_DPTZ || Hybrid_DCCS) Direct4 = true;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							LOG(TypeDefine.LL.V, "Direct8=" + Direct8 + ", Direct8Go=" + Direct8Go + ", diffX=" + diffX + ", diffY=" + diffY + ", DD=" + DD);
							// Diagonals need both axes past DD. Codes name the arrow opposite the
							// finger: a drag up-left sends 23 and shows the RightDown arrow. With
							// DD = 60, a drag of (-70, -70) sends 23.
							if (Direct8 && (diffX < -DD && diffY < -DD))
							{
								if (Direct8Go) return dropPTZ(23, Hybrid_DCCS);
								myView.setImageMatrix(matrix);
								center(myView);
								return true;
							} else {
								if (Direct8 && (diffX > DD && diffY < -DD))
								{
									if (Direct8Go) return dropPTZ(22, Hybrid_DCCS);
								} else {
									if (Direct8 && (diffX < -DD && diffY > DD))
									{
										if (Direct8Go) return dropPTZ(21, Hybrid_DCCS);
									} else {
										if (Direct8 && (diffX > DD && diffY > DD))
										{
											if (Direct8Go) return dropPTZ(20, Hybrid_DCCS);
											myView.setImageMatrix(matrix);
											center(myView);
											return true;
										} else {
											// Straight moves are checked only when no diagonal
											// matched, need more than 2*DD, and horizontal wins
											// over vertical: with DD = 60, (-130, 10) sends 25 and
											// (10, 50) sends nothing.
											if (diffX < -DD * 2) {
												if (Direct4 || ko.myPtzPan[0]) return dropPTZ(25, Hybrid_DCCS);
											} else {
												if (diffX > DD * 2) {
													if (Direct4 || ko.myPtzPan[0]) return dropPTZ(24, Hybrid_DCCS);
												} else {
													if (diffY < -DD * 2) {
														if (Direct4 || ko.myPtzTilt[0]) return dropPTZ(27, Hybrid_DCCS);
													} else {
														if (diffY > DD * 2) {
															if (Direct4 || ko.myPtzTilt[0]) return dropPTZ(26, Hybrid_DCCS);
														}
													}
												}
											}
										}
									}
								}
							}
						} else {
							// Without PTZ, a drag pans the image when CanDragImage allows it, else
							// a horizontal swipe past DD changes channel.
							if (CanDragImage()) {
								matrix.set(savedMatrix);
								matrix.postTranslate(diffX, event.getY() - prev.y);
							} else {
								if (diffX > DD) {																			// Slide Right
									return parent.SingleGridSlideAnimation(24);
								} else {
									if (diffX < -DD) {																		// Slide Left
										return parent.SingleGridSlideAnimation(25);
									}
								}
							}
						}
					}
				} else if (mode == 2) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						if (parent.PtzOn) {
							if (ZoomingFlag)
								return true;
							// PTZ zoom sends one command per pinch; ZoomingFlag blocks more until
							// a finger lifts. Spacing 200 to 320 is a change of 120, more than
							// 100, so it zooms in.
							float Delta = 100f;
							if (dist-newDist > Delta) {															// OUT
								LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + dist + " => " + newDist);
								SetPtzZoomInMore(0, false);
								ZoomingFlag = true;
							} else {
								if (newDist-dist > Delta) {														// IN
									LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + dist + " => " + newDist);
									SetPtzZoomInMore(0, true);
									ZoomingFlag = true;
								}
							}
						} else if (parent.ScaleFullFlag) {
							// Ratio of current spacing to spacing at the second touch: 150 to 300
							// gives 2x about the midpoint. Growth stops at the zoom limit;
							// shrinking is still allowed.
							float tempScale = newDist / dist;
							if (tempScale > 1 && IsZoomInMax())
								return true;
							matrix.set(savedMatrix);
							matrix.postScale(tempScale, tempScale, mid.x, mid.y);			// create the transformation in the matrix of points
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				ZoomingFlag = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// dist is stored even under 10 px, but mode stays unchanged, so such a touch does
				// not start a pinch.
				dist = spacing(event);
				if (spacing(event) > 10f) {																	// If fingers are spread over 10 pixels apart it is a zoom or pinch gesture
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = 2;
				}
				break;
		}
		myView.setImageMatrix(matrix);
		center(myView);
		return true;
	}
	/**
	 * JoyStick is true for hybrid DCCS channels: the arrow stays shown until release instead of
	 * hiding after 3 s. Always returns true, so the event is consumed.
	 */
	private boolean dropPTZ(int directIndex, boolean JoyStick) {
		LOG("dropPTZ directIndex=" + directIndex);
		parent.ScrollDownX = 0;
		int rid = 0;
		switch (directIndex) {
			case 20: rid = R.id.ivZoomMoveLeftUp; clickSetPtzCommand(20); break;
			case 21: rid = R.id.ivZoomMoveRightUp; clickSetPtzCommand(21); break;
			case 22: rid = R.id.ivZoomMoveLeftDown; clickSetPtzCommand(22); break;
			case 23: rid = R.id.ivZoomMoveRightDown; clickSetPtzCommand(23); break;
			case 24: rid = R.id.ivZoomMoveLeft; clickSetPtzCommand(24); break;
			case 25: rid = R.id.ivZoomMoveRight; clickSetPtzCommand(25); break;
			case 26: rid = R.id.ivZoomMoveUp; clickSetPtzCommand(26); break;
			case 27: rid = R.id.ivZoomMoveDown; clickSetPtzCommand(27); break;
		}
		if (rid > 0) {
			if (JoyStick) {
				JoyStickIndex = rid;
				showPtzJoystick(rid, View.VISIBLE);
			} else {
				showPtzMoveAnimation(rid);
			}
		}
		LOG("dropPTZ JoyStick=" + JoyStick + ", rid=" + rid + " return true!!!");
		return true;
	}
	public void clickSetPtzCommand(int Command) {
		// Moves 20 to 27, stop 28 and commands 5 to 7 skip the command animation; 8 to 19 also
		// clear the preset buttons. Every command is then passed to SetPtzButton with 9999.
		if ((Command<20 || Command>27) && Command!=6 && Command!=7 && Command!=5 && Command!=28)
			showPtzCmdAnim();
		if ((Command>=8 && Command<=13) ||
			(Command>=14 && Command<=19))
			parent.clearAllPresetBtn();
		parent.mLive.SetPtzButton(9999, Command);
	}
	private void hidePtzMoveIconAll() {
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);
	}
	public void _HidePtzIconAll() {
		hidePtzMoveIconAll();
		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}
	public void _ShowPtzMoveIcon(int directIndex, boolean isShown) {
		// Hiding all arrows first keeps at most one visible; an index outside 20 to 27 leaves all
		// hidden.
		hidePtzMoveIconAll();
		switch (directIndex) {
			case 20: ((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 21: ((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 22: ((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 23: ((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 24: ((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 25: ((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 26: ((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 27: ((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
		}
	}
	public void showPtzJoystick(int id, int v) {
		((ImageView) findViewById(id)).setVisibility(v);
	}
	private void showPtzMoveAnimation(int rid) {
		final ImageView ivPtzMoveArrow = (ImageView) findViewById(rid);
		if (ivPtzMoveArrow != null) {
			ivPtzMoveArrow.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			// Each call posts its own hide; an earlier pending hide is not cancelled and can hide
			// the arrow early.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ivPtzMoveArrow.setVisibility(View.INVISIBLE);
				}
			}, 3000);
		}
	}
	public void showZoomInMore(boolean IsIn) {
		final int idx = IsIn ? R.id.ivZoomInMore : R.id.ivZoomOutMore;
		final ImageView ivZoomMore = (ImageView) findViewById(idx);
		ivZoomMore.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ivZoomMore.setVisibility(View.INVISIBLE);
			}
		}, 2000);
	}
	public void showPtzCmdAnim() {
		ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
		// Each removeMessages drops a pending copy, so repeated calls restart the sequence: 1 now,
		// 2, 3 and 4 at 500 ms steps, 0 at 2000 ms.
		Message msg = myHandler.obtainMessage(1);
		myHandler.removeMessages(1);
		myHandler.sendEmptyMessage(1);
		msg = myHandler.obtainMessage(2);
		myHandler.removeMessages(2);
		myHandler.sendMessageDelayed(msg, 1*500);
		msg = myHandler.obtainMessage(3);
		myHandler.removeMessages(3);
		myHandler.sendMessageDelayed(msg, 2*500);
		msg = myHandler.obtainMessage(4);
		myHandler.removeMessages(4);
		myHandler.sendMessageDelayed(msg, 3*500);
		msg = myHandler.obtainMessage(0);
		myHandler.removeMessages(0);
		myHandler.sendMessageDelayed(msg, 4*500);
	}
	public void showQuickPtzTouchDownAnim(int X, int Y) {
		ImageView ivPD = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
		ivPD.setVisibility(View.VISIBLE);
		// Moves the marker up and left by sc(12) from the touch point.
		setViewMargins(ivPD, X-sc(12), Y-sc(12), 0, 0);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_touch_down);
		ivPD.startAnimation(anim);
	}
}
