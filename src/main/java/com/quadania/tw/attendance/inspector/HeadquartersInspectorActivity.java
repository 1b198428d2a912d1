/*
 * Records an inspection, either for headquarters or for a terminal, as chosen by the "type" extra:
 * 8 hides the terminal address block. A picture grid is backed by mPicData, a list of image paths
 * followed by "plus" (add) and "minus" (toggle delete) marker entries that the click handler and
 * onActivityResult keep rebuilding. A one-shot AMap location request fills the address labels and
 * pointX/pointY. doSubmit posts the remark, location and picture files to add-terminalinfo; on
 * success it returns RESULT_OK and finishes. The location client is released in onDestroy.
 */
package com.quadania.tw.attendance.inspector;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 总部巡查
 */
public class HeadquartersInspectorActivity extends BaseActionBarActivity implements LocationSource{

    /** 浏览图片的请求值 */
    private static final int RESULT_PIC_CHANGE = 0x1001;
	
    /** 可加载图片的最大数量 */
    private static final int PIC_MAX_NUM = 3;
    
    private TextView terminal_location_title;
    private TextView terminal_location_name;
    private TextView map_location_title_tv;
    private TextView map_location_name_tv;
    private EditText remark_et;
    private ExpandableHeightGridView mPicGrid;
    private TaskPicListAdapter mPicAdapter;
    
    /** 保存要加载图片的地址 */
    private ArrayList<String> mPicData;
    
    /**
     * These four are written only by locationListener on a successful fix; if none arrives, the
     * address strings stay null and the coordinates stay 0.0.
     */
    private String addressTitle;
    private String addressName;
    /**
     * Holds the latitude, while pointY holds the longitude.
     */
    private double pointX;
    private double pointY;
    
