/*
 * Binds an array of AccountTransactionList records to a RecyclerView, one row per element in array
 * order. Each row is inflated from item_list_account_transaction. GithubViewHolder looks up its
 * four text views once, and onBindViewHolder fills them with the date, a "number-name" account
 * label and the debit and credit amounts. The row count is the array's length, so the array must
 * not be null.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AccountTransactionListAdapter extends RecyclerView.Adapter<AccountTransactionListAdapter.GithubViewHolder> {

    private Context context;
    /**
     * Held as passed in; row positions index straight into it.
     */
    private AccountTransactionList[] data;

    public AccountTransactionListAdapter(Context context, AccountTransactionList[] data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public GithubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row layout's layout parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_account_transaction, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GithubViewHolder holder, int position) {
        AccountTransactionList accountTransactionList = data[position];
        holder.tvDate.setText(accountTransactionList.getDate());
        // For example, number 1001 and name Cash display as "1001-Cash". A null part would appear
        // as the text "null" through string concatenation.
        holder.tvAccount.setText(accountTransactionList.getNumber()+"-"+accountTransactionList.getName());
        // Amounts get the taka sign and a space in front, so a debit of 500 shows as "৳ 500".
        holder.tvDebit.setText("৳ "+accountTransactionList.getDebit());
        holder.tvCredit.setText("৳ "+accountTransactionList.getCredit());
    }


    @Override
    public int getItemCount() {
        return data.length;
    }

    /**
     * Caches the row's views at creation so binding does no lookups.
     */
    public class GithubViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvAccount;
        TextView tvDebit;
        TextView tvCredit;

        public GithubViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate) ;
            tvAccount = itemView.findViewById(R.id.tvAccount) ;
            tvDebit = itemView.findViewById(R.id.tvDebit) ;
            tvCredit = itemView.findViewById(R.id.tvCredit) ;
        }
    }
}
