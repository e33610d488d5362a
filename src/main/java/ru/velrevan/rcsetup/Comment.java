package ru.velrevan.rcsetup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

public class Comment {

    private int commentId;
    private int setupId;
    private long timestamp;
    private String track;
    private String session;
    private String description;
    private String todo;
    private String mark;

    public Comment(int commentId, int setupId, long timestamp, String track,
            String session, String description, String todo, String mark) {
        this.commentId = commentId;
        this.setupId = setupId;
        this.timestamp = timestamp;
        this.track = track;
        this.session = session;
        this.description = description;
        this.todo = todo;
        this.mark = mark;
    }

    /**
     * Starts a comment that has not been stored yet: id -1 and the current time in milliseconds,
     * with the text fields left null until their setters run.
     */
    public Comment(int setupId) {
        this.commentId = -1;
        this.setupId = setupId;
        timestamp = (new Date()).getTime();
    }

    /**
     * Confirms deleting a comment; newInstance puts the id and message into a Bundle under the
     * keys read back in the click handler.
     */
    public static class CommentDeleteDialog extends DialogFragment {

        public static CommentDeleteDialog newInstance(int id, String message) {
            CommentDeleteDialog fragment = new CommentDeleteDialog();
            Bundle args = new Bundle();
            args.putInt("itemid", id);
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deletecomment)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            if (SetupDatabase.getDatabase(getActivity())
                                    .deleteComment(getArguments().getInt("itemid"))) {
                                // The refresh and the reload flag happen only when the host is a
                                // SetupActivity; from any other host the comment is deleted with
                                // no screen update.
                                if (getActivity() instanceof SetupActivity) {
                                    SetupActivity activity = (SetupActivity) getActivity();
                                    activity.refreshComments();
                                    SetupDatabase.setReloadPending(true);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();

        }
    }

    public int getCommentId() {
        return commentId;
    }

    /**
     * Inflates a new row and appends it to parent on every call, so binding twice shows the
     * comment twice. The track line joins two fields: track Oval and session Practice read as Oval
     * (Practice).
     */
    public void bindView(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.commentDate)).setText(SetupDatabase.formatDate(timestamp));
        ((TextView) view.findViewById(R.id.commentTrack)).setText(track + " (" + session + ")");
        ((TextView) view.findViewById(R.id.commentDescription)).setText(description);
        ((TextView) view.findViewById(R.id.commentMark)).setText(mark);
        ((TextView) view.findViewById(R.id.commentTodo)).setText(todo);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentActivity.class);
                // Only the comment id is passed, which is -1 for a comment built with the
                // single-argument constructor.
                intent.putExtra("EXTRA_COMMENTID", commentId);
                context.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The context given to bindView must be an instance of the activity class it is
                // cast to here; otherwise the long press fails with ClassCastException.
                CommentDeleteDialog.newInstance(commentId,
                        context.getResources().getString(R.string.deletecommentmessage))
                        .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                return true;
            }
        });

    }

    public void setTrack(String track) {
        this.track = track;
    }

    public int getSetupId() {
        return setupId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTrack() {
        return track;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

    public String getSession() {
        return session;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getDescription() {
        return description;
    }

    public String getTodo() {
        return todo;
    }

    public String getMark() {
        return mark;
    }
}
