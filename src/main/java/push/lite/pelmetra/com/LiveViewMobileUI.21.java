package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmetra.main.EagleEyes;
import java.util.ArrayList;
import java.util.List;

public class LiveViewMobileUI extends Activity implements TypeDefine {
    public LiveOO o = new LiveOO();
    public Callback cb;
    private Context mContext;
    public boolean bPortrait = true;
    public int ScreenWidth;
    public int ScreenHeight;
    public int PanelWidth;
    public int PanelHeight;
    private int NvrSingleChPanelWidth;
    private int NvrSingleChPanelHeight;
    public boolean LandScaleFitFlag = false;
    public boolean doorCGIFlag = false;
    private boolean isRollingDoorEnable;
    Handler fullSequenceHandler = null;
    private ImageView ivMyLiveView = null;
    private ImageView ivMyLiveViewEmpty = null;
    private LinearLayout llLiveNvr4CutEmpty = null;
    private LinearLayout llDepDvr4Cut = null;
    private LinearLayout llDepDvr9Cut = null;
    private LinearLayout llDepDvr16Cut = null;
    public List<ControlOO> listControlBtns = null;
    private List<View> lvUoiControlBtn = null;
    private ViewPager vpUoiControlBtn = null;
    boolean[] bUoiControlPanel = null;

    /**
     * One parsed button. Fields missing from the reply keep these defaults, and VideoChannel falls
     * back to "1".
     */
    public class ControlOO {
        public String Item = "";
        public String Name = "";
        public String Vendor = "";
        public String ID = "";
        public String Baudrate = "";
        public String VideoChannel = "1";
    }

