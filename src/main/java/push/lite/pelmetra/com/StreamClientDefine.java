/*
 * Shared numeric codes: the BASE_ values are result codes for the native stream functions, and the
 * AVC_CALLBACK_ values are login callback events. The two groups reuse some numbers, so a code has
 * to be read according to where it came from.
 */
package push.lite.pelmetra.com;

public interface StreamClientDefine 
{
	/*-------------------------------------------------
  	 * SDK functions return value
	 *-------------------------------------------------*/
	public final static byte BASE_FRAME_OVERFLOW_ERROR = -5;
	public final static byte BASE_FRAME_ERROR = -4;
	public final static byte BASE_IO_ERROR = -6;
	public final static byte BASE_URL_ERROR = -3;
	public final static byte BASE_CONNECT_FAILED = -2;
	public final static byte BASE_MEMORY_ERROR = -1;
	public final static byte BASE_UNKNOWN_ERROR = 0;
	/**
	 * BASE_OK is the only positive result, so any result of zero or below means failure.
	 */
	public final static byte BASE_OK = 1;
	public final static byte BASE_RECV_ERROR = -7;
	public final static byte BASE_INIT_ERROR = -8;

	/*-------------------------------------------------
  	 * Login callback events
	 *-------------------------------------------------*/
	public final static byte AVC_CALLBACK_TIMEOUT10S = -5; 
	public final static byte AVC_CALLBACK_RELOGIN_FAIL = -4;
	public final static byte AVC_CALLBACK_AVOPTION = -3;
	public final static byte AVC_CALLBACK_RELOGIN = -2;
	public final static byte AVC_CALLBACK_LOGIN_FAIL = -1;
	/**
	 * Zero here means a successful login, while the same zero in the BASE_ group means an unknown
	 * error.
	 */
	public final static byte AVC_CALLBACK_LOGIN_OK = 0;
}
