/*
 * Lists all users from UserManager and is reached either to browse records or to pick an owner for
 * a TemperatureRecord passed in as "KEY_TemperatureRecord". Tapping a user, when a record was
 * passed, sets that user's id on the record and updates it in storage, then opens TempListActivity
 * for the user after a short delay. A long press offers deletion of any user whose id is not -1.
 * The previous-page control returns to SaveNewRecordActivity with the pending record when there is
 * one, otherwise to the home screen. onResume reloads the users and rebinds the adapter and list
 * listeners each time.
 */
package com.lorravan.smartthermometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;
import com.lorravan.smartthermometer.database.TemperatureRecord;
import com.lorravan.smartthermometer.database.User;
import com.lorravan.smartthermometer.database.tables.TemperatureRecordManager;
import com.lorravan.smartthermometer.database.tables.UserManager;

import java.util.List;

public class UserListActivity extends BaseActivity implements OnClickListener,
		OnTouchListener {

	private UserManager userStorage;
	private ListView listView;
	private UserAdapter userAdapter;

	private Button homeButton;
	private Button previousPageButton;
	private TextView homeText;
	private TextView previousPageTextView;
	/**
	 * Non-null only when the intent carried a record; it decides the previous-page target and
	 * whether a tap reassigns the record.
	 */
	private TemperatureRecord selectedRecord;
	private List<User> users;
	private Dialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Boolean doColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
		if (doColor) {
			this.setContentView(ScreenLayouts.ColorScreen.UserList.getLayoutId());
		} else {
			this.setContentView(ScreenLayouts.PlainScreen.UserList.getLayoutId());
		}

		homeButton = (Button) this.findViewById(R.id.homeButton);
		previousPageButton = (Button) this.findViewById(R.id.previousPageButton);

		homeText = (TextView) this.findViewById(R.id.homeText);
		previousPageTextView = (TextView) this.findViewById(R.id.previousPageTextView);

		homeButton.setOnClickListener(this);
		previousPageButton.setOnClickListener(this);
		homeText.setOnClickListener(this);
		previousPageTextView.setOnClickListener(this);

		homeButton.setOnTouchListener(this);
		previousPageButton.setOnTouchListener(this);

		listView = (ListView) this.findViewById(R.id.listView);

		Bundle extras = super.getIntent().getExtras();
		if (extras != null) {
			selectedRecord = (TemperatureRecord) extras
					.getSerializable("KEY_TemperatureRecord");
		}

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
			// Without a pending record there is no save screen to return to, so the home screen is
			// used instead.
			if (selectedRecord == null)
				goToMain();
			else
				goToSaveRecord();

			MainApp.getInstance().vibrate();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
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
		loadUsers();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}

	private void loadUsers() {
		// A new manager is created on every load; the delete dialog later uses this same instance.
		userStorage = new UserManager(this);
		users = userStorage.getAll();

		userAdapter = new UserAdapter(this, R.layout.list_view_user_row, users);

		listView.setAdapter(userAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The user comes from the tag set in getView, not from the position.
				final User selectedUser = (User) view.getTag();

				ImageView imageView = (ImageView) view
						.findViewById(R.id.img_user_select);
				// The check mark is shown on the tapped row; the 200 ms delay below leaves it on
				// screen before openTempList finishes this activity.
				imageView.setVisibility(View.VISIBLE);

				if (selectedRecord != null) {
					// The record is reassigned and written to storage before the list screen
					// opens, so the new owner's list already includes it.
					selectedRecord.setUserId(selectedUser.getId());

					TemperatureRecordManager storage = new TemperatureRecordManager(
							UserListActivity.this);
					storage.update(selectedRecord);
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openTempList(selectedUser);
					}
				}, 200);

				MainApp.getInstance().vibrate();
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A user with id -1 is never offered for deletion; openTempList also ignores that
				// id.
				final User selectedUser = users.get(position);

				if (selectedUser.getId() != -1L) {
					showDeleteDialog(selectedUser);
					MainApp.getInstance().vibrate();
				}

				return true;
			}
		});

	}

	/**
	 * A null user or one with id -1 leaves the screen as it is; otherwise this activity finishes
	 * and the user and any pending record go to TempListActivity.
	 */
	protected void openTempList(User selectedUser) {
		if (selectedUser == null
				|| selectedUser.getId() == -1L) {

		} else {
			finish();
			Intent intent = new Intent(UserListActivity.this,
					TempListActivity.class);
			intent.putExtra("KEY_User", selectedUser);
			intent.putExtra("KEY_TemperatureRecord", selectedRecord);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * Passes the pending record back so the save screen can show it again.
	 */
	protected void goToSaveRecord() {
		if (selectedRecord != null) {
			
			finish();
			Intent intent = new Intent(UserListActivity.this,
					SaveNewRecordActivity.class);
			intent.putExtra("KEY_TemperatureRecord", selectedRecord);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	protected void goToMain() {
	
			finish();
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * The dialog is built only while the field is null; OK and Cancel both clear it, so each later
	 * long press builds a new dialog bound to the newly chosen user.
	 */
	private void showDeleteDialog(final User user) {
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

					// The user is deleted from storage by id, then removed by object from the list
					// shared with the adapter, so notifyDataSetChanged drops its row.
					userStorage.delete(Long.valueOf(user.getId()));
					users.remove(user);
					userAdapter.notifyDataSetChanged();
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

	public class UserAdapter extends ArrayAdapter<User> {
		int layoutResId;
		List<User> users;

		public UserAdapter(Context context, int layoutResourceId,
				List<User> users) {
			super(context, layoutResourceId, users);

			this.layoutResId = layoutResourceId;
			this.users = users;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = ((Activity) super.getContext())
						.getLayoutInflater();
				row = inflater.inflate(layoutResId, parent, false);
			}

			User user = users.get(position);
			// The tag is how onItemClick recovers the tapped user from the row view.
			row.setTag(user);

			TextView itemTextView = (TextView) row
					.findViewById(R.id.itemTextView);
			itemTextView.setText(user.getUsername());

			return row;
		}

	}

	/**
	 * The label next to each button turns white while the button reports pressed and takes the
	 * default text color otherwise; on finger lift both labels go back to white. Returning false
	 * lets the click listener still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int newColor = 0;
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
        
		if (event.getAction() == MotionEvent.ACTION_UP){

			int restoreColor = getResources().getColor(R.color.white);
			
			homeText.setTextColor(restoreColor);
			previousPageTextView.setTextColor(restoreColor);
		}
		
		return false;
	}

}
