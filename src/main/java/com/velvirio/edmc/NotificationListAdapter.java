/*
 * Binds the notification array to list rows and decides what a tap on a row does. Each row shows
 * the date, title and text, with a pale orange background while its status is "Not Seen". A tap
 * writes the record's key and type into the static Config.KEY_PASS and Config.KEY_PASS_EXT_1
 * before starting the next screen, because those screens read the selection from Config rather
 * than from the intent. A tap also whitens the row and posts a background status change for the
 * notification's id.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.GithubViewHolder> {
    private Context context;
    /**
     * Held by reference and never changed, so the row count is the length of the array given to
     * the constructor.
     */
    private NotificationList[] data;

    public NotificationListAdapter(Context context, NotificationList[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public GithubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_list_notification, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GithubViewHolder holder, int position) {
        final NotificationList notificationList = data[position];

        // Only the exact string "Not Seen" gets the highlight; any other status is drawn white.
        // Views are recycled, so both branches must set a colour, or an old highlight would stay
        // on a reused row.
        if(notificationList.getStatus().contentEquals("Not Seen")){
            holder.layoutContainer.setBackgroundColor(0xFFFFECC5);
        }
        else{
            holder.layoutContainer.setBackgroundColor(Color.WHITE);
        }
        holder.tvDateTime.setText(notificationList.getNotifyAfter());
        holder.tvTitle.setText(notificationList.getTitle());
        holder.tvText.setText(notificationList.getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These must be written before startActivity, because the started screen reads
                // them in its onCreate.
                Config.KEY_PASS = notificationList.getKey();
                Config.KEY_PASS_EXT_1 = notificationList.getType();
                // Only the view is recoloured; data still holds "Not Seen". Rebinding this row,
                // for example after scrolling, shows the highlight again until the list is
                // reloaded.
                holder.layoutContainer.setBackgroundColor(Color.WHITE);
                // Runs asynchronously and its reply is ignored, so the next screen opens without
                // waiting for the server.
                notificationStatusChange(notificationList.getId());
                // Types are matched exactly and case-sensitively. The registration and collection
                // steps open NotificationMedicalActivity, and FIT, UNFIT and HELD-UP open
                // MedicalResultIndividualActivity. An unlisted type opens nothing, although the
                // Config writes and the status post above still happen.
                if(notificationList.getType().contentEquals("New-Registration")){
                    context.startActivity(new Intent(context, NotificationMedicalActivity.class));
                }
                else if(notificationList.getType().contentEquals("Pre-Registration")){
                    context.startActivity(new Intent(context, PreRegistrationActivity.class));
                }
                else if(notificationList.getType().contentEquals("PhysicalExam")){
                    context.startActivity(new Intent(context, NotificationMedicalActivity.class));
                }
                else if(notificationList.getType().contentEquals("Blood")){
                    context.startActivity(new Intent(context, NotificationMedicalActivity.class));
                }
                else if(notificationList.getType().contentEquals("Urine")){
                    context.startActivity(new Intent(context, NotificationMedicalActivity.class));
                }
                else if(notificationList.getType().contentEquals("Xray")) {
                    context.startActivity(new Intent(context, NotificationMedicalActivity.class));
                }
                else if(notificationList.getType().contentEquals("XrayFilm")){
                    context.startActivity(new Intent(context, NotificationMedicalActivity.class));
                }
                else if(notificationList.getType().contentEquals("FIT")){
                    context.startActivity(new Intent(context, MedicalResultIndividualActivity.class));
                }
                else if(notificationList.getType().contentEquals("UNFIT")){
                    context.startActivity(new Intent(context, MedicalResultIndividualActivity.class));
                }
                else if(notificationList.getType().contentEquals("HELD-UP")){
                    context.startActivity(new Intent(context, MedicalResultIndividualActivity.class));
                }
                else if(notificationList.getType().contentEquals("User")){
                    context.startActivity(new Intent(context, UserProfileActivity.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    /**
     * Caches the four views of one row, so binding does not search the layout each time.
     */
    public class GithubViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutContainer;
        TextView tvDateTime, tvTitle, tvText;

        public GithubViewHolder(View itemView) {
            super(itemView);

            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvText = itemView.findViewById(R.id.tvText);
        }
    }

    /**
     * Posts the login and the notification id to the status URL on a background thread. The
     * credentials come from Config fields, not from the "userInfo" preferences that the list
     * activity reads. Each call builds and runs a new one-shot task.
     */
    private void notificationStatusChange(String operationId){
        final String notificationId = operationId;
        class NotificationStatusChange extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("login_id", Config.KEY_TAG_LOG_IN_ID);
                hashMap.put("password",Config.KEY_TAG_USER_PASSWORD);
                hashMap.put("id", notificationId);
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_CHANGE_NOTIFICATION_STATUS,hashMap);
                return res;
            }
        }
        NotificationStatusChange nsc = new NotificationStatusChange();
        nsc.execute();
    }
}
