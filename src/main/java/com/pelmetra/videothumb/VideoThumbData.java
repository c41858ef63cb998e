/*
 * A static map from a time in seconds to a thumbnail path, shared by all callers and every
 * instance.
 */
package com.pelmetra.videothumb;

import java.util.HashMap;

public class VideoThumbData
{
    private static HashMap<Integer, String> videoThumbPath = new HashMap<>();

    public static void clearVideoThumbData()
    {
        videoThumbPath.clear();
    }

    public static void putVideoThumbPath(int timeSec, String path)
    {
        // Null or empty paths are ignored, which leaves any earlier path for that time in place.
        if ((path!=null) && (path.isEmpty()==false)) {
            videoThumbPath.put(timeSec, path);
        }
    }

    public static String getVideoThumbPath(int timeSec)
    {
        String path = videoThumbPath.get(timeSec);
        if (path != null) {
            return path;
        }
        // A time with no entry yields an empty string, never null.
        return "";
    }

    public int getVideoThumbCount() {
        return videoThumbPath.size();
    }
}
