package com.ralderel.dp.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ralderel.common.ui.TestGlobal;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.DpTestEnvironment;
import com.ralderel.dp.diagqa.QaRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class QANotifierTest {

	private DoctorPatientGlobal dp;
	private QaRepository repository;

	@Before
	public void setUp() throws Exception {
		DpTestEnvironment.install();
		dp = DoctorPatientGlobal.getInstance();
		repository = dp.getListService();
	}

	@Test
	public void refreshSyncsThePatientsQasFromTheServerIntoSqlite() throws Exception {
		new QANotifier(dp).requestRefresh(null);
		DpTestEnvironment.idleUntil(() -> repository.isQaExisting("QA1001"));

		// the open QA, with the doctor's unread answer
		Cursor open = repository.queryQaByReceiver("", DpTestEnvironment.USER, 0, 20);
		assertEquals(1, open.getCount());
		open.moveToFirst();
		assertEquals("QA1001", open.getString(open.getColumnIndex("QA_ID")));
		assertEquals("李明", open.getString(open.getColumnIndex("OtherName")));
		assertEquals("您好，睡眠怎么样？有没有量过血压？", open.getString(open.getColumnIndex("QAContent")));
		assertEquals(1, open.getInt(open.getColumnIndex("UnRead")));
		open.close();

		Cursor details = repository.queryQaDetails("QA1001", "", -99, "");
		assertEquals(2, details.getCount());
		details.close();

		// the closed QAs arrive with their scores
		Cursor closed = repository.queryQaBySender("", DpTestEnvironment.USER, 0, 20);
		assertEquals(2, closed.getCount());
		closed.moveToFirst();
		assertEquals("QA1002", closed.getString(closed.getColumnIndex("QA_ID")));
		assertEquals(9.0, closed.getDouble(closed.getColumnIndex("AverageScore")), 0.001);
		closed.close();
	}
}
