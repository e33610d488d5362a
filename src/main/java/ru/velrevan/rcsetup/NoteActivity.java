/*
 * Edits one note: loads the note whose id arrives in EXTRA_NOTEID, or starts a blank NoteItem,
 * shows its title and description in two EditSetting fields, and when the add-comment menu action
 * is chosen writes them back with a fresh timestamp and closes.
 */
package ru.velrevan.rcsetup;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.Date;

public class NoteActivity extends SetupBaseActivity {
	private EditSetting titleField;
	private EditSetting descriptionField;
	private NoteItem note;

	/**
	 * The date is overwritten with the current time in milliseconds on every save, so editing an
	 * existing note also moves its date.
	 */
	protected void saveNote() {
		long date = new Date().getTime();
		note.setDate(date);
		note.setTitle(titleField.getValue());
		note.setDescription(descriptionField.getValue());

		SetupDatabase.getDatabase(this).saveNote(note);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		setTitle(getResources().getString(R.string.note));

		// -1 is the default when no id is passed and means a new note; ids below 0 are never
		// looked up.
		int editId = getIntent().getIntExtra("EXTRA_NOTEID", -1);

		if (editId >= 0) {
			note = SetupDatabase.getDatabase(this).getNote(editId);
		}

		// Also covers a null from getNote, so the fields always have a note to read from and
		// saveNote always has one to fill.
		if (note == null) {
			note = new NoteItem();
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.commentLayout);

		titleField = new EditSetting(this, R.string.title,
				layout, note.getName());
		descriptionField = new EditSetting(this,
				R.string.description, layout, note.getDescription());

	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.comment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.action_addcomment) {
			saveNote();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
