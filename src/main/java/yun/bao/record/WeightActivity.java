package yun.bao.record;

import android.os.Bundle;

import yun.bao.R;

/**
 * 体重记录: whole kilograms from 35 to 120 and the tenths.
 */
public class WeightActivity extends TwoWheelRecordActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] list = new String[86];
		for (int i = 0; i < list.length; i++) {
			list[i] = (i + 35) + "";
		}
		init(R.layout.weight, R.id.weight_1, R.id.weight_2, R.id.tvWeight, "今天我的体重是", list, 15, "",
				new String[] {".0公斤", ".1公斤", ".2公斤", ".3公斤", ".4公斤", ".5公斤", ".6公斤", ".7公斤", ".8公斤", ".9公斤"}, 0);
	}
}
