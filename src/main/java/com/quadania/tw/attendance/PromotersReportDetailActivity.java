/*
 * Shows one terminal report fetched from the server by the id passed in the "id" intent extra.
 * onCreate binds the views, registers the location-row click and posts the request. The success
 * callback parses the response into model, fills the header and location texts, then inflates one
 * row per detail entry into lin_report. Tapping the location row opens the map screen only after
 * model has loaded with a non-zero latitude.
 */
package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.attendance.TerminalReportDetailModel;
import com.quadania.tw.model.attendance.TerminalReportInfoModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.ImageUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class PromotersReportDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

	private ImageView iv_user_image;

	private LinearLayout lin_report;

	private TextView text_user_name;

	private TextView text_create_time;

	private TextView text_terminal_address;

	private TextView text_location_address;

	private TextView text_location_gps_address;

	private RelativeLayout rel_location;

	/**
	 * Read from the "id" extra in initView and sent as the "id" request parameter; it stays null
	 * when the extra is absent.
	 */
	private String reportId;

	/**
	 * Null until getReportDetail's success callback parses the response; onClick and
	 * initReportView check for null, so taps before loading do nothing.
	 */
	private TerminalReportInfoModel model;

	Handler handler = new Handler(){

		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promoters_report_detail);
		getSupportActionBar().setTitle( getString(R.string.promoters_report_details) );
		// Order matters: initView assigns rel_location, which initHandler needs, and reads
		// reportId, which getReportDetail sends.
		initView();

		initHandler();

		getReportDetail();
	}

	private void initView() {
		iv_user_image = (ImageView) findViewById(R.id.ivHeadImage);
		text_user_name = (TextView) findViewById(R.id.tvUserName);
		text_create_time = (TextView) findViewById(R.id.tvCreateTime);

		text_terminal_address = (TextView) findViewById( R.id.text_terminal_address );
		text_location_address = (TextView) findViewById( R.id.text_location_address );
		text_location_gps_address = (TextView) findViewById( R.id.text_location_gps_address );

		rel_location = (RelativeLayout) findViewById( R.id.rel_location );

		lin_report = (LinearLayout) findViewById( R.id.lin_report );

		if( getIntent().hasExtra( "id" ) ){
			reportId = getIntent().getStringExtra( "id" );
		}

	}

	private void initHandler() {
		rel_location.setOnClickListener( this );
	}

	@Override
	public void onClick(View v){
		switch( v.getId() ){
		case R.id.rel_location:
			// locationX is used as latitude, and zero means no location was recorded, the same
			// test the response handler uses to choose the "not located" text.
			if( model != null && model.getLocationX() != 0 ){
				CardLocation cardLocation = new CardLocation();
				cardLocation.setLatitude( model.getLocationX() );
				cardLocation.setLongitude( model.getLocationY() );
				cardLocation.setLocationName( model.getLocationName() );
				cardLocation.setLocationTitle( model.getLocationName() );

				Intent intent = new Intent( this, MapLocationShowActivity.class );
				intent.putExtra( "location", cardLocation);
				startActivity( intent );
			}
			break;
		}

	}

	/**
	 * Rebuilds the detail rows from model; old rows are removed first, so a second call does not
	 * duplicate them. An empty detail list leaves any earlier rows untouched.
	 */
	private void initReportView(){
		if( model != null && !model.getDetailList().isEmpty() ){
			lin_report.removeAllViews();
			for (TerminalReportDetailModel detailModel : model.getDetailList() ) {
				View view = View.inflate(this, R.layout.view_terminal_report_item, null);
				ViewHandler viewHandler = new ViewHandler();
				viewHandler.text_name = (TextView) view.findViewById( R.id.text_name );
				viewHandler.text_num = (TextView) view.findViewById( R.id.text_num );
				viewHandler.lin_report = (LinearLayout) view.findViewById( R.id.lin_report );
				viewHandler.text_name.setText( detailModel.getDataTypeName() );
				viewHandler.text_num.setText( detailModel.getNumber() );
				// The row layout is shared with other screens; here the count text is shown and
				// the row's nested list is hidden.
				viewHandler.text_num.setVisibility( View.VISIBLE );
				viewHandler.lin_report.setVisibility( View.GONE );
				lin_report.addView( view );
			}
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取上报详情并刷新界面
	 *
	 */
	private void getReportDetail(){
		// When checkHttp returns false no request is sent and the views keep their layout
		// defaults.
		if( XHttpHelper.checkHttp(mContext) ){
			String mUrl = URLList.getFullUrl( "/rest/terminal/my-data-by-id.json" );
			XHttpParams mParams = new XHttpParamsWithToken( mContext );
			mParams.put( "userId", mLoginModel.getId() );
			mParams.put( "id", reportId );
			XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);

					// Only a non-null result from checkError is treated as success; otherwise the
					// screen is left unchanged.
					JSONObject checkJobj = XHttpHelper.checkError(mContext, responseBody);
					if( checkJobj != null ){
						String datas = checkJobj.optString( "content" );
						model = new Gson().fromJson( datas, TerminalReportInfoModel.class );
						if( !TextUtils.isEmpty( model.getAvatarUrl() ) ) {
							ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(model.getAvatarUrl()), iv_user_image);
						}

						if(!TextUtils.isEmpty(model.getCreateUserName())) {
							text_user_name.setText(model.getCreateUserName());
						}

						// busDate holds a numeric string, which is parsed to long before
						// formatting.
						text_create_time.setText( DateUtils.getFromatAllDayDateFromLong( Long.parseLong(model.getBusDate()) ) );

						// The distance text is shown only when the name is non-empty and the
						// latitude is non-zero; otherwise the address line is hidden and a
						// not-located message is shown instead.
						if( !TextUtils.isEmpty( model.getLocationName() ) && model.getLocationX() != 0){
							text_location_gps_address.setText( "[距终端" + model.getDistance() + "米]" );
						}else{
							text_location_address.setVisibility( View.GONE );
							text_location_gps_address.setText( R.string.not_do_location );
						}
						text_terminal_address.setText( model.getTerminalName() );
						text_location_address.setText( model.getLocationName() );

						// Rows are built last, after model has been assigned, because
						// initReportView reads the field.
						initReportView();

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
	 * Holds one inflated row's views only while the loop fills them; no reference is kept
	 * afterwards.
	 */
	class ViewHandler{

		TextView text_name;

		TextView text_num;

		LinearLayout lin_report;
	}

}
