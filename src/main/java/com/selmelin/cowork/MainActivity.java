/*
 * Connects three buttons to an AxIMAndroidAPI object and prints the messages it reports. The
 * object is created the first time the start button is clicked, and the same click registers this
 * Activity as its message listener. The stop and capture buttons do nothing until that has
 * happened. HandleMessage turns numeric codes into descriptive text and prints it.
 */
package com.selmelin.cowork;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.branovel.R;

import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

public class MainActivity extends Activity implements AxIMMessageListener {

    private AxIMAndroidAPI aximApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_bar_decor);
        // Button and layout lookups use these resource IDs; the start button's handler passes the
        // LinearLayout with ID left to StartAgent for local video.
        Button button_startAgent = (Button)findViewById(R.id.right);
        button_startAgent.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LinearLayout llLocalSurface = (LinearLayout)findViewById(R.id.left);
                // Lazy creation uses the application context, so the object doesn't hold this
                // Activity's context itself. The listener is registered only once.
                if (aximApi == null) {
                    aximApi = new AxIMAndroidAPI(getApplicationContext());
                    aximApi.RegisterMessageListener(MainActivity.this);
                }
                // If a session is already running, a dialog is shown and StartAgent is not called
                // again.
                if (aximApi.IsInService()) {
                    new AlertDialog.Builder(MainActivity.this).setTitle("当前正在服务中...").create().show();
                } else {
                    List<AxIMCameraDeviceInfo> deviceList = aximApi.GetCameraDeviceList();
                    // Uses the first device in the list; if the list is empty, no device name is
                    // set before starting.
                    if (deviceList.size() > 0) {
                        aximApi.SetCameraDeviceName(deviceList.get(0).deviceUniqueName);
                        Log.d("MainActivity", deviceList.get(0).deviceUniqueName);
                    }
                    aximApi.StartAgent(
                            "192.168.0.32", //服务器地址
                            5222, //服务器端口
                            "2012",  //坐席号
                            "中国人", //坐席名称
                            "userid", //坐席用户ID
                            "<b>中国人信息</b>", //坐席消息（HTML格式）
                            "", //图像名（坐席端本地图像全路径名）
                            "", //坐席用户GUID
                            "0", //JSON格式扩展信息
                            llLocalSurface //设置本地视频显示控件，注意创建后调用此函数才可以打开摄像头
                    );
                }
            }
        });
        Button button_stopAgent = (Button)findViewById(R.id.margin);
        button_stopAgent.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A click before the start button has ever been clicked does nothing.
                if (aximApi != null) {
                    aximApi.StopAgent();
                }
            }
        });

        Button button_showRemoteRender = (Button)findViewById(R.id.fullscreen);
        button_showRemoteRender.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (aximApi != null) {
                    Log.d("MainActivity", "GetCaptureCapability");
                    // Every capability is logged first, then one is applied per click.
                    CaptureCapabilityAndroid[] capabilities = aximApi.GetCaptureCapabilities();
                    for (int i=0; i<capabilities.length; i++) {
                        Log.d("MainActivity", "capabilities " + i + ":  width-" + capabilities[i].width + "  height-" + capabilities[i].height + "  maxFPS-" + capabilities[i].maxFPS);
                    }
                    if (capabilities.length > 0) {
                        // cycle through the available capture capabilities on each click
                        int nIndex = captureCapabilityIndex % capabilities.length;
                        // The counter keeps rising across clicks while the modulo keeps the index
                        // in range: with 3 capabilities, clicks use 0, 1, 2, 0 and so on.
                        captureCapabilityIndex ++;
                        // The chosen entry is changed in place to 8 fps before it is passed back
                        // to SetCaptureCapability.
                        capabilities[nIndex].maxFPS = 8;
                        aximApi.SetCaptureCapability(capabilities[nIndex], true);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cowork_main, menu);
        return true;
    }

    @Override
    public void HandleMessage(String msg, int code, int sub_code) {
        // Codes 669 and 8 share one description. An unlisted code leaves the builder empty, so an
        // empty line is printed. sub_code is never read. msg is printed only for codes 670 and
        // 672.
        StringBuilder sb = new StringBuilder();
        if (code == 669 || code == 8) {
            sb.append("请求关闭视频");
        } else if (code == 2) {
            sb.append("登录成功");
        } else if (code == 673) {
            sb.append("座席等待超时");
        } else if (code == 662) {
            sb.append("当前无座席，要求离开请求队列,同时关闭视频");
        } else if (code == 663) {
            sb.append("加入座席请求队列成功，sub_code值高八位表示在队列中的位置，低八位表示所要等待的大概时间（分钟），msg表示提示文本");
        } else if (code == 664) {
            sb.append("加入座席请求队列失败，可能当前无座席或工作组不存在");
        } else if (code == 670) {
            sb.append("视频见证服务开始（从座席房间会话建立起，此时视频可能尚未连接）,"
                    + " msg为房间号");
            System.out.println(msg);
        } else if (code == 671) {
            sb.append("视频见证服务结束（座席房间会话结束，视频连接可能先于会话结束）,"
                    + " msg为房间号");
        } else if (code == 672) {
            sb.append("视频见证结果（XML格式结果，可能在视频连接时、也可能在视频连接结束后发送）,"
                    + " 由应用层自身解析XML内容");
            System.out.println(msg);
        } else if (code == 689) {
            sb.append("视频连接初始化");
        } else if (code == 690) {
            sb.append("视频连接完成（session层连接完成，此时音视频数据通讯层存在不通的可能）");
        } else if (code == 691) {
            sb.append("视频连接结束");
        }
        System.out.println(sb.toString());
    }

    /**
     * Instance field, so the cycling position resets whenever the Activity is recreated.
     */
    private int captureCapabilityIndex = 0;
}
