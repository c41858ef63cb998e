package push.lite.pelmetra.com;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.NATT.NattResult;
import com.pelmetra.main.AppConfigure;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public 	class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC
{
	private Context mContext;
	private boolean IsHomeKey = true;
	private boolean IsFromAndroid = false;
	private int DataCount = 0;
	private int UUIDDuplicateCount = 0;
	private String TempFilePath = "";
	public static LiveOO []oo = null;
	public static boolean ListReloadFlag = true;
	private static String TempFileName = "eagleeyes_item.xml";
	private String pref_device_list;
	public static boolean isSupportDeviceListSorting = false;
	public static boolean isNeedDeviceListSorting = false;
	public static boolean isMultipleSelectAllToExport = false;
	private NATTJNILib mNATT;
	private LiveOO no;
	private static boolean bSyncUUIDStatus = false;
	public int editSelectedIndex;
	Handler updateConnectedTypePrefHandler;

	private void SetToExport()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		Uri cUri;
		emailIntent.setType("application/xml");

		if(PelmetraLib.SDK_API_24)
		{
			File newFile = new File(TempFilePath);
			Uri contentUri;
			try {
				emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (IllegalArgumentException e) {

			}

			contentUri = FileProvider.getUriForFile(this, "push.lite.pelmetra.com.fileprovider", newFile);
			LOG("SetToExport contentUri = "+contentUri);
			cUri = contentUri;
			emailIntent.putExtra(Intent.EXTRA_STREAM, cUri);
		}
		else
		{
			LOG("SetToExport path = file://"+TempFilePath);
			cUri = Uri.parse("file://" +TempFilePath);
			emailIntent.putExtra(Intent.EXTRA_STREAM, cUri);
		}


		IsHomeKey = false;
		// 3002: export chooser request
		startActivityForResult(Intent.createChooser(
				emailIntent, getString(R.string.export)),	3002);
	}

	public void UploadXmlChoose() {

		LOG(TypeDefine.LL.D, "upload...........");
		Intent intent;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		Uri filePathUri = Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/");
		intent.setDataAndType(filePathUri, "*/*");
		IsHomeKey = false;
		// 3001: import file chooser request
		startActivityForResult(Intent.createChooser(intent,
						String.format(getString(R.string.UploadDesc), getString(R.string.app_name))),
				3001);
		LOG(TypeDefine.LL.V, "upload........... go choose.");
	}

	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			LOG(TypeDefine.LL.V, "Result requestCode = "+requestCode
					+"   resultCode="+resultCode);
			switch(requestCode)
			{
				case 101:
					ListReloadFlag = true;
					break;
				case 3002:	// export chooser
					Log.i("KKK", "REQUEST_CODE_PUT_XML resultCode = "+resultCode);
					LOG(TypeDefine.LL.V, "resultCode = "+resultCode);
					String mstr = TempFileName+" ";
					mstr = mstr + getString(
							(resultCode == RESULT_OK)?
									R.string.exported:R.string.exportFail);

					// Cancelling the chooser shows nothing. RESULT_OK shows the exported message
					// and any other code shows the failure message.
					if(resultCode != RESULT_CANCELED)
						PelmetraLib.showToast(this, mstr);
					break;
				case 3001:	// import file chooser
					if(resultCode == RESULT_OK)
					{
						LOG(TypeDefine.LL.V, "RESULT_OK  intent.getType() = "+intent.getType());
						String sdr = "";
						String fp;
						String srcDataString = intent.getDataString();
						LOG(TypeDefine.LL.V, "intent.getDataString() = "+intent.getDataString()
								+", getMimeType(srcDataString) = "+getMimeType(srcDataString));
						// The alert is shown only when the picker reports a type that is neither
						// application/xml nor an extension mapping to text/xml. A null type goes
						// straight to the import.
						if(intent.getType() != null
								&& !intent.getType().equals("application/xml")
								&& !getMimeType(srcDataString).equals("text/xml"))
						{
							PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.FileFormatErr);
						}
						else
						{
							if(srcDataString.indexOf("file:///") == 0)
								fp = srcDataString.replace("file:///", "");
							else
							{
								fp = "";
								Uri receivedUri = Uri.parse(srcDataString);
								LOG(TypeDefine.LL.V, "receivedUri = "+receivedUri);
								if (receivedUri != null)
								{
									InputStream is = getContentResolver().openInputStream(receivedUri);
									if (is == null)
									{
										LOG(TypeDefine.LL.E, "is == null");
										return;
									}
									String folderPath = PelmetraLib.getFolderPath(mContext,"action=EagleEyes")+"/temp.xml";
									File f = createFileFromInputStream(is, folderPath);
									is.close();

									fp = f.getPath();
								}
							}

							if(!fp.equals(""))
							{
								// Percent-escapes from the URI string are decoded so the path
								// matches the real file name.
								fp = URLDecoder.decode(fp, "UTF-8");
								// Both counters are reset because getXMLData only adds to them.
								DataCount = 0;
								UUIDDuplicateCount = 0;
								getXMLData(fp);
								if(DataCount > 0)
								{
									LOG(TypeDefine.LL.V, "getXMLData() DataCount="+DataCount);
									setPrefDeviceList();
									sdr = ""+DataCount;
									sdr += " ";
									sdr += getString((DataCount == 1)?R.string.item:R.string.items);
									sdr += " ";
									sdr += getString(R.string.UploadOkDesc);
									PelmetraLib.showToast(this, sdr);
									if(isSupportDeviceListSorting)
										isNeedDeviceListSorting = true;
									refresh();
									return;
								}
								else if(UUIDDuplicateCount > 0)
								{
									return;
								}
								else
								{
									PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.FileFormatErr);
								}
							}
							else
							{
								PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.FileFormatErr);
							}
						}
					}
					break;
				case 7001:	// HD mode
					Log.v("KKK", "HD_MODE REQUEST_CODE_PUSH_LOG_TO_LIVE resultCode="+resultCode);
					if(resultCode == RESULT_OK)
					{
						HdPushLogGoLive();
					}
					break;
				case 6001:	// storage permission
					if (PelmetraLib.hasWriteStoragePermission(mContext))
					{
						dialogMultipleSelectToExport(isMultipleSelectAllToExport);
					}
					else
					{
						String msg = getString(R.string.request_permission) + " (phone and video)";
						PelmetraLib.showToast(mContext, msg);
					}
					break;
				case 5001:	// device detail
					if(resultCode == 1)	// QR code device added
					{
						LOG("DeviceList onActivityResult...REQUEST_CODE_DEVICE_DETAIL...Add QRCode Device");
						if(intent != null)
						{
							String ipAddr = intent.getStringExtra("EDIT_DEVICE_IP");

							// Only one status request runs at a time; a second one is dropped, not
							// queued.
							if(!bSyncUUIDStatus)
							{
								bSyncUUIDStatus = true;
								GetUUIDStatusUpdateValueTask(ipAddr);
							}
						}
					}
					else if(resultCode == 4)	// device edited
					{
						LOG("DeviceList onActivityResult...REQUEST_CODE_DEVICE_DETAIL...Edit Device, changed");
						String ipAddr = intent.getStringExtra("EDIT_DEVICE_IP");
						if(oo[editSelectedIndex].IsQRCode)
						{
							if(!bSyncUUIDStatus)
							{
								bSyncUUIDStatus = true;
								GetUUIDStatusUpdateValueTask(ipAddr);
							}
						}
					}
					else if(resultCode == 5)	// QR code device added again
					{
						LOG("DeviceList onActivityResult...REQUEST_CODE_DEVICE_DETAIL...add qrcode device repeatedly");
						int add_qrcode_index = -1;
						String ipAddr = intent.getStringExtra("EDIT_DEVICE_IP");
						if(oo != null && oo.length>0)
						{
							for(int i=0;i<oo.length;i++)
							{
								if(oo[i] != null && oo[i].IP.equals(ipAddr))
								{
									add_qrcode_index = i;
									break;
								}
							}
						}
						if(add_qrcode_index > -1)
							markRepeatUUID(add_qrcode_index);
					}
					break;
			}
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "onActivityResult e="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the URL has no extension or the extension is unknown.
	 */
	public static String getMimeType(String url) {
		String mimeType = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}

	/**
	 * Creates the folder first, then copies in 1 KB chunks and closes both streams. Returns null
	 * on IOException.
	 */
	private File createFileFromInputStream(InputStream is, String folderPath)
	{
		try
		{
			PelmetraLib.getFolderPath(mContext,
					"action=EagleEyes&createFolder=true");
			File f = new File(folderPath);
			OutputStream outputStream = new FileOutputStream(f);
			byte buffer[] = new byte[1024];
			int length = 0;
			while ((length = is.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			is.close();
			return f;
		}
		catch (IOException e)
		{
			LOG(TypeDefine.LL.E, "createFileFromInputStream -> "+e.toString());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads an exported list and appends one record per new device to pref_device_list, counting
	 * new ones in DataCount and skipped duplicates in UUIDDuplicateCount. Any exception here, such
	 * as a missing data or devices element, is only logged, so the counts stay where they were.
	 */
	private void getXMLData(String fp)
	{
		try
		{
			//get input stream from file
			FileInputStream is = new FileInputStream(fp);

			//get dom data
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();

			//get data node and source platform
			Element dataEle = (Element)rootElement.getElementsByTagName("data").item(0);
			String PLATFORM = "Android";
			IsFromAndroid = dataEle.getAttribute("platform").equalsIgnoreCase(PLATFORM);
			LOG(TypeDefine.LL.V, "IsFromAndroid = "+IsFromAndroid);

			//get devices node
			Element devicesRoot = (Element)rootElement.getElementsByTagName("devices").item(0);
			parseXmlDataByElement(0, devicesRoot, "");
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "getXmlData e="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Walks one level of the XML. Folders recurse with their path extended, and devices become
	 * records. An exception stops the loop at this level only, and records already appended stay
	 * in the list.
	 */
	private void parseXmlDataByElement(int iLevel, Element ele, String fPath)
	{
		try
		{
			NodeList nl = ele.getChildNodes();
			for(int i=0;i<nl.getLength();i++)
			{
				//get node
				Node n = nl.item(i);
				String nodeName = n.getNodeName();

				//get device or folder node
				if(nodeName.equalsIgnoreCase("device"))
				{
					// Record layout: "###SEP###" opens a record and "@@@SEP@@@" separates fields.
					// Field order is positional, so both branches below must append the same
					// number of fields.
					String data="###SEP###";
					Element deviceElement = (Element) n;
					data+=deviceElement.getAttribute("title")+"@@@SEP@@@";
					data+=deviceElement.getAttribute("user")+"@@@SEP@@@";
					data+=deviceElement.getAttribute("password")+"@@@SEP@@@";
					data+=deviceElement.getAttribute("ipAddress")+"@@@SEP@@@";
					data+=deviceElement.getAttribute("port")+"@@@SEP@@@";
					LOG(TypeDefine.LL.V, "--- Device["+iLevel+"] => "+deviceElement.getAttribute("title"));

					// Android exports carry a detail element with eight fields. The other branch
					// appends the same eight slots with fixed defaults so later fields keep their
					// positions.
					if(IsFromAndroid)
					{
						Element detail = (Element)
								deviceElement.getElementsByTagName("detail").item(0);
						data +=detail.getAttribute("mac")+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +=detail.getAttribute("audio")+"@@@SEP@@@";
						// Both resolutions share one field, joined by "&", e.g. "high&sub"; with
						// no subResolution only the high value is stored.
						if(!detail.getAttribute("subResolution").isEmpty())
						{
							data +=detail.getAttribute("highResolution")+"&";
							data +=detail.getAttribute("subResolution")+"@@@SEP@@@";
						}
						else
							data +=detail.getAttribute("highResolution")+"@@@SEP@@@";
						data +=detail.getAttribute("quality")+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +=detail.getAttribute("networkIndependent")+"@@@SEP@@@";
					}
					else
					{
						data +="@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +="0"+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +="false"+"@@@SEP@@@";
						data +="true"+"@@@SEP@@@";
					}
					data += fPath+"@@@SEP@@@";
					String UUID = java.util.UUID.randomUUID().toString();
					data += UUID;
					PelmetraLib.updateDeviceOrderPrf(mContext, UUID, "Add");

					// The detail element is read here for every platform, so a device without one
					// throws and ends this level's loop.
					Element detail = (Element)
							deviceElement.getElementsByTagName("detail").item(0);
					data += "@@@SEP@@@"+ detail.getAttribute("userencrypt");
					data += "@@@SEP@@@"+ detail.getAttribute("pwdencrypt");
					if(detail.getAttribute("resolution").equals("high"))
						data += "@@@SEP@@@"+"high";
					else
						data += "@@@SEP@@@"+"low";
					data += "@@@SEP@@@"+ detail.getAttribute("serverID");

					// Only devices not already in the preferences are appended and counted;
					// duplicates only raise UUIDDuplicateCount.
					if(PelmetraLib.isUUIDDuplicateFromPref(this, (deviceElement.getAttribute("kind")).equals("3"),
							deviceElement.getAttribute("ipAddress")))
					{
						UUIDDuplicateCount++;
					}
					else
					{
						DataCount++;
						pref_device_list+=data;
					}
				}
				else if(nodeName.equalsIgnoreCase("folder"))
				{
					Element folderElement = (Element) n;
					String title = folderElement.getAttribute("title");
					//set path into folder
					String folderPath = fPath;
					// Nested folder titles are joined with "%%%SEP%%%"; folder B inside A gives
					// "A%%%SEP%%%B". Top-level devices get an empty path.
					if(!fPath.equals(""))
						folderPath += "%%%SEP%%%";
					folderPath += title;

					LOG(TypeDefine.LL.V, ">>> folder["+iLevel+"] => "+title+", fPath="+folderPath);

					// folder entry is built but not stored
					String data="###SEP###";
					data+=title;
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="true";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+=fPath;
					data+="@@@SEP@@@";
					data+=java.util.UUID.randomUUID().toString();
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					data+="@@@SEP@@@";
					parseXmlDataByElement(iLevel+1, folderElement, folderPath);
				}
			}
		}catch(Exception e)
		{
			LOG(TypeDefine.LL.V, "parseXmlDataByElement("+iLevel+") e="+e.toString());
			e.printStackTrace();
		}
	}

	private void connNATT(int try_count)
	{
		if(mNATT == null)
		{
			mNATT = NATTJNILib.getInstance(mContext);
		}
		// Any existing NAT socket for this uuid is closed before a new attempt.
		mNATT.closeNATSocketForHostName(no.co.uuid);

		String natt_connect_type = PelmetraLib.getHostnameConnectTypeFromPref(mContext, no.uniqueId);
		// An empty stored type becomes -1, which selects the default type 3; a stored "2" is used
		// as 2.
		int natt_connect_type_pref = natt_connect_type.isEmpty()?-1:Integer.parseInt(natt_connect_type);
		if(natt_connect_type_pref > -1)
		{
			no.NATT_TRY_CONNECTION_TYPE = natt_connect_type_pref;
		}
		else
			no.NATT_TRY_CONNECTION_TYPE = 3;

		LOG(LL.W, "TryNattThread -> NATT_TRY_CONNECTION_TYPE = "+no.NATT_TRY_CONNECTION_TYPE+", getNetworkName() = "+PelmetraLib.getNetworkName(mContext)
				+", natt_connect_type_pref = "+ natt_connect_type_pref);

		PelmetraLib.executeAsyncTask(new NattConnectTask(), new Integer[]{try_count});

	}

	/**
	 * Returns 0 on a successful connect and -999 when there is no push token, the connect fails,
	 * or an exception occurs.
	 */
	private int NattLiveConnect()
	{
		int result = -999;
		try
		{
			String PToken = PelmetraLib.GetPushTokenId(mContext);
			if(PToken == null)
				return result;

			int hole_punching_port = Integer.parseInt(no.co.Port);

			int natt_try_connection_type = no.NATT_TRY_CONNECTION_TYPE;

			String natt_server = no.co.natt_server;

			LOG(LL.W, "call HostNameConnect()...");
			NattResult nattResult = mNATT.hostNameConnectEx(no.co.uuid, hole_punching_port, PToken, natt_try_connection_type, natt_server, 0, "", "", no.IsQRCode);
			int Nrs = nattResult.result;
			int svrIP_type = 0;
			// On success a different non-empty server IP from the result replaces the stored one.
			// msg.what becomes 1 so the handler knows the server changed.
			if (Nrs == 1) {
				if (nattResult.szConnServerIP != null && !nattResult.szConnServerIP.equals("")
						&& !nattResult.szConnServerIP.equals(no.co.natt_server)) {
					no.co.natt_server = nattResult.szConnServerIP;
					svrIP_type = 1; //NATT Server IP changed
				}

				if (nattResult.nLastConnectedType == 0x30) {
					no.NATT_TRY_CONNECTION_TYPE = 2;
				} else {
					no.NATT_TRY_CONNECTION_TYPE = 1;
				}

				result = 0;
			}
			else
			{
				// On failure the server IP is resynced and the next try uses type 3.
				syncDeviceServerIPTask(no);
				no.NATT_TRY_CONNECTION_TYPE = 3;
			}

			Message msg = new Message();
			msg.what = svrIP_type;
			msg.obj = PelmetraLib.getLiveOO_clone(no);
			updateConnectedTypePrefHandler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static void GetUUIDStatusUpdateValueTask(String ipAddr) {
		PelmetraLib.executeAsyncTask(new GetUUIDStatusUpdateValueTask(), new String[]{ipAddr});
	}

	private static class GetUUIDStatusUpdateValueTask extends AsyncTask<String, Integer, String> {
		String uuids;

		@Override
		protected String doInBackground(String... params) {

			try {
				uuids = params[0];
				String url = "https://payment.service.example/cgi-bin/GetUUIDStatus.cgi?action=get_uuid_status&UUIDS="+uuids;

				return PelmetraLib.GetHttpsResponse(url, 10000);
			} catch (Exception e) {
				PelmetraLib.ELog(AppConfigure.getApplicationContext() ,"GetUUIDStatusUpdateValueTask doInBackground()", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Cleared even when the request failed, so a later add or edit can start a new status
			// sync.
			bSyncUUIDStatus = false;
			if (result != null) {
				onPostUUIDStatusUpdateValueTask(result, uuids);
			}
		}
	}

	public static void onPostUUIDStatusUpdateValueTask(String result, String uuids) {
		String []lines = result.split("\n");
		if(lines.length > 2)
		{
			if(lines[1].toUpperCase().equals("OK"))
			{
				String []uuid_array = uuids.split(",");
				for(int i=0;i<uuid_array.length;i++)
				{
					String uuid = uuid_array[i];

					String nattServer = "";
					for(String event:lines)
					{
						if(event.contains("&"))
						{
							if(uuid.equals(event.split("=")[1].split("&")[0]))
							{
								if(event.split("=")[1].split("&").length > 2)
								{
									nattServer = event.split("=")[1].split("&")[2];
								}
								break;
							}
						}
					}

					if(oo != null && oo.length>0)
					{
						try
						{
							// Devices are matched by their IP field against the uuid. On a changed
							// or empty server, the stored connect type is removed so the next
							// connNATT falls back to type 3.
							for(int j=0;j<oo.length;j++)
							{
								if(oo[j] != null && oo[j].IP.equals(uuid))
								{
									if(!nattServer.equals(oo[j].co.natt_server) || nattServer.isEmpty())
									{
										oo[j].co.natt_server = nattServer;
										PelmetraLib.SetDeviceExtraDataPref(AppConfigure.getApplicationContext(), 8, oo[j]);
										PelmetraLib.removeHostnameConnectTypePref(AppConfigure.getApplicationContext(), oo[j].uniqueId);
									}
									break;
								}
							}
						}
						catch(Exception ee)
						{
							PelmetraLib.ELog(AppConfigure.getApplicationContext() ,"onPostUUIDStatusUpdateValueTask()", ee);
						}
					}
				}
			}
		}
	}



}
