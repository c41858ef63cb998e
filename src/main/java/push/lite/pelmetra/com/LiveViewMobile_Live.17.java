package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import com.pelmetra.main.EagleEyes;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC{
	private LiveOO o = new LiveOO();

	private LiveViewMobile parent;
	private Context mContext;
	public boolean LoginOkFlag;
	private boolean EverLoginOkFlag;

	private AlertDialog DefaultAccModifyDialog;

	private String HA_Path;
	private String HA_Version;
	String oemChecksum;
	String oemLogoPath;

	private StatusTask statusTask;
	private UnZipTask unZipTask;
	private VerifyPasswordTask verifyPasswordTask;
	private AddNewAccTask addNewAccTask;

	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private class UpdatePasswordTask extends AsyncTask<String, Integer, String> {
		String strPassword = "";
		@Override
		protected String doInBackground(String... params) {
			try {
				strPassword = params[0];
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=update&user=admin&pwd=" + strPassword;
				LOG(LL.V, "UpdatePasswordTask uri="+strUri.replace("&pwd=" + strPassword, "&pwd=***"));
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "UpdatePasswordTask onPostExecute => "+strResult);
			if (strResult != null &&
				!PelmetraLib.isErrNoToast(strResult)) {
				o.Password = strPassword;
				o.LoginAuth = Base64Coder.encodeString(o.Username+":"+o.Password);
				PelmetraLib.UpdateDeviceDataPref(parent, o, 2, strPassword);
				nextDefaultAcc(true,true);
			} else {
				nextDefaultAcc(false,true);
			} // if (strResult != null && PelmetraLib.isErrNoToast(strResult) == false)
		} // protected void onPostExecute(String strResult)
	}//private class UpdatePasswordTask extends AsyncTask<String, Integer, String >

	private class DeleteAdminTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String strUsername = params[0];
				String strPassword = params[1];
				String newAuth = Base64Coder.encodeString(strUsername+":"+strPassword);
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=del&user=admin";
				LOG(LL.V, "DeleteAdminTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, newAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "DeleteAdminTask onPostExecute => "+strResult);
		}
	}//private class DeleteAdminTask extends AsyncTask<String, Integer, String >

	private class GetAccountListTask extends AsyncTask<String, Integer, String> {
		String strPassword = "";
		String strUsername = "";
		@Override
		protected String doInBackground(String... params) {
			try {
				strUsername = params[0];
				strPassword = params[1];
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=list";
				LOG(LL.V, "GetAccountListTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetAccountListTask onPostExecute => "+strResult);
			if (o.isEncryptAuthFlag &&
				(o.iCGIRetCode == 401 || o.iCGIRetCode == 403 || o.iCGIRetCode == 503)) {
				PelmetraLib.showToastHttpErr(mContext, o);
				if (DefaultAccModifyDialog != null)
				{
					try
					{
						DefaultAccModifyDialog.dismiss();
					}
					catch(IllegalArgumentException e) {}
				}
				finish();
			} else if (strResult != null &&
				!PelmetraLib.isErrNoToast(strResult)) {
				String strValue = PelmetraLib.getCgiVal(strResult, strUsername+".Level=");
				if (strValue.equals("")) { //no such username.
					LiveViewMobile_Live.this.addNewAccTask = new AddNewAccTask();
					PelmetraLib.executeAsyncTask(LiveViewMobile_Live.this.addNewAccTask, strUsername, strPassword);
				} else if (o.isEncryptAuthFlag){  //Have this username.
					PelmetraLib.showToast(parent, R.string.msg_username_exists);
					DefaultAccModifyDialog.show();
				} else { //have this username.
					if (strValue.equals("SUPERVISOR")) {
						LiveViewMobile_Live.this.verifyPasswordTask = new VerifyPasswordTask();
						PelmetraLib.executeAsyncTask(LiveViewMobile_Live.this.verifyPasswordTask, strUsername, strPassword);
					} else {
						nextDefaultAcc(false,true);
					}
				}
			} else {
				nextDefaultAcc(false,true);
			} // if (strResult != null && PelmetraLib.isErrNoToast(strResult) == false)
		} // protected void onPostExecute(String strResult)
	}//private class GetAccountListTask extends AsyncTask<String, Integer, String >

	private class UpdateCapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String strUri = "http://" + o.URI + "/" +
								"cgi-bin/nobody/Capability.cgi?"+
								"action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
				LOG(LL.V, "UpdateCapabilityTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String strResult) {
			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(LL.W, "UpdateCapabilityTask onPostExecute() but login NOT!");
				return;
			}
			LOG(LL.I, "UpdateCapabilityTask strResult=>"+strResult);
			Log.e("AAA", "Update Capability........... "+ strResult);
			if ((strResult != null) && (o.IsNVR || o.IsHybrid)) {
				o.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
				boolean needShowMicbutton = false;
				if (!o.AudioOutChannelList.equals("") && o.SuperFlag) {
					needShowMicbutton = true;
				}
				if(!EagleEyes.IsOemUoi && needShowMicbutton){
					Log.e("AAA", "parent.setNvrMicrophonePanel()!!!!!!!!");
					parent.setNvrMicrophonePanel();
				}

				o.AudioInChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Input.ChannelList=", "");
				parent.updateAudioPanelChannelButton(true);

			}
		}
	}

	private class DownloadLogoImageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String srcPath = "http://"+o.URI+oemLogoPath;
				LOG(LL.V, "srcPath: "+srcPath);
				String logoFolder = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId="+o.uniqueId);
				String trgPath = logoFolder + "/" + oemLogoPath;
				LOG(LL.V, "trgPath: "+trgPath);
				if (!isInsideFolder(logoFolder, trgPath))
					return null;
				if(PelmetraLib.SDK_API_26)
					return PelmetraLib.SetHttpResponseFile(srcPath, trgPath, o.LoginAuth);

				HttpClient DefaultHttpClient = new DefaultHttpClient();
				HttpGet httpget  = new HttpGet();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(trgPath));

				httpget.setURI(new URI(srcPath));
				httpget.addHeader("Authorization", "Basic "+Base64Coder.encodeString(o.Username+":"+o.Password));
				HttpResponse httpResponse = DefaultHttpClient.execute(httpget);
				HttpEntity httpEntity = httpResponse.getEntity();
				httpEntity.writeTo(bos);
				bos.flush();
				bos.close();
				LOG(LL.V, "Download!!! OK!!!");
    	        } catch(Exception e) {
				}
			return null;
			}
		protected void onPostExecute(String strResult) {
			try{
				String fileName = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId="+o.uniqueId) + "/check.sum";
				File file = new File(fileName);
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				bw.write(oemChecksum);
				bw.close();
				LOG(LL.E, "Checksum saved!!!");
			}
			catch (Exception e) {}

			ShowOemLogo();
			}
		}

	private class DownloadZipTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String srcPath = "http://"+o.URI+HA_Path;
				LOG(LL.V, "HA_Path: "+HA_Path);
				LOG(LL.V, "srcPath: "+srcPath);
				// keep only the file name of a nested path
				String[] pathParts = HA_Path.split("/");
				if (pathParts.length > 2) {
					HA_Path = "/" + pathParts[pathParts.length - 1];
					LOG(LL.V, "new HA_Path: "+HA_Path);
				}
				String haFolder = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+o.uniqueId);
				String trgPath = haFolder + "/" + HA_Version + HA_Path;
				LOG(LL.V, "trgPath: "+trgPath);
				if (!isInsideFolder(haFolder, trgPath)) {
					LOG(LL.E, "DownloadZipTask() invalid path " + trgPath);
					return null;
				}
				if(PelmetraLib.SDK_API_26)
					return PelmetraLib.SetHttpResponseFile(srcPath, trgPath, o.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget  = new HttpGet();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(trgPath));

				httpget.setURI(new URI(srcPath));
				httpget.addHeader("Authorization", "Basic "+Base64Coder.encodeString(o.Username+":"+o.Password));
				HttpResponse httpResponse = httpClient.execute(httpget);
				StatusLine statusLine = httpResponse.getStatusLine();
				LOG(LL.V, "Statusline: "+statusLine);
				LOG(LL.V, "Statuscode: "+statusLine.getStatusCode());
				HttpEntity httpEntity = httpResponse.getEntity();
				LOG(LL.V, "Length: "+httpEntity.getContentLength());
				LOG(LL.V, "type: "+httpEntity.getContentType());
				httpEntity.writeTo(bos);
				bos.flush();
				bos.close();
				return "Download ZIP OK";
			} catch(Exception e) {
				e.printStackTrace();
				LOG(LL.E, "DownloadZipTask() e=" + e.toString());
				return null;
			}
		}
		protected void onPostExecute(String strResult) {
			if (strResult == null) {
				parent.loadingDialog.setMessage("Download HA data... Failed!");
				getCapOk();
			} else {
				unZipTask = new UnZipTask();
				PelmetraLib.executeAsyncTask(unZipTask, "");
			}
		}
	}

		private class GetPresetTask extends AsyncTask<Integer, Integer, String> {
			@Override
			protected String doInBackground(Integer... params) {
				try {
					if (o.GuestFlag)
						return null;

					String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
					LOG(LL.V, "GetPresetTask uri="+strUri);
					return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
				} catch (Exception e) {
				}
				return null;
			}

			protected void onPostExecute(String strResult) {
				if (EverLoginOkFlag && !LoginOkFlag) {
					LOG(LL.W, "GetPresetTask onPostExecute() but login NOT!");
					return;
				}
				LOG(LL.I, "GetPresetTask strResult="+strResult);
				if (strResult != null) {
					try {
						if (!PelmetraLib.isErrNoToast(strResult)) {
							String strValue = "";
							String presetCnt = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "6");
							LOG(LL.V, "presetCnt="+presetCnt);
							int presetCntValue = Integer.parseInt(presetCnt);
							if (presetCntValue > 0) {
								if (presetCntValue > 6)
									presetCntValue = 6;

								for(int i = 1; i <= presetCntValue; i++) {
									strValue = PelmetraLib.getCgiValWithDefault(strResult, ("Camera.Preset.P"+i+".Name=No"), "");
									if (!strValue.equals("")) {
										if (strValue.equals("1")) {
											o.CanGoPreset1 = true;
											continue;
                                        }else if (strValue.equals("2")) {
                                            o.CanGoPreset2 = true;
                                            continue;
                                        }else if (strValue.equals("3")) {
                                            o.CanGoPreset3 = true;
                                            continue;
                                        }else if (strValue.equals("4")) {
                                            o.CanGoPreset4 = true;
                                            continue;
                                        }else if (strValue.equals("5")) {
                                            o.CanGoPreset5 = true;
                                            continue;
                                        }else if (strValue.equals("6")) {
                                            o.CanGoPreset6 = true;
                                            continue;
                                        }
									}
									strValue = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+i+".No=", "");
									if (strValue.equals("1")) {
										o.CanGoPreset1 = true;
									} else if (strValue.equals("2")) {
										o.CanGoPreset2 = true;
									} else if (strValue.equals("3")) {
										o.CanGoPreset3 = true;
									} else if (strValue.equals("4")) {
										o.CanGoPreset4 = true;
									} else if (strValue.equals("5")) {
										o.CanGoPreset5 = true;
									} else if (strValue.equals("6")) {
										o.CanGoPreset6 = true;
									}
								} // for(int i = 1; i <= presetCntValue; i++)
							} // if (presetCntValue > 0)
						}
					} catch(Exception e) {LOG(LL.E, "e="+e.toString()); e.printStackTrace();}
				} // if (strResult != null)

				if (o.myLED || o.myAlarmOut) {
					//GetStatus
					statusTask = new StatusTask();
					PelmetraLib.executeAsyncTask(statusTask, 0);
				}
			}//protected void onPostExecute(String strResult)
		}//private class GetPresetTask extends AsyncTask<Integer, Integer, String>

	private class SetQualityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {

			try {

				String[] QualityTable = {"BEST", "HIGH", "NORMAL", "BASIC"};

				int quality = 0;
				try {
					quality = Integer.parseInt(o.Quality);
				} catch(Exception e) {}

    	    	String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
				if (LiveViewMobile.Resolution_Independent) {
    	    		strUri += ("&Video.I0.H264.QVGA.Quality=" + QualityTable[quality]);
    	    		strUri += ("&Video.I0.H264.CIF.Quality=" + QualityTable[quality]);
				}
				else {
					strUri += ("&Video.I0.H264.Quality=" + QualityTable[quality]);
				}

				if (o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF")) {
					strUri += ("&Video.I0.H264.Resolution=" + o.SubStreamResolution);
    	        }
    	        else if (o.Is80X &&
    	        		!o.HighResolution.equals("VGA") &&
    	        		!o.HighResolution.equals("QVGA")) {
    	        	strUri += ("&Video.I0.H264.Resolution=" + o.HighResolution);
    	        }

				LOG(LL.V, "SetQualityTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {

			LOG(LL.I, "SetQualityTask strResult="+strResult);

		}//protected void onPostExecute(String strResult)
	}//private class SetQualityTask extends AsyncTask<Integer, Integer, String>

	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=getFreeCH";
				LOG(LL.V, "GetNvrBoxFreeChTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetNvrBoxFreeChTask strResult=>"+strResult);
			if ((strResult != null) && (!PelmetraLib.isErrNoToast(strResult)))
			{
				try
				{
					String[] lines = strResult.split("\\n");
					String freeCh = lines.length > 2 ? lines[2] : "";
					showDeviceChBtn(freeCh);
				}
				catch(Exception e){}
			}
			gotoLive();
		}
	}

}
