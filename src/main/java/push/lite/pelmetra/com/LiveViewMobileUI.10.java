package push.lite.pelmetra.com;

import android.app.Activity;
import android.widget.TextView;

/**
 * Activity for mobile live view that shows channel titles: either one title for a single channel,
 * or one per cell in a cut layout.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine {

    public LiveOO o = new LiveOO();

    /**
     * Channel numbers above this value are read as cut views rather than single channels.
     */
    public static int MAX_CH = 64;

    // cut base number
    int live_cut_base;
    /**
     * Stored panel code and current channel for live preview. Only values above -1 are used, and
     * showChTitle sets all three back to -1 after using them.
     */
    int live_cut_panel;
    int live_current_ch;

    /**
     * While this is true, showChTitle returns without changing any title.
     */
    public boolean IsAnimating = false;

    public TextView tvMyLiveViewTitle;

    public Callback cb;

	public void showChTitle() {
        boolean useLiveVars;
        int cs_channel;
        int cs_panel;

        // Live values are used only when the preview flag is set and all three are non-negative.
        // If any one is -1, channel, panel and base all come from the callback together.
        if (o.isSupportLivePreviewFlag && live_cut_base > -1 && live_cut_panel > -1 && live_current_ch > -1) {
            // This path never calls the callback, so it does not need the null check the other
            // branch makes.
            if (o.IsDisplayChTitle == false || o.IsIndep == false || IsAnimating == true)
                return;

            // take channel, panel and base from the stored live preview values
            useLiveVars = true;
            cs_channel = live_current_ch;
        }
        else {
            if (o.IsDisplayChTitle == false || o.IsIndep == false || cb == null || IsAnimating == true)
                return;

            // take channel, panel and base from the callback
            useLiveVars = false;
            cs_channel = cb.getNewCurrentCH();
        }

        // Channels up to MAX_CH get one title in the single-channel view; a larger value is
        // handled as a cut view with several channels.
        if (cs_channel <= MAX_CH) {
            String myText1;
            // A missing title, an empty one or the literal string "null" falls back to "CH" plus
            // the number, so channel 5 shows "CH5".
            if (o.ChannelTitle[cs_channel] == null ||
                o.ChannelTitle[cs_channel].equals("null") || o.ChannelTitle[cs_channel].equals(""))
                myText1 = "CH"+cs_channel;
            else
                myText1 = o.ChannelTitle[cs_channel];

            tvMyLiveViewTitle.setText(myText1);
        } else if(cs_channel > MAX_CH) {
            // The single title is cleared in cut view, since each cell gets its own title below.
            tvMyLiveViewTitle.setText("");

            // The panel code comes from the same source as the channel, so live and callback
            // values are never mixed within one call.
            if (useLiveVars) {
                cs_panel = live_cut_panel;
            } else {
                cs_panel = cb.getNvrCutPanel();
            }

            // first and last channel shown on the current cut page
            int end = 8, start = 1;
            // Panel codes follow the rule base times ten plus page number. So 44 is page 4 of the
            // 4-channel cut and shows channels 13 to 16, that is (4-1)*4+1 to 4*4. Codes 50 to 56,
            // 70 and 71 continue the same rule for pages 10 and up. Any code not listed falls back
            // to channels 1 to 6.
            switch (cs_panel) {
                case 21:
                    end = 2;
                    break;
                case 41:
                    end = 4;
                    break;
                case 42:
                    // When the device has fewer channels than a full last page, the page is
                    // shifted back so it ends on the last channel: 6 channels give 3 to 6 instead
                    // of 5 to 8. Cases 43, 62, 71, 98, 126 and 163 use the same pattern with their
                    // own channel counts.
                    if (o.VideoChNum == 6) {
                        start = 3;
                        end = 6;
                    } else {
                        start = 5;
                        end = 8;
                    }
                    break;
                case 43:
                    if (o.VideoChNum == 9) {
                        start = 6;
                        end = 9;
                    } else {
                        start = 9;
                        end = 12;
                    }
                    break;
                case 44:
                    start = 13;
                    end = 16;
                    break;
                case 45:
                    start = 17;
                    end = 20;
                    break;
                case 46:
                    start = 21;
                    end = 24;
                    break;
                case 47:
                    start = 25;
                    end = 28;
                    break;
                case 48:
                    start = 29;
                    end = 32;
                    break;
                case 49:
                    start = 33;
                    end = 36;
                    break;
                case 50:
                    start = 37;
                    end = 40;
                    break;
                case 51:
                    start = 41;
                    end = 44;
                    break;
                case 52:
                    start = 45;
                    end = 48;
                    break;
                case 53:
                    start = 49;
                    end = 52;
                    break;
                case 54:
                    start = 53;
                    end = 56;
                    break;
                case 55:
                    start = 57;
                    end = 60;
                    break;
                case 56:
                    start = 61;
                    end = 64;
                    break;
                case 61:
                    start = 1;
                    end = 6;
                    break;
                case 62:
                    if (o.VideoChNum == 8) {
                        start = 3;
                        end = 8;
                    } else {
                        start = 7; end = 12;
                    }
                    // This check runs after the if/else above and overrides it. With 9 channels,
                    // page 2 of the 6-channel cut shows 4 to 9 rather than 7 to 12. Moving it
                    // before the first check or into its else branch changes the result.
                    if (o.VideoChNum == 9) {
                        start = 4; end = 9;
                    }
                    break;
                case 63:
                    // IsSuperDvr alone decides this page; VideoChNum is not consulted.
                    if (o.IsSuperDvr) {
                        start = 13; end = 18;
                    }
                    else {
                        start = 11; end = 16;
                    }
                    break;
                case 64:
                    start = 19;
                    end = 24;
                    break;
                case 65:
                    end = 30;
                    start = 25;
                    break;
                case 66:
                    start = 31;
                    end = 36;
                    break;
                case 67:
                    end = 42;
                    start = 37;
                    break;
                case 68:
                    start = 43;
                    end = 48;
                    break;
                case 69:
                    end = 54;
                    start = 49;
                    break;
                case 70:
                    start = 55;
                    end = 60;
                    break;
                case 71:
                    start = 61;
                    end = 66;
                    if (o.VideoChNum == 64) {
                        start = 59; end = 64;
                    }
                    break;
                case 91:
                    start = 1;
                    if (o.VideoChNum == 8)
                        end = 8;
                    else
                        end = 9;
                    break;
                case 92:
                    if (o.VideoChNum == 12) {
                        start = 4;
                        end = 12;
                    } else {
                        start = 8;
                        end = 16;
                    }
                    // IsSuperDvr overrides the channel-count choice above, giving 10 to 18
                    // whatever VideoChNum is.
                    if (o.IsSuperDvr) {
                        start = 10; end = 18;
                    }
                    break;
                case 93:
                    start = 19;
                    end = 27;
                    break;
                case 94:
                    start = 28;
                    end = 36;
                    break;
                case 95:
                    start = 37;
                    end = 45;
                    break;
                case 96:
                    start = 46;
                    end = 54;
                    break;
                case 97:
                    start = 55;
                    end = 63;
                    break;
                case 98:
                    if (o.VideoChNum == 64) {
                        start = 56;
                        end = 64;
                    } else {
                        start = 64;
                        end = 72;
                    }
                    break;
                case 121:
                    start = 1;
                    end = 12;
                    break;
                case 122:
                    start = 13;
                    end = 24;
                    break;
                case 123:
                    start = 25;
                    end = 36;
                    break;
                case 124:
                    start = 37;
                    end = 48;
                    break;
                case 125:
                    start = 49;
                    end = 60;
                    break;
                case 126:
                    if (o.VideoChNum == 64) {
                        start = 53;
                        end = 64;
                    } else {
                        start = 61;
                        end = 72;
                    }
                    break;
                case 161:
                    start = 1;
                    end = 16;
                    break;
                case 162:
                    start = 17;
                    end = 32;
                    break;
                case 163:
                    if (o.VideoChNum == 36) {
                        start = 21;
                        end = 36;
                    } else {
                        start = 33;
                        end = 48;
                    }
                    break;
                case 164:
                    start = 49;
                    end = 64;
                    break;
                default:
                    start = 1;
                    end = 6;
                    break;
            }

            // Like the panel code, the base comes from the stored live values or the callback,
            // matching the source chosen at the top.
            int which_style;

                if (useLiveVars) {
                    which_style = live_cut_base;
                } else {
                    which_style = cb.getNvrCutBase();
                }

                // The cut base picks which layout's text views are written. The 2, 6 and 12
                // layouts have portrait and landscape copies that are both set, while 4, 9 and 16
                // have a single set. An unlisted base leaves every view unchanged.
                switch (which_style) {
                    case 2:
                        int k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            // A range may run past the title array; for example, code 98 with a
                            // channel count other than 64 gives 64 to 72. Such slots, like empty
                            // or "null" titles, show "CH" plus the channel number.
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            // k numbers the layout slots from 1 whatever start is. Channels beyond
                            // the layout's slot count fall into the default branch and are
                            // dropped; for example, a 6-channel range under base 4 fills only
                            // slots 1 to 4.
                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr2CutPortCh1)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr2CutLandCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr2CutPortCh2)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr2CutLandCh2)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr4CutCh4)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 6:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh1)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh2)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh3)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh4)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh5)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr6CutPortCh6)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr6CutLandCh6)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 9:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh6)).setText(myText2);
                                    break;
                                case 7:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh7)).setText(myText2);
                                    break;
                                case 8:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh8)).setText(myText2);
                                    break;
                                case 9:
                                    ((TextView) findViewById(R.id.tvNvr9CutCh9)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 12:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh1)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh2)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh3)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh4)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh5)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh6)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh6)).setText(myText2);
                                    break;
                                case 7:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh7)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh7)).setText(myText2);
                                    break;
                                case 8:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh8)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh8)).setText(myText2);
                                    break;
                                case 9:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh9)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh9)).setText(myText2);
                                    break;
                                case 10:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh10)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh10)).setText(myText2);
                                    break;
                                case 11:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh11)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh11)).setText(myText2);
                                    break;
                                case 12:
                                    ((TextView) findViewById(R.id.tvNvr12CutPortCh12)).setText(myText2);
                                    ((TextView) findViewById(R.id.tvNvr12CutLandCh12)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 16:
                        k = 1;
                        for (int j = start; j <= end; j++) {
                            String myText2;
                            if (j >= o.ChannelTitle.length || o.ChannelTitle[j] == null ||
                                    o.ChannelTitle[j].equals("null") || o.ChannelTitle[j].equals(""))
                                myText2 = "CH" + j;
                            else
                                myText2 = o.ChannelTitle[j];

                            int which = k;
                            k++;

                            switch (which) {
                                case 1:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh1)).setText(myText2);
                                    break;
                                case 2:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh2)).setText(myText2);
                                    break;
                                case 3:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh3)).setText(myText2);
                                    break;
                                case 4:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh4)).setText(myText2);
                                    break;
                                case 5:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh5)).setText(myText2);
                                    break;
                                case 6:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh6)).setText(myText2);
                                    break;
                                case 7:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh7)).setText(myText2);
                                    break;
                                case 8:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh8)).setText(myText2);
                                    break;
                                case 9:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh9)).setText(myText2);
                                    break;
                                case 10:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh10)).setText(myText2);
                                    break;
                                case 11:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh11)).setText(myText2);
                                    break;
                                case 12:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh12)).setText(myText2);
                                    break;
                                case 13:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh13)).setText(myText2);
                                    break;
                                case 14:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh14)).setText(myText2);
                                    break;
                                case 15:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh15)).setText(myText2);
                                    break;
                                case 16:
                                    ((TextView) findViewById(R.id.tvNvr16CutCh16)).setText(myText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
        }

    	// Stored live values are used for one call only. Clearing them makes the next call read
    	// the callback unless they are stored again. The early returns above skip this step, so
    	// the values stay in place while titles are hidden or an animation is running.
    	if (useLiveVars) {
            live_cut_base = -1;
            live_cut_panel = -1;
            live_current_ch = -1;
        }
    }
}
