/*
 * Binds an array of UserList records to RecyclerView rows showing the photo, login id, name, and
 * status with user type. Tapping a row stores that row's login id in the static Config.KEY_PASS
 * and opens UserProfileActivity, which sends the value as the profile to fetch.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.GithubViewHolder> {
    private Context context;
    /**
     * Must not be null: its length is the item count and positions index it directly.
     */
    private UserList[] data;

    public UserListAdapter(Context context, UserList[] data){
        this.context = context;
        this.data = data;
    }

    @Override
    public GithubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_user, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GithubViewHolder holder, int position) {
        final UserList userList = data[position];
        holder.tvLoginId.setText(userList.getLoginId());
        holder.tvName.setText(userList.getName());
        // Status and user type share one line separated by a space, so status "A" with type "B"
        // shows "A B".
        holder.tvStatusType.setText(userList.getStatus()+" "+userList.getUserType());
        // The photo path is appended to the base URL and storage prefix, and Glide loads it
        // asynchronously.
        Glide.with(holder.ivPhoto.getContext()).load(Config.BASE_URL+Config.APP_STORAGE_REDIRECTION+userList.getPhoto()).into(holder.ivPhoto);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before starting the activity, because the profile screen reads the id from
                // this field and not from the Intent.
                Config.KEY_PASS = userList.getLoginId();
                context.startActivity(new Intent(context, UserProfileActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    public class GithubViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvLoginId,tvName,tvStatusType;
        public GithubViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            tvLoginId = itemView.findViewById(R.id.tvLoginId);
            tvName = itemView.findViewById(R.id.tvName);
            tvStatusType = itemView.findViewById(R.id.tvStatusType);
        }
    }
}
