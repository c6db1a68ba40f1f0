/*
 * Sets up process-wide state when the handwriting app starts. It publishes itself as a static
 * instance and turns on WPS adaptation for whitelisted devices. It starts and watches a cloud
 * settings monitor, and installs a crash handler that force-stops the app. A background task turns
 * on the accessibility service when a stylus is present and the setting allows it. The class also
 * owns a lazily started background HandlerThread and fans configuration changes out to registered
 * listeners, with a built-in listener that turns night-mode flips into UiModeListener calls.
 */
package com.miui.handwriting;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;

import androidx.annotation.NonNull;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.miui.handwriting.service.MiuiHandWritingAccessibilityService;

import app.handwriting.util.CloudConfigManager;
import app.handwriting.util.ReflectUtils;
import app.guide.stats.impl.StatsReporterImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.os.Build;

public class MiuiHandWritingApplication extends Application
{

	/**
	 * Default value of the stylus handwriting setting, read from a system property
	 */
	public static final boolean handwritingEnabledByDefault = SystemProperties.getBoolean("persist.sys.handwriting.enable.default", false);

	/**
	 * Null until onCreate runs, so getInstance must not be used before the application is created.
	 */
	public static MiuiHandWritingApplication instance;
	/**
	 * Store code names of devices that need default enable wps adaptation.
	 */
	public static final List<String> wpsAdaptationDevices = Arrays.asList("liuqin", "pipa");

	public CloudConfigManager settingsMonitor;
	/**
	 * Both sets are guarded by synchronizing on the set itself. Because they are HashSets,
	 * registering the same listener twice keeps a single entry.
	 */
	public final Set<ConfigurationListener> configurationListeners = new HashSet<>();
	public final Set<UiModeListener> uiModeListeners = new HashSet<>();

	public static MiuiHandWritingApplication getInstance()
	{
		return instance;
	}

	public Handler getBackgroundHandler()
	{
		return BackgroundThread.getHandler();
	}

