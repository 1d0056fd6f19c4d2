/*
 * Wraps a native agent library behind a Java API that also manages the video views and the
 * callbacks. The constructor loads and initializes the library. StartAgent stores the connection
 * parameters in fields, puts a local renderer into the caller's ViewGroup and starts the native
 * agent on a new thread. ShowRemoteRenderer attaches a remote renderer either to a given holder or
 * to that same ViewGroup. StopAgent tears down the remote view, the native agent and both
 * containers, in that order. OnStateMessage forwards every state message to the registered
 * listeners and, for five end-of-session types, posts to a Handler that calls StopAgent.
 */
package com.selmelin.cowork;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;
import org.webrtc.videoengine.ViERenderer;

//远程系统API模块对外提供类
public class AxIMAndroidAPI implements AxIMAndroidAPIInterface {

  //常量定义
  private static final String	TAG	= "COWORK";
  //上下文
  private Context	context_					= null;
  //本地渲染器
  private ViewGroup	view_group_				= null;
  //远程渲染器
  private ViewGroup	remote_renderer_holder_	= null;
  /**
   * Null whenever no remote video is shown; ShowRemoteRenderer and StopAgent test it to decide
   * whether the native side must be told to hide.
   */
  private SurfaceView	remote_renderer_					= null;
  //本地参数变量
  private String	server_					= "203.0.113.10";
  private int			port_						= 3200;
  /**
   * Default group, kept by StartAgent when its work_group argument is null or empty.
   */
  private String work_group_ = "openaccount_1@workgroup.apex";
  /**
   * Created in the constructor with the no-argument Handler constructor, so it is bound to the
   * Looper of the thread that builds this object, and message-triggered StopAgent calls run there.
   */
  private Handler handler_ = null;
  private ArrayList<AxIMMessageListener> message_listeners_ = null;
  /**
   * Passed to the native side only inside StartAgent's worker thread, so a name set later takes
   * effect on the next start.
   */
  private String	camera_name_			= "";
  
  private String question_ex_ = "";
  private String username_ = "";
  private String customer_info_ = "";
  private String audio_server_domain_ = "";                                                  
  private String userid_ = "guest";
  private String rotate_ = "0";

