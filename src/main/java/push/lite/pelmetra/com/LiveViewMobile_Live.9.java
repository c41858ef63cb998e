package push.lite.pelmetra.com;

import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
    private LiveViewMobile parent;
    private LiveOO o = new LiveOO();

    public LiveJNILib mLiveLib;
    public boolean HasLoginResponse = false;
    /**
     * Indexed by channel number minus one. Both arrays hold 64 entries, the largest channel count
     * with a layout below, so VideoChNum must not exceed 64 or the loops in setDVRCH run past the
     * end.
     */
    private boolean[] WaitForIFrame = new boolean[64];
    private int[] DecodeSkipCnt = new int[64];
    private boolean PlayAudioFlag = false;

	private SetDvrChTask setdvrchtask;
	public boolean NVR_SingleCHFlag = false;
	/**
	 * Values of 8017 and up are layout ids, not channels. Going by NVR_CUT_BASE below: 8023 shows
	 * 2 tiles, 8017 shows 4, 8020 shows 6, 8018 shows 9, 8021 shows 12 and 8019 shows 16. 8020,
	 * the six-tile layout, is the starting value.
	 */
	public int CurrentCH = 8020;
    public int newCurrentCH = 8020;
	public int tmpCurrentCH = 8020;
    public int tmpCurrentCut = 8020;
    public boolean CutTouchToChFlag = false;

	/**
	 * NVR_CUT_BASE is the tile count of the current layout. NVR_CUT_PANEL is that count times ten
	 * plus a 1-based page number. For example, 42 is page 2 of the four-tile layout (channels 5 to
	 * 8), and 163 is page 3 of the sixteen-tile layout.
	 */
	public int NVR_CUT_BASE;
    public int NVR_CUT_PANEL;

    private NvrCapabilityTask nvrCapabilityTask;
	private DvrCapabilityTask dvrCapabilityTask;

    /**
     * Switches the live view to a single channel (CmdId <= VideoChNum) or to a
     * multi-channel cut layout (CmdId >= 8017).
     */
    public void setDVRCH(int CmdId) {
        // Ids below 1 are dropped before any state changes, so the record button is not refreshed
        // either.
        if(CmdId < 1) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId=" + CmdId);
            return;
        } else if(o.IsIndep && CmdId > o.VideoChNum && CmdId < 8017) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId=" + CmdId);
            CmdId = tmpCurrentCH;
            if(CmdId < 8017) {
                if(o.VideoChNum > 4){
                    CmdId = 8020;
                } else {
                    if(o.IsNvrBox && o.VideoChNum == 2) {
                        CmdId = 8023;
                    } else {
                        CmdId = 8017;
                    }
                }
            }
            LOG(TypeDefine.LL.W, "setDVRCH tune to :" + CmdId);
        }

        // Layout ids always exceed VideoChNum (at most 64), so this comparison alone separates
        // single channels from layouts.
        boolean IsFullFrameFlag = CmdId <= o.VideoChNum;
        parent.setGesturePanel(IsFullFrameFlag);
        LOG(TypeDefine.LL.V, "setDVRCH => " + CmdId);

        // CurrentCH is updated here only for OSD and old Mpeg4 devices.
        if (o.IsDVR_OSD || o.IsOldMpeg4Dvr) {
            CurrentCH = CmdId;
        }

        // IsGoNvr can only be true for a single channel in independent mode. The hybrid check
        // indexes IsNvrCh with CmdId - 1, so that array needs at least VideoChNum entries.
        if(CmdId > o.VideoChNum) { //NVR Multi-Split
            o.IsGoNvr = false;
        } else if(o.IsIndep) {
            o.IsGoNvr = o.IsNVR || (o.IsHybrid && o.IsNvrCh[CmdId -1]);
        } else {
            o.IsGoNvr = false;
        }

        LOG(TypeDefine.LL.V, "setDVRCH 000 CurrentCH=" + CurrentCH + ", newCurrentCH=" +newCurrentCH);
        // Leaving a layout for a single channel saves the layout in tmpCurrentCut and sets
        // CutTouchToChFlag. The next layout request then keeps its current page instead of
        // advancing one.
        if(CmdId <= o.VideoChNum && newCurrentCH > o.VideoChNum) {
            CutTouchToChFlag = true;
            // On old independent DVRs, newCurrentCH can still hold the 8020 start value while
            // CurrentCH already holds the real layout. In that case CurrentCH wins.
            if(o.IsOldDvrChIndep && newCurrentCH == 8020 && CurrentCH > o.VideoChNum) {
                newCurrentCH = CurrentCH;
            }
            tmpCurrentCut = newCurrentCH;
            if(!o.IsIndep) {
                tmpCurrentCH = newCurrentCH;
            }
        }
        // This must follow the block above, which compares against the previous value of
        // newCurrentCH.
        newCurrentCH = CmdId;
        LOG(TypeDefine.LL.I, "newCurrentCH = " + CmdId + ", o.IsGoNvr=" + o.IsGoNvr + ", tmpCurrentCut=" + tmpCurrentCut + ", tmpCurrentCH=" + tmpCurrentCH);

        if(CmdId <= o.VideoChNum) {
            // Devices that are neither independent nor Solo switch channel through SetDvrNewCh and
            // the async task, not through SetParameter. tmpCurrentCH is updated right away, before
            // the task finishes.
            if(!o.IsIndep && !o.IsDVR_Solo && (!o.IsOldDvrChIndep || !o.DvrNetIndep.equals("true"))) {
                LOG("setDVRCH(" + CmdId + ") -> setdvrchtask()");
                mLiveLib.SetDvrNewCh(CmdId);
                PelmetraLib.executeAsyncTask(setdvrchtask = new SetDvrChTask(), CmdId);
                tmpCurrentCH = CmdId;
                DecodeSkipCnt[0] = 0;
                mLiveLib.ClearTempImgSize(0);
            } else {
                String LiveChStr = "video_ch=" + CmdId;
                boolean RecordingFlag = false;
                // Keep every channel that is recording (1) or connecting (2) in the request.
                for(int i = 0; i < parent.LiveRec.length; i++) {
                    if (parent.LiveRec[i] == 1 || parent.LiveRec[i] == 2) {
                        RecordingFlag = true;
                        // The selected channel is already first in the list, so it is not added
                        // twice. For example, CmdId 2 with LiveRec[0] = 1 and LiveRec[4] = 2 gives
                        // "video_ch=2 1 5".
                        if(i+1 != CmdId) {
                            LiveChStr = LiveChStr + " " + (i + 1);
                        }
                    }
                }
                // Audio is added only when the channel differs from AudioOnChannel. Updating
                // AudioOnChannel here keeps a repeated call from adding it again.
                if(PlayAudioFlag && o.AudioEnable.equals("true") && o.IsIndep && CmdId <= o.AudioChNum) {
                    if(parent.AudioOnChannel != CmdId) {
                        LiveChStr += "&audio_ch=" + CmdId;
                        LOG("setDVRCH(" + CmdId + ") -> delayDisplayAudioChButtonsEnable() -> AudioOnChannel=" + CmdId);
                        parent.AudioOnChannel = CmdId;
                        if(parent.AudioChShowFlag) parent.delayDisplayAudioChButtonsEnable();
                    }
                }

                // On this path a non-independent device is a Solo or old independent DVR. Only
                // slot 0 is flagged for it.
                if(!o.IsIndep) {
                    WaitForIFrame[0] = true;
                    DecodeSkipCnt[0] = 2;
                }
                // If any channel is recording or connecting, the video-source suffix is left off
                // the request, as the log line states.
                if(RecordingFlag) {//recording
                    LOG("channel " + CmdId + " is recording and stop change video_source.");
                } else {
                    LiveChStr += PelmetraLib.getVideoSource(o);
                }
                LOG(TypeDefine.LL.V, "Live.setDVRCH(" + CmdId + ") SetParameter(1, " + LiveChStr + ")");
                mLiveLib.SetParameter(1, LiveChStr);

                mLiveLib.SetNvrSingleCh(0, CmdId);
                // Every other channel must wait for a new I-frame. The selected channel keeps its
                // decoder state.
                for(int i=0; i<o.VideoChNum; i++) {
                    if(i+1 != CmdId) {
                        WaitForIFrame[i] = true;
                    }
                }
                NVR_SingleCHFlag = true;
                o.NvrSingleCh = CmdId;

                // The NVR capability task runs on every switch to an NVR channel. The DVR one runs
                // only when hasEZum covers this channel, is set for it, and myEZum has no entry
                // yet, so it runs at most until that entry is filled.
                if(o.IsGoNvr) {
                    PelmetraLib.executeAsyncTask(nvrCapabilityTask=new NvrCapabilityTask(), 0);
                } else if(o.hasEZum != null && o.hasEZum.length > CmdId-1
                        && o.hasEZum[CmdId-1] && o.myEZum[CmdId-1] == null) {
                    PelmetraLib.executeAsyncTask(dvrCapabilityTask=new DvrCapabilityTask(),  CmdId);
                }
            }
        } else if(o.IsIndep) {
            String video_ch;
            if(CmdId == 8023) {
                NVR_CUT_BASE = 2;
                NVR_CUT_PANEL = 21;
                video_ch ="video_ch=1 2";
            } else if(CmdId == 8017){
                NVR_CUT_BASE = 4;
                if(o.VideoChNum == 4) {
                    NVR_CUT_PANEL = 41;
                    video_ch ="video_ch=1 2 3 4";
                } else if(o.VideoChNum == 6) {
                    // The same paging rule applies to every layout below. Each repeat request for
                    // a layout moves to the next page and wraps to page 1 after the last. Any
                    // panel value from another layout also lands on page 1. For example, with 8
                    // channels, calling 8017 three times from the six-tile layout gives 41, 42,
                    // 41. While CutTouchToChFlag is set, the page is kept.
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    // When the channel count is not a multiple of the tile count, the last page is
                    // shifted back so it ends on the last channel, and it overlaps the page
                    // before. Here 6 channels give page 2 as 3 to 6.
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=3 4 5 6";
                    } else {
                        // Normalises any panel value that has no list of its own, so NVR_CUT_PANEL
                        // always matches the channels sent.
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 8) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 9) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        }else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    }else if(NVR_CUT_PANEL == 43) {
                        // Again the last page is shifted back: 9 channels, page 3 is 6 to 9.
                        video_ch ="video_ch=6 7 8 9";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 12) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        }else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    }else if(NVR_CUT_PANEL == 43) {
                        video_ch ="video_ch=9 10 11 12";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 16) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else if (NVR_CUT_PANEL == 43) {
                            NVR_CUT_PANEL = 44;
                        }else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    }else if(NVR_CUT_PANEL == 43) {
                        video_ch ="video_ch=9 10 11 12";
                    }else if(NVR_CUT_PANEL == 44) {
                        video_ch ="video_ch=13 14 15 16";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 41) {
                                NVR_CUT_PANEL = 42;
                            } else if (NVR_CUT_PANEL == 42) {
                                NVR_CUT_PANEL = 43;
                            }else if (NVR_CUT_PANEL == 43) {
                                NVR_CUT_PANEL = 44;
                            } else if (NVR_CUT_PANEL == 44) {
                                NVR_CUT_PANEL = 45;
                            } else if (NVR_CUT_PANEL == 45) {
                                NVR_CUT_PANEL = 46;
                            } else if (NVR_CUT_PANEL == 46) {
                                NVR_CUT_PANEL = 47;
                            } else if (NVR_CUT_PANEL == 47) {
                                NVR_CUT_PANEL = 48;
                            } else if (NVR_CUT_PANEL == 48) {
                                NVR_CUT_PANEL = 49;
                            } else {
                                NVR_CUT_PANEL = 41;
                            }
                        }
                        if(NVR_CUT_PANEL == 42) {
                            video_ch ="video_ch=5 6 7 8";
                        }else if(NVR_CUT_PANEL == 43) {
                            video_ch ="video_ch=9 10 11 12";
                        }else if(NVR_CUT_PANEL == 44) {
                            video_ch ="video_ch=13 14 15 16";
                        }else if(NVR_CUT_PANEL == 45) {
                            video_ch ="video_ch=17 18 19 20";
                        }else if(NVR_CUT_PANEL == 46) {
                            video_ch ="video_ch=21 22 23 24";
                        }else if(NVR_CUT_PANEL == 47) {
                            video_ch ="video_ch=25 26 27 28";
                        }else if(NVR_CUT_PANEL == 48) {
                            video_ch ="video_ch=29 30 31 32";
                        }else if(NVR_CUT_PANEL == 49) {
                            video_ch ="video_ch=33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 41;
                            video_ch ="video_ch=1 2 3 4";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 41) {
                                NVR_CUT_PANEL = 42;
                            } else if (NVR_CUT_PANEL == 42) {
                                NVR_CUT_PANEL = 43;
                            } else if (NVR_CUT_PANEL == 43) {
                                NVR_CUT_PANEL = 44;
                            } else if (NVR_CUT_PANEL == 44) {
                                NVR_CUT_PANEL = 45;
                            } else if (NVR_CUT_PANEL == 45) {
                                NVR_CUT_PANEL = 46;
                            } else if (NVR_CUT_PANEL == 46) {
                                NVR_CUT_PANEL = 47;
                            } else if (NVR_CUT_PANEL == 47) {
                                NVR_CUT_PANEL = 48;
                            } else if (NVR_CUT_PANEL == 48) {
                                NVR_CUT_PANEL = 49;
                            } else if (NVR_CUT_PANEL == 49) {
                                NVR_CUT_PANEL = 50;
                            } else if (NVR_CUT_PANEL == 50) {
                                NVR_CUT_PANEL = 51;
                            } else if (NVR_CUT_PANEL == 51) {
                                NVR_CUT_PANEL = 52;
                            } else if (NVR_CUT_PANEL == 52) {
                                NVR_CUT_PANEL = 53;
                            } else if (NVR_CUT_PANEL == 53) {
                                NVR_CUT_PANEL = 54;
                            } else if (NVR_CUT_PANEL == 54) {
                                NVR_CUT_PANEL = 55;
                            } else if (NVR_CUT_PANEL == 55) {
                                NVR_CUT_PANEL = 56;
                            } else {
                                NVR_CUT_PANEL = 41;
                            }
                        }
                        if (NVR_CUT_PANEL == 42) {
                            video_ch = "video_ch=5 6 7 8";
                        } else if (NVR_CUT_PANEL == 43) {
                            video_ch = "video_ch=9 10 11 12";
                        } else if (NVR_CUT_PANEL == 44) {
                            video_ch = "video_ch=13 14 15 16";
                        } else if (NVR_CUT_PANEL == 45) {
                            video_ch = "video_ch=17 18 19 20";
                        } else if (NVR_CUT_PANEL == 46) {
                            video_ch = "video_ch=21 22 23 24";
                        } else if (NVR_CUT_PANEL == 47) {
                            video_ch = "video_ch=25 26 27 28";
                        } else if (NVR_CUT_PANEL == 48) {
                            video_ch = "video_ch=29 30 31 32";
                        } else if (NVR_CUT_PANEL == 49) {
                            video_ch = "video_ch=33 34 35 36";
                        } else if (NVR_CUT_PANEL == 50) {
                            video_ch = "video_ch=37 38 39 40";
                        } else if (NVR_CUT_PANEL == 51) {
                            video_ch = "video_ch=41 42 43 44";
                        } else if (NVR_CUT_PANEL == 52) {
                            video_ch = "video_ch=45 46 47 48";
                        } else if (NVR_CUT_PANEL == 53) {
                            video_ch = "video_ch=49 50 51 52";
                        } else if (NVR_CUT_PANEL == 54) {
                            video_ch = "video_ch=53 54 55 56";
                        } else if (NVR_CUT_PANEL == 55) {
                            video_ch = "video_ch=57 58 59 60";
                        } else if (NVR_CUT_PANEL == 56) {
                            video_ch = "video_ch=61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 41;
                            video_ch = "video_ch=1 2 3 4";
                        }
                    } else {
                        // no layout for this channel count
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8020) {
                NVR_CUT_BASE = 6;
                // Six channels fit on one page, so there is no paging.
                if(o.VideoChNum == 6) {
                    NVR_CUT_PANEL = 61;
                    video_ch ="video_ch=1 2 3 4 5 6";
                } else if(o.VideoChNum == 8){
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=3 4 5 6 7 8";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.VideoChNum == 9){
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=4 5 6 7 8 9";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.VideoChNum == 12) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=7 8 9 10 11 12";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.VideoChNum == 16) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else if (NVR_CUT_PANEL == 62) {
                            NVR_CUT_PANEL = 63;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=7 8 9 10 11 12";
                    }else if(NVR_CUT_PANEL == 63) {
                        // Last page shifted back: 16 channels, page 3 is 11 to 16.
                        video_ch ="video_ch=11 12 13 14 15 16";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 61) {
                                NVR_CUT_PANEL = 62;
                            } else if (NVR_CUT_PANEL == 62) {
                                NVR_CUT_PANEL = 63;
                            }else if (NVR_CUT_PANEL == 63) {
                                NVR_CUT_PANEL = 64;
                            } else if (NVR_CUT_PANEL == 64) {
                                NVR_CUT_PANEL = 65;
                            } else if (NVR_CUT_PANEL == 65) {
                                NVR_CUT_PANEL = 66;
                            } else {
                                NVR_CUT_PANEL = 61;
                            }
                        }
                        if(NVR_CUT_PANEL == 62) {
                            video_ch ="video_ch=7 8 9 10 11 12";
                        }else if(NVR_CUT_PANEL == 63) {
                            video_ch ="video_ch=13 14 15 16 17 18";
                        }else if(NVR_CUT_PANEL == 64) {
                            video_ch ="video_ch=19 20 21 22 23 24";
                        }else if(NVR_CUT_PANEL == 65) {
                            video_ch ="video_ch=25 26 27 28 29 30";
                        }else if(NVR_CUT_PANEL == 66) {
                            video_ch ="video_ch=31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 61;
                            video_ch ="video_ch=1 2 3 4 5 6";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 61) {
                                NVR_CUT_PANEL = 62;
                            } else if (NVR_CUT_PANEL == 62) {
                                NVR_CUT_PANEL = 63;
                            } else if (NVR_CUT_PANEL == 63) {
                                NVR_CUT_PANEL = 64;
                            } else if (NVR_CUT_PANEL == 64) {
                                NVR_CUT_PANEL = 65;
                            } else if (NVR_CUT_PANEL == 65) {
                                NVR_CUT_PANEL = 66;
                            } else if (NVR_CUT_PANEL == 66) {
                                NVR_CUT_PANEL = 67;
                            } else if (NVR_CUT_PANEL == 67) {
                                NVR_CUT_PANEL = 68;
                            } else if (NVR_CUT_PANEL == 68) {
                                NVR_CUT_PANEL = 69;
                            } else if (NVR_CUT_PANEL == 69) {
                                NVR_CUT_PANEL = 70;
                            } else if (NVR_CUT_PANEL == 70) {
                                NVR_CUT_PANEL = 71;
                            } else {
                                NVR_CUT_PANEL = 61;
                            }
                        }
                        if (NVR_CUT_PANEL == 62) {
                            video_ch = "video_ch=7 8 9 10 11 12";
                        } else if (NVR_CUT_PANEL == 63) {
                            video_ch = "video_ch=13 14 15 16 17 18";
                        } else if (NVR_CUT_PANEL == 64) {
                            video_ch = "video_ch=19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 65) {
                            video_ch = "video_ch=25 26 27 28 29 30";
                        } else if (NVR_CUT_PANEL == 66) {
                            video_ch = "video_ch=31 32 33 34 35 36";
                        } else if (NVR_CUT_PANEL == 67) {
                            video_ch = "video_ch=37 38 39 40 41 42";
                        } else if (NVR_CUT_PANEL == 68) {
                            video_ch = "video_ch=43 44 45 46 47 48";
                        } else if (NVR_CUT_PANEL == 69) {
                            video_ch = "video_ch=49 50 51 52 53 54";
                        } else if (NVR_CUT_PANEL == 70) {
                            video_ch = "video_ch=55 56 57 58 59 60";
                        } else if (NVR_CUT_PANEL == 71) {
                            // Last page shifted back: 64 channels, page 11 is 59 to 64.
                            video_ch = "video_ch=59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 61;
                            video_ch = "video_ch=1 2 3 4 5 6";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8018){
                NVR_CUT_BASE = 9;
                // Eight or nine channels fit on one nine-tile page, so there is no paging.
                if(o.VideoChNum == 8 || o.VideoChNum == 9) {
                    NVR_CUT_PANEL = 91;
                    video_ch ="video_ch=";
                    if(o.VideoChNum == 8) {
                        video_ch += "1 2 3 4 5 6 7 8";
                    } else if(o.VideoChNum == 9) {
                        video_ch += "1 2 3 4 5 6 7 8 9";
                    }
                } else if(o.VideoChNum == 12) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }
                    if(NVR_CUT_PANEL == 92) {
                        // Last page shifted back: 12 channels, page 2 is 4 to 12.
                        video_ch ="video_ch=4 5 6 7 8 9 10 11 12";
                    } else {
                        NVR_CUT_PANEL = 91;
                        video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                    }
                } else if(o.VideoChNum == 16) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }
                    if(NVR_CUT_PANEL == 92) {
                        video_ch ="video_ch=8 9 10 11 12 13 14 15 16";
                    } else {
                        NVR_CUT_PANEL = 91;
                        video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                    }
                } else if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 91) {
                                NVR_CUT_PANEL = 92;
                            } else if (NVR_CUT_PANEL == 92) {
                                NVR_CUT_PANEL = 93;
                            }else if (NVR_CUT_PANEL == 93) {
                                NVR_CUT_PANEL = 94;
                            } else {
                                NVR_CUT_PANEL = 91;
                            }
                        }
                        if(NVR_CUT_PANEL == 92) {
                            video_ch ="video_ch=10 11 12 13 14 15 16 17 18";
                        }else if(NVR_CUT_PANEL == 93) {
                            video_ch ="video_ch=19 20 21 22 23 24 25 26 27";
                        }else if(NVR_CUT_PANEL == 94) {
                            video_ch ="video_ch=28 29 30 31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 91;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                        }
                    } else if(o.VideoChNum == 64) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 91) {
                                NVR_CUT_PANEL = 92;
                            } else if (NVR_CUT_PANEL == 92) {
                                NVR_CUT_PANEL = 93;
                            }else if (NVR_CUT_PANEL == 93) {
                                NVR_CUT_PANEL = 94;
                            } else if (NVR_CUT_PANEL == 94) {
                                NVR_CUT_PANEL = 95;
                            } else if (NVR_CUT_PANEL == 95) {
                                NVR_CUT_PANEL = 96;
                            } else if (NVR_CUT_PANEL == 96) {
                                NVR_CUT_PANEL = 97;
                            } else if (NVR_CUT_PANEL == 97) {
                                NVR_CUT_PANEL = 98;
                            } else {
                                NVR_CUT_PANEL = 91;
                            }
                        }
                        if(NVR_CUT_PANEL == 92) {
                            video_ch ="video_ch=10 11 12 13 14 15 16 17 18";
                        }else if(NVR_CUT_PANEL == 93) {
                            video_ch ="video_ch=19 20 21 22 23 24 25 26 27";
                        }else if(NVR_CUT_PANEL == 94) {
                            video_ch ="video_ch=28 29 30 31 32 33 34 35 36";
                        }else if(NVR_CUT_PANEL == 95) {
                            video_ch ="video_ch=37 38 39 40 41 42 43 44 45";
                        }else if(NVR_CUT_PANEL == 96) {
                            video_ch ="video_ch=46 47 48 49 50 51 52 53 54";
                        }else if(NVR_CUT_PANEL == 97) {
                            video_ch ="video_ch=55 56 57 58 59 60 61 62 63";
                        }else if(NVR_CUT_PANEL == 98) {
                            // Last page shifted back: 64 channels, page 8 is 56 to 64.
                            video_ch ="video_ch=56 57 58 59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 91;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8021){
                // The twelve-tile layout has lists only for 36- and 64-channel SuperDvr devices.
                NVR_CUT_BASE = 12;
                if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 121) {
                                NVR_CUT_PANEL = 122;
                            } else if (NVR_CUT_PANEL == 122) {
                                NVR_CUT_PANEL = 123;
                            }else {
                                NVR_CUT_PANEL = 121;
                            }
                        }

                        if(NVR_CUT_PANEL == 122) {
                            video_ch ="video_ch=13 14 15 16 17 18 19 20 21 22 23 24";
                        }else if(NVR_CUT_PANEL == 123) {
                            video_ch ="video_ch=25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 121;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9 10 11 12";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 121) {
                                NVR_CUT_PANEL = 122;
                            } else if (NVR_CUT_PANEL == 122) {
                                NVR_CUT_PANEL = 123;
                            } else if (NVR_CUT_PANEL == 123) {
                                NVR_CUT_PANEL = 124;
                            } else if (NVR_CUT_PANEL == 124) {
                                NVR_CUT_PANEL = 125;
                            } else if (NVR_CUT_PANEL == 125) {
                                NVR_CUT_PANEL = 126;
                            } else {
                                NVR_CUT_PANEL = 121;
                            }
                        }
                        if (NVR_CUT_PANEL == 122) {
                            video_ch = "video_ch=13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 123) {
                            video_ch = "video_ch=25 26 27 28 29 30 31 32 33 34 35 36";
                        } else if (NVR_CUT_PANEL == 124) {
                            video_ch = "video_ch=37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (NVR_CUT_PANEL == 125) {
                            video_ch = "video_ch=49 50 51 52 53 54 55 56 57 58 59 60";
                        } else if (NVR_CUT_PANEL == 126) {
                            // Last page shifted back: 64 channels, page 6 is 53 to 64.
                            video_ch = "video_ch=53 54 55 56 57 58 59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 121;
                            video_ch = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8019){
                NVR_CUT_BASE = 16;
                if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 161) {
                                NVR_CUT_PANEL = 162;
                            } else if (NVR_CUT_PANEL == 162) {
                                NVR_CUT_PANEL = 163;
                            }else {
                                NVR_CUT_PANEL = 161;
                            }
                        }
                        if(NVR_CUT_PANEL == 162) {
                            video_ch ="video_ch=17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        }else if(NVR_CUT_PANEL == 163) {
                            // Last page shifted back: 36 channels, page 3 is 21 to 36.
                            video_ch ="video_ch=21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 161;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 161) {
                                NVR_CUT_PANEL = 162;
                            } else if (NVR_CUT_PANEL == 162) {
                                NVR_CUT_PANEL = 163;
                            } else if (NVR_CUT_PANEL == 163) {
                                NVR_CUT_PANEL = 164;
                            } else {
                                NVR_CUT_PANEL = 161;
                            }
                        }
                        if (NVR_CUT_PANEL == 162) {
                            video_ch = "video_ch=17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (NVR_CUT_PANEL == 163) {
                            video_ch = "video_ch=33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (NVR_CUT_PANEL == 164) {
                            video_ch = "video_ch=49 50 51 52 53 54 55 56 57 58 59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 161;
                            video_ch = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    // Without IsSuperDvr, the sixteen-tile layout always shows channels 1 to 16
                    // and never pages.
                    NVR_CUT_PANEL = 161;
                    video_ch ="video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                }
            } else {
                video_ch = "video_ch=";
            }

            // Channels outside the shown cut have to wait for a new I-frame.
            String[] videoWtf = video_ch.split("=")[1].split(" ");
            for(int i=0; i<o.VideoChNum; i++) {
                boolean show = false;
                for(int k=0; k<videoWtf.length; k++) {
                    if(i+1 == Integer.parseInt(videoWtf[k])) {
                        show = true;
                        break;
                    }
                }
                if (!show) {
                    WaitForIFrame[i] = true;
                }
            }
            LOG("new ch NVR_CUT_PANEL=" + NVR_CUT_PANEL + ", NVR_CUT_BASE=" + NVR_CUT_BASE);
            // Panel and base go to the native library before the request is sent, and even when no
            // login response has arrived yet.
            if(mLiveLib != null) {
                mLiveLib.SetCutPanel(0, NVR_CUT_PANEL);
            }
            if(mLiveLib != null) {
                mLiveLib.SetCutBase(0, NVR_CUT_BASE);
            }
            // Layouts always get the multi-cut video-source suffix. Unlike a single channel,
            // recording does not suppress it.
            video_ch += PelmetraLib.getVideoSourceMultiCut(o);
            LOG(TypeDefine.LL.V, "Live.setDVRCH(" + CmdId + ") mLiveLib.SetParameter(1, " + video_ch+")");
            // The channel request is sent only after the login response.
            if(mLiveLib != null && HasLoginResponse) {
                mLiveLib.SetParameter(1, video_ch);
            }
            if(mLiveLib != null) {
                // Channel 0 takes slot 0 out of single-channel mode, matching NVR_SingleCHFlag
                // below.
                mLiveLib.SetNvrSingleCh(0, 0);
            }
            NVR_SingleCHFlag = false;
            // Cleared after use, so only the first layout request after a single channel keeps its
            // page.
            CutTouchToChFlag = false;
        } else if(o.IsDVR_DepSetCh) {
            // Dependent-set-channel DVRs switch layouts through SetDvrNewCh and the task, and slot
            // 0 waits for an I-frame.
            LOG(TypeDefine.LL.V, "IsDVR_DepSetCh -> SetDvrChTask() => " + CmdId);
            WaitForIFrame[0] = true;
            DecodeSkipCnt[0] = 2;
            mLiveLib.SetDvrNewCh(CmdId);
            PelmetraLib.executeAsyncTask(setdvrchtask = new SetDvrChTask(), CmdId);
        } else {
            // Reached for layout ids outside independent mode. "video_ch=0" is sent first, then
            // the switch runs only when the id differs from tmpCurrentCH.
            LOG(TypeDefine.LL.V, "aa SetParameter => 0");
            WaitForIFrame[0] = true;
            DecodeSkipCnt[0] = 2;
            mLiveLib.SetParameter(1, "video_ch=0");
            if(CmdId != tmpCurrentCH) {
                LOG(TypeDefine.LL.V, "sss SetDvrChTask() => " + CmdId);
                mLiveLib.SetDvrNewCh(CmdId);
                PelmetraLib.executeAsyncTask(setdvrchtask = new SetDvrChTask(), CmdId);
            } else {
                LOG(TypeDefine.LL.D, "aa tmpCurrentCH = " + tmpCurrentCH);
            }
            // Reset to 0 so that the next request, even with the same id, is not skipped by the
            // check above.
            tmpCurrentCH = 0;
            CutTouchToChFlag = false;
        }
        // Runs after every path except the early return for ids below 1.
        if(parent.CareLiveRecord) parent.updateLiveRecordBtn();
    }
}
