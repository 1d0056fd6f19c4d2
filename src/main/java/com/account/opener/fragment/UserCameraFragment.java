/*
 * Lets the user supply two ID card photos, each picked from the gallery or taken with the camera,
 * then cropped by the system crop activity to 450 by 300, shown as the background of its card view
 * and uploaded. On creation it records the step and requests the step parameters; the response is
 * stored in the shared WSKHData and supplies the dialog titles and the element each upload is
 * tagged with. A photo goes through request code 1 or 2 into startPhotoZoom, then through request
 * code 3 into setPicToView, which hands JPEG bytes to a SavePictureTask that writes them under
 * DCIM and posts the upload back to the main thread. _curr_view_id carries the card being handled
 * across these activity round trips, and the two success flags gate the OK button's move to the
 * next page.
 */
package com.account.opener.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.data.WSKHYXCJElement;
import com.account.opener.data.WSKHYXCJParams;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此Fragment为证件上传主界面，身份证正反面照片可通过此类开始上传
 * 
 */
public class UserCameraFragment extends BaseFragment
{
    private static final String TAG = "[UserCameraFragment]";

    /**
     * Passed both to saveCurrStepInfo and requestGotoStepParams in onCreate, so the recorded step
     * and the requested parameters refer to the same step.
     */
    private static final String STEP_NAME = "yxcj";

    /**
     * Message code sent by _upload_params_handler once parameters are stored; handler dispatches
     * it to updateFragmentMsg.
     */
    public static final int FRAGMENT_MSG_UPDATE = 0xF0001;

    /**
     * Compared only in onPositiveButtonClicked; the activity results here use the literal codes 1
     * (pick), 2 (capture) and 3 (crop).
     */
    public static final int REQUEST_CODE_FIRST = 0x20001;

    public static final int REQUEST_CODE_SECOND = 0x20002;

    // 完成按钮
    private TextView _ok_btn;

    // 当前操作的证件控件id
    private int _curr_view_id = R.id.txt_card_first;

    private LinearLayout _card_group_linely;

    // 身份证1的控件
    protected TextView _card_first_txt;

    /**
     * Source image Uri for the first card: set to the camera output Uri in ShowPickDialog, then
     * replaced by startPhotoZoom with whatever Uri is being cropped; kept in the saved state.
     */
    private Uri _file_sfz_zm = null;

    /**
     * File the camera is told to write the first card photo into; _file_sfz_zm is built from it.
     */
    private File mFile1 = null;

    /**
     * Crop output file for the first card, created anew by each startPhotoZoom; decodeUriAsBitmap
     * decodes it when the crop result has no readable Uri.
     */
    private File mTargetFile1 = null;

    // 身份证2的控件
    private Uri _file_sfz_fm = null;

    /**
     * Same roles as mFile1 and mTargetFile1, for the second card.
     */
    private File mFile2 = null;

    private File mTargetFile2 = null;

    /**
     * Kept so onStop can cancel a save that is still running.
     */
    private SavePictureTask _save_pic_fm_task;

    private SavePictureTask _save_pic_zm_task;

    protected TextView _card_second_txt;

    /**
     * Set only by the upload handler on a successful response for the first card; saved across
     * recreation and checked by the OK button.
     */
    protected boolean _upload_zm_success = false;

    protected boolean _upload_fm_success = false;

    /**
     * 450 by 300 matches the 3:2 aspect ratio given to the crop activity, since 450 / 300 = 3 / 2.
     */
    private int PICTURE_WIDTH = 450;

    private int PICTURE_HEIGHT = 300;

