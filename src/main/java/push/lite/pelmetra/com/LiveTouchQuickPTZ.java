/*
 * Turns touch gestures on a live view into pan, tilt and zoom commands sent to a device over HTTP.
 * A one-finger drag is measured from the touch-down point as a distance and an angle, which pick
 * one of eight directions and a speed. A pinch wider than 100 px only fires zoom animation
 * callbacks, and a tap repeated within 500 ms fires the max-zoom animation. Move commands wait 50
 * ms on a background thread and are sent from a handler only if the finger is still down.
 * SetPtzCmdTask builds the serial-write URL, and its stop replies decide whether a stop is resent
 * or whether later moves are each followed by a stop.
 */
package push.lite.pelmetra.com;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class LiveTouchQuickPTZ implements TypeDefine {
	public interface QPtzCallback {
		void _SetQuickPtzTouchDownAnim(int X, int Y);
		void _SetQuickPtzZoomMaxAnim(int X, int Y);
		void _SetQuickPtzZoomInMore();
		void _SetQuickPtzZoomOutMore();
		void _ShowPtzMoveIcon(int Cmd);
		void _HidePtzIconAll();
	}
	public static final int PTZ_MOVE_LEFT = 0;
	public static final int PTZ_MOVE_RIGHT = 1;
	public static final int PTZ_MOVE_UP = 2;
	public static final int PTZ_MOVE_DOWN = 3;
	public static final int PTZ_MOVE_LEFT_UP = 4;
	public static final int PTZ_MOVE_RIGHT_UP = 5;
	public static final int PTZ_MOVE_LEFT_DOWN = 6;
	public static final int PTZ_MOVE_RIGHT_DOWN = 7;
	public static final int PTZ_ZOOM_IN = 8;
	public static final int PTZ_ZOOM_OUT = 9;
	public static final int PTZ_STOP = 10;
	/**
	 * Rows are indexed by the PTZ_ constants, so their order must match values 0 to 10;
	 * getPtzCmdStr reads only element [0] of each row.
	 */
	private static final int[][] PTZ_CONTROL_COM = new int[][] {
		{ 0xBF },	// PTZ_MOVE_LEFT
		{ 0x7F },	// PTZ_MOVE_RIGHT
		{ 0xEF },	// PTZ_MOVE_UP
		{ 0xDF },	// PTZ_MOVE_DOWN
		{ 0xAF },	// PTZ_MOVE_LEFT_UP
		{ 0x6F },	// PTZ_MOVE_RIGHT_UP
		{ 0x9F },	// PTZ_MOVE_LEFT_DOWN
		{ 0x5F },	// PTZ_MOVE_RIGHT_DOWN
		{ 0xFE },	// PTZ_ZOOM_IN
		{ 0xFD },	// PTZ_ZOOM_OUT
		{ 0xFC },	// PTZ_STOP
	};
	/**
	 * Same indexing as PTZ_CONTROL_COM. SetPtzCmdTask sends zoom commands by the master path, so
	 * the zoom rows here are never read.
	 */
	private static final int[][] DCCS_PTZ_CONTROL_COM = new int[][] {
		{ 4 },	// PTZ_MOVE_LEFT
		{ 2 },	// PTZ_MOVE_RIGHT
		{ 8 },	// PTZ_MOVE_UP
		{ 16 },	// PTZ_MOVE_DOWN
		{ 12 },	// PTZ_MOVE_LEFT_UP
		{ 10 },	// PTZ_MOVE_RIGHT_UP
		{ 20 },	// PTZ_MOVE_LEFT_DOWN
		{ 18 },	// PTZ_MOVE_RIGHT_DOWN
		{ 0xFE },	// PTZ_ZOOM_IN
		{ 0xFD },	// PTZ_ZOOM_OUT
		{ 0x00 },	// PTZ_STOP
	};
	private int CurrentCH = 1;
	/**
	 * Static, so every instance shares the callback set by the most recent constructor call.
	 */
	public static QPtzCallback cb;
	private LiveOO o;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private SetPtzCmdTask setPtzCmdTask;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = (float) 1;
	private boolean ZoomingFlag = false;
	private boolean touchDownFlag = false;
	public boolean touchDownAnim = false;
	private boolean touchZoomFlag = false;
	private boolean MustStopFlag = false;
	private int TouchX = 0, newX = 0;
	private int TouchY = 0, newY = 0;
	private double deviceScale = 3;
	private int speed = 1;
	/**
	 * One threshold used three ways: the smallest drag distance that moves the camera, the
	 * half-width of the horizontal angle band, and the change in distance that forces a resend.
	 */
	private final int MM = 22;
	/**
	 * za is the latest drag distance; move_za is the distance at the last sent move, so a nonzero
	 * move_za tells ACTION_UP that a stop is needed.
	 */
	private int za = 0;
	private int move_za = 0;
	private int PrevAction = 0;
	private int click_count = 0;
	/**
	 * Each plain tap posts here 500 ms after its release. For a double tap the first message sees
	 * a count of 2, plays the animation at the second tap's position and clears the count, so the
	 * second message finds 0 and does nothing.
	 */
	private Handler checkIfDblClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (click_count>0) {
				if (click_count>1) {
					LOG(LL.D, "double click>>>>>>>>>>>>>>>>>");
					LiveTouchQuickPTZ.cb._SetQuickPtzZoomMaxAnim(TouchX, TouchY);
				}
				click_count = 0;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * msg.what is the command id. It is resent only for a new direction or a distance change above
	 * MM: a right drag sent at za 30 is skipped at 50 (difference 20) and resent at 53.
	 */
	private Handler checkIfSendCmdChHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (touchDownFlag && (PrevAction != msg.what || Math.abs(za - move_za) > MM)) {
				Log.i("GGG", "checkIfSendCmdChHandler => setPtzCommand("+msg.what+");");
				setPtzCommand(msg.what);
				move_za = za;
				PrevAction = msg.what;
			}
			super.handleMessage(msg);
		}
	};
	public LiveTouchQuickPTZ(LiveOO o, QPtzCallback cb) {
		this.o = o;
		deviceScale = PelmetraLib.scale;
		LiveTouchQuickPTZ.cb = cb;
	}
	private void LOG(LL level, String Msg) {
		PelmetraLib.LOG(level, "QPTZ", Msg);
	}
	public void setLiveOO(LiveOO o) {
		this.o = o;
	}
	/**
	 * The first switch tracks the matrix and drag or pinch mode, and an active pinch returns
	 * early. The chain below compares the unmasked action, so pointer events reach its last branch
	 * and return false.
	 */
	public boolean OnTouch(View v, MotionEvent me, int CurrentCH) {
		this.CurrentCH = CurrentCH;
		LOG(LL.V, "--- OnTouch() CurrentCH=" + this.CurrentCH);
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(me.getX(), me.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pointers closer than 10 px are ignored. Otherwise clearing touchDownFlag stops
				// drag moves and makes pending 50 ms sends drop out.
				oldDist = spacing(me);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, me);
					mode = ZOOM;
					touchDownFlag = false;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				ZoomingFlag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(me.getX() - start.x, me.getY() - start.y);	// create the transformation in the matrix of points
				} else if (mode == ZOOM) {
					float newDist = spacing(me);
					if (newDist > 10f) {
						// Allows one zoom callback per pinch until a finger lifts and clears
						// ZoomingFlag. For example, oldDist 300 and newDist 190 give a zoom out.
						if(ZoomingFlag) return true;
						if((oldDist - newDist) > 100) {
							LOG(LL.I, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
							dropPTZ(PTZ_ZOOM_OUT);
							touchZoomFlag = true;
							ZoomingFlag = true;
						} else if((newDist - oldDist) > 100) {
							LOG(LL.W, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
							dropPTZ(PTZ_ZOOM_IN);
							touchZoomFlag = true;
							ZoomingFlag = true;
						}
						matrix.set(savedMatrix);
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);	// create the transformation in the matrix of points when pinch zoom in/out
						return true;
					}
				}
				break;
		}


		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			TouchX = (int) (me.getX()) - 16;
			TouchY = (int) (me.getY()) - 16;
			touchDownFlag = true;
			MustStopFlag = false;
			click_count++;
			LOG(LL.V, "DOWN >>> click count=" + click_count);

			return true;
		}else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			newX = (int) (me.getX()) - 12;
			newY = (int) (me.getY()) - 12;

			//圆心x
			int ntX = newX - TouchX;
			//圆心y
			int ntY = newY - TouchY;
			//半径R
			double radius = Math.sqrt(ntX * ntX + ntY * ntY);
			// Screen y grows downward, so a negative degree means the finger is above the touch
			// point. A zero radius gives NaN, which Math.round turns into 0, and za is then 0, so
			// nothing is sent.
			double angleHu = ntY / radius;// Sin

			int degree = 0;
			try {
				degree = Math.round((float) (Math.asin(angleHu) / Math.PI * 180));
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Example: a 90 px radius with deviceScale 3 gives za 36, which passes MM and later
			// gives speed 14.
			za = (int) ((radius / deviceScale) * 1.2);

			if (touchDownFlag && za > MM) {

				if (!touchDownAnim) {
					setTouchDownAnim();
					touchDownAnim = true;
				}

				// Diagonals cover -66 to -24 and 24 to 66 degrees, and horizontal covers -23 to
				// 23. Anything steeper, or ntX of 0, is up or down. For example, ntX -50 and ntY
				// -50 give degree -45, so LEFT_UP.
				if (ntX < 0 && degree < -MM - 1 && degree > -67) {
					dropPTZ(PTZ_MOVE_LEFT_UP);
				} else if (ntX > 0 && degree < -MM - 1 && degree > -67) {
					dropPTZ(PTZ_MOVE_RIGHT_UP);
				} else if (ntX < 0 && degree > MM + 1 && degree < 67) {
					dropPTZ(PTZ_MOVE_LEFT_DOWN);
				} else if (ntX > 0 && degree > MM + 1 && degree < 67) {
					dropPTZ(PTZ_MOVE_RIGHT_DOWN);
				} else if (ntX < 0 && degree >= -MM - 1 && degree <= MM + 1) {
					dropPTZ(PTZ_MOVE_LEFT);
				} else if (ntX > 0 && degree >= -MM - 1 && degree <= MM + 1) {
					dropPTZ(PTZ_MOVE_RIGHT);
				} else if (degree < 0) {
					dropPTZ(PTZ_MOVE_UP);
				} else {
					dropPTZ(PTZ_MOVE_DOWN);
				}

				// Set after dropPTZ, but the command is built 50 ms later when the task runs, so
				// this value is the one sent.
				speed = za - MM;
				if (speed > 192) {
					speed = 192;
				}
			}

			return true;
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			LOG(LL.I, "~ MotionEvent.ACTION_UP ~");
			touchDownFlag = false;

			// Sends a stop only if a move command actually went out; otherwise it clears the
			// icons, unless this touch was a pinch.
			if (move_za > 0) {
				dropPTZ(PTZ_STOP);
				move_za = 0;
			} else if(!touchZoomFlag) {
				LiveTouchQuickPTZ.cb._HidePtzIconAll();
			}
			// Only taps without a drag animation or a pinch count toward a double click.
			if(!touchZoomFlag && !touchDownAnim) {
				waitforDoubleClickCmd();
			} else {
				click_count = 0;
			}
			touchZoomFlag = false;
			touchDownAnim = false;
		} else {
			LOG(LL.I, "xxx me.getAction()=" + me.getAction());
		}

		return false;
	}
	private void waitforDoubleClickCmd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					checkIfDblClickHandler.sendEmptyMessage(0);
				} catch (Exception e) {}
			}
		}).start();
	}
	private void setTouchDownAnim() {
		cb._SetQuickPtzTouchDownAnim(TouchX, TouchY);
	}
	/**
	 * The first switch swaps each direction for its opposite, so the camera turns against the
	 * drag: dragging left-up (4) becomes right-down (7). Stop is sent at once, zoom only calls
	 * animations, and moves are deferred and shown with icon ids 24 to 27 or 20 to 23.
	 */
	private void dropPTZ(int ptzCode) {
		switch (ptzCode) {
			case 0:
				ptzCode = 1;
				break;
			case 1:
				ptzCode = 0;
				break;
			case 2:
				ptzCode = 3;
				break;
			case 3:
				ptzCode = 2;
				break;
			case 4:
				ptzCode = 7;
				break;
			case 5:
				ptzCode = 6;
				break;
			case 6:
				ptzCode = 5;
				break;
			case 7:
				ptzCode = 4;
				break;
		}

		if (ptzCode == 10) {
			setPtzCommand(ptzCode);
			LiveTouchQuickPTZ.cb._HidePtzIconAll();
		} else if (ptzCode == 8) {
			LiveTouchQuickPTZ.cb._SetQuickPtzZoomInMore();
		} else if (ptzCode == 9) {
			LiveTouchQuickPTZ.cb._SetQuickPtzZoomOutMore();
		} else {
			waitforSendCmd(ptzCode);

			switch (ptzCode) {
				case 0:
					ptzCode = 24;
					break;
				case 1:
					ptzCode = 25;
					break;
				case 2:
					ptzCode = 26;
					break;
				case 3:
					ptzCode = 27;
					break;
				case 4:
					ptzCode = 20;
					break;
				case 5:
					ptzCode = 21;
					break;
				case 6:
					ptzCode = 22;
					break;
				case 7:
					ptzCode = 23;
					break;
			}

			LiveTouchQuickPTZ.cb._ShowPtzMoveIcon(ptzCode);
		}
	}
	/**
	 * Each call starts its own thread; the handler checks touchDownFlag when the message arrives,
	 * so a lift within 50 ms drops the command.
	 */
	private void waitforSendCmd(final int CmdId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
					checkIfSendCmdChHandler.sendEmptyMessage(CmdId);
				} catch (Exception e) {}
			}
		}).start();
	}
	/**
	 * A running move task is cancelled before a new move, but a stop never cancels, so a stop and
	 * a running move both complete. A new task is made each time because an AsyncTask runs only
	 * once.
	 */
	private void setPtzCommand(int cmdId) {
		if (cmdId != PTZ_STOP && setPtzCmdTask != null && setPtzCmdTask.getStatus() == AsyncTask.Status.RUNNING) {
			setPtzCmdTask.cancel(true);
		}
		setPtzCmdTask = new SetPtzCmdTask();
		PelmetraLib.executeAsyncTask(setPtzCmdTask, new Integer[] { cmdId });
	}
	/**
	 * The check byte is 1 plus twice the speed plus the command, kept to its low byte by getHexFF.
	 * For example, right (2) at speed 14 gives 31, "1F", and the frame "07 FF 01 00 02 0E 0E 1F 01
	 * 23 " with each space turned into %20.
	 */
	private String getDccsPtzCmdStr(int cmdId) {
		int ptz_com = DCCS_PTZ_CONTROL_COM[cmdId][0];
		int _speed = speed;
		int _check = 1 + _speed + _speed + ptz_com;

		String CmdStr = "07 FF 01 00 ";
		CmdStr += getHexFF(ptz_com) + " " + getHexFF(_speed) + " " + getHexFF(_speed) + " " + getHexFF(_check) + " 01 23 ";
		CmdStr = CmdStr.replace(" ", "%20");
		return CmdStr;
	}
	private String getPtzCmdStr(int cmdId) {
		int ptz_com = PTZ_CONTROL_COM[cmdId][0];
		// Speed 14 is sent as 28 ("1C"); speed 192 would give 384, so it is capped to 255 ("FF").
		int _speed = speed * 2;
		if (_speed >255) {
			_speed = 255;
		}

		String CmdStr = "07 D0 01 55 4A ";
		CmdStr += getHexFF(ptz_com) + " " + getHexFF(_speed) + " " + getHexFF(_speed) + " 01 23 ";
		CmdStr = CmdStr.replace(" ", "%20");
		return CmdStr;
	}
	/**
	 * Gives two uppercase hex digits of the low byte: 5 gives "05", and 300 gives 44, "2C".
	 */
	private String getHexFF(int i) {
		String result = Integer.toString(i & 0xFF, 16).toUpperCase(Locale.getDefault());
		if (result.length() < 2) {
			result = "0" + result;
		}
		return result;
	}
	/**
	 * Reads pointers 0 and 1, so the event must hold at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int cmdId = 0;
		long tid = 0;
		@Override
		protected String doInBackground(Integer ... para) {
			cmdId = para[0];
			tid = System.currentTimeMillis();
			switch(cmdId) {
				case PTZ_MOVE_LEFT:
					LOG(LL.V, "PTZ_MOVE_LEFT " + speed);
					break;
				case PTZ_MOVE_RIGHT:
					LOG(LL.V, "PTZ_MOVE_RIGHT " + speed);
					break;
				case PTZ_MOVE_UP:
					LOG(LL.D, "PTZ_MOVE_UP " + speed);
					break;
				case PTZ_MOVE_DOWN:
					LOG(LL.D, "PTZ_MOVE_DOWN " + speed);
					break;
				case  PTZ_MOVE_LEFT_UP:
					LOG(LL.I, "PTZ_MOVE_LEFT_UP " + speed);
					break;
				case PTZ_MOVE_RIGHT_UP:
					LOG(LL.I, "PTZ_MOVE_RIGHT_UP " + speed);
					break;
				case PTZ_MOVE_LEFT_DOWN:
					LOG(LL.I, "PTZ_MOVE_LEFT_DOWN " + speed);
					break;
				case  PTZ_MOVE_RIGHT_DOWN:
					LOG(LL.I, "PTZ_MOVE_RIGHT_DOWN " + speed);
					break;
				case PTZ_ZOOM_IN:
					LOG(LL.E, "PTZ_ZOOM_IN " + speed);
					break;
				case PTZ_ZOOM_OUT:
					LOG(LL.E, "PTZ_ZOOM_OUT " + speed);
					break;
				case PTZ_STOP:
					LOG(LL.W, "PTZ_STOP " + speed);
					break;
			}
			try {
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
				// Goes to the slave channel only for a DVR channel in range whose device type
				// entry is "DCCS" and only for non-zoom commands; all other cases use master
				// channel 1, plus a redirect path for NVRs.
				if (o.IsDVR && CurrentCH>0 && CurrentCH<=o.VideoChNum && o.myDvrDevType != null
						&& o.myDvrDevType.length >= CurrentCH && o.myDvrDevType[CurrentCH - 1] != null
						&& o.myDvrDevType[CurrentCH - 1].equals("DCCS") && (cmdId != PTZ_ZOOM_IN && cmdId != PTZ_ZOOM_OUT)) {
					uriAPI += "&device=SLAVE&channel=" + CurrentCH + "&data=" + getDccsPtzCmdStr(cmdId) + "&protocol=P-D";
				} else {
					uriAPI += "&device=MASTER&channel=1&data=" + getPtzCmdStr(cmdId);
					if (o.IsNVR || o.IsGoNvr) {
						uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
				}
				if (cmdId == PTZ_STOP) {
					LOG(LL.W, "SetPtzCmdTask cmdId=" + cmdId + " tid=" + tid + ", uriAPI=" + uriAPI);
				} else {
					LOG(LL.V, "SetPtzCmdTask o.IsGoNvr=" + o.IsGoNvr + ", o.HighResolution=" + o.HighResolution);
					LOG(LL.D, "SetPtzCmdTask cmdId=" + cmdId + " tid=" + tid + ", uriAPI=" + uriAPI);
				}
				// Any exception yields null, which onPostExecute logs; null ends a stop's handling
				// with no retry.
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			if (cmdId == PTZ_STOP) {
				LOG(LL.W, "SetPtzCmdTask[" + cmdId + "] tid=" + tid + " strResult=" + strResult);
			} else {
				LOG(LL.D, "SetPtzCmdTask[" + cmdId + "] tid=" + tid + " strResult=" + strResult);
			}
			if (cmdId == PTZ_STOP) {
				if (strResult != null) {
					try {
						String lineString[] = strResult.split("\n");

						if (lineString.length >= 2 && lineString[0].equals("-58")) {
							setPtzCommand(PTZ_STOP);
						} else {
							MustStopFlag = true;
						}
					} catch (Exception e) {}
				}
			} else {
				if (MustStopFlag) {
					LOG(LL.I, "after stop, so stop again!");
					setPtzCommand(PTZ_STOP);
				}
			}
		}
	}
}
