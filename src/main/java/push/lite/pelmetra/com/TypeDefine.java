package push.lite.pelmetra.com;

public interface TypeDefine {
	/** Log levels, as PelmetraLib.LOG takes them: verbose, debug, info, warning, error. */
	enum LL { V, D, I, W, E }

	/** Whether the app's task is in the foreground or in the background. */
	enum CurrentTask { foreground, background }

	/** Most devices the list holds: index 0 for the free version, index 1 for the Plus version. */
	int[] EAGLEEYES_MAX_ITEM_NUM = { 20, 100 };
	/** Bottom-bar buttons offered when the device names none; each is shown only when the device supports it. */
	int[] DefaultBBarBtnDispArr = { 2022, 2012, 2013, 2010, 2011, 2005, 2004, 2015, 2016, 2023, 2019, 2014, 2008, 2006, 2007, 2017, 2018, 2009, 2020, 2027 };
	/** Bottom-bar buttons of an old MPEG4 DVR, which reports no capabilities: zoom, focus and preset. */
	int[] BBarBtnDispArr_OldMpeg4 = { 2011, 2010, 2017, 2018, 2012 };
	/** NetworkBk.cgi search_list command: 0 the newest page (or the one at start_time), 1 the page after the given id. */
	String[] QueryCmdArr = { "latest", "forward" };
	/** NetworkBk.cgi search_list list_type of the event buttons: 0 event (ER), 1 manual (MR), 2 motion (MT), 3 all. */
	String[] EventTypeArr = { "ER", "MR", "MT", "ALL" };
	/** Stream quality names by the index the live stream reports: 0 best, 1 high, 2 normal, 3 basic. */
	String[] QualityStrArr = { "BEST", "HIGH", "NORMAL", "BASIC" };
	/**
	 * Languages for PelmetraLib.GetLocaleIso: ISO 639-2 code (matched against the locale), language
	 * tag handed to web pages as Lang, the language's own name, and the agreement page under
	 * assets/help. Row 0 is the fallback; row 8 is Simplified Chinese for China, and Traditional
	 * Chinese comes first among the "zho" rows for other Chinese locales.
	 */
	String[][] LocaleLanguageArr = {
		{ "eng", "en", "English", "agreement_en.html" },
		{ "fra", "fr", "Fran\u00e7ais", "agreement_fr.html" },
		{ "deu", "de", "Deutsch", "agreement_de.html" },
		{ "ita", "it", "Italiano", "agreement_it.html" },
		{ "spa", "es", "Espa\u00f1ol", "agreement_es.html" },
		{ "por", "pt", "Portugu\u00eas", "agreement_pt.html" },
		{ "jpn", "ja", "\u65e5\u672c\u8a9e", "agreement_ja.html" },
		{ "zho", "zh-Hant", "\u7e41\u9ad4\u4e2d\u6587", "agreement_zh-Hant.html" },
		{ "zho", "zh-Hans", "\u7b80\u4f53\u4e2d\u6587", "agreement_zh-Hans.html" } };
	/**
	 * Time zones offered by the device settings: the zone sent as Network.SNTP.GMT, its offset sent
	 * as Network.SNTP.GMTOffset, and the text shown. Row 57 (Taipei) is shown for a zone not listed.
	 */
	String[][] GMTArr = {
		{ "Etc/GMT+12", "-12:00", "(GMT-12:00) International Date Line West" },
		{ "Pacific/Pago_Pago", "-11:00", "(GMT-11:00) Midway Island, Samoa" },
		{ "Pacific/Honolulu", "-10:00", "(GMT-10:00) Hawaii" },
		{ "America/Anchorage", "-09:00", "(GMT-09:00) Alaska" },
		{ "America/Los_Angeles", "-08:00", "(GMT-08:00) Pacific Time (US & Canada)" },
		{ "America/Tijuana", "-08:00", "(GMT-08:00) Tijuana, Baja California" },
		{ "America/Phoenix", "-07:00", "(GMT-07:00) Arizona" },
		{ "America/Chihuahua", "-07:00", "(GMT-07:00) Chihuahua, La Paz, Mazatlan" },
		{ "America/Denver", "-07:00", "(GMT-07:00) Mountain Time (US & Canada)" },
		{ "America/Guatemala", "-06:00", "(GMT-06:00) Central America" },
		{ "America/Chicago", "-06:00", "(GMT-06:00) Central Time (US & Canada)" },
		{ "America/Mexico_City", "-06:00", "(GMT-06:00) Guadalajara, Mexico City, Monterrey" },
		{ "America/Regina", "-06:00", "(GMT-06:00) Saskatchewan" },
		{ "America/Bogota", "-05:00", "(GMT-05:00) Bogota, Lima, Quito" },
		{ "America/New_York", "-05:00", "(GMT-05:00) Eastern Time (US & Canada)" },
		{ "America/Indiana/Indianapolis", "-05:00", "(GMT-05:00) Indiana (East)" },
		{ "America/Halifax", "-04:00", "(GMT-04:00) Atlantic Time (Canada)" },
		{ "America/Caracas", "-04:00", "(GMT-04:00) Caracas, La Paz" },
		{ "America/Santiago", "-04:00", "(GMT-04:00) Santiago" },
		{ "America/St_Johns", "-03:30", "(GMT-03:30) Newfoundland" },
		{ "America/Sao_Paulo", "-03:00", "(GMT-03:00) Brasilia" },
		{ "America/Argentina/Buenos_Aires", "-03:00", "(GMT-03:00) Buenos Aires, Georgetown" },
		{ "America/Nuuk", "-03:00", "(GMT-03:00) Greenland" },
		{ "Atlantic/South_Georgia", "-02:00", "(GMT-02:00) Mid-Atlantic" },
		{ "Atlantic/Azores", "-01:00", "(GMT-01:00) Azores" },
		{ "Atlantic/Cape_Verde", "-01:00", "(GMT-01:00) Cape Verde Is." },
		{ "Africa/Casablanca", "+00:00", "(GMT) Casablanca, Monrovia" },
		{ "Europe/London", "+00:00", "(GMT) Dublin, Edinburgh, Lisbon, London" },
		{ "Europe/Berlin", "+01:00", "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna" },
		{ "Europe/Belgrade", "+01:00", "(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague" },
		{ "Europe/Paris", "+01:00", "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris" },
		{ "Europe/Warsaw", "+01:00", "(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb" },
		{ "Africa/Lagos", "+01:00", "(GMT+01:00) West Central Africa" },
		{ "Europe/Athens", "+02:00", "(GMT+02:00) Athens, Bucharest, Istanbul" },
		{ "Africa/Cairo", "+02:00", "(GMT+02:00) Cairo" },
		{ "Africa/Johannesburg", "+02:00", "(GMT+02:00) Harare, Pretoria" },
		{ "Europe/Helsinki", "+02:00", "(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius" },
		{ "Asia/Jerusalem", "+02:00", "(GMT+02:00) Jerusalem" },
		{ "Asia/Baghdad", "+03:00", "(GMT+03:00) Baghdad" },
		{ "Asia/Riyadh", "+03:00", "(GMT+03:00) Kuwait, Riyadh" },
		{ "Europe/Moscow", "+03:00", "(GMT+03:00) Moscow, St. Petersburg, Volgograd" },
		{ "Africa/Nairobi", "+03:00", "(GMT+03:00) Nairobi" },
		{ "Asia/Tehran", "+03:30", "(GMT+03:30) Tehran" },
		{ "Asia/Dubai", "+04:00", "(GMT+04:00) Abu Dhabi, Muscat" },
		{ "Asia/Baku", "+04:00", "(GMT+04:00) Baku, Tbilisi, Yerevan" },
		{ "Asia/Kabul", "+04:30", "(GMT+04:30) Kabul" },
		{ "Asia/Yekaterinburg", "+05:00", "(GMT+05:00) Ekaterinburg" },
		{ "Asia/Karachi", "+05:00", "(GMT+05:00) Islamabad, Karachi, Tashkent" },
		{ "Asia/Kolkata", "+05:30", "(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi" },
		{ "Asia/Kathmandu", "+05:45", "(GMT+05:45) Kathmandu" },
		{ "Asia/Almaty", "+06:00", "(GMT+06:00) Almaty, Novosibirsk" },
		{ "Asia/Dhaka", "+06:00", "(GMT+06:00) Astana, Dhaka" },
		{ "Asia/Yangon", "+06:30", "(GMT+06:30) Yangon (Rangoon)" },
		{ "Asia/Bangkok", "+07:00", "(GMT+07:00) Bangkok, Hanoi, Jakarta" },
		{ "Asia/Krasnoyarsk", "+07:00", "(GMT+07:00) Krasnoyarsk" },
		{ "Asia/Shanghai", "+08:00", "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi" },
		{ "Asia/Singapore", "+08:00", "(GMT+08:00) Kuala Lumpur, Singapore" },
		{ "Asia/Taipei", "+08:00", "(GMT+08:00) Taipei" },
		{ "Australia/Perth", "+08:00", "(GMT+08:00) Perth" },
		{ "Asia/Irkutsk", "+08:00", "(GMT+08:00) Irkutsk, Ulaanbaatar" },
		{ "Asia/Tokyo", "+09:00", "(GMT+09:00) Osaka, Sapporo, Tokyo" },
		{ "Asia/Seoul", "+09:00", "(GMT+09:00) Seoul" },
		{ "Asia/Yakutsk", "+09:00", "(GMT+09:00) Yakutsk" },
		{ "Australia/Adelaide", "+09:30", "(GMT+09:30) Adelaide" },
		{ "Australia/Darwin", "+09:30", "(GMT+09:30) Darwin" },
		{ "Australia/Brisbane", "+10:00", "(GMT+10:00) Brisbane" },
		{ "Australia/Sydney", "+10:00", "(GMT+10:00) Canberra, Melbourne, Sydney" },
		{ "Pacific/Guam", "+10:00", "(GMT+10:00) Guam, Port Moresby" },
		{ "Australia/Hobart", "+10:00", "(GMT+10:00) Hobart" },
		{ "Asia/Vladivostok", "+10:00", "(GMT+10:00) Vladivostok" },
		{ "Asia/Magadan", "+11:00", "(GMT+11:00) Magadan, Solomon Is., New Caledonia" },
		{ "Pacific/Auckland", "+12:00", "(GMT+12:00) Auckland, Wellington" },
		{ "Pacific/Fiji", "+12:00", "(GMT+12:00) Fiji, Kamchatka, Marshall Is." },
		{ "Pacific/Tongatapu", "+13:00", "(GMT+13:00) Nuku'alofa" } };
}