    // 请求上传参数接口句柄
    private OpenerDataHandler _upload_params_handler = new OpenerDataHandler()
    {
        @Override
        public void onSuccess(String data)
        {
            super.onSuccess(data);
            LogoUtils.error(TAG , "_upload_params_handler:" + data);
            
            // An empty JSON response leaves the stored parameters untouched and sends no update
            // message.
            if (!isEmptyJsonData(data))
            {
                // The do/while(false) lets break abandon processing when there is no WSKHData to
                // store the parameters in.
                do
                {
                    WSKHData _data = getWSKHData();
                    if (_data == null)
                        break;
                    
                    // Reuses the parameters object already held by WSKHData, or builds one from
                    // this response; fillResponseData then fills it from the response in both
                    // cases.
                    WSKHYXCJParams l_yxcj_params = _data.getYXCJParams();
                    if (l_yxcj_params == null)
                        l_yxcj_params = new WSKHYXCJParams(data);

                    _data.setYXCJParams(l_yxcj_params);
                    WSKHResponseProxy.fillResponseData(data , l_yxcj_params);

                    LogoUtils.error(TAG , l_yxcj_params.getYxArrArray().toString());
                    
                    // The update goes through the handler's message queue instead of being called
                    // directly from the callback.
                    Message msg = Message.obtain(null , FRAGMENT_MSG_UPDATE);
                    handler.sendMessage(msg);
                } while (false);
            }
        }
    };
    
    // 请求上传图片接口句柄，结果记入上传时对应的证件
    private OpenerDataHandler uploadImageHandler(final int viewId)
    {
        // A new handler is made per upload, capturing viewId, so the result marks the card that
        // was current when the SavePictureTask was created, even if the user has since switched
        // cards.
        return new OpenerDataHandler()
        {
            @Override
            public void onSuccess(String data)
            {
                super.onSuccess(data);
                LogoUtils.error(TAG , "_upload_image_handler" + data);
            
                WSKHResponse response = new WSKHResponse(data);
                WSKHResponseProxy.fillResponseData(data, response);
                // The server note is shown whether or not the upload succeeded.
                showToastMessage(response.getNote());
            
                // Only success sets a flag; a failed response leaves the earlier value, so a card
                // that uploaded once stays marked after a failed re-upload.
                if (response.isSuccess())
                {
                    if (viewId == _card_first_txt.getId())
                        _upload_zm_success = true;
                    else if (viewId == _card_second_txt.getId())
                        _upload_fm_success = true;
                }
            }
        };
    }
    
