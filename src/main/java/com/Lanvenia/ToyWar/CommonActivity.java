/*
 * Serves as a base Unity activity that gives the game device, memory, analytics, push, dialog and
 * install helpers, and runs string-named calls from the game against its own public methods by
 * reflection. Each lifecycle override first notifies the analytics and push services and then
 * calls an empty _impl hook, so subclasses override the hook rather than the lifecycle method.
 * Results that arrive later, such as dialog button presses, go back to the game through
 * SendMessage as 'code:index' strings sent to one fixed game object. The CallFunctionReturn*
 * wrappers all use CallFunction_impl, which converts string arguments to the target's parameter
 * types. On any failure they log, report to Umeng and return a default value.
 */
package com.Lanvenia.ToyWar;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class CommonActivity extends UnityPlayerActivity {
	// obj name
	protected final static String GameObject = "PluyginNotify"; 
	// obj fun name
	protected final static String MessageBox = "OnMessageBox";
	// messagebox callback index
	protected final static int CancelListener				= 0;
	protected final static int PositiveButton				= 1;
	protected final static int NegativeButton				= 2;

	/**
	 * Gates Logger only; it starts on and is changed through SetEnableLog.
	 */
	protected boolean	 		mEnableLog 					= true;
	/**
	 * Set to this activity in onCreate; the analytics, push and dialog calls all use it, so none
	 * of them may run before onCreate.
	 */
	protected Context 	 		context 					= null;
	/**
	 * Also set in onCreate; GetUsedMemory and GetFreeMemory depend on it.
	 */
	protected ActivityManager 	mActivityManager 			= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		context = this;
		mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
		JPushInterface.setDebugMode(false);
		// Push is initialised before the subclass hook runs, so onCreate_impl can already use the
		// push service.
		JPushInterface.init(context);

		onCreate_impl();
	}
	protected void onCreate_impl(){}
	
	public void onResume() {
    	super.onResume();
    	// Paired with the onPause calls below so the analytics and push services see each
    	// foreground period.
    	MobclickAgent.onResume(context);
    	JPushInterface.onResume(context);

    	onResume_impl();
	}
    protected void onResume_impl(){}
    
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(context);
    	JPushInterface.onPause(context);

    	onPause_impl();
 	}
    protected void onPause_impl(){}
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Ends the Flurry session that InitFlurryAnalytics starts.
    	FlurryAgent.onEndSession(context);

    	onStop_impl();
    }
    protected void onStop_impl(){}
    
    @Override
	public void onDestroy() {
		super.onDestroy();

    	onDestroy_impl();
	}
    protected void onDestroy_impl(){}

    /**
     * 获取注册ID，用于推送
     * @return String
     */
    public String GetRegistrationID(){
    	return JPushInterface.getRegistrationID(context);
    }

    /**
     * 初始化友盟分析
     * @param appkey
     * @param reportPolicy
     * @param channelId
     * @param loggingEnabled
     * @param errorReporting
     */
    public final void InitUMAnalytics(String appkey, int reportPolicy, String channelId, boolean loggingEnabled, boolean errorReporting){
    	// Umeng receives the app key and channel through this onResume overload, so this one call
    	// both configures the service and opens its session.
    	MobclickAgent.onResume(context, appkey, channelId);
    	MobclickAgent.setDebugMode(loggingEnabled);
    	MobclickAgent.setCatchUncaughtExceptions(errorReporting);
    }
    
    /**
     * 初始化flurry分析
     * @param appkey
     * @param reportLocation
     */
    public final void InitFlurryAnalytics(String appkey, boolean reportLocation){
    	// Starts a Flurry session keyed by appkey; onStop ends it.
    	FlurryAgent.onStartSession(context, appkey);
    	FlurryAgent.setReportLocation(reportLocation);
    }
    
    /**
     * 设置是否开启调试信息输出
     * @param bEnable bool
     */
    public final void SetEnableLog(boolean bEnable){
    	mEnableLog = bEnable;
    }
    
    /**
     * 客户端事件统计
     * @param eventid 识别码
     */
    public final void OnEvent(String eventid){
    	MobclickAgent.onEvent(context, eventid);
    }
    
    /**
     * OnEventBegin and OnEventEnd must receive the same eventid so the analytics service can pair
     * them into one timed event.
     */
    public final void OnEventBegin(String eventid){
    	MobclickAgent.onEventBegin(context, eventid);
    }
    
    public final void OnEventEnd(String eventid){
    	MobclickAgent.onEventEnd(context, eventid);
    }
    
    /**
     * 创建消息提示框，返回一个按钮
     * @param title 标题
     * @param message 信息文本
     * @param ok 确定按钮文本
     * @param index 数据标识
     */
    public final void MessageBoxOne(final String title, final String message, final String ok, final int index){
    	// The dialog is built on the main looper whatever thread calls this, and the method
    	// returns before the dialog appears; the user's choice arrives later through SendMessage.
    	Handler mainHandler = new Handler(Looper.getMainLooper());
    	mainHandler.post(new Runnable() { 
    		public void run() { 
	    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    		builder.setTitle(title);
	    		builder.setMessage(message);
	    		builder.setPositiveButton(ok, new DialogInterface.OnClickListener(){
	    			public void onClick(DialogInterface dialog, int which){
	    				// With index 7, pressing the button sends '1:7' to OnMessageBox; the index
	    				// is the caller's own tag and comes back unchanged so replies can be
	    				// matched to requests.
	    				SendMessage(MessageBox, String.valueOf(PositiveButton) + ":" + index);		
	    			}
	    		});
	    		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
	    			public void onCancel(DialogInterface dialog){
	    				// Cancelling the dialog, for example with the back key, sends '0:'
	    				// followed by the index instead.
	    				SendMessage(MessageBox, String.valueOf(CancelListener) + ":" + index);		
	    			}
	    		});
	    		builder.show();
    		}
    	});
    }
    
    /**
     * 创建消息提示框，返回两个按钮
     * @param title 标题
     * @param message 信息文本
     * @param ok 确定按钮文本
     * @param cancel 取消按钮文本
     * @param index 数据标识
     */
    public final void MessageBoxTwo(final String title, final String message, final String ok, final String cancel, final int index){
    	// Same as MessageBoxOne, plus a second button; for index 7 the possible replies are '1:7',
    	// '2:7' and '0:7'.
    	Handler mainHandler = new Handler(Looper.getMainLooper());
    	mainHandler.post(new Runnable() { 
    		public void run() { 
	    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    		builder.setTitle(title);
	    		builder.setMessage(message);
	    		builder.setPositiveButton(ok, new DialogInterface.OnClickListener(){
	    			public void onClick(DialogInterface dialog, int which){
	    				SendMessage(MessageBox, String.valueOf(PositiveButton) + ":" + index);		
	    			}
	    		});
	    		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener(){
	    			public void onClick(DialogInterface dialog, int which){
	    				SendMessage(MessageBox, String.valueOf(NegativeButton) + ":" + index);		
	    			}
	    		});
	    		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
	    			public void onCancel(DialogInterface dialog){
	    				SendMessage(MessageBox, String.valueOf(CancelListener) + ":" + index);		
	    			}
	    		});
	    		builder.show();
    		}
    	});
    }
    
	/**
	 * 获取设备品牌
	 * @return String
	 */
	public final String GetManufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取设备型号 
	 * @return String
	 */
	public final String GetMachineModel(){
		return Build.MODEL;
	}
	 
	/**
	 * 获取程序包名
	 * @return String
	 */
	public final String GetPackageName(){
		return this.getPackageName();
	}
	
	/**
	 * 获取程序版本名
	 * @return String
	 */
	public final String GetVersionName() throws PackageManager.NameNotFoundException{
		// NameNotFoundException reaches the caller here; through CallFunctionReturnString it is
		// caught, and the caller gets ''.
		return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	}
	
	/**
	 * 获取文件包版本 
	 * @param path 文件路径
	 * @return String
	 */
	public final String GetFileVersionName(String path){
		// Reads the version from an APK file on disk rather than from an installed package; if the
		// file cannot be parsed as a package, info is null and '' is returned.
		PackageInfo info = this.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
		return info == null ? "" : info.versionName;
	}
	
	/**
	 * 获取外部存储路径
	 * @return String
	 */
	public final String GetExternalStorageDirectory(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * 安装App
	 * @param path 文件路径
	 * @return void
	 */
	public final void InstallApplication(final String path){
		// Posted to the main looper like the dialogs; the APK MIME type lets the system route the
		// file to its package installer.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");  
				startActivity(intent); 
			}
		});
	}
	
	/**
	 * 获取当前程序已分配内存
	 * @return long
	 */
	public final long GetUsedMemory(){
		// Only this process's pid is queried, so the array has one entry. getTotalPrivateDirty
		// reports kilobytes, so the result is multiplied by 1024L, for example 2048 kB gives
		// 2097152 bytes; the L keeps the product a long.
		Debug.MemoryInfo[] memory = mActivityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });  
		return (memory[0].getTotalPrivateDirty()) * 1024L;
	}
	
	/**
	 * 获取系统空闲内存
	 * @return long
	 */
	public final long GetFreeMemory(){
		// availMem is the memory available to the whole system, in bytes, not what this app uses.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();  
		mActivityManager.getMemoryInfo(memory);  
		return memory.availMem;
	}

	/**
	 * 调用指定方法，并且带参数，无返回值
	 * @param function
	 * @param args
	 */
	public final void CallFunctionNoReturn(String function, String ... args){
		// Any failure, including a missing method or an argument that won't parse, is reported to
		// Umeng and logged, never thrown to the caller.
		try{
			CallFunction_impl(function, args);
		}catch(Exception e){
			String msg = "CallFunctionNoReturn is error  function : " + function + "   error : " + e.toString();
			MobclickAgent.reportError(context, msg);
			Logger(msg);
		}
	}
	
	/**
	 * 调用指定方法，并且带参数，字符串返回值
	 * @param function
	 * @param args
	 * @return String
	 */
	public final String CallFunctionReturnString(String function, String ... args){
		try{
			// A void target returns null here, and the cast passes that null through instead of
			// returning ''.
			return (String)CallFunction_impl(function, args);
		}catch (Exception e) {
			String msg = "CallFunctionReturnString is error  function : " + function + "   error : " + e.toString();
			MobclickAgent.reportError(context, msg);
			Logger(msg);
		}
		return "";
	}
	
	/**
	 * 调用指定方法，并且带参数，布尔值返回值
	 * @param function
	 * @param args
	 * @return boolean
	 */
	public final boolean CallFunctionReturnBool(String function, String ... args){
		try{
			// The cast unboxes the result; a null or non-Boolean result throws, the exception is
			// caught and false is returned.
			return (boolean)CallFunction_impl(function, args);
		}catch (Exception e) {
			String msg = "CallFunctionReturnBool is error  function : " + function + "   error : " + e.toString();
			MobclickAgent.reportError(context, msg);
			Logger(msg);
		}
		return false;
	}
	
	/**
	 * 调用指定方法，并且带参数，整数返回值
	 * @param function
	 * @param args
	 * @return int
	 */
	public final int CallFunctionReturnInt(String function, String ... args){
		try{
			// The cast needs an Integer result; a Long or other boxed type throws
			// ClassCastException, which leads to 0.
			return (int)CallFunction_impl(function, args);
		}catch (Exception e) {
			String msg = "CallFunctionReturnInt is error  function : " + function + "   error : " + e.toString();
			MobclickAgent.reportError(context, msg);
			Logger(msg);
		}
		return 0;
	}
	
	/**
	 * 调用指定方法，并且带参数，浮点返回值
	 * @param function
	 * @param args
	 * @return float
	 */
	public final float CallFunctionReturnFloat(String function, String ... args){
		try{
			return (float)CallFunction_impl(function, args);
		}catch (Exception e) {
			String msg = "CallFunctionReturnFloat is error  function : " + function + "   error : " + e.toString();
			MobclickAgent.reportError(context, msg);
			Logger(msg);
		}
		return 0f;
	}
	
	/**
	 * 调用指定方法，并且带参数，长整返回值
	 * @param function
	 * @param args
	 * @return long
	 */
	public final long CallFunctionReturnLong(String function, String ... args){
		try{
			return (long)CallFunction_impl(function, args);
		}catch (Exception e) {
			String msg = "CallFunctionReturnLong is error  function : " + function + "   error : " + e.toString();
			MobclickAgent.reportError(context, msg);
			Logger(msg);
		}
		return 0l;
	}
	
	/**
	 * 实现调用指定函数底层
	 * @param function
	 * @param args
	 * @return Object
	 * @throws Exception
	 */
	protected final Object CallFunction_impl(String function, String ... args) throws Exception{
		// getMethods lists public methods, including inherited ones. The first one whose name
		// matches is used, so with overloads the choice follows the order getMethods returns.
		Method[] methods = getClass().getMethods();
		Method method = null;
		for(int i=0; i<methods.length; i++){
			if(methods[i].getName().equals(function)){
				method = methods[i];
				break;
			}
		}
		
		if(method == null){
			throw new Exception("function '" + function + "' is not find");
		}

		// The counts must match exactly; for example, a one-parameter method called with no args
		// throws here before any conversion.
		Type[] params = method.getGenericParameterTypes();
		if(args.length != params.length){
			throw new Exception("function param count is error  need = " + params.length + "  real = " + args.length);
		}
		
		Object[] eargs = new Object[args.length];
		for(int i=0; i<args.length; i++){
			// Each string is converted by the target's declared parameter type: int, float, double
			// and long are parsed, and any other type receives the raw string. A malformed number
			// throws NumberFormatException, which the wrappers catch.
			if(params[i].equals(int.class)){
				eargs[i] = Integer.parseInt(args[i]);
			}else if(params[i].equals(float.class)){
				eargs[i] = Float.parseFloat(args[i]);
			}else if(params[i].equals(double.class)){
				eargs[i] = Double.parseDouble(args[i]);	
			}else if(params[i].equals(long.class)){
				eargs[i] = Long.parseLong(args[i]);
			}else if(params[i].equals(boolean.class)){
				// Only the exact text 'true' gives true; 'True' or '1' give false.
				eargs[i] = args[i].equals("true");
			}else{
				eargs[i] = args[i];
			}
		}
		
		// The arguments are spread one by one for 0 to 16 parameters; with more than 16, nothing
		// is invoked and null is returned. Example: CallFunctionReturnInt("F", "3", "x") on F(int,
		// String) invokes F(3, "x"). Exceptions thrown inside the target arrive wrapped by invoke
		// and are caught by the wrappers.
		return eargs.length == 0 ?
			method.invoke(this) :
			eargs.length == 1 ?
			method.invoke(this, eargs[0]) :
			eargs.length == 2 ?
			method.invoke(this, eargs[0], eargs[1]) :
			eargs.length == 3 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2]) :
			eargs.length == 4 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3]) :
			eargs.length == 5 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4]) :
			eargs.length == 6 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5]) :
			eargs.length == 7 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6]) :
			eargs.length == 8 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7]) :
			eargs.length == 9 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8]) :
			eargs.length == 10 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9]) :
			eargs.length == 11 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9], eargs[10]) :
			eargs.length == 12 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9], eargs[10], eargs[11]) :
			eargs.length == 13 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9], eargs[10], eargs[11], eargs[12]) :
			eargs.length == 14 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9], eargs[10], eargs[11], eargs[12], eargs[13]) :
			eargs.length == 15 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9], eargs[10], eargs[11], eargs[12], eargs[13], eargs[14]) :
			eargs.length == 16 ?
			method.invoke(this, eargs[0], eargs[1], eargs[2], eargs[3], eargs[4], eargs[5], eargs[6], eargs[7], eargs[8], eargs[9], eargs[10], eargs[11], eargs[12], eargs[13], eargs[14], eargs[15]) :
			null;
	}
	
	/**
	 * Unity消息回调
	 * @param function
	 * @param data
	 */
	protected final void SendMessage(String function, String data){
		// UnitySendMessage calls the method named by function on GameObject with data as its
		// argument; the other branch only logs the message.
		if(UnityPlayerActivity.class.isAssignableFrom(getClass())){
			UnityPlayer.UnitySendMessage(GameObject, function, data);
		}else{
			Logger("Unity CallFunction method = " + function + "   message = " + data);
		}
	}
	
	/**
	 * 打印日志
	 * @param message 内容
	 */
	protected final void Logger(String message){
		// All output goes at error level under the 'Unity' tag, and only while mEnableLog is set.
		if(mEnableLog){
			Log.e("Unity", message);
		}
	}
}
