/*
 * Hosts a navigation drawer with four content sections: the chassis list, the notes list, settings
 * and about. A drawer choice replaces the container with a SectionFragment that stores the section
 * number and calls back into createSectionView to inflate and wire that section. Its onResume
 * override calls refreshSection, which gives the lists fresh adapters from SetupDatabase.
 * createSectionView stores titleResId, which onCreateOptionsMenu later uses to choose the menu.
 * Settings live in the "RCSETUPCONFIG" preferences. The nested dialog fragments carry the item id
 * and name under the keys "itemid" and "itemname", and call back into MainActivity to refresh lists
 * after a change.
 */
package ru.velrevan.rcsetup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/* Data */
	private ListView chassisList, notesList;
	/**
	 * Assigned in onCreate. onCreateOptionsMenu and the image-picker result both use it, so they
	 * must not run before onCreate.
	 */
	private NavigationDrawerFragment navigationDrawer;
	/**
	 * Zero until a section view has been built. With zero, onCreateOptionsMenu inflates no section
	 * menu.
	 */
	private int titleResId;

	/**
	 * Section numbers 1 to 4 are handled. Any other number leaves titleResId unchanged and returns
	 * null.
	 */
	public View createSectionView(int sectionNumber, LayoutInflater inflater, ViewGroup container) {

		View rootView = null;

		if (sectionNumber == 1) {
			titleResId = R.string.title_mychassis;
			rootView = inflater.inflate(R.layout.fragment_mychassis, container, false);

			// Configuring chassis list
			chassisList = (ListView) rootView.findViewById(R.id.chassislist);
			chassisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The adapter is read at click time rather than captured, so an adapter
					// swapped in later by refreshChassisList is the one used.
					ChassisList adapter = (ChassisList) chassisList.getAdapter();
					// A negative record id makes openChassisSetups show the add-chassis dialog
					// instead of opening a setup list.
					openChassisSetups(adapter.getRecordId(position), adapter.getItemName(position));
				}
			});
			chassisList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					ChassisList adapter = (ChassisList) chassisList.getAdapter();
					ChassisOptionsDialog.newInstance(adapter.getRecordId(position), adapter.getItemName(position))
							.show(getSupportFragmentManager(), null);

					// Returning true consumes the long press, so the normal item click does not
					// also fire.
					return true;
				}
			});

		} else if (sectionNumber == 2) {
			titleResId = R.string.title_notes;
			// Notes reuse the chassis layout, so their list is also found under R.id.chassislist.
			rootView = inflater.inflate(R.layout.fragment_mychassis, container, false);

			// Configuring notes list
			notesList = (ListView) rootView.findViewById(R.id.chassislist);
			notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					SetupListAdapter adapter = (SetupListAdapter) notesList.getAdapter();
					// The setup id from SetupListAdapter is passed on as the note id.
					openNote(adapter.getSetupId(position));
				}
			});
			notesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					SetupListAdapter adapter = (SetupListAdapter) notesList.getAdapter();
					DeleteNoteDialog.newInstance(adapter.getSetupId(position), adapter.getItemName(position)).show(getSupportFragmentManager(),
							null);

					return true;
				}
			});

		} else if (sectionNumber == 3) {
			titleResId = R.string.title_settings;
			rootView = inflater.inflate(R.layout.fragment_settings, container, false);

			// Создаём элементы из шаблона
			final SwitchCompat compareSetupsSwitch = (SwitchCompat) rootView.findViewById(R.id.compareSetupsConfig);
			final SwitchCompat lastCommentSwitch = (SwitchCompat) rootView.findViewById(R.id.lastCommentConfig);
			final Spinner addSetupImageSpinner = ((Spinner) rootView.findViewById(R.id.addSetupImageConfig));
			

			// Инициализируем спиннер
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_grey, getResources()
					.getStringArray(R.array.addsetupimageconfig));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			addSetupImageSpinner.setAdapter(adapter);
			
			// По нажатию на обезательный для корректности отображения спиннера клик на родителе
			// отобразим спиннер
			rootView.findViewById(R.id.addSetupImageConfigLayout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addSetupImageSpinner.performClick();
				}
			});
			
			// Получим сохранённые значения
			final SharedPreferences cfg = getSharedPreferences("RCSETUPCONFIG", MODE_PRIVATE);
			compareSetupsSwitch.setChecked(cfg.getBoolean("CONFIG_COMPARESETUPS", false));
			lastCommentSwitch.setChecked(cfg.getBoolean("CONFIG_LASTCOMMENT", false));
			// Defaults: both switches off and the first spinner entry. Reordering the array
			// changes what a stored index means.
			addSetupImageSpinner.setSelection(cfg.getInt("CONFIG_ADDSETUPIMAGE", 0));

			// Подключим обработчики на изменение этих значений
			compareSetupsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					SharedPreferences.Editor editor = cfg.edit();
					editor.putBoolean("CONFIG_COMPARESETUPS", isChecked);
					// Each change is committed at once, so the value is already saved when the
					// section is next built.
					editor.commit();
				}
			});
			
			lastCommentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					SharedPreferences.Editor editor = cfg.edit();
					editor.putBoolean("CONFIG_LASTCOMMENT", isChecked);
					editor.commit();
				}
			});
			
			addSetupImageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					SharedPreferences.Editor editor = cfg.edit();
					// Stores the position, not the text, so the value stays the same across
					// translations of the array.
					editor.putInt("CONFIG_ADDSETUPIMAGE", position);
					editor.commit();
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			// Настройка поведения для установки изображения меню
			LinearLayout selectNavImageConfigLayout = (LinearLayout) rootView.findViewById(R.id.selectNavImageConfigLayout);
			selectNavImageConfigLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Request code 19 routes the picked image to the matching case in
					// onActivityResult.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					try {
						startActivityForResult(
								Intent.createChooser(intent, null), 19);
					} catch (android.content.ActivityNotFoundException ex) {
						// No app to pick an image with
					}
				}
			});
			
			// Загружаем изображение меню, если оно задано
			String navImage = cfg.getString("CONFIG_NAVIMAGE", null);
			// An image is loaded at 80 dp only if a path was saved earlier; otherwise the layout
			// default stays.
			if (navImage != null) {
				SetupDatabase.loadImage(navImage, (ImageView)rootView.findViewById(R.id.selectNavImageConfig), SetupDatabase.dpToPx(80));
			}

		} else if (sectionNumber == 4) {
			titleResId = R.string.title_about;
			rootView = inflater.inflate(R.layout.fragment_about, container, false);

			// Getting application version
			try {
				// Any failure here leaves the version field showing its layout text.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;

				((TextView) rootView.findViewById(R.id.version)).setText("ver. " + version);
			} catch (Exception e) {
			}
		}

		return rootView;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		getSupportFragmentManager().beginTransaction().replace(R.id.container, SectionFragment.newInstance(position)).commit();
	}

	/**
	 * Callers pass a negative id as a sentinel: the add-chassis menu action uses -1. A chassis id
	 * of zero or more opens SetupListActivity with both id and name as extras.
	 */
	public void openChassisSetups(int id, String title) {
		if (id < 0) {
			/* Adding new chassis */
			new AddChassisDialog().show(getSupportFragmentManager(), null);
		} else {
			/* Opening exist chassis */
			Intent chassisSetupsIntent = new Intent(this, SetupListActivity.class);
			chassisSetupsIntent.putExtra("EXTRA_CHASSISID", id);
			chassisSetupsIntent.putExtra("EXTRA_CHASSISNAME", title);
			startActivity(chassisSetupsIntent);
		}

	}

	/**
	 * The id goes to NoteActivity unchanged, and the add-note action passes -1.
	 */
	public void openNote(int id) {
		Intent noteIntent = new Intent(this, NoteActivity.class);
		noteIntent.putExtra("EXTRA_NOTEID", id);
		startActivity(noteIntent);
	}

	/**
	 * Only sections 1 and 2 have data to reload; settings and about are left alone.
	 */
	public void refreshSection(int sectionNumber) {
		if (sectionNumber == 1) {
			refreshChassisList();
		} else if (sectionNumber == 2) {
			refreshNoteList();
		}
	}

	public void refreshChassisList() {
		/* Configuring chassis list */
		if (chassisList != null)
			chassisList.setAdapter(SetupDatabase.getDatabase(this).getChassisList(this));
	}

	public void refreshNoteList() {
		/* Configuring notes list */
		if (notesList != null)
			notesList.setAdapter(SetupDatabase.getDatabase(this).getNotes(this));
	}

	public void setupActionBar() {
		// Set up the action bar with the current section title.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		// Reads titleResId, which must already have been set by createSectionView for the current
		// section.
		actionBar.setTitle(titleResId);

	}

	/**
	 * Writes the exported text to "database.rcsetup" at the root of external storage, replacing
	 * any earlier copy. It then offers a share chooser limited to the three package names listed
	 * below. If none of them can handle ACTION_SEND with text/plain, nothing is shown. Any
	 * exception is printed and shows the error toast.
	 */
	public void shareDatabase() {

		try {
			/* Создаём файл для выгрузки базы */
			File temp_file = new File(Environment.getExternalStorageDirectory(), "database.rcsetup");
			try (FileOutputStream fOut = new FileOutputStream(temp_file)) {
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

				myOutWriter.write(SetupDatabase.getDatabase(this).exportData());

				myOutWriter.flush();
			}

			Uri uriToDocument = Uri.fromFile(temp_file);

			// Create the share Intent
			final Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// Check if there are apps to use the intent
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(shareIntent, 0);

			if (!list.isEmpty()) {
				// Create the intent chooser
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				Intent currentshareIntent;
				String pkg;

				for (ResolveInfo resolveInfo : list) {

					// Get the activity info for the resolve info
					pkg = resolveInfo.activityInfo.packageName;

					// Only activities whose package matches one of these three names get a
					// targeted intent carrying the file Uri and subject.
					if (pkg.equals("com.google.android.gm") || pkg.equals("com.ghisler.android.TotalCommander")
							|| pkg.equals("com.vkontakte.android")) {
						currentshareIntent = new Intent();
						currentshareIntent.setAction(Intent.ACTION_SEND);
						currentshareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rcsetupdb));
						currentshareIntent.putExtra(Intent.EXTRA_STREAM, uriToDocument);
						currentshareIntent.setType("text/plain");
						currentshareIntent.setPackage(pkg);

						targetShareIntents.add(currentshareIntent);
					}
				}
				if (targetShareIntents.size() > 0) {
					// Set the default activity
					Intent chooser = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(
							R.string.action_share));

					chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
					startActivity(chooser);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.savedtofileerror), Toast.LENGTH_SHORT).show();
		}
	}

	public void exportDatabase() {
		// Saving happens in the dialog, which lets the user choose the file name.
		new ExportDbDialog().show(getSupportFragmentManager(), null);
	}

	public void importDatabase() {
		Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("text/plain");
		getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// Request code 17 routes the picked file to the import case in onActivityResult.
			startActivityForResult(Intent.createChooser(getContentIntent, null), 17);
		} catch (android.content.ActivityNotFoundException ex) {
			// No app to pick a file with
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String filepath;
		// Request 17 is a database import and 19 is a drawer image. Other codes are ignored.
		switch (requestCode) {
		case 17:
			if (resultCode == RESULT_OK) {
				Uri uri;
				try {
					uri = data.getData();
					// The Uri's path is used directly as a file path.
					File temp_file = new File(uri.getPath());

					// Only files whose name ends in ".rcsetup" are read. Any other choice is silently
					// ignored; an exception while reading or importing shows the error toast.
					if (temp_file.getName().endsWith(".rcsetup")) {
						StringBuilder databaseContent = new StringBuilder();
						try (FileInputStream fIn = new FileInputStream(temp_file)) {
							InputStreamReader myReader = new InputStreamReader(fIn);
							BufferedReader myBufReader = new BufferedReader(myReader);
							String line;

							while ((line = myBufReader.readLine()) != null) {
								// readLine drops line endings, so "\n" is appended again. The text
								// passed to importData always ends with a newline.
								databaseContent.append(line).append("\n");
							}
						}

						SetupDatabase.getDatabase(this).importData(databaseContent.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.importerror), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 19:
			if (resultCode == RESULT_OK) {
				// The path is saved and the drawer header updated only when loadImage reports
				// success for the settings preview.
				filepath = SetupDatabase.getImagePath(this, data.getData());
				// Found through the activity, because the settings section view is inside this
				// activity's container.
				if (SetupDatabase.loadImage(filepath, (ImageView)findViewById(R.id.selectNavImageConfig), SetupDatabase.dpToPx(80))) {
					final SharedPreferences cfg = getSharedPreferences("RCSETUPCONFIG", MODE_PRIVATE);
					SharedPreferences.Editor editor = cfg.edit();
					editor.putString("CONFIG_NAVIMAGE", filepath);
					editor.commit();
					
					navigationDrawer.loadHeaderImage(filepath);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// While the drawer is open, no section menu is inflated and setupActionBar is not called.
		if (!navigationDrawer.isDrawerOpen()) {

			// Set title and menu of actionBar
			if (titleResId == R.string.title_mychassis) {
				getMenuInflater().inflate(R.menu.mychassis, menu);
			} else if (titleResId == R.string.title_notes) {
				getMenuInflater().inflate(R.menu.notes, menu);
			}

			setupActionBar();

			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_addchassis) {
			// -1 is the sentinel that makes openChassisSetups show the add-chassis dialog.
			openChassisSetups(-1, null);
			return true;
		} else if (id == R.id.action_share) {
			shareDatabase();
			return true;
		} else if (id == R.id.action_exportdb) {
			exportDatabase();
			return true;
		} else if (id == R.id.action_importdb) {
			importDatabase();
			return true;
		} else if (id == R.id.action_addnote) {
			// -1 asks NoteActivity for a new note rather than an existing one.
			openNote(-1);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers the choices from R.array.editchassis for one chassis. Picking index 0 opens the edit
	 * dialog and any other index opens the delete dialog, each built with the same id and name.
	 */
	public static class ChassisOptionsDialog extends DialogFragment {

		/**
		 * Returns a new instance of this dialog fragment for the given chassis.
		 */
		public static ChassisOptionsDialog newInstance(int id, String title) {
			ChassisOptionsDialog frag = new ChassisOptionsDialog();
			Bundle args = new Bundle();
			// These keys must match the ones the click handler reads back through getArguments().
			args.putInt("itemid", id);
			args.putString("itemname", title);
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setItems(R.array.editchassis, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					int id = getArguments().getInt("itemid");
					String title = getArguments().getString("itemname");

					// Only the first entry means edit, so every other entry of the array leads to
					// deletion.
					if (which == 0)
						/* Editing chassis */
						EditChassisDialog.newInstance(id, title).show(getActivity().getSupportFragmentManager(), null);
					else
						/* Deleting chassis */
						DeleteChassisDialog.newInstance(id, title).show(getActivity().getSupportFragmentManager(), null);
				}
			}).create();
		}
	}

	/**
	 * Lets the user rename a chassis in a text field filled with the current name. OK calls
	 * updateChassisTitle, and the chassis list is refreshed only when that returns true. Cancel
	 * does nothing.
	 */
	public static class EditChassisDialog extends DialogFragment {

		/**
		 * Returns a new instance of this dialog fragment for the given chassis.
		 */
		public static EditChassisDialog newInstance(int id, String title) {
			EditChassisDialog frag = new EditChassisDialog();
			Bundle args = new Bundle();
			args.putInt("itemid", id);
			args.putString("itemname", title);
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View inflatedView = inflater.inflate(R.layout.dialog_addchassis, null);

			final EditText chassisName = (EditText) inflatedView.findViewById(R.id.chassisname);
			chassisName.setText(getArguments().getString("itemname"));

			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(inflatedView)
					.setTitle(R.string.editchassisname)
					.setMessage(getResources().getString(R.string.editchassisnamemessage, getArguments().getString("itemname")))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String name = chassisName.getText().toString();

							SetupDatabase db = SetupDatabase.getDatabase(getActivity());
							if (db.updateChassisTitle(getArguments().getInt("itemid"), name))
								((MainActivity) getActivity()).refreshChassisList();

						}
					}).setNegativeButton(R.string.cancel, null).create();

			// When the name field gains focus, the dialog window asks for the soft keyboard to
			// stay visible.
			chassisName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			return dialog;
		}
	}

	/**
	 * Asks for confirmation before deleting the chassis named in the arguments. The list is
	 * refreshed only when deleteChassis returns true.
	 */
	public static class DeleteChassisDialog extends DialogFragment {

		/**
		 * Returns a new instance of this dialog fragment for the given chassis.
		 */
		public static DeleteChassisDialog newInstance(int id, String title) {
			DeleteChassisDialog frag = new DeleteChassisDialog();
			Bundle args = new Bundle();
			args.putInt("itemid", id);
			args.putString("itemname", title);
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			return new AlertDialog.Builder(getActivity()).setTitle(R.string.deletechassis)
					.setMessage(getResources().getString(R.string.deletechassismessage, getArguments().getString("itemname")))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							SetupDatabase db = SetupDatabase.getDatabase(getActivity());
							if (db.deleteChassis(getArguments().getInt("itemid")))
								((MainActivity) getActivity()).refreshChassisList();

						}
					}).setNegativeButton(R.string.cancel, null).create();
		}
	}

	/**
	 * Asks for a name for a new chassis. insertChassis returns the new row id, which is then used
	 * to open that chassis's setup list straight away.
	 */
	public static class AddChassisDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View inflatedView = inflater.inflate(R.layout.dialog_addchassis, null);
			final EditText chassisName = (EditText) inflatedView.findViewById(R.id.chassisname);

			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(inflatedView)
					.setTitle(R.string.action_addchassis)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String name = chassisName.getText().toString();

							SetupDatabase db = SetupDatabase.getDatabase(getActivity());
							long chassisId = db.insertChassis(name);

							// A negative result means the insert failed. Passing it on would also
							// make openChassisSetups reopen this add dialog.
							if (chassisId >= 0) {
								((MainActivity) getActivity()).openChassisSetups((int) chassisId, name);
							}
						}
					}).setNegativeButton(R.string.cancel, null).create();

			chassisName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			return dialog;
		}
	}

	/**
	 * Asks for a file name, filled with "mydatabase.rcsetup". OK writes the exported text to that
	 * name under external storage, replacing any existing file. A toast reports either the
	 * absolute path or an error.
	 */
	public static class ExportDbDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View inflatedView = inflater.inflate(R.layout.dialog_exportdb, null);
			final EditText filename = (EditText) inflatedView.findViewById(R.id.filename);
			filename.setText("mydatabase.rcsetup");

			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(inflatedView)
					.setTitle(R.string.action_exportdb)
					.setMessage(Environment.getExternalStorageDirectory().toString() + "/")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								// The typed text is used as a child path of the storage root. An
								// empty or bad name lands in the catch block and shows the error
								// toast.
								File temp_file = new File(Environment.getExternalStorageDirectory(), filename.getText()
										.toString());
								try (FileOutputStream fOut = new FileOutputStream(temp_file)) {
									OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

									myOutWriter.write(SetupDatabase.getDatabase(getActivity()).exportData());

									myOutWriter.flush();
								}

								Toast.makeText(
										getActivity(),
										getActivity().getResources()
												.getString(R.string.savedtofile, temp_file.getAbsoluteFile()),
										Toast.LENGTH_SHORT).show();

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.savedtofileerror),
										Toast.LENGTH_SHORT).show();
							}

						}
					}).setNegativeButton(R.string.cancel, null).create();

			filename.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			return dialog;
		}
	}

	/**
	 * Confirms deleting the note named in the arguments. The note list is refreshed only when
	 * deleteNote returns true.
	 */
	public static class DeleteNoteDialog extends DialogFragment {

		/**
		 * Returns a new instance of this dialog fragment for the given note.
		 */
		public static DeleteNoteDialog newInstance(int id, String title) {
			DeleteNoteDialog frag = new DeleteNoteDialog();
			Bundle args = new Bundle();
			args.putInt("itemid", id);
			args.putString("itemname", title);
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			return new AlertDialog.Builder(getActivity()).setTitle(R.string.deletenote)
					.setMessage(getResources().getString(R.string.deletenotemessage, getArguments().getString("itemname")))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							SetupDatabase db = SetupDatabase.getDatabase(getActivity());
							if (db.deleteNote(getArguments().getInt("itemid")))
								((MainActivity) getActivity()).refreshNoteList();

						}
					}).setNegativeButton(R.string.cancel, null).create();
		}
	}

	/**
	 * Stores only its section number and keeps no views of its own. Both view creation and refresh
	 * are passed to the MainActivity it is cast to.
	 */
	public static class SectionFragment extends Fragment {

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static SectionFragment newInstance(int sectionNumber) {
			SectionFragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// The section number from the arguments picks what is built. Casting getActivity() to
			// MainActivity throws if getActivity() returns anything else.
			return ((MainActivity) getActivity()).createSectionView(getArguments().getInt("section_number"),
					inflater, container);
		}

		@Override
		public void onResume() {
			super.onResume();
			((MainActivity) getActivity()).refreshSection(getArguments().getInt("section_number"));
		}
	}
}
