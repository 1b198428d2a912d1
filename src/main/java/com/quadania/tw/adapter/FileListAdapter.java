/*
 * Binds MyFileModel entries to rows of a file picker, where each row shows either a directory name
 * or a file with its size, a type icon and a checked state. Rows are recycled through a ViewHolder
 * kept in the view's tag. The checked state is read from the hosting FileSelectActivity on every
 * bind, so that activity owns the selection and the adapter only reflects it. Image files get a
 * thumbnail loaded from local storage by Universal Image Loader, and other types get a fixed
 * drawable.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.CommonMethod;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	private List<MyFileModel> list;
	
	private DisplayImageOptions options;
	
	public FileListAdapter(Context context,List<MyFileModel> list) {
		this.context = context;
		this.list = list;
		
		// The unknown-attachment drawable covers loading, an empty URI and failure, and
		// resetViewBeforeLoading clears a recycled view's old picture before the new thumbnail
		// arrives.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_attach_unknow)
        .showImageForEmptyUri(R.drawable.ic_attach_unknow)
        .showImageOnFail(R.drawable.ic_attach_unknow)
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested in that case.
		return list == null ? 0 : list.size();
	}

	@Override
	public MyFileModel getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflating only when no recycled view is given, and caching the lookups in the holder,
		// avoids repeated findViewById calls while scrolling.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_item_file_view, null);
			viewHolder.lin_directory = (LinearLayout)convertView.findViewById(R.id.lin_directory);
			viewHolder.lin_file = (LinearLayout)convertView.findViewById(R.id.lin_file);
			viewHolder.text_directory_name = (TextView)convertView.findViewById(R.id.text_directory_name);
			viewHolder.text_file_name = (TextView)convertView.findViewById(R.id.text_file_name);
			viewHolder.text_file_desc = (TextView)convertView.findViewById(R.id.text_file_desc);
			viewHolder.image_icon = (ImageView)convertView.findViewById(R.id.image_icon);
			viewHolder.rbIsDelete = (RadioButton)convertView.findViewById(R.id.rbIsDelete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		MyFileModel model = getItem(position);
		// Directory and file rows share one layout, so each bind hides one of the two sections,
		// because a recycled view may still show the other kind.
		if(model.isDirectory()){
			viewHolder.lin_directory.setVisibility(View.VISIBLE);
			viewHolder.lin_file.setVisibility(View.GONE);
			viewHolder.text_directory_name.setText(model.getName());
		}else{
			viewHolder.lin_directory.setVisibility(View.GONE);
			viewHolder.lin_file.setVisibility(View.VISIBLE);
			viewHolder.text_file_name.setText(model.getName());
			String desc = CommonMethod.bytes2kb(model.getFileSize());
			
			viewHolder.text_file_desc.setText(desc);
			String title = model.getName();
			// The context must be a FileSelectActivity, or this cast throws ClassCastException.
			// Both branches set the radio button, because a recycled row keeps its previous check.
			if(((FileSelectActivity)context).isSelect(model)){
				viewHolder.rbIsDelete.setChecked(true);
			}else{
				viewHolder.rbIsDelete.setChecked(false);
			}
			// A recycled view may still have a pending thumbnail load from an earlier image row,
			// and cancelling it stops that load from overwriting the fixed icon set below.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.image_icon);
			// Suffix matching is case-sensitive, so a name like "report.PDF" passes every branch
			// and gets the unknown icon.
			if(title.endsWith(".pdf")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_pdf);
			}else if(title.endsWith(".ppt")||title.endsWith(".pptx")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_ppt);
			}else if(title.endsWith(".txt")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_txt);
			}else if(title.endsWith(".doc")||title.endsWith(".docx")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_word);
			}else if(title.endsWith(".xls")||title.endsWith(".xlsx")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_excel);
			}else if(title.endsWith(".spx")||title.endsWith(".mp3")||title.endsWith(".aac")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_audio);
			}else if(title.endsWith(".png")||title.endsWith(".jpeg")||title.endsWith(".jpg")){
				ImageLoader.getInstance().displayImage("file://" +model.getImageUrl(), viewHolder.image_icon, options);
			}else if(title.endsWith(".zip")||title.endsWith(".rar")){
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_zip);
			}else{
				viewHolder.image_icon.setImageResource(R.drawable.ic_attach_unknow);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout lin_directory;
		LinearLayout lin_file;
		TextView text_directory_name;
		TextView text_file_name;
		TextView text_file_desc;
		RadioButton rbIsDelete;
		
		ImageView image_icon;
	}

}
