/*
 * Talks to the Play Store's in-app billing service through a bound AIDL interface. startSetup
 * binds and checks that in-app billing is supported; queryInventoryAsync, launchPurchaseFlow and
 * consumeAsync then use the bound mService, so they need setup to have connected first. A
 * purchase's outcome comes back through the host activity's onActivityResult, which must pass its
 * arguments to handleActivityResult; the request code and listener saved by launchPurchaseFlow
 * decide whether a result belongs here. Purchase data is kept only if verify accepts its signature
 * under the constructor's public key. Inventory queries and consumes run on new threads and post
 * their listeners back to the main looper.
 */
package com.googlebilling.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static final int API_VERSION = 3;
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * These helper codes are negative, and like every nonzero code IabResult counts them as
	 * failure.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_USER_CANCELLED = -1005;

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	IInAppBillingService mService;
	/**
	 * Worker threads post their listener calls through this handler so the listeners run on the
	 * main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by launchPurchaseFlow and read by handleActivityResult; a second launch overwrites
	 * both, so only one purchase is tracked at a time.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package means only the Play Store's service can answer this bind action.
		serviceIntent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			// Called on the main thread once the bind completes; mService is set before the
			// support check, so it is in place even when billing turns out to be unsupported.
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A dead binder becomes a failure result instead of an exception thrown at the
					// caller.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				IabResult result = new IabResult(response, "Billing setup");
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				// Calls made after this point would use a null service.
				mService = null;
			}
		};
		// false means no service matched the intent, so onServiceConnected will never run; the
		// listener gets response 3 at once, which IabResult counts as failure.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
		}
	}

	public IInAppBillingService getService() {
		return mService;
	}

	/**
	 * Fetches owned in-app purchases on a new thread. On success the listener gets an Inventory of
	 * the purchases whose signatures verify, keyed by product id; on any failure it gets null.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The response check sits in the loop condition, so a nonzero code skips the
					// lists. The two lists are matched by index: signature i belongs to data i.
					for (int i = 0; response == 0 && i < purchaseData.size(); i++) {
						// A purchase that fails verification is dropped without a report and is
						// never consumed.
						if (verify(purchaseData.get(i), signatures.get(i))) {
							Purchase purchase = new Purchase(purchaseData.get(i), signatures.get(i));
							// If the same sku appears twice, the later purchase replaces the
							// earlier one.
							inv.mPurchaseMap.put(purchase.mSku, purchase);
						}
					}
				} catch (RemoteException | JSONException e) {
					// One malformed JSON entry fails the whole query, not just that item.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Inventory refresh");
				mHandler.post(new Runnable() {
					public void run() {
						// The inventory is handed over only on success, so a listener must check
						// the result before using inv.
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the calling thread and asks the store for a buy intent. On success the store's
	 * screen is started for a result under requestCode, and the outcome arrives later through
	 * handleActivityResult. Any failure before the screen starts is reported to the listener at
	 * once, with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// Saved first so handleActivityResult can match the reply; both stay set even when the
		// launch fails.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The zeros are the flags mask, the flags values and the extra flags for the intent
			// sender.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Purchase flow: " + e), null);
		}
	}

	/**
	 * Returns false, leaving the result to other handlers, unless a listener is saved and the
	 * request code matches. Otherwise it settles the outcome, calls the purchase listener once and
	 * returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		Purchase purchase = null;
		// The outcome is chosen in order. Any result code other than RESULT_OK gives
		// IABHELPER_USER_CANCELLED. RESULT_OK with no data gives 6. Otherwise the RESPONSE_CODE
		// extra is used, defaulting to 0, so an intent carrying 0 goes on to verification.
		int response = resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED : data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		if (response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				if (verify(purchaseData, signature)) purchase = new Purchase(purchaseData, signature);
			} catch (JSONException e) {
				logDebug("Bad purchase data: " + e);
			}
			// A store success whose signature fails or whose data is unreadable becomes
			// IABHELPER_VERIFICATION_FAILED with a null purchase, so the listener never receives
			// an unverified Purchase from here.
			if (purchase == null) response = IABHELPER_VERIFICATION_FAILED;
		}
		IabResult result = new IabResult(response, "Purchase");
		logDebug(result.toString());
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes by the purchase's token on a new thread, then posts the listener to the main thread
	 * with the same purchase. The result succeeds only when the store answers 0.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume of " + purchase.mSku);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Checks a SHA1withRSA signature over the data's bytes against the Base64 X.509 public key,
	 * which is rebuilt on every call. Any exception, such as from a null signature or an
	 * undecodable key, gives false instead of being thrown.
	 */
	boolean verify(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}
}
