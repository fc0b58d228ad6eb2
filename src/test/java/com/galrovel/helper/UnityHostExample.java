/*
 * Supplies the start-up and wait helpers the tests share, plus a runner for scripted calls. start
 * puts a new PlayStoreStandIn with three prices into Robolectric's bind table and signs in a
 * player before building MainActivity. settle drains both the main looper and any new threads, and
 * unityMessages reads back what was logged under the Unity tag. The static store and seen are
 * shared with the tests and replaced on every start.
 */
package com.galrovel.helper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.google.android.gms.plus.Plus;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Unity's part, and no more: starts MainActivity as Android does, then calls the plugin by name, as CallStatic and
// GetStatic do, one call a line of the file named by -Dcalls. Not a test: `mvn test` leaves it out.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	static PlayStoreStandIn store;
	static Set<Thread> seen;

	static ActivityController<MainActivity> start() throws InterruptedException {
		store = new PlayStoreStandIn();
		store.prices.put("com.galrovel.wallsballs.noads", "$1.99");
		store.prices.put("blyss_150", "$0.99");
		store.prices.put("blyss_1200", "$4.99");
		// This is the same action and package IabHelper binds with, so its bindService reaches the
		// store object.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		Plus.signedInAccount = "player@example.com";
		// Threads alive now are marked as seen, so settle joins only threads started after this
		// point.
		seen = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// setup runs create, start and resume, so billing setup and sign-in begin here.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller;
	}

	// lets the main looper and the threads that the plugin started finish
	static void settle() throws InterruptedException {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// add returns true only the first time, so each new thread in this group is joined
				// once. Finding one forces another pass, because its work may have posted to the
				// looper.
				if (thread.getThreadGroup() == Thread.currentThread().getThreadGroup() && seen.add(thread)) {
					thread.join();
					busy = true;
				}
			}
			// Also loops while the looper still has queued work, such as a listener posted after
			// the last idle.
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
		}
	}

	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		start();
		// Each line is Class.member followed by space-separated arguments, for example
		// Googlebilling.commit leaderboard_hard_ranking 700; blank lines are skipped.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) continue;
			String[] member = words[0].split("\\.");
			Class<?> type = Class.forName("com.galrovel.helper." + member[0]);
			Method method = null;
			for (Method candidate : type.getMethods()) {
				// Methods are matched by name and argument count only; when several fit, the last
				// one found wins.
				if (candidate.getName().equals(member[1]) && candidate.getParameterTypes().length == words.length - 1) method = candidate;
			}
			Object result;
			if (method == null) {
				// If no method has that name and argument count, the member is read as a static
				// field.
				result = type.getField(member[1]).get(null);
			} else {
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					// Arguments stay strings, except those for long parameters, which are parsed.
					args[i] = method.getParameterTypes()[i] == long.class ? (Object) Long.parseLong(words[i + 1]) : words[i + 1];
				}
				result = method.invoke(null, args);
			}
			settle();
			// Void calls print just the line; fields and methods that return a value add " -> "
			// and the value.
			System.out.println(line.trim() + (method != null && method.getReturnType() == void.class ? "" : " -> " + result));
		}
	}
}
