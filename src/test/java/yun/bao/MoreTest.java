package yun.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import yun.bao.toolkit.KnowActivity;
import yun.bao.toolkit.VaccineActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start(0);
		Tool.API_DOMAIN = Tool.IMG_DOMAIN = Tool.MP3_DOMAIN = server.url();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String blood(BloodtypeActivity a, int father, int mother) {
		((Spinner) a.findViewById(R.id.spBlood_1)).setSelection(father);
		((Spinner) a.findViewById(R.id.spBlood_2)).setSelection(mother);
		a.findViewById(R.id.btnBloodTypeSubmit).performClick();
		return text(a, R.id.txtBloodResul).replace("宝宝可能的血型: ", "");
	}

	@Test
	public void bloodTypeRule() {
		BloodtypeActivity a = Robolectric.buildActivity(BloodtypeActivity.class).setup().get();
		// the spinners hold A, B, O, AB
		assertEquals("A、B、O、AB", blood(a, 0, 1));
		assertEquals("A、O", blood(a, 0, 0));
		assertEquals("O", blood(a, 2, 2));
		assertEquals("A、B", blood(a, 3, 2));
		assertEquals("A、B、AB", blood(a, 3, 0));
	}

	@Test
	public void baoSwitchesBetweenMotherAndBaby() {
		BaoActivity a = Robolectric.buildActivity(BaoActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMama).getVisibility());
		a.findViewById(R.id.btnBady).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layoutMama).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBady).getVisibility());
		assertEquals("宝宝用品", text(a, R.id.tvTitleTips));
	}

	@Test
	public void knowAndVaccineShowTheirPages() {
		assertEquals("孕期须知", text(Robolectric.buildActivity(KnowActivity.class).setup().get(), R.id.tv_header_title));
		VaccineActivity v = Robolectric.buildActivity(VaccineActivity.class).setup().get();
		assertTrue(((android.widget.ImageView) v.findViewById(R.id.imageView1)).getDrawable() != null);
	}

	@Test
	public void feedbackReachesServer() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入反馈内容.", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.etEmail)).setText("a@b.cn");
		((TextView) a.findViewById(R.id.et_write_content)).setText("很好用 100%");
		a.findViewById(R.id.tv_submit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("提交成功,谢谢你的反馈.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
