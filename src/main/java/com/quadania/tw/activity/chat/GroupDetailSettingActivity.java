/*
 * Shows and edits the settings of one chat group, taken from the "model" parcelable extra, and
 * keeps the server, the local group table and other screens in step. Each toggle or edit posts to
 * a REST endpoint. Only when XHttpHelper.checkError returns a non-null object does it flip the
 * field on mGroupModel, redraw its switch, write the model through GroupDBHelper and broadcast
 * BROADCAST_INTENT_FILTER_GROUP with the group id. This activity also listens for that broadcast,
 * reloads the group from the database and re-runs initData. Child screens for description, labels,
 * avatar and visibility report back through onActivityResult, and sharing first fetches a share
 * link.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.NewPicCropperActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.square.LabelActivity;
import com.quadania.tw.adapter.CommonAddGridAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.FindLabelModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.RangeModel;
import com.quadania.tw.utils.ClipboardUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.MustSharePopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All clickable rows are wired to this activity, so every tap arrives in the single onClick switch
 * below.
 */
public class GroupDetailSettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. RESULT_VISIBLE is used as the request code for
     * GroupVisibleActivity, not as a result code.
     */
    private static final int REQ_GROUP_DESC_EDIT = 10001;
    private static final int RESULT_VISIBLE = 10002;
    private static final int REQ_SET_LABELS = 10012;

    /**
     * The group being shown. The receiver and the visibility result can replace it with a new
     * object, and the network callbacks read this field when they run, not when the request was
     * sent.
     */
    private GroupModel mGroupModel;
    /**
     * Views for the manage section are bound only by initManageView, so they stay null when the
     * user cannot manage the group.
     */
    private View mBtnShare, mBtnSave, mBtnChatTop, mBtnSilent, mLayoutManageInfo, mLayoutManageAction, mBtnQuit, mBtnDissolve, mBtnNick;
    private View mBtnTransfer, mBtnPortrait, mBtnDesc, mBtnInvite, mBtnLabel;
    private ImageView mSaveImage, mChatTopImage, mSilentImage, mImg, mInviteImage, mNickImage;

    private TextView mName, mDesc, mLabel;
    /**
     * mlabels holds the parsed label objects from the server. mlabelsData holds only their names
     * and is the list handed to LabelActivity; it is replaced on every fetch and on every label
     * result.
     */
    private List<FindLabelModel> mlabels;
    private List<String> mlabelsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the model is read and stays registered even when the
        // model is missing; onDestroy unregisters it without a condition, so both calls must stay
        // paired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_setting);
        setTitle(R.string.group_setting);

        mContext.registerReceiver(receiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));

        // With no "model" extra nothing is bound or loaded, and the receiver ignores broadcasts
        // because it checks mGroupModel for null first.
        mGroupModel = getIntent().getParcelableExtra("model");
        if (mGroupModel != null) {
            initView();
        }
    }

    /**
     * Binds the rows every member sees and hands off to initData. Only onCreate calls it, and only
     * with a non-null model.
     */
    private void initView() {
        mBtnLabel = findViewById(R.id.btn_label);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnChatTop = findViewById(R.id.btn_top);
        mBtnSilent = findViewById(R.id.btn_silent);
        mBtnNick = findViewById(R.id.btn_show_nick);
        mLayoutManageInfo = findViewById(R.id.layout_manage_info);
        mLayoutManageAction = findViewById(R.id.layout_manage_action);
        mBtnQuit = findViewById(R.id.btn_quit);
        mBtnDissolve = findViewById(R.id.btn_dissolve);

        mSaveImage = (ImageView) findViewById(R.id.save_img);
        mChatTopImage = (ImageView) findViewById(R.id.top_img);
        mSilentImage = (ImageView) findViewById(R.id.silent_img);
        mNickImage = (ImageView) findViewById(R.id.nick_img);

        mLabel = (TextView)findViewById(R.id.text_label);

        // Listeners are attached once here. initData may run many times and does not attach them
        // again.
        mBtnSave.setOnClickListener(this);
        mBtnChatTop.setOnClickListener(this);
        mBtnSilent.setOnClickListener(this);
        mBtnNick.setOnClickListener(this);
        mBtnQuit.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnLabel.setOnClickListener(this);
        mBtnDissolve.setOnClickListener(this);
        initData();
    }

    /**
     * Binds the admin-only rows and then fills them. initData calls this on every pass where
     * canManage is true, so listeners are set again and initManageData runs again on each reload.
     */
    private void initManageView() {
        mImg = (ImageView) findViewById(R.id.img);
        mName = (TextView) findViewById(R.id.name);
        mDesc = (TextView) findViewById(R.id.desc);
        mBtnTransfer = findViewById(R.id.btn_transfer);
        tvVisibleName = (TextView) findViewById(R.id.tvVisibleName);
        mBtnInvite = findViewById(R.id.btn_invite);
        mInviteImage = (ImageView) findViewById(R.id.invite_img);
        relVisibleCircle = (RelativeLayout) findViewById(R.id.relVisibleCircle);
        mBtnDesc = findViewById(R.id.btn_desc);
        mBtnPortrait = findViewById(R.id.btn_portrait);
        // Tapping the avatar image opens the large-image viewer, while the separate portrait row
        // opens the camera or gallery chooser.
        findViewById(R.id.img).setOnClickListener(this);
        findViewById(R.id.btn_name).setOnClickListener(this);
        mBtnPortrait.setOnClickListener(this);
        mBtnDesc.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);
        relVisibleCircle.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);
        initManageData();
    }

    /**
     * Ensures the visibility label is computed from the model only once. After that it is kept by
     * the RESULT_VISIBLE branch of onActivityResult, so a reload from the receiver does not
     * overwrite it.
     */
    private boolean isFirst = true;
    private void initManageData() {
        if (isFirst) {
            isFirst = false;
                //默认显示群内私密
                if (mGroupModel.getPublicFlag() == 0) {
                    tvVisibleName.setText(getString(R.string.group_private_note));
                } else {
                    if (("ORG").equals(mGroupModel.getRangeType())){
                        tvVisibleName.setText(getRangeName(mGroupModel.getGroupSoRangeList()));
                    } else if (("COMPANY").equals(mGroupModel.getRangeType())) {
                        tvVisibleName.setText(getRangeName(mGroupModel.getGroupSoRangeList()));
                    } else if (("GROUP_COMPANY").equals(mGroupModel.getRangeType())) {
                        tvVisibleName.setText(getRangeName(mGroupModel.getGroupSoRangeList()));
                    } else {
                        tvVisibleName.setText(getString(R.string.group_private_note));
                    }
                }

        }

        // Name, avatar and description are refreshed on every call, so a reload shows database
        // values.
        mName.setText(mGroupModel.getName());
        String imgUrl = mGroupModel.getThumAvatar();
        // An empty thumbnail URL skips the load and leaves whatever the ImageView already shows.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, mImg, imageLoadListener);
        }

        String desc = mGroupModel.getDesc();
        if (TextUtils.isEmpty(desc)) {
            mDesc.setText(R.string.group_desc_default);
        } else {
            mDesc.setText(desc);
        }

        // These setClickable calls must run after the listeners in initManageView, because
        // View.setOnClickListener makes a view clickable again. Reversing that order would leave
        // forbidden rows tappable.
        if (!PermissionUtils.canAlterNameAtGroup(mUserId,mGroupModel)) {
            findViewById(R.id.name_right).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_name).setClickable(false);
        } else {
            findViewById(R.id.name_right).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_name).setClickable(true);
        }
        // For the description row the arrow is removed with GONE, whereas the name arrow above
        // only becomes INVISIBLE and keeps its space.
        if (PermissionUtils.canAlterDescAtGroup(mUserId,mGroupModel)) {
            mBtnDesc.setClickable(true);
            mBtnDesc.findViewById(R.id.desc_right).setVisibility(View.VISIBLE);
        } else {
            mBtnDesc.setClickable(false);
            mBtnDesc.findViewById(R.id.desc_right).setVisibility(View.GONE);
        }

        // Transfer, visibility and invitation rows are hidden entirely when the current user lacks
        // the matching permission.
        boolean canTransfer = PermissionUtils.canTransferGroup(mUserId,mGroupModel);
        mBtnTransfer.setVisibility(canTransfer ? View.VISIBLE: View.GONE);
        boolean canSetPublic = PermissionUtils.canSetGroupPublic(mUserId,mGroupModel);
        relVisibleCircle.setVisibility(canSetPublic ? View.VISIBLE : View.GONE);
        boolean canSetInvite = PermissionUtils.canSetGroupInvite(mUserId,mGroupModel);
        mBtnInvite.setVisibility(canSetInvite ? View.VISIBLE : View.GONE);
        // Only invitationFlag 1 shows the on image save_1; every other value shows save_0.
        if (1 == mGroupModel.getInvitationFlag()) {
            mInviteImage.setBackgroundResource(R.drawable.save_1);
        } else {
            mInviteImage.setBackgroundResource(R.drawable.save_0);
        }
    }

    private RelativeLayout relVisibleCircle;
    private TextView tvVisibleName;

    /**
     * Comma-joined range names and ids. They are shared by getRangeName, the extras sent to
     * GroupVisibleActivity and the values returned from it.
     */
    private String rangeNames = "";
    private String rangeIds = "";
    /**
     * Joins names and ids of non-null entries. For example, A with id 3, then null, then B with id
     * 7 gives "A,B" and "3,7". A null or empty list resets both fields and returns "".
     */
    private String getRangeName(List<RangeModel> models) {
        rangeNames = "";
        rangeIds = "";
        if (models == null || models.size() == 0) {
            return "";
        }

        if (models != null && models.size() > 0) {
            int size = models.size();
            for (int i = 0; i < size; i++) {
                RangeModel rangeModel = models.get(i);
                if (rangeModel != null) {
                    rangeNames = rangeNames + rangeModel.getName() + ",";
                    rangeIds = rangeIds + rangeModel.getId() + ",";
                }
            }
            // The trailing comma is cut only if something was appended. If every entry was null,
            // both strings stay "". Both strings grow together, so they are trimmed together.
            if (rangeNames.length() > 0) {
                rangeNames = rangeNames.substring(0,rangeNames.length() - 1);
                rangeIds = rangeIds.substring(0,rangeIds.length() - 1);
            }
        }
        return rangeNames;
    }


    /**
     * Runs once at start and again on each matching broadcast. mlabelsData is reset to an empty
     * list here, so until the label request answers, LabelActivity receives no current labels.
     */
    private void initData() {
        mlabelsData = new ArrayList<String>();

        // Each switch treats 0 as off (save_0) and any other value as on (save_1).
        if (mGroupModel.getContact() == 0) {
            mSaveImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mSaveImage.setBackgroundResource(R.drawable.save_1);
        }

        if (mGroupModel.getSilent() == 0) {
            mSilentImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mSilentImage.setBackgroundResource(R.drawable.save_1);
        }

        if (mGroupModel.getIsChatTop() == 0) {
            mChatTopImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mChatTopImage.setBackgroundResource(R.drawable.save_1);
        }

        if (mGroupModel.getShowNickName() == 0) {
            mNickImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mNickImage.setBackgroundResource(R.drawable.save_1);
        }

        // Save and share depend only on the group model. The remaining checks also take the
        // current user id.
        mBtnSave.setVisibility(PermissionUtils.canSaveAtGroup(mGroupModel) ? View.VISIBLE : View.GONE);
        mBtnShare.setVisibility(PermissionUtils.canShareGroup(mGroupModel) ? View.VISIBLE : View.GONE);

        boolean canDropout = PermissionUtils.canDropoutAtGroup(mUserId,mGroupModel);
        mBtnQuit.setVisibility(canDropout ? View.VISIBLE : View.GONE);
        boolean canDissolve = PermissionUtils.canDissolveGroup(mUserId,mGroupModel);
        mBtnDissolve.setVisibility(canDissolve ? View.VISIBLE: View.GONE);

        // The manage layouts are shown and filled only for managers. Otherwise the admin fields
        // stay unbound and the methods that touch them are reachable only through the hidden rows.
        boolean canManage = PermissionUtils.canManageGroup(mUserId,mGroupModel);
        if (canManage) {
            mLayoutManageInfo.setVisibility(View.VISIBLE);
            mLayoutManageAction.setVisibility(View.VISIBLE);
            initManageView();
        } else {
            mLayoutManageInfo.setVisibility(View.GONE);
            mLayoutManageAction.setVisibility(View.GONE);
        }

        // 获取标签
        doHttpGetLabel();
    }

    @Override
    public void onClick(View v) {
        // Taps that Utils.isFastDoubleClick reports as too quick are dropped, which keeps a double
        // tap from sending a toggle request twice.
        if (!Utils.isFastDoubleClick()) {

            switch (v.getId()) {
                case R.id.img:
                    // The viewer gets both the original and the thumbnail avatar plus the tapped
                    // view's size, and opens with the zoom_in animation.
                    Intent it = ConstantParams.getBigImageIntent(mContext, mGroupModel.getOriAvatar(), mGroupModel.getThumAvatar(
                            ), v.getWidth(), v.getHeight());
                    startActivity(it);
                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;
                case R.id.btn_name:
                    doName();
                    break;
                case R.id.btn_save:
                    doSave();
                    break;
                case R.id.btn_portrait:
                    showAttachDialog();
                    break;
                case R.id.btn_desc:
                    // The edited text comes back under REQ_GROUP_DESC_EDIT and is sent by doDesc.
                    Intent it2 = new Intent(mContext, GroupDescribeActivity.class);
                    it2.putExtra("desc", mGroupModel.getDesc());
                    startActivityForResult(it2, REQ_GROUP_DESC_EDIT);
                    break;
                case R.id.btn_invite:
                    doHttpInvitePublic();
                    break;
                case R.id.relVisibleCircle:
                    // The current range strings and model are passed so the visibility screen
                    // starts from the present choice. It returns an updated model under
                    // RESULT_VISIBLE.
                    Intent intent = new Intent();
                    intent.setClass(this, GroupVisibleActivity.class);
                    intent.putExtra("rangeNames", rangeNames);
                    intent.putExtra("rangeIds", rangeIds);
                    intent.putExtra("mGroupModel", mGroupModel);
                    startActivityForResult(intent, RESULT_VISIBLE);
                    break;
                case R.id.btn_transfer:
                    // The transfer screen is started without a result. Any change it makes reaches
                    // this screen only through the group broadcast.
                    Intent it3 = new Intent(mContext, GroupDetailTransferActivity.class);
                    it3.putExtra("model", mGroupModel);
                    mContext.startActivity(it3);
                    break;
                case R.id.btn_share:
                    showSharePopupWindow();
                    break;
                case R.id.btn_label:
                    Intent it5 = new Intent(mContext, LabelActivity.class);
                    // The names are joined with StringUtils.getIdsFromCollection and sent with
                    // module GROUP. The chosen labels return under REQ_SET_LABELS.
                    if (mlabelsData != null) {
                        String myLabels = StringUtils.getIdsFromCollection(mlabelsData);
                        it5.putExtra("labels", myLabels);
                        it5.putExtra("from", "GROUP");
                        it5.putExtra("module", "GROUP");
                        startActivityForResult(it5, REQ_SET_LABELS);
                    }
                    break;
                case R.id.btn_top:
                    doHttpSetTop();
                    break;
                case R.id.btn_silent:
                    doGroupSilent();
                    break;
                case R.id.btn_show_nick:
                    doGroupNickName();
                    break;
                case R.id.btn_quit:
                    doGroupExit();
                    break;
                case R.id.btn_dissolve:
                    doGroupDissolve();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The direction is fixed before the request. A current isChatTop of 0 calls the setup
     * endpoint; any other value calls the delete endpoint. The final setTop makes the callback
     * apply that same direction even if mGroupModel changed while waiting.
     */
    private void doHttpSetTop() {
        final boolean setTop = mGroupModel.getIsChatTop() == 0;
        if (XHttpHelper.checkHttp(mContext)) {
            String relativeUrl = setTop ? "/rest/group/setup-group-top.json" : "/rest/group/delete-group-top.json";
            String url = URLList.getFullUrl(relativeUrl);
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);

                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        if (setTop) {
                            mGroupModel.setIsChatTop(1);
                            mChatTopImage.setBackgroundResource(R.drawable.save_1);
                        } else {
                            mGroupModel.setIsChatTop(0);
                            mChatTopImage.setBackgroundResource(R.drawable.save_0);
                        }

                        // The server's timestamp becomes chatTopDate. optLong yields 0 when the
                        // key is missing. Unlike the other toggles, this one leaves
                        // lastOperateDatetime untouched.
                        long timestamp = rootObj.optLong("timestamp");
                        mGroupModel.setChatTopDate(timestamp);

                        // The database write comes before the broadcast because the receiver
                        // reloads the group from the database. Broadcasting first would let it
                        // read the old row and redraw the old state.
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


    /**
     * Requests the group's share link, not an image. isWithoutVerify is 1 or 0 as chosen in
     * chooseIsWithoutVerify. groupUrl is read with optString, so a response without it passes ""
     * to the listener. A null listener simply drops the result.
     */
    private void doHttpGetQrCode(int isWithoutVerify, final OnGetShareUrlListener listener) {
        if (XHttpHelper.checkHttp(mContext)) {
            String relativeUrl = "/rest/group/share/grouplink.json";
            String url = URLList.getFullUrl(relativeUrl);
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            params.put("isWithoutVerify", isWithoutVerify);
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody, true);
                    if (rootObj != null) {
                        String getUrl = rootObj.optString("groupUrl");
                        if (listener != null) {
                            listener.onGet(getUrl);
                        }
                    }
                }
            });
        }
    }


    /**
     * Loads the labels bound to this group. Here ownerId comes from mLoginModel, while setLabels
     * sends mUserId.
     */
    private void doHttpGetLabel() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/get-bind-label.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("targetId", mGroupModel.getId());
            params.put("module", "GROUP");
            params.put("ownerId", mLoginModel.getId());
            XHttpClient.get(url,params,new XHttpHandler(mContext,false,mContext.getString(R.string.loading),true){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    JSONObject json = XHttpHelper.checkError(mContext, content,true);
                    if (json != null) {
                        // If labelList is absent, nothing changes, and mlabelsData stays as
                        // initData left it: empty.
                        JSONArray labels = json.optJSONArray("labelList");
                        if (labels != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<FindLabelModel>>() {}.getType();
                            // Gson turns the array into FindLabelModel objects. The names fill
                            // mlabelsData and a space-joined text; for example, labels a and b
                            // display as "a b " with a trailing space.
                            mlabels = gson.fromJson(labels.toString(),type);
                            String str = "";
                            if(mlabels != null){
                                mlabelsData = new ArrayList<String>();
                                for(FindLabelModel label : mlabels){
                                    mlabelsData.add(label.getName());
                                    str += label.getName() + " ";
                                }
                                mLabel.setText(str);
                            }
                        }
                    }
                }
            });

        }

    }


    /**
     * Adds the group to or removes it from the user's contacts. The request asks for the opposite
     * of the current contact value, and on success the local value is flipped the same way.
     */
    private void doSave() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/add-to-my-contact.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            // A contact value of 1 requests 0; any other value requests 1. The callback flips on 0
            // versus non-zero, and for the values 0 and 1 the two rules agree.
            if(mGroupModel.getContact() == 1){
                params.put("inMyContact", 0);
            }else{
                params.put("inMyContact", 1);
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        if (mGroupModel.getContact() == 0) {
                            mGroupModel.setContact(1);
                            mSaveImage.setBackgroundResource(R.drawable.save_1);
                        } else {
                            mGroupModel.setContact(0);
                            mSaveImage.setBackgroundResource(R.drawable.save_0);
                        }
                        // The local clock marks the change, and the static
                        // GroupListActivity.shouldRefresh is raised so that screen reloads.
                        mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                        GroupDBHelper groupDB = GroupDBHelper.getInstance();
                        groupDB.openDatabase();
                        groupDB.updateGroup(mGroupModel);
                        groupDB.closeDatabase();
                        GroupListActivity.shouldRefresh = true;
                        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                        it.putExtra("id", mGroupModel.getId());
                        mContext.sendBroadcast(it);

                    }
                }
            });
        }
    }


    /**
     * Builds a group card and hands it to SendToActivity as ACTION_SEND text with type 5. The part
     * after "/group/" in the link becomes the card's code; for example, "x/group/abc" gives "abc".
     * Any link that does not split into exactly two parts gives "".
     */
    private void doRecommend(String shareUrl) {
        String[] urlSplit = shareUrl.split("/group/");
        // The member count is the number of comma-separated entries in members; for example,
        // "a,b,c" gives 3, and a null string gives 0.
        String[] members = mGroupModel.getMembers() == null ? new String[0] : mGroupModel.getMembers().split(",");
        ChatCardModel card = ChatCardModel.newGroupInstance(mGroupModel.getId(), mGroupModel.getName(),
                members.length, mGroupModel.getAvatar(), urlSplit.length == 2 ? urlSplit[1] : "");
        Intent intent = new Intent(mContext, SendToActivity.class);
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, card.toJsonString());
        intent.putExtra("type", 5);
        mContext.startActivity(intent);
    }

    /**
     * Asks the server to turn nickname display on ("yes") when it is currently 0, and off ("no")
     * otherwise. On success it flips showNickName and redraws its switch.
     */
    private void doGroupNickName() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/show-nickname.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            if(mGroupModel.getShowNickName() == 0){
                params.put("set", "yes");
            }else{
                params.put("set", "no");
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        if (mGroupModel.getShowNickName() == 0) {
                            mGroupModel.setShowNickName(1);
                            mNickImage.setBackgroundResource(R.drawable.save_1);
                        } else {
                            mGroupModel.setShowNickName(0);
                            mNickImage.setBackgroundResource(R.drawable.save_0);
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

    /**
     * Same yes/no scheme for muting the group. On success it also raises
     * GroupListActivity.shouldRefresh and sends BROADCAST_INTENT_FILTER_MESSAGE in addition to the
     * group broadcast.
     */
    private void doGroupSilent() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/set-slient.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            if(mGroupModel.getSilent() == 0){
                params.put("set", "yes");
            }else{
                params.put("set", "no");
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        if (mGroupModel.getSilent() == 0) {
                            mGroupModel.setSilent(1);
                            mSilentImage.setBackgroundResource(R.drawable.save_1);
                        } else {
                            mGroupModel.setSilent(0);
                            mSilentImage.setBackgroundResource(R.drawable.save_0);
                        }
                        mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                        GroupDBHelper groupDB = GroupDBHelper.getInstance();
                        groupDB.openDatabase();
                        groupDB.updateGroup(mGroupModel);
                        groupDB.closeDatabase();
                        GroupListActivity.shouldRefresh = true;

                        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                        it.putExtra("id", mGroupModel.getId());
                        mContext.sendBroadcast(it);
                        mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));

                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, quoting the group name in full-width quotes. Only the confirm button
     * leads to doQuit; cancel does nothing.
     */
    protected void doGroupExit() {

        DialogUtils.createNormalDialog(mContext, 0,
                mContext.getString(R.string.group_quit)
                , mContext.getString(R.string.group_quit_note_head)  + "“" + mGroupModel.getName() + "”" + "？"
                , mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doQuit();
                    }
                }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Leaves the group. The model is marked deleted and saved, then the broadcast carries
     * delete=1, so any screen for this group, including this one, finishes. The group's messages
     * are removed through MessageHelper before finish.
     */
    private void doQuit() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/group-quit.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        mGroupModel.setDelete(1);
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
     * Confirmation for dissolving the group. The prompt is built from two string resources around
     * the group name, and only confirm calls doHttpGroupDissolve.
     */
    private void doGroupDissolve() {
        DialogUtils.createNormalDialog(mContext,
                0,
                mContext.getResources().getString(R.string.group_dissolve),
                mContext.getResources().getString(R.string.group_dissolve_hint_yin) + mGroupModel.getName()
                + mContext.getResources().getString(R.string.yin_ma),
                mContext.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doHttpGroupDissolve();
                    }
                },
                mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Dissolves the group on the server. It follows the same steps as doQuit but also sets
     * dissolutionFlag to 1 before saving.
     */
    private void doHttpGroupDissolve() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/delete-group.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();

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
     * Requests the inverted invitation flag: 0 becomes 1 and any other value becomes 0. The
     * callback flips the local value by the same rule and redraws the switch.
     */
    private void doHttpInvitePublic() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/update-group-invitationflag.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            int invitationFlag = mGroupModel.getInvitationFlag() == 0 ? 1 : 0;
            params.put("invitationFlag", invitationFlag);
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if (rootObj != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        if (mGroupModel.getInvitationFlag() == 0) {
                            mGroupModel.setInvitationFlag(1);
                            mInviteImage.setBackgroundResource(R.drawable.save_1);
                        } else {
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

    /**
     * Opens an edit dialog pre-filled with the current name, with the cursor placed at the end.
     * The confirm handler checks the text before any request is made.
     */
    private void doName() {
        View mDialogEditView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
        final EditText mDialogEdit = (EditText) mDialogEditView.findViewById(R.id.edit);
        mDialogEdit.setText(mGroupModel.getName());
        mDialogEdit.setSelection(mDialogEdit.length());
        DialogUtils.createCustomDialog(mContext, true, 0,
                R.string.group_alter_name_note, mDialogEditView, R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String updateStr = mDialogEdit.getText().toString();
                        // Unchanged text only shows the success toast and sends nothing. A name
                        // that fails StringUtils.checkName shows the error toast instead.
                        if(updateStr.equals(mGroupModel.getName())){
                            Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            if (!StringUtils.checkName(updateStr)) {
                                Toast.makeText(mContext, mContext.getString(R.string.group_alter_name_error_note), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                String url = URLList.getFullUrl("/rest/group/update-name.json");
                                XHttpParams params = new XHttpParamsWithToken(mContext);
                                params.put("groupId", mGroupModel.getId());
                                params.put("newName", updateStr);

                                XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] header, String responseBody) {

                                        JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                                        if (rootObj != null) {
                                            // On success the label, name and named flag are
                                            // updated, the model is saved and broadcast, and the
                                            // message filter is broadcast as well.
                                            mName.setText(updateStr);
                                            Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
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


    /**
     * Offers the choices from R.array.menu_pic. Index 0 starts the camera; index 1 opens the image
     * chooser for at most one picture. Both return through onActivityResult into the cropper.
     */
    private void showAttachDialog() {
        DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.select_avatar_source)
                , R.array.menu_pic, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes to the cache URI from PhotoUtils.
                                // onActivityResult reads the path back from SharedUtils under
                                // "imgFile", not from the result intent.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtils.getCameraStrImgCachePathUri(mContext));
                                cameraIntent.putExtra("android.intent.extra.videoQuality", 1);
                                startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
                                break;
                            case 1:
                                ArrayList<String> chooseUrlList = new ArrayList<String>();
                                // The list is new and empty, so the chooser is always told that
                                // zero pictures are already picked.
                                int currentPicNum = chooseUrlList.size();
                                Intent intents = ConstantParams.getChooseImageIntent(mContext,
                                        currentPicNum, "MineDetailEditActivity", 1);
                                startActivityForResult(intents, CHOOSE_PIC);
                                break;

                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Only a finished load does anything: the bitmap is replaced with
     * ImageUtils.getTWSmallDrawable of it. Start, failure and cancel leave the view unchanged.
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
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Stores the new avatar, reloads the thumbnail, saves the model and sends both the group and
     * the message broadcasts. Unlike the toggles, it does not touch lastOperateDatetime.
     */
    public void updateAvatar(String newAvatar) {
        mGroupModel.setAvatar(newAvatar);
        String imgUrl = mGroupModel.getThumAvatar();
        ImageLoader.getInstance().displayImage(imgUrl, mImg, imageLoadListener);

        GroupDBHelper groupDB = GroupDBHelper.getInstance();
        groupDB.openDatabase();
        groupDB.updateGroup(mGroupModel);
        groupDB.closeDatabase();

        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
        it.putExtra("id", mGroupModel.getId());
        mContext.sendBroadcast(it);
        mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
    }

    /**
     * Avatar flow: CAMERA_WITH_DATA or CHOOSE_PIC leads to NewPicCropperActivity, which returns
     * under MODIFY_PIC with the new "avatar".
     */
    private static final int CAMERA_WITH_DATA = 1024;
    private static final int CHOOSE_PIC = 1025;
    private static final int MODIFY_PIC = 1023;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled child screen is ignored without a message. An
        // OK result with an unrecognized request code shows op_error.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_GROUP_DESC_EDIT) {
                String desc = data.getStringExtra("desc");
                doDesc(desc);
            } else if (requestCode == REQ_SET_LABELS) {
                // The returned string is split on commas. For example, "a,b" gives the list a, b
                // and the text "a b "; an empty string clears both. The screen updates before
                // setLabels sends the same string.
                String myLabels = data.getStringExtra("labels");
                mlabelsData.clear();
                String label = "";
                if (TextUtils.isEmpty(myLabels) == false) {
                    String[] ls = myLabels.split(",");
                    for (String s : ls) {
                        mlabelsData.add(s);
                        label += s + " ";
                    }
                }
                mLabel.setText(label);
                setLabels(myLabels);
            } else if (requestCode == MODIFY_PIC) {
                // Any exception while reading the avatar or updating it is only printed, and the
                // screen keeps its old avatar.
                try {
                    String avatar = data.getStringExtra("avatar");
                    updateAvatar(avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CAMERA_WITH_DATA || requestCode == CHOOSE_PIC) {
                Intent intent = new Intent(mContext, NewPicCropperActivity.class);

                // The camera path comes from shared preferences, and the chooser path comes from
                // the "imgPath" extra.
                String imgPath = null;
                if (requestCode == CAMERA_WITH_DATA) {
                    imgPath = SharedUtils.getString(mContext, "imgFile");
                } else if (requestCode == CHOOSE_PIC) {
                    if (data != null) {
                        boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                        if (isFromCamera) {
                            imgPath = data.getStringExtra("imgPath");
                        } else {
                            imgPath = data.getStringExtra("imgPath");
                        }
                    } else {
                        Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                    }
                }

                // Without a path there is nothing to crop, so the error toast is shown and the
                // cropper is not started.
                if (imgPath == null) {
                    Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cropper gets the path, type 1 and a bundle holding the group id.
                intent.putExtra("path", imgPath);
                intent.putExtra("type", 1);
                Bundle b = new Bundle();
                b.putString("groupId", mGroupModel.getId());
                intent.putExtra("bundle", b);
                startActivityForResult(intent, MODIFY_PIC);

            } else if(requestCode ==RESULT_VISIBLE){

            // The returned model replaces mGroupModel wholesale, together with the range strings.
            // The label follows the same rules as initManageData, but it uses the returned names
            // directly. A publicFlag other than 0 or 1 leaves the label as it was.
            if (data != null) {
                    mGroupModel = data.getParcelableExtra("mGroupModel");
                    rangeNames = data.getStringExtra("rangeNames");
                    rangeIds = data.getStringExtra("rangeIds");
                    if(mGroupModel.getPublicFlag() == 0){
                        tvVisibleName.setText(getString(R.string.group_private_note));
                    }else if(mGroupModel.getPublicFlag() == 1){
                        if (("ORG").equals(mGroupModel.getRangeType())){
                            tvVisibleName.setText(rangeNames);
                        } else  if (("COMPANY").equals(mGroupModel.getRangeType())) {
                            tvVisibleName.setText(rangeNames);
                        } else if (("GROUP_COMPANY").equals(mGroupModel.getRangeType())) {
                            tvVisibleName.setText(rangeNames);
                        } else {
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
     * Binds the comma-separated label names to the group. Success only shows a toast, because the
     * screen was already updated before the call.
     */
    private void setLabels(final String labels){

        if(XHttpHelper.checkHttp(mContext)){
            String url = URLList.getFullUrl("/rest/label/bind.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("ownerId", mUserId);
            params.put("targetId", mGroupModel.getId());
            params.put("module", "GROUP");
            params.put("labelNames", labels);

            XHttpClient.post(url, params, new XHttpHandler(mContext,true,getResources().getString(R.string.operating),true){
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                    if(rootObj != null){
                        Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sends a new description. Text equal to the current one only shows the success toast. On
     * success, empty text shows group_desc_default, and the model is saved and broadcast.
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

                        JSONObject rootObj = XHttpHelper.checkError(mContext, responseBody);
                        if (rootObj != null) {
                            Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                            mGroupModel.setDesc(desc);
                            if (TextUtils.isEmpty(desc)) {
                                mDesc.setText(R.string.group_desc_default);
                            } else {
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

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate. Both happen whether or not a model was
        // found.
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Handles group broadcasts whose id matches through StringUtils.containInIds. delete 0 reloads
     * the group from the database and re-renders it, or finishes if the row is gone. delete 1
     * finishes. Other delete values are ignored. Because this screen broadcasts its own changes,
     * each successful action here also triggers this reload.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String id = intent.getStringExtra("id");
            int delete = intent.getIntExtra("delete", 0);
            if (mGroupModel != null && StringUtils.containInIds(mGroupModel.getId(), id)) {
                if (delete == 0) {
                    LogUtils.d("update groupDetail");
                    GroupDBHelper groupDB = GroupDBHelper.getInstance();
                    groupDB.openDatabase();
                    mGroupModel = groupDB.getGroup(mGroupModel.getId());
                    groupDB.closeDatabase();
                    if (mGroupModel == null) {
                        finish();
                    } else {
                        initData();
                    }
                } else if (1 == delete) {
                    finish();
                }
            }

        }
    };


    /**
     * The popup is created on first use, and setShareData runs only then, with the name and avatar
     * current at that moment.
     */
    private void showSharePopupWindow() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new MustSharePopupWindow(this, itemClickListener, 1);
            sharePopupWindow.setShareData(mGroupModel.getName(), mGroupModel.getAvatar());
        }
        sharePopupWindow.showAtLocation(findViewById(R.id.scroll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    private MustSharePopupWindow sharePopupWindow;
    /**
     * Each grid item's ViewHolder tag holds its drawable resource id as text, and that id selects
     * the action. The popup is dismissed right after the tap, before any dialog or network result.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final int clickId = Integer.parseInt(((CommonAddGridAdapter.ViewHolder) view.getTag()).getTag().toString());
            switch (clickId) {
                // Copy link: after the verify choice, the fetched URL is placed on the clipboard.
                case R.drawable.add_link_selector:
                    chooseIsWithoutVerify(new OnGetShareUrlListener() {
                        @Override
                        public void onGet(String url) {
                            ClipboardUtils.copy(mContext, url);
                            Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                // QQ, WeChat and Moments share the fetched URL through the popup's doShare,
                // passing the clicked id on.
                case R.drawable.share_qq_selector:
                case R.drawable.share_weixin_selector:
                case R.drawable.share_moment_selector:
                    chooseIsWithoutVerify(new OnGetShareUrlListener() {
                        @Override
                        public void onGet(String url) {
                            sharePopupWindow.doShare(clickId, url, "");
                        }
                    });
                    break;

                // Sharing inside the app turns the fetched URL into a group card through
                // doRecommend.
                case R.drawable.share_must_selector:
                    chooseIsWithoutVerify(new OnGetShareUrlListener() {
                        @Override
                        public void onGet(String url) {
                            doRecommend(url);
                        }
                    });
                    break;
                // The QR code skips the link request and opens GroupQrCodeActivity directly. The
                // first item passes isWithoutVerify 1, and any other item passes 0.
                case R.drawable.share_qrcode_selector:
                    String[] items = new String[]{mContext.getString(R.string.group_share_24_no_verify), mContext.getString(R.string.group_share_verify)};
                    DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.group_share_select), items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, GroupQrCodeActivity.class);
                            intent.putExtra("group", mGroupModel);

                            switch (which) {
                                case 0:

                                    intent.putExtra("isWithoutVerify", 1);
                                    break;
                                default:
                                    intent.putExtra("isWithoutVerify", 0);
                                    break;
                            }
                            mContext.startActivity(intent);
                        }
                    }).show();
                    break;

            }
            sharePopupWindow.dismiss();
        }
    };

    /**
     * Shows the same two choices and fetches the share link with them: the first item passes
     * isWithoutVerify 1, the second passes 0, and any other index does nothing.
     */
    private void chooseIsWithoutVerify(final OnGetShareUrlListener l) {
        String[] items = new String[]{mContext.getString(R.string.group_share_24_no_verify), mContext.getString(R.string.group_share_verify)};
        DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.group_share_select), items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        doHttpGetQrCode(1, l);
                        break;
                    case 1:
                        doHttpGetQrCode(0, l);
                        break;
                }

            }
        }).show();
    }

    /**
     * Receives the share URL fetched by doHttpGetQrCode; it is called only after checkError
     * accepts the response.
     */
    public interface OnGetShareUrlListener {
        void onGet(String url);
    }

}
