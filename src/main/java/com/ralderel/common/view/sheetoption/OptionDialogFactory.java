/*
 * Turns a SheetOption into a Dialog. Single and multi options get a platform AlertDialog listing
 * item Names when no config is given. Otherwise they get a custom Dialog whose ListView uses an
 * adapter picked by config.type. In the custom dialogs the rows edit the item JSON directly;
 * confirm copies each item's Choice flag into checkedIndex or checked, clear strips Choice and
 * InputVal, and both notify and dismiss. Null is returned for a null or other option type, or an
 * empty item list.
 */
package com.ralderel.common.view.sheetoption;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.view.sheetoption.SheetOption.MultiChoiceOption;
import com.ralderel.common.view.sheetoption.SheetOption.SingleChoiceOption;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对话框工厂生成类
 */
public class OptionDialogFactory {

	/**
	 * Set by createDialog and read by the build...View methods, so createDialog must run first on
	 * this instance.
	 */
	protected LayoutInflater inflater;

	protected Dialog createDialog(Activity activity, SheetOption option,
			SheetOptionConfig config) {
		Dialog dialog = null;
		inflater = LayoutInflater.from(activity);
		if (option != null) {
			if (option instanceof SingleChoiceOption) {
				dialog = createSingleChoice(activity, (SingleChoiceOption) option,
						config);
			} else if (option instanceof MultiChoiceOption) {
				dialog = createMultiChoice(activity, (MultiChoiceOption) option,
						config);
			}
		}

		return dialog;
	}

	/**
	 * 弹出对话框 - 多选
	 */
	protected Dialog createMultiChoice(Activity activity,
			MultiChoiceOption option, SheetOptionConfig config) {
		Dialog dialog = null;
		if (option != null) {
			if (config == null) {
				// 系统 简单方式
				dialog = buildMultiChoiceDialog(activity, option);
			} else {
				// With a config, the custom list dialog is used, and config.type must name a known
				// adapter.
				dialog = buildMultiChoiceView(activity, option, config);
			}
		}
		return dialog;
	}

	/**
	 * 处理 单选
	 */
	protected Dialog createSingleChoice(Activity activity,
			SingleChoiceOption option, SheetOptionConfig config) {
		Dialog dialog = null;
		if (option != null) {
			if (config == null) {
				// 系统 简单方式
				dialog = buildSingleChoiceDialog(activity, option);
			} else {
				dialog = buildSingleChoiceView(activity, option, config);
			}
		}
		return dialog;
	}

