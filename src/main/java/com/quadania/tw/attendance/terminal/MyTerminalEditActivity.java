/*
 * Lets the user edit an existing terminal record that arrives as the Parcelable extra "model",
 * reusing the terminal detail layout with its edit arrows shown. Each row opens either a list
 * dialog or a sub-activity, and the result is written into both a TextView and a matching state
 * field such as terminalType or pointX. The done menu item checks the required fields and calls
 * doUpdateTerminal, which copies that state into the model and posts it with any new local
 * pictures. On success it broadcasts the updated model and finishes. A receiver registered in
 * onCreate and unregistered in onDestroy keeps the contact list in step with edits and deletions
 * made in the contact detail screen.
 */
package com.quadania.tw.attendance.terminal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.map.MapSelectActivity;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.attendance.TerminalContactModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomListView;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的终端编辑界面 使用的是终端详情界面布局
 */
public class MyTerminalEditActivity extends BaseActionBarActivity implements View.OnClickListener{

    /**
     * Row containers whose only job here is to receive clicks. onClick tells them apart by view
     * id.
     */
    private RelativeLayout terminal_name_ll,//终端名称
            terminal_type_ll,//终端类型
            express_address_ll,//快递地址
            map_location_ll;//地图定位

    private LinearLayout terminal_office_ll;
    private LinearLayout add_terminal_contact_ll;//添加联系人

    private LinearLayout remark_ll;//备注

    private TextView
            detail_terminal_name,//终端名称
            detail_terminal_type,//终端类型
            terminal_category_tv,//终端类别
            terminal_sample_tv,//是否样品终端
            terminal_compensation_tv,//是否赔付终端
            terminal_long_sale_tv,//是否长期销售终端
            terminal_promote_flag_tv,//是否开展推广
            detail_express_address,//快递地址
            detail_map_location_title,//地图定位标题
            detail_map_location_name,//地图定位名称（具体地址）
            detail_terminal_office;//部门

    private CustomListView terminal_contact_listView;//联系人列表
    private TextView detail_remark;//备注
    private ExpandableHeightGridView img_grid;
    private LinearLayout sample_rel,compensation_rel,long_sale_rel,promote_flag_rel,terminal_category_rel;

    /**
     * Request codes for startActivityForResult. They are distinct so onActivityResult can route
     * each returned Intent to the right case.
     */
    private final static int TERMINAL_NAME_REQUEST = 0x1000;
    private final static int TERMINAL_ADDRESS_REQUEST = 0x1001;
    private final static int TERMINAL_MAP_LOCATION_REQUEST = 0x1002;
    private final static int ADD_CONTACT_REQUEST = 0x1003;
    private final static int RESULT_PIC_CHANGE = 0x1004;
    private final static int TERMINAL_REMARK_REQUEST = 0x1005;

