/*
 * Lets the user pick files from three sources: a my-files fragment, a phone-storage fragment and
 * an SD-card fragment. Each source sits in its own child of a ViewFlipper, and child 0 carries the
 * all-files title. Tapping a source replaces its frame's fragment, records it in showFragment and
 * slides to its child. Back slides to child 0, unless a storage fragment handles the step itself.
 * The fragments keep the selections, and the activity merges them on send. It then either returns
 * them as a result or, for a group upload, confirms and starts an upload service.
 */
package com.quadania.tw.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.MyFileFragment;
import com.quadania.tw.fragment.PhoneDataFragment;
import com.quadania.tw.fragment.SDCardDataFragment;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.service.UpdateGroupFileService;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件
 */
public class FileSelectActivity extends BaseActionBarActivity implements View.OnClickListener {

    private LinearLayout lin_my_file, lin_phone_data, lin_sdcard, btn_send;
    private ViewFlipper viewFlipper;
    private MyFileFragment myFileFragment;
    private PhoneDataFragment phoneDataFragment;
    private SDCardDataFragment sdCardDataFragment;
    private TextView text_send;

    /**
     * Copied from the "action" extra and left null when the extra is absent. It is passed to
     * MyFileFragment, picks the send button label, and chooses between upload and returning a
     * result.
     */
    public String fromFlag;
    public static final int MAX = 9;

    /**
     * Holds the fragment whose page the flipper shows, or null when child 0 is shown. Back
     * handling and initTitle compare it by identity against the three fragment fields.
     */
    private Fragment showFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        // initView must run before initFragment, because the fromFlag it reads is put into
        // MyFileFragment's arguments.
        initView();
        initHandler();

