/*
 * An activity that lists a directory, starting at the START_PATH extra, and hands a path back to
 * its caller in the RESULT_PATH extra. Tapping a folder or the parent row lists that folder in
 * place. Tapping a file finishes with result code 2000 and the file's path, and the save button
 * finishes with 1000 and the typed name joined to the current folder. In open mode the name
 * field's container is hidden; any other mode, a missing extra included, keeps it.
 */
package com.gardevel.bcomposer.rhythm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.bcomposer.rhythm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses a file: a tapped file is returned for opening, and in create mode a typed name is
 * returned for saving.
 */
public class FileDialog extends Activity {

	public static final String START_PATH = "START_PATH";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String RESULT_PATH = "RESULT_PATH";

	private static final int RESULT_SAVE = 1000;
	private static final int RESULT_OPEN = 2000;

	private static final String PARENT = "..";

	private File currentDir;
	/**
	 * Files behind the list rows, in the same order as the adapter's names, so a row position
	 * indexes straight into it; replaced on each showDir.
	 */
	private ArrayList<File> entries;

	private TextView pathText;
	private EditText fileName;
	private ListView fileList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);

		pathText = (TextView) findViewById(R.id.path);
		fileName = (EditText) findViewById(R.id.fileName);
		fileList = (ListView) findViewById(R.id.fileList);

		int selectionMode = getIntent().getIntExtra(SELECTION_MODE, SelectionMode.MODE_CREATE);
		if (selectionMode == SelectionMode.MODE_OPEN) {
			findViewById(R.id.fileNameContainer).setVisibility(LinearLayout.GONE);
		}

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so a blank name only shows a toast and the
				// dialog stays open.
				String name = fileName.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(FileDialog.this, R.string.empty_file_name, Toast.LENGTH_SHORT).show();
				} else {
					finishWith(RESULT_SAVE, new File(currentDir, name));
				}
			}
		});

		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = entries.get(position);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					finishWith(RESULT_OPEN, file);
				}
			}
		});

		// START_PATH is required: without it getStringExtra gives null and new File(null) throws a
		// NullPointerException.
		showDir(new File(getIntent().getStringExtra(START_PATH)));
	}

	private void showDir(File dir) {
		currentDir = dir;
		pathText.setText(dir.getAbsolutePath());

		entries = new ArrayList<File>();
		ArrayList<String> names = new ArrayList<String>();
		// A root folder has no parent, so it gets no ".." row.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add(PARENT);
		}
		// listFiles gives null when the folder can't be read or isn't a directory; the list then
		// shows only the parent row, if there is one.
		File[] files = dir.listFiles();
		if (files != null) {
			// File ordering compares path names, so folders and files come out interleaved rather
			// than grouped.
			Arrays.sort(files);
			for (File file : files) {
				entries.add(file);
				// A trailing slash marks folders in the list only; the entries keep the plain
				// File.
				names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		fileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void finishWith(int resultCode, File file) {
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, file.getPath());
		setResult(resultCode, result);
		finish();
	}
}
