package com.selmelin.cowork;

import android.view.ViewGroup;

import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

//远程系统API模块对外提供接口
public interface AxIMAndroidAPIInterface {
  //启动客服坐席
  int StartAgent(String server, int port,String question_ex,String username,String userid,
		  String customer_info,String work_group,String audio_server_domain,String rotate,ViewGroup view_group);
  //查询后台番组建坐席所属组合的多媒体服务列表 
  int GetAgentaudioserverList(String server, int port,String userid);
  //设置客户信息
  int SetCustomerInfo(String customer_info);
  //停止客服坐席
  int StopAgent();
  //显示远程视频
  int ShowRemoteRenderer(ViewGroup remote_renderer_holder, boolean show);
  //是否正在服务
  boolean IsInService();
  //获取可用摄像头列表
  List<AxIMCameraDeviceInfo> GetCameraDeviceList();
  //设置摄像头
  void SetCameraDeviceName(String camera_name);
  //设置采样能力
  int SetCaptureCapability(CaptureCapabilityAndroid capability, boolean fixed_capability);
  //获取采样能力
  CaptureCapabilityAndroid[] GetCaptureCapabilities();
  //复位SDK
  boolean Reset();
  //注册消息监听器
  int RegisterMessageListener(AxIMMessageListener message_listener);
  //反注册消息监听器
  int UnRegisterMessageListener(AxIMMessageListener message_listener);
}
