/*
 * Caches per-day and per-month recording data for playback, keyed first by a formatted date string
 * and then by channel number, and combines several channels' entries on read. Setters create the
 * outer maps lazily, and the clear methods drop them, so getters return null until the next set.
 * The selected channel combination is kept in the shared static VideoMultiChannels, where values
 * above zero are channel numbers starting at 1 and zero marks an empty slot. Day strings from
 * several channels are merged by OR-ing hex digits position by position; month arrays are merged
 * by union without duplicates.
 */
package com.pelmetra.playback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PlaybackCgiRecordData {

	// 存放日期資料格式
	public static final SimpleDateFormat sMonthFormat = new SimpleDateFormat("yyyy-MM");
	/**
	 * Day keys use this pattern and month keys use sMonthFormat; month and day are zero-padded, so
	 * equal dates always give equal keys.
	 */
	public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	public static int VIDEO_CHANNEL_NUM = 36;
	/**
	 * Sixteen slots; getSubChannelNumbers, getSubChannel and getMulitChannelSelected read only the
	 * slots above zero.
	 */
	public static int[] VideoMultiChannels = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // 記錄多當前播放的 不同通道 的組合
	public static long CurrentPlayTime = 0;

	/**
	 * Returns the first slot holding the channel, or -1; passing 0 matches the first empty slot.
	 */
	public static int getChannelIndex(int channel) {
		for (int i = 0; i < VideoMultiChannels.length; i++)
			if (channel == VideoMultiChannels[i])
				return i;
		return -1;
	}

	/**
	 * Index chn-1 is set for each selected channel from 1 to channel; e.g. slots {2,5,0,...} with
	 * channel 4 give [false,true,false,false], and 5 is dropped as out of range.
	 */
	public static boolean[] getMulitChannelSelected(int channel){
		boolean[] setChannels = new boolean[channel];
		for (int i = 0; i < setChannels.length; i++)
			setChannels[i] = false;
		for (int chn : VideoMultiChannels)
			if (chn > 0 && chn <= channel)
				setChannels[chn-1] = true;
		return setChannels;
	}

	// [Channel][Data]
	// [0][0xfffff]
	// [1][0x00000]
	public static HashMap<String, HashMap<Integer, String>> recordDateDataAllChannel;
	// [Channel][Data]
	// [0][0xfffff]
	// [1][0x00000]
	public static HashMap<String, HashMap<Integer, int[]>> recordMonthDataAllChannel;

	// set data(多)
	public static void setRecordDateDataByChannel(int channel, int year, int month, int day, String data) {
		// Null or empty data is ignored, so an existing entry for that day and channel stays.
		if (data == null || data.isEmpty()) return ;
		if (recordDateDataAllChannel == null)
			recordDateDataAllChannel = new HashMap<String, HashMap<Integer, String>>();

		String key = getRecordDateKey(year, month, day);
		HashMap<Integer, String> recordDateDataChannels = recordDateDataAllChannel.get(key);
		if (recordDateDataChannels == null)
			recordDateDataChannels = new HashMap<Integer, String>();
		// A later call for the same day and channel replaces the earlier string.
		recordDateDataChannels.put(channel, data);
		recordDateDataAllChannel.put(key, recordDateDataChannels);
	}
	// get data(多)
	public static String getRecordDateDataByChannel(int[] channels, int year, int month, int day) {
		String result = null;
		if (recordDateDataAllChannel == null) return result;
		if (channels == null || channels.length <= 0) return result;
		String key = getRecordDateKey(year, month, day);
		HashMap<Integer, String> recordDateDataChannels = recordDateDataAllChannel.get(key);
		if (recordDateDataChannels == null) return null;
		// Channels at or below zero are skipped; the first positive channel's string (null if it
		// has none) starts the result, each later one is OR-merged in, and an empty merge leaves
		// the result unchanged.
		for (int i=0; i<channels.length; i++) {
			int chn = channels[i];
			if (chn <= 0) continue;
			if (result == null)
				result = recordDateDataChannels.get(chn);
			else {
				String newdata = mergeRecordDateData(result, recordDateDataChannels.get(chn));
				if (newdata != null && !newdata.isEmpty())
					result = newdata;
			}
		}
		return result;
	}

	public static String getRecordDateKey(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// month is 1-based here while Calendar months start at 0, hence month-1; the time fields
		// keep their current values but the pattern drops them.
		cal.set(year, month-1, day);
		return sDateFormat.format(cal.getTime());
	}

	public static int getSubChannelNumbers() {
		int ret = 0;
		if (VideoMultiChannels != null)
			for (int i=0; i<VideoMultiChannels.length; i++) {
				if (VideoMultiChannels[i] > 0)
					ret++;
			}
		return ret;
	}

	public static String getSubChannel() {
		String ret = null;
		if (VideoMultiChannels != null)
			for (int i=0; i<VideoMultiChannels.length; i++) {
				if (VideoMultiChannels[i] > 0) {
					// Builds a comma list such as "3,7" from slots {3,0,7,...}; stays null when no
					// slot is above zero.
					if (ret == null)
						ret = (VideoMultiChannels[i]) + "";
					else
						ret = ret + "," + (VideoMultiChannels[i]);
				}
			}
		return ret;
	}

	public static String getRecordMonthKey(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Day fixed at 1, so the key depends only on year and month.
		cal.set(year, month-1, 1);
		return sMonthFormat.format(cal.getTime());
	}

	// set data(多)
	public static void setRecordMonthDataByChannel(int channel, int year, int month, int[] data) {
		if (data == null) return ;
		if (recordMonthDataAllChannel == null)
			recordMonthDataAllChannel = new HashMap<String, HashMap<Integer, int[]>>();

		String key = getRecordMonthKey(year, month);
		HashMap<Integer, int[]> recordMonthDataChannels = recordMonthDataAllChannel.get(key);
		if (recordMonthDataChannels == null)
			recordMonthDataChannels = new HashMap<Integer, int[]>();
		recordMonthDataChannels.put(channel, data);
		recordMonthDataAllChannel.put(key, recordMonthDataChannels);
	}

	// get data(多)
	public static int[] getRecordMonthDataByChannels(int[] channels, int year, int month) {
		// Starting from an empty array makes the result non-null whenever the month has a map,
		// even if no listed channel has data.
		int[] result = new int[0];
		if (recordMonthDataAllChannel == null) return null;
		if (channels == null || channels.length <= 0) return null;
		String key = getRecordMonthKey(year, month);
		HashMap<Integer, int[]> recordMonthDataChannels = recordMonthDataAllChannel.get(key);
		if (recordMonthDataChannels == null) return null;
		for (int i=0; i<channels.length; i++) {
			int chn = channels[i];
			if (chn <= 0) continue;
			// Each channel's array is unioned into the result.
			result = mergeArray(result, recordMonthDataChannels.get(chn));
		}
		return result;
	}

	// Clear
	public static void clearRecordDateDataAllChannel() {
		if (recordDateDataAllChannel != null) {
			for (Map.Entry<String, HashMap<Integer, String>> entry : recordDateDataAllChannel.entrySet()) {
				HashMap<Integer, String> themap = entry.getValue();
				if (themap != null) {
					for (Map.Entry<Integer, String> entry2 : themap.entrySet()) {
						String s2 = entry2.getValue();
						s2 = null;
						entry2.setValue(null);
					}
					themap.clear();
				}
			}
			recordDateDataAllChannel.clear();
			// Nulling the field makes the next setter build a fresh map.
			recordDateDataAllChannel = null;
		}
	}

	// Clear
	public static void clearRecordMonthDataAllChannel() {
		if (recordMonthDataAllChannel != null) {
			for (Map.Entry<String, HashMap<Integer, int[]>> entry : recordMonthDataAllChannel.entrySet()) {
				HashMap<Integer, int[]> themap = entry.getValue();
				if (themap != null) {
					for (Map.Entry<Integer, int[]> entry2 : themap.entrySet())
						entry2.setValue(null);
					themap.clear();
				}
			}
			recordMonthDataAllChannel.clear();
			recordMonthDataAllChannel = null;
		}
	}

	// 合併多個紀錄
	private static String mergeRecordDateData(String str1, String str2) {
		// Walks str1 one character at a time: ';' is copied, any other character is read as a hex
		// digit and OR-ed with the digit at the same index in str2; e.g. "a;3" with "5;4" gives
		// "f;7". If parsing fails or str2 is shorter, the exception is printed and the characters
		// built so far are returned.
		String result = "";
		try {
			for (int i=0; i<str1.length(); i++) {
				String s1 = str1.substring(i, i+1);
				if (s1.equals(";")) {
					result = result + ";";
					continue;
				}
				int data1 = (Integer) Integer.decode("0x" + s1);
				int data2 = (Integer) Integer.decode("0x" + str2.substring(i, i+1));
				int mergeOne = data1 | data2;
				result = result + Integer.toHexString(mergeOne);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 組合兩個陣列
	private static int[] mergeArray(int[] A, int[] B) {
		int aLen = A==null?0:A.length;
		int bLen = B==null?0:B.length;
		// If one array is null, a copy of the other is returned; if both are null, null is
		// returned.
		if (A==null)
			return (int[])clone(B);
		if (B==null)
			return (int[])clone(A);
		int[] C = new int[aLen + bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		// Concatenates both arrays, then removes duplicates.
		return removeDuplicates(C);
	}

	private static int[] clone(int[] src) {
		if (src == null) return null;
		return (int[]) src.clone();
	}

	// 去除重複的值
	private static int[] removeDuplicates(int[] arr) {
		// The output follows HashSet iteration order, not input order.
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < arr.length; i++)
			set.add(arr[i]);
		int resArr[] = new int[set.size()];
		int index = 0;
		Iterator<Integer> iterator = set.iterator();
		while (iterator.hasNext())
			resArr[index++] = iterator.next();
		return resArr;
	}

	// GetRecord cgi 執行結果
	public static int GetRecordDayResponseCode = 0;
	public static String GetRecordDayResponse = "";
	public static int getRecordDayResponseCode(){
		return GetRecordDayResponseCode;
	}
	public static String getRecordDayResponse(){
		return GetRecordDayResponse;
	}
}
