/*
 * Renders each praiser as a one-line TextView whose text is HTML with two anchors: the escaped
 * username linked as sendername and a trailing comma linked as text. After parsing, every URLSpan
 * is replaced by a MyclickSpan over the same range, keyed by the anchor's href. The link is then
 * styled and handled in code instead of being opened as a URL.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.model.SquarePraisersModel;

import java.util.List;

/**
 * 评论列表页面数据适配器
 * */
public class CommentPraiseAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mlInflater;
	private List<SquarePraisersModel> mListReplieModel;

	public CommentPraiseAdapter(Context context,
			List<SquarePraisersModel> listReplieModel) {
		mContext = context;
		this.mListReplieModel = listReplieModel;
		mlInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListReplieModel == null ? 0 : mListReplieModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListReplieModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated and tagged with their holder once; recycled rows reuse the holder
		// and only have their text rebuilt.
		if (convertView == null) {
			convertView = mlInflater.inflate(R.layout.list_item_reply, null);
			viewHolder = new ViewHolder();
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvReply);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SquarePraisersModel model = mListReplieModel.get(position);
		String username = model.getUsername();
		// The username is HTML-escaped so characters such as < or & show as text and are not
		// parsed as markup.
		String html = "<a style=\"text-decoration:none;\" href='sendername'>"
				+ (username == null ? null : TextUtils.htmlEncode(username)) + " </a>";
		html = html
				+ "<a style=\"text-decoration:none;\" href='text'>, "
				+ "</a>";
		// No images are loaded; the image getter returns null for any img source.
		viewHolder.tvContent.setText(Html.fromHtml(html, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						return null;
					}
				}, null));
		// LinkMovementMethod routes touches on the text to its clickable spans; without it
		// MyclickSpan.onClick would not be called.
		viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence text = viewHolder.tvContent.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) viewHolder.tvContent.getText();
		// Collects the anchors Html.fromHtml produced, one URLSpan for each a tag in the HTML
		// above.
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		// Removes every span copied from the parsed text, the URLSpans included, so each link
		// range ends up with only the custom span added below.
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			MyclickSpan myURLSpan = new MyclickSpan(url.getURL(), mContext,
					viewHolder.tvContent, model);
			// The new span covers the old range and takes the href as its key, for example
			// sendername over the name and text over the comma.
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The text is replaced a second time, now with the custom spans in place of the URLSpans.
		viewHolder.tvContent.setText(stylesBuilder);

		return convertView;
	}

	class ViewHolder {
		TextView tvContent;
	}

	/**
	 * Holds the anchor key, the context for colours and toasts, the host TextView and the praiser
	 * model, so one span can both style and handle its link.
	 */
	class MyclickSpan extends ClickableSpan {
		private String content;
		private Context context;
		private int position;
		private TextView textview;
		private SquarePraisersModel model;

		MyclickSpan(String content, Context context, TextView textview,
				SquarePraisersModel model) {
			this.content = content;
			this.context = context;
			this.textview = textview;
			this.model = model;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去掉下划线
			// Both name keys draw in black; any other key, such as text for the comma here, draws
			// in dark gray.
			if (content.equals("receivename")) {
				ds.setColor(context.getResources().getColor(R.color.tw_black));
			} else if (content.equals("sendername")) {
				ds.setColor(context.getResources().getColor(R.color.tw_black));
			} else {
				ds.setColor(context.getResources().getColor(
						R.color.tw_dark_gray));
			}
		}

		@Override
		public void onClick(View widget) {
			// A name key toasts the username or user id and then makes the TextView non-clickable;
			// any other key toasts the whole model prefixed with all and leaves it clickable.
			if (content.equals("receivename")) {
				Toast.makeText(context, model.getUsername(), Toast.LENGTH_SHORT)
						.show();
				textview.setClickable(false);
			} else if (content.equals("sendername")) {
				Toast.makeText(context, model.getUserId(), Toast.LENGTH_SHORT)
						.show();
				textview.setClickable(false);
			} else {
				Toast.makeText(context, "all" + model.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
