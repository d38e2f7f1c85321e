/*
 * Fills the host's province spinner from a province list response. On success it rebuilds
 * provinces with a placeholder first and shows their names. It selects the entry that
 * findProvinceIndex picks for selectedProvince and adds a listener that sets imageSelected when a
 * different index is chosen. Failures and unsuccessful responses leave the spinner unchanged.
 */
package com.zendalix.enjoin.view.user;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Province;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ProvinceListCallback implements Callback<ArrayList<Province>> {
    final EditProfileActivity activity;
    final String selectedProvince;

    ProvinceListCallback(EditProfileActivity editProfileActivity, String selectedProvince) {
        this.activity = editProfileActivity;
        this.selectedProvince = selectedProvince;
    }

    @Override
    public final void onFailure(Call<ArrayList<Province>> call, Throwable th) {
    }

    @Override
    public final void onResponse(Call<ArrayList<Province>> call, Response<ArrayList<Province>> response) {
        if (response.isSuccessful()) {
            this.activity.provinces = new ArrayList();
            // The placeholder built from "" and "---" takes index 0, so server entries shift by
            // one; a response of three provinces gives four spinner items.
            this.activity.provinces.add(new Province("", "---"));
            this.activity.provinces.addAll(response.body());
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < this.activity.provinces.size(); i++) {
                arrayList.add(this.activity.provinces.get(i).getName());
            }
            // The same custom_spinner_item layout is used for the closed spinner and its drop-down
            // rows.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity.getApplicationContext(), R.layout.custom_spinner_item, arrayList);
            arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            this.activity.provinceSpinner.setAdapter(arrayAdapter);
            // The selection is set before the listener is attached, and the listener compares
            // against the same original index, so the initial selection does not count as a
            // change.
            this.activity.provinceSpinner.setSelection(this.activity.findProvinceIndex(this.activity, this.selectedProvince, this.activity.provinces));
            this.activity.provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    if (i != ProvinceListCallback.this.activity.findProvinceIndex(ProvinceListCallback.this.activity, ProvinceListCallback.this.selectedProvince, ProvinceListCallback.this.activity.provinces)) {
                        ProvinceListCallback.this.activity.imageSelected = true;
                    }
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }
}
