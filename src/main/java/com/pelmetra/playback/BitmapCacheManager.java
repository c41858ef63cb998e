/*
 * Caches snapshot images in a SQLite table keyed by uniqueId and channel, and fetches them over
 * HTTP when no fresh row exists. fetchBitmap looks up each request. A row younger than CacheTime
 * goes straight to the callback handler marked "database". Otherwise any stale row is deleted, and
 * a taskThread on a cached pool downloads, downsamples, shrinks by halving, stores and posts the
 * result marked "network". saveBitmap reuses taskThread with fetch and callback turned off to
 * store a bitmap the caller supplies, while fetchBitmapCache is a synchronous lookup of the first
 * request only. All posted results reach GetImageCallback through ImgCallbackHandler.
 */
package com.pelmetra.playback;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.TypeDefine;

public class BitmapCacheManager {
    /**
     * Milliseconds; 5 * 60 * 1000 = 300000, so a row saved more than five minutes ago counts as
     * stale.
     */
    private long CacheTime = 5 * 60 * 1000;
    private final String DB_NAME = "BitmapDatabase.db";
    private final String TABLE_NAME = "SnapshotTable2";
    private final int DB_VERSION = 1;
    /**
     * Sent verbatim after "Basic " in the Authorization header, so it must hold the
     * already-encoded credentials and be set before any fetch.
     */
    private String LoginAuth;
    BitmapDBHelper mDBHelper;
    ExecutorService mCachedThreadPool;

    private GetImageCallback getImageCallback;
    /**
     * Pixel width above which taskThread halves a bitmap before storing it.
     */
    int LimitWidthOfSnapshot = 900;
    public interface GetImageCallback {
        void cbGetImage(final Message msg);
    }

    protected String TAG = "BitmapCacheManager";
    protected void LOG(String _str)
    {
        PelmetraLib.LOG(TypeDefine.LL.D,TAG,_str);
    }

    public void setGetImageCallback(GetImageCallback _getImageCallback){
        getImageCallback = _getImageCallback;
    }

    public void setLoginAuth(String _var){
        LoginAuth = _var;
    }

    /**
     * Takes milliseconds, compared directly against the age computed from
     * System.currentTimeMillis().
     */
    public void setCacheTimeh(long _var){
        CacheTime = _var;
    }

    public void deleteByUniqueId(String _uniqueId){
        mDBHelper.deleteByUniqueId(_uniqueId);
    }

    /**
     * The helper constructor does not keep the table name, so setTableName must run before
     * checkTable or any query. The last step drops any table named SnapshotTable from the same
     * database file.
     */
    public BitmapCacheManager(Context context){
        mDBHelper = new BitmapDBHelper(context, DB_NAME, null, DB_VERSION, TABLE_NAME);
        mDBHelper.setTableName(TABLE_NAME);
        mDBHelper.checkTable();
        mDBHelper.deleteTable("SnapshotTable");
    }

