/*
 * Collects a date and a text value, saves them to shared preferences with status "1", and moves on
 * to MainActivity. Picking the yuer_rad radio button leaves for BabySettingActivity instead.
 * onPause and onResume report the screen to the stats service.
 */
package yun.bao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends Activity{
	private Button btn_Ad,btn_Submit,btn_Cancel;
	private EditText txt_P;
	private DatePicker date_Picker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);
        RadioGroup rg = (RadioGroup)findViewById(R.id.group_rad);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only yuer_rad triggers navigation; choosing any other button stays on this
				// screen.
				if(group.getCheckedRadioButtonId()==R.id.yuer_rad)
				{
					Tool.forwardTarget(SettingActivity.this, BabySettingActivity.class);
				}
			}	
        });
        date_Picker = (DatePicker)findViewById(R.id.datePicker);
        btn_Submit = (Button)findViewById(R.id.btnSubmit);
        btn_Submit.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setData();
			}
        });
        txt_P = (EditText)findViewById(R.id.txtP);
    }
    public void cancel(View v){
    	finish();
    }
    @Override
    protected void onPause() {
    	 super.onPause();
    	 // The stats service is told about pause and resume in step with the activity lifecycle.
    	 StatService.onPause(this);
    }
    @Override
    protected void onResume() 
    {
    	 super.onResume();
    	 StatService.onResume(this);
    }
    private void setData()
    {
    	SharedPreferences settings = getSharedPreferences(Config.SETTING_INFO,Context.MODE_PRIVATE);      
        SharedPreferences.Editor editor = settings.edit();
        // DatePicker months count from 0, so one is added; parts are not zero-padded, so month
        // index 2 and day 5 end in "-3-5".
        String d=date_Picker.getYear()+"-"+(date_Picker.getMonth() + 1)+"-"+date_Picker.getDayOfMonth();
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        try {
            d1 = df.parse(d);  
            Date d2 = new Date();
            // A future date shows an error and saves nothing; today's date passes because it
            // parses to midnight, which is before now.
            if(d1.after(d2))
            {
            	Toast.makeText(this,"输入的日期有误.", Toast.LENGTH_LONG).show();
            	return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String p=txt_P.getText().toString();
		// The unpadded string built above is stored as is, not the parsed Date.
		editor.putString("d", d);
		editor.putString("p", p);
		// Each successful save sets status to "1" and then leaves with forwardTarget to
		// MainActivity.
		editor.putString("status", "1");
		editor.commit();
		Tool.forwardTarget(SettingActivity.this,MainActivity.class);
		
    }
}
