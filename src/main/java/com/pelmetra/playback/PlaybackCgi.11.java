package com.pelmetra.playback;
import android.util.Log;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

/**
 * Chooses which channels of a multi-channel playback are requested for the current split page, and
 * decides whether a split button may switch the layout. Every method reads the static o, so it
 * must be set before any call.
 */
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {
	public static LiveOO o;
	/**
	 * Chooses how nextCutValid numbers channels: by 1-based position when true, or from
	 * PlaybackCgiRecordData.VideoMultiChannels when false.
	 */
	static public boolean IsCGIPB = true;
	
	static private int MultiChannel_Num = 4;
	/**
	 * NVR_CUT_BASE is the number of tiles in the split (4, 6, 9 or 16). NVR_CUT_PANEL is the page
	 * within that split: 41..56, 61..71, 91..98 or 161..164. The pair starts on the first 4-tile
	 * page. Both methods below match on the pair, so the two values must change together.
	 */
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	private boolean isSingleChannel;

	/**
	 * Cuts a comma-separated list down to the entries of the current page, by their position in
	 * the list. It acts only with RTSP playback, several channels and more than 4 video channels.
	 * Otherwise, and for any panel code without a case here, the input comes back unchanged.
	 */
	private String getRtspFineTune(String s) {
		if (o.IsSupportRtspPlayback) {
			if (isSingleChannel) {

			} else {
				if(o.VideoChNum > 4) {
					String[] s_array = s.split(",");
					int ss = s_array.length;

					Log.d("BBB", "---> (ss=" + ss + ") NVR_CUT_BASE=" + NVR_CUT_BASE + ", NVR_CUT_PANEL=" + NVR_CUT_PANEL);

					// Keep only the channels of the current panel
					switch (NVR_CUT_PANEL) {
						case 41:
							s = "";
							for (int i = 0; i < Math.min(ss, 4); i++)
								s = s + (s.equals("") ? "" : ",") + s_array[i];
							break;
						case 42:
							// If the list has no entry at this page's start index, s is returned
							// as given rather than emptied.
							if (ss > 4) {
								s = "";
								for (int i = 4; i < Math.min(ss, 8); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 43:
							if (ss > 8) {
								s = "";
								for (int i = 8; i < Math.min(ss, 12); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 44:
							if (ss > 12) {
								s = "";
								for (int i = 12; i < Math.min(ss, 16); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 91:
							s = "";
							for (int i = 0; i < Math.min(ss, 9); i++)
								s = s + (s.equals("") ? "" : ",") + s_array[i];
							break;
						case 92:
							if (ss > 9) {
								s = "";
								// This page stops at index 16, so it holds at most 7 entries.
								for (int i = 9; i < Math.min(ss, 16); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 61:
							s = "";
							for (int i = 0; i < Math.min(ss, 6); i++)
								s = s + (s.equals("") ? "" : ",") + s_array[i];
							break;
						case 62:
							if (ss > 6) {
								s = "";
								for (int i = 6; i < Math.min(ss, 12); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 63:
							if (ss > 12) {
								s = "";
								for (int i = 12; i < Math.min(ss, 16); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
					}
				}
			}
		}
		return s;
	}

	/**
	 * Builds the list for the current page from PlaybackCgiRecordData.VideoMultiChannels; the
	 * input is returned only when the guards fail. Entries of 0 or less are skipped and the range
	 * is clipped to the array length, so the result can be an empty string.
	 */
	private String getRtspFineTune2(String s) {
		if (o.IsSupportRtspPlayback) {
			if (isSingleChannel) {

			} else {
				if(o.VideoChNum > 4) {
					int i_begin = 0;
					int i_end = 0;

					// Channel index range [i_begin, i_end) shown by the current panel
					if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
						// Page p of an n-tile split covers [(p-1)*n, p*n); base 9, panel 93 is the
						// third page, indexes 18..26. The 4-tile codes run on past 49, so 50..56
						// are pages 10..16.
						i_begin = 4;
						i_end = 8;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
						i_begin = 8;
						i_end = 12;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
						i_begin = 12;
						i_end = 16;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
						i_begin = 6;
						i_end = 12;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
						i_begin = 12;
						i_end = 18;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
						i_begin = 9;
						i_end = 18;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
						i_begin = 16;
						i_end = 20;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
						i_begin = 20;
						i_end = 24;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
						i_begin = 24;
						i_end = 28;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
						i_begin = 28;
						i_end = 32;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
						i_begin = 32;
						i_end = 36;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
						i_begin = 36;
						i_end = 40;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
						i_begin = 40;
						i_end = 44;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
						i_begin = 44;
						i_end = 48;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
						i_begin = 48;
						i_end = 52;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
						i_begin = 52;
						i_end = 56;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
						i_begin = 56;
						i_end = 60;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
						i_begin = 60;
						i_end = 64;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
						i_begin = 18;
						i_end = 24;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
						i_begin = 24;
						i_end = 30;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
						i_begin = 30;
						i_end = 36;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
						i_begin = 36;
						i_end = 42;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
						i_begin = 42;
						i_end = 48;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
						i_begin = 48;
						i_end = 54;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
						i_begin = 54;
						i_end = 60;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
						i_begin = 60;
						i_end = 66;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
						i_begin = 18;
						i_end = 27;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
						i_begin = 27;
						i_end = 36;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
						i_begin = 36;
						i_end = 45;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
						i_begin = 45;
						i_end = 54;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
						i_begin = 54;
						i_end = 63;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
						i_begin = 63;
						i_end = 72;
					} else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
						i_begin = 16;
						i_end = 32;
					} else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
						i_begin = 32;
						i_end = 48;
					} else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
						i_begin = 48;
						i_end = 64;
					} else {
						// first panel of the current split
						i_begin = 0;
						// Also reached for any base/panel pair not listed, which then shows
						// indexes 0..base-1.
						i_end = NVR_CUT_BASE;
					}
					s = "";
					for (int i = i_begin; i < i_end && i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
						if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)
							s = s + (s.equals("") ? "" : ",") + PlaybackCgiRecordData.VideoMultiChannels[i];
					}
				}
			}
		}
		return s;
	}

	/**
	 * Tells whether pressing split button id would lead to a different layout with at least one
	 * channel to show. Single-channel mode and playback without RTSP always allow the switch.
	 */
	private boolean nextCutValid(int id) {
		if (isSingleChannel)
			return true;

		if (o.IsSupportRtspPlayback == false)
			return true;

		// Every switch is refused while getSubChannel() returns null.
		if (getSubChannel() == null)
			return false;
		
		int next_cut_base = 0;
		int next_cut_panel = 0;
		// Work out the split and panel that pressing the button would switch to
		switch(id){
			case R.id.imgBtn4CH:
				// Pressing the button of the split already shown steps to its next page. It wraps
				// to the first page once the next page would start at or past VideoChNum: with 10
				// channels, 42 goes to 43 and 43 back to 41. From another split it opens the first
				// page.
				if(MultiChannel_Num==4){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 4) {
						if (NVR_CUT_PANEL==41) {
							next_cut_base = 4;
							next_cut_panel = 42;
						} else if (NVR_CUT_PANEL==42) {
							if (o.VideoChNum > 8) {
								next_cut_base = 4;
								next_cut_panel = 43;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==43) {
							if (o.VideoChNum > 12) {
								next_cut_base = 4;
								next_cut_panel = 44;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==44) {
							if (o.VideoChNum > 16) {
								next_cut_base = 4;
								next_cut_panel = 45;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==45) {
							if (o.VideoChNum > 20) {
								next_cut_base = 4;
								next_cut_panel = 46;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==46) {
							if (o.VideoChNum > 24) {
								next_cut_base = 4;
								next_cut_panel = 47;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==47) {
							if (o.VideoChNum > 28) {
								next_cut_base = 4;
								next_cut_panel = 48;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==48) {
							if (o.VideoChNum > 32) {
								next_cut_base = 4;
								next_cut_panel = 49;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==49) {
							if (o.VideoChNum > 36) {
								next_cut_base = 4;
								next_cut_panel = 50;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==50) {
							if (o.VideoChNum > 40) {
								next_cut_base = 4;
								next_cut_panel = 51;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==51) {
							if (o.VideoChNum > 44) {
								next_cut_base = 4;
								next_cut_panel = 52;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==52) {
							if (o.VideoChNum > 48) {
								next_cut_base = 4;
								next_cut_panel = 53;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==53) {
							if (o.VideoChNum > 52) {
								next_cut_base = 4;
								next_cut_panel = 54;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==54) {
							if (o.VideoChNum > 56) {
								next_cut_base = 4;
								next_cut_panel = 55;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==55) {
							if (o.VideoChNum > 60) {
								next_cut_base = 4;
								next_cut_panel = 56;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else {
							next_cut_base = 4;
							next_cut_panel = 41;
						}
					} else {
						// Panel 0 means the split has too few channels to page. The pair then
						// skips the channel check and returns true unless it equals the current
						// layout.
						next_cut_base = 4;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 4;
					next_cut_panel = 41;
				}
				break;
			case R.id.imgBtn6CH:
				if(MultiChannel_Num==6){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 6) {
						if (NVR_CUT_PANEL==61) {
							next_cut_base = 6;
							next_cut_panel = 62;
						} else if (NVR_CUT_PANEL==62) {
							if (o.VideoChNum > 12) {
								next_cut_base = 6;
								next_cut_panel = 63;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==63) {
							if (o.VideoChNum > 18) {
								next_cut_base = 6;
								next_cut_panel = 64;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==64) {
							if (o.VideoChNum > 24) {
								next_cut_base = 6;
								next_cut_panel = 65;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==65) {
							if (o.VideoChNum > 30) {
								next_cut_base = 6;
								next_cut_panel = 66;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==66) {
							if (o.VideoChNum > 36) {
								next_cut_base = 6;
								next_cut_panel = 67;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==67) {
							if (o.VideoChNum > 42) {
								next_cut_base = 6;
								next_cut_panel = 68;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==68) {
							if (o.VideoChNum > 48) {
								next_cut_base = 6;
								next_cut_panel = 69;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==69) {
							if (o.VideoChNum > 54) {
								next_cut_base = 6;
								next_cut_panel = 70;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==70) {
							if (o.VideoChNum > 60) {
								next_cut_base = 6;
								next_cut_panel = 71;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else {
							next_cut_base = 6;
							next_cut_panel = 61;
						}
					} else {
						next_cut_base = 6;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 6;
					next_cut_panel = 61;
				}
				break;
			case R.id.imgBtn9CH:
				if(MultiChannel_Num==9){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 9) {
						if (NVR_CUT_PANEL==91) {
							next_cut_base = 9;
							next_cut_panel = 92;
						} else if (NVR_CUT_PANEL==92) {
							if (o.VideoChNum > 18) {
								next_cut_base = 9;
								next_cut_panel = 93;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==93) {
							if (o.VideoChNum > 27) {
								next_cut_base = 9;
								next_cut_panel = 94;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==94) {
							if (o.VideoChNum > 36) {
								next_cut_base = 9;
								next_cut_panel = 95;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==95) {
							if (o.VideoChNum > 45) {
								next_cut_base = 9;
								next_cut_panel = 96;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==96) {
							if (o.VideoChNum > 54) {
								next_cut_base = 9;
								next_cut_panel = 97;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==97) {
							if (o.VideoChNum > 63) {
								next_cut_base = 9;
								next_cut_panel = 98;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else {
							next_cut_base = 9;
							next_cut_panel = 91;
						}
					} else {
						next_cut_base = 9;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 9;
					next_cut_panel = 91;
				}
				break;
			case R.id.imgBtn16CH:
				if(MultiChannel_Num==16){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 16) {
						if (NVR_CUT_PANEL==161) {
							next_cut_base = 16;
							next_cut_panel = 162;
						} else if (NVR_CUT_PANEL==162) {
							if (o.VideoChNum > 32) {
								next_cut_base = 16;
								next_cut_panel = 163;
							} else {
								next_cut_base = 16;
								next_cut_panel = 161;
							}
						} else if (NVR_CUT_PANEL==163) {
							if (o.VideoChNum > 48) {
								next_cut_base = 16;
								next_cut_panel = 164;
							} else {
								next_cut_base = 16;
								next_cut_panel = 161;
							}
						} else {
							next_cut_base = 16;
							next_cut_panel = 161;
						}
					} else {
						next_cut_base = 16;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 16;
					next_cut_panel = 161;
				}
				break;
			// An unknown id leaves both values 0, which returns true unless the current pair is
			// also 0,0.
			default:
		}
		
		// A button that would reproduce the current base and panel is refused.
		if( next_cut_base == NVR_CUT_BASE && next_cut_panel == NVR_CUT_PANEL )
			return false;
		
		if( next_cut_base == 0 || next_cut_panel == 0 )
			return true;
		
		int i_begin = 0;
		int i_end = 0;

		// Channel index range [i_begin, i_end) of the next panel
		if (next_cut_base == 4 && next_cut_panel == 42) {
			// Same table as in getRtspFineTune2; the two must stay in step or this check would
			// judge a page other than the one shown.
			i_begin = 4;
			i_end = 8;
		} else if (next_cut_base == 4 && next_cut_panel == 43) {
			i_begin = 8;
			i_end = 12;
		} else if (next_cut_base == 4 && next_cut_panel == 44) {
			i_begin = 12;
			i_end = 16;
		} else if (next_cut_base == 6 && next_cut_panel == 62) {
			i_begin = 6;
			i_end = 12;
		} else if (next_cut_base == 6 && next_cut_panel == 63) {
			i_begin = 12;
			i_end = 18;
		} else if (next_cut_base == 9 && next_cut_panel == 92) {
			i_begin = 9;
			i_end = 18;
		} else if (next_cut_base == 4 && next_cut_panel == 45) {
			i_begin = 16;
			i_end = 20;
		} else if (next_cut_base == 4 && next_cut_panel == 46) {
			i_begin = 20;
			i_end = 24;
		} else if (next_cut_base == 4 && next_cut_panel == 47) {
			i_begin = 24;
			i_end = 28;
		} else if (next_cut_base == 4 && next_cut_panel == 48) {
			i_begin = 28;
			i_end = 32;
		} else if (next_cut_base == 4 && next_cut_panel == 49) {
			i_begin = 32;
			i_end = 36;
		} else if (next_cut_base == 4 && next_cut_panel == 50) {
			i_begin = 36;
			i_end = 40;
		} else if (next_cut_base == 4 && next_cut_panel == 51) {
			i_begin = 40;
			i_end = 44;
		} else if (next_cut_base == 4 && next_cut_panel == 52) {
			i_begin = 44;
			i_end = 48;
		} else if (next_cut_base == 4 && next_cut_panel == 53) {
			i_begin = 48;
			i_end = 52;
		} else if (next_cut_base == 4 && next_cut_panel == 54) {
			i_begin = 52;
			i_end = 56;
		} else if (next_cut_base == 4 && next_cut_panel == 55) {
			i_begin = 56;
			i_end = 60;
		} else if (next_cut_base == 4 && next_cut_panel == 56) {
			i_begin = 60;
			i_end = 64;
		} else if (next_cut_base == 6 && next_cut_panel == 64) {
			i_begin = 18;
			i_end = 24;
		} else if (next_cut_base == 6 && next_cut_panel == 65) {
			i_begin = 24;
			i_end = 30;
		} else if (next_cut_base == 6 && next_cut_panel == 66) {
			i_begin = 30;
			i_end = 36;
		} else if (next_cut_base == 6 && next_cut_panel == 67) {
			i_begin = 36;
			i_end = 42;
		} else if (next_cut_base == 6 && next_cut_panel == 68) {
			i_begin = 42;
			i_end = 48;
		} else if (next_cut_base == 6 && next_cut_panel == 69) {
			i_begin = 48;
			i_end = 54;
		} else if (next_cut_base == 6 && next_cut_panel == 70) {
			i_begin = 54;
			i_end = 60;
		} else if (next_cut_base == 6 && next_cut_panel == 71) {
			i_begin = 60;
			i_end = 66;
		} else if (next_cut_base == 9 && next_cut_panel == 93) {
			i_begin = 18;
			i_end = 27;
		} else if (next_cut_base == 9 && next_cut_panel == 94) {
			i_begin = 27;
			i_end = 36;
		} else if (next_cut_base == 9 && next_cut_panel == 95) {
			i_begin = 36;
			i_end = 45;
		} else if (next_cut_base == 9 && next_cut_panel == 96) {
			i_begin = 45;
			i_end = 54;
		} else if (next_cut_base == 9 && next_cut_panel == 97) {
			i_begin = 54;
			i_end = 63;
		} else if (next_cut_base == 9 && next_cut_panel == 98) {
			i_begin = 63;
			i_end = 72;
		} else if (next_cut_base == 16 && next_cut_panel == 162) {
			i_begin = 16;
			i_end = 32;
		} else if (next_cut_base == 16 && next_cut_panel == 163) {
			i_begin = 32;
			i_end = 48;
		} else if (next_cut_base == 16 && next_cut_panel == 164) {
			i_begin = 48;
			i_end = 64;
		} else {
			// first panel of the next split
			i_begin = 0;
			i_end = next_cut_base;
		}
		String s_subch = "";
        for(int i=i_begin; i< i_end; i++){
			// Here record data is not read, so every listed page yields a non-empty list and the
			// method returns true. Page 43 gives "9,10,11,12".
			if(IsCGIPB) {
				s_subch = s_subch + ( s_subch.equals("") ?"":",") + (i+1);
			}
			else {
				// Only entries above 0 count, so a page with no such entry in VideoMultiChannels
				// makes the method return false.
				if (i >= PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
				if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)
					s_subch = s_subch + (s_subch.equals("") ? "" : ",") + PlaybackCgiRecordData.VideoMultiChannels[i];
			}
        }
        return s_subch.length() > 0;
	}
}
