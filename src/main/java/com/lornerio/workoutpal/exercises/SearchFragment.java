/*
 * Collects search criteria (a keyword, a body part and equipment checkboxes) and returns them to
 * the calling activity as a result. onCreateView selects the body part from the intent's partID
 * and checks all fifteen boxes, with box 0 acting as a master toggle for the rest. The submit menu
 * item requires at least one of boxes 1 to 14 to be checked. It gathers the unchecked box indices
 * into disableEquipList and finishes with result RESUTL_SEARCHOK, carrying the keyWord,
 * bodypartSearch and disableEquipList extras that ExerciseListFragment reads when building its
 * search loader.
 */
package com.lornerio.workoutpal.exercises;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;

public class SearchFragment extends Fragment implements View.OnClickListener {

	private CheckBox[] CheckBoxes;

	private View view;
	private Context mCtx;
	private Spinner spinner;
	/**
	 * Starts at 11 and is overwritten from the intent, then again from the spinner on submit.
	 */
	private int BodyPart = 11;

	private Function function;
	private Activity activity;
	
	/**
	 * ExerciseListFragment.onActivityResult checks for this result code.
	 */
	public static int RESUTL_SEARCHOK = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCtx = getActivity();
		activity = (Activity) mCtx;

		function = new Function(mCtx);
		function.startAnalytics(getClass().getEnclosingClass() != null ? getClass()
				.getEnclosingClass().getName() : getClass().getName());

		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.searchexercise, container, false);

		// The spinner position is the body part id, so bodyParts3 entries must line up with the
		// ids; 11 selects position 11.
		BodyPart = activity.getIntent().getIntExtra("partID", 11);

		ActionBar action =  activity.getActionBar();
		action.setDisplayHomeAsUpEnabled(true);
		action.setTitle(R.string.search_exercise);

		spinner = (Spinner) view.findViewById(R.id.BodypartSpinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				mCtx, R.array.bodyParts3, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(BodyPart);

		// checkbox
		CheckBoxes = new CheckBox[15];

		// Array order sets each box's index, and those indices are the numbers sent in
		// disableEquipList.
		int[] CBIds = new int[] { R.id.checkBox0, R.id.checkBox1,
				R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6,
				R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10,
				R.id.checkBox11, R.id.checkBox12, R.id.checkBox13, R.id.checkBox14 };

		for (int i = 0; i < CheckBoxes.length; i++) {
			CheckBoxes[i] = (CheckBox) view.findViewById(CBIds[i]);
			CheckBoxes[i].setChecked(true);
		}
		CheckBoxes[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Setting box 0 to the value it already has does not fire this listener again.
				// Unchecking clears every box and then rechecks box 4, so the submit check still
				// passes.
				if (isChecked) {
					for (int i = 0; i < CheckBoxes.length; i++) {
						CheckBoxes[i].setChecked(true);
					}
				} else {
					for (int i = 0; i < CheckBoxes.length; i++) {
						CheckBoxes[i].setChecked(false);
					}
					CheckBoxes[4].setChecked(true);
				}
			}
		});

		// Keeps the keyboard hidden until the user taps the keyword field.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return view;
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Rebuilt on each prepare, leaving only the submit item with id 1.
		menu.clear();
		MenuItem miRefresh = menu.add(1, 1, 1, R.string.submit).setIcon(
				R.drawable.ic_ab_search);
		MenuItemCompat.setShowAsAction(miRefresh, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			activity.finish();
		} else {

			switch (item.getItemId()) {
			case 1:
				boolean atLeastOne = false;
				// Starts at 1 so the master box does not count, and stops at the first checked
				// box.
				for (int i = 1; i < CheckBoxes.length && !atLeastOne; i++) {
					if (CheckBoxes[i].isChecked())
						atLeastOne = true;
				}

				if (!atLeastOne) {
					Toast.makeText(
							mCtx,
							R.string.please_select_at_least_one_equipment_or_check_body_only_,
							Toast.LENGTH_SHORT).show();
					// Leaves the switch without setting a result, so the screen stays open.
					break;
				}

				// Two passes over the boxes: one counts, one fills. For example, with boxes 3 and
				// 7 unchecked the list is [3, 7].
				int falseCount = 0;
				for (int i = 1; i < CheckBoxes.length; i++) {
					if (!CheckBoxes[i].isChecked()) {
						falseCount++;
					}
				}
				int[] disableEquipList = new int[falseCount];

				int k = 0;
				for (int j = 1; j < CheckBoxes.length && k < falseCount; j++) {
					if (!CheckBoxes[j].isChecked()) {
						disableEquipList[k] = j;
						k++;
					}
				}

				EditText searchET = (EditText) view
						.findViewById(R.id.searchEditText);
				String keyWord = searchET.getText().toString();
				BodyPart = spinner.getSelectedItemPosition();

				Intent data = new Intent();
				data.putExtra("keyWord", keyWord);
				data.putExtra("bodypartSearch", BodyPart);
				data.putExtra("disableEquipList", disableEquipList);

				// The result is set before finish so the caller receives it.
				activity.setResult(RESUTL_SEARCHOK, data);
				getActivity().finish();

				// hide soft-keyboard after search

				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// finish only schedules the teardown, so the field's window token is still valid
				// here.
				imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);

				break;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
	}

}
