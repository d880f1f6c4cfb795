/*
 * Covers saving readings under users, the user list and temperature list screens, and the query,
 * update and upgrade behaviour of the table layer. setUp resets the shared database and makes
 * fresh managers on it, so each test starts with no users or records. The helpers build records
 * and users and drive SaveNewRecordActivity the way MeasureActivity starts it. They also fill a
 * list view so its rows exist before they are read or long-pressed. Users made through user are
 * inserted at once, so their ids are set before records point to them.
 */
package com.lorravan.smartthermometer;

import static com.lorravan.smartthermometer.AppTestSupport.click;
import static com.lorravan.smartthermometer.AppTestSupport.idle;
import static com.lorravan.smartthermometer.AppTestSupport.started;
import static com.lorravan.smartthermometer.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.query.Columns;
import com.app.query.config.DatabaseConfig;
import com.lorravan.smartthermometer.database.TemperatureDatabase;
import com.lorravan.smartthermometer.database.TemperatureDbHelper;
import com.lorravan.smartthermometer.database.TemperatureRecord;
import com.lorravan.smartthermometer.database.User;
import com.lorravan.smartthermometer.database.tables.TemperatureRecordManager;
import com.lorravan.smartthermometer.database.tables.TemperatureRecordTable;
import com.lorravan.smartthermometer.database.tables.UserManager;
import com.lorravan.smartthermometer.database.tables.UserTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private Context context;
    private UserManager users;
    private TemperatureRecordManager records;

    @Before
    public void setUp() {
        AppTestSupport.resetDatabase();
        context = MainApp.getAppContext();
        users = new UserManager(context);
        records = new TemperatureRecordManager(context);
    }

    /**
     * Only the value and timestamp are set; the user id and row id keep a new object's defaults.
     */
    private static TemperatureRecord reading(int value, long timestamp) {
        TemperatureRecord record = new TemperatureRecord();
        record.setValue(value);
        record.setTimestamp(timestamp);
        return record;
    }

    private User user(String name) {
        User user = new User();
        user.setUsername(name);
        // insert sets the id SQLite chose on the object, and records then use it as their user id.
        users.insert(user);
        return user;
    }

    /** SaveNewRecordActivity as MeasureActivity starts it, with the name typed and OK pressed. */
    private SaveNewRecordActivity save(TemperatureRecord record, String name) {
        Intent intent = new Intent(context, SaveNewRecordActivity.class).putExtra("KEY_TemperatureRecord", record);
        SaveNewRecordActivity screen = Robolectric.buildActivity(SaveNewRecordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.userNameEditText)).setText(name);
        click(screen, R.id.okButton);
        return screen;
    }

    private static ListView listOf(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        // The rows must be populated before getChildAt and the row clicks in these tests can reach
        // them.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void savingAReadingStoresItUnderItsUser() {
        SaveNewRecordActivity screen = save(reading(3650, 1000L), "");
        // An empty name is refused with the "?" error and nothing is started.
        assertEquals("?", ((EditText) screen.findViewById(R.id.userNameEditText)).getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A new name creates the user and passes it, with a nonzero id, to its temperature list.
        screen = save(reading(3650, 1000L), "Ann");
        User ann = (User) started(screen, TempListActivity.class).getSerializableExtra("KEY_User");
        assertEquals("Ann", ann.getUsername());
        assertNotEquals(0L, ann.getId());

        // Saving again under the same name reuses that user instead of adding one, so both records
        // point to the one user.
        screen = save(reading(3720, 2000L), "Ann");
        assertEquals(ann.getId(), ((User) started(screen, TempListActivity.class).getSerializableExtra("KEY_User")).getId());
        assertEquals(1, users.getAll().size());
        List<TemperatureRecord> saved = records.getAll();
        assertEquals(2, saved.size());
        for (TemperatureRecord record : saved) {
            assertEquals(ann.getId(), record.getUserId());
        }

        // A name of a single space is not stored. The record is carried to the user list to be
        // assigned there, and the record count stays at 2.
        screen = save(reading(3800, 3000L), " ");
        Intent toList = started(screen, UserListActivity.class);
        assertEquals(3800, ((TemperatureRecord) toList.getSerializableExtra("KEY_TemperatureRecord")).getValue());
        assertEquals(2, records.getAll().size());
    }

    @Test
    public void userListAssignsTheCarriedReadingAndDeletesUsers() {
        User ann = user("Ann");
        User bob = user("Bob");
        Intent intent = new Intent(context, UserListActivity.class)
                .putExtra("KEY_TemperatureRecord", reading(3650, 1000L));
        // The users are listed in insertion order, so Bob is row 1.
        UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        ListView list = listOf(screen);
        assertEquals(2, list.getCount());
        assertEquals("Bob", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.itemTextView)).getText());

        // Picking a row marks it as selected. After 200 ms the carried reading is stored under
        // that user and the user's temperature list opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_user_select).getVisibility());
        idle(200);
        Intent toTemps = started(screen, TempListActivity.class);
        assertEquals(bob.getId(), ((User) toTemps.getSerializableExtra("KEY_User")).getId());
        assertEquals(bob.getId(), records.getAll().get(0).getUserId());

        // Going back from the user list returns the carried reading to the save screen.
        click(screen, R.id.previousPageButton);
        assertEquals(3650, ((TemperatureRecord) started(screen, SaveNewRecordActivity.class)
                .getSerializableExtra("KEY_TemperatureRecord")).getValue());

        // Opened without a reading. Long-pressing row 0 and confirming deletes Ann from the list
        // and from the table.
        screen = Robolectric.setupActivity(UserListActivity.class);
        list = listOf(screen);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, users.getAll().size());
        assertEquals("Bob", users.getAll().get(0).getUsername());
        assertNotEquals(ann.getId(), users.getAll().get(0).getId());

        click(screen, R.id.previousPageTextView);
        started(screen, MainActivity.class);
    }

    private TempListActivity tempList(User user) {
        Intent intent = new Intent(context, TempListActivity.class).putExtra("KEY_User", user);
        return Robolectric.buildActivity(TempListActivity.class, intent).setup().get();
    }

    private static int[] valuesShown(TempListActivity screen) {
        ListView list = listOf(screen);
        TempListActivity.RecordAdapter adapter = (TempListActivity.RecordAdapter) list.getAdapter();
        int[] values = new int[adapter.getCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = adapter.getRecordAt(i).getValue();
        }
        return values;
    }

    @Test
    public void temperatureListSortsDeletesAndShowsTheEmptyMessage() {
        User ann = user("Ann");
        // Four records for Ann with timestamps 1000, 2000, 3000 and 500. One record for Bob must
        // not appear in Ann's list.
        for (TemperatureRecord record : new TemperatureRecord[]{
                reading(3650, 1000L), reading(3900, 2000L), reading(3700, 3000L), reading(3800, 500L)}) {
            record.setUserId(ann.getId());
            records.insert(record);
        }
        TemperatureRecord other = reading(4000, 4000L);
        other.setUserId(user("Bob").getId());
        records.insert(other);

        TempListActivity screen = tempList(ann);
        assertEquals("Ann", text(screen, R.id.userNameTextView));
        // The default order is newest first: timestamps 3000, 2000, 1000 and 500 give values 3700,
        // 3900, 3650 and 3800.
        assertArrayEquals(new int[]{3700, 3900, 3650, 3800}, valuesShown(screen));

        click(screen, R.id.llayout_temp_sorting);
        // Item 1 of the sort dialog orders by value, highest first, and the header then names that
        // sort.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertArrayEquals(new int[]{3900, 3800, 3700, 3650}, valuesShown(screen));
        assertEquals(screen.getString(R.string.temp_sorting_temperature), text(screen, R.id.tv_temp_sortingby));
        ListView list = listOf(screen);
        // Long-pressing row 0 and confirming removes 3900, the top row in this order.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertArrayEquals("the pressed row goes", new int[]{3800, 3700, 3650}, valuesShown(screen));

        screen = tempList(ann);
        assertArrayEquals("the order is kept for the next visit", new int[]{3800, 3700, 3650}, valuesShown(screen));
        list = listOf(screen);
        // The empty message stays hidden while rows remain. After the third delete only Bob's
        // record is left in the table, and the message shows.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, screen.findViewById(R.id.msgTextView).getVisibility());
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msgTextView).getVisibility());
        assertEquals(1, records.getAll().size());

        // A new visit to the emptied list also shows the message.
        assertEquals(View.VISIBLE, tempList(ann).findViewById(R.id.msgTextView).getVisibility());
    }

    @Test
    public void queryRulesAndUpgrade() {
        final String[][] asked = new String[2][];
        // Captures the selection and arguments that find builds, then runs the real query.
        TemperatureRecordManager recording = new TemperatureRecordManager(context) {
            @Override
            public Cursor query(String selection, String[] args) {
                asked[0] = new String[]{selection};
                asked[1] = args;
                return super.query(selection, args);
            }
        };
        TemperatureRecord stored = reading(3650, 1000L);
        stored.setUserId(7);
        records.insert(stored);
        // Only the user id and value differ from a new record, so only they enter the selection.
        // The test expects USERID=? AND VALUE=? with the arguments in the same order.
        TemperatureRecord probe = new TemperatureRecord();
        probe.setUserId(7);
        probe.setValue(3650);
        assertEquals(1, recording.find(probe).size());
        assertArrayEquals(new String[]{"USERID=? AND VALUE=?"}, asked[0]);
        assertArrayEquals(new String[]{"7", "3650"}, asked[1]);

        // update rewrites the row with the object's id
        stored.setValue(3700);
        // stored got its id from insert, so update rewrites that row instead of adding a second
        // one.
        records.update(stored);
        assertEquals(1, records.getAll().size());
        assertEquals(3700, records.getAll().get(0).getValue());

        // a new version drops every table and creates it again
        TemperatureDatabase.getInstance(context).close();
        // The shared helper is closed first, so the helper opened below with version 2 on the same
        // file name does the upgrade.
        DatabaseConfig next = new DatabaseConfig() {
            public String getDatabaseName() {
                return "TemperatureDb";
            }

            public int getDatabaseVersion() {
                return 2;
            }

            public Columns[] getTables() {
                return new Columns[]{new TemperatureRecordTable(), new UserTable()};
            }
        };
        TemperatureDbHelper upgraded = new TemperatureDbHelper(context, next);
        // A count of 0 shows that the row written before the version change did not survive.
        Cursor rows = upgraded.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM TemperatureRecord", null);
        assertTrue(rows.moveToFirst());
        assertEquals(0, rows.getInt(0));
        rows.close();
        upgraded.close();
    }
}
