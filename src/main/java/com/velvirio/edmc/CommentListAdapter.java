/*
 * Binds an array of CommentList records to a RecyclerView, one row per element in array order.
 * Each row is inflated from item_list_comment. GithubViewHolder finds the photo and text views
 * once, and onBindViewHolder fills in the login id, name, a status line, the comment text and a
 * photo loaded by Glide. The photo URL is built from Config's base URL and storage path.
 * getItemCount reads the array's length, so the array must not be null.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.GithubViewHolder> {

    private Context context;
    /**
     * Kept as passed in and indexed directly by row position.
     */
    private CommentList[] data;

    public CommentListAdapter(Context context, CommentList[] data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public GithubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here; RecyclerView adds the row itself, and passing parent keeps the row
        // layout's layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_comment, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GithubViewHolder holder, int position) {
        CommentList commentList = data[position];
        holder.tvLoginId.setText(commentList.getLoginId());
        holder.tvName.setText(commentList.getName());
        // Joins three fields, so status "Approved" and user type "Client" show as "Approved Client
        // @ " followed by the creation time.
        holder.tvStatusType.setText(commentList.getStatus()+" "+commentList.getUserType()+" @ " + commentList.getCreatedAt() );
        // The photo value is appended after BASE_URL and "../storage/app/public/", so it must be a
        // path relative to that storage folder, such as one under APP_USER_PHOTO_DIR. Glide's into
        // replaces any earlier load on a recycled view, so an old row's photo does not land in a
        // reused row.
        Glide.with(holder.ivPhoto.getContext()).load(Config.BASE_URL +
                Config.APP_STORAGE_REDIRECTION + commentList.getPhoto())
                .into(holder.ivPhoto);
        holder.tvComment.setText(commentList.getComments());
    }


    @Override
    public int getItemCount() {
        return data.length;
    }

    public class GithubViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvLoginId;
        TextView tvName;
        TextView tvStatusType;
        TextView tvComment;

        public GithubViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto) ;
            tvLoginId = itemView.findViewById(R.id.tvLoginId) ;
            tvName = itemView.findViewById(R.id.tvName) ;
            tvStatusType = itemView.findViewById(R.id.tvStatusType) ;
            // The comment text goes into the view with id tvText.
            tvComment = itemView.findViewById(R.id.tvText) ;
        }
    }
}
