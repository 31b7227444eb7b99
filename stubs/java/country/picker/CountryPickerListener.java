// Stand-in for the country picker library's CountryPickerListener (not available here).
package country.picker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
