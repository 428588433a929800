/*
 * Adds in-app billing to the base activity; the game drives it through reflection calls and
 * receives answers through SendMessage. Initialize creates and sets up the billing helper, and
 * UnityQueryInventory and UnityLaunchPurchase then post requests whose listeners report results
 * back. Each owned or newly bought purchase is stored under a fresh integer index and announced to
 * the game. The game later calls UnityConsumeFinished with that index to consume the purchase, and
 * a consume message follows.
 */
package com.Lanvenia.ToyWar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MainActivity extends CommonActivity {
	
	private final static String UnitySkuListFinished = "UnitySkuListFinished";
	private final static String UnityPurchaseFinished = "UnityPurchaseFinished";
	private final static String UnityConsumeFinished = "UnityConsumeFinished";
	/**
	 * Request code given to launchPurchaseFlow; handleActivityResult uses it to recognise the
	 * purchase result.
	 */
	private static final int RC_REQUEST = 10001;
	
	/**
	 * Counter behind GetFreeIndex; the first index handed out is 1, and indexes are never reset or
	 * reused.
	 */
	private Integer m_Index = 0;
	/**
	 * Purchases waiting for the game to confirm delivery, keyed by the index sent in
	 * UnityPurchaseFinished; UnityConsumeFinished removes them.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Purchase> m_PurchaseArray = new HashMap<Integer, Purchase>();
	
	private IabHelper m_Helper;
	
	@Override
	protected void onCreate_impl() {
	}
	
	@Override
	protected void onDestroy_impl() {
		// Any exception from dispose is swallowed so destruction carries on.
		try{
			if(m_Helper != null){
				m_Helper.dispose();
				m_Helper = null;	
			}
		}catch(Exception e){}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		Logger("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if(m_Helper == null) return;
		// The helper gets the first claim on each result; results it does not handle go to the
		// superclass.
		if (!m_Helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Must run before the other billing calls: until the posted runnable creates m_Helper, those
	 * calls meet a null helper, and the resulting exception is only logged.
	 */
	public void Initialize(final String base64PublicKey, final boolean logOpen){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() { 
			public void run() { 
				try{
					m_Helper = new IabHelper(MainActivity.this, base64PublicKey);			
					m_Helper.enableDebugLogging(logOpen);
					m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Logger("Problem setting up in-app billing: " + result);

						if (!result.isSuccess()) {
							Logger("Problem setting up in-app billing: " + result);
							return;
						}
					}
					});
				}catch(Exception e){
		    		Logger("Initialize is error : " + e.toString());
		    	}
			} 
		});
	}
	
	public void UnityQueryInventory(final String goodsIDS){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() { 
			public void run() {
				try{
					Logger("请求未完成的交易和商品列表");
					ArrayList<String> goods = new ArrayList<String>();
					// goodsIDS is a ';'-separated list, so 'gem_10;gem_50' queries two items; true
					// asks for their item details as well as the purchases already owned.
					Collections.addAll(goods, goodsIDS.split(";"));
					m_Helper.queryInventoryAsync(true, goods, mGotInventoryListener);
				}catch(Exception e){
		    		Logger("UnityQueryInventory is error : " + e.toString());
		    	}
			} 
		});
	}
	
	public void UnityConsumeFinished(final int index){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() { 
			public void run() {
				try{
					Logger("完成交易 : " + index);
					// Unknown or already-consumed indexes are ignored; removing the entry before
					// consumeAsync keeps a second call with the same index from consuming twice.
					if(m_PurchaseArray.containsKey(index)){
						Purchase purchase = m_PurchaseArray.get(index);
						Logger("完成交易 : " + purchase);
						m_PurchaseArray.remove(index);
						m_Helper.consumeAsync(purchase, mConsumeFinishedListener);
					}	
				}catch(Exception e){
		    		Logger("UnityLaunchPurchase is error : " + e.toString());
		    	}
			} 
		});
	}
	
	public void UnityLaunchPurchase(final String goodsID, final String devPayload){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() { 
			public void run() { 
				try{
					Logger("启动购买  goodid= " + goodsID + ", extraData= " + devPayload);
					// The result comes back through onActivityResult, which passes it to the
					// helper, which then calls mPurchaseFinishedListener.
					m_Helper.launchPurchaseFlow(MainActivity.this, goodsID, RC_REQUEST, mPurchaseFinishedListener, devPayload);
				}catch(Exception e){
		    		Logger("UnityLaunchPurchase is error : " + e.toString());
		    	}
			} 
		});
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(m_Helper == null){
				Logger("请求未完成订单和商品列表失败 m_Helper == null");
			}else if(result.isFailure()){
				Logger("请求未完成订单和商品列表失败 " + result);
			}else{
				Logger("请求未完成订单和商品列表成功");
				// Purchases still owned are reported just like new ones, so the game gets the
				// chance to deliver and consume them.
				for(Purchase purchase : inventory.getAllPurchases()){
					PurchaseFinished(purchase);
				}
				
				for(SkuDetails skudatail : inventory.getAllSkuDetails()){
					// Each item's details go to the game as a separate UnitySkuListFinished
					// message carrying the raw JSON.
					SendMessage(UnitySkuListFinished, skudatail.getJson());
				}
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger("交易完成返回: " + result + ", purchase: " + purchase);
			// A null helper means onDestroy has already run, so the result is dropped.
			if(m_Helper == null) return;

			if (result.isFailure()) {
				Logger("Error purchasing: " + result);
				return;
			}
			PurchaseFinished(purchase);
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger("消耗完成. Purchase: " + purchase + ", result: " + result);
			if (m_Helper == null) return;

			if (!result.isSuccess()) {
				Logger("Error while consuming: " + result);
			} else {
				ConsumeFinished(purchase);
			}
		}
	};
	
	private Integer GetFreeIndex(){
		return ++m_Index;
	}
	
	private void PurchaseFinished(Purchase purchase){
		Integer index = GetFreeIndex();
		Logger("支付完成 index: " + index + " , " + purchase);
		m_PurchaseArray.put(index, purchase);
		// Fields are joined with ':', for example '3:gem_10:payload:inapp:sig:{json}'; the JSON
		// may contain ':' as well, so only the first five separators divide fields.
		SendMessage(UnityPurchaseFinished, index + 
										":" + purchase.getSku() + 
										":" + purchase.getDeveloperPayload() +
				 						":" + purchase.getItemType() + 
				 						":" + purchase.getSignature() + 
				 						":" + purchase.getOriginalJson());	
	}
	
	private void ConsumeFinished(Purchase purchase){
		// Tells the game which item was consumed as 'sku:payload'; the index is not included.
		SendMessage(UnityConsumeFinished, purchase.getSku() + ":" + purchase.getDeveloperPayload());
	}
}
