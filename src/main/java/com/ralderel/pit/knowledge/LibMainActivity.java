/*
 * Builds the medical library menu. onInitData makes one default entry per section, then lets a
 * tenant configuration query replace the list with only the sections it names, in its order, with
 * optional label and subtitle overrides. onInitListeners places a list backed by that same
 * menuItems list in the shared scrolling frame, and a tap starts the Intent stored in the tapped
 * entry. A tenant switch decides whether the library statement appears as a dialog, until the user
 * opts out, or inline above the list.
 */
package com.ralderel.pit.knowledge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.drugkb.DrugSearchActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.CompositeScrollView;
import com.ralderel.dp.view.SlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibMainActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Built in onInitData and must exist before onInitListeners creates the adapter on it.
	 */
	private List<Map<String, Object>> menuItems;

	// 列表点击监听器
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes menuItems directly because the adapter is backed by that same list.
			Map<String, Object> item = menuItems.get(position);
			Intent intent = (Intent) item.get("intent");
			startActivity(intent);

			// 页面跳转动画
			LibMainActivity.this.overridePendingTransition(
					R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
					R.anim.nsdk_anim_rg_menu_enter);
		}
	};

	// 初始化声明
	private void initStatement() {
		// Inflated once, then either used as the dialog body or added inline, depending on the
		// switch.
		View statementPage = inflater.inflate(R.layout.lib_statement, null);
		Cursor pDialogCursor = settings.queryAppConfig("FunctionPermission",
				"MedLib/PromptDialog", DisplayUtils.tenantId);
		// Stays empty when the cursor is null or has no row, which leads to the inline branch.
		String isVAC = "";
		if (pDialogCursor != null) {
			pDialogCursor.moveToFirst();
			if (!pDialogCursor.isAfterLast()) {
				isVAC = pDialogCursor.getString(pDialogCursor
						.getColumnIndex("Val"));
			}

			pDialogCursor.close();
		}
			// Only the value "1" selects the dialog; any other value, or none, shows the statement
			// inline.
			if ("1".equals(isVAC)) {// 读取声明开关参数
				boolean checked = ThemeHelper.getPrefBoolean(this, "Statement_"
						+ DisplayUtils.tenantId, false);
				// The flag is stored per hospital, so the dialog shows on each visit to a
				// hospital's library until the checkbox is ticked there.
				if (!checked) {
					TextView statementHint = (TextView) statementPage.findViewById(R.id.statement_hint);
					String statement = settings.getConfigValue(
							"PIT/AppHint", "Library", "");
					// An empty configured hint keeps the layout's own text.
					if (!TextUtils.isEmpty(statement)) {
						statementHint.setText(statement);
					}

					// The dialog is shown before the checkbox is set up. This still works because
					// the dialog holds the same statementPage view that is changed below.
					showStatementDialog(statementPage);

					// 设置不再弹出选项
					CheckBox statementCheckBox = (CheckBox) statementPage
							.findViewById(R.id.statement_checkbox);
					statementCheckBox.setTextColor(Color.WHITE);
					statementHint.setTextColor(Color.WHITE);
					statementCheckBox.setVisibility(View.VISIBLE);
					statementCheckBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									// Unticking stores false again, so the dialog returns on the
									// next visit.
									ThemeHelper.putPrefBoolean(
											LibMainActivity.this, "Statement_"
													+ DisplayUtils.tenantId, isChecked);
								}

							});
				} // if(!checked)
			} else {
				// Inline mode neither sets the configured hint text nor makes the checkbox
				// visible.
				LinearLayout headerLayout = (LinearLayout) this
						.findViewById(R.id.pub_scrolllist_top_ly);
				headerLayout.addView(statementPage);
		}
	}

	protected void showStatementDialog(View statementPage) {
		// Agree has no listener and only closes the dialog. Exit finishes this activity.
		new AlertDialog.Builder(this)
				.setView(statementPage)
				.setIcon(ThemeHelper.getAppIconResId(this))
				.setTitle(R.string.dialog_title_info)
				.setPositiveButton(R.string.dialog_btn_agree,
						null)
				.setNegativeButton(R.string.dialog_btn_exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LibMainActivity.this.finish();
							}
						}).create().show();
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

		// 设置标题
		titleText.setText(R.string.lib_title);

		// 设置标题右侧按钮不可见
		okButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Example: if the query returns rows with codes Disease and then FirstAid, the menu shows
	 * exactly those two in that order. A code with no default entry is skipped, such as Drug while
	 * the DrugK switch is on. With a null cursor or zero rows, the seven defaults stay in their
	 * built order.
	 */
	@Override
	protected void onInitData() {
		// 创建菜单数据
		menuItems = new ArrayList<Map<String, Object>>();
		// 建立映射表
		Map<String, Map<String, Object>> defItems = new HashMap<String, Map<String, Object>>();
		//急救
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, FirstAidListActivity.class));
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_lib_firstaid"));
		map.put("txtLbl", getString(R.string.lib_menu_firstaid));
		map.put("txtTag", getString(R.string.lib_menu_firstaid_sub));
		defItems.put("FirstAid", map);
		menuItems.add(map);
		// 疫苗
		map = new HashMap<String, Object>();
		Intent intent = new Intent(this, VaccinationLibActivity.class);
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_lib_immunity"));
		map.put("txtLbl", getString(R.string.lib_menu_vaccination));
		map.put("intent", intent);
		map.put("txtTag", getString(R.string.lib_menu_vaccination_sub));
		defItems.put("Vaccination", map);
		menuItems.add(map);
		// 常见疾病
		map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, DiseaseLibActivity.class));
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_lib_disease"));
		map.put("txtLbl", getString(R.string.lib_menu_disease));
		map.put("txtTag", getString(R.string.lib_menu_disease_sub));
		defItems.put("Disease", map);
		menuItems.add(map);
		// 常见症状
		map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, SymptomLibActivity.class));
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_lib_symptom"));
		map.put("txtLbl", getString(R.string.lib_menu_symptom));
		map.put("txtTag", getString(R.string.lib_menu_symptom_sub));
		defItems.put("Symptom", map);
		menuItems.add(map);
		// 合理用药
		if(settings.getTenantBoolean("Lib", "DrugK", false)){
			map = new HashMap<String, Object>();
			map.put("intent", new Intent(this, DrugSearchActivity.class));
			map.put("imgIcon",
					ThemeHelper.getDrawableId(this, "pic_lib_medicine"));
			map.put("txtLbl", getString(R.string.lib_menu_drug));
			map.put("txtTag", getString(R.string.lib_menu_drug_sub));
			defItems.put("DrugK", map);
			menuItems.add(map);
		}else{
			map = new HashMap<String, Object>();
			map.put("intent", new Intent(this, DrugListActivity.class));
			map.put("imgIcon",
					ThemeHelper.getDrawableId(this, "pic_lib_medicine"));
			map.put("txtLbl", getString(R.string.lib_menu_drug));
			map.put("txtTag", getString(R.string.lib_menu_drug_sub));
			defItems.put("Drug", map);
			menuItems.add(map);
		}
		
		// 检验 检查
		map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, ExamListActivity.class));
		map.put("imgIcon",
				ThemeHelper.getDrawableId(this, "pic_lib_examination"));
		map.put("txtLbl", getString(R.string.lib_menu_exam));
		map.put("txtTag", getString(R.string.lib_menu_exam_sub));
		defItems.put("Exam", map);
		menuItems.add(map);
		// 孕期知识
		map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, PregnancyCalcActivity.class));
		map.put("imgIcon",
				ThemeHelper.getDrawableId(this, "pic_lib_pregnancycalc"));
		map.put("txtLbl", getString(R.string.lib_menu_pregnancycalc));
		map.put("txtTag", getString(R.string.lib_menu_pregnancycalc_sub));
		defItems.put("Pregnancycalc", map);
		menuItems.add(map);
		// 读取菜单配置
		String defSettings = "-1";
		String enabled = "1";
		Cursor cursor = settings.queryBasicInfo(DisplayUtils.tenantId, "Lib",
				defSettings, enabled);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// The list is cleared only when rows exist, so the defaults survive when there is
				// no configuration.
				menuItems.clear();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// 快捷键
					String key = cursor.getString(cursor.getColumnIndex("Code"));
					// 预设名称
					String preName = cursor.getString(cursor.getColumnIndex("Name"));
					// 预设描述
					String preTitle = cursor.getString(cursor
							.getColumnIndex("Reserved2"));

					// 添加菜单
					if (defItems.containsKey(key)) {
						// The default map is edited in place, so overrides change its label and
						// subtitle. A code repeated in the cursor adds the same map twice.
						Map<String, Object> menuItem = defItems.get(key);
						if (!StringUtils.isNullOrEmpty(preName)) {
							menuItem.put("txtLbl", preName);
						}
						if (!StringUtils.isNullOrEmpty(preTitle)) {
							menuItem.put("txtTag", preTitle);
						}
						menuItems.add(menuItem);
					}
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		// Only the lookup table is emptied; the entries stay referenced from menuItems.
		defItems.clear();
	}

	@Override
	protected void onInitListeners() {
		// 加载公用滚动列表框架
		final CompositeScrollView md = (CompositeScrollView) inflater.inflate(
				R.layout.pub_scrolllist, null);
		contentLayout.addView(md);

		// 设置SlideListView
		LinearLayout scrollContainer = (LinearLayout) findViewById(R.id.pub_scrolllist_content_ly);
		// The list is created in code and put in the frame's content area. initStatement may later
		// add the statement to the frame's top area.
		listView = new SlideListView(this);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollContainer.addView(listView, listParams);

		// 设置适配器
		SimpleAdapter adapter = new SimpleAdapter(this, menuItems,
				R.layout.tool_lib_item, new String[] { "txtLbl", "imgIcon",
						"txtTag" }, new int[] { R.id.tool_lib_txt,
						R.id.tool_lib_img, R.id.tool_lib_tag });

		// 设置点击事件
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// 声明
		initStatement();

		// 页面加载完成后滚动到0处
		listView.post(new Runnable() {
			// Posted so it runs after the views just added are laid out, leaving the outer scroll
			// view at the top.
			public void run() {
				md.scrollTo(0, 0);
			}
		});
	}
}
