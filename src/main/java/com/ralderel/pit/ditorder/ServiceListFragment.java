/*
 * Supplies the service list with the current user's permissions as JSON and sends the buy action
 * to the product screen.
 */
package com.ralderel.pit.ditorder;

import android.content.Intent;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.pit.product.ProductActivity;

import org.json.JSONArray;

public class ServiceListFragment extends com.ralderel.dp.page.ServiceListFragment {

    protected DoctorPatientGlobal dataProvider;

    public static ServiceListFragment create() {
        return new ServiceListFragment();
    }

    @Override
    public JSONArray fetchServices() {
        // Reads the global singleton on every fetch and looks up permissions for the user name it
        // currently holds.
        dataProvider = DoctorPatientGlobal.getInstance();
        return dataProvider.getListService().getUserPermissionsJson(dataProvider.getUserName());
    }

    @Override
    public void onBuyClick() {
        getActivity().startActivity(new Intent(getActivity(), ProductActivity.class));
    }
}
