/*
 * Backs a grid for picking images and videos, where each cell is sized to a quarter of the device
 * width less 5dp. setList always puts an empty MediaInfo at position 0 as a placeholder cell,
 * followed by the caller's items. Image cells show a checkbox and a shade that reflect membership
 * in nextChooseList. Tapping choose_layout adds or removes the item, animates the change and posts
 * NUM to the handler. The cap compares the selection size plus currentPicNum against picMaxNum.
 * The path getters and setCheckModel convert between the selection and file paths for the owning
 * screen.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.animator.AnimatorSetUtils;
import com.quadania.tw.model.MediaInfo;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class PickImageGridAdapter extends BaseAdapter {

    /**
     * Message code posted to mHandler after every selection change, so the receiving handler must
     * switch on this same value.
     */
    private final static int NUM = 61442;
    private final Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Because index 0 always holds the placeholder from setList, the caller's item i appears at
     * adapter position i + 1.
     */
    private final ArrayList<MediaInfo> list = new ArrayList<MediaInfo>();
    /**
     * Selected items in tap order. contains and remove rely on MediaInfo.equals, so a selection
     * set by setCheckModel matches the same objects held in list.
     */
    private final ArrayList<MediaInfo> nextChooseList = new ArrayList<MediaInfo>();
    private final DisplayImageOptions options;
    private int width;
    private Handler mHandler;
    /**
     * Count of pictures already chosen before this screen. It is set only in the constructor and
     * is added to the selection size when checking picMaxNum.
     */
    private int currentPicNum;
    private final int picMaxNum;
    private String fromFlag;

    public PickImageGridAdapter(Context context, List<MediaInfo> listAll, List<MediaInfo> nextChooseList, int picMaxNum, Handler hd, int currentPicNum, String fromFlag) {
        setList(listAll);
        mHandler = hd;
        mContext = context;
        this.picMaxNum = picMaxNum;
        this.currentPicNum = currentPicNum;
        this.fromFlag = fromFlag;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.take_photo).cacheInMemory(true).considerExifParams(true)
                .cacheOnDisk(true).build();
        // Copies the caller's selection into this adapter's own list, so later toggles do not
        // change the caller's list. A null or empty argument leaves the selection empty.
        this.nextChooseList.clear();
        if(nextChooseList != null && nextChooseList.size() > 0) {
            this.nextChooseList.addAll(nextChooseList);
        }
        // Example: a 1080px-wide screen where 5dp is 15px gives (1080 - 15) / 4 = 266px by integer
        // division, used as both the width and height of a cell.
        width = (PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 5))/4;
    }

    @Override
    public int getCount() {
        // list is final and setList always adds the placeholder, so after construction the count
        // is at least 1.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MediaInfo media = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pick_image_grid, null);
            viewHolder = new ViewHolder();
            viewHolder.shade_layout = (FrameLayout) convertView.findViewById(R.id.shade_layout);
            viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
            viewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.child_checkbox);
            viewHolder.choose_layout = (FrameLayout) convertView.findViewById(R.id.choose_layout);
            viewHolder.video_layout = (LinearLayout) convertView.findViewById(R.id.video_layout);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            // Sizes are applied only when a cell is inflated. Recycled cells keep them, which is
            // correct only because width never changes.
            viewHolder.mImageView.getLayoutParams().width = width;
            viewHolder.mImageView.getLayoutParams().height = width;
            viewHolder.shade_layout.getLayoutParams().width = width;
            viewHolder.shade_layout.getLayoutParams().height = width;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder holder = viewHolder;
        viewHolder.mImageView.setTag(media);
        // Cleared first so that a recycled video cell does not show its duration overlay when
        // reused for an image.
        viewHolder.video_layout.setVisibility(View.GONE);
        // The type check is an exact, case-sensitive string match against IMAGE and VIDEO.
        if("IMAGE".equals(media.getType())) {
            viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            viewHolder.shade_layout.setVisibility(View.VISIBLE);
            if (nextChooseList.contains(media)) {
                viewHolder.mCheckBox.setBackgroundResource(R.drawable.photo_select_img);
                viewHolder.shade_layout.setBackgroundColor(mContext.getResources().getColor(R.color.color_70000000));
            } else {
                viewHolder.mCheckBox.setBackgroundResource(R.drawable.photo_unselect_img);
                viewHolder.shade_layout.setBackgroundColor(mContext.getResources().getColor(R.color.tw_null));
            }
        }else if("VIDEO".equals(media.getType())){
            viewHolder.mCheckBox.setVisibility(View.GONE);
            viewHolder.shade_layout.setVisibility(View.GONE);
            viewHolder.video_layout.setVisibility(View.VISIBLE);
            // Video cells hide the checkbox and the shade, and they show the duration that
            // TimeUtils formats from getTime.
            viewHolder.text_time.setText(TimeUtils.convertMilliSecondToMinute2(media.getTime()));
        }


        // Position 0 is the placeholder: a null URI makes the loader show the showImageForEmptyUri
        // drawable, and any click listener left from a recycled row is cleared here, so a tap on
        // the corner reaches the grid's item click as on a new cell.
        if (position == 0) {
            // Any cell reused for position 0 also loses its checkbox and its selected shade here.
            ImageLoader.getInstance().displayImage(null, viewHolder.mImageView, options);
            viewHolder.mCheckBox.setVisibility(View.GONE);
            viewHolder.shade_layout.setBackgroundColor(mContext.getResources().getColor(R.color.tw_null));
            viewHolder.choose_layout.setOnClickListener(null);
            viewHolder.choose_layout.setClickable(false);
        } else {
            ImageLoader.getInstance().displayImage(media.getPath(), viewHolder.mImageView, options);
            // A new listener is attached on every bind, so it captures this row's media and holder
            // rather than those of a recycled row.
            viewHolder.choose_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with picMaxNum 9 and currentPicNum 3, six selections give 6 + 3 >=
                    // 9, so a seventh is refused. An already-selected item still passes, so it can
                    // be deselected at the cap.
                    if ((nextChooseList.size() + currentPicNum >= picMaxNum) && !nextChooseList.contains(media)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.most_select_start)+ picMaxNum + mContext.getResources().getString(R.string.most_select_end), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!nextChooseList.contains(media)) {
                            // Animates the checkbox and fades the shade from tw_null to
                            // color_70000000 before the item is recorded. Unselecting runs the
                            // reverse fade.
                            AnimatorSetUtils.addScaleAnimation(holder.mCheckBox, R.drawable.photo_select_img);
                            AnimatorSetUtils.addBackgroundAnimation(mContext,holder.shade_layout,mContext.getResources().getColor(R.color.tw_null), mContext.getResources().getColor(R.color.color_70000000));
                            nextChooseList.add(media);
                        } else {
                            AnimatorSetUtils.addScaleAnimation(holder.mCheckBox, R.drawable.photo_unselect_img);
                            AnimatorSetUtils.addBackgroundAnimation(mContext,holder.shade_layout,mContext.getResources().getColor(R.color.color_70000000), mContext.getResources().getColor(R.color.tw_null));
                            nextChooseList.remove(media);
                        }
                        // Posted after both add and remove. No notifyDataSetChanged is needed
                        // because the animations already update this cell.
                        mHandler.sendEmptyMessage(NUM);
                    }
                }
            });
        }


        // The string match is exact. When it matches, the overlay is hidden on every cell, so
        // nothing can be toggled from that screen.
        if("MineDetailEditActivity".equals(fromFlag)){
            viewHolder.choose_layout.setVisibility(View.GONE);

        }else{
            viewHolder.choose_layout.setVisibility(View.VISIBLE);    
        }
        
        return convertView;
    }

    /**
     * Paths come out in selection order, which is the insertion order of nextChooseList.
     */
    public ArrayList<String> getSelectPath() {
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaInfo info : nextChooseList) {
            paths.add(info.getPath());
        }
        return paths;
    }
    
    /**
     * Includes an entry for the position-0 placeholder, so result indexes line up with adapter
     * positions.
     */
    public ArrayList<String> getAllPath() {
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaInfo info : list) {
            paths.add(info.getPath());
        }
        return paths;
    }

    /**
     * Keeps only IMAGE entries, so indexes here differ from adapter positions. getImagePosition
     * converts one to the other.
     */
    public ArrayList<String> getImagePath(){
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaInfo info : list) {
            if("IMAGE".equals(info.getType())){
                paths.add(info.getPath());
            }
        }
        return paths;
    }

    /**
     * Counts the IMAGE entries that come before the first item equal to the one at position. It
     * walks list in the same order and with the same filter as getImagePath, so for an IMAGE item
     * the result is that item's index in getImagePath.
     */
    public int getImagePosition(int position){
        int realPosition = 0;
        MediaInfo mediaInfo = list.get(position);
        for (MediaInfo info : list) {
            if(info.equals(mediaInfo)){
                break;
            }
            if("IMAGE".equals(info.getType())){
                realPosition++;
            }
        }
        return realPosition;
    }

    /**
     * The rebuilt selection follows the order of list, not of checkModelPaths. It does not call
     * notifyDataSetChanged, so the caller must refresh the grid.
     */
    public void setCheckModel(List<String> checkModelPaths) {
        nextChooseList.clear();
        for(MediaInfo info : list) {
            if (checkModelPaths.contains(info.getPath())) {
                nextChooseList.add(info);
            }
        }
    }

    /**
     * The placeholder is always re-added at index 0. nextChooseList is not pruned, and no refresh
     * is triggered here.
     */
    public void setList(List<MediaInfo> listAll) {
        list.clear();
        list.add(0, new MediaInfo());
        if (listAll != null && listAll.size() > 0) {
            list.addAll(listAll);
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * Views cached per inflated cell through setTag, so recycled cells skip the findViewById
     * calls.
     */
    static class ViewHolder {
        FrameLayout shade_layout;
        MyImageView mImageView;
        ImageView mCheckBox;
        FrameLayout choose_layout;
        LinearLayout video_layout;
        TextView text_time;
    }
}
