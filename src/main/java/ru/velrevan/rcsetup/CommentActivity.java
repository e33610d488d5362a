/*
 * Edits a single comment belonging to a setup. On creation it loads the comment whose id arrives
 * in EXTRA_COMMENTID, or builds a new one for the setup id in EXTRA_SETUP, and adds one
 * EditSetting row per field to commentLayout. Choosing the add-comment menu action copies the row
 * values back into the comment, saves it through SetupDatabase, raises the dirty flag and closes
 * the screen.
 */
package ru.velrevan.rcsetup;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

public class CommentActivity extends SetupBaseActivity {

	/**
	 * Created in onCreate and never null afterwards; saveComment writes into this same object and
	 * saves it.
	 */
	private Comment comment;
	
	private EditSetting dateRow;
	private EditSetting trackRow;
	private EditSetting trackConditionRow;
	private EditSetting descriptionRow;
	private EditSetting todoRow;
	private EditSetting markRow;
	
	/* Saving comment */
	protected void saveComment() {
		comment.setTrack(trackRow.getValue());
		// The track-condition row is stored as the session, mirroring onCreate, which fills that
		// row from getSession.
		comment.setSession(trackConditionRow.getValue());
		comment.setDescription(descriptionRow.getValue());
		comment.setMark(markRow.getValue());
		comment.setTodo(todoRow.getValue());
		
		// Only the editable rows are copied back; the timestamp shown in the date row is never
		// written from the UI.
		SetupDatabase.getDatabase(this).saveComment(comment);
		SetupDatabase.setReloadPending(true);

		// The activity closes right after the save call, whatever it returned.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		setTitle(getResources().getString(R.string.comment));

		/* Getting extras */
		int commentId = getIntent().getIntExtra("EXTRA_COMMENTID", -1);

		// A missing extra gives -1, so no lookup is made and a new comment is created below.
		if (commentId >= 0)
			comment = SetupDatabase.getDatabase(this).getComment(commentId);

		// Also covers an id for which getComment returned null; a missing EXTRA_SETUP gives setup
		// id 0.
		if (comment == null)
			comment = new Comment(getIntent().getIntExtra("EXTRA_SETUP", 0));

		/* Creating UI */
		LinearLayout commentLayout = (LinearLayout) findViewById(R.id.commentLayout);

		dateRow = new EditSetting(this, R.string.date, commentLayout, SetupDatabase.formatDate(comment.getTimestamp()));
		// The date row is display only, so saveComment has no matching setter for it.
		dateRow.setEditable(false);
		
		trackRow = new EditSetting(this, R.string.track, commentLayout, comment.getTrack());
		trackConditionRow = new EditSetting(this, R.string.trackcondition, commentLayout, comment.getSession());
		descriptionRow = new EditSetting(this, R.string.description, commentLayout, comment.getDescription());
		markRow = new EditSetting(this, R.string.mark, commentLayout, comment.getMark());
		todoRow = new EditSetting(this, R.string.todo, commentLayout, comment.getTodo());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The menu item with id action_addcomment acts as the save button on this screen.
		case R.id.action_addcomment:
			saveComment();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
