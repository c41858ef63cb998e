/*
 * Holds model tables and bit flags for device web servers as interface constants, which
 * implementing classes see unqualified. AVC_WEB_SERVER_ARR0 and AVC_WEB_SERVER_ARR1 are parallel
 * arrays of 101 entries that pair a model string with a numeric id. serverIdMap and serverOldMap
 * give the same pairing keyed by lower-case strings, with the ids as text. The AVC_WEB_SERVER_*
 * ints name single ids, and the AVC_STATUS_* values are bit masks.
 */
package push.lite.pelmetra.com;

public interface TypeDefineAVC {
	/**
	 * Index i here matches index i of AVC_WEB_SERVER_ARR1, so both arrays must change together;
	 * for example, "616" at index 0 pairs with 18, the value of AVC_WEB_SERVER_616. Entries are in
	 * mixed case and may contain a space, as in "4CH VS".
	 */
	String[] AVC_WEB_SERVER_ARR0 = {"616", "608", "604", "311", "201", "321", "202", "212",
  		  "DG1648", "DG0824", "DG0412","763", "714", "716", "718", "604F","764", "760A", "761A", "203",
        "733","9440", "9450", "9460", "732E", "775W", "787E", "785E", "783E","777W", "773W", "772W", "771W", "940C", "940W","4CH VS", "724",
        "757","678", "755", "676", "670", "671", "672", "673", "674", "675", "677",
        "796", "798","681", "683","758D","756D", "701",
        "797", "795","041", "363A", "312", "323",
        "793", "211", "222", "AVN252", "AVN263",
        "352", "798A", "284", "796A", "362", "674A", "361", "363", "365",
        "366", "679", "677A","351", "674L", "AVM722", "799", "797A",
        "244", "AVM744","231", "082", "677L", "AVM745",
        "042", "304", "804",
        "AVX931", "AVN305", "744C", "362M", "314M", "046", "162", "NVR", "306"
  		};

	/**
	 * Ids are not unique: 2 goes with both "732E" and "775W", 39 with "757" and "678", 40 with
	 * "755" and "676", and 98 with "NVR" and "306". An id therefore does not single out one model
	 * string.
	 */
	int[] AVC_WEB_SERVER_ARR1 = {18, 19, 20, 24, 22, 25, 23, 32, 30, 	28, 29, 31, 27, 26, 65534, 21, 34, 36, 37, 35,
	        1, 4, 5, 6, 2, 2, 9, 8, 7, 13, 12, 11, 10, 14, 15, 16, 38,
	        39, 39, 40, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
	        50, 51,52,53, 54,
	        55, 56,57, 58, 59, 60,
	        61, 62, 33, 63, 64,
	        65, 66, 67, 68, 69, 70, 71, 72, 73,
	        74, 75, 76,77, 78, 79, 80, 81,
	        82, 83,84, 85,86, 87,
	        88, 89, 90,
	        91, 92, 93, 94, 95, 96, 97, 98, 98};
	
	 /**
	  * These ids lie above the 1 to 98 range of the tables; of them only 65534 appears in the
	  * tables, as the id of "718".
	  */
	 int AVC_WEB_SERVER_RTSP = 65535;
	 int AVC_WEB_SERVER_AVTECHLITE = 65533;
	 int AVC_WEB_SERVER_733= 1;
	 int AVC_WEB_SERVER_732E= 2;
	 int AVC_WEB_SERVER_732S= 3;
	 int AVC_WEB_SERVER_944 = 4;
	 int AVC_WEB_SERVER_945 = 5;
	 int AVC_WEB_SERVER_946 = 6;

	 int AVC_WEB_SERVER_783 = 7;
	 int AVC_WEB_SERVER_785 = 8;
	 int AVC_WEB_SERVER_787 = 9;
	 int AVC_WEB_SERVER_771W = 10;
	 int AVC_WEB_SERVER_772W = 11;
	 int AVC_WEB_SERVER_773W = 12;
	 int AVC_WEB_SERVER_777W = 13;
	 int AVC_WEB_SERVER_940  = 14;
	 int AVC_WEB_SERVER_940W = 15;
	 int AVC_WEB_SERVER_789  = 16;
	 
