/*
 * Supplies the second tutorial page as a fragment whose whole view is inflated from a layout
 * resource.
 */
package com.lorvalix.edgeprogrammer.howitworks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvalix.edgeprogrammer.R;

public class TutorialPage2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the host, which adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.tutorial_page_2, container, false);
        return rootView;
    }
}
