/*
 * Runs the video-witness step of account opening. onCreate saves the step and fetches its
 * parameters, then fetches the user's basic info if none is stored, then a UUID. When the UUID
 * arrives, startVideoAuth opens an AxIM agent session. AxIM callbacks enter HandleMessage, which
 * parses and stores their payloads before forwarding each code to handler_; handler_ then updates
 * the button, the texts and isStart. A passing witness result opens a dialog, and confirming it
 * saves KHSP and JZR through saveStepInfo and moves to the next page.
 */
package com.account.opener.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.selmelin.cowork.AxIMAndroidAPI;
import com.selmelin.cowork.AxIMCameraDeviceInfo;
import com.selmelin.cowork.AxIMMessageListener;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

/**
 * Implements AxIMMessageListener so AxIM callbacks reach HandleMessage. The listener is registered
 * in initAxIMApi and again in onStart, and it is removed in onStop.
 */
public class VideoAuthFragment extends BaseFragment implements AxIMMessageListener
{
	private final static String TAG = "[VideoAuthFragment]";

	/**
	 * The same step key goes to saveCurrStepInfo, requestGotoStepParams and saveStepInfo, so all
	 * three refer to one server-side step.
	 */
	private static final String STEP_NAME = "spjz";
	public static final int VIDEO_MAX_FPS = 30;

	public ViewGroup _remote_view = null;
	public ViewGroup _local_view = null;
	private TextView _stop_btn;
	private TextView _description_txt;
	/**
	 * Holds the tip response loaded by _spjz_tips. resetdescriptionText appends its "tip" value to
	 * the agent greeting, or appends nothing while this is still null.
	 */
	private WSKHResponse _spjz_data;

	private AxIMAndroidAPI aximApi = null;
	/**
	 * Filled at most once, by InitCapability, from the AxIM API.
	 */
	private CaptureCapabilityAndroid[] capabilities = null;
	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment; the HTTP
	 * callbacks post their view updates through it.
	 */
	private Handler handler = new Handler();
	/**
	 * khsp and jzr are filled from the jid-workgroup and jid-agent tags of a code 670 message.
	 * preGotoNext sends them as KHSP and JZR.
	 */
	private String khsp = "";
	private String jzr = "";

	/**
	 * The four %s placeholders are filled, in order, with KHXM, ZJBH, ZJDZ and ZJYXQ from the
	 * basic-info response, or with empty strings when there is none.
	 */
	String _description_string = "温馨提示：为了保障您视频见证快速审核通过，请您仔细确认提交的个人身份信息准确无误。\n\n　　　姓名：%s\n　证件号码：%s\n　证件地址：%s\n证件有效期：%s";
	/**
	 * The single %s receives jzr. resetdescriptionText appends the tip text before formatting.
	 */
	String _description_string2 = "示例金融集团工号%s为您服务。您可通过我们公司网站或4000000000服务热线来核实我的信息或执业资格。\n\n";
	private EditText _edt_des;
	
	/**
	 * True from the moment a start is attempted until a stop, failure or retry code arrives. The
	 * stop button reads it together with IsInService to decide between cancel and start.
	 */
	boolean isStart = false;

