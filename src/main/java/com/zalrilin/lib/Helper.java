/*
 * Static bridge of utilities for a Cocos2d-x Lua AppActivity. init stores the activity in
 * s_instance, which the clipboard, TTF font loading, device info, APK install and exit helpers
 * then use, so init must run first. Text measurement builds a Paint via newPaint and reports the
 * rounded-up width and font-metric height. HttpSyncRequest performs a blocking GET or form POST
 * from a Hashtable of parameters and returns the body, or an empty string on error. getDeviceInfo
 * and getSdCardPath return strings: a pipe-separated device line and a flat JSON object built by
 * hashMapToJson.
 */
package com.zalrilin.lib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxTypefaces;
import org.cocos2dx.lua.AppActivity;

public class Helper {
	/**
	 * Null until init; the methods that dereference it throw NullPointerException if called before
	 * then.
	 */
	public static AppActivity s_instance;
	public static void init(AppActivity inst){
		s_instance = inst;
	}
	
	public static void CopyToClipboard(final String txt) {
		// The clipboard write is posted to the UI thread; the suppression covers the deprecated
		// android.text.ClipboardManager.
		s_instance.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {				
				ClipboardManager cmb = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		        cmb.setText(txt);
			}
		});
	}
	
	/**
	 * Returns two strings, width then height, such as ["120","38"].
	 */
	public static ArrayList<String> getTextSize(String text, String fontName, int fontSize, int horizontalAlignment) 
	{
		ArrayList<String> list = new ArrayList<String>();
		// Only the low four bits are kept, so an alignment packed with flags in higher bits, such
		// as 0x31, becomes 1, which is center.
		horizontalAlignment &= 0x0F;
	    Paint paint = newPaint(fontName, fontSize, horizontalAlignment);
	    // get width
	    int textWidth = (int)Math.ceil(paint.measureText(text, 0, text.length()));
	    
	    Log.e("MyJavaHelper", "textWidth: " + textWidth);
	    
	    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
	    // Bottom minus top spans the full glyph extent beyond ascent and descent; top -30 and
	    // bottom 8 give 38.
	    int textHeight = (int)Math.ceil(fm.bottom - fm.top);
	    
	    Log.e("MyJavaHelper", "textHeight: " + textHeight);
	    
	    list.add(String.valueOf(textWidth));
	    list.add(String.valueOf(textHeight));
	    return list;
	}
	
	/**
	 * Same measurement as getTextSize, returning only the width.
	 */
	public static int getTextSizeWidth(String text, String fontName, int fontSize, int horizontalAlignment) 
	{
		horizontalAlignment &= 0x0F;
	    Paint paint = newPaint(fontName, fontSize, horizontalAlignment);
	    int textWidth = (int)Math.ceil(paint.measureText(text, 0, text.length()));
	    return textWidth;
	}
	
	/**
	 * Same measurement as getTextSize, returning only the height.
	 */
	public static int getTextSizeHeight(String text, String fontName, int fontSize, int horizontalAlignment) 
	{
		horizontalAlignment &= 0x0F;
	    Paint paint = newPaint(fontName, fontSize, horizontalAlignment);
	    
	    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
	    int textHeight = (int)Math.ceil(fm.bottom - fm.top);
	    return textHeight;
	}
	
	private static Paint newPaint(String fontName, int fontSize, int horizontalAlignment) {
	    Paint paint   = new Paint();
	    paint.setColor(Color.WHITE);
	    paint.setTextSize(fontSize);
	    paint.setAntiAlias(true);
	    // Only names ending in ".ttf" are loaded through Cocos2dxTypefaces with the activity.
	    // Other names and load failures fall back to Typeface.create with "DroidSansFallback.ttf",
	    // which Typeface.create treats as a family name.
	    if (fontName.endsWith(".ttf")) {
	        try {
	            Typeface typeFace = Cocos2dxTypefaces.get(s_instance, fontName);
	            paint.setTypeface(typeFace);
	        } catch (Exception e) {
	            Log.e("Cocos2dxBitmap", "error to create ttf type face: " + fontName);
	            // The file may not find, use system font.
	            paint.setTypeface(Typeface.create("DroidSansFallback.ttf", Typeface.NORMAL));
	        }
	    }else{
	    	paint.setTypeface(Typeface.create("DroidSansFallback.ttf", Typeface.NORMAL));
	    }
	    
	 // alignment
	    switch (horizontalAlignment) {
	        default:
	            paint.setTextAlign(Align.LEFT);
	            break;
	        case 1:
	            paint.setTextAlign(Align.CENTER);
	            break;
	        case 2:
	            paint.setTextAlign(Align.RIGHT);
	            break;
	    }
	    
	    return paint;
	}
	
	/**
	 * Pairs are joined as key=value with "&" between them. Values are URL-encoded as UTF-8 and
	 * keys are kept as-is. Order follows Hashtable enumeration, not insertion, so {a="x y"} gives
	 * "a=x+y", and an empty table gives "".
	 */
	private static StringBuilder convertToHttpReqParamStr(
			Hashtable<String, String> params) throws UnsupportedEncodingException {
		StringBuilder retStr = new StringBuilder();
		Enumeration<String> keys = params.keys();
		int index = 0;
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (index != 0) {
				retStr.append("&");
			}
			String val = params.get(key);
			retStr.append(key).append("=").append(URLEncoder.encode(val, "utf-8"));
			index++;
		}
		return retStr;
	}
	
	/**
	 * Blocks the calling thread. On Android's main thread the network call throws
	 * NetworkOnMainThreadException, which is caught here, so the result is "".
	 */
	public static String HttpSyncRequest(final String url, Hashtable<String, String> params,
			boolean isPost) {
		HttpURLConnection con = null;
		InputStreamReader isr = null;
		StringBuilder sb = new StringBuilder();
		try {
			String request_url = url;
			if (!isPost) {
				StringBuilder paramStr = convertToHttpReqParamStr(params);
				// A GET becomes url + "?" + params; empty params still leave a trailing "?".
				paramStr.insert(0, new StringBuilder(url).append("?"));
				request_url = paramStr.toString();
			}
			URL u = new URL(request_url);
			Log.e("request url:", request_url);
			con = (HttpURLConnection) u.openConnection();
			if (isPost) {
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setRequestProperty("Charset", "utf-8");
				con.connect();
				// The form body is the same encoded key=value string that a GET would append to
				// the URL.
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				StringBuilder paramStr = convertToHttpReqParamStr(params);
				wr.writeBytes(paramStr.toString());
				wr.flush();
				wr.close();
			}
			isr = new InputStreamReader(con.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// readLine drops line terminators, so a multi-line response comes back joined without
			// newlines.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			
		} catch (Exception e) {
			// Failures are logged and swallowed; the caller gets whatever was read before the
			// error, often "".
			Log.e("http error:", e.toString());
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				// con is still null if the URL could not be built; the resulting exception is
				// swallowed by the inner catch.
				con.disconnect();
			} catch (Exception ne) {
			}
		}
		return sb.toString();
	}
	
	/**
	 * Format is "MANUFACTURER MODEL|id|network|release", such as "maker X1|abc123|WIFI|10".
	 */
	public static String getDeviceInfo() {
		StringBuilder devInfoStr = new StringBuilder();
		TelephonyManager tm = (TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE);//手机信息管理者
		ConnectivityManager conMan = (ConnectivityManager) s_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		//检测网络状态
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();//获得手机网络信息
		String networktype = "";
		//获得网络连接状态（GPRS，WIFI。。。）
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			networktype = "WIFI";
		} else if (networkInfo != null) {
			int subType = networkInfo.getSubtype();
			// Subtypes without an entry, including NETWORK_TYPE_UNKNOWN (0), map to null and then
			// to "".
			Map<Integer, String> map = new HashMap<Integer, String>();
			map.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");
			map.put(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");
			map.put(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
			map.put(TelephonyManager.NETWORK_TYPE_EHRPD, "eHRPD");
			map.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO");
			map.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO");
			map.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO");
			map.put(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");
			map.put(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");
			map.put(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
			map.put(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+");
			map.put(TelephonyManager.NETWORK_TYPE_HSUPA, "HSPA+");
			map.put(TelephonyManager.NETWORK_TYPE_IDEN, "iDen");
			map.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
			map.put(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
			networktype = map.get(subType);
			if (networktype == null) {
				networktype = "";
			}
		}
		devInfoStr.append(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL).append("|");
		String devId = null;
		// ANDROID_ID is read from Secure only when READ_PHONE_STATE is granted. Otherwise, or if
		// it is empty, the same key is looked up in Settings.System. If both fail, StringBuilder
		// appends the literal "null".
		if(ActivityCompat.checkSelfPermission(s_instance,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			devId = Secure.getString(s_instance.getContentResolver(), Secure.ANDROID_ID);
		}
		if(TextUtils.isEmpty(devId)){
			devId = Settings.System.getString(s_instance.getContentResolver(),Secure.ANDROID_ID);
		}
		devInfoStr.append(devId).append("|");
		devInfoStr.append(networktype).append("|")
		.append(android.os.Build.VERSION.RELEASE);
		Log.d("获取手机标识：", devInfoStr.toString());
		return devInfoStr.toString();
	}

	/**
	 * Returns {"hasSDCard":"false"} when storage is not mounted; otherwise it also returns
	 * basePath and usableSpace in bytes, all as quoted strings in HashMap order.
	 */
	public static String getSdCardPath() {
		HashMap<String, Object> map = new HashMap<String,Object>();
		boolean exist;
		exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!exist){
			map.put("hasSDCard",exist);
		}else{
			String basePath = AppActivity.getContext().getExternalFilesDir(null).getAbsolutePath();
			map.put("hasSDCard",exist);
			map.put("basePath", basePath);
			map.put("usableSpace", AppActivity.getContext().getExternalFilesDir(null).getUsableSpace());
		}
		return hashMapToJson(map);
	}

	public static long getAvailabelSpace(String path) {
		File internalFile = new File(path);
		// Free space in KiB through integer division, so 1,048,576 bytes gives 1024.
		return internalFile.getFreeSpace() / 1024;
	}
	
	public static void updateAppVersion(String path){
		Log.d("COCOS2D:", path);
		File file = new File(path);
		if(!file.exists()){
			Log.d("COCOS2D:", "file not exists");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the intent is started from the base context, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Log.d("COCOS2D:fileprovider name", s_instance.getBaseContext().getPackageName() + ".fileprovidermg");
			Uri apkUri = FileProvider.getUriForFile(s_instance.getBaseContext(), s_instance.getBaseContext().getPackageName() + ".fileprovidermg", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
	    } else {
	       	intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	    }
		s_instance.getBaseContext().startActivity(intent);
	}

	/**
	 * Each value is written as a quoted string via toString, with null written as "". {a=1,
	 * b=null} gives {"a":"1","b":""}, and an empty map gives "{}".
	 */
	public static String hashMapToJson(HashMap<String,Object> hashMap){
		String json = "{";
		for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
			json += "\"" + entry.getKey() + "\":" +'"'+ (entry.getValue() == null ? "" : entry.getValue().toString()) + "\",";
		}
		// 处理最后一个逗号
		int lastComma = json.lastIndexOf(",");
		// Each entry ends with a comma, so the last comma is the trailing one and is cut before
		// "}". With no entries there is no comma, and "}" is simply appended.
		json = (lastComma < 0 ? json : json.substring(0, lastComma)) + "}";
		return json;
	}

	public static void appExit(){
		// Runs the activity's own appExit on the UI thread.
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				s_instance.appExit();
			}
		});
	}
}
