/*
 * Lets the user pick a city for a weather list slot from a three-level list: provinces at level 0,
 * a province's cities at level 1 and a city's districts at level 2. Arguments give the level, the
 * current city code, the slot position and the province or city name for the deeper levels. Each
 * level builds de-duplicated CityItem rows from the app's city code map, sorted by name. Taps go
 * to CityItemClickListener, which either descends through CityPickListener or calls selectCity on
 * a leaf. selectCity refuses a city that is already shown; otherwise it writes the city into the
 * slot and closes the activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.CityAdapter;
import com.velberia.airpurifier.adapter.CityItem;
import com.velberia.airpurifier.model.CityLocation;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.xxx.framework.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CityListFragment extends BaseFragment {
    /**
     * Built in initViews for the current level; CityItemClickListener reads the tapped row from
     * it.
     */
    CityAdapter cityAdapter;

    private TextView currentCityText;
    CityPickListener callback;

    private RelativeLayout currentCityLayout, suggestCityLayout;
    private ListView citiesListView;
    private TextView suggestCityText;
    private boolean isAddCity;
    private String cityCode;
    private int position;

    /**
     * 0 means provinces, 1 means the cities of a province and 2 means the districts of a city.
     */
    int cityLevel = 0;

    public CityListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isAddCity = getArguments().getBoolean("isAddCity", true);
        cityLevel = getArguments().getInt("city_level", 0);
        cityCode = getArguments().getString("cityCode");
        // Slot index that selectCity later passes to modifyCityCode; -3 is used when no position
        // argument is given.
        position = getArguments().getInt("position", -3);
        View view = inflater.inflate(com.galbemex.R.layout.fragment_cities, container,
                false);
        initViews(view);
        return view;
    }

    public void setCallback(CityPickListener callback) {
        this.callback = callback;
    }

    private void initViews(View view) {

        currentCityLayout = (RelativeLayout) view.findViewById(com.galbemex.R.id.lytCurrentCity);
        suggestCityLayout = (RelativeLayout) view.findViewById(com.galbemex.R.id.lytSuggestCity);
        citiesListView = (ListView) view.findViewById(com.galbemex.R.id.listCities);
        currentCityLayout.setVisibility(View.GONE);// 当前city隐藏
        currentCityText = (TextView) view.findViewById(com.galbemex.R.id.tvCurrentCity);
        String location = AirPurifierApp.checkForegroundSize().getCityNameEn(cityCode);
        currentCityText.setText(String.format("当前城市为 %s", location));
        suggestCityText = (TextView) view.findViewById(com.galbemex.R.id.tvSuggestCity);
        // The suggested location row is offered only on the top level.
        if (cityLevel != 0) suggestCityLayout.setVisibility(View.GONE);
        suggestCityLayout.setOnClickListener(new SuggestCityClickListener(this));
        // Falls back to a fixed placeholder label when nothing has been saved under location_x.
        String locationName = AppPrefs.getInstance().getString("location_x", "当前定位");
        suggestCityText.setText(String.format("建议使用 %s", locationName));
        if (cityLevel == 0) {
            cityAdapter = new CityAdapter(getActivity(), getAllCities());
        } else if (cityLevel == 1) {
            String province = getArguments().getString("province");
            cityAdapter = new CityAdapter(getActivity(), getCitiesByProvince(province));
        } else if (cityLevel == 2) {
            String city = getArguments().getString("city");
            cityAdapter = new CityAdapter(getActivity(), getCitiesByCity(city));
        }
        citiesListView.setAdapter(cityAdapter);
        citiesListView.setOnItemClickListener(new CityItemClickListener(this));
    }

    /**
     * Rows are the cities of the given province and are not leaves, so a tap descends one level.
     * Duplicates are dropped through the list's contains, which relies on CityItem.equals. A null
     * province throws here.
     */
    private List getCitiesByProvince(String province) {
        List data = new ArrayList<CityItem>();
        CityItem item;
        for (CityLocation cityLocation : (Collection<CityLocation>) AirPurifierApp.checkForegroundSize().getCityCodeMap().values()) {
            if (province.equals(cityLocation.getProvince())) {
                item = new CityItem(cityLocation.getCityId(), false, cityLocation.getCity(), cityLocation.getCityCode());
                if (!data.contains(item)) data.add(item);
            }
        }
        Collections.sort(data, new ProvinceCityComparator(this));
        return data;
    }

    /**
     * Rows are the districts of one city and are leaves, so a tap selects them. The order comes
     * from CityItem's own natural ordering.
     */
    private List getCitiesByCity(String city) {
        List data = new ArrayList<CityItem>();
        CityItem item;
        for (CityLocation cityLocation : (Collection<CityLocation>) AirPurifierApp.checkForegroundSize().getCityCodeMap().values()) {
            if (city.equals(cityLocation.getCity())) {
                item = new CityItem(cityLocation.getCityId(), true, cityLocation.getDistrict(), cityLocation.getCityCode());
                if (!data.contains(item)) data.add(item);
            }
        }
        Collections.sort(data);
        return data;
    }

    /**
     * Rows are provinces, one per distinct item, sorted with Chinese collation.
     */
    private List getAllCities() {
        List data = new ArrayList<CityItem>();
        CityItem item;
        for (CityLocation cityLocation : (Collection<CityLocation>) AirPurifierApp.checkForegroundSize().getCityCodeMap().values()) {
            item = new CityItem(cityLocation.getCityId(), false, cityLocation.getProvince(), cityLocation.getCityCode());
            if (!data.contains(item)) data.add(item);
        }
        Collections.sort(data, new CityNameComparator(this));
        // Moves a last-place 重庆 to index 3. For [a, b, c, d, 重庆], the insert gives [a, b, c, 重庆,
        // d, 重庆], and removing the last element gives [a, b, c, 重庆, d]. Lists of four or fewer
        // stay as sorted.
        if (data.size() > 4) {
            CityItem lastCityItem = (CityItem) data.get(data.size() - 1);
            if (lastCityItem.name.equals("重庆")) {
                data.add(3, lastCityItem);
                data.remove(data.size() - 1);
            }
        }
        return data;
    }

    /**
     * uuid is a row's city code, or "--" from the suggested location row.
     */
    void selectCity(String uuid) {
        CityCodeManager manager = CityCodeManager.getInstance();
        if (manager.containsCity(uuid)) {// 有重复，提示
            ToastHelper.INSTANCE.makeText(getActivity(), "此城市已经显示在天气列表中", Toast.LENGTH_LONG).showOrCancel();
            return;
        }
        // Reached only for a city that is not yet listed. A duplicate returns above and leaves the
        // screen open.
        manager.modifyCityCode(position, uuid);
        getActivity().finish();

    }


}
