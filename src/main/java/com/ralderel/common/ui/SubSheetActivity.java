/*
 * Base screen for a parent sheet that lists its sub-sheet rows in a grid, lets the user open, add,
 * audit or delete them, and moves between neighbouring sheets. onCreate sets up the layout and
 * repository, and subclasses then call initViews, which reads parameters from the saved state or
 * the launching Intent. Loading goes through loadDataAsync, which posts message 20; handleMessage2
 * runs queryDetails and refreshSheetState, which binds the adapter, derives the overall audit
 * status from the rows and updates the audit buttons. The fields sheetId, bizTime, addNewFlag and
 * status are shared by every step and are rewritten by navigation, adding and auditing before each
 * reload.
 */
package com.ralderel.common.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.R;
import com.ralderel.common.adapter.CursorRowAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class SubSheetActivity extends BaseActivity {
  /**
   * Toolbar action codes; each must equal the String tag of a child of the footer panel so that
   * handleButton can match it.
   */
  protected static String KEY_MORE = "MOREBTN";
  protected static String KEY_PRE = "PRE";
  protected static String KEY_NEXT = "NEXT";
  protected static String KEY_ADD = "ADDNEW";
  protected static String KEY_AUDIT = "AUDIT";
  protected static String KEY_AUDIT2 = "AUDIT2";
  protected static String KEY_DELETE = "DELETE";

  /**
   * Footer buttons keyed by their tag; if two children share a tag, the later one replaces the
   * earlier.
   */
  protected HashMap<String, View> subViews;
  protected ViewGroup auditPanel;  
  protected TextView bizTimeView;
  protected TextView nameView;
  protected TextView statusView;
  protected GridView itemGrid;
  protected Cursor sheetCursor;
  protected DateRangePickerDialog datePicker;
  /**
   * Grid position to highlight; -1 means no row, and it is reapplied after every rebind.
   */
  private int selectedPos = -1;
  protected ViewGroup topPanel;
  protected BaseGlobal app;
  protected SheetRepository sheetService;

  // 界面变量
  protected String keyValue;
  protected String callFrom;
  protected String sheetId;
  protected String sheetCode;
  protected String sheetName;
  protected Date bizTime;
  /**
   * 1 while the sheet is new and unsaved; cleared once a loaded row has an ID or when navigating
   * to an existing sheet.
   */
  protected int addNewFlag;
  /**
   * Audit status: -1 no signatures, 0 unaudited, 1 and 2 fully audited at the first and second
   * button level, 10 and 11 partly audited, as computed in refreshSheetState.
   */
  protected int status;
  protected String needCheck;
  protected String opUpdate;
  protected String opCreate;
  protected boolean dataChanged;
  // 全局变量
  protected int pendingCount;
  /**
   * True from loadDataAsync until refreshSheetState ends; toolbar clicks are ignored meanwhile.
   */
  protected boolean loading;
  protected boolean editable;

  // 初始条件
  protected abstract Cursor queryDetails(String KeyValue, String SheetCode,
      String SheetID);

  /**
   * The date can only be changed on an editable sheet that is not at status 1 or 2.
   */
  protected void onBizTimeClick() {
    if (editable){
      if (!isAudited())
        showDatePicker ();
    }
  }

  /**
   * Needs bindAdapter to have set a CursorRowAdapter on the grid first; invalidating the data set
   * redraws every row so the highlight moves.
   */
  protected void setSelectedPosition(int pos_){
    selectedPos = pos_;
    CursorRowAdapter adp = (CursorRowAdapter) itemGrid.getAdapter();
    adp.setSelectedPosition(pos_);
    adp.notifyDataSetInvalidated();
  }

  /**
   * Starts the detail screen with request code 1, which onActivityResult checks for to reload the
   * list.
   */
  protected void openDetailSheet(int parentNew, int detailNew, String parentId, String detailId, String detailCode, String detailName,
      Long bizTime, double totalValue, String opUpdate, int status, String needCheck, String opCreate) {
    // 进入子表单流程,参数全部通过Intent传递
    Intent intent = newDetailIntent();
    Bundle extras = new Bundle();
    // 上级表单对应参数
    extras.putInt("AddParentNew", parentNew);
    extras.putInt("AddNew", detailNew);
    extras.putString("CallFrom", callFrom);
    extras.putString("KeyValue", keyValue);
    extras.putString("ParentID", parentId);
    // 子表单对应参数
    extras.putString("ID", detailId);
    extras.putString("SheetParentCode", sheetCode);
    extras.putString("SheetCode", detailCode);
    extras.putString("SheetName", detailName);
    extras.putLong("BizTime", bizTime);
    extras.putDouble("TotalValue", totalValue);
    extras.putString("OP_Update", opUpdate);
    // 判断上级表单是否需要设置状态
    if (this.status == 1){
      status = 1;  // 一级审批
    } else if (this.status == 2){
      status = 2; // 二级审批
    }
    extras.putInt("Status", status);
    extras.putString("NeedCheck", needCheck);
    extras.putString("OP_Create", opCreate);
    // 扩展更多参数
    fillIntentExtras(extras);
    intent.putExtras(extras);
    startActivityForResult(intent, 1);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    this.setContentView(R.layout.pub_gridviewlist);
    // Called before any message is posted; loadDataAsync and handleMessage2 depend on the same
    // handler.
    this.getHandler();
    app = (BaseGlobal) this.getApplication();
    sheetService = app.getDataSync().getCacheHelper();
  }

  /**
   * Subclasses must call this after onCreate; the bundle must be non-null, or the first getString
   * fails.
   */
  protected void initViews(Bundle savedInstanceState) {
    // 动态添加并初始化标题
    LayoutInflater inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.datalist_pnl_qry);
    inflater.inflate(R.layout.sheetdetail_pnl_filter, layoutHeader);
    layoutHeader.setVisibility(View.VISIBLE);
    layoutHeader.setBackgroundColor(getResources().getColor(
        R.color.listheader_bg));
    layoutHeader.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

    this.bizTimeView = (TextView) findViewById(R.id.patsheetdetail_date);
    this.bizTimeView.setText("");
    this.statusView = (TextView) findViewById(R.id.patsheetdetail_status);
    this.statusView.setText(" ");
    this.nameView = (TextView) findViewById(R.id.patsheetdetail_name);
    TextView patsheetdetail_total = (TextView) findViewById(R.id.patsheetdetail_total);
    patsheetdetail_total.setText(" ");
    // 获取测量表单分页列表
    this.itemGrid = (GridView) findViewById(R.id.datalist_gridview);
    this.itemGrid.setClickable(true);
    this.itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        onSheetItemClick(parent, view, position, id);
      }
    });
    // the toolbar buttons: each Button's tag is its action code
    auditPanel = (ViewGroup) findViewById(R.id.datalist_pnl_footer);
    subViews = new HashMap<String, View>();
    for (int i = 0; i < auditPanel.getChildCount(); i++) {
      View button = auditPanel.getChildAt(i);
      // The click listener reads the action code from this keyed tag slot and not from the plain
      // tag.
      button.setTag(R.string.view_tag_code, button.getTag());
      button.setOnClickListener(buttonClickListener);
      // The cast requires every footer child's tag to be a String.
      subViews.put((String) button.getTag(), button);
    }
    // 从恢复状态或取得照护事件参数
    Bundle bundle;
    if (savedInstanceState != null) {
      bundle = savedInstanceState;
    } else {
      bundle = this.getIntent().getExtras();
    }
    // 初始化界面参数
    callFrom = bundle.getString("CallFrom");
    keyValue = bundle.getString("KeyValue");
    sheetId = bundle.getString("ID");
    sheetCode = bundle.getString("SheetCode");
    sheetName = bundle.getString("SheetName");
    bizTime = new Date(bundle.getLong("BizTime"));
    addNewFlag = bundle.getInt("AddNew");
    status = bundle.getInt("Status");
    opUpdate = bundle.getString("OP_Update");
    needCheck = bundle.getString("NeedCheck");
    opCreate = bundle.getString("OP_Create");
    
    // 新增ID
    if ("".equals(sheetId)) {
      addNewFlag = 1;
    }

    if (addNewFlag == 1) {
      // A new sheet gets a fresh ID at once, so later queries and audits always have one.
      sheetId = DisplayUtils.newId();
      statusView.setText("新增 ");
    }
    this.nameView.setText(sheetName);
    showBizTime(bizTime);
    
    bizTimeView.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v) {
          onBizTimeClick();
        }
    });    
  }

  // 处理并更新数据
  @Override
  public void handleMessage2(Message msg) {
    // Drops a late message when the activity is closing, so no query runs against a dying screen.
    if (this.isFinishing()) {
      Log.d(app.getAppCode(), "PatSubSheetActivity except finish");
      return;
    }
    switch (msg.what) {
    case 20:
        // The previous cursor is closed before being replaced so it isn't leaked on each reload.
        if (sheetCursor != null)
          sheetCursor.close();
        // 加载主要数据和选择表.
        sheetCursor = queryDetails(keyValue, sheetCode, sheetId);
        hideLoading();
        refreshSheetState();
        break;
    default:
      super.handleMessage2(msg);
      break;
    }
  }

  protected void onSheetItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Column 0 being empty marks a placeholder row with no detail yet, so detailNew is 1; columns
    // 1, 2, 3, 8, 4, 6, 5, 7 and 9 fill detailId, detailCode, detailName, bizTime, totalValue,
    // opUpdate, status, needCheck and opCreate in that order.
    this.setSelectedPosition(position);
    Cursor cur = (Cursor) itemGrid.getItemAtPosition(position);
    int detailNew = (StringUtils.isNullOrEmpty(cur.getString(0)) ? 1 : 0);
    // A fully audited sheet (status 1 or 2) refuses new details but still opens existing ones.
    if ((this.isAudited()) && (detailNew == 1)){
      MessageDialogs.showToast(this, "表单已经完全审核，不能进行添加!");
      return;
    }
    openDetailSheet(addNewFlag, detailNew, sheetId, 
        ((detailNew == 1) ? "" : cur.getString(1)), cur.getString(2), cur.getString(3), 
        (detailNew == 1) ? DisplayUtils.serverTimeMillis() : cur.getLong(8), 
        cur.getDouble(4), cur.getString(6), cur.getInt(5), cur.getString(7),
        cur.getString(9)
    );
  }
  
  protected void setButtonText(String Key, String Text){
    View obj;
    // Does nothing before initViews builds the map, for an unknown key, or when the view is not a
    // Button.
    if (subViews == null) return;
    obj = subViews.get(Key);
    if ((obj == null) || !(obj instanceof Button)) return;
    ((Button) obj).setText(Text);
  }
  
  protected void setButtonEnabled(String Key, boolean Enabled){
    View button;
    if (subViews == null) return;
    button = subViews.get(Key);
    if (button == null) return;
    // The background is swapped along with the enabled flag, so disabled buttons also look
    // disabled.
    button.setEnabled(Enabled);
    button.setBackgroundDrawable(Enabled ? 
        getResources().getDrawable(R.drawable.pub_selector_green)  
        : getResources().getDrawable(R.drawable.pub_sharp_disabled));
  }
  
  protected void showBizTime(Date bizTime) {
    // Month-day and hour-minute on two lines; the year is not shown.
    this.bizTimeView.setText(ConvertUtils.getDate2Str(bizTime, "MM-dd\nHH:mm"));
  }  

  protected void setBizTimeLinkStyle(boolean enabled){
    if (enabled){
      bizTimeView.setTextColor(Color.BLUE);
      bizTimeView.getPaint().setUnderlineText(true);
      bizTimeView.setClickable(true);
    } else {
      bizTimeView.setTextColor(Color.BLACK);
      bizTimeView.getPaint().setUnderlineText(false);
      bizTimeView.setClickable(false);
    }
  }  
  
  protected void showDatePicker() {
    // The dialog is created once and reused; each call resets it to the current bizTime.
    if (datePicker == null)
      datePicker = new DateRangePickerDialog(this,
          new DateRangePickerDialog.OnRangeSelectedListener() {
            public void onCancelled(DateRangePickerDialog dialog) {}
            public void onConfirmed(DateRangePickerDialog dialog, int which,
                Date newBizDate, Date endDate) {
              confirmBizTimeChange(newBizDate);
            }
          });
    datePicker.setSecondsEnabled(true);
    datePicker.setDateTime(this.bizTime);
    datePicker.show2();
  }

  /**
   * 扩展Intent参数. 扩展此方法加入需要的参数.
   * @param extras
   */
  protected void fillIntentExtras(Bundle extras) {}

  protected void confirmBizTimeChange(final Date newBizTime) {
    // 提示是否修改事件偏差大于7天
    if (Math.abs(newBizTime.getTime() - bizTime.getTime()) > (7 * 24 * 60 * 60 * 1000)) {
      // The negative listener is null, so cancelling leaves bizTime unchanged.
      MessageDialogs.createConfirmDialog(this,
          "您修改的业务时间差异过大，是否继续？", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              changeBizTime(newBizTime);
            }
          }, null).show();
    } else {
      changeBizTime(newBizTime);
      return;
    }
  }

  protected void navigateSheet(boolean next) {
    // Looks up the sheet just before or after the current bizTime for the same key and sheet code;
    // columns 1, 4, 6 and 10 give ID, time, status and NeedCheck.
    Cursor c =
        sheetService.querySheetNeighbor(keyValue, bizTime.getTime(),
            sheetCode, next);
    if (c.getCount() == 0) {
      MessageDialogs.showToast(this, next ? "后面已没有表单!" : "前面已没有表单!");
    } else {
      c.moveToFirst();
      sheetId = c.getString(1);
      bizTime = new Date(c.getLong(4));
      addNewFlag = 0;
      status = c.getInt(6);
      needCheck = c.getString(10);
      this.showBizTime(bizTime);
      statusView.setVisibility(View.VISIBLE);
      // The grid is hidden and reloaded; refreshSheetState then recomputes status from the new
      // rows.
      resetListAndLoad();
    }
    // Closed in both branches, including when no neighbour is found.
    c.close();
  }

  /**
   * 点击工具栏按钮.
   * 
   * @param view
   * @param tag
   */
  protected boolean handleButton(View view, String tag) {
    // Stays true; the method returns false only when an audit or delete is refused, and then
    // onButtonHandled is skipped.
    boolean rt = true;
    // 上一份和下一份
    if (KEY_PRE.equals(tag)) {
      navigateSheet(false);
    } else if (KEY_NEXT.equals(tag)) {
      navigateSheet(true);
    } else if (KEY_ADD.equals(tag)) {
      addNew();
    } else if (KEY_AUDIT.equals(tag)) {
      // Level-1 audit needs an ID and a status other than 1 or 2.
      if ((StringUtils.isNullOrEmpty(this.sheetId)) || 
          (this.isAudited())){
          MessageDialogs.showAlert(this, "无法审核，该文书可能已审核。");
          return false;
      } else {
        sheetService.confirmSheet(1, "-1", this.sheetId,
            getAuditType(), app.getUserSession().getUserCode());
        // Status is set locally; the buttons keep their state until the next refreshSheetState.
        status = 1;  // 审核状态设置为1
        this.dataChanged = true;
      }
    } else if (KEY_AUDIT2.equals(tag)) {
      // Level-2 audit is refused only at status 2, so it is allowed from status 1.
      if ((StringUtils.isNullOrEmpty(this.sheetId)) || 
          (this.isSecondLevelAudited())){
          MessageDialogs.showAlert(this, "无法审核，该文书可能已审核。");
          return false;
      } else {
        sheetService.confirmSheet(2, "-1", this.sheetId,
            getAuditType(), app.getUserSession().getUserCode());
        status = 2;  // 审核状态设置为2
        this.dataChanged = true;
      }
    } else if (KEY_DELETE.equals(tag)) {
      // Deleting follows the same rule as the level-1 audit: refused once the sheet is at status 1
      // or 2.
      if ((StringUtils.isNullOrEmpty(this.sheetId)) || 
          (this.isAudited())){
          MessageDialogs.showAlert(this, "无法删除，该文书可能已审核。");
          return false;
      } else {
        sheetService.cancelSheet("-1", this.sheetId,
            getAuditType(), app.getUserSession().getUserCode());
        this.dataChanged = true;
      }
    }
    // Also runs for tags no branch matched, so subclasses can handle their own buttons here.
    onButtonHandled(view, tag); 
    return rt;
  }
  
  protected void resetListAndLoad() {
    // Hidden until bindAdapter makes the grid visible again after the reload.
    itemGrid.setVisibility(View.GONE);
    loadDataAsync();
  }

  protected void changeBizTime(Date newTime) {
    bizTime = newTime;
    showBizTime(bizTime);
    // A new sheet only changes in memory; an existing one is written through at once.
    if (this.addNewFlag != 1) {
      submitUpdate();
    }
  }

  /**
   * Writes one record with BizTime, ID and UpdateFlag 2 and an empty file list; on failure it
   * alerts, leaves dataChanged unset, and the new bizTime stays in memory.
   */
  private void submitUpdate() {
    try {
      // 开始修改
      ArrayList<ContentValues> valueList =
          new ArrayList<ContentValues>();
      ContentValues values = new ContentValues();
      valueList.add(values);
      values.put("BizTime", bizTime.getTime());
      values.put("ID", sheetId);
      values.put("UpdateFlag", 2);

      ArrayList<ContentValues> fileValues =
          new ArrayList<ContentValues>();
      app.getDataSync().getCacheHelper().saveSyncedRecords(valueList, fileValues);
      dataChanged = true;
    } catch (Exception ex) {
      MessageDialogs.showAlert(this, "修改失败,请联系管理员!\n" + ex.getMessage());
    }
  }
  /**
   * Hook for subclasses to veto a toolbar click; returning false skips handleButton.
   */
  protected boolean canHandleClick(View view, String tag) {
    return true;
  }

  protected void onButtonHandled(View view, String tag) {}

  /**
   * The thread only posts message 20; queryDetails runs later in handleMessage2 on the handler's
   * thread.
   */
  protected void loadDataAsync() {
    showLoading("获取数据...");
    loading = true;
    new Thread() {
      @Override
      public void run() {
        try {
          getHandler().sendEmptyMessage(20);
        } catch (Exception ex) {
          // loading is reset only if posting fails; otherwise refreshSheetState resets it.
          loading = false;
          Log.e(app.getAppCode(),
              "SubSheet QryData " + ex.getMessage());
        }
      }
    }.start();
  }

  // 单击按钮事件处理
  private View.OnClickListener buttonClickListener = new View.OnClickListener(){
    public void onClick(View view){
      if (loading) return;
      // Reads the code copied into the keyed tag slot in initViews.
      String tag = (String) view.getTag(R.string.view_tag_code);
      if (canHandleClick(view, tag)){
        handleButton(view, tag);
      }
    }
  };
  
  /**
   * Adds an audit icon to each row of the grid, based on its ID and level.
   */
  private static class SubSheetAdapter extends CursorRowAdapter {
    public SubSheetAdapter(Context ctx, int layoutId, Cursor cursor,
        String[] from, int[] to) {
      super(ctx, layoutId, cursor, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      super.bindView(view, context, cursor);
      // The row's tag holds the bound views in the order of the to array, so index 1 is the image
      // bound to the ID column.
      ImageView chk = (ImageView) ((View[]) view.getTag())[1];
      String Id = cursor.getString(this.columnIndices[1]);
      // Column 5 holds the row's audit level, the same column refreshSheetState counts.
      int auditLevel = cursor.getInt(5);
      // Rows without an ID get no icon but keep their space, since the view is made invisible and
      // not gone.
      if (!StringUtils.isNullOrEmpty(Id)) {
        // 使用图标标识
        if (auditLevel == 1){
          chk.setImageResource(R.drawable.pub_pic_audit_m);
        } else if (auditLevel == 2){
          chk.setImageResource(R.drawable.pub_pic_audit2_m);
        } else {
          chk.setImageResource(R.drawable.pub_pic_check_m);
        }
        chk.setVisibility(View.VISIBLE);
      } else {
        // Clearing the image keeps a recycled row from showing a previous row's icon.
        chk.setImageResource(0);
        chk.setVisibility(View.INVISIBLE);
      }
    }
  }

  protected void bindAdapter() {
    // Names, IDs and totals map in order onto the text, image and total views.
    CursorRowAdapter listAdapter =
        new SubSheetAdapter(this, R.layout.subsheet_item,
            sheetCursor, new String[] {
                "Name", "ID", "TotalValue"}, new int[] {
                R.id.subsheet_text, R.id.subsheet_img_chk,
                R.id.subsheet_total});
    itemGrid.setAdapter(listAdapter);
    listAdapter.setSelectedBackgroundRes(
        R.drawable.pub_listitem_sharp_bg, 0);
    // 显示列表,选择行
    itemGrid.setVisibility(View.VISIBLE);
    // Restores the earlier highlight after the cursor is replaced.
    this.setSelectedPosition(selectedPos);
  }

  protected void refreshSheetState() {
    bindAdapter();
    // 新增后, 查找一行判断是否有内容.
    if (this.addNewFlag == 1) {
      sheetCursor.moveToFirst();
      while (!sheetCursor.isAfterLast()) {
        if (!StringUtils.isNullOrEmpty(sheetCursor.getString(1))) {
          statusView.setText("");
          addNewFlag = 0;
          break;
        }
        sheetCursor.moveToNext();
      }
      if (addNewFlag == 1) {
        statusView.setText("新增 ");
      }
    }
    int pass3Count = 0;  // 三级审核标准
    int pass2Count = 0;  // 二级审核标准
    int signedCount = 0; //签名数量
    // 计算总的检查状态
    sheetCursor.moveToFirst();
    while (!sheetCursor.isAfterLast()) {
      if (!StringUtils.isNullOrEmpty(sheetCursor.getString(1))) {
          if (sheetCursor.getInt(5) == 1){
            pass2Count ++;
          } else if (sheetCursor.getInt(5) == 2){
            pass3Count ++;
          }
          if (sheetCursor.getInt(7) > 0){
            signedCount ++;
          }
      }
      sheetCursor.moveToNext();
    }
    
    // 判断当前状态
    pendingCount = signedCount - (pass2Count + pass3Count);
    // 状态, -1未有签名, 0未审核, 10部分二级审核, 11二级部分三级审核, 1二级审核(三级未审核)
    // 2三级审核
    if (signedCount == 0){ // 未有签名，未审核或不需要审核
      status = -1;
    } else if (pass2Count + pass3Count == 0){ // 全部未审核
      status = 0;
    } else if ((pass3Count == 0) && (signedCount == pass2Count)){ // 一级审核全部通过
      status = 1;
    }else if (signedCount == pass3Count){ // 二级审核全部通过
      status = 2;
    } else if (pass2Count > 0){ // 二级审核部分通过
      status = 10;
    } else {
      status = 11; // 三级审核部分通过
    }
    // Runs last, so the buttons reflect the status just computed before clicks are allowed again.
    updateAuditButtons();
    loading = false;
  }
  
  /**
   * Subclasses override this to open their own detail screen; openDetailSheet uses the Intent it
   * returns.
   */
  protected Intent newDetailIntent() {
    return new Intent(this, SheetDetailBase.class);
  }

  protected void hideTopPanel() {
    if (topPanel != null)
      topPanel.setVisibility(View.GONE);
  }
  
  /**
   * Passed to every confirm and cancel call; subclasses override it for a different audit type.
   */
  protected int getAuditType(){
    return 1;
  }
  
  /**
   * The partial states 10 and 11 do not count as audited, so adding and deleting stay allowed.
   */
  protected boolean isAudited(){
    return (this.status == 1) || (this.status == 2);
  }

  @Override
  protected void closeActivity() {
    hideTopPanel();
    // The caller gets RESULT_OK with the sheet ID only after something was saved, audited, deleted
    // or returned from a detail.
    if (dataChanged) {
      Intent intent = new Intent();
      intent.putExtra("SheetID", this.sheetId);
      this.setResult(RESULT_OK, intent);
    }
    finish();
  }
  
  protected boolean isSecondLevelAudited(){
    return this.status == 2;
  }

  protected void addNew() {
    this.hideTopPanel();
    // A new sheet gets a fresh ID and the server's current time; its status goes back to 0 until
    // the reload recomputes it.
    sheetId = DisplayUtils.newId();
    statusView.setText("新增");
    bizTime = DisplayUtils.serverNow();
    addNewFlag = 1;
    status = 0;
    this.showBizTime(bizTime);
    resetListAndLoad();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from openDetailSheet, which uses code 1, trigger a reload.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        dataChanged = true;
        resetListAndLoad();
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    // Releases the current grid cursor; nulling it makes a late message skip the close in
    // handleMessage2.
    if (sheetCursor != null)
      sheetCursor.close();
    sheetCursor = null;
    super.onDestroy();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // OP_Update and OP_Create are not saved, so after a restore initViews reads them as null.
    outState.putString("CallFrom", callFrom);
    outState.putString("KeyValue", keyValue);
    outState.putString("ID", sheetId);
    outState.putString("SheetCode", sheetCode);
    outState.putString("SheetName", sheetName);
    outState.putLong("BizTime", bizTime.getTime());
    outState.putInt("AddNew", addNewFlag);
    outState.putInt("Status", status);
    outState.putString("NeedCheck", needCheck);
  }
  
  protected void updateAuditButtons(){
    // 初始化审核按钮,如果审核时禁用被锁定的或者未配置的按钮状态
    if (!"1".equals(needCheck)){ //不需要审核, 全部禁用
      setButtonText(KEY_AUDIT, "不需审核");
      setButtonEnabled(KEY_AUDIT, false);
      setButtonText(KEY_AUDIT2, "3级审核");
      setButtonEnabled(KEY_AUDIT2, false);
    } else if (status == -1){  // 未有签名
      setButtonText(KEY_AUDIT, "无需审核");
      setButtonEnabled(KEY_AUDIT, false);
      setButtonText(KEY_AUDIT2, "3级审核");
      setButtonEnabled(KEY_AUDIT2, false);
    } else if (status == 0){ // 未审核
      setButtonText(KEY_AUDIT, "2级审核");
      setButtonEnabled(KEY_AUDIT, true);
      setButtonText(KEY_AUDIT2, "3级审核");
      setButtonEnabled(KEY_AUDIT2, false);
    } else if (status == 1){ // 二级审核通过
      setButtonText(KEY_AUDIT, "2级已审");
      setButtonEnabled(KEY_AUDIT, false);
      setButtonText(KEY_AUDIT2, "3级审核");
      setButtonEnabled(KEY_AUDIT2, true);
    } else if (status == 2){ // 三级审核通过, 禁用按钮
      setButtonText(KEY_AUDIT, "2级已审");
      setButtonEnabled(KEY_AUDIT, false);
      setButtonText(KEY_AUDIT2, "3级已审");
      setButtonEnabled(KEY_AUDIT2, false);
    } else if (status == 10){  // 二级审核部分通过
      setButtonText(KEY_AUDIT, "2级部分");
      setButtonEnabled(KEY_AUDIT, true);
      setButtonText(KEY_AUDIT2, "3级审核");
      setButtonEnabled(KEY_AUDIT2, false);
    } else if (status == 11){ // 三级审核部分通过
      setButtonText(KEY_AUDIT, "2级已审");
      setButtonEnabled(KEY_AUDIT, false);
      setButtonText(KEY_AUDIT2, "3级部分");
      setButtonEnabled(KEY_AUDIT2, true);
    }
    if (auditPanel != null)
      auditPanel.setVisibility((this.addNewFlag == 1) ? 8 : 0);  // 审核按钮
  }
}
