/*
 * Hosts a Cocos2d-x game in an Android activity and connects the game's native code to banner ads
 * and in-app purchases. Native code calls the static methods func1 and AdMob, which post a Message
 * to a Handler created in onCreate. That handler either shows the banner or starts a purchase
 * flow. A completed purchase comes back through onActivityResult to the billing helper and then to
 * mPurchaseFinishedListener, which consumes it and reports its index to native code through
 * Purchases. The static handler and webActivity are only set in onCreate, so the static entry
 * points depend on onCreate having run first.
 */
package com.norsalio.naomic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.norsalio.Billing.util.IabHelper;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Inventory;
import com.norsalio.Billing.util.Purchase;
import com.rastergrid.AdMobHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class naomic extends Cocos2dxActivity 
{
	protected AdMobHelper mAdMobHelper;
	static{
		// Runs when the class is initialized, so the native library is loaded before any native
		// method such as Purchases can be bound and called.
		System.loadLibrary("cocos2dcpp");
	}
	

	//--------------------------------------
	// native 영역
	public static native void Purchases(int index);
	

	//--------------------------------------
	// variable
	private static final int HANDLER_SHOW_DIALOG = -1; 
	/**
	 * These are the Message.what codes native code passes to func1. Each maps to the SKU at the
	 * same position and to the index later handed back through Purchases. For example, func1(2)
	 * launches ITEM03 and a successful purchase calls Purchases(2).
	 */
	private static final int HANDLER_ITEM01 = 0;
	private static final int HANDLER_ITEM02 = 1;
	private static final int HANDLER_ITEM03 = 2;
	private static final int HANDLER_ITEM04 = 3;
	private static final int HANDLER_ITEM05 = 4;
	private static final int HANDLER_ITEM06 = 5;
	/**
	 * Static so the static methods func1 and AdMob can post to it without an activity instance; it
	 * is assigned only in onCreate.
	 */
	private static Handler handler;
	/**
	 * Static reference to the running activity, used by the static OpenUrl to start the browsing
	 * intent.
	 */
	private static Activity webActivity = null;
	
	
	//-------------------------------- admob
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Created lazily, once, by showADMobBanner. After that it stays non-null, so later calls only
	 * change the layout's visibility.
	 */
	static AdView adView = null;
	
	/**
	 * Full-width, wrap-content container added over the game view in onCreate; the banner is
	 * placed inside it.
	 */
	LinearLayout adMobLayout = null;
	FrameLayout adMobCenterLayout = null;
	
	/**
	 * 0 makes showADMobBanner show the layout; any other value hides it. Nothing in this class
	 * changes it from 0.
	 */
	int adMobAlign = 0;
		
	
	static AdView adViewCenter = null;

	
	
	//--------------------------------------
	// buying 리소스
	// (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    // SKUs for our products
    static final String ITEM01 = "naomic.herowars2.01";
    static final String ITEM02 = "naomic.herowars2.02";
    static final String ITEM03 = "naomic.herowars2.03";
    static final String ITEM04 = "naomic.herowars2.04";
    static final String ITEM05 = "naomic.herowars2.05";
    static final String ITEM06 = "naomic.herowars2.06";
    // The helper object
    IabHelper mHelper;
	
	
	
	//--------------------------------------
	// oncreate
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Must run before addContentView, because the superclass sets up the game's content view
		// and the banner layout is layered on top of it.
		super.onCreate(savedInstanceState);
        
		
		//----------------------
		// admob
		mAdMobHelper = new AdMobHelper(this);
		adMobLayout = new LinearLayout(this);
		// The extra content view spans the full width and only takes the banner's height, so the
		// banner overlays the top of the game.
		addContentView(adMobLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		

		
		//----------------------
		// 일단 화면회전 막도록 변경
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		//----------------------
		// buying		
        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Setup is asynchronous, and the inventory query starts only from its callback once setup
        // has succeeded.
        System.out.println("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                System.out.println("Setup finished.");

                // On failure the callback returns without querying the inventory.
                if (!result.isSuccess()) {
                	System.out.println("Problem setting up in-app billing: ");
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                System.out.println("Setup successful. Querying inventory.");
                // The result is delivered to mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
 
       
        
        
	    // C++에서 넘겨준 메시지가 여기서 처리된다.
        handler = new Handler() 
        {
			@Override
	        public void handleMessage(Message msg) { 
				// 6 is the banner code that AdMob always posts. Every other value goes to
				// onLaunchPurchase, whose switch acts only on 0–5.
				if (msg.what == 6) showADMobBanner();
				else onLaunchPurchase(msg.what);
	        } 

   
        }; 
        
        
        //---------------------
        // 기타
        webActivity = this;
               
	}
	
	
	//------------------------------------------------------
	// show / hide AdMob
	void showADMobBanner()
	{
		// The first call builds the banner, adds it to adMobLayout and requests an ad; later calls
		// skip this block.
		if(adView == null)
		{
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
		    adMobLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			adView.loadAd(new AdRequest());
		}
		
		if(adMobAlign == 0)
			adMobLayout.setVisibility(View.VISIBLE);
		else
			adMobLayout.setVisibility(View.GONE);
	}

	void hideAdMobBanner()
	{
	    // Hides only the container; adView is kept, so a later showADMobBanner call reuses it
	    // without loading a new ad.
	    adMobLayout.setVisibility(View.GONE);
	}
	
	
	//------------------------------------------------------
    @Override
    public Cocos2dxGLSurfaceView onCreateView() 
    {
        // Called by Cocos2dxActivity to supply its GL surface. The config asks for RGB 5-6-5, no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        //naomic should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    
    //-------------------------------------------------------------------------------------------
    // onDestory
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // very important:
        System.out.println("Destroying helper.");
       
        // Disposing the helper and clearing the field lets the setup callback's null check stop
        // the inventory query if the activity is destroyed before setup finishes.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        
    }

    
    //------------------------------------------
    // pause / resume
    public void onPause()
    {
    	super.onPause();
    }

    public void onResume()
    {
    	super.onResume();
    }
    
    
    //-------------------------------------------------------------------------------------------
    // buying 리스너
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only logs a message for each SKU that has no purchase in the inventory; nothing is
        // granted or consumed here. On a failed query nothing happens.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) 
            {
                Purchase Item01 = inventory.getPurchase(ITEM01);
                if (Item01 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\uc62c\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0.");  
                
                Purchase Item02 = inventory.getPurchase(ITEM02);
                if (Item02 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");  
                
                Purchase Item03 = inventory.getPurchase(ITEM03);
                if (Item03 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
                
                Purchase Item04 = inventory.getPurchase(ITEM04);
                if (Item04 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
                
                Purchase Item05 = inventory.getPurchase(ITEM05);
                if (Item05 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
                
                Purchase Item06 = inventory.getPurchase(ITEM06);
                if (Item06 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
            }
        }
    };
    
    // Launches the purchase flow for the item with the given index
    public void onLaunchPurchase(int iValue) 
    {
        // Every flow uses the same request code, RC_REQUEST, and the same payload, so
        // onActivityResult's helper call can recognize the returning result.
        System.out.println("onLaunchPurchase.");
        String payload = "";
    	// Maps the handler code to its SKU. A value outside 0–5 matches no case and does nothing.
    	switch(iValue)
        {
        case HANDLER_ITEM01:
        {
            // Starts the purchase UI. The outcome arrives through onActivityResult and then
            // mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(this, ITEM01, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
        break;
        case HANDLER_ITEM02:
        {
            mHelper.launchPurchaseFlow(this, ITEM02, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
        break;
        case HANDLER_ITEM03:
        {
            mHelper.launchPurchaseFlow(this, ITEM03, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
        break;
        case HANDLER_ITEM04:
        {
            mHelper.launchPurchaseFlow(this, ITEM04, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
        break;
        case HANDLER_ITEM05:
        {
            mHelper.launchPurchaseFlow(this, ITEM05, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
        break;
        case HANDLER_ITEM06:
        {
            mHelper.launchPurchaseFlow(this, ITEM06, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
        break;
        }
    }
   
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
           // A failed or cancelled purchase reaches no branch, so native code is not told
           // anything.
           if (!result.isFailure()) 
           {   
        	   System.out.println("Purchase successful.");
        	   
        	   // The SKUs are distinct, so at most one of these checks matches. Each branch starts
        	   // consumption and then calls Purchases with the same index the handler code used.
        	   if (purchase.getSku().equals(ITEM01)) 
        	   {   
        		   System.out.println("SKU_PREMIUM \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        		   //사용해야 다시 구입할 수 있는 소모품아이템이므로 그리고 꼭 필요한 처리
        		   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        		   // Native code is notified right after consumption is requested, without waiting
        		   // for mConsumeFinishedListener's result.
        		   Purchases(0);

        	   }
        	   
        	   if (purchase.getSku().equals(ITEM02)) 
        	   {   
        		   System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        		   //사용해야 다시 구입할 수 있는 소모품아이템이므로 그리고 꼭 필요한 처리
        		   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        		   Purchases(1);
        	   }
        	   
        	   if (purchase.getSku().equals(ITEM03)) 
        	   {   
        		   System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        		   //사용해야 다시 구입할 수 있는 소모품아이템이므로 그리고 꼭 필요한 처리
        		   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        		   Purchases(2);
        	   }
        	   
        	   if (purchase.getSku().equals(ITEM04)) 
        	   {   
        		   System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        		   //사용해야 다시 구입할 수 있는 소모품아이템이므로 그리고 꼭 필요한 처리
        		   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        		   Purchases(3);
        	   }
        	   
        	   if (purchase.getSku().equals(ITEM05)) 
        	   {   
        		   System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        		   //사용해야 다시 구입할 수 있는 소모품아이템이므로 그리고 꼭 필요한 처리
        		   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        		   Purchases(4);
        	   }
        	   
        	   if (purchase.getSku().equals(ITEM06)) 
        	   {   
        		   System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        		   //사용해야 다시 구입할 수 있는 소모품아이템이므로 그리고 꼭 필요한 처리
        		   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        		   Purchases(5);
        	   }
           }
        }
    };
    
    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
           // Only a successful consumption is logged, with the purchase details. A failed one is
           // silently ignored.
           if (result.isSuccess()) 
           {
        	   System.out.println("\ufffd\ufffd\ub825\u2264\ufffd\ufffd\ufffd\ufffd\uae30\ufffd\ucca9\uc9f8 \uca18\ufffd\u30e2\ufffd\ufffd \uc9ec\uccbc\ufffd\u30c5\ufffd\ufffd\uca29\uca54\ufffd\ufffd\ufffd\ufffd~");
        	   System.out.println("OrderID : "+purchase.getOrderId());
        	   System.out.println("PackageName : "+purchase.getPackageName());
        	   System.out.println("PurchaseTime :"+purchase.getPurchaseTime());
        	   System.out.println("PurchaseState : "+purchase.getPurchaseState());
        	   System.out.println("developerPayload : "+purchase.getDeveloperPayload());
        	   System.out.println("PurchaseToken : "+purchase.getToken());
        	   System.out.println("Siginature : "+purchase.getSignature());          
           }
        }
    };
    
    
    //------------------------------------------------------
    // 광고 관리
    void Native_ShowBanner(int top)
	{}

    
    
    //------------------------------------------------------
    // 기타
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The billing helper gets the result first; only results it does not claim go to the
		// superclass.
		System.out.println("onActivityResult("+requestCode+","+resultCode+","+data);
    	// Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            System.out.println("onActivityResult handled by IABUtil.");
        }
	}
    
    
    // 핸들러로 넘겨준다.
	public static void func1(int i) {
		// Posting to the handler makes the work run on the thread that created it in onCreate, not
		// on the caller's thread. For example, func1(6) shows the banner and func1(3) launches
		// ITEM04.
		System.out.println("func1 call " + i);
		Message msg = new Message(); 
		msg.what = i;
		handler.sendMessage(msg);
	}
	
	// open url
	public static void OpenUrl(String url){
		System.out.println("OpenUrl.");
		// Builds a view intent for the parsed URL and starts it from the static webActivity, so
		// the activity must already have been created.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse( url ));
		webActivity.startActivity(i);
	}
	
	public static void AdMob(int i) {
		System.out.println("AdMob call " + i);
		Message msg = new Message(); 
		// The argument i is only logged. This always posts code 6, so every call shows the banner
		// and none hides it.
		msg.what = 6;
		handler.sendMessage(msg);
	}
	
		
}
