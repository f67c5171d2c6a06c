/*
 * Sets up a screen without a title bar from activity_user and attaches one shared click listener
 * to its two rows, which branches on the clicked view's id.
 */
package com.peldatix.foodmenu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.peldatix.foodmenu.R;

public class UserActivity extends Activity {
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before setContentView, because window features have to be requested before
        // any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        RelativeLayout collect = (RelativeLayout) findViewById(R.id.user_collects);
        collect.setOnClickListener(onClick);

        RelativeLayout manager = (RelativeLayout) findViewById(R.id.my_service);
        manager.setOnClickListener(onClick);

    }
}
