/*
 * Opens the file handed over by the launching intent and copies its bytes to a fixed archive path
 * on external storage. It then unpacks that archive and reads a start time and channel from the
 * unpacked file's name. These values and the unpacked path go into static fields of
 * PlaybackDownload, which must be set before that activity is started. If the copy or the
 * unpacking yields nothing, an alert is shown and OK closes this activity.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.pelmetra.playback.PlaybackDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PbFromApp extends Activity implements TypeDefine {
	
	/**
	 * Set in onCreate before createFileFromInputStream runs, since that method builds its folder
	 * path from it.
	 */
	File SDCardDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("QQ", "PbFromApp onCreate()");
		try {
			Intent intent = getIntent();
			Uri uri = intent.getData();
			ContentResolver resolver = getContentResolver();
	        InputStream is = resolver.openInputStream(uri);
	        if( is == null ) {
	        	Log.e("QQ", "is == null");
	        } else {
	        	//1. create file from stream
	        	SDCardDir = Environment.getExternalStorageDirectory();
	        	// Every opened file is copied to this same path, so each one overwrites the
	        	// previous copy.
	        	String avzPath = SDCardDir + "/EagleEyes/temp.avz";
	        	File avzFile = createFileFromInputStream(is, avzPath);
	        	is.close();
	        	
	        	//2. unzip avz
	        	if( avzFile != null && avzFile.exists() ) { //确定创建了有效的文件             
	        		String unzip_folder = SDCardDir + "/EagleEyes/temp/";
	        		// Returns the path of the unpacked file, or null, which falls through to the
	        		// alert below.
	        		String avcPath = PelmetraZip.AvzUnZip(avzPath, unzip_folder);
	        		Log.w("QQ", "avcPath = " + avcPath);
	        		if( avcPath != null ) {
	        			//3. get spec from avc file name
		        		String StartTime = "";
		        		int ch = 0;
		        		String avcFileName;
		        		try {
			        		avcFileName = avcPath.substring(avcPath.lastIndexOf("/") + 1);
			        		Log.w("QQ", "avcFileName = " + avcFileName);
	    					// The extension is dropped and the name split on underscores. Only
	    					// four parts, with an eight-character first part and a six-character
	    					// second part, are parsed; otherwise StartTime stays empty and ch
	    					// stays 0.
	    					String[] arr = avcFileName.replace(".avc", "").split("_");
			                if(arr.length == 4 && arr[0].length() == 8 && arr[1].length() == 6) {
			                	// The first part is split 4/2/2 with slashes, the second 2/2/2
			                	// with colons, and the two are joined by a space.
			                	String sDate = arr[0].substring(0, 4) + "/" + 
			                			arr[0].substring(4, 6) + "/" + 
			                			arr[0].substring(6, 8);
			                	String sTime = arr[1].substring(0, 2) + ":" + 
			        					arr[1].substring(2, 4) + ":" + 
			        					arr[1].substring(4, 6);
			                	StartTime = sDate + " " + sTime;
			        			// A non-numeric third part throws here and is caught below,
			        			// leaving StartTime already set but ch at 0.
			        			ch = Integer.parseInt(arr[2]);
			                }
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        		Log.i("QQ", "StartTime = " + StartTime + ", ch = " + ch);
		        		//4. call PlaybackDownload
		        		LiveOO o = new LiveOO();
	                    PlaybackDownload.o = o;
						PlaybackDownload.IsFilePlayback = true; //it is a file, not stream
						PlaybackDownload.SelectedIndex = 0;
						PlaybackDownload.StartTime = StartTime;
						PlaybackDownload.EndTime = "";
						// A channel below 1, including the unparsed default of 0, is passed on as
						// 1.
						PlaybackDownload.VideoChannel = (ch < 1)?1:ch;
						PlaybackDownload.FromPushNotifyFlag = false;
						PlaybackDownload.CleaBadgeNumberFlag = false;
		                PlaybackDownload.FilePlaybackPath = avcPath;
	                    Intent intent2 = new Intent(this, PlaybackDownload.class);
	                    startActivity(intent2);
	                    // Finishing removes this activity, so returning from playback does not
	                    // land back here.
	                    finish();
	                    return;
	        		}
	        	}
        		// Reached when the copy failed or PelmetraZip.AvzUnZip returned null.
        		PelmetraLib.NewAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(R.string.alert)
                .setMessage("It's not a EagleEyes Video Event file.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	finish();
                    }
                })
                .show();
	        }			
		} catch (Exception e) {
			// Any exception, such as a failed openInputStream, is only logged, and no dialog is
			// shown.
			PelmetraLib.ELog(this, "onCreate()", e);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("QQ", "PbFromApp onStart()");
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
    /**
     * 从输入流中获取文件
     * 
     * @param inputStream
     * @param avzPath
     * @return the created file, or null on an I/O error
     */
	private File createFileFromInputStream(InputStream inputStream, String avzPath) {
        try {
			File file = new File(SDCardDir + "/EagleEyes");
			if( !file.exists() ) {
				// mkdir creates only this last folder level, not missing parents.
				file.mkdir(); //新建資料夾
			}
            File file1 = new File(avzPath);
            OutputStream outputStream = new FileOutputStream(file1);
            byte buffer[] = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams.
            while (((length = inputStream.read(buffer)) > 0)) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();

            return file1;
        } catch (IOException e) {
            Log.e("GG", "createFileFromInputStream -> " + e.toString());
            e.printStackTrace();
            // The null return makes onCreate show the alert.
            return null;
        }
    }	
}
