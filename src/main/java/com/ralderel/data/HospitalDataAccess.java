/*
 * Reads and writes the app's SQLite tables for a multi-tenant hospital client: exam orders and the
 * accounts linked to them, patient accounts and bindings, cure records and lab or imaging reports,
 * doctor and department lookups, bookings, messages, and category/code configuration values. Most
 * queries filter on the shared static DisplayUtils.tenantId, so it must hold the active tenant
 * before any call. Each query builds its SQL with ? placeholders and fills an argument list in the
 * same order as those placeholders. Methods that return a Cursor leave it open for the caller to
 * close, while the JSONArray and scalar helpers read the cursor and close it themselves. Several
 * parameters treat the string "-1" as "no filter".
 */
package com.ralderel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.media.DataCache;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Declares no fields. Every method gets its database through the inherited getDbHelper, and the
 * cursor-to-JSON, tenant-time and tenant-basic helpers it calls also come from DbConfigStore.
 */
public class HospitalDataAccess extends DbConfigStore {

    public HospitalDataAccess(AppGlobal appGlobal) {
        super(appGlobal);
    }


    public Cursor queryExamineItems(String itemCode) {
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select ItemCode, Name, Color, ImgPath, Describe ")
                .append(" From ").append("ExamineItemSpec")
                .append(" Where TenantID = ? ");
        args.add(DisplayUtils.tenantId);
        // A null or empty itemCode leaves only the tenant filter, so every item spec for the
        // tenant is returned. Otherwise at most the rows for that code are returned.
        if (!StringUtils.isNullOrEmpty(itemCode)) {
            sql.append(" and ItemCode = ? ");
            args.add(itemCode);
        }
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }


