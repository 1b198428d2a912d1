package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.EmptyHintView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List adapter for notices shown under a sticky-header list. Every header is hidden and shares one
 * id, so the list reads as a single flat section.
 */
public class GroupNoticeAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * 是否显示EmptyView
	 */
	private boolean isShowEmptyView = false;
	private final LayoutInflater lif;
	private final Context context;
	private int mEmptyResId;
	private int mEmptyType;
	private List<SquareDetailModle> items;
	/**
	 * 需要加粗的通知
	 */
	private Set<String> mNoreadSet;
	private String mLabel;
	private String mKeyword;

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage == null) {
				((ImageView) view).setImageResource(R.drawable.default_logo);
			} else {
				((ImageView) view).setImageDrawable(ImageUtils
						.getTWSmallDrawable(loadedImage));
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};


	/** A group's notices, with the group's own empty hint. */
	public GroupNoticeAdapter(Context mContext, List<SquareDetailModle> list) {
		this(mContext, list, 1, R.string.group_no_notice);
	}

	public GroupNoticeAdapter(Context mContext,
							  List<SquareDetailModle> list, int type,
							  int resId) {
		lif = LayoutInflater.from(mContext);
		context = mContext;
		this.items = list;
		this.mEmptyType = type;
		this.mEmptyResId = resId;
		mNoreadSet = new HashSet<String>();
	}
	
	public void setIsShowEmptyView(boolean isShow) {
		this.isShowEmptyView = isShow;
	}
	
	public void updateNoReadSet(Set<String> set) {
		// The set is stored as given, not copied. Passing null would make getView throw on the
		// contains check.
		this.mNoreadSet = set;
	}

	public void setLabelAndKeyword(String _label, String _keyword) {
		this.mLabel = _label;
		this.mKeyword = _keyword;
	}

	public void updateData(List<SquareDetailModle> _items) {
		this.items = _items;
		notifyDataSetChanged();
	}

	public List<SquareDetailModle> getModels() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list shows nothing, but an empty list reports one row so getView can draw the
		// empty-hint layout in it.
		return items == null ? 0 : items.isEmpty() ? 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The empty row is inflated fresh each time, not recycled, so the hint view is never added
		// twice to a reused layout. The check must come first because items.get(0) would throw on
		// an empty list.
		if (items != null && items.isEmpty()) {
			// 空
			convertView = lif.inflate(
					com.quadania.tw.R.layout.activity_empty, null);
			// Without the flag the row is left as the bare empty layout with no hint in it.
			if (isShowEmptyView) {
				EmptyHintView emptyHintView = new EmptyHintView(context,
						mEmptyType, mEmptyResId,true);
				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.empty_layout);
				layout.addView(emptyHintView);
				convertView.setOnClickListener(null);
			}
		} else {
			SquareDetailModle node = items.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = lif.inflate(
						com.quadania.tw.R.layout.group_common_anno_list_item,
						null);
				holder = new ViewHolder();
				holder.getView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view may be the empty-hint row, which carries no holder tag. In that
				// case a fresh notice row is inflated instead of reusing it.
				if (holder == null) {
					convertView = lif.inflate(
							com.quadania.tw.R.layout.group_common_anno_list_item,
							null);
					holder = new ViewHolder();
					holder.getView(convertView);
					convertView.setTag(holder);
				}
			}
			holder.title.setText(node.getTitle());
			// Unread ids are drawn bold. Both the typeface and fake-bold are reset in the other
			// branch, so a recycled row never keeps the bold style from an earlier notice.
			if (mNoreadSet.contains(node.getId())) {
				holder.title.setTypeface(Typeface.DEFAULT_BOLD);
				holder.title.getPaint().setFakeBoldText(true);
			} else {
				holder.title.setTypeface(Typeface.DEFAULT);
				holder.title.getPaint().setFakeBoldText(false);
			}

			long createTimeStamp = node.getCreateDatetime();
			String time = TimeUtils.genTimeData3(createTimeStamp,
					System.currentTimeMillis());
			// The trailing space keeps the sender apart from the time, for example "Li 10:30".
			// With no sender the time stands alone.
			String fromWho = "";
			if (!TextUtils.isEmpty(node.getFromWho())) {
				fromWho = node.getFromWho() + " ";
			}

			holder.create.setText(fromWho + time);
			holder.content.setText(node.getAbstrt());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView create;
		TextView content;
		TextView allContent;

		public void getView(View mView) {
			title = (TextView) mView.findViewById(R.id.title);
			create = (TextView) mView.findViewById(R.id.create);
			content = (TextView) mView.findViewById(R.id.content);
			allContent = (TextView) mView.findViewById(R.id.allContent);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder mHeaderHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.list_item_view_header, null);
			mHeaderHolder = new ViewHeaderHolder();
			mHeaderHolder.sectionRoot = convertView
					.findViewById(R.id.section_root);
			mHeaderHolder.section = (TextView) convertView
					.findViewById(R.id.section);
			convertView.setTag(mHeaderHolder);
		}else{
			mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
		}
		mHeaderHolder.sectionRoot.setVisibility(View.GONE);
		mHeaderHolder.section.setVisibility(View.GONE);
		return convertView;
	}

	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	/**
	 * 特殊颜色显示关键字或某部分文字
	 */
	public void setKeyWordText(TextView _textView, String _content,
			String _label, String _keyWord) {

		SpannableStringBuilder builder = new SpannableStringBuilder(_content);
		if (!TextUtils.isEmpty(_label)) {
			// Label and keyword are compiled as regular expressions, not plain text. Characters
			// such as "." or "(" keep their regex meaning, and an invalid pattern throws.
			Pattern pattern = Pattern.compile(_label, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(builder);
			while (matcher.find()) {
				// Every case-insensitive match is coloured opaque red. Label and keyword spans can
				// overlap, and both stay on the text.
				builder.setSpan(new ForegroundColorSpan(0xFFFF0000),
						matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		if (!TextUtils.isEmpty(_keyWord)) {
			Pattern pattern = Pattern.compile(_keyWord,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(builder);
			while (matcher.find()) {
				builder.setSpan(new ForegroundColorSpan(0xFFFF0000),
						matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		_textView.setText(builder);
	}
}