  //App传递的Context(动态绑定上下文)
  public AxIMAndroidAPI(Context context) {
    //引入so文件
    Log.d(TAG, "Loading axim API......");
    // The library must be loaded before any native method below, including the init call, can be
    // invoked.
    System.loadLibrary("cowork");
    //调用初始化函数
    Log.d(TAG, "Calling native init...");
    // On failure the constructor throws, so no instance exists with an uninitialized native layer.
    if (!jNativeInit(context)) {
      Log.e(TAG, "Native init failed");
      throw new RuntimeException("Native init failed");
    }

    Log.d(TAG, "Native init successful");
    context_ = context;
    
    handler_ = new Handler()
    {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what)
        {
          //客服人员退出服务、人工服务排队异常，停止客服工作台
          case AxIMConstants.MT_ON_TAGENT_DEPART_QUEUE:  //客户端强制注销，手动点击“离开”
          case AxIMConstants.MT_ON_JOIN_QUEUE_ERROR: 	 //人工服务排队异常	
          case AxIMConstants.MT_ON_REQUEST_STOPAGENT: 	 //视频服务结束 
          case AxIMConstants.MT_CONNECTCLOSED: 	         //强制断开、连接出现一般性异常	
          case AxIMConstants.MT_LOGINFAILED: 	         //强制断开、连接出现一般性异常
          	// Only OnStateMessage posts to this private handler, and it posts only these five
          	// types, each marking the end or failure of the session.
          	StopAgent();
            break;
          default:
            break;
        }
      }
    };
  }

  @Override
  public int StartAgent(String server,int port,String question_ex,String username,String userid,
          String customer_info,String work_group,String audio_server_domain,String rotate,ViewGroup view_group) {
    // Any running agent is stopped first, which also empties the previous ViewGroup and remote
    // holder before the new parameters are stored.
    Log.d(TAG, "Start Agent......");
    //停止当前Agent
    StopAgent();
    //保存渲染器
    view_group_ = view_group;
    //保持Agent参数
    server_ = server;
    port_ = port;
    question_ex_ = question_ex;
    username_ = username;
    // A null or empty work_group keeps the earlier value, initially the default; every other
    // argument is stored as given, null included.
    if(work_group!=null && work_group.length()>0){
    	work_group_ = work_group;
    }
    customer_info_ = customer_info;
    userid_ = userid;
    audio_server_domain_ = audio_server_domain;
    rotate_ = rotate;
    //创建并附加本地渲染器
    view_group_.removeAllViews();
    // view_group must be non-null because it is cleared here and receives the local renderer; a
    // later ShowRemoteRenderer without a holder also adds the remote view to it.
    SurfaceView svLocal = ViERenderer.CreateLocalRenderer(context_);
    view_group_.addView(svLocal);	
    
    //运行线程启动本地代理
    new Thread(new Runnable() {
      // The camera name is set on the native side before the agent starts; both calls read the
      // fields when the thread runs.
      @Override
      public void run() {
        //设置摄像头名称
        jSetCameraDeviceName(camera_name_);
        //调用服务
        jStartAgent(server_, port_,question_ex_,username_,userid_, work_group_,customer_info_,audio_server_domain_,rotate_);
      }
    }).start();

    // Always 0; the native start runs asynchronously and its return value is not used.
    return 0;
  }
  //查询后台番组建坐席所属组合的多媒体服务列表
  public int GetAgentaudioserverList(String server, int port,String userid) {
    // Like StartAgent, this stops the current agent first, then updates only the server, port and
    // user id before querying on a worker thread; the work group and the other fields keep their
    // earlier values.
    Log.d(TAG, "GetAgentaudioserverList......");
    //停止当前Agent
    StopAgent();
    //保持Agent参数
    server_ = server;
    port_ = port;
    userid_ = userid;
    //运行线程启动本地代理
    new Thread(new Runnable() {
      @Override
      public void run() {
        //调用服务
        jGetAgentaudioserverList(server_, port_,userid_);
      }
    }).start();

    // Always 0, whatever the query's outcome.
    return 0;
  }
  //设置客户信息
  public int SetCustomerInfo(String customer_info){	
	//保持customer_info_参数
	customer_info_ = customer_info;
	
	// The native call runs on a worker thread, and this method returns 0 without waiting for it.
	new Thread(new Runnable() {
      @Override
      public void run() {
        //调用服务
        jSetCustomerInfo(customer_info_);
      }
    }).start();
	
	return 0;
  }
  //停止坐席
  public int StopAgent() {
    Log.d(TAG, "Stop Agent......");
    //先停止远程渲染器
    if (null != remote_renderer_) {
      // The remote renderer is hidden while view_group_ is still set, because with no holder
      // ShowRemoteRenderer removes the remote view from view_group_.
      ShowRemoteRenderer(null, false);
      remote_renderer_ = null;
    }
    //停止本地代理
    int ret = jStopAgent();
    //清除本地渲染器
    if (null != view_group_) {
      view_group_.removeAllViews();
      view_group_ = null;
    }
    //清除远程渲染器
    if (null != remote_renderer_holder_) {
      remote_renderer_holder_.removeAllViews();
      remote_renderer_holder_ = null;
    }

    // Result of jStopAgent; the view cleanup does not affect it.
    return ret;
  }
  //显示或隐藏远程渲染器
  public int ShowRemoteRenderer(ViewGroup remote_renderer_holder, boolean show) {
    Log.d(TAG, "Show Remote Renderer......");
    int ret = 0;
    if (show) {
      if (null != remote_renderer_) {
        // An existing renderer is hidden and detached first, so only one remote renderer is kept
        // at a time.
        ShowRemoteRenderer(null, false);
      }
      remote_renderer_holder_ = remote_renderer_holder;
      //创建远程渲染器
      remote_renderer_ = ViERenderer.CreateRenderer(context_, false);
      // Drawn above the window surface with a translucent format, so it can sit over the local
      // renderer in the same ViewGroup.
      remote_renderer_.setZOrderOnTop(true);
      remote_renderer_.getHolder().setFormat(PixelFormat.TRANSLUCENT);
      //附加渲染器
      if (null != remote_renderer_holder_) {
        remote_renderer_holder_.addView(remote_renderer_);
      } else {
        // With no holder the remote view falls back into the local ViewGroup, which is then
        // non-null only after StartAgent has run.
        view_group_.addView(remote_renderer_);
      }
      //设置远程渲染器
      ret = jShowRemoteRenderer(remote_renderer_, true);
    } else {
      //设置远程渲染器
      if (null != remote_renderer_) {
        // The native side is told to hide only if a renderer exists, so a second hide call makes
        // no native call.
        ret = jShowRemoteRenderer(null, false);
      }
      //清除远程渲染器
      if (null != remote_renderer_holder_) {
        // A holder is emptied of all its views, not just the remote renderer.
        remote_renderer_holder_.removeAllViews();
      } else {
        if (null != remote_renderer_) {
          view_group_.removeView(remote_renderer_);
        }
      }
      // Both references are cleared on every hide path, so a later show starts from a clean state.
      remote_renderer_ = null;
      remote_renderer_holder_ = null;
    }

    return ret;
  }
  //判断是否正在服务
  public boolean IsInService() {
    return jIsInService();
  }
  //获取Camera列表
  public List<AxIMCameraDeviceInfo> GetCameraDeviceList() {
    return AxIMCameraDevice.GetDeviceList();
  }
  //设置Camera
  public void SetCameraDeviceName(String camera_name) {
    camera_name_ = camera_name;
  }
  //设置Camera采样能力
  public int SetCaptureCapability(CaptureCapabilityAndroid capability, boolean fixed_capability) {
    return jSetCaptureCapability(capability, fixed_capability);
  }
  //获取Camera采样能力
  public CaptureCapabilityAndroid[] GetCaptureCapabilities() {
    return jGetCaptureCapabilities();
  }
  //复位Native
  public boolean Reset() {
    // Returns false without touching the native side while a service is running.
    if (IsInService()) {
      Log.d(TAG, "AxIMAndroidAPI.Reset Warning: 当前正在服务中，请先关闭当前服务。");
      return false;
    }
    jReset();
    return true;
  }
  //状态消息回调
  public void OnStateMessage(String fac_domain, int msg_type, int msg_code) {
    // Listeners run on the thread that delivers the message, before any stop is scheduled; the
    // list stays null until the first registration.
    if (null != message_listeners_) {
      for (int i = 0; i < message_listeners_.size(); i++) {
        message_listeners_.get(i).HandleMessage(fac_domain, msg_type, msg_code);
      }
    }
    // The five stop-triggering types are only posted to the handler, so StopAgent runs later on
    // the handler's thread rather than inside this callback; all other types reach the listeners
    // only.
    switch(msg_type)
    {
    	case AxIMConstants.MT_ON_REQUEST_STOPAGENT:       //视频服务结束     669
    	  handler_.sendEmptyMessage(msg_type);
    	   break;
    	case AxIMConstants.MT_ON_TAGENT_DEPART_QUEUE:     //客户端强制注销，手动点击“离开”   662
    	  handler_.sendEmptyMessage(msg_type);
    	  break;	
    	 case AxIMConstants.MT_ON_JOIN_QUEUE_ERROR: 	 //人工服务排队异常	  664
           handler_.sendEmptyMessage(msg_type);
           break;
         case AxIMConstants.MT_CONNECTCLOSED: 	         //强制断开、连接出现一般性异常	       8
           handler_.sendEmptyMessage(msg_type);
           break;
         case AxIMConstants.MT_LOGINFAILED: 	         //强制断开、连接出现一般性异常         3  
           handler_.sendEmptyMessage(msg_type);
           break;
        
         			
    }
   
   
  }
  //注册消息监听器
  public int RegisterMessageListener(AxIMMessageListener message_listener) {
    // The list is created lazily; the same listener can be added twice and is then called twice
    // per message.
    if (null == message_listeners_) {
      message_listeners_ = new ArrayList<AxIMMessageListener>();
    }
    message_listeners_.add(message_listener);
    return message_listeners_.size();
  }
  //取消注册消息监听器
  public int UnRegisterMessageListener(AxIMMessageListener message_listener) {
    if (null == message_listeners_) {
      // -1 means no listener was ever registered; otherwise the remaining count is returned,
      // unchanged if the listener was absent.
      return -1;
    }
    // Removes one occurrence only, so a listener added twice stays registered once.
    message_listeners_.remove(message_listener);
    return message_listeners_.size();
  }
  
  //本地代理
  //Native JNI调用(从java调用c++)
  private native boolean jNativeInit(Context context);
  private native int jStartAgent(String server, int port, String question_ex,String username,
		  String userid,String work_group,String customer_info,String audio_server_domain,String rotate);
  private native int jGetAgentaudioserverList(String server, int port,String userid);
  private native int jSetCustomerInfo(String customer_info);  //设置自定义字段
  private native int jStopAgent();
  private native int jShowRemoteRenderer(SurfaceView remote_renderer, boolean show);
  private native boolean jIsInService();
  private native int jSetCameraDeviceName(String camera_name);
  private native int jSetCaptureCapability(CaptureCapabilityAndroid capability, boolean fixed_capability);
  private native CaptureCapabilityAndroid[] jGetCaptureCapabilities();
  private native boolean jReset();

}
