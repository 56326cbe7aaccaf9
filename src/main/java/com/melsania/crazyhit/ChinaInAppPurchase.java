/*
 * Sends Unity's purchase, exit, music and more-games requests to one of three carrier billing
 * SDKs, picked on every call from UtilsInfo.getCarrierByImsi: code 1 uses GameInterface, code 2
 * uses the com.unicom.dcLoader Utils SDK, and other codes use EgamePay for purchases or CheckTool
 * (code 3 only) for exit and more games. A lazily created singleton keeps the pending item and the
 * name of the Unity target object between InAppBuyItem and the SDK's asynchronous result. Every
 * result listener ends in onPurchaseCallBack, which sends onInAppPurchaseSuccess or
 * onInAppPurchaseFail with the item type back to that object. InAppInit initializes GameInterface
 * or EgamePay once; CmgameApplication initializes the Utils SDK.
 */
package com.melsania.crazyhit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class ChinaInAppPurchase 
{
	/**
	 * Created on the first instance() call and then reused, so the purchase fields below describe
	 * only one purchase at a time.
	 */
	private static ChinaInAppPurchase instance = null;
	private SharedPreferences mSharedPreferences;
	/**
	 * Holds the item from the latest InAppBuyItem call; a purchase started before the previous
	 * result arrives overwrites this and gameObject, so the earlier result is reported with the
	 * later item's type and target.
	 */
	private PurchaseItem mPurchaseItem;
	private String gameObject;
	private Boolean isInPurchasing;
	/**
	 * Guards InAppInit so the SDK initialization is queued at most once per process.
	 */
	private Boolean isInit;
	private static String TAG = "Kaiming";
	
	public static ChinaInAppPurchase instance()
	{
		if (instance == null)
		{
			instance = new ChinaInAppPurchase();
			instance.isInPurchasing = false;
			instance.isInit = false;
			// Depends on UnityPlayer.currentActivity being non-null, so the first instance() call
			// must come after the Unity activity exists.
			instance.mSharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("com.melsania.taptitans", Context.MODE_PRIVATE);
		}
		return instance;
	}
	
	public boolean IsFirstStart()
	{
		// The flag defaults to true when absent and is persisted as false with a synchronous
		// commit, so only the first call after install returns true.
		boolean isFirstStart = mSharedPreferences.getBoolean("IsFirstStart", true);
		if (isFirstStart)
		{
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("IsFirstStart", false);
			mEditor.commit();
		}
	    return isFirstStart;
	}
	
	public static Activity getActivity(){
	    return UnityPlayer.currentActivity;
	}
	
	public boolean IsJS()
	{
		// True only for carrier code 1, the same code that selects GameInterface everywhere else
		// in this class.
		int carrier = UtilsInfo.getCarrierByImsi(getActivity());
		if (carrier == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void InAppBuyItem(String itemId, String gameObject)
	{
		mPurchaseItem = PurchaseItem.getPurchaseItemByType(itemId);
		// An unknown itemId is only logged, and Unity gets neither a success nor a fail message
		// for it.
		if (mPurchaseItem == null)
		{
			Log.i(TAG, "KaimingInAppBuyItem Purchase: " + itemId + " not existed");
		}
		else
		{
			this.gameObject = gameObject;
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// The SIM check runs on the UI thread because the Toast and all three SDK
					// calls below need it; without a usable SIM the purchase fails at once.
					if (! isSimReady())
					{
						Toast.makeText(getActivity(), "手机卡不可用，无法进行购买", Toast.LENGTH_SHORT).show();
						onPurchaseCallBack(false);	
					}
					else
					{
						int carrier = UtilsInfo.getCarrierByImsi(getActivity());
						String feeCode;
						if (carrier == 1)
						{
							feeCode = mPurchaseItem.cmccFeeCode;
							GameInterface.doBilling(getActivity(), true, true, feeCode, null, payCallback);
						}
						else if (carrier == 2)
						{
							feeCode = mPurchaseItem.cuccFeeCode;
							Utils.getInstances().pay(getActivity(), feeCode,
				     	           new PayResultListener());
						}
						else
						{
							feeCode = mPurchaseItem.ctccFeeCode;
							// EgamePay takes the fee code as toolsAlias plus a fixed item
							// description instead of a plain code argument.
							HashMap<String, String>paramsMap = new HashMap<String, String>();
							paramsMap.put("toolsAlias", feeCode);
							paramsMap.put("toolsDesc", "道具");
							Pay(paramsMap);
						}
					}
				}
			});
		}
	}
	
	public class PayResultListener implements Utils.UnipayPayResultListener {  
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			// Flag 1 is success, 2 is failure with the SDK's own error text, and 3 is cancel; any
			// other flag sends nothing to Unity.
			switch (flag) {
			case 1:
				onPurchaseCallBack(true);
				Toast.makeText(getActivity(), "支付成功", 1000).show();
				break;
			case 2:
				onPurchaseCallBack(false);
				Toast.makeText(getActivity(), error, 1000).show();
				break;
			case 3:
				onPurchaseCallBack(false);
				Toast.makeText(getActivity(), "支付取消", 1000).show();
			default:
				break;
			}
		}
	}  
	
	private void Pay(HashMap<String, String> paramsMap)
	{
		EgamePay.pay(getActivity(), paramsMap, new EgamePayListener() {  
	           @Override  
	           public void paySuccess(Map<String, String> paramsMap) {  
	               onPurchaseCallBack(true);
	               Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
	           }  
	           
	           @Override  
	           public void payFailed(Map<String, String> paramsMap, int errorInt) {  
	                onPurchaseCallBack(false);
	                Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
	           }  
	           
	           @Override  
	           public void payCancel(Map<String, String> paramsMap) {  
	                 onPurchaseCallBack(false);
	                 Toast.makeText(getActivity(), "支付取消", Toast.LENGTH_SHORT).show();
	           }  
	  
	       });  
	}
	
	/**
	 * On every carrier path the process ends with System.exit(0) only on confirm, and cancel
	 * leaves the game running. The CheckTool dialog is posted to the UI thread, while the other
	 * two paths run on the calling thread.
	 */
	public void exitGame()
	{
		int carrier = UtilsInfo.getCarrierByImsi(getActivity());
		if (carrier == 1)
		{
			GameInterface.exit(getActivity(), new GameInterface.GameExitCallback()
			{
				@Override
				public void onConfirmExit() {
					System.exit(0);
				}
				@Override
				public void onCancelExit() {
				}
			});
		}
		else if (carrier == 3)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					CheckTool.exit(getActivity(),  new ExitCallBack()
					{

						@Override
						public void exit() {

							System.exit(0);
						}

						@Override
						public void cancel() {

						}
					});		
				}
			});	
		}
		else
		{
			Dialog dialog = new AlertDialog.Builder(getActivity())
	        .setTitle("退出")
	        .setMessage("您确认要退出游戏吗?")
	        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			dialog.show(); 
		}
	}
	
	public int isMusicEnabled()
	{
		// Returns 0 or 1 rather than boolean for Unity; only carrier code 1 can report 0, and
		// every other carrier reports music enabled.
		int carrier = UtilsInfo.getCarrierByImsi(getActivity());
		if (carrier == 1)
		{
			if (!GameInterface.isMusicEnabled())
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			return 1;
		}
	}
	
	public void moreGames()
	{
		getActivity().runOnUiThread(new Runnable() 
		{
			public void run()
			{
				int carrier = UtilsInfo.getCarrierByImsi(getActivity());
				// Carrier code 2 and unknown codes have no more-games screen, so the call does
				// nothing for them.
				if (carrier == 1)
				{
					GameInterface.viewMoreGames(getActivity());
				}
				else if (carrier == 3)
				{
					CheckTool.more(getActivity());
				}
			}
		});
	}
	
	public void InAppInit()
	{	
		if (!isInit)
		{
			// The flag is set before the runnable executes, so a second call made before the UI
			// thread runs still skips initialization.
			isInit = true;
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run()
				{
					int carrier = UtilsInfo.getCarrierByImsi(getActivity());
					if (carrier == 1)
					{
						GameInterface.initializeApp(getActivity());
					}
					else if (carrier == 3)
					{
						EgamePay.init(getActivity());
					}				
				}
			});	
		}
	}
	
	private void onPurchaseCallBack(final Boolean result)
	{
		// gameObject and mPurchaseItem are read when the runnable runs, not when the result
		// arrived.
		getActivity().runOnUiThread(new Runnable() 
		{						
			@Override 
			public void run() 
			{
				if (result)
				{
					UnityPlayer.UnitySendMessage(gameObject, "onInAppPurchaseSuccess", mPurchaseItem.type);
				}
				else
				{
					UnityPlayer.UnitySendMessage(gameObject, "onInAppPurchaseFail", mPurchaseItem.type);
				}
			}
		});	
	}
	
	private Boolean isSimReady()
	{
		TelephonyManager mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		int iSimState = mTelephonyManager.getSimState();
		Boolean res = false;
		// Only SIM_STATE_READY gives true; the listed states and any other state, through default,
		// leave res false.
		switch (iSimState)
		{
		case TelephonyManager.SIM_STATE_READY:
			res = true;
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		case TelephonyManager.SIM_STATE_UNKNOWN:
			res = false;
			break;
		default:
			break;
		}
		
		return res;
	}
	
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() 
	{
        @Override
        public void onResult(int resultCode, String billingIndex, Object obj)
        {
            String result = "";
            // Code 1 is success and 2 is failure; every other code is treated as a cancel and also
            // reported to Unity as failure. The toast is shown in all cases.
            switch (resultCode)
            {
                case 1:
                	result = "支付成功！";
                	onPurchaseCallBack(true);
                    break;
                case 2:
                	result = "支付失败！";
                	onPurchaseCallBack(false);
                    break;
                default:
                	onPurchaseCallBack(false);
                	result = "支付取消！";
                    break;
            }
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    };
}
