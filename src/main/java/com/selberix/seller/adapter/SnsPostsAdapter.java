/*
 * Feeds a sticky-header list of community posts: each post map in items yields one header (avatar,
 * nickname, follow button) from getHeaderView and one body (square cover, content, like, favorite,
 * share, replies, tags) from getView. The click listeners in this package receive the adapter and
 * the same post map, so their server callbacks write new state straight into items. Follow state
 * is also kept per author in followStates, which takes precedence over a post's is_flow flag, so
 * one follow change reaches every post by that author after notifyDataSetChanged.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.ui.fragment.SNSFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 社区帖子列表适配器
 */
public final class SnsPostsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    Context context;
    /**
     * Raw list of post maps; getPost casts each entry to Map, so any other entry type fails when
     * it is bound.
     */
    public List items = new ArrayList();
    // 当前登录用户的 uid，0 表示未登录
    public int currentUid = 0;

    /**
     * Read once in the constructor; getView uses only its first element to size the cover.
     */
    int[] screenSize;

    // 时间线关注状态
    SparseArray followStates = new SparseArray();

    public SnsPostsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        screenSize = AppEnvironment.getScreenSize(context);
    }

    /**
     * 绑定标签
     */
    private void bindTags(View convertView, JSONArray data) {
        // A fresh horizontal ContentTagAdapter is built on each bind, so tags from a recycled row
        // are never carried over; an empty array hides the list.
        int tagSize = data.size();
        RecyclerView contentTagView = (RecyclerView) ViewUtils.findCachedView(convertView, R.id.vContentTagList);
        if (tagSize > 0) {
            // content tags
            contentTagView
                    .setHasFixedSize(true);
            contentTagView.setVisibility(View.VISIBLE);
            LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            contentTagView.setLayoutManager(lm);
            ContentTagAdapter tagAdapter = new ContentTagAdapter(context);
            contentTagView.setAdapter(tagAdapter);
            for (int i = 0; i < tagSize; ++i) {
                tagAdapter.getList().add(data.getString(i));
            }
            tagAdapter.notifyDataSetChanged();
        } else {
            // GONE is set on the recycled view as well, so a row reused from a tagged post shows
            // no stale tags.
            contentTagView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Each post gets its own sticky header, since no two positions share an id.
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_sns_item_header, viewGroup, false);
            holder = new HeaderViewHolder(this);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.avatarView = ((CircleImageView) convertView.findViewById(R.id.ivAvatar));
        holder.nicknameView = ((TextView) convertView.findViewById(R.id.tvNickName));
        Button followButton = (Button) convertView.findViewById(R.id.btnFollow);

        Map post = getPost(position);

        // One listener serves both the avatar and the nickname, so either tap opens the same
        // author's timeline.
        AvatarClickListener avatarClickListener = new AvatarClickListener(this, post);
        holder.avatarView.setOnClickListener(avatarClickListener);
        holder.nicknameView.setOnClickListener(avatarClickListener);

        // 关注
        String uid = getValue(post, "uid");
        followButton.setOnClickListener(new FollowClickListener(this, uid, followButton, post));

        ImageLoaderConfig.getImageLoader().displayImage(getValue(post, "avatar"),
                holder.avatarView);

        holder.nicknameView.setText(getValue(post, "nickname"));

        // A state recorded by an earlier follow toggle overrides the post's is_flow flag, which
        // may be stale for other posts by the same author.
        Integer followState = (Integer) followStates.get(StringUtils.toInt(uid));

        if (followState != null) {
            if (followState == 1) {
                styleUnfollowButton(followButton);
            } else {
                styleFollowButton(followButton);
            }
        } else {
            // Precondition: is_flow must hold a whole number here, since parseInt throws
            // otherwise, even when the login check below ignores it.
            int isFollow = Integer.parseInt(getValue(post, "is_flow"));

            if (currentUid == 0) {
                styleFollowButton(followButton);
            } else {
                if (currentUid != Integer.parseInt(getValue(post, "uid"))) {
                    if (isFollow == 1) {
                        styleUnfollowButton(followButton);
                    } else {
                        styleFollowButton(followButton);
                    }
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * 关注样式
     */
    void styleFollowButton(Button followButton) {
        // Shared by getHeaderView and FollowResponseCallback so both paint the same look.
        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_radius_orange_shape));
        followButton.setText(context.getString(R.string.sns_user_follow_btn));
        followButton.setTextColor(context.getResources().getColor(R.color.white));

        // Setting VISIBLE is needed because a recycled header may have hidden the button for the
        // user's own post.
        followButton.setVisibility(View.VISIBLE);
    }

    /**
     * 取消关注样式
     */
    void styleUnfollowButton(Button followButton) {
        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_gray_shape));
        followButton.setText(context.getString(R.string.sns_user_unfollow_btn));
        followButton.setTextColor(context.getResources().getColor(R.color.c_layoutinput_text_color));

        followButton.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPost(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Only the layout is recycled; every view below is rebound on each call, so any branch
        // that hides a view needs a matching branch that shows it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_sns_item, viewGroup, false);
        }

        Map post = getPost(position);

        String postId = getValue(post, "id");

        // 内容
        ImageView coverView = (ImageView) convertView.findViewById(R.id.ivPicCover);

        // 封面
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        // Both sides are set to screenSize[0], so the cover is always square.
        params.height = screenSize[0];
        params.width = screenSize[0];

        ImageLoaderConfig.getImageLoader().displayImage(getValue(post, "item_img"), coverView);

        // 内容文字
        PostDetailClickListener postDetailClickListener = new PostDetailClickListener(this, post);
        // The content text, its more link and the cover share one listener, each opening the
        // detail screen for this post.
        TextView contentView = (TextView) ViewUtils.findCachedView(convertView, R.id.tvContent);
        contentView.setOnClickListener(postDetailClickListener);
        contentView.setText(getValue(post, "content"));

        // 内容文字更多
        TextView contentMoreView = (TextView) ViewUtils.findCachedView(convertView, R.id.tvContentMore);
        contentMoreView.setOnClickListener(postDetailClickListener);

        // 浏览详情
        coverView.setOnClickListener(postDetailClickListener);

        // 喜欢
        TextView likeView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvLike));
        // This text is what LikeResponseCallback later parses and adds to, so it must be the raw
        // number from likes.
        likeView.setText(getValue(post, "likes"));
        likeView.setOnClickListener(new LikeClickListener(this, postId, likeView, post));

        // The icon comes from is_like, which LikeResponseCallback rewrites, so a rebound row keeps
        // the toggled state.
        if (StringUtils.toInt(post.get("is_like")) == 1) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like), null, null, null);
        }

        // 收藏
        TextView favoriteView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvFavorite));
        // Same pattern as likes: the fav text is the base that FavoriteResponseCallback adds to,
        // and is_fav picks the icon.
        favoriteView.setText(getValue(post, "fav"));
        favoriteView.setOnClickListener(new FavoriteClickListener(this, postId, favoriteView, post));

        if (StringUtils.toInt(post.get("is_fav")) == 1) {
            favoriteView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_favorite_pressed), null, null, null);
        } else {
            favoriteView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_favorite), null, null, null);
        }

        // 分享
        TextView shareView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvShare));
        // Share makes no server call here; ShareClickListener posts the post's fields to
        // SNSFragment through EventBus.
        shareView.setOnClickListener(new ShareClickListener(this, post, postId));

        // 回复
        ReplyClickListener replyClickListener = new ReplyClickListener(this, postId);

        // One reply listener serves the reply list, its more link and the reply button below, all
        // opening the reply screen for postId.
        int comments = StringUtils.toInt(getValue(post, "comments"));
        TextView replyLabelView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvReplyLabel));
        TextView replyListView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvReplyList));
        TextView replyMoreView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvReplyMore));

        if (comments > 0) {
            replyLabelView.setText(context.getString(R.string.all_reply_format, comments));
            replyLabelView.setVisibility(View.VISIBLE);

            // 回复列表
            JSONArray commentsList = (JSONArray) post.get("comments_list");
            // Precondition: when comments is above 0, comments_list must be present, since its
            // size is read without a null check.
            int size = commentsList.size();
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < size; ++i) {
                JSONObject json = commentsList.getJSONObject(i);
                // A newline goes before every line but the first, e.g. two replies give line one,
                // newline, line two, with no trailing break.
                if (i != 0) {
                    buff.append("\n");
                }

                String str = context.getString(R.string.sns_reply_list_item_format,
                        json.getString("nickname"), json.getString("comment"));
                buff.append(str);
            }

            replyListView.setText(buff.toString());
            replyListView.setVisibility(View.VISIBLE);

            replyListView.setOnClickListener(replyClickListener);

            // 更多
            replyMoreView.setVisibility(View.VISIBLE);
            replyMoreView.setOnClickListener(replyClickListener);
        } else {
            // All three reply views are hidden when comments is 0 or less, so a recycled row shows
            // no replies from another post.
            replyListView.setVisibility(View.GONE);
            replyMoreView.setVisibility(View.GONE);
            replyLabelView.setVisibility(View.GONE);
        }

        // 我要回复
        TextView replyView = ((TextView) ViewUtils.findCachedView(convertView, R.id.tvReply));
        replyView.setVisibility(View.VISIBLE);

        replyView.setOnClickListener(replyClickListener);

        // tags
        JSONArray tags = (JSONArray) post.get("tags");
        // Precondition: every post carries a tags array, even an empty one, because bindTags reads
        // its size.
        bindTags(convertView, tags);
        return convertView;
    }

    private Map getPost(int position) {
        // The listeners keep this same map, which is how their callbacks update state in items.
        return (Map) items.get(position);
    }

    public static String getValue(Map map, String key) {
        // String.valueOf renders a missing key or null value as "null" and numbers as their
        // decimal text, e.g. 12 gives "12".
        return String.valueOf(map.get(key));
    }
}
