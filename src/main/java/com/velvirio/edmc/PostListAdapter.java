/*
 * Binds an array of posts to RecyclerView rows, showing author details, an optional post image
 * scaled to screen width, the post text, and like and comment counts. onBindViewHolder fills each
 * GithubViewHolder and attaches click handlers. Some handlers open another activity after placing
 * a value in the static Config.KEY_PASS; others send a like or comment to the server through a
 * background AsyncTask. After a like or comment is sent, the count is raised in the PostList
 * object and the label is redrawn at once, without reading the server's reply. Rows are read by
 * position from the array passed to the constructor, which also gives the item count.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.HashMap;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.GithubViewHolder> {

    private Context context;
    private PostList[] data;

    /**
     * Full screen width in pixels, read once when the adapter is created; post images are
     * stretched to this width.
     */
    private Integer DisplayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Scratch values for the image being bound; each bind overwrites them, so they carry nothing
     * from one row to the next.
     */
    private Integer ImageHeight;
    private double ImageRatio;

    public PostListAdapter(Context context, PostList[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public GithubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that the RecyclerView adds the row itself later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_post, parent, false);
        return new GithubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GithubViewHolder holder, int position) {
        final PostList postList = data[position];
        holder.tvLoginId.setText(postList.getLoginId());
        holder.tvName.setText(postList.getName());
        // Joins three fields into one line, for example "Active Admin @ " followed by the creation
        // time.
        holder.tvStatusType.setText(postList.getStatus() + " " + postList.getUserType() + " @ " + postList.getCreatedAt());
        // Photo paths are relative, so the base URL and the storage redirection are put in front
        // before Glide loads them.
        Glide.with(holder.ivPhoto.getContext()).load(Config.BASE_URL + Config.APP_STORAGE_REDIRECTION + postList.getPhoto()).into(holder.ivPhoto);

        // A Super Admin viewer may edit posts by anyone who is not a Super Admin, plus their own.
        // Any other viewer may edit only posts whose login id equals the signed-in id. Each branch
        // sets the visibility explicitly, because a recycled holder keeps the previous row's
        // state.
        if (Config.KEY_USER_TYPE_VALUE.contentEquals("Super Admin")) {
            if (postList.getUserType().contentEquals("Super Admin")) {
                if (postList.getLoginId().contentEquals(Config.KEY_TAG_LOG_IN_ID)) {
                    holder.ivEdit.setVisibility(View.VISIBLE);
                } else {
                    holder.ivEdit.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.ivEdit.setVisibility(View.VISIBLE);
            }
        } else {
            if (postList.getLoginId().contentEquals(Config.KEY_TAG_LOG_IN_ID)) {
                holder.ivEdit.setVisibility(View.VISIBLE);
            } else {
                holder.ivEdit.setVisibility(View.INVISIBLE);
            }
        }

        // Passes the post id to PostActivity through the static Config.KEY_PASS, which is set
        // before the activity starts.
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.KEY_PASS = postList.getId();
                context.startActivity(new Intent(context, PostActivity.class));
            }
        });

        Glide.with(holder.ivPostPhoto.getContext()).load(Config.BASE_URL + Config.APP_STORAGE_REDIRECTION + postList.getFilePath()).into(holder.ivPostPhoto);

        // Posts without an attached image point at the default placeholder; hide the image view for them
        if (postList.getFilePath().contains("user/post/img/post.jpg")) {
            // Shrinking both sides to zero collapses the image view while leaving it in the
            // layout.
            holder.ivPostPhoto.getLayoutParams().height = 0;
            holder.ivPostPhoto.getLayoutParams().width = 0;
        } else {
            // Keeps the image's aspect ratio at full screen width. For example, an image 600 wide
            // and 400 high on a 1080-pixel screen gives a ratio of 400/600 = 0.667 and a height of
            // 720. The height and width arrive as strings and must parse as numbers.
            ImageRatio = Double.parseDouble(postList.getFileHeight()) / Double.parseDouble(postList.getFileWidth());
            ImageHeight = (int) (DisplayWidth * ImageRatio);
            holder.ivPostPhoto.getLayoutParams().height = ImageHeight;
            holder.ivPostPhoto.getLayoutParams().width = DisplayWidth;
        }

        // Only the exact status "Pending" shows the pending marker; every other value hides it.
        if (postList.getPoststatus().contentEquals("Pending")) {
            holder.ivPending.setVisibility(View.VISIBLE);
        } else {
            holder.ivPending.setVisibility(View.INVISIBLE);
        }

        // A post text of "N/A" counts as no text, and a zero height hides the view. The else
        // branch restores WRAP_CONTENT for recycled rows that were hidden before.
        if (postList.getPost().contentEquals("N/A")) {
            holder.tvPost.getLayoutParams().height = 0;
        } else {
            holder.tvPost.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tvPost.setText(postList.getPost());
        }

        // Counts arrive as decimal strings, and the plural is used only above one, so both 0 and 1
        // read "Like".
        if (Integer.parseInt(postList.getReaction()) > 1) {
            holder.tvReactionCount.setText(postList.getReaction() + " Likes");
        } else {
            holder.tvReactionCount.setText(postList.getReaction() + " Like");
        }

        if (Integer.parseInt(postList.getComment()) > 1) {
            holder.tvCommentCount.setText(postList.getComment() + " Comments");
        } else {
            holder.tvCommentCount.setText(postList.getComment() + " Comment");
        }

        // Tapping the image opens the post's public page in WebActivity. The full URL is built
        // from BASE_IP and the post id and passed through Config.KEY_PASS.
        holder.ivPostPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.KEY_PASS = Config.BASE_IP + "emcp/public/post/" + postList.getId();
                context.startActivity(new Intent(context, WebActivity.class));
            }
        });

        holder.tvCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the comment list only when the count is above zero; otherwise a toast says
                // there are no comments.
                if (Integer.parseInt(postList.getComment()) > 0) {
                    Config.KEY_PASS = postList.getId();
                    context.startActivity(new Intent(context, CommentListActivity.class));
                } else {
                    Toast.makeText(context, "No comment here!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs in the background and its result is not read. The count is
                // raised locally right away, so "1 Like" becomes "2 Likes" without waiting for the
                // server.
                reactPost(postList.getId());
                postList.setReaction(Integer.toString(Integer.parseInt(postList.getReaction()) + 1));
                if (Integer.parseInt(postList.getReaction()) > 1) {
                    holder.tvReactionCount.setText(postList.getReaction() + " Likes");
                } else {
                    holder.tvReactionCount.setText(postList.getReaction() + " Like");
                }
            }
        });

        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a custom dialog from dialog_comment_box. Its OK and Cancel buttons belong
                // to the layout, not to the dialog, so they are relabelled here and their
                // listeners are set after show().
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                View mView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_box, null);

                final EditText etInput = mView.findViewById(R.id.etInput);
                etInput.setHint("Enter your comment here...");
                Button bOK = mView.findViewById(R.id.bOK);
                bOK.setText("COMMENT");

                Button bCancel = mView.findViewById(R.id.bCancel);
                bCancel.setText("CANCEL");

                mBuilder.setView(mView);
                final AlertDialog mDialog = mBuilder.create();
                mDialog.setTitle("Comment");
                mDialog.setIcon(R.drawable.ic_comment);
                mDialog.show();

                bOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank or whitespace-only input is refused. Accepted text is sent
                        // trimmed, the local comment count rises by one and the dialog closes.
                        if (!etInput.getText().toString().trim().isEmpty()) {
                            commentPost(postList.getId(), etInput.getText().toString().trim());
                            postList.setComment(Integer.toString(Integer.parseInt(postList.getComment()) + 1));
                            if (Integer.parseInt(postList.getComment()) > 1) {
                                holder.tvCommentCount.setText(postList.getComment() + " Comments");
                            } else {
                                holder.tvCommentCount.setText(postList.getComment() + " Comment");
                            }
                            mDialog.dismiss();
                        } else {
                            Toast.makeText(context, "Please enter the description first!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                bCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the length of the array passed to the constructor.
        return data.length;
    }

    /**
     * Sends a like for one post on a background thread. The request carries the login id and
     * password from Config together with the post id; doInBackground returns the reply, and
     * nothing reads it.
     */
    private void reactPost(final String operationId) {
        class ReactPost extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id",Config.KEY_TAG_LOG_IN_ID);
                params.put("password",Config.KEY_TAG_USER_PASSWORD);
                params.put("post_id", operationId);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_REACT_POST, params);
                return res;
            }
        }

        ReactPost rp = new ReactPost();
        rp.execute();
    }

    /**
     * Works the same way as reactPost, but posts the comment text, the post id and an id of "0" to
     * URL_COMMENT_POST; the reply is not read.
     */
    private void commentPost(final String operationId, final String operationComments) {
        class CommentPost extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id",Config.KEY_TAG_LOG_IN_ID);
                params.put("password",Config.KEY_TAG_USER_PASSWORD);
                params.put("id", "0");
                params.put("post_id", operationId);
                params.put("comments", operationComments);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_COMMENT_POST, params);
                return res;
            }
        }

        CommentPost cp = new CommentPost();
        cp.execute();
    }

    /**
     * Caches the row's views, found once per holder so that binds don't search the layout again;
     * the post text lives in the layout's tvText view.
     */
    public class GithubViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPhoto;
        ImageView ivEdit, ivPending, ivLike, ivComment, ivPostPhoto;
        TextView tvLoginId, tvName, tvStatusType, tvPost, tvAction, tvReactionCount, tvCommentCount;

        public GithubViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            tvLoginId = itemView.findViewById(R.id.tvLoginId);
            tvName = itemView.findViewById(R.id.tvName);
            tvStatusType = itemView.findViewById(R.id.tvStatusType);
            ivEdit = itemView.findViewById(R.id.ivEdit);
            ivPostPhoto = itemView.findViewById(R.id.ivPostPhoto);
            ivPending = itemView.findViewById(R.id.ivPending);
            tvPost = itemView.findViewById(R.id.tvText);
            ivLike = itemView.findViewById(R.id.ivLike);
            tvReactionCount = itemView.findViewById(R.id.tvReactionCount);
            ivComment = itemView.findViewById(R.id.ivComment);
            tvCommentCount = itemView.findViewById(R.id.tvCommentCount);
        }
    }

}
