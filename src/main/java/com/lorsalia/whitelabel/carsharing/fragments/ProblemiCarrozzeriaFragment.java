/*
 * Fragment with six toggle buttons, one each for the front, centre and rear positions on the left
 * and right sides. collectProblems copies their checked states into a new ProblemiCarrozzeria
 * bean.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ProblemiCarrozzeria;

public class ProblemiCarrozzeriaFragment extends Fragment {

    public ProblemiCarrozzeriaFragment() {
    }

    @Override
    // Crea la vista associata a questo fragment.
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_problemi_carrozzeria, container, false);
    }

    /**
     * Must be called while the fragment's view exists, after onCreateView and before the view is
     * destroyed, because each toggle is found through getView(); every call builds a new bean.
     */
    public ProblemiCarrozzeria collectProblems() {

        ProblemiCarrozzeria pc = new ProblemiCarrozzeria();

        // Popolo il bean in base ai dati dell'interfaccia.
        ToggleButton rear_left_tb = (ToggleButton)getView().
                findViewById(R.id.rear_left_problem_toggle);
        boolean rear_left_tb_value = rear_left_tb.isChecked();
        // The centre-left toggle is read into right_left_tb_value and stored as LateraleSinistra;
        // in the same way the centre-right toggle goes to LateraleDestra.
        ToggleButton right_left_tb = (ToggleButton)getView().
                findViewById(R.id.center_left_problem_toggle);
        boolean right_left_tb_value = right_left_tb.isChecked();
        ToggleButton front_left_tb = (ToggleButton)getView().
                findViewById(R.id.front_left_problem_toggle);
        boolean front_left_tb_value = front_left_tb.isChecked();
        ToggleButton rear_right_tb = (ToggleButton)getView().
                findViewById(R.id.rear_right_problem_toggle);
        boolean rear_right_tb_value = rear_right_tb.isChecked();
        ToggleButton right_right_tb = (ToggleButton)getView().
                findViewById(R.id.center_right_problem_toggle);
        boolean right_right_tb_value = right_right_tb.isChecked();
        ToggleButton front_right_tb = (ToggleButton)getView().
                findViewById(R.id.front_right_problem_toggle);
        boolean front_right_tb_value = front_right_tb.isChecked();

        // Mapping: rear toggles feed the Posteriore setters, centre toggles the Laterale setters
        // and front toggles the Anteriore setters, with left going to Sinistra and right to
        // Destra; an unchecked toggle sets false.
        pc.setPosterioreSinistra(rear_left_tb_value);
        pc.setLateraleSinistra(right_left_tb_value);
        pc.setAnterioreSinistra(front_left_tb_value);
        pc.setPosterioreDestra(rear_right_tb_value);
        pc.setLateraleDestra(right_right_tb_value);
        pc.setAnterioreDestra(front_right_tb_value);

        return pc;
    }
}