	 int AVC_WEB_SERVER_616  = 18;
	 int AVC_WEB_SERVER_608  = 19;
	 int AVC_WEB_SERVER_604  = 20;
	 int AVC_WEB_SERVER_604F  = 21;
	 int AVC_WEB_SERVER_201  = 22;
	 int AVC_WEB_SERVER_202  = 23;
	 int AVC_WEB_SERVER_311  = 24;
	 int AVC_WEB_SERVER_321  = 25;
	 int AVC_WEB_SERVER_716  = 26;
	 int AVC_WEB_SERVER_714  = 27;
	 int AVC_WEB_SERVER_718  = 65534;
	 int AVC_WEB_SERVER_DG0824  = 28;
	 int AVC_WEB_SERVER_DG0412  = 29;
	 int AVC_WEB_SERVER_DG1648  = 30;
	 int AVC_WEB_SERVER_763  = 31;
	 int AVC_WEB_SERVER_212  = 32;
	 int AVC_WEB_SERVER_222  = 33;
	 int AVC_WEB_SERVER_764  = 34;
	 int AVC_WEB_SERVER_203  = 35;
	 int AVC_WEB_SERVER_760A = 36;
	 int AVC_WEB_SERVER_761A = 37;
	 int AVC_WEB_SERVER_724  = 38;
	 int AVC_WEB_SERVER_678  = 39;
	 int AVC_WEB_SERVER_676  = 40;
	 int AVC_WEB_SERVER_670  = 41;
	 int AVC_WEB_SERVER_671  = 42;
	 int AVC_WEB_SERVER_672  = 43;
	 int AVC_WEB_SERVER_673  = 44;
	 int AVC_WEB_SERVER_674  = 45;
	 int AVC_WEB_SERVER_675  = 46;
	 int AVC_WEB_SERVER_677  = 47;
	 int AVC_WEB_SERVER_796  = 48;
	 int AVC_WEB_SERVER_798  = 49;
	 int AVC_WEB_SERVER_681  = 50;
	 int AVC_WEB_SERVER_683  = 51;
	 int AVC_WEB_SERVER_758D = 52;
	 int AVC_WEB_SERVER_756D = 53;
	 int AVC_WEB_SERVER_701  = 54;
	 int AVC_WEB_SERVER_797  = 55;
	 int AVC_WEB_SERVER_795  = 56;
	 int AVC_WEB_SERVER_041  = 57;
	 int AVC_WEB_SERVER_363A  = 58;
	 int AVC_WEB_SERVER_312  = 59;
	 int AVC_WEB_SERVER_323  = 60;
	 int AVC_WEB_SERVER_793  = 61;
	 int AVC_WEB_SERVER_211 = 62;
	 int AVC_WEB_SERVER_AVN252 = 63;
	 int AVC_WEB_SERVER_AVN263 = 64;
	 int AVC_WEB_SERVER_352 = 65;
	 int AVC_WEB_SERVER_798A = 66;
	 int AVC_WEB_SERVER_284 = 67;
	 int AVC_WEB_SERVER_796A = 68;
	 int AVC_WEB_SERVER_362 = 69;
	 int AVC_WEB_SERVER_674A = 70;
	 int AVC_WEB_SERVER_361 = 71;
	 int AVC_WEB_SERVER_363 = 72;
	 int AVC_WEB_SERVER_365 = 73;
	 int AVC_WEB_SERVER_366 = 74;
	 int AVC_WEB_SERVER_679 = 75;
	 int AVC_WEB_SERVER_677A = 76;
	 int AVC_WEB_SERVER_351 = 77;
	 int AVC_WEB_SERVER_674L = 78;
	 int AVC_WEB_SERVER_AVM722 = 79;
	 int AVC_WEB_SERVER_799 = 80;
	 int AVC_WEB_SERVER_797A = 81;
	 int AVC_WEB_SERVER_244 = 82;
	 int AVC_WEB_SERVER_AVM744 = 83;
	 int AVC_WEB_SERVER_231 = 84;
	 int AVC_WEB_SERVER_082 = 85;
	 int AVC_WEB_SERVER_677L = 86;
	 int AVC_WEB_SERVER_AVM745 = 87;
	 int AVC_WEB_SERVER_042 = 88;
	 int AVC_WEB_SERVER_304 = 89;
	 int AVC_WEB_SERVER_804 = 90 ;
	 int AVC_WEB_SERVER_AVX931 = 91;
	 int AVC_WEB_SERVER_AVN305 = 92;
	 int AVC_WEB_SERVER_744C = 93;
	 int AVC_WEB_SERVER_AVM362 = 94;
	 int AVC_WEB_SERVER_AVM314 = 95;
	 int AVC_WEB_SERVER_046 = 96;
	 int AVC_WEB_SERVER_163  = 97;
	 int AVC_WEB_SERVER_NVR = 98;
	
