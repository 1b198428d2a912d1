/*
 * Shows one photo report fetched from the server by the id passed in the launching intent, and
 * keeps it current while its pictures upload. onCreate binds views, wires click listeners,
 * registers a broadcast receiver and then requests the report. The response is parsed into the
 * shared model field, which fills the header text and drives initState and initImageReportView.
 * The receiver refetches when an upload for this report finishes and reruns initState when upload
 * settings change; onDestroy unregisters it. Clicks open the upload queue, a map of the check-in
 * location, or a full-screen gallery of every picture in the report.
 */
package com.quadania.tw.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.activity.map.SalesSystemMapShowActivity;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.model.attendance.TerminalImageReportDetailModel;
import com.quadania.tw.model.attendance.TerminalImageReportInfoModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Most state lives in model and viewList, both null until the first successful response, and each
 * handler that reads them checks for null first.
 */
public class PhotoReportDetailActivity extends BaseActionBarActivity implements View.OnClickListener{
	
	private ImageView iv_user_image;
	private TextView text_user_name;
	private TextView text_create_time;
	private LinearLayout lin_report;
	private View view_anim;
	private AnimationDrawable anim;
	private TextView text_state;
	private TextView upload_desc_tv;
	/**
	 * Parsed report from the last successful request; it is replaced whole on every refetch and
	 * read by initState, onClick and initImageReportView.
	 */
	private TerminalImageReportInfoModel model;
	/**
	 * Taken from the launching intent's "id" extra and left null when that extra is absent; sent
	 * as the id request parameter and compared against the uuid of upload broadcasts.
	 */
	private String reportId;
	private TextView text_terminal_address;
	private TextView text_location_address;
	private TextView text_location_gps_address;
	private TextView text_paid;
	private RelativeLayout rel_location;
	private LinearLayout lin_upload;
	/**
	 * One inflated row per detail item, in model order; each row's tag holds its grid adapter,
	 * which goBigImage reads back.
	 */
	private List<View> viewList;
	/**
	 * initBroadcast runs before the first request, so an upload finishing while the report is
	 * still loading already triggers a refetch.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_photo_report_detail);
	    getSupportActionBar().setTitle(getString(R.string.photo_report_details));
	    initView();
	    initHandler();
	    initBroadcast();
	    getReportDetail();
	}


	private void initView() {
		iv_user_image = (ImageView) findViewById(R.id.ivHeadImage);
		text_user_name = (TextView) findViewById(R.id.tvUserName);
		text_create_time = (TextView) findViewById(R.id.tvCreateTime);
		view_anim = findViewById(R.id.view_anim);
		text_terminal_address = (TextView) findViewById(R.id.text_terminal_address);
		text_location_address = (TextView) findViewById(R.id.text_location_address);
		text_location_gps_address = (TextView) findViewById(R.id.text_location_gps_address);
		text_paid = (TextView) findViewById(R.id.text_paid);
		
		text_state = (TextView) findViewById(R.id.text_state);
		upload_desc_tv = (TextView) findViewById(R.id.upload_desc_tv);
		lin_upload = (LinearLayout) findViewById(R.id.lin_upload);
		lin_report = (LinearLayout) findViewById(R.id.lin_report);
		rel_location = (RelativeLayout) findViewById(R.id.rel_location);
		// The animation is the background of view_anim, so that layout view must have an
		// AnimationDrawable background or this cast fails.
		anim = (AnimationDrawable)view_anim.getBackground();
		
		if(getIntent().hasExtra("id")){
			reportId = getIntent().getStringExtra("id");
		}
	}

	/**
	 * Only two listeners are set here; lin_upload gets its listener later in initState, and only
	 * while an upload is in progress for the current user.
	 */
	private void initHandler() {
		rel_location.setOnClickListener(this);
		text_state.setOnClickListener(this);
	}


	
	private void initBroadcast() {
        IntentFilter intentNetFilter = new IntentFilter();
        intentNetFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD);
        intentNetFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_SWITCH_UPDATE);
        // Registered on mContext and paired with the unregister in onDestroy; without that call
        // the receiver would outlive the activity.
        mContext.registerReceiver(mReportResultReceiver, intentNetFilter);
    }
	
	protected BroadcastReceiver mReportResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An upload broadcast triggers a refetch only when its type is the photo-report type
            // and its uuid equals reportId, so uploads for other reports are ignored.
            if(intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD)){
                String type=intent.getStringExtra("type");
                if(!TextUtils.isEmpty(type)&&type.equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)){
                    String uuid=intent.getStringExtra("uuid");
                    if(!TextUtils.isEmpty(uuid)&&uuid.equals(reportId)){
                        getReportDetail();
                    }
                }
            }else if(intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_SWITCH_UPDATE)){
                // A switch update only recomputes the status area from the model already held; no
                // network request is made.
                initState();
            }
        }
    };



	


	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}


	@Override
	public void onClick(View v){
		switch (v.getId()) {
		// lin_upload and text_state share one action: both open the upload queue screen.
		case R.id.lin_upload:
		case R.id.text_state:
			Intent intent = new Intent(this,FileUploadingActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_location:
			// Needs both coordinates present; Double.parseDouble and Integer.parseInt below expect
			// numeric strings from the server, and a non-numeric value throws before the map
			// opens.
			if(model!=null && !TextUtils.isEmpty(model.getLocationX()) && !TextUtils.isEmpty(model.getLocationY())){
				SalesSystemMapShowModel location = new SalesSystemMapShowModel();
				location.setActualAddressX(Double.parseDouble(model.getLocationX()));
				location.setActualAddressY(Double.parseDouble(model.getLocationY()));
				location.setActualAddressName(model.getLocationName());
				location.setTerminalX(model.getPointX());
				location.setTerminalY(model.getPointY());
				location.setDistance(Integer.parseInt(model.getDistance()));
				location.setType(1);
				location.setTerminalLocationName(model.getTerminalName());
				
				Intent addressIntent = new Intent(this,SalesSystemMapShowActivity.class);
				addressIntent.putExtra("location", location);
				startActivity(addressIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the three views of one detail row while it is filled in; it is not attached to the
	 * row, so it lives only for that loop iteration.
	 */
	class ViewHandler{
		ExpandableHeightGridView img_grid;
		TextView text_type_name;
		EditText edit_remark;
	}
	private void initImageReportView() {
		// An empty detail list leaves lin_report and viewList as they were, so rows from an
		// earlier response stay on screen.
		if(model!=null && !model.getDetailList().isEmpty()){
			// Clearing old rows and allocating a new viewList keeps a refetch from duplicating
			// rows and keeps goBigImage in step with what is shown.
			lin_report.removeAllViews();
			viewList = new ArrayList<View>();
			for(TerminalImageReportDetailModel item: model.getDetailList()){
				View view = View.inflate(PhotoReportDetailActivity.this, R.layout.view_terminal_imagereport_detial_item, null);
			    ViewHandler viewHandler = new ViewHandler();
			    viewHandler.text_type_name = (TextView) view.findViewById(R.id.text_type_name);
			    viewHandler.edit_remark = (EditText) view.findViewById(R.id.edit_remark);
			    viewHandler.img_grid = (ExpandableHeightGridView) view.findViewById(R.id.img_grid);
			    viewHandler.img_grid.setTag(false);
			    viewHandler.text_type_name.setText(item.getImageChildName());
			    
			    // The remark is read-only here; with no description the field is hidden rather
			    // than shown empty.
			    viewHandler.edit_remark.setEnabled(false);
			    viewHandler.edit_remark.setHint("");
			    viewHandler.edit_remark.setMinLines(1);
			    if(TextUtils.isEmpty(item.getDescription())){
			    	viewHandler.edit_remark.setVisibility(View.GONE);
			    }else{
			    	viewHandler.edit_remark.setText(item.getDescription());
			    }
				
				ArrayList<String> mPicData = new ArrayList<String>();
                if(!TextUtils.isEmpty(item.getMediaUrl())){
                    // mediaUrl is a comma-separated list: "a.jpg,b.jpg" becomes two grid cells,
                    // while an empty string skips the split and yields an empty grid.
                    String[] imageList = item.getMediaUrl().split("\\,");
                    for (String i : imageList) {
                        mPicData.add(i);
                    }
                }
                SquareDetailGridAdapter mPicAdapter = new SquareDetailGridAdapter(mContext);
                mPicAdapter.addItems(mPicData);
                viewHandler.img_grid.setAdapter(mPicAdapter);
                viewHandler.img_grid.setOnItemClickListener(itemClickListener);
                viewHandler.img_grid.setTag(item.getUuid());
                // the adapter is kept on the row so goBigImage can collect all pictures
                view.setTag(mPicAdapter);
                viewList.add(view);
                lin_report.addView(view);
			}
			}
		
	}

	

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is read back from the clicked grid, so one listener serves every row;
            // position indexes that row's list only.
            SquareDetailGridAdapter mPicAdapter = (SquareDetailGridAdapter) parent.getAdapter();
            final List<String> mPicData = mPicAdapter.getDataList();
            goBigImage(mPicData.get(position));
        }
    };
	
	

	
	

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	
	private void getReportDetail(){
	    // checkHttp gates the request; when it returns false nothing is fetched and the screen
	    // keeps its current content.
	    if(XHttpHelper.checkHttp(mContext)){
    	    String mUrl = URLList.getFullUrl("/rest/terminal/image-upload-by-id.json");
    	    XHttpParams mParams=new XHttpParamsWithToken(mContext);
    	    mParams.put("userId", mLoginModel.getId());
    	    mParams.put("id", reportId);
    	    XHttpClient.post(mUrl, mParams,new XHttpHandler(mContext,true,mContext.getString(R.string.loading),true){
    	        @Override
    	        public void onSuccess(int statusCode, Header[] header, String responseBody) {
    	            super.onSuccess(statusCode, header, responseBody);
    	            // checkError returns the parsed payload or null; on null neither the model nor
    	            // any view is touched.
    	            JSONObject payload= XHttpHelper.checkError(mContext, responseBody);
    	            if(payload!=null){
    	                String json = payload.optString("content");
    	                // The report itself is the JSON string in the payload's content field,
    	                // decoded with Gson into the model.
    	                model = new Gson().fromJson(json, TerminalImageReportInfoModel.class);
    	                if(!TextUtils.isEmpty(model.getAvatarUrl())){
                            ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(model.getAvatarUrl()), iv_user_image);
                        }
    	                if(!TextUtils.isEmpty(model.getCreateUserName())){
    	                    text_user_name.setText(model.getCreateUserName());
    	                }
    	                // busDate arrives as a number in string form; Long.parseLong converts it
    	                // and DateUtils formats it, and a non-numeric value throws here.
    	                text_create_time.setText(DateUtils.getFromatAllDayDateFromLong(Long.parseLong(model.getBusDate())));
    	                // With no location name the address line is hidden and the GPS line shows
    	                // a fixed not-located string; otherwise the GPS line shows the distance
    	                // from the terminal.
    	                if(TextUtils.isEmpty(model.getLocationName())){
    	                	text_location_address.setVisibility(View.GONE);
        	                text_location_gps_address.setText(R.string.not_do_location);
    	                }else{
    						text_location_gps_address.setText("[距终端"+model.getDistance()+"米]");
    					}
    	                text_terminal_address.setText(model.getTerminalName());
    	                text_location_address.setText(model.getLocationName());
    	                // One of two fixed labels, chosen by whether the compensation flag equals
    	                // "1"; any other value gets the second label.
    	                text_paid.setText(model.getIsCompensation().equals("1")?"是":"否");
    	                
    	                // initState runs before the rows are rebuilt; both read the freshly
    	                // assigned model.
    	                initState();
    	                initImageReportView();
    	            }
    	        }

    	        @Override
    	        public void onFinish() {
    	            super.onFinish();
    	        }
    	    });
	    }
	}

	
	/**
	 * The status area is visible only when the upload is still proceeding and the logged-in user
	 * created the report; otherwise both the status text and the upload strip are hidden.
	 */
	private void initState() {
		if(model!=null){
			if(model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING) && mLoginModel.getId().equals(model.getCreateUserid())){
	            text_state.setVisibility(View.VISIBLE);
				lin_upload.setOnClickListener(this);
				// A recorded upload error for this uuid takes precedence over the network checks
				// and hides the upload strip.
				if(AssociatedFileHelper.getNewInstance(this).isError(model.getUuid(), FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)){
					text_state.setText(getString(R.string.report_error));
					text_state.setTextColor(getResources().getColorStateList(R.color.tw_red));
					lin_upload.setVisibility(View.GONE);
				} else {
					lin_upload.setVisibility(View.VISIBLE);
					// When getFileUploadGprsFlag returns 0 and Wi-Fi is not available the status
					// shows waiting for Wi-Fi; in every other case it shows uploading and starts
					// the animation.
					if(SharedHelper.getFileUploadGprsFlag(mContext) == 0 && !NetworkUtils.isWifiAvailable(mContext)){
						text_state.setText(getString(R.string.wait_wifi));
						text_state.setTextColor(getResources().getColorStateList(R.color.schedule_friend_color));
						upload_desc_tv.setText(R.string.upload_pic_wifi_opened);
					}else{
						text_state.setText(getString(R.string.report_ing));
						text_state.setTextColor(getResources().getColorStateList(R.color.tw_black));
						upload_desc_tv.setText(R.string.file_uploading_title2);
						// isRunning keeps an animation that is already playing from being
						// restarted when initState runs again after a broadcast.
						if(!anim.isRunning()){
						    anim.start();
						}
					}
				}
			}else {
				text_state.setVisibility(View.GONE);
				lin_upload.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds one gallery across all rows so paging can move past the clicked row: rows holding
	 * [a,b] and [c] with a click on c give urlList [a,b,c] and position 2.
	 */
	private void goBigImage(String url){
        ArrayList<String> urlList = new ArrayList<String>();
        int position = 0;
        if(viewList==null || viewList.isEmpty()){
            return ;
        }
        for(View item:viewList){
            SquareDetailGridAdapter adapter = (SquareDetailGridAdapter) item.getTag();
            List<String> dataList = adapter.getDataList();
            if(dataList!=null && !dataList.isEmpty()){
                urlList.addAll(dataList);
            }
        }
        // The loop has no break, so when the same URL appears in several rows the last index wins;
        // an unmatched URL leaves position at 0.
        for(int i=0;i<urlList.size();i++){
            if(urlList.get(i).equals(url)){
                position = i;
            }
        }
        Intent intent = ConstantParams.getBigImageListIntent(mContext,urlList,urlList,210,210,position);
        startActivity(intent);
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mReportResultReceiver);
	}

	

}
