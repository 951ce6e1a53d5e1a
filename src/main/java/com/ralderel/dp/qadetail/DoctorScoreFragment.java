/*
 * Shows a doctor's four scores and a paged list of patient comments. Scores start from the
 * fragment arguments and are refetched from "BusinessSvr", with replies arriving in
 * onMessageReceived keyed by what. Scores are shown and the first comment page is requested only
 * after both onActivityCreated and a visible hint have occurred, whichever comes last. Comments
 * pile up in one JSONArray whose length drives the total label. startCount, advanced by each
 * page's row count, is the offset of the next pull-to-refresh request.
 */
package com.ralderel.dp.qadetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.helper.DateFormatter;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorScoreFragment extends BaseFragment {

	private static final int REQ_GET_DOCTORSCORE = 5001;
	private static final int REQ_GET_COMMENT_LIST = 6001;

	/**
	 * Together with argsLoaded this gates refreshIfReady. argsLoaded is cleared after one refresh,
	 * so later visibility changes do nothing until onActivityCreated runs again.
	 */
	private boolean visibleHint = false;
	private boolean argsLoaded = false;
	private String doctorId;
	private String averageScore;
	private String abilityScore;
	private String attitudeScore;
	private String responseScore;

	private TextView scoreText;
	private TextView helpfulText;
	private TextView attitudeText;
	private TextView responseText;
	private TextView countText;
	private RatingBar scoreBar;
	private RatingBar helpfulBar;
	private RatingBar attitudeBar;
	private RatingBar responseBar;

	private JSONArray comments;
	private CommentAdapter adapter;

	private Date lastRequestTime;
	private Activity activity;
	/**
	 * Offset of the next comment page, equal to the rows received since the last reload.
	 */
	private int startCount = 0;
	private PullToFreshLayoutList pullLayout;
	private ListView commentList;

	/**
	 * These bundle keys must match the ones read in readArguments.
	 */
	public static DoctorScoreFragment newInstance(String code, String avgScore,
			String abilityScore, String attiScore, String respScore) {

		DoctorScoreFragment fragment = new DoctorScoreFragment();
		Bundle bundle = new Bundle();
		bundle.putString("DoctorId", code);
		bundle.putString("AverageScore", avgScore);
		bundle.putString("AbilityScore", abilityScore);
		bundle.putString("ResponseScore", respScore);
		bundle.putString("AttitudeScore", attiScore);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Keeps the previous values when the result, its "DoctorScore" rows or the first row is
	 * missing; a present row with absent keys yields empty strings.
	 */
	private void applyScoreResult(TransDataResult result) {
		if (result != null) {
			JSONArray rows = result.getRows("DoctorScore");
			if (rows != null) {
				JSONObject row = rows.optJSONObject(0);
				if (row != null) {
					this.averageScore = row.optString("AverageScore");
					this.abilityScore = row.optString("AbilityScore");
					this.attitudeScore = row.optString("AttitudeScore");
					this.responseScore = row.optString("ResponseScore");
				}
			}
		}

		// Only the average is checked for emptiness. Each score is parsed as a float and halved
		// for its bar, so "9.0" shows as 4.5 stars, and a non-numeric value throws.
		if (!JsonHelper.isEmpty(this.averageScore)) {
			scoreText.setText(averageScore);
			helpfulText.setText(abilityScore);
			attitudeText.setText(attitudeScore);
			responseText.setText(responseScore);
			scoreBar.setRating(Float.parseFloat(averageScore) / 2.0f);
			helpfulBar.setRating(Float.parseFloat(abilityScore) / 2.0f);
			attitudeBar.setRating(Float.parseFloat(attitudeScore) / 2.0f);
			responseBar.setRating(Float.parseFloat(responseScore) / 2.0f);
		}
	}

	private void refreshIfReady() {
		displayScores();
		// Cleared so that the same view setup refreshes only once.
		argsLoaded = false;
	}

	@Override
	protected void onMessageReceived(Message2 msg) {
		super.onMessageReceived(msg);

		if (msg.what == REQ_GET_DOCTORSCORE) {
			applyScoreResult(msg.getSendData());
		} else if (msg.what == REQ_GET_COMMENT_LIST) {
			// Comment pages are read from the "DiagScoreDetail" rows of the reply.
			appendComments(msg.getSendData().getRows("DiagScoreDetail"));
		} else if (msg.what == 2) {
			applyScoreResult(null);
		}
	}

	private void readArguments() {
		activity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			doctorId = bundle.getString("DoctorId");
			averageScore = bundle.getString("AverageScore");
			abilityScore = bundle.getString("AbilityScore");
			attitudeScore = bundle.getString("AttitudeScore");
			responseScore = bundle.getString("ResponseScore");
		}
		argsLoaded = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		readArguments();
		bindViews();
		// Covers a visible hint that arrived before the views existed; the other order is handled
		// in setUserVisibleHint.
		if (visibleHint && argsLoaded) {
			refreshIfReady();
		}
	}

	private void requestDoctorScore() {
		StringBuilder sendInfo = new StringBuilder();
		sendInfo.append("{");
		sendInfo.append("\"downDoctorScore\":{");
		// The JSON is built by hand, with doctorId inserted as is between quotes.
		sendInfo.append("\"DoctorCode\":\"").append(doctorId).append("\",");
		sendInfo.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(new Date(ConvertUtils
						.addFieldDate(Calendar.DATE, -100))));
		sendInfo.append("}");
		sendInfo.append("}");
		this.requestData(REQ_GET_DOCTORSCORE, "BusinessSvr",
				sendInfo.toString(), true);
	}

	/**
	 * Score views are looked up in the activity and the list in the fragment's own view; the list
	 * stays hidden until a non-empty first page arrives.
	 */
	private void bindViews() {
		scoreText = (TextView) activity
				.findViewById(ResourceIds.ViewIds.comment_txt_score);
		helpfulText = (TextView) activity
				.findViewById(ResourceIds.ViewIds.comment_txt_helpful);
		attitudeText = (TextView) activity
				.findViewById(ResourceIds.ViewIds.comment_txt_attitude);
		responseText = (TextView) activity
				.findViewById(ResourceIds.ViewIds.comment_txt_response);
		scoreBar = (RatingBar) activity
				.findViewById(ResourceIds.ViewIds.comment_rb_score);
		helpfulBar = (RatingBar) activity
				.findViewById(ResourceIds.ViewIds.comment_rb_helpful);
		attitudeBar = (RatingBar) activity
				.findViewById(ResourceIds.ViewIds.comment_rb_attitude);
		responseBar = (RatingBar) activity
				.findViewById(ResourceIds.ViewIds.comment_rb_response);
		countText = (TextView) activity
				.findViewById(ResourceIds.ViewIds.comment_txt_number);
		pullLayout = (PullToFreshLayoutList) getView().findViewById(
				ResourceIds.ViewIds.doctor_score_list);
		commentList = pullLayout.getRefreshListView();
		commentList.setVerticalScrollBarEnabled(false);
		pullLayout.setVisibility(View.GONE);
		pullLayout.setOnPullFreshListener(refreshListener);

		// Each view setup fetches the scores once, independent of the visibility gate.
		requestDoctorScore();
	}

	private void displayScores() {
		if (!JsonHelper.isEmpty(averageScore)) {
			scoreText.setText(averageScore);
			helpfulText.setText(abilityScore);
			attitudeText.setText(attitudeScore);
			responseText.setText(responseScore);
			scoreBar.setRating(Float.parseFloat(averageScore) / 2.0f);
			helpfulBar.setRating(Float.parseFloat(abilityScore) / 2.0f);
			attitudeBar.setRating(Float.parseFloat(attitudeScore) / 2.0f);
			responseBar.setRating(Float.parseFloat(responseScore) / 2.0f);
		}

		// Starts a new comment session: ReqTime is fixed to now and paging restarts at zero.
		lastRequestTime = new Date();
		reloadComments();
	}

	/**
	 * Asks for AppConfig.pageSize rows starting at startCount, stamped with lastRequestTime.
	 */
	private void requestComments() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"qryDiagScoreByDoctorCode\":{");
		sb.append("\"DoctorCode\":\"").append(doctorId).append("\",");
		sb.append("\"StartCount\":").append(startCount).append(",");
		sb.append("\"ScoreType\":\"").append("").append("\",");
		sb.append("\"Val\":").append(0).append(",");
		sb.append("\"RetCount\":").append(AppConfig.pageSize).append(",");

		sb.append("\"ReqTime\":")
				.append(ConvertUtils.Date2Json(lastRequestTime));

		sb.append("}");
		sb.append("}");

		requestData(REQ_GET_COMMENT_LIST, "BusinessSvr",
				sb.toString(), true);
	}

	protected void appendComments(JSONArray rows) {
		boolean newList = false;

		// A null array marks the first page since a reload, which builds the adapter instead of
		// notifying it.
		if (comments == null) {
			comments = new JSONArray();
			newList = true;
		}
		if (rows != null) {
			int count = rows != null && rows.length() > 0 ? rows.length() : 0;

			// Example: with a page size of 20, a full first page moves startCount from 0 to 20, so
			// the next pull asks from row 20.
			startCount += count;

			for (int i = 0; i < count; i++) {
				JSONObject row = rows.optJSONObject(i);
				comments.put(row);
			}
		}

		if (newList) {
			showCommentList();
		} else {
			adapter.notifyDataSetChanged();
			pullLayout.finishPulling();
		}

		// The total shown is the number of comments loaded so far, not a server count.
		countText.setText(activity
				.getString(ResourceIds.StringIds.dp__ask_comment_total)
				+ comments.length()
				+ activity
						.getString(ResourceIds.StringIds.dp__ask_comment_num));
		refresh();
	}

	/**
	 * Clears paging and the loaded comments so that the next reply is treated as a first page.
	 */
	protected void reloadComments() {
		((TextView) activity.findViewById(ResourceIds.ViewIds.comment_empty))
				.setVisibility(View.GONE);
		this.showPage(ResourceIds.StringIds.dp__data_loading);
		startCount = 0;
		comments = null;
		requestComments();
	}

	@SuppressLint("SimpleDateFormat")
	protected void showCommentList() {
		// An empty first page shows the empty label instead of the list.
		if (comments != null && comments.length() > 0) {
			adapter = new CommentAdapter(
					activity,
					ResourceIds.LayoutIds.comment_list_item,
					comments,
					new String[] { "AverageScore", "ValuatorName", "TS_Create",
							"Evaluation" },
					new int[] { ResourceIds.ViewIds.commentlist_item_score,
							ResourceIds.ViewIds.commentlist_item_name,
							ResourceIds.ViewIds.commentlist_item_date,
							ResourceIds.ViewIds.commentlist_item_content });
			commentList.setAdapter(adapter);
			pullLayout.setVisibility(View.VISIBLE);
			pullLayout.setVisibility(View.VISIBLE);
		} else {
			pullLayout.setVisibility(View.GONE);
			TextView emptyView = (TextView) activity
					.findViewById(ResourceIds.ViewIds.comment_empty);
			emptyView.setVisibility(View.VISIBLE);
			emptyView
					.setText(ResourceIds.StringIds.dp__comment_list_empty);
		}
		pullLayout.finishPulling();
	}

	/**
	 * Binds one comment row, reading the fields in the order given to the constructor: score,
	 * valuator, create time, text.
	 */
	private class CommentAdapter extends JsonListAdapter {
		public CommentAdapter(Context context, int layout, JSONArray data,
				String[] splash, int[] namespace) {
			super(context, layout, data, splash, namespace);
		}

		@Override
		public void bindView(View view, Context context, JSONObject item,
				int position) {
			View[] holder = (View[]) view.getTag();

			// Scores are halved as in the header bars; a missing or non-numeric score throws here.
			float score = Float.parseFloat(item.optString(fieldNames[0]));
			((RatingBar) holder[0]).setRating(score / 2.0f);

			// hide all but the first character of the valuator's name
			String name = item.optString(fieldNames[1]);
			((TextView) holder[1]).setText(JsonHelper.maskString(name, 1,
					name.length(), '*'));

			// Dates from today show as HH:mm, others as MM-dd.
			String createdTime = item.optString(fieldNames[2]);
			Date d = ConvertUtils.Json2Date(createdTime);
			createdTime = DateFormatter.formatMessageTime(d);
			((TextView) holder[2]).setText(createdTime);

			String comment = item.optString(fieldNames[3]);
			// An empty comment shows a placeholder string.
			if (!JsonHelper.isEmpty(comment)) {
				((TextView) holder[3]).setText(comment);
			} else {
				((TextView) holder[3])
						.setText(ResourceIds.StringIds.dp__ask_comment_empty);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.comment_list_page,
				container, false);
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		visibleHint = visible;
		// Refreshes here when the views were set up before this hint became true.
		if (argsLoaded && visibleHint) {
			refreshIfReady();
		}
	}

	/**
	 * Pulling to refresh fetches the next page and appends it rather than reloading; loading more
	 * does nothing.
	 */
	protected BasePullToFreshLayout.OnPullFreshListener refreshListener = new BasePullToFreshLayout.OnPullFreshListener() {

		@Override
		public void onLoad(BasePullToFreshLayout layout) {
		}

		@Override
		public void onRefresh(BasePullToFreshLayout layout) {
			requestComments();
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result restarts the comment list from row zero; the scores are not refetched.
		if (resultCode == Activity.RESULT_OK) {

			lastRequestTime = new Date();
			reloadComments();
		}
	}
}
