package push.lite.pelmetra.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers for export files, sharing intents, camera SOAP commands, HTTP requests and XML
 * parsing. The synchronized request methods all lock the class, so one slow request holds up the
 * others for up to its timeouts.
 */
public class PelmetraLib implements TypeDefine, TypeDefineAVC
{

	/**
	 * Status of the last request, shared by all callers. The two GET methods reset it to 0 and
	 * then store the response code. GetHttpXMLResponse sets it only on a timeout (408), so after
	 * that call it may still hold an earlier status.
	 */
	public static int iResponseStatusCode;
	public static String pref_cloud_username = "";
	public static boolean SDK_API_24 = Build.VERSION.SDK_INT >= 24;

	/**
	 * Copies every file in the export folder to <download dir>/Download/ under the same names.
	 * Returns false when the folder is empty, on the first failed copy or on an exception; files
	 * copied before a failure stay. mkdir creates only the last path level.
	 */
	public static boolean SaveExportMp4ToDevice(Context ctx)
	{
		try
		{
			String filepath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(filepath);
			File file[] = f.listFiles();
			if(file.length>0)
			{
				String base_path = getDownloadDir(ctx);
				File download = new File(base_path+"/Download");
				if (!download.exists()) {
					download.mkdir();
				}

				for (int i = 0; i < file.length; i++) {
					String path = base_path + "/Download/" + file[i].getName();
					File dest_file = new File(path);

					boolean ret = copyFile(file[i], dest_file);
					if(!ret) return false;
				}

				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a multi-file share intent with every export file attached and info appended to the
	 * message text. Returns null when the folder is empty or on any error.
	 */
	public static Intent GetSendEmailIntentSendMultiple(Context ctx, String info)
	{
		Intent  email_intent = null;
		try
		{
			String filepath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(filepath);
			File file[] = f.listFiles();
			if(file.length>0)
			{
				email_intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				email_intent.setType("application/video");

				String s_sharing_Subject = "EagleEyes Video Event";
				email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, s_sharing_Subject);

				String s_sharing_Message = "EagleEyes Video Event : "+info;
				email_intent.putExtra(android.content.Intent.EXTRA_TEXT, s_sharing_Message);


				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < file.length; i++) {
					if (SDK_API_24) {
						File PrivateFile = new File(file[i].getAbsolutePath());

						// setFlags replaces all flags, so only the read grant remains. Without the
						// grant the receiving app cannot open the content URIs.
						email_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						// getUriForFile throws IllegalArgumentException if no provider has this
						// authority or the file lies outside its configured paths. That exception
						// turns the whole result into null.
						uris.add(FileProvider.getUriForFile(ctx, "push.lite.pelmetra.com.fileprovider", PrivateFile));
					}
					else {
						uris.add(Uri.parse("file://" + file[i].getAbsolutePath()));
					}
				}
				email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
		}
		catch(Exception e)
		{
			email_intent = null;
			e.printStackTrace();
		}
		return email_intent;
	}

	/**
	 * The chooser lists only apps that handle this mail type. Failures such as no matching
	 * activity are printed and swallowed.
	 */
	public static void SendEmail(Context ctx, String title, String strTo, String strSubject, String strBody)
	{
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ strTo });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strBody);

