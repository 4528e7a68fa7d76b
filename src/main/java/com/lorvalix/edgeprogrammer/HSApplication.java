/*
 * The main menu screen. It lists three functions and opens the matching activity on tap;
 * action-bar items open the about screen, the help page in a browser, and the tutorial. onCreate
 * fills the HSFunction list, hands it to HSFunctionListAdapter, then sets the click listener. The
 * listener maps row positions 0, 1 and 2 to the build, two-factor and card activities, so the
 * order in populateFunctions must match its switch.
 */
package com.lorvalix.edgeprogrammer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class HSApplication extends AppCompatActivity {

    /**
     * Backs the list adapter; the position of each entry decides which activity its row opens.
     */
    private List<HSFunction> hsFunctions = new ArrayList<HSFunction>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsapplication);
        // setContentView must run first, because both populateListView and onFunctionClicked look
        // up function_list.
        populateFunctions();
        populateListView();
        onFunctionClicked();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hsapplication, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_about:
                Intent aboutIntent = new Intent(HSApplication.this, HSAboutActivity.class);
                startActivity(aboutIntent);
                return true;

            case R.id.action_help:
                Uri helpURL = Uri.parse(getString(R.string.help_url));
                // If no app handles ACTION_VIEW for the help address, startActivity throws
                // ActivityNotFoundException.
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, helpURL);
                startActivity(launchBrowser);
                return true;

            case R.id.action_tutorial:
                Intent intent = new Intent(HSApplication.this, HSTutorialActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    private void populateFunctions() {
        // Row 0; each entry takes an icon, a title and a description, in that order.
        hsFunctions.add(new HSFunction(R.drawable.ic_build, getString(R.string.hsbuild_title), getString(R.string.hsbuild_description) ));
        hsFunctions.add(new HSFunction(R.drawable.ic_qrcode, getString(R.string.hs2fa_title), getString(R.string.hs2fa_description)));
        hsFunctions.add(new HSFunction(R.drawable.ic_card, getString(R.string.hscard_title), getString(R.string.hscard_description)));
    }

    private void populateListView() {
        // The adapter gets the list filled just above, so the rows appear in the order they were
        // added.
        ListAdapter listAdapter = new HSFunctionListAdapter(HSApplication.this, hsFunctions);
        ListView listview = findViewById(R.id.function_list);
        listview.setAdapter(listAdapter);
    }

    private void onFunctionClicked() {

        ListView functionList = findViewById(R.id.function_list);
        functionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each position matches the order of populateFunctions; any other position does
                // nothing.
                switch (position) {
                    case 0:
                        Intent intent1 = new Intent(HSApplication.this,HSBuildActivity.class);
                        startActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(HSApplication.this,HS2FAActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3 = new Intent(HSApplication.this,HSCardActivity.class);
                        startActivity(intent3);
                        break;
                }

            }
        });
    }
}
