/*
 * Shows an array of PreRegistrationList records as RecyclerView rows. onCreateViewHolder inflates
 * a row, the holder finds its image and four text views once, and onBindViewHolder fills them from
 * the record at that position. Tapping a row opens PreRegistrationActivity. The record's id is
 * passed through the static Config.KEY_PASS rather than the Intent, so the last row tapped wins.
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

public class PreRegistrationListAdapter extends RecyclerView.Adapter<PreRegistrationListAdapter.GithubViewHolder> {
    private Context context;
    /**
     * The row count is this array's length and positions index it directly, so it must not be
     * null.
     */
    private PreRegistrationList[] data;

    public PreRegistrationListAdapter(Context context, PreRegistrationList[] data){
        this.context = context;
        this.data = data;
    }

    @Override
    public GithubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pre_registration, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GithubViewHolder holder, int position) {
        final PreRegistrationList preRegistrationList = data[position];
        // The first line is the creation value with the reference number in brackets; the next
        // lines are passport-name, introducer number-name, and country with status. For passport
        // "P1" and name "X", the second line reads "P1-X".
        holder.tvLine_A.setText(preRegistrationList.getCreatedAt() + " [" +preRegistrationList.getReferenceNumber()+"]");
        holder.tvLine_B.setText(preRegistrationList.getPassportNumber() +"-" + preRegistrationList.getName());
        holder.tvLine_C.setText(preRegistrationList.getIntroducernumber() +"-" + preRegistrationList.getIntroducername());
        holder.tvLine_D.setText("Country: " + preRegistrationList.getCountry() + " | Status: " + preRegistrationList.getStatus());
        // The record's photo path is appended to the base URL and the storage prefix, then Glide
        // loads it into the row asynchronously.
        Glide.with(holder.ivPhoto.getContext()).load(Config.BASE_URL+Config.APP_STORAGE_REDIRECTION+preRegistrationList.getPhoto()).into(holder.ivPhoto);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written just before startActivity, because the Intent carries no extras and the
                // id travels only in this shared field.
                Config.KEY_PASS = preRegistrationList.getId();
                context.startActivity(new Intent(context, PreRegistrationActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    public class GithubViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvLine_A, tvLine_B, tvLine_C, tvLine_D;
        public GithubViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            tvLine_A = itemView.findViewById(R.id.tvLine_A);
            tvLine_B = itemView.findViewById(R.id.tvLine_B);
            tvLine_C = itemView.findViewById(R.id.tvLine_C);
            tvLine_D = itemView.findViewById(R.id.tvLine_D);
        }
    }
}
