package push.lite.pelmetra.com;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class LiveViewMobileUI extends Activity implements TypeDefine
{
	/**
	 * Index values are parsed with Integer.parseInt, so they must be decimal integers. Case 26
	 * reads this map without a null check.
	 */
	public static HashMap<String, String>HddPhysicalIndexMap; // hdd name, physical index
	public static HashMap<String, String>HddPhysicalInfoMap; // hdd name, "-" separated hdd info
	public static HashMap<String, String>HddExtraInfoMap;  // display name, hdd info
	
	/**
	 * Turns one system log record into display text. Fields read are data[0] type, data[1] detail,
	 * data[4] sub-detail and data[5] description, so the array needs at least six entries. Never
	 * returns null; a non-numeric field in 0, 1 or 4 gives "".
	 */
	private String parseSysLogInfo(String[] data)
	{
		String []sp;
		int strID1 = 0, strID2 = 0;
		int action_type, action_detail, action_sub_detail;
		String log_dev_info = "", log_action_info = "", logInfo = "", detailInfo = "";
		
		try {
			action_type = Integer.parseInt(data[0]);
			action_detail = Integer.parseInt(data[1]);
			action_sub_detail = Integer.parseInt(data[4]);
			
			switch (action_type)
			{
				case 0:
				case 28:
					// Sub-details outside 1 to 6 leave strID1 at 0, so the description is used
					// instead.
					switch (action_sub_detail) 
					{
						case 1:
							strID1 = R.string.log_wan_port_disconnected;
							break;
						case 2:
							strID1 = R.string.log_wan_port_plugged_in;
							break;
						case 3:
							strID1 = R.string.log_internet_connected;
							break;
						case 4:
							strID1 = R.string.log_lan_port_disconnected;
							break;
						case 5:
							strID1 = R.string.log_lan_port_plugged_in;
							break;
						case 6:
							strID1 = R.string.log_internet_disconnected;
							break;
						default:
							break;
					}
					break;
				case 1:
					if (action_sub_detail == 0) {
						strID1 = R.string.log_power_off;
					} else if (action_sub_detail == 1) {
						strID1 = R.string.log_power_on;
					}
					break;
				case 2:
					if (action_sub_detail != 0) {
						strID1 = R.string.log_video_loss;
					} else {
						strID1 = R.string.log_video_connected;
					}
					detailInfo = data[1];
					break;
				case 3:
					strID1 = R.string.log_hdd_full;
					break;
				case 4:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_mail_ok;
					} else {
						strID1 = R.string.log_mail_fail;
					}
					break;
				case 5:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_ftp_ok;
					} else {
						strID1 = R.string.log_ftp_fail;
					}
					break;
				case 6:
					strID1 = R.string.log_key_lock;
					// The description is the detail only when action_detail is 0.
					if (action_detail == 0) detailInfo = data[5];
					break;
				case 7:
					strID1 = R.string.log_key_unlock;
					if (action_detail == 0) detailInfo = data[5];
					break;
				case 8:
					strID1 = R.string.log_reset_default;
					break;
				case 9:
					strID1 = R.string.log_net_login;
					detailInfo = data[5];
					break;
				case 10:
					strID1 = R.string.log_hdd_error;
					break;
				case 11:
					strID1 = R.string.log_dma_error;
					break;
				case 12:
					strID1 = R.string.log_usb_init_failed;
					break;
				case 13:
					strID1 = R.string.log_hdd_door_open;
					break;
				case 14:
					strID1 = R.string.log_hdd_door_close;
					break;
				case 15:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_ddns_ok;
					} else {
						strID1 = R.string.log_ddns_fail;
					}
					break;
				case 16:
					strID1 = R.string.log_pppoe;
					break;
				case 17:
					strID1 = R.string.log_dhcp;
					break;
					
				// Detail 15 always means lock IP with data[5] as detail, and stops before the
				// inner switch. Detail 17 with sub 5 keeps auto reboot. Any other detail listed
				// below replaces strID1.
				case 18:
					if (action_detail == 15)
					{
						strID1 = R.string.log_lock_ip_address;
					} 
					else if (action_sub_detail == 5)
					{
						strID1 = R.string.log_auto_reboot;
					} else {
						strID1 = R.string.log_system_error;
					}
					
					if (action_detail == 17 && action_sub_detail == 5)
					{
						break;
					}
					
					if (action_detail == 15) {
						detailInfo = data[5];
						break;
					}
					
					switch (action_detail)
					{
					case 1:
						strID1 = R.string.log_av087_error;
						break;
					case 2:
						strID1 = R.string.log_av087_buffer_full;
						break;
					case 3:
						strID1 = R.string.log_av087_buffer_empty;
						break;
					case 4:
						strID1 = R.string.log_ide_error;
						break;
					case 5:
						strID1 = R.string.log_scan_disk;
						break;
					case 6:
						strID1 = R.string.log_top_fat_error;
						break;
					case 7:
						strID1 = R.string.log_hdd_error_skip;
						break;
					case 9:
						strID1 = R.string.log_hdd_error_status1;
						break;
					case 10:
						strID1 = R.string.log_hdd_error_status2;
						break;
					case 11:
						strID1 = R.string.log_hdd_error_status3;
						break;
					case 12:
						strID1 = R.string.log_mcu_error_message;
						break;
					case 13:
						strID1 = R.string.log_mcu_error_crash;
						break;
					case 14:
						strID1 = R.string.log_security_error;
						break;
					case 15:
						strID1 = R.string.log_lock_ip_address;
						break;
					case 16:
						strID1 = R.string.log_device_init_fail;
						break;
					case 17:
						strID1 = R.string.log_error_to_reboot;
						break;
					case 18:
						strID1 = R.string.log_the_system_is_busy;
						break;
					case 19:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_decode_error;
						break;
					case 20:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_stream_error;
						break;
					case 21:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_encoder_error;
						break;
					case 22:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_isp_error;
						break;
					case 23:
						strID1 = R.string.log_system_error;
						strID2 = R.string.log_sdcard_error;
						break;
					default:
						// Unlisted details keep auto reboot or system error. Example: detail 8,
						// sub 3 gives "8-3".
						detailInfo = data[1] + "-" + data[4];
						break;
					}
					break;
					
				case 19:
					strID1 = R.string.log_sntp;
					break;
				case 20:
					strID1 = R.string.log_clear_hdd;
					detailInfo = "HDD-" + data[4];
					break;
				case 21:
					switch (action_sub_detail)
					{
					case 1:
						strID1 = R.string.log_guard_on;
						break;
					case 2:
						strID1 = R.string.log_guard_off;
						break;
					case 3:
						strID1 = R.string.log_ambush;
						break;
					case 7:
						strID1 = R.string.log_3g_phone_lost;
						break;
					default:
						strID1 = R.string.log_internal_alarm;
						break;
					}
					break;
				case 22:
					String strInfo = "";
					
					if (action_sub_detail == 1){
						strInfo = "Video Call ";
					} else {
						strInfo = "SMS ";
					}
					strInfo += ( (action_detail == 1)? "OK" : "Fail" );
					logInfo = strInfo;
					break;
					
				case 24:
					if (action_sub_detail == 1) {
						strID1 = R.string.log_ez_networking_online;
					} else if (action_sub_detail == 2) {
						strID1 = R.string.log_ez_networking_offline;
					} else {
						strID1 = R.string.log_network_information;
					}
					
					// Sub-details 1 and 2 set both online or offline and NAT ok or fail. strID2
					// later replaces any detail.
					switch (action_sub_detail) {
					case 1:
						strID2 = R.string.log_nat_ok;
						break;
					case 2:
						strID2 = R.string.log_nat_fail;
						break;
					case 3:
						strID2 = R.string.log_nat_wrong_mac_address;
						break;
					case 4:
						strID2 = R.string.log_nat_wrong_password;
						break;
					case 5:
						strID2 = R.string.log_wireless_authenticate_failed;
						break;
					case 6:
						strID2 = R.string.log_wireless_connection_failed;
						break;
					case 7:
						strID2 = R.string.log_sms_error;
						break;
					case 8:
						strID2 = R.string.log_sms_no_credits;
						break;
					default:
						break;
					}
					break;

				case 25:
					strID1 = R.string.log_backup_data;
					if (action_sub_detail == 0) {
						strID2 = R.string.log_end_fail;
					} else if (action_sub_detail == 1) {
						strID2 = R.string.log_end_ok;
					} else if (action_sub_detail == 255) {
						strID2 = R.string.log_start;
					}
					break;
					
				case 26:
					// low nibble of the detail is the event, high nibble the hdd number
					int error_hdd_index = action_detail & 0xf;
					switch(error_hdd_index)
					{
						case 0:
							strID1 = R.string.log_clear_hdd;
							break;
						case 1:
							strID1 = R.string.log_hdd_temperature_alert;
							break;
						case 2:
							strID1 = R.string.log_no_hdd;
							break;
						default:
							break;
					}
					
					// Without both maps the event name is still shown, with no drive detail.
					if (HddPhysicalInfoMap == null || HddExtraInfoMap == null) {
						break;
					}
					
					String hddName = "hdd" + ((action_detail & 0xf0) >> 4);
					// Maps the drive name to its info string, then finds the display name whose
					// info equals it exactly.
					for (Map.Entry<String, String> physicalEntry : HddPhysicalInfoMap.entrySet()) {
						if (hddName.equals(physicalEntry.getKey())) {
							for (Map.Entry<String, String> extraEntry : HddExtraInfoMap.entrySet()) {
								if (physicalEntry.getValue().equals(extraEntry.getValue())) {
									detailInfo = extraEntry.getKey();
									break;
								}
							}
							break;
						}
					}
					
					// For event 0 the drive is the one whose physical index equals the sub-detail.
					// Only the first two "-" fields are matched, e.g. "a-b-c" is matched as "a-b".
					// This replaces the name found above. Every index entry is scanned, so the
					// last match wins.
					if (error_hdd_index == 0) {
						for (Map.Entry<String, String> indexEntry : HddPhysicalIndexMap.entrySet()) {
							if (Integer.parseInt(indexEntry.getValue()) == action_sub_detail) {
								String[] hddInfo = HddPhysicalInfoMap.get(indexEntry.getKey()).split("-");
								if (hddInfo.length >= 3) {
									String hddKey = hddInfo[0] + "-" + hddInfo[1];
									for (Map.Entry<String, String> extraEntry : HddExtraInfoMap.entrySet()) {
										if (hddKey.equals(extraEntry.getValue())) {
											detailInfo = extraEntry.getKey();
											break;
										}
									}
								}
							}
						}
					} else if (error_hdd_index == 1) {
						// Event 1 shows the raw sub-detail text.
						detailInfo = data[4];
					}
					break;
					
				case 27:
					switch (action_sub_detail)
					{
					// Sub-detail codes are written in hex, so 0x10 is 16. Values 10 to 15 match
					// nothing, leave strID1 at 0, and go to the description branch.
					case 0x01:
						strID1 = R.string.log_ups_power_lost;
						break;
					case 0x02:
						strID1 = R.string.log_ups_power_recovered;
						break;
					case 0x03:
						strID1 = R.string.log_iem_battery_low;
						break;
					case 0x04:
						strID1 = R.string.log_iem_channel_link;
						break;
					case 0x05:
						strID1 = R.string.log_iem_channel_lost;
						break;
					case 0x06:
						strID1 = R.string.log_iem_channel_fault;
						break;
					case 0x07:
						strID1 = R.string.log_iem_channel_status;
						break;
					case 0x08:
						strID1 = R.string.log_ups_battery_disconnected;
						break;
					case 0x09:
						strID1 = R.string.log_ups_battery_full;
						break;
					case 0x10:
						strID1 = R.string.log_iem_connected;
						break;
					case 0x11:
						strID1 = R.string.log_iem_disconnected;
						break;
					case 0x12:
						strID1 = R.string.log_iem_current_alert;
						break;
						
					case 0x20:
						strID1 = R.string.log_iem_ups_connected;
						break;
					case 0x21:
						strID1 = R.string.log_iem_ups_disconnected;
						break;
					case 0x30:
						strID1 = R.string.log_iem_upgrade_fw_success;
						break;
					case 0x31:
						strID1 = R.string.log_iem_upgrade_fw_fail;
						break;
					default:
						break;
					}
					break;
					
				case 29:
					switch (action_detail) {
					case 0:
						strID1 = R.string.log_system_time_adjusted;
						break;
					case 1:
						strID1 = R.string.log_manual_record;
						break;
					case 2:
						strID1 = R.string.log_event_record;
						break;
					case 3:
						strID1 = R.string.log_timer_record;
						break;
					case 4:
						strID1 = R.string.log_switch_failover;
						break;
					case 5:
						strID1 = R.string.log_hdd_health_status;
						break;
					case 6:
						strID1 = R.string.log_power_health_status;
						break;
					case 7:
						strID1 = R.string.log_fan_health_status;
						break;
					case 8:
						strID1 = R.string.log_cancel_ipcam_restoring;
						break;
					case 9:
						strID1 = R.string.log_ipcam_restoring_failed;
						break;
					case 10:
						strID1 = R.string.log_skip_ipcam_restoring;
						break;
					case 11:
						strID1 = R.string.log_ipcam_audio_disconnected;
						break;
					case 12:
						strID1 = R.string.log_ipcam_video_disconnected;
						break;
					case 13:
						strID1 = R.string.log_ipcam_media_disconnected;
						break;
					case 14:
						strID1 = R.string.log_ipcam_status_disconnected;
						break;
					case 15:
						strID1 = R.string.log_ipcam_mobile_disconnected;
						break;
					case 16:
						strID1 = R.string.log_fail_to_update_ipcam_parameter;
						break;
					case 17:
						strID1 = R.string.log_update_ipcam_parameter_timeout;
						break;
					case 18:
						strID1 = R.string.log_restore_to_old_database_version;
						break;
					case 19:
						switch (action_sub_detail)
						{
						case 0:
							strID1 = R.string.log_db_restore_0;
							break;
						case 1:
							strID1 = R.string.log_db_restore_1;
							break;
						case 2:
							strID1 = R.string.log_db_restore_2;
							break;
						case 3:
							strID1 = R.string.log_db_restore_3;
							break;
						case 4:
							strID1 = R.string.log_db_restore_4;
							break;
						case 5:
							strID1 = R.string.log_db_restore_5;
							break;
						default:
							break;
						}
						
						break;
					case 20:
						strID1 = R.string.log_system_upgrade;
						break;

					default:
						break;
					}
					
					// health status: channel in bits 6-7, status in bits 0-1
					int channel_no = (action_sub_detail & 0xFC) >> 6;
					int eachInfo = action_sub_detail & 0x3;
					String mid = "";
					int mid_ID = 0;
					switch (action_detail)
					{
					case 5:
						mid = getHealthyStr1(eachInfo);
						mid_ID = R.string.log_hard_disk;
						break;
					case 6:
						mid = getHealthyStr2(eachInfo);
						mid_ID = R.string.log_power;
						break;
					case 7:
						mid = getHealthyStr2(eachInfo);
						mid_ID = R.string.log_fan;
						break;
					default:
						mid = "";
						mid_ID = 0;
						break;
					}
					
					// Details other than 5, 6 and 7 show the sub-detail as a number. For example,
					// a db restore with sub 3 is followed by "(3)".
					if (mid_ID == 0)
					{
						detailInfo = "" + action_sub_detail;
					}
					else
					{
						detailInfo = getString(mid_ID) + "-" + channel_no + " " + mid;
					}
					break;

				default:
					break;
			}
			
			// Any record without a string ID, or whose description holds ";", is shown from the
			// description alone and returns here. This also covers unmatched sub-details and case
			// 22's text. Example: "Cam_1;Motion_Detect" gives "Cam 1 (Motion Detect)", and
			// ";Login" gives "Login".
			if (strID1 == 0 || data[5].contains(";"))
			{
				// description given as "device;action"
				if (data[5].contains(";"))
				{
					sp = data[5].split(";");
					log_dev_info = sp[0];
					log_action_info = sp[1];
					
					if (log_dev_info.equals("")) {
						logInfo = log_action_info.replaceAll("_", " ");
					} else {
						
						logInfo = log_dev_info.replaceAll("_", " ");
						if (!log_action_info.equals("")) {
							logInfo += " (" + log_action_info.replaceAll("_", " ") + ")";
						}
					}
				} else {
					// Example: type 23 with detail 4 gives "[23] [4] ???".
					logInfo = "["+action_type+"] ["+action_detail+"] ???";
				}
				return logInfo;
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// A text already set in logInfo wins over strID1. A strID2 replaces any detail found
		// earlier. The detail is added in parentheses unless it is empty or equal to the main
		// text.
		if (logInfo.equals("") && strID1 != 0) logInfo = getString(strID1);
		if (strID2 > 0) detailInfo = getString(strID2);
		if (!logInfo.equals(detailInfo) && !detailInfo.equals("")) logInfo = logInfo + " (" + detailInfo + ")";
		
		return logInfo;
	}
	
}
