/*
 * Shows one drug's description HTML, titled with the drug name from the intent. The title bar gets
 * a home button and a back button that exits. onInitListeners calls loadDrugDetail, which shows
 * progress and requests operation 20 through dataHelper; both loader callbacks only post to
 * messageHandler. The handler hides progress and renders the DrugGet rows when code 20 carries a
 * nonzero return code. In every other case it re-posts itself a code 2 message, which loads an
 * empty description.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrugDetailActivity extends HtmlContentActivity
{
	/* 引用控件 */
	private WebView descWeb;
	
	/* 制品详情 */
	protected JSONObject drugJson=null;
	
	/* 制品名称 */
	private String drugName="";
	/* 制品编码 */
	private String drugCode="";
	
	/**
	 * 处理加载消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 如果页面已退出
			if (isFinishing())
				return;
			
			// 隐藏进度条，并处理结果
			hideProgress();
			switch (msg.what)
			{
			case 2:
				// 这里处理错误消息的回调
				showDrugIntroduce((JSONArray) null);
				break;
			case 20:
				// This default stands when no result object arrived; a zero return code replaces
				// it with the server message.
				String errMsg = getString(R.string.load_empty);
				if (msg.obj != null)
				{
					TransDataResult result = (TransDataResult) msg.obj;
					if (result.getRet()!=0)
					{
						JSONArray ja = result.getRows("DrugGet");
						showDrugIntroduce(ja);
						// Returning here skips the error re-post below.
						return;
					}
					else
						errMsg = result.getMsg();
				}
				
				// 作为错误消息处理
				messageHandler.obtainMessage(2, new AppException(errMsg)).sendToTarget();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取数据成功回调消息处理
	 */
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener()
	{
		@Override
		public void onResult(int opCode, TransDataResult result)
		{
			// The opCode 20 from loadDrugDetail becomes msg.what and selects case 20.
			messageHandler.obtainMessage(opCode, result).sendToTarget();
		}
	};
	
	/**
	 * 获取数据错误回调消息处理
	 */
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener()
	{
		@Override
		public void onError(int opCode, Exception e)
		{
			// Loader errors enter handleMessage as code 2, the same path used for failed results.
			messageHandler.obtainMessage(2, new AppException(e)).sendToTarget();
		}
	};
	
	/**
	 * 加载
	 */
	@Override
	protected void loadContent()
	{
		addContent(inflater.inflate(R.layout.drugdetail_page, null));
		descWeb = (WebView) findViewById(R.id.drugdetail_web_desc);
		configureView(descWeb);
	}
	
	/**
	 * 显示制品详情
	 * @param ja
	 */
	protected void showDrugIntroduce(JSONArray ja)
	{
		String drugDesc="";
		// A null or empty array leaves drugDesc as "", so loadHtml loads an empty page instead of
		// stale text; for rows, only the first one is shown.
		if (ja != null && ja.length()>0)
		{
			drugJson = ja.optJSONObject(0);
			drugDesc = drugJson.optString("Introduce");
		}
		
		// 加载描述
		loadHtml(descWeb, drugDesc);
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	protected void onInitViews()
	{
		super.onInitViews();
		// Title bar views are looked up by string keys such as BTN_OK and BTN_BACK rather than by
		// resource ids.
		Button okButton = (Button) this.titleBar.getView("BTN_OK");
		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到主页
				Intent intent = new Intent(DrugDetailActivity.this, HospMainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing home instance,
				// including this one, instead of stacking a new home screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				// 应用动画
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		
		View backBtn = titleBar.getView("BTN_BACK");
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 退出
				exit();
			}
		});
	}
	
	/**
	 * 初始化参数
	 */
	@Override
	protected void onInitData()
	{
		super.onInitData();
		Intent intent = getIntent();
		// Missing extras make these null and replace the "" defaults; TextView shows a null title
		// as empty text.
		drugName = intent.getStringExtra("Name");
		drugCode = intent.getStringExtra("Code");
		
		// 设置标题
		TextView title = (TextView) titleBar.getView("TXT_TITLE");
		title.setText(drugName);
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void onInitListeners()
	{
		super.onInitListeners();
		
		// 加载制品详情
		loadDrugDetail();
	}

	//--------------------------------------
	// 网络通信
	//--------------------------------------
	/**
	 * 加载制品详情
	 */
	protected void loadDrugDetail()
	{
		// 显示加载中状态
		showProgress(R.string.load_loading);
		
		StringBuffer sbInput = new StringBuffer("{");
		sbInput.append("\"qryMDDrugDetail\":{");
		// The code is placed between quotes as is; code D01 gives
		// {"qryMDDrugDetail":{"Code":"D01"}}.
		sbInput.append("\"Code\":\"").append(drugCode).append("\"");
		sbInput.append("}}");
		
		dataHelper.fetchData(20, "qryMDDrugDetail", sbInput.toString(), resultCallback, errorCallback, false);
	}
}
