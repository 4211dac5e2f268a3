/*
 * Reports game launches and ad query, action, download and install events to a statistics server
 * as HTTP GET requests. Each public send method fills a map with its event fields and, on a new
 * background thread, passes it to comboParams. comboParams adds the game, device and channel
 * fields, then appendParams turns the map into a query string on the event's URL. getRequest then
 * sends the request and ignores the reply. The static game and channel fields are shared by every
 * report, so changing them affects all later requests.
 */
package fany.kuai8.sp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StatUtils
{

	// 统计地址
	// 广告拉取统计
	private static final String ad_query = "https://stats.example/ad_query.php?";
	// 广告执行统计
	private static final String ad_action = "https://stats.example/ad_execute.php?";
	// 广告下载统计
	private static final String ad_down = "https://stats.example/ad_download.php?";
	// 广告安装统计
	private static final String ad_instand = "https://stats.example/ad_install.php?";
	// 游戏打开插件统计
	private static final String openapk_stat = "https://stats.example/game_launch.php?";

	/**
	 * Name of the private preferences file that keeps the last launch time between runs.
	 */
	private static String FILE_NAME = "kuai8";

	// 当前渠道号 游戏版本
	public static String version = "1.1";
	/**
	 * These static values are copied into every report by comboParams.
	 */
	public static String gameid = "77914";
	public static String gamename = "Snake VS Block";
	public static String channel = "2";

	// 发送打开插件统计
	@SuppressLint(
	{ "WorldWriteableFiles", "WorldReadableFiles" })
	public static void sendOpenApkStat(final Context mContext)
	{
		MyLog.e("SP--", "发送启动游戏统计");

		// The work runs on a fresh thread because it does network access; any failure is printed
		// and dropped, so the caller never learns whether the report was sent.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SharedPreferences sp = mContext.getSharedPreferences(
						FILE_NAME, Context.MODE_PRIVATE);
				// Previous launch time in epoch seconds, or 0 on the first launch; it must be read
				// before the new time is stored below, or the report would carry the current
				// launch instead.
				int gameexectime = sp.getInt("gameexectime", 0);
				// Epoch seconds fit in an int; for example 1,700,000,000,500 ms becomes
				// 1,700,000,000.
				int newgameexectime = (int) (System.currentTimeMillis() / 1000);

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("gameexectime", newgameexectime);
				editor.commit();

				int firstInstallTime = 0;
				PackageManager packageManager = mContext
						.getPackageManager();

				PackageInfo packageInfo;
				try
				{
					packageInfo = packageManager.getPackageInfo(
							mContext.getPackageName(), 0);
					// Install time is likewise converted to seconds; if the package lookup fails
					// it stays 0 and is still reported.
					firstInstallTime = (int) (packageInfo.firstInstallTime / 1000);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("gameexectime", gameexectime + "");
					params.put("gameinstalltime", firstInstallTime + "");

					String surl = comboParams(openapk_stat, mContext, params);

					MyLog.e("sp--", "发送启动游戏统计url：" + surl);

					getRequest(surl);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}).start();

	}

	// 发起广告统计Request
	public static void sendAdRequst(final Context mContext, final String type,
			final String reason, final String advertid)
	{

		// Same pattern as the launch report: event fields go into a fresh map, and comboParams
		// adds the shared fields.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{

					Map<String, String> params = new HashMap<String, String>();
					params.put("advertid", advertid);
					params.put("reason", reason);
					params.put("type", type);

					String surl = comboParams(ad_query, mContext, params);

					MyLog.e("sp--", "发送广告获取统计url：" + surl);

					getRequest(surl);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}).start();
	}

	// 广告展示及行为统计
	public static void sendAdAction(final Context mContext,
			final String source, final String action, final String advertid)
	{

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("advertid", advertid);
					params.put("source", source);
					params.put("action", action);
					String surl = comboParams(ad_action, mContext, params);
					MyLog.e("sp--", "游戏广告行为统计url：" + surl);

					getRequest(surl);

				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}).start();

	}

	// 广告下载统计
	public static void sendAdDownCompleted(final Context mContext,
			final String advertid, final String source, final String type,
			final String duration, final String local)
	{

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				try
				{

					Map<String, String> params = new HashMap<String, String>();
					params.put("advertid", advertid);
					params.put("source", source);
					params.put("type", type);
					params.put("duration", duration);
					params.put("local", local);
					String surl = comboParams(ad_down, mContext, params);
					MyLog.e("sp--", "游戏广告下载统计url：" + surl);

					getRequest(surl);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}).start();

	}

	// 判断是否3g wifi
	public static String getNetWorkType(Context context)
	{
		// Returns "1" for a connected Wi-Fi network, "2" for any other connected network type such
		// as mobile, and "-1" when no network is active or connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null && info.isConnected())
		{
			if (info.getTypeName().equalsIgnoreCase("WIFI"))
			{
				return "1";
			} else
			{
				return "2";
			}

		}

		return "-1";
	}

	// 广告安装统计
	public static void sendAdInstand(final Context mContext,
			final String advertid, final String source, final String type,
			final String duration, final String overwrite)
	{

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				try
				{

					Map<String, String> params = new HashMap<String, String>();
					params.put("advertid", advertid);
					params.put("source", source);
					params.put("type", type);
					params.put("duration", duration);
					params.put("overwrite", overwrite);
					String surl = comboParams(ad_instand, mContext, params);
					MyLog.e("sp--", "游戏广告安装统计url：" + surl);

					getRequest(surl);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}).start();

	}

	// 私有方法 拼接url参数
	private static String comboParams(String url, Context mContext,
			Map<String, String> params) throws Exception
	{
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id is sent as the text "null", since appendParams applies String.valueOf
		// to every value.
		String imei = telephonyManager.getDeviceId();
		String brand = Build.BRAND;
		String model = Build.MODEL;

		// Shared fields are written after the caller's, so an event field with the same key, such
		// as a caller passing "version", is overwritten.
		params.put("gameid", gameid);
		params.put("gamename", gamename);
		params.put("brandmodel", brand + model);
		params.put("imei", imei);
		params.put("version", version);
		params.put("channel", channel);
		return appendParams(url, params);
	}

	// 拼接真正的url地址
	private static String appendParams(String url, Map<String, String> params) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (params != null && !params.isEmpty())
		{
			// HashMap gives no fixed key order, so parameter order in the URL can vary between
			// runs; only values are URL-encoded, while keys are appended as they are.
			for (String key : params.keySet())
			{
				sb.append(key).append("=")
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
			}
		}

		// Drops the trailing "&" after the last pair, e.g. "ad_query.php?type=1&channel=2&"
		// becomes "ad_query.php?type=1&channel=2"; with no params it would remove the "?" from the
		// base URL instead.
		return sb.deleteCharAt(sb.length() - 1).toString();
	}

	// 核心请求代码
	private static void getRequest(String url) throws Exception
	{
		URL requestUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
		// Connect and read each wait up to 50,000 ms, that is 50 seconds, before throwing.
		conn.setConnectTimeout(50000);
		conn.setRequestMethod("GET");
		conn.setReadTimeout(50000);
		conn.connect();
		// Reading the response code sends the request; disconnecting then releases the socket.
		try
		{
			conn.getResponseCode();
		} finally
		{
			conn.disconnect();
		}
	}

}
