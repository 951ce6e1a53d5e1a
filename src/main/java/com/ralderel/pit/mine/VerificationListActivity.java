/*
 * Lists the current patient's binding status for three modules: MJ, TJ and ZY. Each module gets a
 * card built from the first row that settings.queryPatBinds returns for the current user code and
 * patient account. execute() comes from ActionCallback and rebuilds the cards only when the
 * account changed since the last rebuild or the "BIND" flag is set. Tapping a card opens
 * PatBindActivity for that module, and an OK result rebuilds the list.
 */
package com.ralderel.pit.mine;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.model.ActionCallback;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

/**
 * 患者绑定状态列表页面
 */
public class VerificationListActivity extends BaseActivity implements
        ActionCallback {

    /**
     * Created in onInitListeners; refreshItems clears it and adds one card per module.
     */
    private LinearLayout contentLayout3 = null;
    // 最后一次刷新时的患者账户编号
    private String lastAccountId = "";
    // 点击项的监听事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the module code set in addItem, so the bind page opens for the tapped
            // card's module.
            Object tag = v.getTag();
            if (tag != null) {
                openBindPage(tag.toString());
            }
        }
    };
    private int requestCode = 100;

    /**
     * 添加一个验证项
     */
    private void addItem(String module) {
        View item = inflater.inflate(R.layout.user_verification_item, null);
        TextView labelTxt = (TextView) item
                .findViewById(R.id.verification_title_lbl);
        TextView statusTxt = (TextView) item
                .findViewById(R.id.verification_title_status);
        TextView nameTxt = (TextView) item
                .findViewById(R.id.verification_item_val_name);
        TextView cardTxt = (TextView) item
                .findViewById(R.id.verification_item_val_card);
        TextView otherLabel = (TextView) item
                .findViewById(R.id.verification_item_lbl_other);
        TextView otherTxt = (TextView) item
                .findViewById(R.id.verification_item_val_other);

        String labelString = "";
        String otherLable = "";
        String cardNo = "";
        String hospitalizedNo = "";
        String patName = "";
        // Each card stays "unbound" with empty fields unless a matching row has Status 1.
        String patStatus = getString(R.string.verify_l_unbind);

        Cursor cursor = this.settings.queryPatBinds(
                appGlobal.getUserCode(), appGlobal.getPatAccountId(),
                module);

        if (cursor != null) {
            // Only the first row is read. An empty cursor leaves the defaults, and the cursor is
            // closed in both cases.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cardNo = cursor.getString(cursor
                        .getColumnIndex("CardNo"));
                hospitalizedNo = cursor.getString(cursor
                        .getColumnIndex("Zyh"));
                patName = cursor.getString(cursor
                        .getColumnIndex("Name"));
                if (cursor.getInt(cursor.getColumnIndex("Status")) == 1)
                    patStatus = getString(R.string.verify_l_bind);
            }
            cursor.close();
        }

        // A module other than MJ, ZY or TJ gets empty labels but still receives a card.
        if ("MJ".equals(module)) {// 门急诊模块
            labelString = getString(R.string.verify_l_mj_info);
            otherLable = getString(R.string.verify_l_mj_no);
        } else if ("ZY".equals(module)) {// 住院模块
            labelString = getString(R.string.verify_l_zy_info);
            otherLable = getString(R.string.verify_l_zy_no);
        } else if ("TJ".equals(module)) {// 体检模块
            labelString = getString(R.string.verify_l_tj_info);
            otherLable = getString(R.string.verify_l_tj_no);
        }

        labelTxt.setText(labelString);
        otherLabel.setText(otherLable);
        otherTxt.setText(hospitalizedNo);
        cardTxt.setText(cardNo);
        nameTxt.setText(patName);
        statusTxt.setText(Html.fromHtml(patStatus));

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each card takes the full width and its
        // natural height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                -2);

        params.topMargin = (int) getResources().getDimension(
                R.dimen.margin_normal);
        item.setTag(module);
        item.setOnClickListener(itemClickListener);
        this.contentLayout3.addView(item, params);
    }

    @Override
    public void execute() {
        // Example: lastAccountId is "" and the current account is "A1", so the list rebuilds and
        // "A1" is stored. A later call with "A1" and the flag false does nothing.
        if (!appGlobal.getPatAccountId().equals(this.lastAccountId)
                || this.appGlobal
                .getFlag("BIND")) {
            this.lastAccountId = appGlobal
                    .getPatAccountId();
            // The flag is cleared before rebuilding, so one setting of "BIND" causes exactly one
            // refresh.
            this.appGlobal.putFlag(
                    "BIND", false);
            // 刷新内容
            refreshItems();
        }
    }

    /**
     * 跳转患者绑定或解绑页面
     */
    protected void openBindPage(String module) {
        Intent intent = new Intent(this, PatBindActivity.class);
        intent.putExtra("Module", module);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        View layout = inflater.inflate(R.layout.verification_listpage, null);
        contentLayout3 = (LinearLayout) layout
                .findViewById(R.id.verification_content);
        addContent(layout);
    }

    /**
     * 刷新内容
     */
    protected void refreshItems() {
        // The container is cleared first so repeated refreshes do not stack duplicate cards. Cards
        // are then added in the order MJ, TJ, ZY.
        this.contentLayout3.removeAllViews();
        addItem("MJ");
        addItem("TJ");
        addItem("ZY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the bind page started by openBindPage triggers a rebuild;
        // cancelled or unrelated results leave the list as it is.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            refreshItems();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, false);
    }

}
