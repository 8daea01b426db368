package com.bratenor.behave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.debug.WfLogFilesProviderItf;
import com.bratenor.behave.debug.WfScheduleSaverItf;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.offload.events.TEvent;
import com.bratenor.offload.events.WfOffloadEventSender;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.util.base.WeFiTimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import conf.WfConfigValueItf;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import kotlin.Pair;
import welbefen.database.entity.behavior.WifiMeasurementEntity;
import welbefen.database.entity.behavior.WimaxMeasurementEntity;
import welbefen.repository.behavior.WimaxMeasurementRepositoryImpl;
import wefi.cl.LocationAndAccuracy;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WifiSession;

/**
 * The behaviour measurements on their way to the report: the pending files of sessions whose
 * disconnect reason is not known yet, the measurement file form, and the traffic a session counts;
 * and the offload events kept in files of their own until uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorStorageTest {

    private static <T> T none(Class<T> itf) {
        return itf.cast(Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[] {itf}, (p, m, a) -> null));
    }

    private final String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();

    private static WifiMeasurement wifi(long connId) { // no BSSID, as a no-running Wi-Fi session has
        WifiMeasurement m = WifiMeasurement.Create();
        m.connectionId = connId;
        m.crTmLcl = connId * 1000;
        m.duration = 10;
        return m;
    }

    @Test
    public void pendingSessionsReachTheReportOnceEach() throws Exception {
        SingleWeFiApp.init(RuntimeEnvironment.getApplication(), new SingleServiceContext(true));
        FileGlobals.SetFactory(new FileFactory());
        TimeGlobals.SetFactory(WeFiTimeFactory.unq());
        WfDebugInfoMgr.Create(dir, 0, none(WfLogFilesProviderItf.class), none(WfScheduleSaverItf.class), 0, 0, null, 0, false, null);
        WfStorageMgr storage = WfStorageMgr.Create(dir + "/behave_storage.bin", dir + "/behaveclosed");

        // sessions 1 to 4 wait for their reason, an event between them waits behind
        for (long id = 1; id <= 3; id++)
            assertEquals(0, storage.SaveMeasure(wifi(id), TDisconnectReason.DSR_NO_REASON));
        Event event = Event.Create();
        event.strParam1 = "kept";
        assertEquals(0, storage.SaveMeasure(event));
        assertEquals(0, storage.SaveMeasure(wifi(4), TDisconnectReason.DSR_NO_REASON));
        // session 2's reason: 1 and 2 go to storage, the event too, 3 and 4 still wait
        assertEquals(0, storage.SetDisconnectReason(new WfDisconnectReason(2010, TDisconnectReason.DSR_UNKNOWN,
                TStorageItemType.SIT_WIFI_MEASUREMENT.getValue())));
        assertEquals(2, new File(dir, "behaveclosed").list().length);
        assertEquals(0, storage.SaveMeasure(wifi(5), TDisconnectReason.DSR_NO_REASON));
        // a session saved with its reason takes every waiting one along
        assertEquals(0, storage.SaveMeasure(wifi(6), TDisconnectReason.DSR_UNKNOWN));
        // a waiting wimax row stored without groups
        WimaxMeasurementEntity wimax = new WimaxMeasurementEntity();
        WimaxMeasurement.Create().toEntity(wimax);
        WimaxMeasurementRepositoryImpl.INSTANCE.create(wimax);

        ReqBehaviorV10 req = new ReqBehaviorV10();
        assertEquals(0, storage.GetData(req, 0, SessionAdjuster.Create("g")));
        long[] ids = Arrays.stream(req.getWifiSessions()).mapToLong(WifiSession::getConnectionId).sorted().toArray();
        assertEquals("[1, 2, 3, 4, 5, 6]", Arrays.toString(ids));
        // it is sent with the groups current at report time, as the other sessions are
        assertEquals(1, req.getWimaxSessions().length);
        assertEquals("g", req.getWimaxSessions()[0].getGroups());
        assertEquals(1, req.getEventList().length);
        assertEquals("kept", req.getEventList()[0].getStrParam1());
    }

    @Test
    public void measurementFileAndCsvFormsAndCellTraffic() throws Exception {
        SingleWeFiApp.init(RuntimeEnvironment.getApplication(), new SingleServiceContext(true));
        FileMgrItf fm = new FileFactory().CreateFileMgr();
        fm.Open();
        WfMeasureFileMgr files = WfMeasureFileMgr.Create();

        // a cell sub-technology met again after the session was stored is not counted twice
        CellMeasurement cell = CellMeasurement.Create();
        cell.OnCellTechChanged(TCellTech.CTC_GSM, 13, 0, -90);
        files.Store(cell, dir + "/cell.bin", fm, true);
        CellMeasurement back = CellMeasurement.Create();
        assertTrue(files.LoadMeasurement(dir + "/cell.bin", back, fm, true));
        back.OnCellTechChanged(TCellTech.CTC_GSM, 13, 0, -80);
        assertEquals(1, back.ToHessian().getCellSubTechDataList().length);

        // the CSV row of a measurement with a location has the header's columns
        WifiMeasurement located = wifi(1);
        located.location = new LocationAndAccuracy(32.1, 34.8, 20, 0, true, 90f, true, 1f, true, 5.0);
        assertEquals(located.GetHeadersCsvString().split(",").length, located.ToCsvString().split(",", -1).length);
        // the stored row's listing gives every value as text, the session data's numbers too
        WifiMeasurementEntity entity = new WifiMeasurementEntity();
        located.toEntity(entity);
        assertTrue(entity.asPairsList().contains(new Pair<>("callTime", "-1")));

        // after cell off and on, the traffic that rises from the new, lower counters is counted
        LayerTwoConn conn = LayerTwoConn.Create(false, "Cell");
        conn.InitTrafficAndStartMeasuringThroughput(1000, new Traffic(1000, 1000, 0));
        conn.SetTotalAndThroughput(2000, 5000, 5000, 0);
        conn.Zero();
        conn.SetTotal(3000, new Traffic(100, 100, 0));
        conn.MarkAllAsSent();
        conn.SetTotalAndThroughput(4000, 300, 400, 0);
        Traffic increase = conn.NotSentYet().mIncreaseTraffic;
        assertEquals("200,300", increase.mRx + "," + increase.mTx);

        // three hours at 100 Mbit/s each way, a sample a second: the averages stay 100 Mbit/s
        LayerTwoConn fast = LayerTwoConn.Create(false, "Wi-Fi");
        fast.InitTrafficAndStartMeasuringThroughput(1000, new Traffic(0, 0, 0));
        for (long sec = 1; sec <= 3 * 3600; sec++)
            fast.SetTotalAndThroughput(1000 + sec * 1000, sec * 12_500_000, sec * 12_500_000, 0);
        assertEquals("100000000,100000000", fast.SessionWAvgRxThrpt() + "," + fast.SessionWAvgTxThrpt());
    }

    @Test
    public void offloadEventsGoOnInANewFileOnceTheDaysFileIsFull() throws Exception {
        SingleWeFiApp.init(RuntimeEnvironment.getApplication(), new SingleServiceContext(true));
        TimeGlobals.SetFactory(WeFiTimeFactory.unq());
        WfOffloadEventSender sender = WfOffloadEventSender.getInstance();
        WfConfigValueItf maxSize = (WfConfigValueItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WfConfigValueItf.class}, (p, m, a) -> m.getName().equals("GetInt32") ? 200 : "200");
        sender.WfConfig_OnValueChanged("/wefi/preferences/offload/events_file_max_size", null, maxSize);
        // three events of some 80 bytes each fill the day's file (a second after it was made, as
        // file names carry the time to the second); the file size event opens the next one
        for (int i = 0; i < 3; i++) {
            if (i == 1)
                Thread.sleep(1100);
            sender.saveEvent(new com.bratenor.offload.events.Event(TEvent.EMPTY_RESPONSE.getByte(), WeFiTimeType.localTimeInMillis()));
        }
        File[] files = new File(SingleWeFiApp.getInstance().getHomeDir(), "OffloadEvents").listFiles();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertEquals(3, Files.readAllLines(files[0].toPath()).size());
        assertEquals(1, Files.readAllLines(files[1].toPath()).size());
        assertTrue(Files.readAllLines(files[1].toPath()).get(0).contains("\"eventType\":" + TEvent.MAX_FILE_SIZE.getByte()));
    }
}
