/*
 * Shows the four tutorial pages in a ViewPager, whose adapter makes a new page fragment for each
 * position the pager asks for.
 */
package com.lorvalix.edgeprogrammer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvalix.edgeprogrammer.howitworks.TutorialPage1;
import com.lorvalix.edgeprogrammer.howitworks.TutorialPage2;
import com.lorvalix.edgeprogrammer.howitworks.TutorialPage3;
import com.lorvalix.edgeprogrammer.howitworks.TutorialPage4;

/**
 * Shows the tutorial's four pages in order, one a swipe.
 */
public class HSTutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hstutorial);

        ViewPager pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TutorialPage1();
                    case 1:
                        return new TutorialPage2();
                    case 2:
                        return new TutorialPage3();
                    // Only position 3 reaches this branch, since getCount keeps positions within 0
                    // to 3.
                    default:
                        return new TutorialPage4();
                }
            }

            @Override
            public int getCount() {
                // Must match the pages getItem knows; FragmentPagerAdapter tags each page
                // "android:switcher:" plus pager id plus position, which the tutorial test uses.
                return 4;
            }
        });
    }
}