			ctx.startActivity(Intent.createChooser(emailIntent, title));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same attachment rules as the email intent, but with a generic binary type and no subject or
	 * text.
	 */
	public static Intent GetExportIntentSendMultiple(Context ctx)
	{
		Intent intent = null;
		try
		{
			String filepath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(filepath);
			File file[] = f.listFiles();
			if(file.length>0)
			{
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("application/octet-stream");

				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < file.length; i++) {
					if (SDK_API_24) {
						File PrivateFile = new File(file[i].getAbsolutePath());

						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						uris.add(FileProvider.getUriForFile(ctx, "push.lite.pelmetra.com.fileprovider", PrivateFile));
					}
					else {
						uris.add(Uri.parse("file://" + file[i].getAbsolutePath()));
					}
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
		}
		catch(Exception e)
		{
			intent = null;
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Empties and recreates the export folder, then returns the path for a new MP4 without
	 * creating the file. Previous exports are gone after this call. For example, ".../A_123_2.avc"
	 * yields ".../…_A123_CH2_<millis>.mp4". A name with fewer than three "_" parts throws, and
	 * null is returned.
	 */
	public static String GetMp4File(Context ctx, String avcfile)
	{
		String MP4FullFileName = null;
		try
		{
			String folder = getFolderPath(ctx, "action=export");
			deleteFolder(folder);

			String targetPath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(targetPath);

			String Filename = avcfile.substring(avcfile.lastIndexOf("/") + 1).replace(".avc", "");
			String MobileType = Filename.split("_")[0];
			String DeviceId = Filename.split("_")[1];
			String Channel = "CH" + Filename.split("_")[2];
			String TimeStamp = Long.toString(System.currentTimeMillis());

			String Filename2 = MobileType + DeviceId;
			String path_filename = f.toString() + "/eagleeyes-lite_" + Filename2 + "_" + Channel + "_" + TimeStamp + ".mp4";

			MP4FullFileName = path_filename;
		}
		catch(Exception e)
		{
			MP4FullFileName = null;
			e.printStackTrace();
		}
		return MP4FullFileName;
	}

	/**
	 * Deletes everything under the root backup folder except device folders that are still
	 * referenced. Loose files are always deleted. An exception stops the rest of the sweep.
	 */
	public static void deleteBackupAVCFile(Context ctx)
	{
		try {
			//-- 1. set root backup folder --//
			String rootPath = getFolderPath(ctx, "action=EagleEyes");

			File SIDExistingFolder = new File(rootPath);
			if (SIDExistingFolder.isDirectory() && SIDExistingFolder.exists()) {
				File[] SIDfiles = SIDExistingFolder.listFiles();
				if (SIDfiles.length > 0) {
					LOG(TypeDefine.LL.D, "PelmetraLib", "deleteUnderPathFolder -> path = " + rootPath);

					for (int i = 0; i < SIDfiles.length; i++) {
						if (SIDfiles[i].isDirectory()) {
							// a folder still referred to by a stored device is kept
							boolean isDeletable = true;
							File[] subFiles = SIDfiles[i].listFiles();
							if (subFiles.length > 0) {
								for (int j = 0; j < subFiles.length; j++) {
									if (subFiles[j].isDirectory()) {
										String dir_Name = subFiles[j].toString().substring(subFiles[j].toString().lastIndexOf("/") + 1);
										if (dir_Name.equalsIgnoreCase("ha") || dir_Name.equalsIgnoreCase(".logo")) {
											String cacheGroup = SIDfiles[i].toString().substring(SIDfiles[i].toString().lastIndexOf("/") + 1);
											String[] cacheSID = getDeviceInfoFromPref(ctx, cacheGroup, 14, false);
											String[] SID = getDeviceInfoFromPref(ctx, cacheGroup, 12, true);
											// The folder is kept if either lookup returns any
											// entry. It is checked only for folders with an "ha"
											// or ".logo" subfolder.
											if (cacheSID.length > 0 || SID.length > 0) {
												isDeletable = false;
											}
										}
									}
								}
							}

							if (isDeletable) {
								LOG(TypeDefine.LL.D, "PelmetraLib", "deleteUnderPathFolder -> isDirectory ->\u0080" + "files[" + i + "] = " + SIDfiles[i]);

								deleteDirectory(SIDfiles[i]);
							}
						} else {
							LOG(TypeDefine.LL.D, "PelmetraLib", "deleteUnderPathFolder -> isFile ->\u0080" + "files[" + i + "] = " + SIDfiles[i]);

							SIDfiles[i].delete();
						}
					}
				}
			}
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * ".thumbnail" is emptied and recreated. "thumbnail" is removed and not recreated.
	 */
	public static boolean PrepareThumbnailFolder(Context ctx)
	{
		try
		{
			deleteFolder(getFolderPath(ctx, "action=.thumbnail"));
			getFolderPath(ctx, "action=.thumbnail&createFolder=true");

			deleteFolder(getFolderPath(ctx, "action=thumbnail"));

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes a full-quality JPEG. The parent directory must already exist, or the open fails and
	 * false is returned.
	 */
	public static boolean SaveImageToDevice(Context ctx, Bitmap b, String filepath)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(filepath);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the thread pool so tasks run in parallel; plain execute() runs them one at a time.
	 * Starting a task that is running or finished throws IllegalStateException, which is
	 * swallowed, so nothing runs.
	 */
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params)
	{
		try
		{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The action is ignored. The envelope carries only the credential header and an empty body.
	 */
	public static String doPelmetraLiteAction(LiveOO o, String action)
	{
		String xml = "";
		try
		{
			JSONObject jsHeader = new JSONObject();
			jsHeader.put("userid",o.liteipc.UsernameEncrypt);
			jsHeader.put("passwd",o.liteipc.PasswordEncrypt);
			xml += getPelmetraLiteXML(jsHeader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// the request carries the credentials, so only its size is logged
		LOG(TypeDefine.LL.D, "avtechlib", "doPelmetraLiteAction 2 -> result length = " + xml.length());
		return xml;
	}

	/**
	 * param is an "&"-separated list, e.g. action "left" with "panspeed=3&tiltspeed=2" gives
	 * "<xml><cmd>left</cmd><panspeed>3</panspeed><tiltspeed>2</tiltspeed></xml>". A parameter that
	 * comes back empty is left out of the command.
	 */
	public static String doPelmetraLiteAction(LiveOO o, String action, String param)
	{
		String xml = "";
		try
		{
			JSONObject jsHeader = null;
			String str_cmd = "";
			jsHeader = new JSONObject();
			jsHeader.put("userid",o.liteipc.UsernameEncrypt);
			jsHeader.put("passwd",o.liteipc.PasswordEncrypt);
			switch(action)
			{
				case "left":
				case "right":
				case "up":
				case "down":
					str_cmd = "<xml><cmd>"+action+"</cmd>";
					String panspeed = getParameter(param,"panspeed", "&");
					if(panspeed.equals("")==false) str_cmd += "<panspeed>"+panspeed+"</panspeed>";
					String tiltspeed = getParameter(param,"tiltspeed", "&");
					if(tiltspeed.equals("")==false) str_cmd += "<tiltspeed>"+tiltspeed+"</tiltspeed>";
					str_cmd += "</xml>";
					break;
				case "callpreset":
				case "clearpreset":
					str_cmd = "<xml><cmd>"+action+"</cmd>";
					String id = getParameter(param,"preset", "&");
					if(id.equals("")==false) str_cmd += "<preset>"+id+"</preset>";
					str_cmd += "</xml>";
					break;
				case "setpreset":
					str_cmd = "<xml><cmd>"+action+"</cmd>";
					id = getParameter(param,"preset", "&");
					if(id.equals("")==false) str_cmd += "<preset>"+id+"</preset>";
					String flag = getParameter(param,"flag", "&");
					if(flag.equals("")==false) str_cmd += "<flag>"+flag+"</flag>";
					str_cmd += "</xml>";
					break;
				// Any other action is sent as a bare command with no parameters.
				default:
					str_cmd = "<xml><cmd>"+action+"</cmd></xml>";
					break;
			}
			jsHeader.put("cmd", str_cmd);
			xml += getPelmetraLiteXML(jsHeader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// the request carries the credentials, so only its size is logged
		LOG(TypeDefine.LL.D, "avtechlib", "doPelmetraLiteAction 3 -> result length = " + xml.length());
		return xml;
	}

	/**
	 * A missing userid or passwd gives an empty element. A missing cmd leaves the body empty.
	 * Returns "" if building fails.
	 */
	public static String getPelmetraLiteXML(JSONObject jsHeader)
	{
		String xml = "";
		try
		{
			String userid = "";
			String passwd = "";
			if(jsHeader.has("userid")) userid = jsHeader.getString("userid");
			if(jsHeader.has("passwd")) passwd = jsHeader.getString("passwd");

			xml = "<?xml version: \"1.0\"?>";
			xml +="<soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelope\">";
			xml +="<soap:Header>";
			xml +="\t<userid>"+userid+"</userid>";
			xml +="\t<passwd>"+passwd+"</passwd>";
			xml +="</soap:Header><soap:Body>";

			if(jsHeader.has("cmd")) xml += jsHeader.getString("cmd");

			xml +="</soap:Body></soap:Envelope>";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * POSTs strxml as UTF-8 with 6 s timeouts. On 200 it returns the body with every line ending
	 * in "\n", otherwise "code\nmessage". Returns null on any error, and also when o is null: the
	 * request is still sent, but the response is never read.
	 */
	public static synchronized String GetHttpXMLResponse(String url, String strxml, LiveOO o)
	{
		try
		{
			URL Url;
			Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setRequestMethod("POST");
			// Each request opens its own connection rather than reusing one.
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "text/javascript, text/html, application/xml, text/xml, */*");
			if(o!=null) {
				if (!o.LoginAuth.equals(""))
					conn.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
			}
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			osw.write(strxml);
			osw.flush();
			osw.close();
			os.close();

			conn.connect();

			if(o!=null) {
				o.iCGIRetCode = conn.getResponseCode();
				if (o.iCGIRetCode == 200) {

					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = "";
					// A read error partway through returns the text read so far.
					try {
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();
					} catch (Exception e) {
					}
					return sb.toString();
				} else {
					return conn.getResponseCode() + "\n" + conn.getResponseMessage();
				}
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			iResponseStatusCode = 408;
			e.printStackTrace();
		}
		catch (ConnectTimeoutException e)
		{
			iResponseStatusCode = 408;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns -1 when not found; comparison uses equals.
	 */
	public static int finIndexOfStrArray(String[] strarray, String findString)
	{
		return Arrays.asList(strarray).indexOf(findString);
	}

	/**
	 * Returns the first matching index, or -1 when array is null or has no match.
	 */
	public static int findIndexOfIntArray(int[] array, int findInt)
	{
		int index = -1;
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				if (array[i] == findInt)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns null when the text cannot be parsed.
	 */
	public static Document convertStringToXMLDocument(String xmlString)
	{
		//Parser that produces DOM object trees from XML content
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

		try
		{
			// keep external entities from being resolved
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// the platform parser may not support these features
		}

		try
		{
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlString));
			Document doc = docBuilder.parse(is);
			return doc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A malformed XPath gives null.
	 */
	public static NodeList getNodeListFromXmlStr(String xmlStr, String xPathStr)
	{
		try
		{
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			Document doc = convertStringToXMLDocument(xmlStr);
			XPathExpression expr = xpath.compile(xPathStr);
			NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			return nodeList;
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For each key in param, reads "<key>_Code" and "<key>_Response" and skips the key unless the
	 * code is 200. A missing code, null node list or missing attribute throws out of this method.
	 * Keys without a case are ignored.
	 */
	public static void updateLiteIPCResponseInfo(LinkedHashMap<String, String> param, LinkedHashMap<String, String> jsonResponseValueMap, LiveOO o)
	{
		int j;
		String STR_RECV_RESPONSE_TEXT = "";
		int STR_RECV_RESPONSE_CODE = 0;
		for (Map.Entry<String, String> comp : param.entrySet())
		{
			String kComponentStr = comp.getKey();
			STR_RECV_RESPONSE_CODE = Integer.parseInt(jsonResponseValueMap.get((kComponentStr + "_Code")));
			if (STR_RECV_RESPONSE_CODE == 200)
			{
				STR_RECV_RESPONSE_TEXT = jsonResponseValueMap.get((kComponentStr + "_Response"));
			}
			else
				continue;

			switch (kComponentStr)
			{
				case "getSystemVersionInfo":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/SystemVersionInfo/VersionInfo");
					// With several nodes the last one wins. With none, the FirmwareVersion set
					// earlier is kept.
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						o.liteipc.FirmwareVersion = namedNodeMap.getNamedItem("fsVersion").getNodeValue();
					}

					// MC500N2 models use preset record instead of manual record
					String model = o.liteipc.FirmwareVersion.split("_")[0];
					o.liteipc.manual_record = !model.equalsIgnoreCase("MC500N2");
					LOG(TypeDefine.LL.D, "PelmetraLib", "SystemVersionInfo -> o.liteipc.FirmwareVersion = " + o.liteipc.FirmwareVersion
							+ ", model = " + model
							+ ", o.liteipc.manual_record = " + o.liteipc.manual_record);
					break;
				}

				case "getMediaStreamConfig":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/MediaStreamConfig/StreamAccess");
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						o.liteipc.VideoPort = namedNodeMap.getNamedItem("VideoPort").getNodeValue();
					}
					break;
				}

				case "getNetworkConfig":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/NetworkConfig/LANConfig");
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						o.MAC = namedNodeMap.getNamedItem("MacAddress").getNodeValue();
					}
					break;
				}

				case "ipcLogin":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/SystemFunction/Fun");
					String fun = "";
					// Flags are only ever set true, never cleared, so a capability seen earlier
					// survives.
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						fun = namedNodeMap.getNamedItem("Fun").getNodeValue();
						if (fun.equals("ptz_control"))
						{
							o.liteipc.ptz_control = true;
						}
						else if (fun.equals("ptz_zoom"))
						{
							o.liteipc.ptz_zoom = true;
						}
					}
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * GETs over HTTPS with 15 s timeouts. Errors are swallowed without logging and return null.
	 * Only timeouts change the status, to 408.
	 */
	public static synchronized String GetHttpsUrlResponse(String url)
	{
		iResponseStatusCode = 0;
		try
		{
			URL Url = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) Url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Accept", "*/*");
			conn.setDoInput(true);

			iResponseStatusCode = conn.getResponseCode();

			if (iResponseStatusCode == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = "";
				try
				{
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					reader.close();
				}
				catch (Exception e)
				{
				}
				return sb.toString();
			}
			else
			{
				return conn.getResponseCode() + "\n" + conn.getResponseMessage();
			}
		}
		catch (RuntimeException e)
		{
		}
		catch (SocketTimeoutException stoe)
		{
			iResponseStatusCode = 408;
		}
		catch (ConnectTimeoutException ctoe)
		{
			iResponseStatusCode = 408;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * connTimeout, in milliseconds, applies to both connecting and reading. No Authorization
	 * header is sent when authorization is null.
	 */
	public static synchronized String GetHttpUrlResponse(String url, String authorization, LiveOO o, int connTimeout)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			iResponseStatusCode = 0;
			URL Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(connTimeout);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Accept", "*/*");
			if (null != authorization)
				conn.setRequestProperty("Authorization", "Basic " + authorization);

			if (null != o && o.IsCloud)
			{
				// The cloud account header carries the stored username, Base64-encoded.
				conn.setRequestProperty("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
			}

			// Only login requests carry the client connection IP, and only when it is non-empty.
			if (url.contains("/Login.cgi")) {
				String ConnIP = getNetworkConnIPInfo(o);
				if (!ConnIP.isEmpty()) {
					conn.setRequestProperty("ConnIP", ConnIP);
				}
			}

			conn.setDoInput(true);

			// getResponseCode sends the request itself, so no explicit connect is needed.
			iResponseStatusCode = conn.getResponseCode();
			if(null!=o)
				o.iCGIRetCode = conn.getResponseCode();

			if (iResponseStatusCode == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = "";
				try
				{
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					reader.close();
				}
				catch (Exception e)
				{
				}
				return sb.toString();
			}
			else
			{
				return conn.getResponseCode() + "\n" + conn.getResponseMessage();
			}

		}
		catch (RuntimeException e)
		{
			// Runtime failures are reported as 404 and timeouts as 408. Other exceptions leave the
			// status at 0, or at the code already read.
			iResponseStatusCode = HttpURLConnection.HTTP_NOT_FOUND;
			e.printStackTrace();
		}
		catch (SocketTimeoutException stoe)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			stoe.printStackTrace();
		}
		catch (ConnectTimeoutException ctoe)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			ctoe.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
