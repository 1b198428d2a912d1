/*
 * Lets a group member view and edit one group's settings: name, avatar, description, visibility
 * range, the invitation flag, ownership transfer and dissolution. The group arrives as a
 * parcelable "model" extra. initData draws it, with each row shown or enabled according to
 * PermissionUtils for the current user. Every successful server change updates the in-memory
 * GroupModel, writes it through GroupDBHelper, and broadcasts the group id on the group filter.
 * The activity's own receiver also listens on that filter, so each such broadcast can come back to
 * updateView, which reloads the model from the database and redraws it.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.NewPicCropperActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.RangeModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

 public class GroupDetailEditActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request codes for the screens started from here. 1023, 1024 and 1025 (ConstantParams'
     * cropper, camera and picture chooser codes) are also used further down, so new codes must
     * not reuse those values.
     */
    private static final int REQ_GROUP_DESC_EDIT = 10001;
    /**
     * Request code for GroupVisibleActivity, checked in onActivityResult like the other request
     * codes, despite its RESULT_ prefix.
     */
    private static final int RESULT_VISIBLE = 10002;
    private static final int REQ_GROUP_TRANSFER = 10003;
    
    private ImageView mImg;
    private TextView mName;
    private TextView mDesc;
    private View mBtnDesc;
    private View mBtnTransfer;
    private View mBtnInvite;
    private ImageView mInviteImage;
    /**
     * The group being edited. It is replaced whole by updateView (database reload) and by the
     * visibility result, so any reference held elsewhere can go stale.
     */
    private GroupModel mGroupModel;
    private View mBtnPortrait;
    
    private TextView tvVisibleName;
    private RelativeLayout relVisibleCircle;
    /**
     * Makes initData compute the visibility label from the model only once. Later redraws from
     * updateView keep whatever label onActivityResult set after a visibility change.
     */
    private boolean isFirst = true;
    
    /**
     * Comma-joined names and ids of the visible range. getRangeName or the visibility result fills
     * them, and they are passed to GroupVisibleActivity so it opens with the current selection.
     */
    private String rangeNames = "";
    private String rangeIds = "";

    /**
     * Only completion does anything: the loaded bitmap is swapped for ImageUtils' small drawable.
     * A failed or cancelled load leaves the ImageView showing what it had before.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView)view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_edit);
        setTitle(R.string.group_manage);
        // If the extra is missing, no view is bound and mGroupModel stays null. The receiver below
        // tests for that null before doing anything.
        mGroupModel = getIntent().getParcelableExtra("model");
        if (mGroupModel != null) {
            initView();
        }
        // Registered whether or not a model arrived. onDestroy unregisters it, so the two calls
        // must stay paired.
        mContext.registerReceiver(receiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
    }

    private void initView() {
        mImg = (ImageView) findViewById(R.id.img);
        mName = (TextView) findViewById(R.id.name);
        mDesc = (TextView) findViewById(R.id.desc);
        mBtnTransfer = findViewById(R.id.btn_transfer);
        tvVisibleName = (TextView) findViewById(R.id.tvVisibleName);
        mBtnInvite = findViewById(R.id.btn_invite);
        mInviteImage = (ImageView) findViewById(R.id.invite_img);
        relVisibleCircle = (RelativeLayout)findViewById(R.id.relVisibleCircle);
        mBtnDesc = findViewById(R.id.btn_desc);
        mBtnPortrait = findViewById(R.id.btn_portrait);
        
        findViewById(R.id.img).setOnClickListener(this);
        findViewById(R.id.btn_name).setOnClickListener(this);
        mBtnPortrait.setOnClickListener(this);
        mBtnDesc.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);
        relVisibleCircle.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);
        // initData must run after the listeners are set. In Android, setOnClickListener makes a
        // view clickable, so the setClickable(false) calls in initData only hold if they come
        // later.
        initData();
    }

    private void initData() {
    	// The visibility label is chosen here only on the first call. Public groups whose range
    	// type is ORG, COMPANY or GROUP_COMPANY show the joined range names, and every other case
    	// shows the private note.
    	if(isFirst){
    		isFirst = false;
    		//获取可见范围最初的RangeName
    		if (mGroupModel.getPublicFlag() == 0) {
                tvVisibleName.setText(getString(R.string.group_private_note));
            }else{
            	if("ORG".equals(mGroupModel.getRangeType())){//组织范围
            		// getRangeName also fills rangeNames and rangeIds as a side effect. The
            		// visibility row's click handler relies on this.
            		tvVisibleName.setText(getRangeName(mGroupModel.getGroupSoRangeList()));
            	}else if("COMPANY".equals(mGroupModel.getRangeType())){//公司范围
            		tvVisibleName.setText(getRangeName(mGroupModel.getGroupSoRangeList()));
            	}else if("GROUP_COMPANY".equals(mGroupModel.getRangeType())){//集团范围
            		tvVisibleName.setText(getRangeName(mGroupModel.getGroupSoRangeList()));
            	}else{
            		tvVisibleName.setText(getString(R.string.group_private_note));
            	}
            }
    	}
        
        mName.setText(mGroupModel.getName());
        String imgUrl = mGroupModel.getThumAvatar();
        // With no thumbnail URL, no load is started and the image view keeps its layout default.
        if (!TextUtils.isEmpty(imgUrl)) {
        	ImageLoader.getInstance().displayImage(imgUrl, mImg, imageLoadListener);
        }

        String desc = mGroupModel.getDesc();
        if (TextUtils.isEmpty(desc)) {
            mDesc.setText(R.string.group_desc_default);
        }
        else {
            mDesc.setText(desc);
        }

        // The arrow hint and clickability follow the rename permission on every redraw, so a
        // permission change picked up by updateView takes effect here.
        if (!PermissionUtils.canAlterNameAtGroup(mUserId, mGroupModel)) {
        	findViewById(R.id.name_right).setVisibility(View.GONE);
        	findViewById(R.id.btn_name).setClickable(false);
        }else{
        	findViewById(R.id.name_right).setVisibility(View.VISIBLE);
        	findViewById(R.id.btn_name).setClickable(true);
        }

        if (PermissionUtils.canAlterDescAtGroup(mUserId, mGroupModel)) {
            mBtnDesc.setClickable(true);
            mBtnDesc.findViewById(R.id.desc_right).setVisibility(View.VISIBLE);
        }
        else {
            mBtnDesc.setClickable(false);
            mBtnDesc.findViewById(R.id.desc_right).setVisibility(View.GONE);
        }

        boolean canTransfer = PermissionUtils.canTransferGroup(mUserId, mGroupModel);
        mBtnTransfer.setVisibility(canTransfer ? View.VISIBLE : View.GONE);

        boolean canSetPublic = PermissionUtils.canSetGroupPublic(mUserId, mGroupModel);
        relVisibleCircle.setVisibility(canSetPublic ? View.VISIBLE : View.GONE);
        // For ORG-type groups the visibility row may still be shown, but it cannot be tapped and
        // its arrow is hidden. getType must not return null, since equals is called on it.
        if(mGroupModel.getType().equals("ORG")){
        	relVisibleCircle.setClickable(false);
        	findViewById(R.id.ivTwoRightArrow).setVisibility(View.GONE);
        }else{
        	relVisibleCircle.setClickable(true);
        }

        boolean canSetInvite = PermissionUtils.canSetGroupInvite(mUserId, mGroupModel);
        mBtnInvite.setVisibility(canSetInvite ? View.VISIBLE : View.GONE);

        // Only the value 1 shows the save_1 image; 0 and any other value show save_0.
        if (1 == mGroupModel.getInvitationFlag()) {
            mInviteImage.setBackgroundResource(R.drawable.save_1);
        }
        else  {
            mInviteImage.setBackgroundResource(R.drawable.save_0);
        }
        
    }
    
    /**
     * Rebuilds rangeNames and rangeIds from the list, skips null entries, and returns the names.
     * Example: entries A (id 3) and B (id 7) give "A,B" and "3,7". A null or empty list, or one
     * holding only nulls, leaves both fields empty.
     */
    private String getRangeName(List<RangeModel> list){
    	rangeNames = "";
    	rangeIds = "";
    	
    	if(list == null || list.size() == 0){
    		return "";
    	}
    	
    	if(list != null && list.size() > 0){
    		int size = list.size();
    		RangeModel model = null;
    		for (int i = 0; i < size; i++) {
				model = list.get(i);
				if(model != null){
					rangeNames += model.getName() + ",";
					rangeIds += model.getId() + ",";
				}
			}
    		// Drops the trailing comma the loop adds after the last entry. Both strings gain
    		// entries together, so checking the names alone is enough to trim the ids too.
    		if (rangeNames.length() > 0) {
    			rangeNames = rangeNames.substring(0, rangeNames.length() - 1);
    			rangeIds = rangeIds.substring(0, rangeIds.length() - 1);
    		}
    	}
    	return rangeNames;
    }

    @Override
    public void onClick(View v) {
    	// Taps that come too fast after the previous one are dropped, which keeps a double tap
    	// from opening a screen or sending a request twice.
    	if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
        	case R.id.img:
	            {
	                // Passes both the original and the thumbnail avatar URLs, along with the
	                // tapped view's size, to the full-size image screen. The zoom_in animation
	                // starts from there.
	                Intent it = ConstantParams.getBigImageIntent(mContext, mGroupModel.getOriAvatar(), mGroupModel.getThumAvatar(), v.getWidth(), v.getHeight());
	                startActivity(it);
	                overridePendingTransition(R.anim.zoom_in, 0);
	            }
	            break;
	        case R.id.btn_name:
	            doName();
	            break;
	        case R.id.btn_portrait:
	            showAttachDialog();
	            break;
	        case R.id.btn_desc:
	            {
	                Intent it = new Intent(mContext, GroupDescribeActivity.class);
	                it.putExtra("desc", mGroupModel.getDesc());
	                // The edited text comes back in onActivityResult under "desc" and is sent to
	                // the server by doDesc.
	                startActivityForResult(it, REQ_GROUP_DESC_EDIT);
	            }
	            break;
	        case R.id.btn_invite:
	            doHttpInvitePublic();
	            break;
	        case R.id.relVisibleCircle:
	        	Intent intent = new Intent();
        		intent.setClass(this, GroupVisibleActivity.class);
        		intent.putExtra("rangeNames", rangeNames);
        		intent.putExtra("rangeIds", rangeIds);
        		intent.putExtra("mGroupModel", mGroupModel);
        		// The returned intent carries a full replacement GroupModel plus new rangeNames
        		// and rangeIds, which onActivityResult applies.
        		startActivityForResult(intent,RESULT_VISIBLE);

	            break;
	        case R.id.btn_transfer:
	            {
	                Intent it = new Intent(mContext, GroupDetailTransferActivity.class);
	                it.putExtra("model", mGroupModel);
	                // Any OK result from the transfer screen closes this activity.
	                startActivityForResult(it, REQ_GROUP_TRANSFER);
	            }
	            break;
	        case R.id.btn_dissolve:
	            doGroupDissolve();
	            break;
        	}
    }

    private void doGroupDissolve() {
        // The confirmation message is built by joining the hint prefix, the group name and the
        // suffix string. Only the confirm button triggers the request; cancel just closes the
        // dialog.
        DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.group_dissolve), mContext.getResources().getString(R.string.group_dissolve_hint_yin) + mGroupModel.getName() + mContext.getResources().getString(R.string.yin_ma), mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doHttpGroupDissolve();
                    }
                }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void doHttpInvitePublic() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/update-group-invitationflag.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            // Sends the opposite of the current flag: 0 sends 1, and any non-zero value sends 0.
            // Nothing changes locally until the server answers.
            params.put("invitationFlag", mGroupModel.getInvitationFlag() == 0 ? 1 : 0);
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                                // Flips the local flag the same way the request did. For example,
                                // 0 becomes 1 with the save_1 image, then the timestamp is bumped,
                                // the model saved and the id broadcast.
                                if (mGroupModel.getInvitationFlag() == 0) {
                                	mGroupModel.setInvitationFlag(1);
                                    mInviteImage.setBackgroundResource(R.drawable.save_1);
                                }
                                else {
                                	mGroupModel.setInvitationFlag(0);
                                    mInviteImage.setBackgroundResource(R.drawable.save_0);
                                }
                                mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();
                                Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                it.putExtra("id", mGroupModel.getId());
                                mContext.sendBroadcast(it);
                            }
                        }
                    });
        }
    }

    private void doHttpGroupDissolve() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/delete-group.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        // Marks the group as deleted and dissolved locally and saves it. The
                        // broadcast adds delete=1, and the group's messages are removed before
                        // this screen closes.
                        mGroupModel.setDelete(1);
                        mGroupModel.setDissolutionFlag(1);
                        GroupDBHelper groupDB = GroupDBHelper.getInstance();
                        groupDB.openDatabase();
                        groupDB.updateGroup(mGroupModel);
                        groupDB.closeDatabase();
                        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                        it.putExtra("id", mGroupModel.getId());
                        it.putExtra("delete", 1);
                        mContext.sendBroadcast(it);
                        MessageHelper.doDelGroupMessage(mContext, mGroupModel.getId());
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Opens a dialog with the current name preselected to its end. Confirming an unchanged name
     * only shows the OK toast. A name rejected by StringUtils.checkName shows the error toast, and
     * no request is sent.
     */
    private void doName() {
    	//查看或更改群名称界面
    	View mDialogEditView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
    	final EditText mDialogEdit = (EditText) mDialogEditView.findViewById(R.id.edit);
    	mDialogEdit.setText(mGroupModel.getName());
    	mDialogEdit.setSelection(mDialogEdit.length());
    	
        DialogUtils.createCustomDialog(
            mContext,
            true,
            0,
            R.string.group_alter_name_note,
            mDialogEditView,
            R.string.sure,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String updateStr = mDialogEdit.getText().toString();
                    if(updateStr.equals(mGroupModel.getName())){
                    	Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                    }else{
                    	 if (!StringUtils.checkName(updateStr)){
                         	Toast.makeText(mContext, mContext.getString(R.string.group_alter_name_error_note), Toast.LENGTH_SHORT).show();
                         }else{
                        	 String url = URLList.getFullUrl("/rest/group/update-name.json");
                             XHttpParams params = new XHttpParamsWithToken(mContext);
                             params.put("groupId", mGroupModel.getId());
                             params.put("newName", updateStr);
                             
                             XHttpClient.post(url, params,
                                     new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                                 @Override
                                 public void onSuccess(int statusCode, Header[] header, String responseBody) {
                                     JSONObject payload = XHttpHelper.checkError(mContext,responseBody);
                                     if (payload != null) {
                                         mName.setText(updateStr);
                                         Toast.makeText(mContext, mContext.getString(R.string.op_ok),Toast.LENGTH_SHORT).show();
                                         // After success the name is marked as explicitly set
                                         // (named=1) and saved. A second broadcast on the message
                                         // filter lets message screens redraw the new name.
                                         mGroupModel.setName(updateStr);
                                         mGroupModel.setNamed(1);
                                         mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                                         GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                         groupDB.openDatabase();
                                         groupDB.updateGroup(mGroupModel);
                                         groupDB.closeDatabase();
                                         Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                         it.putExtra("id", mGroupModel.getId());
                                         mContext.sendBroadcast(it);
                                         mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
                                     }
                                 }
                             });
                         }
                    }
                    
                }
            }, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
    	
    }

    private void showAttachDialog() {
        DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.select_avatar_source), R.array.menu_pic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 opens the camera and item 1 the picture chooser. Both results come
                    // back to onActivityResult, which sends the chosen image on to the cropper.
                    switch (which) {
                        case 0:
                            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // The camera writes to the URI from PhotoUtils. On return,
                            // onActivityResult reads the path from SharedUtils under "imgFile"
                            // rather than from the result intent.
                            cameraIntent.putExtra("output", PhotoUtils.getCameraStrImgCachePathUri(mContext));
                            cameraIntent.putExtra("android.intent.extra.videoQuality", 1);
                            startActivityForResult(cameraIntent, ConstantParams.PiC_FROM_CAMERA);
                            break;
                        case 1:
                            ArrayList<String> chooseUrlList = new ArrayList<String>();
                            // The list is created just above, so currentPicNum is always 0 here.
                            int currentPicNum = chooseUrlList.size();
                            Intent intents = ConstantParams.getChooseImageIntent(mContext, currentPicNum, "MineDetailEditActivity", 1);
                            startActivityForResult(intents, ConstantParams.PiC_FROM_ALBUM);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
    }
    /**
     * Called with the avatar string returned by the cropper. The thumbnail is reloaded from the
     * updated model, the model is saved, and both the group and the message filters are notified.
     */
    public void updateAvatar(String avatar) {
    	mGroupModel.setAvatar(avatar);
    	ImageLoader.getInstance().displayImage(mGroupModel.getThumAvatar(), mImg, imageLoadListener);
    	GroupDBHelper groupDB = GroupDBHelper.getInstance();
        groupDB.openDatabase();
        groupDB.updateGroup(mGroupModel);
        groupDB.closeDatabase();
        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
        it.putExtra("id", mGroupModel.getId());
        mContext.sendBroadcast(it);
        mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK is ignored without a message, including a cancel
        // from any of the screens started here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_GROUP_DESC_EDIT) {
                // Assumes the description screen always returns an intent; a null data would throw
                // here.
                String desc = data.getStringExtra("desc");
                doDesc(desc);
            } else if(requestCode == REQ_GROUP_TRANSFER){
            	finish();
            }
            else if(requestCode == ConstantParams.PiC_CROPPER) {//图像编辑
            	// Any exception from reading the cropper's result or saving the avatar is printed
            	// rather than crashing the screen.
            	try{
            		String data2 = data.getStringExtra("avatar");
            		updateAvatar(data2);
            	}catch (Exception e) {
            		e.printStackTrace();
				}
            }else if (requestCode == ConstantParams.PiC_FROM_CAMERA ||requestCode == ConstantParams.PiC_FROM_ALBUM) {
                Intent intent = new Intent(mContext, NewPicCropperActivity.class);
                String imgPath = null;
                if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
                    imgPath = SharedUtils.getString(mContext, "imgFile");
                } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
                    // The album result must carry "imgPath". Both branches read the same extra,
                    // whatever the isFromCamera value is.
                    if (data != null) {
                        boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                        if (isFromCamera) {
                            imgPath = data.getStringExtra("imgPath");
                        }else{
                            imgPath = data.getStringExtra("imgPath");
                        }
                    } else {
                        // When the album returns no intent, this toast appears and the null-path
                        // check below shows a second one before returning.
                        Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                    }
                }
                // A missing path is reported, and the cropper is not started.
                if (imgPath == null) {
                    Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.putExtra("path", imgPath);
                // The cropper gets the image path, type 1 and the group id in a nested bundle. Its
                // result comes back under the PiC_CROPPER branch above with an "avatar" extra.
                intent.putExtra("type", 1);
                Bundle b = new Bundle();
                b.putString("groupId", mGroupModel.getId());
                intent.putExtra("bundle", b);
                startActivityForResult(intent, ConstantParams.PiC_CROPPER);
            } else if(requestCode == RESULT_VISIBLE){//修改可见范围
            	if(data != null){
            		// The whole model is replaced by the one the visibility screen returned, so
            		// later saves and redraws use its flags and range.
            		mGroupModel = data.getParcelableExtra("mGroupModel");
	            	rangeNames = data.getStringExtra("rangeNames");
	            	rangeIds = data.getStringExtra("rangeIds");
            		// publicFlag 0 shows the private note. For 1, the returned range names are
            		// shown for the three known range types, and the private note for any other
            		// type. Any other publicFlag value leaves the label unchanged.
            		if (mGroupModel.getPublicFlag() == 0) {
	                    tvVisibleName.setText(getString(R.string.group_private_note));
	                }else if(mGroupModel.getPublicFlag() == 1){
	                	if("ORG".equals(mGroupModel.getRangeType())){//组织范围
                    		tvVisibleName.setText(rangeNames);
                    	}else if("COMPANY".equals(mGroupModel.getRangeType())){//公司范围
                    		tvVisibleName.setText(rangeNames);
                    	}else if("GROUP_COMPANY".equals(mGroupModel.getRangeType())){//集团范围
                    		tvVisibleName.setText(rangeNames);
                    	}else{
                    		tvVisibleName.setText(getString(R.string.group_private_note));
                    	}
	                }
            	}
            } else {
                Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * desc must not be null, since equals is called on it. The params are built before the
     * unchanged check, but an unchanged text only shows the OK toast and posts nothing.
     */
    private void doDesc(final String desc) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/update-descript.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            params.put("descript", desc);
            if (desc.equals(mGroupModel.getDesc())) {
            	Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
            } else {
                XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, String responseBody) {
                        JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                        if (payload != null) {
                            Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                            mGroupModel.setDesc(desc);
                            // An empty description saved on the server is shown as the default
                            // description text, the same way initData shows it.
                            if (TextUtils.isEmpty(desc)) {
                                mDesc.setText(R.string.group_desc_default);
                            }
                            else{
                                mDesc.setText(desc);
                            }
                            mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                            GroupDBHelper groupDB = GroupDBHelper.getInstance();
                            groupDB.openDatabase();
                            groupDB.updateGroup(mGroupModel);
                            groupDB.closeDatabase();
                            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                            it.putExtra("id", mGroupModel.getId());
                            mContext.sendBroadcast(it);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs for any group broadcast whose "id" matches this group according to
     * StringUtils.containInIds. That includes the broadcasts this activity sends itself after each
     * edit.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            if ((mGroupModel != null) && StringUtils.containInIds(mGroupModel.getId(), id)) {
                updateView();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Reloads the group by id from the database. If the row is gone, the activity finishes. If it
     * is marked deleted, a dialog is shown when the screen is resumed; otherwise the activity
     * finishes.
     */
    public void updateView() {
        GroupDBHelper groupDB = GroupDBHelper.getInstance();
        groupDB.openDatabase();
        mGroupModel = groupDB.getGroup(mGroupModel.getId());
        groupDB.closeDatabase();
        if (mGroupModel == null) {
            finish();
        }
        else {
            if (1 == mGroupModel.getDelete()) {
                if (isResumed) {
                    Bundle b = new Bundle();
                    b.putString("title", mContext.getString(R.string.hint));
                    b.putString("message", mContext.getString(R.string.group_delete_hint));
                    showMyDialog(1, b);
                }
                else {
                	finish();
                }
            }
            // Still runs after the deleted branch. Because isFirst is already false, the
            // visibility label keeps its current text while the other rows are redrawn from the
            // reloaded model.
            initData();
        }
    }

}
