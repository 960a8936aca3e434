package at.privatra.sdk.token.libraries.com.sjl.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class to track whether app is running in foreground or background.
 * <p>
 * Hook in by calling {@code Foreground.init(getApplication());}
 * in the {@code onCreate} method of your custom {@code Application} class.
 * <br><Br>
 * Can also be instructed to call any number of custom {@code Listener}s when
 * the app moves into the background and on return to foreground. This is
 * achieved by implementing the {@code Listener} interface and registering
 * using {@code Foreground.get().addListener(this);}. Any number of listeners
 * can be registered at once and they can also de-register themselves by
 * calling {@code Foreground.get().removeListener(this);}
 * <br><Br>
 * Checking for background status can be done at any time by interrogating
 * {@code Foreground.get().isBackground();}
 * <Br>
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
	/**
	 * Process-wide singleton; not synchronized, so init is expected to run on the main thread.
	 */
	private static Foreground instance;
	private boolean applicationDidEnterForeground;

	/**
	 * Its not key that the call to this {@code init} method is early in the
	 * chain of events, however it is key that Foreground is initialised
	 * before any sort of system interaction. A good place would be to
	 * do it in the {@link Application#onCreate()} method of the main
	 * {@code Application} class if there is one, or in the
	 * {@code onCreate} method of your primary {@code Activity} if not.
	 * By initialising it properly, you will ensure that it has "caught"
	 * every activity in the application.
	 *
	 * @param app
	 * the {@code Application} object
	 * @return an initialised {@code Foreground} instance
	 */
	public static Foreground init(Application app) {
		// Registers the callbacks only once; later calls with another Application return the first
		// instance.
		if (instance == null) {
			instance = new Foreground();
			app.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static Foreground get(Application application) {
		if (instance == null) {
			init(application);
		}
		return instance;
	}

	/**
	 * Gets the current {@code Foreground} instance.
	 *
	 * @return the {@code Foreground} singleton instance
	 * @throws IllegalStateException if not initialised
	 */
	public static Foreground get() {
		if (instance == null)
			throw new IllegalStateException(
					"Foreground is not initialised - invoke " +
							"at least once with parameterised init/get");
		return instance;
	}

	/**
	 * Objects implementing this interface can be set to
	 * listen to foreground/background events.
	 * <p>
	 * By implementing this interface in your own classes and registering/de-registering
	 * them in the lifecycle callbacks of your main activities, you can obtain updates
	 * on the application moving in and out of the foreground. This could be very
	 * useful, particularly if visual changes are to be made.
	 * <p>
	 * Simply {@code Foreground.get().addListener(this);} to start listening
	 * to events, and {@code Foreground.get().removeListener()} when you want
	 * to deregister your listener.
	 *
	 */
	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private CopyOnWriteArrayList<Listener> listeners
			= new CopyOnWriteArrayList<Listener>();
	private boolean background = false;
	/**
	 * Activities are tracked by local class name, one entry per started instance, so two started
	 * instances of the same class need two stops.
	 */
	private ArrayList<String> startedActivities = new ArrayList<>(3);

	@Override
	public void onActivityResumed(Activity activity) {
	}

	/**
	 * Called back when a {@code Activity} is started.
	 * Basically indicates that this particular {@code Activity} is now in
	 * the foreground and visible.
	 * <p>
	 * If the app as a whole was in the background, this indicates that it
	 * has returned to the foreground.
	 * It then calls any registered listeners to allow them access
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities.add(activity.getLocalClassName());
		// Listeners are told only on a real background-to-foreground change; exceptions they throw
		// are dropped so one failing listener cannot block the others.
		if (background) {
			background = false;
			applicationDidEnterForeground = true;
			for (Listener l : listeners) {
				try {
					l.onBecameForeground();
				} catch (Exception exc) {
				}
			}
		}
		else {
			// Stays true only until the next activity start while still in the foreground, so it
			// marks the first start after coming back.
			applicationDidEnterForeground = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	/**
	 * Called back when a {@code Activity} is stopped.
	 * Basically indicates that this particular {@code Activity} is now going
	 * to be backgrounded.
	 *  If there are no other {@code Activity}s previously started, then this
	 * indicates that the app as a whole has gone to the background.
	 * It then calls any registered listeners to allow them access
	 */
	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities.remove(activity.getLocalClassName());
		// Background is set on every stop that leaves the list empty, so listeners can be told
		// more than once without a foreground in between.
		if (startedActivities.size() == 0) {
			background = true;
			for (Listener l : listeners) {
				try {
					l.onBecameBackground();
				} catch (Exception exc) {
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Determines if the application has been backgrounded.
	 *
	 * @return
	 * true if app has backgrounded
	 */
	public boolean isBackground() {
		return background;
	}

	/**
	 * Allows any {@code Object} to register itself to receive
	 * foreground/background callbacks.
	 *
	 * @param listener
	 * the {@code Listener} implementing {@code Object} to register
	 */
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Allows any {@code Object} to de-register itself from foreground/background
	 * callbacks.
	 *
	 * @param listener
	 * the {@code Listener} implementing {@code Object} to de-register
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * True only when the most recent activity start brought the app back from the background.
	 */
	public boolean getApplicationDidEnterForeground() {
		return applicationDidEnterForeground;
	}

	public static Foreground get(Context ctx) {
		if (instance == null) {
			Context appContext = ctx.getApplicationContext();
			// Initialises lazily from any Context; the IllegalStateException is thrown only when
			// the application context is not an Application.
			if (appContext instanceof Application) {
				return init((Application) appContext);
			}
			throw new IllegalStateException("Foreground is not initialised and " +
					"cannot obtain the Application object");
		}
		return instance;
	}

}
