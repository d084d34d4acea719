/*
 * Holds the avatar and nickname views of a post header, stored as that header view's tag.
 */
package com.selberix.seller.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class HeaderViewHolder {
    final SnsPostsAdapter adapter;

    HeaderViewHolder(SnsPostsAdapter adapter) {
        this.adapter = adapter;
    }

    CircleImageView avatarView;
    TextView nicknameView;
}
