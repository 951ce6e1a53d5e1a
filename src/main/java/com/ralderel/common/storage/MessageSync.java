/*
 * Keeps a local SQLite message table in step with a remote data service. requestMessageSync claims
 * pending local rows under a new sync id, serializes them and sends an upload-and-fetch or
 * fetch-only request on a worker thread; the result comes back through the handler as message 5,
 * where onSendResult stores returned rows, settles or restores the claimed rows and posts notices.
 * NewFlag carries upload state: positive is pending, negative is claimed by a sync in flight, zero
 * is settled. saveMessagesToDb either replaces rows by ID directly or stages them in a temporary
 * table before merging into msgdata.
 */
package com.ralderel.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Message;
import android.util.Log;

import com.ralderel.common.data.DataService;
import com.ralderel.common.data.SyncRequest;
import com.ralderel.common.model.MessageHandler;
import com.ralderel.common.model.MessageListener;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSync extends SqlSyncHelper implements MessageListener {
	protected BaseGlobal context;
	protected DbConfigStore settings;
	protected DataService dataService;
	protected MessageSender notifier;
	
	/**
	 * Created lazily by getHandler and shared by every posted result; worker threads reach it only
	 * through getHandler.
	 */
	private MessageHandler handler;
	
	public MessageSync(BaseGlobal global) {
		context = global;
		settings = context.getDatabase();
		dataService = context.getUserSession();
		notifier = context.getMessageSender();

		// Creates the handler up front so later calls from worker threads find it already set
		// instead of creating it themselves.
		getHandler();
	}

	@Override
	public void handleMessage(Message msg) {
		// Only message 5 does work: arg1 becomes the flag, arg2 the refresh value and obj the
		// service result, which may be null when the request failed before it was sent.
		if (msg.what == 5) {
			if (msg.obj == null)
				onSendResult(msg.arg1, msg.arg2, null);
			else
				onSendResult(msg.arg1, msg.arg2, (TransDataResult)msg.obj);
			
			notifier.sendNotice("MainDashboardMessage", 16, 5, "");
		} else if (msg.what == 2) {
		}
	}

	/**
	 * With a null response, ret stays -1 and syncId stays empty, so callers see the failure code
	 * when refresh is 1.
	 */
	private void onSendResult(int flag, int refresh, TransDataResult response) {
		int ret = -1;
		String syncId = "";
		if (response != null) {
			ret = response.getRet();
			syncId = response.obj2 == null ? "" : (String)response.obj2 ; 
		}

		if (refresh == 1) {
			notifier.sendNotice("SendUserMsg", 20, ret, "");
		}
		
		if (response != null) {
			// Any nonzero ret takes the save path; ret 0 is handled in the else branch, which
			// passes the server's message on with the notice.
			if (ret != 0) {
				String lastTime = response.getTabAttr("MsgList", "LastTime");

				try {
					saveMessages(response.getRows("MsgList"), lastTime, response.getTabAttrAsInt("MsgList", "EmptyData"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// Flag 1 settles only the rows claimed under this syncId by setting their NewFlag
				// to 0.
				if (flag == 1) {
					updateSyncFlag(2, syncId);
				}
				
				notifier.sendNotice("UserMsgUpdData", 20, 1, "");

				// The setting defaults to "0" when absent, so the unread count is pushed only when
				// it is explicitly set to something else.
				if (!"0".equals(settings.getValueOrDefault("boot_start_msgsvr", "0"))) {
					int unread = countUnread(context.getUserSession().getUserCode());
					notifier.updateUnreadCount(unread, true);
				}

				// 更新消息时间
				sendMessageFlag(context.getUserSession().getUserCode(), lastTime);
			} else {
				if (flag == 1) { 
					updateSyncFlag(0, syncId);
				}
				
				notifier.sendNotice("UserMsgUpdData", 20, 0, response.getMsg());
			}
		} else {
			// Mode 0 ignores syncId and flips every claimed row back to pending, so the empty id
			// from a null response is enough here.
			updateSyncFlag(0, syncId);
			notifier.sendNotice("UserMsgUpdData", 20, 1, "");
		}
	}
	
	/*
	 * 从数据库中获取未处理消息数
	 */
	public int countUnread(String userCode) {
		SchemaOpenHelper dbProvider = getDbProvider();
		
		SQLiteDatabase connect = dbProvider.getReadableDatabase();
		Cursor cursor = connect.rawQuery("Select count(*) From "+
						"msgdata Where Receiver = ? and Status = ? and IsRead = ?", new String[] { userCode, "1", "0" });

		cursor.moveToFirst();
		int result = 0;
		// count(*) normally yields one row; if none is read, the result stays 0.
		if (!cursor.isAfterLast()) {
			result = cursor.getInt(0);
		}
		
		cursor.close();
		return result;  
	}
	
	private SchemaOpenHelper getDbProvider() {
		return context.getDatabaseHelper();
	}
	
	public MessageHandler getHandler() {
		if (handler == null) {
			handler = new MessageHandler(this);
		}
		
		return handler;
	}

	private void uploadAttachments() {
		// 上传附件文件到Web服务器上
		FileUtils.uploadFile(dataService.getServerUrl() + "WebPost/MergeFileHandler.ashx",
						"Attachment", "Upload", new File(context.getCachePath() + "Attachment/Upload/"));
	}
	
	/**
	 * 更新同步的标志位
	 */
	public void updateSyncFlag(int sendResult, String syncId) {
		// Mode 1 claims pending rows, mode 2 settles rows of one sync, mode 0 returns claimed rows
		// to pending; other values do nothing. Example: NewFlag 3 becomes -3 with SyncID set under
		// mode 1, then either 0 under mode 2 or 3 again under mode 0.
		SQLiteDatabase db = getDbProvider().getWritableDatabase();
		
		if (sendResult == 0) { 
			db.execSQL("Update msgdata Set NewFlag = -NewFlag Where NewFlag < 0"); 
		} else if (sendResult == 1) { 
			db.execSQL("Update msgdata Set NewFlag = -NewFlag, SyncID=? Where NewFlag > 0", new String[] { syncId }); 
		} else if (sendResult == 2) {
			db.execSQL("Update msgdata Set NewFlag = 0 Where SyncID=?", new String[] { syncId });
		}
	}
	
	public void sendMessageFlag(final String userCode, final String msgTime) {
		// Without a time there is nothing to report, so no request is sent.
		if (StringUtils.isNullOrEmpty(msgTime)) return;
		
		StringBuilder message = new StringBuilder();
		message.append("{");
		message.append("\"setMessageFlag\":{")
			.append("\"LastTime\":\"").append(msgTime).append("\"")
			.append(",\"UserCode\":\"").append(userCode).append("\"")
			.append("}");
		message.append("}");
		
		// Runs on a worker thread; the service's reply is only logged.
		new WorkThread(message.toString()) {
			@Override
			public void run() {
				TransDataResult response = 
						dataService.request("TransMsgData", name);
				Log.d(context.getAppCode(), response.getMsg());				
				release();
			}
		}.start();
	}

	/**
	 * 保存消息数据到数据库中
	 * @param msgData  json消息结构
	 * @param bkTime   返回的最后更新时间
	 * @param emptyData 是否需要清空数据
	 */
	public void saveMessages(JSONArray msgData, String bkTime, int emptyData) {
		// Stores the returned time under the same prefixed "lastmsgtime" key that
		// requestMessageSync reads as its start time.
		saveMessagesToDb(msgData, settings.getPrefixedKey("lastmsgtime"), bkTime, emptyData);
	}

	/*
	 * 保存消息到数据库中
	 */
	public void saveMessagesToDb(JSONArray msgData, String basicField, String bkTime, int emptyData) {
		// An empty or missing array returns before the stored time is touched.
		if (msgData == null || msgData.length() == 0) return;
				
		int recordCount = msgData.length();
		boolean transaction = recordCount > 1; // 记录多于1条数据需要转换事务处理
		// Computed before any write but saved only after every insert succeeds, so a failed batch
		// leaves the old time and is fetched again next sync.
		Long lastTime = settings.getTenantBasicTime(basicField, bkTime);
		
		SQLiteDatabase conn = getDbProvider().getWritableDatabase();
		SQLiteStatement delete = null;
		SQLiteStatement insert = null;
		
		if (transaction) beginTransaction(conn);

		boolean useTmp = DisplayUtils.useTempTable;
		String targetTable = "msgdata";
		if (useTmp) targetTable = tmpTableName(targetTable, "-1");
		
		try {
			if (useTmp) {
				// Dropping first clears a staging table left by an earlier call before it is
				// recreated.
				conn.execSQL("DROP TABLE IF EXISTS " + targetTable);
				conn.execSQL("CREATE TEMP TABLE " + targetTable + 
							" (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER," +
							"ID VARCHAR, MsgID VARCHAR, Sender VARCHAR, Receiver VARCHAR, SendTo VARCHAR, MsgType VARCHAR," +
							"Level VARCHAR, MsgCategory VARCHAR, Subject VARCHAR, Content VARCHAR, Params VARCHAR," +
							" Attachment VARCHAR, Status VARCHAR, TS_Create LONG, TS_Expiry LONG, IsRead INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
			}
			
			delete = conn.compileStatement("delete from msgdata Where ID=?");
			insert = conn.compileStatement("insert into "+ targetTable + 
									" (ID, TenantID, MsgID, Sender, Receiver, SendTo, MsgType, Level, MsgCategory, Subject, Content," +
									 "Params, Attachment, Status, NewFlag, IsRead, TS_Create, TS_Expiry)"+ 
									 " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			// With emptyData 1 the whole table is wiped first, which is why the per-row deletes
			// below are skipped in that case.
			if (emptyData == 1) {
				// 清空数据
				conn.execSQL("delete from msgdata");
			}
			
			for (int i = 0; i < recordCount; i++) {
				JSONObject record = msgData.optJSONObject(i);
				if (record == null) continue;

				String id = record.optString("ID");

				// In direct mode each record replaces its old row by ID; a record with IsDeleted 1
				// is removed and not reinserted.
				if (!useTmp) {
					if (emptyData != 1) {
						delete.clearBindings();
						delete.bindString(1, id);
						delete.execute();
					}

					if (record.optInt("IsDeleted") == 1) {
						continue;
					}
				}
				
				insert.clearBindings();
				insert.bindString(1, id);
				// In temp mode deleted records are still staged but tagged TenantID -99, so they
				// go through deleteWhereIdIn yet are filtered out of the copy into msgdata.
				insert.bindString(2, (useTmp && record.optInt("IsDeleted") == 1) ? "-99" : record.optString("TenantID"));
				insert.bindString(3, record.optString("MsgID"));
				insert.bindString(4, record.optString("Sender"));
				insert.bindString(5, record.optString("Receiver"));
				insert.bindString(6, record.optString("SendTo"));
				insert.bindString(7, record.optString("MsgType"));
				insert.bindString(8, record.optString("Level"));
				insert.bindString(9, record.optString("MsgCategory"));
				insert.bindString(10, record.optString("Subject"));
				insert.bindString(11, record.optString("Content"));
				insert.bindString(12, record.optString("Params"));
				insert.bindString(13, record.optString("Attachment"));
				insert.bindString(14, record.optString("Status"));
				// Rows from the server start settled, so they are never picked up for upload.
				insert.bindLong(15, 0); // NewFlag
				// Status 1 gives IsRead 0 and Status 0 gives IsRead 1; a missing Status reads as
				// 0, so such rows count as read and are left out of countUnread.
				insert.bindLong(16, 1 - record.optInt("Status")); // IsRead
				insert.bindLong(17, ConvertUtils.Json2Long(record.optString("TS_Create")));
				insert.bindLong(18, ConvertUtils.Json2Long(record.optString("TS_Expiry")));
				insert.execute();
			}

			if (useTmp) {
				deleteWhereIdIn(conn, targetTable, "msgdata", "", null);
				copyCommonColumns(conn, targetTable, "msgdata", "_id", "TenantID != -99", null);
			}
			
			// 保存上次获取数据的时间
			settings.saveGlobalBasicTime(basicField, lastTime);
			
			if (transaction) conn.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.d(context.getAppCode(), "updateMsgData " + ex.getMessage());
			reportError("msgdata", bkTime, ex);
		} finally {
			if (transaction) endTransaction(conn);
			if (delete != null) delete.close();
			if (insert != null) insert.close();
			// The staging table is dropped whether or not the merge succeeded.
			if (useTmp) conn.execSQL("DROP TABLE IF EXISTS " + targetTable);
		}
	}
	
	/**
	 * 同步消息给服务器，可上传消息给服务器，如果没有上传的消息，也要从服务器获取更新的消息
	 */
	public void requestMessageSync(boolean flag) {
		int sync = flag ? 1 : 0;
		
		// 上传附件
		uploadAttachments();
		
		// 生成标识码，消息上传成功后再设置成已上传
		String syncId = StringUtils.getGUID();
		// 将待上传的消息标记为本次同步
		updateSyncFlag(1, syncId);
		
		try {
			String json = buildMsgJson(syncId).toString(); // 要上传的消息记录
			
			StringBuilder message = new StringBuilder();
			message.append("{");

			Long lastTime = settings.getGlobalTimeDefault("Basic", settings.getPrefixedKey("lastmsgtime"));
			
			// 重置成最近5天内的消息
			lastTime = Math.max(lastTime, DisplayUtils.addDays(ConvertUtils.getDateDay(DisplayUtils.serverNow()), -5).getTime());
			
			boolean hasData;
			// A serialized batch longer than 10 characters is taken as holding rows, so it is sent
			// with sendMsgInfo; otherwise only getMsgList is sent.
			if (json.length() > 10) {
				hasData = true;		
				
				// 从指定时间获取消息和通知更新
				message.append("\"sendMsgInfo\":{")
						.append("\"LastTime\":").append(ConvertUtils.Date2Json(lastTime))
						.append(",\"MsgData\":[").append(json).append("]")
						.append("}");
			} else {
				hasData = false;

				// 从指定时间获取消息和通知更新
				message.append("\"getMsgList\":{")
						.append("\"LastTime\":").append(ConvertUtils.Date2Json(lastTime))
						.append("}");
			}
			
			message.append("}");

			new WorkThread(message.toString(), sync, hasData ? 1 : 0, syncId) {
				@Override
				public void run() {
					TransDataResult res = dataService.request("TransMsgData", name);
					// onSendResult reads obj2 back as the sync id, so rows are settled under the
					// id they were claimed with.
					res.obj2 = payload;
					getHandler().sendMessage(getHandler().obtainMessage(
							5, timeout, priority, res));

					release();
				}
			}.start();
		} catch (Exception ex) {
			Log.e(context.getAppCode(), "serviceDownMsgInfo " + ex.getMessage());
			// With arg1 -1 the flag==1 branches are skipped, and the null result sends all claimed
			// rows back to pending.
			getHandler().sendMessage(getHandler().obtainMessage(
						5, -1, sync, null));
		}
	}

	/**
	 * 构建消息的Json数据
	 */
	public SyncRequest buildMsgJson(String syncId) {
		SQLiteDatabase connect = getDbProvider().getReadableDatabase();
		// Reads back only the rows that updateSyncFlag tagged with this syncId.
		Cursor cursor = connect.rawQuery("Select TenantID, ID, MsgID, Sender, Receiver, SendTo, MsgType, Level, MsgCategory, Subject, Content," +
				" Params, Attachment, Status, TS_Create From msgdata Where SyncID = ?", new String[] { syncId });
		
		StringBuilder result = new StringBuilder();
		String comma = "";
		int count = 0;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count++;
			result.append(comma).append("{");
			result.append("\"ID\":\"").append(cursor.getString(1)).append("\",")
				.append("\"TenantID\":\"").append(cursor.getString(0)).append("\",")
				.append("\"MsgID\":\"").append(cursor.getString(2)).append("\",")
				.append("\"Sender\":\"").append(cursor.getString(3)).append("\",")
				.append("\"Receiver\":\"").append(cursor.getString(4)).append("\",")
				.append("\"SendTo\":\"").append(cursor.getString(5)).append("\",")
				.append("\"MsgType\":\"").append(cursor.getString(6)).append("\",")
				.append("\"Level\":\"").append(cursor.getString(7)).append("\",")
				.append("\"MsgCategory\":\"").append(cursor.getString(8)).append("\",")
				.append("\"Subject\":\"").append(cursor.getString(9)).append("\",")
				.append("\"Content\":").append(ConvertUtils.str2Json(cursor.getString(10))).append(",")
				.append("\"Params\":").append(ConvertUtils.str2Json(cursor.getString(11))).append(",")
				.append("\"Attachment\":").append(ConvertUtils.str2Json(cursor.getString(12))).append(",")
				.append("\"Status\":\"").append(cursor.getString(13)).append("\",")
				.append("\"TS_Create\":").append(ConvertUtils.Date2Json(cursor.getLong(14)))
				.append("}");
			comma = ",";
			cursor.moveToNext();
		}
		
		cursor.close();

		// The count is set alongside the joined objects, which have no enclosing brackets;
		// requestMessageSync adds those.
		SyncRequest data = new SyncRequest(result.toString());
		data.setContent("msgdata");
		data.setCount(count);

		return data;
	}

}
