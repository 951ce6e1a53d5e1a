package com.ralderel.pit.sheet;

import static org.junit.Assert.assertEquals;

import com.ralderel.common.storage.SheetRepository;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;

/**
 * What the sheet tests share: the seed user logged in at the first hospital, with the hospital's
 * sheet definitions and categories loaded as the home screen loads them.
 */
public final class SheetTests {

	public static final String USER = "13800000000";

	/** Chooses hospital 1001, logs the seed user in (loginUser, then the first patient account) and loads the definitions. */
	public static AppGlobal ready() throws Exception {
		AppTests.server();
		AppGlobal app = AppTests.chooseHospital("1001", "市第一人民医院");
		TransDataResult login = app.getUserSession2().transactPlatform("CommonSvr",
				"{\"loginUser\":{\"UserCode\":\"" + USER + "\",\"Password\":\"" + StringUtils.getMD5("123456") + "\"}}");
		assertEquals(login.getMsg(), 1, login.getRet());
		app.setLoggedIn(true);
		app.setUserCode(USER);
		TransDataResult accounts = app.getUserSession2().transactPlatform("CommonSvr",
				"{\"getPatAccount\":{\"UserCode\":\"" + USER + "\"}}");
		app.setPatAccountId(accounts.getRows("UserCode").getJSONObject(0).getString("ID"));

		String since = ConvertUtils.Date2Json(ConvertUtils.minDateTime);
		TransDataResult hosp = app.getUserSession2().transactTenant("CommonSvr", "{\"getBasicInfo\":{\"TenantID\":1001,\"LastTime\":" + since
				+ "},\"getMDSheet\":{\"LastTime\":" + since + "},\"getMDSheetItem\":{\"LastTime\":" + since
				+ "},\"getMDSheetTree\":{\"LastTime\":" + since + "},\"getMDSheetItemOption\":{\"LastTime\":" + since
				+ "},\"getMDSheetReportColumn\":{\"LastTime\":" + since + "}}");
		assertEquals(hosp.getMsg(), 1, hosp.getRet());
		app.getSyncService().updateBasicInfoRemote(hosp.getRows("BasicInfo"), hosp.getTabAttr("BasicInfo", "LastTime"), 0);
		SheetRepository repos = app.getSyncService().getCacheHelper();
		repos.updateBasicSheet(hosp.getRows("MDSheet"), hosp.getTabAttr("MDSheet", "LastTime"), 0);
		repos.updateBasicSheetTree(hosp.getRows("MDSheetTree"), hosp.getTabAttr("MDSheetTree", "LastTime"), 0);
		repos.updateBasicSheetItem(hosp.getRows("MDSheetItem"), hosp.getTabAttr("MDSheetItem", "LastTime"), 0);
		repos.updateBasicSheetOption(hosp.getRows("MDSheetItemOption"), hosp.getTabAttr("MDSheetItemOption", "LastTime"), 0);
		repos.updateBasicSheetReportColumn(hosp.getRows("MDSheetReportColumn"), hosp.getTabAttr("MDSheetReportColumn", "LastTime"), 0);
		return app;
	}
}
