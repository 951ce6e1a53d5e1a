package com.ralderel.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralderel.common.data.DataService;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.storage.BaseDbUpdate;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.common.storage.MessageSync;
import com.ralderel.common.storage.SchemaOpenHelper;
import com.ralderel.common.ui.BaseGlobal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionParserTest {

	/** The application as far as expressions need it: its code and its Lua. */
	static class ExprGlobal extends BaseGlobal {
		@Override public DbConfigStore getDatabase() { return null; }
		@Override public DataService getUserSession() { return null; }
		@Override public int initializeData() { return 0; }
		@Override public MessageSync getPreferences() { return null; }
		@Override public String getAppName() { return "掌上医院"; }
		@Override public String getAppCode() { return "MobPIT"; }
		@Override public boolean isDebugMode() { return false; }
		@Override public String getServerName() { return "MobPIT"; }
		@Override public BaseDbUpdate getDataSync() { return null; }
		@Override public SchemaOpenHelper getDatabaseHelper() { return null; }
		@Override public MessageSender getMessageSender() { return null; }
		@Override public void onInitData(String result) { }
	}

	@Test
	public void variablesAndFunctionsAreEvaluatedWithLuaForCalc() throws Exception {
		ExprGlobal app = new ExprGlobal();
		// The app's own parser resolves @names through resolveVariable.
		assertEquals("1", app.getPluginManager().evalString(null, "$IsEquals(@AppCode,MobPIT)"));
		assertEquals("编码MobPIT", app.getPluginManager().evalString(null, "编码@AppCode"));

		ActionParser parser = new ActionParser(app, true);
		parser.setResolver(new ActionParser.ValueResolver() {
			@Override
			public String resolve(String name) {
				return "@Count".equals(name) ? "4" : name;
			}
		});
		JSONObject record = new JSONObject().put("Memo", "");
		assertEquals("共9项", parser.evalString(record, "共$Calc(@Count*2+1)项"));
		assertEquals("1", parser.evalString(record, "$IsEmpty(&Memo)"));
		assertTrue(parser.isVisible(record, "@Count>3"));
		assertFalse(parser.isVisible(record, "@Count>5"));
	}
}
