/*
 * Fills a list with one row per Solution, showing its deposit name, a formatted start–end time
 * range and the vehicle type when there is one. Each getView call inflates a fresh row and a new
 * holder. Every row's button sends clicks to this adapter, which forwards the clicked view to the
 * ChoiceListener. setChooseListener must be called before any button is tapped. The button is not
 * tagged with its row position, so the listener has only the view to work with.
 */
package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.listener.ChoiceListener;
import com.lorsalia.whitelabel.carsharing.model.Solution;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import java.util.List;

public class SolutionAdapter extends ArrayAdapter<Solution> implements View.OnClickListener{
    private Context context;
    /**
     * Holds only the holder of the last row built, since it is overwritten on every getView call.
     */
    private SolutionViewHolder holder;
    /**
     * The same list handed to the superclass; getCount and getView read it directly.
     */
    private List<Solution> solutions;
    private ChoiceListener chooseListener;
    private String buttonLabel;

    public SolutionAdapter(Context context, List<Solution> solutions, String buttonLabel) {
        // Resource id 0 is passed because getView inflates its own layout instead of using the
        // superclass's default views.
        super(context, 0, solutions);
        this.context = context;
        this.solutions = solutions;
        this.buttonLabel = buttonLabel;
    }

    public void setChooseListener(ChoiceListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    public int getCount() {
        return solutions.size();
    }

    @Override
    public Solution getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // convertView is ignored and a new row is inflated on every call, so rows are never
        // recycled.
        convertView = inflater.inflate(R.layout.alternative_booking_list_item, parent, false);
        holder = new SolutionViewHolder();

        holder.txtDeposit = (TextView) convertView.findViewById(R.id.txt_deposit_al);
        holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time_al);
        holder.txtVehicleType = (TextView) convertView.findViewById(R.id.txt_vehicle_type_al);
        holder.btnOpenCar = (Button) convertView.findViewById(R.id.btn_open_car_al);
        holder.lblVehicleType = (TextView) convertView.findViewById(R.id.lbl_vehicle_type_al);

        holder.txtDeposit.setText(solutions.get(position).getDepositi().getName());
        holder.txtTime.setText(
                DateUtils.formatTimeRange(
                        solutions.get(position).getDataStart(),
                        solutions.get(position).getDataEnd()));

        // With no vehicle type, both labels become INVISIBLE so they keep their space, and the
        // button keeps its layout text because buttonLabel is applied only in the other branch.
        if(solutions.get(position).getVehicleType() == null) {
            holder.txtVehicleType.setVisibility(View.INVISIBLE);
            holder.lblVehicleType.setVisibility(View.INVISIBLE);
        }
        else {
            solutions.get(position).isDaAutorizzare();
            holder.txtVehicleType.setVisibility(View.VISIBLE);
            holder.lblVehicleType.setVisibility(View.VISIBLE);
            holder.txtVehicleType.setText(solutions.get(position).getVehicleType().getLabel());
            holder.btnOpenCar.setText(buttonLabel);
        }

        //this is for booking chooseListener
        holder.btnOpenCar.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Requires setChooseListener to have been called; a null listener would make this throw on
        // click.
        chooseListener.OnChooses(view);
    }

    /**
     * Built per row and never attached to the row view as a tag.
     */
    private class SolutionViewHolder {
        TextView txtDeposit;
        TextView txtVehicleType;
        TextView txtTime;
        Button btnOpenCar;
        TextView lblVehicleType;
    }
}
