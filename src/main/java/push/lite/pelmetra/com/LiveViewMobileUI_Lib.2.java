package push.lite.pelmetra.com;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.HashMap;

public class LiveViewMobileUI_Lib implements TypeDefine {
    private ImageView ivBBarCmdAnimation;
    private ImageView ivZoomMaxAnimation;
    private LiveOO o = new LiveOO();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this class must
     * be created on the UI thread; both handlers change views. ivBBarCmdAnimation must be assigned
     * before any message arrives. Sending 1 shows the view on its first frame, 2 to 4 only swap
     * the image, and 0 hides it, so a cycle should start with 1.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    ivBBarCmdAnimation.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1: {
                    ivBBarCmdAnimation.setVisibility(View.VISIBLE);
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                    break;
                }
                case 2: {
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
                    break;
                }
                case 3: {
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
                    break;
                }
                case 4: {
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                    break;
                }
            }
        }
    };
    /**
     * Sending 1 shows the view on frame 1, and 2 to 6 step through frames 2, 3, 2, 1, 2. Sending 0
     * hides it, and ivZoomMaxAnimation must be set before any message is sent.
     */
    Handler zoomMaxHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    ivZoomMaxAnimation.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1: {
                    ivZoomMaxAnimation.setVisibility(View.VISIBLE);
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                    break;
                }
                case 2: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                }
                case 3: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
                    break;
                }
                case 4: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                }
                case 5: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                    break;
                }
                case 6: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                }
            }
        }
    };
    //LayoutParams
    private LinearLayout.LayoutParams BTN_LP;
    private LinearLayout.LayoutParams ARROW_UP;
    private LinearLayout.LayoutParams BOX_LP;
    private LinearLayout.LayoutParams DIVIDER_LP;
    private LinearLayout.LayoutParams DIVIDER_LP_H;
    private LinearLayout.LayoutParams LAND_LIST_LP;
    private LinearLayout.LayoutParams ARROW_LP;
    /*EZoom*/
    private LinearLayout.LayoutParams E_BOX_LP;
    private LinearLayout.LayoutParams E_TITLE_LP;
    private LinearLayout.LayoutParams E_BAR_LP;
    private LinearLayout.LayoutParams E_BAR_VAL_LP;
    private LinearLayout.LayoutParams E_LIST_LP;
    private LinearLayout.LayoutParams E_LIST_MORE_LP;
    private LinearLayout.LayoutParams E_BUTTON_LP;
    private LinearLayout.LayoutParams E_SWITCH_LP;

    private LiveViewMobileUI parent;
    /*EZoom*/
    private int EZumBarProgress = 0;
    private int EZumBarProgressTmp = 0;
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
    private int EZumListPosition = 0;
    /**
     * Returning true consumes every touch, so taps on the EZoom panel never reach the views
     * beneath it.
     */
    private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    public int EZumChNo = 1;
    private int EZumBtnId = 0;
    private String EZumChResult = "";

    public LiveViewMobileUI_Lib(Context context, LiveOO o) {
        LOG("LiveViewMobileUI_Lib create()");
        // The context must be a LiveViewMobileUI, or this cast throws ClassCastException.
        parent = (LiveViewMobileUI) context;
        this.o = o;
        //LayoutParams
        BTN_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        BTN_LP.gravity = Gravity.CENTER;
        ARROW_UP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_UP.gravity = Gravity.CENTER;
        // A zero width with weight 1 makes boxes using these params split the row's width equally.
        BOX_LP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        BOX_LP.weight = 1.0f;
        BOX_LP.gravity = Gravity.CENTER;
        // This is the vertical divider (1 wide, 22 high), and DIVIDER_LP_H below is the same size
        // turned horizontal.
        DIVIDER_LP = new LinearLayout.LayoutParams(sc(1), sc(22));
        DIVIDER_LP.gravity = Gravity.CENTER;
        DIVIDER_LP_H = new LinearLayout.LayoutParams(sc(22), sc(1));
        DIVIDER_LP_H.gravity = Gravity.CENTER;
        LAND_LIST_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_LP = new LinearLayout.LayoutParams(sc(12), sc(12));
        ARROW_LP.gravity = Gravity.CENTER;

        /*EZoom*/
        E_BOX_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BOX_LP.gravity = Gravity.CENTER;
        E_TITLE_LP = new LinearLayout.LayoutParams(sc(118), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_TITLE_LP.gravity = Gravity.CENTER;
        E_BAR_LP = new LinearLayout.LayoutParams(sc(188), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BAR_VAL_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
        E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));
        E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
        E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));
        E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
        E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));
        E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
        E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));
    }

    private void LOG(String sLog) {
        PelmetraLib.LOG(LL.D, "MyLiveUI_Lib", sLog);
    }

    /**
     * Ids are looked up in the parent's layout, not in any view owned by this class.
     */
    private View findViewById(int id) {
        return parent.findViewById(id);
    }
}
