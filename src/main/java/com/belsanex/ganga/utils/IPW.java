package com.belsanex.ganga.utils;

/**
 * The content of one request chunk, written field by field by its caller.
 */
public class IPW extends PacketWriter {
}
