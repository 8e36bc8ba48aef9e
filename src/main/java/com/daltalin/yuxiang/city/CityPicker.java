package com.daltalin.yuxiang.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.other.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Three wheels for province, city and district, filled from BaseApplication.addressParser. A
 * new province refills the cities, and a new city refills the districts.
 */
public class CityPicker extends LinearLayout {
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker counyPicker;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
		counyPicker = (NumberPicker) findViewById(R.id.couny);
		setValues(provincePicker, BaseApplication.addressParser.pauserProvs());
		setCitys();
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setCitys();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setAreas();
			}
		});
	}

	private void setCitys() {
		setValues(cityPicker, BaseApplication.addressParser.pauserCitys(getValue(provincePicker)));
		setAreas();
	}

	private void setAreas() {
		List<String> names = new ArrayList<String>();
		for (AreaBean area : BaseApplication.addressParser.pauserAreas(getValue(provincePicker), getValue(cityPicker))) {
			names.add(area.name);
		}
		setValues(counyPicker, names);
	}

	/**
	 * An empty list shows one blank entry, as NumberPicker needs at least one value.
	 */
	private void setValues(NumberPicker picker, List<String> values) {
		if (values.isEmpty()) {
			values.add("");
		}
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.size() - 1);
		picker.setDisplayedValues(values.toArray(new String[values.size()]));
		picker.setValue(0);
	}

	private String getValue(NumberPicker picker) {
		return picker.getDisplayedValues()[picker.getValue()];
	}

	/**
	 * Province, city and district run together; a city named like its province (北京市 in 北京市)
	 * is written once, e.g. "广东省广州市天河区" and "北京市东城区".
	 */
	public String getCity_string() {
		String province = getValue(provincePicker);
		String city = getValue(cityPicker);
		return province + (city.equals(province) ? "" : city) + getValue(counyPicker);
	}
}
