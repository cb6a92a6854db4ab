/*
 * Routes log output: with isOutLog set, log writes to logcat, or, when isNotRomoteDebug is false,
 * posts the message from a new background thread to a remote debug endpoint. Both flags are fixed
 * private fields, and failures of the remote post are only printed, never reported to the caller.
 */
package victor.sys;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * log remote save or not, set here
 *
 */
public class Sys {
	// true: log is written out at all
	private static boolean isOutLog = true;
	// true: log to logcat, false: send log to the remote debug server
	private static boolean isNotRomoteDebug = true;

	// identifies this client at the remote debug server
	private static String remoteDebugFlag =  "REMOTE_DEBUG_FLAG";
	
	public static void log (String className, String s) {
		if(isOutLog){
			if(isNotRomoteDebug){
				Log.i(className,"--" + s);
			}else{
				remoteLog(0, className, s);
			}
		}
	}

	//remote log 
	private static void remoteLog(final int logType,final String className,final String s){
		// A new thread per message keeps the network call off the caller's thread, which Android
		// requires on the main thread; separate threads mean messages can arrive out of order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
	            try {
	                //发送请求
	            	URL url = new URL("http://www.debug-log.example:8080/Debug/test");

	                urlConnection = (HttpURLConnection)url.openConnection();
	                urlConnection.setRequestMethod("POST");
	                urlConnection.setDoOutput(true);
	                urlConnection.setUseCaches(false);
	                
	                //post data
	                StringBuffer parames = new StringBuffer();
	                Log.i("rizhi",s);
	                // Form fields: cx carries remoteDebugFlag, t the logType (0 when called from
	                // log), and str the className followed by the URL-encoded message.
	                parames.append("cx="+remoteDebugFlag);
	                parames.append("&t="+logType);
	                parames.append("&str="+className);
	                parames.append(URLEncoder.encode(s, "UTF-8"));
	                   
	                urlConnection.addRequestProperty("Content-Length", parames.toString().length()+"");
	                urlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	                // getOutputStream already opens the connection, so the later connect() call
	                // has no further effect.
	                urlConnection.getOutputStream().write(parames.toString().getBytes());
	                
	                urlConnection.connect();

	                // Only a 200 response is read, its lines joined without separators just for a
	                // debug log entry.
	                if (urlConnection.getResponseCode() == 200) {  
	                    InputStream in = urlConnection.getInputStream();  
	                    InputStreamReader isr = new InputStreamReader(in); 
	                    BufferedReader reader = new BufferedReader(isr);
	                    StringBuffer sb = new StringBuffer();
	                    String line = null;
	                    while ((line = reader.readLine()) != null) {
	                    	sb.append(line);
	                    }
	                    Log.d("--segl"," --- get she bei shu ju zui jin shi jian -- http return ("+sb+")");  
	                }   
	            }catch (MalformedURLException e) {
	            	e.printStackTrace();
	            }catch (Exception e){
	            	e.printStackTrace();
	            }finally {
	                // Runs on success and failure alike, releasing the connection this thread
	                // opened.
	                if (urlConnection != null) {
	                	urlConnection.disconnect();
	                }
	            }   
			}
		}).start();
	}
}