    // 界面刷新句柄
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Only FRAGMENT_MSG_UPDATE is handled; other message codes are ignored.
            switch (msg.what)
            {
                case FRAGMENT_MSG_UPDATE:
                    updateFragmentMsg();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both flags start false on every creation; the restore below overwrites them when saved
        // state exists.
        _upload_fm_success = false;
        _upload_zm_success = false;

        // 记录流程步骤
        saveCurrStepInfo(STEP_NAME);

        // 请求上传接口参数
        requestGotoStepParams(STEP_NAME, _upload_params_handler);

        // Reads back the keys written by onSaveInstanceState, so the current card, source Uris,
        // flags and bitmaps survive a recreation during the camera or crop round trip.
        if (savedInstanceState != null)
        {
            _curr_view_id = savedInstanceState.getInt("_curr_view_id");

            // The class loader is set before each getParcelable so the Bundle can unparcel the
            // stored Uri or Bitmap.
            savedInstanceState.setClassLoader(Uri.class.getClassLoader());
            _file_sfz_zm = savedInstanceState.getParcelable("_file_sfz_zm");

            savedInstanceState.setClassLoader(Uri.class.getClassLoader());
            _file_sfz_fm = savedInstanceState.getParcelable("_file_sfz_fm");

            _upload_zm_success = savedInstanceState.getBoolean("_upload_zm_success");
            _upload_fm_success = savedInstanceState.getBoolean("_upload_fm_success");
            
            savedInstanceState.setClassLoader(Bitmap.class.getClassLoader());
            bitmap1 = savedInstanceState.getParcelable("bitmap1");
            
            savedInstanceState.setClassLoader(Bitmap.class.getClassLoader());
            bitmap2 = savedInstanceState.getParcelable("bitmap2");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveOutState)
    {
        super.onSaveInstanceState(saveOutState);
        
        // A null bundle stores nothing.
        if (saveOutState == null)
            return;

        saveOutState.putInt("_curr_view_id", _curr_view_id);

        saveOutState.putParcelable("_file_sfz_zm", _file_sfz_zm);

        saveOutState.putParcelable("_file_sfz_fm", _file_sfz_fm);

        saveOutState.putBoolean("_upload_zm_success", _upload_zm_success);

        saveOutState.putBoolean("_upload_fm_success", _upload_fm_success);
        
        // The bitmaps are put in as parcelables, so their pixel data goes into the saved state
        // bundle.
        saveOutState.putParcelable("bitmap1" , bitmap1);
        
        saveOutState.putParcelable("bitmap2" , bitmap2);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.account.opener.fragment.BaseFragment#inflateViewGroupId()
     */
    @Override
    public int inflateViewGroupId()
    {
        return R.layout.fragment_user_card_home;
    }

    /*
     * 根据file文件在媒体库中查找对应URI并返回其路径
     * 
     * @param file
     * 
     * @return
     */
    private String uri2FilePath(File file)
    {
        String path = null;

        ContentResolver resolver = getActivity().getContentResolver();
        
        // Looks up images in the external media store whose display name equals the file's name.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                null, MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?", new String[] { file.getName() }, null);
        
        Cursor c = cursor;
        Uri uri = null;
        
        // When several rows share the name, moveToLast takes the last one; column 0 is read as the
        // id appended to the content Uri.
        if (c != null && c.getCount() > 0) 
        {
            c.moveToLast();
            long photoId = c.getLong(0);
            Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
            uri = photoUri;
            c.close();
        }
        
        // Returns the path component of that content Uri, or null when no row matched or the query
        // returned no cursor.
        if (uri != null)
            path = uri.getPath();
        
        return path;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.account.opener.fragment.BaseFragment#initFragment()
     */
    @Override
    public void initFragment()
    {
        // Without an inflated root view none of the listeners are attached.
        if (isRootViewGroupEmpty())
            return;

        ViewGroup l_root = getRootViewGroup();

        // 确认证件照上传正确后进入下一页
        _ok_btn = (TextView)l_root.findViewById(R.id.btn_ok);
        _ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first card is checked before the second, so its message wins when both
                // uploads are missing.
                if (!_upload_zm_success)
                    showMessage("身份证正面未上传成功，请重新上传");
                else if (!_upload_fm_success)
                    showMessage("身份证反面未上传成功，请重新上传");
                else
                    getBaseActivity().gotoNextPage();
            }
        });

        // 证件组布局
        _card_group_linely = (LinearLayout)l_root.findViewById(R.id.linely_card_group);
       
        // 证件1
        _card_first_txt = (TextView)l_root.findViewById(R.id.txt_card_first);
        
        _card_first_txt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passing the view id lets ShowPickDialog record which card the following activity
                // results belong to.
                ShowPickDialog(_card_first_txt.getId());
            }
        });

        // 证件2
        _card_second_txt = (TextView)l_root.findViewById(R.id.txt_card_second);
        _card_second_txt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowPickDialog(_card_second_txt.getId());
            }
        });
    }

    /*
     * 处理参数更新消息
     */
    private void updateFragmentMsg()
    {
        WSKHData _data = getWSKHData();
        if (_data != null)
        {
            WSKHYXCJParams l_yxcj_params = _data.getYXCJParams();
            l_yxcj_params.getSFZZM();
            l_yxcj_params.getSFZFM();
        }
    }

    @Override
    public String getTitleName()
    {
        // Returns the page name string when resources are available.
        Resources l_res = this.getResources();
        if (l_res != null)
            return l_res.getString(R.string.fragment_user_card_name);

        return l_res.getString(R.string.app_name);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode)
    {
        if (requestCode == REQUEST_CODE_FIRST)
            Toast.makeText(getActivity(), "fajaaaaaa1", Toast.LENGTH_LONG).show();
        else if (requestCode == REQUEST_CODE_SECOND)
            Toast.makeText(getActivity(), "fajaaaaaa2", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode)
    {

    }

    @Override
    public void onCancelled(int requestCode)
    {

    }

    /*
     * 弹出框：相册选择或拍照
     */
	private void ShowPickDialog(int viewId) 
    {
		// Recorded first, because onActivityResult, startPhotoZoom and setPicToView all branch on
		// it after the other activities return.
		_curr_view_id = viewId;
	 
		String title = "上传图像";
		WSKHData _data = getWSKHData();
		
		// The title stays at its default when parameters have not arrived yet; otherwise it is the
		// matching element's YXLXMC.
		WSKHYXCJParams params = _data.getYXCJParams();
        if (params != null)
        {
            if (_curr_view_id == _card_first_txt.getId())
            {
                WSKHYXCJElement element = params.getSFZZM();
                title = element.getYXLXMC();
            }
            else if (_curr_view_id == _card_second_txt.getId())
            {
                WSKHYXCJElement element = params.getSFZFM();
                title = element.getYXLXMC();
            }
        }
	    
	    new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setNegativeButton("相册", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                // Gallery pick with request code 1; onActivityResult passes the returned Uri to
                // startPhotoZoom.
                Intent intent = new Intent("android.intent.action.PICK",null);
                // 如需限制上传的图片类型，可写为：image/jpeg 、 image/png等的类型   
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        })
        .setPositiveButton("拍照", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                dialog.dismiss();
                // The camera output file lives in DCIM on external storage, so capture is refused
                // unless that storage is mounted.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {    
                    Toast.makeText(getBaseActivity(), "请插入SD卡", Toast.LENGTH_SHORT).show();;  
                }
                else
                {
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full photo to this file, which is
                    // why case 2 in onActivityResult crops the stored Uri instead of reading the
                    // result Intent.
                    File f = new File(getDCIMPath(), createFileName());
                    
                    // Compares against the R.id constants; these equal the views' getId() values
                    // because the views were found by those ids.
                    if (_curr_view_id == R.id.txt_card_first)
                    {
                        mFile1 = f;
                        _file_sfz_zm = Uri.fromFile(mFile1);  
                        // 设置拍照得到照片的存储路径  
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, _file_sfz_zm);  
                        // 设置为竖屏  
                        intent2.putExtra("android.intent.extra.screenOrientation", 
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
                        // 清除任务栈中位于其上的Activity  
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                        
                        // Request code 2 routes the result to the capture branch of
                        // onActivityResult.
                        startActivityForResult(intent2, 2);  
                    }
                    else if(_curr_view_id == R.id.txt_card_second)
                    {
                        _file_sfz_fm = Uri.fromFile(f);  
                        mFile2 = f;
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, _file_sfz_fm);  
                        intent2.putExtra("android.intent.extra.screenOrientation", 
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                        startActivityForResult(intent2, 2);  
                    }
                }
            }
        }).show();
	}
	
	
	/**
	 * Decoded crop result for each card; the previous one is recycled when a new crop arrives, and
	 * both are saved in the instance state.
	 */
	Bitmap bitmap1 = null;
    Bitmap bitmap2 = null;
	
	// 设置首个证件外观
	private Bitmap decodeUriAsBitmap1(Uri uri)
    {
		// The old bitmap is recycled before decoding, so if the new decode returns null, bitmap1
		// ends up null and null is returned.
		if (bitmap1 != null)
		{
	        bitmap1.recycle();
	        bitmap1 = null;
		}
		
	    Bitmap bitmap = decodeUriAsBitmap(uri);
	    if (bitmap != null)
	        bitmap1 = bitmap;
	    
	    return bitmap1;
    }
	
	// 设置第二个证件外观
	private Bitmap decodeUriAsBitmap2(Uri uri)
    {
		if (bitmap2 != null)
		{
	        bitmap2.recycle();
	        bitmap2 = null;
		}
		
	    Bitmap bitmap = decodeUriAsBitmap(uri);
	    if (bitmap != null)
	        bitmap2 = bitmap;
	    
	    return bitmap2;
    }
	
	// 解码图片
	private Bitmap decodeUriAsBitmap(Uri uri)
    {
	    // Tries the content Uri first, then the current card's crop target file; any exception or
	    // OutOfMemoryError yields null instead of propagating.
	    Bitmap bitmap = null;
	    try
	    {
	    	if (uri != null)
	    	{
	    		InputStream in = getBaseActivity().getContentResolver().openInputStream(uri);
	    		bitmap = BitmapFactory.decodeStream(in);
	    	}
	    	
	    	// Reached when the Uri is null or undecodable, e.g. when the crop activity returns no
	    	// data Uri and only wrote to mTargetFile1 or mTargetFile2.
	    	if (bitmap == null)
	    	{
	            if (_curr_view_id == _card_first_txt.getId())
	                bitmap = BitmapFactory.decodeFile(mTargetFile1.getAbsolutePath());
	            else if (_curr_view_id == _card_second_txt.getId())
	                bitmap = BitmapFactory.decodeFile(mTargetFile2.getAbsolutePath());
	    	}
	    } 
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    catch (OutOfMemoryError ofe)
	    {
	    	
	    }
	    
	    return bitmap;
    }
	
	//解码图片
	private Bitmap decodeUriAsBitmapNew(Uri uri)
    {
        try
        {
            InputStream is = getBaseActivity().getContentResolver().openInputStream(uri);
            BufferedInputStream bis = new BufferedInputStream(is);
            // 标记开始位置
            bis.mark(0);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight without
            // allocating pixels.
            BitmapFactory.decodeStream(bis, null, opts);
            Log.v("AsyncImageLoader", "width=" + opts.outWidth + "; height=" + opts.outHeight);

            // 图片过大时按固定比例缩小
            if (opts.outWidth * opts.outHeight > 1024 * 1024)
            {
                int zoomRate = 2;
                if (zoomRate <= 0)
                {
                    zoomRate = 1;
                }
                opts.inSampleSize = zoomRate;
                Log.v("AsyncImageLoader", "图片过大，被缩放" + " 1/" + zoomRate);
            }

            opts.inJustDecodeBounds = false;

            // Rewinds to the mark so the second pass decodes from the stream's start.
            bis.reset();
            Bitmap bitmap1 = BitmapFactory.decodeStream(bis, null, opts);
            is.close();
            bis.close();
            return bitmap1;
        } catch (MalformedURLException e1)
        {
            Log.v("AsyncImageLoader", "MalformedURLException");
            e1.printStackTrace();
        } catch (IOException e)
        {
            Log.v("AsyncImageLoader", "IOException");
            e.printStackTrace();
        }
        return null;
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Codes 1, 2 and 3 are the literals passed to startActivityForResult for pick, capture and
        // crop.
        switch (requestCode)
        {
            // 从相册获取
            case 1:  
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    // The gallery returns the chosen image's Uri in the Intent data.
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                
                break;
                
            // 拍照获取
            case 2:  
                
                if (resultCode != Activity.RESULT_OK)
                    break;
                
                // The capture Intent's data is not read; the Uri stored in ShowPickDialog points
                // at the file the camera wrote.
                if (_curr_view_id == R.id.txt_card_first)
                    startPhotoZoom(_file_sfz_zm);   
                else if (_curr_view_id == R.id.txt_card_second)
                    startPhotoZoom(_file_sfz_fm);   
                
                break;
                
            // 裁剪结果
            case 3:  
                
                // A null Intent shows a retry toast; any non-null Intent goes to setPicToView.
                if (data != null)
                    setPicToView(data);  
                else
                    showToastMessage("照片数据为空，请重新载入");
                
                break;
                
            default:  
                
                break;  
        }
        
        // resultCode is checked for the pick and the capture. A cancelled crop still goes through
        // case 3; only a null Intent is filtered there.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 启动裁剪图片  
    public void startPhotoZoom(Uri uri) 
    {  
		Uri tempUri = null;
		
        // Stores the source Uri for the current card and creates a fresh timestamped crop target
        // under DCIM for it.
        if (_curr_view_id == _card_first_txt.getId())
        {
        	_file_sfz_zm = uri;
            mTargetFile1 = new File(getDCIMPath(), createFileName());
            tempUri = Uri.fromFile(mTargetFile1);   
        }
        else if (_curr_view_id == _card_second_txt.getId())
    	{
        	_file_sfz_fm = uri;
            mTargetFile2 = new File(getDCIMPath(), createFileName());
            tempUri = Uri.fromFile(mTargetFile2);   
    	}

        int width = PICTURE_WIDTH;
        int height = PICTURE_HEIGHT;
        
    	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例，这里设置为3:2  
        intent.putExtra("aspectX", 3);  
        // 3:2 keeps the crop frame in the same ratio as the 450 x 300 output size.
        intent.putExtra("aspectY", 2);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", width);  
        intent.putExtra("outputY", height);  
        intent.putExtra("scale", true);//黑边
        // The crop activity is asked to write its JPEG to the target file; with return-data false
        // it is asked not to return the bitmap in extras, so setPicToView relies on the data Uri
        // or the target file.
        intent.putExtra("output", tempUri);//存入目标文件 
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("return-data", false);//是否返回数据  

        intent.putExtra("noFaceDetection", true);//取消人脸识别
        
        // 设置为竖屏  
        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        // Request code 3 routes the result to setPicToView.
        startActivityForResult(intent, 3);  
    }

    // 裁剪后处理图片  
    private void setPicToView(Intent picdata)
    {  
        // With no extras in the crop result nothing is shown or uploaded.
        Bundle extras = picdata.getExtras();  
        
        if (extras != null)
        {
            WSKHData _data = getWSKHData();
            LogoUtils.error("[cardhome]" , "data : " + _data);
            LogoUtils.error("[cardhome]" , "application : " + getApplication());
            
            WSKHYXCJParams params = _data.getYXCJParams();
            
        	// 身份证1
        	if (_curr_view_id == _card_first_txt.getId())
            {
        	    // Order of sources: the result's data Uri, then the crop target file inside
        	    // decodeUriAsBitmap, then a "data" bitmap extra.
        	    Bitmap photo = decodeUriAsBitmap1(picdata.getData());
        	    if (photo == null)
        	        photo = extras.getParcelable("data");  
                if (photo == null)
                {
                    showMessage("上传照片失败，请重试！");
                    return;
                }
                
                ByteArrayOutputStream stream = new ByteArrayOutputStream();    
                // Re-encodes at quality 100 so the upload sends JPEG bytes whatever form the
                // bitmap came from.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);    
                byte[] b = stream.toByteArray();    
                Drawable drawable = new BitmapDrawable(photo);  
                
                _card_first_txt.setText("");
                // The picture is shown at once, before the upload result is known.
                _card_first_txt.setBackgroundDrawable(drawable);  

                // Without loaded parameters the picture is shown but not uploaded, so the flag
                // stays false and the OK button keeps refusing.
                if (params != null)
                {
                    WSKHYXCJElement element = params.getSFZZM();
                    _save_pic_zm_task = new SavePictureTask(element);
                    _save_pic_zm_task.execute(b);
                }
            }
            
        	// 身份证2
        	if (_curr_view_id == _card_second_txt.getId())
            {
        	    Bitmap photo = decodeUriAsBitmap2(picdata.getData());
                if (photo == null)
                    photo = extras.getParcelable("data");  
                if (photo == null)
                {
                    showMessage("上传照片失败，请重试！");
                    return;
                }
                
                ByteArrayOutputStream stream = new ByteArrayOutputStream();    
                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);    
                byte[] b = stream.toByteArray();    
                Drawable drawable = new BitmapDrawable(photo);  

                _card_second_txt.setText("");
                _card_second_txt.setBackgroundDrawable(drawable);  

                if (params != null)
                {
                    WSKHYXCJElement element = params.getSFZFM();
                    // The upload for the second card starts only when its element exists.
                    if (element != null)
                    {
                        _save_pic_fm_task = new SavePictureTask(element);
                        _save_pic_fm_task.execute(b);
                    }
                }
            }
        }
    }
    
	/*
	 * 上传照片
	 */
    private void requestUploadImg(WSKHYXCJElement element, File file, int viewId)
    {
        String url = UrlConstant.getUploadImageUrl();
        RequestParams params = prepareUploadImgParams(element, file);
        // The handler is bound to viewId so the response updates the flag of the card the file
        // belongs to.
        requestData(url, params, uploadImageHandler(viewId));
  	}
    
    /**
     * 上传证件图片参数
     * 
     * @param element
     * @return
     */
    private RequestParams prepareUploadImgParams(WSKHYXCJElement element, File file)
    {
    	RequestParams l_params = new RequestParams();
    	
    	// put with a File throws FileNotFoundException when the file is missing; the exception is
    	// printed and the partly filled params are returned.
    	try
        {
    	    WSKHData _data = getWSKHData();
            // The numeric type is sent as a string, with its display name and the phone number
            // from WSKHData.
            l_params.put("yxlx" , element.getYXLX() + "");
            l_params.put("yxlxmc" , element.getYXLXMC());
            l_params.put("sj", _data.getPhoneNum());
            
            l_params.put("file" , file);
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return l_params;
    }
    
    /*
    * 按当前时间生成照片文件名称
    *
    * @return
    */
    private String createFileName()
    {
        Date date = new Date();
        // The formatted current time plus .jpg names the camera output, the crop target and the
        // saved upload file.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssmmm");
        
        return format.format(date) + ".jpg";
    }
    
    // 保存图片任务
    class SavePictureTask extends AsyncTask<byte[], String, String>
    {
        /**
         * Element whose type fields go into the upload request; null skips the upload.
         */
        private WSKHYXCJElement _element = null;

        // 任务创建时对应的证件控件id
        private int _view_id = _curr_view_id;

        /**
         * The _view_id initializer reads _curr_view_id when the task is built on the main thread,
         * before any later card switch.
         */
        SavePictureTask(WSKHYXCJElement element)
        {
            _element = element;
        }

        @Override
        protected String doInBackground(byte[] ...params)
        {
            String fname = createFileName(); 
            LogoUtils.error(TAG, "fname=" + fname); 

            // The bytes go into a new file under DCIM; a write failure is only printed and the
            // upload is still posted for this file.
            final File crop_file = new File(getDCIMPath() + "/" + fname);
            try
            {
	            FileOutputStream fos = new FileOutputStream(crop_file.getPath());
	            fos.write(params[0]);
	            fos.close();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The upload is posted to handler so requestData is called from the handler's thread,
            // not the background thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 上传
                    if (_element != null)
                        requestUploadImg(_element, crop_file, _view_id);
                }
            });

            // No result is used; the task's only outputs are the file and the posted upload.
            return null;
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        
        // cancel(true) stops a pending or running save; an upload already posted to handler is not
        // removed.
        if (_save_pic_zm_task != null)
            _save_pic_zm_task.cancel(true);
        
        if (_save_pic_fm_task != null)
            _save_pic_fm_task.cancel(true);
    }
    
    /*
    * 返回照片所在文件目录
    *
    * @return
    */
    private String getDCIMPath()
    {
        // External storage root joined with the DCIM directory name; camera output, crop targets
        // and saved uploads all go there.
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;  
    }
}
