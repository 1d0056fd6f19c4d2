/*
 * Holds integer codes used as agent flags and as the message types switched on in OnStateMessage.
 * AxIMAndroidAPI calls StopAgent for MT_LOGINFAILED, MT_CONNECTCLOSED, MT_ON_TAGENT_DEPART_QUEUE,
 * MT_ON_JOIN_QUEUE_ERROR and MT_ON_REQUEST_STOPAGENT, and listeners receive every type.
 */
package com.selmelin.cowork;

public class AxIMConstants {
  //坐席标记
  public static final int AGENT_FLAG_DEFAULT = 0;
  public static final int AGENT_FLAG_VIDEO = 1;
  
  //消息类型
  public static final int MT_LOGINED = 2;
  public static final int MT_LOGINFAILED = 3;
  /**
   * Not among the stop-triggering types, so it reaches registered listeners only.
   */
  public static final int MT_ON_MWDIA_SERVER_LIST_RESULT = 757; //后台番组建坐席所属组合的多媒体服务
  public static final int	MT_CONNECTCLOSED = 8;					// 强制客户端退出
  public static final int MT_ON_TAGENT_DEPART_QUEUE = 662; 		//离开队列通知
  public static final int MT_ON_TAGENT_QUEUE_STATUS = 663; 		//员工排队状态通知
  public static final int MT_ON_JOIN_QUEUE_ERROR = 664; 		//人工服务排队异常
  public static final int MT_ON_REQUEST_STOPAGENT = 669; 		//未开通坐席或结束坐席服务
  public static final int MT_ON_AGENTSERVICE_START = 670; 		//已接入人工服务
  public static final int MT_ON_AGENTSERVICE_FINISH = 671; 		//人工服务结束（客服人员启动评价或取消评价）
  public static final int MT_ON_AGENTVIDEOWITNESS_RESULT = 672;	//视频见证结果
  public static final int MT_ON_AGENTSERVICE_DEPART_QUEUE = 673;//接入坐席通知
  
  public static final int MT_ON_AGENTVIDEO_INIT = 689;			//视频见证提示
  public static final int MT_ON_AGENTVIDEO_INPROGRESS = 690;	//视频见证开始
  public static final int MT_ON_AGENTVIDEO_TERMINATE = 691;		//视频见证正中断
}