        initFragment();
        init();
    }

    private void initView() {
        Intent intent = getIntent();

        if (intent.hasExtra("action") && intent.getStringExtra("action") != null) {
            fromFlag = intent.getStringExtra("action");
        }

        lin_my_file = (LinearLayout) findViewById(R.id.lin_my_file);
        lin_phone_data = (LinearLayout) findViewById(R.id.lin_phone_data);
        lin_sdcard = (LinearLayout) findViewById(R.id.lin_sdcard);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        btn_send = (LinearLayout) findViewById(R.id.btn_send);
        text_send = (TextView) findViewById(R.id.text_send);
    }

    private void initHandler() {
        lin_my_file.setOnClickListener(this);
        lin_phone_data.setOnClickListener(this);
        lin_sdcard.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    private void initFragment() {
        myFileFragment = new MyFileFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("action", fromFlag);
        myFileFragment.setArguments(mBundle);

        phoneDataFragment = new PhoneDataFragment();
        sdCardDataFragment = new SDCardDataFragment();

        getSupportActionBar().setTitle(R.string.my_file);

        // The activity opens on the my-files page, child 1. showNextView then calls initTitle,
        // which replaces the title set just above.
        toFragment(myFileFragment, 1);
        showNextView(1);

    }

    private void init() {
        viewFlipper.setDisplayedChild(1);
        // For "selectFilesNoPic" the send button shows the sure2 label; every other flag keeps the
        // layout's text.
        if (!TextUtils.isEmpty(fromFlag) && fromFlag.equals("selectFilesNoPic")) {
            text_send.setText(getString(R.string.sure2));
        }

    }

    /**
     * The page number picks the frame: 1 is my files, 2 is phone data, 3 is SD card, and these
     * numbers match the flipper children used by showNextView. For any other page no transaction
     * is committed, but showFragment is still set.
     */
    private void toFragment(Fragment fragment, int page) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (page) {
            case 1://我的
                transaction.replace(R.id.frameLayout_file, fragment).commit();
                break;
            case 2:
                transaction.replace(R.id.frameLayout_phone, fragment).commit();
                break;
            case 3:
                transaction.replace(R.id.frameLayout_sdcard, fragment).commit();
                break;
            default:
                break;
        }

        showFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_my_file:
                toFragment(myFileFragment, 1);
                showNextView(1);
                break;
            case R.id.lin_phone_data:
                toFragment(phoneDataFragment, 2);
                // commit() only schedules the transaction. So restartView and the flip run 100 ms
                // later on the main thread instead of right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneDataFragment.restartView();
                        showNextView(2);
                    }
                }, 100L);

                break;
            case R.id.lin_sdcard:

                toFragment(sdCardDataFragment, 3);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sdCardDataFragment.restartView();
                        showNextView(3);
                    }
                }, 100L);

                break;
            case R.id.btn_send:
                // The group-upload path reads the target group from the "groupModel" extra and
                // asks for confirmation first.
                if ("uploadGroup".equals(fromFlag)) {
                    final GroupModel groupModel = (GroupModel) getIntent().getParcelableExtra("groupModel");
                    String msg = "是否上传这些文件到群组" + FileUtils.getFileShowName(groupModel.getName()) + "?";

                    DialogUtils.createNormalDialog(mContext, -1, "上传文件", msg, "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The selection is read again when confirm is pressed. With
                                    // nothing selected, a toast appears and the activity stays
                                    // open.
                                    List<MyFileModel> chooseModels = getSelectModelList();
                                    if (null != chooseModels && chooseModels.size() > 0) {
                                        // 提交文件
                                        doServiceUpload(groupModel.getId(), chooseModels);
                                        // After handing the files to the service, the activity
                                        // finishes without setting a result.
                                        finish();
                                    } else {
                                        CommonMethod.showDefaultToast("请选择文件", mContext);
                                    }
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();

                } else {

                    // Otherwise the merged selection is returned as RESULT_OK under "fileModes".
                    // The cast holds because getSelectModelList builds an ArrayList.
                    if (getSelectModelNum() > 0) {
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("fileModes", (ArrayList<? extends Parcelable>) getSelectModelList());
                        setResult(RESULT_OK, data);
                        finish();
                    } else
                        ToastUtils.show(this, "请选择文件", 1);
                }
                break;
            // This view lives inside the menu item's action view and is wired to this listener in
            // onCreateOptionsMenu. It closes the picker without a result.
            case R.id.actionBar_menu:
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_pick_image_grid_menu, menu);

        // The menu item has its own action view, so a click on it does not reach
        // onOptionsItemSelected. Its inner view is therefore routed to onClick.
        MenuItem item = menu.findItem(R.id.send_menu);
        View v = item.getActionView();
        v.findViewById(R.id.actionBar_menu).setOnClickListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // On a source page, my files goes straight back to child 0. A storage fragment
                // first gets toPrevious, and a true return leaves the page unchanged. On child 0
                // the activity finishes.
                if (viewFlipper.getDisplayedChild() > 0) {
                    if (showFragment == myFileFragment) {
                        showFragment = null;
                        showPreviousView();

                    } else if (showFragment == phoneDataFragment) {
                        if (phoneDataFragment.toPrevious()) {
                        } else {
                            showFragment = null;
                            showPreviousView();
                        }

                    } else if (showFragment == sdCardDataFragment) {
                        if (sdCardDataFragment.toPrevious()) {
                        } else {
                            showFragment = null;
                            showPreviousView();
                        }
                    }
                } else {
                    this.finish();
                }
                break;
            case R.id.send_menu:
                this.finish();
                break;
            default:
                bret = super.onOptionsItemSelected(item);
                break;
        }
        return bret;
    }

    /**
     * Slides right to child 0. Callers clear showFragment first, so initTitle falls back to the
     * all-files title.
     */
    private void showPreviousView() {
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
        viewFlipper.setDisplayedChild(0);
        initTitle();
    }

    private void showNextView(int page) {
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
        viewFlipper.setDisplayedChild(page);
        initTitle();
    }

    /**
     * 是否选中文件
     */

    public boolean isSelect(MyFileModel fileModel) {

        if (phoneDataFragment.getSelectFileModel() != null) {
            for (MyFileModel file : phoneDataFragment.getSelectFileModel()) {
                if (file.getFilePath().equals(fileModel.getFilePath()))
                    return true;
            }
        }
        if (sdCardDataFragment.getSelectFileModel() != null) {
            for (MyFileModel file : sdCardDataFragment.getSelectFileModel()) {
                if (file.getFilePath().equals(fileModel.getFilePath()))
                    return true;
            }
        }

        return false;
    }

    /**
     * 移除文件
     */
    public void removeSelect(MyFileModel fileModel) {
        // Removes the first entry with the same path. A match in the phone selection returns at
        // once, so the SD-card list is not searched. Stopping right after remove also ends
        // iteration over the list that was just changed.
        if (phoneDataFragment.getSelectFileModel() != null) {
            for (MyFileModel file : phoneDataFragment.getSelectFileModel()) {
                if (file.getFilePath().equals(fileModel.getFilePath())) {
                    phoneDataFragment.getSelectFileModel().remove(file);
                    return;
                }
            }
        }
        if (sdCardDataFragment.getSelectFileModel() != null) {
            for (MyFileModel file : sdCardDataFragment.getSelectFileModel()) {
                if (file.getFilePath().equals(fileModel.getFilePath())) {
                    sdCardDataFragment.getSelectFileModel().remove(file);
                    break;
                }
            }
        }
    }

    /**
     * Returns a new ArrayList in the order my files, phone, SD card. Entries appearing in more
     * than one source are not merged, and the result is empty, not null, when nothing is chosen.
     */
    public List<MyFileModel> getSelectModelList() {
        List<MyFileModel> modelList = new ArrayList<MyFileModel>();

        if (myFileFragment.getChooseList() != null && !myFileFragment.getChooseList().isEmpty()) {
            modelList.addAll(myFileFragment.getChooseList());
        }
        if (phoneDataFragment.getSelectFileModel() != null && !phoneDataFragment.getSelectFileModel().isEmpty()) {
            modelList.addAll(phoneDataFragment.getSelectFileModel());
        }
        if (sdCardDataFragment.getSelectFileModel() != null && !sdCardDataFragment.getSelectFileModel().isEmpty()) {
            modelList.addAll(sdCardDataFragment.getSelectFileModel());
        }

        return modelList;
    }

    /**
     * Sums the same three lists as getSelectModelList, so it equals that list's size.
     */
    public int getSelectModelNum() {

        int num = 0;

        if (myFileFragment.getChooseList() != null && !myFileFragment.getChooseList().isEmpty()) {
            num += myFileFragment.getChooseList().size();
        }
        if (phoneDataFragment.getSelectFileModel() != null && !phoneDataFragment.getSelectFileModel().isEmpty()) {
            num += phoneDataFragment.getSelectFileModel().size();
        }
        if (sdCardDataFragment.getSelectFileModel() != null && !sdCardDataFragment.getSelectFileModel().isEmpty()) {
            num += sdCardDataFragment.getSelectFileModel().size();
        }

        return num;
    }

    /**
     * With no fragment shown the title is all-files; otherwise it is the source's name.
     */
    public void initTitle() {
        String title = "";
        if (showFragment != null) {
            if (showFragment == myFileFragment) {
                title = getString(R.string.my_file);
            } else if (showFragment == phoneDataFragment) {
                title = getString(R.string.phone_data);
            } else if (showFragment == sdCardDataFragment) {
                title = getString(R.string.sd_card);
            }
        } else {
            title = getString(R.string.all_file);
        }

        // Any selection overrides the source name. For example, 2 phone files plus 1 SD file gives
        // "已选中3个文件".
        if (getSelectModelNum() > 0) {
            title = "已选中" + getSelectModelNum() + "个文件";
        }
        getSupportActionBar().setTitle(title);
    }

    /**
     * 启动后台服务提交文件
     */
    private void doServiceUpload(String groupId, List<MyFileModel> chooseModels) {
        // Starts UpdateGroupFileService with the user id, type 1001, the single group id under
        // "groupIds" and the chosen files under "list". The list cast relies on
        // getSelectModelList's ArrayList.
        Intent intent = new Intent(this, UpdateGroupFileService.class);
        intent.putExtra("userId", mUserId);
        intent.putExtra("type", 1001);
        intent.putExtra("groupIds", groupId);
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) chooseModels);
        startService(intent);
    }

}
