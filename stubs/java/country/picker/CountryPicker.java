// Stand-in for the country picker library's CountryPicker (not available here): a dialog listing the
// ISO 3166 countries known to java.util.Locale by name in the default language; a tap reports the
// name and the two-letter code to the listener.
package country.picker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Locale> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Locale("", code));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale a, Locale b) {
                return collator.compare(a.getDisplayCountry(), b.getDisplayCountry());
            }
        });
        List<String> names = new ArrayList<>();
        for (Locale country : countries) {
            names.add(country.getDisplayCountry());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    Locale country = countries.get(position);
                    listener.onSelectCountry(country.getDisplayCountry(), country.getCountry());
                }
            }
        });
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString("dialogTitle"));
        }
        return list;
    }
}
