package yun.bao.record;

import android.os.Bundle;

import yun.bao.R;

/**
 * 孕吐记录
 */
public class SpitActivity extends TwoWheelRecordActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.spit, R.id.record_1, R.id.record_2, R.id.tvRecord, "", new String[] {"早上", "中午", "晚上"}, 0, "",
				new String[] {"有点恶心", "孕吐1次", "孕吐2次", "孕吐3次", "孕吐4次", "孕吐5次", "孕吐多于5次"}, 0);
	}
}
