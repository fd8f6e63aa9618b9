package com.belsanex.ganga.protocol;

import android.telephony.TelephonyManager;

import com.belsanex.ganga.base.DeviceInfo;
import com.belsanex.ganga.utils.AndroidUtils;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterChunkBuilder;
import com.belsanex.ganga.utils.ScaddrHelper;

/**
 * The Class DeviceInfoChunkBuilder.
 */
public class DeviceInfoChunkBuilder extends PacketWriterChunkBuilder {

	/** The Constant TAG. */
	private static final int TAG = YJSdkProtocol.DEVICE_INFO;

	/**
	 * SIM slots 0 and 1 are probed.
	 */
	public static final int MAX_SIM_CARDS = 2;

	public static final int MAGIC = 303692378;
	
	public static final int APP_ID = 1;
	public static final int CHANNEL_ID = 2;
	public static final int PACKAGE_NAME = 3;
	public static final int IMEI = 4;
	public static final int MAC = 5;
	public static final int MODEL = 6;
	public static final int SCREEN_WIDTH = 7;
	public static final int SCREEN_HEIGHT = 8;
	public static final int MEMORY = 9;
	public static final int MANUFACTURER = 10;
	public static final int ANDROID_VERSION = 11;
	public static final int SDK_ID = 12;
	public static final int UI_SIM_IMSI = 0xd;
	public static final int UI_SIM_PLMN = 0xe;
	public static final int UI_SIM_SCADDR = 0xf;
	/**
	 * Equals 0x1000; OR-ing it into a SIM tag marks the second slot, e.g. UI_SIM_IMSI becomes
	 * 0x100d.
	 */
	public static final int UI_SIM_CARD_2 = 2<<11;
	public static final int PLATFORM = 0x10;
	
	/**
	 * Number of properties written so far; it becomes the count patched into the header.
	 */
	private int attrCount = 0;
	
	/**
	 * Instantiates a new device info chunk builder.
	 */
	public DeviceInfoChunkBuilder() {
		super(TAG);
		attrCount = 0;
	}
	
	/**
	 * Writes a placeholder count, all device properties, then patches in the real count.
	 */
	public void endAddProperty() {
		PacketWriter w = getPacketWriter();
		
		// Reserves four bytes for the count, patched at the end because the number of SIM entries
		// is only known after probing.
		int pos = w.getPos();
		w.writeI32(0);
		
		addPropertyU64(APP_ID, IUtils.getMiddleAppid());
		addPropertyU64(CHANNEL_ID, IUtils.getMiddleChannelId());
		addProperty(PACKAGE_NAME, DeviceInfo.getPackageName());
		addProperty(IMEI, DeviceInfo.getIMEI());
		addProperty(MAC, DeviceInfo.getMacAddress());
		addProperty(MODEL, DeviceInfo.getModel());
		addPropertyU16(SCREEN_WIDTH, DeviceInfo.getScreenWidth());
		addPropertyU16(SCREEN_HEIGHT, DeviceInfo.getScreenHeight());
		addPropertyU64(MEMORY, DeviceInfo.getMemory());
		addProperty(MANUFACTURER, DeviceInfo.getManufacturer());
		addProperty(ANDROID_VERSION, String.valueOf(DeviceInfo.getAndroidVersion()));
		addProperty(SDK_ID, IUtils.getChannelId());

		for (int i = 0; i < MAX_SIM_CARDS; ++i) {
			int x = 0;
			if (i > 0) {
				x = UI_SIM_CARD_2;
			}
			// Only slots in the ready state add entries, three per slot, so zero, three or six SIM
			// properties are written.
			if (AndroidUtils.getSimState(i) == TelephonyManager.SIM_STATE_READY) {
				String strSCA = ScaddrHelper.getScaddr(AndroidUtils.getApplicationContext(), i);
				addProperty(UI_SIM_IMSI | x, AndroidUtils.getIMSI(i));
				addProperty(UI_SIM_PLMN | x, AndroidUtils.getPLMN(i));
				addProperty(UI_SIM_SCADDR | x, strSCA);
			}
		}
		
		addPropertyU8(PLATFORM, 2);
		// Overwrites the placeholder with the final count; every property written above must have
		// incremented attrCount.
		w.writeI32At(attrCount, pos);
	}
	
	/**
	 * Adds the property.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addProperty(int tag, int[] value) {
		// A null array writes nothing and is not counted.
		if (value != null) {
			attrCount += 1;
			PacketWriter w = getPacketWriter();
			w.writeSLEB128(tag);
			w.writeU16(value.length * Integer.BYTES);
			for(int i = 0; i < value.length ; i++) {
				w.writeULEB128(value[i]);
			}
		}
	}
	
	/**
	 * Adds the property.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addProperty(int tag, long[] value) {
		if (value != null) {
			attrCount += 1;
			PacketWriter w = getPacketWriter();
			w.writeSLEB128(tag);
			w.writeU16(value.length * Integer.BYTES);
			for(int i = 0; i < value.length ; i++) {
				w.writeULEB128(value[i]);
			}
		}
	}
	
	/**
	 * Adds the property.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addProperty(int tag, String value) {
		// Strings carry their own ULEB128 length instead of the U16 length field; null is sent as
		// an empty string and still counted.
		attrCount += 1;
		PacketWriter w = getPacketWriter();
		w.writeSLEB128(tag);
		w.writeUTF8WithULEB128Length(
				(value == null) ? "" : value
		);
	}
	
	/**
	 * Adds the property u8.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addPropertyU8(int tag, int value) {
		// Fixed-width properties are written as tag, U16 byte length, then the value; the length
		// must match the width (1, 2, 4 or 8).
		attrCount += 1;
		PacketWriter w = getPacketWriter();
		w.writeSLEB128(tag);
		w.writeU16(1);
		w.writeU8(value);
	}
	
	/**
	 * Adds the property u16.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addPropertyU16(int tag, int value) {
		attrCount += 1;
		PacketWriter w = getPacketWriter();
		w.writeSLEB128(tag);
		w.writeU16(2);
		w.writeU16(value);
	}
	
	/**
	 * Adds the property u32.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addPropertyU32(int tag, int value) {
		attrCount += 1;
		PacketWriter w = getPacketWriter();
		w.writeSLEB128(tag);
		w.writeU16(4);
		w.writeU32(value);
	}
	
	/**
	 * Adds the property u64.
	 *
	 * @param tag the tag
	 * @param value the value
	 */
	public void addPropertyU64(int tag, long value) {
		attrCount += 1;
		PacketWriter w = getPacketWriter();
		w.writeSLEB128(tag);
		w.writeU16(8);
		w.writeU64(value);
	}
	
}
