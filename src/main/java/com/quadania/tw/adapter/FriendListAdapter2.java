/*
 * Binds a list of member rows, with a sticky letter header and a swipe menu per row, and indexes
 * the rows by first letter for fast scrolling. Rows whose id is -9999, -9998, -9997, -9996 or
 * -9994 are fixed entries: they get a fixed icon, no header, no state text and no comment button,
 * and a tap opens a dedicated activity. Other rows show an avatar, an online-state label taken
 * from a separately supplied state map, and a tap opens the member's detail screen. Per-row
 * listeners read their model from view tags that are refreshed on every bind. The comment button
 * opens an edit dialog whose result is posted to the server, then saved to the local member
 * database and broadcast.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.activity.chat.GroupListActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.chat.OrgGroupActivity;
import com.quadania.tw.activity.chat.ServiceListActivity;
import com.quadania.tw.activity.chat.VerifyMessageActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.UserState;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendListAdapter2 extends BaseSwipeAdapter implements StickyListHeadersAdapter, SectionIndexer
{
    /**
     * Used for inflation, strings, dialogs and starting activities, so it must be able to start
     * activities and show dialogs.
     */
    private final Context mContext;
    /**
     * Row most recently bound by getItemView; it changes on each bind, so click handlers take
     * their model from view tags instead.
     */
    private MemberModel mModel;
    /**
     * Shows the default member icon while loading or for an empty URI, clears the recycled image
     * first, and caches in memory and on disk.
     */
    private final DisplayImageOptions mOptions;
    /**
     * Maps each first letter to the position of its first row; for letters A, A, B it holds {A=0,
     * B=2}. The same map instance is cleared and refilled on each rebuild.
     */
    private final HashMap<String, Integer> mIndexer;
    private String[] sections;
    private List<MemberModel> mDataList;
    private Map<String, UserState> mUserStateMap;
    private final LayoutInflater mInflater;
    /**
     * Caller-supplied letter array used for every SectionIndexer call; positions are looked up in
     * mIndexer by these letters.
     */
    private final String[] mSection;

    /**
     * The list must be non-null here because updateIndexer walks it at once; the state map may be
     * null, which hides all state labels.
     */
    public FriendListAdapter2(final Context context, List<MemberModel> list, Map<String, UserState> json, String[] section)
    {
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
        mSection = section;
        mContext = context;
        mUserStateMap = json;
        mIndexer = new HashMap<>();
        updateIndexer();
        mOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.default_member_icon2)//
                .showImageForEmptyUri(R.drawable.default_member_icon2)//
                .resetViewBeforeLoading(true)//
                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .build();
    }

    /**
     * Builds the letter-to-first-position map and a sorted array of the letters seen. The map is
     * rebuilt from the current list each time, so it only holds letters of that list.
     */
    private void updateIndexer()
    {
        mIndexer.clear();
        for (int i = 0; i < mDataList.size(); i++)
        {
            final String letter = mDataList.get(i).getFristLetter();
            if (!mIndexer.containsKey(letter))
            {
                mIndexer.put(letter, i);
            }
        }
        final Set<String> sectionLetters = mIndexer.keySet();
        final ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * Returns the live map, so callers see later rebuilds made by updateData.
     */
    public HashMap<String, Integer> getIndexer()
    {
        return mIndexer;
    }

    /**
     * A null list skips the rebuild and leaves the old letter positions in place, while getCount
     * then reports 0 rows.
     */
    public void updateData(List<MemberModel> data)
    {
        mDataList = data;
        if (mDataList != null)
        {
            updateIndexer();
        }
    }

    /**
     * Triggers a redraw so the new online states show at once.
     */
    public void updateUserStateMap(Map<String, UserState> json)
    {
        this.mUserStateMap = json;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they are not stable when the list is replaced.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position)
    {
        return R.id.swipe;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent)
    {
        // Stored in a field shared by all binds; only this call's own lines may rely on it.
        mModel = mDataList.get(position);
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_friend3, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.noRead = (TextView) convertView.findViewById(R.id.noRead);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.stateDetail = (TextView) convertView.findViewById(R.id.state_detail);
            holder.view_key = (LinearLayout) convertView.findViewById(R.id.view_key);
            holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // The menu view is revealed by dragging from the right edge and lies under the row
            // while it opens.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.viewMenu);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Attached once per inflated view; the member it edits comes from the view_key tag set
            // below, not from this bind.
            holder.view_key.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind so recycled views point at the current member for both the
        // comment button and the row tap.
        holder.view_key.setTag(mModel);
        // A recycled view may still hold an open swipe menu from an earlier row, so it is closed
        // before reuse.
        holder.swipeLayout.close();
        holder.view_key.setVisibility(View.VISIBLE);
        // Hidden by default; only the verify-message entry turns it back on when its label holds
        // text.
        holder.noRead.setVisibility(View.GONE);
        final String id = mModel.getId();
        // Fixed entries are detected by id alone; the same five ids are checked again in
        // getHeaderView and getHeaderId.
        if ("-9999".equals(id) || "-9998".equals(id) || "-9997".equals(id) || "-9996".equals(id) || "-9994".equals(id))
        {
            // Stops any pending avatar load begun for an earlier row in this recycled view, which
            // could otherwise replace the fixed icon when it finished.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            if ("-9999".equals(id))// 群组
            {
                holder.img.setImageResource(R.drawable.ic_friend_group);
            } else if ("-9998".equals(id))// 验证消息
            {
                holder.img.setImageResource(R.drawable.ic_verify_message);
                // For this entry the label field carries the unread count text shown in the badge.
                final String noread = mModel.getLabel();
                if (!TextUtils.isEmpty(noread))
                {
                    holder.noRead.setVisibility(View.VISIBLE);
                    holder.noRead.setText(noread);
                }
            } else if ("-9997".equals(id) || "-9996".equals(id))// 政企群
            {
                holder.img.setImageResource(R.drawable.ic_org_group);
            } else if ("-9994".equals(id))// 客服
            {
                holder.img.setImageResource(R.drawable.ic_friend_service);
            }
            holder.stateDetail.setVisibility(View.GONE);
            holder.imgCover.setVisibility(View.GONE);
            // Fixed entries cannot take a comment name, so the comment button is removed.
            holder.view_key.setVisibility(View.GONE);
        } else
        {
            // Stays false when no state map is present, so rows show no cover until states arrive.
            boolean showCover = false;
            if (mUserStateMap != null)
            {
                final UserState userState = mUserStateMap.get(mModel.getId());
                String state = null;
                if (userState != null)
                {
                    state = userState.getOnLineState();
                }
                String stateDetail = null;
                if (userState != null)
                {
                    stateDetail = userState.getOnLineStateDetail();
                }
                // States "1" and "3" leave the avatar uncovered; any other value, including null
                // for a member missing from the map, shows the cover. For state "0" the cover
                // shows and the label reads "[" plus the offline string plus "]".
                showCover = !("1".equals(state) || "3".equals(state));
                // Text sent by the server wins; the built-in strings fill in only when it is
                // empty.
                if (TextUtils.isEmpty(stateDetail))
                {
                    if ("1".equals(state))
                    {
                        stateDetail = mContext.getResources().getString(R.string.chat_member_state_online);
                    } else if ("0".equals(state))
                    {
                        stateDetail = mContext.getResources().getString(R.string.chat_member_state_offline);
                    } else if ("-1".equals(state))
                    {
                        stateDetail = mContext.getResources().getString(R.string.chat_member_state_uninstall);
                    } else if ("2".equals(state))
                    {
                        stateDetail = mContext.getResources().getString(R.string.chat_member_state_leaveOffice);
                    } else if ("3".equals(state))
                    {
                        stateDetail = mContext.getResources().getString(R.string.chat_member_state_leave);
                    }
                    // 在线状态未获取到的时候显示离线
                    else
                    {
                        stateDetail = mContext.getResources().getString(R.string.chat_member_state_offline);
                    }
                }
                if (!TextUtils.isEmpty(stateDetail))
                {
                    holder.stateDetail.setVisibility(View.VISIBLE);
                    holder.stateDetail.setText(String.format("[%s]", stateDetail));
                } else
                {
                    // INVISIBLE rather than GONE keeps the row layout the same width whether or
                    // not a label shows.
                    holder.stateDetail.setVisibility(View.INVISIBLE);
                }
            } else
            {
                holder.stateDetail.setVisibility(View.INVISIBLE);
            }
            // Loads asynchronously; on success the listener below replaces the bitmap with the
            // drawable built by ImageUtils.
            ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
            holder.imgCover.setVisibility(showCover ? View.VISIBLE : View.GONE);
        }
        // 电话
        final String phone = mModel.getPhone();
        // 电话图标
        if (StringUtils.checkMobileNO(phone) != null)
        {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setTag(mModel);
        } else
        {
            holder.phone.setVisibility(View.INVISIBLE);
        }
        // Reattached on every bind; the dialog asks for confirmation before dialing the member's
        // phone.
        holder.phone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final MemberModel m = (MemberModel) v.getTag();
                // Built from the tag, not mModel, so it names the member the icon was bound to at
                // tap time.
                final String message = mContext.getString(R.string.phone_call_hint) + m.getShowName() + "?";
                DialogUtils
                        .createNormalDialog(mContext, -1, mContext.getString(R.string.phone_call_title), message, mContext.getString(R.string.sure), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                PhoneUtils.toCall(mContext, m.getPhone());
                            }
                        }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).show();
            }
        });
        // A comment name set by the user takes priority over the member's own display name.
        String showName = mModel.getCommentName();
        if (TextUtils.isEmpty(showName))
            showName = mModel.getShowName();
        holder.name.setText(showName);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ignores rapid repeat taps so one activity is not opened twice.
                if (!Utils.isFastDoubleClick())
                {
                    // The row's tag is the holder, and its view_key tag is the member bound most
                    // recently, so this always matches the visible row.
                    final ViewHolder holder = (ViewHolder) view.getTag();
                    final MemberModel m = (MemberModel) holder.view_key.getTag();
                    Intent intent = null;
                    if ("-9999".equals(m.getId()))
                    {
                        intent = new Intent(mContext, GroupListActivity.class);
                    } else if ("-9997".equals(m.getId()))
                    {
                        intent = new Intent(mContext, OrgGroupActivity.class);
                    } else if ("-9996".equals(m.getId()))// 绑定公众号或者服务号
                    {
                        intent = new Intent(mContext, BindingActivity.class);
                    } else if ("-9998".equals(m.getId()))
                    {
                        intent = new Intent(mContext, VerifyMessageActivity.class);
                    } else if ("-9994".equals(m.getId()))// 客服聊天
                    {
                        intent = new Intent(mContext, ServiceListActivity.class);
                    } else
                    {
                        // Any id that is not one of the fixed entries is treated as a member, and
                        // its id is passed as the "id" extra.
                        intent = new Intent(mContext, MemberDetailActivity.class);
                        intent.putExtra("id", m.getId());
                    }
                    if (intent != null)
                    {
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // Resolves through the caller's letter array; with mSection {"A","B"} and no row starting
        // with B, index 1 gives -1.
        final String letter = mSection[sectionIndex];
        final Integer position = mIndexer.get(letter);
        return position == null ? -1 : position;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Compares the row's first letter with the caller's array; a letter not found there maps
        // to section 0.
        final String key = mDataList.get(position).getFristLetter();
        for (int i = 0; i < mSection.length; i++)
        {
            if (mSection[i].equals(key))
                return i;
        }
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return mSection;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent)
    {
        ViewHeaderHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_view_header, parent, false);
            holder = new ViewHeaderHolder();
            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.section = (TextView) convertView.findViewById(R.id.section);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHeaderHolder) convertView.getTag();
        }
        final MemberModel m = mDataList.get(position);
        final String currentLetter = m.getFristLetter();
        final String id = m.getId();
        // The star letter groups starred contacts and gets a titled header instead of the bare
        // symbol.
        if ("★".equals(currentLetter))
        {
            holder.section.setText("★ " + mContext.getString(R.string.friend_star_title));
        } else
        {
            holder.section.setText(currentLetter);
        }
        // Fixed entries share a header whose views are hidden, so they appear without a letter bar
        // above them.
        if ("-9999".equals(id) || "-9998".equals(id) || "-9997".equals(id) || "-9996".equals(id) || "-9994".equals(id))
        {
            holder.sectionRoot.setVisibility(View.GONE);
            holder.section.setVisibility(View.GONE);
        } else
        {
            holder.sectionRoot.setVisibility(View.VISIBLE);
            holder.section.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Fixed entries, and rows whose letter is empty, all share id 0 and so fall under one
        // header.
        long headerId = 0;
        final String id = mDataList.get(position).getId();
        if ("-9999".equals(id) || "-9998".equals(id) || "-9997".equals(id) || "-9996".equals(id) || "-9994".equals(id))
        {
            headerId = 0;
        } else
        {
            final String letter = mDataList.get(position).getLetter();
            if (!TextUtils.isEmpty(letter))
                headerId = letter.charAt(0);
        }
        return headerId;
    }

    /**
     * Cached per inflated row view and stored as its tag so findViewById runs only when the view
     * is first inflated.
     */
    public class ViewHolder
    {
        LinearLayout view_key;
        ImageView img;
        ImageView imgCover;
        TextView name;
        TextView stateDetail;

        View viewMenu;
        SwipeLayout swipeLayout;
        TextView noRead;
        View phone;
    }

    /**
     * Cached child views of a sticky header, stored as the header view's tag.
     */
    public class ViewHeaderHolder
    {
        TextView section;
        View sectionRoot;
    }

    /**
     * Only successful loads are handled; on failure the placeholder from mOptions stays in the
     * view.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener()
    {
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {

        }
    };

    /**
     * Opens a one-field dialog to set the member's comment name, prefilled with the current
     * comment with the cursor at its end.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Set on every bind at the top of getItemView, so this is the member of the row the
            // button belongs to.
            final MemberModel memberModel = (MemberModel) v.getTag();
            final View mDialogEditView = LayoutInflater.from(FriendListAdapter2.this.mContext).inflate(R.layout.dialog_edit, null);
            final EditText mDialogEdit = (EditText) mDialogEditView.findViewById(R.id.edit);
            // The limit of 20 shown in the hint matches the length passed to
            // StringUtils.checkLength below.
            final String hint = mContext.getString(R.string.max_len_string_hint) + "20";
            mDialogEdit.setHint(hint);
            if (!TextUtils.isEmpty(memberModel.getCommentName()))
            {
                mDialogEdit.setText(memberModel.getCommentName());
                mDialogEdit.setSelection(mDialogEdit.length());
            }

            DialogUtils.createCustomDialog(mContext, 0, mContext.getString(R.string.member_set_comment), mDialogEditView, mContext.getString(R.string.sure), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String updateStr = mDialogEdit.getText().toString();
                    // Unchanged text is reported as done without a request; an emptied field
                    // differs from a non-empty comment and so goes on to the length check.
                    if (updateStr.equals(memberModel.getCommentName()))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // Too-long input only shows the hint toast and sends nothing, and the
                        // dialog's own dismiss behavior decides whether it stays open.
                        if (!StringUtils.checkLength(updateStr, 20))
                        {
                            Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                        } else
                        {
                            doHttpAddComment(updateStr, memberModel);
                        }
                    }
                }
            }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).show();
        }

    };

    /**
     * Sends nothing when XHttpHelper.checkHttp reports no usable connection. On success it updates
     * the model, stores it locally and broadcasts the change.
     */
    private void doHttpAddComment(final String commentName, final MemberModel memberModel)
    {
        if (XHttpHelper.checkHttp(mContext))
        {
            final String url = URLList.getFullUrl("/rest/user/set-comment-name.json");
            final XHttpParams params = new XHttpParamsWithToken(mContext);
            // The sender id comes from the signed-in user's model held by the application object.
            params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
            params.put("targetId", memberModel.getId());
            params.put("commentName", commentName);
            // The handler is built with the operating message, which it presumably shows as a
            // progress indicator during the request.
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true)
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody)
                {
                    // Returns the response payload, or null when the server reports an error, in
                    // which case the error string is used and no local change is made.
                    final JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.member_alter_comment_error));
                    if (payload != null)
                    {
                        Toast.makeText(mContext, R.string.member_alter_comment_success, Toast.LENGTH_SHORT).show();
                        // optString gives an empty string when "firstLetter" is absent, which
                        // leaves the member with an empty letter and header id 0.
                        final String displayNameFirstLetter = payload.optString("firstLetter");
                        memberModel.setLetter(displayNameFirstLetter);
                        memberModel.setCommentName(commentName);
                        MemberDBHelper db = MemberDBHelper.getInstance();
                        // Opened and closed around the single update so the database is not left
                        // open.
                        db.openDatabase();
                        db.updateMember(memberModel);
                        db.closeDatabase();
                        // Other screens listening on this action reload the member named by the
                        // "id" extra; this adapter's list is not reordered here.
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
                        intent.putExtra("id", memberModel.getId());
                        mContext.sendBroadcast(intent);
                    }
                }
            });
        }
    }
}