    public void updateMyLiveView(int panelWidth, int panelHeight) {
        int vWidth;
        if (panelWidth == 0) {
            panelWidth = this.cb.getLiveImageWidthHeight()[0];
        }
        if (panelHeight == 0) {
            panelHeight = this.cb.getLiveImageWidthHeight()[1];
        }
        // A panel wider than 720 and taller than it is wide is treated as half its height. For
        // example, 1280x1440 is sized as 1280x720, a ratio of about 1.78.
        if (panelWidth > 720 && panelWidth < panelHeight) {
            panelHeight /= 2;
        }
        // A zero height makes the ratio infinite (or NaN when both sides are zero). The computed
        // height then becomes 0, and setViewPanel leaves every view unchanged.
        float vRatio = (float) panelWidth / panelHeight;
        // Despite the names, vWidth2 ends up as the view width and vWidth as the view height.
        int vWidth2 = this.ScreenWidth;
        if (this.bPortrait) {
            // Portrait fills the screen width. For example, 1080 / 1.78 gives a height of 607.
            vWidth = (int) (vWidth2 / vRatio);
        } else if (this.LandScaleFitFlag) {
            // Landscape fit takes the full screen in both directions and ignores the stream ratio.
            vWidth = this.ScreenHeight;
        } else {
            // When the screen is wider than the stream, the width shrinks to keep the ratio. For
            // example, on a 2400x1080 screen with a ratio of 1.78, the view becomes 1920x1080.
            float vCalcRatio = (float) vWidth2 / this.ScreenHeight;
            if (vCalcRatio > vRatio) {
                vWidth2 = (int) (this.ScreenHeight * vRatio);
            }
            vWidth = (int) (vWidth2 / vRatio);
        }
        this.NvrSingleChPanelWidth = vWidth2;
        this.NvrSingleChPanelHeight = vWidth;
        LOG(LL.V, "updateMyLiveView()  ivMyLiveView size=" + vWidth2 + "x" + vWidth);
        setViewPanel(this.ivMyLiveView, vWidth2, vWidth);
        setViewPanel(this.ivMyLiveViewEmpty, vWidth2, vWidth);
        // The split-cut layouts are sized only when o.IsDVR is set and o.IsIndep is not.
        if (this.o.IsDVR && !this.o.IsIndep) {
            setViewPanel(this.llLiveNvr4CutEmpty, vWidth2, vWidth);
            setViewPanel(this.llDepDvr4Cut, vWidth2, vWidth);
            setViewPanel(this.llDepDvr9Cut, vWidth2, vWidth);
            setViewPanel(this.llDepDvr16Cut, vWidth2, vWidth);
        }
        if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
            updateUoiViews();
        }
    }

    /**
     * Returns true when the zero-based channel ch does not belong to the page shown by the current
     * panel. Panel codes are the cut base followed by a page number (41, 42, ... for base 4; 121,
     * 122, ... for base 12), so checks for one base never match another base's panels. For
     * example, with base 4 and 16 channels, panel 42 keeps channels 4 to 7.
     */
    private boolean checkIsOutOfChannel(int ch) {
        int panel = 0;
        int base = 0;
        // The preview cut values are used only when both flags are set and both values are
        // nonzero; otherwise the callback's values are used. With no callback, base stays 0 and
        // the default case reports nothing out of range.
        if (this.o.isSupportLivePreviewFlag && this.o.isUseLivePreviewCutBase && this.o.LivePreview_Cut_Base != 0 && this.o.LivePreview_Cut_Panel != 0) {
            panel = this.o.LivePreview_Cut_Panel;
            base = this.o.LivePreview_Cut_Base;
        } else {
            Callback callback = this.cb;
            if (callback != null) {
                panel = callback.getNvrCutPanel();
                base = this.cb.getNvrCutBase();
            }
        }
        // Each cut base falls through to the checks of all larger cut bases.
        switch (base) {
            case 2:
                if (panel == 21 && ch > 1) {
                    return true;
                }
                // fall through
            case 4:
                if ((panel == 41 && ch > 3) || (panel == 42 && ch > 7) || (panel == 43 && ch > 11) || (panel == 44 && ch < 12)
                        || (this.o.VideoChNum == 6 && panel == 42 && ch < 2) || (this.o.VideoChNum == 8 && panel == 42 && ch < 4)
                        || (this.o.VideoChNum == 9 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 5)))
                        || (this.o.VideoChNum == 12 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)))
                        || (this.o.VideoChNum == 16 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)))
                        || (this.o.VideoChNum == 36 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)
                        || (panel == 44 && ch > 15) || (panel == 45 && (ch < 16 || ch > 19))
                        || (panel == 46 && (ch < 20 || ch > 23)) || (panel == 47 && (ch < 24 || ch > 27))
                        || (panel == 48 && (ch < 28 || ch > 31)) || (panel == 49 && ch < 32)))
                        || (this.o.VideoChNum == 64 && ((panel == 42 && ch < 4) || (panel == 43 && ch < 8)
                        || (panel == 44 && ch > 15) || (panel == 45 && (ch < 16 || ch > 19))
                        || (panel == 46 && (ch < 20 || ch > 23)) || (panel == 47 && (ch < 24 || ch > 27))
                        || (panel == 48 && (ch < 28 || ch > 31)) || (panel == 49 && (ch < 32 || ch > 35))
                        || (panel == 50 && (ch < 36 || ch > 39)) || (panel == 51 && (ch < 40 || ch > 43))
                        || (panel == 52 && (ch < 44 || ch > 47)) || (panel == 53 && (ch < 48 || ch > 51))
                        || (panel == 54 && (ch < 52 || ch > 55)) || (panel == 55 && (ch < 56 || ch > 59))
                        || (panel == 56 && ch < 60)))) {
                    return true;
                }
                // fall through
            case 6:
                if ((this.o.VideoChNum == 8 && ((panel == 61 && ch > 5) || (panel == 62 && ch < 2)))
                        || (this.o.VideoChNum == 9 && ((panel == 61 && ch > 5) || (panel == 62 && ch < 3)))
                        || (this.o.VideoChNum == 12 && ((panel == 61 && ch > 5) || (panel == 62 && ch < 6)))
                        || (this.o.VideoChNum == 16 && ((panel == 61 && ch > 5) || (panel == 62 && (ch < 6 || ch > 11)) || (panel == 63 && ch < 10)))
                        || (this.o.VideoChNum == 36 && ((panel == 61 && ch > 5) || (panel == 62 && (ch < 6 || ch > 11))
                        || (panel == 63 && (ch < 12 || ch > 17)) || (panel == 64 && (ch < 18 || ch > 23))
                        || (panel == 65 && (ch < 24 || ch > 29)) || (panel == 66 && ch < 30)))
                        || (this.o.VideoChNum == 64 && ((panel == 61 && ch > 5) || (panel == 62 && (ch < 6 || ch > 11))
                        || (panel == 63 && (ch < 12 || ch > 17)) || (panel == 64 && (ch < 18 || ch > 23))
                        || (panel == 65 && (ch < 24 || ch > 29)) || (panel == 66 && (ch < 30 || ch > 35))
                        || (panel == 67 && (ch < 36 || ch > 41)) || (panel == 68 && (ch < 42 || ch > 47))
                        || (panel == 69 && (ch < 48 || ch > 53)) || (panel == 70 && (ch < 54 || ch > 59))
                        || (panel == 71 && ch < 58)))) {
                    return true;
                }
                // fall through
            case 9:
                if ((panel == 91 && ch > 8) || (this.o.VideoChNum == 12 && panel == 92 && ch < 3)
                        || (this.o.VideoChNum == 16 && panel == 92 && ch < 7)
                        || (this.o.VideoChNum == 36 && ((panel == 92 && (ch < 9 || ch > 17)) || (panel == 93 && (ch < 18 || ch > 26)) || (panel == 94 && ch < 27)))
                        || (this.o.VideoChNum == 64 && ((panel == 92 && (ch < 9 || ch > 17)) || (panel == 93 && (ch < 18 || ch > 26))
                        || (panel == 94 && (ch < 27 || ch > 35)) || (panel == 95 && (ch < 36 || ch > 44))
                        || (panel == 96 && (ch < 45 || ch > 53)) || (panel == 97 && (ch < 54 || ch > 62)) || (panel == 98 && ch < 55)))) {
                    return true;
                }
                // fall through
            case 12:
                if ((panel == 121 && ch > 11) || (panel == 122 && (ch < 12 || ch > 23)) || (panel == 123 && ch < 24)
                        || (this.o.VideoChNum == 64 && ((panel == 123 && (ch < 24 || ch > 35)) || (panel == 124 && (ch < 36 || ch > 47))
                        || (panel == 125 && (ch < 48 || ch > 59)) || (panel == 126 && ch < 52)))) {
                    return true;
                }
                // fall through
            case 16:
                return (panel == 161 && ch > 15) || (panel == 162 && (ch < 16 || ch > 31)) || (this.o.VideoChNum == 36 && panel == 163 && ch < 20)
                        || (this.o.VideoChNum == 64 && ((panel == 163 && (ch < 32 || ch > 47)) || (panel == 164 && ch < 48)));
            // Unknown bases, including 0, never hide a channel.
            default:
                return false;
        }
    }

    /**
     * Maps a channel index within the current page to an absolute channel by adding the page's
     * first channel. For example, panel 43 with 16 channels maps ch 2 to 10. First pages (41, 61,
     * 91, 121, 161) and unknown panels return ch unchanged.
     */
    private int getSubChByChNo(int ch) {
        int ret = ch;
        int panel = 0;
        if (this.o.isSupportLivePreviewFlag && this.o.isUseLivePreviewCutBase && this.o.LivePreview_Cut_Base != 0 && this.o.LivePreview_Cut_Panel != 0) {
            panel = this.o.LivePreview_Cut_Panel;
        } else {
            Callback callback = this.cb;
            if (callback != null) {
                panel = callback.getNvrCutPanel();
            }
        }
        switch (panel) {
            case 42:
                // Counts that do not divide evenly shift the last page back so that it ends on the
                // last channel. With 9 channels, panel 43 uses an offset of 5, so ch 0..3 maps to
                // 5..8, matching the ch < 5 rule in checkIsOutOfChannel.
                ret = ch + 4;
                if (this.o.VideoChNum == 6) {
                    ret = ch + 2;
                    break;
                }
                break;
            case 43:
                ret = ch + 8;
                if (this.o.VideoChNum == 9) {
                    ret = ch + 5;
                    break;
                }
                break;
            case 44:
                ret = ch + 12;
                break;
            case 45:
                ret = ch + 16;
                break;
            case 46:
                ret = ch + 20;
                break;
            case 47:
                ret = ch + 24;
                break;
            case 48:
                ret = ch + 28;
                break;
            case 49:
                ret = ch + 32;
                break;
            case 50:
                ret = ch + 36;
                break;
            case 51:
                ret = ch + 40;
                break;
            case 52:
                ret = ch + 44;
                break;
            case 53:
                ret = ch + 48;
                break;
            case 54:
                ret = ch + 52;
                break;
            case 55:
                ret = ch + 56;
                break;
            case 56:
                ret = ch + 60;
                break;
            default:
                // Each nested switch handles one cut base; its default falls through to the next
                // larger base.
                switch (panel) {
                    case 62:
                        ret = ch + 6;
                        // With 8 channels, 62 maps ch 0..5 to 2..7. The 9-channel check below
                        // overrides this with an offset of 3.
                        if (this.o.VideoChNum == 8) {
                            ret = ch + 2;
                        }
                        if (this.o.VideoChNum == 9) {
                            ret = ch + 3;
                            break;
                        }
                        break;
                    case 63:
                        ret = ch + 12;
                        if (this.o.VideoChNum == 16) {
                            ret = ch + 10;
                            break;
                        }
                        break;
                    case 64:
                        ret = ch + 18;
                        break;
                    case 65:
                        ret = ch + 24;
                        break;
                    case 66:
                        ret = ch + 30;
                        break;
                    case 67:
                        ret = ch + 36;
                        break;
                    case 68:
                        ret = ch + 42;
                        break;
                    case 69:
                        ret = ch + 48;
                        break;
                    case 70:
                        ret = ch + 54;
                        break;
                    case 71:
                        ret = ch + 60;
                        if (this.o.VideoChNum == 64) {
                            ret = ch + 58;
                            break;
                        }
                        break;
                    default:
                        switch (panel) {
                            case 92:
                                ret = ch + 9;
                                if (this.o.VideoChNum == 12) {
                                    ret = ch + 3;
                                }
                                if (this.o.VideoChNum == 16) {
                                    ret = ch + 7;
                                    break;
                                }
                                break;
                            case 93:
                                ret = ch + 18;
                                break;
                            case 94:
                                ret = ch + 27;
                                break;
                            case 95:
                                ret = ch + 36;
                                break;
                            case 96:
                                ret = ch + 45;
                                break;
                            case 97:
                                ret = ch + 54;
                                break;
                            case 98:
                                ret = ch + 63;
                                if (this.o.VideoChNum == 64) {
                                    ret = ch + 55;
                                    break;
                                }
                                break;
                            default:
                                switch (panel) {
                                    case 122:
                                        ret = ch + 12;
                                        break;
                                    case 123:
                                        ret = ch + 24;
                                        break;
                                    case 124:
                                        ret = ch + 36;
                                        break;
                                    case 125:
                                        ret = ch + 48;
                                        break;
                                    case 126:
                                        ret = ch + 60;
                                        if (this.o.VideoChNum == 64) {
                                            ret = ch + 52;
                                            break;
                                        }
                                        break;
                                    default:
                                        switch (panel) {
                                            case 162:
                                                ret = ch + 16;
                                                break;
                                            case 163:
                                                ret = ch + 32;
                                                if (this.o.VideoChNum == 36) {
                                                    ret = ch + 20;
                                                    break;
                                                }
                                                break;
                                            case 164:
                                                ret = ch + 48;
                                                break;
                                        }
                                }
                        }
                }
        }
        return ret;
    }

    private void setViewPanel(View view) {
        setViewPanel(view, this.PanelWidth, this.PanelHeight);
    }

    /**
     * Sizes below 160x120 are ignored, which also covers the zero sizes that updateMyLiveView
     * produces from an empty panel. The view's layout params must be RelativeLayout.LayoutParams,
     * or the cast throws.
     */
    private void setViewPanel(View view, int w, int h) {
        if (w < 160 || h < 120) {
            return;
        }
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mlp.width = w;
        mlp.height = h;
        view.setLayoutParams(mlp);
    }

    public void setViewMargins(View view, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mlp.setMargins(l, t, r, b);
        view.setLayoutParams(mlp);
    }

    /**
     * A null token removes every pending callback and message, so queued sequence steps cannot run
     * after the UI is torn down.
     */
    public void UIDestroy() {
        Handler handler = this.fullSequenceHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void initUoiControlBtnPanel(String data) {
        String item;
        this.doorCGIFlag = false;
        // A reply starting with 403 clears isRollingDoorEnable but does not return by itself;
        // isErrNoToast decides whether parsing stops.
        if (data != null && data.startsWith("403")) {
            this.isRollingDoorEnable = false;
        }
        if (data == null || PelmetraLib.isErrNoToast(data)) {
            return;
        }
        // The list is rebuilt on every call, and the first two lines of the reply are skipped.
        String[] lines = data.split("\n");
        this.listControlBtns = new ArrayList<>();
        ControlOO mControlOO = null;
        for (int i = 2; i < lines.length; i++) {
            String line = lines[i];
            // Each ".Name=" line starts a new button and stores the previous one. For example,
            // "OverheadDoor.I3.Name=Gate" gives Item "3" and Name "Gate". Attribute lines that
            // come before any Name line throw on the null button and are dropped by the catch. A
            // line with nothing after '=' throws too, so that field keeps its default.
            if (line.indexOf("OverheadDoor.I") == 0) {
                try {
                    if (line.indexOf(".Name=") > 0) {
                        if (mControlOO != null) {
                            this.listControlBtns.add(mControlOO);
                        }
                        item = line.replace("OverheadDoor.I", "").split("\\.")[0];
                        mControlOO = new ControlOO();
                        mControlOO.Item = item;
                        mControlOO.Name = line.split("=")[1];
                    } else {
                        if (line.indexOf(".Vendor=") > 0) {
                            mControlOO.Vendor = line.split("=")[1];
                        } else if (line.indexOf(".ID=") > 0) {
                            mControlOO.ID = line.split("=")[1];
                        } else if (line.indexOf(".Baudrate=") > 0) {
                            mControlOO.Baudrate = line.split("=")[1];
                        } else if (line.indexOf(".VideoChannel=") > 0) {
                            mControlOO.VideoChannel = line.split("=")[1];
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }
        // Stores the last button, which no later Name line would flush.
        if (mControlOO != null) {
            this.listControlBtns.add(mControlOO);
        }
        int len = this.listControlBtns.size();
        Log.v("BBB", "listControlBtns.size() len=" + len);
        // With no buttons, no pages or pager are set up, and vpUoiControlBtn keeps any earlier
        // value.
        if (len < 1) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        this.lvUoiControlBtn = new ArrayList<>();
        // Each button gets its own page view. The adapter hands out these same instances, so views
        // wired in UpdateControlButtons stay wired when a page is re-added.
        for (int i2 = 0; i2 < len; i2++) {
            this.lvUoiControlBtn.add(inflater.inflate(R.layout.uoi_live_view_control_btn_page, (ViewGroup) null));
        }
        // Tracks which pages already have their listeners attached.
        this.bUoiControlPanel = new boolean[len];
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return LiveViewMobileUI.this.lvUoiControlBtn.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) LiveViewMobileUI.this.lvUoiControlBtn.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView((View) LiveViewMobileUI.this.lvUoiControlBtn.get(position));
                return LiveViewMobileUI.this.lvUoiControlBtn.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        this.vpUoiControlBtn = (ViewPager) findViewById(R.id.vpUoiControlBtn);
        this.vpUoiControlBtn.setAdapter(pagerAdapter);
        this.vpUoiControlBtn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LiveViewMobileUI.this.UpdateControlButtons(position);
            }
        });
        this.vpUoiControlBtn.setCurrentItem(0);
    }

    /**
     * Runs on every page selection. The channel switch is repeated each time, but field setup and
     * listeners are attached only once per page, because repeated selections would otherwise stack
     * duplicate TextWatchers.
     */
    private void UpdateControlButtons(int position) {
        if (this.listControlBtns.size() <= position) {
            return;
        }
        final ControlOO mControlOO = this.listControlBtns.get(position);
        try {
            // A VideoChannel that is not a number skips the channel switch and still sets up the
            // page.
            BtnToSetDVRCH(Integer.parseInt(mControlOO.VideoChannel));
        } catch (Exception ex) {
        }
        if (this.bUoiControlPanel[position]) {
            return;
        }
        this.bUoiControlPanel[position] = true;
        // Vendor, ID, Baudrate and Item are captured at first selection, and only the URL-encoded
        // name is appended later.
        final String strAction = "edit&vendor=" + mControlOO.Vendor + "&id=" + mControlOO.ID + "&baudrate=" + mControlOO.Baudrate + "&item=" + mControlOO.Item + "&name=";
        final String strItem = mControlOO.Item;
        View rView = this.lvUoiControlBtn.get(position);
        EditText etIdEdit = (EditText) rView.findViewById(R.id.etIdEdit);
        if (etIdEdit != null) {
            etIdEdit.setText(mControlOO.ID);
        }
        final EditText etNameEdit = (EditText) rView.findViewById(R.id.etNameEdit);
        if (etNameEdit != null) {
            etNameEdit.setText(mControlOO.Name);
            etNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    // Calling setText here runs this watcher again with the filtered text.
                    if (!str.equals("") && PelmetraLib.isOverheadDoorNameInvalid(str)) {
                        String strMsg = String.format(LiveViewMobileUI.this.mContext.getString(R.string.ruleInputErr), LiveViewMobileUI.this.mContext.getString(R.string.uoi_live_ctrl_btn_name));
                        PelmetraLib.showToast(LiveViewMobileUI.this.mContext, strMsg);
                        String strOld = etNameEdit.getText().toString();
                        String strNew = PelmetraLib.filterOverheadDoorNameRule(strOld);
                        etNameEdit.setText(strNew);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            etNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean bResult = false;
                    // 6 is the IME "done" action. It is consumed even when nothing is sent.
                    if (actionId == 6) {
                        bResult = true;
                        String newStr = etNameEdit.getText().toString();
                        // An empty or unchanged name sends no command. Name is updated only after
                        // the command is issued, so it always holds the last name sent.
                        if (!newStr.equals("") && !mControlOO.Name.equals(newStr)) {
                            LiveViewMobileUI.this.LOG("onEditorAction -> newStr = " + newStr + ", mControlOO.Name = " + mControlOO.Name);
                            String newStrUrl = PelmetraLib.UrlEncode(newStr);
                            String uoiCmd = strAction + newStrUrl;
                            LiveViewMobileUI.this.cb.setControlButtonCmd(uoiCmd);
                            LiveViewMobileUI.this.cb.genControlDoorName(newStr, strItem);
                            mControlOO.Name = newStr;
                            PelmetraLib.hideVirtualKeyboard(LiveViewMobileUI.this.mContext, etNameEdit);
                        }
                    }
                    return bResult;
                }
            });
            etNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus puts back the last sent name, discarding edits that were never
                    // confirmed with "done".
                    if (!hasFocus) {
                        etNameEdit.setText(mControlOO.Name);
                    }
                }
            });
        }
        ImageView ivUoiControlArrowRight = (ImageView) rView.findViewById(R.id.ivUoiControlArrowRight);
        // Arrows are only ever made visible, never hidden, and only once per page. Right shows
        // when a later page exists; left shows from the second page on.
        if (ivUoiControlArrowRight != null && this.listControlBtns.size() > position + 1) {
            ivUoiControlArrowRight.setVisibility(0);
        }
        ImageView ivUoiControlArrowLeft = (ImageView) rView.findViewById(R.id.ivUoiControlArrowLeft);
        if (ivUoiControlArrowLeft != null && position > 0) {
            ivUoiControlArrowLeft.setVisibility(0);
        }
    }

    /**
     * Appends the item of the page now shown. This needs a non-empty listControlBtns and a pager
     * set up by initUoiControlBtnPanel.
     */
    private void SetUoiControlBtnCmd(String strUrl) {
        int position = this.vpUoiControlBtn.getCurrentItem();
        String strItem = this.listControlBtns.get(position).Item;
        String uoiCmd = strUrl + "&item=" + strItem;
        this.cb.setControlButtonCmd(uoiCmd);
    }
}
