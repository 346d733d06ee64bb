package yun.bao.record;

import android.os.Bundle;

import yun.bao.R;

/**
 * 体温记录
 */
public class TemperatureActivity extends TwoWheelRecordActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.temperature, R.id.record_1, R.id.record_2, R.id.tvRecord, "今天我的体温是",
				new String[] {"35", "36", "37", "38", "39", "40", "41", "42"}, 1, "",
				new String[] {".0℃", ".1℃", ".2℃", ".3℃", ".4℃", ".5℃", ".6℃", ".7℃", ".8℃", ".9℃"}, 5);
	}
}
