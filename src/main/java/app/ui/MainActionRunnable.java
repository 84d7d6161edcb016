/*
 * Runs one of the main screen's actions, chosen by the action id given at construction, so one
 * Runnable class serves many buttons and callbacks. Each run() switches on that id and then does
 * one of these: calls back into MainActivity, starts another activity, shows a toast, or builds
 * and shows a settings dialog from a ReminderDialogs helper or the activity's view factory. The
 * dialog branches pass their widgets and the dialog to separate listener objects (savers, click
 * handlers, dismiss handlers), and those objects carry edits back to SharedPreferences after the
 * dialog is shown. Ids without a case of their own fall to the default branch, which shows the CSV
 * help text.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renmelio.call369.MainActivity;
import com.renmelio.call369.VideoCallActivity;
import com.renmelio.call369.VideoGuideActivity;
import com.renmelio.call369.VoiceCheckActivity;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Holds no state beyond the id and the activity. Every branch reads or writes through the activity
 * at the moment run() is called.
 */
public final class MainActionRunnable implements Runnable {

  /**
   * Selects the branch in run(). Ids 0 through 28 have their own cases, and every other value
   * shows the CSV help dialog.
   */
  public final int actionId;

  public final MainActivity activity;

  public MainActionRunnable(final MainActivity activity, final int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (actionId) {
      case 0:
        {
          // The permission callback receives request code 101 with the result, which is how the
          // activity tells this request apart.
          activity.requestPermissions(
              new String[] {"android.permission.READ_CONTACTS"}, 101);
        }
        break;
      case 1:
        {
          activity.showInfoDialog("privacy", "privacy_body");
        }
        break;
      case 2:
        {
          activity.showDemoDialog();
        }
        break;
      case 3:
        {
          activity.showInfoDialog("about", "about_body");
        }
        break;
      case 4:
        // Clears the search text, hides the keyboard using the field's window token, and then
        // drops focus from the field.
        activity.searchField.setText("");
        InputMethodManager imm =
            activity.getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(
            activity.searchField.getWindowToken(), 0);
        activity.searchField.clearFocus();
        break;
      case 5:
        MainActivity.showDialpad(activity);
        break;
      case 6:
        {
          String[] tagKeys = MainActivity.tagKeys;
          Context context = activity.getApplicationContext();
          // Refresh the product state at most once per hour.
          long lastCheck =
              System.currentTimeMillis()
                  - context.getSharedPreferences("product_account", 0)
                      .getLong("checked", 0);
          // When no timestamp was ever stored, the default of 0 makes the difference equal to the
          // current time, so the first run always checks. A check stored 30 minutes ago gives
          // 1,800,000, so this branch is skipped.
          if (lastCheck >= 3_600_000L) {
            try {
              // Fetches the catalog with no body and an empty cookie. Any failure jumps to the
              // catch, which leaves "checked" unchanged, so the next run tries again.
              JSONObject catalog =
                  CallBlockUtils.sendJsonRequest(
                      "/api/products/call369/catalog", null, "");
              // sales_live becomes true only when paymentReady is true and paymentMode is exactly
              // "live". The timestamp is written in the same edit, so both values change together.
              context.getSharedPreferences("product_account", 0)
                  .edit()
                  .putBoolean(
                      "sales_live",
                      catalog.optBoolean("paymentReady")
                          && catalog.optString("paymentMode").equals(
                              "live"))
                  .putLong("checked", System.currentTimeMillis())
                  .apply();
              // A license is requested only when the vendor origin has a non-empty cookie. That
              // cookie is sent with the request, and the device id goes in the JSON payload.
              String cookie =
                  CookieManager.getInstance()
                      .getCookie(CallBlockUtils.VENDOR_ORIGIN);
              if (cookie != null && !cookie.isEmpty()) {
                JSONObject payload =
                    new JSONObject()
                        .put("device", CallBlockUtils.getDeviceId(context));
                JSONObject response =
                    CallBlockUtils.sendJsonRequest(
                        "/api/products/call369/license", payload, cookie);
                // The catalog state and timestamp are already saved at this point. A failing
                // license request, or a response with no "license" field, therefore leaves them in
                // place, and the license is not tried again until the hour has passed.
                CallBlockUtils.activateLicense(
                    context, response.getString("license"));
              }
            } catch (Exception ignored) {
              // Leave local product state unchanged.
            }
          }
        }
        break;
      case 7:
        {
          // Each dialog branch creates a fresh scheduler helper and takes its activity, theme and
          // prefs from that helper.
          ReminderDialogs scheduler = activity.createReminderScheduler();
          String[] labels =
              new String[] {
                AppUtils.localize(scheduler.activity, "level_warn"),
                AppUtils.localize(scheduler.activity, "level_personal"),
                AppUtils.localize(scheduler.activity, "level_directory")
              };
          SharedPreferences prefs = scheduler.prefs;
          // Maps two flags to the checked item: blocking off gives 0, blocking on with
          // import_block gives 2, and anything else gives 1. With both defaults (blocking true,
          // import_block false) the dialog opens on the second label.
          int selection =
              !prefs.getBoolean("blocking", true)
                  ? 0
                  : prefs.getBoolean("import_block", false) ? 2 : 1;
          // The chosen index goes to DialogActionListener mode 0. This branch only lists the
          // choices and shows the dialog.
          AlertDialog.Builder builder =
              new ThemedAlertBuilder(scheduler.theme)
                  .setTitle(
                      AppUtils.localize(
                          scheduler.activity, "protection_level"))
                  .setSingleChoiceItems(
                      labels,
                      selection,
                      new DialogActionListener(scheduler, 0));
          DialogHelper.showNegativeDialog(
              scheduler.activity, "cancel", new Object[0], builder, null);
        }
        break;
      case 8:
        {
          // If the call-screening role is held, switches to tab 2 with an empty search and
          // rebuilds the tabs and content. Otherwise it requests the role and leaves the tab
          // unchanged.
          if (activity.isScreeningRoleActive()) {
            activity.tab = 2;
            activity.searchField.setText("");
            activity.buildTabs();
            activity.rebuildContent();
          } else {
            activity.requestScreeningRole();
          }
        }
        break;
      case 9:
        {
          // Stored keys and displayed labels are parallel arrays, so index i of the first matches
          // index i of the second.
          activity.showChoiceDialog(
              "sound_style",
              new String[] {"crystal", "soft"},
              new String[] {
                AppUtils.localize(activity, "crystal"),
                AppUtils.localize(activity, "soft")
              },
              false);
        }
        break;
      case 10:
        {
          ReminderDialogs scheduler = activity.createReminderScheduler();
          LinearLayout content =
              scheduler.createDialogLayout("smart_rules", "rules_explain");
          Dialog dialog = scheduler.createDialog(content);
          SharedPreferences prefs = scheduler.prefs;
          // Country defaults to "IL". The home prefix field below can be edited only when the
          // stored country is "INT".
          String currentCountry = prefs.getString("country", "IL");
          Switch blockSwitch = new Switch(scheduler.activity);
          ThemeViews theme = scheduler.theme;
          theme.styleSwitch(blockSwitch);
          blockSwitch.setText(
              AppUtils.localize(
                  scheduler.activity, "block_international"));
          int accent = theme.accentColor;
          blockSwitch.setTextColor(accent);
          blockSwitch.setChecked(
              prefs.getBoolean("block_international", false));
          content.addView(blockSwitch);
          content.addView(theme.createSpacer(12));
          EditText codeField =
              scheduler.createInputField(
                  AppUtils.localize(scheduler.activity, "home_prefix"),
                  false);
          codeField.setTag("home-prefix");
          // countryDialCode receives the stored country and the saved home_prefix, which defaults
          // to the empty string.
          codeField.setText(
              AppUtils.countryDialCode(
                  currentCountry, prefs.getString("home_prefix", "")));
          // Forces left-to-right text so a number such as +972 keeps its order in right-to-left
          // locales.
          codeField.setTextDirection(View.TEXT_DIRECTION_LTR);
          codeField.setEnabled(currentCountry.equals("INT"));
          content.addView(codeField);
          content.addView(theme.createSpacer(12));
          TextView prefixesLabel =
              theme.createText(
                  AppUtils.localize(
                      scheduler.activity, "block_prefixes"),
                  15f,
                  accent,
                  true);
          DialogHelper.addRow(content, prefixesLabel, theme, 8);
          // The hint shows the expected input format: prefixes separated by commas.
          EditText prefixesField =
              scheduler.createInputField("+44, +97250", false);
          prefixesField.setTag("blocked-prefixes");
          prefixesField.setText(
              prefs.getString("block_prefixes", ""));
          prefixesField.setTextDirection(View.TEXT_DIRECTION_LTR);
          content.addView(prefixesField);
          content.addView(theme.createSpacer(15));
          // SmartRulesSaver receives the three inputs, the country read when the dialog opened,
          // and the dialog. It therefore works from the widgets as they stand when Save is tapped.
          ButtonTextView saveButton =
              theme.createButton(
                  AppUtils.localize(scheduler.activity, "save"),
                  true,
                  new SmartRulesSaver(
                      scheduler,
                      prefixesField,
                      currentCountry,
                      codeField,
                      blockSwitch,
                      dialog));
          content.addView(saveButton);
          content.addView(theme.createSpacer(8));
          // Every cancel or close button in this class pairs the dialog with DispatchRunnable mode
          // 3.
          ButtonTextView cancelButton =
              theme.createButton(
                  AppUtils.localize(scheduler.activity, "cancel"),
                  false,
                  new DispatchRunnable(dialog, 3));
          content.addView(cancelButton);
          scheduler.showDialog(dialog);
        }
        break;
      case 11:
        {
          // Single-element arrays act as mutable holders. The day tasks, the time pickers and
          // ScheduleSaver all hold the same arrays, so a change made through one of them is what
          // the saver reads.
          int[] selectedDays = new int[1];
          int[] startMinute = new int[1];
          int[] endMinute = new int[1];
          ReminderDialogs scheduler = activity.createReminderScheduler();
          LinearLayout content =
              scheduler.createDialogLayout(
                  "quiet_schedule", "schedule_explain");
          Dialog dialog = scheduler.createDialog(content);
          Switch enableSwitch = new Switch(scheduler.activity);
          ThemeViews theme = scheduler.theme;
          theme.styleSwitch(enableSwitch);
          enableSwitch.setText(
              AppUtils.localize(
                  scheduler.activity, "schedule_enable"));
          enableSwitch.setTextColor(theme.accentColor);
          SharedPreferences prefs = scheduler.prefs;
          enableSwitch.setChecked(
              prefs.getBoolean("schedule_enabled", false));
          enableSwitch.setPadding(
              0, theme.dp(8), 0, theme.dp(12));
          content.addView(enableSwitch);
          // The default mask 127 has all seven low bits set, so when nothing is stored every day
          // starts selected.
          selectedDays[0] = prefs.getInt("schedule_days", 127);
          startMinute[0] = prefs.getInt("schedule_start", 1320);
          endMinute[0] = prefs.getInt("schedule_end", 420);
          // getShortWeekdays is indexed by Calendar day constants (SUNDAY is 1, MONDAY is 2, index
          // 0 is unused), which is why each dayIndex is converted below.
          String[] weekdays =
              DateFormatSymbols.getInstance(
                      scheduler.activity
                          .getResources()
                          .getConfiguration()
                          .getLocales()
                          .get(0))
                  .getShortWeekdays();
          // Builds two rows. The first holds dayIndex 0 to 3, and the second holds 4 to 6 because
          // the upper bound is capped at 7.
          for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
            ViewGroup row = theme.createToolbarRow();
            // Bit n of the day mask is the n-th weekday starting with Monday.
            for (int dayIndex = rowIndex * 4;
                dayIndex < Math.min(7, rowIndex * 4 + 4);
                dayIndex++) {
              // Converts a Monday-first index to a Calendar constant: 0 gives 2 (MONDAY) through 5
              // giving 7 (SATURDAY), and 6 maps to SUNDAY (1).
              int calendarDay =
                  dayIndex == 6 ? Calendar.SUNDAY : dayIndex + 2;
              // A button starts highlighted when its bit is set. For example, mask 0b0000101
              // highlights dayIndex 0 and 2, which are Monday and Wednesday.
              ButtonTextView dayButton =
                  theme.createButton(
                      weekdays[calendarDay],
                      (selectedDays[0] & 1 << dayIndex) != 0,
                      new OptionalTask(0));
              dayButton.setTextSize(13);
              dayButton.setPadding(
                  theme.dp(4), theme.dp(14),
                  theme.dp(4), theme.dp(14));
              // The accessibility description uses the full weekday name, while the label uses the
              // short one.
              dayButton.setContentDescription(
                  DateFormatSymbols.getInstance(
                          scheduler.activity
                              .getResources()
                              .getConfiguration()
                              .getLocales()
                              .get(0))
                      .getWeekdays()[calendarDay]);
              dayButton.setSelected((selectedDays[0] & 1 << dayIndex) != 0);
              // DialogActionTask mode 1 receives the shared mask holder, this button's bit index
              // and the button itself.
              FeedbackSounds.setupTap(
                  dayButton,
                  new DialogActionTask(
                      scheduler, selectedDays, dayIndex, dayButton, 1));
              // Width 0 with weight 1 splits each row evenly among its buttons.
              LinearLayout.LayoutParams buttonLayout =
                  new LinearLayout.LayoutParams(
                      0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
              buttonLayout.setMargins(
                  theme.dp(2), theme.dp(2), theme.dp(2), theme.dp(2));
              row.addView(dayButton, buttonLayout);
            }
            content.addView(row);
          }
          content.addView(theme.createSpacer(12));
          // The start and end buttons show the stored values through formatTime. They are wired to
          // TimePickerTask modes 0 and 1, each with its own holder.
          ButtonTextView startButton =
              theme.createButton(
                  AppUtils.localize(
                      scheduler.activity,
                      "schedule_start",
                      scheduler.formatTime(startMinute[0])),
                  false,
                  new OptionalTask(0));
          ButtonTextView endButton =
              theme.createButton(
                  AppUtils.localize(
                      scheduler.activity,
                      "schedule_end",
                      scheduler.formatTime(endMinute[0])),
                  false,
                  new OptionalTask(0));
          FeedbackSounds.setupTap(
              startButton,
              new TimePickerTask(
                  scheduler, startMinute, startButton, 0));
          FeedbackSounds.setupTap(
              endButton,
              new TimePickerTask(
                  scheduler, endMinute, endButton, 1));
          content.addView(startButton);
          content.addView(theme.createSpacer(7));
          content.addView(endButton);
          content.addView(theme.createSpacer(14));
          // Starts empty in the danger color and is passed to ScheduleSaver together with the
          // switch and the holders.
          TextView errorView =
              theme.createText(
                  "", 12f, theme.dangerColor, false);
          content.addView(errorView);
          ButtonTextView saveButton =
              theme.createButton(
                  AppUtils.localize(
                      scheduler.activity, "save"),
                  true,
                  new ScheduleSaver(
                      scheduler,
                      enableSwitch,
                      selectedDays,
                      startMinute,
                      endMinute,
                      errorView,
                      dialog));
          content.addView(saveButton);
          content.addView(theme.createSpacer(7));
          ButtonTextView cancelButton =
              theme.createButton(
                  AppUtils.localize(
                      scheduler.activity, "cancel"),
                  false,
                  new DispatchRunnable(dialog, 3));
          content.addView(cancelButton);
          scheduler.showDialog(dialog);
        }
        break;
      case 12:
        {
          // The toast is skipped once the activity is destroyed. Cases 16 and 17 show their toasts
          // without this check.
          if (!activity.isDestroyed()) {
            activity.showToast("spam_export_done");
          }
        }
        break;
      case 13:
        {
          ReminderDialogs scheduler = activity.createReminderScheduler();
          String[] values =
              new String[] {"all", "risk", "off"};
          String[] labels =
              new String[] {
                AppUtils.localize(scheduler.activity, "notify_all"),
                AppUtils.localize(scheduler.activity, "notify_risk"),
                AppUtils.localize(scheduler.activity, "notify_off")
              };
          // indexOf returns -1 when the stored notify_mode is none of the three values, and a
          // checked index of -1 leaves no item selected.
          int currentIndex =
              Arrays.asList(values)
                  .indexOf(
                      scheduler.prefs
                          .getString("notify_mode", "all"));
          AlertDialog.Builder builder =
              new ThemedAlertBuilder(scheduler.theme)
                  .setTitle(
                      AppUtils.localize(
                          scheduler.activity,
                          "notify_categories"))
                  .setSingleChoiceItems(
                      labels,
                      currentIndex,
                      new DialogClickHandler(
                          scheduler, values, 1));
          DialogHelper.showNegativeDialog(
              scheduler.activity, "cancel", new Object[0], builder, null);
        }
        break;
      case 14:
        {
          if (!activity.isDestroyed()) {
            activity.showToast("export_failed");
          }
        }
        break;
      case 15:
        {
          WindowInsetsController controller =
              activity.getWindow().getDecorView().getWindowInsetsController();
          // Applies the appearance only when the decor view supplies a controller. The value
          // passed is 0 for a dark view factory and 0x18 otherwise.
          if (controller != null) {
            WindowHelper.applySystemBarsAppearance(
                controller, activity.viewFactory.dark ? 0 : 0x18);
          }
        }
        break;
      case 16:
        {
          activity.showToast("export_done");
        }
        break;
      case 17:
        {
          activity.showToast("export_failed");
        }
        break;
      case 18:
        {
          // Opens the scam check dialog with empty starting text.
          ScamCheckDialog dialog =
              new ScamCheckDialog(
                  activity, activity.viewFactory);
          dialog.showScamCheck("");
        }
        break;
      case 19:
        {
          activity.startActivity(
              new Intent(activity, VideoCallActivity.class));
        }
        break;
      case 20:
        {
          activity.showNumberList("blocked");
        }
        break;
      case 21:
        {
          activity.startActivity(
              new Intent(activity, VoiceCheckActivity.class));
        }
        break;
      case 22:
        {
          activity.startActivity(
              new Intent(activity, VideoGuideActivity.class));
        }
        break;
      case 23:
        {
          // ScreenContext bundles the activity, the view factory and an ActionRunnable3 with id
          // 14. The same object is shared by the search task and the dismiss handler below.
          ScreenContext context =
              new ScreenContext(
                  activity,
                  activity.viewFactory,
                  new ActionRunnable3(activity, 14));
          // Uses a plain Dialog rather than an AlertDialog, so the background, gravity and size of
          // its window are set by hand below.
          Dialog dialog = new Dialog(activity);
          LinearLayout content = activity.viewFactory.createColumn();
          activity.viewFactory.padView(content, 20);
          TextView title =
              activity.viewFactory.createText(
                  AppUtils.localize(activity, "sms_sender_title"),
                  22f,
                  activity.viewFactory.accentColor,
                  true);
          DialogHelper.addRow(content, title,
              activity.viewFactory, 8);
          TextView subtitle =
              activity.viewFactory.createText(
                  AppUtils.localize(activity, "sms_sender_scope"),
                  13f,
                  activity.viewFactory.onAccentColor,
                  false);
          content.addView(subtitle);
          content.addView(
              activity.viewFactory.createSpacer(10));
          EditText searchInput = new EditText(activity);
          searchInput.setSingleLine(true);
          searchInput.setHint(
              AppUtils.localize(activity, "sms_sender_search"));
          searchInput.setTextColor(
              activity.viewFactory.accentColor);
          searchInput.setHintTextColor(
              activity.viewFactory.onAccentColor);
          searchInput.setTextSize(16);
          searchInput.setBackground(
              activity.viewFactory.createRoundedDrawable(
                  activity.viewFactory.primaryColor, 12));
          activity.viewFactory.padView(searchInput, 12);
          // Caps the query at 100 characters and turns off state saving and autofill for this
          // field.
          searchInput.setFilters(
              new InputFilter[] {new InputFilter.LengthFilter(100)});
          searchInput.setSaveEnabled(false);
          searchInput.setImportantForAutofill(
              View.IMPORTANT_FOR_AUTOFILL_NO);
          content.addView(searchInput);
          TextView hint =
              activity.viewFactory.createText(
                  "", 12f,
                  activity.viewFactory.onAccentColor, false);
          content.addView(hint);
          ListView resultList = new ListView(activity);
          resultList.setDividerHeight(0);
          // Height 0 with weight 1 lets the list take whatever vertical space the title, search
          // field and close button leave.
          content.addView(resultList,
              new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  0, 1f));
          // One TaskRunnable performs the search. It is handed to the text watcher, and it is also
          // run once after show() to fill the list for the empty query.
          TaskRunnable searchTask =
              new TaskRunnable(
                  context, searchInput, dialog, hint, resultList);
          searchInput.addTextChangedListener(
              new SearchTextWatcher(searchTask, 2));
          ButtonTextView closeButton =
              activity.viewFactory.createButton(
                  AppUtils.localize(activity, "close"),
                  false,
                  new DispatchRunnable(dialog, 3));
          content.addView(closeButton);
          dialog.setContentView(content);
          Window window = dialog.getWindow();
          if (window != null) {
            window.setBackgroundDrawable(
                activity.viewFactory.createRoundedDrawable(
                    activity.viewFactory.secondaryColor, 24));
            window.setGravity(Gravity.BOTTOM);
            // ADJUST_RESIZE makes the dialog shrink when the keyboard opens instead of being
            // covered by it.
            window.setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
          }
          dialog.setOnDismissListener(
              new DismissHandler(context, 2));
          dialog.show();
          if (window != null) {
            // The size is set after show(). Width -1 is MATCH_PARENT, and height is 90% of the
            // screen, so a 2400 px tall screen gives 2160.
            int height =
                (int)
                    (activity.getResources().getDisplayMetrics().heightPixels
                        * 0.9f);
            window.setLayout(-1, height);
          }
          searchTask.run();
        }
        break;
      case 24:
        {
          activity.showNumberList("allowed");
        }
        break;
      case 25:
        {
          // The three export items go to SettingsDialogListener mode 1, which receives the chosen
          // index.
          AlertDialog.Builder builder =
              activity
                  .newDialogBuilder()
                  .setTitle(
                      AppUtils.localize(
                          activity,
                          "spam_export"))
                  .setItems(
                      new String[] {
                        AppUtils.localize(
                            activity,
                            "spam_numbers_only"),
                        AppUtils.localize(
                            activity,
                            "spam_with_names"),
                        AppUtils.localize(
                            activity,
                            "sms_sender_export")},
                      new SettingsDialogListener(
                          activity, 1));
          DialogHelper.showNegativeDialog(
              activity, "cancel", new Object[0], builder, null);
        }
        break;
      case 26:
        {
          // This dialog only explains the import format. Choosing a file goes through
          // SettingsDialogListener mode 0 on the positive button.
          AlertDialog.Builder builder =
              activity
                  .newDialogBuilder()
                  .setTitle(
                      AppUtils.localize(
                          activity,
                          "spam_import"))
                  .setMessage(
                      AppUtils.localize(
                          activity,
                          "spam_import_help"))
                  .setPositiveButton(
                      AppUtils.localize(
                          activity,
                          "spam_choose"),
                      new SettingsDialogListener(
                          activity, 0));
          DialogHelper.showNegativeDialog(
              activity, "cancel", new Object[0], builder, null);
        }
        break;
      case 27:
        // Uses the same ActionRunnable3 id 14 as the SMS sender dialog in case 23.
        SourcesDialogBuilder dialog =
            new SourcesDialogBuilder(
                activity,
                activity.viewFactory,
                new ActionRunnable3(activity, 14));
        dialog.show();
        break;
      case 28:
        {
          // Passes request code 201 to the activity's file picker.
          activity.openFilePicker(201);
        }
        break;
      default:
        {
          // Every id without its own case lands here, including values below 0 or above 28.
          activity.showInfoDialog("csv_help", "csv_help_body");
        }
        break;
    }
  }
}
