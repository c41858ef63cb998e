/*
 * Handles push intents: registration results and device event messages, which it turns into an
 * alarm sound, a toast and a notification-bar entry. onReceive passes every intent to
 * runIntentInService, which either forwards it to Push_GCMService or calls OnMessage directly.
 * OnMessage sends a registration id to OnRegistered and any other extras to handleMessage.
 * handleMessage checks the message's register id against the stored one, looks the MAC up in the
 * saved device lists through checkMacNotInDeviceList, and records Live and playback events in a
 * saved trigger list. The lookup hands its results back through static fields, so values carry
 * over from one message to the next.
 */
package push.lite.pelmetra.com;

import com.pelmetra.main.EagleEyes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class Push_GCMReceiver extends BroadcastReceiver implements TypeDefine {
	private static final String TAG = "Push_GCMReceiver";

	/**
	 * Context of the latest handled message. The toast handler reads it, so handleMessage sets it
	 * before posting the toast.
	 */
	private static Context mContext;
	private static SharedPreferences settings;

	private static String ToastMsg;
	/**
	 * These fields are filled by a successful MAC lookup and read by handleMessage when it builds
	 * a trigger item. A lookup that loads nothing leaves the values from an earlier message in
	 * place.
	 */
	private static String NewPushMethod;
	private static String CloudUUID;
	private static String Version; // Upgrade need

	private static String VideoTitle;
	private static String VideoUser;
	private static String VideoPass;
	private static String VideoIp;
	private static String VideoPort;
	private static String AudioEnable;

	private static int ListIndex = 0;
	
	/**
	 * Sends logging through PelmetraLib and discards any exception it throws, so a logging failure
	 * does not stop message handling.
	 */
	private static void LOG(LL LogLevel, String log) {
		try {
			PelmetraLib.LOG(LogLevel, TAG, log);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive() intent=" + intent);

		runIntentInService(context, intent);
	}

	static void runIntentInService(Context context, Intent intent) {
		Log.i(TAG, "runIntentInService()");
		if (Build.VERSION.SDK_INT >= 26) { // Android 8.0+: handle directly instead of starting the service
			OnMessage(context, intent);
		} else {
			// The same intent is retargeted at a service whose class name is built from the app's
			// package name, e.g. package a.b gives a.b.Push_GCMService.
			String className = context.getPackageName() + ".Push_GCMService";
			intent.setClassName(context, className);
			Log.i(TAG, "runIntentInService() startService -> Push_GCMService");
			context.startService(intent);
		}
	}

	/**
	 * A null bundle is ignored. A bundle with a registration_id key is a registration result even
	 * when the key holds null; in that case nothing happens and the bundle does not fall through
	 * to handleMessage.
	 */
	static void OnMessage(Context context, Intent intent) {
		Log.i(TAG, "Push_GCMReceiver onMessage()");
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "bundle=" + bundle);
		if (bundle != null) {
			if (bundle.containsKey("registration_id")) {
				String deviceRegistrationID = bundle.getString("registration_id");
				Log.d(TAG, "registration_id = " + deviceRegistrationID);
				if (deviceRegistrationID != null) {
					Log.d(TAG, "First onRegistered!!");
					OnRegistered(context, deviceRegistrationID);
				}
			} else {
				handleMessage(context, bundle);
			}
		}
	}

	/**
	 * Marks the device as registered with GCMRegistrar at once, then saves the id and reports the
	 * result on a worker thread. The UPDATE_UI broadcast carries Status 1 when the id was
	 * committed and Status 4 when saving threw.
	 */
	static void OnRegistered(Context context, String registrationId) {
		Log.i(TAG, "Push_GCMReceiver onRegistered() regId = " + registrationId);
		final String regId = registrationId;

		GCMRegistrar.setRegisteredOnServer(context, true);

		Thread t = new Thread(new Runnable() {
			public void run() {
				Intent updateUIIntent = new Intent("com.pelmetra.UPDATE_UI");
				try {
					LOG(LL.W, "Save regId to pref.");
					SharedPreferences settings = Push_Prefs.get(context);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("deviceRegistrationID", regId);
					// commit writes synchronously, so the success broadcast only follows a
					// finished write.
					editor.commit();

					updateUIIntent.putExtra("Status", 1);
					LOG(LL.W, "context.sendBroadcast()");
					context.sendBroadcast(updateUIIntent);
				} catch (Exception exception) {
					LOG(LL.W, "Registration error " + exception.getMessage());
					updateUIIntent.putExtra("Status", 4);
					context.sendBroadcast(updateUIIntent);
				}
			}
		});
		t.start();
	}

	/**
	 * Any failure is caught and logged at the end, and the message is then dropped. For example, a
	 * missing registerid extra throws on the equals check below.
	 */
	private static void handleMessage(Context context, Bundle extras) {
		Intent launchIntent;
		try {
			LOG(LL.I, "onMessage()");
			LOG(LL.I, "onMessage() extras(" + extras.size() + ")=" + extras.toString());
			mContext = context;
			String registerid = extras.getString("registerid");
			String play = extras.getString("play");
			// Title and body arrive Base64 encoded. When decoding gives null or an empty string,
			// the raw extra is used as is.
			String title = Base64CoderPush.decodeString(extras.getString("title"));
			if (title == null || title.equals("")) {
				title = extras.getString("title");
			}
			String msg_body = Base64CoderPush.decodeString(extras.getString("msg_body"));
			if (msg_body == null || msg_body.equals("")) {
				msg_body = extras.getString("msg_body");
			}
			String mac = extras.getString("mac");
			String channel = extras.getString("channel");
			String fire_time = extras.getString("fire_time");
			String lock_time = extras.getString("lock_time");
			if (lock_time != null && !lock_time.equals("")) {
				lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
			}
			String server_time = extras.getString("server_time");
			if (server_time != null && !server_time.equals("")) {
				server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
				// With no lock_time, the converted server_time fills it, so a message carrying
				// only server_time shows that time for both.
				if (lock_time == null || lock_time.equals("")) {
					lock_time = server_time;
				}
			}
			String badge = extras.getString("badge");
			String eServerFrom = extras.getString("ServerFrom");
			
			String guard = extras.getString("guard"); // FORCE_OFF
			// Must be loaded before checkMacNotInDeviceList runs, since the lookup reads this
			// static field and does not load it itself.
			settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			SharedPreferences prefs = Push_Prefs.get(context);
			// Register id saved by OnRegistered. A message is acted on only when its registerid
			// equals this value.
			String DevRegisterID = prefs.getString("deviceRegistrationID", null);

			// =============== Debug LOG ===============
			LOG(LL.I, "ServerFrom=" + eServerFrom);
			LOG(LL.I, "registerid=" + registerid);
			LOG(LL.I, "EagleEyes ID=" + DevRegisterID);
			LOG(LL.I, "play=" + play);
			LOG(LL.I, "title=" + title);
			LOG(LL.I, "msg_body=" + msg_body);
			LOG(LL.I, "mac=" + mac);
			LOG(LL.I, "channel=" + channel);
			LOG(LL.I, "server_time=" + server_time);
			LOG(LL.I, "fire_time=" + fire_time);
			LOG(LL.I, "lock_time=" + lock_time);
			LOG(LL.I, "badge=" + badge);
			LOG(LL.I, "guard=" + guard);
			// =========================================
			if (registerid.equals(DevRegisterID)) {

				// =============== Multi language ===============
				if (msg_body.equals("Push Video ON")) {
					// Known fixed English bodies are replaced by localized strings; any other body
					// is shown unchanged.
					msg_body = context.getString(R.string.push_on);
				} else if (msg_body.equals("Push Video OFF")) {
					msg_body = context.getString(R.string.push_off);
				} else if (msg_body.equals("Push Video Alarm!")) {
					msg_body = context.getString(R.string.push_alarm);
				} else if (msg_body.equals("remove from push notification database")) {
					msg_body = context.getString(R.string.db_removed);
				}

				// =============== Check New Push Video ===============
				boolean NewPushVideoRule = false;
				String ServerFrom = "push.server.example";
				// A non-empty ServerFrom extra sets the flag passed to Push_Remove to true and
				// uses that server. Without it, the flag stays false and the default server name
				// is used.
				if (eServerFrom != null && !eServerFrom.equals("")) { // contain
																		// ServerFrom
					NewPushVideoRule = true;
					ServerFrom = eServerFrom;
				}
						
				// =============== Check MAC is isnot in AddressBook. ===============
				LOG(LL.I, "START!  Play = " + play);
				// The lookup sets ListIndex to the split position of the matched entry, which
				// starts at 1 because element 0 is the empty text before the first marker. For
				// example, "###KELVIN###A###KELVIN###B" matching B gives ListIndex 2, so it is stored
				// as index 1. ListIndex stays 0 when nothing loads.
				ListIndex = 0;
				if (play.equals("Message")) {
					// A FORCE_OFF message takes the current time. When its device is found, it
					// asks Push_ForceOff to turn push video off for that entry, passing whether
					// the match came with a CloudUUID. ListIndex is reset to 0 afterwards.
					if (guard!=null && guard.equals("FORCE_OFF")) {
						LOG(LL.E, "FORCE_OFF --> "+ListIndex);
						lock_time = PelmetraLib.getCurrentTime();
						if (!checkMacNotInDeviceList(mac, play)) {
							Push_ForceOff.setRegPushVideoOff(context, ListIndex, CloudUUID != null && !CloudUUID.equals(""));
							DeviceList.PushToRefresh = true;
						}
						ListIndex = 0;
					} else if (mac != null && !mac.equals("")) {
						if (checkMacNotInDeviceList(mac, play)) {
							LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook. [msg]\n" + msg_body);
							new Push_Remove(context, mac, registerid, NewPushVideoRule, ServerFrom);
							return;
						}
					}
				} else {
					// For every other play value, an unknown device ends handling, and Push_Remove
					// is called only when there is a MAC. Play values containing Cloud are never
					// looked up and always count as known.
					if (checkMacNotInDeviceList(mac, play)) {
						LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook.\n" + msg_body);
						if (mac != null && !mac.equals("")) {
							new Push_Remove(context, mac, registerid, NewPushVideoRule, ServerFrom);
						}
						return;
					} else {
						if (channel == null) {
							// A known device with no channel extra defaults to channel 1.
							channel = "1";
						}
					}
				}
				
				// =============== Play Gnip & Notify Bar ===============
				String sm_vibrate = settings.getString("SM_VIBRATE", "");
				String sm_alarm_voice = settings.getString("SM_ALARM_VOICE", "");
				// The alarm sound plays when SM_ALARM_VOICE is unset, empty or true.
				if ("".equals(sm_alarm_voice) || "true".equals(sm_alarm_voice)) {
					PelmetraLib.PlayAlarmVoice(context, 0);
				}
				// Example: with badge 3 and title Door, the notification title is the app title
				// followed by (3) Door. The toast reads Door(3), then the body, then the time on
				// later lines.
				String NotifyTile = context.getString(R.string.app_title, "EagleEyes");
				ToastMsg = title;
				if (badge != null) {
					NotifyTile += "(" + badge + ")";
					ToastMsg += "(" + badge + ")";
				}
				NotifyTile += " " + title;
				String NotifyTime = "";
				ToastMsg += "\n" + msg_body;

				// Live and DownloadPlayBack events use this id plus one, so they get a different
				// id from all other kinds, which share this one.
				int NotifyId = 85113600;
				// ========== PUT ==========
				if (play.equals("Message")) {
					if (lock_time != null) {
						NotifyTime = lock_time;
						ToastMsg += "\n" + lock_time;
					}
					launchIntent = new Intent(context, Push_Empty2.class);
					launchIntent.putExtra("msg_body", "");
				} else if (play.equals("DownloadPlayBack") || play.equals("Live")) {
					if (server_time != null) {
						NotifyTime = server_time;
						ToastMsg += "\n" + server_time;
					}
					LOG(LL.I, "PUT!!! SelectedIndex = " + (ListIndex - 1));
					LOG(LL.I, "Check -> AliveFlag = " + Push_StartList.AliveFlag);
					NotifyId = NotifyId + 1;
					launchIntent = new Intent(context, Push_StartList.class);
					if(PelmetraLib.SDK_API_24){
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					Push_StartList.RefreshFlag = false;

					// Each item is "###KELVIN###" + key + fields joined by "@@@KELVIN@@@". The key is
					// CloudUUID if set, otherwise ListIndex - 1. The new item goes first, and
					// older items with the same key are dropped, so the list is newest-first with
					// one item per device.
					String strTrigger = "###KELVIN###";
					// Local matches clear CloudUUID, so their key is ListIndex - 1; the first
					// stored local entry, for example, gets key 0.
					if (CloudUUID != null && !CloudUUID.equals("")) {
						strTrigger += CloudUUID;
					} else {
						strTrigger += (ListIndex - 1);
					}
					strTrigger += "@@@KELVIN@@@" + NotifyTile;
					strTrigger += "@@@KELVIN@@@" + msg_body;
					strTrigger += "@@@KELVIN@@@" + NotifyTime;
					strTrigger += "@@@KELVIN@@@" + play;
					strTrigger += "@@@KELVIN@@@" + server_time;
					strTrigger += "@@@KELVIN@@@" + channel;
					strTrigger += "@@@KELVIN@@@" + mac;
					strTrigger += "@@@KELVIN@@@" + VideoTitle;
					strTrigger += "@@@KELVIN@@@" + VideoUser;
					strTrigger += "@@@KELVIN@@@" + VideoPass;
					strTrigger += "@@@KELVIN@@@" + VideoIp;
					strTrigger += "@@@KELVIN@@@" + VideoPort;
					strTrigger += "@@@KELVIN@@@" + AudioEnable;
					strTrigger += "@@@KELVIN@@@" + NewPushMethod;

					String pref_trigger_list = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
					if (!pref_trigger_list.equals("")) {
						String[] arrTrigger = pref_trigger_list.split("###KELVIN###");
						for (int i = 1; i < arrTrigger.length; i++) { // index:0 is empty
							// Saved keys longer than 10 characters are treated as cloud UUIDs and
							// all others as integer indexes. A short key that is not a number
							// makes parseInt throw; the outer catch then ends handling, so neither
							// the list nor the notification is produced.
							if (arrTrigger[i].split("@@@KELVIN@@@")[0].length() > 10) { // cloud uuid
								String uuid = arrTrigger[i].split("@@@KELVIN@@@")[0];
								if (uuid.equals(CloudUUID)) {
									LOG(LL.W, "filter : " + uuid + ", title:"
											+ arrTrigger[i].split("@@@KELVIN@@@")[1]);
								} else {
									strTrigger += "###KELVIN###" + arrTrigger[i];
								}
							} else {
								int index = Integer.parseInt(arrTrigger[i].split("@@@KELVIN@@@")[0]);
								if ((ListIndex - 1) == index) {
									LOG(LL.W, "filter : " + index + ", title:"
											+ arrTrigger[i].split("@@@KELVIN@@@")[1]);
								} else {
									strTrigger += "###KELVIN###" + arrTrigger[i];
								}
							}
						}
					}
					// The rebuilt list replaces the stored one in full.
					settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", strTrigger)
							.commit();

				} else {
					if (lock_time != null) {
						NotifyTime = lock_time;
						ToastMsg += "\n" + lock_time;
					}

					// While DeviceList is running, any play except Upgrade flags the address book
					// for re-sync and a tap opens Push_Empty2. Otherwise a tap opens
					// Push_CloudSync.
					if ( DeviceList.RUNING){
						if (!play.equals("Upgrade")) {
							LOG(LL.I, "re-sync. address book");
							DeviceList.PushToRefresh = true;
						}
						LOG(LL.I, "DeviceList.RUNING new Intent(this, Push_Empty2.class);");
						launchIntent = new Intent(context, Push_Empty2.class);
						
						// When the Wi-Fi QR code flow is waiting for a confirm id, this message
						// signals CloudWizard's add-device handler.
						if (EagleEyes.IsWiFiQRCode && CloudWizard.IsWaitQRCodeConfirmId) {
							LOG(LL.I, "CloudWizard.QRCodeConfirmId = " + CloudWizard.QRCodeConfirmId);
							LOG(LL.E, "Go finish()!!! " + CloudWizard.QRCodeConfirmId);
							CloudWizard.QRCodeWiFiAddDeviceOkHandler.sendEmptyMessage(0); 
						}
					}else {
						LOG(LL.I, "!DeviceList.RUNING new Intent(this, Push_CloudSync.class);");
						launchIntent = new Intent(context, Push_CloudSync.class); //for sync
					}
					launchIntent.putExtra("msg_body", "");

					if (play.equals("Upgrade")) {
						Version = extras.getString("Version");
						String pref_push_upgrade = settings.getString("PUSH_UPGRADE", "");
						LOG(LL.V, "CloudUUID=" + CloudUUID);
						LOG(LL.V, "Version=" + Version);
						// Each Upgrade appends a CloudUUID and Version item and keeps older items,
						// so the same device can appear more than once.
						pref_push_upgrade += "###KELVIN###" + CloudUUID + "@@@KELVIN@@@" + Version;
						settings.edit().putString("PUSH_UPGRADE", pref_push_upgrade).commit();
					}
				}

				// The handler reads the static mContext and ToastMsg when it runs, not when the
				// message is posted.
				handlerShowToastMsg.sendEmptyMessage(0);

				LOG(LL.I, "PelmetraLib.SetOnNotifyBarClickToGoPB();");
				PelmetraLib.SetOnNotifyBarClickToGoPB(context, launchIntent, NotifyTile, msg_body, NotifyTime, sm_vibrate, NotifyId);

			} else if (mac != null && registerid != null) {
				if (eServerFrom != null && !eServerFrom.equals("")) {
					new Push_Remove(context, mac, registerid, true, eServerFrom);
				} else {
					new Push_Remove(context, mac, registerid, false, "push.server.example");
				}
			}

		} catch (Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the device should be treated as unknown: plays containing Cloud return
	 * false, and a missing MAC returns true. The cloud list is scanned front to back and then the
	 * local list back to front, so among duplicate MACs the first cloud entry or the last local
	 * entry wins. Field 5 holds the MAC, compared without case, and field 6 the push toggle.
	 */
	private static boolean checkMacNotInDeviceList(String mac, String play) {
		LOG(LL.I, "checkMacNotInDeviceList mac=" + mac + ", play=" + play);
		boolean CheckNotInList = false;
		if (play.indexOf("Cloud") == -1) {
			if (mac != null && !mac.equals("")) {
				CheckNotInList = true;
				try {
					String[] arrDevice;
					String pref_cloud_device_list = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
					arrDevice = pref_cloud_device_list.split("###KELVIN###");
					LOG(LL.I, "arrDevice length = " + arrDevice.length);
					if (arrDevice.length >= 2) {
						for (int i = 1; i < arrDevice.length; i++) {// index:0 is empty
							String[] arrDevDetail = arrDevice[i].split("@@@KELVIN@@@");
							LOG(LL.W, "Cloud MAC[" + i + "] = " + arrDevDetail[5]);
							if (arrDevDetail[5].equalsIgnoreCase(mac)) {
								LOG(LL.I, "Cloud MAC Match!! Push detail = " + arrDevDetail[6]);
								// A match with push on, or any Upgrade match, copies the entry's
								// fields and index. A Message match with push off counts as known
								// without copying anything. Any other match with push off keeps
								// scanning for another entry with the same MAC.
								if (arrDevDetail[6].equals("true") || play.equals("Upgrade")) {
									VideoTitle = arrDevDetail[0];
									VideoUser = arrDevDetail[1];
									VideoPass = arrDevDetail[2];
									VideoIp = arrDevDetail[3];
									VideoPort = arrDevDetail[4];
									AudioEnable = arrDevDetail[7];

									NewPushMethod = arrDevDetail[10];
									CloudUUID = arrDevDetail[12];
									ListIndex = i;
									LOG(LL.W, "GOT CLOUD! " + arrDevDetail[0] + " => CloudUUID=" + CloudUUID);
									CheckNotInList = false;
									break;
								} else if (play.equals("Message")) {
									LOG(LL.I, "GOT CLOUD! " + arrDevDetail[0] + " [msg]");
									CheckNotInList = false;
									break;
								} else {
									LOG(LL.E, "Cloud Push Toggle Button is false!");
								}
							}
						}
					}

					// Runs only when the cloud list gave no match. Unlike the cloud scan, an
					// Upgrade match with push off is not accepted here, and entries with fewer
					// than 11 fields get NewPushMethod false.
					if (CheckNotInList) {
						pref_cloud_device_list = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
						arrDevice = pref_cloud_device_list.split("###KELVIN###");
						LOG(LL.I, "arrDevice.length=" + arrDevice.length);
						if (arrDevice.length >= 2) {
							for (int i = arrDevice.length - 1; i > 0; i--) {
								String[] arrDevDetail = arrDevice[i].split("@@@KELVIN@@@");
								LOG(LL.W, "MAC[" + i + "] = " + arrDevDetail[5]);
								if (arrDevDetail[5].equalsIgnoreCase(mac)) {
									LOG(LL.W, "MAC Match!! Push detail = " + arrDevDetail[6]);
									if (arrDevDetail[6].equals("true")) {
										VideoTitle = arrDevDetail[0];
										VideoUser = arrDevDetail[1];
										VideoPass = arrDevDetail[2];
										VideoIp = arrDevDetail[3];
										VideoPort = arrDevDetail[4];
										AudioEnable = arrDevDetail[7];
										NewPushMethod = "false";
										if (arrDevDetail.length > 10) {
											NewPushMethod = arrDevDetail[10];
										}
										ListIndex = i;
										CloudUUID = "";
										LOG(LL.W, "GOT! " + arrDevDetail[0] + " => ListIndex=" + ListIndex);
										CheckNotInList = false;
										break;
									} else if (play.equals("Message")) {
										LOG(LL.I, "GOT! " + arrDevDetail[0] + " => ListIndex=" + ListIndex
												+ "  [msg]");
										CheckNotInList = false;
										break;
									} else {
										LOG(LL.E, "Push Toggle Button is false!");
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure, such as an entry with too few fields, leaves the result true,
					// so the device is treated as unknown. A failure in the cloud scan also skips
					// the local scan.
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			} else {
				CheckNotInList = true;
			}
		}
		return CheckNotInList;
	}

	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that initializes
	 * the class.
	 */
	static Handler handlerShowToastMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PelmetraLib.showToast(mContext, ToastMsg);
		}
	};

}
