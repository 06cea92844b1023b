/*
 * Shows one reminder title and, on a tap, asks for confirmation before removing that reminder.
 * Confirming removes the row from the list right away and remembers the row above it and whether
 * removeItem returned true. It then queues a RemoveReminderRequest whose anonymous subclass
 * handles the reply. A success writes the server's reminder array to the file cache and shows a
 * toast; an error or failure puts the removed rows back at their old indices. bind must run before
 * a tap, since the dialog handler reads the bound reminder and list.
 */
package de.talbevia.admin.rijsge.modules.garbage.reminder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.adapter.GarbageListAdapter;
import de.talbevia.admin.rijsge.modules.garbage.reminder.model.GarbageReminder;
import de.talbevia.admin.rijsge.modules.garbage.reminder.request.RemoveReminderRequest;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Represents one Reminder.
 */
public class ReminderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Cache keys are built as cachePrefix_moduleId_districtId, one cached list per module and district.
     */
    private static String cachePrefix = "garbage_district_reminder";
    /**
     * Singleton taken in the constructor; it supplies the activity for the dialog and the pause
     * check, the config for the cache and the queue, and the strings.
     */
    private TitanApp app;

    // data handled by this holder
    private GarbageReminder reminder;
    /**
     * The list the row belongs to; it is read for indices and changed directly by the removal and
     * by the error paths.
     */
    private GarbageListAdapter reminderStore;

    // views to show
    private ApptitanTextView titleView;

    public ReminderItemHolder(LinearLayout itemView) {
        super(itemView);
        this.app = TitanApp.getInstance();

        this.titleView = (ApptitanTextView) itemView.findViewById(R.id.item_garbage_reminder_waste_title);
        // The whole row is clickable, not only the title.
        itemView.setOnClickListener(this);
    }

    /**
     * Keeps the reminder and its list for the click handler; only the title is shown.
     */
    public void bind(GarbageReminder reminder, GarbageListAdapter reminderStore) {
        this.reminder = reminder;
        this.reminderStore = reminderStore;

        this.titleView.setString(reminder.getTitle());
    }

    @Override
    public void onClick(View v) {
        // show confirmation dialog
        new AlertDialog.Builder(app.getActivity())
                .setTitle(R.string.service_garbage_district_schedule_confirm_unsubscribe_dialog_title)
                .setMessage(R.string.service_garbage_district_schedule_confirm_unsubscribe_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.service_garbage_district_schedule_confirm_unsubscribe_dialog_positiv_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                boolean undoPossible;
                                // The position is read with indexOfItem before the row is removed,
                                // so it is the reminder's index in the unchanged list.
                                RemoveReminderRequest reminderRequest = new RemoveReminderRequest(app, reminder, reminderStore.indexOfItem(reminder)) {
                                    @Override
                                    public void onSuccess(ApiResponse response) {
                                        // When the activity is paused the reply is dropped: no
                                        // cache write and no toast.
                                        if (ReminderItemHolder.this.app.getActivity().isPaused()) return;

                                        try {
                                            // Expects data.reminder as an array, otherwise a
                                            // JSONException skips the cache write and the toast.
                                            // For id '7' and district 12 the array is written
                                            // under garbage_district_reminder_7_12 with extension
                                            // json.
                                            JSONArray reminderJSON = response.getJson().getJSONObject("data").getJSONArray("reminder");

                                            // replace existing list of reminders in caches
                                            FileCache.getInstance(ReminderItemHolder.this.app.getDefaultConfig(), ReminderItemHolder.this.app)
                                                    .write(cachePrefix + "_" + getReminder().getId() + "_" + getReminder().getDistrictId(), "json",
                                                            reminderJSON.toString().getBytes()
                                                    );

                                            // success toast
                                            Toast.makeText(ReminderItemHolder.this.app, ReminderItemHolder.this.app.getString(R.string.service_garbage_district_schedule_success_unsubscribed_toast_title), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ApiErrorResponse errorResponse) {
                                        // When the activity is paused the list is not restored and
                                        // no toast appears, so the removed row stays gone from the
                                        // list.
                                        if (ReminderItemHolder.this.app.getActivity().isPaused()) return;

                                        // item not removed - restore the previous state
                                        if (isUndo()) {
                                            // The row that sat above goes back first at position -
                                            // 1, so the reminder inserted next lands at its old
                                            // index. For example, a reminder at 4 with undo true
                                            // gives inserts at 3, then at 4.
                                            reminderStore.insertItem(getPreviousReminder(), getPosition() - 1);
                                        }

                                        reminderStore.insertItem(getReminder(), getPosition());

                                        // error toast
                                        Toast.makeText(ReminderItemHolder.this.app, ReminderItemHolder.this.app.getString(R.string.general_error) + " " + ReminderItemHolder.this.app.getString(R.string.general_error_try_later), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(ApiFailureResponse failureResponse) {
                                        // Same pause rule and restore order as onError.
                                        if (ReminderItemHolder.this.app.getActivity().isPaused()) return;

                                        // item not removed - restore the previous state
                                        if (isUndo()) {
                                            reminderStore.insertItem(getPreviousReminder(), getPosition() - 1);
                                        }
                                        reminderStore.insertItem(getReminder(), getPosition());

                                        // error toast
                                        Toast.makeText(ReminderItemHolder.this.app, ReminderItemHolder.this.app.getString(R.string.general_error) + " " + ReminderItemHolder.this.app.getString(R.string.general_error_try_later), Toast.LENGTH_SHORT).show();
                                    }
                                };

                                // enable undo by saving previous state of reminders
                                reminderRequest.setPreviousReminder(reminderStore.getItem(reminderRequest.getPosition() - 1));
                                // The previous row was read just before this call, while the list
                                // was still unchanged. The returned boolean becomes the undo flag
                                // that tells the error paths to reinsert that row too.
                                undoPossible = reminderStore.removeItem(reminder);

                                // reminderRequest undo value
                                reminderRequest.setUndo(undoPossible);

                                // send removal to server
                                app.getDefaultConfig().getRequestQueue().add(reminderRequest);
                            }
                        })
                .setNegativeButton(R.string.alert_abort,
                        new DialogInterface.OnClickListener() {
                            // Abort only closes the dialog; the list and the server stay
                            // untouched.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
    }
}
