/*
 * Shows a fixed layout with no data loading or event handling.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;

public class InformationFragment extends Fragment {
    public InformationFragment() {
        // Required empty public constructor
    }

    /**
     * Passes false as the last argument because the fragment manager attaches the view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

}
