package com.pelrirex.traveller_shandong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.cache.OfflineDbHelper;
import com.pelrirex.traveller_shandong.cache.ProvinceDbHelper;
import com.pelrirex.traveller_shandong.cache.SearchHistoryDbHelper;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.view.PullDownView;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device for the app under Robolectric: it starts the launcher activity, starts every
 * activity the app asks for, hands results back to the caller, and lets a user tap, type and go
 * back. Only the app's own classes run; nothing is replaced.
 */
public final class AppHost {

	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Screen caller;
		Intent intent;
		int requestCode;
		boolean resumed;
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	/** Intents that leave the app (dialer, browser, installer ...). */
	public final List<Intent> external = new ArrayList<Intent>();
	private int toastsSeen = 0;
	private int externalSeen = 0;

	/** Starts the app as the launcher does and lets the splash hand over. */
	public static AppHost launch() {
		Backend.start();
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		host.push(intent, -1, null);
		host.settle();
		host.waitSeconds(3);
		return host;
	}

	/**
	 * Leaves the app and starts it again as a new process would: what it keeps in memory is gone,
	 * its files and settings stay.
	 */
	public static AppHost relaunch() throws Exception {
		AppConfig.setLoggedIn(false);
		AppConfig.setUid("");
		AppConfig.setSessionId("");
		RuntimeEnvironment.getApplication().onCreate();
		return launch();
	}

	/** The backend replacement, in this process. */
	public static Backend backend() {
		return Backend.start();
	}

	/** Clears the app's singletons so that the next test's application starts afresh. */
	public static void reset() throws Exception {
		backend().reset();
		for (Class<?> c : new Class<?>[] { LocalDataStore.class, ProvinceDbHelper.class,
				SearchHistoryDbHelper.class, OfflineDbHelper.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		AppConfig.setLoggedIn(false);
		AppConfig.setUid("");
		AppConfig.setSessionId("");
		AppConfig.CITY_NAME = "";
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity a = top();
		if (!type.isInstance(a)) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + describe(a));
		}
		return (T) a;
	}

	public boolean isRunning() {
		return !stack.isEmpty();
	}

	private static String describe(Activity a) {
		return a == null ? "nothing (the app has exited)" : a.getClass().getSimpleName();
	}

	// ---------------------------------------------------------------- the device

