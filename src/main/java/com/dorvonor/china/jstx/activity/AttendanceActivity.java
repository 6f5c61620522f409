/*
 * Hosts the attendance screen: it titles the bar, hides its file button and adds a
 * PunchCardFragment to the container, handing on the launching intent's extras as the fragment's
 * arguments.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.PunchCardFragment;

public class AttendanceActivity extends FragmentActivity {
    private TextView tv_client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // Nothing is set up when the layout lacks the container.
        if (findViewById(R.id.fralayout_contain) != null) {
            initView();
            // Only on a fresh start; after recreation the fragment manager restores the fragment
            // it already holds, so adding again would stack a second one.
            if (savedInstanceState == null) {
                Fragment punchCardFragment = new PunchCardFragment();
                punchCardFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.fralayout_contain, punchCardFragment).commit();
            }
        }
    }

    private void initView() {
        tv_client = (TextView)findViewById(R.id.client);
        tv_client.setText("考勤");
        findViewById(R.id.btn_file).setVisibility(View.GONE);
    }

    /**
     * Closes the screen; takes a View so it can serve as a click handler.
     */
    public void LeftAction(View v) {
        finish();
    }
}
