/*
 * Bridges a Unity game to Google Play services and in-app billing, using only static state.
 * onCreate must run first. It builds the shared GoogleApiClient, fills the key-to-id maps, creates
 * mHelper and then connects, and every later call reads those statics. Sign-in lands in
 * OnConnected, which loads the current player's score before calling loginCallback. Purchases go
 * from google_pay through IabHelper to mPurchaseFinishedListener, which reports a state code to
 * Unity and consumes the item; GetOrder fetches prices on a worker thread and returns them as one
 * pipe-separated string. The host activity has to pass onStart, onStop and onActivityResult on to
 * this class.
 */
package com.galrovel.helper;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.googlebilling.helper.IabHelper;
import com.googlebilling.helper.IabResult;
import com.googlebilling.helper.Inventory;
import com.googlebilling.helper.Purchase;
import com.googlebilling.helper.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class Googlebilling
{
	static final String TAG = "MainActivity";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    static IabHelper mHelper;

    /**
     * Maps the game's product key to the store SKU; google_pay looks keys up here, so the map
     * stays null until google_init runs.
     */
    public static HashMap<String, String> billingcode;
    /**
     * Keys are game-side names; commit copies the matching id into LEADERBOARD_ID, and a key that
     * is not present stores null there.
     */
    public static HashMap<String, String> leaderboard_id;
    /**
     * Read by UnLockAchievement and IncrementAchievement, which overwrite ACHIEVEMENT_ID with the
     * result of the lookup.
     */
    public static HashMap<String, String> achievement_id;
    static boolean mIsPremium = false;

    /**
     * SKUs that the startup inventory check consumes; its single entry matches the removeads
     * product in billingcode, so an owned copy found at startup is consumed.
     */
    public static String[] SKU_STAR = {"com.galrovel.wallsballs.noads"};
     
    /**
     * Request code passed to startResolutionForResult when a connection failure carries a
     * resolution.
     */
    protected static final int RC_SIGN_IN = 0;
    
    /**
     * Holds the game key passed to google_pay, not the SKU, so the purchase callback can report
     * which key was bought; a second purchase started before the first finishes overwrites it.
     */
    public static String productCode = null;
    
    private static GoogleApiClient mGoogleApiClient;
  	/**
  	 * Starts as the same id as the easy ranking board and is replaced on each commit, so
  	 * OnConnected loads the score of whichever board was committed last.
  	 */
  	private static String LEADERBOARD_ID = "CgkIht6pqpQJEAIQAQ";
  	private static String ACHIEVEMENT_ID = "CgkIht6pqpQJEAIQAw";
	/**
	 * Set on each connection; mAccountScore stays 0 until a score result is non-null, and
	 * otherwise keeps its previous value.
	 */
	public static String mAccountName ="";
	public static long mAccountScore = 0;
	
	/**
	 * Both request codes are 100, so a result from either screen reaches onActivityResult with the
	 * same code.
	 */
	private final static int REQUEST_LEADERBOARD = 100;
	private final static int REQUEST_ACHIEVEMENTS = 100;
	
    /**
     * Any exception is swallowed, including the RuntimeException thrown by google_init's checks.
     * Because setListener runs first, the client exists even when google_init fails, but Login is
     * then never called here.
     */
    public static void onCreate() {
    	try{
		    setListener();
		    
		    google_init(); 
		    Login();
    	}catch(Exception e){
    	}
	}

	/**
	 * Builds the client used by every Play Games call but does not connect it; it adds the Plus
	 * and Games APIs with their scopes, which the later Plus.AccountApi and Games calls rely on.
	 */
	private static void setListener() {
	  
		mGoogleApiClient = new GoogleApiClient.Builder(U3dPlugin.getActivity())
	         .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
	             @Override
	             public void onConnected(Bundle arg0) {
	                 Log.e("=========alexlee=========", "==================================onConnected");
	                 OnConnected();
	             }
	 
	             @Override
	             public void onConnectionSuspended(int i) {
	            	 Log.e("=========alexlee=========", "==================================onConnectionSuspended  "+i);
	             }
	         })
	         .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
	              @Override
	              public void onConnectionFailed(ConnectionResult connectionResult) {	                  
	            	  Log.e("=================ALEXLEE onConnectionFailed=================", "onConnectionFailed"+"  getErrorCode:"+connectionResult.getErrorCode());
							// A failure without a resolution is only logged. With one, the sign-in
							// UI is started with RC_SIGN_IN, and if that intent cannot be sent the
							// client simply tries to connect again.
							if (connectionResult.hasResolution()) {
								try {
									connectionResult.startResolutionForResult(U3dPlugin.getActivity(), RC_SIGN_IN);
								} catch (IntentSender.SendIntentException e) {
									mGoogleApiClient.connect();
								}
							}
	              }
	          })
	          .addApi(Plus.API)
	          .addScope(Plus.SCOPE_PLUS_LOGIN)
	          .addApi(Games.API)
	          .addScope(Games.SCOPE_GAMES)
	          .build();
	}
	
	public static void Login()
	{
		// When already connected, OnConnected runs at once, so callers get the same path as a
		// fresh connection; otherwise connect() is asynchronous and OnConnected follows from the
		// onConnected callback.
		if (mGoogleApiClient.isConnected()){
			Log.e("========= Google Play ===========", "================login00000");
			OnConnected();
		}else{
			Log.e("========= Google Play ===========", "================login11111");
			mGoogleApiClient.connect();
		}
	}
	
	public static void LoginOut()
	{
		Log.e("========= Google Play ===========", "================loginOut0000");
		// Does nothing when not connected. Clearing the default account before the disconnect and
		// reconnect makes the next connection start without the stored account.
		if ( mGoogleApiClient.isConnected() )
		{
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
			Log.e("========= Google Play ===========", "================loginOut1111");
		}
	}
	
	/**
	 * Connects on every call; onStop, its pair, disconnects only a client that is connected.
	 */
	public static void onStart() {
		Log.e("=======  google  =========", "=======  google onStart =========");
		mGoogleApiClient.connect();
	}
	
	public static void onStop() {
		if ( mGoogleApiClient.isConnected() )
		{
			Log.e("=======  google  =========", "=======  google onStop =========");
			mGoogleApiClient.disconnect();
		}
	}

	public static void OnConnected(){
		 // Requires a connected client, which both callers ensure.
		 mAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
	        Log.e("===========OnConnected", "onConnected "+mAccountName);
	        // LEADERBOARD_ID is null only after commit was called with a key missing from
	        // leaderboard_id; in that case no score is loaded and loginCallback is not called.
	        if( LEADERBOARD_ID != null ){
	        	Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient,
					LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_PUBLIC)
					.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
						public void onResult(Leaderboards.LoadPlayerScoreResult arg0) {
							LeaderboardScore c = arg0.getScore();
							if (c != null)
							{
								Log.i(TAG, "onResult " + c.getDisplayScore()
										+ " rawScore:" + c.getRawScore());
								// The raw score is kept for the game; the display score is only
								// logged.
								mAccountScore = c.getRawScore();
							}
						    // Runs whether or not a score was found, so loginCallback marks the
						    // end of sign-in rather than a successful score load.
						    loginCallback();
						}
				});
	        }else{
	        	Log.e("===========OnConnected==================", "LEADERBOARD_ID  is  Null ");
	        }
	  
	}
	
	/**
	 * Empty hook, called after each score load that follows a connection.
	 */
	protected static void loginCallback() {
	}
	
	/**
	 * The Key argument is not used, and the intent lists all leaderboards. When not connected it
	 * starts a connection instead, so the caller has to ask again after sign-in.
	 */
	public static void showLeaderboards(String Key) {
	    
		if (mGoogleApiClient.isConnected()){
			Log.e("============showLeaderboards=================", "===============================已连接");
			U3dPlugin.getActivity().startActivityForResult( Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
		} else {
			Log.e("============showLeaderboards=================", "===============================没有连接");
			mGoogleApiClient.connect();
		}
	}
	
	public static void commit(String key, long score) {
		
		// The id is stored before the connection check, so even a dropped submission changes which
		// board OnConnected loads next. For example, commit("leaderboard_hard_ranking", 500) while
		// connected submits 500 to the hard board, and later sign-ins read that board.
		LEADERBOARD_ID = leaderboard_id.get(key);
		Log.e("============commit=================", "===============================LEADERBOARD_ID: " + LEADERBOARD_ID + "   Score:  " + score);
		// A score submitted while disconnected is dropped, and no connection is started.
		if (mGoogleApiClient.isConnected()){
			Log.e("============showLeaderboards=================", "===============================已连接");
			Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, score);
		}
	}
	
	public static void ShowAchievementWin()
	{
		// Follows the same pattern as showLeaderboards: it opens the screen when connected, and
		// otherwise connects and leaves the caller to retry.
		if (mGoogleApiClient.isConnected()) 
		{
			U3dPlugin.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
		} 
		else
		{
			Log.e("============alexlee  解锁成就=================", "===============================没有连接");
			mGoogleApiClient.connect();
		}
	}
	
	public static void UnLockAchievement(String my_achievement_id)
	{
		ACHIEVEMENT_ID = achievement_id.get(my_achievement_id);
		// Unlike the screens, a disconnected unlock only logs and does not start a connection.
		if(!mGoogleApiClient.isConnected())
		{
			Log.e("============alexlee  解锁成就=================", "===============================没有连接");
		}else{
			Log.e("============alexlee  解锁成就=================", "===============================已连接");
			Games.Achievements.unlock(mGoogleApiClient,ACHIEVEMENT_ID);
		}
	}
	
	public static void IncrementAchievement(String my_incremental_achievment_id, String my_Incrementvalue)
	{
		ACHIEVEMENT_ID = achievement_id.get(my_incremental_achievment_id);
		if (!mGoogleApiClient.isConnected()) 
		{
			Log.e("============alexlee  累计解锁增量成就=================", "===============================没有连接");
		}
		else
		{
			Log.e("============alexlee  累计解锁增量成就=================", "===============================已连接");
			// The step text is parsed only when connected. "5" adds 5 steps, while text that is
			// not an integer throws NumberFormatException to the caller.
			Games.Achievements.increment(mGoogleApiClient,ACHIEVEMENT_ID, Integer.parseInt(my_Incrementvalue));
		}
	}
	
	/**
	 * Must run before commit, the achievement calls and google_pay, because they read the maps
	 * built here. The two checks throw RuntimeException on a placeholder key or the sample package
	 * name; onCreate swallows it, and mHelper is left null.
	 */
	public static void google_init() {
		
		billingcode = new HashMap<String, String>();
		billingcode.put("removeads", "com.galrovel.wallsballs.noads");
	
    	leaderboard_id = new HashMap<String, String>();
    	leaderboard_id.put("leaderboard_easy_ranking", "CgkIht6pqpQJEAIQAQ");
    	leaderboard_id.put("leaderboard_hard_ranking", "CgkIht6pqpQJEAIQAg");
    	    	
    	achievement_id = new HashMap<String, String>();
    	achievement_id.put("achievement_stage_01", "CgkIht6pqpQJEAIQAw");
    	achievement_id.put("achievement_stage_10", "CgkIht6pqpQJEAIQBA");
    	achievement_id.put("achievement_stage_20", "CgkIht6pqpQJEAIQBQ");
    	achievement_id.put("achievement_stage_40", "CgkIht6pqpQJEAIQBg");
    	achievement_id.put("achievement_stage_80", "CgkIht6pqpQJEAIQBw");

        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmeZ3DD3eGbZ0i7rTtZkb6Gc1ESTUN01C/aBqSZowsadguY8Y7h63qohiR9cgE7ZFTKDq8UhhOdWdtL2KDoTEUn/1nWfL7IxToItZTQo7FXqA4Hoyw65jmHcoiCuTkyNUrnE+lnt34L5prkE11zLGowXvwdCnTRLuF5nw0z4arKmnrIhxLa6yt+tXG5Iaw5Ran2WtQDAC00SCvBOrtmr00A7gAWyLyOl404DaCZzxz8Mh5ttzDMxfPEgy6isqVVOT270WUD/YwJzT1KWuGZtyFxTESuVt5blWpeNMoEVgcpXmXBqsE5S8MNLYNJLRCttbt+DFB30EZ9ER4CKDof/g8wIDAQAB";

        // Sanity checks that the sample setup instructions were followed
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (U3dPlugin.getActivity().getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }
        Log.d(TAG, "Creating IAB helper.");
        // The public key is handed to IabHelper, which uses it to verify purchase signatures.
        mHelper = new IabHelper( U3dPlugin.getActivity() , base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        // initialize IabHelper
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous; the inventory query starts only after setup reports success and
        // only while mHelper is still set.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                if( result.isSuccess() ){                                   
                     	
                      Log.e("ALEXLEE", "----------GooglePlay  Googlebilling isSuccess");
                      
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
        Log.e("ALEXLEE", "---------------------------Init2");
        
    }

    /**
     * Runs after setup; a null inventory means the query failed, and nothing is done.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
        {

            Log.d(TAG, "QueryInventoryFinishedListener!");
            // Query failed, nothing to consume
            if (inventory == null) 
            {
                return;
            }

            //消耗物品，可以反复购买
            for (int i = 0; i < SKU_STAR.length; i++) {
                // Consumes at most one owned SKU per query: the first one that passes
                // verifyDeveloperPayload starts consumeAsync, and the loop then returns.
                Purchase gasPurchase = inventory.getPurchase(SKU_STAR[i]);
                if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_STAR[i]), mConsumeFinishedListener);
                return;
                }
            }
        }
    };
    
    /**
     * Shared by the startup consume and the consume after a purchase. It only logs, so the game
     * learns of a purchase from mPurchaseFinishedListener, not from consumption.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;  

            if (result.isSuccess()) {
                 Log.d(TAG, "----------Consumption successful. Provisioning.");
            }else {
                 Log.d(TAG, "----------Consumption no-successful. Provisioning.");
            }
        }
    };
    
    /**
     * The payload is read, but every purchase is accepted, so any owned SKU_STAR item is consumed.
     */
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }
    
    private static Handler mHandler = new Handler(Looper.getMainLooper());
	//游戏支付
	public static void google_pay(String strPay) {
			
		// Translates the game key to a SKU through billingcode and records the key in productCode
		// before launching the purchase UI; the result comes back through onActivityResult to
		// mPurchaseFinishedListener.
		String strProduct =  billingcode.get(strPay);
		Log.e("ALEXLEE", "---------Googlebilling.java  google_pay()" + strProduct);
		
		productCode = strPay;
		mHelper.launchPurchaseFlow( U3dPlugin.getActivity() , strProduct, RC_REQUEST, mPurchaseFinishedListener);
	}
	
    /**
     * Has to be called from the host activity's onActivityResult so IabHelper can finish the
     * purchase flow it started with RC_REQUEST.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

	/**
	 * Reports to Unity with state "2" on success, "1" on failure and "0" otherwise, each paired
	 * with the stored game key.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			if (result.isSuccess()) {

				Log.e("ALEXLEE", "----------2222222222222222222222222222222222GooglePlay  isSuccess");
				// Success is reported before the purchase is consumed; consuming it lets the same
				// product be bought again.
				showPayResultOffLine("2", productCode);
				// consume the gas
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (result.isFailure()) {

				showPayResultOffLine("1", productCode);
				Log.e("ALEXLEE", "----------11111111111111111111111111111111111GooglePlay  isFailure");
			} else {

				showPayResultOffLine("0", productCode);
				Log.e("ALEXLEE", "----------00000000000000000000000000000000000GooglePlay  NO");
			}
		}
	};
      
    private static IInAppBillingService billingservice;
    private static ArrayList<String> sku_list;
    private static ArrayList<String> price_list;
  //用于在Unity中获取商品价格
    public static void GetOrder()
    {
    	// Single-space placeholders fill price_list at the same indexes as sku_list, so Unity
    	// always gets three fields even when a price is missing. The query runs on a new thread
    	// because getSkuDetails is a blocking remote call.
    	sku_list = new ArrayList<String>();
		price_list = new ArrayList<String>();

    	sku_list.add("blyss_150");
		sku_list.add("blyss_400");
		sku_list.add("blyss_1200");
		price_list.add(" ");
		price_list.add(" ");
		price_list.add(" ");
		
    	new Thread(new Runnable(){
			@Override
			public void run()
			{		
		    	getPrice();
			}}).start();
    }
    
    //用于获取商品价格
    private static void getPrice()
    {	         	
		// A separate list holding the same SKUs in the same order as sku_list. The store is asked
		// about this list, while sku_list decides where each price is written. Requires GetOrder
		// to have created both lists and mHelper to be set up.
		ArrayList<String> skuList = new ArrayList<String>() ;
		skuList.add("blyss_150");
		skuList.add("blyss_400");
		skuList.add("blyss_1200");
		
		billingservice = mHelper.getService();
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try
        {
            Bundle skuDetails = billingservice.getSkuDetails(IabHelper.API_VERSION, U3dPlugin.getActivity().getPackageName(), IabHelper.ITEM_TYPE_INAPP, querySkus);
            
            // An empty bundle still gets a reply with the placeholder prices, so Unity is not left
            // waiting.
            if( skuDetails.isEmpty() )
            { 
            	Log.e("ALEXLEE", "--------No NetWork getPrice:"+price_list.get(0)+"|"+price_list.get(1)+"|"+price_list.get(2));  	
            	U3dPlugin.Android_GetBillingOrderCallBack(price_list.get(0)+"|"+price_list.get(1)+"|"+price_list.get(2));
            	return;
            }
            
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

            if(responseList != null)
            {
                for (String thisResponse : responseList)
                {
                	try{
                      SkuDetails item = new SkuDetails(thisResponse);
                      
                      // Each returned SKU is matched to its index, and an item whose JSON fails to
                      // parse is skipped. For example, if only blyss_400 comes back with price
                      // "$0.99", the callback string is " |$0.99| ", sent from the worker thread.
                      for( int i = 0 ; i < sku_list.size() ; i ++)
                      {
                    	  if( sku_list.get(i).equals(item.getSku()) )
                    	  {
                    		  price_list.set(i, item.getPrice());
                    	  }
                      }
                	}catch(JSONException e){
                		e.printStackTrace();
                	}
                }
                
                Log.e("ALEXLEE", "--------getPrice:"+price_list.get(0)+"|"+price_list.get(1)+"|"+price_list.get(2));
    			U3dPlugin.Android_GetBillingOrderCallBack(price_list.get(0)+"|"+price_list.get(1)+"|"+price_list.get(2));
            }
            else
            {
            	Log.e("ALEXLEE", "--------No NetWork getPrice:"+price_list.get(0)+"|"+price_list.get(1)+"|"+price_list.get(2));
            	U3dPlugin.Android_GetBillingOrderCallBack(price_list.get(0)+"|"+price_list.get(1)+"|"+price_list.get(2));
            }
        } 
        catch (RemoteException e1)
        {
            // A RemoteException only prints the stack trace, and no callback is sent in that case.
            e1.printStackTrace();
        }
	}

    protected static void showPayResultOffLine(String state, String result) {
		// Passes the state code and game key unchanged to Unity through U3dPlugin.
		U3dPlugin.Android_BillingCallBack(state, result);
	}
	//退出
    
	public static void Exit() {
		// Asks Unity to handle the exit; the app itself is not closed here.
		U3dPlugin.SendMessage("Unity_ExitAppCallBack", "1");

	}

}
