/*
 * Shows one doctor's introduction as a child tab of the doctor detail screen. onInitData must run
 * before onInitListeners: it reads the doctor's fields and departments from local storage, and
 * onInitListeners uses them. onInitListeners fills the header, lays out department buttons in
 * wrapping rows, sets up the follow button and calls loadDoctorDetail. If no DownDetail is stored,
 * that method fetches the description under request 20. Success and failure both end in
 * showDetail, which loads the photo and renders the description HTML. Following a doctor saves a
 * favorite locally first and then sends it under request 2050, and the handler updates the button
 * when the reply arrives.
 */
package com.ralderel.pit.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderel.pitcsfy.R;
import com.ralderel.common.helper.TextDrawableUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AsyncDrawableLoader;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.HtmlContentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DoctorDetailActivity 的子页面 负责展示 医生详细介绍信息
 */
public class DoctorIntroduceActivity extends HtmlContentActivity {

	private DoctorPatientGlobal dbManager;
	private AsyncDrawableLoader imageLoader;

	private String doctorName;
	private String doctorCode;
	private String doctorId;
	private String expertName;
	private String sex;
	private String expertises;
	private String downDetail;
	private String photoPath;
	private String describe;
	/**
	 * Each entry holds DeptCode and DeptName. A department button's tag is its index into this
	 * list.
	 */
	private List<Map<String, String>> deptList;

	private TextView attentionButton;

	/**
	 * patientDao answers whether the doctor is already a favorite, and attentionDao builds, saves
	 * and serializes new favorites.
	 */
	private QaRepository patientDao;
	private DiagQADataSync attentionDao;

	private DataLoader requestSender;

