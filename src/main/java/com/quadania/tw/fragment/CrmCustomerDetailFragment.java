/*
 * Fills a read-only customer profile from a CustomerDetailModel and hides each row whose value is
 * empty. The model can arrive before or after the view exists. updateData stores it and renders
 * only when a view is present, and initView renders at its end if a model was already stored, so
 * either order ends with the data on screen. Tapping a photo opens a full-image viewer over all of
 * the customer's images. Tapping the location opens a map at the stored point, and after each
 * render the scroll view is moved back to the top.
 */
package com.quadania.tw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.crm.CustomerDetailModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CrmCustomerDetailFragment extends BaseFragment {

	private MyGridView mPicGrid;
	private TextView mName;
	private TextView mLevel;
	private TextView mPhone;
	private TextView mEmail;
	private TextView mRegion;
	private TextView mAddress;
	private TextView mLocation;
	private TextView mZipcode;
	private TextView mWebsite;
	private TextView mIndustry;
	private TextView mRemark;
	private ScrollView mScrollRoot;

	/**
	 * Latest model from updateData; while it is null, initView leaves every view empty.
	 */
	private CustomerDetailModel mModel;
	private SquareDetailGridAdapter mPicAdapter;
	/**
	 * Labels from the crm_industry array; the model's industry value is used directly as an index
	 * into it.
	 */
	private String[] mIndustryScale;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crm_customer_detail, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View root){
		mScrollRoot = (ScrollView) root.findViewById(R.id.root);
		mName = (TextView) root.findViewById(R.id.name);
		mLevel = (TextView) root.findViewById(R.id.level);
		mPhone = (TextView) root.findViewById(R.id.phone);
		mEmail = (TextView) root.findViewById(R.id.email);
		mRegion = (TextView) root.findViewById(R.id.region);
		mAddress = (TextView) root.findViewById(R.id.address);
		mLocation = (TextView) root.findViewById(R.id.location);
		mZipcode = (TextView) root.findViewById(R.id.zipcode);
		mWebsite = (TextView) root.findViewById(R.id.website);
		mIndustry = (TextView) root.findViewById(R.id.industry);
		mRemark = (TextView) root.findViewById(R.id.remark);
		mPicGrid = (MyGridView) root.findViewById(R.id.gvPhoto);
		mIndustryScale = mContext.getResources().getStringArray(R.array.crm_industry);
		mPicAdapter = new SquareDetailGridAdapter(mContext);
		mPicGrid.setAdapter(mPicAdapter);
		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// This is only reachable after updateViewData has shown the grid, which needs a
				// non-empty image list, so mModel and its urls are set here; the grid adapter is
				// filled from the same list, so position indexes it.
				ArrayList<String> urls = new ArrayList<String>();
		    	urls.addAll(mModel.getImageUrls());
		    	// The same url list is passed for both list arguments, together with the tapped
		    	// position.
		    	Intent intent = ConstantParams.getBigImageListIntent(mContext, urls, urls,210,210, position);	
		    	startActivity(intent);
			}
		});
		mLocation.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The location row is visible only when the model has a non-empty address title,
				// so mModel is set by the time this runs.
				CardLocation location = new CardLocation();
				location.setLatitude(mModel.getPointX());
				location.setLongitude(mModel.getPointY());
				location.setLocationName(mModel.getAddressTitle());
				location.setLocationTitle(mModel.getAddress());
				location.setZoom(18);
				Intent intent = new Intent(mContext,MapLocationShowActivity.class);
		        intent.putExtra("location", location);
		        mContext.startActivity(intent);
			}
		});
		// Covers the case where updateData was called before the view was created.
		if(mModel!=null){
			updateViewData();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void updateData(CustomerDetailModel mDetailModel) {
		mModel = mDetailModel;
		// Before onCreateView, or after the view is gone, getView() is null; the model is then
		// only stored, and initView shows it later.
		if(getView()!=null){
			updateViewData();
		}
	}
	
	private void updateViewData(){
		mName.setText(mModel.getName());
		mLevel.setText(mModel.getCustomerLevel());
		mPhone.setText(mModel.getContactPersonMobile());
		mEmail.setText(mModel.getEmail());
		mRegion.setText(mModel.getRegion());
		mAddress.setText(mModel.getAddress());
		// The location row shows the address title and is hidden when the title is empty, which
		// keeps its click handler from running without a model.
		if(!TextUtils.isEmpty(mModel.getAddressTitle())){
			mLocation.setVisibility(View.VISIBLE);
			mLocation.setText(mModel.getAddressTitle());
		}else{
			mLocation.setVisibility(View.GONE);
		}
		mZipcode.setText(mModel.getPostcode());
		mWebsite.setText(mModel.getWebsite());
		// -1 means no industry was set
		if(mModel.getIndustry()!=-1){
			// Any value other than -1 must be a valid index into mIndustryScale, for example 2
			// shows the third label; a value outside the array throws.
			mIndustry.setText(mIndustryScale[mModel.getIndustry()]);
		}else{
			mIndustry.setText("");
		}
		mRemark.setText(mModel.getRemarks());
		List<String> imageUrls = mModel.getImageUrls();
		if (imageUrls != null && !imageUrls.isEmpty()) {			
			mPicGrid.setVisibility(View.VISIBLE);
			// The old items are removed before adding, so repeated updates do not stack duplicate
			// images; with no urls the grid is hidden and cannot be tapped.
			mPicAdapter.removeAllItems();
			mPicAdapter.addItems(imageUrls);
			mPicAdapter.notifyDataSetChanged();
		} else {
			mPicGrid.setVisibility(View.GONE);
		}
		
		// Each btn_ view is shown or hidden by the same emptiness test used for its field;
		// industry uses the -1 marker instead.
		setViewVisible(R.id.btn_level, !TextUtils.isEmpty(mModel.getCustomerLevel()));
		setViewVisible(R.id.btn_phone, !TextUtils.isEmpty(mModel.getContactPersonMobile()));
		setViewVisible(R.id.btn_email, !TextUtils.isEmpty(mModel.getEmail()));
		setViewVisible(R.id.btn_region, !TextUtils.isEmpty(mModel.getRegion()));
		setViewVisible(R.id.btn_address, !TextUtils.isEmpty(mModel.getAddress()));
		setViewVisible(R.id.btn_location, !TextUtils.isEmpty(mModel.getAddressTitle()));
		setViewVisible(R.id.btn_zipcode, !TextUtils.isEmpty(mModel.getPostcode()));
		setViewVisible(R.id.btn_website, !TextUtils.isEmpty(mModel.getWebsite()));
		setViewVisible(R.id.btn_industry, mModel.getIndustry()!=-1);
		setViewVisible(R.id.btn_remark, !TextUtils.isEmpty(mModel.getRemarks()));
		
		// The scroll is posted with a 300 ms delay instead of running at once, so the changed
		// texts and grid go through layout first; fullScroll(FOCUS_UP) then moves to the top of
		// the content.
		mScrollRoot.postDelayed(new Runnable() {	
			@Override
			public void run() {
				mScrollRoot.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 300);
	}
	
	private void setViewVisible(int viewId,boolean show){
		// The rows sit in mScrollRoot, which initView sets before either caller runs.
		mScrollRoot.findViewById(viewId).setVisibility(show?View.VISIBLE:View.GONE);
	}
}
