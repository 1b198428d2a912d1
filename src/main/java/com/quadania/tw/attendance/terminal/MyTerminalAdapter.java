/*
 * Binds TerminalInfoModel rows to list_item_my_terminal views, showing name, a state label,
 * address, up to four flag icons and a selection marker. Each row's name width is capped at the
 * device width minus the space taken by visible icons and the label, using an icon width measured
 * once in the constructor. Callers swap the backing list with updateData, and can set selectModel
 * and isSelect to mark one row and hide grade and address.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.PxUtils;

import java.util.List;

public class MyTerminalAdapter extends BaseAdapter {

  private List<TerminalInfoModel> mDatas;
  private final Context mContext;
  private int sampleFlagImgWidth;
  private boolean hideSampleFlag;
  private TerminalInfoModel selectModel;
  private boolean isSelect;

  public MyTerminalAdapter(Context context, List<TerminalInfoModel> models, boolean hideSampleFlag) {
    this.mContext = context;
    mDatas = models;
    this.hideSampleFlag = hideSampleFlag;

    // The bitmap is measured only when flags are shown; with hideSampleFlag the width stays 0 and
    // is not used.
    if (!hideSampleFlag) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode reads only the resource's bounds into outWidth; the second decodes it
      // fully at sample size 1 and discards the bitmap, leaving outWidth as the decoded pixel
      // width.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(mContext.getResources(), R.drawable.terminal_sample, options);
      options.inSampleSize = 1;
      options.inJustDecodeBounds = false;
      BitmapFactory.decodeResource(mContext.getResources(), R.drawable.terminal_sample, options);
      // Kept in pixels with 5 added, so an icon decoded 40 px wide counts as 45 per visible flag.
      sampleFlagImgWidth = options.outWidth + 5;//5为margin
    }
  }

  public void updateData(List<TerminalInfoModel> models) {
    // The adapter keeps the caller's list itself, so later changes to that list appear after the
    // next notifyDataSetChanged.
    mDatas = models;
    notifyDataSetChanged();
  }

  public boolean isSelect() {
    return isSelect;
  }

  public void setIsSelect(boolean isSelect) {
    this.isSelect = isSelect;
  }

  public TerminalInfoModel getSelectModel() {
    return selectModel;
  }

  public void setSelectModel(TerminalInfoModel selectModel) {
    this.selectModel = selectModel;
  }

  @Override
  public int getCount() {
    // A null list gives zero rows; getItem has no such check and expects a list.
    return mDatas == null ? 0 : mDatas.size();
  }

  @Override
  public TerminalInfoModel getItem(int position) {
    return mDatas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = View.inflate(mContext, R.layout.list_item_my_terminal, null);
      holder = new ViewHolder();
      holder.sample_img = (ImageView) convertView.findViewById(R.id.sample_img);
      holder.compensation_img = (ImageView) convertView.findViewById(R.id.compensation_img);
      holder.long_sale_img = (ImageView) convertView.findViewById(R.id.long_sale_img);
      holder.promote_flag_img = (ImageView) convertView.findViewById(R.id.promote_flag_img);
      holder.name = (TextView) convertView.findViewById(R.id.terminal_name_tv);
      holder.rank = (TextView) convertView.findViewById(R.id.terminal_rank_tv);
      holder.address = (TextView) convertView.findViewById(R.id.terminal_address_tv);
      holder.view_select = convertView.findViewById(R.id.terminal_select);
      convertView.setTag(holder);
      // The address is hidden when the row view is created, so an adapter with hideSampleFlag
      // never shows it on any row.
      if (hideSampleFlag) {
        holder.address.setVisibility(View.GONE);
      }
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The marker is hidden first and shown again only for the row whose uuid equals selectModel's,
    // so recycled views don't keep an old mark.
    holder.view_select.setVisibility(View.GONE);
    final TerminalInfoModel mItem = getItem(position);
    if (!TextUtils.isEmpty(mItem.getName())) {
      holder.name.setText(mItem.getName());
    }
    // The color and text are reset for recycled rows; unmatched states show no label.
    holder.rank.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
    holder.rank.setText("");
    // State 1 shows the red inactive label, state 2 shows the grade unless select mode is on, and
    // state 3 shows deactivate.
    if (mItem.getState() == 1) {
      holder.rank.setText(R.string.inactive);
      holder.rank.setTextColor(mContext.getResources().getColor(R.color.tw_red));
    } else if (mItem.getState() == 2 &&
            !isSelect) {
      holder.rank.setText(mItem.getGrade());
    } else if (mItem.getState() == 3) {
      holder.rank.setText(R.string.deactivate);
    }
    int nameRootWidth = 0;
    if (!hideSampleFlag) {
      int width = 0;
      int margin = 0;
      // Each visible flag adds one icon width in px and 5 dp of margin.
      if (mItem.getSampleFlag() == 1) {
        holder.sample_img.setVisibility(View.VISIBLE);
        width += sampleFlagImgWidth;
        margin += 5;
      } else {
        holder.sample_img.setVisibility(View.GONE);
      }
      if (mItem.getIsCompensation() == 1) {
        holder.compensation_img.setVisibility(View.VISIBLE);
        width += sampleFlagImgWidth;
        margin += 5;
      } else {
        holder.compensation_img.setVisibility(View.GONE);
      }
      if (mItem.getLongSales() == 1) {
        holder.long_sale_img.setVisibility(View.VISIBLE);
        width += sampleFlagImgWidth;
        margin += 5;
      } else {
        holder.long_sale_img.setVisibility(View.GONE);
      }
      if (mItem.getPromoteFlag() == 1) {
        holder.promote_flag_img.setVisibility(View.VISIBLE);
        width += sampleFlagImgWidth;
        margin += 5;
      } else {
        holder.promote_flag_img.setVisibility(View.GONE);
      }
      // A non-empty label adds the rank view's width from its last layout, which on a recycled
      // view belongs to its earlier text, plus 10 dp.
      if (!TextUtils.isEmpty(holder.rank.getText().toString())) {
        width += holder.rank.getWidth();
        margin += 10;
      }
      // Margins are summed in dp and converted once, while icon widths are already px; e.g. with
      // two flags and a label, margin is 20, so the cap is device width − dip2px(50) − two icon
      // widths − rank width.
      nameRootWidth = PxUtils.getDeviceWidth() -
          PxUtils.dip2px(mContext, 30 + margin) - width;
      holder.name.setMaxWidth(nameRootWidth);
    } else {
      nameRootWidth = PxUtils.getDeviceWidth() -
          PxUtils.dip2px(mContext, 30.0F);
      holder.name.setMaxWidth(nameRootWidth);
    }
    if (!TextUtils.isEmpty(mItem.getName())) {
      holder.name.setText(mItem.getName());
    } else {
      holder.name.setText("");
    }
    if (!TextUtils.isEmpty(mItem.getExpressAddress())) {
      holder.address.setText(mItem.getExpressAddress());
    } else {
      holder.address.setText("");
    }
    // Select mode hides the address, and nothing in this method shows it again on that view.
    if (isSelect) {
      holder.address.setVisibility(View.GONE);
    }
    // Expects a non-null uuid on the selected model whenever one is set.
    if (selectModel != null) {
      if (selectModel.getUuid().equals(mItem.getUuid())) {
        holder.view_select.setVisibility(View.VISIBLE);
      }
    }
    return convertView;
  }

  class ViewHolder {
    ImageView sample_img;
    ImageView compensation_img;
    ImageView long_sale_img;
    ImageView promote_flag_img;
    TextView name;
    TextView address;
    TextView rank;
    View view_select;
  }
}
