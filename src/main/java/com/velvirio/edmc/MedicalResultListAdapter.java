/*
 * Fills item_list_medical_result rows from an array, with four text lines and a photo loaded by
 * Glide. Tapping a row stores its tracking number and id in Config statics and opens
 * MedicalResultIndividualActivity. getItemCount also publishes the array length to
 * Config.record_count.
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

//---------------------------------------------------- Medical result Adapter
public class MedicalResultListAdapter extends RecyclerView.Adapter<MedicalResultListAdapter.GithubViewHolder> {
    private Context context;
    private MedicalResultList[] data;
    private static final String TAG = "MyMsg";

    public MedicalResultListAdapter(Context context, MedicalResultList[] data) {
        this.context = context;
        this.data = data;
        // Called only for its side effect, so Config.record_count holds the array length as soon
        // as the adapter exists.
        getItemCount();
    }

    @Override
    public MedicalResultListAdapter.GithubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_medical_result, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MedicalResultListAdapter.GithubViewHolder holder, int position) {
        final MedicalResultList medicalResultList = data[position];
        holder.tvLine_A.setText(medicalResultList.getCreatedAt()+" ["+medicalResultList.getTrackingNumber()+"]");
        holder.tvLine_B.setText(medicalResultList.getAccountnumber()+"-"+medicalResultList.getAccountname());
        holder.tvLine_C.setText(medicalResultList.getIntroducernumber()+"-"+medicalResultList.getIntroducername());
        holder.tvLine_D.setText("Country: "+medicalResultList.getCountry()+" | Status: "+medicalResultList.getStatus());

        // The photo address is Config.BASE_URL, then Config.APP_STORAGE_REDIRECTION, then the
        // record's photo value, joined with no separator added.
        Glide.with(holder.ivPhoto.getContext())
                .load(Config.BASE_URL+Config.APP_STORAGE_REDIRECTION+medicalResultList.getPhoto())
                .into(holder.ivPhoto);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row's values travel through static Config fields rather than Intent extras,
                // so they stay set until a later tap or another writer overwrites them.
                Config.KEY_PASS=medicalResultList.getTrackingNumber();
                Config.ID_PASS=medicalResultList.getId();
                context.startActivity(new Intent(context, MedicalResultIndividualActivity.class));

            }
        });

        //---------------------------------------------- Check if records has reached to last one
        if ((position+2) > data.length) {
            MedicalResultListActivity activity = new MedicalResultListActivity();
            activity.loadMoreData();
        }
    }

    @Override
    public int getItemCount() {
        // Overwritten on every call, so record_count reflects whichever adapter instance
        // RecyclerView asked last.
        Config.record_count = data.length;
        return data.length;
    }

    public class GithubViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvLine_A;
        TextView tvLine_B;
        TextView tvLine_C;
        TextView tvLine_D;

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
