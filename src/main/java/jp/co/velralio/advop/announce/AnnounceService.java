/*
 * Runs as a foreground service that owns five AnnounceServiceAdapter components and forwards each
 * Service lifecycle callback to them. onCreate builds the adapters in a fixed order and then calls
 * their onCreate. Later callbacks such as onStartCommand, onTrimMemory and onDestroy are relayed
 * in that same list order. Every adapter receives every start intent whatever its action,
 * including the ones AnnounceReceiver forwards here. The named adapter fields and the list hold
 * the same objects, which exist only between onCreate and onDestroy.
 */
package jp.co.velralio.advop.announce;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.announce.papersetting.PaperSettingService;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearSettingService;

public class AnnounceService extends Service {
	// Log tag
	private final String TAG = "Announce:"
			+ AnnounceService.class.getSimpleName();
	/**
	 * Copy-on-write iteration runs over a snapshot, so an adapter that changes the list during a
	 * callback does not disturb the loop in progress.
	 */
	private CopyOnWriteArrayList<AnnounceServiceAdapter> serviceAdapterList = new CopyOnWriteArrayList<AnnounceServiceAdapter>();

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		super.onCreate();

		// Runs in the foreground with notification id 1 from creation on.
		startForeground(1, new Notification());

		// Empties the list before building a fresh set of adapters.
		serviceAdapterList.clear();
		weeklyClearService = new WeeklyClearService(this);
		serviceAdapterList.add(weeklyClearService);

		weeklyClearSettingService = new WeeklyClearSettingService(this);
		serviceAdapterList.add(weeklyClearSettingService);

		paperSettingService = new PaperSettingService(this);
		serviceAdapterList.add(paperSettingService);

		scErrorService = new ScErrorService(this);
		serviceAdapterList.add(scErrorService);

		systemBlueDialog = new SystemBlueDialog(this);
		serviceAdapterList.add(systemBlueDialog);

		// All five adapters are constructed before any of them is initialised, so each onCreate
		// runs after the whole set exists.
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onCreate();
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Adapters are torn down before the list is emptied and the fields are dropped;
		// super.onDestroy runs last.
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onDestroy();
		}
		serviceAdapterList.clear();
		weeklyClearService = null;
		weeklyClearSettingService = null;
		paperSettingService = null;
		scErrorService = null;
		systemBlueDialog = null;
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onLowMemory();
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onRebind(android.content.Intent)
	 */
	@Override
	public void onRebind(Intent intent) {
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onRebind(intent);
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onStart(intent, startId);
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String action = intent.getAction();
			Log.i(TAG, "onStartCommand:action:" + action);
		}
		// The intent may be null and is handed to each adapter unchanged.
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onStartCommand(intent, flags, startId);
		}
		// 常駐なしで動作
		return START_NOT_STICKY;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onTaskRemoved(android.content.Intent)
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onTaskRemoved(rootIntent);
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onTrimMemory(int)
	 */
	@Override
	public void onTrimMemory(int level) {
		for (AnnounceServiceAdapter announceServiceAdapter : serviceAdapterList) {
			announceServiceAdapter.onTrimMemory(level);
		}
	}

	// 週次クリア
	AnnounceServiceAdapter weeklyClearService;
	// 週次クリア設定
	AnnounceServiceAdapter weeklyClearSettingService;
	// 用紙設定
	AnnounceServiceAdapter paperSettingService;
	// SCエラー
	AnnounceServiceAdapter scErrorService;
	// SYSTEM_BLUE dialog表示
	AnnounceServiceAdapter systemBlueDialog;
}
