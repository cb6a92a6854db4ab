/*
 * Base activity giving subclasses a main-thread Handler, a NetOper instance, and a small string
 * cache kept in the private preferences file named by CACHE_NAME_APP. Each cache method opens the
 * preferences lazily, so they can be called in any order.
 */
package victor.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import victor.net.NetOper;

public class BaseActivity extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the main
	 * looper.
	 */
	protected final Handler handler = new Handler();
	protected NetOper net = new NetOper();
	
	protected static final String CACHE_NAME_APP = "TRAIN_APP";
	protected static final String CACHE_NAME_TOCKEN = "tocken";

	protected SharedPreferences sharedPreferences = null;
	
	
	protected void saveCache(String cacheName, String msg) {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(CACHE_NAME_APP, MODE_PRIVATE);
		}

		SharedPreferences.Editor ed = sharedPreferences.edit();
		ed.putString(cacheName, msg);
		ed.commit();
	}

	protected String getCache(String cacheName) {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(CACHE_NAME_APP, MODE_PRIVATE);
		}

		// Returns null when the key was never saved or has been removed.
		return sharedPreferences.getString(cacheName, null);
	}

	protected void delCache(String cacheName) {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(CACHE_NAME_APP, MODE_PRIVATE);
		}

		SharedPreferences.Editor ed = sharedPreferences.edit();
		ed.remove(cacheName);
		ed.commit();
	}
}
