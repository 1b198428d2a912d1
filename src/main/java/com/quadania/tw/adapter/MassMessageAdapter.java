/*
 * Binds system mass messages to list rows and turns taps and long presses on them into navigation,
 * forwarding, copying or deletion. getView takes each SysMessageModel, picks image options by its
 * message type, decides whether to show a time header by comparing its timestamp with the previous
 * row's, and hands the row to MassViewHold with this adapter as both click and long-click
 * listener. Both handlers read the row position from the clicked view's tag and branch on the
 * message type string. Two parallel URL lists of the IMAGE messages are rebuilt whenever the
 * message list changes, so a tapped image opens a gallery at its own index.
 */
package com.quadania.tw.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.find.FindDetailActivity;
import com.quadania.tw.activity.schedule.ScheduleListNewActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.summary.WorkSummaryCreateActivity;
import com.quadania.tw.activity.task.AlarmDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.attendance.AttendanceActivity;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.MassMessageModel;
import com.quadania.tw.model.MassSquareModel;
import com.quadania.tw.openapp.OpenAppActivity2;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.ClipboardUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.viewHold.MassViewHold;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MassMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Full-size URLs of the IMAGE messages in list order; entry i pairs with entry i of
     * smallImageList.
     */
    private final ArrayList<String> bigImageList = new ArrayList<String>();
    /**
     * Thumbnail URLs built from the same picture URLs with the width and height below.
     */
    private final ArrayList<String> smallImageList = new ArrayList<String>();
    private final BaseActionBarActivity mContext;
    private List<SysMessageModel> mMessageList;
    /**
     * 80dp and 100dp converted to pixels; used to build thumbnail URLs and passed on to the
     * big-image gallery intent.
     */
    private final int width;
    private final int height;
    /**
     * mOptions uses the chat placeholder image; mOption_new uses the error logo and no scaling,
     * and is chosen in getView only for S_NEWS and S_SQUARE rows.
     */
    private final DisplayImageOptions mOptions, mOption_new;
    private final static long FIVE_MINUTES = 5 * 60 * 1000;
    /**
     * Scratch values reused by every getView call: the previous row's and this row's timestamps.
     */
    private long usedTime = 0;
    private long lastTime = 0;
    /**
     * When false, the new-message hint stays hidden even on rows whose model carries the hint
     * flag.
     */
    private boolean showNewHintTag;

    public MassMessageAdapter(BaseActionBarActivity context, List<SysMessageModel> chatModelList) {
        mContext = context;
        mMessageList = chatModelList;
        width = PxUtils.dip2px(mContext, 80);
        height = PxUtils.dip2px(mContext, 100);
        initBigSmallUrlList();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_chat_img)
                .showImageForEmptyUri(R.drawable.default_chat_img).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        mOption_new = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_error_logo)
                .showImageForEmptyUri(R.drawable.default_error_logo).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.NONE).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Walks the message list and, for each IMAGE message, appends its URL to bigImageList and a
     * sized thumbnail URL to smallImageList, so both lists keep the same length and order. A null
     * or empty message list leaves both lists empty. It must run after any change to mMessageList,
     * or the gallery index found in onClick would point at the wrong picture.
     */
    private void initBigSmallUrlList() {
        bigImageList.clear();
        smallImageList.clear();
        if (mMessageList != null && mMessageList.size() != 0) {
            for (SysMessageModel model : mMessageList) {
                MassMessageModel massModel = model.getMassModel();
                if (massModel != null) {
                    if (!TextUtils.isEmpty(massModel.getMsgType()) && massModel.getMsgType().equals("IMAGE")) {
                        bigImageList.add(massModel.getPicUrl());
                        String smallurl = StringUtils.smallIMUrl(massModel.getPicUrl(), width, height);
                        smallImageList.add(smallurl);
                    }
                }
            }
        }
    }

    /**
     * Swaps the backing list and rebuilds the image URL lists; no change notification is sent
     * here.
     */
    public void updateData(List<SysMessageModel> messageList) {
        mMessageList = messageList;
        initBigSmallUrlList();
    }

    public void setShowNewHintTag(boolean showNewHintTag) {
        this.showNewHintTag = showNewHintTag;
    }

    @Override
    public int getCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public SysMessageModel getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MassViewHold viewHold;
        if (convertView == null) {
            viewHold = new MassViewHold();
            convertView = viewHold.initMassView(mContext);
        } else {
            // A recycled row's tag is read back as its MassViewHold.
            viewHold = (MassViewHold) convertView.getTag();
        }

        final SysMessageModel model = mMessageList.get(position);
        MassMessageModel massModel = model.getMassModel();// massModel消息体里面
        DisplayImageOptions option;
        if (massModel != null && !TextUtils.isEmpty(massModel.getMsgType())
                && (massModel.getMsgType().equals("S_NEWS") || massModel.getMsgType().equals("S_SQUARE"))) {
            option = mOption_new;
        } else {
            option = mOptions;
        }

        long time = System.currentTimeMillis();
        // The first row compares against 0, so its difference always exceeds five minutes and it
        // shows a time header whenever genTimeDetail returns text.
        if (position == 0) {
            usedTime = 0;
        } else {
            usedTime = TimeUtils.checkMillTimeStamp(getItem(position - 1).getTimeStamp());

        }
        lastTime = TimeUtils.checkMillTimeStamp(model.getTimeStamp());
        // Example: previous row at 1,000,000 ms and this row at 1,360,000 ms give 360,000 >
        // 300,000, so a header is shown; at 1,240,000 ms the gap of 240,000 hides it.
        if (lastTime - usedTime > FIVE_MINUTES) {// 时间过去5分钟了就显示时间区域
            // The header text is built from this row's time and the current time, so the same row
            // can read differently on later redraws.
            String section = TimeUtils.genTimeDetail(lastTime, time);
            if (!TextUtils.isEmpty(section)) {
                viewHold.showTime(true, section);
            } else {
                viewHold.showTime(false, null);
            }
        } else {
            viewHold.showTime(false, null);
        }
        viewHold.showHintView(model.isHintNewFlag() && showNewHintTag ? View.VISIBLE : View.GONE);
        // The adapter is passed as both the click and the long-click listener; the handlers below
        // expect the clicked view's tag to be the Integer row position.
        viewHold.initMassDate(mContext, position, model, option, this, this);

        return convertView;
    }

    /**
     * Dispatches a row tap on the message type; types not handled here, such as TEXT, do nothing.
     */
    @Override
    public void onClick(View v) {
        int postion = (Integer) v.getTag();
        SysMessageModel model = getItem(postion);
        String type = model.getMassModel().getMsgType();
        if ("S_NEWS".equals(type)) {
            String url = model.getMassModel().getMassNewsModel().getContentSourceUrl();
            Intent intent = null;
            // Priority order: a non-empty body from getMustUrlBody wins, then an app id, then the
            // plain URL.
            String mustBody = StringUtils.getMustUrlBody(url);
            if (!TextUtils.isEmpty(mustBody)) {
                try {
                    JSONObject json = new JSONObject(mustBody);
                    json.optString("type");
                    // Only a payload object leads to an activity; the "type" value read above is
                    // not used, and topicId falls back to 0 when missing.
                    JSONObject payload = json.optJSONObject("payload");
                    FindMenuModel fModel = null;
                    int topicId = 0;
                    if (payload != null) {
                        fModel = new Gson().fromJson(payload.toString(), FindMenuModel.class);
                        topicId = payload.optInt("topicId");
                    }
                    if (fModel != null) {
                        intent = new Intent(mContext, FindDetailActivity.class);
                        intent.putExtra("model", fModel);
                        intent.putExtra("from", "OTHER");
                        intent.putExtra("topicId", topicId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(model.getAppId())) {
                intent = new Intent(mContext, OpenAppActivity2.class);
                intent.putExtra("model", model);
            } else if (!TextUtils.isEmpty(url)) {
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
            }
            if (intent != null) {
                mContext.startActivity(intent);
            }

        } else if ("S_SQUARE".equals(type)) {
            MassSquareModel square = model.getMassModel().getMassSquareModel();
            if (square != null) {
                Intent it = null;
                // The theme type chooses the detail screen, and any unknown type falls back to the
                // article screen; the same four extras go to all of them.
                if ("ACTIVITY".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, SquareDetailActivity.class);
                } else if ("ARTICLE".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, SquareDetailArticleActivity.class);
                } else if ("ANNOUNMNT".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, SquareDetailNoticeActivity.class);
                } else if ("SURVEY".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, VoteDisplayDetailActivity.class);
                } else {
                    it = new Intent(mContext, SquareDetailArticleActivity.class);
                }
                if (it != null) {
                    it.putExtra("companyId", square.getCompanyId());
                    it.putExtra("category", square.getSquareCategory());
                    it.putExtra("squareId", square.getId());
                    it.putExtra("type", square.getSquareThemeType());
                    mContext.startActivity(it);
                }
            }

        } else if ("M_SQUARE".equals(type)) {
            // The first square of the multi-square message is the default target.
            MassSquareModel square = model.getMassModel().getMultiSquareMsg().get(0);
            // A tap on a "more" item instead takes the square stored in the tag of that
            // RelativeLayout's second child.
            if (v.getId() == R.id.lin_more_item) {
                RelativeLayout relativeLayout = (RelativeLayout) v;
                square = (MassSquareModel) relativeLayout.getChildAt(1).getTag();
            }
            if (square != null) {
                Intent it = null;
                if ("ACTIVITY".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, SquareDetailActivity.class);
                } else if ("ARTICLE".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, SquareDetailArticleActivity.class);
                } else if ("ANNOUNMNT".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, SquareDetailNoticeActivity.class);
                } else if ("SURVEY".equals(square.getSquareThemeType())) {
                    it = new Intent(mContext, VoteDisplayDetailActivity.class);
                } else {
                    it = new Intent(mContext, SquareDetailArticleActivity.class);
                }
                if (it != null) {
                    it.putExtra("companyId", square.getCompanyId());
                    it.putExtra("category", square.getSquareCategory());
                    it.putExtra("squareId", square.getId());
                    it.putExtra("type", square.getSquareThemeType());
                    mContext.startActivity(it);
                }
            }

        } else if ("IMAGE".equals(type)) {
            String urlImg = model.getMassModel().getPicUrl();

            // indexOf returns -1 when the URL is not in the gallery list, which is turned into 0
            // so the gallery opens at its first picture.
            int initPos = bigImageList.indexOf(urlImg);
            if (initPos < 0) {
                initPos = 0;
            }

            Intent bigIntent = null;

            // With no gallery lists at all, the tapped URL alone is used as both the big and the
            // small list; with an empty URL no gallery is opened.
            if (bigImageList.isEmpty() && smallImageList.isEmpty()) {
                if (!TextUtils.isEmpty(urlImg)) {
                    ArrayList<String> imageList = new ArrayList<String>();
                    imageList.add(urlImg);
                    bigIntent = ConstantParams.getBigImageListIntent(mContext, imageList, imageList, width, height,
                            initPos);
                }

            } else {
                bigIntent = ConstantParams.getBigImageListIntent(mContext, bigImageList, smallImageList, width, height,
                        initPos);
            }
            if (bigIntent != null) {
                mContext.startActivity(bigIntent);
            }
            mContext.overridePendingTransition(R.anim.zoom_in, 0);

        } else if ("REMIND".equals(type)) {
            // The remind type selects the target screen; a type matched by no branch opens
            // nothing.
            String remindType = model.getRemindType();
            MassMessageModel massMessageModel = model.getMassModel();
            Intent intent = null;
            if ("ACTIVITY".equals(remindType)) {
                intent = new Intent(mContext, SquareDetailActivity.class);
                MassSquareModel square = massMessageModel.getMassSquareModel();
                if (square != null) {
                    intent.putExtra("companyId", square.getCompanyId());
                    intent.putExtra("category", square.getSquareCategory());
                    intent.putExtra("squareId", square.getId());
                    intent.putExtra("type", square.getSquareThemeType());
                }
            } else if ("DAILY".equals(remindType)) {
                // The three summary reminders open the same create screen and differ only in the
                // "type" extra.
                intent = new Intent(mContext, WorkSummaryCreateActivity.class);
                intent.putExtra("type", "WORK_SUMMARY_DAY");
                intent.putExtra("companyId", massMessageModel.getCompanyId());
            } else if ("WEEKLY".equals(remindType)) {
                intent = new Intent(mContext, WorkSummaryCreateActivity.class);
                intent.putExtra("type", "WORK_SUMMARY_WEEK");
                intent.putExtra("companyId", massMessageModel.getCompanyId());
            } else if ("MONTHLY".equals(remindType)) {
                intent = new Intent(mContext, WorkSummaryCreateActivity.class);
                intent.putExtra("type", "WORK_SUMMARY_MONTH");
                intent.putExtra("companyId", massMessageModel.getCompanyId());
            } else if ("MEMO".equals(remindType)) {
                // Memo and task reminders pass the business key as the "id" extra.
                intent = new Intent(mContext, AlarmDetailActivity.class);
                intent.putExtra("id", massMessageModel.getBusinessKey());
            } else if ("GOWORK".equals(remindType)) {
                // Go-to-work and off-work reminders open the same attendance screen.
                intent = new Intent(mContext, AttendanceActivity.class);
                intent.putExtra("companyId", massMessageModel.getCompanyId());
            } else if ("OFFWORK".equals(remindType)) {
                intent = new Intent(mContext, AttendanceActivity.class);
                intent.putExtra("companyId", massMessageModel.getCompanyId());
            } else if ("REMIND_TASK".equals(remindType)) {
                intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("id", massMessageModel.getBusinessKey());
            } else if ("1".equals(remindType)) {
                intent = new Intent(mContext, ScheduleListNewActivity.class);
                intent.putExtra("has_delay", true);
            }
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Builds a send intent to SendToActivity: TEXT shares its content as plain text, IMAGE shares
     * its picture URL as a stream. Any other type gets an intent with no action or extras.
     */
    private Intent getTranspondIntent(MassMessageModel massModel) {
        Intent intent = new Intent(mContext, SendToActivity.class);
        if ("TEXT".equals(massModel.getMsgType())) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, massModel.getContent());
        } else if ("IMAGE".equals(massModel.getMsgType())) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri uri = Uri.parse(massModel.getPicUrl());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return intent;
    }

    @Override
    public boolean onLongClick(View v) {
        final int postion = (Integer) v.getTag();
        final SysMessageModel model = getItem(postion);
        final MassMessageModel massModel = model.getMassModel();
        if (massModel != null) {
            // Each message type gets its own menu of string resource ids; the same array is kept
            // as resStrIds so a picked row index maps back to its action.
            int[] strRes = null;
            String title = null;
            final String type = massModel.getMsgType();
            if ("IMAGE".equals(type)) {
                strRes = new int[] { R.string.chat_msg_option_menu_transpond,
                        R.string.chat_msg_option_menu_delete };
                title = "";
            } else if ("TEXT".equals(type)) {
                strRes = new int[] { R.string.chat_msg_option_menu_copy, R.string.chat_msg_option_menu_transpond,
                        R.string.chat_msg_option_menu_delete };
                title = "";
            } else if ("REMIND".equals(type)) {
                strRes = new int[] { R.string.chat_msg_option_menu_delete };
                title = "";
            } else if ("S_NEWS".equals(type)) {
                strRes = new int[] { R.string.chat_msg_option_menu_delete };
                title = "";
            } else if ("S_SQUARE".equals(type)) {
                strRes = new int[] { R.string.chat_msg_option_menu_delete };
                title = "";
            } else if ("M_SQUARE".equals(type)) {
                strRes = new int[] { R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_transpond };
                title = "";
            }

            final String[] listItems = StringUtils.getResourceStrings(mContext, strRes);
            final int[] resStrIds = strRes;
            DialogUtils
                    .createListDialog(mContext, -1, title, listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The model is fetched again at click time, after the dialog has been
                            // shown.
                            MassMessageModel massModel = getItem(postion).getMassModel();
                            if (massModel != null) {
                                switch (resStrIds[which]) {
                                case R.string.chat_msg_option_menu_copy:
                                    ClipboardUtils.copy(mContext, massModel.getContent());
                                    Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
                                    break;
                                case R.string.chat_msg_option_menu_delete:
                                    doMessageDel(postion);
                                    break;
                                case R.string.chat_msg_option_menu_transpond:
                                    // M_SQUARE offers a forward entry, but choosing it starts
                                    // nothing.
                                    if (!"M_SQUARE".equals(massModel.getMsgType())) {
                                        mContext.startActivity(getTranspondIntent(massModel));
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }).show();
        }

        // Returning true consumes the long click.
        return true;
    }

    /**
     * Deletes the message through MessageHelper with its message id, then removes it from this
     * list.
     */
    private void doMessageDel(int position) {
        SysMessageModel model = getItem(position);

        MessageHelper.deleteHistoryMessage(mContext, "SYSTEM", 1, 3, model.getMessageId());

        doLocalMessageDel(position);
    }

    /**
     * Removes the row only when its message id is non-empty, then rebuilds the image URL lists so
     * gallery indexes stay aligned, and redraws the list.
     */
    private void doLocalMessageDel(int position) {
        SysMessageModel model = getItem(position);
        String msgId = model.getMessageId();
        if (!TextUtils.isEmpty(msgId)) {
            mMessageList.remove(position);
            initBigSmallUrlList();
            notifyDataSetChanged();
        }

    }

    /**
     * Posts the given uuid as "ntuuid" with token parameters to the delete endpoint; returns at
     * once when XHttpHelper.checkHttp fails. On success the response body is passed to
     * XHttpHelper.checkError.
     */
    private void doHttpDelMessage(String uuid, final int position) {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        String url = URLList.getFullUrl("/rest/notification/delete-sysnotification.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("ntuuid", uuid);

        XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                XHttpHelper.checkError(mContext, responseBody);
            }
        });

    }
}
