/*
 * Shows a two-level list of files as rows of the tree adapter it extends. Header rows come from
 * models without a parent ID, and file rows sit beneath them. The base class turns the MyFileModel
 * objects into tree nodes by reflection and decides which nodes are visible. This class keeps its
 * own id-to-model map so that getConvertView and getTNode can get back the model behind each node.
 * updateAllListData rebuilds the tree first and the map second. isShowDelete puts file rows into a
 * selection mode with a radio button in place of the operate text.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.component.widget.treelist.Node;
import com.quadania.tw.R;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;

public class MyFileAdapter extends MyFileTreeMapAdapter<MyFileModel> {

    private List<MyFileModel> myDataModels;
    /**
     * Loader options for image-file thumbnails: the zip icon stands in while loading, for an empty
     * URI and on failure. resetViewBeforeLoading clears a recycled row's old picture before the
     * load starts.
     */
    private DisplayImageOptions options;
    /**
     * Read by getConvertView for each file row, so a change shows only after the list redraws its
     * rows.
     */
    private boolean isShowDelete;
    private int currentShow = 1;
    /**
     * Keyed by each model's getId(); getConvertView and getTNode look up node.getId(), so a model
     * is found only when the two ids are equal.
     */
    private final HashMap<String, MyFileModel> mDatasMap;

    public MyFileAdapter(ListView mTree, Context context, int currentShow)
            throws IllegalArgumentException, IllegalAccessException {
        // Starts with no data and root level 1, so the base class leaves its visible-node list
        // null and getCount returns 0 until updateAllListData supplies models. mDatasMap is
        // assigned after super(...) returns, which works because the base constructor reaches
        // neither getTNode nor getConvertView.
        super(mTree, context, null, 1);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_attach_zip)
                .showImageForEmptyUri(R.drawable.ic_attach_zip)
                .showImageOnFail(R.drawable.ic_attach_zip).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        mDatasMap = new HashMap<>();
        this.currentShow = currentShow;
    }

    public MyFileAdapter(ListView mTree, Context context, List<MyFileModel> datas,
            int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        // The base class builds the tree before mDatasMap exists; updateMap fills the map at the
        // end and keeps datas by reference, not as a copy.
        super(mTree, context, datas, defaultExpandLevel);
        mDatasMap = new HashMap<>();
        this.myDataModels = datas;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_attach_zip)
                .showImageForEmptyUri(R.drawable.ic_attach_zip)
                .showImageOnFail(R.drawable.ic_attach_zip).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        updateMap(this.myDataModels);
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    public List<MyFileModel> getItems() {
        return myDataModels;
    }

    /**
     * Empties the held list in place, and that list is the caller's own object. The tree nodes and
     * mDatasMap are untouched, so rows stay until the next updateAllListData.
     */
    public void clearItems() {
        if (null != myDataModels) {
            myDataModels.clear();
        }
    }

    /**
     * A null list leaves the map empty; when two models share an id, the later one in the list
     * wins.
     */
    private void updateMap(List<MyFileModel> datas) {
        this.myDataModels = datas;
        mDatasMap.clear();
        if (null == datas) {
            return;
        }
        for (MyFileModel n : myDataModels) {
            mDatasMap.put(n.getId(), n);
        }
    }

    /**
     * Reflection and other exceptions are only printed. If updateData throws, updateMap is
     * skipped, so myDataModels already refers to the new list while mDatasMap still holds the old
     * models.
     */
    public void updateAllListData(List<MyFileModel> datas) {
        try {
            this.myDataModels = datas;
            super.updateData(this.myDataModels, 1);
            updateMap(this.myDataModels);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
            ViewGroup parent) {
        // When no model matches the node, no text or visibility is changed below, so a recycled
        // row keeps what the previous row left in it.
        MyFileModel mNode = mDatasMap.get(node.getId());
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_file_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivNodeIcon = convertView
                    .findViewById(R.id.ivNodeIcon);
            viewHolder.ivFileIcon = convertView
                    .findViewById(R.id.ivFileIcon);
            viewHolder.tvFileTitle = convertView
                    .findViewById(R.id.tvFileTitle);
            viewHolder.tvFileSize = convertView
                    .findViewById(R.id.tvFileSize);
            viewHolder.tvCreateDate = convertView
                    .findViewById(R.id.tvCreateDate);
            viewHolder.tvOperate = convertView
                    .findViewById(R.id.tvOperate);
            viewHolder.tvFileDateTitle = convertView
                    .findViewById(R.id.tvFileDateTitle);
            viewHolder.llMidView = convertView.findViewById(R.id.llMidView);
            viewHolder.llIsDelete = convertView.findViewById(R.id.llIsDelete);
            viewHolder.rbIsDelete = convertView.findViewById(R.id.rbIsDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The base class sets -1 for nodes without children; otherwise the icon is the expanded or
        // collapsed marker it chose.
        if (node.getIcon() == -1) {
            viewHolder.ivNodeIcon.setVisibility(View.GONE);
        } else {
            viewHolder.ivNodeIcon.setVisibility(View.VISIBLE);
            viewHolder.ivNodeIcon.setImageResource(node.getIcon());
        }
        if (null != mNode) {
            viewHolder.tvFileSize.setText(CommonMethod.bytes2kb(mNode.getFileSize()));
            viewHolder.tvCreateDate.setText(
                    TimeUtils.genTimeList(mNode.getCreateDate(), System.currentTimeMillis()));
            // A model without a parent ID is drawn as a header: only tvFileDateTitle is shown,
            // holding the model's name. Both branches set the visibility of all five toggled views
            // because recycled rows switch between headers and file rows.
            if (StringUtils.isEmpty(mNode.getParentID())) {
                viewHolder.tvOperate.setVisibility(View.GONE);
                viewHolder.llIsDelete.setVisibility(View.GONE);
                viewHolder.tvFileDateTitle.setVisibility(View.VISIBLE);
                viewHolder.llMidView.setVisibility(View.GONE);
                viewHolder.ivFileIcon.setVisibility(View.GONE);
                viewHolder.tvFileDateTitle.setText(mNode.getName());
            } else {
                viewHolder.tvFileDateTitle.setVisibility(View.GONE);
                viewHolder.llMidView.setVisibility(View.VISIBLE);
                // 下面属于第二层
                viewHolder.tvOperate.setVisibility(View.VISIBLE);
                viewHolder.ivFileIcon.setVisibility(View.VISIBLE);
                // In selection mode the radio button mirrors isSelect. tvOperate turns INVISIBLE
                // rather than GONE, so it keeps its space and the row layout does not shift.
                if (isShowDelete) {
                    viewHolder.llIsDelete.setVisibility(View.VISIBLE);
                    if (mNode.isSelect()) {
                        viewHolder.rbIsDelete.setChecked(true);
                    } else {
                        viewHolder.rbIsDelete.setChecked(false);
                    }
                    viewHolder.tvOperate.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.llIsDelete.setVisibility(View.GONE);
                    viewHolder.tvOperate.setVisibility(View.VISIBLE);
                }
                String title = mNode.getName();
                viewHolder.tvFileTitle
                        .setText(FileUtils.getFileShowName(title));
                // Cancels any pending thumbnail load on this recycled ImageView, so an image
                // requested for an earlier row cannot replace the type icon set below.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivFileIcon);
                // Matching is case-sensitive on the name: "report.pdf" gets the PDF icon, while
                // "report.PDF" falls through to the zip icon.
                if (title.endsWith(".pdf")) {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_pdf);
                } else if (title.endsWith(".ppt") || title.endsWith(".pptx")) {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_ppt);
                } else if (title.endsWith(".txt")) {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_txt);
                } else if (title.endsWith(".doc") || title.endsWith(".docx")) {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_word);
                } else if (title.endsWith(".xls") || title.endsWith(".xlsx")) {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_excel);
                } else if (title.endsWith(".spx") || title.endsWith(".mp3") ||
                        title.endsWith(".aac")) {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_audio);
                } else if (title.endsWith(".png") || title.endsWith(".jpeg") ||
                        title.endsWith(".jpg")) {
                    ImageLoader.getInstance().displayImage(
                            "file://" + mNode.getImageUrl(),
                            viewHolder.ivFileIcon, options);
                } else {
                    viewHolder.ivFileIcon
                            .setImageResource(R.drawable.ic_attach_zip);
                }
            }
        }
        // Every row's node gets the selector background here, and the base getView applies it
        // right after this method returns because the resource id is non-zero.
        node.setBackground(R.drawable.list_item_selector);
        return convertView;
    }

    @Override
    protected MyFileModel getTNode(Object key) {
        return mDatasMap.get(key);
    }

    private final class ViewHolder {
        ImageView ivNodeIcon;
        ImageView ivFileIcon;
        TextView tvFileTitle;
        TextView tvFileSize;
        TextView tvFileDateTitle;
        TextView tvCreateDate;
        TextView tvOperate;
        LinearLayout llIsDelete;
        RadioButton rbIsDelete;
        RelativeLayout llMidView;
    }
}
