/*
 * Binds an array of IntroducerList records to rows of item_list_introducer. Each row shows the
 * number, name and contact person, plus phone and email joined on a fourth line. The activity
 * builds a new adapter for every successful load instead of changing this one's array.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IntroducerListAdapter extends RecyclerView.Adapter<IntroducerListAdapter.GithubViewHolder>
{
    /**
     * Used as given; its length is the item count, so the array must not be null.
     */
    private IntroducerList[] data;
    private Context context;
    public IntroducerListAdapter(Context context, IntroducerList[] data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public GithubViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //item is initialized
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_introducer, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GithubViewHolder holder, int position)
    {
        final IntroducerList introducer = data[position];
        holder.tvLine_A.setText(introducer.getNumber());
        holder.tvLine_B.setText(introducer.getName());
        holder.tvLine_C.setText(introducer.getContactPerson());
        // Joined as phone, " | ", email; a null value from a getter is concatenated as the text
        // "null".
        holder.tvLine_D.setText(introducer.getPhone()+" | "+introducer.getEmail());

    }

    @Override
    public int getItemCount()
    {
        return data.length;
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding a recycled row needs no
     * findViewById calls.
     */
    public class GithubViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvLine_D;
        TextView tvLine_C;
        TextView tvLine_B;
        TextView tvLine_A;

        public GithubViewHolder(View itemView)
        {
            super(itemView);

            tvLine_A = itemView.findViewById(R.id.tvLine_A);
            tvLine_B = itemView.findViewById(R.id.tvLine_B);
            tvLine_C = itemView.findViewById(R.id.tvLine_C);
            tvLine_D = itemView.findViewById(R.id.tvLine_D);
        }
    }
}
