/*
 * Supplies the third tutorial page as a fragment that inflates its layout resource; the
 * annotations mark inflater as required and container and saved state as possibly null.
 */
package com.lorvalix.edgeprogrammer.howitworks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvalix.edgeprogrammer.R;

public class TutorialPage3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the host, which adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.tutorial_page_3, container, false);
        return rootView;
    }
}
