/*
 * Hosts the city picker. The title reads add or modify based on the "isAddCity" extra, which
 * defaults to add. The top level of CityListFragment fills the fragmentCitys container, and the
 * return button finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.CityListFragment;

public class ActivityCityManager extends AirpurifierBaseActivity implements
                View.OnClickListener
{

        FragmentManager					fragmentManager;

     
        private TextView				titleTextView;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
           
                super.onCreate(savedInstanceState);
               
                setContentView(R.layout.layout_activity_city_manager);
                fragmentManager=getSupportFragmentManager();
                initViews();
                
        }

        private void initViews()
        {
               
                View btnReturn = findViewById(R.id.FrameLayoutReturn);
                btnReturn.setOnClickListener(this);

                titleTextView = (TextView) findViewById(R.id.textViewNavigationTitle);
                if(getIntent().getBooleanExtra("isAddCity", true)){
                	 titleTextView.setText(R.string.txt_add_city);
                }else{
                	 titleTextView.setText(R.string.txt_modify_city);
                }
               

                // 地域级别选择页面
                CityListFragment level1 = new CityListFragment();
				// The fragment gets the intent's extras, or an empty bundle when there are none,
				// with city_level set to 0 for the top level.
				Bundle bundle = getIntent().getExtras();
				if (bundle == null) bundle = new Bundle();
				bundle.putInt("city_level", 0);
				level1.setArguments(bundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fragmentCitys, level1);
                ft.commit();
                // commit only schedules the transaction, so this callback is in place before the
                // fragment goes through its lifecycle.
                level1.setCallback(new CityLevelOneListener(this));
        }

        @Override
        public void onClick(View v)
        {
                switch (v.getId())
                {

                case R.id.FrameLayoutReturn:
                        finish();
                        break;
                }
        }

      
}