	 /**
	  * Keys are all lower case, so a match needs the model text lower-cased first, e.g. "DG1648"
	  * becomes "dg1648" and yields "30". Values are decimal strings and must be parsed before
	  * comparing with the int constants.
	  */
	 String[][] serverIdMap = {{"616","18"},{"608","19"},{"604","20"},{"311","24"},{"201","22"},{"321","25"},{"202","23"},{"212","32"},{"dg1648","30"},
	         {"dg0824","28"},{"dg0412","29"},{"763","31"},{"714","27"},{"716","26"},{"718","65534"},{"604f","21"},{"764","34"},{"760a","36"},{"761a","37"},{"203","35"},
	         {"724","38"},{"757","39"},{"755","40"},{"670","41"},{"671","42"},{"672","43"},{"673","44"},{"674","45"},{"675","46"},{"677","47"},{"796","48"},
	         {"798","49"},{"681","50"},{"683","51"},{"758d","52"},{"756d","53"},{"701","54"},{"797","55"},{"795","56"},{"041","57"},
	         {"363a","58"},{"312","59"},{"323","60"},{"793","61"},{"211","62"},{"222","33"},{"avn252","63"},{"avn263","64"},{"352","65"},
	         {"798a","66"},{"284","67"},{"796a","68"},{"362","69"},{"674a","70"},{"361","71"},{"363","72"},{"365","73"},
	         {"366","74"},{"679","75"},{"677a","76"},{"351","77"},{"674l","78"},{"avm722","79"},{"799","80"},{"797a","81"},
	         {"244","82"},{"avm744","83"},{"231","84"},{"082","85"},{"677l","86"},{"avm745","87"},{"042","88"},{"304","89"},{"804","90"},{"avx931","91"},
	         {"avn305","92"},{"744c","93"},{"362m","94"},{"314m","95"},{"046","96"},{"162","97"},{"nvr","98"},{"306","98"}};
         
	 /**
	  * Holds the ids 1 to 16 that the arrays pair with "733" through "4CH VS"; both "732e" and
	  * "775w" map to "2".
	  */
	 String[][] serverOldMap = {{"733","1"},{"9440","4"},{"9450","5"},{"9460","6"},{"732e","2"},{"775w","2"},{"787e","9"},{"785e","8"},
	         {"783e","7"},{"777w","13"},{"773w","12"},{"772w","11"},{"771w","10"},{"940c","14"},{"940w","15"},{"4ch vs","16"}};

	 /**
	  * Each mask is a distinct single bit from 0x01 to 0x800, so several combine with OR into one
	  * int and each is tested with AND; for example, 0x01 | 0x20 gives 0x21, which has DPTZ and
	  * LED set and IRCONTROL clear.
	  */
	 int AVC_STATUS_DPTZ	= 0x01;
	 int AVC_STATUS_IRCONTROL	= 0x02;
	 int AVC_STATUS_FACEDETECT	= 0x04;
	 int AVC_STATUS_SMARTZOOM	= 0x08;
	 int AVC_STATUS_STREAMFORMAT	= 0x10;
	 int AVC_STATUS_LED	= 0x20;
	 int AVC_STATUS_LEDLEVEL	= 0x80;
	 int AVC_STATUS_LEDAUTO	= 0x100;
	 int AVC_STATUS_SHUTTERLEVEL	= 0x200; 
	 int AVC_STATUS_IRINTENSITY = 0x800;
	 int AVC_STATUS_HA			= 0x400;
	 int AVC_STATUS_ALARMOUT = 0x40;
}
