/*
 * Moves a car condition report between the form views and a Segnalazione. buildSegnalazione reads
 * the radios, six body toggles and notes into a new report, and fillForm writes the toggles and
 * notes back and installs the radio listeners. validateForm reports cleanliness groups left
 * unanswered. One report at a time is kept as Gson JSON under the key "segnalazione" in the
 * app-state preferences file: saveSegnalazione writes it, loadSegnalazione reads it and
 * clearSegnalazione removes it. The static flags are package-visible state that
 * CarTotalCheckListener reads and sets.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ProblemiCarrozzeria;
import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;
import com.lorsalia.whitelabel.carsharing.validation.TextViewErrorDisplay;

import com.google.gson.Gson;

import java.util.ArrayList;

public final class SegnalazioneForms {

    /**
     * isInProgress reports this flag, and CarTotalCheckListener does nothing while it is true.
     */
    static boolean updating = false;

    // set while the total radio group propagates its choice to the other buttons
    static boolean totalUpdating;

    // set while an exterior/interior radio group syncs its own buttons
    static boolean inProgress;

    static boolean isInProgress() {
        return updating;
    }

    /**
     * An unanswered group has checked id -1, which matches no yes id, so it is stored as false,
     * the same as an explicit no; for example, interior left blank gives internallyCleaned false.
     * rentalAction is not set here and stays null.
     */
    public static Segnalazione buildSegnalazione(Activity activity) {

        Segnalazione seg = new Segnalazione();

        RadioGroup carInteriorClean = (RadioGroup) activity.findViewById(R.id.car_interior_clean);
        int choosenId = carInteriorClean.getCheckedRadioButtonId();
        seg.setInternallyCleaned(choosenId == R.id.car_interior_clean_yes);

        RadioGroup exCarInteriorClean = (RadioGroup) activity.findViewById(R.id.car_exterior_clean);
        choosenId = exCarInteriorClean.getCheckedRadioButtonId();
        seg.setExternallyCleaned(choosenId == R.id.car_exterior_clean_yes);

        ToggleButton frontLeft = (ToggleButton) activity.findViewById(R.id.front_left_problem_toggle);
        ToggleButton rearLeft = (ToggleButton) activity.findViewById(R.id.rear_left_problem_toggle);
        ToggleButton centerLeft = (ToggleButton) activity.findViewById(R.id.center_left_problem_toggle);

        ToggleButton frontRight = (ToggleButton) activity.findViewById(R.id.front_right_problem_toggle);
        ToggleButton rearRight = (ToggleButton) activity.findViewById(R.id.rear_right_problem_toggle);
        ToggleButton centerRight = (ToggleButton) activity.findViewById(R.id.center_right_problem_toggle);

        // Each call fills the damage record created by the Segnalazione constructor, with one
        // toggle per setter: front, rear and center on the left and on the right.
        seg.getCarBodyIssues().setAnterioreSinistra(frontLeft.isChecked());
        seg.getCarBodyIssues().setPosterioreSinistra(rearLeft.isChecked());
        seg.getCarBodyIssues().setLateraleSinistra(centerLeft.isChecked());

        seg.getCarBodyIssues().setAnterioreDestra(frontRight.isChecked());
        seg.getCarBodyIssues().setPosterioreDestra(rearRight.isChecked());
        seg.getCarBodyIssues().setLateraleDestra(centerRight.isChecked());

        EditText notes = (EditText) activity.findViewById(R.id.segnalazione_notes);
        seg.setNotes(notes.getText().toString());

        return seg;
    }

    /**
     * Adds one error per cleanliness group with no selection, exterior first, so the list holds
     * zero, one or two entries, and an empty list means both were answered. Each error targets
     * that group's label TextView with the same select-a-value message.
     */
    public static ArrayList<ErrorDisplayable> validateForm(Activity activity, boolean segnalazione) {
        ArrayList<ErrorDisplayable> errors = new ArrayList<ErrorDisplayable>();
        RadioGroup extCleanRadioGroup = (RadioGroup) activity.findViewById(R.id.car_exterior_clean);
        if (!isRadioChecked(extCleanRadioGroup)) {
            TextView ext_clean_message = (TextView) activity.findViewById(R.id.car_exterior_clean_text);
            errors.add(new TextViewErrorDisplay(ext_clean_message, activity.getResources().getString(R.string.segnalazione_select_value)));
        }

        RadioGroup intCleanRadioGroup = (RadioGroup) activity.findViewById(R.id.car_interior_clean);
        if (!isRadioChecked(intCleanRadioGroup)) {
            TextView int_clean_message = (TextView) activity.findViewById(R.id.car_interior_clean_text);
            errors.add(new TextViewErrorDisplay(int_clean_message, activity.getResources().getString(R.string.segnalazione_select_value)));
        }

        return errors;
    }

    private static boolean isRadioChecked(RadioGroup radioGroup) {
        // RadioGroup reports -1 when no button is checked.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    /**
     * A RadioGroup keeps a single listener, so this replaces whatever fillForm installed on these
     * two groups, and the same listener instance receives changes from both.
     */
    public static void setCleanListeners(Activity activity, RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup extCleanRadioGroup = (RadioGroup) activity.findViewById(R.id.car_exterior_clean);
        extCleanRadioGroup.setOnCheckedChangeListener(listener);

        RadioGroup intCleanRadioGroup = (RadioGroup) activity.findViewById(R.id.car_interior_clean);
        intCleanRadioGroup.setOnCheckedChangeListener(listener);
    }

    /**
     * Listeners go on all three radio groups first. The cleanliness radios themselves are not
     * restored from seg; only the six body toggles and the notes are. A null notes value shows as
     * empty text.
     */
    public static void fillForm(Segnalazione seg, Activity carSharingActivity) {

        RadioGroup extCleanRadioGroup = (RadioGroup) carSharingActivity.findViewById(R.id.car_exterior_clean);
        extCleanRadioGroup.setOnCheckedChangeListener(new ExteriorCleanListener(carSharingActivity));

        RadioGroup intCleanRadioGroup = (RadioGroup) carSharingActivity.findViewById(R.id.car_interior_clean);
        intCleanRadioGroup.setOnCheckedChangeListener(new InteriorCleanListener(carSharingActivity));

        RadioGroup totCleanRadioGroup = (RadioGroup) carSharingActivity.findViewById(R.id.car_total_radio_group);
        totCleanRadioGroup.setOnCheckedChangeListener(new CarTotalCheckListener(carSharingActivity));

        ProblemiCarrozzeria pb = seg.getCarBodyIssues();

        ToggleButton frontLeft = (ToggleButton) carSharingActivity.findViewById(R.id.front_left_problem_toggle);

        ToggleButton rearLeft = (ToggleButton) carSharingActivity.findViewById(R.id.rear_left_problem_toggle);

        ToggleButton centerLeft = (ToggleButton) carSharingActivity.findViewById(R.id.center_left_problem_toggle);

        ToggleButton frontRight = (ToggleButton) carSharingActivity.findViewById(R.id.front_right_problem_toggle);

        ToggleButton rearRight = (ToggleButton) carSharingActivity.findViewById(R.id.rear_right_problem_toggle);

        ToggleButton centerRight = (ToggleButton) carSharingActivity.findViewById(R.id.center_right_problem_toggle);

        frontLeft.setChecked(pb.isAnterioreSinistra());
        rearLeft.setChecked(pb.isPosterioreSinistra());
        centerLeft.setChecked(pb.isLateraleSinistra());
        frontRight.setChecked(pb.isAnterioreDestra());
        rearRight.setChecked(pb.isPosterioreDestra());
        centerRight.setChecked(pb.isLateraleDestra());

        EditText notes = (EditText) carSharingActivity.findViewById(R.id.segnalazione_notes);
        notes.setText(seg.getNotes());
    }

    public static void saveSegnalazione(Segnalazione seg, Context context, Long rentalId) {

        // Mode 0 is private to the app, and the single key means each save replaces the previous
        // report.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.stato_applicazione_file_key), 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson mapper = new Gson();
        // Gson writes carBodyIssues under its SerializedName and leaves out null fields by
        // default.
        editor.putString("segnalazione", mapper.toJson(seg));
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public static Segnalazione loadSegnalazione(Context context, Long rentalId) {

        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.stato_applicazione_file_key), 0);
        Gson mapper = new Gson();
        // When the key is absent, as after clearSegnalazione, the default empty string is parsed
        // and Gson yields null for empty input, so callers can receive null.
        Segnalazione segnalazione = mapper.fromJson(settings.getString("segnalazione", ""), Segnalazione.class);
        return segnalazione;
    }

    public static void clearSegnalazione(Context context) {

        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.stato_applicazione_file_key), 0);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null for a key removes it from SharedPreferences, so a later load finds nothing
        // stored.
        editor.putString("segnalazione", null);
        editor.commit();
    }
}