    /**
     * Two-pass decode: the first pass only fills options.outWidth/outHeight without allocating
     * pixels, and the second decodes at the computed sample size.
     */
    private Bitmap getBitmapFromByteArray(byte[] btArray, int reqWidth, int reqHeight){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(btArray, 0, btArray.length,options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(btArray, 0, btArray.length,options);
    }

    /**
     * Landscape images compare height with reqHeight; other images compare width with reqWidth.
     * Example: 1920x1080 against 320x240 gives round(1080/240) = round(4.5) = 5, and 480x640 gives
     * round(480/320) = 2. An image within both limits gets 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Uses a 6000 ms connect and read timeout and returns null on any failure.
     */
    private byte[] fetch(String _url){
        byte[] btPicture = null;
        btPicture = GetHttpUrlBitmap(_url,this.LoginAuth,6000);
        return btPicture;
    }

    /**
     * Returns the body only for status 200 with a Content-Type exactly equal to "image/jpeg". Any
     * other status, a content type with parameters, a missing header (which throws inside the try)
     * or any I/O error yields null.
     */
    public byte[] GetHttpUrlBitmap(String path, String login,int timeout) {
        byte[] btPicture = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Basic " + login);
            conn.setDoInput(true);
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                while( (len=inputStream.read(buffer,0,buffer.length)) != -1 ){
                    outStream.write(buffer, 0, len);
                }
                outStream.flush();
                String strContentType = conn.getContentType();
                if(strContentType.equals("image/jpeg")) {
                    btPicture = outStream.toByteArray();
                }
            }
        } catch(Exception e) {
            btPicture = null;
        }
        return btPicture;
    }

    /**
     * Re-encodes as JPEG at quality 100; bm must be non-null.
     */
    public byte[] getByteArrayFromBitmap(Bitmap bm) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        return bos.toByteArray();
    }

    /**
     * Runs fetch, shrink, save and callback in that order, mutating the given info in place. The
     * same object the caller queued is then posted as the result.
     */
    class taskThread implements Runnable{
        BitmapCacheInfo info;

        public taskThread(BitmapCacheInfo _info){
            this.info = _info;
        }

        @Override
        public void run() {
            try {
                if(info.is_taskThread_NetworkFetch){
                    LOG("taskThread -> thread = " + Thread.currentThread().getName() + ", uniqueId = " + info.uniqueId + ", url = " + info.url);
                    // imageBytes may become null here; every later step checks for that.
                    info.imageBytes = fetch(info.url);
                    if (info.imageBytes != null) {
                        info.bitmap = getBitmapFromByteArray(info.imageBytes, 320, 240);
                    }
                }else{
                    LOG("taskThread -> thread = " + Thread.currentThread().getName() + ", uniqueId = " + info.uniqueId + ", channel = " + info.channel);
                }

                // Set only when the width exceeds LimitWidthOfSnapshot, so smaller bitmaps are
                // kept and not re-encoded.
                boolean isCorp = false;
                if(info.bitmap != null){
                    int rawWidth = info.bitmap.getWidth(), rawHeight = info.bitmap.getHeight();

                    if (rawWidth > LimitWidthOfSnapshot)
                        isCorp = true;

                    // Halves both sides until the width is at most the limit. Example with limit
                    // 900: 1920x1080 becomes 960x540, then 480x270.
                    while(rawWidth > LimitWidthOfSnapshot) {
                        rawWidth = rawWidth / 2;
                        rawHeight = rawHeight / 2;
                    }

                    if (isCorp){
                        Bitmap tempBitmap = info.bitmap;

                        info.bitmap = Bitmap.createScaledBitmap(tempBitmap, Integer.valueOf(rawWidth), Integer.valueOf(rawHeight), false);

                        // Re-encodes so the stored bytes match the scaled bitmap rather than the
                        // larger original.
                        info.imageBytes = getByteArrayFromBitmap(info.bitmap);
                    }
                }

                // The save time is stored as a millisecond string, which the lookups read back
                // with Long.parseLong.
                if (info.is_taskThread_SaveDB && info.imageBytes != null) {
                    ContentValues value = new ContentValues();
                    value.put("uniqueId", info.uniqueId);
                    value.put("channel", info.channel);
                    value.put("url", info.url);
                    value.put("imageBytes", info.imageBytes);
                    info.time = Long.toString(System.currentTimeMillis());
                    value.put("time", info.time);
                    mDBHelper.addData(value);
                }

                // A posted info with from "" and null imageBytes tells the callback that the fetch
                // failed.
                if (info.is_taskThread_ImgCallback){
                    if(info.imageBytes != null){
                        info.from = "network";
                    }else{
                        info.from = "";
                    }

                    Message msg = ImgCallbackHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = info;
                    ImgCallbackHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the manager;
     * cbGetImage runs there, not on the worker threads. Messages are dropped if no callback is
     * set.
     */
    Handler ImgCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getImageCallback != null) {
                getImageCallback.cbGetImage(msg);
            }
        }
    };

    /**
     * Shutting down the pool rejects new tasks but lets running ones finish; the database is
     * closed afterwards.
     */
    public void onStop(){
        cachedThreadPoolStop();
        mDBHelper.close();
    }

    public void cachedThreadPoolStop(){
        if (mCachedThreadPool != null && !mCachedThreadPool.isShutdown()){
            LOG("cachedThreadPoolStop -> mCachedThreadPool.shutdown()");
            mCachedThreadPool.shutdown();
        }
    }

    /**
     * Returns a blank info (from "") on a miss, on a stale row without isBypassCacheTime, or when
     * the list is empty, since get(0) throws and is caught. It neither deletes stale rows nor
     * starts a fetch. Example: with the default CacheTime, a row saved six minutes ago has age
     * 360000 > 300000 and misses.
     */
    public BitmapCacheInfo fetchBitmapCache(ArrayList _DBQueryInfo){
        BitmapCacheInfo info = new BitmapCacheInfo();
        try {
            // Only the first query entry is looked up
            for (int i = 0; i < 1; i++) {
                BitmapCacheInfo DBQueryInfo = (BitmapCacheInfo)_DBQueryInfo.get(i);
                ArrayList<BitmapCacheInfo> DBAnswerInfo = mDBHelper.searchByUniqueIdAndCh(DBQueryInfo.uniqueId, DBQueryInfo.channel);
                // A row must exist AND be either fresh or bypassed; the parentheses group the
                // freshness test with the bypass flag.
                if(DBAnswerInfo.size() > 0 && (System.currentTimeMillis() - Long.parseLong(DBAnswerInfo.get(0).time) <= CacheTime || DBQueryInfo.isBypassCacheTime)) {
                    info = DBAnswerInfo.get(0);
                    info.from = "database";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return info;
    }

    /**
     * The finally block shuts the pool down after every call, so each call creates a new pool
     * here. Tasks submitted before shutdown still run to completion.
     */
    public void fetchBitmap(ArrayList _DBQueryInfo){
        try {
            if (mCachedThreadPool == null || mCachedThreadPool.isShutdown()){
                mCachedThreadPool = Executors.newCachedThreadPool();
            }

            for (int i = 0; i < _DBQueryInfo.size(); i++) {
                BitmapCacheInfo DBQueryInfo = (BitmapCacheInfo)_DBQueryInfo.get(i);
                ArrayList<BitmapCacheInfo> DBAnswerInfo = mDBHelper.searchByUniqueIdAndCh(DBQueryInfo.uniqueId, DBQueryInfo.channel);
                if(DBAnswerInfo.size() > 0 && System.currentTimeMillis() - Long.parseLong(DBAnswerInfo.get(0).time) <= CacheTime) {
                    BitmapCacheInfo info = DBAnswerInfo.get(0);
                    info.from = "database";
                    Message msg = ImgCallbackHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = info;
                    ImgCallbackHandler.sendMessage(msg);
                } else {
                    // Removing the stale row first keeps one row per key, since lookups only read
                    // the first match.
                    if(DBAnswerInfo.size() > 0){
                        mDBHelper.deleteByUniqueIdAndCh(DBQueryInfo.uniqueId, DBQueryInfo.channel);
                    }

                    // The request object itself goes to the task and is filled in and posted as
                    // the result.
                    mCachedThreadPool.execute(new taskThread(DBQueryInfo));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            mCachedThreadPool.shutdown();
        }

    }

    /**
     * Compresses on the calling thread and deletes any existing row, then stores on a new thread
     * with fetch and callback off. A bitmap wider than 900 is halved and re-encoded first, and url
     * stays "".
     */
    public void saveBitmap(int _Channel, String _UniqueId, Bitmap _Bitmap){
        try {
            BitmapCacheInfo info = new BitmapCacheInfo();
            info.channel = _Channel;
            info.uniqueId = _UniqueId;
            info.bitmap = _Bitmap;
            info.imageBytes = getByteArrayFromBitmap(info.bitmap);

            info.is_taskThread_NetworkFetch = false;
            info.is_taskThread_ImgCallback = false;

            ArrayList<BitmapCacheInfo> DBAnswerInfo = mDBHelper.searchByUniqueIdAndCh(info.uniqueId, info.channel);

            if(DBAnswerInfo.size() > 0){
                mDBHelper.deleteByUniqueIdAndCh(info.uniqueId, info.channel);
            }

            // A plain thread rather than the pool, so cachedThreadPoolStop and fetchBitmap's
            // shutdown do not affect it.
            Thread vThread = new Thread(new taskThread(info));
            vThread.start();

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