	private void push(Intent intent, int requestCode, Screen caller) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			throw new AssertionError("no activity for " + intent, e);
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		s.caller = caller;
		s.controller = Robolectric.buildActivity(type, intent);
		s.activity = s.controller.get();
		stack.add(s);
		s.controller.create();
		if (!s.activity.isFinishing()) {
			s.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
			s.resumed = true;
			// A window's first layout gives its first focusable view the focus (apps below SDK 28).
			View decor = s.activity.getWindow().getDecorView();
			if (!decor.hasFocus()) {
				decor.restoreDefaultFocus();
			}
			shadowOf(s.activity).setCurrentFocus(decor.findFocus());
		}
		if (below != null && !below.activity.isFinishing()) {
			below.controller.stop();
		}
	}

	/** Runs what is due on the main thread and carries out starts and finishes; true if any. */
	private boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = false;
		ShadowActivity.IntentForResult started;
		ShadowActivity any = stack.isEmpty() ? null : shadowOf(stack.get(0).activity);
		while (any != null && (started = any.getNextStartedActivityForResult()) != null) {
			changed = true;
			Intent intent = started.intent;
			Screen caller = stack.get(stack.size() - 1);
			if (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				external.add(intent);
				if (started.requestCode >= 0) {
					shadowOf(caller.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
				}
				continue;
			}
			push(intent, started.requestCode, caller);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (!s.activity.isFinishing()) {
				continue;
			}
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (s.resumed) {
				s.controller.pause();
				s.resumed = false;
			}
			Screen now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (wasTop && now != null && !now.resumed && !now.activity.isFinishing()) {
				now.controller.restart();
			}
			if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
				ShadowActivity shadow = shadowOf(s.activity);
				shadowOf(s.caller.activity).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			if (wasTop && now != null && !now.resumed && !now.activity.isFinishing()) {
				now.controller.resume();
				now.resumed = true;
			}
			s.controller.stop().destroy();
			break;
		}
		return changed;
	}

	private static boolean appThreadsBusy() {
		ClassLoader sandbox = AppHost.class.getClassLoader();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && t.isAlive() && t.getContextClassLoader() == sandbox
					&& t.getName().startsWith("Thread-") && t.getState() != Thread.State.WAITING) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the app's worker threads are done and nothing more happens on screen. */
	public AppHost settle() {
		long deadline = System.currentTimeMillis() + 30000;
		long lookahead = 800;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			boolean changed = step();
			if (!changed && !appThreadsBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet++;
			} else {
				quiet = 0;
			}
			// What the app has scheduled for the next moments (a list's delayed refresh) is
			// still part of the step.
			long wait = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
					- SystemClock.uptimeMillis();
			if (quiet > 0 && wait >= 0 && wait <= lookahead) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
				lookahead -= wait;
				quiet = 0;
				continue;
			}
			if (!changed) {
				// A frame passes on the device while the worker threads go on.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return this;
	}

	/** Lets the given time pass on the device's clock. */
	public AppHost waitSeconds(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
		return settle();
	}

	// ---------------------------------------------------------------- what the user sees

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null && !roots.contains(d.getWindow().getDecorView())) {
				roots.add(0, d.getWindow().getDecorView());
			}
		}
		if (top() != null && top().getWindow() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	private static boolean visible(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private static void collect(View v, List<View> out) {
		if (!visible(v)) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View child = g.getChildAt(i);
				// A pager shows its current page (once its scroll has settled).
				int page = g instanceof ViewPager ? ((ViewPager) g).getCurrentItem() * g.getWidth() : 0;
				if (!(g instanceof ViewPager) || (child.getRight() > page && child.getLeft() < page + g.getWidth())) {
					collect(child, out);
				}
			}
		}
	}

	private static String textOf(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText();
			if (s.length() == 0 && v instanceof EditText && t.getHint() != null) {
				return "";
			}
			return s.toString().trim();
		}
		return "";
	}

	/** The texts on screen, dialogs first. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			for (View v : views) {
				String t = textOf(v);
				if (t.length() > 0) {
					texts.add(t);
				}
			}
		}
		return texts;
	}

	public boolean shows(String text) {
		for (String t : texts()) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Toasts shown since the last call. */
	public List<String> newToasts() {
		List<String> out = new ArrayList<String>();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toastsSeen; i < toasts.size(); i++) {
			try {
				Field text = ShadowToast.class.getDeclaredField("text");
				text.setAccessible(true);
				out.add(String.valueOf(text.get(Shadow.extract(toasts.get(i)))));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		toastsSeen = toasts.size();
		return out;
	}

	public void print() {
		StringBuilder b = new StringBuilder("== ").append(describe(top())).append('\n');
		b.append("   ").append(String.join(" | ", texts())).append('\n');
		for (String t : newToasts()) {
			b.append("   [toast] ").append(t).append('\n');
		}
		for (; externalSeen < external.size(); externalSeen++) {
			Intent i = external.get(externalSeen);
			b.append("   [opens] ").append(i.getAction()).append(' ').append(i.getData() == null ? "" : i.getData())
					.append('\n');
		}
		System.out.print(b);
	}

	// ---------------------------------------------------------------- what the user does

	/** Taps the view that shows the text: a button, a row, a list item (scrolled to if needed). */
	public AppHost tap(String text) {
		View target = find(text);
		if (target != null) {
			click(target);
		} else if (!tapListItem(text, false)) {
			throw new AssertionError("nothing shows \"" + text + "\" on " + describe(top()) + ": " + texts());
		}
		return settle();
	}

	private View find(String text) {
		View partial = null;
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			for (View v : views) {
				String t = textOf(v);
				if (t.equals(text)) {
					return v;
				}
				if (partial == null && t.contains(text)) {
					partial = v;
				}
			}
		}
		return partial;
	}

	private static void click(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.isClickable() || p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int position = list.getPositionForView(p);
				list.performItemClick(p, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("\"" + textOf(v) + "\" can't be tapped");
	}

	/** Finds the list row that shows the text, scrolled to if needed, and taps or presses it. */
	private boolean tapListItem(String text, boolean press) {
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			for (View v : views) {
				if (!(v instanceof AdapterView)) {
					continue;
				}
				AdapterView<?> list = (AdapterView<?>) v;
				Adapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					View row = adapter.getView(i, null, list);
					List<View> rowViews = new ArrayList<View>();
					collect(row, rowViews);
					for (View r : rowViews) {
						if (textOf(r).equals(text)) {
							list.setSelection(i);
							for (View p = r; p != null; p = p == row ? null : (View) p.getParent()) {
								if (press ? p.isLongClickable() : p.isClickable() || p.hasOnClickListeners()) {
									return press ? p.performLongClick() || true : p.performClick() || true;
								}
							}
							list.performItemClick(row, i, adapter.getItemId(i));
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** Presses and holds the view that shows the text. */
	public AppHost longTap(String text) {
		View v = find(text);
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.isLongClickable()) {
				// Down, held past the long-press time, then up: an unconsumed long press also clicks.
				long t = SystemClock.uptimeMillis();
				float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
				p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
				p.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				return settle();
			}
		}
		if (!tapListItem(text, true)) {
			throw new AssertionError("\"" + text + "\" can't be pressed on " + describe(top()));
		}
		return settle();
	}

	/** Taps the view with the id name (a picture with no text). */
	public AppHost tapId(String idName) {
		Activity a = top();
		View v = null;
		for (View root : roots()) {
			View found = root.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
			v = v == null ? found : v;
		}
		if (v == null || !visible(v)) {
			throw new AssertionError("no " + idName + " on " + describe(a));
		}
		click(v);
		return settle();
	}

	/** Types into the field that shows the hint (or has the id name). */
	public AppHost type(String field, String text) {
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			for (View v : views) {
				if (v instanceof EditText && (field.equals(String.valueOf(((EditText) v).getHint()))
						|| (v.getId() != View.NO_ID && field.equals(v.getResources().getResourceEntryName(v.getId()))))) {
					v.requestFocus();
					if (top() != null) {
						shadowOf(top()).setCurrentFocus(v);
					}
					((EditText) v).setText(text);
					return settle();
				}
			}
		}
		throw new AssertionError("no field \"" + field + "\" on " + describe(top()));
	}

	/** Pulls the list of the screen's pull-to-refresh view down from its top, and lets go. */
	public AppHost pullToRefresh() {
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			for (View v : views) {
				if (v instanceof PullDownView) {
					View list = ((PullDownView) v).getListView();
					long now = SystemClock.uptimeMillis();
					int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
							MotionEvent.ACTION_UP };
					float[] ys = { 50, 150, 300, 300 };
					for (int i = 0; i < actions.length; i++) {
						list.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 20, ys[i], 0));
					}
					return settle();
				}
			}
		}
		throw new AssertionError("no list to pull on " + describe(top()));
	}

	/** Starts one of the app's screens with the intent, as the app would. */
	public AppHost start(Intent intent) {
		push(intent, -1, null);
		return settle();
	}

	/** The hardware Back key. */
	public AppHost back() {
		Dialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				dialog = d;
			}
		}
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else if (top() != null) {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
		return settle();
	}

	/** Runs one step of a script: tap TEXT, tapid ID, longtap TEXT, type FIELD=TEXT, back, wait SECONDS. */
	public AppHost run(String command) {
		String c = command.trim();
		if (c.startsWith("tap ")) {
			return tap(c.substring(4).trim());
		} else if (c.startsWith("type ")) {
			String[] kv = c.substring(5).split("=", 2);
			return type(kv[0].trim(), kv[1]);
		} else if (c.startsWith("tapid ")) {
			return tapId(c.substring(6).trim());
		} else if (c.startsWith("longtap ")) {
			return longTap(c.substring(8).trim());
		} else if (c.equals("back")) {
			return back();
		} else if (c.startsWith("wait ")) {
			return waitSeconds(Double.parseDouble(c.substring(5).trim()));
		}
		throw new IllegalArgumentException("unknown step: " + command);
	}
}
