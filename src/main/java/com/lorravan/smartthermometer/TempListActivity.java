/*
 * Shows the temperature records of one user, newest first or hottest first, and lets the user
 * delete a record or go back to the home or user-list screen. The user arrives in the intent
 * extras; onResume calls loadRecords, which queries TemperatureRecordManager, sorts by the mode
 * saved in preferences, and binds the shared records list to a new RecordAdapter. The sort dialog,
 * the delete dialog and the adapter all work on that same records list object, so an in-place
 * reorder or removal followed by notifyDataSetChanged is enough to refresh the rows. The delete
 * dialog is a single instance that lives in deleteDialog until it is dismissed or the activity
 * stops.
 */
package com.lorravan.smartthermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravan.model.AppHelper;
import com.lorravan.model.ScreenLayouts;
import com.lorravan.smartthermometer.database.TemperatureRecord;
import com.lorravan.smartthermometer.database.User;
import com.lorravan.smartthermometer.database.tables.TemperatureRecordManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TempListActivity extends BaseActivity implements OnClickListener {

	private TemperatureRecordManager recordStorage;
	private User user;
	private RecordAdapter recordAdapter;
	private ListView listView;

	private Button homeButton;
	private Button previousPageButton;
	private TextView homeText;
	private TextView previousPageTextView;
	private TextView userNameTextView;

	private View emptyMessageView;
	private List<TemperatureRecord> records;
	private Dialog deleteDialog;
	private RelativeLayout sortingLayout;
	private TextView sortingLabel;
	/**
	 * The two mode values equal the item indices of the sort dialog (time at 0, temperature at 1),
	 * so the chosen index is stored and compared directly as the mode.
	 */
	private final int sortByTime = 0;
	private final int sortByTemperature =1;
	private int sortingMode=sortByTime;
	
	/**
	 * Sorts the given list in place and returns that same list, largest first. Example by
	 * temperature: 36.5, 38.2, 37.0 becomes 38.2, 37.0, 36.5. Equal keys compare as 0, so
	 * Collections.sort, being stable, keeps their earlier order.
	 */
	private List<TemperatureRecord> sortRecords(final int mode, List<TemperatureRecord> records){
		
		// descending order, by temperature or by time
		Collections.sort(records, new Comparator<TemperatureRecord>() {

			@Override
			public int compare(TemperatureRecord c1, TemperatureRecord c2) {
				if(mode == sortByTemperature){
					if(c1.value < c2.value) return 1;
					if(c1.value > c2.value) return -1;
				}
				else{
					if(c1.timestamp < c2.timestamp) return 1;
					if(c1.timestamp > c2.timestamp) return -1;
				}
				return 0;
			}
			
		});
		
		return records;
	}
	
	private void saveSortingMode(int mode){
		AppHelper.savePreference("share_temp_sorting", mode);
	}
	
	/**
	 * Any stored value other than 0 or 1 matches neither branch in loadRecords, so the records
	 * keep their storage order and the label is left unchanged.
	 */
	private int loadSortingMode(){
		return AppHelper.loadPreference("share_temp_sorting");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The color preference only picks which layout is inflated; every view id looked up below
		// is used from both layouts.
		Boolean doColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
		if (doColor) {
			this.setContentView(ScreenLayouts.ColorScreen.TempList.getLayoutId());
		} else {
			this.setContentView(ScreenLayouts.PlainScreen.TempList.getLayoutId());
		}

		homeButton = (Button) this.findViewById(R.id.homeButton);
		previousPageButton = (Button) this.findViewById(R.id.previousPageButton);
		homeText = (TextView) this.findViewById(R.id.homeText);
		previousPageTextView = (TextView) this.findViewById(R.id.previousPageTextView);

		homeButton.setOnClickListener(this);
		previousPageButton.setOnClickListener(this);
		homeText.setOnClickListener(this);
		previousPageTextView.setOnClickListener(this);
		
		// The touch listener recolors the text label next to each button while it is pressed; it
		// returns false, so the click listener above still fires.
		homeButton.setOnTouchListener(touchListener);
		previousPageButton.setOnTouchListener(touchListener);

		listView = (ListView) this.findViewById(R.id.listView);
		userNameTextView = (TextView) this.findViewById(R.id.userNameTextView);
		emptyMessageView = this.findViewById(R.id.msgTextView);

		sortingLabel = (TextView) this.findViewById(R.id.tv_temp_sortingby);
		sortingLayout = (RelativeLayout) this.findViewById(R.id.llayout_temp_sorting);
		sortingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TempListActivity.this).setSingleChoiceItems(
						new String[]{getString(R.string.temp_title_time),
										getString(R.string.temp_title_temperature)},
										sortingMode, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sortingMode = which;
						saveSortingMode(sortingMode);
						// sortRecords reorders records in place, the list that the ArrayAdapter counts
						// from and that a deletion removes from, so getView and getCount agree.
						recordAdapter.setRecords(sortRecords(sortingMode, records));
						recordAdapter.notifyDataSetChanged();
						listView.smoothScrollToPosition(0);
						
						if(sortingMode == sortByTemperature)
							sortingLabel.setText(getString(R.string.temp_sorting_temperature));
						else
							sortingLabel.setText(getString(R.string.temp_sorting_time));

						MainApp.getInstance().vibrate();
					}
				}).show();
				MainApp.getInstance().vibrate();
			}
		});

		Intent intent = super.getIntent();
		if (intent.getExtras() != null) {
			// With no extras, user stays null and loadRecords shows an empty list instead of
			// querying storage.
			user = (User) (intent.getExtras().getSerializable("KEY_User"));
			userNameTextView.setText(user.getUsername());
		}

		recordStorage = new TemperatureRecordManager(this);
		setTitleText(getResources().getString(R.string.title_detect_record));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.homeButton:
		case R.id.homeText:
			goToMain();
			MainApp.getInstance().vibrate();
			break;
		case R.id.previousPageButton:
		case R.id.previousPageTextView:
			goToUserList();
			MainApp.getInstance().vibrate();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always goes to the home screen, not to the previous activity.
		case KeyEvent.KEYCODE_BACK:
			goToMain();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadRecords();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing and clearing the field here means the next showDeleteDialog builds a new
		// dialog.
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}

	/**
	 * Runs on every onResume, so each return to the screen reloads from storage and replaces the
	 * adapter and its listeners.
	 */
	private void loadRecords() {
		if (user != null) {
			TemperatureRecord searchCriteria = new TemperatureRecord();
			searchCriteria.setUserId(user.getId());
			records = recordStorage.find(searchCriteria);
		} else {
			records = new ArrayList<TemperatureRecord>();
		}

		if (records.size() == 0)
			emptyMessageView.setVisibility(View.VISIBLE);
		else{
			// The copy is sorted and then poured back into records so the list object keeps its
			// identity; the adapter and the delete handler both hold this exact list.
			sortingMode = loadSortingMode();
			List<TemperatureRecord> newList = new ArrayList<TemperatureRecord>();
			newList.addAll(records);
			
			if(sortingMode == sortByTemperature){
				records.clear();
				records.addAll(sortRecords(sortingMode, newList));
				sortingLabel.setText(getString(R.string.temp_sorting_temperature));
			}
			else if(sortingMode == sortByTime){
				records.clear();
				records.addAll(sortRecords(sortingMode, newList));
				sortingLabel.setText(getString(R.string.temp_sorting_time));
			}
		}

		recordAdapter = new RecordAdapter(this, R.layout.list_view_row, records);
		listView.setAdapter(recordAdapter);

		// After every data change, such as a deletion or a re-sort, this selects the last row.
		recordAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				listView.setSelection(recordAdapter.getCount() - 1);
			}
		});

		// The posted selection and the delayed scroll below both run after this method returns;
		// the scroll to row 0 fires about 200 ms later and comes last, so the list settles on its
		// first row.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount());
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			// getRecordAt returns null for a position past the end, and the long press is still
			// consumed.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// get the touched item
				TemperatureRecord selected = recordAdapter.getRecordAt(position);
				if (selected != null) {
					// The long-pressed row's value text is recolored by alert state, normal or
					// alert, before the dialog opens.
					TextView itemTextView = (TextView) view
							.findViewById(R.id.itemTextView);
					if (ThermoHelper.getAlertState(selected.getValue()) == ThermoHelper.AlertState.Normal)
						itemTextView.setTextColor(getResources().getColor(
								R.color.temp_normal));
					else
						itemTextView.setTextColor(getResources().getColor(
								R.color.temp_alert));

					showDeleteDialog(selected);
					MainApp.getInstance().vibrate();
				}

				return true;
			}
		});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(0);
			}
		}, 200);

	}

	/**
	 * The dialog is built only when the field is null; OK and Cancel both clear it, so each later
	 * long press builds a fresh dialog bound to the newly chosen record.
	 */
	private void showDeleteDialog(final TemperatureRecord record) {
		if (deleteDialog == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.dialog_confirm, null);
			deleteDialog = new Dialog(this, R.style.CutomDialog);
			deleteDialog.setCancelable(false);
			deleteDialog.setContentView(contentView);

			TextView msgTextView = (TextView) contentView
					.findViewById(R.id.msgTextView);
			msgTextView.setText(R.string.delete_data);

			Button okButton = (Button) contentView.findViewById(R.id.okButton);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
					deleteDialog = null;

					// The record is deleted from storage first, then removed by object from the
					// list shared with the adapter, so notifyDataSetChanged drops its row.
					recordStorage.delete(Long.valueOf(record.getId()));
					records.remove(record);
					recordAdapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(0);

					if (records.size() == 0)
						emptyMessageView.setVisibility(View.VISIBLE);
					MainApp.getInstance().vibrate();
				}
			});

			Button cancelButton = (Button) contentView
					.findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
					deleteDialog = null;
					MainApp.getInstance().vibrate();
				}
			});
		}
		deleteDialog.show();
	}

	/**
	 * Finishing before starting the next screen keeps only one of these screens on the back stack.
	 */
	protected void goToUserList() {
		
		finish();
		startActivity(new Intent(this, UserListActivity.class));
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	protected void goToMain() {
	
    	finish();
    	startActivity(new Intent(this, MainActivity.class));
    	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * Holds the activity's records list; getView reads rows from the field, which setRecords can
	 * repoint.
	 */
	public class RecordAdapter extends ArrayAdapter<TemperatureRecord> {
		int layoutResId;
		List<TemperatureRecord> records;

		/**
		 * Only the upper bound is checked, so any position below the list size returns its record.
		 */
		public TemperatureRecord getRecordAt(int position) {
			if (position < records.size())
				return records.get(position);

			return null;
		}
		
		public void setRecords(List<TemperatureRecord> records){
			this.records = records;
		}

		public RecordAdapter(Context context, int layoutResourceId,
				List<TemperatureRecord> records) {
			super(context, layoutResourceId, records);

			this.layoutResId = layoutResourceId;
			this.records = records;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// A recycled row is reused as is; only its text, colors and tag are rewritten below.
			if (row == null) {
				LayoutInflater inflater = ((Activity) super.getContext())
						.getLayoutInflater();
				row = inflater.inflate(layoutResId, parent, false);
			}

			TemperatureRecord record = records.get(position);
			// The record is stored as the row tag so code holding only the row view can get back
			// to it.
			row.setTag(record);

			TextView itemTextView = (TextView) row
					.findViewById(R.id.itemTextView);
			itemTextView.setText(TempFormatter.formatTemperature(record
					.getValue()));

			TextView itemTextViewData = (TextView) row
					.findViewById(R.id.itemTextViewData);
			// Each space in the formatted timestamp becomes a line break, so a date and time
			// separated by a space show on two lines.
			itemTextViewData.setText(TempFormatter.formatDate(
					record.getTimestamp()).replace(" ", "\n"));

			// Both texts of a row share one color, chosen by the record's alert state, so recycled
			// rows never keep a previous row's color.
			if (ThermoHelper.getAlertState(record.getValue()) == ThermoHelper.AlertState.Normal) {
				itemTextView.setTextColor(getResources().getColor(
						R.color.temp_normal));
				itemTextViewData.setTextColor(getResources().getColor(
						R.color.temp_normal));
			} else {
				itemTextView.setTextColor(getResources().getColor(
						R.color.temp_alert));
				itemTextViewData.setTextColor(getResources().getColor(
						R.color.temp_alert));
			}

			return row;
		}

	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			 int newColor = 0;
       	  	 // The label takes white while its button reports pressed and the default text color
       	  	 // otherwise.
       	  	 if(v.isPressed())//if pressed
                	newColor=getResources().getColor(R.color.white);
           	 else
                	newColor=getResources().getColor(R.color.defaultTextColor);

            switch (v.getId()) {

            case R.id.homeButton:
       		homeText.setTextColor(newColor);
           	break;

            case R.id.previousPageButton:
           	previousPageTextView.setTextColor(newColor);
           	break;
           //end switch
            }   
            
			// On finger lift both labels go back to white, whichever button was touched.
			if (event.getAction() == MotionEvent.ACTION_UP){

				
				int restoreColor = getResources().getColor(R.color.white);
				
				homeText.setTextColor(restoreColor);
				previousPageTextView.setTextColor(restoreColor);
			}
			
			return false;
		}
	};

}