    /**
     * Last camera path returned by the image picker.
     */
    private String mImgFile;
    private int mType;
    /**
     * Set only for non-headquarters types; stays null when mType is 8.
     */
    private TerminalInfoModel mTerminalInfoModel;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspector_layout);
		initView();
		initData();
		// Views and data are set up first, because the location listener writes to
		// map_location_title_tv and map_location_name_tv.
		new Thread(new Runnable(){
			@Override
			public void run() {
				doRequestLocation();
			}
		}).start();
	}
	
	/**
	 * 布局控件初始化
	 */
	private void initView() {
		mType = getIntent().getIntExtra("type", 0);
		// For type 8 the terminal labels are never looked up, so terminal_location_title and
		// terminal_location_name stay null.
		if(mType==8){
			setTitle(getString(R.string.headquarters_inspector));
			findViewById(R.id.terminal_location_rel).setVisibility(View.GONE);
		}else{
			setTitle(getString(R.string.terminal_inspector));
			terminal_location_title = (TextView)findViewById(R.id.terminal_location_title);
			terminal_location_name = (TextView)findViewById(R.id.terminal_location_name);
			mTerminalInfoModel = getIntent().getParcelableExtra("model");
			if(mTerminalInfoModel!=null){
				terminal_location_title.setText(mTerminalInfoModel.getAddressTitle());
				terminal_location_name.setText(mTerminalInfoModel.getAddress());
			}
		}
		
		map_location_title_tv = (TextView)findViewById(R.id.detail_map_location_title);
		map_location_name_tv = (TextView)findViewById(R.id.detail_map_location_name);
		remark_et = (EditText)findViewById(R.id.remark_et);
		mPicGrid = (ExpandableHeightGridView)findViewById(R.id.img_grid);
	}

	private void initData() {
		mPicData = new ArrayList<String>();
		// The grid starts with only the add marker, so it shows a single add cell.
		mPicData.add("plus");
		mPicAdapter = new TaskPicListAdapter(mContext, mPicData,null);
		mPicGrid.setAdapter(mPicAdapter);
		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				final String url = mPicData.get(position);
				if (url.equals("plus")) {//添加图片
					showPicDialog();
				} else if (url.equals("minus")) {//改变删除按钮状态
					// Toggling needs more than two cells, meaning at least one picture besides the
					// markers.
					if (mPicAdapter.getCount() > 2) {
						int count;
						// Leaves out the markers. For example, [a, b, plus, minus] has 4 cells and
						// gives count 2, while [a, b, c, minus] gives 3.
						if (mPicData.get(position - 1).equals("plus")) {//最后一位为“+”
							// 减去 minus和plus
							count = mPicAdapter.getCount() - 2;
						} else { // 最后一位有图片
							// 减去 minus
							count = mPicAdapter.getCount() - 1;
						}
						if (isShowDelete) { // 显示删除按钮,将所有删除按钮隐藏
							isShowDelete = false;
							for (int i = 0; i < count; i++) {// 用getChildAt()方法找到自己想要修改的View
								mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
							}
						} else { // 隐藏删除按钮,将所有删除按钮显示
							isShowDelete = true;
							for (int i = 0; i < count; i++) {// 用getChildAt()方法找到自己想要修改的View
								mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.VISIBLE);
							}
						}
					}
					// The adapter's own delete flag is flipped too, so the redraw keeps the same
					// state.
					mPicAdapter.changeShowDelete();
					mPicAdapter.notifyDataSetChanged();
				} else {// 浏览图片
					// The viewer gets only the image paths; since the markers always come after
					// the pictures, the tapped position is also the picture's index.
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> gvDealPicUrls = new ArrayList<String>();
					urls.addAll(mPicData);
					urls.remove("minus");//去掉删除项
					urls.remove("plus");//去掉添加项
					if (mPicData != null && mPicData.size() > 0) {
						int size = mPicData.size();
						for (int i = 0; i < size; i++) {
							gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
						}
					}

					Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, 
							urls, null,210, 210, position);
					// The viewer's edited list comes back in onActivityResult under
					// RESULT_PIC_CHANGE.
					startActivityForResult(intent, RESULT_PIC_CHANGE);

				}
			}
		});
	}

	/**
     * 打开选择添加图片的页面
     */
    private void showPicDialog() {
        // Counts real pictures by subtracting whichever markers are present; for example [a, b,
        // plus, minus] gives 2.
        int factSize = mPicData.size();
        if (mPicData.contains("minus")) {
            factSize--;
        }
        if (mPicData.contains("plus")) {
            factSize--;
        }
        
        // At PIC_MAX_NUM (3) pictures a toast is shown instead; otherwise the picker gets the
        // current count and the maximum.
        if(factSize>=PIC_MAX_NUM){
        	Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_three_image), Toast.LENGTH_SHORT).show();
        }else{

            Intent intents = ConstantParams.getChooseImageIntent(mContext, factSize, null,PIC_MAX_NUM);
            startActivityForResult(intents, 1024);
        
        } 
          
    }
    
	/**
	 * Tracks whether the delete buttons are showing; flipped on every tap of the minus cell that
	 * has more than two cells.
	 */
	private boolean isShowDelete = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            
            case R.id.action_done:
            	// The remark is checked before the picture list; in either case the item is
            	// consumed by returning true.
            	if(TextUtils.isEmpty(remark_et.getText().toString())){
            		ToastUtils.show(mContext, R.string.terminal_name_not_empty, Toast.LENGTH_SHORT);
            	}else if(mPicData==null||mPicData.size()==0){
            		ToastUtils.show(mContext, R.string.terminal_type_can_not_empty, Toast.LENGTH_SHORT);
            	}
            	result = true;
            	break;
            	
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void doSubmit(){
    	// The address keys are sent only when set; the coordinates and remark are always sent, and
    	// each entry that FileUtils.isPic accepts is attached as a stream, keyed and named by its
    	// path.
    	String url = URLList.getFullUrl("/rest/terminal/add-terminalinfo.json");
    	XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
    	if(!TextUtils.isEmpty(addressTitle)){
    		params.put("addressTitle", addressTitle);
    	}
    	if(!TextUtils.isEmpty(addressName)){
    		params.put("address", addressName);
    	}
    	params.put("pointX", pointX);
    	params.put("pointY", pointY);
    	params.put("remarks", remark_et.getText().toString());
    	
		if (mPicData != null && mPicData.size() > 0) {
			for(int i=0;i<mPicData.size();i++){
				if(FileUtils.isPic(mPicData.get(i))){
					params.put(mPicData.get(i), BitmapUtils.inputStreamBitmap(mPicData.get(i)), mPicData.get(i));
				}
			}
        }
		LogUtils.i("发送请求：" + "\n" + url);
    	// The request is made only when checkHttp passes, with a 60-second timeout.
    	if(XHttpHelper.checkHttp(mContext)){
			XHttpClient.post(url, params, true, false, 60 * 1000, new XHttpHandler(mContext){
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {	
					super.onSuccess(statusCode, header, responseBody);
					LogUtils.d("responseBody === " + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody,
							mContext.getString(R.string.loading_fail));
					// A null result from checkError ends handling without the success toast or
					// finishing.
					if (null == payload) {
						return;
					}
					
					ToastUtils.show(mContext, R.string.terminal_create_success,Toast.LENGTH_LONG);
					// Tells the caller that the record was created.
					setResult(RESULT_OK);
					finish();									
				}

				@Override
				public void onFailure(int statusCode, Header[] header,String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					ToastUtils.show(mContext, R.string.terminal_create_fail,Toast.LENGTH_LONG);
				}

			});
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1024 adds the picker's pictures: the list chosen, or the one path of a
            // camera shot. The markers are removed first so the new paths land before them, then
            // re-added: "plus" and "minus" below three entries, only "minus" at exactly three.
            if (requestCode == 1024) {
                ArrayList<String> picked = data.getStringArrayListExtra("selectList");
                mImgFile = data.getStringExtra("imgPath");
                if (picked == null && !TextUtils.isEmpty(mImgFile)) {
                    picked = new ArrayList<String>();
                    picked.add(mImgFile);
                }
                if (picked != null && !picked.isEmpty()) {
                    // 传递给显示图片的List
                    mPicData.remove("plus");
                    mPicData.remove("minus");
                    mPicData.addAll(picked);
                    
                    // 少于3张添加 plus和minus
                    if (mPicData.size() < PIC_MAX_NUM) {
                        mPicData.add("plus");
                        mPicData.add("minus");

                    }else if (mPicData.size() == PIC_MAX_NUM) {
                        mPicData.add("minus");

                    }
                    mPicAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(this, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == RESULT_PIC_CHANGE) {
                // The viewer returns the remaining paths, and the markers are rebuilt: [] becomes
                // [plus], [a] becomes [a, plus, minus], and [a, b, c] becomes [a, b, c, minus].
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                // 传递给显示图片的List
                mPicData.clear();
                mPicData.addAll(mUrls);
                if (mPicData.size() < PIC_MAX_NUM) {
                    mPicData.add("plus");
                }
                if (mPicData.size() > 1) {
                    mPicData.add("minus");
                }
                mPicAdapter.notifyDataSetChanged();
            }
        }

    }
	
    /**
     * Created in doRequestLocation and released and nulled in destroyLocation.
     */
    private AMapLocationClient locationClient = null;
    AMapLocationListener locationListener = new AMapLocationListener(){
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// An error code of 0 means the fix succeeded; on any other code the fields and labels
			// keep their earlier values.
			if (loc != null && loc.getErrorCode()==0) {
				addressTitle = loc.getStreet();
				addressName = loc.getAddress();
				pointX = loc.getLatitude();
				pointY = loc.getLongitude();
				map_location_title_tv.setText(loc.getStreet());
				map_location_name_tv.setText(loc.getAddress());
			}
		}
	};
	
	/**
	 * Runs on the thread started in onCreate and begins a single fix reported to locationListener.
	 */
	private void doRequestLocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationOption(getDefaultOption());
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}
	
	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置网络请求的超时时间
		mOption.setHttpTimeOut(30000);
		// Address lookup is needed for getStreet and getAddress, and once-mode stops after one
		// fix.
		mOption.setNeedAddress(true);
		mOption.setOnceLocation(true);
		mOption.setOnceLocationLatest(false);
		//设置定位协议（默认AMapLocationProtocol.HTTP，可选参数：AMapLocationProtocol.HTTPS）
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		//是否使用传感器
		mOption.setSensorEnable(false);
		//设置是否开启wifi扫描
		mOption.setWifiScan(true);
		//设置是否使用缓存定位
		mOption.setLocationCacheEnable(false);
		return mOption;
	}
	
	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	private void destroyLocation() {
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			// Nulled so that a second call does nothing.
			locationClient = null;
		}
	}

	/**
	 * The listener is ignored here; location comes only from locationClient's own listener.
	 */
	@Override
	public void activate(
			com.amap.api.maps2d.LocationSource.OnLocationChangedListener listener) {
	}

	@Override
	public void deactivate() {
		// Relies on locationClient having been created by doRequestLocation.
		stopLocation();
	}
	
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the client is released with the activity.
        destroyLocation();
    }

}
