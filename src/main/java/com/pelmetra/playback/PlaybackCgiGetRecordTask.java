/*
 * Fetches which days of a month and which minutes of a day a device has recordings for, over its
 * NetworkBk.cgi HTTP interface, and stores the parsed results in the static record data. Each
 * public request builds a Runnable that fetches, parses, stores and then fires the callback. That
 * Runnable runs either at once on a cached thread pool, or on a single worker queue that drops a
 * request while one with the same month or date key is still pending. The month path turns day
 * lists into sorted day arrays per channel, while the date path merges per-channel minute strings
 * by OR-ing hex digits.
 */
package com.pelmetra.playback;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;

public class PlaybackCgiGetRecordTask {
	////////////////////////////////////////////////////////////////////////
	private static final String TAG = "PbCgiGetRecordTask";
	////////////////////////////////////////////////////////////////////////
	private LiveOO liveOO;
	////////////////////////////////////////////////////////////////////////
	private GetRecordCallback getRecordCallback;
	////////////////////////////////////////////////////////////////////////
	private TaskQueue GetRecordQueueTask;
	/**
	 * Used only for direct runs, which may run concurrently and skip the key check that the queue
	 * applies.
	 */
	private ExecutorService GetRecordThreadPool;
	////////////////////////////////////////////////////////////////////////
	/*----------------------------------------------------
	 * Construct Function
	 * -------------------------------------------------*/
	public PlaybackCgiGetRecordTask(LiveOO liveOo, GetRecordCallback callback){
		liveOO = liveOo;
		getRecordCallback = callback;
		GetRecordQueueTask = new TaskQueue();
		GetRecordThreadPool = Executors.newCachedThreadPool();
	}
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void setLiveOO(LiveOO liveOo){
		// Requests build their URLs from this object when they run, not when they are queued, so
		// tasks already waiting also use the replacement.
		liveOO = liveOo;
	}
    //////////////////////////////////////////////////////////////////////////////////////////////
	public void stopGetRecordDataTaskAll(){
		// The worker loop exits at its next isRunning check; clearing both the list and the key
		// map lets any key be queued again, and the next addTask restarts the worker through
		// start().
		GetRecordQueueTask.running = false;
		GetRecordQueueTask.removeAllTask();
	}
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void getRecordDataByMonth(final int year, final int month, boolean isDirectRun){
		String key = getMonthTaskKey(year,month);
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				// The callback fires once the fetch returns, whether or not a response was parsed,
				// so listeners must read the stored data rather than assume it changed.
				getRecordDataByMonthRunnable(year,month);
				if(getRecordCallback!=null){
					getRecordCallback.cbGetRecordDataByMonth(year,month);
				}
			}
		};
		// Queued requests run one at a time in arrival order on the worker thread; direct ones may
		// overlap each other and the queued ones.
		if(isDirectRun){
			GetRecordThreadPool.execute(runnable);
		}
		else{
			GetRecordQueueTask.addTask(key,runnable);
		}
	}

	public void getRecordDataByDate(final int year, final int month, final int day, boolean isDirectRun){
		String key = getDateTaskKey(year,month,day);
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				getRecordDataByDateRunnable(year,month,day);
				if(getRecordCallback!=null){
					getRecordCallback.cbGetRecordDataByDate(year,month,day);
				}
			}
		};
		if(isDirectRun){
			GetRecordThreadPool.execute(runnable);
		}
		else{
			GetRecordQueueTask.addTask(key,runnable);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////
	private boolean getRecordDataByMonthRunnable(final int year, final int month){
		try{
			// Start time is the year, an encoded space and the month padded to two digits, so
			// month 3 is sent as 03.
			String StrTime = year + "%20" + (month<10?("0"+month):month);
			String StrPath = liveOO.SuperFlag? "supervisor":"power";
			String strUrl = "http://"+ liveOO.URI +"/cgi-bin/"+StrPath+"/NetworkBk.cgi?action=query&type=record_day&hdd_num=255"
					+"&channel="+ PelmetraLib.GetChannelSpaceStr(liveOO.VideoChNum) +"&start_time="+StrTime;
			Log.v(TAG,"GetDataByMonthTask("+month+") uri="+strUrl);

			String strResp = PelmetraLib.GetHttpResponse(strUrl,liveOO.LoginAuth, liveOO);
			// The raw response and the code left on liveOO are kept in the shared record data
			// before parsing, even when the response is then rejected.
			PlaybackCgiRecordData.GetRecordDayResponseCode = liveOO.iCGIRetCode;
			PlaybackCgiRecordData.GetRecordDayResponse = strResp;

			if((strResp!=null) && !PelmetraLib.isErrNoToast(strResp)){
				toGetDataByMonth(year, month, strResp);
			}
		}
		catch(Exception e){
			Log.e(TAG, "e="+ e.toString());
			e.printStackTrace();
		}
		return false;
	}

	private void toGetDataByMonth(int Year, int Month, String strData){
		try{
			// Rows are channels, with channel ch in row ch-1; columns are day numbers used
			// directly as indexes, so column 0 stays unused and days 1 to 31 fit.
			boolean[][] RecDay = new boolean[PlaybackCgiRecordData.VIDEO_CHANNEL_NUM][32];
			if(strData.indexOf("channel") > -1){
				String[] as = strData.split("\n");

				// The first two lines are skipped as header; each later line is read as
				// name=days&channel=n, so name=3;15&channel=2 marks days 3 and 15 for channel 2.
				for(int j=2; j<as.length; j++){
					String str = as[j];
					// Any line containing -1 is skipped whole; a malformed line, or a day above
					// 31, aborts only that line through the inner catch.
					if(str.indexOf("-1") == -1){ //-1= No data in this date!!
						try{
							int ch = Integer.parseInt(as[j].split("&")[1].split("=")[1]);
							String[] asDay = as[j].split("&")[0].split("=")[1].split(";");

							for(int p=0; p<asDay.length; p++){ //only day no time
								int Day = Integer.parseInt(asDay[p], 10); //1~31
								// Channels outside 1..VIDEO_CHANNEL_NUM are ignored rather than
								// indexed.
								if((ch>0) && (ch<=PlaybackCgiRecordData.VIDEO_CHANNEL_NUM)){
									RecDay[ch-1][Day] = true; //0~31
								}
							}//for(p)
						}
						catch(Exception ee){
							ee.printStackTrace();
						}
					}
				}
			}
			else{
				String[] as = strData.split("\n");
				// Without a channel field the third line alone holds the day list, which is
				// recorded for channel 1.
				if(as[2].indexOf("-1") == -1){ //-1= No data in this date!!
					String[] asDay = as[2].split("=")[1].split(";");
					for(int p=0; p<asDay.length; p++){ //only day no time
						int Day = Integer.parseInt(asDay[p], 10); //1~31
						if((1>0) && (1<=PlaybackCgiRecordData.VIDEO_CHANNEL_NUM)){
							RecDay[1-1][Day] = true; //0~31
						}
					}
				}
			}

			// Counting first sizes the array exactly, and the second pass fills it in ascending
			// day order; every channel is stored, with an empty array when it had no days.
			for(int i=0; i<RecDay.length; i++){
				boolean[] Days = RecDay[i];
				int DayCount = 0;
				for(int j=1; j<Days.length; j++){
					boolean Flag = Days[j];
					if(Flag){
						DayCount++;
					}
				}
				int[] iDays = new int[DayCount];
				int index = 0;
				for(int j=1; j<Days.length; j++){
					boolean Flag = Days[j];
					if(Flag){
						iDays[index++] = j;
					}
				}
				PlaybackCgiRecordData.setRecordMonthDataByChannel(i+1, Year, Month, iDays);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private boolean getRecordDataByDateRunnable(final int year, final int month, final int day){
		try {
			// Same padding as the month query with the day appended, so day 5 is sent as 05.
			String StrTime = year + "%20" + (month<10?("0"+month):month) + "%20" + (day<10?("0"+day):day);
			String StrPath = liveOO.SuperFlag? "supervisor":"power";
			// All channels in VideoMultiChannels are queried in one request, joined with commas.
			String Channels = PelmetraLib.getStrByArr(PlaybackCgiRecordData.VideoMultiChannels, ",");
			String strUrl = "http://"+ liveOO.URI +"/cgi-bin/"+StrPath+"/NetworkBk.cgi?action=query&type=record_min&hdd_num=255"
					+"&channel="+ Channels +"&start_time="+StrTime;
			Log.d(TAG, "getRecordDataByDateRunnable("+day+") uri="+strUrl);

			String strResp = PelmetraLib.GetHttpResponse(strUrl,liveOO.LoginAuth, liveOO);
			if((strResp!=null) && !PelmetraLib.isErrNoToast(strResp)){
				toGetDataByDate(year,month,day, strResp);
				// True only when a response was accepted and handed to the parser; the queued
				// Runnable ignores this result.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void parseDateDataByChannel(int year, int month, int day, String strData){
		HashMap<Integer,String> chDataMap = new HashMap<Integer,String>();
		try {
			// Newlines are removed so segments split across lines join up; text before the first
			// min= is dropped, and the split then yields an empty leading element that the loop
			// skips.
			strData = strData.replaceAll("\n", "");
			String tmpStr = strData.substring(strData.indexOf("min="));
			String[] strParse = tmpStr.split("min=");
			if(strParse.length > 0){
				for(int s=0;s<strParse.length;s++){
					String minStr = "";
					int channel = -1;
					if(strParse[s].isEmpty()){
						continue;
					}
					else{
						if(strParse[s].indexOf("channel=") > -1){
							// The minute string is the text before the first &; an empty channel
							// value gives 0 and one that fails to parse is set to 0, and either is
							// then dropped by the channel > 0 check.
							minStr = strParse[s].split("&")[0];
							try {
								String chStr = PelmetraLib.getCgiVal(strParse[s],"channel=");
								channel = chStr.isEmpty()? 0 : Integer.parseInt(PelmetraLib.getCgiVal(strParse[s],"channel="));
							} catch (Exception e) {
								e.printStackTrace();
								channel = 0;
							}
						}
						else{
							// A segment with no channel field is taken whole as channel 1 data.
							minStr = strParse[s];
							channel = 1;
						}
					}

					if(channel > 0){
						if(chDataMap.get(channel) != null){
							// Merge with the data already stored for this channel by OR-ing each hex digit
							String oldStr = chDataMap.get(channel);
						 	// The merge walks the old string's length, keeping ; separators and
						 	// OR-ing each hex digit with the new one at the same position, so old
						 	// 3;0 and new 5;8 give 7;8; a new string shorter than the old one
						 	// throws and ends parsing through the outer catch.
						 	int infoLen = oldStr.length();
						 	String infoStr = "";
							for(int i=0; i<infoLen; i++){
								String oldInfo = oldStr.substring(i,i+1);
								if(oldInfo.equals(";")){
									infoStr += ";";
								}
								else{
									Integer old = Integer.decode("0x" + oldInfo);
									Integer now = Integer.decode("0x" + minStr.substring(i,i+1));
									Integer info = old | now;
									infoStr += Integer.toHexString(info);
								}
							}

							minStr = infoStr;
						}

						//Now minStr is a totally minute(by hour) string!!
						chDataMap.put(channel, minStr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Storing runs outside the try, so channels parsed before an exception are still written.
		for(Map.Entry<Integer, String> entry: chDataMap.entrySet()){
			PlaybackCgiRecordData.setRecordDateDataByChannel(entry.getKey(), year,month,day, entry.getValue());
		}
	}

	private void toGetDataByDate(int year, int month, int day, String strData){
		try {
			parseDateDataByChannel(year,month,day, strData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////
	private String getMonthTaskKey(int year, int month){
		// Calendar months are zero-based, hence month-1; the day is fixed at 1 so every request
		// for the same month formats to the same key.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return PlaybackCgiRecordData.sMonthFormat.format(c.getTime());
	}

	/**
	 * The date key lets the queue drop a repeat request for a day while one for that day is still
	 * pending.
	 */
	private String getDateTaskKey(int year, int month, int day){
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		return PlaybackCgiRecordData.sDateFormat.format(c.getTime());
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	class TaskQueue{
		private final String TAG = "TaskQueue";
		/**
		 * FIFO list that is also the monitor guarding the thread field, the running check in
		 * isRunning and the key map.
		 */
		private LinkedList<Runnable> tasks = new LinkedList<Runnable>();

		private Runnable internalRunnable = new InternalRunnable();
		private Thread thread;
		private boolean running = false;
		/**
		 * Maps each key to its queued or running task; an entry stays until the task finishes, so
		 * a repeat key is rejected during the run as well.
		 */
		private HashMap<String, Runnable> tasksHashMap = new HashMap<String, Runnable>();

		public void start(){
			synchronized(tasks){
				// A new daemon thread is made only when none is recorded; isRunning clears that
				// field once the loop sees running false, so a later start creates a fresh worker.
				if (!running || (thread == null)){
					running = true;
					if (thread == null){
						thread = new Thread(internalRunnable);
						thread.setDaemon(true);
						thread.start();
					}
				}
			}
		}

		public void stop(){
			running = false;
		}

		public void addTask(String key,Runnable task){
			synchronized(tasks){
				// Duplicate keys are ignored without notice; notify wakes the worker if it is
				// blocked in getNextTask.
				if(null == tasksHashMap.get(key)){
					tasksHashMap.put(key, task);
					tasks.addLast(task);
					tasks.notify();
				}
			}
			start();
		}

		public void removeTaskByKey(String key){
			synchronized(tasks){
				Runnable runnable = tasksHashMap.get(key);
				if(runnable != null){
					tasks.remove(runnable);
				}
				tasksHashMap.remove(key);
			}
		}

		private void removeTask(Runnable task){
			synchronized(tasks){
				for(Map.Entry<String, Runnable> entry: tasksHashMap.entrySet()){
					String key = entry.getKey();
					// Matched by value because the key is not passed in; only the first matching
					// entry is removed.
					if(entry.getValue().equals(task)){
						tasksHashMap.remove(key);
						break;
					}
				}
			}
		}

		public void removeAllTask(){
			synchronized(tasks){
				tasksHashMap.clear();
				tasks.clear();
			}
		}

		private Runnable getNextTask(){
			synchronized(tasks)	{
				if(tasks.isEmpty()){
					try {
						// Waits once; if woken with the list still empty, removeFirst throws and
						// null is returned, which internalRun logs before looping.
						tasks.wait();
					} catch (InterruptedException e) {
						Log.e(TAG, "Task interrupted", e);
						this.stop();
					}
				}
				try {
					return tasks.removeFirst();
				} catch (NoSuchElementException e) {
					return null;
				}
			}
		}

		private boolean isRunning(){
			synchronized(tasks){
				if(!running){
					thread = null;
				}
				return running;
			}
		}

		private void internalRun(){
			while (isRunning()){
				Runnable task = getNextTask();
				try{
					if(task != null){
						task.run();
						// The key is released only after run returns; if run throws, this is
						// skipped and the key stays in the map, so that key cannot be queued again
						// until removeAllTask.
						removeTask(task);
						Thread.yield();
					} else {
						Log.e(TAG, "Task is null");
					}
				} catch (Throwable t){
					Log.e(TAG, "Task threw an exception", t);
				}
			}
		}

		private class InternalRunnable implements Runnable{
			@Override
			public void run() {
				internalRun();
			}
		}
	}//end-class
	////////////////////////////////////////////////////////////////////////
	public interface GetRecordCallback{
		/**
		 * Both are called on the thread that ran the task, either the queue worker or a pool
		 * thread, not the UI thread.
		 */
		void cbGetRecordDataByMonth(int year, int month);
		void cbGetRecordDataByDate(int year, int month, int day);
	}
	////////////////////////////////////////////////////////////////////////
}
