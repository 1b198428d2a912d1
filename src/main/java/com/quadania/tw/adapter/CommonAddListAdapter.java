/*
 * Binds a type-sorted list of CommonAddModel items to rows whose icon and description depend on
 * each item's type. The adapter keeps the caller's list itself, so the in-place sort and the
 * removals made by the delete button change that same list. Removed items collect in deleteModels
 * for getDeleteModels, and when the last row is deleted UPDATA_GRIDVIEW goes to the supplied
 * Handler. In create/edit mode, audio and video rows without an id offer a rename dialog that
 * rewrites the model title and redraws the list.
 */
package com.quadania.tw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonAddListAdapter extends BaseAdapter {

    /**
     * Message what-code sent to the handler when a delete leaves the list empty.
     */
    public static final int UPDATA_GRIDVIEW = 0x1001;
    public static final int UPDATA_PLUS = 0x1002;
    private final Context mContext;
    private List<CommonAddModel> commonAddModels;
    private final LayoutInflater mInflater;
    private final Handler handler;
    /**
     * Items removed by the delete button, in tap order; never cleared here, and getDeleteModels
     * hands out this same live list.
     */
    private List<CommonAddModel> deleteModels;
    /**
     * Whether rows show their delete button; it is read on each bind, so set it before the list
     * draws or use changeShowDelete to redraw.
     */
    private boolean isShowDelete;

    private final DisplayImageOptions options;

    // 是否为新建或者编辑页面
    private boolean isCreateOrEdit;

    /**
     * data must be non-null because it is sorted in place right away; the adapter keeps this same
     * list, so the caller sees both the sort and later deletions. The handler may be null, in
     * which case emptying the list sends no message.
     */
    public CommonAddListAdapter(Context mContext, List<CommonAddModel> data, Handler handler) {
        this.mContext = mContext;
        this.commonAddModels = data;
        this.handler = handler;
        deleteModels = new ArrayList<CommonAddModel>();
        sortListData();
        mInflater = LayoutInflater.from(mContext);

        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
    }

    /**
     * Swaps in the new list reference, not a copy, sorts it in place by type and redraws; the
     * delete history in deleteModels is kept.
     */
    public void updateData(List<CommonAddModel> data) {
        commonAddModels = data;
        sortListData();
        notifyDataSetChanged();
    }

    /**
     * 按类型对列表排序
     */
    private void sortListData() {
        // Orders by the integer type, lowest first; Collections.sort is stable, so items of equal
        // type keep their relative order.
        Comparator<CommonAddModel> comparator = new Comparator<CommonAddModel>() {
            @Override
            public int compare(CommonAddModel lhs, CommonAddModel rhs) {
                // 按类型升序排列
                return lhs.getType() - rhs.getType();
            }
        };
        // 按照自定义规律排序
        Collections.sort(commonAddModels, comparator);
    }

    public List<CommonAddModel> getDeleteModels() {
        return deleteModels;
    }

    @Override
    public int getCount() {
        return commonAddModels == null ? 0 : commonAddModels.size();
    }

    @Override
    public Object getItem(int position) {
        return commonAddModels.get(position);
    }

    @Override
    public long getItemId(int which) {
        // Ids are positions, so they shift after a delete and do not follow an item across data
        // changes.
        return which;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        if (converView == null) {
            converView = mInflater.inflate(R.layout.record_item_view, null);
            holder = new ViewHolder();
            holder.view_edit = converView.findViewById(R.id.view_edit);
            holder.ivImage = (ImageView) converView.findViewById(R.id.ivImage);
            holder.tvContent = (TextView) converView.findViewById(R.id.tvContent);
            holder.tvDesc = (TextView) converView.findViewById(R.id.tvDesc);
            holder.llMyRecordView = (LinearLayout) converView.findViewById(R.id.llMyRecordView);
            holder.lin_name = (LinearLayout) converView.findViewById(R.id.lin_name);
            holder.ibtnDelete = (ImageButton) converView.findViewById(R.id.ibtnDelete);

            final ViewHolder holderCopy = holder;
            // Runs once per inflated row: on its first draw it caps the title width at the name
            // container's measured width less 18 dp, then removes itself. For example, a 300 px
            // container with 18 dp converting to 36 px gives a 264 px cap; recycled rows keep the
            // cap from their first layout.
            holder.lin_name.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    holderCopy.lin_name.getViewTreeObserver().removeOnPreDrawListener(this);
                    holderCopy.tvContent.setMaxWidth(holderCopy.lin_name.getMeasuredWidth() - PxUtils.dip2px(mContext, 18));
                    return true;
                }
            });
            converView.setTag(holder);
        }else {
            holder = (ViewHolder) converView.getTag();
        }

        // A null entry keeps only the reset state below and still gets a working delete button.
        final CommonAddModel commonAddModel = commonAddModels.get(position);

        if (isShowDelete) {
            holder.ibtnDelete.setVisibility(View.VISIBLE);
        }else {
            holder.ibtnDelete.setVisibility(View.GONE);
        }
        
        // Reset before binding so a recycled row does not keep the edit click handler of a row
        // that was editable, nor stay clickable: a clickable name would take the row's tap.
        holder.tvContent.setOnClickListener(null);
        holder.tvContent.setClickable(false);
        holder.view_edit.setVisibility(View.GONE);
        holder.tvDesc.setText("");
        // The link icon shows only for a null model; any other row gets its model's icon id
        // further down.
        holder.ivImage.setImageResource(R.drawable.ic_attach_link);

        if (commonAddModel != null) {
            // Types 1, 3 and 6 only set the description when the creator name is non-empty;
            // otherwise it stays empty from the reset above.
            if (commonAddModel.getType() == CommonAddUtils.ADD_TASK) {
                if (!TextUtils.isEmpty(commonAddModel.getCreateUserName()))
                    holder.tvDesc.setText(commonAddModel.getCreateUserName());
                // 文档
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_FILE) {
                // The icon is picked from the title's suffix and written into the model, where the
                // icon call after this chain reads it. Matching is case-sensitive: "plan.docx"
                // gets type_word but "PLAN.DOCX" gets type_unknown, as does an empty title.
                if (!TextUtils.isEmpty(commonAddModel.getTitle())) {
                    String prefix = commonAddModel.getTitle();
                    if (prefix.endsWith(".doc") || prefix.endsWith(".docx")) {
                        commonAddModel.setIconId(R.drawable.type_word);
                    } else if (prefix.endsWith(".pdf")) {
                        commonAddModel.setIconId(R.drawable.type_pdf);
                    } else if (prefix.endsWith(".ppt") || prefix.endsWith(".pptx")) {
                        commonAddModel.setIconId(R.drawable.type_ppt);
                    } else if (prefix.endsWith(".zip")) {
                        commonAddModel.setIconId(R.drawable.type_zip);
                    } else if (prefix.endsWith(".txt")) {
                        commonAddModel.setIconId(R.drawable.type_txt);
                    } else if (prefix.endsWith(".excel") || prefix.endsWith(".xls") || prefix.endsWith(".xlsx")) {
                        commonAddModel.setIconId(R.drawable.type_excel);
                    } else {
                        commonAddModel.setIconId(R.drawable.type_unknown);
                    }
                } else {
                    commonAddModel.setIconId(R.drawable.type_unknown);
                }
                holder.tvDesc.setText(commonAddModel.getFileSize());
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_ARTICLE) {
                if (!TextUtils.isEmpty(commonAddModel.getCreateUserName()))
                    holder.tvDesc.setText(commonAddModel.getCreateUserName());
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_OUT_LINK) {
                if (!TextUtils.isEmpty(commonAddModel.getUrl()))
                    holder.tvDesc.setText(commonAddModel.getUrl());
                // 音频
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
                // The edit marker appears only in create/edit mode for an item with no id yet; its
                // visibility later decides whether the title is tappable.
                if (isCreateOrEdit && TextUtils.isEmpty(commonAddModel.getId())){
                    holder.view_edit.setVisibility(View.VISIBLE);
                }
                holder.tvDesc.setText(commonAddModel.getFileSize());
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
                if (isCreateOrEdit && TextUtils.isEmpty(commonAddModel.getId())){
                    holder.view_edit.setVisibility(View.VISIBLE);
                }
                holder.tvDesc.setText(commonAddModel.getFileSize());
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_DIARY) {
                if (!TextUtils.isEmpty(commonAddModel.getCreateUserName()))
                    holder.tvDesc.setText(commonAddModel.getCreateUserName());
                // 地址
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_LOCATION) {
                if (!TextUtils.isEmpty(commonAddModel.getLocationName()))
                    holder.tvDesc.setText(commonAddModel.getLocationName());
                else{
                    holder.tvDesc.setText("");
                }
                // Overwrites the model's title with the address, so a location row always shows
                // its address as title and the list keeps that change.
                commonAddModel.setTitle(commonAddModel.getLocationAddress());
            }

            if (!TextUtils.isEmpty(commonAddModel.getTitle())) {
                holder.tvContent.setText(commonAddModel.getTitle());
            }else{
                holder.tvContent.setText("");
            }
            
            // For types other than files the icon id comes from the model unchanged.
            holder.ivImage.setImageResource(commonAddModel.getIconId());
            
            

        }
        // The position is read from the tag at tap time and every bind rewrites it, so a recycled
        // button deletes the row it currently shows.
        holder.ibtnDelete.setTag(position);
        holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Example: with three items, tapping delete on row 1 moves that item to
                // deleteModels and leaves two; notifyDataSetChanged then rebinds the tags to 0 and
                // 1.
                deleteModels.add(commonAddModels.get(pos));
                commonAddModels.remove(pos);
                // Only the step to an empty list is reported; smaller lists just redraw.
                if (handler != null && commonAddModels.size() == 0) {
                    handler.sendEmptyMessage(CommonAddListAdapter.UPDATA_GRIDVIEW);
                }
                notifyDataSetChanged();
            }
        });
        
        
        // The title becomes tappable only when the edit marker is shown; setting a listener makes
        // the TextView clickable again after the reset above.
        if (holder.view_edit.getVisibility() == View.VISIBLE) {
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showEditNameDialog(commonAddModel);
                }
            });
        }

        // Set on every row, but the marker can be tapped only where it was made visible.
        holder.view_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditNameDialog(commonAddModel);
            }
        });

        return converView;
    }

    /**
     * Does not redraw; the new value applies on the next bind.
     */
    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    /**
     * Flips delete mode and redraws every visible row at once.
     */
    public void changeShowDelete() {
        this.isShowDelete = !isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * Like setShowDelete, this affects only rows bound after the call.
     */
    public void setIsCreateOrEdit(boolean isCreateOrEdit) {
        this.isCreateOrEdit = isCreateOrEdit;
    }

    /**
     * 展示编辑命名
     * @param model
     */
    private void showEditNameDialog(final CommonAddModel model) {
        
        final EditText editText = new EditText(mContext);
        // Prefills with the text before the first dot: "song.m4a" and "a.b.m4a" give "song" and
        // "a". A title made only of dots splits into an empty array and is shown whole; the title
        // must be non-null.
        editText.setText(model.getTitle().split("\\.").length > 0 ? model.getTitle().split("\\.")[0] : model.getTitle());
        

        // Audio items get the audio prompt and every other type gets the video prompt.
        Dialog dialog = DialogUtils.createViewDialog(mContext, 0, editText, model.getType()==CommonAddUtils.ADD_RECORD?R.string.input_audio_name:R.string.input_video_name, 0, "确认", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // An empty name shows a toast and opens a fresh dialog for the same model, so
                // confirming never stores an empty name.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(mContext, mContext.getString(model.getType()==CommonAddUtils.ADD_RECORD?R.string.audio_name_null:R.string.video_name_null), Toast.LENGTH_SHORT);
                    showEditNameDialog(model);
                }else {
                    // The entered name replaces the whole title and the extension is fixed by
                    // type, so "clip" becomes "clip.m4a" for audio or "clip.mp4" otherwise.
                    if (model.getType() == CommonAddUtils.ADD_RECORD) {
                        model.setTitle(editText.getText().toString() + ".m4a");
                    }else{
                        model.setTitle(editText.getText().toString() + ".mp4");
                    }
                    
                    notifyDataSetChanged();
                }
            }
        }, "取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The cancel handler only hides the keyboard and leaves the title unchanged.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        
        // Neither back nor an outside touch closes the dialog, so one of its two buttons has to
        // end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false); 
        dialog.show();
        final Handler handler = new Handler();
        // Runs 200 ms after show(): moves the cursor to the end of the prefilled name, focuses the
        // field and asks for the soft keyboard.
        handler.postDelayed(new Runnable() {

            public void run() {
                editText.setSelection(editText.getText().toString().length());
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Caches a row's child views; stored as the row's tag when it is first inflated.
     */
    public class ViewHolder {
        LinearLayout llMyRecordView, lin_name;
        ImageView ivImage;
        TextView tvContent, tvDesc;
        ImageButton ibtnDelete;
        View view_edit;
    }
}
