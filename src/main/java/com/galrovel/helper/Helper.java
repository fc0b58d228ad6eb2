/*
 * Answers simple device and build queries for the game: a platform name that can be overridden,
 * game and channel ids read from gameApplication, a SIM operator label, the app's version name and
 * whether any network is connected. Each getter logs its result through Logger before returning
 * it.
 */
package com.galrovel.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Helper {

	private static String strPlatformType = "Google";
	
	//设置覆盖平台
	public static void SetPlatformType(String strType)
	{
		// Replaces the default "Google" for all later GetPlatformType calls; the value is not
		// checked.
		strPlatformType = strType;
	}

	public static String GetPlatformType()
	{
		Logger.LogError("----------------Helper_GetPlatformType():"+strPlatformType);
		return strPlatformType;
	}

	public static String GetGameID()
	{
		String strGameID = gameApplication.gameID;
		Logger.LogError("----------------Helper_GetGameID():"+strGameID);
		return strGameID;
	}

	public static String GetChannelID()
	{
		String strChannelID = gameApplication.channelID;
		Logger.LogError("----------------Helper_GetChannelID():"+strChannelID);
		return strChannelID;
	}

	public static String GetSIMType()
	{
		  // Returns "" when the service or the operator code is unavailable, and also for any
		  // operator code not handled by the three branches below; 46000, 46002 and 46007 all give
		  // the same label.
		  TelephonyManager telManager = (TelephonyManager)U3dPlugin.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		  if(telManager == null)
		  {
			  return "";
		  }

		  String operator = telManager.getSimOperator();
		  if(operator == null)
		  {
			  return "";
		  }

		  String strSIMType = "";
		  if (operator != null) 
		  {  
			  if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) 
			  { 
				  strSIMType = "CM";
			  }  
			  else if (operator.equals("46001"))
			  {  
				  strSIMType = "CU";
			  }  
			  else if (operator.equals("46003")) 
			  {  
				  strSIMType = "CT";
			  }  
		  }  
		Logger.LogError("----------------Helper_GetSIMType():"+strSIMType);
		return strSIMType;
	}

	public static String GetVersion()
	{
		// Falls back to "" if the package lookup throws, so callers cannot tell a failed lookup
		// from an empty versionName.
		String strVersion = "";
		try {
			PackageManager manager = U3dPlugin.getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(U3dPlugin.getActivity().getPackageName(), 0);
			strVersion = info.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Logger.LogError("----------------Helper_GetVersion():"+strVersion);
		return strVersion;
	}

	public static boolean isNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) U3dPlugin.getActivity()
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
        	Logger.LogError("----------------Helper_isNetwork():false");
            return false;
        } else {
            // 获取所有网络连接信息
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            // Returns true as soon as any listed network is CONNECTED; returns false when the list
            // is null or empty or when none is connected, and false too when the manager is null.
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===\u9418\u8235\ufffd===" + info[i].getState());
                    System.out.println(i + "===\u7eeb\u8bf2\u7037===" + info[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	Logger.LogError("----------------Helper_isNetwork():true");
                        return true;
                    }
                }
             }
             Logger.LogError("----------------Helper_isNetwork():false");
             return false;
        }
    }
}
