/*
 * Mutable record for one snapshot request or cached row: its key (uniqueId plus channel), source
 * URL, image bytes, decoded bitmap, save time, origin label, and flags choosing which background
 * steps run.
 */
package com.pelmetra.playback;

import android.graphics.Bitmap;

public class BitmapCacheInfo {

    public String uniqueId = "";
    public int channel = 0;
    public String url = "";
    public byte[] imageBytes = new byte[0];
    public String time = "";
    public Bitmap bitmap = null;
    public String from = "";

    public boolean isBypassCacheTime = false;
    public boolean is_taskThread_NetworkFetch = true;//need networkFetch
    public boolean is_taskThread_SaveDB = true;//need saveDB
    public boolean is_taskThread_ImgCallback = true;//need imgCallback
}
