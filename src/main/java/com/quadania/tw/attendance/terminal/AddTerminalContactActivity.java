/*
 * Collects a terminal contact's name, phone, job, remarks and avatar, and submits them to the
 * server either as a new contact or as an update to a contact passed in. Each text field is edited
 * in a CreateTextActivity launched for a result, and the returned "extra_data" string fills the
 * matching TextView. For the avatar, a camera or album result is passed on to
 * NewPicCropperActivity, and the cropped file path is stored in imgPath. The "action" extra picks
 * the mode: 1 updates the contact and sends a broadcast, and any other value adds the contact and
 * returns the created model in the result intent.
 */
package com.quadania.tw.attendance.terminal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.NewPicCropperActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalContactModel;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.ToastUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddTerminalContactActivity extends BaseActionBarActivity implements View.OnClickListener{
	/**
	 * Request codes used to route results in onActivityResult; all six values must stay distinct
	 * so each case matches only its own request.
	 */
	private final static int CONTACT_NAME_REQUEST=0x1001;
	private final static int CONTACT_PHONE_REQUEST=0x1002;
	private final static int CONTACT_JOB_REQUEST=0x1003;
	
	/**
	 * Camera and album results both lead on to the cropper, whose result arrives under
	 * PIC_FROM_CROPPER.
	 */
	private final static int PIC_FROM_CAMERA = 0x1004;
	private final static int PIC_FROM_ALBUM = 0x1005;
	private final static int PIC_FROM_CROPPER = 0x1006;
	private RelativeLayout contact_avatar_rel;
	private RelativeLayout contact_name_rel;
	private RelativeLayout contact_phone_rel;
	private RelativeLayout contact_job_rel;
	private ImageView contact_avatar;
	private TextView contact_name_tv;
	private TextView phone_tv;
	private TextView job_tv;
	private EditText remark_et;
	private String imgPath;
	private Bitmap avatarBitmap;//头像Bitmap
	
	private String mTerminalId;
	private TerminalContactModel mTerminalContactModel;
	private DisplayImageOptions options;
	/**
	 * 1 means edit an existing contact; any other value, including the default 0 when the extra is
	 * absent, means add.
	 */
	private int action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_terminal_contact);
		// Used only to display the cropped avatar: shows default_logo while loading or for an
		// empty URI, and caches in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo) 
												.showImageForEmptyUri(R.drawable.default_logo)
												.cacheInMemory(true)
												.considerExifParams(true)
												.cacheOnDisk(true).build();
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView(){
		contact_avatar_rel=(RelativeLayout)findViewById(R.id.contact_avatar_rel);
		contact_name_rel=(RelativeLayout)findViewById(R.id.contact_name_rel);
		contact_phone_rel=(RelativeLayout)findViewById(R.id.contact_phone_rel);
		contact_job_rel=(RelativeLayout)findViewById(R.id.contact_job_rel);
		
		contact_avatar=(ImageView)findViewById(R.id.contact_avatar);
		contact_name_tv=(TextView)findViewById(R.id.contact_name_tv);
		phone_tv=(TextView)findViewById(R.id.phone_tv);
		job_tv=(TextView)findViewById(R.id.job_tv);
		remark_et=(EditText)findViewById(R.id.remark_et);
		
		contact_avatar_rel.setOnClickListener(this);
		contact_name_rel.setOnClickListener(this);
		contact_phone_rel.setOnClickListener(this);
		contact_job_rel.setOnClickListener(this);
	}
	
	private void initData(){
		// Terminal id; only the add request sends it.
		mTerminalId = getIntent().getStringExtra("id");
		action = getIntent().getIntExtra("action", 0);
		if(action == 1){
			setTitle(R.string.edit_contact);
		}else{
			setTitle(R.string.add_contact);
		}
		// May be null in add mode, but edit mode relies on it because doUpdateContact calls its
		// setters without a null check.
		mTerminalContactModel = getIntent().getParcelableExtra("model");
		if(mTerminalContactModel != null){
			imgPath = mTerminalContactModel.getUrl();
			if(!TextUtils.isEmpty(imgPath)){
				// The loaded bitmap goes to imageLoadListener, which sets it on contact_avatar.
				ImageLoader.getInstance().loadImage(imgPath, new ImageSize(contact_avatar.getWidth(), contact_avatar.getHeight()), imageLoadListener);
			}
			if(!TextUtils.isEmpty(mTerminalContactModel.getContactName())){
				contact_name_tv.setText(mTerminalContactModel.getContactName());
			}
			if(!TextUtils.isEmpty(mTerminalContactModel.getContactTel())){
				phone_tv.setText(mTerminalContactModel.getContactTel());
			}
			if(!TextUtils.isEmpty(mTerminalContactModel.getContactJob())){
				job_tv.setText(mTerminalContactModel.getContactJob());
			}
			if(!TextUtils.isEmpty(mTerminalContactModel.getRemarks())){
				remark_et.setText(mTerminalContactModel.getRemarks());
			}
		}
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true tells the framework the item was handled.
		boolean result=true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_done:
				// Name and phone are required; job and remarks may be empty. Each break leaves the
				// activity open after showing the toast.
				if(TextUtils.isEmpty(contact_name_tv.getText().toString())){
					ToastUtils.show(mContext, R.string.input_empty_name_hint, Toast.LENGTH_LONG);
					break;
				}
				if(TextUtils.isEmpty(phone_tv.getText().toString())){
					ToastUtils.show(mContext, R.string.phone_can_not_empty, Toast.LENGTH_LONG);
					break;
				}
				if(action==1){
					doUpdateContact();
					
				}else{
					doAddSubmit();
				}
				
				break;
			default:
				result= super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.contact_avatar_rel:
				showAttachDialog();
				break;
			case R.id.contact_name_rel:
				// Each field opens CreateTextActivity prefilled with the current text; the edited
				// value comes back under this request code.
				Intent intentName=new Intent(this,CreateTextActivity.class);
				intentName.putExtra("title", getString(R.string.user_realname));
				intentName.putExtra("content", contact_name_tv.getText().toString());
				intentName.putExtra("hint_input", "请输入姓名");
				intentName.putExtra("maxLength", 100);
				startActivityForResult(intentName,CONTACT_NAME_REQUEST);
				break;
			case R.id.contact_phone_rel:
				Intent intentPhone=new Intent(this,CreateTextActivity.class);
				intentPhone.putExtra("title", getString(R.string.member_phone_call));
				intentPhone.putExtra("content", phone_tv.getText().toString());
				intentPhone.putExtra("hint_input", "请输入电话");
				// Phone entry gets number formatting instead of a maximum length.
				intentPhone.putExtra("number_format",true);
				startActivityForResult(intentPhone,CONTACT_PHONE_REQUEST);
				break;
			case R.id.contact_job_rel:
				Intent intentJob=new Intent(this,CreateTextActivity.class);
				intentJob.putExtra("title", getString(R.string.job));
				intentJob.putExtra("content", job_tv.getText().toString());
				intentJob.putExtra("hint_input", "请输入岗位");
				intentJob.putExtra("maxLength", 500);
				startActivityForResult(intentJob,CONTACT_JOB_REQUEST);
				break;
			
		}
		
	}
	
	private void showAttachDialog() {
		// Index 0 of R.array.menu_pic starts the camera and index 1 starts the album chooser;
		// other indexes do nothing.
		DialogUtils.createListDialog(mContext, 0,
				getResources().getString(R.string.pic_from),
				R.array.menu_pic, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(
									MediaStore.EXTRA_OUTPUT, PhotoUtils.getCameraStrImgCachePathUri(mContext));
							cameraIntent.putExtra(
									MediaStore.EXTRA_VIDEO_QUALITY, 1);
							startActivityForResult(cameraIntent, PIC_FROM_CAMERA);

							break;
	
						case 1:
							// The list is always empty here, so currentPicNum is 0.
							ArrayList<String> chooseUrlList= new ArrayList<String>();
							int currentPicNum=chooseUrlList.size();
							Intent intents = ConstantParams.getChooseImageIntent(mContext,currentPicNum, "MineDetailEditActivity",1);
							startActivityForResult(intents, PIC_FROM_ALBUM);
	
							break;
						}
					}
	
				}).show();
	
	}

	@SuppressWarnings("unused")
	private void showPicDialog() {
		Intent intents = ConstantParams.getChooseImageIntent(mContext,1,null,9);
		startActivityForResult(intents, 1025);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the fields and the avatar keep their values.
		if(resultCode==Activity.RESULT_OK){
			String result=null;
			switch (requestCode) {
				case CONTACT_NAME_REQUEST:
					result=data.getStringExtra("extra_data");
					// A missing "extra_data" leaves the field unchanged.
					if(result!=null){
						contact_name_tv.setText(result);
					}
					break;
				case CONTACT_PHONE_REQUEST:
					result=data.getStringExtra("extra_data");
					if(result!=null){
						phone_tv.setText(result);
					}
					break;
				case CONTACT_JOB_REQUEST:
					result=data.getStringExtra("extra_data");
					if(result!=null){
						job_tv.setText(result);
					}
					break;
				case PIC_FROM_CAMERA:
				case PIC_FROM_ALBUM:
					Intent intent = new Intent(mContext,NewPicCropperActivity.class);
					// This local shadows the field; the field changes only after cropping, which
					// is why the cropper case writes this.imgPath.
					String imgPath = null;
					if(requestCode==PIC_FROM_CAMERA){
						imgPath= SharedUtils.getString(mContext,"imgFile");
					}else if(requestCode == PIC_FROM_ALBUM){
						
						if(data != null){
							// The album result carries its path in the "imgPath" extra.
							boolean isFromCamera = data.getBooleanExtra("isFromCamera",false);
							if(isFromCamera){
								imgPath = data.getStringExtra("imgPath");
							}else{
								imgPath = data.getStringExtra("imgPath");
							}
						}else{
							Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
						}
						
					} 
	
					// A null path only shows a toast; the cropper is not launched.
					if(imgPath==null){
						Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
						break;
					}
					
					intent.putExtra("path", imgPath);
					// The cropper receives the source path and type 3.
					intent.putExtra("type", 3);
					startActivityForResult(intent, PIC_FROM_CROPPER);
					break;
				case PIC_FROM_CROPPER:
					try {
						this.imgPath = "file://"+data.getStringExtra("avatar");
						ImageLoader.getInstance().displayImage(this.imgPath, contact_avatar,options);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
	/**
	 * Handles only the first load of the existing remote avatar; only completion with a non-null
	 * bitmap acts, and the other callbacks do nothing.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
		
		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}
		
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if(arg2 != null){
				contact_avatar.setImageBitmap(arg2);
			}
			
		}
		
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};
	
	//terminalId  终端Id      contactName  联系人姓名      contactTel  手机号      contactJob  联系人岗位        remarks 备注
	private void doAddSubmit(){
		XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
		String url = URLList.getFullUrl("/rest/terminal/add-terminalinfo-contacts.json");
		
		params.put("terminalId", mTerminalId);
		params.put("contactName",  contact_name_tv.getText().toString());
		params.put("contactTel",  phone_tv.getText().toString());
		params.put("contactJob",  job_tv.getText().toString());
		params.put("remarks", remark_et.getText().toString());
		
		// The image is attached only when imgPath is non-empty and FileUtils.isPic accepts it; the
		// path itself is the parameter key.
		if(!TextUtils.isEmpty(imgPath) && FileUtils.isPic(imgPath)){
			params.put(imgPath, BitmapUtils.inputStreamBitmap(imgPath) ,imgPath);
			
		}
		
		LogUtils.i("发送请求：\n"+url + "?" + params.toString());
		
		// When checkHttp returns false the request is not sent and the activity stays open.
		if(!XHttpHelper.checkHttp(mContext)){
			return;
		}
		
		XHttpClient.post(url, params,true,false,XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header,
					String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				LogUtils.d("responseBody === "+responseBody);
				// checkError gives the content object or null; on null, or when "terminalContacts"
				// is absent, the activity stays open.
				JSONObject contentJsonObject = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.loading_fail));
				JSONObject jsonObject;
				if(contentJsonObject!=null){
					jsonObject = contentJsonObject.optJSONObject("terminalContacts");
					if (jsonObject != null) {
						ToastUtils.show(mContext, R.string.add_terminal_contact_success, Toast.LENGTH_LONG);
						Gson gson=new Gson();
						TerminalContactModel model=gson.fromJson(jsonObject.toString(), TerminalContactModel.class);
						// The parsed server model has its url replaced with imgPath before it is
						// handed back.
						model.setUrl(imgPath);
						// The launching intent is reused as the result, with the new model under
						// "contact".
						Intent intent = getIntent();
						intent.putExtra("contact", model);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] header,
					String responseBody, Throwable throwable) {
				super.onFailure(statusCode, header, responseBody, throwable);
				ToastUtils.show(mContext, R.string.add_terminal_contact_fail, Toast.LENGTH_LONG);
			}
		});
	}
	
	/**
	 * The model is changed before the request is sent, so it already holds the new values even if
	 * the update fails; mTerminalContactModel must be non-null.
	 */
	private void doUpdateContact(){
		//修改前端model，方便页面传递
		mTerminalContactModel.setContactName(contact_name_tv.getText().toString());
		mTerminalContactModel.setContactTel(phone_tv.getText().toString());
		mTerminalContactModel.setContactJob(job_tv.getText().toString());
		mTerminalContactModel.setRemarks(remark_et.getText().toString());
		mTerminalContactModel.setUrl(imgPath);
		
		XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
		String url = URLList.getFullUrl("/rest/terminal/update-terminalinfo-contacts.json");
		
		// The record is identified by uuid and mediaId rather than by terminal id.
		params.put("uuid", mTerminalContactModel.getUuid());
		params.put("mediaId", mTerminalContactModel.getMediaId());
		params.put("contactName",  contact_name_tv.getText().toString());
		params.put("contactTel",  phone_tv.getText().toString());
		params.put("contactJob",  job_tv.getText().toString());
		params.put("remarks", remark_et.getText().toString());
		// Only a newly cropped local image, prefixed "file", is uploaded; an unchanged remote URL
		// is skipped.
		if(!TextUtils.isEmpty(imgPath) && FileUtils.isPic(imgPath) && imgPath.startsWith("file")){//头像有修改
			params.put(imgPath, BitmapUtils.inputStreamBitmap(imgPath) ,imgPath);
			
		}
		
		LogUtils.i("发送请求：\n"+url + "?" + params.toString());
		if(!XHttpHelper.checkHttp(mContext)){
			return;
		}
		XHttpClient.post(url, params,true,false,XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header,String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				LogUtils.d("responseBody === "+responseBody);
				JSONObject jo = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.loading_fail));
				if(jo!=null){
					ToastUtils.show(mContext, R.string.update_terminal_contact_success, Toast.LENGTH_LONG);
					// The updated model goes out in a broadcast with type 102; the result intent
					// itself carries no "contact" extra in this mode.
					Intent intentBroad=new Intent(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE);
					intentBroad.putExtra("contact", mTerminalContactModel);
					intentBroad.putExtra("type", 102);
					sendBroadcast(intentBroad);
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] header,String responseBody, Throwable throwable) {
				super.onFailure(statusCode, header, responseBody, throwable);
				// The model changes made above are kept after a failure.
				ToastUtils.show(mContext, R.string.update_terminal_contact_fail, Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(avatarBitmap!= null)
			avatarBitmap.recycle();
	}
}