    /**
     * Holds a header entry (headerId 1, no uuid) followed by real contacts (headerId 2). Lookups
     * by uuid skip the header because its uuid is empty.
     */
    private List<TerminalContactModel> mContactModels;//联系人列表
    private TerminalContactAdapter mContactAdapter;
    /**
     * The four flags hold 0 or 1, which index R.array.terminal_flag_type both when loaded in
     * updateView and when chosen in the dialogs.
     */
    private int sampleFlag;
    private int compensationFlag;
    private int longSaleFlag;
    private int promoteFlag;
    private String addressName;
    private String pointAreaCode;
    /**
     * pointX is filled from the map result's latitude and pointY from its longitude. Both are sent
     * to the server unchanged.
     */
    private double pointX;
    private double pointY;
    private String addressTitle;
    private TerminalInfoModel mTerminalInfoModel;
    /**
     * Server type code. updateView reads it as 1 to 4. The type dialog maps its list position to
     * it as 0 to 1 and 1 or more to position plus 2.
     */
    private int terminalType;
    /**
     * Category text taken verbatim from R.array.terminal_category_type or from the model's grade.
     * It stays null when neither supplies one.
     */
    private String terminalCategory;
    /**
     * True while an update request is in flight, so repeated taps on done do not send a second
     * request. It is reset in onFinish or when the network check fails.
     */
    private boolean isSubmit;
    private String mImgFile;
    /**
     * Picture grid data: picture URLs or local paths, followed by the marker strings "plus" (add
     * picture) and "minus" (delete mode). Every builder removes the markers first and appends them
     * again, so they always sit at the end.
     */
    private List<String> mPicData;
    private TaskPicListAdapter mPicAdapter;
    /**
     * Tracks whether delete icons are currently shown on the picture cells. Each tap on the
     * "minus" cell flips it.
     */
    private boolean isShowDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_terminal);
        setTitle(R.string.terminal_edit);
        initView();
        initData();

        // The receiver must be registered before any contact screen can broadcast. onDestroy
        // unregisters it; without that the activity would leak the receiver.
        registerReceiver(updateContactReceiver,new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE));

    }

    /**
     * Binds views and wires click handlers. It must run before initData, which sets adapters on
     * the list and grid found here.
     */
    private void initView() {
        terminal_name_ll = (RelativeLayout) findViewById(R.id.terminal_name_ll);
        terminal_type_ll = (RelativeLayout) findViewById(R.id.terminal_type_ll);
        terminal_category_rel = (LinearLayout)findViewById(R.id.terminal_category_rel);
        sample_rel = (LinearLayout)findViewById(R.id.sample_flag_rel);
        compensation_rel = (LinearLayout)findViewById(R.id.compensation_rel);
        long_sale_rel = (LinearLayout)findViewById(R.id.long_sale_rel);
        promote_flag_rel = (LinearLayout)findViewById(R.id.promote_flag_rel);
        express_address_ll = (RelativeLayout) findViewById(R.id.express_address_ll);
        map_location_ll = (RelativeLayout) findViewById(R.id.map_location_ll);
        terminal_office_ll = (LinearLayout) findViewById(R.id.terminal_office_ll);
        add_terminal_contact_ll = (LinearLayout)findViewById(R.id.add_terminal_contact_ll);
        remark_ll = (LinearLayout)findViewById(R.id.remark_ll);

        // Detail screens show these arrows and rows as hidden or optional; the edit screen forces
        // them visible so every editable row looks tappable.
        terminal_office_ll.setVisibility(View.GONE);//编辑界面隐藏部门
        findViewById(R.id.arrow1).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow2).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow3).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow4).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow5).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_sample).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_compensation).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_long_sale).setVisibility(View.VISIBLE);
        findViewById(R.id.promote_flag_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.sample_flag_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.compensation_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.long_sale_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.promote_flag_rel).setVisibility(View.VISIBLE);

        detail_terminal_name = (TextView) findViewById(R.id.detail_terminal_name);
        detail_terminal_type = (TextView) findViewById(R.id.detail_terminal_type);
        terminal_category_tv = (TextView) findViewById(R.id.terminal_category_tv);
        terminal_sample_tv = (TextView)findViewById(R.id.terminal_sample_flag_tv);
        terminal_compensation_tv = (TextView)findViewById(R.id.terminal_compensation_tv);
        terminal_long_sale_tv = (TextView)findViewById(R.id.terminal_long_sale_tv);
        terminal_promote_flag_tv = (TextView)findViewById(R.id.terminal_promote_flag_tv);
        detail_express_address = (TextView) findViewById(R.id.detail_express_address);
        detail_map_location_title = (TextView) findViewById(R.id.detail_map_location_title);
        detail_map_location_name = (TextView) findViewById(R.id.detail_map_location_name);
        detail_terminal_office = (TextView) findViewById(R.id.detail_terminal_office);
        terminal_contact_listView = (CustomListView) findViewById(R.id.terminal_contact_listView);
        detail_remark = (TextView) findViewById(R.id.detail_remark);
        img_grid = (ExpandableHeightGridView)findViewById(R.id.img_grid);

        TextView text1 = (TextView) findViewById(R.id.text1);
        //名称标题和内容垂直居中
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text1.getLayoutParams();
        // -1 equals RelativeLayout.TRUE, so this switches on vertical centering for the name
        // label. The same is done for the name text below.
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        text1.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) detail_terminal_name.getLayoutParams();
        params1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        detail_terminal_name.setLayoutParams(params1);

        terminal_name_ll.setOnClickListener(this);
        terminal_type_ll.setOnClickListener(this);
        terminal_category_rel.setOnClickListener(this);
        sample_rel.setOnClickListener(this);
        compensation_rel.setOnClickListener(this);
        long_sale_rel.setOnClickListener(this);
        promote_flag_rel.setOnClickListener(this);
        express_address_ll.setOnClickListener(this);
        map_location_ll.setOnClickListener(this);
        add_terminal_contact_ll.setOnClickListener(this);
        remark_ll.setOnClickListener(this);

        // Cells are matched by their string. "plus" opens the picture chooser, "minus" toggles
        // delete icons, and any other value opens the full-size viewer at that position.
        img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String url = mPicData.get(arg2);
                if (url.equals("plus")) {
                    showPicDialog();
                } else if (url.equals("minus")) {
                    // Delete icons are only toggled when at least one picture exists. With fewer
                    // than three cells the list can only hold markers plus at most one picture.
                    if(mPicAdapter.getCount() > 2){
                        int size = 0;
                        // Counts picture cells by excluding the markers. For 3 pictures, "plus"
                        // and "minus" the count is 5, the cell before "minus" is "plus", so size
                        // is 3. When 9 or more pictures are loaded there is no "plus", so only
                        // "minus" is subtracted.
                        if(mPicData.get(arg2 - 1).equals("plus")){
                            size = mPicAdapter.getCount() - 2;
                        }else{
                            size = mPicAdapter.getCount() - 1;
                        }
                        // Sets each picture cell's delete icon directly via getChildAt, which
                        // indexes the grid's currently attached child views, then updates
                        // isShowDelete to match.
                        if(isShowDelete){
                            isShowDelete = false;
                            for(int i=0;i<size;i++){
                                img_grid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
                            }
                        }else{
                            isShowDelete = true;
                            for(int i=0;i<size;i++){
                                img_grid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The adapter is also told to switch its own delete state and redraws. This
                    // runs even when the icon loop above was skipped.
                    mPicAdapter.changeShowDelete();
                    mPicAdapter.notifyDataSetChanged();
                } else {
                    // The full-size viewer gets only real pictures. Because both markers sit after
                    // every picture, removing them keeps arg2 pointing at the same picture in
                    // urls.
                    ArrayList<String> urls = new ArrayList<String>();//大图急查看的imageUrls
                    ArrayList<String> gvDealPicUrls = new ArrayList<String>();//用来展示大图模式下方的图片列表
                    urls.addAll(mPicData);
                    urls.remove("minus");
                    urls.remove("plus");

                    if(mPicData != null && mPicData.size() > 0){//显示大图下方的图片列表
                        int size = mPicData.size();
                        for(int i=0;i<size;i++){
                            gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
                        }
                    }

                    // The viewer is started for RESULT_PIC_CHANGE; onActivityResult rebuilds
                    // mPicData from the list it returns.
                    Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls,
                            null, 210, 210,arg2);
                    startActivityForResult(intent, RESULT_PIC_CHANGE);

                }
            }
        });

        terminal_contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes the header row. The header has no uuid, so tapping it
                // opens nothing.
                TerminalContactModel model = mContactModels.get(position);
                if(model != null && !TextUtils.isEmpty(model.getUuid())){
                    Intent intent = new Intent(MyTerminalEditActivity.this,TerminalContactDetailActivity.class);
                    intent.putExtra("action",1);
                    intent.putExtra("model",model);
                    intent.putExtra("delete",true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Creates empty lists and adapters first, so the views always have adapters even when no model
     * was passed. updateView then fills them only when the model is present.
     */
    private void initData() {

        mPicData = new ArrayList<String>();
        mContactModels =  new ArrayList<TerminalContactModel>();

        // The terminal being edited. It stays null if the caller sent no "model" extra, and then
        // the done action never submits.
        mTerminalInfoModel = getIntent().getParcelableExtra("model");
        mContactAdapter = new TerminalContactAdapter(mContext,mContactModels);
        terminal_contact_listView.setAdapter(mContactAdapter);
        // A new grid starts with only the add marker, so the user can pick the first picture.
        mPicData.add("plus");
        mPicAdapter = new TaskPicListAdapter(mContext,mPicData,handler);
        img_grid.setAdapter(mPicAdapter);

        if(mTerminalInfoModel != null){
            updateView();
        }
    }

    /**
     * Handed to TaskPicListAdapter in initData. On message 4097, if only two entries remain,
     * "minus" is dropped and the adapter's delete state is changed, leaving just the add cell.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 4097:
                    if(mPicData.size() == 2){

                        mPicData.remove("minus");
                        mPicAdapter.changeShowDelete();
                        mPicAdapter.notifyDataSetChanged();

                    }
                    break;
            }
        }
    };

    /**
     * Counts real pictures by subtracting each marker present. For example, [a, b, "plus",
     * "minus"] gives 2.
     */
    private void showPicDialog(){
        int factSize = mPicData.size();
        if(mPicData.contains("minus")){
            factSize = factSize - 1;
        }
        if(mPicData.contains("plus")){
            factSize = factSize - 1;
        }
        // Nine pictures is the cap. At or above it a toast is shown instead of the chooser.
        if(factSize >= 9){
            Toast.makeText(mContext,mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
        }else{
            // The chooser gets the current count and the cap of 9; its result comes back under
            // ConstantParams.PiC_FROM_ALBUM.
            Intent intents = ConstantParams.getChooseImageIntent(mContext, factSize,null,9);
            startActivityForResult(intents, ConstantParams.PiC_FROM_ALBUM);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu.findItem(R.id.action_done) == null) {
            // Inflates the done menu only when its item is missing, so repeated prepare calls do
            // not add duplicate items.
            getMenuInflater().inflate(R.menu.done_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the done item: validate, then submit. All other items fall through to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_done:
                // Required fields are checked in this order: name, type, express address, map
                // location, category. The first empty one shows a toast and stops the save.
                if(TextUtils.isEmpty(detail_terminal_name.getText().toString())){
                    ToastUtils.show(mContext,R.string.terminal_name_not_empty,Toast.LENGTH_SHORT);
                    return super.onOptionsItemSelected(item);
                }
                if(TextUtils.isEmpty(detail_terminal_type.getText().toString())){
                    ToastUtils.show(mContext,R.string.terminal_type_can_not_empty,Toast.LENGTH_SHORT);
                    return super.onOptionsItemSelected(item);
                }
                if(TextUtils.isEmpty(detail_express_address.getText().toString())){
                    ToastUtils.show(mContext,R.string.express_address_can_not_empty,Toast.LENGTH_SHORT);
                    return super.onOptionsItemSelected(item);
                }
                if(TextUtils.isEmpty(detail_map_location_name.getText().toString())){
                    ToastUtils.show(mContext,R.string.map_location_can_not_empty,Toast.LENGTH_SHORT);
                    return super.onOptionsItemSelected(item);
                }
                if(TextUtils.isEmpty(terminal_category_tv.getText().toString())){
                    ToastUtils.show(mContext,R.string.terminal_category_can_not_empty,Toast.LENGTH_SHORT);
                    return super.onOptionsItemSelected(item);
                }
                // A save needs a loaded model with a uuid, because the server update is keyed by
                // it. It is skipped while a previous request is still running.
                if(mTerminalInfoModel != null && !TextUtils.isEmpty(mTerminalInfoModel.getUuid()) && !isSubmit){
                    doUpdateTerminal();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the model into the views and into the state fields that doUpdateTerminal sends.
     * Fields with empty or out-of-range values leave their view blank but still keep the model's
     * value for the next save.
     */
    private void updateView(){
        if(mTerminalInfoModel != null){
            if(!TextUtils.isEmpty(mTerminalInfoModel.getName())){
                detail_terminal_name.setText(mTerminalInfoModel.getName());
            }

            String[] terminalTypeArr = getResources().getStringArray(R.array.terminal_type);
            terminalType = mTerminalInfoModel.getTerminalType();
            // Types 1 to 4 index R.array.terminal_type shifted by one; for example, type 2 shows
            // entry 1. Other values leave the type text empty, so saving is refused until a type
            // is chosen.
            if(terminalType > 0 && terminalType <= 4){
                detail_terminal_type.setText(terminalTypeArr[mTerminalInfoModel.getTerminalType()-1]);
            }

            terminalCategory = mTerminalInfoModel.getGrade();
            if(!TextUtils.isEmpty(terminalCategory)){
                terminal_category_tv.setText(mTerminalInfoModel.getGrade());
            }

            String[] terminalFlagArr = getResources().getStringArray(R.array.terminal_flag_type);
            // Only 0 or 1 is shown, as an index into terminal_flag_type. Any other value is kept
            // in sampleFlag and sent as is. The three flags below follow the same rule.
            sampleFlag = mTerminalInfoModel.getSampleFlag();
            if(sampleFlag == 0 || sampleFlag == 1){
                terminal_sample_tv.setText(terminalFlagArr[sampleFlag]);
            }
            compensationFlag = mTerminalInfoModel.getIsCompensation();
            if(compensationFlag == 0 || compensationFlag == 1){
                terminal_compensation_tv.setText(terminalFlagArr[compensationFlag]);
            }
            longSaleFlag = mTerminalInfoModel.getLongSales();
            if(longSaleFlag == 0 || longSaleFlag == 1){
                terminal_long_sale_tv.setText(terminalFlagArr[longSaleFlag]);
            }
            promoteFlag = mTerminalInfoModel.getPromoteFlag();
            if(promoteFlag == 0 || promoteFlag == 1){
                terminal_promote_flag_tv.setText(terminalFlagArr[promoteFlag]);
            }

            if(!TextUtils.isEmpty(mTerminalInfoModel.getExpressAddress())){
                detail_express_address.setText(mTerminalInfoModel.getExpressAddress());
            }
            if(!TextUtils.isEmpty(mTerminalInfoModel.getAddress())){
                detail_map_location_name.setText(mTerminalInfoModel.getAddress());
            }

            // Location state is seeded from the model. If the user never opens the map, the
            // original coordinates, area code and titles are sent back.
            pointX = mTerminalInfoModel.getPointX();
            pointY = mTerminalInfoModel.getPointY();
            pointAreaCode = mTerminalInfoModel.getPointAreaCode();
            addressTitle = mTerminalInfoModel.getAddressTitle();
            if(!TextUtils.isEmpty(addressTitle)){
                detail_map_location_title.setText(addressTitle);
            }
            // addressName is what doUpdateTerminal sends as "address". The map result overwrites
            // it with the chosen location name.
            addressName = mTerminalInfoModel.getAddress();
            if(!TextUtils.isEmpty(addressName)){
                detail_terminal_office.setText(""+addressName);
            }

            //联系人列表
            if(mTerminalInfoModel.getContactsList() != null && mTerminalInfoModel.getContactsList().size() > 0){

                // A header row with headerId 1 goes first, then every contact is tagged headerId
                // 2, so the adapter can tell the heading from contact rows.
                TerminalContactModel model = new TerminalContactModel();
                model.setHeaderId(1);
                model.setHeaderName("联系人");
                mContactModels.add(model);

                // The model's own contact objects are tagged and shared with mContactModels, so
                // the receiver's later edits also change the entries inside the model.
                for(TerminalContactModel model1 : mTerminalInfoModel.getContactsList()){
                    model1.setHeaderId(2);
                }
                mContactModels.addAll(mTerminalInfoModel.getContactsList());
                mContactAdapter.updateDate(mContactModels);
            }
            if(!TextUtils.isEmpty(mTerminalInfoModel.getRemarks())){
                detail_remark.setText(mTerminalInfoModel.getRemarks());
            }

            //图片
            if(mTerminalInfoModel.getMediaList() != null && mTerminalInfoModel.getMediaList().size() > 0) {
                // Server pictures replace the initial lone "plus". With 9 or more, only "minus" is
                // appended, so no add cell appears; for example, 4 pictures give [u1..u4, "plus",
                // "minus"].
                mPicData.clear();
                for (AudioModel model : mTerminalInfoModel.getMediaList()) {
                    mPicData.add(model.getUrl());
                }
                if(mPicData.size() >= 9){
                    mPicData.add("minus");
                }else if(mPicData.size() == 0){
                    mPicData.add("plus");
                }else{
                    mPicData.add("plus");
                    mPicData.add("minus");
                }
                mPicAdapter.updateData(mPicData);
            }

        }
    }

    //终端类型
    private void showTerminalTypeDialog(){

        // The dialog lists R.array.terminal_type_new. The chosen position is turned into a server
        // code here, while the chosen label is shown as text.
        DialogUtils.createListDialog(mContext, 0, getResources().getString(R.string.terminal_type),
                R.array.terminal_type_new,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 maps to type 1, and positions 1 and up skip code 2; for
                        // example, 1 becomes 3 and 2 becomes 4.
                        terminalType = which >= 1 ?  which + 2 : which + 1;
                        String[] arrayStr = getResources().getStringArray(R.array.terminal_type_new);
                        detail_terminal_type.setText(arrayStr[which]);
                    }
                }).show();
    }

    //是否样品标签
    private void showSampleFlagDialog(){

        // Sample flag picker. The list position, 0 or 1, is stored directly as the flag value,
        // matching how updateView indexes the same array.
        DialogUtils.createListDialog(mContext, 0, getResources().getString(R.string.terminal_sample_flag),
                R.array.terminal_flag_type,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing which unchanged keeps the field and the displayed label in step.
                        // The compensation, long-sale and promote dialogs below work the same way.
                        sampleFlag = which;
                        String[] arrayStr = getResources().getStringArray(R.array.terminal_flag_type);
                        terminal_sample_tv.setText(arrayStr[which]);
                    }
                }).show();
    }

    //是否赔付终端标签
    private void showCompensationFlagDialog(){

        DialogUtils.createListDialog(mContext, 0, getResources().getString(R.string.terminal_compensation_flag),
                R.array.terminal_flag_type,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        compensationFlag = which;
                        String[] arrayStr = getResources().getStringArray(R.array.terminal_flag_type);
                        terminal_compensation_tv.setText(arrayStr[which]);
                    }
                }).show();
    }

    //是否长期销售终端标签
    private void showLongSaleDialog(){

        DialogUtils.createListDialog(mContext, 0, getResources().getString(R.string.terminal_long_sale_flag),
                R.array.terminal_flag_type,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        longSaleFlag = which;
                        String[] arrayStr = getResources().getStringArray(R.array.terminal_flag_type);
                        terminal_long_sale_tv.setText(arrayStr[which]);
                    }
                }).show();
    }

    //是否开展推广标签
    private void showPromoteFlagDialog(){

        DialogUtils.createListDialog(mContext, 0, getResources().getString(R.string.terminal_promote_flag),
                R.array.terminal_flag_type,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promoteFlag = which;
                        String[] arrayStr = getResources().getStringArray(R.array.terminal_flag_type);
                        terminal_promote_flag_tv.setText(arrayStr[which]);
                    }
                }).show();
    }

    //终端类别标签
    private void showTerminalCategoryDialog(){

        // Category picker. Unlike the flags, the category is stored as the chosen label text, and
        // that text is what is sent as "grade".
        DialogUtils.createListDialog(mContext, 0, getResources().getString(R.string.terminal_category),
                R.array.terminal_category_type,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String[] arrayStr = getResources().getStringArray(R.array.terminal_category_type);
                        terminalCategory = arrayStr[which];
                        terminal_category_tv.setText(terminalCategory);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Routes row clicks by view id. Text rows open CreateTextActivity with the current value
        // and a length limit; the others open dialogs or the map or contact screens.
        switch (v.getId()){
            case R.id.terminal_category_rel:
                showTerminalCategoryDialog();
                break;
            case R.id.long_sale_rel:
                showLongSaleDialog();
                break;
            case R.id.promote_flag_rel:
                showPromoteFlagDialog();
                break;
            case R.id.compensation_rel:
                showCompensationFlagDialog();
                break;
            case R.id.terminal_name_ll:
                //终端名称
                Intent intent = new Intent(this,CreateTextActivity.class);
                intent.putExtra("title",getString(R.string.terminal_name));
                intent.putExtra("content",detail_terminal_name.getText().toString());
                intent.putExtra("hint_input",getString(R.string.please_input_terminal_name));
                intent.putExtra("maxLength",100);
                startActivityForResult(intent,TERMINAL_NAME_REQUEST);
                break;
            case R.id.terminal_type_ll:
                //终端类型
                showTerminalTypeDialog();
                break;
            case R.id.sample_flag_rel:
                //是否样品终端
                showSampleFlagDialog();
                break;
            case R.id.express_address_ll:
                //快递地址
                Intent intent2 = new Intent(this,CreateTextActivity.class);
                intent2.putExtra("title",getString(R.string.terminal_address));
                intent2.putExtra("content",detail_express_address.getText().toString());
                intent2.putExtra("hint_input",getString(R.string.please_input_terminal_address));
                intent2.putExtra("maxLength",100);
                startActivityForResult(intent2,TERMINAL_ADDRESS_REQUEST);
                break;
            case R.id.map_location_ll:
                //地图定位
                Intent intent3 = new Intent(this, MapSelectActivity.class);
                startActivityForResult(intent3,TERMINAL_MAP_LOCATION_REQUEST);
                break;
            case R.id.add_terminal_contact_ll:
                //添加联系人
                Intent intent4 = new Intent(this,AddTerminalContactActivity.class);
                // The new contact is bound to this terminal's uuid. This line needs
                // mTerminalInfoModel to be non-null.
                intent4.putExtra("id",mTerminalInfoModel.getUuid());
                startActivityForResult(intent4,ADD_CONTACT_REQUEST);
                break;
            case R.id.remark_ll:
                //备注
                Intent intent5 = new Intent(this,CreateTextActivity.class);
                intent5.putExtra("title",getString(R.string.terminal_remark));
                intent5.putExtra("content",detail_remark.getText().toString());
                intent5.putExtra("hint_input",getString(R.string.please_input_terminal_remark));
                intent5.putExtra("maxLength",500);
                startActivityForResult(intent5,TERMINAL_REMARK_REQUEST);
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; unregistering releases the receiver when the
        // activity is destroyed.
        if(updateContactReceiver != null){
            unregisterReceiver(updateContactReceiver);
        }
    }

    /**
     * Only RESULT_OK results are applied; a cancelled sub-screen leaves all fields unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            switch (requestCode){

                case ADD_CONTACT_REQUEST:
                    //添加联系人请求
                    TerminalContactModel model = data.getParcelableExtra("contact");

                    if(model != null){
                        // The header row is added only when the list is empty, which happens when
                        // the terminal loaded with no contacts. Otherwise the header already
                        // exists at index 0.
                        if(mContactModels.size() == 0){
                            TerminalContactModel tempModel = new TerminalContactModel();
                            tempModel.setHeaderId(1);
                            tempModel.setHeaderName("联系人");
                            mContactModels.add(tempModel);
                        }
                        // Tagged as a contact row so it renders below the header. It has a uuid,
                        // so tapping it opens the contact detail screen.
                        model.setHeaderId(2);
                        mContactModels.add(model);
                        mContactAdapter.updateDate(mContactModels);
                    }
                    break;
                case TERMINAL_NAME_REQUEST:
                    //终端名称请求
                    String name = data.getStringExtra("extra_data");
                    if(name != null){
                        detail_terminal_name.setText(name);
                    }
                    break;
                case TERMINAL_ADDRESS_REQUEST:
                    //快递地址请求
                    String address = data.getStringExtra("extra_data");
                    if(address != null){
                        detail_express_address.setText(address);
                    }
                    break;
                case TERMINAL_MAP_LOCATION_REQUEST:
                    //地图定位请求
                    CardLocation location = data.getParcelableExtra("location");
                    if(location != null){
                        // Latitude goes to pointX and longitude to pointY. Area code and both
                        // titles are replaced even when the titles are empty, though empty titles
                        // leave the old text showing.
                        pointX = location.getLatitude();
                        pointY = location.getLongitude();
                        addressName = location.getLocationName();
                        addressTitle = location.getLocationTitle();
                        pointAreaCode = location.getAreaCode();
                        if(!TextUtils.isEmpty(location.getLocationTitle())){
                            detail_map_location_title.setText(location.getLocationTitle());
                        }
                        if(!TextUtils.isEmpty(location.getLocationName())){
                            detail_map_location_name.setText(location.getLocationName());
                        }
                    }
                    break;
                case TERMINAL_REMARK_REQUEST:
                    //终端备注请求
                    String remark = data.getStringExtra("extra_data");
                    if(remark != null){
                        detail_remark.setText(remark);
                    }
                    break;
                case ConstantParams.PiC_FROM_CAMERA://摄像机返回
                    // The camera path is read back from shared preferences under "imgFile", not
                    // from the returned Intent. If it is empty, an error toast is shown.
                    mImgFile = SharedUtils.getString(mContext, "imgFile");
                    if(!TextUtils.isEmpty(mImgFile)){
                        // Markers are removed and re-appended after the new path, which keeps
                        // "plus" and "minus" as the last two entries.
                        mPicData.remove("minus");
                        mPicData.remove("plus");
                        mPicData.add(mImgFile);
                        mPicData.add("plus");
                        img_grid.setVisibility(View.VISIBLE);
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(mContext,mContext.getString(R.string.op_error),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ConstantParams.PiC_FROM_ALBUM://选择图片返回
                    if(data != null){
                        // The chooser can return either a single camera shot under "imgPath" or a
                        // list of picked files under "selectList". Both are appended before the
                        // re-added markers.
                        boolean isFromCamera = data.getBooleanExtra("isFromCamera",false);
                        if(isFromCamera){
                            mImgFile = data.getStringExtra("imgPath");
                            if(!TextUtils.isEmpty(mImgFile)){
                                mPicData.remove("plus");
                                mPicData.remove("minus");
                                mPicData.add(mImgFile);
                                mPicData.add("plus");
                                // After adding a picture and "plus" the size is at least 2, so
                                // "minus" is appended here. The same holds in the list branch
                                // below.
                                if(mPicData.size() > 1){
                                    mPicData.add("minus");
                                }
                                img_grid.setVisibility(View.VISIBLE);
                                mPicAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(mContext,mContext.getString(R.string.op_error),Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // An empty or missing selection leaves the grid untouched and shows no
                            // toast.
                            ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
                            if(selectPics != null && selectPics.size() > 0){
                                mPicData.remove("plus");
                                mPicData.remove("minus");

                                mPicData.addAll(selectPics);
                                mPicData.add("plus");
                                if(mPicData.size() > 1){
                                    mPicData.add("minus");
                                }
                                img_grid.setVisibility(View.VISIBLE);
                                mPicAdapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        Toast.makeText(mContext,getResources().getString(R.string.op_error),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_PIC_CHANGE:
                    // The viewer returns the pictures that remain. The list is rebuilt from them,
                    // so an empty return gives just ["plus"], since its size of 1 suppresses
                    // "minus".
                    ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                    mPicData.clear();
                    mPicData.addAll(mUrls);
                    mPicData.add("plus");
                    if(mPicData.size() > 1){
                        mPicData.add("minus");
                    }
                    mPicAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }

    /**
     * Writes the edited state into mTerminalInfoModel, then builds and posts the update. The model
     * is changed before the request, so it keeps the edits even if the request fails.
     */
    private void doUpdateTerminal(){
        isSubmit = true;

        // The updated model is sent in the success broadcast, so other screens receive these
        // values.
        mTerminalInfoModel.setName(detail_terminal_name.getText().toString());
        mTerminalInfoModel.setTerminalType(terminalType);
        mTerminalInfoModel.setGrade(terminalCategory);
        mTerminalInfoModel.setSampleFlag(sampleFlag);
        mTerminalInfoModel.setIsCompensation(compensationFlag);
        mTerminalInfoModel.setLongSales(longSaleFlag);
        mTerminalInfoModel.setPromoteFlag(promoteFlag);
        mTerminalInfoModel.setExpressAddress(detail_express_address.getText().toString());
        mTerminalInfoModel.setAddress(addressName);
        mTerminalInfoModel.setAddressTitle(addressTitle);
        mTerminalInfoModel.setPointX(pointX);
        mTerminalInfoModel.setPointY(pointY);
        mTerminalInfoModel.setPointAreaCode(pointAreaCode);
        mTerminalInfoModel.setRemarks(detail_remark.getText().toString());


        // versionFlag, uuid and the edited fields are sent as request parameters. Optional text
        // fields are left out when empty.
        String url = URLList.getFullUrl("/rest/terminal/update-terminalinfo.json");
        XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
        params.put("versionFlag",2);
        params.put("uuid",mTerminalInfoModel.getUuid());
        params.put("name",detail_terminal_name.getText().toString());
        params.put("terminalType",terminalType);
        if(!TextUtils.isEmpty(terminalCategory)) {
            params.put("grade", terminalCategory);
        }
        params.put("sampleFlag", sampleFlag);
        params.put("isCompensation",compensationFlag);
        params.put("longSales", longSaleFlag);
        params.put("promoteFlag", promoteFlag);
        params.put("expressAddress",detail_express_address.getText().toString());
        if(!TextUtils.isEmpty(addressTitle)) {
            params.put("addressTitle", addressTitle);
        }
        if(!TextUtils.isEmpty(addressName)) {
            params.put("address", addressName);
        }
        if(!TextUtils.isEmpty(pointAreaCode)) {
            params.put("pointAreaCode", pointAreaCode);
        }
        params.put("pointX",pointX);
        params.put("pointY",pointY);
        params.put("remarks",detail_remark.getText().toString());
        // State and commId are passed through from the loaded model, since this screen does not
        // edit them. grade is put again from the model, which by now holds terminalCategory.
        params.put("state",mTerminalInfoModel.getState());
        params.put("grade",mTerminalInfoModel.getGrade());
        params.put("commId",mTerminalInfoModel.getCommId());

        // Each original media item whose URL is no longer in mPicData has its media id collected
        // for deletion; for example, removing one of two server pictures yields one id.
        List<AudioModel> oldList = mTerminalInfoModel.getMediaList();
        List<String> deletePics = new ArrayList<String>();
        if(mPicData != null && oldList != null) {
            for(int i=0;i<oldList.size();i++){
                if(!mPicData.contains(oldList.get(i).getUrl())){
                    mPicData.remove(oldList.get(i).getUrl());
                    deletePics.add(oldList.get(i).getMediaId());
                }
            }
        }
        // Ids are joined with a trailing comma, so ids a and b become "a,b,". No deletions send an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (String str : deletePics) {
            sb.append(str).append(",");
        }
        params.put("deletedMediaIds",sb.toString());
        // Only local files are uploaded. Markers and entries starting with "http", which are
        // already on the server, are skipped.
        if(mPicData != null && mPicData.size() > 0){
            for(int i=0;i<mPicData.size();i++){
                String uri = mPicData.get(i);
                //跳过“plus”、“minus”标记和已上传的网络图片
                if(uri.equals("minus") || uri.equals("plus") || uri.startsWith("http")){
                    continue;
                }
                // The key uses the index in mPicData, so numbering can skip values; for example,
                // [http-url, /local.jpg, "plus", "minus"] uploads "pic1" only.
                params.put("pic"+i,BitmapUtils.inputStreamBitmap(mPicData.get(i)),mPicData.get(i));
            }
        }
        LogUtils.i("发送请求：\n" + url + "?" + params.toString());

        // With no network the request is not sent, so isSubmit must be reset here or the done
        // action would stay blocked.
        if(XHttpHelper.checkHttp(mContext)) {

            XHttpClient.post(url, params, true, false, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, true,getString(R.string.loading), false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("responseBody === " + responseBody);
                    // A non-null payload from checkError is treated as success. Otherwise no
                    // success toast, result or broadcast is produced.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.loading_fail));
                    if (payload != null) {
                        ToastUtils.show(mContext,R.string.terminal_update_success,Toast.LENGTH_LONG);
                        setResult(RESULT_OK);
                        // Broadcasts the action this activity also listens on, with type 103. The
                        // receiver only handles 102 and 104, so it ignores its own message.
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE);
                        intent.putExtra("model",mTerminalInfoModel);
                        intent.putExtra("type",103);
                        sendBroadcast(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    ToastUtils.show(mContext,R.string.terminal_update_fail,Toast.LENGTH_LONG);
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure and clears the guard, so the user can retry
                    // after a failed save.
                    isSubmit = false;
                    super.onFinish();
                }
            });
        }else{
            isSubmit = false;
        }
    }

    //联系人修改或删除立即刷新
    BroadcastReceiver updateContactReceiver = new BroadcastReceiver() {
        // Receives contact changes broadcast on BROADCAST_INTENT_TERMINAL_UPDATE. Type 102 copies
        // edited fields into the matching contact; type 104 removes it.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                int updateType = intent.getIntExtra("type",0);
                // Matches by uuid. The header row has no uuid and is skipped, and the adapter is
                // refreshed after each match.
                if(updateType == 102){
                    TerminalContactModel terminalContactModel = intent.getParcelableExtra("contact");
                    if(terminalContactModel != null){
                        if(mContactModels != null) {
                            for(TerminalContactModel model : mContactModels){
                                if(!TextUtils.isEmpty(model.getUuid())) {
                                    if (model.getUuid().equals(terminalContactModel.getUuid())) {
                                        model.setUrl(terminalContactModel.getUrl());
                                        model.setContactTel(terminalContactModel.getContactTel());
                                        model.setRemarks(terminalContactModel.getRemarks());
                                        model.setContactName(terminalContactModel.getContactName());
                                        model.setContactJob(terminalContactModel.getContactJob());
                                        mContactAdapter.updateDate(mContactModels);
                                    }
                                }
                            }
                        }
                    }
                }else if(updateType == 104){
                    //删除联系人
                    TerminalContactModel terminalContactModel = intent.getParcelableExtra("contact");
                    // Removes the first contact whose uuid matches the broadcast contact.
                    if(terminalContactModel != null){
                        if(mContactModels != null) {
                            for(TerminalContactModel model : mContactModels){
                                if(!TextUtils.isEmpty(model.getUuid())) {
                                    if (model.getUuid().equals(terminalContactModel.getUuid())) {
                                        // The method returns straight after the removal.
                                        // Continuing the for-each loop over a list that was just
                                        // changed would throw ConcurrentModificationException.
                                        mContactModels.remove(model);
                                        mContactAdapter.updateDate(mContactModels);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
