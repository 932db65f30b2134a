// STAND-IN: starts the storage group of stubs/, its REST API and its SNMP agent, on this machine.
// Arguments, each optional: --rest-port N --snmp-port N (0 for a free one) --data FILE --oids FILE
// --snmp-settings FILE; the defaults are 5392, 1161 and the files of stubs/data.
package com.garterel.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StorageGroup
{
	public final StorageGroupRest rest;
	public final SnmpAgent snmp;

	public StorageGroup(int restPort, int snmpPort, File data, File oids, File snmpSettings) throws Exception
	{
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(snmpSettings))
		{
			settings.load(in);
		}
		rest = new StorageGroupRest(restPort, data);
		snmp = new SnmpAgent(snmpPort, oids, settings);
	}

	public void stop() throws IOException
	{
		rest.stop();
		snmp.stop();
	}

	public static void main(String[] args) throws Exception
	{
		Map<String, String> options = new HashMap<>();
		options.put("--rest-port", "5392");
		options.put("--snmp-port", "1161");
		options.put("--data", "stubs/data/group.json");
		options.put("--oids", "stubs/data/group.oids");
		options.put("--snmp-settings", "stubs/data/snmp.properties");
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (!options.containsKey(args[i]))
			{
				System.err.println("Unknown option " + args[i] + "; the options are " + options.keySet());
				System.exit(2);
			}
			options.put(args[i], args[i + 1]);
		}
		StorageGroup group = new StorageGroup(Integer.parseInt(options.get("--rest-port")), Integer.parseInt(options.get("--snmp-port")),
				new File(options.get("--data")), new File(options.get("--oids")), new File(options.get("--snmp-settings")));
		System.out.println("Storage group stand-in: REST API on https://localhost:" + group.rest.getPort()
				+ ", SNMP agent on udp 127.0.0.1:" + group.snmp.getPort() + ". Stop it with Ctrl-C.");
	}
}