	/**
	 * 获取用户数据
	 */
	private OpenerDataHandler _jbzl_handler = new OpenerDataHandler()
	{
		public void onSuccess(String content)
		{
			super.onSuccess(content);

			// 获取后台返回数据
			LogoUtils.error(TAG, "_jbzl_handler:" + content);

			final WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);

			if (response.isSuccess())
			{
				// Resetting the shared counter means the UUID request that follows starts its own
				// failure count at zero.
				request_params_time = 0;

				String jbzl = response.getStringValue("jbzl");
				// When jbzl is judged empty, the chain stops here: no UUID request is made and the
				// text is not updated.
				if (!isEmptyJsonData(jbzl))
				{
					final WSKHResponse jbzlResponse = new WSKHResponse(jbzl);
					WSKHData _data = getWSKHData();
					_data.setUserJbzl(jbzlResponse);
					getUUID();
					
					handler.post(new Runnable()
					{
						public void run()
						{
							if (jbzlResponse != null)
							{
								_description_txt.setText(String.format(_description_string,
										jbzlResponse.getStringValue("KHXM"), jbzlResponse.getStringValue("ZJBH"),
										jbzlResponse.getStringValue("ZJDZ"), jbzlResponse.getStringValue("ZJYXQ")));
							}
							else
							{
								_description_txt.setText(String.format(_description_string, "", "", "", ""));
							}
						}
					});
				}
			}
			else
			{
				// The counter goes 0, 1, 2 without a message, so the server note is shown only
				// from the fourth consecutive failure on. Retries continue after that without a
				// limit.
				if (request_params_time >= 3)
				{
					showMessage(response.getNote());
				}

				request_params_time++;
				requestData(UrlConstant.getStepInfoUrl(), prepareGetStepInfoParams("jbzl"), _jbzl_handler);
			}
		}
	};

	private ViewGroup _local_view_up = null;

	/**
	 * Media server passed to StartAgent. It is replaced by the first entry of any code 757 list.
	 */
	private String mMediaServer = "agentaudioserver.apex";

	/**
	 * Receives every AxIM code that HandleMessage re-posts, so views are touched only on the
	 * thread that owns this Handler. msg.what is the code and msg.obj is the text HandleMessage
	 * left, which is empty for most handled codes.
	 */
	Handler handler_ = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// Video connected with the agent: the overlay above the local preview is hidden and
			// the remote video is rendered into _remote_view.
			case 690: //开始
				InitCapability();
				if (_local_view_up != null)
					_local_view_up.setVisibility(View.GONE);

				if (aximApi != null)
					aximApi.ShowRemoteRenderer(_remote_view, true);

				_stop_btn.setText("取消");
				isStart = true;
				break;
			// Video connection closed: the session is stopped, the overlay returns and the button
			// offers a retry.
			case 691: //结束
				stopVidoAuth();

				if (_local_view_up != null)
					_local_view_up.setVisibility(View.VISIBLE);
				_stop_btn.setText("重试");
				
				isStart = false;
				break;
			// mMediaServer was already set from the list in HandleMessage. The flag on WSKHData
			// makes later starts in startVideoAuth call doAxImApiStart directly instead of asking
			// for the list again.
			case 757:
			{

				WSKHData _data = getWSKHData();
				if (!_data.isHaveVideoServerList())
				{
					initAxIMApi();
					doAxImApiStart();
					_data.setVideoServerList(true);
				}
				_stop_btn.setText("取消");
				isStart = true;
			}
				break;
			case 8:
				_stop_btn.setText("重试");
				isStart = false;

				break;
			case 3:
			case 662:
			case 664:
				// For codes 3, 662 and 664 HandleMessage keeps the API's text. An empty text shows
				// no message.
				if ((msg.obj + "").length() > 0)
				{
					showMessage(msg.obj + "");
				}
				_stop_btn.setText("重试");
				isStart = false;

				break;
			case 669:
				_stop_btn.setText("重试");
				isStart = false;
				break;
			// The service has begun. HandleMessage stored jzr before posting this message, so the
			// greeting can already include the agent id.
			case 670:
				try {
					_stop_btn.setText("取消");
					resetdescriptionText();
				} catch (Exception e) {
					e.printStackTrace();
				}
				isStart = true;
				break;
			// HandleMessage stored the parsed result map before posting 672, so getSPJZResult
			// reflects this callback's result whenever that parse succeeded.
			case 672:
				_stop_btn.setText("取消");

				WSKHData _data = getWSKHData();
				HashMap response = _data.getSPJZResult();
					
				// A missing result map or "param" key counts as a failure, for example when code 672
				// arrived but the parse failed. Any other value than "false" counts as a pass.
				Object param = response != null ? response.get("param") : null;
				if(param != null && !param.equals("false")){
					// Stopping before the dialog keeps the video session from running while the
					// user reads the result.
					stopVidoAuth();
					String message = "视频见证通过";
					
					VerifyXYFragment fragment = new VerifyXYFragment("温馨提示", message, "确定", null);
					fragment.setCancelable(false);
					fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener()
					{
						public void onPositiveButtonClicked(int requestCode)
						{
							// preGotoNext checks the stored result again before saving the step.
							preGotoNext();
						}
						
						@Override
						public void onNegativeButtonClicked(int requestCode)
						{
							
						}
					});
				}else{
					showMessage(response != null ? (String)response.get("reason") : "");
					_stop_btn.setText("重试");
					isStart = false;
				}
				
				break;
			default:
				break;
			}
			
			// Runs after every code, so the edit box always shows the last forwarded text. Codes
			// whose text was cleared empty it.
			if(_edt_des != null)
				_edt_des.setText(msg.obj + "");
		};
	};

	/**
	 * Parses each code's payload and stores what later steps need, then clears msg for the codes
	 * whose text should not be displayed. It finishes by forwarding code and text to handler_.
	 * Parsing happens before the send, so handler_ always finds the stored data for the same code.
	 */
	@Override
	public void HandleMessage(String msg, int code, int sub_code)
	{
		switch (code)
		{
		case 8:
		case 669:
		{
			msg = "";
		}
			break;
		case 2:
		case 3:
		case 662:
			{

			}
			break;
		case 663: // 加入队列成功，sub_code值高八位表示在队列中的位置，低八位表示所要等待的大概时间(分钟)，msg表示提示文本
		{
			// The high byte is the queue position and the low byte is the wait in minutes. The
			// unsigned shift keeps the position in 0 to 255. For example, sub_code 0x0300000A
			// gives position 3 and a wait of 10 minutes.
			int l_queque_position = (sub_code & 0xff000000) >>> 24;
			int l_wait_time = (sub_code & 0xff);
			String s = "加入座席请求队列成功，sub_code值高八位表示在队列中的位置(" + l_queque_position + ")，低八位表示所要等待的大概时间（分钟）" + l_wait_time + "，msg表示提示文本";
			break;
		}
		case 664:
		{}
			break;
		case 670: // 视频见证服务开始（从座席房间会话建立起，此时视频可能尚未连接），msg为房间号
		{
			String s = "视频见证服务开始（从座席房间会话建立起，此时视频可能尚未连接）, msg为房间号" + msg;
			WSKHData _data = getWSKHData();
			try {
				// 15 is the length of "<jid-workgroup>". The text between the tags is cut at '@',
				// so "<jid-workgroup>room1@host</jid-workgroup>" gives "room1". If substring
				// throws, the catch keeps the earlier value.
				khsp = msg.substring(msg.indexOf("<jid-workgroup>") + 15, msg.indexOf("</jid-workgroup>")).split("@")[0];
				_data.setKHSP(khsp);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			try {
				// 11 is the length of "<jid-agent>". The text is cut at '@' the same way as the
				// workgroup id.
				jzr = msg.substring(msg.indexOf("<jid-agent>") + 11, msg.indexOf("</jid-agent>")).split("@")[0];
				_data.setJZR(jzr);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			msg = "";
			break;
		}
		case 671: // 视频见证服务结束（座席房间会话结束，视频连接可能先于会话结束），msg为房间号
		{
			String s = "视频见证服务结束（座席房间会话结束，视频连接可能先于会话结束）, msg为房间号" + msg;
			msg = "";
			break;
		}
		case 689:
		{
			msg = "";
			break;
		}
		case 690: // 与座席视频连接成功
		{
			OpenSpeaker();
			msg = "";
			break;
		}
		case 691: // 与座席视频连接关闭
		{
			msg = "";
			break;
		}

		case 672: // 视频见证结果，msg为XML格式的视频见证结果，可能在视频连接时、也可能在视频连接结束后发送
		{
			String s = "视频见证结果（XML格式结果，可能在视频连接时、也可能在视频连接结束后发送）, 由应用层自身解析XML内容" + msg;
			
			// The XML element is rewritten into brace-delimited key="value" pairs separated by
			// commas, which the loop then splits apart.
			String result = msg.replace("<wit:agentvideowitness-result", "{").replace("/>", "}").replace("\" ", "\",");
			
			try
			{
				HashMap<String, Object> response = new HashMap<String, Object>();
				
				// Items without '=' are dropped, and quotes are stripped from keys and values. Any
				// exception leaves the previously stored result in place.
				String [] resultArray = result.trim().replace("{", "").replace("}", "").split(",");
				if(resultArray != null)
				{
					for(int i = 0; i < resultArray.length; i ++)
					{
						String [] itemArray = resultArray[i].split("=");
						if(itemArray != null && itemArray.length > 1)	
						{
							response.put(itemArray[0].replace("\"", ""), itemArray[1].replace("\"", ""));
						}
					}
				}
				
				WSKHData _data = getWSKHData();
				if(_data != null)
					_data.setSPJZResult(response);
			
			}
			catch (Exception e)
			{
			}
			
			msg = "";
		}
			break;

		case 673:
		{
			break;
		}
		
		
		case 757: // msg为以;分隔的媒体服务器列表，取第一个
		{
			// Only the first server is used, so "a;b" sets mMediaServer to "a". An empty or null
			// msg keeps the current server.
			if (msg != null && msg.length() > 0)
			{
				String [] results = msg.split(";");
				if(results != null && results.length > 0)
					mMediaServer = results[0];
			}
			
			msg = "";
			break;
		}

		default:
			break;
		}

		// A fresh Message is built for every callback because a Message must not be sent twice
		// while it is queued.
		Message message = new Message();
		message.what = code;
		message.obj = msg;
		handler_.sendMessage(message);
	}

	/**
	 * When aximApi does not exist yet, capabilities stays null, so a later 690 tries again.
	 */
	private void InitCapability()
	{
		if (capabilities == null)
		{
			if (aximApi != null)
				capabilities = aximApi.GetCaptureCapabilities();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Starts the chain: step parameters, then basic info if needed, then the UUID, then
		// startVideoAuth.
		saveCurrStepInfo(STEP_NAME);
		requestGotoStepParams(STEP_NAME, _spjz_param_handler);
		// The tip request runs independently of the parameter chain, and its result is used only
		// by resetdescriptionText.
		queryTip("TIP_SPJZZYSX", _spjz_tips);
	}

	private RequestParams prepareGetStepInfoParams(String stepname)
	{
		WSKHData _data = getWSKHData();
		RequestParams params = new RequestParams();
		params.put("sj", _data.getPhoneNum());
		params.put("stepname", stepname);
		return params;
	}

	private void requestCert()
	{
		getCertRequestInfo();
	}

	/**
	 * 获取UUID
	 */
	private void getUUID()
	{
		requestData(UrlConstant.getUUIDUrl(), prepareGetUUIDParams(), _uuid_handler);
	}

	private RequestParams prepareGetUUIDParams()
	{
		RequestParams params = new RequestParams();
		params.put("sj", getWSKHData().getPhoneNum());
		return params;
	}

	@Override
	public int inflateViewGroupId()
	{
		return R.layout.fragment_video_autho;
	}

	/**
	 * Requires stored basic info. The API is created once and reused. If a media server list is
	 * already known, the session starts at once. Otherwise AxIM is asked for the list, the answer
	 * arrives as code 757, and handler_ then starts the session.
	 */
	private void startVideoAuth()
	{	
		WSKHData _data = getWSKHData();
		if (_data.getUserJbzl() == null)
		{
			showMessage("用户基本信息为空");
		}
		else
		{
			if ((aximApi == null) || !aximApi.IsInService())
			{
				initAxIMApi();
				if (aximApi.IsInService())
				{
					showMessage("视频正在服务中...");
				}
				else
				{
					isStart = true;
					if(_data.isHaveVideoServerList())
					{
						doAxImApiStart();
					}
					else
					{
						_data = getWSKHData();
						WSKHResponse spjz = _data.getSPJZaram();
						WSKHResponse jbzl = _data.getUserJbzl();
						
						// Without step parameters the start cannot proceed, as in doAxImApiStart.
						if (spjz == null)
						{
							_stop_btn.setText("重试");
							isStart = false;
							return;
						}
						String videoIp = spjz.getStringValue("COWORK_CC_SERVER");
						int videoPort = spjz.getIntValue("COWORK_CC_PORT");
						String video_cunstomer = spjz.getStringValue("FXCKH_WSKH_ZDZH_UID");			
						
						aximApi.GetAgentaudioserverList(videoIp, videoPort, video_cunstomer);
					}
				}
			}
		}
	}

	/**
	 * On a pass, the step is saved as JSON built from khsp and jzr, for example
	 * {"KHSP":"room1","JZR":"a1"}. Once the save succeeds, _save_step_handler moves to the next
	 * page.
	 */
	private void preGotoNext()
	{
		WSKHData _data = getWSKHData();
		HashMap response = _data.getSPJZResult();
		if(khsp == null || jzr == null || response.get("param").equals("false"))
		{
			showMessage("见证未成功,请重新视频见证再进入下一步");
		}else{
			final String content = "{\"KHSP\":\"%s\",\"JZR\":\"%s\"}";
			saveStepInfo(STEP_NAME, String.format(content, khsp, jzr), _save_step_handler);
		}
	}
	
	@Override
	public void initFragment()
	{
		ViewGroup root = getRootViewGroup();
		_stop_btn = (TextView) root.findViewById(R.id.btn_stop);
		_stop_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// While a session exists and is starting or running, the button cancels it and
				// returns to the "jbzl" page. Otherwise it stops any half-started attempt and
				// starts again; with no API instance it always takes this start path.
				if (( aximApi != null) && (isStart || (aximApi != null && aximApi.IsInService())))
				{
					stopVidoAuth();
					getBaseActivity().gotoNextPage("jbzl", true);
				}
				else
				{
					if(isStart)
					{
						stopVidoAuth();
						
					}
					startVideoAuth();
					_stop_btn.setText("取消");
				}
			}
		});

		_description_txt = (TextView) root.findViewById(R.id.txt_des);
		WSKHData _data = getWSKHData();
		WSKHResponse response = _data.getUserJbzl();
		if (response != null)
		{
			_description_txt.setText(String.format(_description_string, response.getStringValue("KHXM"),
					response.getStringValue("ZJBH"), response.getStringValue("ZJDZ"), response.getStringValue("ZJYXQ")));
		}
		else
		{
			_description_txt.setText(String.format(_description_string, "", "", "", ""));
		}

		_remote_view = (ViewGroup) root.findViewById(R.id.linely_remote_view);
		_local_view = (ViewGroup) root.findViewById(R.id.linely_local_view);
		_local_view_up = (ViewGroup) root.findViewById(R.id.linely_local_view_up);
		_edt_des = (EditText) root.findViewById(R.id.edt_des);
	}

	private void stopVidoAuth()
	{
		isStart = false;
		if (aximApi != null)
		{
			aximApi.StopAgent();
		}
	}

	/**
	 * Camera choice: with two or more devices the second one is used at angle "270", with one
	 * device the first is used at "90", and with none no device is set and the angle stays "0".
	 */
	private void doAxImApiStart()
	{
		if (aximApi.IsInService())
		{
			showMessage("视频正在服务中...");
		}
		else
		{

			List<AxIMCameraDeviceInfo> deviceList = aximApi.GetCameraDeviceList();
			String angle = "0";
			if (deviceList.size() > 1)
			{
				aximApi.SetCameraDeviceName(deviceList.get(1).deviceUniqueName);
				angle = "270";
			}
			else if (deviceList.size() > 0)
			{
				aximApi.SetCameraDeviceName(deviceList.get(0).deviceUniqueName);
				angle = "90";
			}

			WSKHData _data = getWSKHData();
			WSKHResponse spjz = _data.getSPJZaram();
			WSKHResponse jbzl = _data.getUserJbzl();

			if (spjz != null)
			{
				String videoIp = spjz.getStringValue("COWORK_CC_SERVER");
				int videoPort = spjz.getIntValue("COWORK_CC_PORT");
				String video_cunstomer = spjz.getStringValue("FXCKH_WSKH_ZDZH_UID");			

				aximApi.StartAgent(videoIp, videoPort, spjz.getStringValue("YYB"),
						jbzl.getStringValue("KHXM"), "android", createSpjzUserInfoParams(),
						spjz.getStringValue("COWORK_CC_WORKGROUP"),
						mMediaServer,
						angle, _local_view);
			}
			else
			{
				_stop_btn.setText("重试");
				isStart = false;
			}
		}
	}

	/**
	 * Builds the XML user-info block passed to StartAgent, or returns an empty string without step
	 * parameters. Its URLs carry the server-issued uuid, or an empty uuid when none is stored.
	 */
	private String createSpjzUserInfoParams()
	{
		WSKHData _data = getWSKHData();
		WSKHResponse spjz = _data.getSPJZaram();
		WSKHResponse uuid = _data.getUUID();
		WSKHResponse jbzl = _data.getUserJbzl();

		StringBuffer sbf = new StringBuffer();

		if (spjz != null)
		{
			String UUID1 = UUID.randomUUID().toString();
			String host = spjz.getStringValue("COWORK_CC_WSKH_URL");
			
			sbf.append("<param>");
			sbf.append(String.format(
					"<khjlid>%s</khjlid>",
					spjz.getStringValue("FXCKH_WSKH_ZDZH_UID")
					));
			sbf.append("<khjlmc>网上开户</khjlmc>");
			
			 if (jbzl != null){
				 sbf.append(String.format("<khxm>%s</khxm>", jbzl.getStringValue("KHXM")));
				 sbf.append(String.format("<khzjbh>%s</khzjbh>", jbzl.getStringValue("ZJBH")));
			 }
			sbf.append("<khfs>3</khfs>");
			sbf.append("<khfsmc>见证开户2</khfsmc>");
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(host);
			urlBuffer.append("/wskh/mobile/cowork/getUserInfoByUUID?");
			urlBuffer.append("uuid=");
			UUID1 = uuid != null ? uuid.getStringValue("uuid") : "";
			urlBuffer.append(UUID1);
			sbf.append("<url>" + urlBuffer.toString() + "</url>");
			// The "&amp;" entities keep the query string valid inside the XML. $SessionID$ and
			// $AgentID$ are left literal for the agent side to substitute.
			sbf.append(String.format("<reviewurl>%s/wskh/mobile/cowork/showUserCertReviewByUUID?bfjg=" + _data.getKHLX() + "&amp;uuid=%s&amp;khsp=$SessionID$&amp;jzr=$AgentID$</reviewurl>", host, UUID1));
			
			sbf.append("</param>");
		}

		return sbf.toString();
	}

	/**
	 * Creates the API and registers this listener only once, so repeated calls keep the same
	 * instance.
	 */
	private void initAxIMApi()
	{
		if (aximApi == null)
		{
			aximApi = new AxIMAndroidAPI(getApplication());
			aximApi.RegisterMessageListener(this);
		}
	}

	/* (non-Javadoc)
	 * @see
	 *
	 * com.account.opener.fragment.BaseFragment#getTitleName()
	 */
	@Override
	public String getTitleName()
	{
		Resources l_res = this.getResources();
		if (null != l_res)
		{
			return l_res.getString(R.string.fragment_video_auth_name);
		}
		else
		{
			return l_res.getString(R.string.app_name);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (aximApi != null)
		{
			// Registers again because onStop removes the listener, so the listener returns after
			// the fragment comes back to the foreground.
			aximApi.RegisterMessageListener(this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Leaving the screen ends the session, turns the speaker off and restores the saved call
		// volume before the listener is removed.
		stopVidoAuth();
		setSpeakerOpen(false);
		if (aximApi != null)
		{
			aximApi.UnRegisterMessageListener(this);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 请求证书信息
	 */
	private void getCertRequestInfo()
	{
		WSKHData _data = getWSKHData();
		String phoneNum = _data.getPhoneNum();
		// Concatenating with "" turns KHLX into text whatever its type.
		String bfjg = _data.getKHLX() + "";
		RequestParams params = prepareCertRequestParams(phoneNum, bfjg);
		requestData(UrlConstant.getCertRequestUrl(), params, _cert_request_handler);
	}

	private RequestParams prepareCertRequestParams(String phoneNum, String bfjg)
	{
		RequestParams params = new RequestParams();
		params.put("sj", phoneNum);
		params.put("bfjg", bfjg);
		return params;
	}

	private OpenerDataHandler _spjz_param_handler = new OpenerDataHandler() {
		public void onSuccess(String response) 
		{
			super.onSuccess(response);
			// 获取后台返回数据
			LogoUtils.error(TAG, "_spjz_param_handler:" + response);
			WSKHResponse l_spjz_params = new WSKHResponse(response);	
			WSKHResponseProxy.fillResponseData(response, l_spjz_params);
			
			if (l_spjz_params.isSuccess()) 
			{
				String key = "spjzParams";
				if (l_spjz_params.hasKey(key)) 
				{
					WSKHResponse l_spjz = new WSKHResponse(l_spjz_params.getStringValue(key));
					WSKHResponseProxy.fillResponseData(response, l_spjz);
					
					WSKHData _data = getWSKHData();
					_data.setSPJZParam(l_spjz);
				}
				
				request_params_time = 0;
				WSKHData _data = getWSKHData();
				
				WSKHResponse userJbzl = _data.getUserJbzl();
				if(userJbzl == null)
				{
					requestData(UrlConstant.getStepInfoUrl(), prepareGetStepInfoParams("jbzl"), _jbzl_handler);
				}
				else
				{
					getUUID();
				}			
			} 
			else 
			{
				if(request_params_time >= 3)
				{
					showMessage(l_spjz_params.getNote());
				}
				
				request_params_time ++;
				requestGotoStepParams(STEP_NAME, _spjz_param_handler);
			}
		};
	};
	
	private int request_params_time = 0;
	
	private OpenerDataHandler _uuid_handler = new OpenerDataHandler()
	{
		public void onSuccess(String response)
		{
			super.onSuccess(response);

			// 获取后台返回数据
			LogoUtils.error(TAG, "_uuid_handler:" + response);
			WSKHResponse l_uuid = new WSKHResponse(response);
			WSKHResponseProxy.fillResponseData(response, l_uuid);

			if (l_uuid.isSuccess())
			{
				request_params_time = 0;
				
				WSKHData _data = getWSKHData();
				_data.setUUIDObj(l_uuid);
				handler.post(new Runnable()
				{
					public void run()
					{
						startVideoAuth();
					}
				});

			}
			else
			{
				if(request_params_time >= 3)
				{
					showMessage(l_uuid.getNote());
				}
				
				request_params_time ++;
				getUUID();
			}
		}
	};

	OpenerDataHandler _cert_request_handler = new OpenerDataHandler()
	{
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			// 获取后台返回数据
			LogoUtils.error(TAG, "_cert_request_handler:" + content);

			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);

			// The result code is set and the page advances whatever the response contains.
			getBaseActivity().setResult(0xA004);
			getBaseActivity().gotoNextPage();

		};
	};

	OpenerDataHandler _save_step_handler = new OpenerDataHandler()
	{
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			// 获取后台返回数据
			LogoUtils.error(TAG, "_save_step_handler:" + content);

			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);

			if (response.isSuccess())
			{
				getBaseActivity().gotoNextPage();
			}
			else
			{
				showMessage(response.getNote());
			}

		};
	};

	OpenerDataHandler _spjz_tips = new OpenerDataHandler()
	{
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			// 获取后台返回数据
			LogoUtils.error(TAG, "_spjz_tips:" + content);

			// The Java literal "\\\\n" is a backslash, a backslash and n, so doubly escaped line
			// breaks in the tip become real newlines.
			String s = content.replace("\\\\n", "\n");
			
			_spjz_data = new WSKHResponse(s);
			WSKHResponseProxy.fillResponseData(s, _spjz_data);

			if (!_spjz_data.isSuccess())
			{
				showToastMessage(_spjz_data.getNote());
			}
		};
	};

	public void OpenSpeaker()
	{
		
		// 打开内放
		setSpeakerOpen(true);
	}
	int currVolume = 0;
	/**
	 * Opening saves the current voice-call volume and, if the speaker was off, turns it on at the
	 * stream maximum. Closing turns the speaker off and restores the saved volume when it is above
	 * zero. Any exception, such as a missing activity, is caught and printed.
	 */
	private void setSpeakerOpen(boolean open)
	{
		try{
			AudioManager audioManager = (AudioManager) getBaseActivity().getSystemService(Context.AUDIO_SERVICE);
			if(open)
			{
				currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				
				//音响未打开
				
				if (!audioManager.isSpeakerphoneOn())
				{
					// 打开音响
					audioManager.setSpeakerphoneOn(true);
					
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
							0);
				}
			}
			else
			{
				//音响打开
				
				if (audioManager.isSpeakerphoneOn())
				{
					audioManager.setSpeakerphoneOn(false);	
				}
				
				//恢复原来声音
				if(currVolume > 0)
				{
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);	
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the identity text with the agent greeting plus the tip, and is called when code 670
	 * arrives.
	 */
	private void resetdescriptionText()
	{
		try {
			if(jzr != null){
				_description_txt.setText(String.format(_description_string2 + (_spjz_data != null ? _spjz_data.getStringValue("tip") : ""), jzr));
			}else{
				_description_txt.setText(String.format(_description_string2 + (_spjz_data != null ? _spjz_data.getStringValue("tip") : ""), ""));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