	/**
	 * 简化版 - 单选
	 */
	protected Dialog buildSingleChoiceDialog(Activity activity,
			final SingleChoiceOption option) {
		Dialog dialog = null;

		String title = option.title;
		JSONArray items = option.items;
		int len = items == null ? 0 : items.length();
		// A null or empty item list builds no dialog and returns null.
		if (len > 0) {
			String[] itemNames = new String[len];
			for (int i = 0; i < len; i++) {
				itemNames[i] = items.optJSONObject(i).optString("Name");
			}

			dialog = new AlertDialog.Builder(activity)
					.setTitle(title)
					.setIcon(DisplayUtils.getDefaultIcon(activity))
					.setSingleChoiceItems(itemNames, option.checkedIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									// Each tap saves the index and notifies at once; the dialog
									// stays open, and the exit button leaves the choice as it was.
									option.checkedIndex = item;
									option.notifyChange();
								}
							})
					.setNegativeButton("退出", null)
					.setPositiveButton("清空",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The clear button resets to -1, no selection, and notifies.
									option.checkedIndex = -1;
									option.notifyChange();
								}
							}).create();
		}

		return dialog;
	}

	/**
	 * 创建显示视图 - 单选
	 */
	protected Dialog buildSingleChoiceView(final Activity activity,
			final SingleChoiceOption option, SheetOptionConfig config) {
		Dialog dialog = null;

		String title = option.title;
		final JSONArray items = option.items;
		int len = items == null ? 0 : items.length();
		if (len > 0) {
			dialog = new Dialog(activity);
			final Dialog popup = dialog;

			// false picks the RadioButton column; a type other than "Text" or "NumBtn" returns
			// null and the list gets no adapter.
			final BaseAdapter adapter = createAdapter(config.type, activity, items,
					config, false);

			View dialogView = inflater
					.inflate(ResourceIds.Layout.sheetoption_dialog, null);
			// The dialog layout must contain the list, title, icon and both button ids used here.
			ListView lv = (ListView) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_list);
			TextView tvTitle = (TextView) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_tv_title);
			ImageView tvIcon = (ImageView) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_img_title);
			Button btnPositive = (Button) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_btn_positive);
			Button btnNeg = (Button) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_btn_native);

			lv.setAdapter(adapter);
			tvTitle.setText(title);
			tvIcon.setImageDrawable(DisplayUtils.getDefaultIcon(activity));
			btnPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first item whose Choice is "1" becomes checkedIndex: with Choice values
					// "", "1", "" this gives 1, and with none set it stays -1.
					option.checkedIndex = -1;
					int c = items.length();
					for (int i = 0; i < c; i++) {
						JSONObject item = items.optJSONObject(i);
						String check = item.optString("Choice");
						if ("1".equals(check)) {
							option.checkedIndex = i;
							break;
						}
					}
					option.notifyChange();
					popup.dismiss();
				}
			});

			btnNeg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option.checkedIndex = -1;
					int c = items.length();
					for (int i = 0; i < c; i++) {
						JSONObject item = items.optJSONObject(i);
						// Removing both keys unchecks every row and clears typed values; the
						// adapter refresh then redraws them.
						item.remove("Choice");
						item.remove("InputVal");
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					option.notifyChange();
					popup.dismiss();
				}
			});

			// requestWindowFeature has to run before setContentView, as the platform rejects it
			// once content is set.
			popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popup.setContentView(dialogView);
		}
		return dialog;
	}

	private BaseAdapter createAdapter(String type, Activity activity,
			JSONArray items, SheetOptionConfig config, boolean multiChoice) {
		BaseAdapter adapter = null;
		// "Text" matches in any case, "NumBtn" only exactly. keys and ids are parallel, so holder
		// j binds keys[j], and the choice column is a CheckBox for multi-choice and a RadioButton
		// otherwise.
		if ("Text".equalsIgnoreCase(type)) {
			SimpleAdapterFactory f = new SimpleAdapterFactory();
			String[] keys = new String[] { "Name", "InputVal", "Choice" };
			int[] ids = new int[] {
					ResourceIds.Id.sheetoption_tv_name,
					ResourceIds.Id.sheetoption_et_input,
					multiChoice ? ResourceIds.Id.sheetoption_cb_choice
							: ResourceIds.Id.sheetoption_rb_choice };
			adapter = f.createAdapter(activity, items,
					ResourceIds.Layout.sheetoption_text, keys, ids);
		} else if ("NumBtn".equals(type)) {
			NumberAdapterFactory f = new NumberAdapterFactory();

			String[] keys = new String[] { "Name", "InputVal", "Choice", "Add",
					"Reduce" };
			int[] ids = new int[] {
					ResourceIds.Id.sheetoption_tv_name,
					ResourceIds.Id.sheetoption_et_input,
					multiChoice ? ResourceIds.Id.sheetoption_cb_choice
							: ResourceIds.Id.sheetoption_rb_choice,
					ResourceIds.Id.sheetoption_img_add,
					ResourceIds.Id.sheetoption_img_reduce };
			adapter = f
					.createAdapter(activity, items, ResourceIds.Layout.sheetoption_number,
							keys, ids, config.min, config.max, config.step);
		}

		return adapter;
	}

	/**
	 * 简化版 - 多选
	 */
	protected Dialog buildMultiChoiceDialog(Activity activity,
			final MultiChoiceOption option) {
		final String title = option.title;
		final JSONArray items = option.items;
		int len = items == null ? 0 : items.length();
		Dialog dialog = null;
		if (len > 0) {
			String[] itemNames = new String[len];
			for (int i = 0; i < len; i++) {
				itemNames[i] = items.optJSONObject(i).optString("Name");
			}

			dialog = new AlertDialog.Builder(activity)
					.setIcon(DisplayUtils.getDefaultIcon(activity))
					.setTitle(title)
					.setMultiChoiceItems(itemNames, option.checked,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// Taps write straight into option.checked, which also supplied
									// the initial states and needs one entry per item; confirm
									// only notifies, and leaving another way keeps the written
									// flags without a notification.
									option.checked[which] = isChecked;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									option.notifyChange();
								}
							}).create();
		}

		return dialog;
	}

	/**
	 * 多选 - 自定义显示窗
	 */
	protected Dialog buildMultiChoiceView(final Activity activity,
			final MultiChoiceOption option, SheetOptionConfig config) {
		final String title = option.title;
		final JSONArray items = option.items;
		int len = items == null ? 0 : items.length();
		Dialog dialog = null;

		if (len > 0) {
			final Dialog popup = new Dialog(activity);
			// true selects the CheckBox column for each row.
			BaseAdapter adapter = createAdapter(config.type, activity, items,
					config, true);
			View dialogView = inflater
					.inflate(ResourceIds.Layout.sheetoption_dialog, null);
			ListView lv = (ListView) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_list);
			TextView tvTitle = (TextView) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_tv_title);
			ImageView tvIcon = (ImageView) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_img_title);
			Button btnPositive = (Button) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_btn_positive);
			Button btnNeg = (Button) dialogView
					.findViewById(ResourceIds.Id.sheetoption_dialog_btn_native);

			lv.setAdapter(adapter);
			tvTitle.setText(title);
			tvIcon.setImageDrawable(DisplayUtils.getDefaultIcon(activity));
			btnPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int c = items.length();
					for (int i = 0; i < c; i++) {
						JSONObject item = items.optJSONObject(i);
						String check = item.optString("Choice");
						// checked is rebuilt from every item's Choice flag, so it needs at least
						// items.length entries: Choice "1", "", "1" gives {true, false, true}.
						option.checked[i] = "1".equals(check);
					}
					option.notifyChange();
					popup.dismiss();
				}
			});

			btnNeg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing strips Choice and InputVal from every item and unchecks every
					// entry, then notifies with nothing selected.
					int c = items.length();
					for (int i = 0; i < c; i++) {
						JSONObject item = items.optJSONObject(i);
						item.remove("Choice");
						item.remove("InputVal");
						option.checked[i] = false;
					}

					option.notifyChange();
					popup.dismiss();
				}
			});

			popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popup.setContentView(dialogView);

			dialog = popup;
		}

		return dialog;
	}

	public static class OptionDialogBuilder {
		/**
		 * Held weakly so a waiting builder does not keep the activity alive; create2 returns null
		 * once it has been collected.
		 */
		private WeakReference<Activity> activityRef;
		private SheetOption option;
		private SheetOptionConfig config;

		public OptionDialogBuilder(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		public Dialog create2() {
			Activity activity = activityRef == null ? null : activityRef.get();
			// A fresh factory per call, so createDialog sets the inflater before any build method
			// reads it.
			return activity == null ? null : new OptionDialogFactory()
					.createDialog(activity, option, config);
		}

		public OptionDialogBuilder setConfig(SheetOptionConfig config) {
			this.config = config;
			return this;
		}

		public OptionDialogBuilder setOption(SheetOption option) {
			this.option = option;
			return this;
		}
	}
}
