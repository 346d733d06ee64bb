package yun.bao.record;

import android.os.Bundle;

import yun.bao.R;

/**
 * 产检记录
 */
public class CheckUpActivity extends TwoWheelRecordActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.check_up, R.id.record_1, R.id.record_2, R.id.tvRecord, "今天产检做了",
				new String[] {"B超", "血常规", "尿常规", "血压", "宫高腹围", "唐氏筛查", "糖耐量", "胎心监护"}, 0, ",结果",
				new String[] {"正常", "偏高", "偏低", "异常"}, 0);
	}
}