	/**
	 * Wraps buttons greedily by natural width within the display width minus 30 px. For example,
	 * with dw 690 and widths 300, 300 and 200, the first two share a row (600) and the third
	 * starts a new one (800 > 690). Weight 1 then stretches the buttons in each row to fill it.
	 */
	private void addDeptButtons(LinearLayout layout) {
		int size = deptList.size();
		TextView deptButton;
		LinearLayout.LayoutParams layoutParams;
		int padding = (int) getResources().getDimension(com.ralderel.pitcsfy.R.dimen.padding_normal);
		int minHeight = (int) getResources().getDimension(com.ralderel.pitcsfy.R.dimen.minheight);
		int dw = getWindowManager().getDefaultDisplay().getWidth() - 30;
		int rowW = 0;
		LinearLayout rowLayout = null;
		for (int i = 0; i < size; i++) {
			deptButton = new TextView(this);
			deptButton.setText(deptList.get(i).get("DeptName"));
			deptButton.setOnClickListener(deptClickListener);
			deptButton.setTag(i);
			deptButton.setClickable(true);
			deptButton
					.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector);
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			deptButton.setPadding(padding, padding, padding, padding);
			deptButton.setMinWidth(minHeight);
			// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text width plus
			// padding, with minHeight as the minimum.
			deptButton.measure(0, 0);
			int deptW = deptButton.getMeasuredWidth();
			// 当前行放不下时另起一行
			if (rowW + deptW > dw) {
				// A button wider than dw also lands here and sits alone. The next button then
				// starts a new row too, because rowW already exceeds dw.
				rowW = 0;
				rowLayout = null;
			}
			if (rowLayout == null) {
				rowLayout = new LinearLayout(this);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(rowLayout);
			}
			rowW += deptW;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.weight = 1;
			rowLayout.addView(deptButton, layoutParams);
		}
	}

	/**
	 * Opens the department page for the tapped entry and passes its DeptName under the key Name.
	 */
	private View.OnClickListener deptClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Map<String, String> map = deptList.get(Integer.valueOf(v
						.getTag().toString()));
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("DeptCode", map.get("DeptCode"));
				bundle.putString("Name", map.get("DeptName"));
				intent.putExtras(bundle);
				intent.setClass(DoctorIntroduceActivity.this,
						DeptDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		}

	};

	/**
	 * 没有加载到医生介绍信息
	 */
	protected DataLoader.ErrorListener detailErrorCallback = new DataLoader.ErrorListener() {

		// Wraps the failure and posts it as what 2, which falls back to the stored description.
		public void onError(int method, Exception ex) {
			handler.obtainMessage(2, new AppException(ex)).sendToTarget();
		}
	};

	/**
	 * 加载到医生介绍信息
	 */
	protected DataLoader.ResultListener detailSuccessCallback = new DataLoader.ResultListener() {
		public void onResult(int method, TransDataResult result) {
			// The request code becomes msg.what, so request 20 reaches the detail branch.
			handler.obtainMessage(method, result).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				if (msg.what == 20) {
					if (msg.obj != null) {
						TransDataResult result = (TransDataResult) msg.obj;
						// Only a non-zero getRet with a non-empty DoctorDetail array shows fresh
						// data. Every other case posts what 2, which shows the stored fields
						// instead.
						if (result != null && result.getRet() != 0) {
							JSONArray jArray = result.getRows("DoctorDetail");
							if (jArray != null && jArray.length() > 0) {
								JSONObject json = jArray.optJSONObject(0);
								showDetail(json);
								return;
							}
						}
					}
					handler.sendEmptyMessage(2);
				} else if (msg.what == 2) {// 加载失败 显示以前信息
					showDetail(null);
				} else if (msg.what == 2050 && !(msg.obj instanceof String)) {
					showAttended();
					Toast.makeText(activity,getString(com.ralderel.pitcsfy.R.string.doctor_attention_yes), Toast.LENGTH_SHORT)
							.show();//关注成功
				}
			}
		}
	};

	/** 显示页面，其中包括基本信息和详细介绍 */
	private void showDetail(JSONObject jDetail) {
		// A null argument keeps the describe and photoPath values read from local storage in
		// onInitData.
		if (jDetail != null) {
			describe = jDetail.optString("Describe");
			photoPath = jDetail.optString("PhotoPath");
		}
		loadPhoto();
		WebView wv_introduce = (WebView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_web_introduce);
		configureView(wv_introduce);
		loadHtml(wv_introduce, describe);
	}

	/**
	 * Without a doctor id the button is hidden. Otherwise it starts from the local favorite state,
	 * and each tap makes sure the user is logged in through the parent activity before following.
	 */
	private void setupAttentionButton() {

		if (StringUtils.isNullOrEmpty(doctorId)) {
			attentionButton.setVisibility(View.INVISIBLE);
		} else {

			refreshAttentionState();

			attentionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataSyncManager.getInstance(appGlobal).ensureLoggedIn(getParent(),
							new DataSyncManager.LoginCallback() {
								@Override
								public void onLoggedIn() {
									addAttention();
								}
							});
				}
			});
		}
	}

	private void showNotAttended() {
		attentionButton
				.setBackgroundResource(R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled);
		attentionButton.setText(com.ralderel.pitcsfy.R.string.doctor_attention_no);
		attentionButton
				.setTextColor(getResources().getColor(com.ralderel.pitcsfy.R.color.dp__text_normal));
		Drawable drawable = getResources().getDrawable(com.ralderel.pitcsfy.R.drawable.icon_action_attention);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		attentionButton.setCompoundDrawables(drawable, null, null, null);
	}

	private void showAttended() {
		attentionButton.setText(com.ralderel.pitcsfy.R.string.doctor_attention_yes);
		attentionButton
				.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
		attentionButton.setTextColor(getResources().getColor(
				com.ralderel.pitcsfy.R.color.dp__text_contrast));
		attentionButton.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * A logged-out user always sees the not-followed state, whatever is stored locally.
	 */
	private void refreshAttentionState() {
		if (this.dbManager.isLoggedIn()) {
			if (patientDao.isFavorite("Patient", "Doctor", dbManager.getUserName(),
					doctorId)) {
				showAttended();
			} else {
				showNotAttended();
			}
		} else {
			showNotAttended();
		}

	}

	/**
	 * An existing favorite only shows a toast. A null value set sends nothing. The server request
	 * goes out only when the local save reports at least one row written.
	 */
	private void addAttention() {
		if (patientDao.isFavorite("Patient", "Doctor", this.dbManager
				.getUserName(), doctorId)) {
			Toast.makeText(activity, getString(com.ralderel.pitcsfy.R.string.doctor_attention_yes),
					Toast.LENGTH_SHORT).show();//已经成功关注
		} else {
			ContentValues myFav = attentionDao.buildMyFavoriteValues("Patient",
					"Doctor", dbManager.getUserName(), doctorId,
					doctorName);
			if (myFav != null) {
				String where = "ID = ?";
				String[] args = { myFav.getAsString("ID") };

				if (attentionDao.saveMyFavorite(myFav, where, args) > 0) {
					requestSender
							.fetchData(
									2050,
									"Business",
									attentionDao
											.buildSaveMyFavoriteJson(),
									attentionSuccessCallback,
									attentionErrorCallback, false);

				}
			}
		}
	}

	/**
	 * These carry the request code as what. The error path sends a String, which the handler's
	 * type check filters out.
	 */
	private DataLoader.ResultListener attentionSuccessCallback = new DataLoader.ResultListener() {
		public void onResult(final int method, final TransDataResult result) {
			handler.obtainMessage(method, 0, 0, result).sendToTarget();

		}
	};
	private DataLoader.ErrorListener attentionErrorCallback = new DataLoader.ErrorListener() {

		public void onError(final int method, final Exception ex) {
			handler.obtainMessage(method, 0, 0, ex.toString()).sendToTarget();
		}
	};

	/**
	 * A non-empty DownDetail means the stored description is used with no request. Otherwise the
	 * request body is {"getDoctorDetail":{"Code":"<doctorCode>"}}. The progress indicator shown
	 * here is hidden by loadPhoto, imageCallback or onPause.
	 */
	private void loadDoctorDetail() {
		showProgress(getString(com.ralderel.pitcsfy.R.string.doctor_data_loading));//加载中……
		if (StringUtils.isNullOrEmpty(this.downDetail)) {
			StringBuilder json = new StringBuilder();
			json.append("{");
			json.append("\"getDoctorDetail\":{").append(
					"\"Code\":\"").append(this.doctorCode).append(
					"\"}");
			json.append("}");
			requestSender.fetchData(
					20,
					"CommonSvr", json.toString(),
					detailSuccessCallback, detailErrorCallback, true);
		} else {
			showDetail(null);
		}
	}

	/**
	 * With no photo path this only hides the progress indicator. Otherwise a cached drawable is
	 * shown at once, and progress is hidden even while the asynchronous load is still pending.
	 */
	private void loadPhoto() {
		if (!StringUtils.isNullOrEmpty(photoPath)) {
			String configPath = appGlobal.getUserSession2().getStoragePath()
					+ ThemeHelper.tenantId + "/Images/doctor/";
			String url = appGlobal.getUserSession2().getBaseUrl() + photoPath;
			// The cache file path is the storage path, then the tenant id, then /Images/doctor/, then
			// photoPath. The URL is the base URL followed by photoPath. A drawable returned here
			// is shown at once; otherwise imageCallback sets it when loading finishes.
			Drawable cache = imageLoader.loadAsync(this.activity, url,
					url, configPath + photoPath, 90, 120, true,
					imageCallback);
			ImageView iv = (ImageView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_img);
			// Tags the image view with its URL.
			iv.setTag(url);
			if (cache != null) {
				iv.setImageDrawable(cache);
			}

		}
		hideProgress();
	}

	/**
	 * Finds the image view again when loading ends. A null drawable leaves the current image in
	 * place, but progress is still hidden.
	 */
	private AsyncDrawableLoader.LoadCallback imageCallback = new AsyncDrawableLoader.LoadCallback() {

		@Override
		public void onLoaded(String url, String expFlag, Object drawable) {
			if (drawable != null) {
				View view = findViewById(com.ralderel.pitcsfy.R.id.doctordetail_img);
				if (view != null) {
					((ImageView) view).setImageDrawable((Drawable) drawable);
				}
			}
			hideProgress();
		}

	};

	@Override
	protected void loadContent() {
		View content = inflater.inflate(com.ralderel.pitcsfy.R.layout.doctorpage_detail, null);
		addContent(content);
	}

	@Override
	protected void onInitData() {
		// Fills the doctor fields only when exactly one row matches, so zero or several rows leave
		// them null. Department cursors give the code in column 0 and the name in column 1, and an
		// empty cursor skips the loop.
		Bundle bundle = getIntent().getExtras();
		deptList = new ArrayList<Map<String, String>>();
		doctorCode = bundle.getString("DoctorCode");
		doctorId = bundle.getString("DoctorId");
		dbManager = DoctorPatientGlobal.getInstance();
		patientDao = dbManager.getListService();
		attentionDao = dbManager.getUserService();
		requestSender = DataLoader.getInstance(appGlobal);
		this.imageLoader = appGlobal.getAppConfig();

		Cursor cursor = settings.queryDoctorDetail(null, doctorCode);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() == 1) {
				this.doctorName = cursor.getString(cursor.getColumnIndex("Name"));
				this.sex = cursor.getString(cursor.getColumnIndex("Sex"));
				this.expertName = cursor.getString(cursor
						.getColumnIndex("ExpertName"));
				this.expertises = cursor.getString(cursor
						.getColumnIndex("Expertises"));
				this.downDetail = cursor.getString(cursor
						.getColumnIndex("DownDetail"));
				this.describe = cursor
						.getString(cursor.getColumnIndex("Describe"));
				this.photoPath = cursor.getString(cursor
						.getColumnIndex("PhotoPath"));
			}
			cursor.close();
		}
		cursor = settings.queryDeptsByDoctor(doctorCode);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, String> map = new HashMap<String, String>();
				String deptCode = cursor.getString(0);
				String deptName = cursor.getString(1);
				map.put("DeptCode", deptCode);
				map.put("DeptName", deptName);
				deptList.add(map);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// Tries the second department query only when the first one found nothing.
		if (deptList.isEmpty()) {
			cursor = settings.queryDeptsByDoctorCode(doctorCode);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, String> map = new HashMap<String, String>();
					String deptCode = cursor.getString(0);
					String deptName = cursor.getString(1);
					map.put("DeptCode", deptCode);
					map.put("DeptName", deptName);
					deptList.add(map);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
	}

	@Override
	protected void onInitListeners() {
		 super.onInitListeners();
		// Sizes the icons of the three section labels to a btn_img_size square.
		int dimen = getResources().getDimensionPixelSize(com.ralderel.pitcsfy.R.dimen.btn_img_size);
		TextView deptTextView = (TextView) findViewById(com.ralderel.pitcsfy.R.id.lbl_doctor_dept);
		TextDrawableUtils.setCompoundDrawableBounds(this,deptTextView, dimen, dimen);
		TextView expertLabel = (TextView) findViewById(com.ralderel.pitcsfy.R.id.lbl_doctor_expert);
		TextDrawableUtils.setCompoundDrawableBounds(this,expertLabel, dimen, dimen);
		TextView introLabel = (TextView) findViewById(com.ralderel.pitcsfy.R.id.lbl_doctor_intro);
		TextDrawableUtils.setCompoundDrawableBounds(this,introLabel, dimen, dimen);
		TextView nameTextView = (TextView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_txt_name);
		TextView sexTextView = (TextView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_txt_sex);
		TextView expertTextView = (TextView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_txt_expert);
		attentionButton = (TextView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_txt_attention);
		WebView wv_expert = (WebView) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_web_expert);
		LinearLayout deptLayout = (LinearLayout) findViewById(com.ralderel.pitcsfy.R.id.doctordetail_ly_dept);

		nameTextView.setText(doctorName);
		sexTextView.setText(sex);
		expertTextView.setText(expertName);

		// With no departments, the empty label replaces the button area, and addDeptButtons then
		// adds nothing.
		if (this.deptList.isEmpty()) {
			deptLayout.setVisibility(View.GONE);
			findViewById(com.ralderel.pitcsfy.R.id.doctordetail_tv_empty).setVisibility(View.VISIBLE);
		}

		setupAttentionButton();
		addDeptButtons(deptLayout);

		configureView(wv_expert);
		this.loadHtml(wv_expert, this.expertises);

		loadDoctorDetail();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1000 returning RESULT_OK resumes the pending login callback. The button state is
		// then refreshed because the login state may have changed.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000)
		{
			DataSyncManager.getInstance(appGlobal).invokeCallback();
			refreshAttentionState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.init(savedInstanceState, false);
		// Toasts and the image loader use the parent tab host instead of this child activity.
		this.activity = getParent();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is reported as unhandled without calling the superclass, and every other key goes
		// to the superclass.
		return (keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(
				keyCode, event));
	}

	@Override
	protected void onPause()
	{
		// Hides the progress indicator so it does not stay up while a detail or photo load is
		// still pending.
		hideProgress();
		super.onPause();
	}

}