	public Thread getBackgroundThread()
	{
		return BackgroundThread.getThread();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		//enable wps adaptation for device in whitelist
		if (wpsAdaptationDevices.contains(Build.DEVICE))
		{
			Log.d("HandWritingApp", "This device wps adaptation default open");
			GlobalWriteManager.getInstance().enableWpsAdaptation(true);
		}
		settingsMonitor = new CloudConfigManager();
		var monitor = settingsMonitor;
		monitor.context = this;
		// loadLocalConfig runs on the background thread; syncCloudConfig posts its work to the same
		// thread, so it runs after the load.
		getInstance().getBackgroundHandler().post(() -> monitor.loadLocalConfig());
		monitor.syncCloudConfig();
		//watch for changes of the monitored settings
		monitor.context.getContentResolver().registerContentObserver(CloudConfigManager.CLOUD_NOTIFY_URI, true, monitor.cloudDataObserver);
		// Replaces any earlier default handler rather than chaining to it. Any uncaught exception
		// is logged, and then the app's own package is stopped through a reflective
		// forceStopPackage call.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			Log.e("HandWritingApp", "uncaughtException: " + e);
			var activityManager = (ActivityManager) MiuiHandWritingApplication.this.getSystemService(ACTIVITY_SERVICE);
			ReflectUtils.callInstanceMethod(activityManager, "forceStopPackage", new Class<?>[]{String.class}, MiuiHandWritingApplication.this.getPackageName());
		});
		//enable accessibility service
		getBackgroundHandler().post(() -> {
			// Scans every input device and stops at the first one whose reflective isXiaomiStylus
			// call returns a positive value. A missing result counts as 0, meaning not a stylus.
			var inputManager = (InputManager) getSystemService(INPUT_SERVICE);
			var inputDeviceIds = inputManager.getInputDeviceIds();
			var anyXiaomiStylusDeviceFound = false;
			for (var id : inputDeviceIds)
			{
				var device = inputManager.getInputDevice(id);
				if (device == null)
				{
					continue;
				}
				var xiaomiStylusResult = ReflectUtils.callInstanceMethod(device, "isXiaomiStylus", null);
				if ((Integer) xiaomiStylusResult.orElse(0) > 0)
				{
					anyXiaomiStylusDeviceFound = true;
					break;
				}
			}
			if (anyXiaomiStylusDeviceFound)
			{
				// The service is turned on only if a stylus was found and the setting equals 1.
				// When the setting is absent, the property default decides.
				var settingEnabled = Settings.System.getInt(getContentResolver(), "stylus_handwriting_enable", handwritingEnabledByDefault ? 1 : 0) == 1;
				if (settingEnabled)
				{
					enableAccessibility(this, MiuiHandWritingAccessibilityService.class);
				}
			}
		});
		//init StatsReporter singleton
		((StatsReporterImpl) StatsReporterImpl.INSTANCE).init(this);
		//init NightModeListener to work with night mode
		registerConfigurationChangedListener(new NightModeListener());
	}

	/**
	 * Adds "package/canonical class name" to the colon-separated list of enabled services when it
	 * is not already a substring of the list. For example, "x/y.Z" becomes "x/y.Z:" followed by
	 * the new name, and a null list becomes just the name. The global accessibility flag is then
	 * set to 1, and any exception is logged instead of thrown.
	 */
	public static void enableAccessibility(Context context, Class<?> service)
	{
		try
		{
			var contentResolver = context.getContentResolver();
			var activities = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			var name = context.getPackageName() + "/" + service.getCanonicalName();
			if (activities == null || !activities.contains(name))
			{
				Settings.Secure.putString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, activities != null ? (activities + ":" + name) : name);
			}
			Settings.Secure.putInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		}
		catch (Exception e)
		{
			Log.e("HandWritingApp", "failed to enable accessibility", e);
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		synchronized (configurationListeners)
		{
			// Listeners run on the calling thread while the set's lock is held.
			configurationListeners.forEach(mConfigurationChangedListener -> mConfigurationChangedListener.onAppConfigurationChanged(newConfig));
		}
	}

	public void registerConfigurationChangedListener(ConfigurationListener listener)
	{
		synchronized (configurationListeners)
		{
			configurationListeners.add(listener);
		}
	}

	public void registerUiModeChangedListener(UiModeListener listener)
	{
		synchronized (uiModeListeners)
		{
			uiModeListeners.add(listener);
		}
	}

	public void unRegisterConfigurationChangedListener(ConfigurationListener listener)
	{
		synchronized (configurationListeners)
		{
			configurationListeners.remove(listener);
		}
	}

	public void unRegisterUiModeChangedListener(UiModeListener listener)
	{
		synchronized (uiModeListeners)
		{
			uiModeListeners.remove(listener);
		}
	}

	/**
	 * One shared HandlerThread at display priority, created on first use. ensureStarted has no
	 * lock of its own, so it relies on getHandler and getThread holding the class lock. getLooper
	 * waits until the new thread has its looper ready.
	 */
	public static final class BackgroundThread extends android.os.HandlerThread
	{
		public static volatile Handler handler;
		public static volatile BackgroundThread instance;

		public BackgroundThread()
		{
			super("handwriting.bg", Process.THREAD_PRIORITY_DISPLAY);
			Log.i("MiuiInputThread", "Shared singleton Thread for background work start");
		}

		public static void ensureStarted()
		{
			if (instance != null)
			{
				return;
			}
			instance = new BackgroundThread();
			instance.start();
			handler = new Handler(instance.getLooper());
		}

		public static Handler getHandler()
		{
			synchronized (BackgroundThread.class)
			{
				ensureStarted();
				return handler;
			}
		}

		public static BackgroundThread getThread()
		{
			synchronized (BackgroundThread.class)
			{
				ensureStarted();
				return instance;
			}
		}
	}

	public interface ConfigurationListener
	{
		void onAppConfigurationChanged(Configuration newConfig);
	}

	public interface UiModeListener
	{
		void onNightModeChanged(boolean isNightMode);
	}

	/**
	 * Stores the night-mode bit at construction and notifies UiModeListeners only when a
	 * configuration change flips that bit. Other configuration changes are ignored.
	 */
	public class NightModeListener implements ConfigurationListener
	{

		public boolean nightMode;

		public NightModeListener()
		{
			// Masks uiMode down to its night bits, and only UI_MODE_NIGHT_YES counts as night
			// mode, so an undefined mode counts as day.
			int mode = MiuiHandWritingApplication.this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			nightMode = mode == Configuration.UI_MODE_NIGHT_YES;
		}

		@Override
		public void onAppConfigurationChanged(Configuration newConfig)
		{
			int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
			boolean nowNightMode = mode == Configuration.UI_MODE_NIGHT_YES;
			if (nowNightMode != nightMode)
			{
				nightMode = nowNightMode;
				synchronized (uiModeListeners)
				{
					uiModeListeners.forEach(uiModeListener -> uiModeListener.onNightModeChanged(nightMode));
				}
			}
		}
	}
}
