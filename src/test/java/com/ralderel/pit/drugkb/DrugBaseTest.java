package com.ralderel.pit.drugkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;

import com.ralderel.drug.DrugGlobal;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.provider.AppProvider;
import com.ralderel.pitcsfy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrugBaseTest {

	@Before
	public void setUp() throws Exception {
		AppGlobal app = AppTests.loadHospital("1001", "市第一人民医院");
		// the drug module keeps the first application's provider: this test's application takes it
		ReflectionHelpers.setStaticField(DrugGlobal.class, "instance", null);
		DrugGlobal.init(new AppProvider(app));
	}

	private static List<String> waitFor(final Activity screen, final String text) throws Exception {
		AppTests.idleUntil(() -> AppTests.visibleTexts(screen.getWindow().getDecorView()).contains(text));
		return AppTests.visibleTexts(screen.getWindow().getDecorView());
	}

	@Test
	public void searchOpensTheDrugsFiveTabsAndIsKeptInTheHistory() throws Exception {
		DrugSearchActivity search = Robolectric.buildActivity(DrugSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_drug_input)).setText("阿司匹林");
		final ListView list = ((PullToFreshLayoutList) search.findViewById(R.id.lv_drug_list)).getRefreshListView();
		AppTests.idleUntil(() -> list.getAdapter().getItem(0) instanceof Map && list.getAdapter().getCount() == 2);
		assertEquals("阿司匹林肠溶片", ((Map<?, ?>) list.getAdapter().getItem(0)).get("DrugName"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppTests.clickText(search, "阿司匹林肠溶片");
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("D001", intent.getStringExtra("DrugID"));

		DrugDetailActivity detail = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
		waitFor(detail, "口服。每日一次，每次100mg，饭前用适量水送服。");
		AppTests.clickText(detail, "用药宣教");
		waitFor(detail, "如出现黑便、牙龈出血或皮下瘀斑，应及时就诊。");
		AppTests.clickText(detail, "禁忌症");
		waitFor(detail, "活动性消化性溃疡");
		AppTests.clickText(detail, "相互作用");
		waitFor(detail, "合用可增加出血风险，需密切监测凝血指标。");

		DrugSearchActivity again = Robolectric.buildActivity(DrugSearchActivity.class).setup().get();
		again.findViewById(R.id.et_drug_input).requestFocus();
		assertTrue(waitFor(again, "阿司匹林").contains(again.getString(R.string.drug_search_history)));

		intent = new Intent().putExtra("DrugID", "D009").putExtra("DrugName", "注射用头孢曲松钠");
		DrugDetailActivity taboo = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
		AppTests.clickText(taboo, "配伍禁忌");
		waitFor(taboo, "头孢曲松钠与含钙溶液同时静脉给药可形成头孢曲松钙沉淀。");
	}
}
