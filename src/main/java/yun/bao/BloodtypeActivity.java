package yun.bao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/** The blood types a child can have, from the father's and the mother's (ABO). */
public class BloodtypeActivity extends Activity {
	private static final String[] TYPES = { "A", "B", "O", "AB" };
	/** The genes each of TYPES can carry. */
	private static final String[] GENES = { "AO", "BO", "O", "AB" };
	private Spinner spBlood_1, spBlood_2;
	private TextView txtBloodResul;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bloodtype);
		Tool.setHeaderTitle(this, "宝宝血型预测");
		spBlood_1 = (Spinner) findViewById(R.id.spBlood_1);
		spBlood_2 = (Spinner) findViewById(R.id.spBlood_2);
		txtBloodResul = (TextView) findViewById(R.id.txtBloodResul);
		spBlood_1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES));
		spBlood_2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES));
		findViewById(R.id.btnBloodTypeSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Spinner positions index GENES directly, so GENES must stay in the order of
				// TYPES.
				txtBloodResul.setText("宝宝可能的血型: " + childTypes(GENES[spBlood_1.getSelectedItemPosition()],
						GENES[spBlood_2.getSelectedItemPosition()]));
			}
		});
	}

	/** Each type that one gene of the father's and one of the mother's give; O is recessive. */
	private String childTypes(String father, String mother) {
		String result = "";
		for (String type : TYPES) {
			boolean possible = false;
			for (char f : father.toCharArray()) {
				for (char m : mother.toCharArray()) {
					// Equal genes, or a mother's O, give the father's gene. A father's O gives the
					// mother's gene, and A meeting B gives "AB".
					possible |= type.equals(f == m || m == 'O' ? "" + f : f == 'O' ? "" + m : "AB");
				}
			}
			if (possible) {
				// Types are joined with "、" in TYPES order. A and O parents give "A、O".
				result += (result.length() > 0 ? "、" : "") + type;
			}
		}
		return result;
	}

	public void back_click(View v) {
		finish();
	}
}
