/*
 * MedicalResultListActivity installs this list adapter after each successful search. Each row
 * shows four text lines built from one MedicalResultList and a photo loaded by Picasso. A tap
 * hands the row's tracking number and id to MedicalResultIndividualActivity through Config
 * statics.
 */
package com.velvirio.edmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MedicalResultListNewAdapter extends RecyclerView.Adapter<MedicalResultListNewAdapter.MyViewHolder>  {
    private int mCheckedPostion = -1;
    /**
     * The caller's list object is kept, not copied; the activity passes a new list together with a
     * new adapter on each search.
     */
    private final List<MedicalResultList> data;
    private final Context context;

    public MedicalResultListNewAdapter(Context context, List<MedicalResultList> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_medical_result, null);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This local shadows the field of the same name, which is why the list has to be reached
        // through this.data.
        final MedicalResultList data = this.data.get(position);
        holder.tvLine_A.setText(data.getCreatedAt()+" ["+data.getTrackingNumber()+"]");
        holder.tvLine_B.setText(data.getAccountnumber()+"-"+data.getAccountname());
        holder.tvLine_C.setText(data.getIntroducernumber()+"-"+data.getIntroducername());
        holder.tvLine_D.setText("Country: "+data.getCountry()+" | Status: "+data.getStatus());

        // The photo address is Config.BASE_IP followed by a fixed storage path and the record's
        // photo value, a different base from the one MedicalResultListAdapter uses.
        String ImageURL = Config.BASE_IP+"emcp/storage/app/public/"+data.getPhoto();
        // A recycled holder gets a new request for its new row, so the ImageView follows the bound
        // position.
        Picasso.with(context.getApplicationContext()).load(ImageURL).into(holder.ivPhoto);
        Picasso.with(context.getApplicationContext()).load(ImageURL).resize(60, 60);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same static hand-off as the array adapter: the values stay in Config until
                // something overwrites them.
                Config.KEY_PASS=data.getTrackingNumber();
                Config.ID_PASS=data.getId();
                context.startActivity(new Intent(context, MedicalResultIndividualActivity.class));
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the size live from the held list, so the count matches what onBindViewHolder
        // indexes.
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView ivPhoto;
        TextView tvLine_A;
        TextView tvLine_B;
        TextView tvLine_C;
        TextView tvLine_D;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            tvLine_A = itemView.findViewById(R.id.tvLine_A);
            tvLine_B = itemView.findViewById(R.id.tvLine_B);
            tvLine_C = itemView.findViewById(R.id.tvLine_C);
            tvLine_D = itemView.findViewById(R.id.tvLine_D);
        }
    }

}
