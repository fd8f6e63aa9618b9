/*
 * Exercises the SDK's transport and device layers without the login UI. It sends a device-info
 * packet through ComReq, turns CDMA cell coordinates into scaled degrees, checks a download task's
 * stop and future-based completion, and submits a role the server refuses without a session.
 * Results are read from SdkServer's records of devices and received request types.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.belsanex.ganga.base.DeviceInfo;
import com.belsanex.ganga.http.DownloadService;
import com.belsanex.ganga.http.DownloadTaskDefinition;
import com.belsanex.ganga.http.DownloadTaskStatus;
import com.belsanex.ganga.http.IDownloadTask;
import com.belsanex.ganga.protocol.DeviceInfoChunkBuilder;
import com.belsanex.ganga.protocol.ProtocolRequestBuilder;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.YJRoleInfo;
import com.belsanex.ganga.usercenter.YJSubmitRoleListener;
import com.belsanex.ganga.usercenter.protocol.SummitRoleInfoProtocol;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LocationUtils;
import com.belsanex.ganga.utils.PacketWriter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	@Test
	public void deviceInfoReachesTheServer() throws Exception {
		SdkServer server = Host.server();
		Activity activity = Host.activity();
		DeviceInfo.init(activity);
		IUtils.init(activity);
		int before = server.devices.size();

		DeviceInfoChunkBuilder chunkBuilder = new DeviceInfoChunkBuilder();
		chunkBuilder.endAddProperty();
		new ComReq().request(activity, 0, true, chunkBuilder, YJSdkProtocol.DEVICE_INFO, 0, null);

		Host.await(() -> server.devices.size() > before);
		// The server's record maps DeviceInfoChunkBuilder keys to values, with integers arriving
		// as Long, e.g. 1001L and 2L.
		Map<Integer, Object> props = server.devices.get(server.devices.size() - 1);
		assertEquals(1001L, props.get(DeviceInfoChunkBuilder.APP_ID));
		assertEquals("com.quavivex.xmjx", props.get(DeviceInfoChunkBuilder.PACKAGE_NAME));
		assertEquals("sdk_test", props.get(DeviceInfoChunkBuilder.SDK_ID));
		assertEquals(2L, props.get(DeviceInfoChunkBuilder.PLATFORM));
	}

	@Test
	public void cdmaBaseStationKeepsFractionsOfADegree() {
		Activity activity = Host.activity();
		CdmaCellLocation cell = new CdmaCellLocation();
		// CDMA positions are in quarter seconds of arc. 439200 / 4 / 3600 = 30.5 degrees, stored
		// times 10^6 as 30500000, and 1676880 gives 116.45, or 116450000. The .5 and .45 must
		// survive.
		cell.setCellLocationData(7, 439200, 1676880, 1, 2);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		LocationUtils.GPSLocation loc = LocationUtils.CDMAGetLocation();
		assertEquals(30500000L, loc.latitude);
		assertEquals(116450000L, loc.longitude);
	}

	/**
	 * Only the protocol head built with argument 0; the server's answer is exactly HEAD_LENGTH
	 * bytes, as checked below.
	 */
	private static byte[] emptyRequest() {
		return new ProtocolRequestBuilder().toHeadByteArray(0);
	}

	@Test
	public void aTaskStoppedRightAfterItsStartEndsStopped() throws Exception {
		List<DownloadTaskStatus> heard = new CopyOnWriteArrayList<DownloadTaskStatus>();
		DownloadTaskDefinition def = new DownloadTaskDefinition(Host.server().url(), new PacketWriter(),
				(task, status, info) -> heard.add(status), null);
		def.setParameter(DownloadTaskDefinition.PARAM_DATA, emptyRequest());
		// With the server down and no retry limit, only stop ends the task, however late it comes.
		def.setParameter(DownloadTaskDefinition.PARAM_RETRY, -1);
		Host.server.down = true;
		IDownloadTask task = new DownloadService().createTask(def, true);
		// The stop comes straight after creation. After a second and a drain of the loopers, the
		// listener must have heard Stopped and nothing else.
		task.stop();
		Thread.sleep(1000);
		Host.idle();
		assertEquals(Arrays.asList(DownloadTaskStatus.Stopped), heard);
		Host.server.down = false;

		PacketWriter answer = new PacketWriter();
		DownloadTaskDefinition waited = new DownloadTaskDefinition(Host.server.url(), answer, null);
		waited.setParameter(DownloadTaskDefinition.PARAM_DATA, emptyRequest());
		// No listener here; startForFuture lets the test block until the task ends.
		IDownloadTask again = new DownloadService().createTask(waited, false);
		assertEquals(DownloadTaskStatus.Finished, again.startForFuture().waitForComplete());
		assertEquals(ProtocolRequestBuilder.HEAD_LENGTH, answer.toByteArray().length);
	}

	@Test
	public void roleInfoWithoutASessionIsRefused() throws Exception {
		Host.server();
		Activity activity = Host.activity();
		IUtils.init(activity);
		// A one-slot array, because the anonymous listener may only capture effectively final
		// locals. Null means no answer yet.
		final String[] fail = new String[1];
		YJRoleInfo role = new YJRoleInfo();
		role.setRoleId("r1");
		role.setRoleName("hero");
		new SummitRoleInfoProtocol(activity, role, new YJSubmitRoleListener() {
			public void submitSuccess() {
				fail[0] = "success";
			}

			public void submitFail(String msg) {
				fail[0] = msg;
			}
		});
		// The refusal arrives after the request reached the server, so the server, not a local
		// check, turns the role away.
		Host.await(() -> fail[0] != null);
		assertEquals("用户未登录", fail[0]);
		assertTrue(Host.server.received.contains(YJSdkProtocol.SUMMIT_ROLE_INFO_REQ));
	}
}