    /**
     * Returns the notices of the single most specific Category_PkgCode group that matches. The
     * subquery gathers the candidate keys "*_*", "<category>_*" and "<category>_<pkg>", sorts them
     * descending and keeps one. For category "A" and pkg "P", "A_P" sorts above "A_*" because 'P'
     * is above '*', and both sort above "*_*". This choice of the most specific key only holds
     * while codes begin with characters that sort above '*'.
     */
    public Cursor queryExamineNotice(String orderCategory, String pkgCode) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT Reserved1, Reserved2 ")
                .append(" From ExamineNotices")
                .append(" where TenantID = ? AND Category || '_' || PkgCode =( ")
                .append(" SELECT DISTINCT  Category ||'_'|| PkgCode ")
                .append(" From ExamineNotices")
                .append(" where ((Category = '*' AND PkgCode = '*') ")
                .append(" OR (Category = ? AND PkgCode = '*') ")
                .append(" OR ( Category = ? AND PkgCode = ?)) ")
                .append(" AND TenantID = ? ")
                .append(" ORDER BY Category ||'_'|| ")
                .append(" PkgCode DESC limit 1)");
        // The tenant appears twice because the outer query and the subquery each filter on it. The
        // category is bound once for each of its two placeholders.
        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, orderCategory, orderCategory, pkgCode, DisplayUtils.tenantId});
    }


    /**
     * Writes PayStatus "4" on every order row of the group for the current tenant and returns how
     * many rows changed. Status 4 is not in the IN (1, 2, 3, 5) list that queryAccountIdsByDate
     * accepts.
     */
    public int cancelOrderByGroup(String groupNo) {

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("PayStatus", "4");
        return db.update("ExamineOrder", cv, "GroupNo = ? and TenantID = ? ",
                new String[]{groupNo, DisplayUtils.tenantId});
    }


    public Cursor queryOrderByGroup(String groupNo) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select GroupNo, BookTime, PayStatus, Fee, Describe ")
                .append(" From ExamineOrder")
                .append(" Where GroupNo = ? And TenantID = ? ");

        return db.rawQuery(sql.toString(), new String[]{groupNo, DisplayUtils.tenantId});
    }

    /**
     * Returns true when at least one link row joins this account to an order for the tenant.
     */
    public boolean isAccountLinked(String accountId) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append("Select count(*) from ExamineOrderRAccount")
                .append(" Where AccountId = ? ")
                .append(" and TenantID = ?  ");

        // Android's bindString rejects null, so a null accountId or tenant ID throws here instead
        // of matching no rows.
        SQLiteStatement statement = db.compileStatement(sql.toString());

        statement.bindString(1, accountId);

        statement.bindString(2, DisplayUtils.tenantId);

        // The finally block closes the compiled statement whether simpleQueryForLong returns or
        // throws.
        try {
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }


    /**
     * Joins order to link to account and matches TenantID at every join. An order group linked to
     * two accounts of the same user therefore appears twice, once per account name. The newest
     * BookTime comes first.
     */
    public Cursor queryOrdersByUserCode(String userCode) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("Select O.BookTime, O.Describe, O.PayStatus, O.Fee, A.Name, O.GroupNo, O.TS_Create ")
                .append(" from ").append("ExamineOrder").append(" O ")
                .append(" inner join ").append("ExamineOrderRAccount").append(" R on O.GroupNo = R.GroupNo and O.TenantID = R.TenantID ")
                .append(" inner join ").append("ExamineAccount").append(" A on  A.ID = R.AccountId and A.TenantID = R.TenantID ")
                .append(" where O.TenantID = ? ").append(" and A.UserCode = ? ")
                .append(" order by O.BookTime DESC ");
        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, userCode});
    }


    public Cursor queryOrderAccounts(String groupNo) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        // The lowercase "a.ID" still resolves to alias A, because SQLite identifiers are
        // case-insensitive.
        sql.append("Select R.OrderNo, A.Name, A.ID from ")
                .append("ExamineOrderRAccount").append(" R ")
                .append("inner join ").append("ExamineAccount")
                .append(" A on R.AccountId = a.ID and A.TenantID = R.TenantID ")
                .append(" Where R.GroupNo = ? and R.TenantID = ? ");

        return db.rawQuery(sql.toString(), new String[]{groupNo, DisplayUtils.tenantId});
    }


    /**
     * The category argument filters the DataType column, not DataCategory. A null or empty value
     * returns every sub-row of the group.
     */
    public Cursor queryOrderSubs(String groupNo, String category) {
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select GroupNo, DataName, DataCode, DataCategory, DataType ")
                .append(" From ExamineOrderSub")
                .append(" where TenantID = ? and GroupNo = ? ");
        args.add(DisplayUtils.tenantId);
        args.add(groupNo);

        if (!StringUtils.isNullOrEmpty(category)) {
            sql.append(" and DataType = ? ");
            args.add(category);
        }

        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }


    /**
     * Matches on ID alone and returns the number of rows deleted, which is 0 when no row has that
     * ID.
     */
    public int deleteExamineAccount(String key) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String precondition = "ID = ?";
        return db.delete("ExamineAccount", precondition, new String[]{key});
    }


    public Cursor queryExamineAccounts(String userCode) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select ID, Name, UserCode, TelPhone, Sex, Address, PersonId ")
                .append(" From ExamineAccount")
                .append(" Where UserCode = ? And TenantID = ? ");
        return db.rawQuery(sql.toString(), new String[]{userCode, DisplayUtils.tenantId});
    }


    /**
     * Arguments follow the placeholder order tenant, DataCode, GroupNo, so subCode is bound before
     * groupNo even though groupNo is the first parameter.
     */
    public Cursor queryOrderSubDetails(String groupNo, String subCode) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select DataCode, ItemCode, ItemName ")
                .append(" From ExamineOrderSubDetail")
                .append(" Where TenantID = ? and DataCode = ? and GroupNo = ? ");

        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, subCode, groupNo});

    }


    /**
     * Selects Marriage, which queryExamineAccounts leaves out. saveExamineAccount also calls this
     * method to test whether an account exists.
     */
    public Cursor queryExamineAccountById(String accountId) {

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select ID, Name, UserCode, TelPhone, Sex, Address, PersonId, Marriage ")
                .append(" From ExamineAccount")
                .append(" Where ID = ? And TenantID = ? ");

        return db.rawQuery(sql.toString(), new String[]{accountId, DisplayUtils.tenantId});
    }


    /**
     * queryPatAccounts only compares num with -1, so any other value, such as 5, still yields a
     * single row.
     */
    public Cursor queryPatAccountsLimited(String userCode, int num) {
        return queryPatAccounts(userCode, null, num, null);
    }


    /**
     * DISTINCT returns each account once, even when it has several qualifying orders on that
     * BookTime. bookDate is bound as its decimal string.
     */
    public Cursor queryAccountIdsByDate(long bookDate) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select DISTINCT R.AccountId ")
                .append(" from ExamineOrder").append(" O ")
                .append(" inner join ExamineOrderRAccount").append(" R ")
                .append(" on O.GroupNo = R.GroupNo and O.TenantID = R.TenantID ")
                .append(" where R.TenantID = ? ").append(" and O.PayStatus IN (1, 2, 3, 5) ")
                .append(" and O.BookTime = ? ");
        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, "" + bookDate});
    }


    /**
     * Works as an upsert keyed on cv's "ID", which must be present. The return type is overloaded:
     * after an update it is a count of changed rows, and after an insert it is the new row ID, or
     * -1 if the insert failed.
     */
    public long saveExamineAccount(ContentValues cv) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        String accountId = cv.getAsString("ID");
        // The existence check filters on the current tenant. The update below filters on ID only.
        Cursor cursor = queryExamineAccountById(accountId);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return db.update("ExamineAccount", cv, "ID = ?", new String[]{accountId});
            } else {
                cursor.close();
            }
        }

        // Reached both when no cursor came back and when the lookup found no row.
        return db.insert("ExamineAccount", null, cv);
    }

    /**
     * Every filter is optional, and "Where 1=1" lets each one be appended with " and". The
     * constant "0 as _id" provides the _id column that Android's CursorAdapter requires, and every
     * row carries the same value 0.
     */
    public Cursor queryPatAccounts(String userCode, String accountId, int num, String name) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        String sql = "Select 0 as _id, UserCode, Name, Sex, Phone, Address, PersonID, IsCurrent, ID "
                + "From PatAccount "
                + "Where 1=1 AND TenantID = ?  ";
        List<String> args = new ArrayList<>();
        args.add(DisplayUtils.tenantId);
        if (!StringUtils.isNullOrEmpty(accountId)) {
            sql = sql + " and ID = ? ";
            args.add(accountId);
        }

        if (!StringUtils.isNullOrEmpty(userCode)) {
            sql = sql + " and UserCode = ? ";
            args.add(userCode);
        }

        if (!StringUtils.isNullOrEmpty(name)) {
            sql = sql + " and Name = ? ";
            args.add(name);
        }

        // Rows with a higher IsCurrent come first, so a Limit 1 query returns the current account
        // whenever one is flagged.
        sql = sql + " ORDER BY IsCurrent DESC, Name ASC ";
        // A num of -1 returns all matching rows. Any other value caps the result at one row.
        if (num != -1) {
            sql += " Limit 1";
        }

        return db.rawQuery(sql, args.toArray(new String[args.size()]));
    }


    /**
     * The user code comes from the DoctorPatientGlobal singleton's getUserName rather than from a
     * parameter.
     */
    public Cursor queryUserPermissions() {
        StringBuilder sql = new StringBuilder();
        sql.append("Select PermissionCode, PermissionName, InvalidDate from ").append("UserPermission")
                .append(" Where TenantID =? ").append(" And UserCode = ? ");
        return getDbHelper().getReadableDatabase().rawQuery(sql.toString(),
                new String[]{DisplayUtils.tenantId, DoctorPatientGlobal.getInstance().getUserName()});
    }


    public JSONArray searchDoctors(String tenantId, String orderBy, String tags,
                                   String keyword, int start, int pageSize) {

        // The department name comes from a correlated subquery that takes the first MD_Dept row
        // whose code equals the doctor's DeptCode. The SQL has no table alias, so
        // searchPagedRecords appends unqualified column names.
        String sql = "select ID, Name, Sex , ExpertType, Expertises , DownDetail, Code, Tags, DeptCode " +
                ", UserCode, Status,(Select name from MD_Dept  where code = deptCode limit 1) As DeptName " +
                "from MD_Doctor";
        return searchPagedRecords(sql, tenantId, orderBy, tags, keyword, start, pageSize);
    }


    /**
     * Returns every row of one basicinfo category for the tenant, ordered by Ord.
     */
    public Cursor queryBasicInfos(String key) {
        return getDbHelper().getReadableDatabase().rawQuery(("Select Code, Name, Reserved1, Reserved2, PropCount"
                        + " from basicinfo Where TenantID = ? and Category = ? Order By Ord "),
                new String[]{DisplayUtils.tenantId, key});
    }


    /**
     * Returns the named column from the first enabled basicinfo row that matches, or defValue when
     * no row matches. A SQL NULL in that column comes back as null and replaces defValue.
     */
    public String getBasicInfoField(String category, String code, String field, String tenantId, String defValue) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        // field is joined into the SQL text as the selected column because placeholders can bind
        // only values. It must therefore be a valid basicinfo column name.
        sql.append("Select ").append(field).append(" from ").append("basicinfo")
                .append(" WHERE TenantID = ? ")
                .append(" AND Category = ? ")
                .append(" And Enabled = 1 ")
                .append(" AND Code = ? ");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{tenantId, category, code});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                defValue = cursor.getString(0);
            }
            cursor.close();
        }
        return defValue;
    }


    /**
     * Returns true only when the first PatBind row exists and has Status exactly 1. A null cursor,
     * an empty result or any other status gives false.
     */
    public boolean isBindingActive(String userCode, String accountId, String module) {
        boolean result_b = true;
        Cursor cursor = queryPatBinds(userCode, accountId, module);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                if (cursor.getInt(cursor.getColumnIndex("Status")) != 1) {
                    result_b = false;
                }
            } else {
                result_b = false;
            }
            cursor.close();
        } else {
            result_b = false;
        }
        return result_b;
    }

    public Cursor queryPatBinds(String userCode, String accountId, String module) {
        // The projection entry "Status, Name" is one string, but query joins the entries with
        // commas, so it still expands to the two columns Status and Name. isBindingActive looks up
        // the Status column by name.
        return getDbHelper().getReadableDatabase().query(
                "PatBind",
                new String[]{"CardNo", "Sfzh", "Zyh", "Fph", "Status, Name", "PatID"},
                "TenantID = ? and Module = ? and UserCode = ? and PatAccountID = ? ",
                new String[]{DisplayUtils.tenantId, module, userCode, accountId}, null, null, null);
    }


    /**
     * The module value "-1" tells queryCureInfos to skip the module filter.
     */
    public Cursor queryCureInfosAll(String userCode, String accountId) {
        return queryCureInfos(userCode, accountId, "-1");
    }

    public Cursor queryCureInfos(String userCode, String accountId, String module) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<String> args = new ArrayList<>();
        args.add(DisplayUtils.tenantId);
        args.add(userCode);
        args.add(accountId);
        StringBuffer sql = new StringBuffer();
        // Joins each cure record to the user's binding for the same PatID and Module. A record
        // therefore appears once per matching binding of that patient account. The newest CureDate
        // comes first.
        sql.append("Select a._id, a.ID, a.Module, a.CureNo, a.CureDate, a.Status, a.Amount, a.DetailTime,")
                .append(" a.PatID, b.Name, a.VerifyCode, a.IsSaved ")
                .append(" From CureInfo a, PatBind b ")
                .append(" Where a.TenantID = ? and a.TenantID = b.TenantID and b.UserCode = ? AND b.PatAccountID = ?  ")
                .append(" and a.PatID = b.PatID and a.Module=b.Module ");

        //特殊处理，表示为全部
        if (!"-1".equals(module)) {
            sql.append(" and a.Module = ? ");
            args.add(module);
        }
        sql.append(" Order By a.CureDate desc");

        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * The LEFT JOIN attaches the caption name and value type from basicinfo category
     * "SummaryCaption", and summary rows without a caption still appear with those columns null. A
     * category of "-1" returns every category for the cure number.
     */
    public Cursor queryCureSummary(String module, String cureNo, String category) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        Cursor cursor = null;
        if ("-1".equals(category)) {
            String sql = "Select a._id, a.ID, a.Module, a.Category, b.Name, a.Value1, a.Value2, a.Status, b.Reserved1 as ValType "
                    + " From CureSummary a left join basicinfo b on a.TenantID=b.TenantID and b.Category=? and a.Category=b.Code "
                    + "Where a.TenantID = ? and Module=? and a.CureNo=? Order By a.Ord ";

            // "SummaryCaption" is bound first because its placeholder sits in the ON clause, ahead
            // of the WHERE placeholders.
            cursor = db.rawQuery(sql, new String[]{"SummaryCaption", DisplayUtils.tenantId, module, cureNo});
        } else {
            String sql = "Select a._id, a.ID, a.Module, a.Category, b.Name, a.Value1, a.Value2, a.Status, b.Reserved1 as ValType "
                    + " From CureSummary a left join basicinfo b on a.TenantID=b.TenantID and b.Category=? and a.Category=b.Code "
                    + "Where a.TenantID = ? and Module=? and a.CureNo=? and a.Category = ? Order By a.Ord ";
            cursor = db.rawQuery(sql, new String[]{"SummaryCaption", DisplayUtils.tenantId,
                    module, cureNo, category});
        }

        return cursor;
    }


    /**
     * Either cureNo selects a single visit's reports, or "-1" selects the reports of every cure
     * record reachable through the user's bindings. Adding DISTINCT together with a._id means each
     * report row appears once, even when several bindings match it.
     */
    public Cursor queryExamReports(String userCode, String module, String cureNo) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        sql.append("Select distinct a._id, a.ID, a.CureNo, a.Module, a.ChargeDate, a.Name, a.Doctor, a.RepNo, ")
                .append("a.RepType Category, a.CheckDate, a.RepDate, a.RepDoctor, a.Status ")
                .append(" From Pat_Examine a ");

        // When a specific cure number is given, userCode is never bound and does not constrain the
        // result.
        if (!"-1".equals(cureNo)) {
            sql.append(" Where a.TenantID = ? and a.CureNo = ? ");
            args.add(DisplayUtils.tenantId);
            args.add(cureNo);
        } else {
            sql.append(", ").append("PatBind").append(" b, ").append("CureInfo").append(" c ")
                    .append("Where a.TenantID = ? and a.TenantID = b.TenantID and b.UserCode = ? ")
                    .append(" and b.PatID = c.PatID and b.Module=c.Module and a.Module = c.Module and a.CureNo=c.CureNo ");
            args.add(DisplayUtils.tenantId);
            args.add(userCode);
        }

        // This module filter is appended after either branch, so its argument is always the last
        // one.
        if (!"-1".equals(module)) {
            sql.append(" and a.Module = ?");
            args.add(module);
        }

        sql.append(" Order by a.ChargeDate Desc");

        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    public JSONArray searchDoctorsWithDept(String tenantId, String orderBy, String keyword,
                                           int start, int pageSize) {
        // Expertises longer than 22 characters are cut. Because SQLite's substr with start 0
        // returns one character fewer than its length argument, substr(x, 0, 23) keeps the first
        // 22 characters. A 30-character text therefore becomes 22 characters plus "...", which is
        // 25 in total. The LEFT JOIN with P.Enabled = 1 in its ON clause keeps doctors whose
        // department is missing or disabled, and gives them a null DeptName.
        String sql = "select d.ID, d.Name, d.Sex , d.UserCode, d.Status, d.ExpertType, case when length(d.Expertises) > 22 then substr(d.Expertises, 0, 23) || '...' \t\t" +
                "else d.Expertises end as Expertises , d.DownDetail, d.Code, d.Tags, d.DeptCode, p.Name DeptName, d.PhotoPath  " +
                "From MD_Doctor d  " +
                "LEFT JOIN MD_Dept P ON d.TenantID = P.TenantID AND D.DeptCode = P.Code AND P.Enabled = 1 ";
        return searchEnabledPaged(sql, tenantId, orderBy, keyword, start, pageSize);
    }

    /**
     * The alias d is required because searchEnabledPaged appends d.Enabled and d.TenantID. The
     * truncation of Expertises works the same way as in searchDoctorsWithDept.
     */
    public JSONArray searchDepts(String tenantId, String orderBy, String keyword,
                                 int start, int pageSize) {
        String sql = "select ID, Code, Name , DownDetail, Place " +
                ", case when length(Expertises) > 22 then substr(Expertises, 0, 23) || '...' " +
                "\t\telse Expertises end as Expertises " +
                "From MD_Dept d ";
        return searchEnabledPaged(sql, tenantId, orderBy, keyword, start, pageSize);
    }

    /**
     * Appends the enabled, tenant, keyword, order and paging clauses to SQL that must alias its
     * main table as d. It then converts every row to JSON and closes the cursor.
     */
    private JSONArray searchEnabledPaged(String initialSql, String tenantId, String orderBy, String keyword, int start, int pageSize) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(initialSql);
        sql.append(" where d.Enabled = 1 and d.TenantID=?");
        args.add(tenantId);

        // Keyword text that isCheckCn accepts is matched against Name or Tags. Other keyword text
        // is matched against the PY column. The keyword is wrapped in % on both sides either way,
        // and an empty keyword becomes "%%", which matches every non-null value.
        if (StringUtils.isCheckCn(keyword)) {
            sql.append(" and (d.Name like ? or d.Tags like ?)");
            keyword = "%" + keyword + "%";
            args.add(keyword);
            args.add(keyword);
        } else {
            sql.append(" and d.PY like ?");
            keyword = "%" + keyword + "%";
            args.add(keyword);
        }

        // orderBy is copied into the SQL text unchanged, so it must be a valid ORDER BY expression
        // for the columns of this query.
        if (orderBy != null && !"".equals(orderBy)) {
            sql.append(" Order By ").append(orderBy);
        }
        // SQLite reads "limit start,pageSize" as offset then count, so start 20 and pageSize 10
        // return rows 21 through 30. A pageSize of 0 or less returns every row and ignores start.
        if (pageSize > 0) {
            sql.append(" limit ").append(start).append(",").append(pageSize);
        }

        String[] arr = new String[args.size()];
        arr = args.toArray(arr);
        Cursor cursor = db.rawQuery(sql.toString(), arr);

        JSONArray result = cursorToJsonArray(cursor, "");
        cursor.close();
        return result;
    }

    /**
     * Unlike searchEnabledPaged, this method applies no Enabled filter and uses unqualified column
     * names. It also skips the keyword clause entirely when the keyword is null or empty.
     */
    private JSONArray searchPagedRecords(String initialSql, String tenantId, String orderBy, String tags,
                                         String keyword, int start, int pageSize) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(initialSql);
        sql.append(" where TenantID=?");
        args.add(tenantId);

        // The Tags filter is always present. Empty tags give "%%", which keeps every row whose
        // Tags is not NULL.
        sql.append(" and Tags like ? ");
        args.add("%" + tags + "%");

        if (!StringUtils.isNullOrEmpty(keyword)) {
            if (StringUtils.isCheckCn(keyword)) {
                sql.append(" and Name like ? ");
                args.add("%" + keyword + "%");
            } else {
                sql.append(" and PY like ?");
                args.add("%" + keyword + "%");
            }
        }

        if (orderBy != null && !"".equals(orderBy)) {
            sql.append(" Order By ").append(orderBy);
        }
        if (pageSize > 0) {
            sql.append(" limit ").append(start).append(",").append(pageSize);
        }
        String[] arr = new String[args.size()];
        arr = args.toArray(arr);
        Cursor cursor = db.rawQuery(sql.toString(), arr);
        JSONArray result = cursorToJsonArray(cursor, "");
        cursor.close();
        return result;
    }

    /**
     * Returns up to 8 distinct departments whose Code is the SiteCode mapped from any of the
     * "Dept" values of the given objects. A null or empty input returns an empty array without
     * touching the database.
     */
    public JSONArray queryDeptsByStandardCodes(JSONArray standardDepts) {
        JSONArray result = new JSONArray();
        if (standardDepts == null) {
            return result;
        }

        StringBuilder depts = new StringBuilder();
        List<String> args = new ArrayList<>();
        String comma = "";
        int len = standardDepts.length();
        // Each element must be a JSON object, since optJSONObject is dereferenced directly. An
        // object without "Dept" contributes an empty string. Three elements produce the list
        // "?,?,?".
        for (int i = 0; i < len; i++) {
            depts.append(comma).append("?");
            args.add(standardDepts.optJSONObject(i).optString("Dept"));
            comma = ",";
        }

        if (depts.length() == 0) {
            return result;
        }

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        String sql = "Select Distinct  Code, Name  From MD_Dept Where Code In  (Select SiteCode  From " +
                "md_deptmapping Where StandardCode In(" + depts.toString() + ") ) limit 8 ";
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

        if (cursor != null) {
            result = cursorToJsonArray(cursor, "");
            cursor.close();
        }
        return result;
    }

    /**
     * Returns one item's result from every lab report of the patient account, ordered by CheckDate
     * from oldest to newest. The chain links result to report by RepNo, report to binding by
     * Module, binding to cure record by PatID and Module, and result to cure record by CureNo.
     */
    public Cursor queryLabResults(String userCode, String accountId, String module, String itemCode) {
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("Select b.CheckDate, a.Result ")
                .append(" From ").append("Pat_Examine_LisResult").append(" a, ")
                .append("Pat_Examine").append(" b, ")
                .append("PatBind").append(" c, ")
                .append("CureInfo").append(" d ")
                .append(" Where a.TenantID = ? and a.TenantID = b.TenantID and a.TenantID = c.TenantID  and a.TenantID=d.TenantID ")
                .append(" and a.RepNo = b.RepNo and c.UserCode = ? and c.PatAccountID = ?  ")
                .append(" and b.Module = c.Module and a.Code = ? and c.PatID = d.PatID  and a.CureNo=d.CureNo and c.Module=d.Module  ");
        args.add(DisplayUtils.tenantId);
        args.add(userCode);
        args.add(accountId);
        args.add(itemCode);

        // The module argument goes last because its placeholder is appended after the four fixed
        // ones. A module of "-1" spans every module.
        if (!"-1".equals(module)) {
            sql.append(" and b.Module=? ");
            args.add(module);
        }

        sql.append(" Order by b.CheckDate ");
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Arguments must be added in placeholder order. The category placeholder sits in the join's ON
     * clause, so it comes before the tenant and Reserved2 values of the WHERE clause.
     */
    public Cursor querySheets(String reserved2, String reserved1, String category, String sheetCode) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        sql.append("SELECT a._id, a.ID, a.SheetCode, b.Name SheetName, a.BizTime, a.TotalValue, a.Status, ")
                .append(" a.OP_Update, a.OP_Update Op_Name, b.HasSub, b.NeedCheck, a.OP_Create ")
                .append(" From sheet");
        // a category filter restricts to sheets with a matching definition
        if (!"-1".equals(category)) {
            sql.append(" a join ");
        } else {
            // Without a category filter, the outer join keeps sheets that have no md_sheet
            // definition, and their SheetName, HasSub and NeedCheck columns are null.
            sql.append(" a left outer join ");
        }
        sql.append("md_sheet").append(" b on a.TenantID = b.TenantID and a.SheetCode = b.Code ");
        if (!"-1".equals(category)) {
            sql.append(" and b.Category = ? ");
            args.add(category);
        }
        // Only sheets whose ParentSheetID is '-1', that are not canceled, and whose UpdateFlag is
        // neither 3 nor -3 are returned.
        sql.append(" Where a.TenantID = ? and a.Reserved2 = ? and a.ParentSheetID = '-1' ")
                .append(" and a.Canceled = 0 and a.UpdateFlag <> 3 and a.UpdateFlag <> -3 ");
        args.add(DisplayUtils.tenantId);
        args.add(reserved2);
        if (!"-1".equals(sheetCode)) {
            sql.append(" and a.SheetCode = ? ");
            args.add(sheetCode);
        }
        if (!"-1".equals(reserved1)) {
            // A sheetCode or reserved1 of "-1" skips that filter. The newest BizTime comes first.
            sql.append(" and Reserved1 = ? ");
            args.add(reserved1);
        }
        sql.append(" Order by BizTime desc ");
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    public Cursor queryReportResults(String repNo, String repType) {
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        // Only the exact string "LIS" reads Pat_Examine_LisResult with its Unit, DataType, Status
        // and ReferData columns. Any other repType, including null, reads Pat_Examine_RisResult,
        // which returns Dept instead.
        if ("LIS".equals(repType)) {
            sql.append("Select distinct a.CureNo, a.Module, a.RepNo, a.RepType, a.Code, a.Name, ")
                    .append(" a.Result, a.Unit, a.DataType, a.Status, a.ReferData, a.Doctor, a.CheckDate, a.Ord ")
                    .append(" From Pat_Examine_LisResult a ")
                    .append(" Where a.TenantID = ? and a.RepNo =? Order by Ord ");
            args.add(DisplayUtils.tenantId);
            args.add(repNo);
        } else {
            sql.append("Select distinct a.CureNo, a.Module, a.RepNo, a.RepType, a.Code, a.Name, ")
                    .append(" a.Result, a.Dept, a.Doctor, a.CheckDate, a.Ord ")
                    .append(" From Pat_Examine_RisResult a ")
                    .append(" Where a.TenantID = ? and a.RepNo =? Order by Ord ");
            args.add(DisplayUtils.tenantId);
            args.add(repNo);
        }
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }


    /**
     * category is trimmed and matched against MD_Dept_Doctor.DoctorCode, so one doctor code can
     * yield several departments. A null or empty value returns null rather than an empty cursor,
     * so callers must check for null.
     */
    public Cursor queryDeptsByDoctor(String category) {
        if (StringUtils.isNullOrEmpty(category)) {
            return null;
        }

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append("Select Code As DeptCode, Name As DeptName From ")
                .append("MD_Dept")
                .append(" Where Code IN (Select DeptCode From ")
                .append("MD_Dept_Doctor")
                .append(" Where Enabled = 1 AND TenantID = ? AND DoctorCode = ? ) ")
                .append(" AND Enabled = 1 ")
                .append(" AND TenantID = ? ");

        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, category.trim(), DisplayUtils.tenantId});
    }


    /**
     * This variant resolves departments through MD_Doctor.DeptCode, matching the trimmed category
     * against the doctor's Code. Both the doctor row and the department row must be enabled.
     */
    public Cursor queryDeptsByDoctorCode(String category) {
        if (StringUtils.isNullOrEmpty(category)) {
            return null;
        }
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append("Select Code As DeptCode, Name As DeptName From ")
                .append("MD_Dept")
                .append(" Where Code IN (Select DeptCode From ")
                .append("MD_Doctor")
                .append(" Where Enabled = 1 AND TenantID = ? AND Code = ? ) ")
                .append(" AND Enabled = 1 ")
                .append(" AND TenantID = ? ");

        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, category.trim(), DisplayUtils.tenantId});
    }

    /**
     * The trim on both sides lets codes that differ only by surrounding spaces still match. When
     * dept is given, the department filter uses the MD_Dept_Doctor mapping table once
     * lastdeptdoctorupdate is later than DisplayUtils.minDate. Until then it compares the doctor's
     * own DeptCode.
     */
    public Cursor queryDoctorDetail(String dept, String cid) {
        List<String> arr = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append(" Select _id, TenantID, ID, Enabled, Code, Name ")
                .append(" , Sex, ExpertType, Tags, Expertises, Describe ")
                .append(" , (Select Name From  ").append("basicinfo")
                .append("    Where Category = 'Doctor_Expertype' And code =  ExpertType) ExpertName ")
                .append(" , PhotoPath, DeptCode, DownDetail ")
                .append(" FROM ").append("MD_Doctor")
                .append(" Where TenantID = ? And trim(Code) = trim(?)  ");
        arr.add(DisplayUtils.tenantId);
        arr.add(cid);
        if (!StringUtils.isNullOrEmpty(dept)) {

            // In the mapping branch, the tenant is added before dept because r.TenantID = ? comes
            // before the DeptCode placeholder. dept itself is added once, after the branch, since
            // both forms end with that placeholder.
            if (getTenantBasicTimeAll("lastdeptdoctorupdate") > DisplayUtils.minDate) {
                sql.append(" AND exists(select 1 from ").append("MD_Dept_Doctor").append(" r ")
                        .append("where r.TenantID = ? and trim(r.DeptCode)= trim(?) and trim(r.DoctorCode)=trim(MD_Doctor.Code)) ");
                arr.add(DisplayUtils.tenantId);
            } else {
                sql.append(" AND trim(DeptCode) = trim(?) ");
            }

            arr.add(dept);
        }
        sql.append(" Order By DeptCode, PY ");

        return db.rawQuery(sql.toString(), arr.toArray(new String[arr.size()]));
    }


    /**
     * Any num other than -1 limits the result to one row. Because of the IsCurrent ordering, that
     * row is the current account when one is flagged.
     */
    public Cursor queryFirstPatAccount(String userCode) {
        return queryPatAccountsLimited(userCode, 1);
    }

    /**
     * category is matched against the department Code.
     */
    public Cursor queryDeptByCode(String category) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append("Select _id, TenantID, ID, Enabled, Code, Name, Tags, Place, Expertises, Describe, DownDetail ")
                .append("From MD_Dept")
                .append(" WHERE TenantID = ? and Code = ? ");
        return db.rawQuery(sql.toString(), new String[]{DisplayUtils.tenantId, category});
    }

    /**
     * Returns false without touching the database when bookingId is empty or args is null.
     * Otherwise returns true only if at least one tenant row with that ID changed.
     */
    public boolean updateBooking(String bookingId, ContentValues args) {
        if (StringUtils.isNullOrEmpty(bookingId) || args == null) {
            return false;
        }

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String precondition = "ID = ? AND TenantID = ? ";
        return db.update("booklist", args, precondition, new String[]{bookingId, DisplayUtils.tenantId}) > 0;
    }

    /**
     * Returns false while the tenant's lastconfigtime still equals DisplayUtils.minDate. After
     * that, the answer comes from getTenantBoolean for "MenuPIT/Phone" and whichApp.
     */
    public boolean needsConfigRefresh(String whichApp, boolean checkLastUpdate) {
        if (getTenantBasicTimeAll("lastconfigtime") == DisplayUtils.minDate) {
            return false;
        }

        return getTenantBoolean("MenuPIT/Phone", whichApp, checkLastUpdate);
    }

    /**
     * The tenant is a parameter rather than DisplayUtils.tenantId. This lets the wrappers read
     * both the current tenant's rows and the "-1" rows. A null or empty code returns every code in
     * the category.
     */
    public Cursor queryAppConfig(String category, String code, String tenant) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("Select TenantID, Category, Code, Val, Desc ")
                .append(" From ").append("appconfig")
                .append(" Where Category = ? AND TenantID = ? ");
        args.add(category);
        args.add(tenant);
        if (!StringUtils.isNullOrEmpty(code)) {
            sql.append(" And Code = ? ");
            args.add(code);
        }

        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * The config table is not filtered by tenant here. Tenant-specific rows are told apart only by
     * the category prefix that queryTenantConfig adds. With both arguments empty, every config row
     * is returned.
     */
    private Cursor queryConfig(String category, String code) {
        // The SQL's only placeholders are the ones appended below, so the list from
        // DataCache.getParams must arrive empty for the bind arguments to line up.
        List<String> conditions = DataCache.getParams();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("Select Category, Code, Val ")
                .append(" From config")
                .append(" Where 1 = 1 ");
        if (!StringUtils.isNullOrEmpty(category)) {
            sql.append(" And Category = ? ");
            conditions.add(category);
        }

        if (!StringUtils.isNullOrEmpty(code)) {
            sql.append(" And Code = ? ");
            conditions.add(code);
        }

        return db.rawQuery(sql.toString(), conditions.toArray(new String[conditions.size()]));
    }

    public Cursor queryConfigByCategory(String category, String code) {
        return queryConfig(category, code);
    }

    public Cursor queryAppConfigForTenant(String category, String code) {
        return queryAppConfig(category, code, DisplayUtils.tenantId);
    }

    public Cursor queryTenantAppConfig(String category) {
        return queryAppConfig(category, null, DisplayUtils.tenantId);
    }

    /**
     * For tenant "T1" and category "Theme", this reads category "T1_Theme", the same key that
     * putTenantConfig writes.
     */
    public Cursor queryTenantConfig(String category, String code) {
        return queryConfig(DisplayUtils.tenantId + "_" + category, code);
    }

    public Cursor queryGlobalAppConfig(String category) {
        //这个是账号 =-1的
        return queryAppConfig(category, null, "-1");
    }

    /**
     * Counts tenant messages with Status 0 that are either unaddressed (Receiver NULL or empty) or
     * addressed to userCode. An empty userCode counts only the unaddressed ones.
     */
    public int countUnreadMessages(String userCode) {
        int count = 0;
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("Select Count(*) From ");
        builder.append("msgdata");
        builder.append(" Where Status = 0 AND TenantID = ? ");
        builder.append(" AND (ifnull(Receiver, '') = '' ");
        args.add(DisplayUtils.tenantId);
        if (!StringUtils.isNullOrEmpty(userCode)) {
            builder.append(" OR Receiver = ? ");
            args.add(userCode);
        }

        // Closing the parenthesis here keeps the optional OR inside the receiver test, so the
        // Status and TenantID conditions still apply to both branches.
        builder.append(" ) ");
        Cursor cursor = db.rawQuery(builder.toString(), args.toArray(new String[args.size()]));
        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }


    public Cursor queryMessages(String receiver, String status) {
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("Select _id, Sender, Receiver, MsgType, Subject, Content, ")
                .append("TS_Create, Status, ID ")
                .append(" From ").append("msgdata")
                .append(" Where TenantID = ?  AND (ifnull(Receiver, '') = '' ");
        args.add(DisplayUtils.tenantId);
        if (!StringUtils.isNullOrEmpty(receiver)) {
            builder.append(" OR Receiver = ? ");
            args.add(receiver);
        }
        builder.append(" ) ");

        // With no status given, only messages with Status of 0 or more are listed. Ordering by
        // Status first puts status-0 messages ahead, with the newest first within each status.
        if (!StringUtils.isNullOrEmpty(status)) {
            builder.append(" AND Status = ? ");
            args.add(status);
        } else {
            builder.append(" AND Status >= 0 ");
        }

        builder.append(" Order By Status, TS_Create desc ");
        return db.rawQuery(builder.toString(), args.toArray(new String[args.size()]));
    }


    public void putConfig(String category, String paraCode, String valVlue) {
        saveConfig(category, paraCode, valVlue);
    }

    /**
     * Writes under the tenant-prefixed category that getTenantConfigValue reads back.
     */
    public void putTenantConfig(String category, String paraCode, String valVlue) {
        saveConfig(DisplayUtils.tenantId + "_" + category, paraCode, valVlue);
    }

    public String getConfigValue(String category, String paraCode, String defVale) {
        Cursor cur = queryConfigByCategory(category, paraCode);
        if (cur != null) {
            if (cur.moveToFirst()) {
                // Column 2 is Val in queryConfig's select list. The first matching row wins, and a
                // NULL Val returns null instead of the default.
                defVale = cur.getString(2);
            }

            cur.close();
        }

        return defVale;
    }

    public String getTenantConfigValue(String category, String paraCode, String defVale) {
        Cursor cur = queryTenantConfig(category, paraCode);
        if (cur != null) {
            if (cur.moveToFirst()) {
                defVale = cur.getString(2);
            }

            cur.close();
        }

        return defVale;
    }

    public void removeConfig(String category, String paraCode) {
        deleteConfig(category, paraCode);
    }

    public boolean needsPhoneConfigUpdate(String category) {
        return needsBasicInfoUpdate("MenuPIT/Phone", category);
    }


    /**
     * Replaces a value by deleting every row with that category and code, then inserting one.
     * After success, the key has exactly one row, even if duplicates existed before. CODE and VAL
     * match the Code and Val columns that queryConfig reads, because SQLite column names are
     * case-insensitive.
     */
    private void saveConfig(String category, String code, String val) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String where = "Category= ? AND CODE=?";
        db.delete("config", where, new String[]{category, code});

        ContentValues cv = new ContentValues();
        cv.put("Category", category);
        cv.put("CODE", code);
        cv.put("VAL", val);
        db.insert("config", null, cv);
    }

    private void deleteConfig(String category, String code) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String where = "Category= ? AND CODE=?";
        db.delete("config", where, new String[]{category, code});
    }

    /**
     * Returns false while lastbasictime equals DisplayUtils.minDate. Otherwise it returns true
     * only when queryTenantBasic returns exactly one row: 0 rows give false, 1 gives true, and 2
     * give false.
     */
    public boolean needsBasicInfoUpdate(String configName, String func) {
        boolean needs = false;

        long basicTime = getTenantBasicTimeAll("lastbasictime");
        if (basicTime == DisplayUtils.minDate) {
            return needs;
        }

        Cursor cur = queryTenantBasic(configName, func, "1");
        needs = (cur.getCount() == 1);
        cur.close();

        return needs;
    }

    public JSONArray queryBookings(String userId, String bookNo) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        List<String> args = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        // A single-character BookNo is padded with a leading zero, so "7" becomes "07", while
        // SerialNo keeps the raw value. Inside the ExpertName subquery, d names MD_Doctor and
        // shadows the outer d, which is MD_Dept.
        sql.append("Select b.ID, b.BookDate As BizDate, b.Amount As Price, b.TimeSection AS Period ")
                .append(", b.Category AS Type, b.Status, b.TimePire, b.PassWord, b.BookNo AS SerialNo ")
                .append(", Case When length(b.BookNo) = 1 THEN '0' || b.BookNo ")
                .append("       Else b.BookNo End As BookNo ")
                .append(", d.Name AS DeptName, b.Desc, b.Doctor AS DoctorCode, b.Dept AS DeptCode ")
                .append(", b.Name AS PatName  ")
                .append(", (Select f.Name From ").append("basicinfo")
                .append(" f ")
                .append(" Inner Join ").append("MD_Doctor")
                .append(" d ON d.ExpertType = f.Code")
                .append(" where f.Category = 'Doctor_Expertype' and d.Code = b.Doctor Limit 1 ) AS ExpertName ")
                .append(", (select Name from basicinfo where Category = 'Regist_Period' and b.TimeSection = Code) AS PeriodName ")
                .append(", b.PersonID, b.Sex, b.Phone, b.Address, b.Extra ")
                .append(" From ").append("booklist")
                .append(" b ")
                .append("LEFT Join ").append("MD_Dept")
                .append(" d ")
                .append(" ON d.TenantID = b.TenantID and d.Code = b.Dept ")
                .append(" WHERE b.TenantID = ? and b.Status in (1,2,3,4,9) ");

        // Only statuses 1, 2, 3, 4 and 9 are listed, newest BookDate first. Each of userId and
        // bookNo is optional, and bookNo is compared with the ID column, not BookNo.
        args.add(DisplayUtils.tenantId);
        if (!StringUtils.isNullOrEmpty(userId)) {
            sql.append(" AND b.UserCode = ? ");
            args.add(userId);
        }

        if (!StringUtils.isNullOrEmpty(bookNo)) {
            sql.append(" AND b.ID = ? ");
            args.add(bookNo);
        }

        sql.append(" Order By b.BookDate Desc ");
        Cursor cur = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
        // Stays null if rawQuery returned no cursor. Otherwise holds one JSON object per booking
        // row.
        JSONArray array = null;
        if (cur != null) {
            array = cursorToJsonArray(cur, "");
            cur.close();
            //关闭游标
        }

        return array;
    }

    /**
     * Returns true when the user has a booking with status 1 or 2 on that date. An empty or "-1"
     * dept or doctor skips that filter, and bookDate is bound as its decimal string.
     */
    public boolean hasBookingOnDate(String userCode, String dept,
                                    String doctor, long bookDate) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        String sql = "Select ID, BookNo, Status FROM booklist WHERE TenantID = ? AND UserCode = ? AND BookDate = ? AND Status in (1,2) ";
        List<String> args = new ArrayList<>();
        args.add(DisplayUtils.tenantId);
        args.add(userCode);
        args.add("" + bookDate);

        if (!TextUtils.isEmpty(dept) && !"-1".equals(dept)) {
            sql += " AND Dept = ? ";
            args.add(dept);
        }

        if (!TextUtils.isEmpty(doctor) && !"-1".equals(doctor)) {
            sql += " AND Doctor = ? ";
            args.add(doctor);
        }

        Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
        boolean hasBooking = cursor.getCount() > 0;
        cursor.close();

        return hasBooking;
    }
}
